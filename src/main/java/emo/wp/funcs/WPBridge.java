/*
 * Implements the WordPageHelper callbacks for the word-processing module by forwarding each call
 * to a static utility or to a handler fetched from the document. Handler-based methods look the
 * handler up with Document2.getHandler and a fixed index, then cast it to a concrete handler
 * class, so each index must map to that class or a ClassCastException follows. Some methods are
 * empty or return fixed values and so have no effect. The class keeps no fields; any state lives
 * in the helpers it calls.
 */
package emo.wp.funcs;

import app.editor.control.DocumentHolder;
import app.editor.control.WordPageHelper;
import app.editor2.ViewMarker;
import doc.model.api.Document2;
import doc.model.api.DocumentMetadata;
import doc.model.api.Element2;
import layout.view.LayoutView;
import emo.wp.control.LinkRangeView;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;
import app.solid.SolidLinkUtils;
import app.solid.ListLevel;
import app.layout.BorderUtil;
import app.layout.PageLayoutView;
import app.layout.SelectionHelper;
import app.layout.SimpleRootView;
import emo.pg.dialog.ListUtil;
import app.layout.BorderAttrUtil;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;

import emo.commonkit.caption.HyperLink;
import app.commonobj.style.TextAttribute2;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.simpletext.model.undo.UndoEdit2;
import emo.file.formatinfo.FormatInfoHelper;
import emo.graphics.function.GraphicsMediator;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.ClipItem;
import emo.wp.control.CommentEditor;
import emo.wp.control.EWord;
import emo.wp.control.SelectionOps;
import emo.wp.control.SolidLinkUtil;
import emo.wp.control.TextStyleControl;
import emo.wp.control.WPClipManager;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.list.BNUtility;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPClipHelper;
import emo.wp.model.WPClipItemInfo;
import emo.wp.pastelink.PasteLinkHelper;
import emo.wp.tools.dialogaction.DialogAction;

import java.util.ArrayList;
import java.util.List;

public class WPBridge implements WordPageHelper
{
	public void updateForSS(Document2 doc)
	{
		FUtilities.updateForSS(doc);
	}
	
	@Override
	public void updateDateAndTimeForSS(Document2 doc)
	{
		FUtilities.updateDateAndTime(doc);
	}
	
	

	@Override
	public LayoutView getLineViewForPG(SimpleTextView view, long position,boolean isEnd)
	{
		return BorderUtil.getLineView(view, position, isEnd);
	}

	@Override
	public void adjustListTextRangeForSS(ComposeElement paraElem, Document2 doc)
	{
		BNUtility.adjustListTextRange(paraElem, doc);
	}

	@Override
	public int getViewDirection(ShapeObject so)
	{
		return WPShapeUtil.getViewDirection(so);
	}

	@Override
	public boolean isDefaultHF(Document2 doc, Element2 docPage)
	{
		return TextUtils2.canEditHeader(doc, docPage);
	}
	
	@Override
	public int findNoteSortIndex(Document2 doc, long start, long end)
	{
		return TextUtils2.countNotes(doc, start, end);
	}

	public long adjustOffsetForGraphics(Document2 doc, long pos)
	{
		return WPShapeUtil.adjustOffset(doc, pos);
	}

	/**
	 * Returns false without reading either sheet.
	 */
	public boolean saveFormatInfo(DoorsSheet wkBook, DoorsSheet docBook)
	{
		return false;
	}

    /**
     * Number formats 23 and -1 go to the bullet setting and every other value goes to the number
     * setting. The handler at index 5 must be a ListHandler.
     */
    public void setBNDialogData(ListLevel levelStyle, Document2 doc) {

		ListHandler bn = (ListHandler)doc.getHandler(5);
		byte numberFormat = levelStyle.getNumberFormat();
		if (numberFormat == 23 || numberFormat == -1) {
			bn.setBulletSetting(levelStyle);
		}else
		bn.setNumberSetting(levelStyle);
	}

	@Override
	public void createBookmarkForDestdoc(HyperLink hl, DoorsSheet docBook)
	{
		HyperlinkHandler.createBookmarkForDestdoc(hl, docBook);
	}

	@Override
	public void setHlightState(boolean hastyle){
		TextStyleControl.setQuickMode(hastyle);
	}

	public void turnOnCheckAsType(boolean isAutoBegin,int checkType) {
		EWord.turnOnCheckAsType(isAutoBegin,checkType);
	}

	public void resetOnTimeCheckOption(int option) {
		EWord.resetOnTimeCheckOption(option);
	}

    /**
     * Uses the handler at index 3 as a CommentHandler; getWordCommentsForPG and hasCommentForPg
     * rely on the same index and cast.
     */
    public void sizeCommentForOption(Document2 doc, LayoutView pageView) {
		((CommentHandler)doc.getHandler(3)).sizeComment(pageView);
    }

