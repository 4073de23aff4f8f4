package emo.pg.ptext;

import android.view.View;

import app.editor.EditHandler;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.UndoManager;
import layout.view.LayoutView;
import app.autosave.RealTimeSaver;
import app.layout.BorderUtil;
import app.layout.TextRunView;
import app.layout.PageContainerView;
import app.layout.PageLayoutView;
import app.layout.SimpleRootView;
import app.ui.labels2.MenuLabels;
import app.slide.strings.PlaceholderStrings;
import ui.palette.PaletteColors;

import com.android.java.awt.Color;
import com.android.java.awt.Dimension;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Paint;
import com.android.java.awt.Point;
import com.android.java.awt.Shape;
import com.android.java.awt.Stroke;
import com.android.java.awt.geom.Point2D;

import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.TableDefaults;
import emo.commonobj.pg.ActionInfo;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.commonpg.PGTextUtils;
import emo.commonpg.ViewChange;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.SolidObject;
import emo.interfaces.pg.SlideEditorHost;
import emo.interfaces.pg.event.ModelEvent;
import emo.main.MainApp;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.undo.ApplyMasterEdit;
import emo.pg.undo.BackgroundEdit;
import emo.pg.undo.ColorSchemeEdit;
import emo.pg.undo.DefaultNoteUndo;
import emo.pg.undo.TextFocusUndo;
import emo.pg.undo.TextRecalcEdit;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.TextUnitUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.CharAttrs;
import emo.system.link.ClipboardHelper;
import emo.wp.control.TextObject;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;
import java.util.Arrays;

public final class PUtilities {
	//需要更新的域类型;
	private static int[] PGFIELDTYPE = new int[]{76, 80};
	private static int SrcViewIndex; //源视图
	private static int SrcMainMasterIndex; //源主文档索引
	private static int ColorSchemeIndex; //配色方案索引
	private static int BackGroundInfo; //背景信息

	private PUtilities() {

	}

	public static double transformCM(double cm) {
		return Units.toCentimeter((float) cm);
	}

	public static double CMTransform(double cm) {
		return Units.cmToUnit((float) cm);
	}
	
	/**
	 * 重新编排文本信息;
	 * @param te
	 */
	public static void LayoutAllOutline(SimpleTextView te) {
		Document2 dc = te.getDocument();
		long docOffset = 0;
		PageLayoutView sc = (PageLayoutView) te.getUI().getView().getChildView();
		sc.relayout(0, 0, 0, 0, 0, dc.getAreaEndOffset(docOffset));
	}
	
	/*
	 * 设置评论与文字关系的精确性;
	 */
	public static void adjustCommentHide(SimpleTextView editor, Document2 document, long sStart, long sEnd) {
		long commentStart, commentEnd;
		long startOffset;
		int rows = ElementUtil.getColumnCount(editor.getDocument().getAuxSheet(), 65);
		Document2 document2 = PGRenderUtils.getPresentationFromSheet(document).getOutlineDoc();
		for (int i = 0; i < rows; i++) {
			ShapeObject object = (ShapeObject) ElementUtil.getObject(editor.getDocument().getAuxSheet(), 65, i);
			if (object == null) {
				continue;
			}

			commentStart = document2.getPosition(object.getWpCommentStart());
			commentEnd = document2.getPosition(object.getWpCommentEnd());

			if ((commentStart < sStart) || (commentEnd > sEnd)) { //评论在输入范围的后面, 跳过;
				continue;
			}

			if (commentStart == commentEnd) {
				ESimpleAttributeSet as = new ESimpleAttributeSet();
				char value = '\u0007';
				if (editor != null && editor.getInputAttributes() != null) {
					as.setAttributes(editor.getInputAttributes().getAttributes(document));
				}
				WPStyleManager sam = (WPStyleManager) document.getAttributeStyleManager();
				sam.setCommentHidden(as, true);
				((WPDocument) document).minsertString(commentEnd, String.valueOf(value), as);
				object.setWpCommentEnd(document.createPosition(commentEnd + 1, false));
			} else {
				//当前输入不是评论的结束，检查前面一个字符;
				if (commentEnd - 1 >= sStart && document.getChar(commentEnd - 1) != '\u0007') {
					//前一个字符也不是结束字符，则插入结束字符;
					ESimpleAttributeSet as = new ESimpleAttributeSet();
					char value = '\u0007';
					if (editor != null && editor.getInputAttributes() != null) {
						as.setAttributes(editor.getInputAttributes().getAttributes(document));
					}
					WPStyleManager sam = (WPStyleManager) document.getAttributeStyleManager();
					sam.setCommentHidden(as, true);
					((WPDocument) document).minsertString(commentEnd, String.valueOf(value), as);
					object.setWpCommentEnd(document.createPosition(commentEnd + 1, false));
				}
			}

			TextObject dt = (TextObject) object.getDataByPointer();
			if (dt != null) {
				ComposeElement range = dt.getRange();
				WPDocument doc = (WPDocument) ((SimpleTextView) dt.getEditor()).getDocument();
				startOffset = range.getStartOffset(doc);
				String text = dt.getTextString();
				if (text != null) {
					int first_len = dt.getFirstText().length();
					if (first_len < text.length()) {
						if (doc.getChar(range.getStartOffset(doc) + first_len) != '\u0007') {
							ESimpleAttributeSet as = new ESimpleAttributeSet();
							char value = '\u0007';
							WPStyleManager sam = (WPStyleManager) document.getAttributeStyleManager();
							sam.setCommentHidden(as, true);
							((WPDocument) document).minsertString(startOffset + first_len, String.valueOf(value), as);
						}
					}
				}
			}
		}
	}

	/**
	 * 刷新大纲Note的光标闪烁;
	 * @param presentation
	 */
	public static void adjustDot(Presentation presentation) {
		SimpleTextView outline = presentation.getPresentationView().getOutlinePane();
		Document2 dc = presentation.getOutlineDoc();

		int[] index = presentation.getSelSlideIndex();
		if (index != null) {
			int[] copy = index.clone();
			Arrays.sort(copy);

			long ds[] = PModelUtil.getSlidesOffset(dc, copy[0], copy[copy.length - 1]);
			outline.getCaret().moveToOffset(ds[0], false);
		}
	}

	/**
	 * 应用幻灯片文档;
	 * @param presentation
	 */
	public static void applyFormatPainter(Presentation presentation) {
		//是否可以应用格式;
		if (PGRenderUtils.pageCount == 0 || presentation == null) {
			return;
		}

		MainMaster master; //文档对象;
		ECompoundEdit compoundEdit; //Undo复合操作记录;

		ModelEvent mode;

		compoundEdit = new ECompoundEdit();
		if (presentation.getViewIndex() == 5) {
			//视图为母板视图;
			int[] masterIndex = presentation.getSelMasterIndex();
			for (int i = 0; i < masterIndex.length; i++) {
				master = presentation.getMainMaster(masterIndex[i]);
				//应用背景
				compoundEdit.addEdit(new BackgroundEdit(master, BackGroundInfo));
				master.setFill(BackGroundInfo);
				//应用配色方案;
				compoundEdit.addEdit(new ColorSchemeEdit(master));
				master.setColorSchemeColumn(ColorSchemeIndex);

				master.refresh();
				//立即保存；
				master.justSave(presentation.getMainSheet().getParent().getMainSave(), presentation.getMainSheet(), master.getRow(), master.getCol(), false, 0);
			}

			//激发模型改变事件；
			mode = new ModelEvent(presentation, 107);
			mode.setOldIndexs(masterIndex);

		} else {
			int[] slideIndex = presentation.getSelSlideIndex();

			master = presentation.getMainMaster(SrcMainMasterIndex);

			for (int i = 0; i < slideIndex.length; i++) {
				Slide slide = presentation.getSlide(slideIndex[i]);
				//应用主文档;
				compoundEdit.addEdit(new ApplyMasterEdit(presentation, slide, master));
				slide.applyMaster(master, true);
				//应用背景
				compoundEdit.addEdit(new BackgroundEdit(slide, BackGroundInfo));
				slide.setFill(BackGroundInfo);
				//应用配色方案;
				compoundEdit.addEdit(new ColorSchemeEdit(slide));
				slide.setColorSchemeColumn(ColorSchemeIndex);
				//刷新幻灯片;
				slide.refresh();

				//立即保存;
				slide.justSave(presentation.getMainSheet().getParent().getMainSave(), presentation.getMainSheet(), slide.getRow(), slide.getCol(), false, 0);
			}
			//激发模型改变事件;
			mode = new ModelEvent(presentation, 107);
			mode.setOldIndexs(slideIndex);
		}

		presentation.fireModelChanged(mode);

		compoundEdit.end();
		presentation.fireUndoableEditUpdate(compoundEdit, "应用对象格式");

		if (PGRenderUtils.pageCount == 1) { //如果只应用一次，则退出应用格式;
			PGRenderUtils.pageCount = 0;
		}
	}

