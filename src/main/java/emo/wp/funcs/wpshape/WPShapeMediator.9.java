package emo.wp.funcs.wpshape;
import app.editor.ShapeData;
import app.editor.ShapeObject;
import layout.view.LayoutInfo;
import com.syrotro.vivo.txtreader.view.PageView;
import doc.model.api.ClipboardListener;
import doc.model.api.Document2;
import doc.model.api.Element;
import doc.model.api.UndoManager;
import app.layout.BorderUtil;
import app.layout.PageContainerView;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonobj.Picture;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.SolidObjectUndoKit;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.SolidObject;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.wp.control.TextObject;
import emo.wp.control.SelectionOps;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.pagenumber.PNUtility;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.model.TextUtils2;
import java.util.Comparator;
import java.util.List;

public class WPShapeMediator extends GraphicsMediator implements ClipboardListener,Comparator{
	
	
	private boolean isMouseInEditor;	//鼠标是否在TextPane的可编辑区域中
	private Rectangle page;
	protected WPDocument doc;
	
	
	/**
	 * 在指定的某个页脚或页眉的范围 插入一个新的 页码 文本框
	 * @param setting
	 * @return 引起该次操作生成的对象
	 */
	public ShapeObject[] insertTextBox4PageNum(List setting, long offset, boolean anyPageNumber, String modifyString,ESimpleAttributeSet alignmentAttrs) {
		SimpleTextView word = getWord();
		Document2 doc = word.getDocument();
		int sect_num = doc.getSectionIndex(offset);
		// setting index 0 is the header/footer kind (0 means header, anything else footer), index
		// 1 the horizontal alignment, and index 17, if present, asks to reuse an existing
		// page-number box.
		int header_footer = (Integer)setting.get(0);
		byte alignType = ((Integer)setting.get(1)).byteValue();
		
		FieldHandler fHandler = (FieldHandler)doc.getHandler(4);
		ShapeObject[] shape = new ShapeObject[2];
		
		// Two passes per section; the loop index selects which header or footer area of the
		// section is used, and fills shape[i].
		for (int i=0; i<=1; i++){
			ShapeObject shd = null;
			Element area = null;
			if (header_footer == 0){
				area = doc.getHeaderElement(TextUtils2.findNoteArea(doc, sect_num, i, 102));
			} else	{
				area = doc.getFooterElement(TextUtils2.findNoteArea(doc, sect_num, i, 103));
			}
			long pageNumberStart = area.getStartOffset(doc);
			long length = area.getLength(doc);
			
			PageContainerView page = BorderUtil.getPageContainer(word, pageNumberStart,false);
			long position = pageNumberStart;
			if (page != null)
				position = page.getStartOffset(doc);
			
			ShapeObject[] objs = ((WPShapeModel)model).getRangeObjects(pageNumberStart, length);
			TextObject pn = null;
			
			
			// 替换页码文本框
			boolean replaced = false;
			// An existing page-number box in the area is kept, and only its field code is changed.
			// If none is found, replaced stays false and a new box is built below.
			if (objs != null && setting.size() > 17 && (Boolean)setting.get(17)) {
				// 页码占位符, 修改样式
				for (int j=0; j<objs.length; j++) {
					shd = objs[j];
					ShapeData obj = shd.getDataByPointer();
					if (obj instanceof TextObject) {
						pn = (TextObject)obj;
						if (BorderUtil.isPageNumberObject(pn)) {
							// 修改这个占位符的内容
							Element range = pn.getRange();
							long rangeStart = range.getStartOffset(doc);
							fHandler.changeFieldCode(rangeStart, range.getEndOffset(doc) - rangeStart, 55, "Page");
							replaced = true;
							break;
						}
					}
				}
			}
			
			if (replaced) {
				// The undo edit is posted before the layout fields are changed.
				doc.fireUndoableEditUpdate(new SolidObjectUndoKit(this, new ShapeObject[]{shd},2));
				LayoutInfo layoutInfo = shd.getLayoutByPointer();
				layoutInfo.setLayoutType((byte) 0);
				layoutInfo.setHorAlignType(alignType);
				layoutInfo.setHorAlignTo((header_footer == 2) ? (byte) 1 : (byte) 0);
				if (header_footer >= 2) {
					// Vertical alignment type: kind 2 gives 1, kind 3 gives 3, any higher kind
					// gives 4.
					layoutInfo.setVerAlignType((byte) ((header_footer == 2) ? 1 : ((header_footer == 3) ? 3 : 4)));
					layoutInfo.setVerAlignTo((byte) 1);
				} else
					layoutInfo.setVerAlignTo((byte) 2);
				shd.setXY(0,0,true);
				PNUtility.setParaIndent(doc, doc.getPosition(shd.getPositionID()), alignType);
				pn.dolayout();
				ShapeHandleUtil.recalcTextBoxes(shd, getView());
				shape[i] = shd;
			}
			
			if (!replaced)
			{
				// 在之前插入换行
				if(TableUtils.hasTableAt(doc, position) || LinkRangeUtil.isLRPara(doc, pageNumberStart)){
					doc.insertString(position, "\n", new ESimpleAttributeSet());
				}
				long offset2 = position;
				offset2 = WPShapeUtil.adjustOffset(doc, offset2);
				shd = getSolidObject(7);
				shd.setXY(0,0);
				LayoutInfo layoutInfo = shd.getLayoutByPointer();
				layoutInfo.setLayoutType((byte) 0);
				layoutInfo.setHorAlignType(alignType);
				layoutInfo.setHorAlignTo((header_footer == 2) ? (byte) 1 : (byte) 0);
				if (header_footer >= 2) {
					layoutInfo.setVerAlignType((byte) ((header_footer == 2) ? 1 : ((header_footer == 3) ? 3 : 4)));
					layoutInfo.setVerAlignTo((byte) 1);
				}
				shd.setApplicationType(1);
				int fillAttRow = shd.getFillAttRow();
				int fillAttLib = shd.getFillAttLib();
				fillAttLib = FillPaintKit.setFlagInt(doc.getAuxSheet().getParent().getSharedAttrLib(), fillAttRow, fillAttLib, false);
				shd.setFillAttLib(fillAttLib);
				shd.setLayoutType((byte) 0);
				LineInfo lineInfo = shd.getLineInfo();
				int lineOtherLib = shd.getLineOtherLib();
				int libIndex = shd.getShareAttLib();
				lineOtherLib = lineInfo.mergeLineOther(libIndex, shd.getFillAttRow(), lineOtherLib, false);
				shd.setLineOtherLib(lineOtherLib);
				shd.setLevelUp(0);
				shd.setLevelDown(0);
				shd.setLevelLeft(0);
				shd.setLevelRight(0);
				shd.setPositionID(doc.createPosition(offset2, false));
				//获得文本框中的文本对象
				pn = (TextObject)shd.getDataByPointer();
				//开始文档的编辑
				Document2 newDoc = pn.beginEditDoc();
				ESimpleAttributeSet attr = new ESimpleAttributeSet();
				long pos = pn.getRange().getStartOffset(newDoc);
				if (anyPageNumber){
					ESimpleAttributeSet pattr = new ESimpleAttributeSet();
					doc.getAttributeStyleManager().setAllowEnglishNewLineInWord(pattr, true);
					doc.setParagraphAttributes(pos, 1, pattr);

					// A null text becomes two spaces. The prefix is then "  —  " (5 chars) and pos
					// advances by 5, so the field lands after it; the suffix is "  —  " plus a
					// no-break space.
					if (modifyString == null)
						modifyString = "  ";
					String tempTxt = "  —" + modifyString;
					((WPDocument)doc).minsertString(pos, tempTxt, alignmentAttrs != null ? alignmentAttrs : attr);
					pos += tempTxt.length();

				}
				Field f = fHandler.insertField(pos, 55,
						"Page", new ESimpleAttributeSet());
				STAttrStyleManager _attr = (WPStyleManager)doc.getAttributeStyleManager();
				int code = _attr.getStyleIndexByID(41);

				pos = f.getStartOffset(doc);
				WPDocument wpDoc = (WPDocument)doc;
				wpDoc.msetLeafStyle(pos, f.getEndOffset(doc) - pos, code);
				if(alignmentAttrs != null)
					wpDoc.msetLeafAttributes(pos, f.getEndOffset(doc) - pos, alignmentAttrs);
				
				// The field end is read after styling, so the suffix goes directly after the
				// field.
				long end = f.getEndOffset(doc);
				if (anyPageNumber){
					String tempTxt = modifyString+"—  "+"\u00a0";
					wpDoc.minsertString(end, tempTxt,alignmentAttrs != null ? alignmentAttrs : attr);
				}
				
				_attr.addStyleInUse(code);
				_attr.addStyleValid(code);

				//修改段落和文本框的样式属性

				code = _attr.getStyleIndexByID((header_footer == 0)?31:32);
				_attr.addStyleInUse(code);
				_attr.addStyleValid(code);
				Element p = doc.getParagraph(pos);
				if (p != null)
					wpDoc.msetParagraphStyle(p.getStartOffset(doc), p.getLength(doc), code);

				int textAttRow = shd.getTextAttRow();
				int textAttLib = shd.getTextAttLib();
				libIndex = shd.getShareAttLib();
				textAttLib = TextAttrUtil.buildTextAttr(libIndex, textAttRow, textAttLib, false);
				shd.setTextAttLib(textAttLib);

				// Each of the three text-attribute builds starts from the lib value the previous
				// one stored, so they must stay in this order.
				textAttLib = shd.getTextAttLib();
				libIndex = shd.getShareAttLib();
				textAttLib = TextAttrUtil.buildTextAttrAlt(libIndex, textAttRow, textAttLib, true);
				shd.setTextAttLib(textAttLib);

				textAttLib = shd.getTextAttLib();
				libIndex = shd.getShareAttLib();
				textAttLib = TextAttrUtil.buildTextAttrScaled(libIndex, textAttRow, textAttLib, 0.0f, 0.0f, 1.0f, 1.0f);
				shd.setTextAttLib(textAttLib);

				//重排文本框中的文本
				pn.dolayout();
				ShapeHandleUtil.recalcTextBoxes(shd, view);
				// Layout and text-box recalculation come before resetSize, which reads the shape's
				// final position and size.
				pn.resetSize((int) shd.getX(), (int) shd.getY(), (int) shd.getWidth(), (int) shd.getHeight(), word.getZoom());
				
				//添加到模型中进行记录
				UndoEdit2 edit = ((WPShapeModel)getModel()).addObjectToModel(shd, offset2);
				doc.fireUndoableEditUpdate(edit);
				PNUtility.setParaIndent(doc, offset2, alignType);
			}
			shape[i] = shd;
		}
		return shape;
	}