	@Override
	public void resetFontSizeForGraphics(ShapeObject so)
	{
		CommentEditor.resetFontSize(so);
	}

	public void changeObjectAttr(ShapeObject smartart, boolean isFireEvent, boolean isFireUndo)
	{
		WPShapeUtil.changeObjectAttr(smartart, isFireEvent, isFireUndo);
	}

	@Override
	public ShapeObject[] getWordCommentsForPG(Document2 doc, long startOffset, long endOffset)
	{
		return ((CommentHandler)(doc.getHandler(3))).getWordComments(startOffset, endOffset);
	}
	
	@Override
	public boolean hasCommentForPg(Document2 doc, long from, long end)
	{
		return ((CommentHandler)(doc.getHandler(3))).hasComment(from, end);
	}

	@Override
	public boolean hasAutoshape(Document2 doc, long from, long end)
	{
		return FUtilities.hasAutoshape(doc, from, end);
	}
	
	/**
	 * Copy and paste use different helpers: copy relinks through SolidLinkUtils, while paste
	 * copies the link structure through SolidLinkUtil.
	 */
	@Override
	public void copyForSolidObjectLink(ShapeObject[] originShapes, ShapeObject[] viewShapes){
		SolidLinkUtils.relinkSolids(originShapes, viewShapes);
	}
	
	@Override
	public void pasteForSolidObjectLink(ShapeObject[] originShapes,ShapeObject[] viewShapes){
		SolidLinkUtil.copyLinkStructure(originShapes, viewShapes);
	}

	@Override
	public boolean isInSamePageForGraphics(SimpleTextView view,	long symbolPos, Point2D symRect) {
		
		return WPShapeUtil.isInSamePage(view, symbolPos, symRect);
	}

	@Override
	public Rectangle getObjectPageRectForGraphics(
			ShapeObject obj, EditHandler objectHandler) {

		return WPShapeUtil.getObjectPageRect(obj, objectHandler);
	}

	public int getPageCount(SimpleTextView stv) {
		
		return BorderUtil.getPageCount(stv);
	}

	@Override
	public Rectangle getPageRectForGraphics(float x, float y, Rectangle rect,
			SimpleTextView stv) {
		return BorderUtil.getPageRect(x, y, rect, stv);
	}

	public int getPageIndexForGraphics(long pos, boolean isSearchBackWard, SimpleTextView stv) {
		
		return BorderUtil.getPageIndex(pos, isSearchBackWard, stv);
	}

	public LayoutView getLineViewForGraphics(SimpleTextView stv,
			LayoutView paragraphView, long pos, boolean isBackward) {
		// The paragraph view is cast to SimpleRootView, so any other LayoutView type throws
		// ClassCastException.
		return BorderUtil.getLineViewInParagraph(stv, (SimpleRootView) paragraphView, pos, isBackward);
	}

	@Override
	public LayoutView getPageViewForGraphics(SimpleTextView stv, long start, boolean includeHF) {
		
		return BorderUtil.getPageView(stv, start, includeHF);				
	}

	public boolean hasObjectsInEditorForGraphics(
			ShapeObject runOrControl) {
		return FUtilities.hasObjectsInEditor(runOrControl);
	}

	@Override
	public Object getPlaceHolderText(ListLevel levelStyle, boolean isSearchAddStyle) {
		
		return ListUtil.getPlaceHolderText(levelStyle, isSearchAddStyle);
	}

	/**
	 * Fills the caller's rectangle in place and returns that same instance; the hide-blank variant
	 * below makes exactly the same call.
	 */
	public Rectangle getPageRectForGraphics(long pos, boolean checkHF, Rectangle hitTestRect, SimpleTextView stv) {
		
		BorderUtil.fillPageRect(pos, checkHF, hitTestRect, stv);
		return hitTestRect;
	}

	public Rectangle getPageRectForHideBlankForGraphics(long pos, boolean checkHF, Rectangle hitTestRect, SimpleTextView stv) {
		
		BorderUtil.fillPageRect(pos, checkHF, hitTestRect, stv);
		return hitTestRect;
	}

	/**
	 * The caption handler comes from the view's own document at index 16, not from a document
	 * passed in.
	 */
	public void insertAutoCaptionForGraphics(SimpleTextView stv, ShapeObject[] shapes) {
		((CaptionHandler)stv.getDocument().getHandler(16)).insertAutoCaption(stv, shapes);
		
	}

	/**
	 * The mediator must be a WPShapeMediator, or the cast throws.
	 */
	public boolean isInSamePageForGraphics(GraphicsMediator gm, ShapeObject[] shapes) {
		
		return WPShapeUtil.isInSamePage((WPShapeMediator) gm, shapes);		
		
	}

