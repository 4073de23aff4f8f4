/*
 * Stores reading positions for two files through DocumentPositionDBController, then checks three
 * things: a query returns the whole stored row as strings, an update replaces one path's values,
 * and a delete removes only that path's row.
 */
package com.syrotro.pdf.datebase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The PDF viewer's reading position (PDFActivityNormal.loadDocumentPositionInfo reads [2] the file
 * time, [3] page, [4] visual page, [5] x and [6] y of the stored row).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class DocumentPositionDBControllerTest {

    @Test
    public void aPositionIsStoredMovedAndForgottenPerFile() {
        DocumentPositionDBController positions =
                new DocumentPositionDBController(ApplicationProvider.getApplicationContext(), 1);
        // The row's first column is a counter that follows insert order, so a.pdf gets "1" and
        // b.pdf gets "2" in the assertions below.
        positions.insertPositionInfo("/sdcard/a.pdf", "1700000000000", "3", "4", "1.5", "20.25");
        positions.insertPositionInfo("/sdcard/b.pdf", "1700000000001", "7", "7", "0.75", "0.25");

        assertArrayEquals(new String[] {"1", "/sdcard/a.pdf", "1700000000000", "3", "4", "1.5", "20.25"},
                positions.queryPositionInfo("/sdcard/a.pdf"));

        // The update is keyed by path and keeps the row's counter "1" while every other value is
        // replaced.
        positions.updatePositionInfo("/sdcard/a.pdf", "1700000000002", "5", "6", "2.5", "0.5");
        assertArrayEquals(new String[] {"1", "/sdcard/a.pdf", "1700000000002", "5", "6", "2.5", "0.5"},
                positions.queryPositionInfo("/sdcard/a.pdf"));

        positions.deletePositionInfo("/sdcard/a.pdf");
        // A path with no row gives null, not an empty array.
        assertNull(positions.queryPositionInfo("/sdcard/a.pdf"));
        // Deleting a.pdf does not renumber the remaining row: b.pdf still reads "2".
        assertArrayEquals(new String[] {"2", "/sdcard/b.pdf", "1700000000001", "7", "7", "0.75", "0.25"},
                positions.queryPositionInfo("/sdcard/b.pdf"));
    }
}
