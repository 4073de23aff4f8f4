package emo.fc.f.writer;

/** The type of DocWriter.dataItems' elements; nothing calls a member of it (declared only, never read or written), so it has none. */
public class DataItem {
}
