package emo.fc.biff;

/**
 * What the record writers of one .xls save share: the path of the file being written, which
 * hyperlink records take as the base of their relative targets (BiffRecordWriter).
 */
public class WriteContext {

    /** The path of the workbook being written. */
    public String base;
}