	public static void changeFontAttrForAnim(LayoutView leaf, Document2 document, CharAttrs cha) {
		STAttrStyleManager sam = (WPStyleManager) document.getAttributeStyleManager();

		LayoutView rootView = leaf.getParent().getParent().getParent();

		ESimpleAttributeSet es = null;
		if (rootView.getType() == 18) {
			SimpleRootView rv = (SimpleRootView) rootView;
			es = (ESimpleAttributeSet) rv.getAttrSet();
		}

		if (es == null) {
			return;
		}

		if (es.isDefined(-301)) {
			cha.underline = (byte) sam.getUnderlineType(es);
		}
	}

	public static void changeSlideNo(SlideEditorHost presentation, int index) {
		ModelEvent mode = new ModelEvent(presentation, 105);
		mode.setOldIndexs(presentation.getSelSlideIndex());
		//设置当前选中索引
		presentation.setCurrentSlideIndex(index);
		presentation.fireModelChanged(mode);
	}

	public static UndoEdit2 convertTextBox(ShapeObject objSrc, ShapeObject objDes) {
		ShapeEditor te_t = objSrc.getDataByPointer();
		ShapeEditor te_d = objDes.getDataByPointer();

		if (te_t instanceof TextObject && te_d instanceof TextObject) {
			ECompoundEdit compoundEdit = new ECompoundEdit();

			DoorsWorkbook wb = ClipboardHelper.newItem().getDataBinder();

			TextObject textDt_t = (TextObject) te_t;
			TextObject textDt_d = (TextObject) te_d;

			ComposeElement r_t = textDt_t.getRange();
			ComposeElement r_d = textDt_d.getRange();

			SimpleTextView ed_t = textDt_t.getEWord();
			SimpleTextView ed_d = textDt_d.getEWord();

			Document2 do_t = ed_t.getDocument();
			Document2 do_d = ed_d.getDocument();

			WPClipItemInfo ci = (WPClipItemInfo) do_t.copy(wb, r_t);

			UndoManager mg_d = ed_d.getUndoManager();
			mg_d.startCollectEdit(2);
			do_d.paste(ci, r_d);
			ECompoundEdit ce_c = mg_d.endCollectEdit(2);

			ce_c.end();
			compoundEdit.addEdit(ce_c);

			return compoundEdit;
		}

		return null;
	}

	public static void deleteCommentNum(Presentation presentation) {
		Document2 dc = presentation.getOutlineDoc();
		DoorsSheet sh = dc.getAuxSheet();

		CommentHandler ch = (CommentHandler) dc.getHandler(3);

		int num = ElementUtil.getColumnCount(sh, 65);
		for (int i = 0; i < num; i++) {
			SolidObject object = (SolidObject) ElementUtil.getObject(sh, 65, i);
			if (object == null) {
				continue;
			}

			ch.deletecommentNum(object);
		}

	}

	/**
	 * 释放所有文本对象的视图
	 * @param sh
	 */
	public static void disposeTextView(DoorsSheet sh) {
		sh = sh.getAuxSheet();

		int num = sh.getRowLength(48);
		for (int i = 0; i < num; i++) {
			Object obj = sh.getCellObject(48, i);
			if (obj instanceof TextObject) {
				((TextObject) obj).disposeView();
			}
		}
	}

	/**
	 * 拖动结束;
	 * @param presentation
	 */
	public static void dragEnd(Presentation presentation) {
		SimpleTextView outline = presentation.getPresentationView().getOutlinePane();
		outline.setTextObject(null);
	}

	static public void drawDashedInRuler(EditHandler h, int x, int y) {
		boolean isSideView = h instanceof SlideView;
	}

	/**
	 * 绘制文本框虚线边框；
	 * @param obj
	 * @param g
	 * @param dx
	 * @param dy
	 * @param at
	 */
	public static void drawTextBorder(ShapeObject obj, Graphics2D g, double dx, double dy, Point2D at) {
		int type = obj.getPlaceHolderType();
		if (PGRenderUtils.isNoRedrawing() || !PgModelUtil.isEditableText(obj)) {
			return;
		}

		int te_id = ((TextObject) obj.getDataByPointer()).getEditorType();
		long length = ((TextObject) obj.getDataByPointer()).getRange().getLength(TextControl.getInstance().getTextEditor(obj.getCellObjectSheet(), te_id).getDocument());

		if (type == 12 && !((NotePage) obj.getParent()).getSlide().isDefaultNote()) { //非默认文本;
			return;
		} else {
			if (length != 1 && !PgModelUtil.isTitleType(type) && !PgModelUtil.isBodyType(type)) {
				return;
			}
		}

		Shape shape = obj.getFinalShape();
		shape = ShapeHelper.transformShape(shape, dx, dy, at);

		Paint paint = g.getPaint();
		Stroke stroke = g.getStroke();

		g.setPaint(Color.darkGray);
		g.setStroke(PaletteColors.helperInstance);

		if (shape != null) {
			g.draw(shape);
		}

		g.setPaint(Color.white);
		g.setStroke(PGRenderUtils.dashedStroke);

		if (shape != null) {
			g.draw(shape);
		}

		g.setPaint(paint);
		g.setStroke(stroke);
	}

	/**
	 * 在演讲者文本框中输入第一次注释；
	 * @param presentation
	 * @param te
	 */
	public static void firstNote(Presentation presentation, SimpleTextView te) {
		if (presentation == null || te == null) {
			return;
		}
		Document2 dc = te.getDocument();
		te.stopViewEvent();

		dc.getSysSheet().setProtectMustSave(true);

		try {
			ComposeElement e;
			Slide slide = presentation.getCurrentSlide();

			if (slide != null) {
				e = slide.getNote();
			} else {
				int row = presentation.getNoSlideNoteCol();
				Object objesct_object = null;
				if (row > -1) {
					objesct_object = ElementUtil.getObject(presentation.getAuxSheet(), 23, row);
				}
				if (objesct_object != null) {
					e = (ComposeElement) objesct_object;
				} else {
					e = (ComposeElement) ElementFactory.createRange(11, dc);
					presentation.setNoSlideNoteCol(e.getOffsetCol());
				}
			}

			if (e == null) {
				e = PModelUtil.allocateRange(11, te.getDocument(), (PlaceholderStrings.addNotesPrompt + '\r').toCharArray());
				slide.setNote(e);
			} else if (!isValidRange(dc.getAuxSheet(), e)) {
				e = PModelUtil.allocateRange(11, te.getDocument(), (PlaceholderStrings.addNotesPrompt + '\r').toCharArray());
				slide.setNote(e);
				slide.setDefaultNote(true);
			} else if (slide != null && slide.isDefaultNote()) { //重新插入提示文本;
				if (e.getLength(dc) == 1) {
					Element2 line = ElementFactory.newText(dc, ElementUtil.getElement(dc.getAuxSheet(), e.getStartParaRow(dc), 1), PlaceholderStrings.addNotesPrompt.toCharArray());
					ElementUtil.replaceElements(dc, dc.getAuxSheet(), e.getStartParaRow(dc), 1, 0, new Element2[]{line});
					dc.addParaEndOffset(dc, e);
				}
			}

			SimpleRootView rv = (SimpleRootView) te.getUI().getView().getChildView();
			if (rv == null) {
				te.startViewEvent();
				return;
			}

			rv.setElement(e);
			rv.relayout();

			te.startViewEvent();
			try {
				te.getCaret().moveCaret(e.getStartOffset(dc));
			} catch (Exception exp) {

			}
		} finally {
			dc.getSysSheet().setProtectMustSave(false);
		}
	}

