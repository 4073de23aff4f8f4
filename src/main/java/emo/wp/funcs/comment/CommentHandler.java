package emo.wp.funcs.comment;

import doc.model.api.DocumentMetadata;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.control.SimpleTextView;
import app.util.AwManager;
import emo.simpletext.model.ElementUtil2;
import emo.simpletext.model.ElementUtil;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Rectangle;

import doc.model.api.AttributeSet2;
import emo.wp.model.WPClipItemInfo;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.PositionTracker;

import layout.view.LayoutRoot;
import app.layout.LineLayoutView;
import com.android.java.awt.Point;
import layout.view.FloatRectangle;
import layout.view.LayoutView;

import emo.commonkit.ClassFactory;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.font.GraphicsContext;
import emo.doors.SharedAttrLib;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.graphics.GraphicsEditView;
import emo.graphics.function.ShapeHandleUtil;
import emo.main.MainApp;
import emo.wp.control.EWord;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.Text;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.BalloonControl;
import emo.wp.control.TextObject;
import emo.wp.control.WPControlUtil;
import emo.wp.funcs.AbstractHandler;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.autocorrect.AutoCorrectHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.funcs.wpshape.WPShapeModel;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.RevisionAttrHandler;
import emo.wp.model.RevisionFinder;
import emo.wp.model.WPStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.view.BalloonLayout;
import app.layout.Paintable;
import app.layout.PageView2;
import app.layout.NavigatorHub;
import app.layout.PageLayoutView;
import app.layout.SimpleRootView;
import app.layout.RevisionState;
import app.layout.BorderUtil;
import emo.simpletext.view.TextLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import office.BalloonUtil;
import office.FContext;

import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.graphics.objects.SolidObject;

import app.table.model.Table;
import app.table.model.TableElement;
import app.table.model.TableRow;

import emo.interfacekit.table.TableUtils;
import emo.simpletext.func.field.Field;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import app.editor2.SelectionHandler;
import emo.graphics.attr.BorderAttrHelper;
import emo.simpletext.view.BaseView;
import emo.commonpg.PGRenderUtils;
import emo.interfaces.pg.Slide2;
import emo.interfaces.pg.SlideEditorHost;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

public class CommentHandler extends AbstractHandler implements ICommentHandler, Comparator{

	private static float shapeX;
	private static float shapeY;

	// balloon colors while the comment is edited
	public static final Color[] editColor = {new Color(214, 211, 214), new Color(173, 170, 255), new Color(173, 255, 255),
		new Color(173, 255, 173), new Color(255, 170, 255), new Color(255, 170, 173), new Color(255, 255, 173)};

	// balloon colors while the comment is only shown
	public static final Color[] showColor = {new Color(239, 235, 239), new Color(214, 215, 255), new Color(214, 255, 255),
		new Color(214, 255, 214), new Color(255, 215, 255), new Color(255, 215, 214), new Color(255, 255, 214)};

	private float				addWidthForBalloon;

	private boolean				isBatChCopyPaste;

	private boolean				isInWrapFT;

	private LayoutView pageView;

	private boolean start_URPCC;

	private HashMap<Integer, Object> map = new HashMap<Integer, Object>(5);

	private Document2 doc;

	private EWord mainWord;

	public CommentHandler(Document2 document){
		this.doc = document;
		mainWord = (EWord) TextControl.getManager().getEWord(document);
	}

	public static void adjustCommentHide(EWord word, Document2 document){
		int commentCount = ElementUtil.getColumnCount(word.getDocument().getAuxSheet(), 65);

		for(int i = 0; i < commentCount; i++){
			SolidObject shape = (SolidObject)ElementUtil.getObject(word.getDocument().getAuxSheet(), 65, i);
			if(shape != null){
				long startPos = document.getPosition(shape.getWpCommentStart());
				long endPos = document.getPosition(shape.getWpCommentEnd());

				ESimpleAttributeSet attSet;
				if(startPos == endPos){
					attSet = new ESimpleAttributeSet();
					if(word.getInputAttributes() != null){
						AttributeUtil.mergeAttributes(attSet, word.getInputAttributes(), document);
					}
				}else{
					long addr = endPos - 1;
					if (addr < document.getAreaStartOffset(endPos) || document.getChar(addr) == '\u0007') {
						continue;
					}
					attSet = new ESimpleAttributeSet();
					if(word.getInputAttributes() != null){
						AttributeUtil.mergeAttributes(attSet, word.getInputAttributes(), document);
					}
				}
				((WPStyleManager) document.getAttributeStyleManager()).setCommentHidden(attSet, true);
				((WPDocument)document).insertString(endPos, String.valueOf('\u0007'), attSet);
				shape.setWpCommentEnd(document.createPosition(endPos + 1, false));
			}
		}
	}

	private long adjustStartOffsetForHF(Document2 doc, LayoutView v){
		LayoutView preView = v.getPreView();
		if(preView == null){
			while (v != null && v.getType() != 7) {
				v = v.getParent();
			}
			if(v == null || v.getElement() == null){
				return 0x1000000000000000L;
			}else{
				return v.getElement().getStartOffset(doc);
			}
		}else{
			return preView.getElemEnd(doc);
		}
	}

	private long adjustStartOffsetForNN(Document2 doc, LayoutView firstLine, PageLayoutView vRoot){
		if(firstLine == null){
			return -1;
		}

		long oldStart = firstLine.getStartOffset(doc);
		LayoutView v = firstLine;
		if(v.isFrag()){
			return oldStart;
		}else{
			LayoutView v1 = null;
			int k0 = doc.getParagraphIndex0(oldStart);
			// walk back over hidden paragraphs
			while( true){
				k0 --;
				v1 = vRoot.getParagraphView(k0, oldStart);
				if(v1 == null || !v1.isHidden() || v1.getType() == 66){
					return oldStart;
				}
				LayoutView logV = v1;
				while(logV != null && logV.isHidden() && v1.getType() != 66){
					logV = logV.getPreView();
				}
				if(logV != null && ((Paintable)logV).getHiddenParaStatus() == 1){
					return oldStart;
				}
				oldStart = v1.getStartOffset(doc);
			}
		}
	}

	public static CommentHandler createCommentHandler(Document2 doc) {
		CommentHandler ch = new CommentHandler(doc);
		return ch;
	}

	private int getContainCommentType(long start, long end, SolidObject shape) {
		if (start < 0 || start > end || shape == null){
			return -1;
		}
		long commentStart = doc.getPosition(shape.getWpCommentStart());
		long commentEnd = doc.getPosition(shape.getWpCommentEnd());
		if (commentStart > commentEnd || commentStart < 0){
			return -1;
		}
		if (commentStart >= start && commentEnd <= end) {	//全部包含
			return 1;
		} else if(commentStart >= start && commentEnd > end && commentStart <= end && isBatChCopyPaste){	//临界包含
			return 2;
		}else if(commentStart < start && commentEnd <= end && commentEnd > start){	//临界相交
			return 3;
		}
		return 0;
	}

	public static long getStartInCommet(SolidObject comment){
		if(comment.getObjectType() == 23){
			TextObject object = (TextObject)comment.getDataByPointer();
			String text = object.getTextString();
			return object.getStartOffset()+text.indexOf(7)+1;
		}
		return -1;
	}

	private LayoutView getTypeView(LayoutView logcialView, int type){
		LayoutView v = logcialView;
		LayoutView v1 = v.getParent();
		while(v1 != null && v1.getType() != type){
			v = v1;
			v1 = v.getParent();
		}
		return v1;
	}

	private boolean isCommentHid(Document2 doc, WPStyleManager manager, long start, long end){
		ElementCursor lc = doc.getLeafPath(start);
		ElementCursor last = lc;
		Element2 logAttr = null;

		while(lc != null && lc.getStartOffset3() < end){
			Element2 logAttr2 = lc.getCurrent();
			if(logAttr == null){
				logAttr = lc.getOwner();
			}
			if(!manager.isHidden(logAttr2, logAttr)){
				return false;
			}
			lc = lc.next();
			if(lc != null){
				if(logAttr != lc.getOwner() && lc.getStartOffset3() < end){
					logAttr = lc.getOwner();
				}
				last = lc;
			}
		}
		ElementCursor.recycle(last);

		return true;
	}

	public static SolidObject isInCommentShape(Document2 doc, long offset) {
		if (TextControl.isShapeOffset(offset)) {
			int commentCount = ElementUtil.getColumnCount(doc.getAuxSheet(), 65);
			for (int i = 0; i < commentCount; i++) {
				SolidObject shape = (SolidObject)ElementUtil.getObject(doc.getAuxSheet(), 65, i);
				TextObject textObject = (TextObject)shape.getDataByPointer();
				ComposeElement textRange = textObject.getRange();
				long comStart = textRange.getStartOffset(doc);
				long comEnd = textRange.getEndOffset(doc);
				if (comStart<=offset && comEnd>=offset) {
					return shape;
				}
			}
		}
		return null;
	}

	public static boolean isPaintComment(SimpleTextView word, Document2 doc) {
		WPStyleManager manager = (WPStyleManager) doc.getAttributeStyleManager();
		int revisionViewMode = manager.getRevisionViewMode((AttributeSet2) doc);

		if(revisionViewMode == 1 || revisionViewMode == 3){
			return false;
		}

		boolean viewComment;
		int componentId = word.getComponentType();

		if (TextControl.isSheetType(componentId)) {
			viewComment = PGRenderUtils.getPresentationFromSheet(word.getDocument()).isShowComment();
		} else {
			viewComment = true;
		}
		if (TextControl.isWordType(componentId)) {
			int revisionViewMode1 = doc.getRevisionViewMode();
			if (revisionViewMode1 != 0 && revisionViewMode1 != 2) {
				viewComment = false;
			} else {
				viewComment = true;
			}
		}
		BalloonControl balloonInfo = (BalloonControl) TextControl.getBalloonInfo(word);
		boolean isHue = balloonInfo == null || balloonInfo.isShowBalloon();
		if(TextControl.isSheetType(componentId)){
			isHue = componentId == 8 ? false : viewComment;
		}
		if(!viewComment){
			return false;
		}

		if(isHue){
			return true;
		}else{
			return false;
		}
	}

	public SolidObject[] commentSort(boolean isDelete) {
		SolidObject[] wordComments = getWordComments();
		if (wordComments == null) {
			return null;
		}
		int count = wordComments.length;
		if (count > 0) {
			if(TextControl.isSheetType(doc.getContentType())){
				long startOffset = 0l;
				for (int i = 1; i < count; i++){
					SolidObject shape_1 = wordComments[i];
					int j = i;
					while (j > 0) {
						startOffset = getOffset(wordComments[j - 1].getWpCommentEnd(),0);
						if(startOffset <= getOffset(shape_1.getWpCommentEnd(),0)){
							break;
						}
						wordComments[j] = wordComments[j - 1];
						j--;
					}
					wordComments[j] = shape_1;
				}

				return wordComments;
			}else{

				Arrays.sort(wordComments, this);

				if (isDelete) {
					for (int i = 0; i < count; i++) {
						wordComments[i].setColumnNumber(i);
						ElementUtil.setObject(doc, doc.getAuxSheet(), 65, i, wordComments[i]);
					}
				}

				return wordComments;
			}
		}
		return null;
	}

	@Override
	public int[][] copy(Document2 doc, long start, long length, DocumentMetadata meta) {
			WPClipItemInfo copyData = (WPClipItemInfo) meta;
		if(FContext.copyDisabled){
			return null;
		}
		if(!TextControl.isSheetType(doc.getContentType())){
			if(ElementFactory.getAreaType(start) != 0){
				return null;
			}
		}
		map.clear();
		long end = start + length;
		int clipboardType1 = doc.getAuxSheet().getType();
		int commentCount = getCommentCount();

		ArrayList<String> cutList = null;
		ArrayList<WPClipItemInfo> contentList = null;
		ArrayList<String> authorList = null;
		ArrayList<Integer> dataList = null;
		ArrayList<long[]> forList = null;
		for (int i = 0; i < commentCount; i++) {
			SolidObject shape = getWordComment(i);
			int type = getContainCommentType(start, end, shape);
			if(type > 0){
				if(dataList == null){
					dataList = new ArrayList<Integer>();
					contentList = new ArrayList<WPClipItemInfo>();
					authorList = new ArrayList<String>();
					cutList = new ArrayList<String>();
					forList = new ArrayList<long[]>();
				}
				if( type == 2){
					long tmpStart = getOffset(shape.getWpCommentStart(), start);
					long tmpEnd = getOffset(shape.getWpCommentEnd(), start);

					// only the start lies inside: the end is fixed up when pasting
					long[] data2 = new long[4];
					data2[0] = tmpStart - start;
					data2[1] = -1;
					data2[2] = i;
					data2[3] = tmpEnd - tmpStart;
					forList.add(data2);
				}else{
					long startOffset2 = getOffset(shape.getWpCommentStart(), start);
					long endOffset2 = getOffset(shape.getWpCommentEnd(), start);

					String author = getAuthorName(shape.getWpCommentAuthor());
					String balloonData = (String)shape.getWpCommentAuthorAbb();

					int sysSheetIndex2 = AttrUtil.copyObject(doc.getAuxSheet(), 65, i, copyData.getClipBinder(), 65, -1, 268435456);

					forList.add(new long[]{startOffset2 - start, endOffset2 - start, i, endOffset2 - startOffset2});
					ShapeEditor shapeObject = shape.getDataByPointer();
					if(shapeObject != null && shapeObject instanceof TextObject){
						ComposeElement range = ((TextObject)shapeObject).getRange();
						contentList.add((WPClipItemInfo)doc.copy(copyData.getClipBinder(), range));
					}

					dataList.add(Integer.valueOf(1769472));
					dataList.add(Integer.valueOf(65));
					dataList.add(Integer.valueOf(sysSheetIndex2));

					authorList.add(author);
					cutList.add(balloonData);
				}
			}
		}

		if(dataList == null){
			return null;
		}

		int[][] offsetData = WPClipItemInfo.convertCliptoData(dataList, clipboardType1, 1);
		copyData.addCommentRoots(offsetData);

		if(forList.size()>0){
			copyData.addCommentTextObjectNodes(contentList.toArray(new WPClipItemInfo[contentList.size()]));
			copyData.setCommentAuthor(authorList.toArray(new String[authorList.size()]));
			copyData.setCommentAbbAuthor(cutList.toArray(new String[cutList.size()]));
			copyData.setCommentPostionOffs(forList.toArray(new long[forList.size()][]));
		}

		return offsetData;
	}