	/**
	 * 插入一个水印文本框 返回UndoEdit
	 *
	 * @param picture
	 * @param shd
	 */
	public UndoEdit2 insertWaterMark(Picture picture, ShapeObject shd, float x, float y, float width, float height, long offset) {
		Document2 doc = getDocument();
		if (picture != null)
			shd.setWaterMarkStringByPointer(picture.getImagePath());
		//水印类型
		shd.setLayoutType((byte) 4);
		//获得偏移量
		long position = WPShapeUtil.adjustOffset(doc, offset);
		shd.setPositionID(doc.createPosition(position, false));
		//设置图片的尺寸
		shd.setSize(width, height);
		//设置坐标位置
		shd.setXY(x, y);

		shd.setTableLayout(false);

		shd.setHorAlignType((byte) 1);
		shd.setHorAlignTo((byte) 0);
		shd.setVerAlignType((byte) 1);
		shd.setVerAlignTo((byte) 0);

		// The edit is returned rather than fired here.
		UndoEdit2 edit = ((WPShapeModel)getModel()).addObjectToModel(shd, position);
		return edit;
	}
	

	public void insertWaterMark1(ShapeObject shd, float x, float y, float width, float height, long offset){
	}

	public boolean isDragAnchor() {
		return false;
	}
	
	@Override
	public boolean isMarkHide()
	{
		Object selAction = getActiveCellSheet().getParent().getDoorsSheet(600001).getDoorsUnit(4, 1);
		// True only when the stored unit is the Integer 1; a missing unit gives false.
		return selAction != null ? ((Integer) selAction).intValue() == 1 : false;
	}

