/*
 * Supplies the default behaviour for the word processor's EditorActions interface. Many actions
 * have empty bodies or return fixed values, and a set of core actions is abstract for a subclass
 * to supply: track changes, deletion, clipboard, hyperlinks, table editing, comments, bookmarks
 * and watermarks. The real work here is attribute application. setLeafAttributes,
 * setAdjustWidthLeafAttributes, setParagraphAttributes and setSectionAttributes each take a range
 * array whose element 0 is a count and whose start/end pairs begin at index 2. Each writes
 * attribute sets into the Document2 of a SimpleTextView between body.stopViewEvent() and
 * body.startViewEvent(). setSelectTextObject applies attributes or styles to the text held inside
 * shapes, and getMeditor hands back the body's mediator.
 */
package emo.wp.control;

import android.view.MotionEvent;
import android.view.View;

import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.ActionParameter;
import app.editor2.EditorActions;
import emo.wp.control.EnvelopeData;
import app.solid.PinYinInfo;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableRow;

import com.android.java.awt.Color;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEditor;
import doc.model.api.Element2;

import emo.commonobj.TableDefaults;
import app.commonobj.style.ItemInfo;
import emo.commonobj.style.StyleInfo;
import emo.dialog.DocFieldInfo;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.SheetTableView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.system.link.ClipItem;
import emo.wp.funcs.adjustWidth.AWHandler;

import java.util.ArrayList;

/**
 * Abstract base for the word-processor action set. A concrete subclass must implement every
 * abstract member, and the empty bodies let it override only the actions it handles. Calling a
 * void action that was not overridden has no effect and raises no error.
 */
public abstract class WPActionBase implements EditorActions {
	public void acceptAllShowTrack(SimpleTextView body) {}

	/**
	 * Range form of the track-change actions. The default ignores startOffset, endOffset and the
	 * accept flag, so nothing is accepted or refused unless a subclass overrides it.
	 */
	public void acceptOrRefuseTrack(SimpleTextView body, long startOffset, long endOffset, boolean accept) {}

	/**
	 * Abstract: each subclass decides what starting the action with this id means and what the
	 * boolean result reports. The base gives no default.
	 */
	@Override
	public abstract boolean actionBegin(SimpleTextView body, int id);

	/**
	 * Counterpart of actionBegin taking the same id. The base class enforces no call order between
	 * the two.
	 */
	@Override
	public abstract void actionEnd(SimpleTextView body, int id);

	/**
	 * The three addBean overloads differ only in whether a group id and a repeat flag are passed.
	 * All are empty here, so a subclass must override the exact overload its callers use.
	 */
	public void addBean(SimpleTextView body, int letgrp_id, int beanPos, long letter_id) {}

	public void addBean(SimpleTextView body, int letgrp_id, int beanPos, long letter_id, boolean isRepeat) {}

	public void addBean(SimpleTextView body, int beanPos, long letter_id) {}

	/**
	 * Default ignores beans and flag.
	 */
	public void addBeans(SimpleTextView body, Object beans, boolean flag) {}

	public void addField(SimpleTextView body, Object options, long position) {}

	public void addToLexicon(SimpleTextView body) {}

	public void applyFootEndNote(SimpleTextView body, Object options) {}

	public void autoAdjustForFT(SimpleTextView body, int newW) {}

	public void autoFormateForFT(SimpleTextView body) {}

	@Override
	public abstract void barAcceptAll(SimpleTextView body);

	@Override
	public abstract void barAcceptTrack(SimpleTextView body);

	/**
	 * Abstract overload that takes an explicit offset range alongside the selection-based
	 * barAcceptTrack above. Subclasses must provide both forms.
	 */
	public abstract void barAcceptTrack(SimpleTextView body, long startOffset, long endoffset);

	@Override
	public abstract void barAlignment(SimpleTextView body, int type);

	/**
	 * Abstract overload of barAlignment with an extra flag. Both alignment forms must be
	 * implemented.
	 */
	public abstract void barAlignment(SimpleTextView body, int alignStyle, boolean flag);

	@Override
	public abstract void barBold(SimpleTextView body, boolean isStrong);

	/**
	 * Two border-colour overloads: this one receives an EditorController source, the next one a
	 * dot range array. Both are empty by default.
	 */
	public void barBorderColor(SimpleTextView body, EditorController source, Color color, boolean flag) {}

	public void barBorderColor(SimpleTextView body, long[] dot, Color color, boolean flag) {}

	/**
	 * Interface method given an empty body here, while its sibling barChangeFontSizeByList is
	 * abstract and must be implemented.
	 */
	@Override
	public void barChangeFontSize(SimpleTextView body, boolean isStrong) {}

	@Override
	public abstract void barChangeFontSizeByList(SimpleTextView body, boolean isStrong);

	public void barChangeToNormal(SimpleTextView body) {} //文本框转化为普通

	@Override
	public void barCollapse(SimpleTextView body) {}

	@Override
	public void barCollapseAll(SimpleTextView body) {}

	public void barColorProject(SimpleTextView body, int colorType, Color color) {}

	public void barDataCheck(SimpleTextView body) {}

	public void barDataSourceSet() {}

	@Override
	public abstract void barDeleteComment(SimpleTextView body);

	@Override
	public void barDeomote(SimpleTextView body) {}

	/**
	 * Range overload of barDeomote. The posInfos array is ignored by default.
	 */
	public void barDeomote(SimpleTextView body, long[] posInfos) {}

	public void barDeomoteToBodyText(SimpleTextView body) {}

	public void barDeomoteToBodyText(SimpleTextView body, long[] posInfos) {}

	public void barDesignMode() {}

	public void barDistributeAlignment(SimpleTextView body, ActionParameter parameter) {}

	public void barDoubleLine() {} //双行合并

	public void barDoubleScreen(SimpleTextView body, boolean flag) {}

	@Override
	public void barEditComment(SimpleTextView body) {}

	@Override
	public void barExpand(SimpleTextView body) {}

	@Override
	public void barExpandAll(SimpleTextView body) {}

	@Override
	public void barFactualPage(SimpleTextView body, boolean open) {}

	public void barFirstRecord(SimpleTextView body) {}

	@Override
	public abstract void barFontColor(SimpleTextView body, Color color);

	@Override
	public void barFontName(SimpleTextView body, Object name) {}

	@Override
	public void barFontSize(SimpleTextView body, String size) {}

	@Override
	public void barFormatBrush(SimpleTextView body, int mode) {}

	@Override
	public abstract void barForwardComment(SimpleTextView body);

	public void barForwardRecord(SimpleTextView body) {}

	public void barGotoRecord(SimpleTextView body, int offset) {}

	public void barHFFormatPageNumber(SimpleTextView body) {}

	public void barHFGoto(SimpleTextView body, boolean toHeader) {}

	public void barHFInsertDate(SimpleTextView body) {}

	public void barHFInsertNumberOfPages(SimpleTextView body) {}

	@Override
	public void barHFInsertPageNumber(SimpleTextView body) {}

	public void barHFInsertTime(SimpleTextView body) {}

	public void barHFLinkAhead(SimpleTextView body) {}

