package emo.fc.table;

/** An import task: CellParser declares a field of this type (only cleared in dispose); nothing calls any member of it. */
public class ImportTask {
}
