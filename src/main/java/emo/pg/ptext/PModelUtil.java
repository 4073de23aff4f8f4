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
import emo.wp.model.undo.StyleUndoEdit2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.model.undo.InsertStringEdit;
import emo.wp.model.undo.ParaAttrUndo;
import java.util.Vector;
import app.content.ContentHolder;
import emo.doors.SharedAttrLib;
import emo.pg.model.slide.MainMaster;
import emo.pg.view.PresentationView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.wp.model.WPClipItemInfo;
import java.util.ArrayList;
import app.doc.util.ShortTableSearch;
import emo.pg.model.slide.BasicSlide;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.wp.model.WPAttributeUtil;
import emo.wp.pastelink.PasteLinkHelper;
import emo.pg.view.SlideView;
import emo.system.link.pastelink.RangeLinkable;
import emo.wp.pastelink.PasteLinkHandler;
import emo.wp.pastelink.TextPasteLink;
import app.table.model.Table;
import emo.simpletext.model.TextUndoManager;
import layout.view.LayoutView;
import emo.pg.undo.DefaultNoteUndo;
import emo.pg.undo.RemoveSectionEdit;
import emo.pg.undo.TextRecalcEdit;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.TextModelUtil;
import doc.model.api.AttributeSet2;
import emo.pg.undo.InsertSectionEdit;
import emo.pg.undo.SetStateUndoableEdit;
import emo.resource.object.slide.GeneralConstantsObj;
import emo.simpletext.model.ParagraphUtil;
import emo.wp.control.TextStyleControl;
import emo.wp.funcs.FUtilities;
import emo.wp.pastelink.PasteLinkRefresher;
import app.editor.ShapeEditor;
import app.slide.strings.HeaderFooterStrings;
import app.layout.PageContainerView;
import emo.commonobj.CustomShowList;
import emo.interfaces.pg.SlideEditorHost;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.PgModelUtil;
import emo.pg.undo.InsertSlideEdit;
import emo.system.link.pastelink.PasteLinkUtils;
import doc.model.api.UndoManager;
import app.solid.SolidLinkUtils;
import emo.commonobj.pg.ActionInfo;
import emo.doors.DoorsWorkbook;
import emo.pg.undo.InitRangeEdit;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.list.PListHandler;
import java.util.Arrays;
import app.slide.strings.PlaceholderStrings;
import emo.pg.model.slide.NotePage;
import emo.simpletext.control.undo.CaretHighlightEdit;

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

    /**
     * Both undo and redo leave edit mode, but only when the edited shape is of that placeholder
     * type. After clear, both do nothing.
     */
    private void stop() {
      if (pm == null || pm.getView() == null) {
        return;
      }
      EditHandler ev = pm.getView();
      ShapeObject so = ev.getEditObject();
      if (so != null) {
        // 如果正在编辑的对象是该类占位符，就退出编辑
        if (PGRenderUtils.isEvenPlaceholderType(so.getPlaceHolderType())) {
          ev.stopEdit();
        }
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
					if (tse != null && tse.size() > 0 && tse.get(0) instanceof StyleUndoEdit2) {
						// The leading style edit is moved out of the insert edit into the active
						// undo edit, so it is not also fired with tempInsertEdit.
						StyleUndoEdit2 stirItem = (StyleUndoEdit2) tse.remove(0);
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

			mainSave.getParent().getMainSave().notifySheetChanged(mainSave.getID(), 50,
					masterIndex + i, ss);
		}
	}


	private static Element2[] adjustparaAttrInEditing(Document2 doc, long pos, Element2[] elements, ContentHolder obj) {
		WPClipItemInfo holder = (WPClipItemInfo) obj;
		int type = doc.getContentType();
		int apptype = holder.getApptype();
		Presentation pdoc = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
		Element2 curP = doc.getParagraph(pos);
		WPStyleManager sg = (WPStyleManager) doc.getAttributeStyleManager();
		int paraLevel = sg.getParaLevel(curP);
		// 是否折叠
		boolean pcollespe = sg.isParaCollapse(curP);
		int basestyle = sg.getBasedStyle(curP);
		SharedAttrLib sharedAttrLib = ElementUtil.getAttrLib(doc);
		int sysid = doc.getSysSheet().getID();
		ArrayList<Element2> rList = new ArrayList<Element2>();
		int len;
		pasteParaStyleForPG(doc, elements, holder, pos);
		switch (type) {
		case 11: {
			for (int i = 0, n = elements.length; i < n; i++) {
				Element2 e;
				// 只保留段落和文本元素
				if (elements[i] instanceof ParagraphElement) {
					elements[i] = changePasteElement(elements[i], doc, holder);
					e = elements[i];
				} else if (elements[i] instanceof Text) {
					elements[i] = changePasteElement(elements[i], doc, holder);
					e = elements[i];
				} else
					continue;
				rList.add(e);
			}
			len = rList.size();
			elements = new Element2[len];
			for (int i = 0; i < len; i++) {
				elements[i] = rList.get(i);
			}
			for (int i = 0; i < len; i++) {
				if (elements[i] instanceof ParagraphElement) {
					int nAttrIndex_new;
					// 设置style样式
					if (apptype == 2) {
						ESimpleAttributeSet paraAttrSet = new ESimpleAttributeSet();
						int pastestyle = sg.getBasedStyle(elements[i].getAttributes());
						int step = pastestyle % 18;
						if (pastestyle < 18)
							step = 0;
						if (step == 0) {
							if (pastestyle == 18 || pastestyle == 10)
								step = 0;
							else if (pastestyle < 18 && pastestyle > 9) {
								step = pastestyle - 9;
								step = step - 1;
							} else if (pastestyle < 9) {
								step = pastestyle - 1;
							}
						} else {
							// 如果超出标题，要减去
							if (step >= 9)
								step = step - 9;
							// 减一个级数
							if (step > 0)
								step = step - 1;
						}
						if (step > 7)
							step = 7;
						sg.setBasedStyle(paraAttrSet, step + 10);
						if (holder.getContentType() != 11) {
							sg.setParaAlignType(paraAttrSet, 0);
						}
						sharedAttrLib.updateAttrRef(-1, -1, -1, 268435469, elements[i].getAttrsID(), sysid);
						nAttrIndex_new = sg.addAttrToElement(elements[i], null, paraAttrSet);
						elements[i].setAttrsID(nAttrIndex_new, doc);
					} else {
						ESimpleAttributeSet paraAttrSet = new ESimpleAttributeSet();
						sg.setBasedStyle(paraAttrSet, basestyle);
						sg.setParaAlignType(paraAttrSet, 0);
						sharedAttrLib.updateAttrRef(-1, -1, -1, 268435469, elements[i].getAttrsID(), sysid);
						nAttrIndex_new = sg.addAttrToElement(elements[i], null, paraAttrSet);
						elements[i].setAttrsID(nAttrIndex_new, doc);
					}
					sharedAttrLib.updateAttrRef(-1, -1, -1, 268435469, nAttrIndex_new, sysid);
					sg.resetAttrMemory();
				}
			}
			for (int i = 0; i < len; i++) {
				if (elements[i] instanceof Text) {
					Text deleteCRText = (Text) elements[i];
					// 恢复缺省的字符信息
					short[] otherattr = deleteCRText.getOtherAttr();
					otherattr = AttributeUtil.removeAttr(otherattr, 32728);
					otherattr = AttributeUtil.removeAttr(otherattr, 32727);
					otherattr = AttributeUtil.removeAttr(otherattr, 32726);
					deleteCRText.setOtherAttr(otherattr);
				}
			}
			break;
		}
		case 14: {
			SimpleTextView tView = TextControl.getInstance().getTextEditor(doc.getAuxSheet(), 14);
			ShapeObject curtable = null;
			// 占位符类型为 12 或 5 的情况
			boolean isSpecialHolder = false;
			boolean isFreeTable = false;
			if (tView.getTextObject() != null) {
				curtable = tView.getTextObject().getSolidObject();
				if (curtable != null) {
					if (curtable.getPlaceHolderType() == 12 || curtable.getPlaceHolderType() == 5)
						isSpecialHolder = true;
					isFreeTable = curtable.isPGFreeTable();
				}
			}
			if (isSpecialHolder) {
				PgTextUtils.setPendingRefresh(true);
			}
			for (int i = 0, n = elements.length; i < n; i++) {
				Element2 e;
				// 只保留段落和文本元素
				if (elements[i] instanceof ParagraphElement) {
					elements[i] = changePasteElement(elements[i], doc, holder);
					e = elements[i];
				} else if (elements[i] instanceof Text) {
					elements[i] = changePasteElement(elements[i], doc, holder);
					e = elements[i];
				} else
					continue;
				rList.add(e);
			}
			if (isSpecialHolder) {
				// 设置为false
				PgTextUtils.setPendingRefresh(false);
			}
			len = rList.size();
			elements = new Element2[len];
			for (int i = 0; i < len; i++) {
				elements[i] = rList.get(i);
			}
			// 是否处于母版状态的标示
			boolean isMaster = sg.isMaster(doc.getSection(pos));
			PresentationView ptview = pdoc.getPresentationView();
			boolean isOnfocusState = false;
			if ((ptview != null) && ((ptview.getCurrentFocusView() == 2)
					|| (ptview.getCurrentFocusView() == 5))) {
				isOnfocusState = true;
			}
			int bodystyle = 1;
			if (isFreeTable && isOnfocusState) {
				if (ptview.getCurrentFocusView() == 2) {
					MainMaster curMa = pdoc.getCurrentSlide().getMaster();
					if (curMa.isTitleMaster()) {
						curMa = curMa.getPairMaster();
					}
					int curStyle = curMa.getTextStyle();
					bodystyle = curStyle + 10;
				} else {
					if (ptview.getCurrentFocusView() == 5) {
						MainMaster curMa = pdoc.getCurMainMaster();
						if (curMa.isTitleMaster()) {
							curMa = curMa.getPairMaster();
						}
						int curStyle = curMa.getTextStyle();
						bodystyle = curStyle + 10;
					}
				}
			}
			if (isMaster && !isSpecialHolder) {
				MainMaster curmain = pdoc.getCurMainMaster();
				int curStyle = pdoc.getCurMainMaster().getTextStyle();
				if (curmain.isSlideMaster()) {
					curStyle += 9;
				}
				bodystyle = curStyle;
			} else if (isSpecialHolder) {
				bodystyle = 10;
			}
			for (int i = 0; i < len; i++) {
				if (elements[i] instanceof ParagraphElement) {
					// 设置style样式
					if (apptype == 2) {
						int pastestyle = sg.getBasedStyle(elements[i].getAttributes());
						int step = pastestyle % 18;
						if (pastestyle < 18)
							step = 0;
						if (step == 0) {
							if (pastestyle == 18 || pastestyle == 9 || pastestyle == 10)
								step = 0;
							else if (pastestyle < 18 && pastestyle > 9) {
								step = pastestyle - 9;
								step = step - 1;
							} else if (pastestyle < 9) {
								step = pastestyle - 1;
							}
						} else {
							// 如果超出标题，要减去
							if (step >= 9)
								step = step - 9;
							// 减一个级数
							if (step > 0 && !isMaster)
								step = step - 1;
						}

						int basicStyle = step;
						if (!isMaster ? (basicStyle > 7) : (isSpecialHolder && basicStyle > 7))
							basicStyle = 7;
						ESimpleAttributeSet paraAttrSet = new ESimpleAttributeSet();
						if (isMaster && !isSpecialHolder) {
							// 设置style的级别
							if (basestyle % 18 == 0) {
								sg.setBasedStyle(paraAttrSet, basestyle);
							} else {
								if (basicStyle == 0)
									basicStyle = 1;
								sg.setBasedStyle(paraAttrSet, basicStyle + bodystyle);
							}
						} else {
							sg.setBasedStyle(paraAttrSet, basicStyle + bodystyle);
						}

						if (isFreeTable
								&& !(AttributeUtil.hasAttr(elements[i].getAttributes(doc), -10))
								&& !(AttributeUtil.hasAttr(elements[i].getAttributes(doc), -312))) {
							sg.setHideBulletNumber(paraAttrSet, true);
						}
						sharedAttrLib.updateAttrRef(-1, -1, -1, 268435469,
								elements[i].getAttrsID(), sysid);
						int nAttrIndex_new = sg.addAttrToElement(elements[i], null, paraAttrSet);
						elements[i].setAttrsID(nAttrIndex_new, doc);
						sharedAttrLib.updateAttrRef(-1, -1, -1, 268435469, nAttrIndex_new, sysid);
						sg.resetAttrMemory();
					} else {
						ESimpleAttributeSet paraAttrSet = new ESimpleAttributeSet();
						sg.setBasedStyle(paraAttrSet, basestyle);
						sharedAttrLib.updateAttrRef(-1, -1, -1, 268435469,
								elements[i].getAttrsID(), sysid);
						if (isFreeTable
								&& !(AttributeUtil.hasAttr(elements[i].getAttributes(doc), -10))
								&& !(AttributeUtil.hasAttr(elements[i].getAttributes(doc), -312))) {
							sg.setHideBulletNumber(paraAttrSet, true);
						}
						int nAttrIndex_new = sg.addAttrToElement(elements[i], null, paraAttrSet);
						elements[i].setAttrsID(nAttrIndex_new, doc);
						sharedAttrLib.updateAttrRef(-1, -1, -1, 268435469, nAttrIndex_new, sysid);
						sg.resetAttrMemory();
					}
				} else if (elements[i] instanceof Text) {
					if (isSpecialHolder && !isMaster) {
						Text deleteCRText = (Text) elements[i];
						// 恢复缺省的字符信息
						short[] otherattr = deleteCRText.getOtherAttr();
						otherattr = AttributeUtil.removeAttr(otherattr, 32728);
						otherattr = AttributeUtil.removeAttr(otherattr, 32727);
						otherattr = AttributeUtil.removeAttr(otherattr, 32726);
						deleteCRText.setOtherAttr(otherattr);
					}
				}
			}
			break;
		}
		case 10: {
			int textStyle = pdoc.getCurrentSlide().getMaster().getTextStyle();
			if (paraLevel == 0) {
				for (int i = 0, n = elements.length; i < n; i++) {
					if (elements[i] instanceof Text) {
						elements[i] = changePasteElement(elements[i], doc, holder);
						Text target = (Text) elements[i];
						char[] check = target.getChars();
						char des = check[check.length - 1];
						// 末尾的换行符改为垂直制表符
						if (des == '\n' || des == '\r') {
							check[check.length - 1] = '\u000b';
						}
						rList.add(elements[i]);
					}
				}
			} else {
				for (int i = 0, n = elements.length; i < n; i++) {
					Element2 e;
					if (elements[i] instanceof ParagraphElement) {
						elements[i] = changePasteElement(elements[i], doc, holder);
						if ((pcollespe)) {
							int paraIndex = sharedAttrLib.setInt(268435469,
									elements[i].getAttrsID(), -53, 1);
							elements[i].setAttrsID(paraIndex, doc);
							sg.resetAttrMemory();
						}
						e = elements[i];
					} else if (elements[i] instanceof Text) {
						elements[i] = changePasteElement(elements[i], doc, holder);
						e = elements[i];
					} else {
						continue;
					}
					rList.add(e);
				}
			}
			// 粘贴内容后取消当前段落的隐藏
			if ((rList.size() > 0) && (sg.isParaPGHidden(curP))) {
				ESimpleAttributeSet paraAttrSet = new ESimpleAttributeSet();
				sg.setParaPGHidden(paraAttrSet, false);
				int paraIndex = sg.addAttrToElement(curP, null, paraAttrSet);
				curP.setAttrsID(paraIndex, doc);
				sg.resetAttrMemory();
			}
			len = rList.size();
			elements = new Element2[len];
			for (int i = 0; i < len; i++) {
				elements[i] = rList.get(i);
			}
			for (int i = 0; i < len; i++) {
				if (elements[i] instanceof ParagraphElement) {
					int nAttrIndex_new;
					// 设置style样式
					if (apptype == 2) {
						ESimpleAttributeSet paraAttrSet = new ESimpleAttributeSet();
						int basicStyle = sg.getBasedStyle(elements[i].getAttributes()) % 18;
						if (paraLevel == 0)
							sg.setBasedStyle(paraAttrSet, basestyle);
						else {
							if (basestyle % 18 < 9) {
								if (basicStyle >= 9) {
									basicStyle = basicStyle - 9;
								}
								if (basicStyle <= 0) {
									basicStyle = 1 + textStyle;
								} else
									basicStyle = basicStyle + textStyle;
							} else {
								if (basicStyle < 9) {
									if (basicStyle <= 0)
										basicStyle = 10 + textStyle;
									else
										basicStyle = basicStyle + 9 + textStyle;
								} else {
									if (basicStyle == 9)
										basicStyle = basicStyle + 1;
									basicStyle = basicStyle + textStyle;
								}
							}
							sg.setBasedStyle(paraAttrSet, basicStyle);
						}
						sharedAttrLib.updateAttrRef(-1, -1, -1, 268435469,
								elements[i].getAttrsID(), sysid);
						nAttrIndex_new = sg.addAttrToElement(elements[i], null, paraAttrSet);
						elements[i].setAttrsID(nAttrIndex_new, doc);
						sg.resetAttrMemory();
					} else {
						ESimpleAttributeSet paraAttrSet = new ESimpleAttributeSet();
						sg.setBasedStyle(paraAttrSet, basestyle);
						sharedAttrLib.updateAttrRef(-1, -1, -1, 268435469,
								elements[i].getAttrsID(), sysid);
						nAttrIndex_new = sg.addAttrToElement(elements[i], null, paraAttrSet);
						elements[i].setAttrsID(nAttrIndex_new, doc);
						sg.resetAttrMemory();
					}
					sharedAttrLib.updateAttrRef(-1, -1, -1, 268435469, nAttrIndex_new, sysid);
				}
			}
			break;
		}
		case 8: {
			Slide sld = pdoc.getSlide(PgTextUtils.getOutlineIndex(doc, pos));
			int maxStyle = 0;
			if (sld == null) {
				maxStyle = pdoc.getCurMainMaster().getTextStyle();
			} else {
				maxStyle = sld.getMaster().getTextStyle();
			}
			if (paraLevel == 0) {
				for (int i = 0, n = elements.length; i < n; i++) {
					if (elements[i] instanceof Text) {
						elements[i] = changePasteElement(elements[i], doc, holder);
						Text target = (Text) elements[i];
						char[] check = target.getChars();
						char des = check[check.length - 1];
						// 末尾的换行符改为垂直制表符
						if (des == '\n' || des == '\r') {
							check[check.length - 1] = '\u000b';
						}
						rList.add(elements[i]);
					}
				}
			} else {
				for (int i = 0, n = elements.length; i < n; i++) {
					Element2 e;
					if (elements[i] instanceof ParagraphElement) {
						elements[i] = changePasteElement(elements[i], doc, holder);
						if ((pcollespe)) {
							int paraIndex = sharedAttrLib.setInt(268435469,
									elements[i].getAttrsID(), -53, 1);
							elements[i].setAttrsID(paraIndex, doc);
							sg.resetAttrMemory();
						}
						e = elements[i];
					} else if (elements[i] instanceof Text) {
						elements[i] = changePasteElement(elements[i], doc, holder);
						e = elements[i];
					} else {
						continue;
					}
					rList.add(e);
				}
			}
			len = rList.size();
			elements = new Element2[len];
			for (int i = 0; i < len; i++) {
				elements[i] = rList.get(i);
			}
			for (int i = 0; i < len; i++) {
				if (elements[i] instanceof ParagraphElement) {
					// 设置style样式
					if (apptype != 2) {
						ESimpleAttributeSet paraAttrSet = new ESimpleAttributeSet();
						sg.setBasedStyle(paraAttrSet, basestyle);
						sg.setParaLevel(paraAttrSet, paraLevel);
						sharedAttrLib.updateAttrRef(-1, -1, -1, 268435469,
								elements[i].getAttrsID(), sysid);
						int nAttrIndex_new = sg.addAttrToElement(elements[i], null, paraAttrSet);
						elements[i].setAttrsID(nAttrIndex_new, doc);
						sg.resetAttrMemory();
						sharedAttrLib.updateAttrRef(-1, -1, -1, 268435469, nAttrIndex_new, sysid);
					} else {
						int pastestyle = sg.getBasedStyle(elements[i].getAttributes());
						int basicStyle = pastestyle % 18;
						ESimpleAttributeSet paraAttrSet = new ESimpleAttributeSet();
						if (paraLevel == 0)
							sg.setBasedStyle(paraAttrSet, basestyle);
						else {
							if (basestyle % 18 < 9) {
								if (basicStyle >= 9) {
									basicStyle = basicStyle - 9;
								}
								if (basicStyle <= 0) {
									basicStyle = 1 + maxStyle;
								} else
									basicStyle = basicStyle + maxStyle;
							} else {
								if (basicStyle < 9) {
									if (basicStyle <= 0)
										basicStyle = 10 + maxStyle;
									else
										basicStyle = basicStyle + 9 + maxStyle;
								} else {
									if (basicStyle == 9)
										basicStyle = basicStyle + 1;
									basicStyle = basicStyle + maxStyle;
								}
							}
							sg.setBasedStyle(paraAttrSet, basicStyle);
						}
						sharedAttrLib.updateAttrRef(-1, -1, -1, 268435469,
								elements[i].getAttrsID(), sysid);
						int nAttrIndex_new = sg.addAttrToElement(elements[i], null, paraAttrSet);
						elements[i].setAttrsID(nAttrIndex_new, doc);
						sg.resetAttrMemory();
						sharedAttrLib.updateAttrRef(-1, -1, -1, 268435469, nAttrIndex_new, sysid);
					}
				}
			}
			if (len > 0)
				addHolder(pos, doc);
			break;
		}
		default: {
			break;
		}
		}
		return elements;
	}

	public static Element2[] adjustparaAttrInpaste(Document2 doc, long position, Element2[] elements, WPClipItemInfo info) {
		if (elements == null || doc == null || info == null)
			return elements;
		Element2[] eles = convertFTMdelToEleArray(doc, elements, info);
		if(PasteLinkFlags.getReady() || PasteLinkHelper.isSuppressed()) {
			for(Element2 ele : eles) {
				if(ele instanceof Text) {
					short[] attr = ele.getAttributes(doc);
					if(AttributeUtil.hasAttr(attr, -272)) {
						int attrIndex = doc.getSharedAttrLib().removeAttr(268435470, ele.getAttrsID(), -272);
						if (attrIndex == -1)
							attrIndex = doc.getSharedAttrLib().addAttrs(new short[0], 268435470);
						ele.setAttrsID(attrIndex, doc);
					}
				} 
			}
		}
		if ((needPasteAdjust && isEditingEword(doc)) || isPastelink)
			return adjustparaAttrInEditing(doc, position, eles, info);
		return adjustparaAttrNoEditing(doc, position, eles, info);
	}

	
	public static Element2[] adjustparaAttrNoEditing(Document2 doc, long position, Element2[] elements, ContentHolder holder){
		final WPClipItemInfo info = (WPClipItemInfo) holder;
		if (info.getApptype() != 2) {
			pasteParaStyleForPG(doc, elements, info, position);
			int len = elements.length;
			for (int i = 0; i < len; ++i) {
				changePasteElement(elements[i], doc, info);
			}
			if (!PGRenderUtils.drawingEnabled) {
				Element2 ele;
				for (int t = 0; t < len; ++t) {
					ele = elements[t];
					if (ele instanceof ParagraphElement) {
						ParagraphElement para = (ParagraphElement) ele;
						SharedAttrLib lib = doc.getSharedAttrLib();
						int attr = para.getSharedAttrIndex();
						if (ShortTableSearch.findValue(lib.getAttrs(268435469, attr), -10) < 0) {
							attr = lib.removeAttr(268435469, attr, -328);
							attr = lib.setAttr(268435469, attr, -312, 1);
							para.setAttrsID(attr, doc);
						} else {
							attr = lib.removeAttr(268435469, attr, -328);
							para.setAttrsID(attr, doc);
						}
						((WPStyleManager) doc.getAttributeStyleManager()).resetAttrMemory();
					}
				}
			}
		}
		return elements;
	}

	public static ComposeElement allocateRange(int pos, Document2 doc, char[] s) {
		final Element2 txt = ElementFactory.newText(doc, null, s);
		final DoorsSheet pos_p = doc.getAuxSheet();
		final ComposeElement ce = (ComposeElement) ElementFactory.createComposeElement(doc, pos_p, (short) pos);
		final int startRow = ce.getStartParaRow(doc);
		final ESimpleAttributeSet attrSet = new ESimpleAttributeSet();
		int style = ((Presentation) PGRenderUtils.getPresentationFromSheet(doc)).getPStyle().getStyleIndex(
				"NOTE" + String.valueOf(1), null);
		((WPStyleManager) doc.getAttributeStyleManager()).setBasedStyle(attrSet, style);
		final Element2 ep = ElementFactory.createParagraph(doc, attrSet, 0L, 1L);
		ElementUtil.setObject(doc, pos_p, startRow, 0, ep);
		ElementUtil.setObject(doc, pos_p, startRow, 1, txt);
		ce.setDataByPointer(doc, pos_p);
		return ce;
	}

	public static ComposeElement allocateRange(Document2 doc, int pos) {
		final DoorsSheet pos_p = doc.getAuxSheet();
		int comAttr = ((WPStyleManager) doc.getAttributeStyleManager()).createElementAttrs(-1, 268435468);
		final ComposeElement ce = new ComposeElement(pos_p, -1, -1, comAttr, (short) 350);
		ElementUtil.initRows(pos_p, ce, pos, 2);
		return ce;
	}

	public static void altShiftA(Presentation outline) {
		if (isAllExpand(outline.getOutlineDoc())) {
			SimpleTextView textView = outline.getPresentationView().getOutlinePane();
			textView.getActionManager().barCollapseAll(textView);
		} else {
			SimpleTextView textView = outline.getPresentationView().getOutlinePane();
			textView.getActionManager().barExpandAll(textView);
		}
	}

	public static void altShiftAdd(Presentation outline, int type) {
		if (type == 0) {
			SimpleTextView textView = outline.getPresentationView().getOutlinePane();
			textView.getActionManager().barCollapse(textView);
		} else {
			SimpleTextView textView = outline.getPresentationView().getOutlinePane();
			textView.getActionManager().barExpand(textView);
		}
	}

	public static void applyMaster(BasicSlide slide) {
		applyMaster(slide, true, null);
	}

	public static void applyMaster(BasicSlide slide, boolean isUndo, long[] area) {
		if (slide.isSlide()) {
			Slide pp = (Slide) slide;
			Presentation pres = pp.getParent();
			Document2 doc = pres.getOutlineDoc();
			ESimpleAttributeSet esa = new ESimpleAttributeSet();
			long[] parea;
			if (area == null) {
				parea = new long[2];
				PgTextUtils.getSectionBounds(doc, pres.getSlideIndex(pp), parea);
			} else {
				parea = area;
			}
			int seriesIndex = 0;
			seriesIndex = pp.getMaster().getTextStyle();
			long offset;
			Element2 ele;
			WPStyleManager wpsm = ((WPStyleManager) doc.getAttributeStyleManager());
			offset = parea[0];
			while (offset < parea[1]) {
				ele = doc.getParagraph(offset);
				wpsm.setBasedStyle(esa, (wpsm.getBasedStyle(ele.getAttributes()) % 18 + seriesIndex));
				if (isUndo)
					((WPDocument) doc).msetParagraphAttributes(offset, 1, esa);
				else
					ele.setAttrsID(wpsm.addAttrToElement(ele, null, esa), doc);
				offset = ele.getEndOffset(doc);
			}
			if(!isUndo)
				wpsm.resetAttrMemory();
			if (pp.getTitle() != null)
				pp.getTitle().setWantRecalTextSize();
			ShapeObject tt = pp.getText();
			if (tt != null) {
				TextObject to = (TextObject) tt.getDataByPointer();
				if (to != null && to.getEditorType() == 14) {
					ComposeElement ce = to.getRange();
					Element2 p = ElementUtil.getElement(doc.getAuxSheet(), ce.getStartParaRow(doc), 0);
					wpsm.setBasedStyle(esa, (wpsm.getBasedStyle(p.getAttributes()) % 18 + seriesIndex));
					p.setAttrsID(wpsm.addAttrToElement(p, null, esa), doc);
					wpsm.resetAttrMemory();
				}
				tt.setWantRecalTextSize();
			}
			ShapeObject second = pp.getSecondText();
			if (second != null && second != tt) {
				TextObject to = (TextObject) second.getDataByPointer();
				if (to.getEditorType() == 14) {
					ComposeElement ce = to.getRange();
					Element2 p = ElementUtil.getElement(doc.getAuxSheet(), ce.getStartParaRow(doc), 0);
					wpsm.setBasedStyle(esa, (wpsm.getBasedStyle(p.getAttributes()) % 18 + seriesIndex));
					p.setAttrsID(wpsm.addAttrToElement(p, null, esa), doc);
					wpsm.resetAttrMemory();
				}
				second.setWantRecalTextSize();
			}
			if (pp.isSchemeFollowMaster())
				pp.changeColorScheme(null);
			applyMasterToFT(slide, seriesIndex);
		} else if (slide.isMainMaster()) {
			ShapeObject[] sps = slide.getObjects();
			if (sps == null)
				return;
			int seriesIndex = 0;
			seriesIndex = ((MainMaster) slide).getTextStyle();
			ESimpleAttributeSet esa = new ESimpleAttributeSet();
			Document2 doc;
			Element2 ele;
			for (int t = 0; t < sps.length; ++t) {
				if (PGRenderUtils.isTextPlaceholderType(sps[t].getPlaceHolderType())) {
					TextObject to = (TextObject) sps[t].getDataByPointer();
					doc = to.getEWord().getDocument();
					WPStyleManager wpsm = ((WPStyleManager) doc.getAttributeStyleManager());
					ComposeElement ce = to.getRange();
					int startRow = ce.getStartParaRow(doc);
					for (int i = startRow; i < ce.getEndParaRow(doc); ++i) {
						ele = ElementUtil.getElement(doc.getAuxSheet(), i, 0);
						wpsm.setBasedStyle(esa, (wpsm.getBasedStyle(ele.getAttributes()) % 18 + seriesIndex));
						ele.setAttrsID(wpsm.addAttrToElement(ele, null, esa), doc);
						wpsm.resetAttrMemory();
					}
				}
			}
			applyMasterToFT(slide, seriesIndex);
		}
	}

	
	private static void applyMasterToFT(BasicSlide slide, int seriesIndex) {
		ShapeObject[] shas = slide.getObjects();
		if (shas == null)
			return;
		for (ShapeObject sha : shas) {
			if (sha == null)
				continue;
			boolean isFreeTable = sha.isPGFreeTable();
			if (!isFreeTable)
				continue;
			TextObject to = (TextObject) sha.getDataByPointer();
			if (to == null)
				continue;
			Document2 doc = to.getEWord().getDocument();
			long to_start = to.getRange().getStartOffset(doc);
			WPStyleManager wpsm = ((WPStyleManager) doc.getAttributeStyleManager());
			long to_end = to.getRange().getEndOffset(doc);
			ElementCursor ec = doc.getParagraphPath(to_start);
			ESimpleAttributeSet esa = new ESimpleAttributeSet();
			// last cursor reached, recycled after the walk
			ElementCursor ec_f = ec;
			while (ec != null) {
				Element2 ele = ec.getCurrent();
				ec = ec.next();
				if (ec != null)
					ec_f = ec;
				int seri = wpsm.getBasedStyle(ele.getAttributes());
				if (seri < 0) {
					wpsm.setBasedStyle(esa, 1);
				} else if (seri >= 0 && seri <= 9) {
					continue;
				} else {
					wpsm.setBasedStyle(esa, seri % 18 + seriesIndex);
				}
				ele.setAttrsID(wpsm.addAttrToElement(ele, null, esa), doc);
				wpsm.resetAttrMemory();
				long el_end = ele.getEndOffset(doc);
				if (el_end >= to_end)
					break;
			}
			ElementCursor.recycle(ec_f);
			sha.setWantRecalTextSize();
		}
	}

	private static Element2 changePasteElement(Element2 ele, Document2 doc, WPClipItemInfo info) {
		SharedAttrLib sal = doc.getSysSheet().getParent().getSharedAttrLib();
		WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
		changePasteElement2(ele, doc, info);

		if (ele.getElementType() == 111) {
			ParagraphElement pe = (ParagraphElement) ele;
			int attr = pe.getSharedAttrIndex();
			short[] attrs = sal.getAttrs(268435469, attr);
			int dm = ShortTableSearch.findValue(attrs, -311);
			if (dm != 0){
				if(AttributeUtil.hasAttr(attrs, -53)){
					attr = sal.removeAttr(268435469, attr, -53);
					pe.setAttrsID(attr, doc);
				}
			} else{
				attr = sal.removeAttr(268435469, attr, -311);
				pe.setAttrsID(attr, doc);
			}
			if(PGRenderUtils.drawingEnabled){
				attr = sal.removeAttr(268435469, attr, -10);
				attr = sal.removeAttr(268435469, attr, -54);
				attr = sal.removeAttr(268435469, attr, -312);
				attr = sal.removeAttr(268435469, attr, -329);
				attr = sal.removeAttr(268435469, attr, -317);
				pe.setAttrsID(attr, doc);
				short[] baseAttr = pe.getOtherAttr();
				if (baseAttr != null) {
					for (int t = 0; t < 9; ++t) {
						if (baseAttr == null)
							break;
						baseAttr = AttributeUtil.removeAttr(baseAttr, t + 0x3FF4);
					}
					pe.setOtherAttr(baseAttr);
				}
			}
			
			sm.resetAttrMemory();
		} else if (ele.getElementType() == 1) {
			if (PGRenderUtils.drawingEnabled) {
				int attr = ((Text)ele).getSharedAttrIndex();
				attr = sal.removeAttr(268435470, attr, -304);
				attr = sal.removeAttr(268435470, attr, -302);
				ele.setAttrsID(attr<0?sm.createElementAttrs(-1, 268435470):attr, doc);
				sm.resetAttrMemory();
				short[] baseV = ele.getOtherAttr();
				if (baseV!=null) {
					baseV = AttributeUtil.removeAttr(baseV, 0x3FF2);
					baseV = AttributeUtil.removeAttr(baseV, -265);
					ele.setOtherAttr(baseV);
				}
			} 
		}
		return ele;
	}

	public static Element2 changePasteElement2(Element2 ele, Document2 doc, ContentHolder holder) { 
		WPClipItemInfo info = (WPClipItemInfo) holder;
		SharedAttrLib sal = doc.getSysSheet().getParent().getSharedAttrLib();
		WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
		if (ele.getElementType() == 111) {
			ParagraphElement pe = (ParagraphElement) ele;
			int attr = pe.getSharedAttrIndex();
			short[] attrs = sal.getAttrs(268435469, attr);
			boolean ad = AttributeUtil.hasAttr(attrs, -328);
			int dm = ShortTableSearch.findValue(attrs, -311);
			int num = ShortTableSearch.findValue(attrs, 145);
			short[] nms = null;
			if (num >= 0 && info.getApptype() != 2) {
				Object obj = sal.getObject(536870969, num);
				if (obj instanceof short[])
					nms = (short[]) obj;
				if (nms != null && nms.length <= 0)
					nms = null;
			}
			if (dm == -48 || dm == 1) {
				attr = sal.removeAttr(268435469, attr, -311);
				pe.setAttrsID(attr, doc);
			}
			if (ad) {
				attr = sal.removeAttr(268435469, attr, -328);
				pe.setAttrsID(attr, doc);
			}
			if (nms != null) {
				if (PGRenderUtils.drawingEnabled) {
					attr = sal.removeAttr(268435469, attr, 145);
					pe.setAttrsID(attr, doc);
				} else {
					short[] newVal = nms.clone();
					int len = AttributeUtil.getAttrCount(newVal);
					if (len > 0) {
						boolean changed = false;
						int id = 0;
						for (int t = 0; t < len; ++t) {
							id = AttributeUtil.getAttrId(newVal, t);
							if (id == 4) {
								WPAttributeUtil.setAttrValue(newVal, t, 0);
								changed = true;
							}
						}
						if (changed) {
							num = sal.addAttrs(newVal, 536870969);
							attr = sal.setAttr(268435469, attr, 145, num);
							pe.setAttrsID(attr, doc);
						}
					}
				}
			}
		} else {
			if (ele.getElementType() != 1)
				return ele;
			Text te = (Text) ele;
			char[] c = te.getChars();
			boolean isPowerpoint = PGRenderUtils.isSlideEditingView() && !PasteLinkHelper.isSuppressed();
			boolean f = isPowerpoint || doc.getContentType() == 11;
			if (c != null && c.length == 1) {
				if (c[0] == '\b' || c[0] == '\u0006' || c[0] == '\u0005' || c[0] == '\u0001' || c[0] == '\u0002' || (f && c[0] == '\u0007')) {
					c[0] = ' ';
					te.setOthers(null);
				}
			}
			for (int i = 0, len = c.length; i < len; ++i) {
				if(c[i] == '\u000e' 
						|| c[i] == '\u000f')
					c[i] = ' ';
				if(c[i] == '\f')
					c[i] = '\r';
			}
			int attr = te.getSharedAttrIndex();
			short[] attrs = sal.getAttrs(268435470, attr);
			boolean ad = AttributeUtil.hasAttr(attrs, 16040);
			if (ShortTableSearch.findValue(attrs, -294) == 1)
				attr = sal.removeAttr(268435470, attr, -294);
			if(ad)
				attr = sal.removeAttr(268435470, attr, 16040);
			if(f){
				attr = sal.removeAttr(268435470, attr, -141);
				attr = sal.removeAttr(268435470, attr, 151);
			}
			
			if (!f && !PgTextUtils.pendingRefresh) {
				short[] others = te.getOthers();
				if (others != null) {
					int beg = ShortTableSearch.findValue(others, 16370);
					if (beg > 0) {
						DoorsSheet ds = info.getClipBinder().getSheet(info.getAusSheetID());
						if (ds != null && ds.getCellObject(86, beg) != null) {
							others = AttributeUtil.removeAttr(others, 16370);
							others = AttributeUtil.removeAttr(others, -265);
							te.setOtherAttr(others);
						}
					}
				}
			} else {
				short[] others = te.getOthers();
				if (others != null) {
					others = AttributeUtil.removeAttr(others, 16370);
					others = AttributeUtil.removeAttr(others, -265);
					te.setOtherAttr(others);
				}
			}
			ele.setAttrsID(attr<0?sm.createElementAttrs(-1, 268435470):attr, doc);
		}
		sm.resetAttrMemory();
		return ele;
	}

	public static void changeStyleForLayout(ShapeObject shape, Slide slide) {
		if (shape.isSlideHolder() && (shape.getDataByPointer() instanceof TextObject)) {
			TextObject obj = (TextObject) shape.getDataByPointer();
			Document2 doc = obj.getEWord().getDocument();
			ComposeElement range = obj.getRange();

			DoorsSheet sheet = range.getSheet();
			int start = range.getStartParaRow(doc);
			int end = range.getEndParaRow(doc);
			Element2 elem;

			STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
			int si, newStyle;

			// One attribute set is reused for every paragraph; setBasedStyle overwrites the style
			// each time round.
			ESimpleAttributeSet attrs = new ESimpleAttributeSet();
			int styleIndex = slide.getMaster().getTextStyle();
			// Master type 0 uses the second block of nine styles, so its offset grows by 9.
			if (slide.getMasterType() == 0) {
				styleIndex = styleIndex + 9;
			}

			// move each paragraph's based style to the same slot in the new master's styles
			while (start < end) {
				elem = ElementUtil.getElement(sheet, start, 0);
				si = styleManager.getBasedStyle(elem.getAttributes());
				// Folds any based style into a slot from 0 to 8, e.g. 23 % 18 = 5 and 14 % 18 = 14
				// then 14 - 9 = 5, so both land on slot 5 before the master offset is added.
				si = si % 18;
				if (si >= 9) {
					newStyle = si - 9;
				} else {
					newStyle = si;
				}

				newStyle += styleIndex;
				styleManager.setBasedStyle(attrs, newStyle);
				elem.setAttrsID(styleManager.addAttrToElement(elem, null, attrs), doc);
				styleManager.resetAttrMemory();
				start++;
			}
		}
	}

	public static void checkHolderTextObject(ShapeObject obj, SlideView slideView, boolean isNote) {
		try {
			TextObject textObj = (TextObject) obj.getDataByPointer();
			// Editor type 10 is set below once the hidden paragraph exists, so a second note call
			// for the same object returns here.
			if (isNote && textObj.getEditorType() == 10) {
				return;
			}

			Presentation pt = (Presentation) slideView.getMediator().getModel();
			DoorsSheet s = pt.getMainSheet();
			SimpleTextView stv = TextControl.getInstance().getTextEditor(s, (isNote ? 14 : 10));
			Document2 doc = stv.getDocument();
			ComposeElement range = textObj.getRange();

			// Only a single-character range is handled; anything else leaves the object untouched.
			if (range.getLength(doc) != 1) {
				return;
			}
			PasteLinkRefresher.setVerbose(true);
			DoorsSheet sysSheet = doc.getSysSheet();
			sysSheet.setProtectMustSave(true);
			try {
				STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();

				Document2 outlineDoc = pt.getOutlineDoc();

				int slideIndex = pt.getCurrentSlideIndex();
				if (isNote) {
					Element2 elem;

					ComposeElement unit;
					int type = 0;

					int outlineRow = pt.getOutlineRow();
					int dataIndex;
					dataIndex = getElemIndex(pt, slideIndex) + 1;
					unit = (ComposeElement) pt.getMainSheet().getDoorsUnit(outlineRow, dataIndex);
					WPDocument outlineWPDoc = (WPDocument) outlineDoc;

					long length = outlineDoc.getLength(0);
					long pos = length;

					// decide where the empty outline paragraph goes and how the data units are split
					if (unit != null) {
						Slide slide = pt.getSlide(slideIndex);
						if (slide.getSlideLayout().isTwoTextLayout()) {
							if (obj.getLayoutPosition() == 2) {
								elem = ElementUtil.getElement(pt.getMainSheet(), unit.getStartParaRow(null), 0);
								int level = styleManager.getParaLevel(elem.getAttributes());
								if (level > 0) {
									type = 3;
									pos = unit.getEndOffset(outlineDoc);
									// If the unit does not end the outline, the first paragraph of
									// the following unit is split off instead (type 2) rather than
									// the last of this one (type 3).
									if (pos != length) {
										type = 2;
									}
								} else {
									type = 0;
									pos = unit.getStartOffset(outlineDoc);
								}
							} else {
								elem = ElementUtil.getElement(pt.getMainSheet(), unit.getStartParaRow(null), 0);
								int level = styleManager.getParaLevel(elem.getAttributes());
								if (level > 0) {
									type = 1;
								} else {
									type = 0;
								}
								pos = unit.getStartOffset(outlineDoc);
							}
						} else {
							type = 0;
							pos = unit.getStartOffset(outlineDoc);
						}
					} else {
						pos = length;
						type = 0;
					}

					ESimpleAttributeSet attrs = new ESimpleAttributeSet(
							ElementUtil.getElement(doc.getAuxSheet(), range.getStartParaRow(doc), 1), doc);

					PgTextUtils.unlinkOutlineSync(pt);

					// Only one pending insert edit is kept; the previous one is discarded before a
					// new one is collected.
					if (tempInsertEdit != null) {
						tempInsertEdit.die();
					}

					stv.getUndoManager().startCollectEdit(-1);
					outlineWPDoc.minsertString(pos, "\r", attrs);
					tempInsertEdit = stv.getUndoManager().endCollectEdit(-1);

					int newIndex;
					switch (type) {
					default:
						if (unit == null) {
							// split the last paragraph off the previous unit
							unit = (ComposeElement) pt.getMainSheet().getDoorsUnit(pt.getOutlineRow(), dataIndex - 1);
							// Shrinks the unit by its last paragraph row and gives that row its
							// own range [start, start + 1), inserted at the old dataIndex.
							int start = unit.getEndParaRow(doc) - 1;
							unit.setEndParaRow(start);
							ComposeElement subRange = (ComposeElement) ElementFactory.createRangeElement(outlineDoc, null, start, start + 1);
							outlineRow = pt.getOutlineRow();
							ElementUtil.replaceElements(doc, sysSheet, outlineRow, dataIndex, 0, new Element2[] { subRange });
							newIndex = dataIndex;
							// dataIndex now points at the shortened previous unit so that unit is
							// the one saved below.
							dataIndex = dataIndex - 1;
						} else {
							// The first paragraph row becomes its own range [end, end + 1) and the
							// unit starts one row later.
							int end = unit.getStartParaRow(doc);
							int start = end + 1;
							unit.setStartParaRow(start);
							ComposeElement subRange = (ComposeElement) ElementFactory.createRangeElement(outlineDoc, null, end, start);
							outlineRow = pt.getOutlineRow();
							ElementUtil.replaceElements(doc, sysSheet, outlineRow, dataIndex, 0, new Element2[] { subRange });
							newIndex = dataIndex;
						}
						break;
					case 1: {
						int end = unit.getStartParaRow(doc);
						int start = end + 1;
						unit.setStartParaRow(start);
						ComposeElement subRange = (ComposeElement) ElementFactory.createRangeElement(outlineDoc, null, end, start);
						outlineRow = pt.getOutlineRow();
						ElementUtil.replaceElements(doc, sysSheet, outlineRow, dataIndex, 0, new Element2[] { subRange });
						newIndex = dataIndex;
						break;
					}
					case 2: {
						// split the first paragraph off the following unit
						dataIndex++;
						unit = (ComposeElement) pt.getMainSheet().getDoorsUnit(pt.getOutlineRow(), dataIndex);
						int end = unit.getStartParaRow(doc);
						int start = end + 1;
						unit.setStartParaRow(start);
						ComposeElement subRange = (ComposeElement) ElementFactory.createRangeElement(outlineDoc, null, end, start);
						outlineRow = pt.getOutlineRow();
						ElementUtil.replaceElements(doc, sysSheet, outlineRow, dataIndex, 0, new Element2[] { subRange });
						newIndex = dataIndex;
						break;
					}
					case 3: {
						int start = unit.getEndParaRow(doc) - 1;
						unit.setEndParaRow(start);
						ComposeElement subRange = (ComposeElement) ElementFactory.createRangeElement(outlineDoc, null, start, start + 1);
						// The split-off last paragraph goes directly after the current unit.
						int insertIndex = (dataIndex + 1);
						newIndex = insertIndex;
						outlineRow = pt.getOutlineRow();
						ElementUtil.replaceElements(doc, sysSheet, outlineRow, insertIndex, 0, new Element2[] { subRange });
						break;
					}
					}

					// Saves the unit whose bounds were changed, at the column it now holds.
					sysSheet.getParent().getMainSave().notifySheetChanged(sysSheet.getID(), pt.getOutlineRow(), getElemCol(pt, unit), unit);

					PgTextUtils.linkOutlineSync(pt);
					DoorsSheet auxSheet = doc.getAuxSheet();
					elem = ElementUtil.getElement(auxSheet, range.getStartParaRow(doc), 0);
					attrs = new ESimpleAttributeSet();
					int style = styleManager.getBasedStyle(elem);
					// Without a usable based style or with paragraph level 0, the master's
					// "TITLE1" style is used for placeholder type 16 and "SLIDE1" otherwise.
					if (style <= 0 || styleManager.getParaLevel(elem) == 0) {
						int type0 = obj.getPlaceHolderType();
						String lay = "SLIDE";
						if (type0 == 16) {
							lay = "TITLE";
						}
						lay += String.valueOf(1);
						style = pt.getPStyle().getStyleIndex(lay, ((Slide) obj.getParent()).getMaster());
					}
					styleManager.setBasedStyle(attrs, style);
					// The based style is set first, then the full attributes copied from the aux
					// sheet replace it with the hidden flag added.
					outlineWPDoc.msetParagraphAttributes(pos, 1, attrs);

					attrs.setAttributes((elem.getAttributes(doc)).clone());
					styleManager.setParaPGHidden(attrs, true);
					setParaAttributeReplace(outlineDoc, pos, 1, attrs);

					textObj.setEditorType(10);
					unit = (ComposeElement) pt.getMainSheet().getDoorsUnit(pt.getOutlineRow(), newIndex);
					unit.setAttrsID(range.getAttrsID(), doc);
					textObj.setPgDefaultRange(range);

					SimpleRootView view = textObj.getView();

					textObj.setEditingRange(unit, view);
					view.setElement(unit);
					view.setDocument(textObj.getEWord().getDocument());
					view.relayout();
					deReferenceView(view, 14, pt.getMainSheet());

					// links that started at the insert position move behind the new paragraph
					PasteLinkHandler pasteHandler = (PasteLinkHandler) doc.getHandler(1);
					// Links starting at pos move to pos + 1 so they stay on the text after the
					// inserted "\r".
					Vector<RangeLinkable> vector = pasteHandler.getLinksInRange(pos, pos, 1);
					if (vector != null) {
						for (RangeLinkable link : vector) {
							TextPasteLink tlink = ((TextPasteLink) link);
							if (tlink.getStartPosition() == pos) {
								tlink.moveRange(doc, pos + 1);
							}
						}
					}
				} else {
					// remove the hidden outline paragraph again
					Element2 hiddenPara = (Element2) pt.getMainSheet().getDoorsUnit(range.getStartParaRow(outlineDoc), 0);
					// Nothing to remove unless the paragraph carries the hidden flag; verbose mode
					// is switched off before this early return.
					if (hiddenPara == null || !styleManager.isParaPGHidden(hiddenPara.getAttributes())) {
						PasteLinkRefresher.setVerbose(false);
						return;
					}
					long start = hiddenPara.getStartOffset(outlineDoc);
					// Collapse is cleared before the paragraph is removed.
					if (styleManager.isParaCollapse(hiddenPara)) {
						ESimpleAttributeSet attrs = new ESimpleAttributeSet();
						styleManager.setParaCollapse(attrs, false);
						doc.setParagraphAttributes(start, 1L, attrs);
					}
					// split off at the outline's end, the hidden paragraph holds the final mark: the mark inserted behind the
					// text before it goes (that paragraph keeps its own attributes and unit)
					if (hiddenPara.getEndOffset(outlineDoc) == outlineDoc.getAreaEndOffset(start)
							&& outlineDoc.getParagraph(start - 1).getStartOffset(outlineDoc) < start - 1) {
						start--;
					}
					initRange(outlineDoc.getAuxSheet(), obj, ((Slide) obj.getParent()).getMaster());
					PgTextUtils.unlinkOutlineSync(pt);
					boolean undoFlag = outlineDoc.getUndoFlag();
					// Flag 0 is set only for the removal and cleared afterwards, and only when the
					// undo flag was on.
					if (undoFlag) {
						outlineDoc.setFlag(0, true);
					}
					((WPDocument) outlineDoc).mremove(start, 1L);
					if (undoFlag) {
						outlineDoc.setFlag(0, !undoFlag);
					}
					if (tempInsertEdit != null) {
						tempInsertEdit.die();
						// Cleared so a later insert does not call die on this edit again.
						tempInsertEdit = null;
					}
					PgTextUtils.linkOutlineSync(pt);
				}
				PUtilities.instantSaveObject(doc.getAuxSheet(), obj);
				PasteLinkRefresher.setVerbose(false);
			} finally {
				// Runs on every exit, including early returns and thrown errors.
				sysSheet.setProtectMustSave(false);
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

    /**
     * Merges each outline compose element into the one before it when both start paragraphs have a
     * level above 0. A type-1 element followed by a type-2 element is never merged. The walk stops
     * at the first null element.
     */
    public static void clearComposeElement(Document2 doc) {
        Presentation document = ((Presentation) PGRenderUtils.getPresentationFromSheet(doc));
        int tableRow = document.getOutlineRow();
        DoorsSheet sysSheet = doc.getSysSheet();

        int maxRow = sysSheet.getRowLength(tableRow);
        ComposeElement ce;
        ComposeElement nextCe;
        int index = 0;
        // Stops one short of the row length because each pass compares an element with the one
        // after it.
        while (index < maxRow - 1) {
            ce = (ComposeElement) ElementUtil.getElement(sysSheet, tableRow, index);
            if (ce == null) {
                break;
            }

            int row = ce.getStartParaRow(doc);
            int pType = ((WPStyleManager) doc.getAttributeStyleManager()).getParaBodyIndex(ce.getAttributes());

            Element2 para = ElementUtil.getElement(doc.getSysSheet(), row, 0);
            int level = ((WPStyleManager) doc.getAttributeStyleManager()).getParaLevel(para.getAttributes());

            DoorsSheet sysSheet2 = doc.getSysSheet();
            nextCe = (ComposeElement) ElementUtil.getElement(sysSheet2, tableRow, index + 1);
            if (nextCe == null) {
                break;
            }
            int pType2 = ((WPStyleManager) doc.getAttributeStyleManager()).getParaBodyIndex(nextCe.getAttributes());

            para = ElementUtil.getElement(doc.getSysSheet(), nextCe.getStartParaRow(doc), 0);
            int level2 = ((WPStyleManager) doc.getAttributeStyleManager()).getParaLevel(para.getAttributes());
            if (level > 0 && level2 > 0 && (pType != 1 || pType2 != 2)) {
                // The edit is built before the merge so that it captures the next element's rows,
                // length and attribute ID while they still exist.
                if (doc.getUndoFlag()) {

                    RemoveSectionEdit undo = new RemoveSectionEdit(doc, para.getStartOffset(doc), nextCe.getLength(doc), new int[]{nextCe.getStartParaRow(doc)}, new int[]{nextCe.getEndParaRow(doc)},
                            new int[]{nextCe.getAttrsID()},
                            new int[]{row, ce.getEndParaRow(doc)}, index + 1, true, true, false);

                    doc.fireUndoableEditUpdate(undo);
                }

                ce.setEndParaRow(nextCe.getEndParaRow(doc));
                sysSheet.delCellValueForWP(tableRow, index + 1, 1);
                // The merge removed one cell. Lowering index cancels the increment, so the same
                // element is compared again with its new neighbour.
                maxRow--;
                index--;
            }
            index++;
        }
    }

    /**
     * Resets the shape's text formatting inside one collected edit and returns it wrapped in a
     * TextRecalcEdit for undo. Returns null when the shape is null or holds no TextObject.
     */
    public static ECompoundEdit clearFormat(ShapeObject shape) {
        if (shape != null && (shape.getDataByPointer() instanceof TextObject)) {
            TextObject textObj = (TextObject) shape.getDataByPointer();
            ComposeElement element = textObj.getRange();
            SimpleTextView editor = textObj.getEWord();
            TextUndoManager compoundUndoManager = (TextUndoManager) editor.getUndoManager();
            // Must be paired with endCollectEdit(2) below, which gathers every change made in
            // between.
            compoundUndoManager.startCollectEdit(2);

            Document2 w = editor.getDocument();
            STAttrStyleManager attMan = (WPStyleManager) w.getAttributeStyleManager();
            long start = element.getStartOffset(w);
            int direction = attMan.getTextDirection(element);
            int shapeDirection = TextAttrUtil.getTextDirection(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib());

            // The direction is rewritten only when it differs from the shape's. The range is then
            // laid out again in the space inside the insets; for example, width 200 with left and
            // right insets of 10 leaves 180.
            if (direction != shapeDirection) {
                ESimpleAttributeSet t = new ESimpleAttributeSet();
                attMan.setTextDirection(t, shapeDirection);
                w.setSectionAttributes(start, 1L, t);
                com.android.java.awt.geom.RectangularShape size = shape.getDefaultTextSize();
                float w2 = (float) size.getWidth();
                float h = (float) size.getHeight();
                SharedAttrLib sharedLib = shape.getShareAttLib();
                int attRow = shape.getTextAttRow();
                int attID = shape.getTextAttLib();
                float inset1 = TextAttrUtil.getLeftInset(sharedLib, attRow, attID);
                float inset2 = TextAttrUtil.getRightInset(sharedLib, attRow, attID);
                float inset3 = TextAttrUtil.getTopInset(sharedLib, attRow, attID);
                float inset4 = TextAttrUtil.getBottomInset(sharedLib, attRow, attID);
                TextControl.setTextBoxSize(w, textObj.getRange(), w2 - inset1 - inset2, h - inset3 - inset4, true);
            }
            short[] attr = new short[]{-9, 0, 0};

            ESimpleAttributeSet attr0 = new ESimpleAttributeSet(attr);
            attr = new short[]{-313, 0, 0};
            ESimpleAttributeSet sectionAttr = new ESimpleAttributeSet(attr);

            long end = element.getEndOffset(w);
            long offset = start;
            Element2 section;
            while (offset < end) {
                section = w.getParagraph0(offset);
                // Read before the next line replaces the paragraph attributes, so a paragraph that
                // was collapsed is collapsed again below.
                boolean isCollapse = attMan.isParaCollapse(section);
                w.setParagraphAttributes(offset, 1L, sectionAttr);
                int nDepart = attMan.getBasedStyle(section);
                boolean needCollapse = false;
                int p1 = nDepart % 9;
                // such placeholders keep only the first level of each group of nine styles
                if (PgModelUtil.isSingleLevelPlaceHolder(shape.getPlaceHolderType())) {
                    if (p1 != 1) {
                        // For example, style 14 gives p1 5 and becomes 10, whose remainder is 1.
                        nDepart = nDepart - p1 + 1;
                        needCollapse = true;
                    }
                }

                if (isCollapse || needCollapse) {
                    ESimpleAttributeSet collapseAttr = new ESimpleAttributeSet();
                    attMan.setParaCollapse(collapseAttr, true);
                    attMan.setBasedStyle(collapseAttr, nDepart);
                    w.setParagraphAttributes(offset, 1L, collapseAttr);
                }
                offset = section.getEndOffset(w);
            }

            long len = end - start;
            w.setLeafAttributes(start, len, attr0);

            TextModelUtil.INSTANCE.refreshRange(w, start, len);

            TextRecalcEdit edit = new TextRecalcEdit(((Presentation) PGRenderUtils.getPresentationFromSheet(w)), shape);
            edit.setStartEvent(false);

            // Ends the collection started above. The collected edit is nested in the recalc edit
            // so both undo together.
            ECompoundEdit collected = compoundUndoManager.endCollectEdit(2);
            collected.end();

            edit.addEdit(collected);
            edit.end();

            shape.setWantDoLayout();
            return edit;
        }

        return null;
    }


    /**
     * When the pool cell in row 50 holds an array with key -10, the entries in rows 52 and 53 at
     * that key's index are cleared as well. The row 50 cell is cleared last, after its array has
     * been read.
     */
    public static void clearStyleContents(int dynaRefLib, DoorsSheet dynaObjectPool) {
        Object bulletObj = dynaObjectPool.getCellObject(50, dynaRefLib);
        if (bulletObj != null) {
            short[] oldbullets = (short[]) bulletObj;
            if (AttributeUtil.hasAttr(oldbullets, -10)) {
                int index = ShortTableSearch.findValue(oldbullets, -10);
                if (index >= 0) {
                    dynaObjectPool.modifyCellObject(52, index, null);
                    dynaObjectPool.modifyCellObject(53, index, null);
                }
            }

            dynaObjectPool.modifyCellObject(50, dynaRefLib, null);
        }
    }

    /**
     * Collects every BN index still used by paragraphs in three places: outline elements of the
     * main sheet, elements in row 23 of the auxiliary sheet, and tables in its row 89. It then
     * clears rows 52 and 53 of the auxiliary sheet at every other index.
     */
    public static void clearUnusedBulletNumber(Presentation d) {
        if (d != null && d.getOutlineDoc() != null) {
            STAttrStyleManager sman = (WPStyleManager) d.getOutlineDoc().getAttributeStyleManager();
            ArrayList bnlist = new ArrayList();
            DoorsSheet sheet = d.getMainSheet();
            int row;
            int endRow;
            int col;
            Element2 paragraph;
            ParagraphElement otherheadPara;
            int index;
            int max;
            int maxi;
            if (sheet != null && sheet.getParent() != null && sheet.getParent().getSharedAttrLib() != null) {
                int sysRow = d.getOutlineRow();
                max = sheet.getColumnCount(sysRow);

                for (int i = 0; i < max; ++i) {
                    Object sc;
                    if ((sc = sheet.getDoorsUnit(sysRow, i)) != null) {
                        row = ((ComposeElement) sc).getStartRow();
                        endRow = ((ComposeElement) sc).getEndRow();

                        for (col = row; col <= endRow; ++col) {
                            paragraph = (Element2) sheet.getDoorsUnit(col, 0);
                            if (paragraph != null) {
                                index = sman.getBNIndex(paragraph);
                                // contains boxes the int, so each index is listed only once.
                                if (index >= 0 && !bnlist.contains(index)) {
                                    bnlist.add(Integer.valueOf(index));
                                }
                            }
                        }
                    }
                }
            }

            sheet = d.getAuxSheet();
            if (sheet != null && sheet.getParent() != null && sheet.getParent().getSharedAttrLib() != null) {
                max = sheet.getColumnCount(23);

                Object sc2;
                for (int i = 0; i < max; ++i) {
                    if ((sc2 = sheet.getCellObject(23, i)) != null) {
                        row = ((ComposeElement) sc2).getStartRow();
                        endRow = ((ComposeElement) sc2).getEndRow();

                        for (col = row; col <= endRow; ++col) {
                            otherheadPara = (ParagraphElement) sheet.getCellObject(col, 0);
                            if (otherheadPara != null) {
                                index = sman.getBNIndex(otherheadPara);
                                if (index >= 0 && !bnlist.contains(index)) {
                                    bnlist.add(Integer.valueOf(index));
                                }
                            }
                        }
                    }
                }

                maxi = sheet.getColumnCount(89);

                for (int i = 0; i < maxi; ++i) {
                    if ((sc2 = sheet.getCellObject(89, i)) instanceof Table) {
                        Element2[] pe = ((Table) sc2).getParaFromTable(d.getOutlineDoc()).toArray(new Element2[0]);
                        if (pe != null) {
                            for (int j = 0; j < pe.length; ++j) {
                                if (pe[j] != null) {
                                    int ss = sman.getBNIndex(pe[j]);
                                    if (ss >= 0 && !bnlist.contains(ss)) {
                                        bnlist.add(Integer.valueOf(ss));
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // sheet now refers to the auxiliary sheet. The sweep runs whenever it is non-null,
            // even if the scans above were skipped; in that case every column is cleared.
            if (sheet != null) {
                max = sheet.getColumnCount(52);

                for (int i = 0; i < max; ++i) {
                    if (!bnlist.contains(i)) {
                        sheet.modifyCellObject(52, i, null);
                        sheet.modifyCellObject(53, i, null);
                    }
                }
            }

        }
    }

    /**
     * For app type 2 the input array is returned as is. Otherwise a paragraph whose shared
     * attributes have -311 at position 0, and that points to a table in row 89, is replaced by
     * that table's cell elements. That table, and the nested tables named by its paragraphs, are
     * removed from the table list and their row 89 slots set to null, so this call changes the
     * document.
     */
    public static Element2[] convertFTMdelToEleArray(Document2 doc, Element2[] ele, WPClipItemInfo info) {
        if (info.getApptype() != 2) {
            SharedAttrLib shareAttrLib = doc.getSysSheet().getParent().getSharedAttrLib();
            ArrayList result = new ArrayList();
            boolean sign = false;

            for (int i = 0; i < ele.length; ++i) {
                if (ele[i].getElementType() == 111) {
                    ParagraphElement par = (ParagraphElement) ele[i];
                    int pos = ShortTableSearch.findValue(shareAttrLib.attrs(268435469, par.getSharedAttrIndex()), -311);
                    if (pos == 0) {
                        int index = ShortTableSearch.findValue(par.getOthers(), 16048);
                        if (index >= 0) {
                            Object o = doc.getAuxSheet().getCellObject(89, index);
                            if (o instanceof Table) {
                                Table table = (Table) o;
                                Element2[] cellEle = table.getElement(doc);
                                if (cellEle != null) {
                                    for (int r = 0; r < cellEle.length; ++r) {
                                        if (cellEle[r] != null) {
                                            result.add(cellEle[r]);
                                        }
                                    }
                                }

                                // Nested tables are dropped before the outer table, while the
                                // outer table can still list them.
                                Element2[] pArray = table.getTables(doc);
                                if (pArray != null) {
                                    for (int k = 0; k < pArray.length; ++k) {
                                        if (pArray[k].getElementType() == 111) {
                                            int btableIndex = ShortTableSearch.findValue(((ParagraphElement) pArray[k]).getOthers(), 16048);
                                            if (btableIndex >= 0) {
                                                Object cell = doc.getAuxSheet().getCellObject(89, btableIndex);
                                                ((WPDocument) doc).getTableList().remove(cell);
                                                ElementUtil.setCellObject(doc, doc.getAuxSheet(), 89, btableIndex, null);
                                            }
                                        }
                                    }
                                }

                                ((WPDocument) doc).getTableList().remove(o);
                                ElementUtil.setCellObject(doc, doc.getAuxSheet(), 89, index, null);
                                // Non-paragraph elements after a replaced table paragraph are
                                // dropped until a kept paragraph resets sign.
                                sign = true;
                            }
                        }
                    } else {
                        result.add(ele[i]);
                        sign = false;
                    }
                } else if (!sign) {
                    result.add(ele[i]);
                }
            }

            return (Element2[]) result.toArray(new Element2[0]);
        } else {
            return ele;
        }
    }

    /**
     * Releases the root view's child only when that child is this view, so a different view stays
     * attached.
     */
    private static void deReferenceView(LayoutView view, int type, DoorsSheet sheet) {
        SimpleTextView editor = TextControl.getInstance().getTextEditor(sheet, type);
        if (editor.getUI().getView().getChildView() == view) {
            editor.getUI().getView().releaseChildView();
        }
    }

    /**
     * Acts only for component type 11 or when the edited shape is placeholder 12. With a default
     * note, pos moves to the note start. With deleteNote, the default flag is also cleared and the
     * note content removed. In all other cases pos is returned unchanged.
     */
    public static long dealNote(Presentation document, SimpleTextView editor, long pos, boolean deleteNote) {
        boolean isLabel = false;
        if (document.getMediator().getView() != null) {
            ShapeObject editObj = document.getMediator().getView().getEditObject();
            if (editObj != null && editObj.getPlaceHolderType() == 12) {
                isLabel = true;
            }
        }

        if (editor.getComponentType() == 11 || isLabel) {
            Slide slide = document.getCurrentSlide();
            if (slide == null) {
                return pos;
            }

            if (slide.isDefaultNote()) {
                Document2 wdoc = editor.getDocument();
                ComposeElement e = slide.getNote();
                pos = e.getStartOffset(wdoc);
                long start;
                if (deleteNote) {
                    slide.setDefaultNote(false);
                    start = pos;
                    // The undo is posted before the removal, using the note start taken while the
                    // note still exists.
                    DefaultNoteUndo undo = new DefaultNoteUndo(slide, true, start);
                    wdoc.fireUndoableEditUpdate(undo);

                    // Flag 0 is set only around the removal and cleared right after it.
                    wdoc.setFlag(0, true);
                    ((WPDocument) wdoc).mremove(start, e.getEndOffset(wdoc) - start - 1L);
                    wdoc.setFlag(0, false);
                }
            }
        }

        return pos;
    }

    /**
     * Runs only when the presentation has no slides. It resets leaf and paragraph attributes over
     * the whole text, clears the other attributes of the leaf at the end, and sets the section
     * text direction back to 0 when it is not already 0.
     */
    public static void deleteSlideFormat(Document2 slideObj) {
        if (((Presentation) PGRenderUtils.getPresentationFromSheet(slideObj)).getSlideCount() == 0) {
            long len = slideObj.getLength(0L);
            short[] attr = new short[]{-9, 0, 0};
            ESimpleAttributeSet attr0 = new ESimpleAttributeSet(attr);
            WPDocument w = (WPDocument) slideObj;
            w.msetLeafAttributes(0L, len, attr0);
            slideObj.getLeaf(len).setOtherAttr(new short[0]);

            attr = new short[]{-313, 0, 0};
            attr0 = new ESimpleAttributeSet(attr);
            w.msetParagraphAttributes(0L, len, attr0);

            Element2 sec = slideObj.getSection(0L);
            if (((WPStyleManager) slideObj.getAttributeStyleManager()).getTextDirection(sec) != 0) {
                ESimpleAttributeSet attr1 = new ESimpleAttributeSet();
                ((WPStyleManager) slideObj.getAttributeStyleManager()).setTextDirection(attr1, 0);
                w.msetSectionAttributes(0L, 1L, attr1);
            }
        }
    }

    /**
     * Returns the parts of [gstart, gend] that entireList does not cover. entireList holds flat
     * start/end pairs, and the result uses the same flat layout. The result is null when one pair
     * covers the whole range or when nothing is left. Example: 0..100 minus [10,20, 50,60] gives
     * [0,10, 20,50, 60,100].
     */
    private static long[] getAreaExceptArray(long gstart, long gend, long[] entireList) {
        long[] out = null;
        if (entireList != null) {
            ArrayList result = new ArrayList();
            boolean contain = false;

            for (int i = 0; i < entireList.length; ++i) {
                // A single pair that spans the whole range leaves nothing, so out stays null.
                if (entireList[i] <= gstart && entireList[i + 1] >= gend) {
                    contain = true;
                    break;
                }

                if (entireList[i] <= gstart && entireList[i + 1] < gend) {
                    result.add(new long[]{entireList[i], entireList[i + 1]});
                } else if (entireList[i] > gstart && entireList[i] < gend && entireList[i + 1] >= gend) {
                    result.add(new long[]{entireList[i], entireList[i + 1]});
                } else if (entireList[i] > gstart && entireList[i + 1] < gend) {
                    result.add(new long[]{entireList[i], entireList[i + 1]});
                }

                // Together with the loop step this moves two slots, so each pass reads one
                // start/end pair.
                ++i;
            }

            if (!contain) {
                if (result.size() <= 0) {
                    out = new long[]{gstart, gend};
                } else {
                    long max1 = gstart;
                    long min2 = gend;

                    int i;
                    // Pairs that start at or before gstart push the free start up to their end.
                    // For 0..100 and [0,30] the free part becomes 30..100.
                    for (i = result.size() - 1; i >= 0; --i) {
                        long[] curarray = (long[]) result.get(i);
                        if (curarray[0] <= gstart) {
                            max1 = Math.max(max1, curarray[1]);
                            result.remove(i);
                        }
                    }

                    // Pairs that end at or after gend pull the free end down to their start.
                    for (i = result.size() > 0 ? result.size() - 1 : -1; i >= 0; --i) {
                        long[] curarray = (long[]) result.get(i);
                        if (curarray[1] >= gend) {
                            min2 = Math.min(min2, curarray[0]);
                            result.remove(i);
                        }
                    }

                    // When the trimmed ends meet or cross, nothing is free and out stays null.
                    if (min2 > max1) {
                        if (result.size() == 0) {
                            out = new long[]{max1, min2};
                        } else if (max1 != gstart || min2 != gend) {
                            long[] emp = new long[result.size() * 2];

                            for (i = 0; i < result.size(); ++i) {
                                emp[i * 2] = ((long[]) result.get(i))[0];
                                emp[i * 2 + 1] = ((long[]) result.get(i))[1];
                            }

                            out = getAreaExceptArray(max1, min2, emp);
                        } else {
                            // Nothing was trimmed. The range is split around the first inner pair,
                            // each side is solved with the remaining pairs, and the left result
                            // comes before the right.
                            long[] curarray = (long[]) result.get(0);
                            result.remove(0);
                            if (result.size() > 0) {
                                long[] emp = new long[result.size() * 2];

                                for (i = 0; i < result.size(); ++i) {
                                    emp[i * 2] = ((long[]) result.get(i))[0];
                                    emp[i * 2 + 1] = ((long[]) result.get(i))[1];
                                }

                                long[] out1 = getAreaExceptArray(max1, curarray[0], emp);
                                long[] out2 = getAreaExceptArray(curarray[1], min2, emp);
                                if (out1 == null) {
                                    out = out2;
                                } else if (out2 != null) {
                                    long[] merged = new long[out1.length + out2.length];
                                    System.arraycopy(out1, 0, merged, 0, out1.length);
                                    System.arraycopy(out2, 0, merged, out1.length, out2.length);
                                    out = merged;
                                } else {
                                    out = out1;
                                }
                            } else {
                                // Only one inner pair is left, so the free parts are the two gaps
                                // on either side of it.
                                out = new long[]{max1, curarray[0], curarray[1], min2};
                            }
                        }
                    }
                }
            }

            result.clear();
        } else {
            out = new long[]{gstart, gend};
        }

        return out;
    }

    private static long[] getAreaExceptWTANDFTAndLR(Document2 doc, long startPos, long endPos)
    {
    	WPStyleManager wpStyleManager = (WPStyleManager)doc.getAttributeStyleManager();
        ArrayList al = new ArrayList();
        Element2 paraElem;
        int specialType;
        long tempPos = startPos;
        
        for ( ; startPos < endPos; startPos = paraElem.getEndOffset(doc))
        {
        	paraElem = doc.getParagraph0(startPos);
        	specialType = wpStyleManager.getParaSpecialType(paraElem);
            // 这些特殊类型的段落不计入返回的区间
            if ((specialType == 1) || (specialType == -48) ||  (specialType == 0))
            {
                if (startPos > tempPos)
                {
                    long[] vals = new long[] { tempPos, startPos };
                    al.add(vals);
                }
                tempPos = paraElem.getEndOffset(doc);
            }
        }
        
        if (tempPos < endPos)
        {
            long[] vals = new long[] { tempPos, endPos };
            al.add(vals);
        }
        
        long[] ret = null;
        if (al.size() > 0)
        {
            ret = new long[al.size() * 2];
            for (int i = 0; i < al.size(); i++)
            {
                ret[i * 2] = ((long[])(al.get(i)))[0];
                ret[i * 2 + 1] = ((long[])(al.get(i)))[1];
            }
        }
        return ret;
    }

    /**
     * Attributes are stored as triples (id, value, value). The two values of the first matching id
     * are returned packed by ShortTableSearch.packPair. Integer.MIN_VALUE means absent, null or
     * empty.
     */
    public static int getCurrentParaAtrr(Document2 doc,int attrID,AttributeSet2 as)
    {
        short[] attrs = as.getAttributes(doc);

        if (attrs == null)
            return Integer.MIN_VALUE;
        if (attrs.length == 0)
            return Integer.MIN_VALUE;

        for (int i = 0; i < attrs.length; i += 3)
            if (attrs[i] == attrID)
                return ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);

        return Integer.MIN_VALUE;
    }

 	/**
 	 * Returns nine slots indexed by paragraph level. Each filled slot holds [0] character
 	 * attributes (style merged with the leaf) and [1] paragraph attributes or null. Slot 0 is
 	 * filled only when getParaLevel returns 0, since negative levels go to slot 1.
 	 */
 	public static ESimpleAttributeSet[][] getDocFormatPainter(SimpleTextView docTxtView, long startPos, long endPos)
    {
 		Document2 doc = docTxtView.getDocument();
 		TextStyleControl.setCurrentDocument(doc);
 		WPStyleManager attributeStyleManager = (WPStyleManager)doc.getAttributeStyleManager();
 		// 按段落级别分组，最多9级
 		ESimpleAttributeSet[][] painterArrays = new ESimpleAttributeSet[9][];
 		long tempPos = startPos;
 		Element2 paraElem;
 		while (tempPos <= endPos) {
 			paraElem = doc.getParagraph(tempPos);
 			if (paraElem == null) {
 				break;
 			}
 			AttributeSet2 attr = paraElem.getAttributes();
 			int num = attributeStyleManager.getParaLevel(attr);
 			if (num<0) {
 				//级别小于0时改为1，和第一级样式放在一起
				num=1;
			}else if (num>=9) {
				//级别超过8时改为8，和第八级样式放在一起
				num=8;
			}
 			
 			// Only the first paragraph met at each level fills its slot. Later paragraphs of the
 			// same level are passed over, so each slot keeps one pair of attribute sets.
 			if (painterArrays[num]==null) {
 				painterArrays[num]=new ESimpleAttributeSet[2];
 			}else {
 				tempPos = paraElem.getEndOffset(doc) + 1;
 				continue;
 			}
 			
 			AttributeSet2 leaf;
 			// A collapsed caret at the end of a paragraph, but not at its start, takes the
 			// character attributes of the previous position. The first paragraph otherwise takes
 			// the leaf at startPos, and every later paragraph takes its first leaf.
 			if (startPos == endPos&&paraElem.getStartOffset(doc)!=startPos&&(paraElem.getEndOffset(doc)-1)==startPos) {
 				//光标位于段尾且不在段首时，取前一个位置的字符属性
 				leaf=doc.getLeaf(startPos-1);;
 			}else if(tempPos==startPos) {
 				leaf = doc.getLeaf(startPos);
 			}else {
 				leaf=paraElem.getChild(doc, 0);
			}
 			short[] paraStyleattrs = attributeStyleManager.getStyle(attributeStyleManager.getBasedStyle(attr));
 			ESimpleAttributeSet paraStyleattr;
 			if (paraStyleattrs!=null) {
 				// The style array is cloned so the set built here, and the attributes removed from
 				// it below, do not share the array that getStyle returned.
 				paraStyleattrs = paraStyleattrs.clone();
 				paraStyleattr = new ESimpleAttributeSet(paraStyleattrs);
 				//需要继续获取样式的基于
 				short[] baseStylesattrs = attributeStyleManager.getStyle(attributeStyleManager.getBasedStyle(paraStyleattr));
 				if (baseStylesattrs!=null) {
					baseStylesattrs=AttributeUtil.mergeAttributes(baseStylesattrs, paraStyleattr.getAttributes(doc));
					paraStyleattr=new ESimpleAttributeSet(baseStylesattrs);
				}
 				//移除段落样式中的两个特殊属性
				paraStyleattr.removeAttribute(-328);
				paraStyleattr.removeAttribute(-307);
 			}else {
				paraStyleattr = new ESimpleAttributeSet();
			}
 			
 			// Slot 1 (paragraph attributes) is filled only when the selection runs past this
 			// paragraph or covers it from its start to its end. Otherwise slot 1 stays null and
 			// only slot 0 (character attributes) is set.
 			if (endPos>paraElem.getEndOffset(doc)||(startPos<=paraElem.getStartOffset(doc)&&endPos==paraElem.getEndOffset(doc))) {
 				//选择多段或整段时，整段增加属性
 				short[] paraAttrsAttrs = AttributeUtil.mergeAttributes(paraStyleattr.getAttributes(doc), paraElem.getAttributes(doc));
				ESimpleAttributeSet resultSet = new ESimpleAttributeSet(paraAttrsAttrs);
				painterArrays[num][1]=resultSet;
			}
			
			// This works on a copy so that dropping -7 leaves paraStyleattr's array unchanged.
			short[] ss = paraStyleattr.getAttributes(doc).clone();
			short[] ts = leaf.getAttributes(doc);
			// When the leaf carries -303, the style's -7 is removed, so the merge cannot bring it
			// back from the style.
			if (AttributeUtil.hasAttr(ts, -303)) {
				ss = AttributeUtil.removeAttr(ss, -7);
			}
			ts = AttributeUtil.mergeAttributes(ss, ts);
			ss = ts;
			ESimpleAttributeSet resultSet = new ESimpleAttributeSet(ss);
			removeSpecialAttributes(resultSet);
 			painterArrays[num][0]=resultSet;
 			tempPos = paraElem.getEndOffset(doc) + 1;
		}
 		return painterArrays;
    }

    /**
     * Columns are scanned from the last one. If elem is not in the outline row, the last column
     * index is returned.
     */
    public static int getElemCol(Presentation present, Element2 elem) {
        DoorsSheet sheet = present.getMainSheet();
        int row = present.getOutlineRow();
        int col = sheet.getColumnCount(row);
        for (int i = col - 1; i >= 0; i--) {
            Element2 oElem = (Element2) (sheet.getDoorsUnit(row, i));
            if (oElem == elem) {
                return i;
            }
        }

        return col - 1;
    }

    /**
     * Slide 0 always maps to column 0. For any other slide, this finds the section holding the
     * last character of the previous slide's section and returns the column after it. If no column
     * matches, it falls back to col - 1.
     */
    public static int getElemIndex(Presentation present, int slideIndex) {
        if (slideIndex == 0) {
            return 0;
        }
        else {
            Document2 outline = present.getOutlineDoc();
            long[] area = new long[2];
            PgTextUtils.getSectionBounds(outline, slideIndex - 1, area);
            Element2 sElem = outline.getSection(area[1] - 1);

            DoorsSheet sheet = present.getMainSheet();
            int row = present.getOutlineRow();
            int col = sheet.getColumnCount(row);
            for (int i = col - 1; i >= 0; i--) {
                Element2 oElem = (Element2) (sheet.getDoorsUnit(row, i));
                if (oElem == sElem) {
                    return i + 1;
                }
            }
            return col - 1;

        }
    }

    private static long[] getIndexOrTocArea(Document2 doc) {
        long[] indexArea = FUtilities.getIndexOrTocOffset(doc, 1);
        long[] tocArea = FUtilities.getIndexOrTocOffset(doc, 0);
        if (indexArea != null) {
            for (int i = 1; i < indexArea.length; i += 2) {
                long pos = indexArea[i];
                if (pos < doc.getLength(0)) {
                    if (doc.getText(pos, 1).getChar(0) == '\r' ||  doc.getText(pos, 1).getChar(0) == '\n') {
                        indexArea[i] += 1;
                    }
                }
            }
        }

        if (tocArea != null) {
            for (int i = 1; i < tocArea.length; i += 2) {
                long pos = tocArea[i];
                if (pos < doc.getLength(0)) {
                    if (doc.getText(pos, 1).getChar(0) == '\r' || doc.getText(pos, 1).getChar(0) == '\n') {
                        tocArea[i] += 1;
                    }
                }
            }
        }
        
        long[] ret = null;
        if (indexArea != null) {
            ret = indexArea;
        }

        if (tocArea != null) {
            if (ret != null) {
                ret = new long[indexArea.length + tocArea.length];
                System.arraycopy(indexArea, 0, ret, 0, indexArea.length);
                System.arraycopy(tocArea, 0, ret, indexArea.length, tocArea.length);
            }
            else {
                ret = tocArea;
            }
        }
        return ret;
    }

    public static ComposeElement getInsertSlideElement(Presentation present, int index, boolean muti) {

        DoorsSheet mainSheet = present.getMainSheet();
        int row = present.getOutlineRow();
        Document2 doc = present.getOutlineDoc();

        //新建幻灯片之前，先初始化复合编辑
        if(muti&&present.getPresentationView()!=null&&present.getPresentationView().getOutlinePane()!=null){
        	present.getPresentationView().getOutlinePane().initActiveCompoundEdit();
        }
        // A new "\r" paragraph and section are inserted only for a multi-slide insert when the
        // presentation already has more than one slide. Otherwise the existing section at the
        // index is restyled and returned.
        if (muti && present.getSlideCount() > 1) {
            int eleIndex = getElemIndex(present, index);
            
            ComposeElement elem = (ComposeElement) mainSheet.getDoorsUnit(row, eleIndex);
            long insertOffset;
            if (elem == null) {
                insertOffset = doc.getLength(0);
            } else {
                insertOffset = elem.getStartOffset(doc);
            }

            // Outline sync is unlinked before the document is edited and relinked only after both
            // undo edits are fired. View events stay stopped for the whole structural change.
            PgTextUtils.unlinkOutlineSync(present);
			PasteLinkRefresher.setVerbose(true);
            // stop view event while inserting
            present.getPresentationView().getOutlinePane().stopViewEvent();
            ((WPDocument) doc).minsertString(insertOffset, "\r", null);

            int start, end;
            // preprocess the section
            if (elem == null) { // at end
                ComposeElement preElem = (ComposeElement) mainSheet.getDoorsUnit(row, eleIndex - 1);
                end = preElem.getEndParaRow(doc) - 1;
                preElem.setEndParaRow(end);
                start = end + 1;
            }
            else {
                start = elem.getStartParaRow(doc)+1;
                elem.setStartParaRow(start);
                end = start - 1;
            }

            ComposeElement newElem = (ComposeElement) ElementFactory.createRangeElement(doc, null, end,start);

            // The section is inserted at eleIndex, so it comes before elem in the outline row. The
            // undo edit records that same column.
            ElementUtil.replaceElements(doc, doc.getSysSheet(), row, eleIndex, 0, new Element2[] { newElem });
            // inform undo manager
            InsertSectionEdit ise = new InsertSectionEdit(present, newElem, eleIndex);
            doc.fireUndoableEditUpdate(ise);
            // set paragraph style
            Slide slide = (Slide)present.getSlide(index);
            if (slide != null&&slide.getMaster()!=null) {
				ESimpleAttributeSet attr = new ESimpleAttributeSet();
				// The slide's master supplies the style named "TITLE0" for title slides or
				// "SLIDE0" for the others.
				int codeNo = present.getPStyle().getStyleIndex((slide.isTitleSlide() ? "TITLE" : "SLIDE") + 0, slide.getMaster());
				WPStyleManager styleManager=(WPStyleManager) doc.getAttributeStyleManager();
				styleManager.setBasedStyle(attr, codeNo);
				setParaAttributeReplace(doc, insertOffset, 1, attr);
			}
            // resume view event, then record the state for undo
            present.getPresentationView().getOutlinePane().startViewEvent();
            // The state edit is recorded after view events resume. It captures the current slide
            // index for undo.
            SetStateUndoableEdit ssue = new SetStateUndoableEdit(present, present.getCurrentSlideIndex(), true);
            doc.fireUndoableEditUpdate(ssue);
            PgTextUtils.linkOutlineSync(present);

            PasteLinkRefresher.setVerbose(false);

            return newElem;
        } else {
            ComposeElement elem = (ComposeElement) mainSheet.getDoorsUnit(row, getElemIndex(present, index));
            //不插入新段落时，直接设置已有段落的样式
            int pos = elem.getStartParaRow(doc);
            Element2 posElem = ElementUtil.getElement(mainSheet, pos, 0);
            Slide slide = (Slide)present.getSlide(index);
            if (slide != null&&slide.getMaster()!=null) {
				ESimpleAttributeSet attr = new ESimpleAttributeSet();
				int codeNo = present.getPStyle().getStyleIndex((slide.isTitleSlide() ? "TITLE" : "SLIDE") + 0, slide.getMaster());
				WPStyleManager styleManager=(WPStyleManager) doc.getAttributeStyleManager();
				styleManager.setBasedStyle(attr, codeNo);
				((WPDocument) doc).msetParagraphAttributes(posElem.getStartOffset(doc), 1, attr);
			}
            return elem;
        }
    }

    // 取区间内段落的最小级别，初始值为9
    public static int getLowestLevel(Document2 doc,long startPos,long endPos){
        // 不遍历document，仅仅在段落级别寻找最小值
    	WPStyleManager attributeStyleManager = (WPStyleManager)doc.getAttributeStyleManager();;
        Element2 paraElem;
        long tempPos = startPos;
        int tempLevel=9;
        while (tempPos <= endPos) {
            paraElem = doc.getParagraph(tempPos);
            if (paraElem == null) {
                break;
            }
			// Unlike getDocFormatPainter, levels are not clamped here, so a negative level is
			// returned as it is. When no paragraph is found, 9 is returned.
			int num = attributeStyleManager.getParaLevel(paraElem.getAttributes());
			if (num<tempLevel) {
				tempLevel=num;
			}
            tempPos = paraElem.getEndOffset(doc) + 1;
        }
        return tempLevel;
    }

    //带有段落的预览body,模板背景
    public static final ShapeObject getPreviewBody(ShapeObject o,MainMaster master) {
		TextObject body=null;
        
        Document2 document = TextControl.getInstance().getTextEditor(master.getSheet(), 14).getDocument();
        WPStyleManager attributeStyleManager = (WPStyleManager)document.getAttributeStyleManager();
        Presentation present = (Presentation) PGRenderUtils.getPresentationFromSheet(document);
        PStyle pStyle=present.getPStyle();
		// Eight rows starting at pos are filled below, one paragraph and one leaf each, styled
		// SLIDE1 to SLIDE8.
		ComposeElement bodyPh = allocateRange(document, 8);
		int pos=bodyPh.getStartParaRow(document);
		ESimpleAttributeSet attr= new ESimpleAttributeSet();
        int defalutID=pStyle.getStyleIndex("SLIDE1", master);
		
		attributeStyleManager.setBasedStyle(attr, defalutID);
    	Element2 newElem = ElementFactory.createParagraph(document, attr, 0, 1);
    	ElementUtil.setObject(document, document.getAuxSheet(), pos, 0, newElem);
    	
    	//初始化body

    	//1级
        String[] s=GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT;
    	long tempPos=0;
    	newElem = ElementFactory.newText(document, null, (s[1]+"\n").toCharArray());
    	ElementUtil.setObject(document, document.getAuxSheet(), pos, 1, newElem);
    	
    	//第二行
    	tempPos+=s[1].length()+1;
    	pos++;
    	defalutID=pStyle.getStyleIndex("SLIDE2", master);
    	attributeStyleManager.setBasedStyle(attr, defalutID);
    	newElem = ElementFactory.createParagraph(document, attr, tempPos, tempPos+1);
    	ElementUtil.setObject(document, document.getAuxSheet(), pos, 0, newElem);
    	newElem = ElementFactory.newText(document, null, (s[2]+"\n").toCharArray());
    	ElementUtil.setObject(document, document.getAuxSheet(), pos, 1, newElem);
    	
    	//第三行
    	tempPos+=s[2].length()+1;
    	pos++;
    	defalutID=pStyle.getStyleIndex("SLIDE3", master);
    	attributeStyleManager.setBasedStyle(attr, defalutID);
    	newElem = ElementFactory.createParagraph(document, attr, tempPos,tempPos+1);
    	ElementUtil.setObject(document, document.getAuxSheet(), pos, 0, newElem);
    	newElem = ElementFactory.newText(document, null, (s[3]+"\n").toCharArray());
    	ElementUtil.setObject(document, document.getAuxSheet(), pos, 1, newElem);
    	
    	//第四行
    	tempPos+=s[3].length()+1;
    	pos++;
    	defalutID=pStyle.getStyleIndex("SLIDE4", master);
    	attributeStyleManager.setBasedStyle(attr, defalutID);
    	newElem = ElementFactory.createParagraph(document, attr, tempPos,tempPos+1);
    	ElementUtil.setObject(document, document.getAuxSheet(), pos, 0, newElem);
    	newElem = ElementFactory.newText(document, null, (s[4]+"\n").toCharArray());
    	ElementUtil.setObject(document, document.getAuxSheet(), pos, 1, newElem);
    	

    	//第五行
    	tempPos+=s[4].length()+1;
    	pos++;
    	defalutID=pStyle.getStyleIndex("SLIDE5", master);
    	attributeStyleManager.setBasedStyle(attr, defalutID);
    	newElem = ElementFactory.createParagraph(document, attr, tempPos,tempPos+1);
    	ElementUtil.setObject(document, document.getAuxSheet(), pos, 0, newElem);
    	newElem = ElementFactory.newText(document, null, (s[5]+"\n").toCharArray());
    	ElementUtil.setObject(document, document.getAuxSheet(), pos, 1, newElem);
    	

    	//第六行
    	tempPos+=s[5].length()+1;
    	pos++;
    	defalutID=pStyle.getStyleIndex("SLIDE6", master);
    	attributeStyleManager.setBasedStyle(attr, defalutID);
    	newElem = ElementFactory.createParagraph(document, attr, tempPos,tempPos+1);
    	ElementUtil.setObject(document, document.getAuxSheet(), pos, 0, newElem);
    	newElem = ElementFactory.newText(document, null, (s[6]+"\n").toCharArray());
    	ElementUtil.setObject(document, document.getAuxSheet(), pos, 1, newElem);

    	//第七行
    	tempPos+=s[6].length()+1;
    	pos++;
    	defalutID=pStyle.getStyleIndex("SLIDE7", master);
    	attributeStyleManager.setBasedStyle(attr, defalutID);
    	newElem = ElementFactory.createParagraph(document, attr, tempPos,tempPos+1);
    	ElementUtil.setObject(document, document.getAuxSheet(), pos, 0, newElem);
    	newElem = ElementFactory.newText(document, null, (s[7]+"\n").toCharArray());
    	ElementUtil.setObject(document, document.getAuxSheet(), pos, 1, newElem);
    	
    	//第八行
    	tempPos+=s[7].length()+1;
    	pos++;
    	defalutID=pStyle.getStyleIndex("SLIDE8", master);
    	attributeStyleManager.setBasedStyle(attr, defalutID);
    	newElem = ElementFactory.createParagraph(document, attr, tempPos,tempPos+1);
    	ElementUtil.setObject(document, document.getAuxSheet(), pos, 0, newElem);
    	newElem = ElementFactory.newText(document, null, (s[8]+"\n").toCharArray());
    	ElementUtil.setObject(document, document.getAuxSheet(), pos, 1, newElem);
    	
    	// The pointer data is set only after all eight rows are written.
    	bodyPh.setDataByPointer(document, document.getAuxSheet());
    	setSFColorSchemeIndex(bodyPh, master.getColorSchemeColumn(), document);
		body=new TextObject(bodyPh, null, present.getAuxSheet().getParent().getSharedAttrLib(), present.getAuxSheet(),14);
        ShapeObject so = present.getMediator().getSolidObject(body);
		so.setIsMasterHolder(true);
		body.setSolidObject(so);
    	so.setMasterAtt(master.getHolderLib2());
		if(o!=null){
			so.setBounds(o.getX(),o.getY(), o.getWidth(), o.getHeight(),present.getMediator());
		}else{
			int screenWidth = present.getSlideScreenSize().width;
			int screenHeight = present.getSlideScreenSize().height;
			float spaceLeft=screenWidth*0.05f;
			float spaceTop=screenHeight*0.2335958f;
			float width=screenWidth*0.9003937f;
			float height=screenHeight*0.6603675f;
        	so.setBounds(spaceLeft, spaceTop, width, height, present.getMediator());
		}
		return so;
	}

    public static final ShapeObject getPreviewTitle(ShapeObject shape, MainMaster master) {
        Document2 document2 = TextControl.getInstance().getTextEditor(master.getSheet(), 14).getDocument();
        Presentation presentation = (Presentation)PGRenderUtils.getPresentationFromSheet(document2);
        ComposeElement composeElement = PModelUtil.allocateRange(document2, 1);
        int paraRow = composeElement.getStartParaRow(document2);
        PModelUtil.setSFColorSchemeIndex(composeElement, master.getColorSchemeColumn(), document2);
        ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet();
        ((WPStyleManager)document2.getAttributeStyleManager()).setBasedStyle(eSimpleAttributeSet, presentation.getPStyle().getStyleIndex("SLIDE" + String.valueOf(0), master));
        Element2 p = ElementFactory.createParagraph(document2, eSimpleAttributeSet, 0L, 1L);
        ElementUtil.setObject(document2, document2.getAuxSheet(), paraRow, 0, p);
        // The preview text goes in column 1 of the row whose column 0 holds the paragraph element.
        p = ElementFactory.newText(document2, null, GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[0].toCharArray());
        ElementUtil.setObject(document2, document2.getAuxSheet(), paraRow, 1, p);
        composeElement.setDataByPointer(document2, document2.getAuxSheet());
        TextObject textObject = new TextObject(composeElement, null, presentation.getAuxSheet().getParent().getSharedAttrLib(), presentation.getAuxSheet(), 14);
        ShapeObject shapeObject = presentation.getMediator().getSolidObject(textObject);
        shapeObject.setIsMasterHolder(true);
        textObject.setSolidObject(shapeObject);
        shapeObject.setMasterAtt(master.getHolderLib1());
        // The preview takes the given shape's bounds. Without a shape, it falls back to the
        // default title area.
        if (shape != null) {
            shapeObject.setBounds(shape.getX(), shape.getY(), shape.getWidth(), shape.getHeight(), presentation.getMediator());
        } else {
            float slideWidth = presentation.getSlideScreenSize().width;
            float slideHeight = presentation.getSlideScreenSize().height;
            // default title area as fractions of the slide size
            float titleX = 0.05f * slideWidth;
            // For a 960 by 540 slide, this gives x 48, y about 21.5, width about 864.4 and height
            // about 90.1, leaving about 47.6 on the right.
            float titleY = 0.039895013f * slideHeight;
            float titleWidth = 0.9003937f * slideWidth;
            float titleHeight = 0.16692914f * slideHeight;
            shapeObject.setBounds(titleX, titleY, titleWidth, titleHeight, presentation.getMediator());
        }
        return shapeObject;
    }

    public static ECompoundEdit getRemoveUndo(Presentation presentation, BasicSlide[] basicSlideArray) {
        ECompoundEdit compoundEdit = null;
        for (int i = 0; i < basicSlideArray.length; ++i) {
            // A null entry ends the scan, and later entries are not examined.
            if (basicSlideArray[i] == null) {
                break;
            }
            ShapeObject[] shapeObjectArray = basicSlideArray[i].getObjects();
            UndoEdit2 undoEdit = PasteLinkUtils.rebuildLinkEdit(presentation.getAuxSheet(), basicSlideArray[i].getID(), shapeObjectArray);
            if (undoEdit != null && !undoEdit.isEmpty()) {
                // The compound edit is created lazily, so null is returned when no slide yields a
                // non-empty edit.
                if (compoundEdit == null) {
                    compoundEdit = new ECompoundEdit();
                }
                compoundEdit.addEdit(undoEdit);
            }
            // Notes page links, note text links and custom shows apply only to model type 4, which
            // is cast to Slide.
            if (basicSlideArray[i].getModelType() != 4) continue;
            BasicSlide basicSlide = ((Slide)basicSlideArray[i]).getNotePage();
            if (basicSlide != null && (undoEdit = PasteLinkUtils.rebuildLinkEdit(presentation.getAuxSheet(), basicSlide.getID(), basicSlide.getObjects())) != null && !undoEdit.isEmpty()) {
                if (compoundEdit == null) {
                    compoundEdit = new ECompoundEdit();
                }
                compoundEdit.addEdit(undoEdit);
            }
            ComposeElement composeElement2 = basicSlideArray[i].getNote();
            Document2 document2 = PgTextUtils.getNotePaneOf(presentation).getDocument();
            PasteLinkHandler textPasteLink = (PasteLinkHandler)document2.getHandler(1);
            undoEdit = textPasteLink.deleteLinksInRange(composeElement2.getStartOffset(document2), composeElement2.getEndOffset(document2));
            if (undoEdit != null && !undoEdit.isEmpty()) {
                if (compoundEdit == null) {
                    compoundEdit = new ECompoundEdit();
                }
                compoundEdit.addEdit(undoEdit);
            }
            CustomShowList customShowList = presentation.getCustomList();
            // Without custom shows, only that last step is skipped for this slide.
            if (customShowList == null) continue;
            UndoEdit2 undoEdit3 = PgModelUtil.createCustomShowEdit(customShowList, basicSlideArray[i]);
            if (undoEdit3 != null && !undoEdit3.isEmpty()) {
                if (compoundEdit == null) {
                    compoundEdit = new ECompoundEdit();
                }
                compoundEdit.addEdit(undoEdit3);
            }
        }
        if (compoundEdit != null) {
            compoundEdit.end();
        }
        return compoundEdit;
    }

    public static int getSlideIndexForDrawIcon(Document2 document2, long offset, LayoutView layoutView) {
        long slideIndex;
        SlideEditorHost slideEditorHost = PGRenderUtils.getPresentationFromSheet(document2);
        long evtOffset = slideEditorHost.getEvtOffset();
        // Offset 0 always belongs to the first slide.
        if (offset == 0L) {
            return 0;
        }
        // Offsets before the host's event offset reuse the slide index cached on the view, if one
        // has been set (non-negative).
        if (offset < evtOffset && (slideIndex = ((PageContainerView)layoutView).getSlideIndex()) >= 0L) {
            return (int)slideIndex;
        }
        // On a cache miss, the index is looked up and stored on the view. The event offset then
        // moves to the end of this view's element, so later offsets inside it hit the cache. The
        // view must be a PageContainerView.
        slideIndex = PgTextUtils.findOutlineIndex(document2, offset, false);
        ((PageContainerView)layoutView).setSlideIndex((int)slideIndex);
        slideEditorHost.setEvtOffset(layoutView.getElemEnd(document2));
        return (int)slideIndex;
    }

    public static int[] getSlidesIndex(Document2 document2, long endOffset, long startOffset) {
        // Orders the pair so that startOffset is the lower offset and endOffset the higher,
        // whichever way the selection was made.
        if (endOffset <= startOffset) {
            long swap = endOffset;
            endOffset = startOffset;
            startOffset = swap;
        }
        // The upper offset is made inclusive. A range 10..20 is looked up as 10..19, so an end
        // sitting on the next slide's first character does not pull that slide in. Equal offsets
        // are left alone.
        if (endOffset > startOffset) {
            --endOffset;
        }
        int startIndex = PgTextUtils.getOutlineIndex(document2, startOffset);
        int endIndex = PgTextUtils.getOutlineIndex(document2, endOffset);
        if (startIndex != endIndex) {
            return new int[]{startIndex, endIndex};
        }
        AttributeSet2 attributeSet2 = document2.getParagraph(startOffset).getAttributes();
        // Both ends fall in one slide. A pair is returned only when the start paragraph is level 0
        // and the end reaches its last position; otherwise the result is null, and callers must
        // allow for that.
        if (((WPStyleManager)document2.getAttributeStyleManager()).getParaLevel(attributeSet2) == 0 && endOffset + 1L >= document2.getParagraph(startOffset).getEndOffset(document2)) {
            return new int[]{startIndex, startIndex};
        }
        return null;
    }

    public static long[] getSlidesOffset(Document2 document2, int startSlide, int endSlide) {
        long[] offsets = new long[2];
        Presentation presentation = (Presentation)PGRenderUtils.getPresentationFromSheet(document2);
        int outlineRow = presentation.getOutlineRow();
        int sectionCount = document2.getSectionCount(0L);
        STAttrStyleManager styleManager = (WPStyleManager)document2.getAttributeStyleManager();
        boolean startsSlide = false;
        // index of the current slide, counted by its top-level paragraphs
        int slideIndex = -1;
        ComposeElement composeElement = null;
        for (int i = 0; i < sectionCount; ++i) {
            composeElement = (ComposeElement)ElementUtil.getElement(document2.getSysSheet(), outlineRow, i);
            int startRow = composeElement.getStartRow();
            Element2 element = ElementUtil.getElement(document2.getSysSheet(), startRow, 0);
            startsSlide = styleManager.getParaLevel(element) == 0;
            // Only a level-0 first paragraph starts a new slide. Sections below level 0 keep the
            // current slide's count.
            if (startsSlide && ++slideIndex == startSlide) {
                offsets[0] = element.getStartOffset(document2);
            }
            // The end offset is the start of the first slide past endSlide. It is taken once the
            // counter exceeds endSlide, so slide endSlide is included in full.
            if (slideIndex <= endSlide) continue;
            offsets[1] = element.getStartOffset(document2);
            return offsets;
        }
        // No slide follows endSlide, so the range runs to the end of the last section. offsets[0]
        // stays 0 if slide startSlide was never reached.
        offsets[1] = composeElement.getEndOffset(document2);
        return offsets;
    }

    public static boolean hasEditHeadFooter(ShapeObject shapeObject) {
        TextObject textObject = (TextObject)shapeObject.getDataByPointer();
        Document2 document2 = textObject.getEWord().getDocument();
        ComposeElement composeElement = textObject.getRange();
        int placeHolderType = shapeObject.getPlaceHolderType();
        long start = composeElement.getStartOffset(document2);
        String defaultText = placeHolderType == 6 ? HeaderFooterStrings.dateText : (placeHolderType == 7 ? "<#>" : (placeHolderType == 8 ? HeaderFooterStrings.footerText : HeaderFooterStrings.headerText));
        // An unedited placeholder holds exactly its default text plus one more position, so "<#>"
        // gives a range length of 4. Any other length means the text was edited. Only the length
        // is compared, not the characters.
        if (composeElement.getEndOffset(document2) - start != (long)defaultText.length() + 1L) {
            return true;
        }
        Element2 element = document2.getLeaf(start);
        STAttrStyleManager styleManager = document2.getAttributeStyleManager();
        int fieldType = ((WPStyleManager)styleManager).getPGFieldType(element);
        // With the default length, the placeholder still counts as unedited only if its first leaf
        // is a field of type 1 to 4.
        return fieldType < 1 || fieldType > 4;
    }

    public static void initRange(DoorsSheet doorsSheet, ShapeObject shapeObject, MainMaster mainMaster) {
        if (shapeObject == null || mainMaster == null) {
            return;
        }
        ShapeEditor shapeEditor = shapeObject.getDataByPointer();
        if (!(shapeEditor instanceof TextObject)) {
            return;
        }
        TextObject textObject = (TextObject)shapeEditor;
        ComposeElement oldRange = textObject.getRangeForFC();
        // Editor type 14 with a range means the range is already in place.
        if (textObject.getEditorType() == 14 && oldRange != null) {
            return;
        }
        ComposeElement defaultRange = textObject.getPgDefaultRange();
        if (defaultRange != null) {
            SimpleRootView simpleRootView = textObject.getViewForPG();
            textObject.setEditingRange(defaultRange, simpleRootView);
            // The default range is cleared so it is taken over only once. Later calls find editor
            // type 14 with a range and return early.
            textObject.setPgDefaultRange(null);
            textObject.setEditorType(14);
            Document2 document2 = textObject.getEWord().getDocument();
            if (simpleRootView != null) {
                simpleRootView.setDocument(document2);
                simpleRootView.setElement(defaultRange);
                simpleRootView.relayout();
            }
            STAttrStyleManager styleManager = (WPStyleManager)document2.getAttributeStyleManager();
            boolean needsRelayout = false;
            if (oldRange != null && oldRange.getAttributes(document2) != null) {
                defaultRange.setAttrsID(oldRange.getAttrsID(), document2);
                Element2 paraElement = ElementUtil.getElement(document2.getAuxSheet(), defaultRange.getStartParaRow(document2), 0);
                Element2 sourceParaElement = ElementUtil.getElement(document2.getSysSheet(), oldRange.getStartParaRow(document2), 0);
                // The source paragraph's attributes are reused only when it is visible and has a
                // level above 0. Otherwise the paragraph is based on TITLE1 for placeholder type
                // 16, or on SLIDE1.
                if (sourceParaElement != null && paraElement != null && !styleManager.isParaPGHidden(sourceParaElement) && styleManager.getParaLevel(sourceParaElement) > 0) {
                    paraElement.setAttrsID(sourceParaElement.getAttrsID(), document2);
                    needsRelayout = true;
                } else if (paraElement != null) {
                    ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet();
                    int titleHolder = shapeObject.getPlaceHolderType() == 16 ? 1 : 0;
                    int styleIndex = ((Presentation)PGRenderUtils.getPresentationFromSheet(document2)).getPStyle().getStyleIndex((titleHolder != 0 ? "TITLE" : "SLIDE") + String.valueOf(1), mainMaster);
                    styleManager.setBasedStyle(eSimpleAttributeSet, styleIndex);
                    document2.setParagraphAttributes(paraElement.getStartOffset(document2), 1L, eSimpleAttributeSet);
                    needsRelayout = true;
                }
            }
            int shapeDirection = TextAttrUtil.getTextDirection(shapeObject.getShareAttLib(), shapeObject.getTextAttRow(), shapeObject.getTextAttLib());
            if (shapeDirection != styleManager.getTextDirection(defaultRange)) {
                ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet();
                styleManager.setTextDirection(eSimpleAttributeSet, shapeDirection);
                ((WPDocument)document2).msetSectionAttributes(defaultRange.getStartOffset(document2), 1L, eSimpleAttributeSet);
                needsRelayout = true;
            }
            // |= does not short-circuit, so setPaperSize always runs, even when an earlier step
            // already asked for a refresh.
            if ((needsRelayout |= PUtilities.setPaperSize(document2, shapeObject)) && simpleRootView != null) {
                simpleRootView.relayout();
            }
            // The text box is recalculated even when nothing above changed.
            ViewChange.recalcTextBox(shapeObject, PGRenderUtils.getPresentationFromSheet(document2).getMediator().getView(), 2);
            PModelUtil.deReferenceView(simpleRootView, 10, document2.getSysSheet());
            return;
        }
        Document2 document2 = TextControl.getInstance().getTextEditor(doorsSheet, 14).getDocument();
        AttributeSet2 leafAttributes;
        AttributeSet2 paraAttributes;
        if (oldRange != null) {
            Element2 leafElement = ElementUtil.getElement(document2.getSysSheet(), oldRange.getStartParaRow(document2), 1);
            leafAttributes = null;
            if (leafElement != null) {
                leafAttributes = leafElement.getAttributes();
            }
            Element2 paraElement = ElementUtil.getElement(document2.getSysSheet(), oldRange.getStartParaRow(document2), 0);
            paraAttributes = null;
            if (paraElement != null) {
                paraAttributes = paraElement.getAttributes();
            }
        } else {
            leafAttributes = null;
            paraAttributes = null;
        }
        ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet();
        if (paraAttributes != null) {
            // The array is cloned so that the new set does not share it with the source paragraph.
            eSimpleAttributeSet.setAttributes((short[])paraAttributes.getAttributes(document2).clone());
        }
        boolean isTitle = shapeObject.getPlaceHolderType() == 16;
        int styleIndex = ((Presentation)PGRenderUtils.getPresentationFromSheet(document2)).getPStyle().getStyleIndex((isTitle ? "TITLE" : "SLIDE") + String.valueOf(1), mainMaster);
        ((WPStyleManager)document2.getAttributeStyleManager()).setBasedStyle(eSimpleAttributeSet, styleIndex);
        ComposeElement element = (ComposeElement)ElementFactory.createRange(14, document2);
        ((WPDocument)document2).msetParagraphAttributes(element.getStartOffset(document2), 1L, eSimpleAttributeSet);
        if (leafAttributes != null) {
            ESimpleAttributeSet leafSet = new ESimpleAttributeSet(leafAttributes.getAttributes(document2));
            leafSet.removeAttribute((short)-277);
            leafSet.removeAttribute((short)-278);
            ((WPDocument)document2).msetLeafAttributes(element.getStartOffset(document2), 1L, leafSet);
        }
        if (oldRange != null) {
            // The new range keeps the attribute ID of the range it replaces.
            element.setAttrsID(oldRange.getAttrsID(), document2);
        }
        textObject.setEditorType(14);
        // With no existing range there is no view to rebind, so only the editing range is set.
        if (textObject.getRangeForFC() == null) {
            textObject.setEditingRange(element, null);
        } else {
            SimpleRootView simpleRootView = textObject.getViewForPG();
            textObject.setEditingRange(element, simpleRootView);
            Document2 document22 = textObject.getEWord().getDocument();
            if (simpleRootView != null) {
                simpleRootView.setElement(element);
                simpleRootView.setDocument(document22);
                simpleRootView.relayout();
            }
            // Runs before the direction check, so the paper size is always applied. Its result
            // only decides the refresh when the direction is unchanged.
            boolean paperChanged = PUtilities.setPaperSize(document22, shapeObject);
            boolean needsRelayout = true;
            int shapeDirection = TextAttrUtil.getTextDirection(shapeObject.getShareAttLib(), shapeObject.getTextAttRow(), shapeObject.getTextAttLib());
            if (shapeDirection != ((WPStyleManager)document22.getAttributeStyleManager()).getTextDirection(element)) {
                ESimpleAttributeSet directionSet = new ESimpleAttributeSet();
                ((WPStyleManager)document22.getAttributeStyleManager()).setTextDirection(directionSet, shapeDirection);
                ((WPDocument)document22).msetSectionAttributes(element.getStartOffset(document22), 1L, directionSet);
            } else {
                needsRelayout = paperChanged;
            }
            if (needsRelayout && simpleRootView != null) {
                simpleRootView.relayout();
            }
            ViewChange.recalcTextBox(shapeObject, PGRenderUtils.getPresentationFromSheet(document22).getMediator().getView(), 2);
            PModelUtil.deReferenceView(simpleRootView, 10, document22.getSysSheet());
        }
    }

    public static void insertOneSlide(Presentation presentation, int index, boolean applySetPen) {
        MainMaster mainMaster;
        // The current index is captured before insertion, for the undo edit.
        int oldIndex = presentation.getCurrentSlideIndex();
        Slide slide = new Slide();
        presentation.insertSlide(index, slide);
        Slide previousSlide = presentation.getSlide(index - 1);
        // The count is read after inserting, so a count of 1 means the presentation was empty.
        // Layout 0 is used for that case or for position 0; any other position gets layout 2.
        int layoutType = presentation.getSlideCount() != 1 && index != 0 ? 2 : 0;
        if (previousSlide != null) {
            mainMaster = previousSlide.getMaster();
            // For layout 2, a title master on the previous slide is replaced by its pair master.
            if (mainMaster.isTitleMaster() && layoutType != 0) {
                mainMaster = mainMaster.getPairMaster();
            }
        } else {
            // With no previous slide, master 0 is used. For layout 0, its pair master is taken
            // instead when one exists.
            mainMaster = presentation.getMainMaster_2(0);
            if (layoutType == 0 && mainMaster.getPairMaster() != null) {
                mainMaster = mainMaster.getPairMaster();
            }
        }
        slide.setMaster(mainMaster);
        slide.create(index, layoutType, applySetPen);
        presentation.setCurrentSlideIndex(index);
        presentation.fireModelChanged(new ModelEvent(presentation, 103));
        // Undo is recorded only when the outline document's undo flag is set, and only after
        // listeners have seen the change.
        if (presentation.getOutlineDoc().getUndoFlag()) {
            InsertSlideEdit insertSlideEdit = new InsertSlideEdit(presentation, new Slide[]{slide}, oldIndex);
            presentation.getOutlineDoc().fireUndoableEditUpdate(insertSlideEdit);
        }
    }

    public static void insertPGTextBox(ShapeObject shapeObject, EditHandler editHandler, boolean isAdd) {
        TextObject textObject = (TextObject)shapeObject.getDataByPointer();
        SharedAttrLib sharedAttrLib = shapeObject.getShareAttLib();
        int textAttRow = shapeObject.getTextAttRow();
        int textAttLib = shapeObject.getTextAttLib();
        // The three passes run in this order, each working on the array the previous one returned.
        // Only the final array is stored on the shape.
        textAttLib = TextAttrUtil.adjustTextAttLib(sharedAttrLib, textAttRow, textAttLib, true);
        textAttLib = TextAttrUtil.normalizeTextAttLib(sharedAttrLib, textAttRow, textAttLib, true);
        textAttLib = TextAttrUtil.applyTextAttLib(sharedAttrLib, textAttRow, textAttLib, isAdd);
        shapeObject.setTextAttLib(textAttLib);
        PModelUtil.setPGShapeStyle(textObject);
    }

    public static void insertSlides(Presentation presentation, int index, int count, boolean applySetPen) {
        int n3;
        Slide slide = presentation.getSlide(index - 1);
        // Unlike insertOneSlide, every new slide takes the previous slide's master as is, with no
        // title/pair swap.
        MainMaster mainMaster = slide != null ? slide.getMaster() : presentation.getMainMaster_2(0);
        Slide[] slideArray = new Slide[count];
        for (n3 = 0; n3 < count; ++n3) {
            slideArray[n3] = new Slide();
        }
        // n3 is reused here to hold the current index before insertion, for undo.
        n3 = presentation.getCurrentSlideIndex();
        presentation.insertSlide(index, slideArray);
        for (int i = 0; i < count; ++i) {
            slideArray[i].setMaster(mainMaster);
            slideArray[i].create(index, presentation.getSlideCount() == 1 ? 0 : 2, applySetPen);
        }
        presentation.setCurrentSlideIndex(index);
        ModelEvent modelEvent = new ModelEvent(presentation, 103);
        modelEvent.setBasicSlides(slideArray);
        presentation.fireModelChanged(modelEvent);
        if (presentation.getOutlineDoc().getUndoFlag()) {
            InsertSlideEdit insertSlideEdit = new InsertSlideEdit(presentation, slideArray, n3);
            presentation.getOutlineDoc().fireUndoableEditUpdate(insertSlideEdit);
        }
    }

    public static boolean isAllExpand(Document2 document2) {
        // An empty document counts as fully expanded. The first collapsed paragraph returns false.
        int count = document2.getParagraphCount0(0L);
        for (int i = 0; i < count; ++i) {
            AttributeSet2 attributeSet = document2.getParagraph0(0L, i).getAttributes();
            if (!((WPStyleManager)document2.getAttributeStyleManager()).isParaCollapse(attributeSet)) continue;
            return false;
        }
        return true;
    }

    public static boolean isEditingEword(Document2 document2) {
        int contentType = document2.getContentType();
        // Type 8 is answered through the outline pane and type 11 through the note pane. Either
        // counts as editing when that pane has focus or is the current focus view (1 or 3).
        if (contentType == 8) {
            PresentationView presentationView = ((Presentation)PGRenderUtils.getPresentationFromSheet(document2)).getPresentationView();
            return presentationView.getOutlinePane().hasFocus() || presentationView.getCurrentFocusView() == 1;
        }
        if (contentType == 11) {
            PresentationView presentationView = ((Presentation)PGRenderUtils.getPresentationFromSheet(document2)).getPresentationView();
            return presentationView.getNotePane().hasFocus() || presentationView.getCurrentFocusView() == 3;
        }
        // Any other content type asks its text editor. With no text object, nothing is being
        // edited.
        SimpleTextView simpleTextView = TextControl.getInstance().getTextEditor(document2.getAuxSheet(), contentType);
        if (simpleTextView.getTextObject() != null) {
            return simpleTextView.getTextObject().isEditing();
        }
        return false;
    }

	/**
	 * Copies only the click and move actions, field types 1 to 4, a positive target and a
	 * non-negative source from attrs into specialAttributes; anything else is left unset.
	 */
	private static void leaveSpecialAttributes(WPStyleManager wPStyleManager,
			ESimpleAttributeSet specialAttributes, AttributeSet2 attrs) {
		ActionInfo actionInfo = wPStyleManager.getClickActionInfo(attrs);
		if (actionInfo != null) {
			wPStyleManager.setClickActionInfo(specialAttributes, actionInfo);
		}
		actionInfo = wPStyleManager.getMoveActionInfo(attrs);
		if (actionInfo != null) {
			wPStyleManager.setMoveActionInfo(specialAttributes, actionInfo);
		}
		int value = wPStyleManager.getPGFieldType(attrs);
		if (value >= 1 && value <= 4) {
			wPStyleManager.setPGFieldType(specialAttributes, value);
		}

		value = wPStyleManager.getTarget(attrs);
		if (value > 0) {
			wPStyleManager.setTarget(specialAttributes, value);
		}

		value = wPStyleManager.getSource(attrs);
		if (value > -1) {
			wPStyleManager.setSource(specialAttributes, value);
		}
	}

	/**
	 * 移动选中的幻灯片
	 * 
	 * @param pgModel
	 *            当前文档
	 * @param sels
	 *            选中的区域多区域可不连续
	 * @param pos
	 *            移动的目标位置
	 * */
	public static void moveSlide(final Presentation pgModel, final int[] sels, final int pos) {
		SimpleTextView ppView = pgModel.getPresentationView().getOutlinePane();
		if (ppView == null)
			return;
		ppView.stopViewEvent();
		// Sorted copy so the caller's array is not reordered; the removal loop below depends on
		// ascending order.
		int[] selections = sels.clone();
		Arrays.sort(selections);
		ppView.initActiveCompoundEdit();
		Document2 doc = ppView.getDocument();
		PgTextUtils.unlinkOutlineSync(pgModel);
		long[] rang = new long[2];
		PasteLinkFlags.setInitialized(true);
		ClipItem[] buf = new ClipItem[selections.length];
		// 选中 范围
		for (int i = selections.length - 1; i >= 0; i--) {
			PgTextUtils.getSectionBounds(doc, selections[i], rang);
			ClipItem cb = ClipboardHelper.newItem();
			PModelUtil2.mcopy(doc, rang[0], rang[1], cb);
			buf[i] = cb;
			long len = rang[1] - rang[0];
			((WPDocument) doc).mremove(rang[0], len);
		}
		// Bounds are taken after the removals, so pos indexes the shortened document.
		PgTextUtils.getSectionBounds(doc, pos, rang);
		long fromPos = rang[0];
		// A pos one past the last slide means append, so the end of the last section is used
		// instead of its start.
		if (pos == PgTextUtils.countTopLevelParagraphs(doc)) {
			fromPos = rang[1];
		}
		// Pasting in reverse at the same offset pushes earlier items forward, so the slides keep
		// their sorted order.
		for (int i = selections.length - 1; i >= 0; i--) {
			PModelUtil2.mpaste(doc, fromPos, buf[i]);
		}
		// 开始修改原来位置处文档
		adjustSlideDoc(pos - 1, pgModel);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(pgModel, pos - 1, false));
		}
		// 修改后的位置
		for (int i = 0; i <= selections.length; i++) {
			adjustSlideDoc(pos + i, pgModel);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(pgModel, pos + i, false));
			}
		}

		PgTextUtils.linkOutlineSync(pgModel);
		ppView.startViewEvent();
		PUtilities.instantSaveTextObject(pgModel.getAuxSheet());
		PasteLinkFlags.setInitialized(false);
	}

	/**
	 * Rebinds pasted paragraph and run attributes to styles copied into this document's shared
	 * library. Types 0 recurse into children, 3 are paragraphs, 4 are runs, and other types are
	 * skipped.
	 */
	public static void pasteParaStyleForPG(Document2 doc, Element2[] paras, ContentHolder contentHolder, long pos) {
		WPClipItemInfo info = (WPClipItemInfo) contentHolder;
		if (paras == null)
			return;
		DoorsWorkbook clipBinder = info.getClipBinder();
		if (clipBinder == null)
			return;
		SharedAttrLib sharedLib = doc.getSysSheet().getParent().getSharedAttrLib();
		STAttrStyleManager manager = (WPStyleManager) doc.getAttributeStyleManager();
		ArrayList<Integer> styleListOld = info.getBasedStyleList();
		ArrayList<Integer> stylecolList = info.getStylecolList();
		ArrayList<Integer> styleListNew = new ArrayList<>();
		ArrayList<Integer> indexList = info.getStyleListIndex();
		ArrayList<Integer> newindexList = info.getStyleListNewIndex();
		if (styleListOld != null && stylecolList != null) {
			// styleListNew is built in stylecolList order but read below by styleListOld index, so
			// the two lists must line up entry for entry.
			int count = stylecolList.size();
			for (int i = 0; i < count; i++) {
				int id = stylecolList.get(i).intValue();
				int paraStyleId = sharedLib.removeAttr(268435469,
						SharedAttrLib.copyAttr(clipBinder.getSharedAttrLib(), sharedLib, 268435469, id, 0x20000000),
						-328);
				if (newindexList != null && newindexList.size() > 0) {
					short[] attrs = sharedLib.getAttrs(268435469, paraStyleId);

					if (AttributeUtil.hasAttr(attrs, -54) || AttributeUtil.hasAttr(attrs, -10)) {
						int thislevel = 0;
						if (AttributeUtil.hasAttr(attrs, -328)) {
							thislevel = ShortTableSearch.findValue(attrs, -328);
						}
						int thisStyleId = ShortTableSearch.findValue(attrs, -10);
						if (thisStyleId >= 0) {
							int ii = indexList.indexOf(thisStyleId);
							if (ii >= 0) {
								int newLisstId = newindexList.get(ii);
								// The list id is remapped through indexList to newindexList;
								// apptype 0 and 2 use different handlers, and any other apptype
								// drops the list.
								if (info.getApptype() == 0) {
									thisStyleId = PListHandler.pasteStyleForWP(doc, newLisstId, info, pos, thislevel);
								} else if (info.getApptype() == 2) {
									thisStyleId = ListHandler.pasteStyle(doc, newLisstId, info, pos, -1);
								} else {
									thisStyleId = -1;
								}
							} else {
								thisStyleId = -1;
							}
						} else {
							thisStyleId = -1;
						}
						// A resolved list style sets -10 and clears -54 to 0; otherwise both are
						// removed so no stale list reference remains.
						if (thisStyleId >= 0) {
							paraStyleId = sharedLib.setAttr(268435469,
									sharedLib.setAttr(268435469, paraStyleId, -10, thisStyleId),
									-54, 0);
						} else {
							paraStyleId = sharedLib.removeAttr(268435469,
									sharedLib.removeAttr(268435469, paraStyleId, -10),
									-54);
						}
					}
				}
				styleListNew.add(paraStyleId);
			}
			// Base index for the level styles, replaced by the current main master's "SLIDE0"
			// style when drawing is enabled.
			int SLIDEx = 27;
			if (PGRenderUtils.drawingEnabled) {
				Presentation pModel = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
				SLIDEx = pModel.getPStyle().getStyleIndex("SLIDE" + String.valueOf(0),
						pModel.getCurMainMaster());
			}

			// raw paragraph style attributes of the last handled paragraph, reused by its text runs
			short[] attrPara = null;

			short[] attrs;
			for (int i = 0; i < paras.length; i++) {
				byte type = paras[i].getType(doc);
				if (type == 0) {
					pasteParaStyleForPG(doc, ParagraphUtil.getParagraphs(doc, paras[i]), info, pos);
					continue;
				} else if (type == 3) {
					int ii = styleListOld.indexOf(manager.getBasedStyle(paras[i]));
					if (ii < 0)
						continue;
					int styleId = styleListNew.get(ii).intValue();
					if (styleId < 0)
						continue;

					attrPara = sharedLib.getAttrs(268435469, styleId);
					if (attrPara == null)
						continue;
					short[] paraAttrs = SolidLinkUtils.filterAltTriangleList(attrPara, doc.getContentType());
					paraAttrs = AttributeUtil.removeAttr(paraAttrs, -307);
					if (paras[i].getAttributes().getAttributes(doc) == null)
						continue;
					if (info.getApptype() != 2) {
						if (AttributeUtil.hasAttr(paraAttrs, -54)
								|| AttributeUtil.hasAttr(paraAttrs, -10)) {
							attrs = paras[i].getAttributes(doc);

							int extendstyle = ShortTableSearch.findValue(attrs, -54);
							if (extendstyle > 0) {
								attrs = AttributeUtil.setAttr(attrs, -10,
										ShortTableSearch.findValue(paraAttrs, -10));
								attrs = AttributeUtil.setAttr(attrs, -54, 0);
								paras[i].setAttrsID(doc.getSharedAttrLib().addAttrs(attrs, 268435469), doc);
							}

						}
					}
					paraAttrs = manager.addAttrToShortArray(paraAttrs, paras[i].getAttributes());
					int newAttrId = doc.getSharedAttrLib().addAttrs(paraAttrs, 268435469);
					if (info.getApptype() == 0) {
						newAttrId = doc.getSharedAttrLib().removeAttr(268435469, newAttrId, -307);
					}
					if (PGRenderUtils.drawingEnabled) {
						int ttt = manager.getStyleID(attrPara);
						// Style ids 2 to 9 map to SLIDEx + 1 to SLIDEx + 8; for example id 4 with
						// the default base gives 27 + 3 = 30. Any other id maps to SLIDEx.
						switch (ttt) {
						case 2:
							newAttrId = doc.getSharedAttrLib().setAttr(268435469, newAttrId, -307, SLIDEx + 1);
							break;
						case 3:
							newAttrId = doc.getSharedAttrLib().setAttr(268435469, newAttrId, -307, SLIDEx + 2);
							break;
						case 4:
							newAttrId = doc.getSharedAttrLib().setAttr(268435469, newAttrId, -307, SLIDEx + 3);
							break;
						case 5:
							newAttrId = doc.getSharedAttrLib().setAttr(268435469, newAttrId, -307, SLIDEx + 4);
							break;
						case 6:
							newAttrId = doc.getSharedAttrLib().setAttr(268435469, newAttrId, -307, SLIDEx + 5);
							break;
						case 7:
							newAttrId = doc.getSharedAttrLib().setAttr(268435469, newAttrId, -307, SLIDEx + 6);
							break;
						case 8:
							newAttrId = doc.getSharedAttrLib().setAttr(268435469, newAttrId, -307, SLIDEx + 7);
							break;
						case 9:
							newAttrId = doc.getSharedAttrLib().setAttr(268435469, newAttrId, -307, SLIDEx + 8);
							break;
						default:
							newAttrId = doc.getSharedAttrLib().setAttr(268435469, newAttrId, -307, SLIDEx);
							break;
						}
					}

					paras[i].setAttrsID(newAttrId, doc);
				} else if (type == 4) {
					attrs = paras[i].getAttributes().getAttributes(doc);
					// No paragraph style to inherit: the run only loses -307, and a negative id
					// from the removal is replaced by fresh empty run attributes.
					if (attrPara == null) {
						if (attrs == null) {
							continue;
						}
						if (AttributeUtil.hasAttr(attrs, -307)) {
							int attr = doc.getSharedAttrLib().removeAttr(268435470,
									paras[i].getAttrsID(), -307);
							if (attr < 0) {
								attr = manager.createElementAttrs(-1, 268435470);
							}
							paras[i].setAttrsID(attr, doc);
							manager.resetAttrMemory();
						}
						continue;
					}
					if (attrs == null)
						continue;
					boolean hasAscii = AttributeUtil.hasAttr(attrs, -303);
					boolean hasDBCS = AttributeUtil.hasAttr(attrs, -7);
					if (info.getApptype() == 0) {
						int paraStyle = manager.getBasedStyle(paras[i]);
						if (paraStyle >= 0) {
							int ii = styleListOld.indexOf(paraStyle);
							if (ii >= 0) {
								int styleId = styleListNew.get(ii).intValue();
								if (styleId >= 0) {
									short[] atttemp = sharedLib.getAttrs(268435469, styleId);
									int ttt1 = manager.getStyleID(atttemp);
									// Runs under styles 85 or 86 that carry 32728 keep their own
									// attributes here.
									if (ttt1 != 85 && ttt1 != 86
											|| !AttributeUtil.hasAttr(paras[i].getAttributes(doc), 32728)) {
										atttemp = SolidLinkUtils.filterTriangleList(atttemp, doc.getContentType());
										atttemp = manager.addAttrToShortArray(atttemp, paras[i].getAttributes());
										int id = doc.getSharedAttrLib().addAttrs(atttemp, 268435470);
										paras[i].setAttrsID(id, doc);
										manager.resetAttrMemory();
									}
								}
							}
						}
					}
					attrs = manager.addAttrToShortArray(//
							AttributeUtil.removeAttr(SolidLinkUtils.filterTriangleList(attrPara, doc.getContentType()),
									-307),
							paras[i].getAttributes());
					int attr = doc.getSharedAttrLib().addAttrs(attrs, 268435470);

					int globleLevel = doc.getSharedAttrLib().removeAttr(268435470, attr, -307);
					int attr1 = doc.getSharedAttrLib().removeAttr(268435470, globleLevel, 16040);
					// Keeps only the font kind the run already had: with -303 the merged -7 is
					// dropped, otherwise with -7 the merged -303 is dropped.
					if (hasAscii) {
						attr1 = doc.getSharedAttrLib().removeAttr(268435470, attr1, -7);
					} else if (hasDBCS)
						attr1 = doc.getSharedAttrLib().removeAttr(268435470, attr1, -303);
					if (attr1 < 0) {
						attr1 = manager.createElementAttrs(-1, 268435470);
					}
					paras[i].setAttrsID(attr1, doc);
				} else {
					continue;
				}
				manager.resetAttrMemory();
			}
		}
	}

	/**
	 * Returns the collected undo edit only when this call opened the collection; with
	 * neverStopCollect the caller owns it and null is returned.
	 */
	public static UndoEdit2 presentTextAdded(ShapeObject shape, Presentation pgModel, int slideIdx, int mode,
			boolean neverStopCollect) {
		SimpleTextView ppView = pgModel.getPresentationView().getOutlinePane();
		UndoManager undoMgr = ppView.getUndoManager();
		if (!neverStopCollect) {
			undoMgr.startCollectEdit(2);
		}
		ppView.stopViewEvent();
		PgTextUtils.unlinkOutlineSync(pgModel);
		TextObject txtObj = (TextObject) shape.getDataByPointer();
		long[] r = new long[2];
		long sectionStart;
		Document2 doc = pgModel.getOutlineDoc();
		PgTextUtils.getSectionBounds(doc, slideIdx, r);
		doc.getUndoFlag();
		if (mode == 0) {
			// 文本行进入PG的文本情况单独处理，直接从对象中将文本取出，插入到大纲视图中
			if (txtObj.getEditorType() == 14) {
				ComposeElement oldRange = txtObj.getRange();
				ClipItem cb = ClipboardHelper.newItem();
				Document2 tDoc = TextControl.getInstance()
						.getTextEditor(pgModel.getAuxSheet(), txtObj.getEditorType()).getDocument();
				long len = oldRange.getLength(tDoc);
				if (len > 1) {
					tDoc.copy(oldRange.getStartOffset(tDoc), len, cb);
					doc.paste(r[0], cb);
					((WPDocument) tDoc).mremove(oldRange.getStartOffset(tDoc), len - 1);
					((WPDocument) doc).mremove(r[0] + len - 1, 1);
				} else {
					Element2 leaf = doc.getLeaf(r[0]);
					long pos = oldRange.getStartOffset(tDoc);
					Element2 tleaf = tDoc.getLeaf(pos);
					leaf.setAttrsID(tleaf.getAttrsID(), doc);

					Element2 para = doc.getParagraph(r[0]);
					tleaf = tDoc.getParagraph(pos);
					para.setAttrsID(tleaf.getAttrsID(), doc);
				}
				txtObj.setEditorType(10);
				txtObj.setEditingRange((ComposeElement) doc.getSection(r[0]), null);
			}
		} else {
			boolean atEnd;
			int oldRow;
			boolean isFirst;
			// Mode 1 inserts after the slide's first paragraph; any other mode inserts at the
			// section end.
			if (mode == 1) {
				sectionStart = doc.getParagraph(r[0]).getEndOffset(doc);
				oldRow = 0;
				isFirst = false;
				atEnd = false;
			} else {
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new InitRangeEdit(shape, true));
				}
				sectionStart = r[1];
				ComposeElement ele = (ComposeElement) doc.getSection(sectionStart);
				// atEnd is true when the section is the last content in the document.
				atEnd = sectionStart == doc.getLength(0L); // 是否在最后插入
				isFirst = false;
				Element2 firstPara = doc.getParagraph(sectionStart - 1);
				// A paragraph with level above 0 before the insert point shifts the new section
				// one index further, using +2 instead of +1.
				if (((WPStyleManager) doc.getAttributeStyleManager()).getParaLevel(firstPara) > 0) {
					isFirst = true;
				}
				oldRow = ele.getEndParaRow(doc);
			}
			if (txtObj.getEditorType() == 14) {
				ComposeElement oldelement = txtObj.getRange();
				Document2 tDoc = TextControl.getInstance()
						.getTextEditor(pgModel.getAuxSheet(), txtObj.getEditorType()).getDocument();
				long tlen = oldelement.getLength(tDoc);
				// A length of 1 is only the paragraph mark, so nothing is inserted and the edit is
				// closed early.
				if (tlen == 1) {
					ppView.startViewEvent();
					PgTextUtils.linkOutlineSync(pgModel);
					if (!neverStopCollect) {
						undoMgr.endCollectEdit(2);
					}
					return null;
				}

				ClipItem cb = ClipboardHelper.newItem();
				tDoc.copy(oldelement.getStartOffset(tDoc), tlen, cb);
				// Turned off only around this paste and restored straight after.
				PModelUtil.needPasteAdjust = false;
				doc.paste(sectionStart, cb);
				PModelUtil.needPasteAdjust = true;
				cb.dispose();
				((WPDocument) tDoc).mremove(oldelement.getStartOffset(tDoc), tlen - 1);// 删除多余插入的一个段落。
				if (mode == 2) {
					ComposeElement newly = (ComposeElement) doc.getSection(sectionStart);
					int endrow = newly.getEndParaRow(doc);
					Element2 newCompose = null;
					if (atEnd) {
						// Splits the rows between the old and new sections. For example, with
						// startrow 10, endrow 15 and oldRow 12, the existing section starts at 13
						// and the new one covers rows 10 to 13.
						newly.setEndParaRow(oldRow);
						newCompose = ElementFactory.createRangeElement(doc // @param document
								, txtObj.getRange().getAttributes() // @param attrs
								, oldRow // @param startRow
								, endrow); // @param endRow
					} else {
						int startrow = newly.getStartParaRow(doc);
						newly.setStartParaRow(endrow - oldRow + startrow);
						newCompose = ElementFactory.createRangeElement(doc // @param document
								, txtObj.getRange().getAttributes() // @param attrs
								, startrow // @param startRow
								, endrow - oldRow + startrow); // @param endRow
					}
					ComposeElement newElement = (ComposeElement) newCompose;
					int pos = getElemIndex(pgModel, slideIdx);
					if (isFirst)
						pos = pos + 2;
					else
						pos = pos + 1;

					ElementUtil.replaceElements(doc, doc.getSysSheet(), pgModel.getOutlineRow(), pos, 0,
							new Element2[] { newElement });

					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new InsertSectionEdit(pgModel, newElement, pos));
					}
				} else {
					updateComposeElement(doc);
				}
				txtObj.setEditorType(10);
				txtObj.setEditingRange((ComposeElement) doc.getSection(sectionStart), null);
				txtObj.setPgDefaultRange(oldelement);

			}
			// The last slide has no successor to adjust; otherwise the following slide is adjusted
			// and the undo edit covers both indices.
			if (slideIdx == pgModel.getSlideCount() - 1) {
				adjustSlideDoc(slideIdx, pgModel);
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(pgModel, slideIdx, false));
				}
			} else {
				adjustSlideDoc(slideIdx + 1, pgModel);
				if (doc.getUndoFlag()) {
					int[] tempR = new int[2];
					tempR[0] = slideIdx;
					tempR[1] = slideIdx + 1;
					doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(pgModel, tempR, false));
				}
			}
		}
		PUtilities.setPaperSize(doc, shape);
		ppView.startViewEvent();
		PgTextUtils.linkOutlineSync(pgModel);
		if (!neverStopCollect) {
			return undoMgr.endCollectEdit(2);
		}
		return null;
	}

  /**
   * 在多媒体文档中处理母版页域
   *
   * @param doc    多媒体文档模型
   * @param slide  当前处理的母版页或者幻灯片或者备注，用于获取页号和文档的设置的多媒体模板
   * @param off    插入域的偏移位置
   * @param type   域的类型
   * @return 一个长整型值，表示返回插入后文档的偏移位置
   */
  public static long processFCMasterField(Document2 doc, BasicSlide slide, long off, int type) {
    Element2 elem = doc.getLeaf(off);
    String text;
    //首先判断是否为母版，如果是母版，就处理占位符替换文本
    if (slide.isMaster()) {
      switch (type) {
        case 1:
          text = HeaderFooterStrings.footerText;
          break;
        case 3:
          text = "<#>";
          break;
        case 4:
          text = HeaderFooterStrings.headerText;
          break;
        default:
          text = HeaderFooterStrings.dateText;
          break;
      }
    } else {
      //如果是备注页，页脚、页眉和日期取自它的母版的设置
      if (slide.getModelType() == 5) {
        NotePage np = (NotePage) slide;
        switch (type) {
          case 1:
            if (np.getMaster() != null && np.getMaster().isShowFooter()) {
              text = np.getMaster().getFooterContent();
            } else {
              text = " ";
            }
            break;
          case 3:
            // The page number is the presentation's starting number plus getCol, so starting
            // number 1 and col 2 give "3".
            text = String.valueOf(slide.getParent().getNumberFrom() + slide.getCol());
            break;
          case 4:
            if (np.getMaster() != null && np.getMaster().isShowHeader()) {
              text = np.getMaster().getHeaderContent();
            } else {
              text = " ";
            }
            break;
          default:
            if (np.getMaster() != null && np.getMaster().isShowDateTime()) {
              text = np.getMaster().getDateTimeString();
            } else {
              text = " ";
            }
            break;
        }
      }
      //其他页取自它本身的设置
      else {
        switch (type) {
          case 1:
            text = slide.getFooterContent();
            break;
          case 3:
            text = String.valueOf(slide.getParent().getNumberFrom() + slide.getCol());
            break;
          case 4:
            text = slide.getHeaderContent();
            break;
          default:
            text = slide.getDateTimeString();
            break;
        }
      }
    }
    // The inserted text is never empty, so the returned offset is always past at least one
    // character. For example, footer "Conf" at off 10 returns 14, and a null footer returns 11.
    if (text == null) {
      text = " ";
    } else if (text.length() == 0) {
      text = " ";
    }
    doc.insertString(off, text, elem.getAttributes());
    off += text.length();

    return off;

  }

  /**
   * 移除大纲文档里的某个占位符
   *
   * @param p  演示文档
   * @param so 占位符形状对象
   * @return UndoableEdit
   */
  public static UndoEdit2 removeOutlineBody(Presentation p, ShapeObject so) {
    if (p == null || so == null) {
      return null;
    }
    TextObject to;
    if (so.getDataByPointer() instanceof TextObject) {
      to = (TextObject) so.getDataByPointer();
    } else {
      return null;
    }
    if (to.getEditorType() == 14) {
      return null;
    }
    SimpleTextView view = p.getPresentationView().getOutlinePane();
    view.stopViewEvent();
    ComposeElement ce;
    long st, en;
    UndoManager undoManager = view.getUndoManager();
    // Collection level 2 is closed by the endCollectEdit at the end. The early returns above
    // happen before it is opened.
    undoManager.startCollectEdit(2);
    ce = to.getRange();
    PModelUtil.initRange(p.getAuxSheet(), so, ((Slide) so.getParent()).getMaster());
    Document2 doc = p.getOutlineDoc();
    st = ce.getStartOffset(doc);
    en = ce.getEndOffset(doc);

    ClipItem cd = ClipboardHelper.newItem();
    // The outline text must be copied before mremove deletes it from the outline document.
    doc.copy(st, en - st, cd);
    Document2 diagram = to.getEWord().getDocument();
    ce = to.getRange();

    diagram.paste(ce.getStartOffset(diagram), cd);
    cd.dispose();
    diagram.remove(ce.getEndOffset(diagram) - 2, 1);
    ViewChange.doLayout(so, p.getMediator().getView());
    ((WPDocument) doc).mremove(st, en - st);
    if (doc.getUndoFlag()) {
      doc.fireUndoableEditUpdate(new InitRangeEdit(so, false));
    }
    p.getPresentationView().getOutlinePane().startViewEvent();
    return undoManager.endCollectEdit(2);
  }

  /**
   * 去掉大纲文档中的特殊属性，因为我们粘贴的文本在大纲文档里面我们不管它们原先是什么属性，都要设置为与在占位符内部输入的文本一样
   *
   * @param attrs 给出的属性表
   */
  private static void removeSpecialAttributes(ESimpleAttributeSet attrs) {
    attrs.removeAttribute(-328);
    attrs.removeAttribute(-272);

    attrs.removeAttribute(-329);
    attrs.removeAttribute(32726);
    attrs.removeAttribute(32727);

    attrs.removeAttribute(-277);

    attrs.removeAttribute(127);
    attrs.removeAttribute(111);
    attrs.removeAttribute(110);
    attrs.removeAttribute(-275);
    attrs.removeAttribute(-274);
    attrs.removeAttribute(-278);
    attrs.removeAttribute(152);
    attrs.removeAttribute(-282);
    attrs.removeAttribute(16369);
    attrs.removeAttribute(16370);

    attrs.removeAttribute(-141);
    attrs.removeAttribute(-487);
    attrs.removeAttribute(-488);

    attrs.removeAttribute(-489);
  }

  /**
   * 用文本替换占位符里的页眉、日期、页脚、幻灯片号域。
   *
   * @param doc   文档。
   * @param range 占位符里的范围。
   * @param text  用于替换域的文本，按域的类型依次排列，如果为空的话，表示只删除域。
   * @return true 表示发生了替换，false 表示没有发生替换。
   */
  public static boolean replaceHeaderFooter(Document2 doc, ComposeElement range, String[] text) {
    try {
      long start = range.getStartOffset(doc);
      long endOffset;
      boolean replaced = false;
      long temp;
      WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();

      ElementCursor cursor;
      ElementCursor cursorCopy = cursor = doc.getParagraphPath(start);
      for (; cursor != null; ) {

        Element2 field;
        long len;
        Element2 elem = cursor.getCurrent();

        long realEnd = endOffset = elem.getEndOffset(doc);
        start = elem.getStartOffset(doc);
        // The scan walks each paragraph from its end back to its start, so inserts and removals at
        // or after temp never shift the offsets still to be visited.
        while (endOffset > start) {
          if ((field = doc.getLeaf(endOffset - 1)) == null) {
            endOffset = doc.getLeafStartOffset(endOffset - 1);
            continue;
          }

          int fieldType = styleManager.getPGFieldType(field.getAttributes());
          len = field.getLength(doc);
          temp = doc.getLeafStartOffset(endOffset - 1);
          if (fieldType >= 1 && fieldType <= 4) {
            // Only a field ending exactly at the paragraph end is shortened by one, so the
            // paragraph mark stays; a one-character field there drops to zero and is left alone.
            if (temp + len == realEnd) {
              // 段落里的最后一个元素不删除
              len = len - 1;
            }
            if (len > 0) {
              // text is indexed by field type minus one, so it needs at least four entries
              // whenever fields of types 1 to 4 can occur.
              String insert = text[fieldType - 1];
              if (insert != null && insert.length() != 0) {
                // Inserting right after the field, with the field's own attributes, before
                // removing it keeps the new text in that position and format. A null or empty
                // entry only deletes the field.
                doc.insertString(temp + len, insert, field.getAttributes());
              }
              doc.remove(temp, len);
              replaced = true;
            }
          }
          endOffset = temp;
        }
        if (elem.getEndOffset(doc) >= range.getEndOffset(doc)) {
          break;
        }
        cursor = cursor.next();
        if (cursor != null) {
          cursorCopy = cursor;
        }
      }
      ElementCursor.recycle(cursorCopy);
      return replaced;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

  }

  /**
   * 分割占位符
   *
   * @param doc    文档。
   * @param offset 分割处的偏移。
   */
  public static void secedeDoBody(Document2 doc, long offset) {
    Presentation p = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
    // 执行撤销记录
    ArrayList trackerState = doc.getTrackerState();
    // This runs only when the tracker holds exactly one Integer entry. Clearing it makes the edits
    // fire once.
    if (trackerState != null && trackerState.size() == 1) {
      ComposeElement ec = (ComposeElement) doc.getSection(offset);
      int col = PModelUtil.getElemCol(p, ec);

      doc.fireUndoableEditUpdate(new InsertSectionEdit(p, ec, col));

      doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(p, ((Integer) trackerState.get(0)).intValue(),
        false));
      trackerState.clear();
      doc.fireUndoableEditUpdate(new StopEdit(p.getMediator()));
    }
  }

  /**
   * 让文本全部展开，主要是处理段落属性中折叠标识。
   *
   * @param doc    要设置的文本。
   * @param expand 设置到段落折叠属性上的值。
   */
  public static void setAllExpand(Document2 doc, boolean expand) {
    long off = 0;
    long areaEndOffset = doc.getAreaEndOffset(0L);

    ESimpleAttributeSet attrs = new ESimpleAttributeSet();
    SharedAttrLib lib = ElementUtil.getAttrLib(doc);
    int sheetID = doc.getSysSheet().getID();

    WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
    sm.setParaCollapse(attrs, expand);

    while (off < areaEndOffset) {
      Element2 elem = doc.getParagraph(off);
      if (elem == null) {
        break;
      }

      // The shared library is told about the outgoing attribute ID before setAttrsID and about the
      // new one after, so keep this order around the replacement.
      lib.updateAttrRef(-1, -1, -1, 268435469, elem.getAttrsID(), sheetID);

      int attr = sm.addAttrToElement(elem, null, attrs);
      elem.setAttrsID(attr, doc);

      lib.updateAttrRef(-1, -1, -1, 268435469, attr, sheetID);

      // Each pass moves to the paragraph end. A null paragraph ends the loop early.
      off = elem.getEndOffset(doc);
      sm.resetAttrMemory();
    }

    // 发送特殊更新事件
    WPDocument d = (WPDocument) doc;
    d.fireChangedUpdate(d.createSpecialEvent(doc, 0L, areaEndOffset - 0L, 32, 0));
  }

  /**
   * 设置大纲缩进
   *
   * @param shape     文本框形状对象。
   * @param bodyIndex 文本缩进级别。
   * @return 撤销类
   */
  public static UndoEdit2 setBodyIndex(ShapeObject shape, int bodyIndex) {
    if (shape == null || shape.getObjectType() != 7) {
      return null;
    }
    TextObject to = (TextObject) shape.getDataByPointer();
    ComposeElement ce = to.getRange();
    SimpleTextView ew;
    // Editor type 10 takes its document and undo manager from the outline pane rather than its own
    // editor.
    if (to.getEditorType() == 10) {
      PresentationView pv = ((Presentation) PGRenderUtils.getPresentationOf(shape.getCellObjectSheet())).getPresentationView();
      ew = pv.getOutlinePane();
    } else {
      ew = to.getEWord();
    }

    Document2 doc = ew.getDocument();
    UndoManager undoManager = ew.getUndoManager();
    undoManager.startCollectEdit(2);
    ESimpleAttributeSet as = new ESimpleAttributeSet();
    WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
    sm.setParaBodyIndex(as, bodyIndex);
    ((WPDocument) doc).msetSectionAttributes(ce.getStartOffset(doc), 1, as);

    return undoManager.endCollectEdit(2);
  }

  /**
   * 设置格式刷。
   *
   * @param widget     要设置格式的控件。
   * @param brushFormat  格式刷里的格式。
   * @param start      起始偏移。
   * @param end        终止偏移。
   */
  public static void setDocFormatPainter(
    SimpleTextView widget,
    AttributeSet2[][] brushFormat,
    long start,
    long end) {

    if (brushFormat == null) {
      return;
    }
    Document2 doc = widget.getDocument();
    // 如果不同模板间复制格式,转换共享属性.
    Document2 leader = TextStyleControl.getCurrentDocument();
    if (leader != null && leader.getSysSheet() != null
      && leader.getSysSheet().getParent() != doc.getSysSheet().getParent()) {
      SharedAttrLib src = leader.getSysSheet().getParent().getSharedAttrLib();
      SharedAttrLib dst = doc.getSysSheet().getParent().getSharedAttrLib();

      // The caller's brushFormat rows are replaced in place with sets converted to the destination
      // shared attribute library.
      for (int i = 0; i < brushFormat.length; i++) {
        if (brushFormat[i] == null) {
          continue;
        }
        if (brushFormat[i][0] != null) {
          short[] attrs = dst.createAttrs(268435470,
            SharedAttrLib.convertAttrValue(src, dst, 268435470,
              src.getAttrValue(brushFormat[i][0].getAttributes(null), 268435470),
              leader.getSysSheet().getID(), doc.getSysSheet().getID()));
          brushFormat[i][0] = new ESimpleAttributeSet(attrs);
        }
        if (brushFormat[i][1] != null) {
          short[] attrs = dst.createAttrs(268435469,
            SharedAttrLib.convertAttrValue(src, dst, 268435469,
              src.getAttrValue(brushFormat[i][1].getAttributes(null), 268435469),
              leader.getSysSheet().getID(), doc.getSysSheet().getID()));
          brushFormat[i][1] = new ESimpleAttributeSet(attrs);
        }
      }
    }

    // 初始化相关的数据
    WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
    ESimpleAttributeSet as;
    Element2 elem = doc.getParagraph(start);

    boolean changeUndoName = false;
    if (doc.getContentType() == 10
      && styleManager.getParaLevel(elem.getAttributes()) == 0) {
      changeUndoName = true;
    }

    // 记录最小段落设置等级
    int minIndex = 0;
    // brushFormat must have at least nine rows, one per level. Row [0] holds character attributes
    // and row [1] paragraph attributes. If every row is null, minIndex is 0.
    for (; minIndex < 9; minIndex++) {
      if (brushFormat[minIndex] != null) {
        break;
      }
    }
    if (minIndex >= 9) {
      minIndex = 0;
    }

    // 记录段落结束的位置
    long endOffset = doc.getAreaEndOffset(start);

    int levelDiff;
    int index;
    AttributeSet2[] format;
    int minLevel = getLowestLevel(doc, start, end);
    ESimpleAttributeSet clearAttrs = new ESimpleAttributeSet(new short[]{-9, 0, 0});
    // 循环段落属性
    for (long paraStart = start; paraStart <= end && paraStart < endOffset;
         paraStart = elem.getEndOffset(doc)) {
      elem = doc.getParagraph(paraStart);
      if (elem == null) {
        break;
      }
      levelDiff = styleManager.getParaLevel(elem.getAttributes());
      if (doc.getContentType() == 8) {
        if (levelDiff < minIndex) {
          levelDiff = minIndex;
        }
      } else {
        // Levels are taken relative to the lowest level in the selection. For example, with lowest
        // level 2 and minIndex 1, a level 3 paragraph maps to row 2.
        levelDiff = levelDiff - minLevel + minIndex;
      }
      if (levelDiff >= 9) {
        index = 8;
      } else if (levelDiff < 0) {
        index = 0;
      } else {
        index = levelDiff;
      }
      format = brushFormat[index];
      if (format == null) {
        // A missing row falls back to the nearest lower level, but no lower than minIndex.
        for (; index >= minIndex; index--) {
          format = brushFormat[index];
          if (format != null) {
            break;
          }
        }
      }
      if (format != null) {
        // 整段都复制段落属性
        if ((end >= elem.getEndOffset(doc) || start <= elem.getStartOffset(doc)
          && end >= elem.getEndOffset(doc) - 1 || start == end) && format[1] != null) {
          as = new ESimpleAttributeSet((short[]) format[1].getAttributes(doc)
            .clone());
          styleManager.setBasedStyle(as, styleManager.getBasedStyle(elem.getAttributes()));
          doc.setParagraphAttributes(elem.getStartOffset(doc), 1, as);
        }

        // 循环段落中的字符属性
        long off;
        for (long selEnd = Math.max(start, elem.getStartOffset(doc)); selEnd < elem.getEndOffset(doc)
          && selEnd < end; selEnd = off) {
          Element2 el = doc.getLeaf(selEnd);
          AttributeSet2 asOld = el.getAttributes();
          off = doc.getLeafEndOffset(selEnd);
          long startOffset = doc.getLeafStartOffset(selEnd);
          // 临时属性表
          as = new ESimpleAttributeSet((short[]) format[0].getAttributes(doc).clone());
          leaveSpecialAttributes(styleManager, as, asOld);
          long offset = Math.max(start, startOffset);
          long length =
            Math.min(end, off) - offset;
          // When the selection stops just before the paragraph mark, the mark gets the format too.
          // For a paragraph spanning 0 to 11 with end 10, length grows by one to cover offset 10.
          if (off >= end && end == elem.getEndOffset(doc) - 1) {
            length++;
          }
          // Clearing first means the old leaf attributes survive only as far as
          // leaveSpecialAttributes copied them into as.
          doc.setLeafAttributes(offset, length, clearAttrs);

          doc.setLeafAttributes(offset, length, as);
          if (off >= elem.getEndOffset(doc)) {
            break;
          }
        }
      }
      // For content type 10 whose first paragraph is at level 0, only that first paragraph is
      // formatted.
      if (changeUndoName) {
        break;
      }
    }

  }

  /**
   * 设置备注内容。
   *
   * @param doc     需要显示的文档。
   * @param slide   幻灯片。
   */
  public static void setNoteForDialog(Document2 doc, Slide slide) {
    Presentation presentation = slide.getParent();
    SimpleTextView tview = PgTextUtils.getNotePaneOf(presentation);
    ComposeElement composeElement;
    Document2 noteDoc;
    long start, end;
    ECompoundEdit ue;
    boolean done = false;
    long size = doc.getLength(0);
    // A length of 1 means the dialog text holds only the final mark. A slide already showing the
    // default note needs no change.
    if (size == 1 && slide.isDefaultNote()) {
      return;
    }

    composeElement = slide.getNote();

    noteDoc = tview.getDocument();
    if (presentation.getPresentationView().getCurrentFocusView() == 9) {
      done = true;
    }
    // With focus view 9, the note editor document is used, and a note page gets a recalc edit.
    if (done) {
      noteDoc = TextControl.getInstance().getTextEditor(presentation.getAuxSheet(), 14)
        .getDocument();
      if (slide.getNotePage() != null) {
        ShapeObject shapeObject = slide.getNotePage().getHolder(12);
        ue = new TextRecalcEdit(presentation, shapeObject);
      } else {
        ue = CaretHighlightEdit.getCaretHighlightEdit(tview);
      }
    } else {
      ue = CaretHighlightEdit.getCaretHighlightEdit(tview);
    }

    start = composeElement.getStartOffset(noteDoc);
    end = composeElement.getEndOffset(noteDoc);
    if (size == 1) {
      if (presentation.getPresentationView().getCurrentFocusView() != 3) {
        ((WPDocument) noteDoc).minsertString(end - 1, PlaceholderStrings.addNotesPrompt,
          tview.getInputAttributes());
      }
      tview.fireActiveCompoundEdit(ue);
      if (noteDoc.getUndoFlag()) {
        noteDoc.fireUndoableEditUpdate(new DefaultNoteUndo(slide, false, end - 1));
      }
      slide.setDefaultNote(true);
      ((WPDocument) noteDoc).mremove(start, end - start - 1);

    } else {
      String source = doc.getTextString(0, size - 1);
      String target = noteDoc.getTextString(start, end - start - 1);
      // Texts are compared without their final marks, and an unchanged note records no edit.
      if (source.equals(target)) {
        return;
      }

      // Default prompt text is removed before inserting, so the later removal is skipped for it.
      if (slide.isDefaultNote()) {
        ((WPDocument) noteDoc).mremove(start, end - start - 1);
      }
      tview.fireActiveCompoundEdit(ue);
      if (slide.isDefaultNote() && noteDoc.getUndoFlag()) {
        noteDoc.fireUndoableEditUpdate(new DefaultNoteUndo(slide, true, start));
      }
      AttributeSet2 as = tview.getInputAttrManager().getAttributesAt(start);
      ((WPDocument) noteDoc).minsertString(start, source, as);
      if (!slide.isDefaultNote()) {
        ((WPDocument) noteDoc).mremove(start + source.length(), end - start -
          1);
      }
      slide.setDefaultNote(false);

    }

    if (done) {
      BasicSlide s = presentation.getNotePage(presentation.getSlideIndex(slide));
      if (s != null) {
        ShapeObject holder = s.getHolder(12);
        if (holder != null) {
          ((TextObject) holder.getDataByPointer()).getView().relayout();
        }
      }
    } else {
      if (presentation.getCurrentSlide() == slide) {

        PUtilities.updateNote(PgTextUtils.getNotePaneOf(presentation),
          composeElement);
        if (presentation.getPresentationView().getCurrentFocusView() == 3) {
          presentation.getPresentationView().getNotePane().fireStatusEvent();
        }
      }

    }
    tview.fireUndoableEditUpdate("演讲者备注");

  }

    public static void setPGShapeStyle(TextObject textObject) {
		Document2 document = TextControl.getInstance().getTextEditor(textObject.getCellObjectSheet(), textObject.getEditorType()).getDocument();

		ESimpleAttributeSet paraAttr = new ESimpleAttributeSet();
		int defStye = ((Presentation) PGRenderUtils.getPresentationFromSheet(document)).getPStyle().getStyleIndex("SHAPE" + String.valueOf(1), null);

        WPStyleManager manager = (WPStyleManager) document.getAttributeStyleManager();
        manager.setBasedStyle(paraAttr, defStye);
        // Only the paragraph at the object's start offset gets the style.
        document.setParagraphAttributes(textObject.getRange().getStartOffset(document), 1, paraAttr);
        
        SimpleRootView rview = textObject.getView();
        rview.setDocument(document);
        // The view is updated with the document both before and after layout.
        textObject.dolayout();
        rview.setDocument(document);
	}

    
    /**
     * 先用重置属性覆盖段落属性，再设置新的段落属性。
     * @param doc
     * @param st
     * @param end
     * @param attrSet
     */
    public static void setParaAttributeReplace(Document2 doc, long st, long end, ESimpleAttributeSet attrSet) {
    	short[] resetId = new short[]{-313, 0, 0};

        ESimpleAttributeSet tempAttr = new ESimpleAttributeSet(resetId);
        WPDocument wpDoc = (WPDocument)doc;
        wpDoc.msetParagraphAttributes(st,end,tempAttr);
        // Order matters: applying the reset second would wipe out attrSet.
        wpDoc.msetParagraphAttributes(st,end,attrSet);
    }

    
    /**
     * 给element设置字体配色方案索引。
     * @param e
     * @param index
     * @param doc
     */
    public static void setSFColorSchemeIndex(ComposeElement e, int index, Document2 doc){
    	ESimpleAttributeSet newAttr = new ESimpleAttributeSet();
        WPStyleManager attrManager = (WPStyleManager)doc.getAttributeStyleManager();
        attrManager.setFontColorScheme(newAttr, index);
        int attrID = attrManager.addAttrToElement(e, null, newAttr);
        attrManager.resetAttrMemory();
        e.setAttrsID(attrID, doc);
    }

    public static void setSelectExpand(Document2 tmpDoc , long start ,long end , int mode){

        int startPage = PgTextUtils.getOutlineIndex(tmpDoc, start);
        // The end index lookup is told whether the selection is non-empty.
        int endPage = PgTextUtils.findOutlineIndex(tmpDoc, end, end > start);
        Presentation p = (Presentation)PGRenderUtils.getPresentationFromSheet(tmpDoc);
        
        for(int i = startPage; i <= endPage; i++){
            setSlideExpand(p,i,mode);
        }
        long[] area = new long[2];
        PgTextUtils.getSectionBounds(tmpDoc, startPage, area);
        WPDocument wpDoc = (WPDocument)tmpDoc;
        // The change event runs from the start of the first section to the end of the area that
        // holds start.
        wpDoc.fireChangedUpdate(wpDoc.createSpecialEvent(tmpDoc, area[0], tmpDoc.getAreaEndOffset(start) - area[0], 32,0));
    }

    /**
     * 大纲折叠/展开操作
     * @param p
     * @param index
     * @param mode
     */
    public static void setSlideExpand(Presentation p, int index,int mode){
        long[] area = new long[2];
        Document2 tmpDoc = p.getOutlineDoc();

        // Protection is set and then cleared around the whole change. An exception in between
        // leaves it set.
        tmpDoc.getSysSheet().setProtectMustSave(true);
        PgTextUtils.getSectionBounds(tmpDoc, index, area);
        Element2 e = tmpDoc.getParagraph(area[0]);
        boolean collapse;
        // Mode 2 toggles, using the first paragraph of the section as the current state. Mode 1
        // expands, and every other value collapses.
        if(mode == 2){
            WPStyleManager attrManager = (WPStyleManager)tmpDoc.getAttributeStyleManager();
            collapse = !attrManager.isParaCollapse(e.getAttributes());
        }else{
            collapse = (mode == 1)? false : true;
        }
        ESimpleAttributeSet newAttr = new ESimpleAttributeSet();
        WPStyleManager attrManager = (WPStyleManager)tmpDoc.getAttributeStyleManager();
        attrManager.setParaCollapse(newAttr, collapse);
        SharedAttrLib attrLib = ElementUtil.getAttrLib(tmpDoc);
        int sheetId = tmpDoc.getSysSheet().getID();
        // The first pass fetches the paragraph at area[0] again. Each later pass starts where the
        // previous paragraph ended.
        for(long temp = area[0]; temp < area[1]; temp = e.getEndOffset(tmpDoc)){
             e = tmpDoc.getParagraph(temp);
             // The old attribute id is reported to the shared library before it is replaced, and
             // the new id after.
             attrLib.updateAttrRef(-1, -1, -1, 268435469, e.getAttrsID(),sheetId);
             int attrID = attrManager.addAttrToElement(e, null, newAttr);
             e.setAttrsID(attrID, tmpDoc);
             attrLib.updateAttrRef(-1, -1, -1, 268435469, attrID,sheetId);
            attrManager.resetAttrMemory();
        }
        p.setEditFlag(true);
        tmpDoc.getSysSheet().setProtectMustSave(false);
    }

    /**
     * 添加slide（即段落和Compose）。
     * @param p
     * @param slide
     * @param mode  //slide插入的位置。
     */
    public static void slideAdded(Presentation p, Slide slide, int mode) {
    	
    	// Returns when the presentation has exactly one slide, so that slide gets no paragraph,
    	// element or text inserted here.
    	if (p.getSlideCount() == 1)		//当第一次，加入第一个slide的时候
    		return;
    		
        SimpleTextView view = p .getPresentationView().getOutlinePane();

        view.initActiveCompoundEdit();

        long offset = 0;
        Document2 doc = p.getOutlineDoc();
        // Mode 0 inserts at the start of the outline. Mode n inserts at the end of section n - 1.
        if (mode > 0) {
            long[] area = new long[2];
            PgTextUtils.getSectionBounds(doc, mode - 1, area);
            offset = area[1];
        }
        
        PgTextUtils.unlinkOutlineSync(p);
        
        // View events stay stopped until the text, elements and undo edit are all in place.
        view.stopViewEvent();
      	((WPDocument) doc).minsertString(offset, "\r", view.getInputAttributes());
      	ESimpleAttributeSet attr = new ESimpleAttributeSet();

        int sId = p.getPStyle().getStyleIndex("SLIDE" + String.valueOf(0), slide.getMaster());
        WPStyleManager attrManager = (WPStyleManager)doc.getAttributeStyleManager();
        attrManager.setBasedStyle(attr, sId);
        
        setParaAttributeReplace(doc, offset, 1, attr);

        ComposeElement ce = (ComposeElement)doc.getSection(offset);

        InsertSectionEdit ie = null;
	    
        // The inserted paragraph is the last row of ce. Shrink ce by one row and put the new
        // element just after it.
        if (ce.getEndOffset(doc) - 1 == offset) {
	        int paraEndIndex = ce.getEndParaRow(doc);
		    //paraEndIndex - 1是新element的起始段落行，paraEndIndex是新插入的段
	        ce.setEndParaRow(paraEndIndex - 1);
		    int elemIndex = getElemCol(p, ce) + 1;

		    //新段落的属性，就用默认的吧。
		    ComposeElement element = (ComposeElement) ElementFactory.createRangeElement(doc, null, paraEndIndex - 1, paraEndIndex);
		    ElementUtil.replaceElements(doc, doc.getSysSheet(), p.getOutlineRow(), elemIndex, 0, new Element2[] { element });
		    ie = new InsertSectionEdit(p, element, elemIndex);
	    } else {

	        // The inserted paragraph is the first row of ce. Move ce's start down one row and put
	        // the new element at ce's old index, ahead of it.
	        int contentStartIndex = ce.getStartParaRow(doc);
		    ce.setStartParaRow(contentStartIndex + 1);
		    int elemIndex = getElemCol(p, ce);

		    ComposeElement element = (ComposeElement) ElementFactory.createRangeElement(doc, null, contentStartIndex, contentStartIndex + 1);

		    ElementUtil.replaceElements(doc, doc.getSysSheet(), p.getOutlineRow(), elemIndex, 0, new Element2[] { element });
		    ie = new InsertSectionEdit(p, element, elemIndex);
		}

		doc.fireUndoableEditUpdate(ie);
		view.startViewEvent();

        PgTextUtils.linkOutlineSync(p);
        
        //添加title和占位符。
        ShapeObject title = slide.getTitle();
        if (title != null) {
        	presentTextAdded(title,p,mode,0, true);
        }
        
        ShapeObject text = slide.getText();
        if (text != null)
        	presentTextAdded(text,p,mode,1, true);
        
        ShapeObject text2 = slide.getSecondText();
        // The second text is skipped when it is the same object as the first, so that text is not
        // added twice.
        if (text2 != text && text2 != null)
        	presentTextAdded(text2,p,mode,2, true);
    }

    
    public static void updateComposeElement(Document2 doc){
        Presentation pdoc = (Presentation)PGRenderUtils.getPresentationFromSheet(doc);
        int rowIndex = pdoc.getOutlineRow();
        DoorsSheet sheet = doc.getSysSheet();
        int size = sheet.getRowLength(rowIndex);

        WPStyleManager attrManager = (WPStyleManager)doc.getAttributeStyleManager();
        for(int i = 0; i < size; i++){							//对于段落中的每一个title。
            ComposeElement e = (ComposeElement)ElementUtil.getElement(sheet, rowIndex, i);
            // A missing element ends the whole pass, not just this index.
            if(e == null){
                return;
            }

            int beginRow = e.getStartParaRow(doc);
            int endRow = e.getEndParaRow(doc);
            int firtState = attrManager.getParaLevel(ElementUtil.getElement(sheet,beginRow,0).getAttributes());
            for(int j = beginRow+1; j < endRow; j++){

                int curState = attrManager.getParaLevel(ElementUtil.getElement(sheet,j,0).getAttributes());

                //如果他第一行的状态 != 现在的状态， 只能用来判断标题。
                // 如果他是标题，而后面的不是标题，刚断开。
                if( ((firtState == 0) && (curState != firtState)) ||
                    (firtState > 0 && curState == 0)||
                     (curState == 0 && firtState == 0)){

                    ComposeElement addEle;
                    ComposeElement newElem;
                    e.setEndParaRow(j);
                    int curRow = j+1;

                    while (curRow < Integer.MAX_VALUE){
                        Element2 curElm = ElementUtil.getElement(sheet,curRow,0);
                        if(curElm == null){
                            break;
                        }
                        int curLev = attrManager.getParaLevel(curElm.getAttributes());

                        //如果想要添加的状态是为小标题的话，只需判断当前是否的小标题。如果是
                        //直接加入该状态
                        if((curState > 0 && curLev == 0)||
                            curState == 0){
                            break;
                        }
                        curRow++;
                    }

                    ESimpleAttributeSet attr = new ESimpleAttributeSet(e.getAttributes(), doc);
                    attr.removeAttribute(-362);

                    newElem = (ComposeElement)ElementFactory.createRangeElement(doc,attr,j, curRow);
                    ElementUtil.replaceElements(doc, sheet,rowIndex, i+1, 0, new Element2[]{newElem});

                    if (doc.getUndoFlag())	//是否记录undo。
                    	doc.fireUndoableEditUpdate(new InsertSectionEdit(pdoc, newElem, endRow, i + 1, true, false));

                    // Rows from curRow up to the old end that the new element did not cover become
                    // a third element, so no rows are dropped from the outline.
                    if(curRow < endRow){
                        addEle = (ComposeElement)ElementFactory.createRangeElement(doc,attr,curRow, endRow);
                        ElementUtil.replaceElements(doc, sheet,rowIndex, i+2, 0, new Element2[]{addEle});
                        
                        if (doc.getUndoFlag())	
                        	doc.fireUndoableEditUpdate(new InsertSectionEdit(pdoc, addEle, endRow, i + 2, true, false));
                    }
                    // Starts the whole pass again after any split, since indexes in this row have
                    // shifted. It ends once a pass finds nothing to split.
                    updateComposeElement(doc);
                    return;
                }
            }
        }
    }

    

    /**
     * wp转pg。
    * */
    public static void wpToPg(final Document2 pgdoc, final Document2 wpdoc) {
        Presentation p = (Presentation)PGRenderUtils.getPresentationFromSheet(pgdoc);

        p.getPresentationView().setUseFakeText(false);
        PgTextUtils.unlinkOutlineSync(p);
        
        p.getPresentationView().getOutlinePane().stopViewEvent();

        PGRenderUtils.drawingEnabled = true;
        
        boolean undoFlag = PasteLinkFlags.getUndoing();
        // The undoing flag is forced on while content is imported and restored afterwards. An
        // exception in between leaves it set.
        PasteLinkFlags.setUndoing(true);
        
        //先导入字符
        long dflen = 0;
        // Converts at most the first 250 paragraphs (indices 0 to 249). With 300 paragraphs,
        // conversion stops at the end offset of paragraph 249.
        if (wpdoc.getParagraphCount0(0) > 249)
        	dflen = wpdoc.getParagraph0(0, 249).getEndOffset(wpdoc);
        
        else {
        	dflen = wpdoc.getLength(0);
        }
        
        long[] includeAdlist = getIndexOrTocArea(wpdoc);
        long[] result = getAreaExceptWTANDFTAndLR(wpdoc, 0, dflen);	//除去一段距离的WT和FT
        
        if(result == null) {
        	ConvertArea(wpdoc, pgdoc,0, dflen, 0, includeAdlist);
        } else {
        	for(int i = 0; i < result.length; i = i + 2) {
            	ConvertArea(wpdoc, pgdoc, result[i], result[i + 1],(pgdoc.getLength(0) - 1),includeAdlist);
        	}
        }
        
        PasteLinkFlags.setUndoing(undoFlag);
        
        //去掉最后一个换行符
        WPDocument tmpDoc = (WPDocument)pgdoc;
        // Removes the trailing paragraph mark left by the converted content.
        tmpDoc.mremove((pgdoc.getLength(0) - 1), 1);
            //将表的域换成pg的域
		FUtilities.changeSpecialFieldsForPG(pgdoc, 0, pgdoc.getLength(0));
		
	    //去掉row
	    for (int i = (int)pgdoc.getLength(0) - 1; i >= 0; i--) {
	    	char pchar = pgdoc.getChar(i);
	    	if (pchar == '\007') {
	    		tmpDoc.mremove(i, 1);
	    	}
	    }
        
        
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        WPStyleManager attrManager = (WPStyleManager)pgdoc.getAttributeStyleManager();

        int offset = p.getOutlineRow();
        int outlineParaRow = p.getOutlineParaRow();
        int contentStart = pgdoc.getParagraphCount0(0);

        int sId = 18;
        attrManager.setBasedStyle(attr, sId);
        Element2 ele = ElementUtil.getElement(p.getMainSheet(), outlineParaRow, 0);
        int attrID = attrManager.addAttrToElement(ele, null, attr);
        ele.setAttrsID(attrID, pgdoc);
        
        attrManager.resetAttrMemory();
    
        Element2 newele;
        ComposeElement ce = (ComposeElement)ElementUtil.getElement(pgdoc.getSysSheet(), offset, 0);
        // The first compose element is cut down to a single paragraph row before the converted
        // rows are grouped.
        ce.setEndParaRow(ce.getStartParaRow(pgdoc) + 1);
        int massl = 0;		//slide个数
        
        
        int curpos = 1;
        boolean outlineLevle = true;		//是否还没有遇到title，此时层次段落要修改样式
        
	    for (int i = 1; i < contentStart; i++) {
	    	int startRow = outlineParaRow + i;
	    	Element2 es = ElementUtil.getElement(p.getMainSheet(), startRow, 0);
	    	int level = attrManager.getParaLevel(es);
	    	if (level == 0) {

	    		//标题的属性不变
			    newele = ElementFactory.createParagraph(pgdoc, null, startRow, startRow + 1);
			    ElementUtil.insert2(pgdoc, pgdoc.getSysSheet(), offset, curpos, 0, new Element2[] {newele});
			    massl = massl + 1;
			    curpos = curpos + 1;
			    outlineLevle = false;
	    	} else {
	
	    		boolean tmpflag;
	    		// Only runs of nonzero-level paragraphs before the first title are restyled, to
	    		// style 18 + level. Later runs keep their own style and are only grouped.
	    		if (outlineLevle) {
				    attrManager.setBasedStyle(attr, 18 + level);
				    es.setAttrsID(attrManager.addAttrToElement(es, null, attr), pgdoc);
				    tmpflag = false;
	    		} else {
	    			tmpflag = true;
	    		}
			    // Stops once the next row has level 0 or does not exist. The new element covers
			    // startRow up to, but not including, row outlineParaRow + i.
			    while (true) {
			    	
			    	//tmpflag为false，表示刚修改了样式，先清理属性缓存。
				    if (tmpflag == false) {
					    attrManager.resetAttrMemory();
					    tmpflag = true;
					    continue;
				    }

				    //层次段落，继续取下一个段落
				    if (level > 0) {
				    	i = i + 1;
				    	Element2 es2 = ElementUtil.getElement(p.getMainSheet(), outlineParaRow + i, 0);
				    	if (es2 != null) {
				    		level = attrManager.getParaLevel(es2);
				    		if (outlineLevle) {
					    		attrManager.setBasedStyle(attr, 18 + level);
					    		es2.setAttrsID(attrManager.addAttrToElement(es2, null, attr), pgdoc);
					    		tmpflag = false;
				    		}
				    		
						    continue;
				    	}
				    }

				    //层次段落结束，生成一个新的element
				    newele = ElementFactory.createParagraph(pgdoc, null, startRow, outlineParaRow + i);
				    // Steps back one row so the loop's i++ visits the row that ended this run (a
				    // title) again instead of skipping it.
				    i = i - 1;
				    ElementUtil.insert2(pgdoc, pgdoc.getSysSheet(), offset, curpos, 0, new Element2[] {newele});
				    curpos = curpos + 1;
				    break;
			    }
	    	}
		}
	    
	    //在当前offset后面生成所有的slide
	    if (massl > 0)
	    	insertSlides(p,1,massl,false);
	    
	    // Adjusts the slide that already existed plus each of the massl inserted ones.
	    for (int i = 0; i < massl + 1; i++) {
	    	adjustSlideDoc(i, p);
	    }
        p.getPresentationView().getOutlinePane().startViewEvent();
        
        PUtilities.changeSlideNo(p, 0);
        PgTextUtils.linkOutlineSync(p);
        PGRenderUtils.drawingEnabled = false;
        p.justSave(p.getMainSheet().getParent().getMainSave(), p.getMainSheet(), 100, 0, false, 2);
        
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