	public void barHFShowHide(SimpleTextView body, boolean hide) {}

	public void barHFSwitchHeaderFooter(SimpleTextView body, int offset) {}

	public abstract void barHeaderFooterClose(SimpleTextView body);

	@Override
	public abstract void barHighLight(SimpleTextView body, Color color, boolean apply);

	/**
	 * Abstract range overload of barHighLight. Subclasses must handle both the selection form and
	 * this explicit ranges form.
	 */
	public abstract void barHighLight(SimpleTextView body, Color color, long[] ranges, boolean apply);

	public void barIncreaseIndent(SimpleTextView body, boolean isStrong) {}

	public void barInsertControl(int type) {}

	public void barInsertMergeField(SimpleTextView body, String name) {}

	@Override
	public void barInsertSymbol(SimpleTextView body, String name) {}

	@Override
	public abstract void barItalic(SimpleTextView body, boolean isStrong);

	public void barItemSymbol(SimpleTextView body) {}

	public void barLastRecord(SimpleTextView body) {}

	public void barLevel(SimpleTextView body, int level) {} //设置层

	/**
	 * Range overload of barLevel taking a dot array. Empty by default like the selection form.
	 */
	public void barLevel(SimpleTextView body, long[] dot, int level) {} //设置层

	@Override
	public void barLineSpace(SimpleTextView body, int spaceType) {}

	public void barMailMergeSet(SimpleTextView body, Object options) {}

	public void barMergeToEnvelop(SimpleTextView body, EnvelopeData data) {}

	public void barMergeToMail(SimpleTextView body, Object options) {}

	public void barMergeToNewDoc(SimpleTextView body, Object options) {}

	public void barMergeToPrinter(SimpleTextView body, Object options) {}

	@Override
	public void barMoveDown(SimpleTextView body) {} //移动段落向下

	/**
	 * Offset-range overloads of barMoveDown and barMoveUp are empty by default, as are the
	 * interface forms.
	 */
	public void barMoveDown(SimpleTextView body, long startOffset, long endOffset) {}

	@Override
	public void barMoveUp(SimpleTextView body) {} //移动段落

	public void barMoveUp(SimpleTextView body, long startOffset, long endOffset) {}

	public void barMultiSymbol(SimpleTextView body) {}

	@Override
	public abstract void barNextComment(SimpleTextView body);

	public void barNextRecord(SimpleTextView body) {}

	public void barNormal(SimpleTextView body) {}

	public void barNumber(SimpleTextView body) {}

	public void barOddEvenPage(SimpleTextView body, boolean flag) {}

	public void barPaint() {}

	@Override
	public void barPasteFountain(SimpleTextView body, int mediatorID, int mode) {}

	@Override
	public void barPasteGoal(SimpleTextView body, int mediatorID, int mode) {}

	@Override
	public void barPasteText(SimpleTextView body, int mediatorID, int mode) {}

	@Override
	public void barPromote(SimpleTextView body) {}

	public void barPromote(SimpleTextView body, long[] posInfos) {}

	public void barPromoteFirst(SimpleTextView body) {}

	public void barPromoteFirst(SimpleTextView body, long[] posInfos) {}

	public void barProperty() {}

	public void barReduceIndent(SimpleTextView body, boolean isShiftDown) {}

	@Override
	public abstract void barRefuseAll(SimpleTextView body);

	@Override
	public abstract void barRefuseTrack(SimpleTextView body);

	/**
	 * Two further abstract barRefuseTrack overloads, one with a flag and one with a flag plus
	 * offsets. A subclass must implement all three refuse forms.
	 */
	public abstract void barRefuseTrack(SimpleTextView body, boolean flag);

	public abstract void barRefuseTrack(SimpleTextView body, boolean flag, long startOffset, long endOffset);

	public void barSectionFirstPage(SimpleTextView body, boolean flag) {}

	public void barSectionFooterSpace(SimpleTextView body, float space) {}

	public void barSectionHeaderSpace(SimpleTextView body, float space) {}

	public void barShadingColor() {}

	public void barShadingColor(SimpleTextView body, EditorController source, Color color, boolean flag) {}

	/**
	 * Range overload of barShadingColor; the colour and flag are ignored by default.
	 */
	public void barShadingColor(SimpleTextView body, long[] dot, Color color, boolean flag) {}

	@Override
	public void barShowEditSign(SimpleTextView body, boolean flag) {} //显示修改标记

	public void barShowFormatting(SimpleTextView body) {}

	public void barShowFormatting(SimpleTextView body, boolean show) {}

	public void barShowMergeData(SimpleTextView body, boolean show) {}

	public void barShowMergeFieldHighlighter(SimpleTextView body, boolean show) {}

	public void barSnapMode() {}

	@Override
	public abstract void barSortFTTable(SimpleTextView body, boolean asce);

	public void barTextBoxDirect(SimpleTextView body, int direction, ShapeObject shape) {}

	public void barTextBoxDirect(SimpleTextView body, int direction, ShapeObject shape, boolean flag) {}

	public void barTextStyle(SimpleTextView body, Object style) {}

	@Override
	public abstract void barTrackChange(SimpleTextView body);

	@Override
	public abstract void barTrackChange(SimpleTextView body, boolean flag);

	@Override
	public void barUnderLine(SimpleTextView body, int type, Color color, int lineType) {}

	@Override
	public void barUnderLine(SimpleTextView body, int type, Color color, boolean shift) {}

	@Override
	public void barZoom(SimpleTextView body, Object old) {}

	public void barZoomFont(SimpleTextView body, boolean flag) {}

	@Override
	public abstract void barZoomOrder(SimpleTextView body, int order);

	public void barshowNavigation() {}

	public void batchAdd(SimpleTextView body) {}

	public void batchFirst(SimpleTextView body) {}

	/**
	 * Default returns true without moving to any record, so a caller testing the result sees
	 * success even when no subclass handles it.
	 */
	public boolean batchGoto(SimpleTextView body, int gotoFirstRecord) {
		return true;
	}

	public void batchLast(SimpleTextView body) {}

	public void batchNext(SimpleTextView body) {}

	public void batchPreview(SimpleTextView body) {}

	public void batchRemove(SimpleTextView body) {}

	public void batchVerify(SimpleTextView body, boolean flag) {}

	public void changeBind(SimpleTextView body, long position) {}

	public void changeField(SimpleTextView body, Object options) {}

	public void changeFieldCell(SimpleTextView body, Object options) {}

	public void changeFieldFormat(SimpleTextView body) {}

	public void changeFormFieldProperties(SimpleTextView body) {}

	public void changeGroupBind(SimpleTextView body, int limit, Object options) {}

	/**
	 * Interface default that returns false for any offset range without touching the field.
	 */
	@Override
	public boolean changeOptionField(SimpleTextView body, long startOffset, long endOffset) {
		return false;
	}

	public void changeTo(SimpleTextView body, int level) {}

	public void charZoom(SimpleTextView body, int scale) {}

	/**
	 * Returns false for every name until a subclass supplies a real check.
	 */
	public boolean checkFieldName(SimpleTextView body, Object name) {
		return false;
	}

