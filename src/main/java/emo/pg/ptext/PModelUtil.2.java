package emo.pg.ptext;

import app.content.ContentHolder;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonpg.PgTextUtils;
import emo.commonpg.PGRenderUtils;
import emo.doors.SharedAttrLib;
import emo.pg.model.Presentation;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Slide;
import emo.pg.view.PresentationView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.simpletext.model.AttributeUtil;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;

public final class PModelUtil {

	private static Element2[] adjustparaAttrInEditing(Document2 doc, long pos, Element2[] elements, ContentHolder obj) {
		WPClipItemInfo holder = (WPClipItemInfo) obj;
		int type = doc.getContentType();
		int apptype = holder.getApptype();
		Presentation pdoc = (Presentation) PGRenderUtils.getPresentation(doc);
		Element2 curP = doc.getParagraph(pos);
		WPStyleManager sg = (WPStyleManager) doc.getAttributeStyleManager();
		int paraLevel = sg.getParaLevel(curP);
		// 是否折叠
		boolean pcollespe = sg.isParaCollapse(curP);
		int basestyle = sg.getBasedStyle(curP);
		SharedAttrLib sharedAttrLib = ElementUtil.getSharedAttrLib(doc);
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
						sharedAttrLib.recordAttrChange(-1, -1, -1, 268435469, elements[i].getAttrsID(), sysid);
						nAttrIndex_new = sg.addAttrToElement(elements[i], null, paraAttrSet);
						elements[i].setAttrsID(nAttrIndex_new, doc);
					} else {
						ESimpleAttributeSet paraAttrSet = new ESimpleAttributeSet();
						sg.setBasedStyle(paraAttrSet, basestyle);
						sg.setParaAlignType(paraAttrSet, 0);
						sharedAttrLib.recordAttrChange(-1, -1, -1, 268435469, elements[i].getAttrsID(), sysid);
						nAttrIndex_new = sg.addAttrToElement(elements[i], null, paraAttrSet);
						elements[i].setAttrsID(nAttrIndex_new, doc);
					}
					sharedAttrLib.recordAttrChange(-1, -1, -1, 268435469, nAttrIndex_new, sysid);
					sg.resetAttrMemory();
				}
			}
			for (int i = 0; i < len; i++) {
				if (elements[i] instanceof Text) {
					Text deleteCRText = (Text) elements[i];
					// 恢复缺省的字符信息
					int otherattr = deleteCRText.getOtherAttr();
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
				PgTextUtils.setHolderPasting(true);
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
				PgTextUtils.setHolderPasting(false);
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
						sharedAttrLib.recordAttrChange(-1, -1, -1, 268435469,
								elements[i].getAttrsID(), sysid);
						int nAttrIndex_new = sg.addAttrToElement(elements[i], null, paraAttrSet);
						elements[i].setAttrsID(nAttrIndex_new, doc);
						sharedAttrLib.recordAttrChange(-1, -1, -1, 268435469, nAttrIndex_new, sysid);
						sg.resetAttrMemory();
					} else {
						ESimpleAttributeSet paraAttrSet = new ESimpleAttributeSet();
						sg.setBasedStyle(paraAttrSet, basestyle);
						sharedAttrLib.recordAttrChange(-1, -1, -1, 268435469,
								elements[i].getAttrsID(), sysid);
						if (isFreeTable
								&& !(AttributeUtil.hasAttr(elements[i].getAttributes(doc), -10))
								&& !(AttributeUtil.hasAttr(elements[i].getAttributes(doc), -312))) {
							sg.setHideBulletNumber(paraAttrSet, true);
						}
						int nAttrIndex_new = sg.addAttrToElement(elements[i], null, paraAttrSet);
						elements[i].setAttrsID(nAttrIndex_new, doc);
						sharedAttrLib.recordAttrChange(-1, -1, -1, 268435469, nAttrIndex_new, sysid);
						sg.resetAttrMemory();
					}
				} else if (elements[i] instanceof Text) {
					if (isSpecialHolder && !isMaster) {
						Text deleteCRText = (Text) elements[i];
						// 恢复缺省的字符信息
						int otherattr = deleteCRText.getOtherAttr();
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
							int paraIndex = sharedAttrLib.setAttrValue(268435469,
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
						sharedAttrLib.recordAttrChange(-1, -1, -1, 268435469,
								elements[i].getAttrsID(), sysid);
						nAttrIndex_new = sg.addAttrToElement(elements[i], null, paraAttrSet);
						elements[i].setAttrsID(nAttrIndex_new, doc);
						sg.resetAttrMemory();
					} else {
						ESimpleAttributeSet paraAttrSet = new ESimpleAttributeSet();
						sg.setBasedStyle(paraAttrSet, basestyle);
						sharedAttrLib.recordAttrChange(-1, -1, -1, 268435469,
								elements[i].getAttrsID(), sysid);
						nAttrIndex_new = sg.addAttrToElement(elements[i], null, paraAttrSet);
						elements[i].setAttrsID(nAttrIndex_new, doc);
						sg.resetAttrMemory();
					}
					sharedAttrLib.recordAttrChange(-1, -1, -1, 268435469, nAttrIndex_new, sysid);
				}
			}
			break;
		}
		case 8: {
			Slide sld = pdoc.getSlide(PgTextUtils.getSlideIndex(doc, pos));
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
							int paraIndex = sharedAttrLib.setAttrValue(268435469,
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
						sharedAttrLib.recordAttrChange(-1, -1, -1, 268435469,
								elements[i].getAttrsID(), sysid);
						int nAttrIndex_new = sg.addAttrToElement(elements[i], null, paraAttrSet);
						elements[i].setAttrsID(nAttrIndex_new, doc);
						sg.resetAttrMemory();
						sharedAttrLib.recordAttrChange(-1, -1, -1, 268435469, nAttrIndex_new, sysid);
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
						sharedAttrLib.recordAttrChange(-1, -1, -1, 268435469,
								elements[i].getAttrsID(), sysid);
						int nAttrIndex_new = sg.addAttrToElement(elements[i], null, paraAttrSet);
						elements[i].setAttrsID(nAttrIndex_new, doc);
						sg.resetAttrMemory();
						sharedAttrLib.recordAttrChange(-1, -1, -1, 268435469, nAttrIndex_new, sysid);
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
}