	@Override
	public boolean isMouseInEditor() {
		return isMouseInEditor;
	}


	@Override
	public UndoEdit2 moveShapeLeaf(ShapeObject[] objs, int opType) {
		return moveShapeLeaf(objs, opType, (Point)null);
	}

	@Override
	public UndoEdit2 moveShapeLeaf(ShapeObject[] objs, int opType, Point point) {
		return moveShapeLeaf(objs, opType, point, null);
	}
	
	@Override
	public UndoEdit2 moveShapeLeaf(ShapeObject[] objs, int opType, Point point, Long movePos) {

		if (objs == null)
			return null;
		// Shapes on a canvas are not moved here. If the canvas sits in a table cell, table editing
		// is started at its anchor instead, and null is returned with no edit collected.
		SolidObject canvas = CanvasUtil.getCanvasOf(objs[0]);
		if (canvas != null) {
			long pos2 = doc.getPosition(canvas.getPositionID());
			if (TableCellUtil.isTableCellAt(doc, pos2)) {
				SimpleTextView word = getWord();
				word.getTableManager().getTableActionManager().editTableAt(word, pos2);
			}
			return null;
		}

		SimpleTextView word = getWord();
		UndoManager undoManager = word.getUndoManager();
		// All inserts and moves below are collected into one compound edit, returned at the end,
		// so the whole move undoes as one step.
		undoManager.startCollectEdit(2);
		WPShapeView view = (WPShapeView)getView();
		WPDocument doc = (WPDocument) getDocument();
		STAttrStyleManager wpAttr = doc.getAttributeStyleManager();

		if (objs != null) {
			long caretPos;
			if (movePos == null) {
				ShapeObject inBoxShape = CanvasUtil.getCanvasOf(objs[0]);
				float zoom = word.getZoom();
				// 先记录每个图形的目标位置，再统一移动图形叶子
				int[] indexes = new int[objs.length];
				for (int i = 0; i < objs.length && getLayerIndex(objs[i].getColumnNumber()) != -1; i++) {
					WPShapeModel.checkShapeOffset(doc, objs[i]);
					int positionID = objs[i].getPositionID();
					Point2D viewLocation = view.getViewLocation();
					long pos = doc.getPosition(positionID);
					if (BorderUtil.getViewType(word, 0) == 47 && SelectionOps.isSelectionActive(word)
							&& !WPShapeUtil.isInSamePage(word, pos, viewLocation)) {
						PageView pageView = BorderUtil.getPageView(word, pos, false);
						if (pageView != null) {
							Point2D location = new Point2D.b_2();
							location.setLocation(pageView.getX() * word.getZoom(), pageView.getY() * word.getZoom());
							view.setViewLocation(location);
							viewLocation = view.getViewLocation();
						}
					}
					Text leaf = (Text) doc.getLeaf(pos);
					// Unless the anchor leaf is exactly one '\b' character, a shape leaf carrying
					// the column number as autoshape is inserted at the anchor.
					if (leaf.getLength(doc) > 1L || leaf.getChar(0) != '\b') {
						ESimpleAttributeSet attr = new ESimpleAttributeSet();
						wpAttr.setAutoshape(attr, objs[i].getColumnNumber());
						long areaEnd = doc.getAreaEndOffset(pos);
						// Clamps an offset past the area end to the last offset inside the area.
						if (pos > areaEnd)
							pos = areaEnd - 1L;
						doc.insertShapeLeaf(pos, attr);
					}
					if (!objs[i].isAnchorLock() && doc.getParagraph(pos) != null) {
						long viewToModel;
						if (TextControl.getAreaType(pos) == 5) {
							viewToModel = word.viewToModel((int) (objs[i].getX() + viewLocation.getX()),
									(int) (objs[i].getY() + (int) viewLocation.getY()));
						} else if (inBoxShape != null && inBoxShape.getLayoutType() == 6) {
							viewToModel = pos;
						} else {
							Rectangle2D.Float realRect = WPShapeUtil.getRealRect(objs[i], new Rectangle2D.Float());
							if (SelectionOps.isSelectionActive(word) && realRect.getX() < 0.0)
								realRect.x = 0.0F;
							viewToModel = BorderUtil.viewToModel(word, (float) realRect.getX() + (float) viewLocation.getX() / zoom,
									(float) realRect.getY() + (float) viewLocation.getY() / zoom);
						}
						// A negative hit-test result falls back to the current anchor.
						if (viewToModel < 0L)
							viewToModel = pos;
						if (inBoxShape == null || inBoxShape.getLayoutType() != 6) {
							viewToModel = checkShapeOffset(viewToModel);
							// An offset on a table row end is stepped back one character, but
							// never below 0.
							if (TableUtils.isTableRowEnd(viewToModel, doc)) {
								viewToModel -= 1L;
								if (viewToModel < 0L)
									viewToModel = 0L;
							}
						}
						long areaEnd = doc.getAreaEndOffset(viewToModel);
						if (viewToModel > areaEnd)
							viewToModel = areaEnd - 1L;
						// For op type 143 the anchor follows the drop point only when both lie on
						// the same page.
						if (opType == 143) {
							if (BorderUtil.getPageIndex(pos, false, word) == BorderUtil.getPageIndex(viewToModel, false, word))
								pos = viewToModel;
						} else if (point != null && TextControl.getAreaType(pos) == 0) {
							// Dropped outside the page bounds while moving backward: re-anchor at
							// the start of the anchor's page if it is found, otherwise at the
							// hit-test offset.
							if (!BorderUtil.getPageBounds(point.x, point.y, page, word, zoom).contains(point)) {
								if (viewToModel < pos) {
									PageView pageView = BorderUtil.getPageView(word, pos, false);
									if (pageView != null) {
										pos = WPShapeUtil.adjustShapeOffset1(doc,
												checkShapeOffset(pageView.getStartOffset(doc)));
									} else {
										pos = viewToModel;
									}
								} else {
									pos = viewToModel;
								}
							} else {
								int targetPage = BorderUtil.getPageIndex(viewToModel, false, word);
								// The drop point is on a different page than the hit-test result,
								// so the point itself is mapped to a model offset. A negative
								// result leaves the anchor as it was.
								if (BorderUtil.getPageIndexAt((int) (point.x / zoom), (int) (point.y / zoom), word) != targetPage) {
									long pointPos = BorderUtil.viewToModel(word, point.x / zoom, point.y / zoom);
									if (pointPos >= 0L)
										pos = WPShapeUtil.adjustShapeOffset1(doc, checkShapeOffset(pointPos));
								} else {
									pos = viewToModel;
								}
							}
						} else {
							pos = viewToModel;
						}
					}
					// Each target offset is registered as a tracked position rather than kept as a
					// raw long. The leaves are moved only in the next loop, and every move shifts
					// later offsets, so the tracked positions stay correct across earlier moves.
					indexes[i] = doc.getPM2().addPosition(pos, true);
					if (objs[i] != null)
						objs[i].setCoordinateState((byte) 0);
				}
				caretPos = -1L;
				// Second pass: read each tracked offset back, move that leaf, then drop the
				// tracked position so none are left registered.
				for (int i = 0; i < objs.length; i++) {
					long pos = doc.getPosition(objs[i].getPositionID());
					caretPos = doc.getPM2().getOffset(indexes[i]);
					doc.moveShapeLeaf(pos, caretPos);
					doc.getPM2().removePosition(indexes[i]);
				}
			} else {
				// With an explicit target, every object goes to the same offset, and objects
				// already there are skipped.
				caretPos = -1L;
				for (int i = 0; i < objs.length; i++) {
					long pos = doc.getPosition(objs[i].getPositionID());
					caretPos = movePos;
					if (pos != caretPos)
						doc.moveShapeLeaf(pos, caretPos);
				}
			}
			// Stays -1 only when nothing was processed; the caret then stays put.
			if (caretPos != -1L)
				word.getCaret().setDot(caretPos);
		}
		return undoManager.endCollectEdit(2);
	}
	
	
	@Override
	public void paste(ShapeObject shape) {
		SimpleTextView word = getWord();
		// Delegates to the editor's paste action; nothing happens without an editor view.
		if(word!=null) {
			word.getActionManager().editPaste(word, 0);
		}
	}

}
