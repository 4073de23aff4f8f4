package emo.pg.ptext;

import doc.model.api.Document2;
import doc.model.api.Element2;
import app.editor.EditHandler;
import app.editor.ShapeObject;
import app.layout.SimpleRootView;
import emo.commonkit.TextAttrUtil;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.commonpg.ViewChange;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.pg.model.Presentation;
import emo.pg.model.slide.Slide;
import emo.pg.undo.InsertObjectEdit;
import emo.pg.undo.SetSlideDocUndoableEdit;
import emo.pg.view.PresentationMediator;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.wp.control.TextObject;
import emo.wp.model.StyleTable;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.model.undo.InsertStringEdit;
import emo.wp.model.undo.ParaAttrUndo;
import java.util.Vector;

/**
 * 演示文稿工具类
 */
public final class PModelUtil {

	/**
	 * Undo step that, on both undo and redo, ends in-place editing when the view is editing a text
	 * placeholder. After clear() drops the mediator, undo and redo do nothing but still return
	 * true.
	 */
	private static class StopEdit extends EAbstractUndoableEdit {

		private PresentationMediator pm;

		public StopEdit(PresentationMediator pm) {
			this.pm = pm;
		}

		private void stop() {
			if (pm != null && pm.getView() != null) {
				EditHandler view = pm.getView();
				ShapeObject so = view.getEditObject();
				if (so != null && PGRenderUtils.isTextPlaceHolder(so.getPlaceHolderType()))
					view.stopEdit();
			}
		}

		@Override
		public void clear() {
			pm = null;
		}

		@Override
		public boolean redo() {
			stop();
			return true;
		}

		@Override
		public boolean undo() {
			stop();
			return true;
		}
	}

	/**
	 * 是否外链
	 */
	public static boolean isPastelink = false;
	/**
	 * 是否需要适应粘贴
	 */
	public static boolean needPasteAdjust = true;
	/**
	 * 临时编辑
	 */
	public static ECompoundEdit tempInsertEdit = null;

	private PModelUtil() {

	}

	/**
	 * 将源文档的区域复制到目标文档，跳过排除的区域
	 */
	private static void ConvertArea(Document2 src, Document2 dest, long start, long fin, long destStart,
			long[] parslide) {
		// With no exclusion array, [start, fin) is copied once to destStart. Otherwise destStart
		// is ignored: each kept piece is appended just before the last character of dest.
		if (parslide == null) {
			ClipItem data = ClipboardHelper.newItem();
			src.copy(start, fin - start, data);
			dest.paste(destStart, data);
			data.dispose();
		} else {
			// The array holds start/end pairs. For example {10, 20, 30, 40} copies 10 characters
			// from offset 10, then 10 from offset 30.
			long[] exceptStart = getAreaExceptArray(start, fin, parslide);
			if (exceptStart != null) {
				ClipItem data = null;
				for (int i = 0; i < exceptStart.length; i += 2) {
					data = ClipboardHelper.newItem();
					src.copy(exceptStart[i], exceptStart[i + 1] - exceptStart[i], data);
					dest.paste(dest.getLength(0) - 1, data);
					data.dispose();
				}
			}
		}
	}