	@Override
	public void clearFontFormat(SimpleTextView body, long[] rang) {}

	@Override
	public void clearParagraphFormat(SimpleTextView body, long[] rang) {}

	public void closeFormatView(SimpleTextView body) {}

	@Override
	public void contentManager(SimpleTextView body, String name) {}

	public void createAutoText(SimpleTextView body, Object options) {}

	public void dataValidate(SimpleTextView body, Object options) {}

	/**
	 * Three abstract delete overloads: positions only, positions with a direction flag, and
	 * positions with action and prior flags. A subclass must implement all of them.
	 */
	@Override
	public abstract void delete(SimpleTextView body, long[] pos);

	@Override
	public abstract void delete(SimpleTextView body, long[] pos, boolean next);

	@Override
	public abstract void delete(SimpleTextView body, long[] pos, boolean action, boolean prior);

	public void deleteAllDocComment(SimpleTextView body) {}

	public void deleteAllShowComment(SimpleTextView body) {}

	public void deleteAllWriteComment(SimpleTextView body) {}

	/**
	 * Bookmark removal, comment removal by range and watermark removal are all abstract, with no
	 * default behaviour.
	 */
	public abstract void deleteBookMark(SimpleTextView body, ItemInfo item);

	public abstract void deleteComment(SimpleTextView body, long startOffset, long endOffset);

	public void deleteDocField(SimpleTextView body, DocFieldInfo info, boolean flag) {}

	public void deleteDocumentField(SimpleTextView body, String name) {}

	public void deleteFormatInfo(SimpleTextView body) {}

	public void deleteGroupRows(SimpleTextView body) {} //删除当前组

	public void deleteLink(SimpleTextView body) {}

	public abstract void deleteWatermark(SimpleTextView body);

	public void diagonalFTHead(SimpleTextView body) {}

	@Override
	public void dispose() {}

	/**
	 * Default returns null for any button type and data, so callers receive null unless a subclass
	 * overrides this.
	 */
	public Object doButtonAction(SimpleTextView body, short button_type, Object actiondata) {
		return null;
	}

	public void doGroupAction(SimpleTextView body, int actionType, Object data, ArrayList<Object> beans) {}

	public void documentTools(SimpleTextView body, int level) {}

	public void documentTools2(SimpleTextView body, int type, Object data) {}

	public void editClearAll(SimpleTextView body) {}

	public void editClearComment(SimpleTextView body) {}

	@Override
	public abstract void editClearContent(SimpleTextView body);

	/**
	 * Range overloads of editClearContent, editCopy and editCut are empty here, while their
	 * selection-based forms are abstract.
	 */
	public void editClearContent(SimpleTextView body, long[] pos) {}

	@Override
	public abstract void editClearFormat(SimpleTextView body);

	public void editComment(SimpleTextView body, long start, long end) {}

	@Override
	public abstract void editCopy(SimpleTextView body);

	public void editCopy(SimpleTextView body, long[] pos) {}

	public void editCopyForTransferHtml(SimpleTextView body) {}

	@Override
	public abstract void editCut(SimpleTextView body);

	public void editCut(SimpleTextView body, long[] pos) {}

	public void editFind(SimpleTextView body, int opt) {}

	@Override
	public abstract void editHyperlink(SimpleTextView body);

	@Override
	public void editLink(SimpleTextView body) {}

	/**
	 * Abstract selection paste. The ClipItem overload below is abstract as well, so both paste
	 * paths come from the subclass.
	 */
	public abstract void editPaste(SimpleTextView body);

	/*
	 * 从指定的数据源中获取剪切板内容并粘贴到Body中
	 */
	@Override
	public abstract void editPaste(SimpleTextView body, ClipItem source, long[] pos);

	public void editPasteAsLink(SimpleTextView body) {}

	@Override
	public void editPasteLink(SimpleTextView body, EditorController source) {}

	@Override
	public void editPasteReference(SimpleTextView body, Object options) {}

	public void editQuery(SimpleTextView body, Object options) {}

	public void editRange(SimpleTextView body) {}

	@Override
	public void editRedo(SimpleTextView body) {}

	/**
	 * Count overload of editRedo; empty like the single-step form. The editUndo pair below follows
	 * the same pattern.
	 */
	public void editRedo(SimpleTextView body, int count) {}

	public void editRename(SimpleTextView body) {}

	public void editReplace() {}

	@Override
	public abstract void editSelectAll(SimpleTextView body);

	@Override
	public void editSelectedPaste(SimpleTextView body, EditorController source, Object options) {}

	public void editTable(SimpleTextView body) {}

	@Override
	public void editUndo(SimpleTextView body) {}

	@Override
	public void editUndo(SimpleTextView body, int count) {}

	public void editUnformatPaste(SimpleTextView body) {}

	public void editXE(SimpleTextView body, Object options) {}

	public void exempleData(SimpleTextView body, boolean flag) {}

	public void exportData(SimpleTextView body, Object obj) {}

	public void fileClose() {}

	public void fileExit() {}

	@Override
	public void fileMargine(SimpleTextView body, Object options) {}

	public void fileNew() {}

	public void fileOpen() {}

	public void filePrint() {}

	public void filePrintPreview(SimpleTextView body, boolean checked) {}

	public void fileProperty() {}

	public void fileSave() {}

	public void fileSaveAs() {}

	public void fileSaveWorkArea() {}

	public void fileSend() {}

	public void footAndEndConver(SimpleTextView body, Object options) {}

	@Override
	public void formatAdjustWidth(SimpleTextView body, Object options, boolean flag) {}

	public void formatAutoAppFormat(SimpleTextView body) {}

	@Override
	public abstract void formatBackground(SimpleTextView body, Object options);

	public void formatBarcode(ShapeObject shape) {}

	public void formatBeanAttr(SimpleTextView body, Object options) {}

	@Override
	public void formatBoderAndShading(SimpleTextView body, Object options) {}

	public void formatBoderAndShading(SimpleTextView body, Object options, long[] range, long lineType) {}

	@Override
	public void formatChangeCase(int type, SimpleTextView body, EditorController editor) {}

	public void formatChangeCase(int type, SimpleTextView body, long[] posInfos) {} //wp 改大小写

	@Override
	public void formatCircledChar(SimpleTextView body, Object options) {}

	@Override
	public void formatColumnBreak(SimpleTextView body, Object options) {}

	public void formatCondition(SimpleTextView body, Object options) {}

	public void formatDELDoubleLine(SimpleTextView body, Object options) {}

	public void formatDELUnitedChar(SimpleTextView body, Object options) {}

	public void formatDateStyle(SimpleTextView body, Object obj) {}

	public void formatDocGrid() {}

	public void formatDoubleLine(SimpleTextView body, Object options) {}

	@Override
	public void formatDropCap(SimpleTextView body, Object options) {} //首字下沉

	@Override
	public void formatFont(SimpleTextView body, EditorController source, Object options) {}

	public void formatItemSymbolAndNum() {}

	@Override
	public void formatLeftRight(SimpleTextView body, boolean flag) {}

