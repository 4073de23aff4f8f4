/*
 * Routes integer-coded application commands for one worksheet view to the places that act on them:
 * the spreadsheet model, the sheet view, the shape mediator, a current text editor or
 * ChartControl. The constructors build a SheetView over a book and sheet index. actionEvent
 * carries out commands, getActionValue and getApplicationInfo answer queries, and dispatchEvent
 * handles lifecycle events such as activating, switching or closing sheets. Formatting commands go
 * to selected shapes, an open text editor or the selected cell ranges, depending on what is
 * selected and being edited at the time. All methods share the model and sheetView fields, and
 * several calls set sheetView to null, after which the pane must not receive view commands.
 */
package emo.ss.ctrl;

import emo.commonkit.Units;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;

import app.chart.view.ChartController;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.SelectionHandler;
import app.editor2.EditorActions;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import layout.view.FloatRectangle;
import emo.ss.ctrl.InsertOptions;
import emo.ss.ctrl.BulletHelper;
import emo.ss.plugins.shape.SheetShapeController;
import app.sheet.keys.InCellEditor;
import app.sheet.view.divider.FreezeDivider;
import app.solid.SolidLinkUtils;
import app.util.AwManager;
import app.util.TextStyle;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;

import emo.chart.control.ChartCommage;
import emo.chart.control.ChartControl;
import emo.chart.control.VChart;
import emo.chart.control.VTitle;
import emo.chart.model.ApplicationChart;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ColorUtil;
import emo.commonkit.ShapeHelper;
import emo.commonkit.UndoHelper;
import emo.commonkit.media.MediaInserter;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.FlaggedValue;
import app.commonobj.style.ArrowStyle;
import emo.commonpg.ViewChange;
import emo.dialog.numberformat.NumberFormatHelper;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.doors.undo.EUndoManager;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.ShapeFormatClearer;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeFunctions;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.FormulaBar2;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.main.MainControl;
import emo.main.ProgressDialogUtil;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.pg.dialog.PGBulletDialog;
import emo.pg.ptext.PUtilities;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextActionMenu;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.TextEditCommands;
import emo.simpletext.control.TextUnitUtil;
import emo.simpletext.control.undo.SolidObjectSelectEdit;
import emo.simpletext.model.ComposeElement;
import emo.ss.autofilter.AutoFilterFunction;
import emo.ss.beans.formulabar.FormulaBar;
import emo.ss.beans.formulabar.FormulaBarViewInteractive;
import emo.ss.beans.select.CellSelection;
import emo.ss.ctrl.border.CellFormatCtrl;
import emo.ss.ctrl.border.BorderApplier;
import emo.ss.ctrl.border.BorderController;
import emo.ss.ctrl.border.FillIndexFinder;
import emo.ss.ctrl.ViewLocator;
import emo.ss.dialog.edit.CellFindController;
import emo.ss.dialog.edit.SSReplaceObject;
import emo.ss.dialog.filter.AdvancedFilter;
import emo.ss.dialog.filter.AutoFilter;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.kit.SsMainControl;
import emo.ss.list.ListFunction;
import emo.ss.list.ListObject;
import com.syrotro.utils.ClipboardUtils;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.format.CellFormatter;
import emo.ss.model.format.NotAttribute;
import emo.ss.model.funcs.Sort;
import emo.ss.model.render.ViewSessionManager;
import emo.ss.model.state.SelectionState;
import emo.ss.plugins.editor.control.SheetEditorControl;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.spreadsheet.WorkBook;
import emo.ss.filter.CellAttrUtil;
import emo.wp.control.CommentEditor;
import emo.wp.control.WPEditActions;
import emo.wp.tools.dialogaction.DialogAction;

import java.util.Vector;

/**
 * Every command and query arrives as an integer id plus an untyped argument. Each case casts that
 * argument to the type it expects, so an argument of the wrong type throws ClassCastException at
 * that cast.
 */
public class SheetPane implements ApplicationPane {
    /**
     * The book that every command reads selections from and writes attributes through. Both
     * constructors set it, and dispose clears it.
     */
    private SpreadsheetBook model;
    /**
     * The view this pane drives. dispose and dispatchEvent cases 9 and 31 set it to null. Nearly
     * every other method dereferences it, so none of them may run after those calls.
     */
    private SheetView sheetView;
    /**
     * Index handed to closeSheet by dispatchEvent case 9. Case 10 decrements it before passing it
     * to setSheetView, so a later case 9 closes the decremented index.
     */
    private int sheetIndex;

    /**
     * Both branches store the same model and differ only in the last SheetView argument: 0 when
     * SheetUtils.getNumberType(index) is 0, and 1 otherwise. Unlike the four-argument constructor
     * this one does not call init, so the view is not activated until init runs, for example
     * through dispatchEvent case 0 or 29.
     */
    public SheetPane(Context context, SpreadsheetBook book, int index) {
        sheetIndex = index;
        // The clipboard helper is initialized with the context before the view is created.
        emo.system.link.ClipboardHelper.init(context);
        if (emo.commonkit.SheetUtils.getNumberType(index) == 0) {
            model = book;
            sheetView = new SheetView(context, book, index, 0);
        } else {
            model = book;
            sheetView = new SheetView(context, book, index, 1);
        }
    }

    /**
     * Works like the three-argument constructor, but the book must be a DoorsWorkbook, whose
     * getDocumentInfo supplies the model. init is called at the end, so the view is activated at
     * once.
     */
    public SheetPane(Context context, Object book, Object sheet, int index) {
        sheetIndex = index;
        emo.system.link.ClipboardHelper.init(context);
        if (emo.commonkit.SheetUtils.getNumberType(index) == 0) {
            model = ((DoorsWorkbook) book).getDocumentInfo();
            sheetView = new SheetView(context, model, index, 0);
        } else {
            model = ((DoorsWorkbook) book).getDocumentInfo();
            sheetView = new SheetView(context, model, index, 1);
        }
        init();
    }

    /**
     * Turns a toolbar border command into border attributes for the selection. Command 3 clears
     * borders through BorderApplier and returns before any Color is built. Other commands edit a
     * copy of the current attributes: 0 sets sides 0 to 5, 1 sets sides 0 to 3, 2 sets sides 4 and
     * 5, and 4 to 11 each set one side. Any other value sets no side but is still compared and
     * applied. For example, command 7 sets only side 3, which setBorderSide writes to the Start
     * part.
     */
    private void applyBorderCommand(int command, int rgb, int style, float width) {
        if (command == 3) {
            new BorderApplier().setBorder(0, null);
            return;
        }
        Color color = new Color(rgb);
        BorderController controller = new BorderController();
        ArrowStyle info = controller.createBorderAttr();
        // The clone is the baseline that markBorderChanges compares against. info is edited in
        // place, so without the copy both sides of every comparison would read the same edited
        // values.
        ArrowStyle original = (ArrowStyle) info.clone();
        switch (command) {
            case 0:
                // Shape variant 4 is set before any side is written. If the current attributes
                // held another variant, markBorderChanges therefore flags the apply mode as
                // changed.
                info.setShapeVariant(4);
                setBorderSide(0, info, color, style, width);
                setBorderSide(1, info, color, style, width);
                setBorderSide(2, info, color, style, width);
                setBorderSide(3, info, color, style, width);
                setBorderSide(4, info, color, style, width);
                setBorderSide(5, info, color, style, width);
                break;
            case 1:
                info.setShapeVariant(4);
                setBorderSide(0, info, color, style, width);
                setBorderSide(1, info, color, style, width);
                setBorderSide(2, info, color, style, width);
                setBorderSide(3, info, color, style, width);
                break;
            case 2:
                info.setShapeVariant(4);
                setBorderSide(4, info, color, style, width);
                setBorderSide(5, info, color, style, width);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                info.setShapeVariant(4);
                // commands 4..11 address the single sides 0..7
                setBorderSide(command - 4, info, color, style, width);
                break;
            default:
                break;
        }
        // The change flags have to be set before applyBorderAttr runs, because it receives this
        // same info object.
        markBorderChanges(original, info);
        controller.applyBorderAttr(info);
    }

    /**
     * Applies a caller-built ArrowStyle from actionEvent 146. The baseline is a fresh
     * createBorderAttr, the same value getActionValue 147 returns. A caller that fetched 147 and
     * edited it is therefore compared against the state it started from.
     */
    private void applyBorderInfo(ArrowStyle info) {
        BorderController controller = new BorderController();
        markBorderChanges(controller.createBorderAttr(), info);
        controller.applyBorderAttr(info);
    }

    /**
     * Handles actionEvent 367. Only the horizontal split divider is unfrozen here.
     */
    private void removeSplit() {
        sheetView.getHSplitDivider().unfreeze();
    }

    // Compares the edited border settings with the current ones and flags every changed part.
    private void markBorderChanges(ArrowStyle original, ArrowStyle info) {
        // Each border part below follows one pattern: compare the default flag, color, index and
        // width of original and info, and set the matching changed flag on info. original is only
        // read, except for setRangeType and the prepare calls.
        if (original.getHeadKind() != info.getHeadKind()) {
            info.setRangeTypeChanged(true);
        }
        original.setRangeType(info.getHeadKind());
        if (original.getShapeVariant() != info.getShapeVariant()) {
            info.setApplyModeChanged(true);
        }
        if (original.isEndDefault() != info.isEndDefault()) {
            // When a part's default flag changed while info is base-visible with shape variant 0,
            // the part's stored index is reset to -1 and marked changed, whatever the index
            // comparison further down finds.
            if (info.isBaseVisible() && info.getShapeVariant() == 0) {
                info.setEndIndexRaw(-1);
                info.setEndIndexChanged(true);
            }
            info.setEndDefaultChanged(true);
        }
        // The color counts as changed when original marks its matching color as automatic, or when
        // the colors differ. The conditional uses equals when original's color is non-null and
        // otherwise only tests info's color for non-null, so two null colors count as equal.
        if (original.isLeftColorAuto() || (original.getEndColor() != null
                ? !original.getEndColor().equals(info.getEndColor()) : info.getEndColor() != null)) {
            info.setEndColorChanged(true);
        }
        int leftStyle = info.getEndIndex();
        // For head kinds above 1 with shape variant 1 or 3, the index passes through
        // TextUnitUtil.convertLineStyle before it is compared with original; otherwise the raw
        // index is compared. The Start part further down follows the same rule.
        int shownLeftStyle = info.getHeadKind() > 1 && (info.getShapeVariant() == 1 || info.getShapeVariant() == 3)
                ? TextUnitUtil.convertLineStyle(leftStyle) : leftStyle;
        if (original.getEndIndex() != shownLeftStyle) {
            info.setEndIndexChanged(true);
        }
        if (original.getEndWidth() != info.getEndWidth()) {
            info.setEndWidthChanged(true);
        }
        // For head kind 1, both objects run prepareLeft after the End part's comparisons. The Mid,
        // First and Start parts do the same with prepareTop, prepareBottom and prepareRight.
        if (1 == info.getHeadKind()) {
            original.prepareLeft();
            info.prepareLeft();
        }
        // The index changed flag is set unconditionally after the comparisons, so the End index is
        // marked changed on every call. The same happens for the Mid, First and Start indexes
        // below.
        info.setEndIndexChanged(true);
        if (original.isMidDefault() != info.isMidDefault()) {
            if (info.isBaseVisible() && info.getShapeVariant() == 0) {
                info.setMidIndexRaw(-1);
                info.setMidIndexChanged(true);
            }
            info.setMidDefaultChanged(true);
        }
        if (original.isTopColorAuto() || (original.getMidColor() != null
                ? !original.getMidColor().equals(info.getMidColor()) : info.getMidColor() != null)) {
            info.setMidColorChanged(true);
        }
        if (original.getMidIndex() != info.getMidIndex()) {
            info.setMidIndexChanged(true);
        }
        if (original.getMidWidth() != info.getMidWidth()) {
            info.setMidWidthChanged(true);
        }
        if (1 == info.getHeadKind()) {
            original.prepareTop();
            info.prepareTop();
        }
        info.setMidIndexChanged(true);
        if (original.isFirstDefault() != info.isFirstDefault()) {
            if (info.isBaseVisible() && info.getShapeVariant() == 0) {
                info.setFirstIndex(-1);
                info.setFirstIndexChanged(true);
            }
            info.setFirstDefaultChanged(true);
        }
        if (original.isBottomColorAuto() || (original.getFirstColor() != null
                ? !original.getFirstColor().equals(info.getFirstColor()) : info.getFirstColor() != null)) {
            info.setFirstColorChanged(true);
        }
        if (original.getFirstIndex() != info.getFirstIndex()) {
            info.setFirstIndexChanged(true);
        }
        if (original.getFirstWidth() != info.getFirstWidth()) {
            info.setFirstWidthChanged(true);
        }
        if (1 == info.getHeadKind()) {
            original.prepareBottom();
            info.prepareBottom();
        }
        info.setFirstIndexChanged(true);
        if (original.isStartDefault() != info.isStartDefault()) {
            if (info.isBaseVisible() && info.getShapeVariant() == 0) {
                info.setStartIndexRaw(-1);
                info.setStartIndexChanged(true);
            }
            info.setStartDefaultChanged(true);
        }
        if (original.isRightColorAuto() || (original.getStartColor() != null
                ? !original.getStartColor().equals(info.getStartColor()) : info.getStartColor() != null)) {
            info.setStartColorChanged(true);
        }
        int rightStyle = info.getStartIndex();
        int shownRightStyle = info.getHeadKind() > 1 && (info.getShapeVariant() == 1 || info.getShapeVariant() == 3)
                ? TextUnitUtil.convertLineStyle(rightStyle) : rightStyle;
        if (original.getStartIndex() != shownRightStyle) {
            info.setStartIndexChanged(true);
        }
        if (original.getStartWidth() != info.getStartWidth()) {
            info.setStartWidthChanged(true);
        }
        if (1 == info.getHeadKind()) {
            original.prepareRight();
            info.prepareRight();
        }
        info.setStartIndexChanged(true);
        // The Second, Third, Fifth and Fourth parts are compared only when info has an end head, a
        // start, a start head or a bevel set; otherwise their changed flags stay as they came in.
        // In this block the automatic-color test reads info rather than original, and each part's
        // index flag is again set unconditionally at the end.
        if (info.isEndHeadOn() || info.getHasStart() || info.isStartHeadOn() || info.isBevel()) {
            if (original.isSecondDefault() != info.isSecondDefault()) {
                info.setSecondDefaultChanged(true);
            }
            if (info.isInsideHorizontalColorAuto() || (original.getSecondColor() != null
                    ? !original.getSecondColor().equals(info.getSecondColor())
                    : info.getSecondColor() != null)) {
                info.setSecondColorChanged(true);
            }
            if (original.getSecondIndex() != info.getSecondIndex()) {
                info.setSecondIndexChanged(true);
            }
            if (original.getSecondWidth() != info.getSecondWidth()) {
                info.setSecondWidthChanged(true);
            }
            info.setSecondIndexChanged(true);
            if (original.isThirdDefault() != info.isThirdDefault()) {
                info.setThirdDefaultChanged(true);
            }
            if (info.isInsideVerticalColorAuto() || (original.getThirdColor() != null
                    ? !original.getThirdColor().equals(info.getThirdColor())
                    : info.getThirdColor() != null)) {
                info.setThirdColorChanged(true);
            }
            if (original.getThirdIndex() != info.getThirdIndex()) {
                info.setThirdIndexChanged(true);
            }
            if (original.getThirdWidth() != info.getThirdWidth()) {
                info.setThirdWidthChanged(true);
            }
            info.setThirdIndexChanged(true);
            if (original.isFifthDefault() != info.isFifthDefault()) {
                info.setFifthDefaultChanged(true);
            }
            if (info.isDiagonalDownColorAuto() || (original.getFifthColor() != null
                    ? !original.getFifthColor().equals(info.getFifthColor())
                    : info.getFifthColor() != null)) {
                info.setFifthColorChanged(true);
            }
            if (original.getFifthIndex() != info.getFifthIndex()) {
                info.setFifthIndexChanged(true);
            }
            if (original.getFifthWidth() != info.getFifthWidth()) {
                info.setFifthWidthChanged(true);
            }
            info.setFifthIndexChanged(true);
            if (original.isFourthDefault() != info.isFourthDefault()) {
                info.setFourthDefaultChanged(true);
            }
            if (info.isDiagonalUpColorAuto() || (original.getFourthColor() != null
                    ? !original.getFourthColor().equals(info.getFourthColor())
                    : info.getFourthColor() != null)) {
                info.setFourthColorChanged(true);
            }
            if (original.getFourthIndex() != info.getFourthIndex()) {
                info.setFourthIndexChanged(true);
            }
            if (original.getFourthWidth() != info.getFourthWidth()) {
                info.setFourthWidthChanged(true);
            }
            info.setFourthIndexChanged(true);
        }
    }

