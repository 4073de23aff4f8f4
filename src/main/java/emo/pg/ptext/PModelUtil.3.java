package emo.pg.ptext;

import app.content.ContentHolder;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.doc.util.ShortTableSearch;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Slide;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.wp.control.TextObject;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.pastelink.PasteLinkHelper;

public final class PModelUtil {
	//record the pastelink state
	public static boolean isPastelink=false;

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
		final Element2 txt = ElementFactory.createText(doc, null, s);
		final DoorsSheet pos_p = doc.getAuxSheet();
		final ComposeElement ce = (ComposeElement) ElementFactory.createRange(doc, pos_p);
		final int startRow = ce.getStartParaRow(doc);
		final ESimpleAttributeSet attrSet = new ESimpleAttributeSet();
		int style = ((Presentation) PGRenderUtils.getPresentationFromSheet(doc)).getPStyle().getStyleIndex(
				"NOTE" + String.valueOf(1), null);
		((WPStyleManager) doc.getAttributeStyleManager()).setBasedStyle(attrSet, style);
		final Element2 ep = ElementFactory.createParagraph(doc, attrSet, 0L, 1L);
		ElementUtil.setElement(doc, pos_p, startRow, 0, ep);
		ElementUtil.setElement(doc, pos_p, startRow, 1, txt);
		ce.setDataByPointer(doc, pos_p);
		return ce;
	}

	public static ComposeElement allocateRange(Document2 doc, int pos) {
		final DoorsSheet pos_p = doc.getAuxSheet();
		int comAttr = ((WPStyleManager) doc.getAttributeStyleManager()).createElementAttrs(-1, 268435468);
		final ComposeElement ce = new ComposeElement(pos_p, -1, -1, comAttr, (short) 350);
		ElementUtil.addElement(pos_p, ce, pos, 2);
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
						boolean flag = false;
						int id = 0;
						for (int t = 0; t < len; ++t) {
							id = AttributeUtil.getAttrId(newVal, t);
							if (id == 4) {
								WPAttributeUtil.setAttrValue(newVal, t, 0);
								flag = true;
							}
						}
						if (flag) {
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
	
	//if need paste adjust
	public static boolean needPasteAdjust = true;
}