	public static void formatPainter(int type) {
		PresentationView presenView = MainApp.getInstance().getPresentationView();
		int index = 0;
		if (presenView != null) {

			index = presenView.getCurrentFocusView();

			//当选中模板，普通幻灯片，备注页时，将格式刷信息添加到PresentationView;
			if (index == 6 || index == 4 || index == 0) {

				formatPainter(presenView, type);
				return;

			}
		}
		GraphicsMediator activeMediator;
		if (MainApp.getInstance().getActiveMediator().getView().isEditing() || index == 1 || index == 3) {
			SimpleTextView shape = PGTextUtils.getCurrentTextControl();
			shape.getActionManager().barFormatBrush(shape, type);
		} else {
			activeMediator = MainApp.getInstance().getActiveMediator();

			activeMediator.setFormatPainterInfo(type);
		}
	}

	public static void formatPainter(PresentationView pre, int type) {

		Presentation presentation = pre.getPresentation();

		int focusView = presentation.getViewIndex();

		SrcViewIndex = focusView;
		SrcMainMasterIndex = focusView == 5 ? presentation.getCurMainMasterIndex() : presentation.getMainMasterIndex(presentation.getCurrentSlide().getMaster());
		ColorSchemeIndex = presentation.getSlide().getColorSchemeColumn();
		BackGroundInfo = presentation.getSlide().getFill();
		PGRenderUtils.pageCount = type;
	}

	/**
	 * 获取大纲编辑框, 备注编辑框或者当前活动的文字编辑框
	 * @return
	 */
	public static SimpleTextView getActiveEditor() {
		if (MainApp.getInstance().getAppType() == 2) {		
			PresentationView presenView = (PresentationView) MainApp.getInstance().getActivePane();

			if (presenView == null) {
				return null;
			}

			int focusView = presenView.getCurrentFocusView();

			if (focusView == 1) {
				return presenView.getOutlinePane();
			} else if (focusView == 3) {
				return presenView.getNotePane();
			} else if (focusView == 2 || focusView == 5 || focusView == 8 || focusView == 7 || focusView == 9) {
				if (presenView.getMediator() != null && presenView.getMediator().getView() != null) {
					View view = presenView.getMediator().getView().getEditor();

					if (view instanceof SimpleTextView) {
						return (SimpleTextView) view;
					}
				}
			}
		} else if (MainApp.getInstance().getAppType() == 0) {
			if (MainApp.getInstance().getActiveMediator() != null && MainApp.getInstance().getActiveMediator().getView() != null) {
				View view = MainApp.getInstance().getActiveMediator().getView().getEditor();

				if (view instanceof SimpleTextView) {
					return (SimpleTextView) view;
				}
			}
		}
		return null;
	}

	/**
	 * 指定幻灯片索引号取得光标位置;
	 * @param sli
	 * @param document
	 * @return
	 */
	public static long getCaretPositionBySlideIndex(int sli, Document2 document) {
		long[] areas = new long[2];
		PgTextUtils.getSectionBounds(document, sli, areas);

		return areas[0];
	}