	@Override
	public SolidObject creatWordComment(SimpleTextView editor, long start, long end) {
		EWord word = (EWord) editor;
		start_URPCC = false;
		Document2 doc = word.getDocument();
		STAttrStyleManager manager = (WPStyleManager) doc.getAttributeStyleManager();
		AttributeSet2 startA = doc.getLeaf(start).getAttributes();
		AttributeSet2 endA = doc.getLeaf(end).getAttributes();
		if( manager.isField(startA) && manager.isField(endA)){
			Field obj = ((FieldHandler)doc.getHandler(4)).getOutsideField(start);
			if(obj != null){
				start = obj.getStartOffset(doc);
				long oEnd = obj.getEndOffset(doc);
				if(oEnd > end){
					end = oEnd;
				}
			}
		}
		if(TextControl.isWordType(word.getComponentType())){
			SolidObject shape = isInCommentShape(word, end);
			if (shape != null) {
				start = getOffset(shape.getWpCommentStart(), 0);
				end = getOffset(shape.getWpCommentEnd(), 0);
			}
		}
		long realStart = WPShapeUtil.adjustOffset(doc, start);

		long checkEnd = end > 0 ? (end - 1) : 0;
		TableElement table = TableUtils.findTableAt(checkEnd, doc);
		if(table == null || table.getEndOffset() != end){
			end = WPShapeUtil.adjustOffset(doc, end);
		}

		boolean flag = FUtilities.hasCommentOrBalloon(doc);
		long endOffset = doc.getAreaEndOffset(end);
		checkEnd = end > 0 ? end - 1 : 0;
		char endChar = doc.getChar(checkEnd);
		if (endOffset == end
				|| (end == getLineEndOffset(word, end, false) && (endChar == '\n' || endChar == '\r'))) {
			if ((end - 1) >= 0) {
				end -= 1;
			}
		}
		if (realStart != end) {
			long lastEnd = getLineEndOffset(word, end, true);
			if (end == lastEnd && (endChar == '\n' || endChar == '\r')) {
				end -= 1 ;
			}
			if ((realStart + 1) == end && end >= lastEnd) { // 尾部或起始
				end = lastEnd - 1;
			}
		}
		checkEnd = end - 1;
		checkEnd = checkEnd < 0 ? 0 : checkEnd;

		endChar = doc.getChar(checkEnd);
		char lastEndChar = doc.getChar(end);
		// step back over section breaks that follow a paragraph end
		while (end > 0 && lastEndChar == '\f'
				&& (endChar == '\n' || endChar == '\r')) {
			long max = end - 1;
			if (LinkRangeUtil.isLRPara(doc, max)) {
				break;
			}
			PageView2 view = BorderUtil.getPageView(word, checkEnd);

			if(view != null){
				NavigatorHub helper = NavigatorHub.getInstance();

				if(helper.findRevisionAt(view, checkEnd, true) != null){
					break;
				}
			}
			end -= 1;
			checkEnd = end - 1;
			checkEnd = checkEnd < 0 ? 0 : checkEnd;
			endChar = doc.getChar(checkEnd);
			lastEndChar = doc.getChar(end);
		}

		if (realStart > end) {
			realStart = end;
		}

		Table table1 = TableUtils.findTableAt(end, doc);
		if (table1 == null && end - realStart > 0) {
			table1 = TableUtils.findTableAt(end - 1, doc);
		}
		if (table1 != null && end - realStart > 0) {
			TableElement iRow = table1.getRow(end-1, doc);
			if (iRow != null && iRow.getEndOffset() == end) {
				end -= 2;
			} else if (TableUtils.isCellEnd(end, doc)) {
				end -= 1;
			}
		}

		if(TextControl.isSheetType(doc.getContentType())){
			PGRenderUtils.getPresentationFromSheet(doc).accessDoBody(doc, realStart);
		}

		ESimpleAttributeSet attr = new ESimpleAttributeSet();
		if(word.getInputAttributes() != null){
			AttributeUtil.mergeAttributes(attr, word.getInputAttributes(), doc);
		}
		manager.setCommentHidden(attr, true);
		WPDocument wpDoc = (WPDocument)doc;
		wpDoc.insertString(end, String.valueOf('\u0007'), attr);

		if(TextControl.isSheetType(doc.getContentType())){
			PGRenderUtils.getPresentationFromSheet(doc).accessDoBody(doc, realStart);
			word.startViewEvent();
		}
		int realStartPos = realStart == end && !TableUtils.isInTable(realStart, doc)
				&& TextLayout.nextCaretOffset(word, realStart, false) != realStart
				? doc.createPosition(realStart, false) : doc.createPosition(realStart, true);

		int endPos = doc.createPosition(end + 1,false);

		String authorName = SheetOptions.getUserName();
		int elementIndex = wpDoc.getTracker().getAuthorIndex(authorName);

		SolidObject wordComment = createCommentShape(word, end);
		word.getMediator().getModel().setObjectID(wordComment);

		wordComment.setWpCommentStart(realStartPos);
		wordComment.setWpCommentEnd(endPos);
		wordComment.setWpCommentTimeByPointer(System.currentTimeMillis());
		wordComment.setPageIndex(-1);
		wordComment.setWpCommentAuthor(elementIndex);
		wordComment.setWpCommentAuthorAbb(getAbbUserName());

		boolean isHFontTable = TextControl.isSheetType(doc.getContentType());
		if (isHFontTable) {
			int i = wordComment.getWpCommentAuthor();
			getCommentColor(i);
			Color color = getCommentColor(i);
			Color color1 = getColor(color, true);
			wordComment.setFillAttLib(wordComment.getFillInfo().getFillIndex(wordComment.getShareAttLib(), wordComment.getFillAttRow(),
					wordComment.getFillAttLib(), color1));
			wordComment.setLineOtherLib(wordComment.getLineInfo().getFillIndex(wordComment.getShareAttLib(), wordComment.getFillAttRow(),
					wordComment.getLineOtherLib(), color));
		}
		int oldCount = ElementUtil.getColumnCount(doc.getAuxSheet(), 65);
		int shareId = oldCount;
		wordComment.setColumnNumber(shareId);
		wordComment.setObjectID(((WPShapeModel) word.getMediator().getModel()).getObjectID());
		ElementUtil2.insertObject(doc, realStart, doc.getAuxSheet(), 65, shareId, wordComment);
		wordComment.justSave(doc.getAuxSheet().getParent().getMainSave(), doc.getAuxSheet(),
				65, shareId, false, -1);
		if ((oldCount == 0 || (!flag && FUtilities.hasCommentOrBalloon(doc)))) {
			if(word.getComponentType() == 0 ||
					word.getComponentType() == 1 ||
					word.getComponentType() == 2 ||
					word.getComponentType() == 4 ){
				doc.styleChanged(0, doc.getAreaEndOffset(realStart));
			}
		}
		ECompoundEdit ue = null;
		if (doc.getUndoFlag()) {
			ue = new CommentUndoEdit(this, wordComment, true, 1);
			doc.fireUndoableEditUpdate(ue);
		}

		setSortComment(doc, wordComment, isHFontTable);
		int viewType = word.getViewType();
		if(viewType == 0){
			layoutAll(BorderUtil.getPageView(word, end));
		}
		if(viewType != 1 && viewType != 2 && viewType != 3 && viewType != 4){
			ShapeEditor shapeObject = wordComment.getDataByPointer();

			if(isHFontTable && shapeObject instanceof TextObject)
			{
				((TextObject)shapeObject).dolayout();
			}

			editComment(word, wordComment);

			if(shapeObject instanceof TextObject)
			{
				((TextObject)shapeObject).scrollCaretVisible();
			}
		}
		if(ue != null){
			ue.end();
		}

		return wordComment;
	}

	public SolidObject createCommentShape(Document2 doc, long markPos) {
		EWord word = (EWord) TextControl.getManager().getEWord(doc);
		DoorsSheet sheet = doc.getAuxSheet();
		SolidObject shape = null;
		TextObject object;
		if (word != null) {
			shape = (SolidObject) word.getMediator().getSolidObject(23);
		} else {
			shape = (SolidObject) ClassFactory.newInstance("emo.graphics.objects.SolidObject",
					sheet, 23, 504);
		}
		object = (TextObject) shape.getDataByPointer();
		object.setNeedLayout(true);
		object.setEditorType(13);

		Text text = new Text(getDefaultTextAttr(getDocument()), String.valueOf('\n'), getDocument());

		shape.setTextAttLib(TextAttrUtil.setWordWrap(shape.getShareAttLib(), shape
				.getTextAttRow(), shape.getTextAttLib(), true));
		shape.setTextAttLib(TextAttrUtil.setAutoFit(shape.getShareAttLib(), shape
				.getTextAttRow(), shape.getTextAttLib(), true));

		LayoutView view = null;
		if (word != null) {
			view = BorderUtil.getLineView(word, markPos, false);
		}
		float width = getCommentWidth(markPos);
		float height;
		if (view == null || (height = view.getHeight()) == 0) {
			height = 17;
		}
		object.setValueNoLayout(text, 0, 0, 0);
		object.resetSizeNoLayout(width, height, (word == null ? 1 : word
				.getZoom()));

		shape.setChangeContent(false);
		shape.setSize(width, height);
		shape.setChangeContent(true);
		if(addWidthForBalloon == 0){
			addWidthForBalloon=-1;
			doc.styleChanged(0,doc.getAreaEndOffset(0));
		}
		return shape;
	}

	@Override
	public int[][] cut(Document2 doc, long start, long length, DocumentMetadata meta) {
			WPClipItemInfo clipboard = (WPClipItemInfo) meta;
		return copy(doc, start, length, clipboard);
	}

	@Override
	public void deleteComment(long start, long end, boolean canCut) {
		if(AutoCorrectHandler.isCorrecting())
			return;

		batchDeleteComments(mainWord, 2, start, end, canCut);
	}

	public void deletecommentNum(SolidObject shape) {
		TextObject textObject = (TextObject) shape.getDataByPointer();
		ComposeElement textRange = textObject.getRange();
		WPDocument doc = (WPDocument) textObject.getEWord().getDocument();

		long angleStart = textRange.getStartOffset(doc);
		long angleEnd = textRange.getEndOffset(doc);

		String tmp = textObject.getTextString();
		int bracketIndex = tmp.indexOf('[');
		long comStart = (bracketIndex > 0 ? bracketIndex + 1 : 0) + angleStart;

		for(int i=0;i<tmp.length();i++){
			if( tmp.charAt(i)=='\u0007'){
				angleEnd = angleStart+i-2;
				break;
			}
		}

		if(angleEnd >= doc.getAreaEndOffset(angleStart))
			angleEnd -=1;

		String commentName = (String) shape.getWpCommentAuthorAbb();
		if (commentName == null) {
			commentName = getAbbUserName();
		}

		boolean canEdit = doc.isCanEditByZeroFlag();
		doc.setCanEditByZeroFlag(false);
		doc.hremove(comStart, angleEnd - comStart);
		doc.setCanEditByZeroFlag(canEdit);
		if(bracketIndex <= 0){
			commentName = getCommentShapeNum();
			commentName = commentName.substring(0, commentName.length()-1);
		}
		doc.hinsertString(comStart, commentName, null);	//插入修改后用户名

		int angleSit = textObject.getTextString().indexOf(7);

		ESimpleAttributeSet setl = new ESimpleAttributeSet(new short[] {-9, 0, 0});
		doc.setLeafAttributes(angleStart, angleSit + 1, setl);
		ESimpleAttributeSet set0 = new ESimpleAttributeSet();
		((WPStyleManager) doc.getAttributeStyleManager()).setBold(set0, true);
		doc.setLeafAttributes(angleStart, angleSit, set0);
		ESimpleAttributeSet set1 = new ESimpleAttributeSet();
		((WPStyleManager) doc.getAttributeStyleManager()).setCommentHidden(set1, true);
		doc.setLeafAttributes(angleStart + angleSit, 1, set1);
		textObject.setInitCaretPosition(angleSit + 1);
	}

	@Override
	public void editComment(SimpleTextView view, long markStart, long markEnd) {
		EWord word = (EWord) view;
		int count = getCommentCount();
		int maxIndex = -1;
		long maxEnd = -1;
		long start = markStart;
		long end = markEnd;
		boolean isHFontTable = TextControl.isSheetType(word.getDocument().getContentType());
		if (start == end) {
			for (int i = 0; i < count; i++) {
				SolidObject shape = getWordComment(i);
				long tmpStart = doc.getPosition(shape.getWpCommentStart());
				long tmpEnd = doc.getPosition(shape.getWpCommentEnd());
				if (tmpStart > tmpEnd) {
					long t = tmpStart;
					tmpStart = tmpEnd;
					tmpEnd = t;
				}
				if (start >= tmpStart && start <= tmpEnd) {
					if (!isHFontTable) {
						maxIndex = i;
						break;
					}
					// 批量编辑的时候识别最后一个批注
					if (maxEnd == -1) {
						maxEnd = tmpEnd;
					}
					if (tmpEnd <= maxEnd) {
						maxIndex = i;
						maxEnd = tmpEnd;
					}
				}
			}
		} else {
			for (int i = 0; i < count; i++) {
				SolidObject shape = getWordComment(i);
				long tmpStart = doc.getPosition(shape.getWpCommentStart());
				long tmpEnd = doc.getPosition(shape.getWpCommentEnd());
				if (tmpStart <= tmpEnd) {
					long t = tmpStart;
					tmpStart = tmpEnd;
					tmpEnd = t;
				}
				if (tmpStart >= start && tmpEnd < end) {
					if (!isHFontTable) {
						maxIndex = i;
						break;
					}
					// 批量编辑的时候识别最后一个批注
					if (maxEnd == -1) {
						maxEnd = tmpStart;
					}
					if (tmpStart <= maxEnd) {
						maxIndex = i;
						maxEnd = tmpStart;
					}
				}
			}
		}

		if (maxIndex != -1) {
			SolidObject shape = getWordComment(maxIndex);
			int viewType = word.getViewType();
			if( viewType == 1 || viewType == 2 || viewType == 3 || viewType == 4){
				word.switchView(0);
				doc.styleChanged(0, doc.getAreaEndOffset(0));
			}
			RevisionAttrHandler tracker = ((WPDocument)doc).getTracker();
			if(tracker.getBalloonMode() == 1){
				((WPDocument)doc).getTracker().setBalloonMode(0);
				doc.styleChanged(0, doc.getAreaEndOffset(0));
			}

			editComment(word, shape);
		}
	}

	public SolidObject findNextComment(EWord word, long start) {
		DoorsSheet sheet = doc.getAuxSheet();
		int commentCount = ElementUtil.getColumnCount(sheet, 65);
		if(commentCount < 1){
			return null;
		}
		long tmpStart = 0;
		for(int i = 0; i < commentCount; i++){
			SolidObject shape = (SolidObject)ElementUtil.getObject(sheet, 65, i);
			tmpStart = doc.getPosition(shape.getWpCommentStart());
			if(tmpStart >= start){
				return shape;
			}
		}
		return null;
	}

	public SolidObject findPreviousComment(EWord word, long start) {
		DoorsSheet sheet = doc.getAuxSheet();
		int commentCount = ElementUtil.getColumnCount(sheet, 65);
		if(commentCount < 1){
			return null;
		}
		long tmpStart = 0;
		SolidObject shape;
		for(int i = commentCount -1; i >= 0; i--){
			shape = (SolidObject)ElementUtil.getObject(sheet, 65, i);
			tmpStart = doc.getPosition(shape.getWpCommentEnd());
			if(tmpStart <= start){
				return shape;
			}
		}
		return null;
	}

	public SolidObject[] getCommentAndTrack(EWord textEditor, long rangeStart,
			long rangeEnd) {
		int i;
		ArrayList<SolidObject> currentList = new ArrayList<SolidObject>();
		SolidObject[] commentShapes = null;
		commentShapes = getWordComments(rangeStart, rangeEnd);

		if(commentShapes != null&&commentShapes.length>0){
			for(i = 0; i < commentShapes.length; i++){
				currentList.add(commentShapes[i]);
			}
		}

		if(currentList.size()>0){
			return getSortAll((SolidObject[])currentList.toArray(new SolidObject[currentList.size()]));
		}else{
			return null;
		}
	}

	public List<Object> getCommentShow(float x, float y) {
		int commentCount = getCommentCount();
		ArrayList<Object> shapeList= new ArrayList<Object>();

		boolean isHFontTable = TextControl.isSheetType(doc.getContentType());
		if (commentCount > 0) {
			for (int i = 0; i < commentCount; i++) {
				SolidObject shape = getWordComment(i);
				Rectangle2D bound = shape.getConnectorBounds();
				if (bound.getX() <= x
						&& x <= bound.getX() + bound.getWidth()) {
					if (bound.getY() <= y
							&& y <= bound.getY() + bound.getHeight()) {
						shapeList.add(shape);
						if (!isHFontTable) {
							break;
						}
					}
				}
			}
		}
		if (isHFontTable && shapeList.size() > 0) {
			BalloonUtil.sortByOffset(shapeList, doc, 0);
			SolidObject shape = (SolidObject) shapeList.get(0);
			shapeList.clear();
			shapeList.add(shape);
		}
		return shapeList;
	}

	public SolidObject getCommentSolidObejct(SimpleTextView word, float x, float y) {
		if (word.isViewComment()) {
			float zoom = word.getZoom();

			int commentCount = getCommentCount();
			if (commentCount > 0) {
				for (int i = 0; i < commentCount; i++) {
					SolidObject sShape = getWordComment(i);
					long offset = doc.getPosition(sShape.getWpCommentEnd());
					LayoutView v = BorderUtil.getPageView(word, offset);
					if(v == null)return null;
					Rectangle2D bound = sShape.getConnectorBounds();
					float vx = (float)(bound.getX() + v.getX()) * zoom;
					float vy = (float)(bound.getY() + v.getY()) * zoom;
					if (x >= vx && y >= vy) {
						if (x < vx + bound.getWidth() * zoom && y < vy + bound.getHeight() * zoom
								&& ((WPDocument)doc).getTracker().isAuthorVisible(sShape.getWpCommentAuthor())) {
							return sShape;
						}
					}
				}
			}
		}
		return null;
	}

	public float getCommentWidth(long offset) {
		return getCommentWidth(offset, null);
	}

	public int getDefaultTextAttr(Document2 doc){
		short[] groups = new short[0];
		return ElementUtil.getAttrLib(doc).addValue(268435470, groups);
	}

	@Override
	public Document2 getDocument() {
		return doc;
	}

	public SolidObject getEditCommentShape(SimpleTextView word) {
		int count = getCommentCount();
		SolidObject shape;
		if(count > 0){
			for(int i = 0; i < count; i++){
				shape = getWordComment(i);
				if(shape.isEditing()){
					return shape;
				}
			}
		}
		return null;
	}

	public String[] getShowText(SolidObject shape, boolean hidename) {
		String timetoString = TimetoString(shape.getWpCommentTimeByPointer());
		String temp = getAuthorName(shape.getWpCommentAuthor());
		String nameAndTime;
		if (!fc124_is124Comment(temp))
			nameAndTime = temp.concat(", ").concat(timetoString);
		else
			nameAndTime = "";
		String contentText = null;
		if (hidename) {
			TextObject textObject = (TextObject) shape.getDataByPointer();
			long start = textObject.getRange().getStartOffset(textObject.getEWord().getDocument());
			long end = textObject.getRange().getEndOffset(textObject.getEWord().getDocument());
			String text = ((TextObject)shape.getDataByPointer()).getTextString();
			String num = textObject.getEWord().getDocument().getTextString(start, end-start);
			if(num!=null&&num.length()>0){
				String body = num.substring(text.indexOf(7));
				if (fc124_is124Comment(temp)){
					nameAndTime = nameAndTime.concat(new StringBuilder().append("\u6279\u6ce8:").append("\n").toString());
					contentText = body.substring(1).replace('\b', ' ').replaceAll(String.valueOf('\n'), " ")
							.replaceAll(String.valueOf('\r'), " ").replaceAll(String.valueOf('\u000b'), " ");
				}else if(body != null && body.length() > 0){
					nameAndTime = nameAndTime.concat("\n");
					contentText = "\u6279\u6ce8:" + body.replace('\b', ' ').replaceAll(String.valueOf('\n'), " ")
							.replaceAll(String.valueOf('\r'), " ").replaceAll(String.valueOf('\u000b'), " ");
				}
			}
		}

		String []shapeText = new String[2];
		shapeText[0] = nameAndTime;
		shapeText[1] = contentText;
		return shapeText;
	}

	public SolidObject[] getSortAll(SolidObject[] wordComments) {
		int count = -1;
		if (wordComments == null || (count = wordComments.length) <= 0) {
			return null;
		}

		long startOffset = 0;
		for (int i = 1; i < count; i++) {
			SolidObject shape_1 = wordComments[i];
			int j = i;
			while (j > 0) {
				startOffset = getOffset(wordComments[j - 1].getWpCommentEnd(), 0);
				if (startOffset < getOffset(shape_1.getWpCommentEnd(), 0)) {
					break;
				}
				wordComments[j] = wordComments[j - 1];
				j--;
			}
			wordComments[j] = shape_1;
		}

		return wordComments;
	}

