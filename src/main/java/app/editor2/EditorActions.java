/*
 * Declares the editor's command set: bar and format commands, clipboard and undo, fields,
 * hyperlinks, table editing and view switching, as the method names group them. Every method but
 * setSelectTextObject takes the SimpleTextView to act on, so one implementation can serve any
 * view. Document ranges travel as long offsets, often packed in long arrays. Extending Disposable2
 * adds dispose.
 */
package app.editor2;

import android.view.MotionEvent;
import android.view.View;

import com.android.java.awt.Color;

import app.editor.EditorController;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableRow;

import doc.model.api.AttributeSet2;

import emo.commonobj.TableDefaults;
import app.commonobj.style.ItemInfo;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.SheetTableView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.func.field.Field;
import emo.system.link.ClipItem;

public interface EditorActions extends Disposable2 {
    /**
     * actionBegin and actionEnd take the same view and int type, so a caller can hand the same
     * type to both; only actionBegin returns a boolean.
     */
    boolean actionBegin(SimpleTextView tv, int type);
    void actionEnd(SimpleTextView tv, int type);

    void barAcceptAll(SimpleTextView tv);
    void barAcceptTrack(SimpleTextView tv);
    void barAlignment(SimpleTextView tv, int alignment);
    void barBold(SimpleTextView tv, boolean bold);
    void barChangeFontSize(SimpleTextView tv, boolean bigger);
    void barChangeFontSizeByList(SimpleTextView tv, boolean bigger);
    void barCollapse(SimpleTextView tv);
    void barCollapseAll(SimpleTextView tv);
    void barDeleteComment(SimpleTextView tv);
    void barDeomote(SimpleTextView tv);
    void barEditComment(SimpleTextView tv);
    void barExpand(SimpleTextView tv);
    void barExpandAll(SimpleTextView tv);

