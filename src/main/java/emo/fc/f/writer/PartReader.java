package emo.fc.f.writer;

/** The type of BookmarkSync.partReader; nothing calls a member of it (declared only, never read or written), so it has none. */
public class PartReader {
}