	/**
	 * Both formatLetterPaper overloads return true without applying anything, reporting success by
	 * default.
	 */
	public boolean formatLetterPaper(SimpleTextView body, Object options) {
		return true;
	}

	public boolean formatLetterPaper(SimpleTextView body, Object options, int flag) {
		return true;
	}

	@Override
	public void formatLinkRange(SimpleTextView body, Object options) {}

	@Override
	public abstract void formatList(SimpleTextView body, Object options);

	public void formatOLE() {}

	@Override
	public void formatPara(SimpleTextView body, EditorController source, Object options) {}

	public void formatPhonetic(SimpleTextView body, long selStart, long count, PinYinInfo phoneticInfo) {}

	public void formatStyle(SimpleTextView body, Object options) {}

	public void formatStyleAdd(SimpleTextView body, Object options) {} //添加新样式

	/**
	 * Returns null, so no StyleInfo is produced unless a subclass overrides this.
	 */
	public StyleInfo formatStyleChanged(SimpleTextView body, Object options) { //修改样式
		return null;
	}

	public void formatStyleClose(SimpleTextView body) {} //关闭样式

	public void formatStyleDelete(SimpleTextView body, Object options) {} //删除样式

	public void formatStyleModify(SimpleTextView body, Object options) {} //修改样式

	@Override
	public void formatTab(SimpleTextView body, Object obj) {}

	public void formatTab(SimpleTextView body, Object obj, long[] dot) {}

	@Override
	public void formatTextDirect(SimpleTextView body, int mediatorID, ShapeObject textobj) {}

	/**
	 * Returns null instead of an UndoEdit2, so nothing is recorded for undo by default.
	 */
	@Override
	public UndoEdit2 formatTextDirectForSolidObjectLink(SimpleTextView body, int mediatorID,
			ShapeObject[] shapeAttachments, boolean convert) {
		return null;
	}

	public void formatUnitedChar(SimpleTextView body, Object options) {}

	/**
	 * Abstract watermark overload that takes a position and must return the undo edit it creates.
	 * The interface form next to it returns nothing.
	 */
	public abstract UndoEdit2 formatWatermark(SimpleTextView body, Object par1, long position);

	@Override
	public abstract void formatWatermark(SimpleTextView body, Object par1);

	public void formulaFTTable(SimpleTextView body, Object options) {}

	/**
	 * Delegates straight to body.getMediator(), so a null body throws NullPointerException. Unlike
	 * the empty defaults, it returns a value from the view.
	 */
	@Override
	public EditorController getMeditor(SimpleTextView body) { //获取wp编辑器
		return body.getMediator();
	}

	/**
	 * Returns null rather than an empty string, so callers need a null check.
	 */
	public String getStyleString(SimpleTextView body, Object options) {
		return null;
	}

	public void goToPage(SimpleTextView body, int notUseValue, float y) {}

	public void goToPageByPageNum(SimpleTextView body, int pageNum, float y) {}

	public abstract void gotoBookmark(SimpleTextView body, ItemInfo item);

	public void gotoDocField(SimpleTextView body, DocFieldInfo docInfo) {}

	public void gotoToc(SimpleTextView body) {}

	public void hideFTTableBorder(SimpleTextView body) {} //隐藏/显示表格线

	public void ignoreAllSpelling(SimpleTextView body) {}

	public void increaseIndent(SimpleTextView body, long[] dot, boolean proHead) {}

	/**
	 * Abstract four-argument increaseIndent with a recordOp flag. The three-argument overload
	 * above is an empty default and does not forward to it.
	 */
	@Override
	public abstract void increaseIndent(SimpleTextView body, long[] dot, boolean proHead, boolean recordOp);

	public void insertAllXE(SimpleTextView body, Object options) {}

	public void insertArchivesField(SimpleTextView body, long startOffset, long endOffset, String name, boolean type,
			String descList) {}

	public void insertAutoText(SimpleTextView body, long startOffset, long endOffset, String format, AttributeSet2 att) {}

	public void insertAutoText(SimpleTextView body, String name) {}

	public void insertBlankPage(SimpleTextView body) {}

	public abstract void insertBookMark(SimpleTextView body, ItemInfo item);

	@Override
	public void insertBookmarkForFormField(SimpleTextView body, ItemInfo item) {}

	@Override
	public void insertBreakSign(SimpleTextView body, Object type) {}

	@Override
	public void insertCaption(SimpleTextView body, Object options) {}

	public void insertCaptionCreateLabel(SimpleTextView body, Object obj) {}

	public void insertCaptionDefault(SimpleTextView body, Object obj) {}

	public void insertCaptionDeleteLabel(SimpleTextView body, Object obj) {}

	public void insertCaptionNum(SimpleTextView body, Object obj) {}

	public void insertChart(SimpleTextView body) {}

	public abstract void insertComment(SimpleTextView body);

	public abstract void insertComment(SimpleTextView body, long start, long end);

	public void insertCrossRef(SimpleTextView body, Object obj) {}

	/**
	 * insertDate and insertTime both return null by default, so no inserted text is reported back.
	 */
	public String insertDate(SimpleTextView body, long position, String format, boolean flag, boolean update,
			AttributeSet2 att) {
		return null;
	}

	@Override
	public void insertDateAndTime(SimpleTextView body, Object options) {}

	public void insertDateAndTimeDefault(SimpleTextView body, Object options) {}

	public void insertDocField(SimpleTextView body, DocFieldInfo docInfo) {}

	public void insertDocument(SimpleTextView body, Object obj) {}

	public void insertDocument(SimpleTextView body, byte[] data, String format) {}

	/**
	 * The Field-returning insert methods (document, custom, generic, form and number fields) all
	 * return null here, meaning no field was created.
	 */
	public Field insertDocumentField(SimpleTextView body, int type, long position, String name) {
		return null;
	}

	public Field insertDocumentField(SimpleTextView body, String name) {
		return null;
	}

	public Field insertFPCustomField(SimpleTextView body, long startOffset, long endOffset, String name, String value,
			ESimpleAttributeSet set) {
		return null;
	}

	@Override
	public void insertFTCell(SimpleTextView body, boolean shift) {}

	/**
	 * Table column, row and table insertion are abstract, while cell insertion above has an empty
	 * default.
	 */
	@Override
	public abstract void insertFTColumn(SimpleTextView body, boolean insert);

	@Override
	public abstract void insertFTRow(SimpleTextView body, boolean insert);

	@Override
	public abstract void insertFTTable(SimpleTextView body, TableDefaults props, boolean dialog);

	@Override
	public Field insertField(SimpleTextView body, long startOffset, long endOffset, int service_id, String desc,
			boolean isComplex) {
		return null;
	}

	public void insertFootEndNote(SimpleTextView body, Object att) {}

	public Field insertFormField(SimpleTextView body, long startOffset, long endOffset, int type, String name,
			Object options, boolean isComlex) {
		return null;
	}

	/**
	 * Returns null; no group object is created by default.
	 */
	public Object insertGroupBean(SimpleTextView body, int mergeMode, ArrayList<Object> beans) { //添加组动作
		return null;
	}

	public void insertGroupRows(SimpleTextView body, int rowNum, int type) {} //定义表格组，并插入组行

