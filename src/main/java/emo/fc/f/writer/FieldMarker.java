package emo.fc.f.writer;

/** The type of DocWriter.fieldMarkers' elements (the list is only cleared); nothing calls a member of it (declared only, never read or written), so it has none. */
public class FieldMarker {
}