    void barFactualPage(SimpleTextView tv, boolean factual);
    void barFontColor(SimpleTextView tv, Color color);
    void barFontName(SimpleTextView tv, Object obj);
    void barFontSize(SimpleTextView tv, String fontSize);
    void barFormatBrush(SimpleTextView tv, int mode);
    void barForwardComment(SimpleTextView tv);
    void barHFInsertPageNumber(SimpleTextView tv);
    void barHighLight(SimpleTextView tv, Color color, boolean apply);
    void barInsertSymbol(SimpleTextView tv, String glyph);
    void barItalic(SimpleTextView tv, boolean italic);
    void barLineSpace(SimpleTextView tv, int lineSpace);
    void barMoveDown(SimpleTextView tv);
    void barMoveUp(SimpleTextView tv);
    void barNextComment(SimpleTextView tv);
    /**
     * These three paste commands take the span as int start and end, unlike the long offsets that
     * delete, insertField and the field methods take.
     */
    void barPasteFountain(SimpleTextView tv, int start, int end);
    void barPasteGoal(SimpleTextView tv, int start, int end);
    void barPasteText(SimpleTextView tv, int start, int end);
    void barPromote(SimpleTextView tv);
    void barRefuseAll(SimpleTextView tv);
    void barRefuseTrack(SimpleTextView tv);
    void barShowEditSign(SimpleTextView tv, boolean show);
    void barSortFTTable(SimpleTextView tv, boolean ascending);
    /**
     * barTrackChange is overloaded: this form takes no flag, and the next one takes a boolean
     * track.
     */
    void barTrackChange(SimpleTextView tv);
    void barTrackChange(SimpleTextView tv, boolean track);
    /**
     * The two barUnderLine forms differ only in their last argument, so Java picks one by its
     * type: an int reaches the width form and a boolean reaches the apply form.
     */
    void barUnderLine(SimpleTextView tv, int style, Color color, int width);
    void barUnderLine(SimpleTextView tv, int style, Color color, boolean apply);
    void barZoom(SimpleTextView tv, Object zoomLevel);
    void barZoomOrder(SimpleTextView tv, int order);
    /**
     * level is a byte, and Java does not narrow an int argument in a method call, so a literal
     * level needs a (byte) cast.
     */
    void changeListLevel(SimpleTextView tv, long[] marks, byte level);
    boolean changeOptionField(SimpleTextView tv, long start, long end);
    void clearFontFormat(SimpleTextView tv, long[] marks);
    void clearParagraphFormat(SimpleTextView tv, long[] marks);
    void contentManager(SimpleTextView tv, String command);
    /**
     * The three delete forms take the same view and long range; the longer forms add allowMerge
     * and then force, and this form takes just the range.
     */
    void delete(SimpleTextView tv, long[] range);
    void delete(SimpleTextView tv, long[] range, boolean allowMerge);
    void delete(SimpleTextView tv, long[] range, boolean allowMerge, boolean force);
    void editClearContent(SimpleTextView tv);
    void editClearFormat(SimpleTextView tv);
    void editClearTableContent(SimpleTextView tv);
    void editCopy(SimpleTextView tv);
    void editCut(SimpleTextView tv);
    void editHyperlink(SimpleTextView tv);
    void editLink(SimpleTextView tv);
    /**
     * editPaste takes either an int format or a ClipItem with a target long range.
     */
    void editPaste(SimpleTextView tv, int format);
    void editPaste(SimpleTextView tv, ClipItem clip, long[] range);
    void editPasteLink(SimpleTextView tv, EditorController ctrl);
    void editPasteReference(SimpleTextView tv, Object data);
    void editRedo(SimpleTextView tv);
    void editSelectAll(SimpleTextView tv);
    void editSelectedPaste(SimpleTextView tv, EditorController ctrl, Object data);
    void editUndo(SimpleTextView tv);
    /**
     * This form adds an int step count to editUndo; editRedo has no such form.
     */
    void editUndo(SimpleTextView tv, int steps);
    void fileMargine(SimpleTextView tv, Object marginInfo);
    void formatAdjustWidth(SimpleTextView tv, Object params, boolean adjust);
    void formatBackground(SimpleTextView tv, Object params);
    void formatBoderAndShading(SimpleTextView tv, Object params);
    /**
     * Unlike the other methods, formatChangeCase takes caseType before the view; because the two
     * types differ, a call with swapped arguments fails to compile.
     */
    void formatChangeCase(int caseType, SimpleTextView tv, EditorController ctrl);
    void formatCircledChar(SimpleTextView tv, Object params);
    void formatColumnBreak(SimpleTextView tv, Object params);
    void formatDropCap(SimpleTextView tv, Object params);
    void formatFont(SimpleTextView tv, EditorController ctrl, Object params);
    void formatLeftRight(SimpleTextView tv, boolean left);
    void formatLinkRange(SimpleTextView tv, Object params);
    void formatList(SimpleTextView tv, Object params);
    void formatPara(SimpleTextView tv, EditorController ctrl, Object params);
    void formatTab(SimpleTextView tv, Object params);
    void formatTextDirect(SimpleTextView tv, int direction, ShapeObject shape);
    /**
     * This is the only format command here that returns an UndoEdit2, and it takes an array of
     * ShapeObject where formatTextDirect takes a single one.
     */
    UndoEdit2 formatTextDirectForSolidObjectLink(SimpleTextView tv, int direction, ShapeObject[] shapes, boolean shape);
    void formatWatermark(SimpleTextView tv, Object params);
    /**
     * Returns an EditorController for the given view; editPasteLink, editSelectedPaste,
     * formatChangeCase, formatFont and formatPara take such a controller as an argument.
     */
    EditorController getMeditor(SimpleTextView tv);
    /**
     * increaseIndent and reduceIndent share one signature: the view, a long range and the wrap and
     * shrink flags.
     */
    void increaseIndent(SimpleTextView tv, long[] range, boolean wrap, boolean shrink);
    void insertBookmarkForFormField(SimpleTextView tv, ItemInfo model);
    void insertBreakSign(SimpleTextView tv, Object params);
    void insertCaption(SimpleTextView tv, Object params);
    void insertChart(SimpleTextView tv, int[] params);
    void insertDateAndTime(SimpleTextView tv, Object params);
    void insertFTCell(SimpleTextView tv, boolean atStart);
    void insertFTColumn(SimpleTextView tv, boolean after);
    void insertFTRow(SimpleTextView tv, boolean after);
    void insertFTTable(SimpleTextView tv, TableDefaults defaults, boolean apply);
    /**
     * Returns a Field; start and end are long offsets, type is an int and arg is a string, with
     * replace as a flag.
     */
    Field insertField(SimpleTextView tv, long start, long end, int type, String arg, boolean replace);
    void insertHyperlink(SimpleTextView tv, Object params);
    void insertNumMode(SimpleTextView tv, Object params);
    /**
     * Returns a SheetTableView, where most insert commands return nothing.
     */
    SheetTableView insertSSTable(SimpleTextView tv, Object params);
    void insertXE(SimpleTextView tv, Object params);
    void jumpToNote(SimpleTextView tv, boolean f);
    void lockFields(SimpleTextView tv, long start, long end, boolean lock);
    void mergeFTCell(SimpleTextView tv);
    void openHyperlink(SimpleTextView tv);
    /**
     * openPGHyperlink and openWpHyperlink return a boolean, while openHyperlink returns nothing;
     * only openWpHyperlink takes the MotionEvent.
     */
    boolean openPGHyperlink(SimpleTextView tv);
    boolean openWpHyperlink(SimpleTextView tv, MotionEvent e);
    void promoteDeomote(SimpleTextView tv, boolean promote);
    void reduceIndent(SimpleTextView tv, long[] range, boolean wrap, boolean shrink);
    /**
     * The sizing methods take the model objects Table, TableCell and TableRow with float sizes;
     * rejustTableSize also takes two float arrays, weight and cellDefault.
     */
    void rejustCellsWidth(SimpleTextView tv, Table table, TableCell[] cells, float width, boolean allCols, boolean all);
    void rejustColumnWidth(SimpleTextView tv, TableCell cell, float width, boolean right, boolean sameCol);
    void rejustRowHeight(SimpleTextView tv, TableRow row, float height);
    void rejustTableSize(SimpleTextView tv, float total, float defaultSize, float[] weight,float[] cellDefault, Table table);
    void removeFTCell(SimpleTextView tv, boolean toLeft);
    void removeFTColumn(SimpleTextView tv);
    void removeFTRow(SimpleTextView tv);
    void removeFTTable(SimpleTextView tv);
    void removeHyperlink(SimpleTextView tv);
    void replaceWordOrSentence(SimpleTextView tv, String word, int typeOrCount);
    void selectFTTable(SimpleTextView tv, int type);
    void setExpandCollapse(SimpleTextView tv, long[] range, boolean expand);
    void setFontEffect(SimpleTextView tv, int effect, boolean apply);
    /**
     * setLeafAttributes and setParagraphAttributes both take a long range and an AttributeSet2;
     * only the leaf form has the fromParaMark flag.
     */
    void setLeafAttributes(SimpleTextView tv, long[] range, AttributeSet2 attrs, boolean fromParaMark);
    void setParagraphAttributes(SimpleTextView tv, long[] range, AttributeSet2 attrs);
    /**
     * This is the only method without a SimpleTextView: it takes an android View and a ShapeObject
     * array, with an AttributeSet2 and an int type.
     */
    void setSelectTextObject(View view, ShapeObject[] shapeObjects, AttributeSet2 attrs, int type);
    void showBall(SimpleTextView tv, int mode);
    void showLevel(SimpleTextView tv, int level);
    void showReviewStat(SimpleTextView tv, int stat);
    void splitFTCell(SimpleTextView tv, int column, int row, boolean wide);
    void splitFTTable(SimpleTextView tv, boolean above);
    void switchView(SimpleTextView tv, int viewMode);
    void tableProtity(SimpleTextView tv, Object params);
    void tableToText(SimpleTextView tv, Object params);
    void titleRepeatForFT(SimpleTextView tv); 
    void unlinkFields(SimpleTextView tv, long start, long end);
    /**
     * viewPageHeaderAndFooter is overloaded on int headerOrFooter and boolean block, and the
     * argument's type picks the form.
     */
    void viewPageHeaderAndFooter(SimpleTextView tv, int headerOrFooter);
    void viewPageHeaderAndFooter(SimpleTextView tv, boolean block);
}