	@Override
	public Point2D getPagePointForGraphics(SimpleTextView stv, Point pt) {
		
		return WPShapeUtil.getPagePoint(stv, pt);
	}

	@Override
	public Point2D getPagePointForGraphics(SimpleTextView stv, long pos) {
		
		return WPShapeUtil.getPagePoint(stv, pos);
	}

	@Override
	public boolean hasHF(Document2 doc, long pos) {
		
		return TextUtils2.isHeaderRange(doc, pos);
		
	}

	public SimpleTextView createWP_PageView(Document2 doc) {
		return SelectionOps.createPageView(doc);
	}

	public LayoutView getPage(LayoutView lv, int pageIndex) {
		
		// Assumes lv is a PageLayoutView; the cast fails for any other view.
		return ((PageLayoutView)lv).getPage(pageIndex);
	}

	public String[] getAllBookmarks(Document2 doc) {
		
		return FUtilities.getAllBookmarks(doc);
	}

	public String getBookmarkValue(Document2 doc, String key) {
		
		return FUtilities.getBookmarkValue(doc, key);
	}

	@Override
	public int copyStyleForPG(Document2 doc, int listID, DocumentMetadata clip) {
		return ListHandler.copyStyle(doc, listID, clip);
		
	}

	@Override
	public short[] pasteStyleList(Document2 doc, DocumentMetadata clip, int baseValue, short[] styleLevels, ArrayList<Integer> styles2, ArrayList<Integer> styles3) {
		
		// Narrows clip to WPClipItemInfo and passes -1 as the extra last argument that the
		// interface method does not supply.
		return ListHandler.pasteStyleList(doc, (WPClipItemInfo)clip, baseValue, styleLevels, styles2, styles3, -1);
	}

	public void removeListNodeForBN(Document2 doc, long startPos, long endPos) {
		
		ListHandler.removeListNode(doc,  startPos, endPos);		
	}

	public TextAttribute2 getFontAttribute(STAttrStyleManager targetDoc, ListLevel levelStyle) {
		
		short[] fontAttrs = levelStyle.getFontAttributes();
		// A level with no font attributes gets an empty array, so ESimpleAttributeSet never
		// receives null.
		return BNUtility.changeFontAttribute(targetDoc, new ESimpleAttributeSet(fontAttrs != null ? fontAttrs : new short[0]));
	}

	public Object getFontAttributeForMediator(EditorController controller) {
		
		return DialogAction.getObjectCharAttributes(controller);
	}

	public long getInsertShapePosForGraphics(SimpleTextView stv, float x, float y, int mode) {
		
		return BorderUtil.getInsertShapePos(stv, x, y, mode);
	}

	public ShapeObject getCanEditObjectInLink(ShapeObject selected) {
		return SolidLinkUtil.findLeadingLink(selected);
	}

	public boolean getProtectState() {
		return TextControl.isProtected();
	}

	@Override
	public float getShapeAbsolutePosition(ShapeObject shape, int type, int context) {
		return WPShapeUtil.getShapeAbsolutePosition(shape, type, context);
	}

	public void fireViewEvent(SimpleTextView stv) {
		SelectionOps.fireViewEvent(stv);
		
	}

	public void forceViewLayout(SimpleTextView stv) {
		SelectionOps.relayout(stv);
		
	}

	public void indentForTextObject(SimpleTextView stv, boolean up_down) {
		SelectionOps.indent(stv, up_down);
		
	}

	@Override
	public boolean isSolidObjectInComment(EditorController controller, ShapeObject shape) {
		
		return WPShapeUtil.isSolidObjectInComment(controller, shape);
	}

	public boolean confirmSpentLongTime(SimpleTextView stv) {
		return FormatInfoHelper.isPageLimitExceeded(stv);
	}

	@Override
	public void paste(SimpleTextView stv, ClipItem ci, long[] dropRange) {
		// Every bridge call goes through the single shared WPClipManager.INSTANCE.
		WPClipManager.INSTANCE.paste(stv, ci, dropRange);
	}

	public UndoEdit2 pasteAttributeForSS(SimpleTextView stv, long[] dropRange, boolean pasteAll) {
		return SelectionOps.pasteAttributes(stv, dropRange, pasteAll);
	}

	@Override
	public void setPasteTextBox(ShapeObject textBox) {
		PasteLinkHelper.setLastTextBox(textBox);
	}

	@Override
	public ShapeObject getTextBoxByOffset(Document2 doc, long pos, boolean haveWrap) {
		return SolidLinkUtils.findSolidAtWithFlag(doc, pos, haveWrap);
	}

