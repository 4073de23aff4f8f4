package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import app.convert.FileDataWriter;

import com.android.java.awt.Color;

import emo.commonobj.DCellAttr;
import emo.fc.ConverterFactory;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Cell formats from the sheet frame (Budget.xlsx, A1 active): the font options' bold (action 56)
 * and font colour (action 61) go into the active cell's attributes and leave B1 as it was; the
 * frame's options read them back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class SheetFormatTest {

    @Test
    public void boldAndFontColourGoIntoTheActiveCell() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        Worksheet sheet = ((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet();
        MainApp.getInstance().actionEvent(56, Boolean.TRUE);
        MainApp.getInstance().actionEvent(61, 0xFFFF0000);
        DCellAttr a1 = sheet.getAttribute(0, 0);
        assertTrue(a1.isBold);
        assertEquals(new Color(255, 0, 0), a1.fontColor);
        assertNull(sheet.getAttribute(0, 1));

        // the frame reads them back: out of an edit from the cell (301 bold), while A1 is edited from
        // its cell editor (55: [2] colour, [3] bold); no text editor is editing before, so 55 has none
        assertNull(MainApp.getInstance().getActionValue(55));
        assertEquals(Boolean.TRUE, MainApp.getInstance().getActionValue(301));
        FrameRun.edit(frame);
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        view.onCreateInputConnection(new EditorInfo()).commitText("5", 1);
        Object[] format = (Object[]) MainApp.getInstance().getActionValue(55);
        assertEquals(0xFFFF0000, format[2]);
        assertEquals(Boolean.TRUE, format[3]);
    }

    /**
     * A protected sheet's A1, of the workbook's Normal style and no protection of its own (so locked, as Excel and the
     * .xlsx writer write it), opens locked, and so comes back from the book saved as .xlsx, and from that saved as .xls.
     */
    @Test
    public void aProtectedSheetsDefaultCellComesBackLocked() throws Exception {
        String m = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
        String r = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        String rels = "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" Type=\"" + r;
        File file = new File(Files.createTempDirectory("locked").toFile(), "Locked.xlsx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            String[][] parts = {
                {"_rels/.rels", rels + "/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>"},
                {"xl/_rels/workbook.xml.rels", rels + "/worksheet\" Target=\"worksheets/sheet1.xml\"/><Relationship Id=\"rId2\" Type=\"" + r
                    + "/styles\" Target=\"styles.xml\"/></Relationships>"},
                {"xl/workbook.xml", "<workbook xmlns=\"" + m + "\" xmlns:r=\"" + r + "\"><sheets><sheet name=\"S\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>"},
                {"xl/styles.xml", "<styleSheet xmlns=\"" + m + "\"><fonts count=\"1\"><font><sz val=\"11\"/><name val=\"Calibri\"/></font></fonts><fills count=\"1\">"
                    + "<fill><patternFill patternType=\"none\"/></fill></fills><borders count=\"1\"><border/></borders><cellStyleXfs count=\"1\"><xf numFmtId=\"0\" "
                    + "fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellStyleXfs><cellXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\" "
                    + "xfId=\"0\"/></cellXfs><cellStyles count=\"1\"><cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\"/></cellStyles></styleSheet>"},
                {"xl/worksheets/sheet1.xml", "<worksheet xmlns=\"" + m + "\"><sheetData><row r=\"1\"><c r=\"A1\" s=\"0\"><v>1</v></c></row></sheetData>"
                    + "<sheetProtection sheet=\"1\"/></worksheet>"}};
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        for (String ext : new String[] {"xlsx", "xls"}) {
            FrameRun.open(file);
            Worksheet sheet = ((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet();
            assertTrue(file.getName(), sheet.getViewAttribute(0, 0).isLocked);
            file = new File(file.getParentFile(), "Saved." + ext);
            FileDataWriter writer = ConverterFactory.createHandler(0, file.getPath());
            writer.open();
            assertTrue(writer.writeTo(sheet.getBook(), file, file.getAbsolutePath()));
            writer.dispose();
        }
        FrameRun.open(file);
        assertTrue(file.getName(), ((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet().getViewAttribute(0, 0).isLocked);
    }
}
