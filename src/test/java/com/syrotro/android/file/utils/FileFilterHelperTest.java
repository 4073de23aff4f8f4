package com.syrotro.android.file.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The type rule that 'open with' follows to pick a document's activity (FileDoorWrapper.openFinal):
 * the extension after the last dot, in any case, against the types 1 text, 2 sheet, 4 slides,
 * 8 PDF, 16 plain text.
 */
public class FileFilterHelperTest {

    @Test
    public void extensionPicksTheDocumentType() {
        assertTrue(FileFilterHelper.enableFileType(1, "/sdcard/plan.docx"));
        assertTrue(FileFilterHelper.enableFileType(1, "/sdcard/letter.rtf"));
        assertTrue(FileFilterHelper.enableFileType(2, "/sdcard/budget.xlsx"));
        assertTrue(FileFilterHelper.enableFileType(2, "/sdcard/table.csv"));
        assertTrue(FileFilterHelper.enableFileType(4, "/sdcard/talk.pptx"));
        assertTrue(FileFilterHelper.enableFileType(8, "/sdcard/Scan.PDF"));
        assertTrue(FileFilterHelper.enableFileType(16, "/sdcard/notes.txt"));

        assertFalse(FileFilterHelper.enableFileType(2, "/sdcard/plan.docx"));
        assertFalse(FileFilterHelper.enableFileType(8, "/sdcard/pdf.docx"));
        assertFalse(FileFilterHelper.enableFileType(1, "/sdcard/archive.docx.zip"));
        assertFalse(FileFilterHelper.enableFileType(1, null));
    }
}