	/**
	 * Abstract range form of insertHyperlink. The options-based interface form below is abstract
	 * too.
	 */
	public abstract void insertHyperlink(SimpleTextView body, long startOffset, long endOffset, Object source);

	@Override
	public abstract void insertHyperlink(SimpleTextView body, Object options);

	public void insertInMark(SimpleTextView body) {} //开启插入信息记录批录

	public void insertIndex(SimpleTextView body, long startOffset, long endOffset, String options) {}

	public void insertIndexAndTOC(SimpleTextView body, Object options) {}

	public void insertInscription() {}

	public void insertMediaEditLib() {}

	public void insertMediaFilm(SimpleTextView body, String path) {}

	public void insertMediaPlayCD() {}

	public void insertMediaRecord(SimpleTextView body, String path) {}

	public void insertMediaSound(SimpleTextView body, String path) {}

	public void insertNewAppDoc(int index) {}

	public void insertNode(SimpleTextView body, String name) {}

	@Override
	public void insertNumMode(SimpleTextView body, Object options) {}

	public Field insertNumber(SimpleTextView body, long startOffset, long endOffset, int type, String descList,
			ESimpleAttributeSet sa) {
		return null;
	}

	public void insertOLE() {}

	/**
	 * Returns null instead of an Element2 for the positioned page-number insert. The two-argument
	 * overload is a plain no-op.
	 */
	public Element2 insertPageNum(SimpleTextView body, Object options, long position, long endOff) {
		return null;
	}

	public void insertPageNum(SimpleTextView body, Object options) {}

	public void insertPageNumFormat(SimpleTextView body, Object options) {}

	public void insertPageNumFormat(SimpleTextView body, Object options, long position, long endOff) {}

	public void insertPicArtWord() {}

	public void insertPicAutoShape() {}

	public void insertPicBarBola() {}

	public void insertPicFormula(int type) {}

	public void insertPicFromFile(SimpleTextView body, String[] path, int count) {}

	/**
	 * Returns null, so no spreadsheet table view exists unless a subclass builds one.
	 */
	@Override
	public SheetTableView insertSSTable(SimpleTextView body, Object options) {
		return null;
	}

	public String insertSelectText(SimpleTextView body) {
		return null;
	}

	public void insertSymbol(SimpleTextView body, Object options) {}

	public void insertTextArea(int x) {}

	public String insertTime(SimpleTextView body, long position, String format, boolean flag, boolean update,
			AttributeSet2 att) {
		return null;
	}

	public void insertToc(SimpleTextView body, long startOffset, long endOffset, String options) {}

	@Override
	public void insertXE(SimpleTextView body, Object options) {}

	public void jumpToNote(SimpleTextView body, int index) {}

	@Override
	public void jumpToNote(SimpleTextView body, boolean up) {}

	@Override
	public void lockFields(SimpleTextView body, long startOffset, long endOffset, boolean lock) {}

	@Override
	public abstract void mergeFTCell(SimpleTextView body);

	public void mergeForm(SimpleTextView body, Object arg) {}

	public void moveField(SimpleTextView body, long position, int delta) {}

	public void nextComment(SimpleTextView body, long position) {}

	public void nextError(SimpleTextView body) {}

	public abstract void numberContinue(SimpleTextView body);

	public abstract void numberRestart(SimpleTextView body);

	@Override
	public abstract void openHyperlink(SimpleTextView body);

	/**
	 * Abstract range form of openHyperlink returning whether it opened. openPGHyperlink below
	 * simply returns false.
	 */
	public abstract boolean openHyperlink(SimpleTextView body, long startOffset, long endOffset);

	@Override
	public boolean openPGHyperlink(SimpleTextView body) {
		return false;
	}

	/**
	 * Abstract: opening a link from a touch MotionEvent is left entirely to the subclass.
	 */
	@Override
	public abstract boolean openWpHyperlink(SimpleTextView body, MotionEvent e);

	public void pasteForTable(SimpleTextView body) {}

	public void plotGrid(SimpleTextView body, Object options) {}

	public void plotGridDefault(SimpleTextView body, Object options) {}

	public void previewMagnifier(SimpleTextView body, boolean isClicked) {}

	public void previewModel(SimpleTextView body, boolean value) {}

	public void previousComment(SimpleTextView body, long position) {}

	public void printFormatInfo(SimpleTextView body) {}

	@Override
	public void promoteDeomote(SimpleTextView body, boolean double_click) {} //提升和降级（含双击）

	public void reduceIndent(SimpleTextView body, long[] dot, boolean proHead) {}

	/**
	 * Abstract four-argument reduceIndent with recordOp. The three-argument form above is empty
	 * and does not delegate.
	 */
	@Override
	public abstract void reduceIndent(SimpleTextView body, long[] dot, boolean proHead, boolean recordOp);

	public void refreshAll(SimpleTextView body) {}

	public void refreshQuery(SimpleTextView body) {}

	public void refreshResultForFt(SimpleTextView body) {}

	public void refuseAllShowTrack(SimpleTextView body) {}

	/**
	 * The table resizing actions for cells, columns, rows and whole table are abstract and carry
	 * the target Table, cells or rows explicitly.
	 */
	@Override
	public abstract void rejustCellsWidth(SimpleTextView body, Table table, TableCell[] cells, float rowWidth,
			boolean isShiftDown, boolean apply);

	@Override
	public abstract void rejustColumnWidth(SimpleTextView body, TableCell cell, float columnWidth, boolean apply,
			boolean double_click);

	@Override
	public abstract void rejustRowHeight(SimpleTextView body, TableRow row, float newHeight);

	@Override
	public abstract void rejustTableSize(SimpleTextView body, float newWidth, float newHeight, float[] rowRate,
			float[] columnRate, Table table);

	/**
	 * Cell, column, row and table removal are all abstract.
	 */
	@Override
	public abstract void removeFTCell(SimpleTextView body, boolean delete);

	@Override
	public abstract void removeFTColumn(SimpleTextView body);

	@Override
	public abstract void removeFTRow(SimpleTextView body);

	@Override
	public abstract void removeFTTable(SimpleTextView body);

	public void removeField(SimpleTextView body, long position) {}

	@Override
	public abstract void removeHyperlink(SimpleTextView body);

	/**
	 * Abstract range form of removeHyperlink alongside the selection-based interface form.
	 */
	public abstract void removeHyperlink(SimpleTextView body, long startOffset, long endOffset);

	public void renameDocField(SimpleTextView body, Object options) {}

	public void replacSTWordOrSentence(SimpleTextView body, String text, int type) {}

	@Override
	public void replaceWordOrSentence(SimpleTextView body, String text, int type) {}

	public void resetFormField(SimpleTextView body) {}

	public void rightMenuCollapse(SimpleTextView body) {}

	public void rightMenuExpand(SimpleTextView body) {}

	public void ruler(SimpleTextView body, Object options) {}

	public void saveBeanFontAttr(SimpleTextView body, Object options) {}

	public void saveBordersAndShadeAttr(SimpleTextView body, Object options) {}