    /**
     * Runs after a font or style action so that the in-cell editor records the attribute change.
     * Other editor types are left alone.
     */
    private void markCellEditorChanged() {
        CellEditorHost cellEditor = sheetView.getCellEditor();
        if (cellEditor instanceof InCellEditor) {
            ((InCellEditor) cellEditor).markAttrChanged();
        }
    }

    /**
     * Applies a toolbar event to a text editor (the in-cell one, or that of a text box being
     * edited), and returns unless it is a SimpleTextView. Alignment and line-space events return before
     * markCellEditorChanged. Font events mark the in-cell editor afterwards.
     */
    private void applyEditorAction(int eventId, Object argVal, View cellEditorComponent) {
        // The component is either the in-cell editor component or a text box editor from the shape
        // view. Anything that is not a SimpleTextView is ignored without marking a change.
        if (!(cellEditorComponent instanceof SimpleTextView)) {
            return;
        }
        SimpleTextView tc = (SimpleTextView) cellEditorComponent;
        EditorActions actionManager;
        switch (eventId) {
            // Alignment codes map as in applyShapeTextAction: 51 to 3, 47 to 1, 48 to 0 and 49 to
            // 2. applyRangeAction stores different horAlign numbers for the same events.
            case 51:
                tc.getActionManager().barAlignment(tc, 3);
                return;
            case 63:
                tc.getActionManager().barFontName(tc, argVal);
                break;
            // Line spacing needs a Float argument and a WPEditActions action manager. Other types
            // throw ClassCastException.
            case 79:
                ((WPEditActions) tc.getActionManager()).barLineSpace(tc, ((Float) argVal).floatValue());
                return;
            case 128:
                // The size is passed as text, so an Integer 12 arrives as "12" and a Float 12 as
                // "12.0".
                tc.getActionManager().barFontSize(tc, String.valueOf(argVal));
                break;
            case 56:
                actionManager = tc.getActionManager();
                // A null argument toggles bold through WPEditActions and returns without marking
                // the in-cell editor. A Boolean sets bold explicitly and falls through to the
                // mark. Italic below follows the same rule.
                if (argVal == null) {
                    ((WPEditActions) actionManager).barBold(tc);
                    return;
                }
                actionManager.barBold(tc, (Boolean) argVal);
                break;
            case 57:
                actionManager = tc.getActionManager();
                if (argVal == null) {
                    ((WPEditActions) actionManager).barItalic(tc);
                    return;
                }
                actionManager.barItalic(tc, (Boolean) argVal);
                break;
            case 47:
                tc.getActionManager().barAlignment(tc, 1);
                return;
            case 48:
                tc.getActionManager().barAlignment(tc, 0);
                return;
            case 49:
                tc.getActionManager().barAlignment(tc, 2);
                return;
            case 59:
                ((TextEditCommands) tc.getActionManager()).applyStrikeThrough(tc, (Boolean) argVal);
                break;
            case 60:
                // Underline needs a Boolean: null is ignored, true selects underline type 2, and
                // false selects type 0.
                if (argVal == null) {
                    return;
                }
                tc.getActionManager().barUnderLine(tc, ((Boolean) argVal).booleanValue() ? 2 : 0, null, true);
                break;
            case 61:
                tc.getActionManager().barFontColor(tc, new Color(((Integer) argVal).intValue()));
                break;
            // Events with no case here, such as 58, 124 to 127, 240 and 610, change nothing in an
            // editor.
            default:
                return;
        }
        // Reached only by the font name, font size, explicit bold or italic, strike-through,
        // underline and color cases. The alignment, line-space and toggle cases return earlier.
        markCellEditorChanged();
    }

    /**
     * Formats the text of selected shapes that are not in text editing. Alignment events only
     * choose a paragraph alignment (51 to 3, 610 to 4, 47 to 1, 48 to 0, 49 to 2) and break to the
     * single paraAlign_TextBox call at the end. Every other handled event calls its own
     * WPEditActions helper and returns, and unhandled events return with no change. Alignment and
     * underline ignore argVal, so callers may pass any value for them.
     */
    private void applyShapeTextAction(int eventId, Object argVal, ShapeObject[] objs) {
        SheetShapeController mediator = sheetView.getMediator();
        int align;
        switch (eventId) {
            case 51:
                align = 3;
                break;
            case 63:
                WPEditActions.fontName_TextBox(objs, mediator, (String) argVal);
                return;
            case 79:
                WPEditActions.lineSpace_TextBox(objs, mediator, (Float) argVal);
                return;
            case 128:
                // Font size needs a Float here, while applyRangeAction accepts any Number for the
                // same event 128.
                WPEditActions.fontSize_TextBox(objs, mediator, (Float) argVal);
                return;
            case 610:
                align = 4;
                break;
            case 56:
                WPEditActions.fontBold_TextBox(objs, mediator, ((Boolean) argVal).booleanValue());
                return;
            case 57:
                WPEditActions.fontItalic_TextBox(objs, mediator, ((Boolean) argVal).booleanValue());
                return;
            case 47:
                align = 1;
                break;
            case 48:
                align = 0;
                break;
            case 49:
                align = 2;
                break;
            case 59:
                WPEditActions.fontStrike_TextBox(objs, mediator, (Boolean) argVal);
                return;
            case 60:
                WPEditActions.fontUnderLine_TextBox(objs, mediator);
                return;
            case 61:
                WPEditActions.fontColor_TextBox(objs, mediator, new Color(((Integer) argVal).intValue()));
                return;
            default:
                return;
        }
        WPEditActions.paraAlign_TextBox(objs, mediator, align);
    }

    /**
     * Formats the selected cell ranges of all selected sheets. Each case sets only the has-flag
     * and value it needs on a fresh DCellAttr. Alignment and background go through
     * changeRangeAttribute, which adds to the compound edit; font changes go through
     * changeRangeFont, whose returned edit is added. Horizontal alignment stores 0 for 124, 1 for
     * 48, 2 for 47, 3 for 49 and 7 for 51. Vertical alignment stores 0, 1 and 2 for 125, 126 and
     * 127.
     */
    private void applyRangeAction(int eventId, Object argVal) {
        SpreadsheetBook book = this.model;
        if (book == null) {
            return;
        }
        SSShapeObjectManager shapeModel = (SSShapeObjectManager) book.getSheet().getShapeModel();
        // No cell formatting happens while the mediator component holds an edit object on a sheet
        // with a shape model, so toolbar actions do not reach the cells behind an edited shape.
        if (shapeModel != null && sheetView.getMediatorComponent().getEditObject() != null) {
            return;
        }
        DCellAttr attr = new DCellAttr();
        Worksheet[] selectSheets = this.model.getSelectSheets();
        Vector<BasicRange> selectVector = this.model.getSelectVector();
        ECompoundEdit edit = new ECompoundEdit();
        UndoEdit2 fontEdit;
        switch (eventId) {
            case 51:
                attr.hasHorAlign = true;
                attr.horAlign = 7;
                this.model.changeRangeAttribute(selectSheets, selectVector, attr, edit, 1028);
                break;
            case 63:
                attr.hasAsiaName = true;
                attr.hasEnName = true;
                attr.enname = attr.asianame = argVal.toString();
                attr.resetFont();
                fontEdit = this.model.changeRangeFont(selectSheets, selectVector, attr, attr.style, 4);
                edit.addEdit(fontEdit);
                break;
            case 240:
                // A null argument passes a null color to setBackground. Otherwise the Integer is
                // converted with ColorUtil.toColor.
                attr.setBackground(this.model, argVal != null ? ColorUtil.toColor(((Integer) argVal).intValue()) : null);
                this.model.changeRangeAttribute(selectSheets, selectVector, attr, edit, 1028);
                break;
            case 47:
                attr.hasHorAlign = true;
                attr.horAlign = 2;
                this.model.changeRangeAttribute(selectSheets, selectVector, attr, edit, 1028);
                break;
            case 48:
                attr.hasHorAlign = true;
                attr.horAlign = 1;
                this.model.changeRangeAttribute(selectSheets, selectVector, attr, edit, 1028);
                break;
            case 49:
                attr.hasHorAlign = true;
                attr.horAlign = 3;
                this.model.changeRangeAttribute(selectSheets, selectVector, attr, edit, 1028);
                break;
            case 56: {
                // Bold, italic and bold-italic pass style selectors 1, 2 and 3 to changeRangeFont;
                // the other font cases pass attr.style. singleBoldItalic records the direction: 1
                // or 2 for bold on or off, and 3 or 4 for italic on or off.
                boolean bold = (Boolean) argVal;
                attr.setBold(bold);
                attr.singleBoldItalic = bold ? 1 : 2;
                fontEdit = this.model.changeRangeFont(selectSheets, selectVector, attr, 1, 4);
                edit.addEdit(fontEdit);
                break;
            }
            case 57: {
                boolean italic = (Boolean) argVal;
                attr.setItalic(italic);
                attr.singleBoldItalic = italic ? 3 : 4;
                fontEdit = this.model.changeRangeFont(selectSheets, selectVector, attr, 2, 4);
                edit.addEdit(fontEdit);
                break;
            }
            case 58: {
                boolean boldItalic = (Boolean) argVal;
                attr.setStyle(boldItalic, boldItalic);
                fontEdit = this.model.changeRangeFont(selectSheets, selectVector, attr, 3, 4);
                edit.addEdit(fontEdit);
                break;
            }
            case 59: {
                // Strike-through stores line type 1 when the Boolean is true and 0 when it is
                // false.
                int delLineType = ((Boolean) argVal).booleanValue() ? 1 : 0;
                attr.hasDelLine = true;
                attr.delLineType = delLineType;
                fontEdit = this.model.changeRangeFont(selectSheets, selectVector, attr, attr.style, 4);
                edit.addEdit(fontEdit);
                break;
            }
            case 60: {
                // Underline stores type 2 or 0, and singleUnderLine 1 or 2, for on or off.
                boolean underline = (Boolean) argVal;
                attr.hasUType = true;
                attr.underLineType = underline ? 2 : 0;
                attr.singleUnderLine = underline ? 1 : 2;
                fontEdit = this.model.changeRangeFont(selectSheets, selectVector, attr, attr.style, 4);
                edit.addEdit(fontEdit);
                break;
            }
            case 61:
                attr.hasFGround = true;
                // A null argument stores a null font color. As with the font name, resetFont runs
                // after the fields are set.
                if (argVal == null) {
                    attr.fontColor = null;
                } else {
                    attr.fontColor = ColorUtil.toColor((Integer) argVal);
                }
                attr.resetFont();
                fontEdit = this.model.changeRangeFont(selectSheets, selectVector, attr, attr.style, 4);
                edit.addEdit(fontEdit);
                break;
            case 124:
                attr.hasHorAlign = true;
                attr.horAlign = 0;
                this.model.changeRangeAttribute(selectSheets, selectVector, attr, edit, 1028);
                break;
            case 125:
                attr.hasVerAlign = true;
                attr.verAlign = 0;
                this.model.changeRangeAttribute(selectSheets, selectVector, attr, edit, 1028);
                break;
            case 126:
                attr.hasVerAlign = true;
                attr.verAlign = 1;
                this.model.changeRangeAttribute(selectSheets, selectVector, attr, edit, 1028);
                break;
            case 127:
                attr.hasVerAlign = true;
                attr.verAlign = 2;
                this.model.changeRangeAttribute(selectSheets, selectVector, attr, edit, 1028);
                break;
            case 128:
                attr.hasSize = true;
                // Any Number is accepted as the size. intValue truncates, so 10.5 becomes 10.
                attr.size = ((Number) argVal).intValue();
                fontEdit = this.model.changeRangeFont(selectSheets, selectVector, attr, attr.style, 4);
                edit.addEdit(fontEdit);
                break;
            default:
                break;
        }
        // The compound edit is ended and recorded as one undo step under a fixed presentation
        // name, even when no case matched and nothing changed.
        edit.end();
        UndoHelper.recordRangeEdit(edit, "设置单元格格式", null, this.model.getBookName(), null, this.model.getSelectID(),
                true, false, false);
    }

    // The active cell's own attribute, or the book default when the cell has none.
    private DCellAttr getActiveCellAttr(Worksheet activeSheet) {
        DCellAttr attr = CellAttrUtil.getEntireCellAttrFromLib(activeSheet.getBook().getLibSet(), activeSheet,
                activeSheet.getActiveRow(), activeSheet.getActiveColumn());
        return attr != null ? attr : activeSheet.getBook().getDefAttr();
    }

