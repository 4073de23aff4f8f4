package emo.spreadsheet;

/** A sheet context: FieldImporter declares a field of this type (never set or read); nothing calls any member of it. */
public class SheetContext {
}