	/**
	 * Returns false, reporting that nothing was saved.
	 */
	public boolean saveFormatInfo(SimpleTextView body) {
		return false;
	}

	/**
	 * Abstract selection up to endOffset; no default range is chosen here.
	 */
	public abstract void selectAll(SimpleTextView body, long endOffset);

	@Override
	public void selectFTTable(SimpleTextView body, int type) {} //选择单元格

	public void selectResembleFormat(SimpleTextView body) {} //选择相似格式

	/**
	 * Applies sa to the ranges in dot through the document's AWHandler instead of writing leaf
	 * attributes directly. The caret shortcut, range layout and type split match
	 * setLeafAttributes. Unlike setLeafAttributes, it has no paragraph-mark extension, and each
	 * range is passed to handler.setAdjustWidthLeafAttr with the fixed argument 2.
	 */
	public void setAdjustWidthLeafAttributes(SimpleTextView body, long[] dot, AttributeSet2 sa) {
		// ranges begins as the caller's array and is replaced only when splitting yields pieces.
		// Elements of dot are never written.
		long[] ranges = dot;
		// View events stay stopped until the matching startViewEvent. Both exit paths, including
		// the caret early return, restart them, and any new return must do so too.
		body.stopViewEvent();
		Document2 document = body.getDocument();
		// Handler 21 is cast to AWHandler before any attribute changes. A handler of another type
		// throws ClassCastException at this point.
		AWHandler handler = (AWHandler) document.getHandler(21);
		// dot holds a count at index 0 and start/end pairs from index 2, so n ranges need at least
		// 2n+2 elements. For n = 2 the pairs are at [2,3] and [4,5] and the length must be 6 or
		// more. A null or shorter array goes to the selection-start branch.
		if (dot != null && dot.length >= dot[0] * 2L + 2L) {
			// a single caret position: apply as input attributes
			if (dot[0] == 1L && dot[2] == dot[3]) {
				long offset = dot[2];
				// The cast requires sa to be an ESimpleAttributeSet; any other AttributeSet2 type
				// throws ClassCastException.
				body.setInputAttrbutes((ESimpleAttributeSet) sa);
				// When the caret is the last position of its paragraph, the one character there
				// also receives sa, not only the typing attributes. For example, with a paragraph
				// ending at 16 and the caret at 15, 16 == 15 + 1 holds.
				if (document.getParagraph(offset).getEndOffset(document) == 1L + offset) {
					TextControl.setRangeAttributes(body, offset, 1L, sa);
				}
				body.startViewEvent();
				return;
			}
			// TextControl.splitRanges may break the ranges into typed pieces. If it returns null
			// or an empty first row, the original dot ranges are used without types and every
			// range receives sa unchanged.
			long[][] split = TextControl.splitRanges(body, sa, dot);
			long[] rangeTypes = null;
			if (split != null && split[0].length > 0) {
				ranges = split[0];
				rangeTypes = split[1];
			}
			// Two variants are built from sa. baseSet comes from TextControl.createAttributeSet
			// and loses attribute 107. otherSet comes from baseSet.copyAttributes(), taken before
			// that removal, and then drops 106 and -58.
			ESimpleAttributeSet baseSet = TextControl.createAttributeSet(document, sa);
			ESimpleAttributeSet otherSet = baseSet.copyAttributes();
			baseSet.removeAttribute(107);
			otherSet.removeAttribute(106);
			otherSet.removeAttribute(-58);
			// firstStart is the first range's start, and lastEnd is read at index count*2+1 (5 for
			// two ranges). Both feed the area comparison after the loop.
			long firstStart = ranges[2];
			long lastEnd = ranges[(int) ranges[0] * 2 + 1];
			// Ranges are visited from last to first. Range i reads indexes 2i and 2i+1 of ranges
			// and entry i-1 of rangeTypes.
			for (int i = (int) ranges[0]; i > 0; i--) {
				int index = i * 2;
				long start = ranges[index];
				long end = ranges[index + 1];
				document.getAreaEndOffset(start);
				AttributeSet2 attrs;
				// With no type list, or type 0, sa is used as given. Type 1 uses baseSet, type 2
				// uses otherSet, and any other type leaves the range unchanged.
				if (rangeTypes != null) {
					int typeIndex = i - 1;
					if (rangeTypes[typeIndex] != 0L) {
						if (rangeTypes[typeIndex] == 1L) {
							// Type 1 is applied here and then skips the shared call at the loop
							// end, so the range is not written a second time with other
							// attributes.
							handler.setAdjustWidthLeafAttr(body, baseSet, start, end, 2);
							continue;
						}
						if (rangeTypes[typeIndex] != 2L) {
							continue;
						}
						attrs = otherSet;
					} else {
						attrs = sa;
					}
				} else {
					attrs = sa;
				}
				handler.setAdjustWidthLeafAttr(body, attrs, start, end, 2);
			}
			// areaEnd is the last offset of the area that holds the first range's start. compare
			// is -1, 0 or 1 as lastEnd lies before, at or after it.
			long areaEnd = document.getAreaEndOffset(firstStart) - 1L;
			int compare = lastEnd < areaEnd ? -1 : lastEnd == areaEnd ? 0 : 1;
		} else {
			// Without a usable range array, the current selection start is treated as the caret.
			// sa becomes the input attributes and, when that position is the last of its
			// paragraph, is also set on that one character.
			long selectionStart = body.getSelectionStart();
			body.setInputAttrbutes((ESimpleAttributeSet) sa);
			if (document.getParagraph(selectionStart).getEndOffset(document) == selectionStart + 1L) {
				TextControl.setRangeAttributes(body, selectionStart, 1L, sa);
			}
		}
		// Restarts the view events stopped on entry; reached by every path except the caret early
		// return, which restarts them itself.
		body.startViewEvent();
	}

	public void setAutoCaption(SimpleTextView body, Object obj) {}

	public Object setBeanStyleProperty(SimpleTextView body, int beanType, Object result) { //样式设置对话框属性设置
		return null;
	}

	public void setCellTextAlignment(SimpleTextView body, Table table, byte align_h, byte align_v, int action) {}

	public void setChecked(SimpleTextView body, Field field) {} //设置单选按钮被选定

	public void setDefaultValue(SimpleTextView body, Object defaultValue) {}

	public void setDocField(SimpleTextView body, Object options) {}

	@Override
	public void setExpandCollapse(SimpleTextView body, long[] dot, boolean expand) {} //扩展或折叠组内容

	@Override
	public abstract void setFontEffect(SimpleTextView body, int effectType, boolean flag);