    // Returns the font color shared by the selection, Integer.MIN_VALUE if colors differ, Integer.MAX_VALUE if none is set.
    private int getCommonFontColor(Worksheet sheet) {
        if (sheet == null) {
            return Integer.MIN_VALUE;
        }
        Vector<BasicRange> selectVector = sheet.getSelectVector();
        int maxDataRow = sheet.getMaxDataRow();
        int size = selectVector.size();
        // The first cell of the first range is the reference. Every compared cell of every range
        // must match its font color through sameFontColor, and the first mismatch ends the scan.
        DCellAttr firstAttr = null;
        for (int i = 0; i < size; i++) {
            BasicRange range = selectVector.get(i);
            int startRow = range.getStartRow();
            int endRow = range.getEndRow();
            int startColumn = range.getStartColumn();
            int endColumn = range.getEndColumn();
            int[] columnAttrs = null;
            // Columns are walked right to left. The array is therefore created at the rightmost
            // column whose column-level attribute index is at least 1, sized to hold that column,
            // and then filled for every column to its left. For columns 2 to 5 where only column 3
            // has such an index, the array gets length 4 and slots 3 and 2 are written.
            // columnAttrs stays null when no column has one.
            for (int column = endColumn; column >= startColumn; column--) {
                int attrIndex = sheet.getAttrIndex(-1, column);
                if (attrIndex >= 1 && columnAttrs == null) {
                    columnAttrs = new int[column + 1];
                }
                if (columnAttrs != null) {
                    columnAttrs[column] = attrIndex;
                }
            }
            // Rows below getMaxDataRow are not scanned. If that leaves no rows but some column has
            // its own attribute, the next check keeps the start row so that it is still compared.
            if (endRow > maxDataRow) {
                endRow = maxDataRow;
            }
            if (firstAttr == null) {
                firstAttr = sheet.getViewAttribute(startRow, startColumn);
            }
            if (endRow < startRow && columnAttrs != null) {
                endRow = startRow;
            }
            // only the first 300 rows and columns past the range start are compared
            int lastRow = Math.min(endRow, startRow + 300);
            for (int row = startRow; row <= lastRow; row++) {
                // getRowEnd is treated as one past the row's last stored column. When the row's
                // data stops before endColumn, the cell at endColumn is compared first. Then, with
                // no column-level attributes, the rest of the row is skipped; otherwise the scan
                // is stretched at least to the rightmost attributed column.
                int lastColumn = sheet.getRowEnd(row) - 1;
                if (lastColumn < startColumn || lastColumn < endColumn) {
                    if (!sameFontColor(firstAttr, sheet.getViewAttribute(row, endColumn))) {
                        return Integer.MIN_VALUE;
                    }
                    if (columnAttrs == null) {
                        continue;
                    }
                    if (lastColumn < columnAttrs.length) {
                        lastColumn = columnAttrs.length - 1;
                    }
                }
                // The column scan never passes endColumn and, like lastRow, allows at most
                // startColumn plus 300 inclusive.
                if (lastColumn > endColumn) {
                    lastColumn = endColumn;
                }
                int limit = Math.min(lastColumn, startColumn + 300);
                for (int column = startColumn; column <= limit; column++) {
                    if (!sameFontColor(firstAttr, sheet.getViewAttribute(row, column))) {
                        return Integer.MIN_VALUE;
                    }
                }
            }
        }
        // All compared cells agreed. The result is the reference color's RGB, or Integer.MAX_VALUE
        // when the reference has no color or no range was scanned.
        if (firstAttr != null) {
            Color fontColor = firstAttr.fontColor;
            if (fontColor != null) {
                return fontColor.getRGB();
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Two attributes match when both have a null font color, or when the first one's color equals
     * the second one's. A null attribute on either side never matches, so getCommonFontColor
     * reports mixed colors for it.
     */
    private boolean sameFontColor(DCellAttr attr, DCellAttr other) {
        boolean same = false;
        if (attr != null && other != null) {
            Color fontColor = attr.fontColor;
            if (fontColor != null) {
                return fontColor.equals(other.fontColor);
            }
            if (other.fontColor == null) {
                same = true;
            }
        }
        return same;
    }

    // Scrolls the sheet so that the caret of the cell editor stays above the given bottom edge.
    private void scrollToCaret(int visibleBottom, SimpleTextView tc) {
        SheetView view = this.sheetView;
        int columnHeaderHeight = view.getColumnHeaderHeight();
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Everything below visibleBottom is treated as hidden, so the usable height is the view's
        // global visible rectangle cut at that edge.
        rect.bottom = Math.min(rect.bottom, visibleBottom);
        // There are two cases. An in-cell edit scrolls by the editing row and the caret inside it.
        // Otherwise a text editor tc scrolls by its caret alone. With neither, nothing scrolls.
        if (view.isEditing()) {
            Integer delta = null;
            int editingRow = view.getEditingRow();
            // rowTop is in view coordinates: the row's sheet offset minus the vertical scroll.
            // caretBottom adds the zoomed caret y and height to it.
            int rowTop = view.getRowOffset(editingRow) - view.getOffsetY();
            int rowHeight = view.getScaledRowHeight(editingRow, editingRow);
            int rowBottom = rowTop + rowHeight;
            SelectionHandler caret = tc.getCaret();
            FloatRectangle caretRect = FloatRectangle.getInstance();
            caret.getCaretLocation(caret.getFocusOffset(), false, caretRect);
            float zoom = tc.getZoom();
            float top = rowTop;
            float caretBottom = caretRect.getY() * zoom + top + caretRect.getHeight() * zoom;
            emo.ss.model.state.SheetView viewModel = view.getSheetViewModel();
            int regionIndex = 2;
            SelectionState region = (SelectionState) viewModel.getPane(2);
            // When view-model pane 2 exists, rows above its start row are not scrolled. If splitY
            // is greater than the visible height, the row top is brought to splitY. Otherwise
            // computeScrollDelta keeps the row and caret between splitY and the visible height.
            if (region != null) {
                if (editingRow < region.getStartRow()) {
                    delta = 0;
                } else {
                    int splitY = view.getSplitY();
                    if (splitY > rect.height()) {
                        delta = rowTop - splitY;
                    } else {
                        delta = Math.round(computeScrollDelta(splitY, rect.height(), top, rowBottom, top, caretBottom));
                    }
                }
            } else {
                // Without pane 2, a row taller than the visible area, while that area is under a
                // fifth of visibleBottom, is aligned with the top of the active region. That
                // region is pane 0 when freeze bit 4 is clear, and pane 2 otherwise.
                if (rowHeight > rect.height() && rect.height() < visibleBottom / 5.0F) {
                    emo.ss.model.state.SheetView currentModel = view.getSheetViewModel();
                    if (currentModel != null) {
                        if ((view.getSplitFreezeType() & 4) == 0) {
                            regionIndex = 0;
                        }
                        int regionTop = ((SelectionState) currentModel.getPane(regionIndex)).getFocusColumn()
                                + currentModel.getOriginY();
                        delta = view.computeRowOffset(regionIndex, editingRow, false) - regionTop;
                    }
                }
                // In the usual case the row is kept between the column header and the visible
                // height, preferring the span from row top to caret bottom. Take a header of 40, a
                // height of 600, a row from 500 to 700 and a caret bottom of 650. The row fits the
                // 560 view span, the 150 preferred span does not exceed the 200 row, and the row
                // bottom passes 600, so the view scrolls by 100.
                if (delta == null) {
                    delta = Math.round(computeScrollDelta(columnHeaderHeight, rect.height(), top, rowBottom, top,
                            caretBottom));
                }
            }
            // computeScrollDelta returns a positive value when the target lies below the viewport,
            // so a positive delta moves the view down the sheet. A delta of 0 skips both the
            // scroll and the redraw.
            if (delta.intValue() != 0) {
                view.scrollViewBy(0, delta);
                view.invalidate();
            }
        } else if (tc != null) {
            Rectangle bounds = view.getPaneBounds(view.getActiveRegionViewID());
            Rect editorRect = new Rect();
            tc.getGlobalVisibleRect(editorRect);
            SelectionHandler caret = tc.getCaret();
            FloatRectangle caretRect = FloatRectangle.getInstance();
            caret.getCaretLocation(caret.getFocusOffset(), false, caretRect);
            float zoom = tc.getZoom();
            int top = tc.getTop();
            // regionTop is the active pane's top less the column header height, and caretTop and
            // caretBottom are the editor's top plus the zoomed caret position.
            int regionTop = bounds.y - columnHeaderHeight;
            float caretTop = top + caretRect.getY() * zoom;
            float caretBottom = caretRect.getHeight() * zoom + caretTop;
            int delta;
            // When the editor fits the visible height below the header, a caret above regionTop
            // scrolls up by the gap. A caret whose bottom passes the usable height scrolls so that
            // the caret lies about half the pane below its top. For caretBottom 900, regionTop 60,
            // a height of 800 and a pane y of 100, the delta is 900 - 60 - 350 = 490. A taller
            // editor scrolls by caretTop.
            if (editorRect.height() <= rect.height() - columnHeaderHeight) {
                float limit = regionTop;
                if (caretTop < limit) {
                    delta = Math.round(caretTop - limit);
                } else if (caretBottom > rect.height() - columnHeaderHeight) {
                    delta = Math.round(caretBottom - limit - (rect.height() - bounds.y) / 2.0F);
                } else {
                    delta = 0;
                }
            } else {
                delta = Math.round(caretTop);
            }
            caretRect.dispose();
            if (delta != 0) {
                view.scrollViewBy(0, delta);
                view.invalidate();
                tc.invalidate();
            }
        }
    }

    // 0: rows and columns frozen, 1: rows frozen at the top, 2: columns frozen at the left, -1: no freeze.
    private int getFreezeState() {
        emo.ss.model.state.SheetView viewModel = sheetView.getSheetViewModel();
        if (viewModel == null) {
            return -1;
        }
        int splitFreezeType = viewModel.getSplitFreezeType();
        // Bits 4 and 8 together mean both rows and columns are frozen. With bit 4 alone, the state
        // is 1 when pane 0 of the active sheet view starts at the view's region-0 start row, and 0
        // otherwise. Bit 8 alone gives 2 under the same test on columns.
        if ((splitFreezeType & 0xc) == 12) {
            return 0;
        }
        if ((splitFreezeType & 4) == 4) {
            int activeSheetViewID = sheetView.getActiveSheetViewID();
            SelectionState[] regions = ((emo.ss.model.state.SheetView) model.getSheet().getSheetViewModel(activeSheetViewID)).getPanes();
            if (regions != null) {
                SelectionState region = regions[0];
                if (region != null && region.getStartRow() == sheetView.getRegionStartRow(0)) {
                    return 1;
                }
            }
            return 0;
        }
        if ((splitFreezeType & 8) == 8) {
            int activeSheetViewID = sheetView.getActiveSheetViewID();
            SelectionState[] regions = ((emo.ss.model.state.SheetView) model.getSheet().getSheetViewModel(activeSheetViewID)).getPanes();
            if (regions != null) {
                SelectionState region = regions[0];
                if (region != null && region.getStartColumn() == sheetView.getRegionStartColumn(0)) {
                    return 2;
                }
            }
            return 0;
        }
        return -1;
    }

    /**
     * Used by getActionValue 371 and the unhide command 381. Only the first selected range counts,
     * and a null or empty selection gives null.
     */
    private Vector<BasicRange> getSelectedColumns() {
        Vector<BasicRange> selectVector = sheetView.getActiveSheet().getSelectVector();
        if (selectVector != null && selectVector.size() > 0) {
            return getHiddenColumnRanges(selectVector.elementAt(0));
        }
        return null;
    }

    /**
     * Builds the column ranges that unhiding should cover. These are a copy of the whole range
     * when any of its columns is hidden (added once), plus the run of hidden columns directly left
     * of it and the run directly right of it, each spanning rows 0 to 65535. For columns 5 and 6
     * selected with columns 3, 4, 7 and 8 hidden, the result holds columns 3 to 4 and 7 to 8,
     * since no column inside the selection is hidden.
     */
    private Vector<BasicRange> getHiddenColumnRanges(BasicRange range) {
        Vector<BasicRange> vector = new Vector<>();
        Worksheet activeSheet = sheetView.getActiveSheet();
        int startColumn = range.getStartColumn();
        int endColumn = range.getEndColumn();
        for (int column = startColumn; column <= endColumn; column++) {
            if (activeSheet.isColumnHide(column)) {
                vector.add(new BasicRange(range));
                break;
            }
        }
        startColumn--;
        int column = startColumn;
        // A hidden run that reaches column 0 ends at -1 and is added from column 0.
        while (column >= -1) {
            if (column >= 0 && activeSheet.isColumnHide(column)) {
                column--;
                continue;
            }
            if (column != startColumn) {
                // The pre-increment turns the first visible column into the first hidden one. The
                // range then runs from there to startColumn, which already points to the column
                // left of the selection.
                vector.add(new BasicRange(0, ++column, 65535, startColumn));
            }
            break;
        }
        endColumn++;
        int next = endColumn;
        // The right-hand run is scanned up to column 16383. The pre-decrement steps back from the
        // first visible column to the last hidden one.
        while (next <= 16383) {
            if (activeSheet.isColumnHide(next)) {
                next++;
                continue;
            }
            if (next != endColumn) {
                vector.add(new BasicRange(0, endColumn, 65535, --next));
            }
            break;
        }
        return vector;
    }

    /**
     * Row counterpart of getSelectedColumns, used by getActionValue 372 and the unhide command
     * 380.
     */
    private Vector<BasicRange> getSelectedRows() {
        Vector<BasicRange> selectVector = sheetView.getActiveSheet().getSelectVector();
        if (selectVector != null && selectVector.size() > 0) {
            return getHiddenRowRanges(selectVector.elementAt(0));
        }
        return null;
    }

    /**
     * Row version of getHiddenColumnRanges. It returns the whole range when any of its rows is
     * hidden, plus the hidden rows directly above and below it, each spanning columns 0 to 16383.
     * BasicRange takes start row, start column, end row and end column, as the two methods'
     * constructor calls show.
     */
    private Vector<BasicRange> getHiddenRowRanges(BasicRange range) {
        Vector<BasicRange> vector = new Vector<>();
        Worksheet activeSheet = sheetView.getActiveSheet();
        int startRow = range.getStartRow();
        int endRow = range.getEndRow();
        for (int row = startRow; row <= endRow; row++) {
            if (activeSheet.isRowHide(row)) {
                vector.add(new BasicRange(range));
                break;
            }
        }
        startRow--;
        int row = startRow;
        // A hidden run that reaches row 0 ends at -1 and is added from row 0.
        while (row >= -1) {
            if (row >= 0 && activeSheet.isRowHide(row)) {
                row--;
                continue;
            }
            if (row != startRow) {
                vector.add(new BasicRange(++row, 0, startRow, 16383));
            }
            break;
        }
        endRow++;
        int next = endRow;
        // Rows are scanned down to 65535, the value the column ranges use as their last row.
        while (next <= 65535) {
            if (activeSheet.isRowHide(next)) {
                next++;
                continue;
            }
            if (next != endRow) {
                vector.add(new BasicRange(endRow, 0, --next, 16383));
            }
            break;
        }
        return vector;
    }

    /**
     * Split counterpart of getFreezeState, read for getActionValue 367 from the low two bits. Both
     * bits set give 0, bit 1 alone gives 1, bit 2 alone gives 2, and neither gives -1, as does a
     * missing view model.
     */
    private int getSplitState() {
        emo.ss.model.state.SheetView viewModel = sheetView.getSheetViewModel();
        if (viewModel == null) {
            return -1;
        }
        int splitFreezeType = viewModel.getSplitFreezeType();
        if ((splitFreezeType & 3) == 3) {
            return 0;
        }
        if ((splitFreezeType & 1) == 1) {
            return 1;
        }
        if ((splitFreezeType & 2) == 2) {
            return 2;
        }
        return -1;
    }

    /**
     * Returns how far to scroll so that a segment shows inside the viewport, keeping a preferred
     * sub-span visible when possible; a positive value means the target lies past viewMax. A
     * segment longer than the view aligns its start with viewMin. When the preferred span is
     * longer than the segment, its end is brought to viewMax unless it also exceeds the view, in
     * which case the segment start is aligned. Otherwise the segment's end is checked first, then
     * its start. A segment already inside gives 0.
     */
    private static float computeScrollDelta(float viewMin, float viewMax, float segMin, float segMax, float preferredMin,
                                            float preferredMax) {
        float viewSpan = viewMax - viewMin;
        float segSpan = segMax - segMin;
        float preferredSpan = preferredMax - preferredMin;
        float delta = 0;

        if (segSpan <= viewSpan) {
            if (preferredSpan > segSpan) {
                if (preferredSpan > viewSpan) {
                    delta = segMin - viewMin;
                } else if (preferredMax > viewMax) {
                    delta = preferredMax - viewMax;
                } else if (segMin < viewMin) {
                    delta = segMin - viewMin;
                }
            } else if (segMax > viewMax) {
                delta = segMax - viewMax;
            } else if (segMin < viewMin) {
                delta = segMin - viewMin;
            }
        } else {
            delta = segMin - viewMin;
        }

        return delta;
    }

    /**
     * Writes one side into info: 0 to the Mid part, 1 to End, 2 to First, 3 to Start, 4 to Second,
     * 5 to Third, 6 to Fifth and 7 to Fourth; other values write nothing. Color, style and width
     * are stored even for a negative style, which only leaves the part's set flag false. A part
     * still marked default is switched off default, so markBorderChanges sees it as changed from
     * its default state.
     */
    private void setBorderSide(int side, ArrowStyle info, Color color, int style, float width) {
        switch (side) {
            case 0:
                info.setMidSet(style > -1);
                info.setMidColor(color);
                info.setMidIndexRaw(style);
                info.setMidWidth(width);
                if (info.isMidDefault()) {
                    info.setMidDefault(false);
                }
                break;
            case 1:
                info.setEndSet(style > -1);
                info.setEndColor(color);
                info.setEndIndexRaw(style);
                info.setEndWidth(width);
                if (info.isEndDefault()) {
                    info.setEndDefault(false);
                }
                break;
            case 2:
                info.setFirstSet(style > -1);
                info.setFirstColor(color);
                info.setFirstIndex(style);
                info.setFirstWidth(width);
                if (info.isFirstDefault()) {
                    info.setFirstDefault(false);
                }
                break;
            case 3:
                info.setStartSet(style > -1);
                info.setStartColor(color);
                info.setStartIndexRaw(style);
                info.setStartWidth(width);
                if (info.isStartDefault()) {
                    info.setStartDefault(false);
                }
                break;
            case 4:
                info.setSecondColor(color);
                info.setSecondIndex(style);
                info.setSecondWidth(width);
                info.setSecondSet(style > -1);
                if (info.isSecondDefault()) {
                    info.setSecondDefault(false);
                }
                break;
            case 5:
                info.setThirdColor(color);
                info.setThirdIndex(style);
                info.setThirdWidth(width);
                info.setThirdSet(style > -1);
                if (info.isThirdDefault()) {
                    info.setThirdDefault(false);
                }
                break;
            case 6:
                info.setFifthColor(color);
                info.setFifthIndex(style);
                info.setFifthWidth(width);
                info.setFifthSet(style > -1);
                if (info.isFifthDefault()) {
                    info.setFifthDefault(false);
                }
                break;
            case 7:
                info.setFourthColor(color);
                info.setFourthIndex(style);
                info.setFourthWidth(width);
                info.setFourthSet(style > -1);
                if (info.isFourthDefault()) {
                    info.setFourthDefault(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Answers getActionValue 760. When getFreezeState reports a freeze, it sums the widths of the
     * frozen columns from region 0's first column to splitX - 1, and the scaled heights of the
     * frozen rows up to splitY - 1. It reports true when either sum exceeds the view's size; for
     * example, ten frozen rows of 90 pixels give 900, which is over a view height of 800.
     */
    private boolean isFreezeOversized() {
        int freezeState = getFreezeState();
        boolean oversized = false;
        if (freezeState > -1) {
            emo.ss.model.state.SheetView viewModel = sheetView.getSheetViewModel();
            int splitX = viewModel.getSplitX();
            int splitY = viewModel.getSplitY();
            int startColumn = sheetView.getRegionStartColumn(0);
            int startRow = sheetView.getRegionStartRow(0);
            int frozenWidth = splitX > 0 ? sheetView.getColumnsWidthSum(startColumn, splitX - 1) : 0;
            int frozenHeight = splitY > 0 ? sheetView.getScaledRowHeight(startRow, splitY - 1) : 0;
            int viewWidth = sheetView.getViewWidth();
            int viewHeight = sheetView.getViewHeight();
            if (frozenWidth > viewWidth || frozenHeight > viewHeight) {
                oversized = true;
            }
        }
        return oversized;
    }

    // The argument holds pairs of content and type: "1" a picture file, "2" or "3" other media.
    private void insertContents(Object arg) {
        if (!(arg instanceof String[])) {
            return;
        }
        String[] contents = (String[]) arg;
        int length = contents.length;
        Worksheet activeSheet = sheetView.getActiveSheet();
        int activeRow = sheetView.getActiveRow();
        int activeColumn = sheetView.getActiveColumn();
        int editLevel = SheetOptions.getEditLevel();
        // A picture goes into the cell only outside chart sheets and below edit level 2, else it
        // floats over the sheet; the flag is passed on to insertImage as its moveToCell.
        boolean canInsert = !activeSheet.getSheetChartFlag() && editLevel < 2;
        // Entries are read in pairs of content then type, so the array must have even length; an
        // odd length throws ArrayIndexOutOfBoundsException at the last pair. Type strings are
        // compared ignoring case, and any other type is skipped.
        for (int i = 0; i < length; i += 2) {
            String content = contents[i];
            String type = contents[i + 1];
            if ("1".equalsIgnoreCase(type)) {
                UndoEdit2 edit = NotAttribute.insertImage(sheetView, content, activeSheet, activeRow, activeColumn,
                        canInsert, true);
                // Only a non-empty picture edit is recorded for undo under InsertOptions.mode.
                // Media insertion receives the mode directly instead.
                if (edit != null && !edit.isEmpty()) {
                    UndoHelper.recordEdit(edit, model, InsertOptions.mode);
                }
            } else if ("2".equalsIgnoreCase(type) || "3".equalsIgnoreCase(type)) {
                MediaInserter.insert(content, activeSheet, activeRow, activeColumn, InsertOptions.mode);
            }
        }
    }

    /**
     * Handles actionEvent 373 with the sheet's selection. The invalidate call makes the view
     * redraw after the model has changed.
     */
    private void configColumns(Vector<BasicRange> vector) {
        model.configColumn(vector);
        sheetView.invalidate();
    }

    /**
     * Row counterpart for actionEvent 374.
     */
    private void configRows(Vector<BasicRange> vector) {
        model.configRow(vector);
        sheetView.invalidate();
    }

    /**
     * Handles actionEvent 370. Mode 0 clears everything, 1 clears values and 2 clears formats. Any
     * other mode clears nothing, yet application action 462 is still fired with -1, -1 and null.
     */
    private void clearRange(int mode) {
        WorkBook workBook = (WorkBook) sheetView.getModel();
        if (mode == 0) {
            workBook.clearRangeAll();
        } else if (mode == 1) {
            workBook.clearRangeValue();
        } else if (mode == 2) {
            workBook.clearRangeFormat();
        }
        YozoApplication.getInstance().performActionFromApplication(462, new Object[]{-1, -1, null});
    }

    /**
     * Shared by actionEvent 232 to 235, which pass (true, false), (true, true), (false, true) and
     * (false, false). Nothing is deleted while the active sheet has no selected range.
     */
    private void deleteRange(boolean verticalShift, boolean entireLine) {
        SpreadsheetBook book = sheetView.getModel();
        if (book.getSheet().getSelectVector().size() > 0) {
            book.deleteRange(verticalShift, entireLine);
        }
    }

    /**
     * Unlike invalidate, postInvalidate may be called off the UI thread; it schedules the redraw
     * for a later pass of the event loop.
     */
    private void setSelectionActive(boolean active) {
        sheetView.getSelectBorder().setActive(active);
        sheetView.postInvalidate();
    }

    // type 0 freezes at the active region, 1 freezes rows, 2 freezes columns.
    private void setFreeze(int type, boolean unfreeze) {
        // When unfreeze is true, everything here is skipped and only the final unfreeze runs; a
        // negative type ends the same way.
        if (!unfreeze) {
            emo.ss.model.state.SheetView viewModel = sheetView.getSheetViewModel();
            if (viewModel == null) {
                return;
            }
            int splitFreezeType = viewModel.getSplitFreezeType();
            // Bits 4 and 8 mark an existing freeze, which is removed before a new one is set.
            if ((splitFreezeType & 0xc) != 0) {
                sheetView.getFreezeDivider().unfreeze();
            }
            // Every type reaches the freeze call after any existing freeze is removed.
            if (type >= 0) {
                int row = viewModel.getPaneStartRow(0);
                int column = viewModel.getPaneColumnCount(0);
                // If either coordinate is -1, no new freeze is set, and the method still returns
                // without reaching the final unfreeze.
                if (row != -1 && column != -1) {
                    // An active split (bits 1 or 2) is removed through the horizontal split
                    // divider before the freeze is applied.
                    if ((splitFreezeType & 3) != 0) {
                        sheetView.getHSplitDivider().unfreeze();
                    }
                    FreezeDivider freezeDivider;
                    // Type 1 passes region 0's row plus one with the column unchanged, and type 2
                    // passes the column plus one. Type 0 passes the active cell, so the rows above
                    // it and the columns left of it freeze. For example, row 4 and column 3 give
                    // freeze(5, 3) for type 1.
                    if (type == 1) {
                        freezeDivider = sheetView.getFreezeDivider();
                        row++;
                    } else if (type == 2) {
                        freezeDivider = sheetView.getFreezeDivider();
                        column++;
                    } else {
                        freezeDivider = sheetView.getFreezeDivider();
                        row = viewModel.getActiveRow(0);
                        column = viewModel.getActiveColumn(0);
                    }
                    freezeDivider.freeze(row, column);
                }
                return;
            }
        }
        sheetView.getFreezeDivider().unfreeze();
    }

    /**
     * Shared by actionEvent 228 to 231 with the same flag pairs as deleteRange. A progress dialog
     * is shown before the insertion and dismissed after it, and nothing is inserted when there is
     * no selection.
     */
    private void insertRange(boolean verticalShift, boolean entireLine) {
        ProgressDialogUtil.Instance().showDialog(sheetView.getContext(), "");
        SpreadsheetBook book = sheetView.getModel();
        if (book.getSheet().getSelectVector().size() > 0) {
            book.insertRange(verticalShift, entireLine);
        }
        ProgressDialogUtil.Instance().dismissDlg();
    }

    /**
     * Clears the shared editor-focus flag before activating the view. Called by the four-argument
     * constructor and by dispatchEvent cases 0 and 29.
     */
    public void init() {
        TextControl.setEditorFocused(false);
        sheetView.activate();
    }

    /**
     * Handles lifecycle and view events. The id is narrowed to a short, so the low 16 bits pick
     * the case while the full value stays available. Case 59 clears painters only when the high
     * half is 288, as for (288 << 16) | 59 = 18874427, and case 22 fires its change event only for
     * a non-negative id. Cases 1, 24, 27, 39 and 41 hand the full id to setStateFlags.
     */
    public void dispatchEvent(int eventId, Object argVal) {
        final int eid = (short) eventId;
        Worksheet sheet;
        switch (eid) {
            case 0:
                // Case 0 re-initializes only when unselect reports that the selection was cleared.
                if (!unselect()) {
                    return;
                }
                init();
                break;
            case 1:
                sheetView.setStateFlags(eventId, argVal);
                break;
            case 2:
                if (MainApp.getInstance().getMainControl().formulaBar != null) {
                    MainApp.getInstance().getMainControl().formulaBar.updateUIStyle();
                }
                break;
            case 9:
                // Case 9 closes and disposes the view and drops the reference, so the pane must
                // not receive view events afterwards.
                this.sheetView.closeSheet(sheetIndex);
                this.sheetView.dispose();
                this.sheetView = null;
                break;
            case 10:
                // The index is decremented before use, so the view switches to the sheet one
                // before the stored index, and the field keeps the new value.
                this.sheetView.setSheetView(--sheetIndex);
                break;
            case 16:
                // Sets the active sheet's status text. Then, when a chart mediator exists, it
                // refreshes the formula bar status with 0 and sets the other status text while the
                // chart view's edit mode is not 0.
                this.model.getSsMainControl().setStatus(this.sheetView.getActiveSheet(), "就绪");
                EditorController chartController = this.sheetView.getChartMediator();
                if (chartController != null) {
                    if (MainApp.getInstance().getMainControl().formulaBar != null) {
                        MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
                    }
                    if (chartController.getView().getEditMode() != 0) {
                        this.model.getSsMainControl().setStatus("编辑");
                    }
                }
                break;
            case 17:
                if (this.model.getSsMainControl() != null) {
                    this.model.getSsMainControl().cancelExtFlag();
                }
                break;
            case 22:
                sheet = (Worksheet) argVal;
                DoorsWorkbook workbook = model.getParent();
                // A hidden sheet is activated only when getSheetNumber() is 0, and it is unhidden
                // for the active view first; otherwise the event is dropped.
                if (sheet.isHide()) {
                    if (workbook.getSheetNumber() != 0) {
                        return;
                    }
                    model.setSheetHide(sheet, model.getActiveViewID(), false);
                }
                SheetView docView = getSheetView();
                if (docView != null) {
                    // With TextStyle.instance.lineType above 0, the tab bar only sets the sheet as
                    // the formula's active sheet. Otherwise shape editing stops, the sheet becomes
                    // visible and active, and change event 1 follows.
                    if (TextStyle.instance.lineType > 0) {
                        docView.getSheetTabBar().setFormulaActiveSheet(sheet);
                    } else {
                        docView.getMediatorComponent().stopEdit();
                        int sheetID = sheet.getID();
                        docView.setVisibleSheet(sheetID);
                        docView.setActiveSheet(sheetID);
                        if (eventId >= 0)
                            sheet.fireSheetChanged(1);
                    }
                }
                break;
            case 24:
            case 27:
            case 39:
            case 41:
                if (this.sheetView != null) {
                    this.sheetView.setStateFlags(eventId, argVal);
                }
                break;
            case 59:
                // Only ids whose upper 16 bits are 288 clear the painter; a plain 59 does nothing.
                if (this.model != null && eventId >> 16 == 288) {
                    this.model.clearPainter();
                }
                break;
            case 29:
                init();
                break;
            case 30:
                sheetView.resetView();
                break;
            case 31:
                // Case 31 empties and re-enables the formula bar, refreshes view sessions and
                // releases the table before dropping the view. Case 32 releases it with true and
                // keeps the view.
                if (MainApp.getInstance().getMainControl().formulaBar != null) {
                    MainApp.getInstance().getMainControl().formulaBar.setAddrText("");
                    MainApp.getInstance().getMainControl().formulaBar.setFormulaEditorText("");
                    MainApp.getInstance().getMainControl().formulaBar.setEnable(1);
                }
                ViewSessionManager.refresh();

                sheetView.releaseTable(false);
                sheetView = null;
                break;
            case 32:
                sheetView.releaseTable(true);
                break;
            case 54:
                this.sheetView.getSheetTabBar().insertSheetBefore((Worksheet) argVal);
                break;
            case 55:
                this.sheetView.getSheetTabBar().hideSheet((Worksheet) argVal, true);
                break;
            case 56:
                this.sheetView.getSheetTabBar().hideSheet((Worksheet) argVal, false);
                break;
            default:
                break;
        }
    }

    /**
     * Handles actionEvent 688. Returns without change when no shape is selected or PGTextUtils
     * finds no text control among them. In text edit mode 1, the editor steps the size of its own
     * selection. Otherwise each selected text shape, from last to first, has the size of its whole
     * text range stepped, its layout redone and its box recalculated. The mediator then
     * synchronizes, repaints and fires a shape change event.
     */
    public void changeFontSize(boolean zoomIn) {
        GraphicsMediator mediator = sheetView.getMediator();
        ShapeObject[] objs = mediator.getSelectedObjects();
        if (objs == null) {
            return;
        }

        SimpleTextView tc = emo.commonpg.PGTextUtils.findTextControl(objs);
        if (tc == null) {
            return;
        }

        if (mediator.getView().getEditMode() == 1) {
            tc.getActionManager().barChangeFontSizeByList(tc, zoomIn);
            tc.startViewEvent();
        } else {
            // A SolidObjectSelectEdit over the selected shapes is fired into tc's compound edit
            // before any size step. fireUndoableEditUpdate below then names the edit according to
            // zoomIn.
            tc.fireActiveCompoundEdit(new SolidObjectSelectEdit(mediator, objs, objs, tc));
            int i = objs.length;
            while (--i >= 0) {
                ShapeEditor sData = objs[i].getDataByPointer();
                if (sData instanceof TextObjectEditor) {
                    TextObjectEditor tData = (TextObjectEditor) sData;
                    tc = tData.getEWord();
                    // A text shape without a text control ends the method at once. The undo
                    // naming, synchronization, repaint and change event below are then skipped.
                    if (tc == null) {
                        return;
                    }
                    Document2 doc2 = tc.getDocument();
                    ComposeElement pos = tData.getRange();
                    TextControl.stepFontSize(doc2, pos.getStartOffset(doc2), pos.getEndOffset(doc2), zoomIn);
                    tData.dolayout();

                    ViewChange.recalcTextBox(objs[i], mediator.getView(), 2);
                    tc.startViewEvent();
                }
            }
            // Here tc is the control of the lowest-index text shape, the last one the loop
            // reached. If no shape is a TextObjectEditor, it is still the control that
            // findTextControl returned.
            tc.fireUndoableEditUpdate(zoomIn ? "增大字体" : "缩小字体");
        }
        mediator.synchronizeState(objs);
        mediator.getView().repaint(objs, false);
        mediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), objs));
    }

    /**
     * Runs one command. The model's reset flag is saved and cleared for the duration of the
     * command. The finally block restores it through runOnUiThread, so it is restored on early
     * returns and exceptions too, but on the UI thread after this call. tc is the current text
     * editor, captured before any case runs, and every command starts by deactivating the
     * selection border.
     */
    @Override
    public void actionEvent(int eventId, Object argVal) {
        Boolean refresh = Boolean.TRUE;
        boolean previousFlag = this.model.getResetFlag();
        this.model.resetFlag(false);

        SimpleTextView tc = TextControl.getCurrentEditor();

        try {
            sheetView.getSelectBorder().setActive(false);

            EditorController chartController = this.sheetView.getChartMediator();

            switch (eventId) {
                case 12:
                    break;
                case 13:
                    // The argument is a percentage, so 150 gives a zoom of 1.5. getActionValue 13
                    // reports the zoom back relative to Units.PIXELS_PER_POINT.
                    sheetView.setZoom(((Float) argVal) / 100.0F);
                    break;
                case 241:
                    NotAttribute.insertImageAtDefault(this.sheetView, (String) argVal);
                    break;
                case 34: {
                    // Copy (34) and cut (35) set the system clipboard's text to null when it holds
                    // text, then copy or cut through CopyHelper2. Copy passes the active sheet's
                    // selection with mode 1.
                    ClipboardManager copyManager =
                            (ClipboardManager) sheetView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (null != copyManager &&
                            copyManager.hasText()) {
                        copyManager.setText(null);
                    }
                    CopyHelper2.copy(sheetView.getModel(), sheetView.getActiveSheet(),
                            sheetView.getActiveSheet().getSelectVector(), 1);
                    break;
                }
                case 35: {
                    ClipboardManager manager =
                            (ClipboardManager) sheetView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (null != manager &&
                            manager.hasText()) {
                        manager.setText(null);
                    }
                    CopyHelper2.cut(sheetView);
                    break;
                }
                case 36:
                    CopyHelper2.paste(sheetView);
                    sheetView.requestRedraw(true);
                    break;
                case 37: {
                    // Undo takes one of two paths. With no cell editing, no chart edit through the
                    // mediator component and no chart view in editing, the global undo manager is
                    // used and the method returns directly. Otherwise the manager from
                    // getUndoManager is used, and the in-cell text is mirrored into the formula
                    // bar.
                    boolean isUndo = true;
                    boolean hasChartSelection = false;
                    if (chartController instanceof ChartController) {
                        isUndo = chartController.getView() == null
                                || !chartController.getView().isEditing();
                        hasChartSelection = chartController.getSelectedObjects() != null;
                    }
                    if (!sheetView.isEditing() && (sheetView.getMediatorComponent() == null || !sheetView.getMediatorComponent().isChartEditing()) && isUndo) {
                        UndoHelper.getUndoManager().startUndo();
                        // Chart editing is stopped unless chart objects are selected. Shape
                        // editing is stopped when the auto-shape manager's selection index is -1.
                        if (!hasChartSelection) {
                            sheetView.getMediatorComponent().stopChartEdit();
                        }
                        if (sheetView.isEditing() && !(MainApp.getInstance().getMainControl().getSsMainControl()
                                .getCellEditorComponent() instanceof VChart)) {
                            sheetView.stopEditing();
                        }
                        if (MainApp.getInstance().getMainControl().getAutoShapeManager().selectionIndex == -1) {
                            sheetView.getMediatorComponent().stopEdit();
                        }
                        // A failed undo still ends the undo bracket before returning, so startUndo
                        // and endUndo stay paired.
                        if (!UndoHelper.getUndoManager().undo()) {
                            UndoHelper.getUndoManager().endUndo();
                            return;
                        }
                        // After a successful undo, the state and overlay are refreshed and the
                        // current comment object is cleared. The return skips the break, but the
                        // finally block still restores the reset flag.
                        UndoHelper.resetState();
                        MainApp.getInstance().getIsfKit().refreshOverlay();
                        SheetView view = this.sheetView;
                        if (view != null) {
                            ((SSShapeObjectManager) view.getActiveSheet().getShapeModel()).setCurrentCommentObject(null);
                        }
                        UndoHelper.getUndoManager().endUndo();
                        return;
                    }
                    EUndoManager undoManager = getUndoManager(sheetView);
                    undoManager.startUndo();
                    undoManager.undo();
                    undoManager.endUndo();
                    MainApp.getInstance().updateUndo(undoManager);
                    CellEditorHost cellEditor = sheetView.getSsMainControl().getCellEditor();
                    if (cellEditor instanceof InCellEditor) {
                        SimpleTextView editor = cellEditor.getCellEditor();
                        // When the in-cell editor has a selection, its text is copied to the
                        // formula bar without a trailing carriage return. The caret offset and
                        // selection bounds are copied with it, so both views show the same state.
                        if (editor.isSelect()) {
                            String text = editor.getText();
                            sheetView.getSelectRange().reset();
                            int tempCaret = (int) (editor.getCaret().getFocusOffset());
                            if (text != null && text.endsWith("\r")) {
                                text = text.substring(0, text.length() - 1);
                            }
                            MainControl mainControl = MainApp.getInstance().getMainControl();
                            FormulaBar2 formulabar = mainControl.formulaBar;
                            formulabar.setFormula(text);
                            SelectionHandler formulaCaret = formulabar.getFormula().getCaret();
                            if (formulaCaret != null) {
                                formulaCaret.moveCaret(tempCaret);
                            }
                            formulabar.formulaSelect((int) (editor.getSelectionStart()), (int) (editor.getSelectionEnd()));
                            ((InCellEditor) cellEditor).markAttrChanged();
                            // While formula selection is on and the select range has an empty rows
                            // array, the status is reset to 0 for the active sheet. The formula
                            // border is then shown again.
                            if (mainControl.getSsMainControl().isFormulaSelect()
                                    && sheetView.getSelectRange().getSelectedRowsArray() != null
                                    && sheetView.getSelectRange().getSelectedRowsArray().length == 0) {
                                mainControl.getSsMainControl().setStatus(sheetView.getActiveSheet(), 0);
                            }

                            if (mainControl.getSsMainControl().isFormulaSelect()) {
                                FormulaBar2 formulaBar = mainControl.formulaBar;
                                if (formulaBar != null) {
                                    formulaBar.disPlayFormulaBorder();
                                }
                            }
                        }
                    }
                    // While a cell is still being edited, application action 462 is fired with 3,
                    // -1 and null after the undo; redo below does the same.
                    if (sheetView.isEditing()) {
                        YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, -1, null});
                    }
                    break;
                }
                case 38: {
                    // Redo follows the same two paths as undo. Its global path also clears the
                    // copy state and, when tc's undo presentation name contains "dragInsert",
                    // restores tc's selection. Its editor path does not update the formula bar.
                    boolean isRedo = true;
                    boolean hasChartSelection = false;
                    if (chartController instanceof ChartController) {
                        isRedo = chartController.getView() == null
                                || !chartController.getView().isEditing();
                        hasChartSelection = chartController.getSelectedObjects() != null;
                    }
                    if (!sheetView.isEditing() && (sheetView.getMediatorComponent() == null || !sheetView.getMediatorComponent().isChartEditing()) && isRedo) {
                        UndoHelper.getUndoManager().startRedo();
                        if (!hasChartSelection) {
                            sheetView.getMediatorComponent().stopChartEdit();
                        }
                        if (sheetView.isEditing() && !(MainApp.getInstance().getMainControl().getSsMainControl()
                                .getCellEditorComponent() instanceof VChart)) {
                            sheetView.stopEditing();
                        }
                        if (MainApp.getInstance().getMainControl().getAutoShapeManager().selectionIndex == -1) {
                            sheetView.getMediatorComponent().stopEdit();
                        }
                        if (!UndoHelper.getUndoManager().redo()) {
                            UndoHelper.getUndoManager().endRedo();
                            return;
                        }
                        UndoHelper.resetState();
                        MainApp.getInstance().getIsfKit().refreshOverlay();
                        ((SSShapeObjectManager) sheetView.getActiveSheet().getShapeModel()).setCurrentCommentObject(null);
                        CopyHelper2.clearCopyState();

                        UndoHelper.getUndoManager().endRedo();
                        if (tc != null && tc.getUndoManager().getUndoPresentationName().contains("dragInsert")) {
                            tc.getMouseManager().restoreSelection();
                        }
                        return;
                    }
                    EUndoManager undoManager = getUndoManager(sheetView);
                    undoManager.startRedo();
                    undoManager.redo();
                    undoManager.endRedo();
                    MainApp.getInstance().updateUndo(undoManager);
                    if (sheetView.isEditing()) {
                        YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, -1, null});
                    }
                    break;
                }
                case 41: {
                    // The argument is an int[] of at least three values, handed to addNewShape.
                    int[] array = (int[]) argVal;
                    sheetView.getMediator().addNewShape(array[0], array[1], array[2]);
                    break;
                }
                case 44:
                    ChartControl.addChart((int[]) argVal);
                    break;
                case 50:
                    new CellFormatter(sheetView).clearHorizontalAlign();
                    break;
                case 62:
                    PGBulletDialog.setListAttributes((Integer) argVal);
                    break;
                case 71:
                    if (argVal != null) {
                        // Find events take an Object[] whose element 2 is the search text, and
                        // build an option array of 11 slots with slot 8 set to 1. Event 71 also
                        // reads element 3 as a Boolean. Event 74 reports key we0064 when nothing
                        // is found in edit view, and 75 searches backward on the model's sheet.
                        Object[] group = (Object[]) argVal;
                        String key = String.valueOf(group[2]);
                        CellFindController findController = new CellFindController(model);
                        int[] setStatue = new int[11];
                        setStatue[8] = 1;

                        findController.findAndSelect(setStatue, key, null, (Boolean) group[3]);
                    }
                    break;
                case 74:
                    if (argVal != null) {
                        Object[] group = (Object[]) argVal;
                        CellFindController findController = new CellFindController(model);
                        int[] setStatue = new int[11];
                        setStatue[8] = 1;

                        boolean findResult = findController.findNext(setStatue, String.valueOf(group[2]), null);
                        if (!findResult && MainApp.getInstance().isEditView()) {
                            AwManager.showErrorKey("we0064");
                        }
                    }
                    break;
                case 75:
                    if (argVal != null) {
                        String key = String.valueOf(((Object[]) argVal)[2]);
                        CellFindController findController = new CellFindController(model);
                        int[] setStatue = new int[11];
                        setStatue[8] = 1;
                        findController.findPrevious(model.getSheet(), key, setStatue, null);
                    }
                    break;
                case 76:
                    // Replace events read element 2 as the search text and element 3 as the
                    // replacement. 76 replaces the active match; 77 replaces in the sheet and then
                    // clears the replacing-text state.
                    if (argVal instanceof Object[]) {
                        Object[] group = (Object[]) argVal;
                        String key = String.valueOf(group[2]);
                        String keyReplace = String.valueOf(group[3]);
                        SSReplaceObject.replaceActiveInSheet(sheetView, key, keyReplace, 0, false, false, false, 0);
                    }
                    break;
                case 77:
                    if (argVal instanceof Object[]) {
                        Object[] group = (Object[]) argVal;
                        String keyFind = String.valueOf(group[2]);
                        String keyReplace = String.valueOf(group[3]);
                        SSReplaceObject.replaceInSheet(sheetView, keyFind, keyReplace, 0, false, false, false, 0);
                        MainApp.getInstance().setReplacingText(false);
                    }
                    break;
                case 47:
                case 48:
                case 49:
                case 51:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 63:
                case 79:
                case 124:
                case 125:
                case 126:
                case 127:
                case 128:
                case 240:
                case 610: {
                    // Routes shared formatting events by what is selected. With no shapes
                    // selected, the event goes to the in-cell editor while a cell is being edited,
                    // and to the cell ranges otherwise. When the first selected object is a chart,
                    // only a font name (63) is applied and everything else is ignored. A text box
                    // in edit mode 1 takes the event in its editor, except 610. Otherwise the
                    // event goes to the shapes' text.
                    ShapeObject[] objs = sheetView.getMediator().getSelectedObjects();

                    if (objs == null) {
                        if (sheetView.isEditing()) {
                            applyEditorAction(eventId, argVal, MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent());
                        } else {
                            applyRangeAction(eventId, argVal);
                        }
                    } else {
                        if (objs.length > 0
                                && objs[0].getDataByPointer() instanceof ApplicationChart) {
                            if (eventId == 63) {
                                ChartControl.setFontName(argVal.toString());
                            }
                        } else if (sheetView.getMediator().getView().getEditMode() == 1 && eventId != 610) {
                            // The text of a box being edited takes it at its caret or selection, as 688 does.
                            applyEditorAction(eventId, argVal, sheetView.getMediator().getView().getEditor());
                        } else {
                            applyShapeTextAction(eventId, argVal, objs);
                        }
                    }
                    break;
                }
                case 123: {
                    int position = (Integer) argVal;
                    // A position of 0 is replaced by 4 before changePosition runs on the selected
                    // shapes.
                    int target = position != 0 ? position : 4;
                    sheetView.getMediator().changePosition(target, sheetView.getMediator().getSelectedObjects());
                    break;
                }
                case 129:
                    BorderController.applyBorderPreset(model, (Integer) argVal);
                    break;
                case 130: {
                    CellSelection selectBorder = sheetView.getSelectBorder();
                    // Auto-format is refused with error key w1_auto_format when the selection
                    // spans all 16384 columns or all 65536 rows. For A1:C3 the spans are 2 and 2,
                    // so the format is applied.
                    int columnSpan = selectBorder.getLastEndColumn() - selectBorder.getLastStartColumn();
                    int rowSpan = selectBorder.getLastEndRow() - selectBorder.getFirstRow();
                    if (columnSpan != 16383 && rowSpan != 65535) {
                        new CellFormatCtrl().applyFormatToSelection((Integer) argVal, true, true, true, true, true, false);
                        break;
                    }
                    AwManager.showErrorKey("w1_auto_format");
                    break;
                }
                case 131:
                    // Events 131 to 134 call autoFormateForFT with 2 for true and 0 for false, and
                    // a last argument of 1 to 4 in that order. Like the other text-editor cases up
                    // to 148, they do nothing when no text editor is current.
                    if (tc != null) {
                        ((WPEditActions) tc.getActionManager()).autoFormateForFT(tc, ((Boolean) argVal).booleanValue() ? 2 : 0, 1);
                    }
                    break;
                case 132:
                    if (tc != null) {
                        ((WPEditActions) tc.getActionManager()).autoFormateForFT(tc, ((Boolean) argVal).booleanValue() ? 2 : 0, 2);
                    }
                    break;
                case 133:
                    if (tc != null) {
                        ((WPEditActions) tc.getActionManager()).autoFormateForFT(tc, ((Boolean) argVal).booleanValue() ? 2 : 0, 3);
                    }
                    break;
                case 134:
                    if (tc != null) {
                        ((WPEditActions) tc.getActionManager()).autoFormateForFT(tc, ((Boolean) argVal).booleanValue() ? 2 : 0, 4);
                    }
                    break;
                case 135:
                    if (tc != null) {
                        tc.getActionManager().titleRepeatForFT(tc);
                    }
                    break;
                case 136:
                    if (tc != null) {
                        ((WPEditActions) tc.getActionManager()).setFTMoveByText(tc, (Boolean) argVal);
                    }
                    break;
                case 137:
                    if (tc != null) {
                        ((WPEditActions) tc.getActionManager()).setFTAllowLap(tc, (Boolean) argVal);
                    }
                    break;
                case 138:
                    if (tc != null) {
                        ((WPEditActions) tc.getActionManager()).setFTWrapLevel(tc, (Float) argVal);
                    }
                    break;
                case 139:
                    if (tc != null) {
                        Object[] args = (Object[]) argVal;
                        ((WPEditActions) tc.getActionManager()).setFTWrapUpAndDown(tc, (Integer) args[0], (Float) args[1]);
                    }
                    break;
                case 140:
                    // The gridline and header toggles fire application action 2 with TRUE
                    // afterwards; the gridline color, zero display and formula display changes do
                    // not.
                    model.setGridlineFlag((Boolean) argVal);
                    YozoApplication.getInstance().performActionFromApplication(2, refresh);
                    break;
                case 141:
                    model.setGridlineColor(ColorUtil.toColor((Integer) argVal));
                    break;
                case 142:
                    if (tc != null) {
                        ((WPEditActions) tc.getActionManager()).setAutoWrap(tc, (Boolean) argVal);
                    }
                    break;
                case 143:
                    if (tc != null) {
                        ((WPEditActions) tc.getActionManager()).setCellTextVerAlignment(tc, (byte) 0);
                    }
                    break;
                case 144:
                    if (tc != null) {
                        ((WPEditActions) tc.getActionManager()).setCellTextVerAlignment(tc, (byte) 1);
                    }
                    break;
                case 145:
                    if (tc != null) {
                        ((WPEditActions) tc.getActionManager()).setCellTextVerAlignment(tc, (byte) 2);
                    }
                    break;
                case 146:
                    // There are three argument forms: a ArrowStyle to apply, an Object[], and an
                    // Integer handed to setBorder.
                    if (argVal instanceof ArrowStyle) {
                        applyBorderInfo((ArrowStyle) argVal);
                        break;
                    }
                    if (argVal instanceof Object[]) {
                        // With a text editor, the Object[] gives a table border kind and a color.
                        // Without one, only a four-element array is used, read as command, RGB,
                        // style and width for applyBorderCommand.
                        Object[] args = (Object[]) argVal;
                        if (tc != null) {
                            ((WPEditActions) tc.getActionManager()).setTableBorder(tc, ((Integer) args[0]).intValue(),
                                    new Color(((Integer) args[1]).intValue()));
                            break;
                        }
                        if (args.length == 4) {
                            applyBorderCommand((Integer) args[0], (Integer) args[1], (Integer) args[2], (Float) args[3]);
                        }
                        break;
                    }
                    if (argVal instanceof Integer) {
                        new BorderApplier().setBorder((Integer) argVal, null);
                    }
                    break;
                case 148:
                    if (tc != null) {
                        ((WPEditActions) tc.getActionManager()).setTableShade(tc, (Integer) argVal);
                    }
                    break;
                case 154:
                    model.setRowColumnHeaderFlag((Boolean) argVal);
                    YozoApplication.getInstance().performActionFromApplication(2, refresh);
                    break;
                case 155:
                    model.setDisplayZero((Boolean) argVal);
                    break;
                case 156:
                    model.setDisplayFormulas((Boolean) argVal);
                    break;
                case 163:
                    // Chart events are forwarded to ChartControl. Axis settings pass false for 173
                    // to 178 and 181, and true for 182 to 187 and 190. Title settings use index 0,
                    // 1 or 2.
                    ChartControl.setChartType((int[]) argVal);
                    break;
                case 164:
                    ChartControl.setTitleVisible(0, (Boolean) argVal);
                    break;
                case 165:
                    ChartControl.setTitleContent(0, (String) argVal);
                    break;
                case 166:
                    ChartControl.setTitleLocation(0, (Integer) argVal);
                    break;
                case 167:
                    ChartControl.setLegendVisible((Boolean) argVal);
                    break;
                case 168:
                    ChartControl.setLegendPos((Integer) argVal);
                    break;
                case 169:
                    ChartControl.setAreaBorderVisible((Boolean) argVal);
                    break;
                case 170:
                    ChartControl.setChartDataLabel((Boolean) argVal);
                    break;
                case 171:
                    ChartControl.setFontSize(((Float) argVal).intValue());
                    break;
                case 172:
                    ChartControl.setFontName(argVal.toString());
                    break;
                case 173:
                    ChartControl.setTickMarkVisble(false, (Boolean) argVal);
                    break;
                case 174:
                    ChartControl.setAxisLabelAngle(false, ((Float) argVal).intValue());
                    break;
                case 175:
                    ChartControl.setMajorGridLineVisble(false, (Boolean) argVal);
                    break;
                case 176:
                    ChartControl.setMinorGridLineVisble(false, (Boolean) argVal);
                    break;
                case 177:
                    ChartControl.setMajorTickVisble(false, (Boolean) argVal);
                    break;
                case 178:
                    ChartControl.setMinorTickVisble(false, (Boolean) argVal);
                    break;
                case 179:
                    ChartControl.setTitleVisible(1, (Boolean) argVal);
                    break;
                case 180:
                    ChartControl.setTitleContent(1, (String) argVal);
                    break;
                case 181:
                    ChartControl.setAxisVisible(false, (Boolean) argVal);
                    break;
                case 182:
                    ChartControl.setTickMarkVisble(true, (Boolean) argVal);
                    break;
                case 183:
                    ChartControl.setAxisLabelAngle(true, ((Float) argVal).intValue());
                    break;
                case 184:
                    ChartControl.setMajorGridLineVisble(true, (Boolean) argVal);
                    break;
                case 185:
                    ChartControl.setMinorGridLineVisble(true, (Boolean) argVal);
                    break;
                case 186:
                    ChartControl.setMajorTickVisble(true, (Boolean) argVal);
                    break;
                case 187:
                    ChartControl.setMinorTickVisble(true, (Boolean) argVal);
                    break;
                case 188:
                    ChartControl.setTitleVisible(2, (Boolean) argVal);
                    break;
                case 189:
                    ChartControl.setTitleContent(2, (String) argVal);
                    break;
                case 190:
                    ChartControl.setAxisVisible(true, (Boolean) argVal);
                    break;
                case 191:
                    ChartControl.setChartBgColor((Integer) argVal);
                    break;
                case 197:
                    setSelectionActive((Boolean) argVal);
                    break;
                case 225: {
                    // A positive step adds decimal places, a negative one restores the automatic
                    // number format, and 0 changes nothing. Because 225 has its own case, it never
                    // reaches the number-format range in the default branch.
                    int step = (Integer) argVal;
                    CellFormatter formatter = new CellFormatter(sheetView);
                    if (step > 0) {
                        formatter.increaseDecimalPlaces();
                        break;
                    }
                    if (step < 0) {
                        formatter.setAutoNumberFormat();
                    }
                    break;
                }
                case 228:
                    // Events 228 to 231 insert and 232 to 235 delete, each passing the
                    // vertical-shift and entire-line flags shown.
                    insertRange(true, false);
                    break;
                case 229:
                    insertRange(true, true);
                    break;
                case 230:
                    insertRange(false, true);
                    break;
                case 231:
                    insertRange(false, false);
                    break;
                case 232:
                    deleteRange(true, false);
                    break;
                case 233:
                    deleteRange(true, true);
                    break;
                case 234:
                    deleteRange(false, true);
                    break;
                case 235:
                    deleteRange(false, false);
                    break;
                case 249: {
                    float[] margins = (float[]) argVal;
                    // The argument is a float[] of four margins, passed on in order.
                    sheetView.getMediator().method_formatTextMargin(margins[0], margins[1], margins[2], margins[3]);
                    break;
                }
                case 266:
                    if (sheetView.isEditing()) {
                        sheetView.stopEditing();
                    }
                    break;
                case 278:
                    sheetView.setZoom(1.f);
                    break;
                case 293:
                    sheetView.addFormulaFunction((String) argVal);
                    break;
                case 294: {
                    boolean merge;
                    boolean across = false;
                    // The argument is either a Boolean merge flag or an Object[] of merge and
                    // across flags. True merges with the across flag; false unmerges, whatever
                    // across says.
                    if (argVal instanceof Object[]) {
                        Object[] args = (Object[]) argVal;
                        merge = (Boolean) args[0];
                        across = ((Boolean) args[1]).booleanValue();
                    } else {
                        merge = (Boolean) argVal;
                    }
                    if (merge) {
                        sheetView.mergeCells(across);
                        break;
                    }
                    sheetView.unmergeCells();
                    break;
                }
                case 295:
                    if ((Boolean) argVal) {
                        sheetView.mergeAcross();
                    }
                    break;
                case 296:
                    new CellFormatter(sheetView).setWrapText((Boolean) argVal);
                    break;
                case 331: {
                    ShapeObject[] objs = sheetView.getMediator().getSelectedObjects();
                    // The format painter has three sources. Text in a shape that is being edited
                    // or is text-editable copies tc's word info and sets painter mode 1 on the
                    // active mediator; this path needs a current tc. A selected shape uses
                    // PUtilities. Otherwise the cells are used.
                    if (objs != null && (sheetView.getMediator().getView().isEditing()
                            || ShapeHelper.isTextEditable(objs[0]))) {
                        SolidLinkUtils.updateWordInfo(tc, tc.getSelectionArray(), false);
                        MainApp.getInstance().getActiveMediator().setFormatPainterMode(1);
                    } else if (sheetView.getMediator().getView().isSelected()) {
                        PUtilities.formatPainter(1);
                    } else {
                        SheetTouchController.applyFormatPainter(getSheetView(), 1);
                    }
                    break;
                }
                case 334: {
                    ShapeObject[] objs = sheetView.getMediator().getSelectedObjects();
                    // Clear format checks in the same order: editor text first, then the first
                    // selected shape. With neither, it clears the model's copy state.
                    if (objs != null && (sheetView.getMediator().getView().isEditing()
                            || ShapeHelper.isTextEditable(objs[0]))) {
                        tc.getActionManager().editClearFormat(tc);
                    } else if (objs != null && sheetView.getMediator().getView().isSelected()) {
                        ShapeFormatClearer.clearFormat(getMediator(), objs[0]);
                    } else {
                        CopyHelper2.clearCopyState(sheetView.getModel());
                    }
                    break;
                }
                case 354:
                case 356: {
                    // Cases 354 and 356 discard an open cell edit, leave chart-data-source
                    // editing, stop all editing, hide the selection border and refresh the tabs;
                    // on phones they also hide the formula bar. Cases 355 and 456 only hide the
                    // border and refresh the tabs.
                    SheetView view = getSheetView();
                    if (view != null) {
                        if (view.isEditing()) {
                            view.discardEdits();
                        }
                        if (view.hasChartDataSource()) {
                            getMediator().editChartDataSource(false, -1, null);
                            MainApp.getInstance().showChartDataChoiceView(false);
                        }
                        view.stopAllEditing();
                        view.getSelectBorder().hideBorder();
                        view.getSheetTabBar().refreshSheetsState();
                    }
                    if (SystemConfig.PHONE) {
                        MainApp.getInstance().getMainControl().getFormulaBar().getFormulaBarViewInteractive().hide();
                    }
                    break;
                }
                case 355:
                case 456: {
                    SheetView view = getSheetView();
                    if (view != null) {
                        view.getSelectBorder().hideBorder();
                        view.getSheetTabBar().refreshSheetsState();
                    }
                    break;
                }
                case 363:
                    // The Boolean asks for a freeze, so it is negated into setFreeze's unfreeze
                    // flag; types 0, 1 and 2 come from events 363, 364 and 365. Each is followed
                    // by application action 2.
                    setFreeze(0, !((Boolean) argVal).booleanValue());
                    YozoApplication.getInstance().performActionFromApplication(2, refresh);
                    break;
                case 364:
                    setFreeze(1, !((Boolean) argVal).booleanValue());
                    YozoApplication.getInstance().performActionFromApplication(2, refresh);
                    break;
                case 365:
                    setFreeze(2, !((Boolean) argVal).booleanValue());
                    YozoApplication.getInstance().performActionFromApplication(2, refresh);
                    break;
                case 367:
                    removeSplit();
                    break;
                case 368: {
                    SheetView tempSheetView = getSheetView();
                    if (tempSheetView != null) {
                        // Event 368 passes true and 369 passes false to Sort.sortSelection.
                        // getActionValue reports under the same ids whether sorting applies.
                        Sort.sortSelection(tempSheetView, true);
                        tempSheetView.invalidateView();
                    }
                    break;
                }
                case 369: {
                    SheetView tempSheetView = getSheetView();
                    if (tempSheetView != null) {
                        Sort.sortSelection(tempSheetView, false);
                        tempSheetView.invalidateView();
                    }
                    break;
                }
                case 370:
                    clearRange((Integer) argVal);
                    break;
                case 373:
                    configColumns(model.getSheet().getSelectVector());
                    break;
                case 374:
                    configRows(model.getSheet().getSelectVector());
                    break;
                case 375:
                    model.setFormatRowHeight((Integer) argVal);
                    break;
                case 376:
                    model.setFormatColumnWidth((Integer) argVal);
                    break;
                case 377: {
                    // The argument is an int[] holding the row height, then the column width.
                    int[] sizes = (int[]) argVal;
                    model.setFormatRowHeightColumnWidth(sizes[0], sizes[1]);
                    break;
                }
                case 378: {
                    // Hiding uses the raw selection. Unhiding uses the ranges from getSelectedRows
                    // and getSelectedColumns, which add the hidden runs next to the first selected
                    // range.
                    Vector<BasicRange> v = this.sheetView.getActiveSheet().getSelectVector();
                    model.setRowHide(v, true);
                    break;
                }
                case 379: {
                    Vector<BasicRange> v = this.sheetView.getActiveSheet().getSelectVector();
                    model.setColumnHide(v, true);
                    break;
                }
                case 380: {
                    Vector<BasicRange> v = getSelectedRows();
                    if (v != null && v.size() > 0) {
                        model.setRowHide(v, false);
                    }
                    break;
                }
                case 381: {
                    Vector<BasicRange> v = getSelectedColumns();
                    if (v != null && v.size() > 0) {
                        model.setColumnHide(v, false);
                    }
                    break;
                }
                case 391:
                    // A newline goes into tc. The active table is then refreshed when the app type
                    // is 0 and tc is a SheetEditorControl.
                    CommentEditor.insertNewLine("\n", tc, true, true);
                    if (MainApp.getInstance().getAppType() == 0
                            && tc instanceof SheetEditorControl
                            && MainApp.getInstance().getActiveTable() != null) {
                        MainApp.getInstance().getActiveTable().refreshActiveTable();
                    }
                    break;
                case 405:
                    // With a text editor, 405 and 406 change its indent. Without one, 405 applies
                    // CellFormatter.setCellFormatForSelection and 406 fits the column widths.
                    if (tc != null) {
                        ((WPEditActions) tc.getActionManager()).barReduceIndent(tc, true, true);
                        break;
                    }
                    CellFormatter.setCellFormatForSelection(model);
                    break;
                case 406:
                    if (tc != null) {
                        ((WPEditActions) tc.getActionManager()).barIncreaseIndent(tc, true, true);
                        break;
                    }
                    CellFormatter.fitColumnWidthForSelection(model);
                    break;
                case 494: {
                    SheetView view = getSheetView();
                    if (view != null) {
                        view.toggleAutoFilter();
                        view.invalidateView();
                    }
                    break;
                }
                case 496: {
                    // Show-all prefers the list object at the active cell. If its filter data has
                    // no AutoFilter, one is created and linked both ways, and check becomes true.
                    // Otherwise the sheet's auto-filter data from function 5 is used the same way,
                    // with check false. An AdvancedFilter uses showAll and other filters use
                    // showAlls. With no filter at all, setVisibleAll runs and the workbook is
                    // marked as needing a save.
                    Worksheet showSheet = model.getSheet();
                    AutoFilterFunction autoFilterFunction = (AutoFilterFunction) showSheet.getFunction(5);
                    ListFunction listGroup = (ListFunction) model.getFunction(10);
                    Vector<BasicRange> range = model.getSheet().getSelectVector();
                    AutoFilter filter = null;
                    FilterState data = null;
                    boolean check = false;
                    if (listGroup != null && range != null) {
                        BasicRange bRange = range.elementAt(0);
                        ListObject object = listGroup.findExact(showSheet, showSheet.getActiveRow(), showSheet.getActiveColumn(), showSheet.getActiveRow(), showSheet.getActiveColumn());
                        if (object != null && object.getFilterData() != null) {
                            data = object.getFilterData();
                            filter = data.getAutoFilter();
                            if (filter == null) {
                                filter = new AutoFilter();
                                object.getFilterData().setAutoFilter(filter);
                                filter.setAutoFilter(object.getFilterData());
                            }
                            check = true;
                        }
                    }
                    if (filter == null) {
                        AutoFilterFunction group = (AutoFilterFunction) showSheet.getFunction(5);
                        if (group != null) {
                            data = group.getAfd();
                            if (data != null) {
                                filter = data.getAutoFilter();
                                if (filter == null) {
                                    filter = new AutoFilter();
                                }
                                data.setAutoFilter(filter);
                                filter.setAutoFilter(data);
                            }
                        }
                    }

                    if (filter != null) {
                        if (filter instanceof AdvancedFilter)
                            filter.showAll(showSheet, data, check);
                        else
                            filter.showAlls(showSheet, data, check);
                    } else {
                        new AutoFilter().setVisibleAll(showSheet);
                        model.getParent().mustSave();
                    }
                    break;
                }
                case 497: {
                    SheetView view = getSheetView();
                    view.stopAllEditing();
                    view.stopEditing();
                    break;
                }
                case 538:
                    NotAttribute.setSheetBackgroundImage(this.sheetView, this.model, (String) argVal);
                    break;
                case 583:
                    MainApp.getInstance().getMainControl().getFormulaBar().getFormulaBarViewInteractive()
                            .setIsShowFormulaBar((Boolean) argVal);
                    break;
                case 586:
                    ChartControl.setRowOrColumn(true);
                    break;
                case 589:
                    ChartControl.setChartStyle((Integer) argVal);
                    break;
                case 590:
                    ChartControl.setChartColor((Integer) argVal);
                    break;
                case 618:
                case 620: {
                    // The argument is the bottom edge of the usable area, and the formula bar's
                    // height is taken off it while the bar is showing. For a bottom of 1200 and a
                    // bar of 100, scrollToCaret keeps the caret above 1100.
                    int bottom = (Integer) argVal;
                    FormulaBarViewInteractive formulaBarViewInteractive = MainApp.getInstance().getMainControl()
                            .getFormulaBar().getFormulaBarViewInteractive();
                    scrollToCaret(formulaBarViewInteractive != null && formulaBarViewInteractive.isShowing()
                            ? bottom - formulaBarViewInteractive.getFormulaBarHeight() : bottom, tc);
                    break;
                }
                case 623:
                case 827: {
                    ShapeObject[] objs = sheetView.getMediator().getSelectedObjects();
                    // Horizontal alignment by index: 0 maps to event 48, 1 to 47 and 2 to 49, and
                    // any other value returns. Shapes receive it through applyShapeTextAction and
                    // cells through applyRangeAction, both of which ignore the argument for
                    // alignment. Index 0 therefore stores horAlign 1 in cells and alignment 0 in
                    // text boxes.
                    int align = (Integer) argVal;
                    int command;
                    if (align == 0) {
                        command = 48;
                    } else if (align == 1) {
                        command = 47;
                    } else if (align == 2) {
                        command = 49;
                    } else {
                        return;
                    }
                    if (objs != null && objs.length > 0) {
                        applyShapeTextAction(command, 1, objs);
                    } else {
                        applyRangeAction(command, align);
                    }
                    break;
                }
                case 624:
                    sheetView.getMediator().method_formatTextAnchorType((Integer) argVal);
                    break;
                case 688:
                    changeFontSize((Boolean) argVal);
                    break;
                case 694:
                    break;
                case 704:
                    // Events 704 and 743 fire the same event mask on the active sheet; 743 does so
                    // only when the last find matched at least one cell.
                    SheetOptions.setHighlightEnabled((Boolean) argVal);
                    if (sheetView.getActiveSheet() != null) {
                        sheetView.getActiveSheet().fireEvents(16777216L);
                    }
                    break;
                case 743:
                    if (CellFindController.getFoundCount() > 0) {
                        if (sheetView != null && sheetView.getActiveSheet() != null) {
                            sheetView.getActiveSheet().fireEvents(16777216L);
                        }
                    }
                    break;
                case 744:
                    if (sheetView != null) {
                        sheetView.requestFocus();
                    }
                    break;
                case 828: {
                    // Vertical alignment: selected shapes take the value as their text anchor
                    // type. For cells, 0, 1 and 2 map to events 125, 126 and 127, and any other
                    // value returns.
                    ShapeObject[] objs = sheetView.getMediator().getSelectedObjects();
                    int align = (Integer) argVal;
                    if (objs != null && objs.length > 0) {
                        sheetView.getMediator().method_formatTextAnchorType((Integer) argVal);
                        break;
                    }
                    int command;
                    if (align == 0) {
                        command = 125;
                    } else if (align == 1) {
                        command = 126;
                    } else if (align == 2) {
                        command = 127;
                    } else {
                        return;
                    }
                    applyRangeAction(command, align);
                    break;
                }
                case 856:
                    sheetView.updateViewState();
                    break;
                case 886: {
                    AbsoluteLayout formulaView = FormulaBar.formula;
                    if (formulaView != null) {
                        formulaView.requestFocus();
                    }
                    break;
                }
                default:
                    // Other ids from 198 to 227 are handed to NumberFormatHelper, and ids outside
                    // that range are ignored.
                    if (198 <= eventId && eventId <= 227) {
                        NumberFormatHelper.apply(model, eventId, argVal);
                    }
                    break;
            }
        } finally {
            // The flag saved before the switch is restored on the UI thread. With no activity, it
            // stays cleared.
            Activity activity = MainApp.getInstance().getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        model.resetFlag(previousFlag);
                    }
                });
            }
        }
    }

    /**
     * Disposes the view and drops both references, so the pane must not be used afterwards.
     */
    @Override
    public void dispose() {
        sheetView.dispose();
        sheetView = null;
        model = null;
    }

    /**
     * The sheet's auto-filter data is the default. A list object that exactly matches the first
     * selected range replaces it when that object has filter data. Unlike actionEvent 496, which
     * looks up the list at the active cell, this uses the whole first range.
     */
    public FilterState getFilterData() {
        FilterState autoFilterData = sheetView.getActiveSheet().getAutoFilterData();
        ListFunction function = (ListFunction) model.getFunction(10);
        Vector<BasicRange> selectVector = model.getSheet().getSelectVector();
        if (function != null && selectVector != null) {
            BasicRange range = selectVector.elementAt(0);
            ListObject listObject = function.findExact(model.getSheet(), range.getStartRow(), range.getStartColumn(),
                    range.getEndRow(), range.getEndColumn());
            if (listObject != null && listObject.getFilterData() != null) {
                autoFilterData = listObject.getFilterData();
            }
        }
        return autoFilterData;
    }

    /**
     * Answers state queries, mostly under the same ids that actionEvent uses for the matching
     * change. Unknown ids give null.
     */
    @Override
    public Object getActionValue(int actionId, Object... args) {
        switch (actionId) {
            case 71:
                return CellFindController.getFoundCount();
            case 72:
                return CellFindController.findIndexOfActiveCell(sheetView.getActiveSheet());
            case 371:
                return getSelectedColumns();
            case 372:
                return getSelectedRows();
            case 375:
                return sheetView.getActiveSheet().getFormatRowHeight();
            case 376:
                return sheetView.getActiveSheet().getFormatColumnWidth();
            case 494:
                return getFilterData() != null;
            case 495: {
                FilterState data = getFilterData();
                return data != null ? data.isShowAll() : true;
            }
            case 13:
                // Reports zoom as a percentage of Units.PIXELS_PER_POINT: a zoom equal to that
                // constant reads 100, and half of it reads 50.
                return Math.round(sheetView.getZoom() / Units.PIXELS_PER_POINT * 100.0F);
            case 36:
                return ClipboardUtils.hasContent(sheetView.getContext());
            case 55:
                return DialogAction.getColumnFormat(this);
            case 62: {
                // The bullet is read only while a text editor is active; otherwise the result is
                // null.
                ShapeObject[] objs = ShapeHelper.expandObjects(getMediator().getSelectedObjects(2));
                SimpleTextView activeEditor = PUtilities.getActiveEditor();
                if (activeEditor != null) {
                    return BulletHelper.getBullet(activeEditor, objs);
                }
                return null;
            }
            case 147:
                return new BorderController().createBorderAttr();
            case 163:
                return new int[]{ChartControl.getChartType(), ChartControl.getChartSubType()};
            case 164:
                return ChartControl.isTitleVisible();
            case 165:
                return ChartControl.getTitleContent(0);
            case 166:
                return ChartControl.getTitleLocation(0);
            case 167:
                return ChartControl.isLegendVisible();
            case 168:
                return ChartControl.getLegendPos();
            case 169:
                return ChartControl.isAreaBorderVisible();
            case 170:
                return ChartControl.isChartDataLabelVisible();
            case 171:
                return ChartControl.getFontSize();
            case 172:
                return ChartControl.getFontName();
            case 173:
                return ChartControl.isTickMarkVisible(false);
            case 174:
                return ChartControl.getAxisLabelAngle(false);
            case 175:
                return ChartControl.isMajorGridLineVisible(false);
            case 176:
                return ChartControl.isMinorGridLineVisible(false);
            case 177:
                return ChartControl.isMajorTickVisible(false);
            case 178:
                return ChartControl.isMinorTickVisible(false);
            case 179:
                return ChartControl.isXTitleVisible();
            case 180:
                return ChartControl.getTitleContent(1);
            case 181:
                return ChartControl.isAxisVisible(false);
            case 182:
                return ChartControl.isTickMarkVisible(true);
            case 183:
                return ChartControl.getAxisLabelAngle(true);
            case 184:
                return ChartControl.isMajorGridLineVisible(true);
            case 185:
                return ChartControl.isMinorGridLineVisible(true);
            case 186:
                return ChartControl.isMajorTickVisible(true);
            case 187:
                return ChartControl.isMinorTickVisible(true);
            case 188:
                return ChartControl.isYTitleVisible();
            case 189:
                return ChartControl.getTitleContent(2);
            case 190:
                return ChartControl.isAxisVisible(true);
            case 191:
                return ChartControl.getChartBgColor();
            case 240: {
                // Returns null when the fill is off. An enabled FlaggedValue with no value means
                // FillIndexFinder gave -1. A disabled one means an active fill, whose value holds
                // the RGB only for pattern -1 with a color set.
                Worksheet activeSheet = sheetView.getActiveSheet();
                int fillIndex = new FillIndexFinder(sheetView).findFillIndex(activeSheet);
                FlaggedValue result = null;
                if (fillIndex == -1) {
                    result = new FlaggedValue();
                    result.enabled = true;
                } else {
                    SharedAttrLib sharedAttrLib = activeSheet.getBook().getSharedAttrLib();
                    if (FillPaintKit.isFillOn(sharedAttrLib, 268435479, fillIndex)) {
                        result = new FlaggedValue();
                        result.enabled = false;
                        if (FillPaintKit.getPatternType(sharedAttrLib, 268435479, fillIndex) == -1) {
                            Color color = FillPaintKit.getFillColor(sharedAttrLib, 268435479, fillIndex);
                            if (color != null) {
                                result.value = color.getRGB();
                            }
                        }
                    }
                }
                return result;
            }
            case 249:
                return ShapeFunctions.getCommonTextMargins(getMediator());
            case 294: {
                Worksheet activeSheet = sheetView.getActiveSheet();
                DCellAttr attr = CellAttrUtil.getEntireCellAttrFromLib(activeSheet.getBook().getLibSet(), activeSheet,
                        activeSheet.getActiveRow(), activeSheet.getActiveColumn());
                if (attr == null) {
                    attr = activeSheet.getBook().getDefAttr();
                }
                // Packs the active cell's alignment: bit 0 tells whether the selection intersects
                // a merge, horAlign starts at bit 4 and verAlign starts at bit 8. horAlign 2,
                // verAlign 1 and a merge give 32 | 1 | 256 = 289.
                int horAlign = attr != null ? attr.horAlign : 0;
                int verAlign = attr != null ? attr.verAlign : 0;
                return horAlign << 4 | (SheetLayoutUtil.selectionIntersectsMerge(sheetView.getActiveSheet()) ? 1 : 0) | verAlign << 8;
            }
            case 296: {
                Worksheet activeSheet = sheetView.getActiveSheet();
                DCellAttr attr = CellAttrUtil.getEntireCellAttrFromLib(activeSheet.getBook().getLibSet(), activeSheet,
                        activeSheet.getActiveRow(), activeSheet.getActiveColumn());
                return (attr == null ? activeSheet.getBook().getDefAttr() : attr).isWrap();
            }
            case 363:
                return getFreezeState();
            case 583:
                return MainApp.getInstance().getMainControl().getFormulaBar().getFormulaBarViewInteractive()
                        .isShowFormulaBar();
            case 586:
                return ChartControl.isRow();
            case 589:
                return ChartControl.getChartStyleMenuId();
            case 590:
                return ChartControl.getChartColor();
            case 611: {
                // 3: whole sheet, 2: whole rows, 1: whole columns, 0: other
                int selectionType = 1;
                // Traced: the whole sheet gives 3, and all columns on a partial row span give 2.
                // Rows 0 to 65535 on partial columns keep the initial 1. Anything else, and an
                // empty selection, gives 0.
                Vector<BasicRange> selectVector = sheetView.getSelectVector();
                if (selectVector.size() > 0 && selectVector.get(0) != null) {
                    BasicRange range = selectVector.get(0);
                    int startRow = range.getStartRow();
                    int startColumn = range.getStartColumn();
                    int endRow = range.getEndRow();
                    int endColumn = range.getEndColumn();
                    if (startRow == 0 && endRow == 65535 && startColumn == 0 && endColumn == 16383) {
                        selectionType = 3;
                    } else if (startRow != 0 || endRow != 65535) {
                        if (startColumn == 0 && endColumn == 16383) {
                            selectionType = 2;
                        } else {
                            selectionType = 0;
                        }
                    }
                } else {
                    selectionType = 0;
                }
                return selectionType;
            }
            case 682:
                return sheetView.getScrollInterface();
            case 690: {
                // Returns 2 while any of the active chart's three titles is being edited, 1 for an
                // active chart otherwise, and 0 with no active chart.
                VChart activeVChart = ChartCommage.getActiveVChart();
                if (activeVChart != null) {
                    VTitle title = activeVChart.getTitle();
                    VTitle xTitle = activeVChart.getXTitle();
                    VTitle yTitle = activeVChart.getYTitle();
                    if (title != null && title.isEditing()) {
                        return 2;
                    }
                    if (xTitle != null && xTitle.isEditing()) {
                        return 2;
                    }
                    if (yTitle != null && yTitle.isEditing()) {
                        return 2;
                    }
                    return 1;
                }
                return 0;
            }
            case 704:
                // This id reads the print-gridline option, while actionEvent 704 sets the
                // highlight option.
                return SheetOptions.isPrintGridLines();
            case 760:
                return isFreezeOversized();
            case 236:
                return sheetView.getSelectBorder().getSelectionSum();
            case 237:
                return sheetView.getSelectBorder().getSelectionAverage();
            case 238:
                return sheetView.getSelectBorder().getSelectionCount();
            case 300: {
                Worksheet activeSheet = sheetView.getActiveSheet();
                DCellAttr attr = CellAttrUtil.getEntireCellAttrFromLib(activeSheet.getBook().getLibSet(), activeSheet,
                        activeSheet.getActiveRow(), activeSheet.getActiveColumn());
                Vector<Object> vector = new Vector<>();
                if (attr == null) {
                    attr = activeSheet.getBook().getDefAttr();
                }
                // The vector order is fixed: size, name, font color, fill effect, pattern, fill
                // color, wrap, bold, italic, strike flag and type, underline flag and type, then
                // horizontal and vertical alignment.
                vector.add(Float.valueOf(attr.size));
                vector.add(attr.enname);
                // Outside phones, the font color is the active cell's, or -16777216 when none is
                // set.
                if (!SystemConfig.PHONE) {
                    Color fontColor = attr.fontColor;
                    vector.add(Integer.valueOf(fontColor != null ? fontColor.getRGB() : -16777216));
                } else {
                    // On phones, the color covers the whole selection. A shared color is returned,
                    // mixed colors give null, and an unset color or an empty selection gives
                    // black.
                    Object fontColorValue = null;
                    Vector<BasicRange> selectVector = activeSheet.getSelectVector();
                    if (selectVector != null && selectVector.size() >= 1) {
                        int commonColor = getCommonFontColor(activeSheet);
                        if (commonColor != Integer.MIN_VALUE) {
                            fontColorValue = commonColor;
                            if (commonColor == Integer.MAX_VALUE) {
                                fontColorValue = Color.BLACK.getRGB();
                            }
                        }
                    } else {
                        fontColorValue = Color.BLACK.getRGB();
                    }
                    vector.add(fontColorValue);
                }
                vector.add(Boolean.valueOf(attr.hasFillEffect));
                int fillIndex = attr.fillIndex;
                SharedAttrLib sharedAttrLib = MainApp.getInstance().getActiveTable().getModel().getSharedAttrLib();
                // The fill color is 0 unless the pattern is -1 with a color set. The fill is read
                // from the active table's shared attribute library.
                int pattern = FillPaintKit.getPatternType(sharedAttrLib, 268435479, fillIndex);
                vector.add(Integer.valueOf(pattern));
                int fillColor = 0;
                if (pattern == -1) {
                    Color color = FillPaintKit.getFillColor(sharedAttrLib, 268435479, fillIndex);
                    if (color != null) {
                        fillColor = color.getRGB();
                    }
                }
                vector.add(Integer.valueOf(fillColor));
                vector.add(Boolean.valueOf(attr.isWrap));
                vector.add(Boolean.valueOf(attr.isBold));
                vector.add(Boolean.valueOf(attr.isItalic));
                vector.add(Boolean.valueOf(attr.hasDelLine));
                vector.add(Integer.valueOf(attr.delLineType));
                vector.add(Boolean.valueOf(attr.hasUType));
                vector.add(Integer.valueOf(attr.underLineType));
                vector.add(Integer.valueOf(attr.horAlign));
                vector.add(Integer.valueOf(attr.verAlign));
                return vector;
            }
            case 301: {
                Worksheet activeSheet = sheetView.getActiveSheet();
                DCellAttr attr = CellAttrUtil.getEntireCellAttrFromLib(activeSheet.getBook().getLibSet(), activeSheet,
                        activeSheet.getActiveRow(), activeSheet.getActiveColumn());
                return (attr == null ? activeSheet.getBook().getDefAttr() : attr).isBold;
            }
            case 302: {
                Worksheet activeSheet = sheetView.getActiveSheet();
                Color gridlineColor = activeSheet.getGridlineColor(-1);
                int rgb = gridlineColor != null ? gridlineColor.getRGB() : -3355444;
                // The default gridline color is -3355444 when the sheet has none. For color
                // 0x112233 with gridlines and headers shown and zero and formula display off, the
                // result is 0x112233 | 1 << 24 | 1 << 25 = 0x03112233.
                int hasGridline = activeSheet.hasGridline(-1) ? 1 : 0;
                int hasHeader = activeSheet.hasHeader(-1) ? 1 : 0;
                int displayZero = activeSheet.getDisplayZero(-1) ? 1 : 0;
                // low 24 bits: gridline color, bits 24..27: gridline, header, zero and formula flags
                return (activeSheet.getDisplayFormulas(-1) ? 1 : 0) << 27
                        | (rgb & 0xffffff | hasGridline << 24 | hasHeader << 25 | displayZero << 26);
            }
            case 304: {
                Worksheet activeSheet = sheetView.getActiveSheet();
                return getActiveCellAttr(activeSheet).numberIndex;
            }
            case 305: {
                Worksheet activeSheet = sheetView.getActiveSheet();
                return getActiveCellAttr(activeSheet).numberFormat;
            }
            case 306: {
                Worksheet activeSheet = sheetView.getActiveSheet();
                // True only when the active cell has its own attribute in the library rather than
                // the book default.
                return CellAttrUtil.getEntireCellAttrFromLib(activeSheet.getBook().getLibSet(), activeSheet,
                        activeSheet.getActiveRow(), activeSheet.getActiveColumn()) != null;
            }
            case 307: {
                Worksheet activeSheet = sheetView.getActiveSheet();
                return getActiveCellAttr(activeSheet).asianame;
            }
            case 308: {
                Worksheet activeSheet = sheetView.getActiveSheet();
                DCellAttr attr = CellAttrUtil.getEntireCellAttrFromLib(activeSheet.getBook().getLibSet(), activeSheet,
                        activeSheet.getActiveRow(), activeSheet.getActiveColumn());
                Vector<Object> vector = new Vector<>();
                // Empty when the cell has no attribute of its own or no fill effect. Otherwise it
                // holds the fill index and pattern, plus the Color for pattern -1.
                if (attr != null && attr.hasFillEffect) {
                    int fillIndex = attr.fillIndex;
                    vector.add(Integer.valueOf(fillIndex));
                    SharedAttrLib sharedAttrLib = sheetView.getModel().getSharedAttrLib();
                    int pattern = FillPaintKit.getPatternType(sharedAttrLib, 268435479, fillIndex);
                    vector.add(Integer.valueOf(pattern));
                    if (pattern == -1) {
                        vector.add(FillPaintKit.getFillColor(sharedAttrLib, 268435479, fillIndex));
                    }
                }
                return vector;
            }
            case 309: {
                Worksheet activeSheet = sheetView.getActiveSheet();
                return getActiveCellAttr(activeSheet).hasFGround;
            }
            case 310: {
                Worksheet activeSheet = sheetView.getActiveSheet();
                return getActiveCellAttr(activeSheet).fontColor;
            }
            case 311:
                return sheetView.getActiveSheet().getGridlineColor(-1);
            case 313: {
                Worksheet activeSheet = sheetView.getActiveSheet();
                DCellAttr attr = getActiveCellAttr(activeSheet);
                // An empty or null format returns null instead of a format type.
                return !TextUtils.isEmpty(attr.numberFormat)
                        ? Integer.valueOf(NumberFormatUtil.getFormatType(attr.numberFormat)) : null;
            }
            case 314: {
                Worksheet activeSheet = sheetView.getActiveSheet();
                return NumberFormatHelper.countDecimals(getActiveCellAttr(activeSheet).numberFormat);
            }
            case 315: {
                Worksheet activeSheet = sheetView.getActiveSheet();
                return NumberFormatHelper.getSymbol(getActiveCellAttr(activeSheet).numberFormat);
            }
            case 316: {
                Worksheet activeSheet = sheetView.getActiveSheet();
                return NumberFormatHelper.getNegativeStyle(getActiveCellAttr(activeSheet).numberFormat);
            }
            case 317: {
                Worksheet activeSheet = sheetView.getActiveSheet();
                return NumberFormatHelper.getCurrencyType(getActiveCellAttr(activeSheet).numberFormat);
            }
            case 367:
                return getSplitState();
            case 368:
            case 369: {
                // Sorting is offered only when the first range is neither exactly the merged cell
                // at the active cell nor a single cell.
                Vector<BasicRange> selectVector = sheetView.getSelectVector();
                if (selectVector != null && selectVector.size() > 0) {
                    BasicRange range = selectVector.get(0);
                    BasicRange mergeCell = sheetView.getMergeCell(sheetView.getActiveRow(), sheetView.getActiveColumn());
                    return !(mergeCell != null && mergeCell.equals(range))
                            && !(range.getRowCount() <= 1 && range.getColumnCount() <= 1);
                }
                return Boolean.FALSE;
            }
            default:
                return null;
        }
    }

    /**
     * Answers requests from the host application by the narrowed id; case 19 also reads the high
     * 16 bits of infoId. Several cases return this or null as their answer.
     */
    @Override
    public Object getApplicationInfo(int infoId, Object arg) {
        short type = (short) infoId;
        switch (type) {
            case 0: {
                // With no argument during cell editing, the in-cell editor component is returned.
                // Otherwise the result is the chart view's editor, or null when there is no chart
                // view.
                if (arg == null && sheetView.isEditing()) {
                    return MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                }
                EditorController chartController = sheetView.getChartMediator();
                return chartController != null && chartController.getView() != null
                        ? chartController.getView().getEditor() : null;
            }
            case 1:
                return ((SsMainControl) model.getSsMainControl()).statusBar;
            case 2:
                // Makes the same choice as getUndoManager, but only when arg is null. With an
                // argument, the current global manager is returned.
                if (arg == null) {
                    SheetView view = this.sheetView;
                    if (view != null) {
                        EditorController chartController = view.getChartMediator();
                        boolean chartEditing = chartController instanceof ChartController
                                && chartController.getView() != null && chartController.getView().isEditing();
                        if (view.isEditing() && view.getTextUndoManger() != null
                                || view.getMediatorComponent() != null && view.getMediatorComponent().isChartEditing()
                                || chartEditing) {
                            if (chartController != null && chartController.getView().getEditMode() == 2) {
                                return view.getEquUndoManger();
                            }
                            return view.getTextUndoManger();
                        }
                    }
                }
                return UndoHelper.getCurrentUndoManager();
            case 3:
                return sheetView;
            case 6:
                // Each panel takes four entries: id, title, null and class name.
                return new Object[]{64, "图表样式", null, "emo.chart.control.ChartTaskPanel",
                        65, "图表三维视图", null, "emo.chart.control.Chart3DPanel", 66,
                        "数据透视表字段列表", null,
                        "emo.ss.model.pivot1.model.PivotFieldTaskPanel"};
            case 15:
                if (arg != null) {
                    Worksheet activeSheet = sheetView.getActiveSheet();
                    // Given DoorsSheet.class, the auxiliary sheet is returned; any other non-null
                    // argument returns the active sheet.
                    return activeSheet != null && arg == DoorsSheet.class ? activeSheet.getAuxSheet() : activeSheet;
                }
                return null;
            case 55:
                if (sheetView != null) {
                    // Formula selection is stopped on this view, and this is returned if formula
                    // selection is still on afterwards.
                    MainApp.getInstance().getMainControl().getSsMainControl().setFormulaSelectStopped(false);
                    MainApp.getInstance().getMainControl().getSsMainControl().stoppedFormulaSelect(sheetView, 0);
                    if (MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect()) {
                        return this;
                    }
                }
                return null;
            case 56:
                insertContents(arg);
                return null;
            case 17:
                return sheetView;
            case 18:
                // A non-null argument asks for the shape mediator; null asks for the chart
                // mediator.
                return arg != null ? sheetView.getMediator() : sheetView.getChartMediator();
            case 19:
                // The high 16 bits of infoId are passed to ViewLocator together with the view.
                return ViewLocator.contains((View) arg, infoId >> 16) ? this : null;
            case 22:
                return sheetView != null ? sheetView.attachedView : null;
            case 23:
                // A save asks this first: it is refused (this) when the cell edit cannot be ended.
                return !sheetView.canEditSelection() ? this : null;
            case 24:
                // Returns this when shapes are hidden, getSheetNumber() is non-zero or more than
                // one sheet is selected, and null otherwise.
                return model.isAutoShapeHide() || model.getParent().getSheetNumber() != 0
                        || sheetView.getSelectSheetsID().length > 1 ? this : null;
            case 46:
                return model;
            case 47:
            case 48: {
                Worksheet activeSheet = sheetView.getActiveSheet();
                int activeRow = sheetView.getActiveRow();
                int activeColumn = sheetView.getActiveColumn();
                int editLevel = SheetOptions.getEditLevel();
                boolean canInsert = !activeSheet.getSheetChartFlag() && editLevel < 2;
                // Returns null when insertion into the cell is allowed, the view has focus, and the
                // active cell refuses it. In every other case the picture goes in.
                if (canInsert && sheetView.hasFocus() && model.cannotInsert(activeSheet, activeRow, activeColumn)) {
                    return null;
                }
                NotAttribute.insertImage(sheetView, (String) arg, activeSheet, activeRow, activeColumn, canInsert, true);
                return this;
            }
            case 50:
                // The sheet with the given ID is looked up only when the active cell is protected
                // with flag 16. Finding it discards every edit held by the current undo manager.
                if (sheetView.getActiveSheet().isProtectedCell(sheetView.getActiveRow(), sheetView.getActiveColumn(),
                        16) != null) {
                    DoorsSheet sheet = model.getParent().getSheetByID((Integer) arg);
                    if (sheet != null) {
                        UndoHelper.getCurrentUndoManager().discardAllEdits();
                        return sheet;
                    }
                }
                return null;
            case 51:
                // While a tab name is being edited, this is returned unless an argument is given
                // and the name is invalid. Without tab editing, the result is null.
                if (sheetView != null && sheetView.getSheetTabBar() != null && sheetView.getSheetTabBar().isEditing()) {
                    if (arg != null && sheetView.getSheetTabBar().hasInvalidName()) {
                        return null;
                    }
                    return this;
                }
                return null;
            case 52:
                return model;
            default:
                return null;
        }
    }

    /**
     * Returns null once dispose or dispatchEvent case 9 or 31 has run.
     */
    @Override
    public View getView() {
        return sheetView;
    }

    public GraphicsMediator getMediator() {
        return sheetView.getMediator();
    }

    public SheetView getSheetView() {
        return sheetView;
    }

    /**
     * Chooses the undo manager for actionEvent's editor undo and redo. The equation manager is
     * used when the chart view's edit mode is 2. The text manager is used during cell editing with
     * a text manager, or during chart editing. The global current manager is used otherwise,
     * including for a null view.
     */
    public EUndoManager getUndoManager(SheetView view) {
        EditorController chartController;
        if (view != null) {
            chartController = view.getChartMediator();
        } else {
            chartController = null;
        }
        boolean chartEditing = chartController != null && chartController instanceof ChartController
                && chartController.getView() != null && chartController.getView().isEditing();
        if (view != null && view.isEditing() && view.getTextUndoManger() != null
                || view != null && view.getMediatorComponent() != null && view.getMediatorComponent().isChartEditing()
                || chartEditing) {
            if (chartController != null && chartController.getView().getEditMode() == 2) {
                return view.getEquUndoManger();
            }
            return view.getTextUndoManger();
        }
        return UndoHelper.getCurrentUndoManager();
    }

    /**
     * Has no body, so size changes do nothing in the pane.
     */
    @Override
    public void resizeView(int width, int height) {
    }

    /**
     * Clears the shared selection and extend flags before clearing the view's selection. The
     * returned result decides whether dispatchEvent case 0 calls init.
     */
    @Override
    public boolean unselect() {
        TextStyle.selectFlag = false;
        TextStyle.extendFlag = false;
        return sheetView.clearSelection();
    }
}