	/**
	 * 恢复隐藏的大纲段落
	 */
	public static void accessDoBody(Document2 doc, long offset) {
		Presentation prs = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
		Document2 outline = prs.getOutlineDoc();
		STAttrStyleManager asm = (WPStyleManager) outline.getAttributeStyleManager();
		Element2 para = outline.getParagraph(offset);
		// Acts only on an outline paragraph with a level above 0, a length of 1 and the hidden
		// flag set. Any other paragraph leaves everything unchanged, including tempInsertEdit.
		if (asm.getParaLevel(para.getAttributes()) > 0 && para.getLength(outline) == 1
				&& asm.isParaPGHidden(para.getAttributes())) {
			int i = PgTextUtils.getOutlineIndex(outline, offset);
			// 恢复演示
			doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(prs, i, true));

			if (tempInsertEdit != null) {

				Vector tse = tempInsertEdit.getEdits();

				if (tse != null && tse.get(0) instanceof InsertStringEdit) {
					((InsertStringEdit) tse.get(0)).setOffset(offset);

					tse = ((InsertStringEdit) tse.get(0)).getEdits();

					// 将首个样式编辑移入当前活动的撤销编辑
					if (tse != null && tse.size() > 0 && tse.get(0) instanceof StyleTable.StyleEdit) {
						// The leading style edit is moved out of the insert edit into the active
						// undo edit, so it is not also fired with tempInsertEdit.
						StyleTable.StyleEdit stirItem = (StyleTable.StyleEdit) tse.remove(0);
						UndoEdit2 ue2 = prs.getPresentationView().getUndoManager().getActiveUndoEdit();
						if (ue2 != null)
							((ECompoundEdit) ue2).insertEdit(stirItem);
					}
				}
				// Fired between the slide change and the insert, so in-place editing is stopped as
				// that step is undone or redone.
				doc.fireUndoableEditUpdate(new StopEdit(prs.getMediator()));

				doc.fireUndoableEditUpdate(tempInsertEdit);
			}
			// Cleared even when it was null or was not replayed, so a pending insert is used at
			// most once.
			tempInsertEdit = null;
			// Records the paragraph's current attributes before the hidden flag is cleared below.
			ParaAttrUndo pau = new ParaAttrUndo(doc, offset, 1, para.getAttributes());
			doc.fireUndoableEditUpdate(pau);
			doc.getTrackerState().add(i);
			ESimpleAttributeSet sas1 = new ESimpleAttributeSet();
			asm.setParaPGHidden(sas1, false);
			// The paragraph ending just before this one's start is checked. If it is collapsed,
			// the restored paragraph is marked collapsed too.
			long leftOffset = para.getStartOffset(outline);
			para = outline.getParagraph(leftOffset - 1);
			if (para != null && asm.isParaCollapse(para.getAttributes()))
				asm.setParaCollapse(sas1, true);
			((WPDocument) outline).msetParagraphAttributes(leftOffset, 1, sas1);

		}
	}

	/**
	 * 在幻灯片上添加类似于关联的PH
	 */
	private static void addHolder(long start, Document2 doc) {
		WPStyleManager asm = (WPStyleManager) doc.getAttributeStyleManager();
		Presentation prs = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
		Slide slide = prs.getSlide(PgTextUtils.getOutlineIndex(doc, start));
		if (slide == null)
			return;
		ShapeObject text = null;
		InsertObjectEdit de = null;
		int count;
		boolean t = asm.getParaLevel(doc.getParagraph(start).getAttributes()) == 0;
		if (t) {
			if (slide.getTitle() != null)
				return;
			// The object count is taken before insertion so the undo edit holds the new object's
			// index.
			count = slide.getObjectCount();
			text = slide.insertTitle((ComposeElement) doc.getSection(start));
			de = new InsertObjectEdit(slide, text, count);
		} else {
			if (slide.getText() != null)
				return;
			count = slide.getObjectCount();
			text = slide.insertText((ComposeElement) doc.getSection(start), 1);
			de = new InsertObjectEdit(slide, text, count);
		}
		doc.fireUndoableEditUpdate(de);

	}

	/**
	 * 调整指定页上的形状
	 */
	public static void adjustSlideDoc(int doIndex, Presentation prs) {
		if (doIndex < 0 || doIndex >= prs.getSlideCount())
			return;

		Document2 doc = prs.getOutlineDoc();
		Slide slide = prs.getSlide(doIndex);
		if (slide == null || doc == null)
			return;
		WPStyleManager asm = (WPStyleManager) doc.getAttributeStyleManager();
		ShapeObject title = slide.getTitle();
		// The outline section at pinterIndex is the title, pinterIndex + 1 the first body and
		// pinterIndex + 2 a possible second body.
		int pinterIndex = getElemIndex(prs, doIndex);
		int leftIndex;
		ShapeObject bodyObject = slide.getText();
		ShapeObject bodyObject1 = slide.getText(2);
		boolean twoBody = bodyObject == bodyObject1;
		if (twoBody) {// 两者为同一文本框时，只按第二个处理
			bodyObject = null;
		}
		ComposeElement elem;
		if (title != null) {
			TextObject exp = (TextObject) title.getDataByPointer();
			if (exp != null) {
				boolean f = false;
				exp.setEditorType(10);
				elem = (ComposeElement) ElementUtil.getElement(doc.getSysSheet(),
						prs.getOutlineRow(), pinterIndex);
				if (elem == null)// 大纲中没有对应的元素
					return;
				leftIndex = elem.getStartParaRow(doc);
				// 添加样式。
				Element2 p = ElementUtil.getElement(doc.getSysSheet(),
						leftIndex, 0);
				// A based style of 0 or less gets "TITLE0" on master type 1 and "SLIDE0"
				// otherwise.
				if (asm.getBasedStyle(p.getAttributes()) <= 0) {
					ESimpleAttributeSet sas = new ESimpleAttributeSet();
					String no = (slide.getMasterType() == 1 ? "TITLE" : "SLIDE")
							+ String.valueOf(0);
					asm.setBasedStyle(sas, prs.getPStyle().getStyleIndex(no, slide.getMaster()));
					((WPDocument) doc).msetParagraphAttributes(p.getStartOffset(doc), 1, sas);
				}
				// 添加文字方向
				int direct = TextAttrUtil.getTextDirection(title.getShareAttLib(),
						title.getTextAttRow(), title.getTextAttLib());
				if (direct != asm.getTextDirection(elem)) {
					ESimpleAttributeSet sas = new ESimpleAttributeSet();
					asm.setTextDirection(sas, direct);
					((WPDocument) doc).msetSectionAttributes(elem.getStartOffset(doc), 1, sas);
				}
				SimpleRootView view = exp.getViewForPG();
				exp.setEditingRange(elem, view);
				if (view != null) {
					view.setElement(elem);
					view.setDocument(exp.getEWord().getDocument());
					view.relayout();
					// The view is laid out again only when setPaperSize returns true.
					f = PUtilities.setPaperSize(doc, title);
					if (f)
						view.relayout();
				} else {
					f = PUtilities.setPaperSize(doc, title);
					// The view is re-read because it may exist after setPaperSize.
					if (exp.getViewForPG() == null)
						exp.dolayout();
				}
				ViewChange.recalcTextBox(title, prs.getMediator().getView(), 1);
			}
		}
		elem = (ComposeElement) ElementUtil.getElement(doc.getSysSheet(),
				prs.getOutlineRow(), pinterIndex + 1);
		int bodyType = 0x0;
		if (elem != null && asm.getParaLevel(ElementUtil.getElement(doc.getSysSheet(),
				(elem.getStartParaRow(doc)), 0).getAttributes()) > 0) {
			// 如果下一个是body，则设置body
			ComposeElement elem1 = (ComposeElement) ElementUtil.getElement(doc.getSysSheet(),
					prs.getOutlineRow(), pinterIndex + 2);
			leftIndex = asm.getParaBodyIndex(elem);
			// bodyType is set only in a two-text layout with body index 1 or 2. Index 1 gives 0x2
			// when the next section is also a body and 0x1 otherwise; index 2 gives 3. With 3 only
			// the second box is bound.
			if ((slide.getSlideLayout().isTwoTextLayout())
					&& (leftIndex == 1 || leftIndex == 2)) {
				if (leftIndex == 1) {
					if (elem1 != null
							&& asm.getParaLevel(ElementUtil.getElement(doc.getSysSheet(),
									(elem1.getStartParaRow(doc)), 0).getAttributes()) > 0) {
						bodyType = 0x2;
					} else
						bodyType = 0x1;
				} else
					bodyType = 3;
			}
			// 设置正文1
			if ((bodyType == 0x0 || bodyType == 0x1 || bodyType == 0x2) && bodyObject != null) {
				TextObject exp = (TextObject) bodyObject.getDataByPointer();
				if (exp.getEditorType() == 14) {
					exp.setPgDefaultRange(exp.getRange());
				}
				int direct = TextAttrUtil.getTextDirection(bodyObject.getShareAttLib(),
						bodyObject.getTextAttRow(), bodyObject.getTextAttLib());
				if (direct != asm.getTextDirection(elem)) {
					ESimpleAttributeSet sas = new ESimpleAttributeSet();
					asm.setTextDirection(sas, direct);
					((WPDocument) doc).msetSectionAttributes(elem.getStartOffset(doc), 1, sas);
				}
				boolean f = false;
				SimpleRootView view = exp.getViewForPG();
				exp.setEditingRange(elem, view);
				exp.setEditorType(10);
				if (view != null) {
					view.setElement(elem);
					view.setDocument(exp.getEWord().getDocument());
					view.relayout();
					f = PUtilities.setPaperSize(doc, bodyObject);
					if (f)
						view.relayout();
				} else {
					f = PUtilities.setPaperSize(doc, bodyObject);
					if (exp.getViewForPG() == null)
						exp.dolayout();
				}
				ViewChange.recalcTextBox(bodyObject, prs.getMediator().getView(), 1);
			} else {
				// A box that gets no outline section is reset with initRange.
				initRange(doc.getAuxSheet(), bodyObject, slide.getMaster());
			}

			if ((bodyType == 3 || bodyType == 2 || bodyObject == null) && bodyObject1 != null) {
				TextObject exp = (TextObject) bodyObject1.getDataByPointer();
				if (exp.getEditorType() == 14) {
					exp.setPgDefaultRange(exp.getRange());
				}
				// With bodyType 0x2 the first box already took elem, so the second box takes
				// elem1, which is non-null in that case.
				if (bodyType != 3 && bodyObject != null) {
					elem = elem1;
				}
				int direct = TextAttrUtil.getTextDirection(bodyObject1.getShareAttLib(),
						bodyObject1.getTextAttRow(), bodyObject1.getTextAttLib());
				if (direct != asm.getTextDirection(elem)) {
					ESimpleAttributeSet sas = new ESimpleAttributeSet();
					asm.setTextDirection(sas, direct);
					((WPDocument) doc).msetSectionAttributes(elem.getStartOffset(doc), 1, sas);
				}
				boolean f = false;
				SimpleRootView view = exp.getViewForPG();
				exp.setEditingRange(elem, view);
				exp.setEditorType(10);
				if (view != null) {
					view.setDocument(exp.getEWord().getDocument());
					view.setElement(exp.getRange());
					view.relayout();
					f = PUtilities.setPaperSize(doc, bodyObject1);
					if (f)
						view.relayout();
				} else {
					f = PUtilities.setPaperSize(doc, bodyObject1);
					if (exp.getViewForPG() == null)
						exp.dolayout();
				}
				ViewChange.recalcTextBox(bodyObject1, prs.getMediator().getView(), 1);
			} else {
				initRange(doc.getAuxSheet(), bodyObject1, slide.getMaster());
			}
		} else {// 下一个不是body
			initRange(doc.getAuxSheet(), bodyObject, slide.getMaster());
			initRange(doc.getAuxSheet(), bodyObject1, slide.getMaster());
		}

	}

	/**
	 * 调整标题样式
	 */
	public static void adjustTitleStyle(DoorsSheet dst, int masterIndex) {
		// Column 50 of the auxiliary sheet is rewritten for nine rows from masterIndex. Attribute
		// -307 on each row is set to the row nine further on: with masterIndex 100, row 100 gets
		// 109 and row 108 gets 117.
		DoorsSheet mainSave = dst.getAuxSheet();
		short[] ss = null;
		for (int i = 0; i < 9; i++) {
			ss = (short[]) mainSave.getCellObject(50, masterIndex + i);
			ss = AttributeUtil.setAttr(ss, -307, masterIndex + i + 9);

			mainSave.getParent().getMainSave().saveCellObject(mainSave.getID(), 50,
					masterIndex + i, ss);
		}
	}

}