	/**
	 * Writes character attributes sa into each range of dot through document.setLeafAttributes
	 * with length end - start. It uses the same caret shortcut, range layout and type split as
	 * setAdjustWidthLeafAttributes. A true isdel turns off the paragraph-mark extension in the
	 * loop.
	 */
	@Override
	public void setLeafAttributes(SimpleTextView body, long[] dot, AttributeSet2 sa, boolean isdel) {
		long[] ranges = dot;
		body.stopViewEvent();
		Document2 document = body.getDocument();
		// Same guard as setAdjustWidthLeafAttributes: count at dot[0], pairs from index 2, and at
		// least 2·count+2 elements, otherwise the selection-start branch runs.
		if (dot != null && dot.length >= dot[0] * 2L + 2L) {
			// a single caret position: apply as input attributes
			if (dot[0] == 1L && dot[2] == dot[3]) {
				long offset = dot[2];
				body.setInputAttrbutes((ESimpleAttributeSet) sa);
				if (document.getParagraph(offset).getEndOffset(document) == 1L + offset) {
					TextControl.setRangeAttributes(body, offset, 1L, sa);
				}
				body.startViewEvent();
				return;
			}
			// If splitting gives null or no pieces, rangeTypes stays null and every range receives
			// sa as passed in.
			long[][] split = TextControl.splitRanges(body, sa, dot);
			long[] rangeTypes = null;
			if (split != null && split[0].length > 0) {
				ranges = split[0];
				rangeTypes = split[1];
			}
			// baseSet without 107 and otherSet without 106 and -58 are built once and shared by
			// all ranges of this call.
			ESimpleAttributeSet baseSet = TextControl.createAttributeSet(document, sa);
			ESimpleAttributeSet otherSet = baseSet.copyAttributes();
			baseSet.removeAttribute(107);
			otherSet.removeAttribute(106);
			otherSet.removeAttribute(-58);
			long firstStart = ranges[2];
			long lastEnd = ranges[(int) ranges[0] * 2 + 1];
			// Last range first. Writing leaf attributes leaves the offsets in ranges unchanged, so
			// the order affects only the sequence of document edits.
			for (int i = (int) ranges[0]; i > 0; i--) {
				int index = i * 2;
				long start = ranges[index];
				long end = ranges[index + 1];
				// The extension runs only when isdel is false and end lies before the end of the
				// area holding start, so end is never pushed to or past that area end.
				if (!isdel && end < document.getAreaEndOffset(start)) {
					// a whole paragraph is selected: include its paragraph mark
					Element2 paragraph = document.getParagraph(end - 1L);
					// The paragraph is found from end - 1, and the range must cover it exactly
					// minus its last character. For a paragraph spanning [20, 31), the range [20,
					// 30) matches and end becomes 31, while [21, 30) or [20, 29) stay as they are.
					if (start == paragraph.getStartOffset(document) && end == paragraph.getEndOffset(document) - 1L) {
						end += 1L;
					}
				}
				AttributeSet2 attrs;
				if (rangeTypes != null) {
					int typeIndex = i - 1;
					if (rangeTypes[typeIndex] != 0L) {
						if (rangeTypes[typeIndex] == 1L) {
							// Type 1 pieces receive baseSet and continue, so the shared write at
							// the end of the loop is not applied on top.
							document.setLeafAttributes(start, end - start, baseSet);
							continue;
						}
						if (rangeTypes[typeIndex] != 2L) {
							continue;
						}
						attrs = otherSet;
					} else {
						attrs = sa;
					}
				} else {
					attrs = sa;
				}
				// The length is end - start after any extension, so an extended whole-paragraph
				// range writes one extra character.
				document.setLeafAttributes(start, end - start, attrs);
			}
			long areaEnd = document.getAreaEndOffset(firstStart) - 1L;
			int compare = lastEnd < areaEnd ? -1 : lastEnd == areaEnd ? 0 : 1;
		} else {
			long selectionStart = body.getSelectionStart();
			// Fallback when dot is null or too short: the selection start gets sa as input
			// attributes, plus the single-character write when it ends its paragraph.
			body.setInputAttrbutes((ESimpleAttributeSet) sa);
			if (document.getParagraph(selectionStart).getEndOffset(document) == selectionStart + 1L) {
				TextControl.setRangeAttributes(body, selectionStart, 1L, sa);
			}
		}
		body.startViewEvent();
	}

	/**
	 * Applies paragraph attributes sa to each range of dot, last range first, with no caret
	 * shortcut and no type split.
	 */
	@Override
	public void setParagraphAttributes(SimpleTextView body, long[] dot, AttributeSet2 sa) {
		body.stopViewEvent();
		Document2 document = body.getDocument();
		if (dot != null && dot.length >= dot[0] * 2L + 2L) {
			for (int i = (int) dot[0]; i > 0; i--) {
				int index = i * 2;
				long start = dot[index];
				// The length is at least 1, so an empty range such as [40, 40] still gives length
				// 1 and reaches the paragraph at offset 40, while [40, 55] gives 15.
				document.setParagraphAttributes(start, Math.max(1L, dot[index + 1] - start), sa);
			}
		} else {
			// Without a usable range array the caret's dot offset is used with length 1.
			// setSectionAttributes uses the selection start instead.
			document.setParagraphAttributes(body.getCaret().getDotOffset(), 1L, sa);
		}
		body.startViewEvent();
	}

	/**
	 * Same loop and guard as setParagraphAttributes, but writes section attributes through
	 * document.setSectionAttributes.
	 */
	public void setSectionAttributes(SimpleTextView body, long[] dot, AttributeSet2 sa) {
		body.stopViewEvent();
		Document2 document = body.getDocument();
		if (dot != null && dot.length >= dot[0] * 2L + 2L) {
			for (int i = (int) dot[0]; i > 0; i--) {
				int index = i * 2;
				long start = dot[index];
				// Math.max keeps the length at least 1 for empty ranges, so an empty range still
				// addresses the section at its start.
				document.setSectionAttributes(start, Math.max(1L, dot[index + 1] - start), sa);
			}
		} else {
			// Fallback targets the selection start with length 1, not the caret dot offset used by
			// setParagraphAttributes.
			document.setSectionAttributes(body.getSelectionStart(), 1L, sa);
		}
		body.startViewEvent();
	}

	/**
	 * For each shape whose data is a TextObject, applies sa to that object's whole text span.
	 * actionType 0 sets leaf attributes, 1 paragraph attributes, 2 a leaf style and 3 a paragraph
	 * style; any other value changes nothing. After the loop, view is cast to SimpleTextView and
	 * repainted once, so view must be a SimpleTextView.
	 */
	@Override
	public void setSelectTextObject(View view, ShapeObject[] shapeAttachments, AttributeSet2 sa, int actionType) {
		// objects matches shapeAttachments by index; slots for shapes whose data is not a
		// TextObject stay null.
		TextObject[] objects = new TextObject[shapeAttachments.length];
		for (int i = 0; i < shapeAttachments.length; i++) {
			ShapeEditor data = shapeAttachments[i].getDataByPointer();
			if (data instanceof TextObject) {
				objects[i] = (TextObject) data;
				SimpleTextView eWord = objects[i].getEWord();
				// View events are stopped and restarted on each text object's own view, not on
				// view, so each shape's document gets its own stop/start pair.
				eWord.stopViewEvent();
				Document2 document = eWord.getDocument();
				long startOffset = objects[i].getStartOffset();
				long endOffset = objects[i].getEndOffset();
				// An offset of -1 at either end skips the change for that shape, but its view
				// events are still restarted below.
				if (startOffset != -1L && endOffset != -1L) {
					if (actionType == 0) {
						document.setLeafAttributes(startOffset, endOffset - startOffset, sa);
					} else if (actionType == 1) {
						document.setParagraphAttributes(startOffset, endOffset - startOffset, sa);
					} else if (actionType == 2) {
						// Styles come from sa through the document's attribute style manager via
						// getBasedStyle and are then set on the span of length endOffset -
						// startOffset.
						document.setLeafStyle(startOffset, endOffset - startOffset,
								document.getAttributeStyleManager().getBasedStyle(sa));
					} else if (actionType == 3) {
						document.setParagraphStyle(startOffset, endOffset - startOffset,
								document.getAttributeStyleManager().getBasedStyle(sa));
					}
				}
				eWord.startViewEvent();
			}
		}
		((SimpleTextView) view).repaint();
	}