	public SolidObject getWordComment(int index) {
		return (SolidObject) ElementUtil.getObject(doc.getAuxSheet(), 65, index);
	}

	@Override
	public SolidObject[] getWordComments() {
		int count = getCommentCount();
		if (count == 0) {
			return null;
		}
		SolidObject[] wordComments = new SolidObject[count];
		for (int i = 0; i < count; i++) {
			wordComments[i] = getWordComment(i);
		}
		return wordComments;
	}

	public boolean isContains(long start, long end, SolidObject shape) {
		long tmpStart = getOffset(shape.getWpCommentStart(), start);
		long tmpEnd = getOffset(shape.getWpCommentEnd(), start);
		if (tmpStart > tmpEnd) {
			tmpStart = tmpEnd;
		}
		if (tmpStart == tmpEnd) {
			if (end > tmpStart && start <= tmpEnd) {
				return true;
			}
		} else if (start < tmpEnd && end >= tmpEnd) {
			return true;
		}
		return false;
	}

	public boolean isShowTip(Document2 tipDoc, long offset) {
		if (ElementFactory.getAreaType(offset) == 0) {
			int commentCount = getCommentCount();
			if (commentCount > 0) {
				STAttrStyleManager manager = (WPStyleManager) tipDoc.getAttributeStyleManager();
				ESimpleAttributeSet attr = new ESimpleAttributeSet();
				for (int i = 0; i < commentCount; i++) {
					SolidObject shape = getWordComment(i);
					long tmpStart = getOffset(shape.getWpCommentStart(), offset);
					long tmpEnd = getOffset(shape.getWpCommentEnd(), offset);
					if (tmpStart <= offset && offset <= tmpEnd) {
						String time = TimetoString(shape.getWpCommentTimeByPointer());
						manager.setBold(attr, true);
						tipDoc.insertString(0, time, attr);
						tipDoc.insertString(time.length(), "\n", attr);
						String text = ((TextObject) shape.getDataByPointer()).getTextString();
						tipDoc.insertString(time.length() + 1, text, attr);
						return true;
					}
				}
			}
		}
		return false;
	}

	public void layoutAll(LayoutView view) {
		if (view == null) {
			return;
		}
		int revisionViewMode = ((WPStyleManager) doc.getAttributeStyleManager()).getRevisionViewMode((AttributeSet2) doc);
		int lastIsTable = 1;
		if (revisionViewMode != 1 && revisionViewMode != 3) {
			PageView2 page = (PageView2) view;
			List<RevisionState> trackBalloons = page.getPages();
			if ((trackBalloons == null || trackBalloons.size() == 0) && ElementUtil.getColumnCount(doc.getAuxSheet(), 65) == 0) {
				if (page.getAnnotations() != null) {
					page.setAnnotations(null);
				}
				return;
			}
			SimpleTextView container = (SimpleTextView) view.getContainer();
			List<Object> commentBalloons = page.getAnnotations();
			if (commentBalloons != null) {
				commentBalloons.clear();
			}
			BalloonInfo balloonInfo = TextControl.getBalloonInfo(container);
			int index = 0;
			if (balloonInfo == null || balloonInfo.isShowBalloon()) {
				if (commentBalloons == null) {
					commentBalloons = new ArrayList<Object>();
				}
				PageLayoutView parent = (PageLayoutView) view.getParent();
				long startOffset = page.getStartOffset(doc);
				long endOffset = page.getEndOffset(doc);
				LayoutView childView = view.getChildView();
				long rangeStart;
				long rangeEnd;
				if (childView != null) {
					LayoutView firstLine = childView.getChildView();
					rangeStart = adjustStartOffsetForNN(doc, firstLine, parent);
					LayoutView lastChild = page.getLastChild();
					if (lastChild != null) {
						LayoutView lastChild1 = lastChild.getLastChild();
						if (lastChild1 == null || lastChild1.getType() != 4) {
							lastIsTable = 0;
						}
						if (lastChild1 != null && lastChild1.getType() == 4 && lastChild1.getPreView() != null) {
							rangeEnd = lastChild1.getPreView().getEndOffset(doc);
						} else {
							rangeEnd = endOffset;
						}
						LayoutView firstChild = lastChild.getChildView();
						if (firstChild != null && firstChild.getType() == 4 && firstChild.isFrag()
								&& firstChild.getNextView() != null) {
							rangeStart = firstChild.getNextView().getStartOffset(doc);
						}
					} else {
						rangeEnd = endOffset;
						lastIsTable = 0;
					}
				} else {
					rangeStart = startOffset;
					rangeEnd = endOffset;
					lastIsTable = 0;
				}
				if (lastIsTable == 0 || rangeStart != startOffset || rangeEnd != endOffset) {
					getWordCommentsforView(commentBalloons, rangeStart, rangeEnd);
				}
				LayoutView lastChild = page.getLastChild();
				if (lastChild != null) {
					// collect comments of the cells in a table that ends the page
					LayoutView lastChild1 = lastChild.getLastChild();
					if (lastChild1 != null && lastChild1.getType() == 4) {
						for (LayoutView rowView = lastChild1.getChildView(); rowView != null
								&& rowView.getType() == 28; rowView = rowView.getNextView()) {
							for (LayoutView cellView = rowView.getChildView(); cellView != null
									&& cellView.getType() == 29; cellView = cellView.getNextView()) {
								getWordCommentsforView(commentBalloons, cellView.getStartOffset(doc),
										cellView.getEndOffset(doc));
							}
						}
					}
					LayoutView firstChild = lastChild.getChildView();
					if (firstChild != null && firstChild.getType() == 4 && firstChild.isFrag()) {
						for (LayoutView rowView = firstChild.getChildView(); rowView != null
								&& rowView.getType() == 28; rowView = rowView.getNextView()) {
							for (LayoutView cellView = rowView.getChildView(); cellView != null
									&& cellView.getType() == 29; cellView = cellView.getNextView()) {
								getWordCommentsforView(commentBalloons, cellView.getStartOffset(doc),
										cellView.getEndOffset(doc));
							}
						}
					}
				}
			}
			if (trackBalloons == null) {
				trackBalloons = new ArrayList<RevisionState>();
			}
			Object[] balloons;
			if (commentBalloons != null && commentBalloons.size() != 0) {
				balloons = new Object[commentBalloons.size() + trackBalloons.size()];
				System.arraycopy(commentBalloons.toArray(), 0, balloons, 0, commentBalloons.size());
				System.arraycopy(trackBalloons.toArray(), 0, balloons, commentBalloons.size(), trackBalloons.size());
			} else {
				balloons = trackBalloons.toArray(new Object[trackBalloons.size()]);
			}
			if (balloons != null && balloons.length != 0) {
				if (balloons.length > 0) {
					if (commentBalloons != null) {
						commentBalloons.clear();
					}
					if (trackBalloons != null) {
						trackBalloons.clear();
					}
					for (int i = 0; i < balloons.length; i++) {
						Object balloon = balloons[i];
						if (balloon instanceof SolidObject) {
							commentBalloons.add(balloon);
						} else {
							trackBalloons.add((RevisionState) balloon);
						}
					}
					page.bindPages(trackBalloons, doc);
					page.setAnnotations(commentBalloons);
				}
				if (commentBalloons != null && commentBalloons.size() > 0) {
					int size = commentBalloons.size();
					for (; index < size; index++) {
						Object balloon = commentBalloons.get(index);
						if (balloon instanceof SolidObject) {
							SolidObject shape = (SolidObject) balloon;
							shape.setRotateAngle(0.0F);
							shape.setXY(2000.0F, -1.0F);
						}
					}
				}
			}
		}
	}

	@Override
	public int nextComment(long markEnd) {
		int toCommtentIndex = getSelectedCommentIndex();
		if (toCommtentIndex == -1) {
			toCommtentIndex = findInsertAfterIndex(markEnd);
		} else
			toCommtentIndex += 1;
		return toCommtentIndex;
	}

	public void paintBackground(Graphics g, long offset, long paintEnd,
			SimpleTextView word, Document2 doc, LayoutView viewPara,
			float x, float y, float draworis) {
		if(!isPaintComment(word, doc)){
			return;
		}
		if(offset+1==paintEnd){
			char ch = doc.getChar(offset);
			if(ch=='\n' || ch=='\r'|| ch=='\u000b' || ch =='\u000f'){
				return;
			}
		}

		Rectangle shape = new Rectangle(0,0,0,0);
		float orix = viewPara.getLayoutLocation((byte) 0);
		float oriy = viewPara.getLayoutLocation((byte) 1);
		LayoutView parent = viewPara.getParent();
		while(parent != null && parent.getType() != 3){
			parent = parent.getParent();
		}
		if(parent == null){
			return;
		}
		byte orientation = (byte)parent.getDirection();
		int left = (int)((orix + x) * draworis);
		shape.x = left;
		int top = (int)((oriy + y) * draworis);
		shape.y = top;

		if(orientation != 2 && orientation != 3){
			if(orientation == 1){
				if(viewPara.getNextView() == null){
					shape.x = left;
				}
			}else if(viewPara.getPreView() == null){
				shape.x = left;
			}
			shape.width = (int)((viewPara.getLayoutSpan((byte) 0) + orix + x) * draworis) - left;
		}else{
			if(viewPara.getPreView() == null){
				shape.y = top;
			}
			shape.height = (int)((viewPara.getLayoutSpan((byte) 1) + oriy + y) * draworis) - top;
		}
		Color oldColor = g.getColor();

		Rectangle shape3 = null;
		Color editingColor = null;
		boolean hasEdit = false;
		for(int i = 0; i < getCommentCount(); i++){
			SolidObject sShape = getWordComment(i);
			TextObject textObject = (TextObject)sShape.getDataByPointer();
			long shapeStart = getOffset(sShape.getWpCommentStart(), offset);
			long shapeEnd = getOffset(sShape.getWpCommentEnd(), offset);

			int authorId = sShape.getWpCommentAuthor();
			Color color = getCommentColor(authorId);

			if(((WPDocument)doc).getTracker().isAuthorVisible(authorId) && shapeEnd - 1 >= offset && shapeStart < paintEnd){
				long tmpStart = Math.max(shapeStart, offset);
				long tmpEnd = Math.min(shapeEnd, paintEnd);
				FloatRectangle startPoint = viewPara.modelToView(tmpStart,false, new FloatRectangle());
				FloatRectangle endPoint = viewPara.modelToView(tmpEnd,true, new FloatRectangle());

				LayoutView lastView = viewPara.getLastChild();
				if (lastView != null && lastView instanceof LineLayoutView && lastView.getEndOffset(doc) == tmpEnd) {
					if (orientation == 2) {
						if ((endPoint.x -= ((LineLayoutView) lastView).getSpacing()) > parent.getWidth()) {
							endPoint.x = parent.getWidth();
						}
					} else if (orientation == 3) {
						endPoint.x += ((LineLayoutView) lastView).getSpacing();
					} else if (orientation == 1) {
						if ((endPoint.y -= ((LineLayoutView) lastView).getSpacing()) > parent.getHeight()) {
							endPoint.y = parent.getHeight();
						}
					} else if (orientation == 0) {
						endPoint.y += ((LineLayoutView) lastView).getSpacing();
					}
				}

				if (orientation != 2 && orientation != 3
						? startPoint.y > endPoint.y && (tmpStart + 1 != tmpEnd || orientation == 0)
						: startPoint.x > endPoint.x && tmpStart + 1 != tmpEnd) {
					FloatRectangle p = endPoint;
					endPoint = startPoint;
					startPoint = p;
				}

				if(orientation != 2 && orientation != 3){
					int top1 = (int)((startPoint.y + y) * draworis);
					shape.y = top1;
					shape.height = (int)((endPoint.y + y) * draworis) - top1;
				}else{
					int left1 = shape.x = (int)((startPoint.x + x) * draworis);
					shape.width = (int)((endPoint.x + x + 1) * draworis) - left1;
				}
				startPoint.dispose();
				endPoint.dispose();
				if(textObject.isEditing()){
					editingColor = getColor(color, true);
					if(g instanceof GraphicsContext){
						((GraphicsContext)g).setColor(FContext.toShowColor(editingColor));
					}else{
						g.setColor(editingColor);
					}
					shape3 = new Rectangle(shape.x, shape.y, shape.width, shape.height);
					hasEdit = true;
				}else{
					Color color1 = getColor(color, false);
					if(g instanceof GraphicsContext){
						((GraphicsContext)g).setColor(FContext.toShowColor(color1));
					}else{
						g.setColor(color1);
					}
				}

				g.fillRect(shape.x, shape.y, shape.width, shape.height);
			}
		}

		// the edited comment is painted last so that it stays on top
		if(shape3 != null && hasEdit){
			if(g instanceof GraphicsContext){
				((GraphicsContext)g).setColor(FContext.toShowColor(editingColor));
			}else{
				g.setColor(editingColor);
			}
			g.fillRect(shape3.x, shape3.y, shape3.width, shape3.height);
		}

		g.setColor(oldColor);
	}

	public void paintCommentShape(SolidObject shape,
			Graphics g, long lstart, long lend, EWord word,
			LayoutView viewPara, float x, float y, float draworis, boolean ispaint) {
		BalloonControl balloonInfo = (BalloonControl) TextControl.getBalloonInfo(word);
		boolean hue = balloonInfo == null || balloonInfo.isShowBalloon();

		int stype = shape.getWpCommentResvionType();
		int authorId = shape.getWpCommentAuthor();
		getCommentColor(authorId);
		if (stype == -1) {
			Color color = getCommentColor(authorId);
			SharedAttrLib attrTable;
			int borderRow;
			int borderIndex;
			float borderWidth;
			if (shape.isEditing()) {
				Color color1 = getColor(color, true);
				shape.setFillAttLib(shape.getFillInfo().getFillIndex(shape.getShareAttLib(),
						shape.getFillAttRow(), shape.getFillAttLib(), color1));
				shape.setLineOtherLib(shape.getLineInfo().getFillIndex(shape.getShareAttLib(),
						shape.getFillAttRow(), shape.getLineOtherLib(), color));
				attrTable = shape.getShareAttLib();
				borderRow = shape.getLineAttRow();
				borderIndex = shape.getLineAttLib();
				borderWidth = 1.25f;
			} else {
				Color color1 = getColor(color, false);
				shape.setFillAttLib(shape.getFillInfo().getFillIndex(shape.getShareAttLib(),
						shape.getFillAttRow(), shape.getFillAttLib(), color1));
				shape.setLineOtherLib(shape.getLineInfo().getFillIndex(shape.getShareAttLib(),
						shape.getFillAttRow(), shape.getLineOtherLib(), color));
				attrTable = shape.getShareAttLib();
				borderRow = shape.getLineAttRow();
				borderIndex = shape.getLineAttLib();
				borderWidth = 0.75f;
			}
			shape.setLineAttLib(BorderAttrHelper.createBorder(attrTable, borderRow, borderIndex, 0, 0, borderWidth));
		}
		if (viewPara != null && viewPara.getParent() != null) {
			LayoutView v = viewPara;
			while (v != null && v.getParent() != null) {
				v = v.getParent();
			}

			if (v != null) {
				ShapeEditor content = shape.getDataByPointer();
				if (content instanceof TextObject) {
					BaseView root = ((TextObject)content).getSimpleRoot();
					if (root != null) {
						root.setParent(v);
					}
				}
			}
		}

		if(stype == -1 && hue){
			int componentId = word.getComponentType();
			if(componentId != 14 &&
					componentId != 10 &&
					componentId != 11 ){
				WPShapeUtil.paintAutoShape(word.getMediator().getView(),
						(Graphics2D) g, shape, draworis, ispaint);
			}else{
				Point2D cF = MainApp.getInstance().getActiveMediator().getView().getViewLocation();
				double scale = draworis;
				shape.paint(g, scale, scale, cF);
			}
		}
	}

	@Override
	public void paintComments(Graphics g, long lstart, long lend,
			SimpleTextView contro, Document2 doc, FloatRectangle viewPosRec,
			LayoutView v, float x, float y, float draworis) {
		EWord word = (EWord) contro;
		if(!isPaintComment(word, doc)){
			return;
		}

		LayoutView cRoot = getTypeView(v, 8);
		List comlst = cRoot != null && cRoot.getType() == 8 ? ((PageView2)cRoot).getAnnotations() : null;
		if(comlst == null && cRoot != null && cRoot.getType() == 8){
			return;
		}

		LayoutView realCRoot = getTypeView(v, 3);
		LayoutView sVRoot = getTypeView(v, 10);
		LayoutView sLogcialView = getTypeView(v, 4);

		long offset;
		if(sLogcialView != null && sLogcialView.getType() == 4){
			offset = sLogcialView.getStartOffset(doc);
		}else if( realCRoot != null && realCRoot.getType() == 3){
			offset = realCRoot.getStartOffset(doc);
		}else{
			offset = 0;
		}

		if(realCRoot != null && sVRoot != null &&
				sVRoot.getType() == 10 && realCRoot.getType() == 3 && lstart == offset){
			int storyType = ElementFactory.getAreaIndex(lstart);
			if( storyType != 1 && storyType != 2){
				lstart = adjustStartOffsetForNN(doc, realCRoot, (PageLayoutView)sVRoot);
			}else{
				lstart = adjustStartOffsetForHF( doc,realCRoot);
			}
		}

		DoorsSheet auxSheet = doc.getAuxSheet();
		int commentCount = comlst != null ? comlst.size() : ElementUtil.getColumnCount(auxSheet, 65);
		for (int i = 0; i < commentCount; i++) {
			SolidObject shape = (SolidObject) (comlst!=null?comlst.get(i):(ElementUtil.getObject(auxSheet, 65, i)));
			if (shape.getWpCommentResvionType() != -1) {
				continue;
			}
			long start = doc.getPosition(shape.getWpCommentStart());
			if (start > lend && !TextControl.isSheetType(doc.getContentType())) {
				continue;
			}

			long end = doc.getPosition(shape.getWpCommentEnd());
			TextObject object = (TextObject) shape.getDataByPointer();

			if (object != null) {
				object.isEditing();
				if (start > end) {
					start = end;
				}
				int authorId = shape.getWpCommentAuthor();
				if (start != end && start + 1 != end) {
					long tmpEnd2 = end - 1;
					if (tmpEnd2 >= lstart && start < lend) {
						Color color = getCommentColor(authorId);
						if (start >= lstart && start < lend && ((WPDocument)doc).getTracker().isAuthorVisible(authorId)) {
							FUtilities.paintLeft(false, 3, color, g,
									start, word, viewPosRec, v,
									x, y, draworis);
						}

						if (tmpEnd2 >= lstart && tmpEnd2 < lend && ((WPDocument)doc).getTracker().isAuthorVisible(authorId)) {
							FUtilities.paintRight(false, 3, color, g,
									end, word, viewPosRec, v,
									x, y, draworis);
						}
					}
				} else if (start >= lstart && (end <= lend && ((WPDocument)doc).getTracker().isAuthorVisible(authorId))) {
					Color color = getCommentColor(authorId);
					if(g instanceof GraphicsContext && ((GraphicsContext)g).getShowType() != 0){
						color = FContext.toShowColor(color);
					}

					boolean isFT_Last = getLineEndOffset(word, end, true) == lend;
					if(lend == end && isFT_Last){
						continue;
					}

					FUtilities.paint(false, 3, color, g,
							start, start, word, viewPosRec, v,
							x, y, draworis);
				}
			}
		}
	}

