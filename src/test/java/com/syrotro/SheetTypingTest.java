package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.vivo.office.R;

import app.sheet.keys.InCellEditor;

import emo.doors.BasicRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.ctrl.SheetView;
import emo.ss1.data.Formula;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * Typing into a cell of the sheet frame (Budget.xlsx: A1 12, B1 30, C1 =A1+B1): after the title
 * bar's edit button, the keyboard commits "5" into the sheet view's input connection; the active
 * cell A1 opens its in-cell editor, which holds the typed text in place of the cell's. Enter
 * writes it into A1, ends the edit and moves on to A2, and C1 follows; the title bar's undo and
 * redo take the entry back and put it again. Opening the option panel also ends an entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetTypingTest {

    @Test
    public void typedNumberGoesIntoTheActiveCell() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        TitleToolbar title = FrameRun.edit(frame);
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        view.onCreateInputConnection(new EditorInfo()).commitText("5", 1);
        assertTrue(view.isEditing());
        assertEquals("5", view.getCellEditor().getCellEditor().getText().trim());
        view.onCreateInputConnection(new EditorInfo()).commitText("\n", 1);
        assertFalse(view.isEditing());
        assertEquals(1, view.getActiveRow()); // Enter moves on to A2
        assertEquals(0, view.getActiveColumn());
        assertEquals(5.0, ((Number) view.getActiveSheet().getCellValue(0, 0)).doubleValue(), 0);
        assertEquals(35.0, ((Number) ((Formula) view.getActiveSheet().getCellValue(0, 2)).getValue()).doubleValue(), 0);

        // the title bar's undo takes the entry back, its redo puts it again (the toolbar drops a
        // tap that follows another too fast: BlockUtil.isBlocked, and swallows what the item's
        // handler throws, so the redo calls the handler a tap reaches: actions 430, 38, 442)
        FrameRun.settle(600, () -> false);
        title.getItemView(R.id.yozo_ui_toolbar_button_undo).performClick();
        assertEquals(12.0, ((Number) view.getActiveSheet().getCellValue(0, 0)).doubleValue(), 0);
        assertEquals(42.0, ((Number) ((Formula) view.getActiveSheet().getCellValue(0, 2)).getValue()).doubleValue(), 0);
        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_redo);
        assertEquals(5.0, ((Number) view.getActiveSheet().getCellValue(0, 0)).doubleValue(), 0);
        assertEquals(35.0, ((Number) ((Formula) view.getActiveSheet().getCellValue(0, 2)).getValue()).doubleValue(), 0);
    }

    /** Opening the option panel while a cell is being typed into ends the entry (613). */
    @Test
    public void openingThePanelEndsTheEntry() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        FrameRun.edit(frame);
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        view.onCreateInputConnection(new EditorInfo()).commitText("5", 1);
        assertTrue(view.isEditing());
        ArrayList<View> expand = new ArrayList<>();
        ((ViewControllerBase) frame.getViewController()).optionView.findViewsWithText(expand,
                frame.getString(R.string.yozo_ui_content_description_expand), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        expand.get(0).performClick();
        FrameRun.settle(1000, () -> !view.isEditing()); // the panel tells its change after it has opened
        assertFalse(view.isEditing());
        assertEquals(5.0, ((Number) view.getActiveSheet().getCellValue(0, 0)).doubleValue(), 0);
    }

    // ---- a formula typed into a cell, AutoSum's proposal ----

    /**
     * In edit mode, a formula typed into A3 keeps its editor open while it is typed, and each
     * change shows the formula's references (the text of A1 and B1 takes the colours of their
     * borders, the rest keeps the editor's); Enter stores =A1+B1 with its value 42. AutoSum (the
     * formula panel's SUM, action 293) on the empty A2 under A1 opens A2's editor with the
     * proposed =SUM(A1), which Enter stores (12).
     */
    @Test
    public void formulasProposedAndTypedInEditModeAreStored() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        FrameRun.edit(frame);
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        Worksheet sheet = view.getActiveSheet();
        view.getSelectBorder().selectRange(new BasicRange(2, 0, 2, 0), true);
        for (String typed : new String[] {"=", "A1", "+", "B1"}) {
            view.onCreateInputConnection(new EditorInfo()).commitText(typed, 1);
            assertTrue(typed, view.isEditing());
        }
        InCellEditor editor = (InCellEditor) view.getCellEditor();
        SimpleTextView text = editor.getCellEditor();
        assertEquals("=A1+B1", text.getText().trim());
        STAttrStyleManager styles = text.getDocument().getAttributeStyleManager();
        long start = editor.getStartOffset();
        Object plus = styles.getFontColor(text.getCharacterAttributes(start + 3));
        Object a1 = styles.getFontColor(text.getCharacterAttributes(start + 1));
        Object b1 = styles.getFontColor(text.getCharacterAttributes(start + 4));
        assertNotEquals(plus, a1);
        assertNotEquals(plus, b1);
        assertNotEquals(a1, b1);
        view.onCreateInputConnection(new EditorInfo()).commitText("\n", 1);
        assertFalse(view.isEditing());
        SheetFormula stored = (SheetFormula) sheet.getCellValue(2, 0);
        assertEquals("=A1+B1", sheet.revert(stored, 2, 0));
        assertEquals(42.0, ((Number) stored.getValue()).doubleValue(), 0);

        view.getSelectBorder().selectRange(new BasicRange(1, 0, 1, 0), true);
        MainApp.getInstance().actionEvent(293, "SUM");
        assertTrue(view.isEditing());
        assertEquals("=SUM(A1)", view.getCellEditor().getCellEditor().getText().trim());
        view.onCreateInputConnection(new EditorInfo()).commitText("\n", 1);
        SheetFormula sum = (SheetFormula) sheet.getCellValue(1, 0);
        assertEquals("=SUM(A1)", sheet.revert(sum, 1, 0));
        assertEquals(12.0, ((Number) sum.getValue()).doubleValue(), 0);
    }

    // the first character typed after Enter
    /**
     * After Enter ends the entry of A1, "7" and "8" typed through the sheet view's input connection (the one it
     * makes once and gives the keyboard each time) go into A2 both: the first opens A2's editor in place of its text,
     * the second follows it.
     */
    @Test
    public void theFirstCharacterTypedAfterEnterIsKept() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        FrameRun.edit(frame);
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        for (String typed : new String[] {"5", "\n", "7", "8", "\n"}) {
            view.onCreateInputConnection(new EditorInfo()).commitText(typed, 1);
        }
        assertEquals(5.0, ((Number) view.getActiveSheet().getCellValue(0, 0)).doubleValue(), 0);
        assertEquals(78.0, ((Number) view.getActiveSheet().getCellValue(1, 0)).doubleValue(), 0);
    }

    /**
     * In a text box on the sheet, "ab" typed, grow (688) and bold (56) at the caret between them, then "X": the X is
     * bold and grown, "b" stays as it was. Bold went to the whole box and not to the caret.
     */
    @Test
    public void boldAndGrowAtACaretInATextBoxFormatTheTextTypedNext() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        FrameRun.edit(frame);
        frame.performAction(42, null);
        SimpleTextView text = (SimpleTextView) MainApp.getInstance().getActiveMediator().getView().getEditor();
        text.onCreateInputConnection(new EditorInfo()).commitText("ab", 1);
        long at = text.getSelectionStart() - 1;
        text.select(at, at);
        frame.performAction(688, Boolean.TRUE);
        frame.performAction(56, Boolean.TRUE);
        text.onCreateInputConnection(new EditorInfo()).commitText("X", 1);
        doc.model.api.Document2 doc = text.getDocument();
        STAttrStyleManager styles = doc.getAttributeStyleManager();
        assertEquals("aXb", doc.getTextString(at - 1, 3L));
        assertTrue(styles.isBold(doc.getLeaf(at), doc.getParagraph(at)));
        assertFalse(styles.isBold(doc.getLeaf(at + 1), doc.getParagraph(at + 1)));
        assertEquals(11f, styles.getFontSize(doc.getLeaf(at), doc.getParagraph(at)), 0f);
    }

    /** A book saved from the title bar after an entry into A1 (A2 active) opens again with A2 active, as .xlsx and as .xls. */
    @Test
    public void aBookSavedAfterAnEntryOpensAgain() throws Exception {
        for (String name : new String[] {"Budget.xls", "Budget.xlsx"}) {
            AppFrameActivityAbstract frame = FrameRun.open(name);
            TitleToolbar title = FrameRun.edit(frame);
            SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
            view.onCreateInputConnection(new EditorInfo()).commitText("5", 1);
            view.onCreateInputConnection(new EditorInfo()).commitText("\n", 1);
            java.io.File saved = new java.io.File(MainApp.getInstance().getFilePath());
            long before = saved.lastModified();
            FrameRun.settle(600, () -> false); // the title bar drops a tap too soon after the edit button's
            title.getItemView(R.id.yozo_ui_toolbar_button_save).performClick();
            FrameRun.settle(10000, () -> saved.lastModified() != before);
            FrameRun.settle(500, () -> false);
            frame.onBackPressed(); // back to the read view: in edit mode, the formula bar of this frame draws as the next one opens
            FrameRun.settle(600, () -> false);
            FrameRun.open(saved);
            view = (SheetView) MainApp.getInstance().getActiveTable();
            assertEquals(name, 1, view.getActiveRow());
            assertEquals(name, 0, view.getActiveColumn());
        }
    }
}
