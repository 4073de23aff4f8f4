package emo.fc.f.writer;

/** The type of DocWriter.fieldMarkers' elements; nothing calls a member of it (the list is declared only, never read or written), so it has none. */
public class FieldMarker {
}