	private static int getCursolidindex(ShapeObject solidObject, ShapeObject[] obj) {
		int maxindex = 0;
		if (obj != null) {
			maxindex = obj.length;
		}
		int cursolidindex = solidObject.getColumnNumber();
		for (int i = 0; i < maxindex; i++) {
			if (obj[i] == null) {
				continue;
			}
			if (obj[i].getColumnNumber() == cursolidindex) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 取得正在编辑的文本对象
	 * @param presentation
	 * @return
	 */
	public static TextObjectEditor getDragObject(Presentation presentation) {
		return presentation.getPresentationView().getOutlinePane().getTextObject();
	}

	public static ShapeObject getEditObject(Presentation presentation) {
		try {
			return presentation.getMediator().getView().getEditObject();
		} catch (Exception e) {
			return null;
		}
	}

	public static ShapeObject getFirstCanEditObj(ShapeObject[] obj, boolean fNext) {
		if (fNext == true) {
			int size = 0;
			if (obj != null) {
				size = obj.length;
			}
			for (int i = 0; i < size; i++) {
				if (obj[i] == null) {
					continue;
				}
				if (obj[i].getDataByPointer() instanceof TextObject) {
					return obj[i];
				}
			}
		} else {
			int size = 0;
			if (obj != null) {
				size = obj.length;
			}
			for (int i = size - 1; i >= 0; i--) {
				if (obj[i] == null) {
					continue;
				}
				if (obj[i].getDataByPointer() instanceof TextObject) {

					return obj[i];
				}
			}

		}
		return null;

	}

	public static Color getFontColorFromAnim(LayoutView leaf, Document2 document) {
		STAttrStyleManager sam = (WPStyleManager) document.getAttributeStyleManager();

		LayoutView rootView = leaf.getParent().getParent().getParent();

		ESimpleAttributeSet es = null;
		if (rootView.getType() == 18) {
			SimpleRootView rv = (SimpleRootView) rootView;
			es = (ESimpleAttributeSet) rv.getAttrSet();
		}

		if (es == null) {
			return null;
		}

		if (es.isDefined(-303)) {
			return sam.getFontColor(es);
		}
		return null;
	}

	public static long getHyperlinkend(SimpleTextView TextObject, long offset) {

		Document2 doc = TextObject.getDocument();
		WPStyleManager attrMgr = (WPStyleManager) doc.getAttributeStyleManager();
		Element2 element = doc.getLeaf(offset);
		HyperLink hyperlink = attrMgr.getHyperLink(element.getAttributes());
		ActionInfo action = attrMgr.getClickActionInfo(element.getAttributes());
		if (action == null || action.getActionType() == 0 && !action.isPlaySound()) {
			action = attrMgr.getMoveActionInfo(element.getAttributes());
		}

		long end = doc.getAreaEndOffset(offset);
		long index = -1;
		while (index < end && element != null) {
			HyperLink curHyperlink = attrMgr.getHyperLink(element.getAttributes());
			ActionInfo curAction = attrMgr.getClickActionInfo(element.getAttributes());
			if (curAction == null || curAction.getActionType() == 0 && !curAction.isPlaySound()) {
				curAction = attrMgr.getMoveActionInfo(element.getAttributes());
			}

			if (curAction != null && (curAction.getActionType() > 0 || curAction.isPlaySound()) && curAction.equals(action)) {
				index = doc.getLeafEndOffset(offset);
				element = index < end ? doc.getLeaf(index) : null;
			} else if (curHyperlink != null && curHyperlink.equals(hyperlink)) {
				index = doc.getLeafEndOffset(offset);
				element = index < end ? doc.getLeaf(index) : null;
			} else {
				return index;
			}
			offset = index;
		}

		return index;
	}

	public static long getHyperlinkstart(SimpleTextView TextObject, long offset) {

		Document2 doc = TextObject.getDocument();
		WPStyleManager attrMgr = (WPStyleManager) doc.getAttributeStyleManager();
		Element2 element = doc.getLeaf(offset);

		ActionInfo action = attrMgr.getClickActionInfo(element.getAttributes());
		HyperLink hyperlink = attrMgr.getHyperLink(element.getAttributes());
		if (action == null || action.getActionType() == 0 && !action.isPlaySound()) {
			action = attrMgr.getMoveActionInfo(element.getAttributes());
		}

		long begin = doc.getAreaStartOffset(offset);
		long index = -1;
		while (element != null) {
			ActionInfo curAction = attrMgr.getClickActionInfo(element.getAttributes());
			HyperLink curHyperlink = attrMgr.getHyperLink(element.getAttributes());
			if (curAction == null || curAction.getActionType() == 0 && !curAction.isPlaySound()) {
				curAction = attrMgr.getMoveActionInfo(element.getAttributes());
			}

			if (curAction != null && (curAction.getActionType() > 0 || curAction.isPlaySound()) && curAction.equals(action)) {
				index = doc.getLeafStartOffset(offset);
			} else if (curHyperlink != null && curHyperlink.equals(hyperlink)) {
				index = doc.getLeafStartOffset(offset);
			} else {
				return index;
			}
			if (index <= begin) {
				return index;
			}
			offset = index - 1;
			element = doc.getLeaf(offset);
			offset = doc.getLeafStartOffset(offset);
		}

		return index;
	}

	/**
	 * 获取测量单位;
	 * @return
	 */
	public static int getMeasurementUnits() {
		return SheetOptions.getStartSheetIndex();
	}

	public static ShapeObject[] getNextSolidObject(ShapeObject solidObject, ShapeObject[] selectobj, BasicSlide slide, boolean fnext) {
		ShapeObject[] totlaobj = slide.getObjects();

		if (solidObject.getObjectType() == 22) {
			Group group = (Group) solidObject;
			ShapeObject[] object = new ShapeObject[1];
			object[0] = group;
			ShapeObject[] groupobj = ShapeHelper.getChildObjects(object);
			if (selectobj != null && selectobj[0] != null) {
				solidObject = selectobj[0];
				ShapeObject[] shapeobj = getNextSolidObject(solidObject, groupobj, fnext);
				if (shapeobj != null && shapeobj[1] == null) {
					shapeobj[1] = group;
				}

				if (shapeobj == null) {

					return getNextSolidObject(group, totlaobj, fnext);
				}
				return shapeobj;
			} else {
				if (fnext == true) {

					ShapeObject ojb = getFirstCanEditObj(groupobj, fnext);
					if (ojb == null) {

						return getNextSolidObject(group, totlaobj, fnext);
					} else {
						return new ShapeObject[]{ojb, group};
					}
				} else {

					return getNextSolidObject(solidObject, totlaobj, fnext);
				}
			}
		} else if (selectobj != null && selectobj[1] != null && selectobj[1].getObjectType() == 22) {
			Group parentGroup = (Group) selectobj[1];
			ShapeObject[] childobj = ShapeHelper.getChildObjects(new ShapeObject[]{parentGroup});

			ShapeObject[] shapeobj = getNextSolidObject(solidObject, childobj, fnext);
			if (shapeobj != null && shapeobj[1] == null) {
				shapeobj[1] = parentGroup;
			}
			if (shapeobj == null) {
				return getNextSolidObject(parentGroup, totlaobj, fnext);
			}
			return shapeobj;
		} else if (solidObject.getObjectType() == 21) {
			CanvasObject canvas = (CanvasObject) solidObject;
			ShapeObject[] canvasobj = canvas.getDirectChild();
			if (selectobj != null && selectobj[0] != null) {
				solidObject = selectobj[0];

				ShapeObject[] shapeobj = getNextSolidObject(solidObject, canvasobj, fnext);
				if (shapeobj == null) {
					return getNextSolidObject(canvas, totlaobj, fnext);
				}
				return shapeobj;
			} else {
				if (fnext == true) {

					ShapeObject ojb = getFirstCanEditObj(canvasobj, fnext);
					if (ojb == null) {

						return getNextSolidObject(canvas, totlaobj, fnext);
					} else {
						return new ShapeObject[]{ojb, canvas};
					}
				} else {
					return getNextSolidObject(solidObject, totlaobj, fnext);
				}
			}
		} else if (selectobj != null && selectobj[1] != null && selectobj[1].getObjectType() == 21) {
			CanvasObject canvas = (CanvasObject) selectobj[1];
			ShapeObject[] canvasobj = canvas.getDirectChild();
			ShapeObject[] shapeobj = getNextSolidObject(solidObject, canvasobj, fnext);
			if (shapeobj != null && shapeobj[1] == null) {
				shapeobj[1] = canvas;
			}
			if (shapeobj == null) {
				return getNextSolidObject(canvas, totlaobj, fnext);
			}
			return shapeobj;
		} else {
			return getNextSolidObject(solidObject, totlaobj, fnext);
		}
	}

	private static ShapeObject[] getNextSolidObject(ShapeObject solidObject, ShapeObject[] obj, boolean fNext) {
		int cursolidindex = getCursolidindex(solidObject, obj);
		if (cursolidindex == -1) {
			return null;
		}
		if (fNext == true) {
			for (int i = cursolidindex + 1; i < obj.length; i++) {
				if (obj[i] == null) {
					continue;
				}
				if (obj[i].getObjectType() == 22) {
					Group group = (Group) obj[i];
					ShapeObject[] object = new ShapeObject[1];
					object[0] = group;
					ShapeObject[] groupobj = ShapeHelper.getChildObjects(object);
					int size = 0;
					if (groupobj != null) {
						size = groupobj.length;
					}
					for (int j = 0; j < size; j++) {
						if (groupobj[j].getDataByPointer() instanceof TextObject) {
							return new ShapeObject[]{groupobj[j], group};
						}
					}
				} else if (obj[i].getObjectType() == 21) {
					CanvasObject canvas = (CanvasObject) obj[i];
					ShapeObject[] canvasobj = canvas.getDirectChild();
					for (int j = 0; j < canvasobj.length; j++) {
						if (canvasobj[j].getDataByPointer() instanceof TextObject) {
							return new ShapeObject[]{canvasobj[j], canvas};
						}
					}
				} else {
					if (obj[i].getDataByPointer() instanceof TextObject) {
						return new ShapeObject[]{obj[i], null};
					}
				}
			}
		} else {
			for (int i = cursolidindex - 1; i >= 0; i--) {
				if (obj[i] == null) {
					continue;
				}
				if (obj[i].getObjectType() == 22) {
					Group group = (Group) obj[i];
					ShapeObject[] object = new ShapeObject[1];
					object[0] = group;
					ShapeObject[] groupobj = ShapeHelper.getChildObjects(object);
					int size = 0;
					if (groupobj != null) {
						size = groupobj.length;
					}
					for (int j = size - 1; j >= 0; j--) {
						if (groupobj[j].getDataByPointer() instanceof TextObject) {
							return new ShapeObject[]{groupobj[j], group};
						}
					}
				} else if (obj[i].getObjectType() == 21) {
					CanvasObject canvas = (CanvasObject) obj[i];
					ShapeObject[] canvasobj = canvas.getDirectChild();
					for (int j = canvasobj.length - 1; j >= 0; j--) {
						if (canvasobj[j].getDataByPointer() instanceof TextObject) {
							return new ShapeObject[]{canvasobj[j], canvas};
						}
					}
				} else {
					if (obj[i].getDataByPointer() instanceof TextObject) {
						return new ShapeObject[]{obj[i], null};
					}
				}
			}
		}
		return null;
	}

	public static View getParent(PresentationView presenView) {
		int focusViewIndex = presenView.getCurrentFocusView();

		if (focusViewIndex == 2) {
			return presenView.getSlideView();
		}
		return null;
	}

	public static String getTitleLine(DoorsSheet sh, TextObject text) {
		String content = PgTextUtils.getRangeText(sh, text);

		if (content != null) {
			int index = content.indexOf('\u000b');
			if (index == -1) {
				return content;
			} else {
				return content.substring(0, index);
			}
		}

		return null;
	}

	public static ShapeObject[] getWordComments(Document2 document, long startOffset, long endOffset) {
		ShapeObject comment, selectedComments[], tmpArry[];
		long commentStart, commentEnd, selectionStart, selectionEnd;
		CommentHandler ch = (CommentHandler) document.getHandler(3);
		int size = ch.getCommentCount();
		if (size == 0) {
			return null;
		}
		ArrayList tmpList = new ArrayList();
		for (int i = 0; i < size; i++) {
			comment = ch.getWordComment(i);
			//选中的评论
			commentStart = ch.getOffset(comment.getWpCommentStart(), startOffset);
			commentEnd = ch.getOffset(comment.getWpCommentEnd(), startOffset);

			selectionStart = commentStart <= commentEnd ? commentStart : commentEnd;
			selectionEnd = commentStart <= commentEnd ? commentEnd : commentStart;
			if (selectionStart >= startOffset && selectionEnd <= endOffset) {
				tmpList.add(comment);
			}
		}

		if (tmpList.size() > 0) {
			//按照选中顺序排列评论跟文本间的顺序，这样可以同时选中父文本中不连编的评论
			tmpArry = (ShapeObject[]) tmpList.toArray(new ShapeObject[0]);
			selectedComments = PgTextUtils.sortCommentsByPosition(tmpArry, document, startOffset);
		} else {
			return null;
		}

		return selectedComments;
	}

	public static long[] getWordStartAndEnd(Document2 document, long caretPos, long[] offset) {
		long begin = PgTextUtils.previousWordBoundary(document, caretPos);
		long end = PgTextUtils.nextWordBoundary(document, caretPos);
		char[] wordAttChar = document.getText(begin, end - begin).toCharArray();

		for (int i = 0; i < wordAttChar.length; i++) {
			if (PgTextUtils.isSeparatorChar(wordAttChar[i])) {
				begin++;
			} else {
				break;
			}
		}

		end = begin < caretPos ? end : caretPos;
		offset[0] = begin;
		offset[1] = end;

		return offset;
	}

	/**
	 * 跳转到指定对象上;
	 * @param solidObject
	 */
	public static void goToObject(ShapeObject solidObject) {
		BasicSlide slide = (BasicSlide) solidObject.getParent();

		if (slide == null) {
			solidObject.getObjectType();
			return;
		}
		Presentation presentation = slide.getParent();

		if (presentation == null) {
			return;
		}

		PresentationView presenView = presentation.getPresentationView();

		int type = slide.getModelType();

		GraphicsMediator mediator = presentation.getMediator();
		mediator.deSelectAll();

		if (type == 0 || type == 1) {
			presenView.setCurrentView(5);
			int oldIndex = presentation.getCurMainMasterIndex();
			int newIndex = presentation.getMainMasterIndex((MainMaster) slide);
			presentation.setCurMainMasterIndex(newIndex);
			if (oldIndex != newIndex) {
				presentation.fireModelChanged(new ModelEvent(presentation, 110));
			}
		} else if (type == 2) {
			presenView.setCurrentView(7);
		} else if (type == 3) {
			presenView.setCurrentView(8);
		} else if (type == 4) {
			if (presentation.getViewIndex() != 0) {
				presenView.showView(0);
			}
			presenView.setCurrentFocusView1(2);
			int slideIndex = presentation.getSlideIndex(slide);
			if (slideIndex > -1) {
				changeSlideNo(presentation, slideIndex);
			}
		} else if (type == 5) {
			presenView.showHandoutView();
			Slide s = ((NotePage) slide).getSlide();
			int i = presentation.getSlideIndex(s);
			if (i > -1) {
				changeSlideNo(presentation, i);
			}
		}
		mediator.select(solidObject, true);
		mediator.synchronizeState(solidObject);
	}

	/**
	 * 跳转到指定搜索对象;
	 */
	public static void goToSource(DoorsWorkbook book, int sheetIndex, long sCaretBegin, long sCaretEnd, ShapeObject findObj) {
		DoorsSheet sh = book.getSheetByIndex(sheetIndex);
		//获取PPT形态数据;
		Presentation presentation = (Presentation) PGRenderUtils.getPresentationOf(sh);
		//PPT视图;
		PresentationView presenView = presentation.getPresentationView();

		if (findObj != null && findObj.getObjectType() == 23) {
			return;
		}
		//已经包含对象，则不需要手动解析评论注释;
		if (sCaretBegin >= 5764607523034234880L && findObj == null) {
			//查找在指定区域中的物件;
			findObj = PgTextUtils.findSolidObjectAt(sh, sCaretBegin);
			if (findObj != null && findObj.getPlaceHolderType() == 12) {
				findObj = null;
			}
		}

		if (sCaretBegin >= 5764607523034234880L) {
			if (findObj != null) {

				goToObject(findObj);
				GraphicsMediator medi = presentation.getMediator();

				medi.getView().beginEdit(findObj);
				ViewChange.recalcTextBox(findObj, medi.getView(), 2);
				//将范围内文本选中;
				SimpleTextView editor = (SimpleTextView) medi.getView().getEditor();
				editor.select(sCaretBegin, sCaretBegin + sCaretEnd);
				editor.fireStatusEvent();
			} else if (sCaretBegin >= 5764607523034234880L) {
				//在备注编辑框中;
				int slideIndex = PgTextUtils.getRowPart(sCaretBegin);
				presenView.showView(0);

				int size = presentation.getSlideCount();
				SimpleTextView note = presenView.getNotePane();
				Slide slide;
				for (int i = 0; i < size; i++) {
					slide = presentation.getSlide(i);
					int nOthers = AttrUtil.getInt(slide.getOthers(), 32746);
					if (slideIndex == nOthers) {
						changeSlideNo(presentation, i);
						break;
					}
				}
				presenView.showChartView();
				note.select(sCaretBegin, sCaretBegin + sCaretEnd);
			}
		}
	}

	/**
	 * 指定sheet是否存在评论
	 * @param sh
	 * @return
	 */
	public static boolean hasComments(DoorsSheet sh) {
		int size = ElementUtil.getColumnCount(sh, 65);
		for (int i = 0; i < size; i++) {
			ShapeObject object = (ShapeObject) ElementUtil.getObject(sh, 65, i);
			if (object == null) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * 插入指定行与列的表格;
	 * @param presenView 演示文稿视图;
	 * @param rows 表格行数
	 * @param columns 表格列数
	 */
	public static void insertFT(PresentationView presenView, int rows, int columns) {
		if (rows <= 0 || columns <= 0) {
			return;
		}

		Presentation presentation = presenView.getPresentation();

		ShapeObject gso = presentation.getMediator().getSolidObject(7);

		SharedAttrLib lib = gso.getShareAttLib();
		int tableRow = gso.getTextAttRow();
		//设置表格片属性;
		int attrText = gso.getTextAttLib();

		attrText = TextAttrUtil.setWrapText(lib, tableRow, attrText, true);
		attrText = TextAttrUtil.setAutoFit(lib, tableRow, attrText, true);
		attrText = TextAttrUtil.setVerticalText(lib, tableRow, attrText, false);
		attrText = TextAttrUtil.setLeftInset(lib, tableRow, attrText, 1.0f);
		attrText = TextAttrUtil.setRightInset(lib, tableRow, attrText, 1.0f);

		attrText = TextAttrUtil.setTopInset(lib, tableRow, attrText, 1.0f);
		attrText = TextAttrUtil.setBottomInset(lib, tableRow, attrText, 1.0f);

		gso.setTextAttLib(attrText);

		GraphicsMediator mediator = presentation.getMediator();

		int view = presenView.getCurrentFocusView();

		if (view == 1 || view == 3 || view == 0) {
			Slide slide = presentation.getCurrentSlide();
			if (slide == null) {
				return;
			}
			presenView.restoreNormalFocus();
			mediator.restoreFocus();

			presentation.setCurrentSlideIndex(presentation.getSlideIndex(slide));
		} else if (view == 6) {
			presenView.setCurrentView(5);
		}

		Dimension i = presentation.getSlideScreenSize();

		com.android.java.awt.geom.RectangularShape bounds = new com.android.java.awt.geom.Rectangle2D.Double(i.width * 0.05f, i.height * 0.2335958f, i.width * 0.9003937f, i.height * 0.6603675f);
		gso.setBounds((float) bounds.getX(), (float) bounds.getY(), (float) bounds.getWidth(), (float) bounds.getHeight());
		//设置FreeTable
		gso.setPGFreeTable(true);

		mediator.select(gso, true);
		ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(mediator, (ShapeObject[]) null, new ShapeObject[]{gso});
		edit.addEdit(mediator.addObject(gso));
		edit.end();

		mediator.getView().beginEdit(gso);
		// 激发更新事件
		presentation.fireUndoableEditUpdate(edit, MenuLabels.insertTable);
		SimpleTextView editor = (SimpleTextView) mediator.getView().getEditor();
		editor.stopViewEvent();
		Document2 document = editor.getDocument();
		long startOffset = editor.getSelectionStart();
		BasicSlide slide = (BasicSlide) gso.getParent();

		int id;
		if (slide.isMainMaster() || slide.isSlide()) {
			id = presentation.getPStyle().getStyleIndex("TABLE", null);
		} else {
			id = presentation.getPStyle().getStyleIndex("SHAPE" + String.valueOf(1), null);
		}

		float margin = TextUnitUtil.toPixel(1.0f);

		TableDefaults defeaunt = new TableDefaults(rows, columns, 0, 0.0f, new int[]{0, 2, 2, 2, 2});
		editor.getTableManager().getTableActionManager().createTable(startOffset, editor, defeaunt, (float) (bounds.getWidth() - margin * 2.0f), (float) (bounds.getHeight() - margin * 2.0f), id);

		//移除多余的段落标记
		mediator.getView().stopEdit(gso);
		mediator.getView().beginEdit(gso);
		((WPDocument) document).mremove(document.getAreaEndOffset(startOffset) - 1L, 1L);

		instantSaveObject(gso.getCellObjectSheet(), gso);

		editor.startViewEvent();
		editor.getCaret().moveCaret(startOffset);
		editor.fireStatusEvent();
		ViewChange.recalcTextBox(gso, mediator.getView(), 1);
	}

	public static void instantSaveObject(DoorsSheet auxSheet, ShapeObject object) {
		RealTimeSaver saver = auxSheet.getParent().getMainSave();

		if (saver != null && saver.isIgnoreLock()) {
			ShapeEditor te = object.getDataByPointer();
			if (te != null && te instanceof TextObject) {
				ComposeElement range = ((TextObject) te).getRange();
				if (range != null && range.getElementType() == 101) {
					Presentation pre = (Presentation) PGRenderUtils.getPresentationOf(auxSheet);
				}
			}
		}
	}

	public static void instantSaveTextObject(DoorsSheet auxSheet) {
		RealTimeSaver saver = auxSheet.getParent().getMainSave();
		if (saver != null && saver.isIgnoreLock()) {
			auxSheet.getAuxSheet().getRowLength(48);
		}
	}

	/**
	 * 是否是Bullet and Number的Icon位置;
	 * @param leaf
	 * @param point
	 * @return
	 */
	public static boolean isInBulletIcon(LayoutView leaf, Point point) {
		if (leaf == null || point == null) {
			return false;
		}

		Document2 document = leaf.getDocument();
		SimpleTextView textView = (SimpleTextView) leaf.getContainer();
		float zoom = textView.getZoom();

		PageContainerView pageView;

		try {
			//计算当前鼠标所在单元信息;
			long offset = textView.viewToModel(point.x, point.y);
			pageView = BorderUtil.getContainerView(textView, offset, false);
			if (pageView == null) {
				return false;
			}
		} catch (Exception exp) {
			return false;
		}

		STAttrStyleManager sam = (WPStyleManager) document.getAttributeStyleManager();

		Element2 element = pageView.getElement();

		int align = sam.getParaAlignType(element.getAttributes());
		if (align != 2 && align != 1 && element != null && sam.getParaLevel(element) > 0) {
			TextRunView layoutView = pageView.getBNView();
			if (layoutView != null && (point.x / zoom <= layoutView.getWidth() + layoutView.getX() + pageView.getX()) && (point.y / zoom >= layoutView.getY() + pageView.getY()) && (point.y / zoom <= layoutView.getY() + layoutView.getHeight() + pageView.getY())) {
				return true;
			}
		}

		return false;
	}

	// 判断是否是拉丁文中连续引号，是就不换引号方向
	public static boolean isPPLatinChar(char ch, boolean isAutoCorrectQuotationMarks) {
		// 单引号、双引号、等欧美特有的标点
		// 不进行自动修正的情况下当这些符号与字母连用不应进行方向处理
		if (!isAutoCorrectQuotationMarks) {
			if (ch == (char) 8216
					|| ch == (char) 8217
					|| ch == (char) 8220
					|| ch == (char) 8221) {
				return true;
			}
		}
		// 破折号以及省略号，等在连续字母中时不进行翻转
		if (ch == (char) 8212 || ch == (char) 8230) {
			return true;
		}

		return false;
	}

	public static boolean isParagraphMark(SimpleTextView editor, long caretCokffset) {
		Document2 doc = editor.getDocument();

		long startOffset = Math.max(doc.getAreaStartOffset(caretCokffset),
				caretCokffset - 1);
		char start = doc.getChar(startOffset);
		char end = doc.getChar(caretCokffset);

		return (end == '\n' || end == '\u000b' || end == '\r')
				&& start != '\n' && start != '\u000b' && start != '\r';
	}

	public static boolean isTextToolAvailable(ShapeObject[] objs) {
		if (objs == null) {
			return false;
		}

		TextObject textDt;
		SimpleTextView te;
		Document2 dc;
		CommentHandler ch;

		boolean isDisabled = true;

		for (ShapeObject object : objs) {
			if (object == null) {
				continue;
			}
			//组合图形;
			if (object.isComposite() && (object.getObjectType() == 21 || object.getObjectType() == 27 || object.getObjectType() == 22)) {
				return isTextToolAvailable(PGTextUtils.flattenChildren(new ShapeObject[]{object}));
			}
			textDt = (TextObject) object.getDataByPointer();
			if (textDt != null) {
				te = textDt.getEWord();
				if (te != null) {
					dc = te.getDocument();
					if (dc != null) {
						ch = (CommentHandler) dc.getHandler(3);
						if (ch != null && ch.getIsEditComment(te)) {
							return true;
						}
					}
				}
			}

			if (PGRenderUtils.isOddPlaceholderType(object.getPlaceHolderType())) {
				return false;
			}
		}

		return isDisabled;
	}

	/**
	 * 判断文本是否有效, 即是所有样式与属性都定义;
	 * @param auxSheet
	 * @param range
	 * @return
	 */
	private static boolean isValidRange(DoorsSheet auxSheet, ComposeElement range) {
		int start = range.getStartParaRow(null);
		int row;
		for (row = start; row < range.getEndParaRow(null); row++) {
			Object object = ElementUtil.getObject(auxSheet, row, 0);
			if (object == null) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 是否是属性占位符;
	 * @param obj
	 * @return
	 */
	public static boolean isValidTextHolder(ShapeObject obj) {
		ShapeEditor te = obj.getDataByPointer();

		if (te instanceof TextObject) {
			if (((TextObject) te).getEditorType() == 10) {
				if (PGRenderUtils.isOddPlaceholderType(obj.getPlaceHolderType())) {
					return true;
				}
				if (PGRenderUtils.isEvenPlaceholderType(obj.getPlaceHolderType())) {
					if (obj.getBodyIndex() == 1 || obj.getBodyIndex() == 2) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * 指定文本创建动作信息是否是有效值;
	 */
	public static boolean isValidateActioninfo(Element2 e, STAttrStyleManager sam) {
		ActionInfo actionInfo = sam.getClickActionInfo(e);
		if (actionInfo != null) {

			if (actionInfo.getActionType() != 0 || actionInfo.isPlaySound()) {
				return true;
			}
		}
		actionInfo = sam.getMoveActionInfo(e);
		if (actionInfo != null) {
			if ((actionInfo.getActionType() != 0 || actionInfo.isPlaySound())) {
				return true;
			}
		}

		if (sam.getHyperLink(e) != null) {
			return true;
		}
		return false;
	}

	public static boolean isallspecialchar(char[] text) {
		boolean res = false;
		for (int i = 0; i < text.length; i++) {
			if (text[i] == '\u000b' || text[i] == '\n' || text[i] == '\r') {
				res = true;
			} else {
				res = false;
				break;
			}
		}
		return res;
	}

	public static void recalcAtOpen(Presentation presentation) {
		int size = presentation.getSlideCount();

		for (int i = 0; i < size; i++) {
			if (i == presentation.getCurrentSlideIndex()) {
				continue;
			}
			BasicSlide slide = presentation.getSlide(i);

			int objNums = slide.getObjectCount();
			for (int j = 0; j < objNums; j++) {
				ShapeObject object = slide.getObject(j);

				if (!object.isGroup()) {
					if (ShapeHelper.needsResize(object) && object.isFirstPaint()) {
						object.resetContentSize(presentation.getMediator());
						object.setFirstPaint(false);
					}
				} else { //group
					Group group = (Group) object;
					group.finishGroup();
					ShapeObject[] subObjects = group.getObjects();
					int auxObjCount = subObjects.length;
					for (int k = 0; k < auxObjCount; k++) {
						if (ShapeHelper.needsResize(subObjects[k]) && subObjects[k].isFirstPaint()) {
							subObjects[k].resetContentSize(presentation.getMediator());
							subObjects[k].setFirstPaint(false);
						}
					}
				}
			}
		}

	}

	/**
	 * 显示区域显示后，计算区域内所有文本框;
	 * @param slide
	 */
	public static void recalcSlideObjectsBounds(BasicSlide slide, EditHandler editHandler) {
		ShapeObject object;

		int auxObjCount = slide.getObjectCount();
		for (int j = 0; j < auxObjCount; j++) {
			object = slide.getObject(j);

			ShapeHandleUtil.recalcTextBoxes(object, editHandler);
		}
	}

	public static void relayoutprintoutlineView(SimpleTextView allTextOfSide) {
	}

	/**
	 * 移除备注正文并恢复默认提示文本;
	 * @param obj
	 * @param presentation
	 * @return
	 */
	public static UndoEdit2 removeNoteBody(ShapeObject obj, Presentation presentation) {
		TextObject dt = (TextObject) obj.getDataByPointer();
		Element2 range = dt.getRange();
		SimpleTextView ed = dt.getEWord();
		UndoManager mg = ed.getUndoManager();
		mg.startCollectEdit(2);
		TextFocusUndo tfe = TextFocusUndo.getInstance(ed);
		// 开始记录文本对象块的撤消包括记录光标位置以及部分文本撤消;
		tfe.addObject(new ShapeObject[]{obj});
		Document2 document = ed.getDocument();
		//计算原始备注文本长度;
		long sStart = range.getStartOffset(document);
		long sLen = range.getEndOffset(document) - sStart;

		//移除当前文本内容;
		presentation.getCurrentSlide().setDefaultNote(true);
		((WPDocument) document).mremove(sStart, sLen - 1);
		tfe.addEdit(new DefaultNoteUndo(presentation.getCurrentSlide(), false, sLen + sStart - 1));
		tfe.addEdit(mg.endCollectEdit(2));
		tfe.end();
		//插入退回后占位符;
		((WPDocument) document).minsertString(sStart, PlaceholderStrings.addNotesPrompt, ed.getInputAttributes());
		ed.startViewEvent();
		dt.dolayout();
		ShapeHandleUtil.recalcTextBoxes(obj, presentation.getMediator().getView());

		return tfe;
	}

	public static void resetCaretPosition(PresentationView presenView) {
		try {
			SimpleTextView ed = (SimpleTextView) presenView.getMediator().getView().getEditor();
			long start = ed.getSelectionStart();
			long end = ed.getSelectionEnd();
			//是否存在选中文本;
			if (start != end) {
				ed.select(start, end);
			} else {
				ed.getCaret().setDotAndMark(start, ed.getCaret().getAnchorOffset(), ed.getCaret().isMarkedBack());
			}
		} catch (Exception exp) {

		}
	}

	/*
	 * 设置评论的位置;
	 */
	public static void resetCommentLocation(ShapeObject comment) {

		if (comment.getObjectType() == 23) {
			TextObject dt = (TextObject) comment.getDataByPointer();
			CommentHandler ch = (CommentHandler) (dt.getEWord().getDocument().getHandler(3));
			comment.setXY(comment.getX() - ch.getShapeX(), comment.getY() - ch.getShapeY());
			ch.setShapeX(0);
			ch.setShapeY(0);
		}
	}

	/**
	 * 选择指定区域到光标开始位置;
	 */
	public static void selectOutline(Presentation presentation) {
		SimpleTextView outline = presentation.getPresentationView().getOutlinePane();
		Document2 dc = presentation.getOutlineDoc();

		int[] index = presentation.getSelSlideIndex();
		if (index != null) {
			int[] copy = index.clone();
			Arrays.sort(copy);

			long ds[] = PModelUtil.getSlidesOffset(dc, copy[0], copy[copy.length - 1]);
			outline.getCaret().moveCaret(ds[0]);
			outline.getCaret().setMark(ds[1]);
			outline.fireStatusEvent();
			outline.getCaret().moveToOffset(ds[0], false);
		}
	}

	/**
	 * 设置Bullet and Num Type index;
	 * @param index
	 */
	public static void setBNIndex(int index) {
	}

	/**
	 * 设置选中状态
	 * @param solidObj
	 */
	public static void setBNState(ShapeObject[] solidObj) {
		int index = PListHandler.getSelectListType(solidObj);
		setBNIndex(index);
	}

	/**
	 * 拖动时保存拖动而来的对象，放在mediator类中做标记;
	 * @param presentation
	 */
	public static void setDragObject(Presentation presentation) {
		SimpleTextView outline = presentation.getPresentationView().getOutlinePane();
		ShapeObject object = presentation.getMediator().getView().getEditObject();

		if (object != null) {
			outline.setTextObject((TextObjectEditor) object.getDataByPointer());
		}
	}

	/**
	 * 设置端插入符状态;
	 * @param presentation
	 */
	public static void setInsertKeyState(Presentation presentation, boolean overwrite) {
		SimpleTextView ed = presentation.getPresentationView().getOutlinePane();

		ed.setOverwrite(overwrite);

		//改变演讲者与大纲编辑状态;
		TextControl.getInstance().getTextEditor(presentation.getAuxSheet(), 10).setOverwrite(overwrite);
		TextControl.getInstance().getTextEditor(presentation.getAuxSheet(), 14).setOverwrite(overwrite);

		//改变主视图中插入符状态
		presentation.getPresentationView().getNotePane().setOverwrite(overwrite);
	}

	/**
	 * 根据文本框默认大小设定文本纸张大小;
	 * @param document 新的document信息
	 * @param obj 被设定的物件
	 * @return 纸张大小是否改变;
	 */
	public static boolean setPaperSize(Document2 document, ShapeObject obj) {
		ComposeElement range = ((TextObject) obj.getDataByPointer()).getRange();
		com.android.java.awt.geom.RectangularShape bounds = obj.getDefaultTextSize(); //获取默认页面大小;

		SharedAttrLib as = obj.getShareAttLib();
		int attId = obj.getTextAttRow();
		int attId_t = obj.getTextAttLib();
		double newWidth;
		double newHeight;

		newWidth = bounds.getWidth() - TextUnitUtil.toPixel(TextAttrUtil.getLeftInset(as, attId, attId_t)) - TextUnitUtil.toPixel(TextAttrUtil.getRightInset(as, attId, attId_t));
		newHeight = bounds.getHeight() - TextUnitUtil.toPixel(TextAttrUtil.getTopInset(as, attId, attId_t)) - TextUnitUtil.toPixel(TextAttrUtil.getBottomInset(as, attId, attId_t));

		STAttrStyleManager sam = (WPStyleManager) document.getAttributeStyleManager();
		short[] value = sam.getSectionPaper(range);
		int tempX = (int) sam.getPaperWidth(value);
		int width = (int) TextUnitUtil.roundToUnits((float) newWidth);
		if (tempX == width) {
			if ((int) sam.getPaperHeight(value) == (int) TextUnitUtil.roundToUnits((float) newHeight)) {
				return false;
			}
		}
		TextControl.setTextBoxSize(document, range, (float) newWidth, (float) newHeight, true);
		return true;
	}

	public static void setSchemeIndex(ShapeObject shapeObj, int schemeIdx) {
		if (shapeObj.isComposite()) {
			ShapeObject[] childObjs = shapeObj.getObjects();
			for (int i = 0; childObjs != null && i < childObjs.length; i++) {
				Object objData = childObjs[i].getDataByPointer();
				if (objData instanceof TextObject) {
					setSchemeIndexTo((TextObject) objData, schemeIdx);
				}
			}
		} else {
			Object objData = shapeObj.getDataByPointer();
			if (objData instanceof TextObject) {
				setSchemeIndexTo((TextObject) objData, schemeIdx);
			}
		}
	}

	private static void setSchemeIndexTo(TextObject text, int schemeIdx) {
		SimpleTextView te = text.getEWord();
		if (te == null) {
			return;
		}

		Document2 document = te.getDocument();
		if (document == null) {
			return;
		}

		ComposeElement range = text.getRange();
		// The editor lays out again only once a root view exists (none before it laid out a text).
		if (te.getUI().getView().getRoot() != null) {
			te.getUI().getView().getRoot().relayout();
		}

		ESimpleAttributeSet es = new ESimpleAttributeSet();
		STAttrStyleManager sam = (WPStyleManager) document.getAttributeStyleManager();

		sam.setFontColorScheme(es, schemeIdx);
		range.setAttrsID(sam.addAttrToElement(range, null, es), document);

		sam.resetAttrMemory();
		if (te.getUI().getView().getRoot() != null) {
			te.getUI().getView().getRoot().relayout();
		}
		if (text.getSolidObject() != null) {
			text.getSolidObject().setWantRecalTextSize();
		} else {
			text.dolayout();
		}

	}

	public static void updateDateAndTime(Presentation presentation, boolean isUserOpt, boolean updateNotes) {
		if (presentation == null) {
			return;
		}

		FieldHandler fieldHandler;
		Document2 dc = presentation.getOutlineDoc();
		SimpleTextView outline = presentation.getPresentationView().getOutlinePane();

		if (isUserOpt && outline != null) {
			//设置为正在编辑文本对象, 文本已经刷新;
			outline.fireActiveCompoundEdit(new TextRecalcEdit((SlideEditorHost) presentation, (ShapeObject) null));
		}

		//大纲视图;
		DoorsSheet auxsh_t = dc.getAuxSheet();
		DoorsSheet auxSheet = auxsh_t.getType() == 1 ? auxsh_t.getMainSheet() : auxsh_t;
		boolean mustSave = auxSheet.isMustSave();

		fieldHandler = (FieldHandler) dc.getHandler(4);

		if (FUtilities.hasField(dc)) {
			fieldHandler.update(0, dc.getLength(0), PGFIELDTYPE);
		}

		PUtilities.updateTextBoxField(auxsh_t, presentation.isOpening(), updateNotes);
		//演讲者视图;
		SimpleTextView note = presentation.getPresentationView().getNotePane();
		dc = note.getDocument();
		FieldHandler noteHandler = (FieldHandler) dc.getHandler(4);

		Slide slide;

		ComposeElement r;
		int size = presentation.getSlideCount();
		for (int i = 0; i < size; i++) {
			slide = presentation.getSlide(i);
			boolean isDefault = slide.isDefaultNote();
			if (!isDefault) {
				r = slide.getNote();

				if (FUtilities.hasField(dc)) {
					noteHandler.update(r.getStartOffset(dc), r.getLength(dc), PGFIELDTYPE);
				}
			}
		}

		if (isUserOpt && outline != null) {
			//激发更新状态事件;
			outline.fireUndoableEditUpdate(MenuLabels.updateField);
		}

		//恢复原有的存盘状态;
		if (!isUserOpt && !updateNotes && !mustSave) {
			auxSheet.mustSave(false);
		}

		if (outline != null) {
			outline.startViewEvent();
		}
	}

	/**
	 * 传递备注内容以及显示框;
	 * @param ed
	 * @param range
	 */
	public static void updateNote(SimpleTextView ed, ComposeElement range) {
		if (ed == null || range == null) {
			return;
		}

		Document2 dc = ed.getDocument();

		dc.getSysSheet().setProtectMustSave(true);

		try {
			SimpleRootView rv = (SimpleRootView) ed.getUI().getView().getChildView();
			rv.setElement(range);

			if (ed.getParent() != null) {

				Dimension d = new Dimension(((View) ed.getParent()).getWidth(), ((View) ed.getParent()).getHeight());

				int width = d.width;
				int height = d.height;

				if (width > 0 && height > 0) {

					float w = width / ed.getZoom(); //更新文字设置大小

					int type = ((PresentationView) PGRenderUtils.getPresentationFromSheet(dc).getPresentationView()).getCurrentFocusView();

					if (type != 9) {
						STAttrStyleManager sam = (WPStyleManager) dc.getAttributeStyleManager();

						if (Math.abs(TextUnitUtil.toPixel(sam.getPaperWidth(sam.getSectionPaper(range))) - w) > 1) {
							TextControl.setTextBoxSize(dc, range, w, d.height, true);
						}
					}
				} else {
					return;
				}
			}

			rv.relayout();

			ed.startViewEvent();
		} finally {
			dc.getSysSheet().setProtectMustSave(false);
		}

		int type = ((PresentationView) PGRenderUtils.getPresentationFromSheet(dc).getPresentationView()).getCurrentFocusView();

		if (type == 3) {
			//重新定位光标;
			Slide slide = ((Presentation) PGRenderUtils.getPresentationFromSheet(dc)).getCurrentSlide();

			if (slide != null && slide.isDefaultNote() && range.getLength(dc) > 1) {
				((WPDocument) dc).mremove(range.getStartOffset(dc), range.getLength(dc) - 1);
			}

			ed.startViewEvent();
			ed.getCaret().moveCaret(range.getStartOffset(dc));
		}

		ed.invalidate();
		ed.repaint();
	}

	/**
	 * 传递备注内容以及显示框;
	 * @param ed
	 * @param range
	 */
	public static void updateNote(SimpleTextView ed, ComposeElement range, float w, int height, int type) {
		if (ed == null || range == null) {
			return;
		}

		Document2 dc = ed.getDocument();

		dc.getSysSheet().setProtectMustSave(true);

		boolean needsRelayout = true;

		try {
			SimpleRootView rv = (SimpleRootView) ed.getUI().getView().getChildView();
			rv.setElement(range);

			if (w <= 0 || height <= 0) {
				return;
			}

			float tw = w / ed.getZoom(); //更新文字设置大小

			if (type != 9) {
				STAttrStyleManager sam = (WPStyleManager) dc.getAttributeStyleManager();

				if (Math.abs(TextUnitUtil.toPixel(sam.getPaperWidth(sam.getSectionPaper(range))) - tw) > 1) {
					TextControl.setTextBoxSize(dc, range, tw, height, needsRelayout);
				}
			}

			rv.relayout();

			ed.startViewEvent();
		} finally {
			dc.getSysSheet().setProtectMustSave(false);
		}

	}

	public static boolean updateRulerInfo(SlideView sv,
			Presentation presentation) {
		return true;
	}

	/**
	 * 更新文本框中的页眉页脚及域内容;
	 */
	private static void updateTextBoxField(DoorsSheet auxSheet, boolean isOpening, boolean updateNotes) {
		int size = auxSheet.getColumnCount(48);
		String[] contents = new String[4];
		for (int i = 0; i < size; i++) {
			Object obj = auxSheet.getCellObject(48, i);
			if (!(obj instanceof TextObject)) {
				continue;
			}
			TextObject text = (TextObject) obj;
			if (text.getSolidObject() == null || text.getSolidObject().getParent() == null) {
				continue;
			}
			ShapeObject solidObject = text.getSolidObject();
			Presentation presentation = (Presentation) solidObject.getParent().getParent();
			if (presentation == null || presentation.getSlideIndex((BasicSlide) solidObject.getParent()) == -1) {
				continue;
			}
			SimpleTextView editor = text.getEWord();
			Document2 document = editor.getDocument();
			ComposeElement range = text.getRange();
			editor.stopViewEvent();
			boolean changed;
			if (!solidObject.getParent().isMaster()) {
				Arrays.fill(contents, null);
				BasicSlide slide = (BasicSlide) solidObject.getParent();
				if (slide.getModelType() == 5) {
					if (!updateNotes) {
						editor.startViewEvent();
						continue;
					}
					BasicSlide master = ((NotePage) slide).getMaster();
					if (master != null) {
						if (master.isShowFooter()) {
							contents[0] = master.getFooterContent();
						}
						if (master.isShowDateTime()) {
							contents[1] = master.getDateTimeString();
						}
						contents[2] = String.valueOf(slide.getParent().getSlideIndex(slide)
								+ master.getParent().getNumberFrom());
						if (master.isShowHeader()) {
							contents[3] = master.getHeaderContent();
						}
					}
				} else {
					//标题幻灯片是否显示页眉页脚;
					boolean showFields = !(slide.isTitleSlide() && !slide.getParent().isShowOnTitleSlide());
					if (slide.isShowFooter() && showFields) {
						contents[0] = slide.getFooterContent();
					}
					if (slide.isShowDateTime() && showFields) {
						contents[1] = slide.getDateTimeString();
					}
					contents[2] = String.valueOf(slide.getParent().getSlideIndex(slide)
							+ slide.getParent().getNumberFrom());
					if (slide.isShowHeader() && showFields) {
						contents[3] = slide.getHeaderContent();
					}
				}
				for (int j = 0; j < contents.length; j++) {
					if (contents[j] == null || contents[j].length() == 0) {
						contents[j] = " ";
					}
				}
				changed = document.getContentType() == 10
						? PModelUtil.replaceHeaderFooter(slide.getParent().getOutlineDoc(), range, contents)
						: PModelUtil.replaceHeaderFooter(document, range, contents);
			} else {
				changed = false;
			}
			if (text.getEditorType() == 14) {
				long startOffset = range.getStartOffset(document);
				long endOffset = range.getEndOffset(document);
				if (FUtilities.hasField(document, startOffset, endOffset)) {
					((FieldHandler) document.getHandler(4)).update(startOffset, endOffset - startOffset, PGFIELDTYPE);
					changed = true;
				}
				if (isOpening) {
					adjustCommentHide(editor, document, startOffset, endOffset);
				}
			}
			if (changed) {
				editor.getUI().getView().getRoot().relayout();
				solidObject.resetContentSize(presentation.getMediator());
				ViewChange.recalcTextBox(solidObject, presentation.getMediator().getView(), 1);
				if (editor.getUndoManager() != null) {
					UndoEdit2 activeUndoEdit = editor.getUndoManager().getActiveUndoEdit();
					if (activeUndoEdit instanceof TextRecalcEdit) {
						((TextRecalcEdit) activeUndoEdit).addObject(new ShapeObject[]{solidObject});
					}
				}
			}
			editor.startViewEvent();
		}
	}
}