	@Override
	public void paste(Document2 tdoc, long start, long length, DocumentMetadata meta) {
			WPClipItemInfo copyData = (WPClipItemInfo) meta;
		if(((WPDocument)tdoc).isStopPosition())
		{
			return;
		}
		int contentType = tdoc.getContentType();
		boolean isHeadTable = TextControl.isSheetType(contentType);
		if(contentType == 11 || contentType == 14){
			int layoutType = TextControl.getInstance().getEWord(tdoc).getLayoutType();
			if(contentType == 11 ||
					layoutType != 2 && layoutType != 0 && layoutType != 1 && layoutType != 4 ||
					TextControl.getInstance().getEWord(tdoc).getMediator().getView().isEditing() || TableUtils.isTableCellOffset(tdoc, start)){
				return;
			}
		}
		if(!isHeadTable){
			if(ElementFactory.getAreaType(start) != 0){
				return;
			}
		}
		long[][] offsetData = copyData.getCommentPostionOffs();
		if (offsetData == null || offsetData.length < 1)
			return;
		int[][] shapeData = copyData.getCommentRoots();
		int count = ElementUtil.getColumnCount(tdoc.getAuxSheet(), 65);
		WPClipItemInfo[] contents = copyData.getCommentTextObjectNodes();
		String[] coms = copyData.getCommentAuthor();
		String[] cuts = copyData.getCommentAbbAuthor();
		int index = 0;
		SolidObject shape = null;
		for (int c = 0; c < offsetData.length; c ++) {
			long[] datas = offsetData[c];
			if(datas[1] < 0){
				// only the start was copied: pair it with the end copied separately
				int srcIndex = (int)datas[2];
				long objOff = start + datas[0];
				Object obj = map.get(srcIndex);
				if(obj instanceof SolidObject){
					shape = (SolidObject)obj;
					if(shape != null){
						long forLength = datas[3];
						if(tdoc.getPM().getPosition(shape.getWpCommentEnd()) - objOff == forLength){
							tdoc.getPM().setPosition(shape.getWpCommentStart(), objOff);
						}
					}
					map.remove(Integer.valueOf(srcIndex));
				}else{
					if(obj instanceof Integer){
						map.remove(Integer.valueOf(srcIndex));
					}
					int sp = ((WPDocument)tdoc).getPM2().addPosition(objOff, true);
					map.put((int)datas[2], sp);
				}
			}else{
				int newIndex = ElementUtil.getColumnCount(tdoc.getAuxSheet(), 65);
				int[] data = shapeData[index];
				int objId = data[0];
				int objType = data[2];
				shape = (SolidObject)AttrUtil.pasteFromClip(copyData.getRootObject(objType, objId, data[3], data[4]),
						copyData.getClipBinder().getSheet(objType), 65, tdoc.getAuxSheet().getParent(), 65, tdoc.getAuxSheet().getID());
				long objOff = start + datas[1];
				long typeId = datas[0];
				int startPosition;
				if(typeId < 0){
					int arrindex = (int)datas[2];
					Object obj = map.get(arrindex);
					if(obj instanceof Integer){
						int sp = (Integer)obj;
						map.remove(Integer.valueOf(arrindex));
						long off = ((WPDocument)tdoc).getPM2().getPosition(sp);
						PositionTracker pm;
						if(objOff - off == datas[3]){
							pm = tdoc.getPM();
						}else{
							pm = tdoc.getPM();
							off = objOff - 1;
						}
						startPosition = pm.findMark(off, true);
					}else{
						if(obj instanceof SolidObject){
							map.remove(Integer.valueOf(arrindex));
						}
						startPosition = tdoc.getPM().findMark(objOff - 1, true);
						map.put((int)datas[2], shape);
					}
				}else{
					startPosition = tdoc.getPM().findMark(start + typeId, true);
				}
				int endPosition = tdoc.getPM().findMark(objOff, false);
				shape.setWpCommentStart(startPosition);
				shape.setWpCommentEnd(endPosition);
				String author = coms[index];
				Document2 textDoc = tdoc;
				int authorIndex = ((WPDocument)tdoc).getTracker().getAuthorIndex(author);
				String balloonData = cuts[index];
				shape.setWpCommentAuthor(authorIndex);
				if(isHeadTable){
					ShapeEditor shapeObject = shape.getDataByPointer();
					if (shapeObject instanceof TextObject)
					{
						TextObject object = (TextObject)shapeObject;
						object.setEditorType(14);
						textDoc = object.getEWord().getDocument();
						shape.setApplicationType(2); // a presentation comment: as PasteLinkHelper.pasteObjectContent makes a pasted shape the presentation's
					}
				}
				((TextObject)shape.getDataByPointer()).setEditing(false);
				shape.setColumnNumber(newIndex);
				shape.setWpCommentAuthorAbb(balloonData, true);
				ElementUtil2.insertObject(tdoc, start, tdoc.getAuxSheet(), 65, newIndex, shape);
				shape.justSave(tdoc.getAuxSheet().getParent().getMainSave(), tdoc.getAuxSheet()
						, 65, newIndex, false, -1);

				ShapeEditor shapeObject2 = shape.getDataByPointer();
				if(mainWord != null)
					mainWord.getMediator().getModel().setObjectID(shape);
				if(shapeObject2 != null && shapeObject2 instanceof TextObject){
					TextObject object = (TextObject)shapeObject2;
					ComposeElement shapeRange = object.getRange();
					if(contents != null && index < contents.length && contents[index] != null){
						PasteContext.setCurrentShape(shape);
						BalloonUtil.setPasting(true);
						((WPDocument)textDoc).paste(contents[index], shapeRange);
						BalloonUtil.setPasting(false);
						PasteContext.setCurrentShape(null);
						if(!isHeadTable && copyData.getApptype() == 2){
							int angleSit = shapeRange.getText().indexOf(7);
							int appType = tdoc.getSysSheet().getAppType();
							STAttrStyleManager manager = (WPStyleManager) textDoc.getAttributeStyleManager();
							int styleId = appType == 1 ? manager.getStyleIndexByID(106) : 1;
							textDoc.setLeafStyle(shapeRange.getStartOffset(textDoc), angleSit, styleId);
						}
					}
					if(isHeadTable && copyData.getApptype() != 2){
						PGRenderUtils.getPresentationOf(shape.getCellObjectSheet()).applyAutoShapeStyle(object);
					}
				}
				shape.setFrameType(isHeadTable ? 2 : 1);
				if(isHeadTable){
					int i = shape.getWpCommentAuthor();
					getCommentColor(i);
					Color color1 = getCommentColor(i);
					Color color2 = getColor(color1, true);
					shape.setFillAttLib(shape.getFillInfo().getFillIndex(shape.getShareAttLib(), shape.getFillAttRow(), shape.getFillAttLib(),
							color2));
					shape.setLineOtherLib(shape.getLineInfo().getFillIndex(shape.getShareAttLib(), shape.getFillAttRow(), shape.getLineOtherLib(),
							color1));
					shape.setTextAttLib(TextAttrUtil.setWordWrap(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), true));
					shape.setTextAttLib(TextAttrUtil.setAutoFit(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), true));
					if(copyData.getApptype() != 2){
						deletecommentNum(shape);
					}
				}
				if(tdoc.getUndoFlag()){
					tdoc.fireUndoableEditUpdate(new PasteCommentEdit(tdoc, this, shape, 1));
				}

				index++;
			}
			if( shape != null && copyData.getApptype() == 2 && !isHeadTable){
				shape.setSize(getCommentWidth(tdoc.getPosition(shape.getWpCommentEnd())), 17);
			}
		}

		updateCommentNum(tdoc, copyData.getApptype() == 2, count == 0);
		if(mainWord != null && count == 0){
			if(mainWord.getComponentType() == 0 ||
					mainWord.getComponentType() == 1 ||
					mainWord.getComponentType() == 2 ||
					mainWord.getComponentType() == 4 ){
				tdoc.styleChanged(0, tdoc.getAreaEndOffset(0));
			}
		}
	}

	@Override
	public int previousComment(long markStart) {
		int toCommtentIndex = getSelectedCommentIndex();
		if (toCommtentIndex == -1) {
			toCommtentIndex = findInsertBeforeIndex(markStart);
		}
		return toCommtentIndex;
	}

	public void removeCommentShape(SolidObject shape, int type) {
		EWord textEditor;
		if (TextControl.isSheetType(doc.getContentType())) {
			textEditor = (EWord) TextControl.getTextManager().getTextEditor(doc.getAuxSheet(), doc.getContentType());
		} else {
			textEditor = mainWord;
		}
		doc.fireUndoableEditUpdate(doc.getSysSheet().getParent().getLinkInfo().deleteLinkedObject(
				doc.getAuxSheet(), shape));

		long markEndPos = 0;
		textEditor.getMediator().deSelectAll();

		int count = getCommentCount();
		SolidObject shape2 = null;
		for (int i = 0; i < count; i++) {
			shape2 = getWordComment(i);
			if (shape2.equals(shape)) {
				long tmpStart = getOffset(shape2.getWpCommentStart(), 0);
				long tmpEnd = getOffset(shape2.getWpCommentEnd(), 0);
				markEndPos = tmpStart;

				if(TextControl.getInstance().getEWord(doc).getMediator().getView().isEditing())
					TextControl.getInstance().getEWord(doc).getMediator().getView().stopEdit();

				((WPDocument)doc).setPosition(shape2.getWpCommentStart(),-1);
				((WPDocument)doc).setPosition(shape2.getWpCommentEnd(),-1);
				ElementUtil2.removeElements(doc, 0, doc.getAuxSheet(), 65, i, 1, null);
				TextObject object = (TextObject)shape2.getDataByPointer();
				if(type == 0){
					object.remove();
				}
				if(type == 1){
					object.disposeView();
				}
				if (type == 0) {
					long addr = tmpEnd - 1;
					if (addr >= doc.getAreaStartOffset(tmpEnd) && doc.getChar(addr) == '\u0007') { //修改删除后残留的标示字符
						boolean canEdit = ((WPDocument)doc).isCanEditByZeroFlag();
						((WPDocument)doc).setCanEditByZeroFlag(false);
						((WPDocument)doc).remove(addr, 1);
						((WPDocument)doc).setCanEditByZeroFlag(canEdit);
						textEditor.startViewEvent();
						textEditor.getCaret().moveCaret(addr);
						BalloonControl.updateCaretView(textEditor, addr, true);
					}
				}
				break;
			}
		}

		int commentCountNew = getCommentCount();

		if(count != commentCountNew){
			setSortComment(doc, null, false);
		}

		if((count > 0 && commentCountNew == 0) || !FUtilities.hasCommentOrBalloon(doc)){
			if(textEditor.getComponentType() == 0 ||
					textEditor.getComponentType() == 1 ||
					textEditor.getComponentType() == 2 ||
					textEditor.getComponentType() == 4 ){
				doc.styleChanged(markEndPos, doc.getAreaEndOffset(markEndPos));
			}
		}
	}

	public void setSortComment(Document2 tdoc, SolidObject newChangeComment,
			boolean checkAll) {
		if (start_URPCC || TextControl.isSheetType(tdoc.getContentType()))
			return;
		SolidObject[] wordComments = commentSort(false);
		if (wordComments == null || wordComments.length <= 0) {
			return;
		}
		STAttrStyleManager manager = (WPStyleManager) tdoc.getAttributeStyleManager();
		ESimpleAttributeSet headAttSet = new ESimpleAttributeSet();
		int sysAppType = tdoc.getSysSheet().getAppType();
		int headStyleId = 1;
		if (sysAppType == 1) {
			headStyleId = manager.getStyleIndexByID(106);
		}
		manager.setBasedStyle(headAttSet, headStyleId);

		ESimpleAttributeSet paraAttr = new ESimpleAttributeSet();
		ESimpleAttributeSet set0 = new ESimpleAttributeSet();
		int paraStyleId = 1;
		if (sysAppType == 1) {
			paraStyleId = manager.getStyleIndexByID(30);
		}
		manager.setBasedStyle(paraAttr, paraStyleId);

		if (sysAppType == 1) {
			manager.addStyleInUse(headStyleId);
			manager.addStyleValid(headStyleId);
			manager.addStyleInUse(paraStyleId);
			manager.addStyleValid(paraStyleId);
		}
		int commentCount = wordComments.length;
		for (int i = 0; i < commentCount; i++) {
			SolidObject shape = wordComments[i];
			TextObject object = (TextObject) shape.getDataByPointer();
			ComposeElement range = object.getRange();

			WPDocument doc = (WPDocument) ((EWord) object.getEditor()).getDocument();
			long angleStart = range.getStartOffset(doc);
			String textA = object.getTextString();

			// the number follows the user name inside the brackets
			long agnleStart = textA.indexOf(91) + angleStart + 1;
			long angleEnd = 0;

			for (int j = 0; j < textA.length(); j++) {
				if (textA.charAt(j) == '\u0007') {
					angleEnd = angleStart + j - 2;
					break;
				}
			}

			if (angleEnd >= doc.getAreaEndOffset(angleStart)) {
				angleEnd -= 1;
			}

			object.getInitCaretPosition();
			if ((angleEnd > agnleStart && agnleStart >= angleStart)
					|| (agnleStart < doc.getAreaStartOffset(angleStart) && agnleStart >= angleStart)) {
				String commentName = (String) shape.getWpCommentAuthorAbb();
				if (commentName == null) {
					commentName = getAbbUserName();
				}
				String num = String.valueOf(i + 1);
				if (!textA.substring((int) (commentName.length() + agnleStart), (int) angleEnd).equals(num) || checkAll) {
					boolean canCurrentEdit = doc.isCanEditByZeroFlag();
					doc.setCanEditByZeroFlag(false);
					doc.hremove(agnleStart, angleEnd - agnleStart);
					doc.setCanEditByZeroFlag(canCurrentEdit);
					if (checkAll) {
						headAttSet = new ESimpleAttributeSet(doc.getLeaf(agnleStart).getAttributes(doc));
					}
					doc.hinsertString(agnleStart, commentName + num, headAttSet);
					long angleSit = object.getTextString().indexOf(7);
					if (newChangeComment != null && shape.equals(newChangeComment)
							|| checkAll) {
						doc.hsetLeafAttributes(angleStart, angleSit, headAttSet);
						doc.hsetParagraphAttributes(angleStart,
								range.getEndOffset(doc) - angleStart - angleSit, paraAttr);
					}
					manager.setCommentHidden(set0, true);
					doc.hsetLeafAttributes(angleStart + angleSit, 1, set0);
					wordComments[i].justSave(tdoc.getAuxSheet().getParent().getMainSave(),
							tdoc.getAuxSheet(), 65, i, false, -1);
				}
			}
		}

		for (int i = 0; i < commentCount; i++) {
			wordComments[i].setColumnNumber(i);
			ElementUtil.setObject(tdoc, tdoc.getAuxSheet(), 65, i, wordComments[i]);
		}
	}

	public void showComment(SolidObject shape) {
	}

	public void sizeComment() {
		sizeComment(null);
	}

	public void updateCommentNum(Document2 tdoc, boolean isCopyFromSelf, boolean hasNoComment) {
		if (start_URPCC || TextControl.isSheetType(tdoc.getContentType()))
		{
			return;
		}
		SolidObject[] wordComments = commentSort(false);
		STAttrStyleManager manager = (WPStyleManager) tdoc.getAttributeStyleManager();
		if (wordComments == null || wordComments.length <= 0)
			return;
		ESimpleAttributeSet set1 = new ESimpleAttributeSet();
		manager.setBasedStyle(set1,
				tdoc.getSysSheet().getAppType() == 1 ? manager.getStyleIndexByID(106) : 1);
		int commentCount = wordComments.length;
		for (int i = 0; i < commentCount; i++) {
			SolidObject shape = wordComments[i];
			TextObject object = (TextObject) shape.getDataByPointer();
			ComposeElement range = object.getRange();

			WPDocument doc = (WPDocument) ((EWord) object.getEditor()).getDocument();
			long angleStart = range.getStartOffset(doc);
			String textA = object.getTextString();

			long agnleStart = textA.indexOf(91) + angleStart + 1;
			long angleEnd = 0;
			for (int j = 0; j < textA.length(); j++) {
				if (textA.charAt(j) == '\u0007') {
					angleEnd = angleStart + j - 2;
					break;
				}
			}
			if (angleEnd >= doc.getAreaEndOffset(angleStart))
				angleEnd -= 1;
			if ((angleEnd > agnleStart && agnleStart >= angleStart)
					|| (agnleStart < doc.getAreaStartOffset(angleStart) && agnleStart >= angleStart)) {
				String commentName = (String) shape.getWpCommentAuthorAbb();
				if (commentName == null) {
					commentName = getAbbUserName();
				}
				String num = String.valueOf(i + 1);
				if (!textA.substring((int) (commentName.length() + agnleStart), (int) angleEnd).equals(num)
						|| hasNoComment || isCopyFromSelf) {
					boolean canCurrentEdit = doc.isCanEditByZeroFlag();
					doc.setCanEditByZeroFlag(false);
					doc.hremove(agnleStart, angleEnd - agnleStart);
					doc.setCanEditByZeroFlag(canCurrentEdit);
					doc.hinsertString(agnleStart, commentName + num,
							TextControl.isSheetType(doc.getContentType())
							? new ESimpleAttributeSet(doc.getLeaf(agnleStart).getAttributes(doc))
							: set1);

					wordComments[i].setColumnNumber(i);
					ElementUtil.setObject(tdoc, tdoc.getAuxSheet(), 65, i, wordComments[i]);
					wordComments[i].justSave(tdoc.getAuxSheet().getParent().getMainSave(),
							tdoc.getAuxSheet(), 65, i, false, -1);
				}
			}
		}

		for (int i = 0; i < commentCount; i++) {
			wordComments[i].setColumnNumber(i);
			ElementUtil.setObject(tdoc, tdoc.getAuxSheet(), 65, i, wordComments[i]);
		}
	}

	public static SolidObject isInCommentShape(EWord word, long offset) {
		return isInCommentShape(word.getDocument(), offset);
	}

	public SolidObject createCommentShape(EWord word, long markPos) {
		int componentType = word.getComponentType();
		if(TextControl.isSheetType(componentType)){
			SlideEditorHost epsPnt = PGRenderUtils.getPresentationFromSheet(word.getDocument());
			if(!epsPnt.isShowComment()){
				epsPnt.setShowComment(true);
			}
		}
		if(TextControl.isWordType(componentType)){
			int componentType1 = word.getComponentType();
			if((doc.getRevisionViewMode() == 1 || doc.getRevisionViewMode() == 3) &&
					(word.getComponentType() == 0 ||
					word.getComponentType() == 1 ||
					word.getComponentType() == 2 ||
					word.getComponentType() == 4)){
				doc.styleChanged(doc.getAreaStartOffset(markPos), doc.getAreaEndOffset(markPos));
			}
			if(componentType1 == 25){
				doc.styleChanged(doc.getAreaStartOffset(markPos), doc.getAreaEndOffset(markPos));
			}
		}
		doc.getAuxSheet();
		String commentShapeNum = getCommentShapeNum();
		int componentType2 = word.getComponentType();
		if(componentType2 != 13 && componentType2 != 14 && componentType2 != 10 && componentType2 != 11){
			SolidObject shape = (SolidObject) word.getMediator().getSolidObject(23);
			TextObject object = (TextObject) shape.getDataByPointer();
			object.setEditorType(13);
			object.setNeedLayout(true);
			Text text = new Text(getDefaultTextAttr(doc), commentShapeNum, doc);
			shape.setTextAttLib(TextAttrUtil.setWordWrap(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), true));
			shape.setTextAttLib(TextAttrUtil.setAutoFit(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), true));
			LayoutView view = BorderUtil.getLineView(word, markPos, false);
			if(view == null){
				view = BorderUtil.getContainerView(word, markPos, false);
			}
			float vWidth = getCommentWidth(markPos, view);
			float height = 17;
			if(view != null){
				float tmpHeight = view.getHeight();
				if(tmpHeight != 0){
					height = tmpHeight;
				}
			}
			object.setValueNoLayout(text, 0, 0, 0);
			object.resetSizeNoLayout(vWidth, height, word.getZoom());
			shape.setChangeContent(false);
			shape.setSize(vWidth, height);
			shape.setChangeContent(true);
			return shape;
		}

		Rectangle markRec = word.modelToView(markPos, false);
		SolidObject shape = (SolidObject) word.getMediator().getSolidObject(23);
		TextObject object = (TextObject) shape.getDataByPointer();
		object.setEditorType(14);
		object.setNeedLayout(true);
		object.setValueNoLayout(new Text(getDefaultTextAttr(doc), commentShapeNum, doc), 0, 0, 0);

		if (TextControl.isSheetType(doc.getContentType())) {
			ComposeElement textRange = object.getRange();
			Document2 demDoc = object.getEWord().getDocument();
			long rangeStart = textRange.getStartOffset(demDoc);
			long rangeEnd = textRange.getEndOffset(demDoc);

			STAttrStyleManager manager = (WPStyleManager) demDoc.getAttributeStyleManager();
			ESimpleAttributeSet paraStyle = new ESimpleAttributeSet();
			manager.setBasedStyle(paraStyle, 1);
			demDoc.setParagraphAttributes(rangeStart, 1, paraStyle);

			ESimpleAttributeSet set0 = new ESimpleAttributeSet();
			manager.setBold(set0, true);
			demDoc.setLeafAttributes(rangeStart, commentShapeNum.length()-2, set0);
			ESimpleAttributeSet set1 = new ESimpleAttributeSet();
			manager.setCommentHidden(set1, true);
			demDoc.setLeafAttributes(commentShapeNum.length() + rangeStart - 2, 1, set1);

			if(word.getDocument() != null){
				SlideEditorHost epsPnt = PGRenderUtils.getPresentationFromSheet(word.getDocument());
				if (epsPnt != null) {
					Slide2 cnote = epsPnt.getSlide();
					if (cnote != null) {
						ESimpleAttributeSet attr = new ESimpleAttributeSet();
						manager.setFontColorScheme(attr, cnote.getColorSchemeCol());
						demDoc.setSectionAttributes(rangeStart, rangeEnd - rangeStart, attr);
					}
				}
			}
		}

		((TextObject) shape.getDataByPointer()).setInitCaretPosition(commentShapeNum.length()-1);
		final float expandGap = Units.convert(14f);
		final float topGap = Units.convert(4f);
		shape.setTextAttLib(TextAttrUtil.setWordWrap(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), true));
		shape.setTextAttLib(TextAttrUtil.setAutoFit(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), true));

		float zoom = word.getZoom();
		float x = (float)markRec.getX()/zoom;
		float y = (float)markRec.getY()/zoom;

		shape.setBounds(x, y, expandGap + x, topGap + y);
		return shape;
	}

	public void deleteComment(EWord word, long start, long end, boolean canCut) {
		if (canCut && start < 0x5000000000000000L) {
			batchDeleteComments(word, 2, start, end, true);
			return;
		}
		int oldCount = ElementUtil.getColumnCount(doc.getAuxSheet(), 65);
		int selectedIndex = getSelectedCommentIndex();
		ECompoundEdit ue = null;
		if (selectedIndex == -1 && start != end) {
			int i = 0;
			while (i < getCommentCount()) {
				SolidObject shape = getWordComment(i);
				long tmpStart = getOffset(shape.getWpCommentStart(), start);
				long tmpEnd = getOffset(shape.getWpCommentEnd(), start);
				if (tmpStart <= tmpEnd) {
					long t = tmpStart;
					tmpStart = tmpEnd;
					tmpEnd = t;
				}
				if (start <= tmpStart && end >= tmpEnd) {
					ECompoundEdit edit;
					if (doc.getUndoFlag()) {
						edit = new CommentUndoEdit(this, shape, false, 0);
						doc.fireUndoableEditUpdate(edit);
					} else {
						edit = null;
					}
					removeCommentShape(shape, 0);
					if (edit != null) {
						edit.end();
					}
					if (!canCut) {
						break;
					}
				} else {
					i++;
				}
			}
		} else {
			if (selectedIndex == -1) {
				int commentCount = getCommentCount();
				for (int i = 0; i < commentCount; i++) {
					SolidObject shape = getWordComment(i);
					long tmpStart = getOffset(shape.getWpCommentStart(), start);
					long tmpEnd = getOffset(shape.getWpCommentEnd(), start);
					if (tmpStart > tmpEnd) {
						long t = tmpStart;
						tmpStart = tmpEnd;
						tmpEnd = t;
					}
					if (start >= tmpStart && start <= tmpEnd) {
						selectedIndex = i;
						break;
					}
				}
			}
			if (selectedIndex != -1) {
				SolidObject shape = getWordComment(selectedIndex);
				if (doc.getUndoFlag()) {
					ue = new CommentUndoEdit(this, shape, false, 0);
					doc.fireUndoableEditUpdate(ue);
				}
				removeCommentShape(shape, 0);
				if (ue != null) {
					ue.end();
				}
			}
		}
		if (oldCount > 0 && getCommentCount() == 0) {
			int componentType = word.getComponentType();
			if (componentType == 0 || componentType == 1 || componentType == 2 || componentType == 4
					|| componentType == 25) {
				doc.styleChanged(0, doc.getAreaEndOffset(0));
			}
		}
	}

	public void editComment(EWord word, SolidObject shape) {
		if (shape == null) {
			return;
		}
		int componentType = word.getComponentType();
		if (((WPDocument) doc).getTracker().getBalloonMode() == 1) {
			STAttrStyleManager manager = (WPStyleManager) doc.getAttributeStyleManager();
			ESimpleAttributeSet attr = new ESimpleAttributeSet();
			manager.setRevisionBalloon(attr, 0);
			doc.setDocAttributes(attr);
			((WPDocument) doc).getTracker().setBalloonMode(0);
			if (word.getComponentType() == 0) {
				doc.styleChanged(0, doc.getAreaEndOffset(0));
			}
		}
		int revisionViewMode = doc.getRevisionViewMode();
		if (revisionViewMode == 1 || revisionViewMode == 3) {
			((WPDocument) doc).setRevisionViewMode(0);
			word.setViewComment(true);
			if (word.getComponentType() == 0) {
				doc.styleChanged(0, doc.getAreaEndOffset(0));
			}
		}
		if (TextControl.isSheetType(componentType)) {
			SlideEditorHost epsPnt = PGRenderUtils.getPresentationFromSheet(word.getDocument());
			if (!epsPnt.isShowComment()) {
				epsPnt.setShowComment(true);
			}
		}
		long position = word.getDocument().getPosition(shape.getWpCommentEnd());
		LayoutView view = BorderUtil.getPageView(word, position - 1);
		if (view != null) {
			float shapeLeft = view.getX() + shape.getX();
			float shapeTop = view.getY() + shape.getY();
			Rectangle rect = new Rectangle();
			float zoom = word.getZoom();
			rect.x = (int) (shapeLeft * zoom);
			rect.y = (int) (shapeTop * zoom);
			rect.width = (int) (shape.getWidth() * zoom);
			rect.height = (int) (shape.getHeight() * zoom);
			word.scrollRectToVisible(rect);
		}
		TextObject object = (TextObject) shape.getDataByPointer();
		word.getCaret().setVisible(false);
		if (object.isEditing()) {
			word.getMediator().stopAll();
		}
		EditorController mediator = word.getMediator();
		if (word.getParent() != null) {
			int componentType1 = word.getComponentType();
			if (componentType1 == 13) {
				mediator = ((EWord) word.getParent()).getMediator();
			}
			if (componentType1 == 14 || componentType1 == 10 || componentType1 == 11) {
				mediator = ((GraphicsEditView) word.getParent()).getMediator();
			}
		}
		if (mediator.getView().getViewLocation() == null) {
			LayoutView locationView = BorderUtil.getPageView(word, position);
			float vx = locationView.getX();
			float vy = locationView.getY();
			new Point2D.Float(vx, vy);
		}
		Color color = getColor(getCommentColor(shape.getWpCommentAuthor()), true);
		boolean isSheet = TextControl.isSheetType(componentType);
		float dx = 0;
		float dy;
		if (isSheet) {
			SolidObject editObject = (SolidObject) mediator.getView().getEditObject();
			if (editObject == null || editObject.getObjectType() == 23) {
				if (mediator.getSelectedObjects() != null) {
					editObject = (SolidObject) mediator.getSelectedObjects()[0];
				} else {
					editObject = null;
				}
			}
			float left;
			float top = 0;
			if (editObject != null) {
				Rectangle2D bounds = ShapeHandleUtil.getTextBounds(editObject, 1.0, 1.0, null);
				float insetX = TextAttrUtil.getLeftInset(editObject.getShareAttLib(), editObject.getTextAttRow(), editObject.getTextAttLib());
				float insetY = TextAttrUtil.getTopInset(editObject.getShareAttLib(), editObject.getTextAttRow(), editObject.getTextAttLib());
				left = insetX + (float) bounds.getX();
				top = (float) bounds.getY() + insetY;
				setShapeX(left);
				setShapeY(top);
			} else {
				left = 0;
			}
			mediator.stopAll();
			dy = top;
			dx = left;
		} else {
			dy = 0;
		}
		if (word.getComponentType() != 14 && word.getComponentType() != 10 && word.getComponentType() != 11) {
			shape.setXY(shape.getX() + dx, shape.getY() + dy);
			LinkRangeUtil.deSelectAllLR(word);
			mediator.getView().beginEdit(shape);
		} else {
			GraphicsEditView drawingView = (GraphicsEditView) mediator.getView();
			shape.setXY(shape.getX() + dx, shape.getY() + dy);
			if (object.getSimpleRoot() == null) {
				object.dolayout();
				drawingView.recalcTextBox(shape, 0);
			}
			drawingView.beginEdit(shape);
		}
		object.getEWord().setViewBackground(color);
		Element2 textRange = FUtilities.getTextRange(shape);
		if (textRange != null) {
			// put the caret at the end of the comment text
			if (TextControl.isSheetType(componentType)) {
				EWord eWord = (EWord) object.getEWord();
				Document2 document = eWord.getDocument();
				long startOffset = textRange.getStartOffset(document);
				String textString = document.getTextString(startOffset, textRange.getEndOffset(document) - startOffset);
				eWord.getCaret().moveCaret(textRange.getStartOffset(document) + textString.length() - 1);
				eWord.fireStatusEvent();
			} else {
				Document2 document = word.getDocument();
				long startOffset = textRange.getStartOffset(document);
				String textString = document.getTextString(startOffset, textRange.getEndOffset(document) - startOffset);
				word.getCaret().extendSelection(textRange.getStartOffset(word.getDocument()) + textString.length() - 1);
			}
		}
	}

	public List<Object> getCommentShow(long offset) {
		boolean isHFontTable = TextControl.isSheetType(doc.getContentType());
		if (!isHFontTable) {
			EWord word = (EWord) TextControl.getManager().getEWord(doc);
			if (word == null) {
				return null;
			}
			BalloonControl balloonInfo = (BalloonControl) TextControl.getBalloonInfo(word);
			if (balloonInfo != null && !balloonInfo.isShowBalloon()) {
				return null;
			}
		}
		if (isHFontTable) {
			SlideEditorHost epsPnt = PGRenderUtils.getPresentationFromSheet(doc);
			if (epsPnt != null && !epsPnt.isShowComment()) {
				return null;
			}
		}
		int revisionViewMode = ((WPStyleManager) doc.getAttributeStyleManager()).getRevisionViewMode((AttributeSet2) doc);
		if (revisionViewMode != 0 && revisionViewMode != 2) {
			return null;
		}
		int storyType = ElementFactory.getAreaIndex(offset);
		ArrayList<Object> shapeList = new ArrayList<Object>();
		if (storyType == 0 || storyType == 5) {
			int commentCount = getCommentCount();
			if (commentCount > 0) {
				for (int i = 0; i < commentCount; i++) {
					SolidObject shape = getWordComment(i);
					long tmpStart = getOffset(shape.getWpCommentStart(), offset);
					if (getOffset(shape.getWpCommentEnd(), offset) >= offset && tmpStart <= offset) {
						shapeList.add(shape);
						if (!isHFontTable) {
							break;
						}
					}
				}
			}
		}
		if (isHFontTable && shapeList.size() > 0) {
			BalloonUtil.sortByOffset(shapeList, doc, offset);
			SolidObject shape = (SolidObject) shapeList.get(0);
			shapeList.clear();
			shapeList.add(shape);
		}
		return shapeList;
	}

	public float getCommentWidth(long markPos, LayoutView pageView) {
		if(ElementFactory.getAreaType(markPos) == 0x5000000000000000L)
		{
			SolidObject shapeOle = (SolidObject) WPShapeUtil.getTextBoxByOffset(doc, markPos);
			if(shapeOle != null)
				markPos = WPShapeUtil.getShapeOffset(doc, shapeOle);
			else
				markPos = 0;
		}
		long max = Math.max(0, markPos);
		int flag = getRevisionCommentUnit();
		return BalloonLayout.calcCommentWidth(doc, max, pageView, flag);
	}

	@Override
	public SolidObject[] getWordComments(long start, long end) {
		int count = getCommentCount();
		if (count == 0) {
			return null;
		}
		boolean view = false;

		WPStyleManager manager = (WPStyleManager) doc.getAttributeStyleManager();
		boolean isShowAll = manager.isDocShowAll((AttributeSet2) doc);
		boolean isShowAnnonation = SheetOptions.isShowComments();

		if (!isShowAll && !isShowAnnonation) {
			view = true;
		}
		Vector v = new Vector();
		SolidObject shape;
		for (int i = 0; i < count; i++) {
			shape = getWordComment(i);

			long tmpStart = getOffset(shape.getWpCommentStart(), start);
			long tmpEnd = getOffset(shape.getWpCommentEnd(), start);
			if (tmpStart > tmpEnd) {
				tmpStart = tmpEnd;
			}

			if (tmpStart == tmpEnd) {
				if(view){
					if(manager.isHidden(doc.getLeaf(tmpStart), doc.getParagraph(tmpStart))){
						continue;
					}
				}
				if (end > tmpStart && start <= tmpEnd) {
					v.add(shape);
				}
			} else {
				if(view){
					if(isCommentHid(doc, manager, tmpStart, tmpEnd)){
						continue;
					}
				}

				if (start < tmpEnd && tmpEnd <= end) {
					v.add(shape);
				}
			}
		}
		if (v.size() > 0) {
			SolidObject[] shapes = new SolidObject[v.size()];

			for (int j = 0; j < shapes.length; j++) {
				shapes[j] = (SolidObject) v.get(j);
			}
			return shapes;
		}
		return null;
	}

	public void nextComment(EWord word, long start, int shapeIndex) {
		boolean hasComments = ElementUtil.getColumnCount(doc.getAuxSheet(), 65) > 0;
		long sysEnd = doc.getAreaEndOffset(start);
		long selStart = word.getSelectionStart();

		if(!hasComments){
			AwManager.showErrorKey("w11884");
			return;
		}

		if(doc.getRevisionViewMode() == 1 || doc.getRevisionViewMode() == 3){
			return;
		}
		int commentIndex;
		int commentCount;
		long caretPos;
		if(ElementFactory.getAreaType(selStart)==0){
			if(shapeIndex==-1){
				commentIndex = nextComment(selStart);
			}else
				commentIndex=shapeIndex+1;

			commentCount=getCommentCount();
			if(commentIndex>=0&&commentIndex<commentCount)
				caretPos=getOffset(getWordComment(commentIndex).getWpCommentEnd(),selStart);
			else
				caretPos=sysEnd;
		}else{
			commentCount=0;
			caretPos=sysEnd;
			commentIndex=-1;
		}

		if(commentIndex<0||commentIndex>=commentCount||
				(commentIndex==0&&start>caretPos)){
			int result = AwManager.showConfirm("q50191", "\u6587\u6863", "\u6587\u6863", true);
			if(result!=0){
				return;
			}
			if(commentCount>0){
				getOffset(getWordComment(0).getWpCommentEnd(),0);
			}
			commentIndex=0;
		}
		SelectionHandler caret = word.getCaret();
		boolean oldLocation=caret.isAutoScroll();
		caret.setAutoScroll(false);
		// 1: select a range, 2: edit the comment
		int jobMode;
		if(commentCount>0&&commentIndex<commentCount){
			jobMode = 2;
		}else{
			jobMode = -1;
		}

		if(jobMode == 1){
			word.getCaret().setRepaint(false);
			word.getCaret().selectSpan(sysEnd, sysEnd, word.getCaret().isMarkedBack());
			word.getCaret().setRepaint(true);
		}else if(jobMode == 2){
			SolidObject nextShape= getWordComment(commentIndex);

			FUtilities.stopEditingComment(word,-1);
			int viewType = word.getViewType();
			if(viewType == 1 || viewType == 2 || viewType ==3 || viewType == 4){
				word.switchView(0);
				doc.styleChanged(0, doc.getAreaEndOffset(0));
			}
			if(((WPDocument)doc).getTracker().getBalloonMode() == 1)
			{
				((WPDocument)doc).getTracker().setBalloonMode(0);
				doc.styleChanged(0, doc.getAreaEndOffset(0));
			}
			word.getMediator().deSelectAll();
			word.setHFEditing(false);
			editComment(word,nextShape);
		}
		gotoCommentForViewScroll(word,sysEnd);
		caret.setAutoScroll(oldLocation);
	}

	public void paintBalloonNothing() {
	}

	public void previousComment(EWord word, long start, int shapeIndex) {
		boolean hasComment = ElementUtil.getColumnCount(doc.getAuxSheet(), 65) > 0;
		long stageStart = word.getSelectionStart();

		if(!hasComment){
			AwManager.showErrorKey("w11884");
			return;
		}
		int commentCount;
		int previousPatn;
		long caretPos;

		if(ElementFactory.getAreaType(stageStart)==0){
			commentCount=getCommentCount();
			previousPatn=previousComment(start);
			if(shapeIndex!=-1){
				previousPatn=shapeIndex-1;
			}
			if(previousPatn>0&&shapeIndex==-1){
				previousPatn--;
			}
			if(previousPatn<0||previousPatn>=commentCount){
				caretPos=0;
			}else{
				caretPos=getOffset(getWordComment(previousPatn).getWpCommentEnd(),start);
				if(caretPos==stageStart){
					previousPatn=-1;
					caretPos=0;
				}
			}
		}else{
			commentCount=0;
			previousPatn=-1;
			caretPos=0;
		}

		if(previousPatn<0||(previousPatn==0&&
				(commentCount<=0||(shapeIndex<=0&&stageStart<=caretPos)))){
			int result = AwManager.showConfirm("q50192", "\u6587\u6863", "\u6587\u6863", true);
			if(result!=0){
				return;
			}
			previousPatn=commentCount-1;

			if(previousPatn>-1){
				stageStart=getOffset(getWordComment(previousPatn).getWpCommentEnd(),start);
				caretPos=stageStart;
			}
		}

		SelectionHandler caret = word.getCaret();
		boolean oldLocation=caret.isAutoScroll();
		caret.setAutoScroll(false);
		// 1: select a range, 2: edit the comment
		int jobMode;
		if(commentCount>0&&previousPatn<commentCount&&caretPos<=stageStart){
			jobMode = 2;
		}else{
			jobMode = -1;
		}

		if(jobMode == 1){
			word.getCaret().setRepaint(false);
			word.getCaret().selectSpan(0, 0, word.getCaret().isMarkedBack());
			word.getCaret().setRepaint(true);
		}else if(jobMode == 2){
			SolidObject nextShape= getWordComment(previousPatn);

			FUtilities.stopEditingComment(word,-1);
			int viewType = word.getViewType();
			if(viewType == 1 || viewType == 2 || viewType ==3 || viewType == 4){
				word.switchView(0);
				doc.styleChanged(0, doc.getAreaEndOffset(0));
			}
			if(((WPDocument)doc).getTracker().getBalloonMode() == 1){
				((WPDocument)doc).getTracker().setBalloonMode(0);
				doc.styleChanged(0, doc.getAreaEndOffset(0));
			}
			word.getMediator().deSelectAll();
			word.setHFEditing(false);
			editComment(word,nextShape);
		}
		caret.setAutoScroll(oldLocation);
	}

	public void sizeComment(LayoutView pageView) {
		Document2 doc = this.doc;
		if (doc != null && doc.getAuxSheet() != null) {
			int commentCount = getCommentCount();
			int i = 0;
			if (commentCount > 0) {
				for (int j = 0; j < commentCount; j++) {
					SolidObject shape = getWordComment(j);
					if (shape != null) {
						float commentWidth = getCommentWidth(this.doc.getPosition(shape.getWpCommentEnd()), pageView);
						if (Math.abs(commentWidth - shape.getWidth()) >= 0.1) {
							shape.setSize(commentWidth, 17);
						}
					}
				}
			}
			int trackCount = ElementUtil.getColumnCount(this.doc.getAuxSheet(), 62);
			if (trackCount > 0) {
				for (; i < trackCount; i++) {
					Object balloon = ElementUtil.getObject(this.doc.getAuxSheet(), 62, i);
					if (balloon != null && balloon instanceof SolidObject) {
						SolidObject shape = (SolidObject) balloon;
						float commentWidth = getCommentWidth(this.doc.getPosition(shape.getWpCommentStart()), pageView);
						if (commentWidth != shape.getWidth()) {
							shape.setSize(commentWidth, 17);
						}
					}
				}
			}
		}
	}

	@Override
	public SolidObject[] getWordComments(String author) {
		int commentCount = getCommentCount();
		if (commentCount == 0) {
			return null;
		}
		Vector v = new Vector();
		int i = 0;
		for (int j = 0; j < commentCount; j++) {
			SolidObject shape = getWordComment(j);
			if (getAuthorName(shape.getWpCommentAuthor()).equals(author)) {
				v.add(shape);
			}
		}
		int size = v.size();
		if (size > 0) {
			SolidObject[] shapes = new SolidObject[size];
			for (; i < size; i++) {
				shapes[i] = (SolidObject) v.get(i);
			}
			return shapes;
		}
		return null;
	}

	public boolean isInCommentShape(long offset) {
		if (ElementFactory.getAreaIndex(offset) != 5) {
			return false;
		}
		for (int i = 0; i < getCommentCount(); i++) {
			ComposeElement range = ((TextObject) getWordComment(i).getDataByPointer()).getRange();
			if (offset >= range.getStartOffset(doc) && offset <= range.getEndOffset(doc)) {
				return true;
			}
		}
		return false;
	}

	public static String TimetoString(long time) {
		Date date = new Date(time);
		return new SimpleDateFormat("yyyy-M-d   H:mm").format(date);
	}

	private void adjustCommentToHF(Object[] balloons, float top) {
		int length = balloons.length;
		int i = 0;
		Object first = balloons[0];
		if (getlayoutBalloonY(first) - 8.0F < top) {
			top = getlayoutBalloonY(first) - 8.0F;
		}
		for (; i < length; i++) {
			Object balloon = balloons[i];
			balloonsSetXY(balloon, getlayoutBalloonX(balloon), getlayoutBalloonY(balloon) - top);
		}
	}

	private void balloonSortByY(Object[] balloons, PageView2 page) {
		int length = balloons.length;
		float[] ys = new float[length];
		long[] offsets = new long[balloons.length];
		for (int i = 0; i < length; i++) {
			ys[i] = getBalloonY(balloons[i], page);
			offsets[i] = getBalloonStartOff(balloons[i]);
		}
		int count = balloons.length;
		// insertion sort by y, then by story, offset and x
		for (int i = 1; i < count; i++) {
			Object current = balloons[i];
			float currentY = ys[i];
			long currentOffset = offsets[i];
			int j = i;
			while (j > 0) {
				int prev = j - 1;
				float prevY = ys[prev];
				float curY = ys[j];
				if (!(prevY >= curY)) {
					break;
				}
				if (prevY > curY) {
					balloons[j] = balloons[prev];
					ys[j] = prevY;
					offsets[j] = offsets[prev];
					j--;
					balloons[j] = current;
					ys[j] = currentY;
					offsets[j] = currentOffset;
					continue;
				}
				if (prevY != curY) {
					break;
				}
				if (doc.getAreaStartOffset(offsets[j]) == 0x5000000000000000L
						&& doc.getAreaStartOffset(offsets[prev]) != 0x5000000000000000L) {
					balloons[j] = balloons[prev];
					ys[j] = ys[prev];
					offsets[j] = offsets[prev];
					j--;
					balloons[j] = current;
					ys[j] = currentY;
					offsets[j] = currentOffset;
				} else if (doc.getAreaStartOffset(offsets[j]) == 0x5000000000000000L
						&& doc.getAreaStartOffset(offsets[prev]) == 0x5000000000000000L) {
					long prevOffset = offsets[prev];
					long curOffset = offsets[j];
					if (prevOffset == curOffset) {
						if (!(getBalloonX(balloons[prev], page) > getBalloonX(balloons[j], page))) {
							break;
						}
						balloons[j] = balloons[prev];
						ys[j] = ys[prev];
						offsets[j] = offsets[prev];
						j--;
						balloons[j] = current;
						ys[j] = currentY;
						offsets[j] = currentOffset;
					} else {
						if (prevOffset <= curOffset) {
							break;
						}
						balloons[j] = balloons[prev];
						ys[j] = ys[prev];
						offsets[j] = prevOffset;
						j--;
						balloons[j] = current;
						ys[j] = currentY;
						offsets[j] = currentOffset;
					}
				} else {
					Object prevBalloon = balloons[prev];
					if (prevBalloon instanceof RevisionState && balloons[j] instanceof SolidObject) {
						balloons[j] = prevBalloon;
						ys[j] = ys[prev];
						offsets[j] = offsets[prev];
						j--;
						balloons[j] = current;
						ys[j] = currentY;
						offsets[j] = currentOffset;
					} else if (prevBalloon instanceof SolidObject && balloons[j] instanceof SolidObject) {
						float prevX = getBalloonX(prevBalloon, page);
						float curX = getBalloonX(balloons[j], page);
						if (prevX < curX) {
							break;
						}
						if (prevX > curX) {
							balloons[j] = balloons[prev];
							ys[j] = ys[prev];
							offsets[j] = offsets[prev];
							j--;
							balloons[j] = current;
							ys[j] = currentY;
							offsets[j] = currentOffset;
						} else if (prevX == curX) {
							if (!(getBalloonX2(balloons[prev], page) > getBalloonX2(balloons[j], page))) {
								break;
							}
							balloons[j] = balloons[prev];
							ys[j] = ys[prev];
							offsets[j] = offsets[prev];
							j--;
							balloons[j] = current;
							ys[j] = currentY;
							offsets[j] = currentOffset;
						}
					} else {
						if (!(prevBalloon instanceof RevisionState) || !(balloons[j] instanceof RevisionState)
								|| getBalloonX(prevBalloon, page) < getBalloonX(balloons[j], page)) {
							break;
						}
						if (getBalloonX(balloons[prev], page) > getBalloonX(balloons[j], page)) {
							balloons[j] = balloons[prev];
							ys[j] = ys[prev];
							offsets[j] = offsets[prev];
							j--;
							balloons[j] = current;
							ys[j] = currentY;
							offsets[j] = currentOffset;
						} else if (getBalloonX(balloons[prev], page) == getBalloonX(balloons[j], page)) {
							if (((RevisionState) balloons[prev]).getRevisionType() == 17
									&& (((RevisionState) balloons[j]).getRevisionType() != 17 || ((RevisionState) balloons[j]).getRevisionType() != 19)) {
								balloons[j] = balloons[prev];
								ys[j] = ys[prev];
								offsets[j] = offsets[prev];
								j--;
								balloons[j] = current;
								ys[j] = currentY;
								offsets[j] = currentOffset;
							} else {
								if (((RevisionState) balloons[j]).getRevisionType() != 1 && ((RevisionState) balloons[j]).getRevisionType() != 2
										|| ((RevisionState) balloons[prev]).getRevisionType() != 12) {
									break;
								}
								balloons[j] = balloons[prev];
								ys[j] = ys[prev];
								offsets[j] = offsets[prev];
								j--;
								balloons[j] = current;
								ys[j] = currentY;
								offsets[j] = currentOffset;
							}
						}
					}
				}
			}
		}
		if (WPControlUtil.isVerticalBalloon(doc)) {
			// order balloons of the same table by row
			for (int i = 1; i < count; i++) {
				for (int j = count - 1; j >= i; j--) {
					int prev = j - 1;
					Object prevBalloon = balloons[prev];
					if (prevBalloon instanceof RevisionState && ((RevisionState) prevBalloon).getRevisionType() == 2) {
						Object curBalloon = balloons[j];
						if (curBalloon instanceof RevisionState && ((RevisionState) curBalloon).getRevisionType() == 2) {
							Table table = TableUtils.findTableAt(offsets[prev], doc);
							if (table != null && table == TableUtils.findTableAt(offsets[j], doc)) {
								TableRow row = table.getRow(offsets[prev], doc);
								TableRow row1 = table.getRow(offsets[j], doc);
								if (row.getRowIndex() > row1.getRowIndex()) {
									Object swapBalloon = balloons[j];
									float swapY = ys[j];
									long swapOffset = offsets[j];
									balloons[j] = balloons[prev];
									ys[j] = ys[prev];
									offsets[j] = offsets[prev];
									balloons[prev] = swapBalloon;
									ys[prev] = swapY;
									offsets[prev] = swapOffset;
								}
							}
						}
					}
				}
			}
		}
	}

	private void balloonsSetXY(Object balloon, float x, float y) {
		if (balloon instanceof SolidObject) {
			((SolidObject) balloon).setXY(x, y);
		} else {
			BaseView view = (RevisionState) balloon;
			view.setX(x);
			view.setY(y);
		}
	}

	private void batchDeleteComments(EWord word, int type, long start, long end, boolean canCut) {
		long dot;
		boolean pauseEvent;
		if (word != null) {
			pauseEvent = word.isPauseEvent();
			word.setPauseEvent(true);
			dot = word.getCaret().getDotOffset();
		} else {
			pauseEvent = false;
			dot = 0;
		}
		boolean canEdit = ((WPDocument) doc).isCanEditByZeroFlag();
		((WPDocument) doc).setCanEditByZeroFlag(false);
		long areaStart = doc.getAreaStartOffset(start);
		DoorsSheet auxSheet = doc.getAuxSheet();
		int count = ElementUtil.getColumnCount(auxSheet, 65);
		boolean delete = false;
		boolean deleted = false;
		for (int i = count - 1; i >= 0; i--) {
			SolidObject shape = (SolidObject) ElementUtil.getObject(auxSheet, 65, i);
			long tmpStart = doc.getPosition(shape.getWpCommentStart());
			long tmpEnd = doc.getPosition(shape.getWpCommentEnd());
			if (tmpStart > tmpEnd) {
				long t = tmpStart;
				tmpStart = tmpEnd;
				tmpEnd = t;
			}
			// 0: all comments, 1: comments of shown authors, 2: comments in the range
			if (type != 0) {
				if (type == 1) {
					delete = ((WPDocument) doc).getTracker().isAuthorVisible(shape.getWpCommentAuthor());
				} else if (type == 2) {
					if (tmpStart == tmpEnd && start <= tmpStart && end > tmpEnd || tmpStart != tmpEnd && start < tmpEnd && end >= tmpEnd
							|| start <= tmpEnd && end >= tmpStart && canCut
							|| tmpStart + 1 == tmpEnd && tmpStart == 0 && canCut && start <= tmpEnd && end >= tmpEnd) {
						delete = true;
					} else {
						delete = false;
					}
				}
			} else {
				delete = true;
			}
			if (delete) {
				ECompoundEdit ue;
				if (doc.getUndoFlag()) {
					ue = new CommentUndoEdit(this, shape, false, 0);
					doc.fireUndoableEditUpdate(ue);
				} else {
					ue = null;
				}
				if (shape.getDataByPointer() != null) {
					((TextObject) shape.getDataByPointer()).remove();
				}
				((WPDocument) doc).setPosition(shape.getWpCommentStart(), -1);
				((WPDocument) doc).setPosition(shape.getWpCommentEnd(), -1);
				ElementUtil2.removeElements(doc, tmpEnd, auxSheet, 65, i, 1, null);
				if (type == 2) {
					doc.fireUndoableEditUpdate(doc.getSysSheet().getParent().getLinkInfo().deleteLinkedObject(auxSheet, shape));
				}
				if (canCut) {
					long addr = tmpEnd - 1;
					if (addr >= areaStart && doc.getChar(addr) == '\u0007') {
						((WPDocument) doc).remove(addr, 1);
					}
				}
				if (ue != null) {
					ue.end();
				}
				deleted = true;
				if (type == 2 && start == end) {
					break;
				}
			}
		}
		int newCount = ElementUtil.getColumnCount(auxSheet, 65);
		if ((type == 2 || type == 1) && count != newCount) {
			setSortComment(doc, null, false);
		}
		((WPDocument) doc).setCanEditByZeroFlag(canEdit);
		if (word != null) {
			word.setPauseEvent(pauseEvent);
			if (deleted && count > 0 && !start_URPCC && !TextControl.isSheetType(doc.getContentType())) {
				doc.styleChanged(0, doc.getAreaEndOffset(0));
				ShapeObject[] selectedObjects = word.getMediator().getSelectedObjects();
				if (selectedObjects != null && selectedObjects.length > 0 && type != 2) {
					selectedObjects[0].setSelected(word.getMediator().getView(), false);
					word.getMediator().select(selectedObjects[0], false);
				} else if (type != 2) {
					word.getCaret().moveCaret(dot);
				}
			}
		}
	}

	private void compressCommentShape(Object[] balloons, float top) {
		if (balloons.length == 1) {
			return;
		}
		adjustCommentToHF(balloons, top);
	}

	private void expandCommentShape(Object[] balloons, float space, PageView2 page) {
		int length = balloons.length;
		float maxHeight = 0.0F;
		boolean autoFit = false;
		int i = 0;
		// find the first balloon that does not fit its text automatically
		while (true) {
			if (i >= length) {
				i = -1;
				break;
			}
			Object balloon = balloons[i];
			boolean isShape = balloon instanceof SolidObject;
			BaseView view;
			if (isShape) {
				view = ((TextObject) ((SolidObject) balloon).getDataByPointer()).getView();
			} else {
				view = (RevisionState) balloon;
			}
			float topInset = view.getTopInset();
			maxHeight = view.getBottomInset() + (getBalloonHeight(balloon) + topInset);
			if (isShape) {
				SolidObject shape = (SolidObject) balloon;
				if (!TextAttrUtil.isAutoFit(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib())) {
					break;
				}
			}
			i++;
		}
		if (i < 0) {
			return;
		}
		for (int j = i + 1; j < length; j++) {
			Object balloon = balloons[j];
			BaseView view;
			if (balloon instanceof SolidObject) {
				view = ((TextObject) ((SolidObject) balloon).getDataByPointer()).getView();
			} else {
				view = (RevisionState) balloon;
			}
			float topInset = view.getTopInset();
			float bottomInset = view.getBottomInset();
			float height = getBalloonHeight(balloon) + topInset + bottomInset;
			if (height - getBalloonHeight(balloon) > 1.0F && maxHeight <= height) {
				i = j;
				maxHeight = height;
			}
		}
		Object balloon = balloons[i];
		boolean isShape = balloon instanceof SolidObject;
		float topInset;
		float bottomInset;
		float contentHeight;
		if (isShape) {
			SimpleRootView view = ((TextObject) ((SolidObject) balloon).getDataByPointer()).getView();
			topInset = view.getTopInset();
			bottomInset = view.getBottomInset();
			contentHeight = view.getContentHeight();
		} else {
			RevisionState trackBalloon = (RevisionState) balloon;
			topInset = trackBalloon.getTopInset();
			bottomInset = trackBalloon.getBottomInset();
			contentHeight = trackBalloon.getContentHeight();
		}
		float extra = contentHeight + topInset + bottomInset - getBalloonHeight(balloon);
		float min = Math.min(extra, space);
		if (isShape) {
			SolidObject shape = (SolidObject) balloon;
			shape.setTextAttLib(TextAttrUtil.setAutoFit(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), extra <= space ? true : autoFit));
		}
		balloonsSetXY(balloon, getBalloonWidth(balloon), getBalloonHeight(balloon) + min);
		for (int j = i + 1; j < length; j++) {
			Object next = balloons[j];
			balloonsSetXY(next, getBalloonX(next, page), getBalloonHeight(next) + min);
		}
		if (extra < space && extra > 1.0F) {
			expandCommentShape(balloons, space - extra, page);
		}
	}

	private boolean fc124_is124Comment(String commentString){
		return commentString.equals(" ");
	}

	private final int findSortIndex(long key) {
		int count = getCommentCount();
		int result = 0;
		if (count <= 0)
			return 0;
		long tmpOffset = getOffset(getWordComment(count-1).getWpCommentEnd(), key);
		if(tmpOffset < key){
			return count;
		}
		int pos = 0;
		// binary search for the first comment ending at or after key
		while(pos <= count){
			int mid = (count - pos)/2 + pos;
			tmpOffset = getOffset(getWordComment(mid).getWpCommentEnd(), key);
			if(tmpOffset < key){
				pos = mid;
				continue;
			}
			if(mid == 0){
				getWordComment(mid);
			}else if(getOffset(getWordComment(mid - 1).getWpCommentEnd(), key) >= key){
				count = mid;
				continue;
			}
			result = mid;
			break;
		}
		return result;
	}

	private static String getAbbUserName()
	{
		String name = (String)MainApp.getInstance().getActionValue(480);
		return name != null && name.equalsIgnoreCase("") ? SheetOptions.getUserName().substring(0,1) : name;
	}

	private long getBalloonEndOff(Object balloonChart)
	{
		if (balloonChart instanceof SolidObject)
			return doc.getPosition(((SolidObject)balloonChart).getWpCommentEnd());
		else
			return ((RevisionState)balloonChart).getEndOffset(doc);
	}

	private float getBalloonHeight(Object balloonChart)
	{
		if (balloonChart instanceof SolidObject)
			return ((SolidObject)balloonChart).getHeight();
		else
			return ((RevisionState)balloonChart).getHeight();
	}

	private long getBalloonStartOff(Object balloonChart)
	{
		if (balloonChart instanceof SolidObject)
			return doc.getPosition(((SolidObject)balloonChart).getWpCommentStart());
		else
			return ((RevisionState)balloonChart).getStartOffset(doc);
	}

	private float getBalloonWidth(Object balloonChart)
	{
		if (balloonChart instanceof SolidObject)
			return ((SolidObject)balloonChart).getWidth();
		else
			return ((RevisionState)balloonChart).getWidth();
	}

	private float getBalloonX(Object balloonChart, PageView2 pageView)
	{
		float x;
		if (balloonChart instanceof SolidObject) {
			FloatRectangle point = new FloatRectangle();
			x = pageView.modelToView(doc.getPosition(((SolidObject)balloonChart).getWpCommentStart()),false,point).getX();
			point.dispose();
		} else {
			long offset = ((RevisionState)balloonChart).getStartOffset(doc);
			FloatRectangle point = new FloatRectangle();
			x = pageView.modelToView(offset, false, point).getX();
			point.dispose();
		}
		return x;
	}

	private float getBalloonX2(Object balloonChart, PageView2 pageView) {
		float x2 = -1F;
		if (balloonChart instanceof SolidObject) {
			FloatRectangle point = new FloatRectangle();
			long offset = doc.getPosition(((SolidObject)balloonChart).getWpCommentEnd());
			PageView2 view2 = (PageView2)BorderUtil.getPageForOffset((PageLayoutView)pageView.getParent(), offset, false);
			if (view2 != null)
				x2 = view2.modelToView(offset, false, point).getX();
			point.dispose();
		}
		return x2;
	}

	private float getBalloonY(Object balloonChart, PageView2 pageView)
	{
		float y;
		FloatRectangle point = new FloatRectangle();
		if (balloonChart instanceof SolidObject) {
			long offset = doc.getPosition(((SolidObject)balloonChart).getWpCommentStart());
			FloatRectangle result = pageView.modelToView(offset, false, point);
			y = result.getY() - pageView.getY();
		} else {
			RevisionState trackBalloon = (RevisionState)balloonChart;
			long pos = trackBalloon.getStartOffset(doc);
			if (ElementFactory.getAreaType(pos) == 0x5000000000000000L) {
				float y1 = ((PageLayoutView)pageView.getParent()).modelToViewRect(pos, false, null, point).getY();
				SolidObject anchorShape = (SolidObject) WPShapeUtil.getTextBoxByOffset(doc, pos);
				if (anchorShape == null){
					trackBalloon.setHidden(true);
					return 1E08F;
				}
				long realPos = WPShapeUtil.getShapeOffset(doc, anchorShape);
				if (ElementFactory.getAreaType(realPos) == 0x1000000000000000L ||
						ElementFactory.getAreaType(realPos) == 0x2000000000000000L) {
					pageView = (PageView2)BorderUtil.getPageForOffset((PageLayoutView)pageView.getParent(), realPos, false);
				}
				y = pageView != null ? y1 - pageView.getY() : y1;
			} else {
				FloatRectangle result = pageView.modelToView(pos, false, point);
				y = result.getY() - pageView.getY();
			}
		}
		point.dispose();
		return y;
	}

	private String getCommentShapeNum() {
		return new StringBuilder().append("\u6279\u6ce8[").append(getAbbUserName()).append("]")
				.append(TextControl.isSheetType(doc.getContentType()) ? ":" : "\uff1a").append(String.valueOf('\u0007')).append("\n")
				.toString();
	}

	private void getWordCommentsforView(List<Object> shapeList, long vs, long ve) {
		int commentCount = getCommentCount();
		if (commentCount == 0) {
			return;
		}
		boolean view = false;
		RevisionAttrHandler tracker = ((WPDocument)doc).getTracker();

		WPStyleManager manager = (WPStyleManager) doc.getAttributeStyleManager();
		boolean isShowAll = manager.isDocShowAll((AttributeSet2) doc);
		EWord word = mainWord;
		if(word != null){
			LayoutRoot root = word.getUI().getView().getRoot();
			if(root != null && root.getDocumentBounds() != null){
				byte regionId = root.getDocumentBounds().kind;
			}
		}
		SheetOptions.isShowComments();
		boolean isShowAnnonation = SheetOptions.isShowComments();

		if (!isShowAll && !isShowAnnonation) {
			view = true;
		}

		SolidObject shape = null;
		for (int i = 0; i < commentCount; i++) {
			shape = getWordComment(i);
			if(shape.getDataByPointer() == null || !tracker.isAuthorVisible(shape.getWpCommentAuthor())){
				continue;
			}
			long tmpStart = getOffset(shape.getWpCommentStart(), vs);
			long tmpEnd = getOffset(shape.getWpCommentEnd(), vs);
			if (tmpStart > tmpEnd) {
				tmpStart = tmpEnd;
			}

			if (tmpStart == tmpEnd) {
				if(view){
					if(manager.isHidden(doc.getLeaf(tmpStart), doc.getParagraph(tmpStart))){
						continue;
					}
				}
				if (ve > tmpStart && vs <= tmpEnd) {
					shapeList.add(shape);
				}
			} else {
				if(view){
					if(isCommentHid(doc, manager, tmpStart, tmpEnd)){
						continue;
					}
				}
				if (vs < tmpEnd && tmpEnd <= ve) {
					shapeList.add(shape);
				}
			}
		}
	}

	private float getlayoutBalloonX(Object balloonChart)
	{
		if (balloonChart instanceof SolidObject)
			return ((SolidObject)balloonChart).getX();
		else
			return ((RevisionState)balloonChart).getX();
	}

	private float getlayoutBalloonY(Object balloonChart)
	{
		float y = 0;
		if (balloonChart instanceof SolidObject)
			y = ((SolidObject)balloonChart).getY();
		else
			y = ((RevisionState)balloonChart).getY();

		return y;
	}

	private void resumeAutoFit(List<Object> layoutBalloons, byte[] balloonsBLFit)
	{
		if(layoutBalloons == null || balloonsBLFit == null || layoutBalloons.size() != balloonsBLFit.length)
			return;

		SolidObject cmt;
		for(int i = balloonsBLFit.length-1; i >= 0; i--)
		{
			cmt = (SolidObject)layoutBalloons.get(i);
			cmt.setTextAttLib(TextAttrUtil.setAutoFit(cmt.getShareAttLib(), cmt.getTextAttRow(), cmt.getTextAttLib(), (balloonsBLFit[i] == 1)));
		}
	}

	private byte[] saveAuotFit(Object[] collectedballoons)
	{
		if(collectedballoons == null || collectedballoons.length <= 0)
			return null;

		byte[] balloonsBLFit = new byte[collectedballoons.length];
		SolidObject cmt;
		int i = collectedballoons.length-1;
		for(; i >= 0; i--)
		{
			Object balloon = collectedballoons[i];
			if(balloon instanceof SolidObject){
				cmt = (SolidObject)balloon;
			}else{
				continue;
			}
			balloonsBLFit[i] = TextAttrUtil.isAutoFit(cmt.getShareAttLib(), cmt.getTextAttRow(), cmt.getTextAttLib()) ? (byte)1 : (byte)0;
			cmt.setTextAttLib(TextAttrUtil.setAutoFit(cmt.getShareAttLib(), cmt.getTextAttRow(), cmt.getTextAttLib(), true));
		}

		return balloonsBLFit;
	}

	public boolean ContainComment(long start, long end) {
		int commentCount = getCommentCount();
		for (int i = 0; i < commentCount; i++) {
			SolidObject shape = getWordComment(i);
			long tmpStart = getOffset(shape.getWpCommentStart(), start);
			long tmpEnd = getOffset(shape.getWpCommentEnd(), start);
			if (tmpStart == tmpEnd) {
				if (end > tmpStart && start < tmpEnd) {
					return true;
				}
			}else {
				if (start <= tmpStart && end >= tmpEnd) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void batchCopyPasteEnd() {
		isBatChCopyPaste = false;
		map.clear();
	}

	@Override
	public void batchCopyPasteStart() {
		isBatChCopyPaste = true;
		map.clear();
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		SolidObject shape1 =(SolidObject)o1;
		SolidObject shape2 =(SolidObject)o2;

		long start1 = getOffset(shape1.getWpCommentResvionType() == -1 ? shape1.getWpCommentEnd() : shape1.getWpCommentStart(), 0);
		long start2 = getOffset(shape2.getWpCommentResvionType() == -1 ? shape2.getWpCommentEnd() : shape2.getWpCommentStart(), 0);

		int direction;
		if (pageView == null){
			direction = 0;
		}else
			direction = ((WPStyleManager)doc.getAttributeStyleManager()).getTextDirection(pageView.getElement());
		if(pageView != null &&
				(pageView.getChildCount() != 1 || isInWrapFT
				|| direction != 0 && direction != 4)){
			// order by the vertical position on the page
			FloatRectangle point = new FloatRectangle();
			FloatRectangle point1 = pageView.modelToView(start1, true, point);
			float y = point1.getY();
			FloatRectangle point2 = pageView.modelToView(start2, true, point1);
			float y2 = point2.getY();
			point2.dispose();
			if(y == y2){
				return start1 > start2 ? 1 : (start1 == start2 ? 0 : -1);
			}
			return y > y2 ? 1 : -1;
		}
		if(doc.getAreaStartOffset(start1) != doc.getAreaStartOffset(start2)){
			return doc.getAreaStartOffset(start1) > doc.getAreaStartOffset(start2) ? 1 : -1;
		}
		return start1 > start2 ? 1 : (start1 == start2 ? 0 : -1);
	}

	@Override
	public void deleteAllComments(SimpleTextView view) {
		EWord word = (EWord) view;
		batchDeleteComments(word, 0, -1, -1, true);
	}

	@Override
	public void deleteShowComments(SimpleTextView view) {
		EWord word = (EWord) view;
		batchDeleteComments(word, 1, -1, -1, true);
	}

	@Override
	public void dispose() {
		doc = null;
		mainWord = null;
	}

	public int findInsertAfterIndex(long markStart) {
		int findSortIndex = findSortIndex(markStart);
		int count = getCommentCount();
		long tmpOffset2;
		int positionIndex = findSortIndex;
		int firstMatchedIndex = -1;
		while(positionIndex < count){
			tmpOffset2 = getOffset(getWordComment(positionIndex).getWpCommentEnd(), markStart);
			if(tmpOffset2 == markStart){
				if(firstMatchedIndex == -1){
					firstMatchedIndex = positionIndex;
				}
				findSortIndex++;
				positionIndex++;
			}else{
				if(firstMatchedIndex >= 0)
					findSortIndex = firstMatchedIndex;
				break;
			}
		}

		if(findSortIndex == count){
			if(firstMatchedIndex <= 0){
				findSortIndex = 0;
			}else
				findSortIndex = firstMatchedIndex;
		}
		return findSortIndex;
	}

	public int findInsertBeforeIndex(long markStart) {
		int findSortIndex = findSortIndex(markStart);
		int count = getCommentCount();
		long tmpOffset2;
		int positionIndex = findSortIndex;
		int firstMatchedIndex = -1;
		while(positionIndex < count && findSortIndex > 0){
			tmpOffset2 = getOffset(getWordComment(findSortIndex).getWpCommentEnd(), markStart);
			if(tmpOffset2 == markStart){
				if(firstMatchedIndex == -1){
					firstMatchedIndex = findSortIndex;
				}
				findSortIndex--;
				positionIndex--;
			}else{
				if(firstMatchedIndex >= 0)
					positionIndex = firstMatchedIndex;
				break;
			}
		}

		return positionIndex != count || firstMatchedIndex <= 0 ? positionIndex : firstMatchedIndex;
	}

	public float getAddWidthForBalloon() {
		return addWidthForBalloon;
	}

	public String getAuthorName(int authorIndex){
		return ((WPDocument)doc).getTracker().getAuthorName(authorIndex);
	}

	public Color getColor(Color requestedColor, boolean edit){
		int i = 0;
		switch(requestedColor.j()){
		case 0xFF000080:
		case 0xFF0000FF: i = 1; break;
		case 0xFF008000:
		case 0xFF00FF00: i = 3; break;
		case 0xFF008080:
		case 0xFF00FFFF: i = 2; break;
		case 0xFF800000:
		case 0xFFFF0000:
		case 0xFFFFAFAF: i = 5; break;
		case 0xFF800080:
		case 0xFFFF00FF: i = 4; break;
		case 0xFF808000:
		case 0xFFFFC800:
		case 0xFFFFFF00: i = 6; break;
		default:
			break;
		}
		if(i>=0&&i<editColor.length){
			if(edit)
				requestedColor=editColor[i];
			else
				requestedColor=showColor[i];
		}
		return requestedColor;
	}

	public Color getCommentColor(int authorIndex) {
		return Color.H;
	}

	public int getCommentCount() {
		int count = ElementUtil.getColumnCount(doc.getAuxSheet(), 65);
		return count <= 0 ? 0 : count;
	}

	public String[] getCommentName() {
		ArrayList<String> list = new ArrayList<String>();
		String name = null;
		SolidObject shape;
		for(int i = 0; i < getCommentCount(); i++){
			shape = getWordComment(i);
			name = getAuthorName(shape.getWpCommentAuthor());
			if(!list.contains(name)){
				list.add(name);
			}
		}
		String[] names = null;
		if(list.size()>0){
			names = (String[])list.toArray(new String[0]);
		}
		return names;
	}

	@Override
	public int getFlag() {
		return 3;
	}

	@Override
	public int getHandlerType() {
		return 3;
	}

	public boolean getIsEditComment(SimpleTextView word) {
		return getEditCommentShape(word) == null ? false : true;
	}

	public long getOffset(int logicalPosition, long offset) {
		long offset2 = doc.getPosition(logicalPosition);
		return offset2;
	}

	public int getOrientation(){
		return ((WPDocument)doc).getTracker().getShowOptionMode();
	}

	public int getRevisionCommentUnit(){
		return ((WPDocument)doc).getTracker().getShowOptionSize();
	}

	public float getRevisionCommentWidth(){
		return ((WPDocument)doc).getTracker().getShowOptionScale();
	}

	public int getSelectedCommentIndex() {
		int commentCount = getCommentCount();
		SolidObject shape;
		TextObject object;
		for (int i = 0; i < commentCount; i++) {
			shape = getWordComment(i);
			object = (TextObject) shape.getDataByPointer();
			if (object.isEditing())
				return i;
		}
		return -1;
	}

	public float getShapeX()
	{
		if(doc.getContentType() == 0 || doc.getContentType() == 1 || doc.getContentType() == 2 || doc.getContentType() == 4)
			return 0;

		return shapeX;
	}

	public float getShapeY()
	{
		if(doc.getContentType() == 0 || doc.getContentType() == 1 || doc.getContentType() == 2 || doc.getContentType() == 4)
			return 0;

		return shapeY;
	}

	public void gotoCommentForViewScroll(EWord word, long endOffset) {
		Rectangle visibleRecRevise = word.getVisibleRect();
		if(word.getComponentType() == 25){
			PageView2 tmpView = BorderUtil.getPageView(word, endOffset);
			if(tmpView != null){
				float zoom = word.getZoom();
				FloatRectangle viewPnt = BorderUtil.getViewInComponent(tmpView, new FloatRectangle());
				float pageHeight = BorderUtil.getViewportHeight(word, visibleRecRevise.width, visibleRecRevise.height, zoom, (byte) 1);
				word.adjustViewLocation((int)(viewPnt.getX() * zoom), (int)((viewPnt.getY() - pageHeight/2)* zoom));
			}
		}
		else{
			Rectangle fin_MarkRect = word.modelToView(word.getCaret().getDotOffset(),false);
			if(fin_MarkRect != null && (fin_MarkRect.width != 0|| fin_MarkRect.height !=0)){
				double temp_RecRevise = word.getVisibleRect().getY()-fin_MarkRect.getY();
				int width = fin_MarkRect.width;
				fin_MarkRect.width = width <= 2 ? 2 : width;
				int height = fin_MarkRect.height;
				fin_MarkRect.height = height > 2 ? height : 2;
				if(!visibleRecRevise.contains(fin_MarkRect)){
					word.adjustViewPosition(0,(int)-temp_RecRevise-80);
				}
			}
		}
	}

	public boolean hasComment(long start, long end) {
		if(doc.getRevisionViewMode() == 1 || doc.getRevisionViewMode() == 3){
			return false;
		}

		long start2 = Math.min(start, end);
		long end2 = Math.max(start, end);
		int commentCount = getCommentCount();
		SolidObject shape;
		for (int i = 0; i < commentCount; i++) {
			shape = getWordComment(i);
			long tmpStart = getOffset(shape.getWpCommentStart(), start);
			long tmpEnd = getOffset(shape.getWpCommentEnd(), start);
			if (tmpStart > tmpEnd) {
				tmpStart = tmpEnd;
			}
			if (start == end) {
				if (tmpStart == tmpEnd) {
					if (tmpStart<=start&&start<=tmpEnd)
						return true;
				} else {
					if (tmpStart<=start&&start<=tmpEnd)
						return true;
				}
			} else {
				if (tmpStart == tmpEnd) {
					if(tmpEnd < start2 || tmpStart >= end2)
						continue;
					return true;
				} else {
					if(tmpEnd <= start2 || tmpStart >= end2)
						continue;
					return true;
				}
			}
		}

		return false;
	}

	public boolean hasCommentForDnd(long start, long end) {
		DoorsSheet sheet = doc.getAuxSheet();
		int commentCount = ElementUtil.getColumnCount(sheet, 65);
		if(commentCount == 0){
			return false;
		}
		SolidObject shape;
		for(int i = 0; i < commentCount; i++){
			shape = (SolidObject)ElementUtil.getObject(sheet, 65, i);
			if(shape == null){
				continue;
			}
			long max = Math.max(doc.getPosition(shape.getWpCommentStart()), doc.getPosition(shape.getWpCommentEnd()));
			if(doc.getPosition(shape.getWpCommentEnd()) - doc.getPosition(shape.getWpCommentStart()) == 1 && end + 1 == max){
				return false;
			}
			if(start < max && (end >= max || end + 1 == max)){
				return true;
			}
		}
		return false;
	}

	public boolean isPaintComments(EWord word) {
		int componentId = word.getComponentType();
		boolean isHid = TextControl.isSheetType(componentId) ? PGRenderUtils.getPresentationFromSheet(word.getDocument()).isShowComment() : true;
		boolean isShow = TextControl.isWordType(componentId) ? word.isViewComment() : isHid;
		int revisionViewMode = doc.getRevisionViewMode();
		return isShow && (revisionViewMode == 0 || revisionViewMode == 2);
	}

	public boolean isShowCommentLine()
	{
		return ((WPDocument)doc).getTracker().isShowOptionEnabled();
	}

	public void nextCommentOrChange(EWord word, long start, int shapeIndex) {
		boolean hasComment = ElementUtil.getColumnCount(doc.getAuxSheet(), 65) > 0;
		long sysEnd = doc.getAreaEndOffset(start);
		long selStart = word.getSelectionStart();
		long selEnd = word.getSelectionEnd();

		RevisionFinder tracker = ((TrackHandler)doc.getHandler(22)).getTrackerFind();
		long[] saveArea = tracker.getArea();
		long[] goCurArea = tracker.findNext(word, sysEnd, selStart, selEnd, true);
		boolean goCurChange = goCurArea == null ? tracker.hasRevisions(word) : true;

		if(!hasComment&&!goCurChange){
			AwManager.showErrorKey("w10963");
			return;
		}

		if(doc.getRevisionViewMode() == 1 || doc.getRevisionViewMode() == 3){
			return;
		}

		int commentIndex;
		long commentEndAnchor;
		int commentCount;
		if(ElementFactory.getAreaType(selStart)==0){
			if(shapeIndex==-1){
				commentIndex = nextComment(selStart);
			}else
				commentIndex=shapeIndex+1;

			commentCount=getCommentCount();
			if(commentIndex>=0&&commentIndex<commentCount)
				commentEndAnchor=getOffset(getWordComment(commentIndex).getWpCommentEnd(),selStart);
			else
				commentEndAnchor=sysEnd;
		}else{
			commentIndex=-1;
			commentEndAnchor=sysEnd;
			commentCount=0;
		}

		if(goCurArea==null&&(commentIndex<0||commentIndex>=commentCount||
				(commentIndex==0&&start>commentEndAnchor))){
			goCurArea = tracker.findNextFrom(word, selStart);
			if(goCurArea==null){
				int result = AwManager.showConfirm("q50191", "\u6587\u6863", "\u6587\u6863", true);
				if(result!=0){
					return;
				}

				goCurArea = tracker.findNext(word, doc.getAreaEndOffset(0), 0, 0, false);
				if(goCurArea==null){
					goCurArea = tracker.findNextFrom(word, 0);
				}

				if(commentCount>0){
					commentEndAnchor=getOffset(getWordComment(0).getWpCommentEnd(),0);
					selStart=0;
				}
				commentIndex=0;
			}
		}

		long caretPos;
		if(goCurArea!=null){
			caretPos=goCurArea[0];
			sysEnd=goCurArea[1];
		}else{
			caretPos=sysEnd;
		}

		SelectionHandler caret = word.getCaret();
		boolean oldLocation=caret.isAutoScroll();
		caret.setAutoScroll(false);
		// 1: select the change, 2: edit the comment
		int jobMode;
		if(goCurArea!=null&&(commentCount<1||commentIndex>=commentCount||commentEndAnchor<=selStart)){
			if(commentIndex>=commentCount||commentEndAnchor!=selStart){
				jobMode=1;
			}else{
				jobMode=2;
			}
		}else if(commentCount<=0||commentIndex>=commentCount||goCurArea!=null){
			if(goCurArea==null||commentCount<=0||commentIndex>=commentCount){
				jobMode=-1;
			}else if(commentEndAnchor>=caretPos){
				jobMode=1;
			}else{
				jobMode=2;
			}
		}else{
			jobMode=2;
		}

		if(jobMode == 1){
			tracker.setLocating(true);
			tracker.setArea(goCurArea);
			word.getCaret().setRepaint(false);
			word.getCaret().selectSpan(caretPos, sysEnd, word.getCaret().isMarkedBack());
			word.getCaret().setRepaint(true);
			tracker.setLocating(false);
		}else if(jobMode == 2){
			SolidObject nextShape= getWordComment(commentIndex);
			FUtilities.stopEditingComment(word,-1);
			int viewType = word.getViewType();
			if(viewType == 1 || viewType == 2 || viewType ==3 || viewType == 4){
				word.switchView(0);
				doc.styleChanged(0, doc.getAreaEndOffset(0));
			}
			if(((WPDocument)doc).getTracker().getBalloonMode() == 1){
				((WPDocument)doc).getTracker().setBalloonMode(0);
				doc.styleChanged(0, doc.getAreaEndOffset(0));
			}
			word.getMediator().deSelectAll();
			word.setHFEditing(false);
			editComment(word,nextShape);
			tracker.setArea(saveArea);
		}
		gotoCommentForViewScroll(word,caretPos);
		caret.setAutoScroll(oldLocation);
	}

	public void previousCommentOrChange(EWord word, long start,
			int shapeIndex) {
		boolean hasComment = ElementUtil.getColumnCount(doc.getAuxSheet(), 65) > 0;
		long sysStart = doc.getAreaStartOffset(start);
		long selStart = word.getSelectionStart();
		long trackEnd = word.getSelectionEnd();
		RevisionFinder tracker = ((TrackHandler)doc.getHandler(22)).getTrackerFind();

		long trackStart;
		if(shapeIndex >= 0)
		{
			trackStart = selStart + 1;
			trackEnd += 1;
		}else{
			trackStart = selStart;
		}
		long[] goCurArea = tracker.findPrevious(word, sysStart, trackStart, trackEnd, true);

		boolean goCurChange = goCurArea==null?tracker.hasRevisions(word):true;

		if(!hasComment&&!goCurChange){
			AwManager.showErrorKey("w10963");
			return;
		}
		if(doc.getRevisionViewMode() == 1 || doc.getRevisionViewMode() == 3){
			return;
		}
		int storyType = ElementFactory.getAreaIndex(selStart);
		int previousPatn;
		long commentEndAnchor;
		int commentCount;
		if(storyType==0){
			commentCount=getCommentCount();
			previousPatn=previousComment(start);
			if(shapeIndex!=-1){
				previousPatn=shapeIndex-1;
			}
			if(previousPatn>0&&shapeIndex==-1){
				previousPatn--;
			}
			if(previousPatn>=0&&previousPatn<commentCount){
				commentEndAnchor=getOffset(getWordComment(previousPatn).getWpCommentEnd(),start);
				if(commentEndAnchor==selStart){
					previousPatn=-1;
					commentEndAnchor=0;
				}
			}else{
				commentEndAnchor=0;
			}
		}else{
			previousPatn=-1;
			commentCount=0;
			commentEndAnchor=0;
		}

		if(goCurArea==null&&(previousPatn<0||(previousPatn==0&&
				(commentCount<=0||(shapeIndex<=0&&selStart<=commentEndAnchor))))){
			if(storyType!=0){
				goCurArea = tracker.findPreviousFrom(word, start);
			}
			if(goCurArea==null){
				int result = AwManager.showConfirm("q50192", "\u6587\u6863", "\u6587\u6863", true);
				if(result!=0){
					return;
				}
				previousPatn=commentCount-1;
				if(previousPatn>-1){
					selStart=getOffset(getWordComment(previousPatn).getWpCommentEnd(),start);
					commentEndAnchor=selStart;
				}
				if(storyType==0){
					goCurArea = tracker.findPreviousFrom(word, start);
				}else{
					long areaEndOffset = doc.getAreaEndOffset(0);
					goCurArea = tracker.findPrevious(word, 0, areaEndOffset, areaEndOffset, false);
					if(goCurArea==null){
						goCurArea = tracker.findPreviousFrom(word, 0);
					}
				}
			}
		}
		long land;
		long end;
		if(goCurArea!=null){
			land = goCurArea[0];
			end = goCurArea[1];
		}else{
			land = 0;
			end = 0;
		}
		SelectionHandler caret = word.getCaret();
		boolean oldLocation=caret.isAutoScroll();
		caret.setAutoScroll(false);
		// 1: select the change, 2: edit the comment
		int jobMode;
		if(goCurArea==null||commentCount>=1&&(previousPatn>=commentCount||commentEndAnchor<=selStart)
				&&previousPatn!=-1){
			if(commentCount>0&&previousPatn<commentCount&&goCurArea==null){
				if(commentEndAnchor>selStart){
					jobMode=-1;
				}else{
					jobMode=2;
				}
			}else if(goCurArea==null||commentCount<=0||previousPatn>=commentCount){
				jobMode=-1;
			}else if(commentEndAnchor<land){
				jobMode=1;
			}else{
				jobMode=2;
			}
		}else{
			jobMode=1;
		}

		if(jobMode == 1){
			tracker.setLocating(true);
			tracker.setArea(goCurArea);
			word.getCaret().setRepaint(false);
			word.getCaret().selectSpan(land, end, word.getCaret().isMarkedBack());
			word.getCaret().setRepaint(true);
			tracker.setLocating(false);
		}else if(jobMode == 2){
			SolidObject nextShape= getWordComment(previousPatn);
			FUtilities.stopEditingComment(word,-1);
			int viewType = word.getViewType();
			if(viewType == 1 || viewType == 2 || viewType ==3 || viewType == 4){
				word.switchView(0);
				doc.styleChanged(0, doc.getAreaEndOffset(0));
			}
			if(((WPDocument)doc).getTracker().getBalloonMode() == 1){
				((WPDocument)doc).getTracker().setBalloonMode(0);
				doc.styleChanged(0, doc.getAreaEndOffset(0));
			}
			word.getMediator().deSelectAll();
			word.setHFEditing(false);
			editComment(word,nextShape);
		}
		caret.setAutoScroll(oldLocation);
	}

	@Override
	public void remove(long start, long length) {
		if(((WPDocument)doc).isStopPosition())
		{
			return;
		}
		if(((WPDocument)doc).isCanEditByZeroFlag()){
			deleteComment(start, start + length, false);
		}
	}

	public void setAddWidthForBalloon(float inkBoundXMax) {
		addWidthForBalloon = inkBoundXMax;
	}

	public void setEndForURPCC(int undoRedo) {
		start_URPCC = false;
		if (undoRedo == 2) {
			setSortComment(doc, null, false);
		}
	}

	public void setShapeX(float shape)
	{
		shapeX = shape;
	}

	public void setShapeY(float shape)
	{
		shapeY = shape;
	}

	public void setStartForURPCC(int undoRedo) {
		start_URPCC = undoRedo >= 0;
	}

	/** End offset of the laid-out line at offset (bias: the line that ends there); the paragraph end when not laid out. */
	private static long getLineEndOffset(SimpleTextView word, long offset, boolean bias) {
		LayoutView line = BorderUtil.getLineView(word, offset, bias);
		Document2 d = word.getDocument();
		if (line != null) {
			return line.getEndOffset(d);
		}
		Element2 p = d.getParagraph(offset);
		return p != null ? p.getEndOffset(d) : offset;
	}
}
