package emo.fc.table;

/** An import handler: CellParser declares a field of this type (never set or read); nothing calls any member of it. */
public class ImportHandler {
}