	public void setSelectedDropDownItem(SimpleTextView body, Field field, int selectedIndex) {} //设置dropdown选择项

	public void setTableBorder(SimpleTextView body, int styleId) {}

	public void showAllReview(SimpleTextView body, boolean opt) {}

	@Override
	public abstract void showBall(SimpleTextView body, int typeNum);

	public void showComment(SimpleTextView body, boolean show) {}

	public void showFirstLine(SimpleTextView body) {}

	public void showFirstLine(SimpleTextView body, boolean show) {}

	public void showFormFieldShading(SimpleTextView body, boolean show) {}

	public void showFormatting(SimpleTextView body, boolean show) {}

	public void showHighLight(SimpleTextView body, boolean show) {}

	public void showInsertAndDelete(SimpleTextView body, boolean show) {}

	@Override
	public void showLevel(SimpleTextView body, int level) {}

	public void showOption(SimpleTextView body, Object options) {}

	public void showPopupWindow() {}

	public void showReview(SimpleTextView body, String userName) {}

	public void showReview(SimpleTextView body, String userName, boolean opt) {}

	@Override
	public abstract void showReviewStat(SimpleTextView body, int flag); //显示状态栏

	public void showTitle(SimpleTextView body, int mode) {}

	public void showWriteComment(SimpleTextView body, boolean show) {}

	public void sortFTTable(SimpleTextView body, Object options) {} //表格排序

	public void sortFTTableDefault(SimpleTextView body, Object options) {}

	@Override
	public abstract void splitFTCell(SimpleTextView body, int newRowNum, int columnNum, boolean proportion);

	public void splitFTTable(SimpleTextView body) {}

	public void stopInMark(SimpleTextView body) {}

	/**
	 * Returns 0 for any options until a subclass supplies a real check.
	 */
	public int styleBaseCheck(SimpleTextView body, Object options) {
		return 0;
	}

	@Override
	public abstract void switchView(SimpleTextView body, int viewmode);

	public void tableBrushAction(SimpleTextView body) {}

	@Override
	public void tableProtity(SimpleTextView body, Object options) {}

	public void tableRubberAction(SimpleTextView body) {}

	@Override
	public void tableToText(SimpleTextView body, Object options) {}

	public void textToTable(SimpleTextView body, Object options) {}

	@Override
	public abstract void titleRepeatForFT(SimpleTextView body);

	public void toolsAcceptOrRefuseTrack() {}

	public void toolsAutoCorrect() {}

	public void toolsAutoSummarize(SimpleTextView body, Object options) {}

	public void toolsCalcWordCount() {}

	public void toolsCancelProtectDoc(SimpleTextView body, Object obj) {}

	public void toolsChangeToPG() {}

	public void toolsCooperMeeting() {}

	public void toolsCooperOnline() {}

	public void toolsLanguageDictionary() {}

	public void toolsLanguageSpell() {}

	public void toolsMacroRecordMacro() {}

	public void toolsMacroRunMacro() {}

	public void toolsMailLabel(SimpleTextView body, Object options) {}

	public void toolsMailMailTemplate() {}

	public void toolsMailMerge(SimpleTextView body, Object options) {}

	public void toolsMailMergeRecipients(SimpleTextView body, String name, ActionParameter parameter, boolean flag) {}

	public void toolsMailRecipients(SimpleTextView body, Object emailAddress) {}

	public void toolsMailRecordDelimit(SimpleTextView body, Object options) {}

	public void toolsMailShowMergeBar() {}

	public void toolsOption(SimpleTextView body, Object options, int index) {}

	public void toolsProtectDoc(SimpleTextView body, Object obj) {}

	public void toolsShowTrack() {}

	public void toolsSimpleTraditionalConvert(SimpleTextView body, int type) {}

	/**
	 * The range form returns false without converting anything; the selection form above is an
	 * empty no-op.
	 */
	public boolean toolsSimpleTraditionalConvert(SimpleTextView body, int type, long[] dot) {
		return false;
	}

	public void toolsSpell(SimpleTextView body) {}

	public void toolsVisaAddVisa() {}

	public void toolsVisaDocProperty() {}

	public void toolsVisaEncryptDoc() {}

	public void toolsVisaReceiverManage() {}

	public void toolsmacroMacroEditer() {}

	@Override
	public void unlinkFields(SimpleTextView body, long startOffset, long endOffset) {}

	public void updateAll(SimpleTextView body) {}

	/**
	 * Both updateField overloads return false, so by default no update is reported for the
	 * selection or for an explicit range.
	 */
	public boolean updateField(SimpleTextView body) {
		return false;
	}

	public boolean updateField(SimpleTextView body, long startOffset, long endOffset) {
		return false;
	}

	public void updateIndex(SimpleTextView body) {}

	public void updateLink(SimpleTextView body) {}

	public void updateMenuToolbarStatus(SimpleTextView body) {}

	public void updatePageNumber(SimpleTextView body) {}

	public void updateToc(SimpleTextView body) {}

	public void viewDocStru(SimpleTextView body) {}

	public void viewEditBar() {}

	public void viewFormatInfo(SimpleTextView body) {}

	public void viewFullScreen(SimpleTextView body, SimpleTextView childBody, boolean open) {}

	public void viewGridLine(SimpleTextView body, boolean showGridLine) {}

	/**
	 * The header/footer view has two abstract overloads, one taking an int type and one a boolean,
	 * and a subclass must implement both.
	 */
	@Override
	public abstract void viewPageHeaderAndFooter(SimpleTextView body, int type);

	@Override
	public abstract void viewPageHeaderAndFooter(SimpleTextView body, boolean showHeader);

	public void viewParaSign() {}

	public void viewParagraphMark(SimpleTextView body, boolean show) {}

	public void viewRuler(SimpleTextView body, boolean enable) {}

	public void viewRuler(SimpleTextView body, boolean horizontal, int pos) {}

	public void viewSign(SimpleTextView body, boolean display) {}

	public void viewStatusBar(SimpleTextView body, boolean open) {}

	public void viewWPOutLineView(SimpleTextView body) {}

	public void viewWPPageView(SimpleTextView body) {}

	public void viewZoom(SimpleTextView body) {}

	/**
	 * Default ignores both the split flag and the position at which the pane would be split.
	 */
	public void windowSplitPane(SimpleTextView body, boolean split, float position) {}

	public void zoomFormatView(SimpleTextView body, Object options) {}
}