	@Override
	public void initWatermarkDlg(SimpleTextView stv, List objectList) {
		SelectionHelper.fillObjectInfo(stv, objectList);
	}

	/**
	 * Only clears PasteLinkHelper's pending views; no date value is read or changed here.
	 */
	public void prepareDateChange() {
		PasteLinkHelper.clearPendingViews();
	}

	public long insertLinkRange(Document2 doc, long pos) {
		// Inserts a paragraph break at pos through PasteLinkHelper and returns the offset it
		// reports.
		return PasteLinkHelper.insertParagraphBreak(doc, pos);
	}

	/**
	 * Empty: hyperlink editing requested through this bridge does nothing.
	 */
	public void editHyperlinkForSS(SimpleTextView stv, int pos, ViewMarker lrMarker,	EditorController editor) {
	}

	public float getDlgLocationForLinkRange(SimpleTextView stv, LayoutView page, byte dlgtype, boolean isXPostion) {
		return LinkRangeUtil.getDlgLocation(stv, page, dlgtype, isXPostion);
	}

	@Override
	public boolean selectCaret2LR(SimpleTextView stv) {
		return LinkRangeUtil.selectCaret2LR(stv);
	}

	public float dlg2View4AbsoluteForLinkRange(SimpleTextView stv, LayoutView page, float value, byte dlgtype, boolean isXPostion) {
		return LinkRangeUtil.dlg2View4Absolute(stv, page, value, dlgtype, isXPostion);
	}

	public float dlg2View4RelativeForLinkRange(LayoutView page, byte dlgtype, byte relatevieTo, boolean isXPostion) {
		return LinkRangeUtil.dlg2View4Relative(page, dlgtype, relatevieTo, isXPostion);
	}

	public LinkRangeView getCurrentLR(SimpleTextView stv) {
		return LinkRangeUtil.getCurrentLR(stv);
	}

	public SimpleTextView stopEditingComment(SimpleTextView stv, int comCount) {
		return FUtilities.stopEditingComment(stv, comCount);
	}

	@Override
	public DocumentHolder createHandler(int type, Document2 doc) {
		return FUtilities.createHandler(type, doc);
	}

	public void insertStringLinkRangeForSSPreView(Document2 doc, long start, int flag, int offset, short[] data, int style, int valueOffset, boolean isAdd) {
		TextUtils2.insertPlaceholders(doc, start, flag, offset, data, style, valueOffset, isAdd);
	}

	@Override
	public boolean updateForSS(Document2 doc, int[] flagData) {
		// Field refresh uses the handler at index 4 as a FieldHandler and returns its result
		// unchanged.
		return ((FieldHandler)doc.getHandler(4)).update(flagData);
	}

	public void insertSymbol(SimpleTextView tv, String name, String fontName,boolean isFireUndo) {
		DialogAction.insertSymbol(tv, name, fontName, isFireUndo);
	}

	/**
	 * Empty: no data source is moved between the workbooks.
	 */
	@Override
	public void updateDateSource4Import(DoorsWorkbook oldWorkBook, DoorsWorkbook newWorkBook, int[] clipGroup, int[] pastData) {
	}

	@Override
	public void startViewEventForPasteLink() {
		// Flushes the views that PasteLinkHelper holds pending, the counterpart of the clear done
		// in prepareDateChange.
		PasteLinkHelper.flushPendingViews();
	}

	/**
	 * The style-pane and style-type methods are stubs: the pane always reports disabled, the type
	 * is always null, and the setters and openListDialogForToolbar discard their arguments.
	 */
	public boolean isStylePaneEnabled() {
		return false;
	}

	public void openListDialogForToolbar(int bn, int type) {
	}

	public void setStylePaneEnabled(boolean selected) {
	}

	public String getStyleType() {
		return null;
	}

	public void setStyleType(String style) {
	}

	public long changeAutoShapeOffset(SimpleTextView view, long autoShapeOffset) {
		return BorderAttrUtil.changeAutoShapeOffset(view, autoShapeOffset);
	}

	@Override
	public void setFireViewEventForPasteLink(boolean isFireViewEvent) {
		// Inverts the flag: enabling view events turns suppression off, and disabling them turns
		// it on.
		PasteLinkHelper.setSuppressed(!isFireViewEvent);
	}

	@Override
	public void htmlToWP(DoorsWorkbook workbook, ClipItem clip_item, long dropRange, long end) {
		WPClipHelper.copyToClip(workbook, clip_item, dropRange, end);
	}

	/**
	 * Empty: no font attribute is applied to the range here.
	 */
	public void formatFont(SimpleTextView stv, long position, long end, TextAttribute2 ta, boolean addStyle) {
	}
}
