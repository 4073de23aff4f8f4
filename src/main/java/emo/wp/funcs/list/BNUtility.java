package emo.wp.funcs.list;
import emo.commonkit.ShapeHelper;
import emo.wp.control.SelectionOps;
import emo.interfacekit.table.TableCellUtil;
import emo.doors.info.SheetOptions;
import emo.simpletext.control.SimpleTextView;

import android.view.View;

import app.editor2.SelectionHandler;

import com.android.java.awt.Image;
import com.android.java.awt.image.BufferedImage;
import com.cydetia.swing.ImageIcon;

import doc.model.api.AttributeSet2;
import emo.simpletext.model.Text;
import doc.model.api.Document2;
import doc.model.api.Element2;

import layout.view.LayoutView;

import emo.simpletext.control.WordStateEdit;

import emo.commonkit.Units;
import emo.commonkit.image.ImageKit;
import emo.doors.DoorsSheet;
import emo.main.MainApp;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ElementUtil2;
import emo.simpletext.model.OffsetUtil;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.StyleUtil;
import emo.wp.control.TextObject;
import emo.wp.control.WPControlUtil;
import emo.wp.control.CommentEditor;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.caption.CaptionUtility;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.LeafUtil;
import emo.wp.model.WPStyleManager;
import emo.wp.model.WPDocument;
import app.layout.SimpleRootView;
import app.layout.BorderUtil;

import emo.wp.funcs.list.AutoShapeUtil;

import app.solid.BulletCellObject;
import app.solid.ListLevel;

import com.syrotro.ui.dialog.LanguageUtil;
import emo.commonobj.style.ListSelectionProperty;
import emo.commonkit.TextAttrUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import emo.wp.funcs.list.TableSelection;
import emo.interfacekit.table.TableUtils;

import emo.simpletext.model.AttributeUtil;
import app.doc.util.ShortTableSearch;

import emo.simpletext.view.DocAttrs;
import layout.LayoutUtil;

import emo.wp.funcs.list.BulletPara;
import app.commonobj.style.TextAttribute2;
import emo.wp.funcs.list.ListRequest;

import emo.pg.ptext.PUtilities;
import emo.commonpg.PGRenderUtils;


import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor.EditHandler;


import emo.wp.funcs.list.ListStrings;

public class BNUtility {
	public final static int ADJUST_131 = 0;
	public final static int ADJUST_124 = 1;
	public final static int ADJUST_FC_DOC = 2;
	public final static int ADJUST_FC_PPT = 3;
	private static ArrayList<Integer> list124;
	private static Hashtable<String, ImageIcon> keyToImage = new Hashtable<>();

	protected static void addLinkStyle(Document2 pDoc, int aStyleIndex,
			int listIndex, byte level) {
		if (aStyleIndex == -1) {
			return;
		}
		if (AutoShapeUtil.isValidListLevel(pDoc, listIndex, level)) {
			// 如果样式已经有了列表链接
			removeLinkStyle(pDoc, aStyleIndex, -1, null);
			// 列表中加入链接样式
			Object data = ElementUtil.getObject(pDoc.getAuxSheet(),
					level + 53, listIndex);
			if (data != null)
				((ListLevel) data).setLinkStyle(aStyleIndex);
			// 样式中加入列表
			STAttrStyleManager attrStyle = pDoc.getAttributeStyleManager();
			ESimpleAttributeSet para = new ESimpleAttributeSet();
			attrStyle.setBNIndex(para, listIndex);
			attrStyle.setBNLevel(para, level);
			attrStyle.updateStyle(aStyleIndex, para, null);
		}
	}

	public static void addListUpdateEdit(Document2 model,
			ListHandler handle, boolean can) {
		if (handle != null && model.getUndoFlag()) {
			model.fireUndoableEditUpdate(new ListDataEdit(handle,
					can ? (byte) 1 : (byte) 2));
		}
	}

	public static void adjustList(Document2 model, int adjustType) {
		adjustList(model, null, adjustType);
	}

	public static void adjustListTextRange(ComposeElement el, Document2 model) {
		if (el == null || !AutoShapeUtil.isAdjustEnabled()
				|| !FUtilities.hasList(model))
			return;
		AutoShapeUtil.setAdjustEnabled(false);
		ListHandler handle = (ListHandler) model.getHandler(5);
		try {
			handle.adjustType = 0;
			Element2 e = (Element2) el.getSheet().getElement(el.getStartParaRow(model), 0);
			if (e != null) {
				handle.adjustBNSequence(e.getStartOffset(model));
			}
		} finally {
			handle.adjustType = -1;
			AutoShapeUtil.setAdjustEnabled(true);
		}
	}

	protected static int canPasteStyle(Document2 model, ListLevel[] levels) {
		STAttrStyleManager attrStyle = model.getAttributeStyleManager();
		int length = levels.length;
		int[] linkStyles = new int[length];
		for (int i = 0; i < length; i++) {
			linkStyles[i] = levels[i].getLinkStyle();
		}
		for (int i = 0; i < length; i++) {
			int styleIndex = linkStyles[i];
			if (styleIndex >= 0) {
				ESimpleAttributeSet attrSet = new ESimpleAttributeSet(attrStyle.getStyle(styleIndex));
				int index = attrStyle.getShowBNIndex(attrSet);
				byte level = index < 0 ? (byte) -1 : attrStyle.getBNLevel(attrSet);
				if (index >= 0 && level >= 0) {
					int result = -1;
					BulletCellObject definition = (BulletCellObject) ElementUtil.getObject(model.getAuxSheet(), 52, index);
					if (definition != null) {
						if ((definition.isSingleLevel() ? 1 : 9) != length) {
							return -1;
						}
						ListLevel listLevel = (ListLevel) ElementUtil.getObject(model.getAuxSheet(), i + 53, index);
						if (listLevel != null && listLevel.getLinkStyle() == linkStyles[i]) {
							result = index;
						}
					}
					return result;
				}
			}
		}
		return -1;
	}

	public static TextAttribute2 changeFontAttribute(STAttrStyleManager manager, ESimpleAttributeSet attrSet) {
		TextAttribute2 fontAttr = new TextAttribute2(true);
		if (StyleUtil.hasAttribute(attrSet, 106)) {
			fontAttr.setLatinName(manager.getLatinName(attrSet));
			fontAttr.setLatinNameSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, 107)) {
			fontAttr.setAsiaName(manager.getAsiaName(attrSet));
			fontAttr.setAsiaNameSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, 108)) {
			fontAttr.setComplexName(manager.getComplexTextName(attrSet));
			fontAttr.setComplexNameSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -306) || StyleUtil.hasAttribute(attrSet, -305)) {
			int bold = manager.isBold(attrSet) ? 1 : 0;
			fontAttr.setFontStyle((byte) (manager.isItalic(attrSet) ? bold | 2 : bold));
			fontAttr.setFontStyleSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -284) || StyleUtil.hasAttribute(attrSet, -283)) {
			int boldComplexText = manager.isBoldComplexText(attrSet) ? 1 : 0;
			fontAttr.setBoldItalicTypeComplex((byte) (manager.isItalicComplexText(attrSet) ? boldComplexText | 2 : boldComplexText));
			fontAttr.setBoldItalicComplexSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -304)) {
			fontAttr.setFontSize(manager.getFontSize(attrSet));
			fontAttr.setFontSizeChanged(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -302)) {
			fontAttr.setFontSizeComplex(manager.getFontSizeComplexText(attrSet));
			fontAttr.setFontSizeComplexSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -303)) {
			fontAttr.setFontColor(manager.getFontColor(attrSet));
			fontAttr.setFontColorAuto(false);
			fontAttr.setFontColorChanged(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -7)) {
			int fontColorScheme = manager.getFontColorScheme(attrSet);
			fontAttr.setFontColorScheme(fontColorScheme < 0 || fontColorScheme > 7 ? -1 : fontColorScheme);
			fontAttr.setFontColorSchemeSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -301)) {
			fontAttr.setUnderlineType(manager.getUnderlineType(attrSet));
			fontAttr.setUnderlineTypeSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -299)) {
			fontAttr.setUnderlineColor(manager.getUnderlineColor(attrSet));
			fontAttr.setUnderlineColorAuto(false);
			fontAttr.setUnderlineColorChanged(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -266)) {
			int underlineColorScheme = manager.getUnderlineColorScheme(attrSet);
			fontAttr.setUnderlineColorScheme(underlineColorScheme >= 0 && underlineColorScheme <= 7 ? underlineColorScheme : -1);
			fontAttr.setUnderlineColorSchemeSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -279)) {
			fontAttr.setEmphasisMark(manager.hasEmphasisMark(attrSet));
			fontAttr.setEmphasisMarkSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -298)) {
			int strikeType = manager.getStrikeType(attrSet);
			if (strikeType == 0) {
				fontAttr.setStrikethrough((byte) 0);
				fontAttr.setDoubleStrikethrough((byte) 0);
			} else if (strikeType != 1) {
				if (strikeType == 2) {
					fontAttr.setStrikethrough((byte) 0);
					fontAttr.setDoubleStrikethrough((byte) 2);
				}
			} else {
				fontAttr.setStrikethrough((byte) 2);
				fontAttr.setDoubleStrikethrough((byte) 0);
			}
			fontAttr.setStrikethroughSet(true);
			fontAttr.setDoubleStrikethroughSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -297)) {
			int scriptType = manager.getScriptType(attrSet);
			if (scriptType == 0) {
				fontAttr.setSuperscript((byte) 0);
				fontAttr.setSubscript((byte) 0);
			} else if (scriptType != 1) {
				if (scriptType == 2) {
					fontAttr.setSuperscript((byte) 0);
					fontAttr.setSubscript((byte) 2);
				}
			} else {
				fontAttr.setSuperscript((byte) 2);
				fontAttr.setSubscript((byte) 0);
			}
			fontAttr.setSuperscriptSet(true);
			fontAttr.setSubscriptSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -296)) {
			int decorateType = manager.getDecorateType(attrSet);
			if (decorateType == 0) {
				fontAttr.setShadow((byte) 0);
				fontAttr.setOutline((byte) 0);
				fontAttr.setEmboss((byte) 0);
				fontAttr.setEngrave((byte) 0);
			} else if (decorateType != 1) {
				if (decorateType == 8) {
					fontAttr.setShadow((byte) 0);
					fontAttr.setOutline((byte) 0);
					fontAttr.setEmboss((byte) 2);
					fontAttr.setEngrave((byte) 0);
				} else if (decorateType == 4) {
					fontAttr.setShadow((byte) 0);
					fontAttr.setOutline((byte) 0);
					fontAttr.setEmboss((byte) 0);
					fontAttr.setEngrave((byte) 2);
				}
			} else {
				fontAttr.setShadow((byte) 2);
				fontAttr.setOutline((byte) 0);
				fontAttr.setEmboss((byte) 0);
				fontAttr.setEngrave((byte) 0);
			}
			fontAttr.setShadowSet(true);
			fontAttr.setOutlineSet(true);
			fontAttr.setEmbossChanged(true);
			fontAttr.setEngraveSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -295)) {
			int capsType = manager.getCapsType(attrSet);
			if (capsType == 0) {
				fontAttr.setSmallCaps((byte) 0);
				fontAttr.setAllCaps((byte) 0);
			} else if (capsType != 1) {
				if (capsType == 2) {
					fontAttr.setSmallCaps((byte) 0);
					fontAttr.setAllCaps((byte) 2);
				}
			} else {
				fontAttr.setSmallCaps((byte) 2);
				fontAttr.setAllCaps((byte) 0);
			}
			fontAttr.setSmallCapsSet(true);
			fontAttr.setAllCapsSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -294)) {
			fontAttr.setHidden(manager.isHidden(attrSet) ? (byte) 2 : (byte) 0);
			fontAttr.setHiddenSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -293)) {
			fontAttr.setCharSpaceType(manager.getCharSpaceType(attrSet));
			fontAttr.setCharSpace(manager.getCharSpace(attrSet));
			fontAttr.setCharSpaceTypeSet(true);
			fontAttr.setCharSpaceSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -292)) {
			fontAttr.setCharPositionType(manager.getCharPositionType(attrSet));
			fontAttr.setCharPosition(manager.getCharPosition(attrSet));
			fontAttr.setCharPositionTypeSet(true);
			fontAttr.setCharPositionSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -290)) {
			fontAttr.setCharZoom(manager.getCharZoom(attrSet));
			fontAttr.setCharZoomSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -288)) {
			fontAttr.setAutoSpaceFontSize(manager.getAutoSpaceFontSize(attrSet));
			fontAttr.setAutoSpaceFontSizeSet(true);
		}
		if (StyleUtil.hasAttribute(attrSet, -289)) {
			fontAttr.setSnapToGrid(manager.isCharSnapToGrid(attrSet) ? 2 : 0);
			fontAttr.setSnapToGridSet(true);
		}
		return fontAttr;
	}

	public static void changeListLevel(ListLevel listLevel, byte oldLevel, byte newLevel) {
		byte[] levelNumbers = listLevel.getLevelNumbers();
		char[] numberText = listLevel.getNumberText();
		if (numberText != null && numberText.length != 0 && levelNumbers != null) {
			int pos = levelNumbers[0] - 1;
			if (pos < 0) {
				return;
			}
			if (numberText[pos] == oldLevel) {
				numberText[pos] = (char) newLevel;
				listLevel.setNumberText(numberText);
			}
		}
	}

	public static final void changeListSequences(Element2 para, int[] sequences, int level) {
		if (level >= 0 && level <= 8) {
			short[] otherAttr = para.getOtherAttr();
			if (sequences != null) {
				if (otherAttr == null) {
					short[] attrs = new short[0];
					for (int i = 0; i < level + 1; i++) {
						attrs = AttributeUtil.setAttr(attrs, i + 16372, sequences[i]);
					}
					para.setOtherAttr(attrs);
					return;
				}
				short[] attrs = (short[]) otherAttr.clone();
				for (int i = 0; i < level + 1; i++) {
					attrs = AttributeUtil.setAttr(attrs, i + 16372, sequences[i]);
				}
				if (attrs.length > 3) {
					for (int i = level + 1; i < 9; i++) {
						attrs = AttributeUtil.removeAttr(attrs, i + 16372);
					}
				}
				para.setOtherAttr(attrs);
				return;
			}
			if (otherAttr == null) {
				return;
			}
			short[] attrs = (short[]) otherAttr.clone();
			if (attrs.length > 0) {
				for (int i = 0; i < 9; i++) {
					attrs = AttributeUtil.removeAttr(attrs, i + 16372);
				}
			}
			para.setOtherAttr(attrs);
		}
	}

	public static int changeListType(AttributeSet2 attrSet, Document2 model) {
		short[] attributes = new ESimpleAttributeSet(attrSet, model).getAttributes(model);
		boolean inPG = isInPG(model.getContentType());
		boolean inWP = isInWP(model.getContentType());
		if (attributes != null && attributes.length > 0) {
			int styleIndex = -1;
			for (int i = 0; i < attributes.length; i += 3) {
				short key = attributes[i];
				if (key == -9 || key == -313) {
					return 0;
				}
				if (key == -10) {
					return ShortTableSearch.packPair(attributes[i + 1], attributes[i + 2]) >= 0 ? 1 : 0;
				}
				if (key != 32735 && key != 16372) {
					if (key == -307) {
						int value = ShortTableSearch.packPair(attributes[i + 1], attributes[i + 2]);
						if (inPG && value >= 0) {
							return 1;
						}
						styleIndex = AttributeUtil.getAttr(attributes, -307);
					}
				} else if (ShortTableSearch.packPair(attributes[i + 1], attributes[i + 2]) >= 0) {
					return 1;
				}
			}
			if (inWP && styleIndex != Integer.MIN_VALUE && styleIndex >= 0) {
				short[] style = model.getAttributeStyleManager().getStyle(styleIndex);
				if (style != null && style.length > 0) {
					for (int i = 0; i < style.length; i += 3) {
						if (style[i] == -10) {
							return ShortTableSearch.packPair(style[i + 1], style[i + 2]) >= 0 ? 1 : -1;
						}
					}
				}
			}
		}
		return -1;
	}

	public static void changeListsToNormalText(Document2 model, long start) {
		ElementCursor pe = model.getParagraphPath(model.getAreaEndOffset(start) - 1L);
		ElementCursor lastPe = pe;
		while (pe != null && pe.getStartOffset3() >= start) {
			Object[] obj = getListData(model, pe.getCurrent());
			if (obj == null) {
				pe = pe.previous();
				if (pe != null)
					lastPe = pe;
				continue;
			}
			String num = (String) obj[0];
			long sta = pe.getStartOffset3();
			ESimpleAttributeSet attr = (ESimpleAttributeSet) obj[1];
			ESimpleAttributeSet para = (ESimpleAttributeSet) obj[2];
			// 加入段落文字
			model.insertString(sta, num, attr);
			// 加入段落设置
			model.setParagraphAttributes(sta, 1L, para);
			pe = pe.previous();
			if (pe != null)
				lastPe = pe;
		}
		ElementCursor.recycle(lastPe);
	}

	public static void changeStyle(Document2 model, ArrayList<Integer> list, short[] oldStyle, short[] newStyle) {
		if (list == null) {
			return;
		}
		STAttrStyleManager attrStyle = model.getAttributeStyleManager();
		ESimpleAttributeSet oldSet = new ESimpleAttributeSet(oldStyle);
		int oldIndex = attrStyle.getShowBNIndex(oldSet);
		byte oldLevel = oldIndex < 0 ? (byte) -1 : attrStyle.getBNLevel(oldSet);
		if (oldIndex >= 0 && oldLevel >= 0) {
			AutoShapeUtil.addUnique(list, oldIndex);
		}
		ESimpleAttributeSet newSet = new ESimpleAttributeSet(newStyle);
		int newIndex = attrStyle.getShowBNIndex(newSet);
		byte newLevel = newIndex >= 0 ? attrStyle.getBNLevel(newSet) : (byte) -1;
		if (newIndex >= 0 && newLevel >= 0) {
			AutoShapeUtil.addUnique(list, newIndex);
		}
	}

	private static boolean checkFormatRunAttribute(Document2 doc,
			WPStyleManager attrStyle, AttributeSet2 attrSet) {
		short[] attr = attrSet.getOtherAttr();
		return checkFormatRunAttribute(attrStyle, attrSet.getAttributes(doc), attr);
	}

	public static void convertFC124LinkStyleID(Document2 model) {
		DoorsSheet auxList = model.getAuxSheet();
		STAttrStyleManager attrStyle = model.getAttributeStyleManager();
		int count = ElementUtil.getColumnCount(auxList, 52);
		for (int i = 0; i < count; i++) {
			Object obj = ElementUtil.getObject(auxList, 52, i);
			if (obj != null) {
				BulletCellObject definition = (BulletCellObject) obj;
				if (definition.getListKind() == 0) {
					int levelCount = definition.isSingleLevel() ? 1 : 9;
					for (int j = 0; j < levelCount; j++) {
						ListLevel level = (ListLevel) ElementUtil.getObject(auxList, j + 53, i);
						if (level.getLinkStyleName() != null) {
							level.setLinkStyle(attrStyle.getStyleIndex(level.getLinkStyleName()));
							level.setLinkStyleName(null);
						}
					}
				}
			}
		}
	}

	private static void correctListContinue(Document2 model, int listIndex, byte level, int listType,
			ArrayList<Object> result, ListLevel newLevel, int sequence, boolean isPrevious) {
		Object obj = ElementUtil.getObject(model.getAuxSheet(), 52, listIndex);
		if (obj == null) {
			return;
		}
		BulletCellObject definition = (BulletCellObject) obj;
		int levelCount = definition.isSingleLevel() ? 1 : 9;
		if (level >= 0 && level <= levelCount - 1) {
			if (ElementUtil.getObject(model.getAuxSheet(), level + 53, listIndex) == null) {
				return;
			}
			ListLevel[] levels = new ListLevel[levelCount];
			for (int i = 0; i < levelCount; i++) {
				levels[i] = (ListLevel) ElementUtil.getObject(model.getAuxSheet(), i + 53, listIndex);
			}
			if ((definition.getListKind() == 0 ? 3 : levels[0].getNumberFormat() == 23 ? 1 : 2) != listType) {
				return;
			}
			if (ListLevel.isSameFormat(levels[level], newLevel, false)) {
				int current = levels[level].getStartAt() + sequence;
				int gap = newLevel.getStartAt() - current;
				if (!isPrevious && gap <= 1 || isPrevious && gap <= 2 && (gap > 0 || gap == 0 && sequence > 0)) {
					result.add(definition);
					result.add(levels);
				}
			}
		}
	}

	protected static void correctNumberList(SimpleTextView control, long offset, long length, ListLevel level) {
		Document2 document = control.getDocument();
		STAttrStyleManager attrStyle = document.getAttributeStyleManager();
		int listType = level.getNumberFormat() == 23 ? 1 : 2;
		long areaEndOffset = document.getAreaEndOffset(offset);
		long min = Math.min(offset + length, areaEndOffset);
		ArrayList<Object> found = new ArrayList<>();
		ListLevel[] levels = null;
		byte bnLevel;
		if (min < areaEndOffset) {
			Element2 paragraph = document.getParagraph(min);
			if (paragraph == null) {
				return;
			}
			long endOffset = paragraph.getEndOffset(document);
			if (endOffset < areaEndOffset) {
				Element2 nextParagraph = document.getParagraph(Math.max(endOffset,
						paragraph.getStartOffset(document) + paragraph.getLength(document)));
				int showBNIndex = attrStyle.getShowBNIndex(nextParagraph);
				int[] sequences;
				if (showBNIndex >= 0) {
					bnLevel = attrStyle.getBNLevel(nextParagraph);
					sequences = attrStyle.getParaListSequences(nextParagraph, bnLevel);
				} else {
					bnLevel = 0;
					sequences = null;
				}
				if (sequences != null && AutoShapeUtil.isValidListLevel(document, showBNIndex, bnLevel)) {
					correctListContinue(document, showBNIndex, bnLevel, listType, found, level, sequences[bnLevel], false);
				}
			} else {
				bnLevel = 0;
			}
		} else {
			bnLevel = 0;
		}
		if (found.size() == 0) {
			long prevOffset = offset - 1L;
			if (prevOffset >= document.getAreaStartOffset(offset)) {
				Element2 paragraph = document.getParagraph(prevOffset);
				int showBNIndex = attrStyle.getShowBNIndex(paragraph);
				int[] sequences;
				if (showBNIndex >= 0) {
					bnLevel = attrStyle.getBNLevel(paragraph);
					sequences = attrStyle.getParaListSequences(paragraph, bnLevel);
				} else {
					sequences = null;
				}
				if (sequences != null && AutoShapeUtil.isValidListLevel(document, showBNIndex, bnLevel)) {
					correctListContinue(document, showBNIndex, bnLevel, listType, found, level, sequences[bnLevel], true);
				}
			}
		}
		BulletCellObject definition;
		float indent;
		boolean isContinue;
		if (found.size() > 0) {
			definition = (BulletCellObject) found.get(0);
			levels = (ListLevel[]) found.get(1);
			indent = 0.0F;
			isContinue = true;
		} else {
			definition = new BulletCellObject();
			indent = getLFIndent(document, attrStyle, document.getParagraph(offset));
			bnLevel = 0;
			isContinue = false;
		}
		ListLevel[] newLevels = new ListLevel[9];
		if (listType == 1) {
			if (isContinue) {
				for (int i = 0; i < 9; i++) {
					newLevels[i] = (ListLevel) levels[i].clone();
				}
			} else {
				newLevels = TextAttrUtil.createLevels(attrStyle, listType, level, level.getAlignTwips());
				if (indent != 0.0F) {
					int add = Units.roundToInt(indent);
					for (int i = 0; i < newLevels.length; i++) {
						ListLevel alignLevel = newLevels[i];
						alignLevel.setNumberPosition(alignLevel.getAlignTwips() + add);
						ListLevel indentLevel = newLevels[i];
						indentLevel.setTextIndent(indentLevel.getIndentTwips() + add);
						ListLevel tabLevel = newLevels[i];
						tabLevel.setTabStop((short) (tabLevel.getTabTwips() + add));
					}
				}
			}
		} else if (listType == 2) {
			if (isContinue) {
				for (int i = 0; i < 9; i++) {
					newLevels[i] = (ListLevel) levels[i].clone();
				}
			} else {
				newLevels = TextAttrUtil.createLevels(attrStyle, listType, level, level.getAlignTwips());
				if (indent != 0.0F) {
					int add = Units.roundToInt(indent);
					for (int i = 0; i < newLevels.length; i++) {
						ListLevel alignLevel = newLevels[i];
						alignLevel.setNumberPosition(alignLevel.getAlignTwips() + add);
						ListLevel indentLevel = newLevels[i];
						indentLevel.setTextIndent(indentLevel.getIndentTwips() + add);
						ListLevel tabLevel = newLevels[i];
						tabLevel.setTabStop((short) (tabLevel.getTabTwips() + add));
					}
				}
			}
		}
		definition.setSingleLevel(newLevels.length != 9);
		definition.setListKind((byte) 4);
		ListHandler handler = (ListHandler) document.getHandler(5);
		if (listType == 1) {
			handler.setBulletSetting(level);
		} else {
			handler.setNumberSetting(level);
		}
		if (handler instanceof WListHandler) {
			((WListHandler) handler).createCorrectList(control, offset, length, definition, newLevels, bnLevel, isContinue, 0);
		} else {
			handler.createCorrectList(offset, length, definition, newLevels, isContinue, 0);
		}
	}

	private static void correctOutlineListContinue(Document2 model, int listIndex, byte level, int listType,
			ArrayList<Object> result, ListLevel[] newLevels, int[] sequences, boolean isPrevious) {
		Object obj = ElementUtil.getObject(model.getAuxSheet(), 52, listIndex);
		if (obj == null) {
			return;
		}
		BulletCellObject definition = (BulletCellObject) obj;
		int levelCount = definition.isSingleLevel() ? 1 : 9;
		if (level >= 0 && level <= levelCount - 1) {
			if (ElementUtil.getObject(model.getAuxSheet(), level + 53, listIndex) == null) {
				return;
			}
			ListLevel[] levels = new ListLevel[levelCount];
			for (int i = 0; i < levelCount; i++) {
				levels[i] = (ListLevel) ElementUtil.getObject(model.getAuxSheet(), i + 53, listIndex);
			}
			if ((definition.getListKind() == 0 ? 3 : levels[0].getNumberFormat() == 23 ? 1 : 2) != listType) {
				return;
			}
			if (ListLevel.isSameFormat(levels[level], newLevels[level], false)) {
				int current = sequences[level] + levels[level].getStartAt();
				int gap = newLevels[level].getStartAt() - current;
				if (!isPrevious && gap <= 1
						|| isPrevious && gap <= 2 && (gap > 0 || gap == 0 && sequences[level] > 0)) {
					result.add(definition);
					result.add(levels);
				}
			}
		}
	}

	// doc只可能是wordDocument或powerpoint
	public static int createDefaultList(Document2 doc, int defaultLister) {
		int listLevel;
		int sIndex;
		int listKind;
		if (defaultLister != 49 && defaultLister != 58 && defaultLister != 59
				&& defaultLister != 60 && defaultLister != 61) {
			if (defaultLister != 48 && defaultLister != 54 && defaultLister != 55
					&& defaultLister != 56 && defaultLister != 57) {
				listLevel = 0;
				sIndex = -1;
				listKind = -1;
			} else if (defaultLister >= 54) {
				listLevel = defaultLister - 53;
				sIndex = 268435332 - listLevel;
				listKind = 0;
			} else {
				sIndex = 268435337;
				listLevel = 0;
				listKind = 0;
			}
		} else if (defaultLister >= 58) {
			listLevel = defaultLister - 57;
			sIndex = 268435328 - listLevel;
			listKind = 1;
		} else {
			sIndex = 268435336;
			listKind = 1;
			listLevel = 0;
		}
		if (listKind < 0) {
			return -1;
		}
		ListLevel numLevel = new ListLevel();
		if (listKind == 0) {
			numLevel.setNumberFormat((byte) 23);
			numLevel.setLevelNumbers(new byte[9]);
			numLevel.setNumberText(new char[] { BulletPara.DEFAULT_LISTLEVEL_CHARS[0] });
			numLevel.setFontName(BulletPara.DEFAULT_LISTLEVEL_FONT_NAME[0]);
			AutoShapeUtil.fillLevelFont(doc.getAttributeStyleManager(), numLevel);
		} else {
			numLevel.setNumberFormat((byte) 0);
			TextAttrUtil.setLevelText(numLevel, "0.".toCharArray(), true);
		}
		numLevel.setLinkStyle(defaultLister);
		float position = listLevel * 21.0F;
		numLevel.setAlignPosition(position);
		numLevel.setIndentPosition(position + 18.0F);
		numLevel.setTabPosition(numLevel.getAlignPosition());

		BulletCellObject listDefinition = new BulletCellObject();
		listDefinition.setTemplateId(sIndex);
		listDefinition.setSingleLevel(true);
		listDefinition.setListKind((byte) 4);
		doc.getHandler(5);
		DoorsSheet auxiliaryList = doc.getAuxSheet();
		int listIndex = ElementUtil.getColumnCount(auxiliaryList, 52);
		int firstIndex = ListHandler.searchListID(auxiliaryList, listDefinition);
		if (firstIndex != -1)
			listIndex = firstIndex;
		saveListData(doc, listIndex, listDefinition, new ListLevel[] { numLevel });
		return listIndex;
	}

	public static void createListInStyle(Document2 doc, int aStyle,
			int listIndex, ESimpleAttributeSet para, BulletCellObject listDefinition,
			ListLevel[] listLevel) {
		if (listDefinition == null || listLevel == null)
			return;
		STAttrStyleManager attrStyle = doc.getAttributeStyleManager();
		if (listIndex < 0) {
			// 取消列表链接
			removeLinkStyle(doc, aStyle, -1, null);
			// 取消列表
			attrStyle.setBNIndex(para, -1);
			attrStyle.setBNLevel(para, (byte) -1);
			return;
		}
		byte level = attrStyle.getBNLevel(para);
		// 克隆列表
		BulletCellObject definition = (BulletCellObject) listDefinition.clone();
		int len = listLevel.length;
		ListLevel[] levels = new ListLevel[len];
		for (int i = 0; i < len; i++) {
			levels[i] = (ListLevel) listLevel[i].clone();
		}
		ListHandler handle = (ListHandler) doc.getHandler(5);
		definition.setTemplateId(0);
		// 建立列表
		int newIndex = handle.createListID(definition, levels);
		if (newIndex >= 0) {
			attrStyle.setBNIndex(para, newIndex);
			attrStyle.setBNLevel(para, level);
		}
	}

	protected static void createListSelectTextObject(SimpleTextView control, ShapeObject[] shapes,
			BulletCellObject definition, ListLevel[] levels, boolean isNew, int type) {
		ListHandler handler = (ListHandler) control.getDocument().getHandler(5);
		definition.setTemplateId(0);
		int listId = handler.createListID(definition, levels, true);
		if (!handler.isSpecialPG) {
			EditHandler view = control.getMediator().getView();
			WordStateEdit group = new WordStateEdit(control);
			control.getUndoManager().initActiveEdit(group);
			handler.dealListLinkStyle(levels, listId, false);
			boolean searching = true;
			for (int i = 0; i < shapes.length && searching; i++) {
				ShapeEditor content = shapes[i].getDataByPointer();
				if (content instanceof TextObject) {
					control.stopViewEvent();
					view.beginEdit(shapes[i]);
					TextObject textObject = (TextObject) content;
					long startOffset = textObject.getStartOffset();
					long endOffset = textObject.getEndOffset();
					if (startOffset != -1L && endOffset != -1L) {
						control.stopViewEvent();
						view.beginEdit(shapes[i]);
						SelectionHandler caret = control.getCaret();
						caret.moveCaret(startOffset);
						caret.extendSelection(endOffset);
						handler.createList(control, startOffset, endOffset, definition, levels, listId);
						control.startViewEvent();
						view.recalcTextBox(shapes[i], 1);
						searching = false;
					}
				}
			}
			control.repaint();
		}
	}

	private static String createListText(ListLevel[] levels, byte level, int[] sequences, boolean numberOnly) {
		byte[] levelNumbers = levels[level].getLevelNumbers();
		char[] numberText = levels[level].getNumberText();
		if (levelNumbers != null) {
			byte firstPos = levelNumbers[0];
			if (firstPos >= 1 && numberText != null && numberText.length != 0) {
				char refLevel = numberText[firstPos - 1];
				if (refLevel > levels.length - 1) {
					return String.valueOf(numberText);
				}
				boolean legal = levels[level].isLegalStyle();
				StringBuffer buffer = new StringBuffer();
				if (!numberOnly) {
					buffer.append(numberText, 0, levelNumbers[0] - 1);
				}
				byte format = levels[refLevel].getNumberFormat();
				byte useFormat = legal && format != 22 ? (byte) 0 : format;
				LanguageUtil.appendNumber(levels[refLevel].getStartAt() + sequences[refLevel], useFormat, buffer);
				byte lastPos = levelNumbers[0];
				for (int i = 1; i < level + 1; i++) {
					byte pos = levelNumbers[i];
					if (pos <= 0) {
						break;
					}
					byte prevPos = levelNumbers[i - 1];
					buffer.append(numberText, prevPos, pos - prevPos - 1);
					char ref = numberText[levelNumbers[i] - 1];
					byte refFormat = levels[ref].getNumberFormat();
					if (legal && refFormat != 22) {
						refFormat = 0;
					}
					LanguageUtil.appendNumber(levels[ref].getStartAt() + sequences[ref], refFormat, buffer);
					lastPos = levelNumbers[i];
				}
				if (!numberOnly && lastPos < numberText.length) {
					buffer.append(numberText, lastPos, numberText.length - lastPos);
				}
				return buffer.toString();
			}
		}
		return String.valueOf(numberText);
	}

	protected static void createListTextObject(SimpleTextView control, TextObject textObject, ListHandler handler,
			BulletCellObject definition, ListLevel[] levels, int listId) {
		long startOffset = textObject.getStartOffset();
		long endOffset = textObject.getEndOffset();
		if (startOffset != -1L && endOffset != -1L) {
			Document2 doc = textObject.beginEditDoc();
			handler.createList(textObject.getEWord(), startOffset, endOffset, definition, levels, listId);
			textObject.endEditDoc(doc);
		}
	}

	private static String createListText_Ref(Document2 model, STAttrStyleManager manager, Element2 para,
			int listIndex, int parentIndex, ListLevel[] levels, byte level, int[] sequences, long offset,
			boolean filter) {
		byte[] showListLevel = getShowListLevel(model, manager, para, listIndex, parentIndex, levels, level,
				sequences, offset);
		boolean isNumber = levels[level].getNumberFormat() != 23;
		StringBuffer buffer = new StringBuffer();
		for (byte i = 0; i < level + 1; i++) {
			if (showListLevel[i] == 1) {
				getListLevelText(levels, i, buffer, sequences, isNumber, filter);
			}
		}
		return deleteLastDot(buffer.toString());
	}

	protected static void dealListLevelText(ListLevel listLevel, byte oldLevel, byte newLevel) {
		byte[] levelNumbers = listLevel.getLevelNumbers();
		char[] numberText = listLevel.getNumberText();
		if (levelNumbers != null && levelNumbers[0] != 0 && numberText != null && numberText.length != 0) {
			int i = 0;
			int start;
			int end;
			int refPos;
			while (true) {
				if (i >= 9) {
					start = -1;
					end = -1;
					refPos = -1;
					break;
				}
				byte pos = levelNumbers[i];
				if (pos <= 0 || numberText[pos - 1] != oldLevel) {
					i++;
					continue;
				}
				start = i == 0 ? 0 : pos - 1;
				refPos = pos - start;
				end = -1;
				if (++i < 9 && levelNumbers[i] > 0) {
					end = levelNumbers[i] - 1;
				}
				break;
			}
			byte[] newNumbers = new byte[9];
			if (start == -1) {
				listLevel.setLevelNumbers(newNumbers);
				listLevel.setNumberText((char[]) null);
				return;
			}
			int count = (end == -1 ? numberText.length : end) - start;
			char[] newText = new char[count];
			System.arraycopy(numberText, start, newText, 0, count);
			newNumbers[0] = (byte) refPos;
			newText[newNumbers[0] - 1] = (char) newLevel;
			listLevel.setLevelNumbers(newNumbers);
			listLevel.setNumberText(newText);
		}
	}

	protected static void dealOutlineListToSingle(BulletCellObject definition, ListLevel listLevel, byte level) {
		if (definition != null) {
			definition.setSingleLevel(true);
			definition.setListKind((byte) 4);
		}
		if (listLevel != null) {
			listLevel.setAlignType((byte) 0);
			listLevel.setFollowChar((byte) 2);
			listLevel.setAlignPosition(0.0F);
			listLevel.setIndentPosition(0.0F);
			listLevel.setTabPosition(0.0F);
			listLevel.setLinkStyle(-1);
			listLevel.setLegalStyle(false);
			listLevel.setRestartAfterHigher(false);
			listLevel.setRestartLevel((byte) 0);
			dealListLevelText(listLevel, level, (byte) 0);
		}
	}

	private static byte[] fillLevelFlag(ListLevel[] levels, byte level, byte[] flags) {
		byte[] levelNumbers = levels[level].getLevelNumbers();
		char[] numberText = levels[level].getNumberText();
		flags[level] = 1;
		if (levelNumbers != null) {
			if (levelNumbers[0] > 0 && numberText.length > 0) {
				for (int i = 0; i < level + 1; i++) {
					int pos = levelNumbers[i];
					if (pos <= 0) {
						return flags;
					}
					char ref = numberText[pos - 1];
					if (ref != level) {
						flags[ref] = -1;
					}
				}
			}
		}
		return flags;
	}

	public static WPStyleManager getAttrStyleManager() {
		SimpleTextView control = TextControl.getActiveView();
		if (control != null) {
			return (WPStyleManager) control.getDocument().getAttributeStyleManager();
		}
		return null;
	}

	protected static int[] getCopyListIndex(Document2 model, long[] offsets) {
		STAttrStyleManager attrStyle = model.getAttributeStyleManager();
		ArrayList<Integer> alList = new ArrayList<Integer>();
		for (int i = 1; i <= (int) offsets[0]; i++) {
			int mix = i * 2;
			long start = offsets[mix];
			long end = Math.min(model.getAreaEndOffset(start), offsets[mix + 1]);
			if (end == start) {
				end = 1L + start;
			}
			ElementCursor pe;
			if (start < 0L)
				pe = null;
			else
				pe = model.getParagraphPath(start);
			ElementCursor lastPe = pe;
			while (pe != null) {
				Element2 pe2 = pe.getCurrent();
				if (pe2 == null || pe.getStartOffset3() >= end)
					break;
				boolean hideNumber = attrStyle.isHideBulletNumber(pe2);
				int listIndex = hideNumber ? -1 : attrStyle.getShowBNIndex(pe2);
				if (!hideNumber && AutoShapeUtil.isValidList(model, listIndex))
					AutoShapeUtil.addUnique(alList, listIndex);
				pe = pe.next();
				if (pe != null)
					lastPe = pe;
			}
			ElementCursor.recycle(lastPe);
		}
		int size = alList.size();
		int[] idx = new int[size];
		for (int i = 0; i < size; i++) {
			idx[i] = alList.get(i).intValue();
		}
		return idx;
	}

	protected static Element2 getFirstPreListPara(Document2 model, long offset,
			int listIndex, int level, int startListIndex) {
		Element2 re = null;
		ElementCursor pe;
		if (offset < 0L)
			pe = null;
		else
			pe = model.getParagraphPath(offset);
		if (pe == null)
			return null;
		STAttrStyleManager attrStyle = model.getAttributeStyleManager();
		ElementCursor preCursor = pe;
		while (pe != null) {
			Element2 pe2 = pe.getCurrent();
			if (pe2 == null)
				break;
			pe = pe.previous();
			if (pe != null)
				preCursor = pe;
			int nListIndex = attrStyle.getShowBNIndex(pe2);
			if (listIndex == nListIndex) {
				// 不是同级退出
				if (level >= 0 && level != attrStyle.getBNLevel(pe2))
					break;
			} else {
				if (startListIndex == -1)
					break;
				if (nListIndex != startListIndex)
					continue;
			}
			re = pe2;
			break;
		}
		ElementCursor.recycle(preCursor);
		return re;
	}

	public static long getHFEndOffset(Document2 model, long offset) {
		int type = ElementFactory.getAreaType(offset) == 1152921504606846976L ? 102 : 103;
		int first = model.getSectionIndex(offset) * 3;
		for (int i = first + 2; i >= first; i--) {
			Element2 element = model.getElement(offset, type, i);
			if (element != null) {
				return element.getEndOffset(model);
			}
		}
		return -1L;
	}

	public static long[] getHFOffsetNext(Document2 model, long offset) {
		boolean isHeader = ElementFactory.getAreaType(offset) == 1152921504606846976L;
		int sectionIndex = model.getSectionIndex(offset);
		int sectionCount = model.getSectionCount();
		long[] range = { -1L, -1L };
		if (isHeader) {
			int first = sectionIndex * 3;
			for (int i = first + 2; i >= first; i--) {
				Element2 element = model.getElement(offset, 103, i);
				if (element != null) {
					if (range[0] == -1L) {
						range[0] = element.getStartOffset(model);
					} else {
						range[0] = Math.min(element.getStartOffset(model), range[0]);
					}
					if (range[1] == -1L) {
						range[1] = element.getEndOffset(model);
					}
				}
			}
			if (range[1] != -1L) {
				return range;
			}
		}
		while (++sectionIndex < sectionCount) {
			int first = sectionIndex * 3;
			for (int i = first + 2; i >= first; i--) {
				Element2 element = model.getElement(offset, 102, i);
				if (element != null) {
					if (range[0] == -1L) {
						range[0] = element.getStartOffset(model);
					} else {
						range[0] = Math.min(element.getStartOffset(model), range[0]);
					}
					if (range[1] == -1L) {
						range[1] = element.getEndOffset(model);
					}
				}
			}
			if (range[1] != -1L) {
				return range;
			}
			for (int i = first + 2; i >= first; i--) {
				Element2 element = model.getElement(offset, 103, i);
				if (element != null) {
					if (range[0] == -1L) {
						range[0] = element.getStartOffset(model);
					} else {
						range[0] = Math.min(element.getStartOffset(model), range[0]);
					}
					if (range[1] == -1L) {
						range[1] = element.getEndOffset(model);
					}
				}
			}
			if (range[1] != -1L) {
				return range;
			}
		}
		return null;
	}

	public static long[] getHFOffsetPre(Document2 model, long offset) {
		boolean isFooter = ElementFactory.getAreaType(offset) == 2305843009213693952L;
		int sectionIndex = model.getSectionIndex(offset);
		long[] range = { -1L, -1L };
		if (isFooter) {
			int first = sectionIndex * 3;
			for (int i = first + 2; i >= first; i--) {
				Element2 element = model.getElement(offset, 102, i);
				if (element != null) {
					if (range[0] == -1L) {
						range[0] = element.getStartOffset(model);
					} else {
						range[0] = Math.min(element.getStartOffset(model), range[0]);
					}
					if (range[1] == -1L) {
						range[1] = element.getEndOffset(model);
					}
				}
			}
			if (range[1] != -1L) {
				return range;
			}
		}
		while (sectionIndex > 0) {
			sectionIndex--;
			int first = sectionIndex * 3;
			for (int i = first + 2; i >= first; i--) {
				Element2 element = model.getElement(offset, 103, i);
				if (element != null) {
					if (range[0] == -1L) {
						range[0] = element.getStartOffset(model);
					} else {
						range[0] = Math.min(element.getStartOffset(model), range[0]);
					}
					if (range[1] == -1L) {
						range[1] = element.getEndOffset(model);
					}
				}
			}
			if (range[1] != -1L) {
				return range;
			}
			for (int i = first + 2; i >= first; i--) {
				Element2 element = model.getElement(offset, 102, i);
				if (element != null) {
					if (range[0] == -1L) {
						range[0] = element.getStartOffset(model);
					} else {
						range[0] = Math.min(element.getStartOffset(model), range[0]);
					}
					if (range[1] == -1L) {
						range[1] = element.getEndOffset(model);
					}
				}
			}
			if (range[1] != -1L) {
				return range;
			}
		}
		return null;
	}

	public static long getHFStartOffset(Document2 model, long offset) {
		int type = ElementFactory.getAreaType(offset) == 1152921504606846976L ? 102 : 103;
		int first = model.getSectionIndex(offset) * 3;
		for (int i = first; i < first + 3; i++) {
			Element2 element = model.getElement(offset, type, i);
			if (element != null) {
				return element.getStartOffset(model);
			}
		}
		return -1L;
	}

	protected static float getLFIndent(Document2 model,
			STAttrStyleManager attrStyle, AttributeSet2 para, long startOff) {
		float leftIndent = attrStyle.getParaLeftIndent(para);
		float iLeftIndent = leftIndent != 0.0F && attrStyle.isParaLeftIndentByChar(para)
				? leftIndent * LayoutUtil.getCharUnit(model, startOff) : leftIndent;
		float firstIndent = attrStyle.getParaSpecialTrueValue(para);
		float iFirstLineIndent = firstIndent > 0.0F
				? (firstIndent != 0.0F && attrStyle.isParaSpecialIndentByChar(para)
						? firstIndent * BorderUtil.getCharWidth(model, startOff) : firstIndent)
				: 0.0F;
		return Units.round(iFirstLineIndent + iLeftIndent);
	}

	/**
	 * 读取列表数据，返回（0：表前文字； 1：Leaf属性；2：PARA属性）
	 */
	public static Object[] getListData(Document2 model, Element2 paraElement) {
		STAttrStyleManager attrStyle = model.getAttributeStyleManager();
		// 取列表id
		int index = attrStyle.getShowBNIndex(paraElement);
		if (index < 0)
			return null;
		byte level = index < 0 ? (byte) -1 : attrStyle.getBNLevel(paraElement);
		int[] sequence = attrStyle.getParaListSequences(paraElement, level);
		BulletCellObject baseListDefinition = (BulletCellObject) ElementUtil.getObject(model.getAuxSheet(), 52, index);
		if (baseListDefinition == null)
			return null;
		int listLevelCount = baseListDefinition.isSingleLevel() ? 1 : 9;

		if ((level < 0) || (level > listLevelCount - 1))
			return null;
		ListLevel[] listLevels = new ListLevel[listLevelCount];

		for (int i = 0; i < listLevelCount; i++) {
			listLevels[i] = (ListLevel) ElementUtil.getObject(model.getAuxSheet(), i + 53, index);
		}
		byte behindChar = listLevels[level].getFollowChar();

		String chars = createListText(listLevels, level, sequence == null ? new int[9] : sequence, false);
		// 补上行字符
		if (behindChar == 0)
			chars = chars.concat("\t");
		else if (behindChar == 1)
			chars = chars.concat(" ");

		ESimpleAttributeSet leafAttr = getListLeafAttr(model, index, level, paraElement);
		ESimpleAttributeSet paraAttr = new ESimpleAttributeSet();
		attrStyle.setParaLeftIndent(paraAttr, attrStyle.getParaLeftIndent(paraElement));
		attrStyle.setParaSpecialIndentType(paraAttr, attrStyle.getParaSpecialIndentType(paraElement));
		attrStyle.setParaSpecialIndentValue(paraAttr, attrStyle.getParaSpecialIndentValue(paraElement));
		attrStyle.setBNIndex(paraAttr, Integer.MIN_VALUE);
		attrStyle.setBNLevel(paraAttr, (byte) -1);
		Object[] returnResult = new Object[5];
		returnResult[0] = chars;
		returnResult[1] = leafAttr;
		returnResult[2] = paraAttr;
		return returnResult;
	}

	public static int getListIndexInStyle(Document2 model, int styleIndex) {
		if (styleIndex < 0) {
			return -1;
		}
		STAttrStyleManager attrStyle = model.getAttributeStyleManager();
		ESimpleAttributeSet attrSet = new ESimpleAttributeSet(attrStyle.getStyle(styleIndex));
		int index = attrStyle.getShowBNIndex(attrSet);
		byte level = index < 0 ? (byte) -1 : attrStyle.getBNLevel(attrSet);
		if (index >= 0 && level >= 0) {
			return index;
		}
		return -1;
	}

	public static ESimpleAttributeSet getListLeafAttr(Document2 model, int index, byte level, Element2 para) {
		return getParaListLeafAttr(model, para, getSysListLevel(model, index, level));
	}

	public static ESimpleAttributeSet getListLeafAttrMapRoot(Document2 model, AttributeSet2 attrSet, ListLevel level) {
		STAttrStyleManager attrStyle = model.getAttributeStyleManager();
		ESimpleAttributeSet result = new ESimpleAttributeSet(attrStyle.getStyle(0));
		attrStyle.setHidden(result, false);
		attrStyle.setUnderlineType(result, 0);
		attrStyle.setFarEastScript(result, false);
		attrStyle.setCharShading(result, null);
		if (level.getNumberFormat() == 23) {
			attrStyle.setBoldItalicType(result, 0);
		}
		if (AttributeUtil.hasAttribute(attrSet, 106, model)) {
			attrStyle.setLatinName(result, attrStyle.getLatinName(attrSet));
		}
		if (AttributeUtil.hasAttribute(attrSet, 107, model)) {
			attrStyle.setAsiaName(result, attrStyle.getAsiaName(attrSet));
		}
		short[] fontAttrs = level.getFontAttributes();
		if (fontAttrs != null && fontAttrs.length > 0) {
			boolean hasLatin = AttributeUtil.hasAttr(fontAttrs, 106);
			boolean hasAsia = AttributeUtil.hasAttr(fontAttrs, 107);
			boolean hasComplex = AttributeUtil.hasAttr(fontAttrs, 108);
			if (hasLatin || hasAsia || hasComplex) {
				ESimpleAttributeSet levelSet = new ESimpleAttributeSet(fontAttrs);
				if (hasLatin) {
					attrStyle.setLatinName(result, attrStyle.getLatinName(levelSet));
				}
				if (hasAsia) {
					attrStyle.setAsiaName(result, attrStyle.getAsiaName(levelSet));
				}
				if (hasComplex) {
					attrStyle.setComplexTextName(result, attrStyle.getComplexTextName(levelSet));
				}
			}
		}
		return result;
	}

	public static float getListLeftIndent(Document2 model, int index, byte level) {
		ListLevel listLevel = getSysListLevel(model, index, level);
		if (listLevel == null)
			return 0.0F;
		return Math.min(listLevel.getIndentPosition(), listLevel.getAlignPosition());
	}

	private static void getListLevelText(ListLevel[] levels, byte level, StringBuffer buffer, int[] sequences,
			boolean isNumber, boolean filter) {
		byte[] levelNumbers = levels[level].getLevelNumbers();
		char[] numberText = levels[level].getNumberText();
		if (levelNumbers != null && levelNumbers[0] >= 1 && numberText.length != 0) {
			boolean legal = levels[level].isLegalStyle();
			if (!filter) {
				buffer.append(numberText, 0, levelNumbers[0] - 1);
				char ref = numberText[levelNumbers[0] - 1];
				byte format = levels[ref].getNumberFormat();
				if (isNumber) {
					byte useFormat = legal && format != 22 ? (byte) 0 : format;
					LanguageUtil.appendNumber(levels[ref].getStartAt() + sequences[ref], useFormat, buffer);
				} else {
					buffer.append(ref == '\0' ? "0" : " ");
				}
				byte lastPos = levelNumbers[0];
				for (int i = 1; i < level + 1; i++) {
					byte pos = levelNumbers[i];
					if (pos <= 0) {
						break;
					}
					byte prevPos = levelNumbers[i - 1];
					buffer.append(numberText, prevPos, pos - prevPos - 1);
					char nextRef = numberText[levelNumbers[i] - 1];
					if (isNumber) {
						byte refFormat = levels[nextRef].getNumberFormat();
						if (legal && refFormat != 22) {
							refFormat = 0;
						}
						LanguageUtil.appendNumber(levels[nextRef].getStartAt() + sequences[nextRef], refFormat, buffer);
					} else {
						buffer.append(nextRef == '\0' ? "0" : " ");
					}
					lastPos = levelNumbers[i];
				}
				if (lastPos < numberText.length) {
					buffer.append(numberText, lastPos, numberText.length - lastPos);
				}
				return;
			}
			int numberIndex = 0;
			for (int i = 0; i < numberText.length; i++) {
				if (numberIndex < 9 && levelNumbers[numberIndex] - 1 == i) {
					char ref = numberText[i];
					byte format = levels[ref].getNumberFormat();
					if (isNumber) {
						if (legal && format != 22) {
							format = 0;
						}
						LanguageUtil.appendNumber(levels[ref].getStartAt() + sequences[ref], format, buffer);
					} else {
						buffer.append(ref == '\0' ? "0" : " ");
					}
					numberIndex++;
				} else if (CaptionUtility.isSeparator(numberText[i])) {
					buffer.append(numberText[i]);
				}
			}
			return;
		}
		buffer.append(numberText);
	}

	public static float getListSpecialIndent(Document2 model, int index, byte level) {
		ListLevel listLevel = getSysListLevel(model, index, level);
		if (listLevel == null) {
			return 0.0F;
		}
		return listLevel.getIndentPosition() - listLevel.getAlignPosition();
	}

	public static Float getListTabPosition(Document2 model, Element2 paraElement) {
		STAttrStyleManager attrStyle = model.getAttributeStyleManager();
		int listIndex = attrStyle.getShowBNIndex(paraElement);
		byte listLevel = listIndex < 0 ? (byte) -1 : attrStyle.getBNLevel(paraElement);

		if (AutoShapeUtil.isValidListLevel(model, listIndex, listLevel)) {
			ListLevel level = getSysListLevel(model, listIndex, listLevel);
			if (level == null) {
				return null;
			}
			if (level.getFollowChar() == 0 && !level.isTabDisabled()) {
				float tabPos = level.getTabPosition();
				float[] dTabset = attrStyle.getDeletedTabset(paraElement);
				if (dTabset != null) {
					for (int i = 0; i < dTabset.length; i++) {
						if (Math.abs(tabPos - dTabset[i]) < 1.0F) {
							return null;
						}
					}
				}
				return new Float(tabPos);
			}
		}
		return null;
	}

	public static Object getListText(Document2 model, int index, byte level, int[] sequences) {
		return getListText(model, index, level, sequences, false);
	}

	public static String getListTextForCount(SimpleTextView control, Element2 para, DocAttrs docAttributes) {
		Document2 document = control.getDocument();
		STAttrStyleManager attrStyle = document.getAttributeStyleManager();
		if (attrStyle.isHideBulletNumber(para)) {
			return null;
		}
		int bnIndex = attrStyle.getBNIndex(para);
		byte bnLevel = attrStyle.getBNLevel(para);
		if (FUtilities.hasList(document) && isShowBN(document, para, control, docAttributes, bnIndex, bnLevel)) {
			Object listText = getListText(document, bnIndex, bnLevel,
					attrStyle.getParaListSequences(para, bnLevel));
			if (listText != null) {
				String text = listText instanceof String ? (String) listText : "";
				byte followChar = getSysListLevel(document, bnIndex, bnLevel).getFollowChar();
				String suffix;
				if (followChar == 0) {
					suffix = "\t";
				} else {
					if (followChar != 1) {
						return text;
					}
					suffix = " ";
				}
				return text.concat(suffix);
			}
		}
		return null;
	}

	public static Object getListTextInStyle(Document2 model, int styleIndex) {
		if (styleIndex < 0) {
			return "";
		}
		STAttrStyleManager attrStyle = model.getAttributeStyleManager();
		ESimpleAttributeSet attrSet = new ESimpleAttributeSet(attrStyle.getStyle(styleIndex));
		int index = attrStyle.getShowBNIndex(attrSet);
		byte level = index < 0 ? (byte) -1 : attrStyle.getBNLevel(attrSet);
		if (!AutoShapeUtil.isValidListLevel(model, index, level)) {
			return "";
		}
		return getListText(model, index, level, attrStyle.getParaListSequences(attrSet, level));
	}

	private static String getListText_Filter(ListLevel[] levels, byte level, int[] sequences) {
		byte[] levelNumbers = levels[level].getLevelNumbers();
		char[] numberText = levels[level].getNumberText();
		if (levelNumbers != null && levelNumbers[0] >= 1 && numberText.length != 0) {
			boolean legal = levels[level].isLegalStyle();
			StringBuffer buffer = new StringBuffer();
			int numberIndex = 0;
			for (int i = 0; i < numberText.length; i++) {
				if (numberIndex < 9 && levelNumbers[numberIndex] - 1 == i) {
					char ref = numberText[i];
					byte format = levels[ref].getNumberFormat();
					if (legal && format != 22) {
						format = 0;
					}
					LanguageUtil.appendNumber(levels[ref].getStartAt() + sequences[ref], format, buffer);
					numberIndex++;
				} else if (CaptionUtility.isSeparator(numberText[i])) {
					buffer.append(numberText[i]);
				}
			}
			return buffer.toString();
		}
		return String.valueOf(numberText);
	}

	public static int[] getListType(Document2 model, int index, byte level) {
		Object o = ElementUtil.getObject(model.getAuxSheet(), 52, index);
		if (o != null) {
			int[] result = new int[2];
			BulletCellObject listDefinition = (BulletCellObject) o;
			if (listDefinition.getListKind() == 0) {
				// 混合
				result[1] = 3;
				result[0] = 3;
			} else {
				Object levelData = ElementUtil.getObject(model.getAuxSheet(), level + 53, index);
				if (levelData != null) {
					int listNameType = ((ListLevel) levelData).getNumberFormat() == 23 ? 1 : 2;
					result[1] = listNameType;
					result[0] = listNameType;
				}
			}
			int oldListId = listDefinition.getParentIndex();
			if (oldListId >= 0) {
				// 取最上层的父列表
				while (oldListId >= 0) {
					listDefinition = (BulletCellObject) ElementUtil.getObject(model.getAuxSheet(), 52, oldListId);
					index = oldListId;
					oldListId = listDefinition.getParentIndex();
				}
				if (listDefinition.getListKind() == 0) {
					result[1] = 3;
				} else {
					Object levelData = ElementUtil.getObject(model.getAuxSheet(), level + 53, index);
					if (levelData != null) {
						result[1] = ((ListLevel) levelData).getNumberFormat() == 23 ? 1 : 2;
					}
				}
			}
			return result;
		}
		return new int[] { 0, 0 };
	}

	protected static float getParaFirstIndent(Document2 model,
			STAttrStyleManager attrStyle, Element2 el) {
		float indent = attrStyle.getParaSpecialTrueValue(el);
		if (indent > 0.0F) {
			if (indent != 0.0F && attrStyle.isParaSpecialIndentByChar(el))
				indent *= BorderUtil.getCharWidth(model, el.getStartOffset(model));
		} else
			indent = 0.0F;
		return indent;
	}

	protected static float getParaLeftIndent(Document2 model,
			STAttrStyleManager attrStyle, Element2 el) {
		float leftIndent = attrStyle.getParaLeftIndent(el);
		return leftIndent != 0.0F && attrStyle.isParaLeftIndentByChar(el)
				? leftIndent * LayoutUtil.getCharUnit(model, el.getStartOffset(model)) : leftIndent;
	}

	protected static ESimpleAttributeSet getParaListLeafAttr(Document2 model, Element2 para, ListLevel level) {
		return getListLeafAttr(model,
				model.getLeaf(isPG_SSText(model.getContentType()) ? para.getStartOffset(model)
						: para.getEndOffset(model) - 1L), level);
	}

	public static float getParaSpaceIndent(SimpleTextView control, Document2 model, Element2 para, float indent) {
		long startOffset = para.getStartOffset(model);
		ElementCursor primeLeafEl;
		if (startOffset < 0L) {
			primeLeafEl = null;
		} else {
			primeLeafEl = model.getLeafPath(startOffset);
		}
		if (primeLeafEl != null && primeLeafEl.getCurrent() != null) {
			primeLeafEl.getCurrent();
			WPStyleManager attrStyle = (WPStyleManager) model.getAttributeStyleManager();
			boolean allSpace = attrStyle.getShowBNIndex(para) < 0;
			if (!allSpace) {
				ElementCursor.recycle(primeLeafEl);
				return indent;
			}
			long offset = startOffset;
			ElementCursor pe = primeLeafEl;
			int spaceCount = 0;
			boolean hasText = false;
			while (true) {
				Element2 leaf = pe != null ? pe.getCurrent() : null;
				if (leaf == null || para != pe.owner) {
					break;
				}
				if (allSpace || !hasText) {
					short[] attributes = leaf.getAttributes(model);
					short[] otherAttr = leaf.getOtherAttr();
					int language;
					if (AttributeUtil.hasAttr(otherAttr, 16043)) {
						language = attrStyle.getAttribute(otherAttr, 16043, 4);
					} else {
						language = -1;
					}
					if (allSpace && (language != -1 && (language & 1) == 1
							|| !checkFormatRunAttribute(attrStyle, attributes, otherAttr))) {
						spaceCount = 0;
						allSpace = false;
					}
					char[] cs;
					if (!allSpace && hasText) {
						cs = null;
					} else {
						cs = ((Text) leaf).getChars();
					}
					int leadCount = 0;
					if (allSpace) {
						for (int i = 0; i < cs.length; i++) {
							char c = cs[i];
							if (c != ' ' && c != '\u3000' && c != '\t') {
								allSpace = false;
								break;
							}
							leadCount++;
							spaceCount++;
						}
					}
					if (!hasText && leadCount != cs.length) {
						char c = cs[leadCount];
						if (c == '\b') {
							ShapeObject shape = WPShapeUtil.getShapeByOffset(model, offset);
							if (shape != null && shape.getLayoutType() == 6) {
								hasText = true;
							}
						} else if (c == '\r' || c == '\n' || c == '\f' || language != -1 && (language & 2) == 2) {
							hasText = false;
						} else {
							hasText = true;
						}
					}
				}
				offset += leaf.getLength(model);
				pe = pe.next();
			}
			float width;
			if (spaceCount > 0
					&& (width = BorderUtil.getTextWidth(control, startOffset, startOffset + spaceCount, false)) > 0.0F) {
				if (indent > 0.0F && indent > width) {
					width += indent;
				}
			} else {
				width = indent;
			}
			ElementCursor.recycle(primeLeafEl);
			return width;
		}
		return indent;
	}

	public static int getParentListIndex(Document2 model, int index) {
		if (index >= 0) {
			Object o = ElementUtil.getObject(model.getAuxSheet(), 52, index);
			if (o == null)
				return -1;
			return ((BulletCellObject) o).getParentIndex();
		}
		return -1;
	}

	private static Element2 getPreListPara(Document2 model, long offs, int index, boolean isPrevious) {
		ElementCursor pe;
		if (offs < 0L)
			pe = null;
		else
			pe = model.getParagraphPath(offs);
		if (pe == null) {
			ElementCursor.recycle(pe);
			return null;
		}
		STAttrStyleManager attrStyle = model.getAttributeStyleManager();
		ElementCursor lastPe = pe;
		while (pe != null) {
			Element2 pe2 = pe.getCurrent();
			if (pe2 == null)
				break;
			if (isPrevious) {
				pe = pe.previous();
			} else {
				pe = pe.next();
			}
			if (pe != null)
				lastPe = pe;
			if (index == attrStyle.getShowBNIndex(pe2)) {
				ElementCursor.recycle(lastPe);
				return pe2;
			}
		}
		ElementCursor.recycle(lastPe);
		return null;
	}

	public static ArrayList<Integer> getSelectListArray(Document2 model, long start, long end, ArrayList<Integer> list) {
		return getSelectListArray(model, new long[] { 1L, 0L, start, end }, list);
	}

	protected static int[] getSelectListIndex(Document2 model, long start, long length) {
		return getSelectListIndex(model, new long[] { 1L, 0L, start, start + length });
	}

	public static int getSelectListType(SimpleTextView control) {
		Document2 document = control.getDocument();
		if (!FUtilities.hasList(document)) {
			return 0;
		}
		boolean pgText = isPG_SSText(document.getContentType());
		ShapeObject[] shapes = ShapeHelper.expandObjects(
				control.getActionManager().getMeditor(control).getSelectedObjects(2));
		return SelectionOps.hasTextObject(shapes) ? getSelectListTypeTextObject(control, shapes, pgText)
				: getSelectListType(control, control.getSelectionArray2(), pgText, true)[0];
	}

	protected static int getSelectListTypeTextObject(SimpleTextView control, ShapeObject[] shapes, boolean pgText) {
		if (!FUtilities.hasList(control.getDocument())) {
			return 0;
		}
		return getSelectListType(control, getSelectRangeTextObject(control, shapes, pgText), false, false)[0];
	}

	public static long[] getSelectRangeTextObject(SimpleTextView control, ShapeObject[] shapes, boolean pgText) {
		int length = shapes.length;
		TextObject[] objects = new TextObject[length];
		ArrayList<Long> list = new ArrayList<>();
		for (int i = 0; i < length; i++) {
			ShapeEditor content = shapes[i].getDataByPointer();
			if (content instanceof TextObject) {
				TextObject textObject = (TextObject) content;
				objects[i] = textObject;
				if (pgText) {
					Document2 doc = textObject.beginEditDoc();
					list.add(Long.valueOf(objects[i].getRange().getStartOffset(doc)));
					list.add(Long.valueOf(objects[i].getRange().getEndOffset(doc)));
					objects[i].endEditDoc(doc);
				} else {
					list.add(Long.valueOf(textObject.getStartOffset()));
					list.add(Long.valueOf(objects[i].getEndOffset()));
				}
			}
		}
		int size = list.size();
		long[] ranges = new long[size + 2];
		ranges[0] = size / 2;
		for (int i = 0; i < size; i++) {
			ranges[i + 2] = list.get(i);
		}
		return ranges;
	}

	private static byte[] getShowListLevel(Document2 model, STAttrStyleManager manager, Element2 para,
			int listIndex, int parentIndex, ListLevel[] levels, byte level, int[] sequences, long offset) {
		byte[] flags = fillLevelFlag(levels, level, new byte[level + 1]);
		boolean isNumber = levels[level].getNumberFormat() != 23;
		byte startLevel = getStartLevel(flags, 0);
		boolean noOffset = offset == -1L;
		if (startLevel >= 0) {
			Element2 preListPara = !noOffset ? getPreListPara(model, offset, listIndex, true) : null;
			int from = 0;
			if (preListPara != null) {
				byte preLevel = manager.getBNLevel(preListPara);
				int[] preSequences = manager.getParaListSequences(preListPara, preLevel);
				for (int i = 0; i < Math.min(level, preLevel) + 1 && preSequences[i] == sequences[i]
						&& i != level; i++) {
					flags[i] = -1;
					from = i + 1;
				}
				startLevel = getStartLevel(flags, from);
				if (startLevel < 0) {
					return flags;
				}
			}
			byte[] showListParent = getShowListParent(model, manager, para, listIndex, parentIndex, startLevel,
					noOffset);
			if (flags[startLevel] != -1) {
				if (showListParent[startLevel] == 1) {
					if (levels[startLevel].getNumberFormat() == 23) {
						flags[startLevel] = 1;
					} else if (isNumber) {
						flags = fillLevelFlag(levels, startLevel, flags);
					}
				} else {
					flags[startLevel] = startLevel == level ? (byte) 1 : (byte) -1;
				}
			}
			while (true) {
				byte nextLevel = getStartLevel(flags, from);
				if (nextLevel < 0) {
					return flags;
				}
				if (showListParent[nextLevel] == 1 && flags[nextLevel] != -1) {
					if (levels[nextLevel].getNumberFormat() == 23) {
						flags[nextLevel] = 1;
						continue;
					}
					if (isNumber) {
						flags = fillLevelFlag(levels, nextLevel, flags);
						continue;
					}
				}
				flags[nextLevel] = -1;
			}
		}
		return flags;
	}

	private static byte[] getShowListParent(Document2 model, STAttrStyleManager manager, Element2 para,
			int listIndex, int parentIndex, byte level, boolean noOffset) {
		byte[] flags = new byte[level + 1];
		Element2 current = para;
		long startOffset = para.getStartOffset(model);
		long areaBase = ElementFactory.getAreaType(startOffset);
		long areaStartOffset = model.getAreaStartOffset(startOffset);
		if (startOffset == areaBase) {
			return flags;
		}
		long prevOffset = startOffset - 1L;
		if (flags[0] == 0 && areaStartOffset <= prevOffset) {
			WPDocument document = (WPDocument) model;
			int[] revReplace = document.getTracker().getShowOptions();
			int revisionViewMode = manager.getRevisionViewMode(document);
			ElementCursor pe;
			if (prevOffset < 0L) {
				pe = null;
			} else {
				pe = model.getParagraphPath(prevOffset);
			}
			ElementCursor lastPe = pe;
			while (pe != null && flags[0] == 0) {
				Element2 prevPara = pe.getCurrent();
				if (prevPara == null) {
					break;
				}
				long paraStart = pe.getStartOffset3();
				if (paraStart < areaStartOffset) {
					break;
				}
				long currentStart = current.getStartOffset(model);
				pe = pe.previous();
				lastPe = pe != null ? pe : lastPe;
				if (isIgoreListNum(model, prevPara, paraStart, currentStart, true, pe == null ? null : pe.getCurrent(),
						-2, revReplace, revisionViewMode) == 1) {
					int showBNIndex = manager.getShowBNIndex(prevPara);
					byte prevLevel = showBNIndex < 0 ? (byte) -1 : manager.getBNLevel(prevPara);
					if (prevLevel > -1 && level >= prevLevel && flags[prevLevel] == 0
							&& isSameList(model, showBNIndex, listIndex, parentIndex)) {
						flags[prevLevel] = 1;
					}
				}
				current = prevPara;
			}
			ElementCursor.recycle(lastPe);
			return flags;
		}
		return flags;
	}

	public static String getSpecialListText(Document2 model, STAttrStyleManager manager, Element2 para, int type) {
		int index = manager.getShowBNIndex(para);
		byte level = index < 0 ? (byte) -1 : manager.getBNLevel(para);
		String empty = "";
		if (index >= 0 && level >= 0) {
			int levelCount = ((BulletCellObject) ElementUtil.getObject(model.getAuxSheet(), 52, index)).isSingleLevel() ? 1 : 9;
			if (level > levelCount - 1) {
				return type == 1 ? "0" : empty;
			}
			ListLevel[] levels = new ListLevel[levelCount];
			for (int i = 0; i < levelCount; i++) {
				levels[i] = (ListLevel) ElementUtil.getObject(model.getAuxSheet(), i + 53, index);
			}
			if (levels[level].getNumberFormat() == 23) {
				if (type == 1) {
					return "0";
				}
				if (type == 3) {
					return "";
				}
			}
			if (levels[level].isPictureBullet() && type == 2) {
				return String.valueOf(getListDefaultChar());
			}
			int[] sequences = manager.getParaListSequences(para, level);
			if (sequences == null) {
				sequences = new int[9];
			}
			if (type != 1 && type != 3) {
				return createListText(levels, level, sequences, false);
			}
			return createListText(levels, level, sequences, true);
		}
		return type == 1 ? "0" : empty;
	}

	public static ListLevel getSysListLevel(Document2 model, int index, byte level) {
		if (model == null) {
			throw new NullPointerException("\u53c2\u6570\u9519\u8bef\uff1amodel\u4e0d\u80fd\u4e3a\u7a7a\u3002");
		}
		if (index >= 0 && level >= 0) {
			Object o = ElementUtil.getObject(model.getAuxSheet(), 52, index);
			if (o == null) {
				return null;
			}
			int levelCount = ((BulletCellObject) o).isSingleLevel() ? 1 : 9;
			if (level >= 0 && level <= levelCount - 1) {
				Object levelData = ElementUtil.getObject(model.getAuxSheet(), level + 53, index);
				if (levelData == null) {
					return null;
				}
				return (ListLevel) levelData;
			}
		}
		return null;
	}

	/**
	 * 删除列表进行UNDO记录
	 */
	public static ArrayList<Integer> handlerRemoveTrackChange(Document2 pDoc, long start, long end) {
		if (FUtilities.existHandler(5, pDoc)) {
			ListHandler listHandle = (ListHandler) pDoc.getHandler(5);
			listHandle.remove(start, end);
			return listHandle.removeIdx;
		}
		return null;
	}

	public static boolean hasChangeList(AttributeSet2 attrSet, Document2 model) {
		return changeListType(attrSet, model) != -1;
	}

	public static boolean hasChangeListDoc(AttributeSet2 attrSet, Document2 model) {
		short[] attributes = attrSet.getAttributes(model);
		if (attributes != null && attributes.length > 0) {
			for (int i = 0; i < attributes.length; i += 3) {
				if (attributes[i] == -394) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasLinkStyle(ListLevel[] levels) {
		if (levels != null) {
			for (ListLevel level : levels) {
				if (level.getLinkStyle() >= 0)
					return true;
			}
		}
		return false;
	}

	public static boolean hasList(Document2 model, long starts, long ends) {
		int[] listIndexs = getSelectListIndex(model, new long[] { 1L, 0L, starts, ends });
		return listIndexs != null && listIndexs.length > 0;
	}

	public static boolean hasListForCrossref(Document2 model, STAttrStyleManager manager, Element2 para) {
		boolean result = false;
		if (model != null && manager != null && para != null) {
			int index = manager.getShowBNIndex(para);
			if (index < 0) {
				return false;
			}
			ListLevel listLevel = getSysListLevel(model, index, manager.getBNLevel(para));
			if (listLevel == null) {
				return false;
			}
			if (listLevel.getNumberFormat() != 23) {
				result = true;
			}
		}
		return result;
	}

	public static boolean hasListInPara(Document2 model, STAttrStyleManager manager, Element2 para) {
		return AutoShapeUtil.isValidList(model, para == null ? -1 : manager.getShowBNIndex(para));
	}

	public static boolean hasListInStyle(Document2 model, int styleIndex) {
		if (styleIndex < 0) {
			return false;
		}
		STAttrStyleManager attrStyle = model.getAttributeStyleManager();
		ESimpleAttributeSet attrSet = new ESimpleAttributeSet(attrStyle.getStyle(styleIndex));
		int index = attrStyle.getShowBNIndex(attrSet);
		byte level = index < 0 ? (byte) -1 : attrStyle.getBNLevel(attrSet);
		return index >= 0 && level >= 0;
	}

	protected static boolean isChangeParagraph(Document2 model, long offset, long length) {
		long end = length + offset;
		Element2 paragraph = model.getParagraph(offset);
		if (paragraph == null) {
			return false;
		}
		return paragraph.getEndOffset(model) <= end;
	}

	/**
	 * 判断当前offset是否为新建行
	 */
	public static boolean isEnterRemoveList(Document2 model, long offset, long endOffset) {
		Element2 paraElement = model.getParagraph(offset);
		if (paraElement == null)
			return false;
		if (paraElement.getStartOffset(model) != offset)
			return false;
		STAttrStyleManager attr = model.getAttributeStyleManager();
		long len = paraElement.getLength(model);
		if (offset == endOffset) {
			if (attr.getShowBNIndex(paraElement) < 0) {
				return false;
			}
			if (offset == CommentEditor.getParagraphStart(model, offset) && ElementUtil.isTableCellPara(model, offset)) {
				return false;
			}
			if (len == 1L) {
				return true;
			}
			ElementCursor pe;
			if (offset < 0L)
				pe = null;
			else
				pe = model.getLeafPath(offset);
			if (pe != null && pe.getCurrent() != null) {
				pe.getCurrent();
				ElementCursor allpe = pe;
				// 是否含有非空白字符
				boolean hasText = false;
				while (true) {
					Element2 cel = pe != null ? pe.getCurrent() : null;
					if (cel == null || paraElement != pe.owner) {
						ElementCursor.recycle(allpe);
						return !hasText;
					}
					if (!hasText) {
						char[] cs = ((Text) cel).getChars();
						for (int index = 0; index < cs.length; index++) {
							char c = cs[index];
							if (c != '\r' && c != '\n' && c != '\f' && c != '\u000e' && c != '\u000f'
									&& !isListBreakChar(c)) {
								hasText = true;
								break;
							}
						}
					}
					pe = pe.next();
					if (pe != null)
						allpe = pe;
				}
			}
			ElementCursor.recycle(pe);
			return false;
		}
		long bbPara = CommentEditor.getParagraphEndOffset(model, endOffset);
		long paraEnd = offset + len;
		Element2 paraElement2;
		if (endOffset < paraEnd)
			paraElement2 = paraElement;
		else
			paraElement2 = model.getParagraph(Math.min(endOffset, bbPara - 1L));
		if ((paraElement2 == null || attr.getShowBNIndex(paraElement2) < 0)
				&& attr.getShowBNIndex(paraElement) < 0) {
			return false;
		}
		if (paraElement == paraElement2 && offset != endOffset)
			return true;
		if (endOffset >= paraEnd) {
			if (endOffset == bbPara)
				return true;
			long len2 = paraElement2.getLength(model);
			if (endOffset <= paraElement2.getStartOffset(model) + len2 - 1L)
				return true;
		}
		return false;
	}

	protected static int isIgoreListNum(Document2 model, Element2 el, long startOff, long endOff) {
		if (el != null && endOff - startOff <= 1L && isLRPara(model, el.getAttributes(model))) {
			return 0;
		}
		return 1;
	}

	public static boolean isLRPara(Document2 model, short[] attr) {
		int flag = model.getAttributeStyleManager().getAttribute(attr, -311);
		return flag == 1 || flag == -48;
	}

	public static boolean isPaintBN(LayoutView node) {
		Document2 document = node.getDocument();
		PGRenderUtils.getPresentationFromSheet(document);
		int viewType = PGRenderUtils.getPaneInfoInt(MainApp.getInstance().getApplicationPane());
		if (document.getContentType() == 11) {
			if (viewType != 3) {
				return false;
			}
		} else {
			if (document.getContentType() != 8) {
				LayoutView parent = node.getParent();
				do {
					parent = parent.getParent();
					if (parent == null) {
						return true;
					}
				} while (parent.getType() != 18);
				return ((SimpleRootView) parent).isPaintList();
			}
			if (viewType != 1) {
				return false;
			}
		}
		return true;
	}

	private static final boolean isRevisionHideList(Document2 model, long start, long end,
			DocAttrs docAttributes) {
		STAttrStyleManager attrStyle = model.getAttributeStyleManager();
		ElementCursor primeLeafEl;
		if (start < 0L)
			primeLeafEl = null;
		else
			primeLeafEl = model.getLeafPath(start);
		boolean ignoreNotConform = ElementFactory.getAreaIndex(start) != 5;
		WPDocument doc = (WPDocument) model;
		int[] docRevMode = doc.getTracker().getShowOptions();
		boolean sChange;
		boolean sReplace;
		boolean sDel;
		if (docRevMode != null) {
			sChange = docRevMode[0] == 6;
			sReplace = docRevMode[2] == 6;
			sDel = docRevMode[4] == 6;
		} else {
			sChange = false;
			sReplace = false;
			sDel = false;
		}
		int revisionViewMode = attrStyle.getRevisionViewMode(doc);
		ElementCursor pe = primeLeafEl;
		ElementCursor lastPe = primeLeafEl;
		boolean result = true;
		while (pe != null && pe.getStartOffset3() < end) {
			Element2 leafEl = pe.getCurrent();
			char[] cs = ((Text) leafEl).getChars();
			char eChar = cs[cs.length - 1];
			boolean isEnter = ignoreNotConform && (eChar == '\r' || eChar == '\n');
			int[] revisions = attrStyle.getRevision(leafEl);
			if (revisions != null && revisions.length != 0) {
				for (int i = revisions.length - 3; i >= 0; i -= 4) {
					int type = revisions[i];
					if (!sChange && revisionViewMode != 2 && revisionViewMode != 3 || type != 1) {
						if ((!sReplace && revisionViewMode != 0 && revisionViewMode != 1 || type != 2)
								&& (!sDel || type != 12)) {
							ElementCursor.recycle(lastPe);
							return false;
						}
					} else if (isEnter) {
						ElementCursor.recycle(lastPe);
						return true;
					}
				}
				pe = pe.next();
				if (pe != null)
					lastPe = pe;
				continue;
			}
			pe = pe.next();
			if (pe != null)
				lastPe = pe;
			result = false;
		}
		ElementCursor.recycle(lastPe);
		return result;
	}

	protected static int isSameList(int index, int[] ns) {
		int size = ns.length;
		for (int i = 0; i < size; i++) {
			if (index == ns[i])
				return i;
		}
		return -1;
	}

	public static boolean isSameListView(Document2 doc,
			Element2 curParaElement, Element2 preParaElement) {
		if (doc != null && curParaElement != null && preParaElement != null) {
			int endIndex = doc.getAttributeStyleManager().getBNIndex(preParaElement);
			if (endIndex < 0)
				return false;
			int startIndex = doc.getAttributeStyleManager().getBNIndex(curParaElement);
			if (startIndex < 0)
				return false;
			return isSameList(doc, startIndex, endIndex, getParentListIndex(doc, endIndex));
		}
		return false;
	}

	private static boolean isShowBN(Document2 model, Element2 para, SimpleTextView control,
			DocAttrs docAttributes) {
		if (isInPG(model.getContentType())) {
			if (TableUtils.isCellMark(para.getStartOffset(model), model)) {
				return false;
			}
			return control.isShowNullParaList();
		}
		return !isIgoreListNum(model, para, docAttributes);
	}

	public static void listRestartSecMailMerge(Document2 model) {
		DoorsSheet auxList = model.getAuxSheet();
		int count = ElementUtil.getColumnCount(auxList, 52);
		for (int i = 0; i < count; i++) {
			Object obj = ElementUtil.getObject(auxList, 52, i);
			if (obj != null) {
				((BulletCellObject) obj).setRestartEachSection(true);
			}
		}
	}

	public static String listToString(Document2 model, int index, byte level) {
		if (model != null && index >= 0) {
			Object o = ElementUtil.getObject(model.getAuxSheet(), 52, index);
			if (o == null) {
				return "";
			}
			BulletCellObject definition = (BulletCellObject) o;
			int levelCount = definition.isSingleLevel() ? 1 : 9;
			if (level >= 0 && level <= levelCount - 1) {
				int listType;
				if (definition.getListKind() != 0) {
					Object firstLevel = ElementUtil.getObject(model.getAuxSheet(), 53, index);
					if (firstLevel == null) {
						return "";
					}
					listType = ((ListLevel) firstLevel).getNumberFormat() == 23 ? 0 : 1;
				} else {
					listType = 2;
				}
				Object levelData = ElementUtil.getObject(model.getAuxSheet(), level + 53, index);
				if (levelData == null) {
					return "";
				}
				ListLevel listLevel = (ListLevel) levelData;
				return new StringBuffer()
						.append(listType == 2 ? ListStrings.MIXED : listType == 1 ? ListStrings.NUMBER : ListStrings.BULLET)
						.append(" + ").append(ListStrings.LEVEL.trim()).append(": ").append(level + 1)
						.append(listLevel.getDescription(level, listType)).toString();
			}
		}
		return "";
	}

	/**
	 * 与修订忽略有关
	 * 
	 * @return 0：不受修订影响；2：修订影响
	 */
	protected static int parseLeafRevision(Document2 model,
			STAttrStyleManager attrStyle, int[] revision, int revisionMode,
			boolean changeRepeat, boolean delRepeat, boolean insertRepeat) {
		for (int i = revision.length - 3; i >= 0; i -= 4) {
			int type = revision[i];
			if ((changeRepeat || revisionMode == 2 || revisionMode == 3) && type == 1) {
				return 2;
			}
			if ((delRepeat || revisionMode == 0 || revisionMode == 1) && type == 2) {
				return 2;
			}
			if (!insertRepeat || type != 12) {
				break;
			}
		}
		return 0;
	}

	public static ArrayList<Object> parseList(Document2 doc, Element2 paraElement, boolean allowOutline,
			String aStr, boolean autoBullet, boolean autoNumber) {
		// 保证是只是通过格式化来实现的列表
		WPStyleManager attrStyle = (WPStyleManager) doc.getAttributeStyleManager();
		ElementCursor pe = doc.getLeafPath(paraElement.getStartOffset(doc));
		pe.getCurrent();
		ElementCursor lastPe = pe;
		while (true) {
			Element2 cel = pe != null ? pe.getCurrent() : null;
			if (cel == null || paraElement != pe.owner)
				break;
			if (!checkFormatRunAttribute(doc, attrStyle, cel)) {
				// 有样式 ，则不可和并自动编号
				ElementCursor.recycle(lastPe);
				return null;
			}
			pe = pe.next();
			if (pe != null)
				lastPe = pe;
		}
		ElementCursor.recycle(lastPe);
		int lgth = aStr.length();
		char[] strArr = aStr.toCharArray();
		// 跳过列表开始注释
		char preChar = aStr.charAt(0);
		int index = 0;
		while (preChar == '\u0007') {
			if (++index >= lgth)
				return null;
			preChar = aStr.charAt(index);
		}
		int lstartSort = index;
		int startSort = lstartSort;
		for (int pos = lstartSort; pos < lgth && isListBreakChar(strArr[pos]); pos++) {
			startSort++;
		}
		if (lgth - startSort < 3)
			// 至少需要一个数字和两个标点符
			return null;
		char firChar = strArr[startSort];
		if (firChar != '*' && firChar != '-' && firChar != '>') {
			autoBullet = false;
		} else {
			autoNumber = false;
		}
		byte numberFormat;
		String autoChar;
		String layoutCh;
		if (autoBullet) {
			if (firChar == '*') {
				layoutCh = "\uf06c";
				autoChar = "";
			} else if (firChar == '-') {
				// 两个一次作为一个——号
				if (strArr[startSort + 1] == '-') {
					autoChar = "\uf06e";
					layoutCh = "\uf06e";
				} else {
					layoutCh = "-";
					autoChar = "";
				}
			} else {
				if (firChar == '>') {
					layoutCh = "\uf0d8";
				} else {
					layoutCh = null;
				}
				autoChar = "";
			}
			char behindChar = strArr[startSort + 1 + autoChar.length()];
			if (layoutCh == null || !isListBreakChar(behindChar)) {
				return null;
			}
			numberFormat = 23;
		} else {
			layoutCh = null;
			autoChar = "";
			numberFormat = -1;
		}
		String prefix;
		ArrayList<Object> outlineInfo;
		int startValue;
		int numberLength;
		if (autoNumber) {
			int prefixLength;
			if (isListBeforeChar(strArr[startSort]) && lgth > 3) {
				// 可能含有前标点符号
				prefix = String.valueOf(strArr[startSort]);
				prefixLength = 1;
			} else {
				prefixLength = 0;
				prefix = "";
			}
			int numberStart = prefixLength + startSort;
			int count = 0;
			int score = 0;
			int pos = numberStart;
			int segStart = -1;
			int kind = -1;
			int sepPos = -1;
			while (pos < lgth) {
				char s = strArr[pos];
				if (s >= '0' && s <= '9') {
					// 阿拉伯数字
					if (segStart == -1) {
						segStart = pos;
					}
					if (kind < 2) {
						kind = 1;
					} else {
						kind = 3;
					}
					if (kind < 2) {
						if (sepPos != -1) {
							count++;
							sepPos = -1;
						}
						count++;
						pos++;
						continue;
					}
				} else if (s >= '\uff10' && s <= '\uff19' || s >= 'a' && s <= 'z'
						|| s >= 'A' && s <= 'Z') {
					if (segStart == -1) {
						segStart = pos;
					}
					if (sepPos == -1) {
						count++;
						kind = 2;
						pos++;
						continue;
					}
					// 英文字母不能连在阿拉伯数字之间
					segStart = -1;
					score = 0;
				} else if (count > 0 && isListAfterChar(s)) {
					if (sepPos <= 0 && kind < 2) {
						if (segStart == -1) {
							return null;
						}
						score += 2;
						sepPos = pos;
						segStart = -1;
						pos++;
						continue;
					}
					segStart = -1;
				}
				break;
			}
			if (segStart != -1) {
				score++;
			} else {
				score--;
			}
			boolean isOutline = score > 2;
			numberLength = Math.max(count, 1);
			int endPos = numberStart + numberLength;
			if (endPos >= lgth) {
				return null;
			}
			layoutCh = String.valueOf(strArr, numberStart, numberLength);
			if (isOutline) {
				// 多级编号
				if (allowOutline) {
					outlineInfo = parseOutlineStyleValue(layoutCh);
					if (outlineInfo == null || outlineInfo.size() < 2) {
						return null;
					}
					// 加入括号
					outlineInfo.add(0, prefix);
					numberFormat = (Byte) outlineInfo.get(1);
					startValue = (Integer) outlineInfo.get(2);
				} else {
					startValue = 1;
					outlineInfo = null;
				}
			} else {
				int[] lInfo = LanguageUtil.parseNumber(layoutCh);
				if (lInfo == null) {
					return null;
				}
				int format = lInfo[0];
				if (format == -1) {
					return null;
				}
				startValue = lInfo[1];
				if (startValue == -1) {
					return null;
				}
				numberFormat = (byte) format;
				outlineInfo = null;
			}
			char lastChar = strArr[endPos];
			int nextPos = endPos + 1;
			char followChar;
			if (nextPos >= lgth) {
				followChar = 'a';
			} else {
				followChar = strArr[nextPos];
			}
			boolean is2B = numberFormat == 22 || numberFormat == 0;
			boolean isChineseSep;
			if (isListBreakChar(lastChar)) {
				int spaceS;
				if (is2B) {
					// 至少有一个标点符号为空格
					spaceS = lastChar == ' ' ? 1 : 2;
				} else {
					spaceS = 0;
				}
				isChineseSep = (is2B && isListBreakChar(followChar) ? spaceS + (followChar == ' ' ? 1 : 2) : spaceS) > 1;
			} else {
				if (lastChar == '\u3002') {
					lastChar = '.';
				}
				autoChar = String.valueOf(lastChar);
				if (isListAfterChar(lastChar)) {
					if (followChar >= '0' && followChar <= '9' || followChar >= '\uff10' && followChar <= '\uff19') {
						return null;
					}
					int speSize;
					if (followChar == ' ') {
						speSize = 1;
					} else if (followChar != '\t' && followChar != '\u3000') {
						speSize = 0;
					} else {
						speSize = 2;
					}
					if (speSize != 0) {
						// 寻找下一个是什么
						int thirdPos = endPos + 2;
						char thirdChar;
						if (thirdPos >= lgth) {
							thirdChar = 'a';
						} else {
							thirdChar = strArr[thirdPos];
						}
						speSize += thirdChar == ' ' ? 1 : thirdChar != '\t' && thirdChar != '\u3000' ? 0 : 2;
					}
					isChineseSep = speSize > 1 || startValue < 2 && (speSize > 0 || isListTextChar(followChar));
				} else {
					isChineseSep = false;
				}
			}
			if (!isChineseSep || startValue < 1 && numberFormat != 0) {
				return null;
			}
		} else {
			numberLength = 1;
			startValue = 1;
			prefix = "";
			outlineInfo = null;
		}
		if (autoBullet || autoNumber) {
			int breakCount = 0;
			if (outlineInfo != null && !autoChar.equals("")) {
				outlineInfo.add(Character.valueOf(autoChar.charAt(0)));
			}
			int textStart = prefix.length() + startSort + numberLength + autoChar.length();
			for (int pos = textStart; pos < lgth && isListBreakChar(strArr[pos]); pos++) {
				breakCount++;
			}
			if (lgth - breakCount - textStart != 0) {
				ArrayList<Object> listInfo = new ArrayList<Object>();
				listInfo.add(Byte.valueOf(numberFormat));
				listInfo.add(Integer.valueOf(startValue));
				listInfo.add(prefix);
				listInfo.add(layoutCh);
				listInfo.add(autoChar);
				listInfo.add(Integer.valueOf(lstartSort));
				listInfo.add(Integer.valueOf(startSort));
				listInfo.add(Integer.valueOf(breakCount));
				listInfo.add(outlineInfo);
				return listInfo;
			}
		}
		return null;
	}

	public static void readListHandler(Document2 pDoc) {
		if (FUtilities.hasList(pDoc)) {
			// 装载LIST
			pDoc.getHandler(5);
		}
	}

	protected static void removeLinkStyle(Document2 model, int sIndex, int lidx, ArrayList<Integer> alStyle) {
		if (sIndex == -1) {
			return;
		}
		STAttrStyleManager attrStyle = model.getAttributeStyleManager();
		ESimpleAttributeSet attrSet = new ESimpleAttributeSet(attrStyle.getStyle(sIndex));
		int index = attrStyle.getShowBNIndex(attrSet);
		int level = index < 0 ? -1 : attrStyle.getBNLevel(attrSet);
		// 如果没有列表，不用删除
		if (index >= 0 && level >= 0 && index != lidx) {
			// 去掉被引用的列表链接
			if (alStyle != null)
				AutoShapeUtil.addUnique(alStyle, index);
			// 记录UNDO
			if (model.getUndoFlag()) {
				model.fireUndoableEditUpdate(new ListDataEdit(model, sIndex, index, (byte) level, lidx));
			}
			// 清除ListLevel的链接样式引用
			DoorsSheet auxiliaryList = model.getAuxSheet();
			Object levelData = ElementUtil.getObject(auxiliaryList, level + 53, index);
			if (levelData != null)
				((ListLevel) levelData).setLinkStyle(-1);
		}
	}

	protected static void removeListSelectTextObject(SimpleTextView control, ShapeObject[] shapes) {
		if (!isPG_SSText(control.getDocument().getContentType())) {
			Document2 document = control.getDocument();
			EditHandler view = control.getMediator().getView();
			WordStateEdit group = new WordStateEdit(control);
			control.getUndoManager().initActiveEdit(group);
			boolean searching = true;
			for (int i = 0; i < shapes.length && searching; i++) {
				ShapeEditor content = shapes[i].getDataByPointer();
				if (content instanceof TextObject) {
					control.stopViewEvent();
					TextObject textObject = (TextObject) content;
					long startOffset = textObject.getStartOffset();
					long endOffset = textObject.getEndOffset();
					SelectionHandler caret = control.getCaret();
					if (startOffset != -1L && endOffset != -1L) {
						control.stopViewEvent();
						view.beginEdit(shapes[i]);
						caret.moveCaret(startOffset);
						caret.extendSelection(endOffset);
						ListHandler.removeListNode(document, startOffset, endOffset);
						control.startViewEvent();
						view.recalcTextBox(shapes[i], 1);
						searching = false;
					}
				}
			}
			control.repaint();
		}
	}

	/**
	 * 删除与此样式有关联的列表
	 */
	public static void removeStyle(Document2 model, int styleIndex,
			ArrayList<Integer> list) {
		removeLinkStyle(model, styleIndex, -1, list);
	}

	protected static void saveListData(Document2 model, int listIndex, BulletCellObject definition, ListLevel[] levels) {
		DoorsSheet auxList = model.getAuxSheet();
		ElementUtil.setObject(model, auxList, 52, listIndex, definition);
		if (levels == null) {
			for (int i = 0; i < 9; i++) {
				ElementUtil.setObject(model, auxList, i + 53, listIndex, null);
			}
		} else {
			int levelCount = definition.isSingleLevel() ? 1 : 9;
			int used;
			if (levelCount == 9 && levels.length < 9) {
				definition.setSingleLevel(true);
				used = 1;
			} else {
				used = levelCount;
			}
			for (int i = 0; i < used; i++) {
				ElementUtil.setObject(model, auxList, i + 53, listIndex, levels[i]);
			}
			for (int i = used; i < 9; i++) {
				ElementUtil.setObject(model, auxList, i + 53, listIndex, null);
			}
		}
	}

	public static int[] saveListIndexChangeParaAttr(Document2 model, long start, long length) {
		if (FUtilities.existHandler(5, model)) {
			ListHandler handler = (ListHandler) model.getHandler(5);
			if (!handler.forbidListUpdate && !handler.isListChangeUpdate
					&& (model.getUndoFlag() || !handler.isUndoChange)) {
				return getSelectListIndex(model, new long[] { 1L, 0L, start, start + length });
			}
		}
		return null;
	}

	public static void saveListLevel(Document2 model, int listIndex, ListLevel level, byte levelIndex) {
		ElementUtil.setObject(model, model.getAuxSheet(), levelIndex + 53, listIndex, level);
	}

	public static boolean setForbidListFireEvent(Document2 model, boolean isForbidFireEvent) {
		if (FUtilities.existHandler(5, model)) {
			ListHandler handler = (ListHandler) model.getHandler(5);
			if (handler.isForbidFireEvent != isForbidFireEvent) {
				handler.isForbidFireEvent = isForbidFireEvent;
				return true;
			}
		}
		return false;
	}

	public static void setForbidListUpdate(Document2 model, boolean forbidListUpdate) {
		if (FUtilities.existHandler(5, model)) {
			((ListHandler) model.getHandler(5)).forbidListUpdate = forbidListUpdate;
		}
	}

	protected static void setRangeParaAttribute(Document2 model,
			ArrayList<Object> alList) {
		ESimpleAttributeSet paraAttr = null;
		if (alList != null && alList.size() > 0) {
			paraAttr = (ESimpleAttributeSet) alList.get(3);
		}
		if (paraAttr != null) {
			long startOffset = ((Long) alList.get(0)).longValue();
			long endOffset = ((Long) alList.get(1)).longValue();
			model.setParagraphAttributes(startOffset, endOffset - startOffset, paraAttr);
			alList.clear();
		}
	}

	/**
	 * BN样式在重新赋值或者删除时，与其关联的List根据编辑或者删除来动态处理与该List相应level的LL样式
	 */
	public static void updateLinkStyle(Document2 model, int styleIndex,
			ESimpleAttributeSet attrSet) {
		if (styleIndex == -1) {
			return;
		}
		attrSet.removeAttribute(32735);
		if (StyleUtil.hasAttribute(attrSet, 16372)) {
			attrSet.removeAttribute(16372);
			attrSet.removeAttribute(16373);
			attrSet.removeAttribute(16374);
			attrSet.removeAttribute(16375);
			attrSet.removeAttribute(16376);
			attrSet.removeAttribute(16377);
			attrSet.removeAttribute(16378);
			attrSet.removeAttribute(16379);
			attrSet.removeAttribute(16380);
		}
		STAttrStyleManager attrStyle = model.getAttributeStyleManager();
		boolean isHideNumber = attrStyle.isHideBulletNumber(attrSet);
		int index = isHideNumber ? -1 : attrStyle.getParaBNIndex(attrSet);
		byte level = index < 0 ? (byte) -1 : attrStyle.getParaBNLevel(attrSet);

		removeLinkStyle(model, styleIndex, -1, null);
		if (!isHideNumber && AutoShapeUtil.isValidListLevel(model, index, level)) {
			// 加入新的链接
			Object data = ElementUtil.getObject(model.getAuxSheet(), level + 53, index);
			if (data != null) {
				attrStyle.setBNIndex(attrSet, index);
				attrStyle.setBNLevel(attrSet, level);
				((ListLevel) data).setLinkStyle(styleIndex);
			}
		}
	}

	public static void addLinkStyle(Document2 model, int styleIndex,
			ESimpleAttributeSet attr) {
		if (styleIndex == -1) {
			return;
		}
		// 在此处去掉列表的关联样式
		attr.removeAttribute(32735);
		if (StyleUtil.hasAttribute(attr, 16372)) {
			attr.removeAttribute(16372);
			attr.removeAttribute(16373);
			attr.removeAttribute(16374);
			attr.removeAttribute(16375);
			attr.removeAttribute(16376);
			attr.removeAttribute(16377);
			attr.removeAttribute(16378);
			attr.removeAttribute(16379);
			attr.removeAttribute(16380);
		}
		STAttrStyleManager attrStyle = model.getAttributeStyleManager();
		boolean isHideNumber = attrStyle.isHideBulletNumber(attr);
		int index = isHideNumber ? -1 : attrStyle.getParaBNIndex(attr);
		byte level = index < 0 ? (byte) -1 : attrStyle.getParaBNLevel(attr);
		if (!isHideNumber && AutoShapeUtil.isValidListLevel(model, index, level)) {
			removeLinkStyle(model, styleIndex, -1, null);
			Object data = ElementUtil.getObject(model.getAuxSheet(), level + 53, index);
			if (data != null) {
				attrStyle.setBNIndex(attr, index);
				attrStyle.setBNLevel(attr, level);
				((ListLevel) data).setLinkStyle(styleIndex);
			}
		} else {
			attr.removeAttribute(-10);
			attr.removeAttribute(-54);
		}
	}

	public static void addListUpdateEdit(Document2 model, ListHandler handle, long[] offsets,
			ArrayList<Integer> alList, boolean can, boolean copyIndexs) {
		if (alList != null && handle != null && model.getUndoFlag()) {
			ListDataEdit ue = new ListDataEdit(handle, offsets, alList, can ? (byte) 1 : (byte) 2, copyIndexs, true);
			model.fireUndoableEditUpdate(ue);
		}
	}

	/** 调整文档的段落索引号 */
	public static void adjustList(Document2 model, boolean[] zs, int adjustType) {
		if (!AutoShapeUtil.isAdjustEnabled() || !FUtilities.hasList(model))
			return;
		boolean isPG = isPG_SSText(model.getContentType());
		int pptAdjustType = AutoShapeUtil.getAdjustType(model, !isPG);
		if (pptAdjustType == 0)
			return;

		// 在此处强制段落索引更新
		AutoShapeUtil.setAdjustEnabled(false);
		ListHandler handle = (ListHandler) model.getHandler(5);
		try {
			handle.adjustType = adjustType;
			if (adjustType == ADJUST_124) {
				handle.isRead124 = true;
			} else if (handle.isRead124) {
				return;
			}

			if (!handle.isSpecialPG) {
				if (zs == null) {
					zs = new boolean[7];
					for (int i = 0; i < 7; i++) {
						zs[i] = true;
					}
				}
				if (zs.length < 7) {
					boolean[] zs2 = new boolean[7];
					System.arraycopy(zs, 0, zs2, 0, zs.length);
					for (int i = zs.length; i < 7; i++) {
						zs2[i] = true;
					}
					zs = zs2;
				}
				if (zs[0])
					handle.adjustBNSequence(0L);
				if (zs[2])
					handle.adjustBNSequence(1152921504606846976L);
				if (model.getLength(3458764513820540928L) > 0L && zs[1])
					handle.adjustBNSequence(3458764513820540928L);
				if (model.getLength(4611686018427387904L) > 0L && zs[4])
					handle.adjustBNSequence(4611686018427387904L);
				if (zs[5]) {
					TextObject defaultStartObject = WPShapeUtil.getListFirstTextObject(model, false, 0L);
					if (defaultStartObject != null) {
						handle.adjustBNSequence(defaultStartObject.getRange().getStartOffset(model));
					}
				}
				if (zs[3]) {
					TextObject endtextObject = WPShapeUtil.getListFirstTextObject(model, true, 0L);
					if (endtextObject != null) {
						handle.adjustBNSequence(endtextObject.getRange().getStartOffset(model));
					}
				}
				if (zs[6]) {
					TextObject textObject2 = WPShapeUtil.getListFirstTextObject(model, false, 1152921504606846976L);
					long startOffset;
					if (textObject2 != null) {
						startOffset = textObject2.getRange().getStartOffset(model);
					} else {
						TextObject textObject3 = WPShapeUtil.getListFirstTextObject(model, false,
								2305843009213693952L);
						if (textObject3 == null) {
							return;
						}
						startOffset = textObject3.getRange().getStartOffset(model);
					}
					handle.adjustBNSequence(startOffset);
				}
				return;
			}
			if (pptAdjustType == 2)
				handle.adjustBNSequence(0L);
			TextObject[] tos = WPShapeUtil.getAllTextObjects(model);
			if (tos == null)
				return;
			TextObject t = tos[0];
			if (t == null)
				return;
			Document2 textModel = t.getEWord().getDocument();
			int textAdjustType = AutoShapeUtil.getAdjustType(textModel, !isPG);
			if (textAdjustType == 0)
				return;
			handle = (ListHandler) textModel.getHandler(5);
			if (textAdjustType == 2) {
				handle.adjustType = adjustType;
				for (int index = 0; index < tos.length; index++) {
					if (tos[index].getEWord().getComponentType() != 10) {
						handle.adjustBNSequence(tos[index].getRange().getStartOffset(textModel));
					}
				}
			}
		} finally {
			handle.adjustType = -1;
			AutoShapeUtil.setAdjustEnabled(true);
		}
	}

	public static boolean changeListLevel(SimpleTextView control, boolean increase) {
		if (SelectionOps.hasTextObject(ShapeHelper.expandObjects(
				control.getActionManager().getMeditor(control).getSelectedObjects(2)))) {
			return false;
		}
		long[] selectionArray2 = control.getSelectionArray2();
		if (selectionArray2 == null) {
			return false;
		}
		long[] ranges = (long[]) selectionArray2.clone();
		int selectionType = TableCellUtil.getSelectionType(control);
		if (selectionType == 3 || selectionType == 8 || selectionType == 9) {
			TableSelection.expandSelection(control, ranges);
			ranges = mergeFTTableSelectRange(ranges);
		}
		if (!canChangeListLevel(control, ranges)) {
			return false;
		}
		((ListHandler) control.getDocument().getHandler(5)).changeListLevel(control, ranges, increase);
		return true;
	}

	protected static boolean checkFormatRunAttribute(
			WPStyleManager attrStyle, short[] attr, short[] otherAttr) {
		if (attrStyle.isUnitedChar(attr))
			return false;
		if (otherAttr != null && otherAttr.length > 2) {
			if (attrStyle.getComposeInfo(otherAttr) != null)
				return false;
			if (AttributeUtil.hasAttr(otherAttr, 16370) && attrStyle.getAttribute(otherAttr, 16370) != 0) {
				return false;
			}
			if (AttributeUtil.hasAttr(otherAttr, 16043)
					&& (attrStyle.getAttribute(otherAttr, 16043, 4) & 1) == 1)
				return false;
		}
		return true;
	}

	public static void createListInStyle(Document2 doc, ListRequest hs,
			ESimpleAttributeSet attr, int aStyle, ESimpleAttributeSet st) {
		STAttrStyleManager attrStyle = doc.getAttributeStyleManager();
		if (!hs.isListChanged())
			return;
		ListSelectionProperty cel = hs.getListInfo();
		int selectId;
		if (cel == null) {
			selectId = -1;
			return;
		} else {
			selectId = cel.getSelectId();
		}
		if (selectId != -1) {
			int la = cel.getListIndex();
			byte level;
			if (selectId > 0) {
				// 创建新列表
				int listType = (selectId - 1) / 7 + 1;
				boolean isNumberList = listType == 1 || listType == 2;
				ListLevel numLevel;
				ListLevel[] outlineLevel;
				if (isNumberList) {
					numLevel = cel.getNumberLevel();
					if (numLevel == null)
						return;
					outlineLevel = null;
				} else {
					outlineLevel = cel.getOutlineLevels();
					if (outlineLevel == null)
						return;
					numLevel = null;
				}
				String aName = hs.getStyleName();
				ListHandler handle = (ListHandler) doc.getHandler(5);
				int listLevelCount;
				BulletCellObject listDefinition;
				ListLevel[] auxiliaryList;
				if (AutoShapeUtil.isValidList(doc, la)) {
					// 克隆列表的定义
					listDefinition = (BulletCellObject) ((BulletCellObject) ElementUtil.getObject(doc.getAuxSheet(), 52, la)).clone();
					listDefinition.setTemplateId(0);
					listDefinition.setBaseIndex(-1);
					listDefinition.setReplaced(false);
					listLevelCount = listDefinition.isSingleLevel() ? 1 : 9;
					auxiliaryList = new ListLevel[listLevelCount];
					for (int i = 0; i < listLevelCount; i++) {
						auxiliaryList[i] = (ListLevel) ElementUtil.getObject(doc.getAuxSheet(), i + 53, la);
					}
				} else {
					listDefinition = new BulletCellObject();
					auxiliaryList = null;
					listLevelCount = 9;
				}
				if (cel.getListLevel() == -1) {
					level = 0;
				} else {
					level = cel.getListLevel();
				}
				// 克隆列表级别
				ListLevel[] listLevelss = new ListLevel[!isNumberList ? 9 : listLevelCount];
				if (isNumberList) {
					removeLinkStyle(doc, aStyle, -1, null);
					ListLevel newLevel = (ListLevel) numLevel.clone();
					// 取消跟随字符设置
					newLevel.setFollowStyle(false);
					AutoShapeUtil.fillLevelFont(attrStyle, newLevel);
					if (aName != null && !aName.equals("")) {
						newLevel.setLinkStyle(aStyle);
						newLevel.setLinkStyleName(null);
					}
					int startNum = Units.roundToInt(cel.getIndent());
					listLevelss = TextAttrUtil.createLevels(doc.getAttributeStyleManager(), listType, newLevel, startNum);
				} else {
					for (int i = 0; i < 9; i++) {
						listLevelss[i] = (ListLevel) outlineLevel[i].clone();
						// 取消跟随字符设置
						listLevelss[i].setFollowStyle(false);
						AutoShapeUtil.fillLevelFont(attrStyle, listLevelss[i]);
						String alinkName = listLevelss[i].getLinkStyleName();
						if (alinkName != null && !alinkName.equals("")) {
							listLevelss[i].setLinkStyle(attrStyle.getStyleIndex(alinkName));
							listLevelss[i].setLinkStyleName(null);
						}
					}
					// 修改链接样式
					if (aName != null && !aName.equals("")) {
						listLevelss[level].setLinkStyle(aStyle);
					}
				}
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new ListDataEdit(handle, listType));
				}
				int newHandleId = handle.createListID(listDefinition, listLevelss);
				if (!isNumberList && auxiliaryList != null) {
					handle.dealListLinkStyle(listLevelss, auxiliaryList, newHandleId, true);
				} else {
					handle.dealListLinkStyle(listLevelss, newHandleId, true);
				}
				attrStyle.setBNIndex(attr, newHandleId);
				attrStyle.setBNLevel(attr, level);
				if (st == null)
					return;
				attrStyle.setBNIndex(st, newHandleId);
			} else {
				level = -1;
				// 取消链接样式
				removeLinkStyle(doc, aStyle, -1, null);
				attrStyle.setBNIndex(attr, -1);
				attrStyle.setBNLevel(attr, (byte) -1);
				if (st == null)
					return;
				attrStyle.setBNIndex(st, -1);
			}
			attrStyle.setBNLevel(st, level);
		} else {
			cel.getListIndex();
			byte level;
			if (cel.getListLevel() == -1) {
				level = 0;
			} else {
				level = cel.getListLevel();
			}
			BulletCellObject listDefinition = (BulletCellObject) cel.getListDefinition().clone();
			ListLevel[] outlineLevel = cel.getOutlineLevels();
			int len = outlineLevel.length;
			ListLevel[] levels = new ListLevel[len];
			for (int i = 0; i < len; i++) {
				levels[i] = (ListLevel) outlineLevel[i].clone();
			}
			ListHandler handle = (ListHandler) doc.getHandler(5);
			listDefinition.setTemplateId(0);
			int newHandleId = handle.createListID(listDefinition, levels);
			if (newHandleId >= 0) {
				attrStyle.setBNIndex(attr, newHandleId);
				attrStyle.setBNLevel(attr, level);
				if (st != null) {
					attrStyle.setBNIndex(st, newHandleId);
					attrStyle.setBNLevel(st, level);
				}
			}
		}
	}

	public static WPStyleManager getAttrStyleManager(int type) {
		SimpleTextView control;
		if (type != 1 && type != 4 && type != 3) {
			if (type != 2 && type != 5) {
				View view = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
				if (view instanceof SimpleTextView) {
					control = (SimpleTextView) view;
				} else {
					control = null;
				}
			} else {
				control = PUtilities.getActiveEditor();
			}
		} else {
			control = TextControl.getActiveView();
		}
		if (control != null) {
			return (WPStyleManager) control.getDocument().getAttributeStyleManager();
		}
		return null;
	}

	protected static float getLFIndent(Document2 model, STAttrStyleManager attrStyle, Element2 para) {
		return getLFIndent(model, attrStyle, para, para.getStartOffset(model));
	}

	public static ESimpleAttributeSet getListLeafAttr(Document2 model, AttributeSet2 attrSet, ListLevel level) {
		STAttrStyleManager attrStyle = model.getAttributeStyleManager();
		ESimpleAttributeSet leafAttr = LeafUtil.getLeafAttr(model, attrSet);
		attrStyle.setHidden(leafAttr, false);
		attrStyle.setUnderlineType(leafAttr, 0);
		attrStyle.setUnderlineColor(leafAttr, null);
		attrStyle.setFarEastScript(leafAttr, false);
		attrStyle.setCharShading(leafAttr, null);
		if (level.getNumberFormat() == 23) {
			attrStyle.setBoldItalicType(leafAttr, 0);
			attrStyle.setBoldItalicTypeComplexText(leafAttr, 0);
		}
		short[] fontAttrs = level.getFontAttributes();
		if (fontAttrs != null) {
			short[] attributes = leafAttr.getAttributes(model);
			short[] merged = AttributeUtil.mergeAttributes(
					isInPG(model.getContentType()) && AttributeUtil.hasAttr(fontAttrs, -303)
							? AttributeUtil.removeAttr(attributes, -7) : attributes,
					fontAttrs);
			leafAttr = new ESimpleAttributeSet(merged);
		}
		return leafAttr;
	}

	public static Object getListText(Document2 model, int index, byte level, int[] sequences, boolean withFollow) {
		BulletCellObject definition = (BulletCellObject) ElementUtil.getObject(model.getAuxSheet(), 52, index);
		if (definition == null) {
			return null;
		}
		int levelCount = definition.isSingleLevel() ? 1 : 9;
		if (level >= 0 && level <= levelCount - 1) {
			ListLevel[] levels = new ListLevel[levelCount];
			for (int i = 0; i < levelCount; i++) {
				levels[i] = (ListLevel) ElementUtil.getObject(model.getAuxSheet(), i + 53, index);
			}
			byte followChar = levels[level].getFollowChar();
			if (levels[level].isPictureBullet()) {
				String text = " ";
				Image bulletImage = getBulletImage(levels[level].getPictureName(), levels[level].isPictureEmbedded());
				if (withFollow) {
					if (followChar == 0) {
						text = " ".concat("\t");
					} else if (followChar == 1) {
						text = " ".concat(" ");
					}
					return text;
				}
				if (bulletImage != null) {
					return bulletImage;
				}
				return String.valueOf(levels[level].getNumberText());
			}
			String text = createListText(levels, level, sequences == null ? new int[9] : sequences, false);
			if (withFollow) {
				if (followChar == 0) {
					text = text.concat("\t");
				} else if (followChar == 1) {
					text = text.concat(" ");
				}
			}
			return text;
		}
		return null;
	}

	protected static ArrayList<Integer> getSelectListArray(Document2 model, long[] offsets, ArrayList<Integer> list) {
		ArrayList<Integer> result = new ArrayList<>();
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				result.add(list.get(i));
			}
		}
		getSelectListArray(model, result, offsets);
		return result;
	}

	protected static int[] getSelectListIndex(Document2 model, long[] offsets) {
		ArrayList<Integer> selectListArray = getSelectListArray(model, offsets, null);
		int size = selectListArray.size();
		int[] indexes = new int[size];
		for (int i = 0; i < size; i++) {
			indexes[i] = selectListArray.get(i).intValue();
		}
		return indexes;
	}

	protected static int[] getSelectListType(SimpleTextView control, long[] offsets, boolean pgText, boolean isSelection) {
		Document2 document = control.getDocument();
		if (!FUtilities.hasList(document)) {
			return new int[] { 0, 0 };
		}
		ListSelectionProperty info = SelectionHelper.getSelectedProperty(control, offsets, pgText);
		if (info.isMultiLevel()) {
			return new int[] { -1, -1 };
		}
		int listIndex = info.getListIndex();
		byte level = info.getListLevel();
		if (info.isOutlineLevel() && AutoShapeUtil.isValidListLevel(document, listIndex, level)) {
			return getListType(document, listIndex, level);
		}
		return new int[] { 0, 0 };
	}

	public static String getSpecialListText(Document2 model, STAttrStyleManager manager, Element2 para, int type,
			long offset, boolean filter) {
		if (type != 5 && type != 4 && type != 6) {
			return getSpecialListText(model, manager, para, type);
		}
		int index = manager.getShowBNIndex(para);
		byte level = index < 0 ? (byte) -1 : manager.getBNLevel(para);
		if (index >= 0 && level >= 0) {
			BulletCellObject definition = (BulletCellObject) ElementUtil.getObject(model.getAuxSheet(), 52, index);
			int levelCount = definition.isSingleLevel() ? 1 : 9;
			if (level > levelCount - 1) {
				return "";
			}
			ListLevel[] levels = new ListLevel[levelCount];
			for (int i = 0; i < levelCount; i++) {
				levels[i] = (ListLevel) ElementUtil.getObject(model.getAuxSheet(), i + 53, index);
			}
			if (levels[level].isPictureBullet() && type == 5) {
				return String.valueOf(getListDefaultChar());
			}
			int[] sequences = manager.getParaListSequences(para, level);
			if (sequences == null) {
				sequences = new int[9];
			}
			if (type == 4) {
				return createListText_Ref(model, manager, para, index, definition.getParentIndex(), levels, level,
						sequences, offset, filter);
			}
			if (type == 6) {
				return createListText_Ref(model, manager, para, index, definition.getParentIndex(), levels, level,
						sequences, -1L, filter);
			}
			return deleteLastDot(filter ? getListText_Filter(levels, level, sequences)
					: createListText(levels, level, sequences, false));
		}
		return "";
	}

	protected static int isIgoreListNum(Document2 model, Element2 el, long startOff, long endOff,
			boolean checkNextEnter, Element2 nextEl, int nextResult, int[] revReplace, int revisionMode) {
		if (el == null)
			return 1;
		long len = endOff - startOff;
		if (isLRPara(model, el.getAttributes(model)))
			return 0;
		if (len == 1L && TableUtils.isCellMark(startOff, model)) {
			return 0;
		}
		STAttrStyleManager attrStyle = (WPStyleManager) model.getAttributeStyleManager();
		long secLen = len == 1L ? 0L : -1L;
		ElementCursor pe;
		if (startOff < 0L)
			pe = null;
		else
			pe = model.getLeafPath(startOff);
		boolean ignoreNotConform = ElementFactory.getAreaIndex(startOff) != 5;
		if (checkNextEnter && !ignoreNotConform) {
			checkNextEnter = false;
		}
		boolean isReplseCh;
		boolean isReplseDe;
		boolean isReplseIn;
		if (revReplace != null) {
			isReplseCh = revReplace[0] == 6;
			isReplseDe = revReplace[2] == 6;
			isReplseIn = revReplace[4] == 6;
		} else {
			isReplseCh = false;
			isReplseIn = false;
			isReplseDe = false;
		}
		ElementCursor lastPe = pe;
		while (pe != null && pe.getStartOffset3() < endOff) {
			Element2 leafEl = pe.getCurrent();
			pe = pe.next();
			if (pe != null)
				lastPe = pe;
			char[] sss = ((Text) leafEl).getChars();
			if (secLen == 0L) {
				for (int i = 0; i < sss.length; i++) {
					if (sss[i] != '\f') {
						secLen += 1L;
						break;
					}
				}
				if (secLen == 0L) {
					ElementCursor.recycle(lastPe);
					return 0;
				}
			} else if (sss.length == 1 && sss[0] == '\b') {
				continue;
			}
			char eChar = sss[sss.length - 1];
			boolean isFineNextEnter = checkNextEnter && (eChar == '\r' || eChar == '\n');
			if (ignoreNotConform || isFineNextEnter) {
				int[] revisions = attrStyle.getRevision(leafEl);
				if (revisions != null && revisions.length != 0 && !attrStyle.isSS()) {
					if (!ignoreNotConform && !isFineNextEnter) {
						continue;
					}
					int type;
					if (revisions.length == 0) {
						type = 0;
					} else {
						type = parseLeafRevision(model, attrStyle, revisions, revisionMode, isReplseCh, isReplseDe,
								isReplseIn);
					}
					if (type == 2) {
						if (isFineNextEnter) {
							ElementCursor.recycle(lastPe);
							return 3;
						}
						continue;
					}
					if (type != 0) {
						continue;
					}
					if (!isFineNextEnter || attrStyle.isSS() || nextEl == null || nextResult != -2) {
						ignoreNotConform = false;
						continue;
					}
					nextResult = isIgoreListNum(model, nextEl, nextEl.getStartOffset(model), startOff,
							checkNextEnter, null, -2, revReplace, revisionMode);
					if (nextResult == 2) {
						continue;
					}
				} else {
					boolean nextReplaced;
					if (isFineNextEnter && !attrStyle.isSS()) {
						if (nextEl != null && nextResult == -2) {
							nextResult = isIgoreListNum(model, nextEl, nextEl.getStartOffset(model), startOff,
									checkNextEnter, null, -2, revReplace, revisionMode);
						}
						nextReplaced = nextResult == 2;
					} else {
						nextReplaced = false;
					}
					if (nextReplaced) {
						if (ignoreNotConform) {
							ElementCursor.recycle(lastPe);
							return 4;
						}
						continue;
					}
				}
				ignoreNotConform = false;
			}
		}
		ElementCursor.recycle(lastPe);
		if (ignoreNotConform)
			return 2;
		if (secLen == 0L)
			return 0;
		return 1;
	}

	protected static int isSameList(Document2 model, int startIndex,
			BulletCellObject endDefinition, int endIndex) {
		if (startIndex == endIndex)
			return 1;
		int endImplIndex = endDefinition.getParentIndex();
		if (endImplIndex >= 0 && startIndex == endImplIndex)
			return 1;
		Object data;
		BulletCellObject startDefinition;
		if (startIndex >= 0 && (data = ElementUtil.getObject(model.getAuxSheet(), 52, startIndex)) != null) {
			startDefinition = (BulletCellObject) data;
		} else {
			startDefinition = null;
		}
		if (startDefinition != null) {
			int startImplIndex = startDefinition.getParentIndex();
			if (startImplIndex >= 0 && startImplIndex == endIndex)
				return 1;
			if (endImplIndex >= 0 && startImplIndex == endImplIndex)
				return 1;
		}
		return 0;
	}

	public static boolean isShowBN(Document2 model, Element2 para, SimpleTextView control,
			DocAttrs docAttributes, int index, byte level) {
		boolean valid = AutoShapeUtil.isValidListLevel(model, index, level);
		if (!valid) {
			return valid;
		}
		boolean showBN = isShowBN(model, para, control, docAttributes);
		if (showBN && isInWP(model.getContentType())) {
			ListLevel listLevel = getSysListLevel(model, index, level);
			short[] fontAttrs;
			if (listLevel != null) {
				fontAttrs = listLevel.getFontAttributes();
			} else {
				fontAttrs = null;
			}
			// 列表符号为隐藏文字时
			if (fontAttrs != null && fontAttrs.length > 0 && AttributeUtil.hasAttr(fontAttrs, -294)
					&& model.getAttributeStyleManager().getAttribute(fontAttrs, -294) == 1) {
				showBN = false;
				if (docAttributes == null || docAttributes.viewInfo.viewType != 27) {
					boolean showHidden = model.getAttributeStyleManager().isDocShowHidden((AttributeSet2) model);
					if (docAttributes != null
							? showHidden || control.isShowHiddenMark() || docAttributes.showHidden
							: showHidden || control.isShowHiddenMark()) {
						showBN = true;
					}
				}
			}
		}
		return showBN;
	}

	public static void getSelectListArray(Document2 model, ArrayList<Integer> list, long[] offsets) {
		if (list == null) {
			return;
		}
		STAttrStyleManager attrStyle = model.getAttributeStyleManager();
		for (int i = 1; i <= (int) offsets[0]; i++) {
			int mix = i * 2;
			long start = offsets[mix];
			long end = Math.min(model.getAreaEndOffset(start), offsets[mix + 1]);
			if (end == start) {
				end = start + 1L;
			}
			ElementCursor pe;
			if (start < 0L) {
				pe = null;
			} else {
				pe = model.getParagraphPath(start);
			}
			ElementCursor lastPe = pe;
			while (pe != null) {
				Element2 para = pe.getCurrent();
				if (para == null || pe.getStartOffset3() >= end) {
					break;
				}
				boolean notLRPara = !isLRPara(model, para.getAttributes(model));
				int listIndex;
				if (notLRPara && para.getLength(model) == 1L
						&& TableUtils.isCellMark(para.getStartOffset(model), model) || !notLRPara) {
					listIndex = -1;
				} else {
					listIndex = attrStyle.getShowBNIndex(para);
				}
				if (AutoShapeUtil.isValidList(model, listIndex)) {
					AutoShapeUtil.addUnique(list, listIndex);
					AutoShapeUtil.addUnique(list,
							((BulletCellObject) ElementUtil.getObject(model.getAuxSheet(), 52, listIndex)).getParentIndex());
				}
				pe = pe.next();
				if (pe != null) {
					lastPe = pe;
				}
			}
			ElementCursor.recycle(lastPe);
		}
	}

	/**
	 * 对一个段落的列表编号是否忽略进行判断
	 */
	private static boolean isIgoreListNum(Document2 model,
			Element2 el, DocAttrs attr) {
		if (el == null)
			return false;
		if (isLRPara(model, el.getAttributes(model)))
			return true;
		long startOffset = el.getStartOffset(model);
		long endOffset = el.getEndOffset(model);
		if (endOffset - startOffset == 1L) {
			if (model.getTextString(startOffset, 1L).charAt(0) == '\f')
				return true;
			if (TableUtils.isCellMark(startOffset, model)) {
				return true;
			}
		}
		return !model.getAttributeStyleManager().isSS() && ElementFactory.getAreaIndex(startOffset) != 5
				&& isRevisionHideList(model, startOffset, endOffset, attr);
	}

	protected static int isSameList(Document2 model, int startIndex,
			int[] endIndex, int[] endParentIndex) {
		int len = endIndex.length;
		for (int index = 0; index < len; index++) {
			if (startIndex == endIndex[index])
				return index;
		}
		for (int index = 0; index < len; index++) {
			// 同级含有替代关系
			if (endParentIndex[index] >= 0 && startIndex == endParentIndex[index])
				return index;
			int subParentIndex = getParentListIndex(model, startIndex);
			if (subParentIndex >= 0 && subParentIndex == endIndex[index])
				return index;
			if (endParentIndex[index] >= 0 && subParentIndex == endParentIndex[index])
				return index;
		}
		return -1;
	}

	protected static int isSameList(Document2 model, int startIndex,
			int[] endIndex, BulletCellObject[] endDefinition) {
		int len = endIndex.length;
		for (int index = 0; index < len; index++) {
			if (startIndex == endIndex[index])
				return index;
		}
		BulletCellObject subDefinition = null;
		boolean isFind = false;
		for (int index = 0; index < len; index++) {
			if (endDefinition[index] != null && endDefinition[index].getParentIndex() >= 0
					&& startIndex == endDefinition[index].getParentIndex())
				return index;
			if (!isFind && startIndex >= 0) {
				Object data = ElementUtil.getObject(model.getAuxSheet(), 52, startIndex);
				if (data != null)
					subDefinition = (BulletCellObject) data;
				isFind = true;
			}
			if (subDefinition != null) {
				if (subDefinition.getParentIndex() >= 0 && subDefinition.getParentIndex() == endIndex[index])
					return index;
				// 同级含有替代关系
				if (endDefinition[index] != null && endDefinition[index].getParentIndex() >= 0
						&& subDefinition.getParentIndex() == endDefinition[index].getParentIndex())
					return index;
			}
		}
		return -1;
	}

	protected static boolean isSameList(Document2 model, int startIndex,
			int endIndex, int parentListIndex) {
		if (startIndex == endIndex)
			return true;
		if (parentListIndex >= 0 && startIndex == parentListIndex) {
			return true;
		}
		int startImplIndex = getParentListIndex(model, startIndex);
		if (startImplIndex >= 0 && startImplIndex == endIndex)
			return true;
		return parentListIndex >= 0 && startImplIndex == parentListIndex;
	}

	public static void autoCorrectBulletList(SimpleTextView control, long offset, long length, String bullet,
			int fontIndex, short[] attrs, boolean isPG, float size) {
		ListLevel level = TextAttrUtil.createBulletLevel(control.getDocument().getAttributeStyleManager(), 1, bullet,
				fontIndex, attrs, isPG, size);
		if (isPG) {
			PListHandler.correctNumberList(control, offset, length, level);
		} else {
			correctNumberList(control, offset, length, level);
		}
	}

	public static void autoCorrectNumberList(SimpleTextView control, long offset, long length, String prefix,
			String suffix, int format, int startValue, short[] attrs, boolean isPG, float size) {
		ListLevel level = TextAttrUtil.createNumberLevel(control.getDocument().getAttributeStyleManager(), 2, prefix,
				suffix, format, startValue, attrs, isPG, size);
		if (isPG) {
			PListHandler.correctNumberList(control, offset, length, level);
		} else {
			correctNumberList(control, offset, length, level);
		}
	}

	public static void autoFormatOutlineList(SimpleTextView control, long offset, long length, ArrayList<Object> list,
			short[] attrs, float size) {
		Document2 document = control.getDocument();
		STAttrStyleManager attrStyle = document.getAttributeStyleManager();
		ListLevel[] levels = TextAttrUtil.createOutlineLevels(3, list, attrs, size);
		int count = list.size() / 3;
		byte level = (byte) (count - 1);
		long areaEndOffset = document.getAreaEndOffset(offset);
		long min = Math.min(offset + length, areaEndOffset);
		ArrayList<Object> found = new ArrayList<>();
		if (min < areaEndOffset) {
			Element2 paragraph = document.getParagraph(min);
			if (paragraph == null) {
				return;
			}
			long endOffset = paragraph.getEndOffset(document);
			if (endOffset < areaEndOffset) {
				Element2 nextParagraph = document.getParagraph(Math.max(endOffset,
						paragraph.getStartOffset(document) + paragraph.getLength(document)));
				int showBNIndex = attrStyle.getShowBNIndex(nextParagraph);
				byte bnLevel;
				int[] sequences;
				if (showBNIndex >= 0) {
					bnLevel = attrStyle.getBNLevel(nextParagraph);
					sequences = attrStyle.getParaListSequences(nextParagraph, bnLevel);
				} else {
					sequences = null;
					bnLevel = -1;
				}
				if (sequences != null && AutoShapeUtil.isValidListLevel(document, showBNIndex, bnLevel)) {
					correctOutlineListContinue(document, showBNIndex, bnLevel, 3, found, levels, sequences, false);
				}
			}
		}
		if (found.size() == 0) {
			long prevOffset = offset - 1L;
			if (prevOffset >= document.getAreaStartOffset(offset)) {
				Element2 paragraph = document.getParagraph(prevOffset);
				int showBNIndex = attrStyle.getShowBNIndex(paragraph);
				byte bnLevel;
				int[] sequences;
				if (showBNIndex >= 0) {
					bnLevel = attrStyle.getBNLevel(paragraph);
					sequences = attrStyle.getParaListSequences(paragraph, bnLevel);
				} else {
					sequences = null;
					bnLevel = -1;
				}
				if (sequences != null && AutoShapeUtil.isValidListLevel(document, showBNIndex, bnLevel)) {
					correctOutlineListContinue(document, showBNIndex, bnLevel, 3, found, levels, sequences, true);
				}
			}
		}
		BulletCellObject definition;
		float indent;
		boolean isContinue;
		if (found.size() > 0) {
			definition = (BulletCellObject) found.get(0);
			levels = (ListLevel[]) found.get(1);
			indent = 0.0F;
			isContinue = true;
		} else {
			definition = new BulletCellObject();
			indent = getLFIndent(document, attrStyle, document.getParagraph(offset));
			isContinue = false;
		}
		ListLevel[] newLevels = new ListLevel[9];
		for (int i = 0; i < 9; i++) {
			newLevels[i] = (ListLevel) levels[i].clone();
		}
		if (!isContinue && indent != 0.0F) {
			int step = Units.roundToInt(indent / level);
			for (int i = 1; i < 9; i++) {
				int add = step * i;
				ListLevel alignLevel = newLevels[i];
				alignLevel.setNumberPosition(alignLevel.getAlignTwips() + add);
				ListLevel indentLevel = newLevels[i];
				indentLevel.setTextIndent(indentLevel.getIndentTwips() + add);
				ListLevel tabLevel = newLevels[i];
				tabLevel.setTabStop((short) (tabLevel.getTabTwips() + add));
			}
		}
		definition.setSingleLevel(false);
		definition.setListKind((byte) 0);
		ListHandler handler = (ListHandler) document.getHandler(5);
		handler.setOutlineSetting(levels);
		if (handler instanceof WListHandler) {
			((WListHandler) handler).createCorrectList(control, offset, length, definition, newLevels, level,
					isContinue, 0);
		}
	}

	public static boolean canChangeListLevel(SimpleTextView control, long[] offsets) {
		if (offsets == null) {
			return false;
		}
		Document2 document = control.getDocument();
		STAttrStyleManager attrStyle = document.getAttributeStyleManager();
		Element2 paragraph = document.getParagraph(offsets[2]);
		if (paragraph == null) {
			return false;
		}
		int showBNIndex = attrStyle.getShowBNIndex(paragraph);
		if (showBNIndex < 0) {
			return false;
		}
		for (int i = 1; i <= (int) offsets[0]; i++) {
			int mix = i * 2;
			long start = offsets[mix];
			long end = Math.min(document.getAreaEndOffset(start), offsets[mix + 1]);
			boolean endInCell = TableUtils.isCellMark(end - 1L, document);
			if (end == start) {
				end = start + 1L;
			}
			ElementCursor pe;
			if (start < 0L) {
				pe = null;
			} else {
				pe = document.getParagraphPath(start);
			}
			ElementCursor lastPe = pe;
			while (pe != null) {
				Element2 para = pe.getCurrent();
				if (para == null) {
					break;
				}
				long paraStart = pe.getStartOffset3();
				if (paraStart >= end) {
					break;
				}
				pe = pe.next();
				if (pe != null) {
					lastPe = pe;
				}
				if (paraStart == end - 1L && endInCell) {
					continue;
				}
				int paraIndex = attrStyle.getShowBNIndex(para);
				if (showBNIndex != paraIndex || paraIndex < 0) {
					ElementCursor.recycle(lastPe);
					return false;
				}
			}
			ElementCursor.recycle(lastPe);
		}
		Object o = ElementUtil.getObject(document.getAuxSheet(), 52, showBNIndex);
		if (o == null) {
			return false;
		}
		return !((BulletCellObject) o).isSingleLevel();
	}

	public static char changeLevelCode(char code, boolean isToNumber) {
		if (isToNumber) {
			code -= 48;
		} else {
			code += 48;
		}
		return code;
	}

	protected static float[] clearDeleteTabPos(float[] dTabset, float firPos) {
		if (firPos == -1.0F)
			return null;
		if (dTabset == null || dTabset.length <= 0)
			return null;
		int len = dTabset.length;
		int delSort = -1;
		if (len == 1) {
			// 只可以为一个位置
			if (Math.abs(firPos - dTabset[0]) < 1.0F) {
				dTabset = null;
			}
			return dTabset;
		}
		for (int i = 0; i < len; i++) {
			if (Math.abs(firPos - dTabset[i]) < 1.0F) {
				delSort = i;
				break;
			}
		}
		if (delSort > -1) {
			int nLen = len - 1;
			float[] newTabPos = new float[nLen];
			int j = 0;
			for (int i = 0; i < delSort; i++) {
				newTabPos[j++] = dTabset[i];
			}
			j = delSort;
			for (int i = delSort + 1; i < len; i++) {
				newTabPos[j++] = dTabset[i];
			}
			dTabset = newTabPos;
		}
		return dTabset;
	}

	public static void clearFC124ListData() {
		list124 = null;
	}

	public static boolean continueForRightMenu(SimpleTextView control) {
		int restartListType = getRightMenuRestartListType(control);
		return restartListType == 2 || restartListType == 3;
	}

	private static String deleteLastDot(String text) {
		int length = text.length();
		if (length > 0) {
			int last = length - 1;
			if (text.charAt(last) == '.') {
				if (length == 1) {
					text = "0";
				} else {
					text = text.substring(0, last);
				}
			}
		}
		return text;
	}

	public static Image getBulletImage(String name, boolean embedded) {
		if (name != null && name.length() >= 1) {
			ImageIcon bulletImageIcon = getBulletImageIcon(name, embedded);
			if (bulletImageIcon != null) {
				Image image = bulletImageIcon.getImage();
				if (image != null && image.getWidth(null) > 0 && image.getHeight(null) > 0) {
					return image;
				}
			}
		}
		return null;
	}

	public static ImageIcon getBulletImageIcon(String name, boolean embedded) {
		if (name == null) {
			return null;
		}
		ImageIcon icon = keyToImage.get(name);
		if (icon != null) {
			return icon;
		}
		char separatorChar = File.separatorChar;
		String path = name.replace(separatorChar, '/');
		if (path.indexOf('\\') != -1) {
			path = path.replace('\\', '/');
		}
		if (!embedded) {
			path = SheetOptions.getFilePath(4).replace(separatorChar, '/') + path;
		}
		boolean hasSeparator = path.indexOf('|') != -1;
		ImageIcon newIcon;
		if (embedded) {
			BufferedImage image = ImageKit.getImage(path, false, null, false);
			newIcon = image != null ? new ImageIcon(image) : new ImageIcon(path);
		} else if (hasSeparator) {
			newIcon = new ImageIcon(ImageKit.getImage(path, false, null, false));
		} else {
			newIcon = new ImageIcon(path);
		}
		keyToImage.put(name, newIcon);
		return newIcon;
	}

	public static int getFC124ListIndex(int index) {
		if (list124 != null) {
			int count = list124.size() / 2;
			for (int i = 0; i < count; i++) {
				int pos = i * 2;
				if (list124.get(pos).intValue() == index) {
					return list124.get(pos + 1).intValue();
				}
			}
		}
		return Integer.MIN_VALUE;
	}

	private static char getListDefaultChar() {
		return BulletPara.DEFAULT_PICTURE_CHAR;
	}

	protected static ESimpleAttributeSet getRemoveListAllAttrs() {
		ESimpleAttributeSet attrSet = new ESimpleAttributeSet();
		int[] keys = { -10, -54, 16372, 16373, 16374, 16375, 16376, 16377, 16378, 16379, 16380, 32735 };
		Arrays.sort(keys);
		short[] attributes = attrSet.getAttributes(null);
		short[] result = new short[attributes.length + 36];
		System.arraycopy(attributes, 0, result, 0, attributes.length);
		for (int i = 0; i < 12; i++) {
			int pos = i * 3;
			result[attributes.length + pos] = (short) keys[i];
			AttributeUtil.putValue(result, attributes.length + 1 + pos, Integer.MIN_VALUE);
		}
		attrSet.setAttributes(result);
		return attrSet;
	}

	public static ESimpleAttributeSet getRemoveListAttrs() {
		ESimpleAttributeSet attrSet = new ESimpleAttributeSet();
		int[] keys = { -10, -54 };
		Arrays.sort(keys);
		short[] attributes = attrSet.getAttributes(null);
		short[] result = new short[attributes.length + 6];
		System.arraycopy(attributes, 0, result, 0, attributes.length);
		for (int i = 0; i < 2; i++) {
			int pos = i * 3;
			result[attributes.length + pos] = (short) keys[i];
			AttributeUtil.putValue(result, attributes.length + 1 + pos, Integer.MIN_VALUE);
		}
		attrSet.setAttributes(result);
		return attrSet;
	}

	public static int getRightMenuRestartListType(SimpleTextView control) {
		Document2 document = control.getDocument();
		if (!FUtilities.hasList(document)) {
			return 0;
		}
		if (SelectionOps.hasTextObject(ShapeHelper.expandObjects(
				control.getActionManager().getMeditor(control).getSelectedObjects(2)))) {
			return 0;
		}
		long[] selectionArray2 = control.getSelectionArray2();
		Element2 paragraph = document.getParagraph(selectionArray2[2]);
		if (paragraph == null || document.getAttributeStyleManager().getShowBNIndex(paragraph) < 0
				|| document.getAttributeStyleManager().getBNLevel(paragraph) < 0) {
			return 0;
		}
		return getSelectListType(control, selectionArray2, isPG_SSText(document.getContentType()), true)[1];
	}

	private static byte getStartLevel(byte[] flags, int from) {
		byte result = -1;
		if (flags == null) {
			return -1;
		}
		for (int i = from; i < flags.length; i++) {
			if (flags[i] != 0) {
				if (i != from) {
					result = (byte) (i - 1);
				}
				return result;
			}
		}
		return -1;
	}

	public static byte getWPListLevel(float indent, float baseIndent) {
		byte result = 0;
		if (indent != baseIndent) {
			float add = 0.0F;
			if (!(indent < 0.0F)) {
				float diff = indent - baseIndent;
				byte level = (byte) (int) (diff / 21.0F);
				float rest = diff % 21.0F;
				if (rest > 0.0F && rest != 10.5F) {
					float base = level;
					if (level == 0) {
						add = (rest * 2.0F / 21.0F + 1.0F) / 2.0F;
					} else if (Units.roundToInt(rest) > 0) {
						add = 1.0F;
					}
					level = (byte) (int) (base + add);
				}
				if (level > 8) {
					result = 8;
				} else if (level >= 0) {
					result = level;
				}
			}
		}
		return result;
	}

	public static boolean isInPG(int type) {
		return type == 10 || type == 9 || type == 8 || type == 11 || type == 14;
	}

	protected static boolean isInSSText(int type) {
		return type == 12;
	}

	public static boolean isInWP(int type) {
		return type <= 5 || type == 13;
	}

	private static boolean isListAfterChar(char s) {
		// .、．）
		return s == '.' || s == '\u3001' || s == '\uFF0E' || s == ')'
				|| s == '）' || s == '》' || s == '-' || s == '>'
				|| s == '。';
	}

	private static boolean isListBeforeChar(char s) {
		return s == '(' || s == '（' || s == '《';
	}

	private static boolean isListBreakChar(char s) {
		// 空格 全角空格 制表符
		return s == ' ' || s == '\u3000' || s == '\t';
	}

	private static boolean isListTextChar(char s) {
		if (s < 0x1000) {
			if (s < 'A')
				return false;
			// 英文:A-Z,a-z
			if (s < 0xC0) {
				return (s >= 'A' && s <= 'Z') || (s >= 'a' && s <= 'z');
			}
			// 欧洲拉丁字母
			if (s < 0x100) {
				if (s >= 0xC0 && s <= 0xFF) {
					return s != 0xD7 && s != 0xF7;
				}
				return false;
			}
			// 拉丁扩展字母
			if (s < 0x200)
				return s >= 0x100 && s <= 0x1FF;
			if (s < 0x300) {
				return s == 0x251 || s == 0x259 || s == 0x261;
			}
			// Greek
			if (s < 0x400) {
				if (s >= 0x300 && s <= 0x323)
					return false;
				return s == 0x386 || s == 0x388 || s == 0x389 || s == 0x38A || s == 0x38C
						|| (s >= 0x38E && s <= 0x3CE && s != 0x3A2);
			}
			// Cyrillic
			if (s < 0x500) {
				return (s >= 0x401 && s <= 0x481 && s != 0x40D && s != 0x450 && s != 0x45D)
						|| (s >= 0x490 && s <= 0x4CC);
			}
			// Hebrew
			if (s < 0x600) {
				return (s >= 0x5D0 && s <= 0x5EA) || (s >= 0x5F0 && s <= 0x5F4);
			}
			// Arabic
			if (s < 0x700) {
				return (s >= 0x622 && s <= 0x63a) || (s >= 0x641 && s <= 0x655)
						|| (s >= 0x670 && s <= 0x6fe);
			}
		}
		if (s < 0x2000)
			return false;
		// 一般标点
		if (s < 0x3000) {
			if (s < 0x2400) {
				return s == 0x2030 || s == 0x203B || (s >= 0x2160 && s <= 0x216B);
			}
			if (s < 0x2500) {
				return (s >= 0x2460 && s <= 0x2469) || (s >= 0x2474 && s <= 0x249D);
			}
			// 方框字符
			if (s < 0x2600) {
				return (s >= 0x25A0 && s <= 0x25A1) || (s >= 0x25B2 && s <= 0x25B3)
						|| (s >= 0x25C6 && s <= 0x25C7) || (s >= 0x25CE && s <= 0x25CF)
						|| (s >= 0x25E2 && s <= 0x25E5) || s == 0x25CB;
			}
			// 星型
			return s >= 0x2605 && s <= 0x2606;
		}
		if (s < 0x3100) {
			return s >= 0x3040 || s == 0x3004 || s == 0x3006 || s == 0x3007 || s == 0x3009 || s == 0x300B;
		}
		if (s < 0xFB00)
			return true;
		if (s < 0xFFFF) {
			// 全角数字和字母
			return (s >= 0xFF10 && s <= 0xFF19) || (s >= 0xFF21 && s <= 0xFF3A)
					|| (s >= 0xFF41 && s <= 0xFF5A);
		}
		return true;
	}

	public static boolean isPG_SSText(int type) {
		return isInPG(type) || isInSSText(type);
	}

	protected static boolean isTextObject(long offset) {
		return offset >= 5764607523034234880L;
	}

	public static long[] mergeFTTableSelectRange(long[] ranges) {
		int count = (int) ranges[0];
		boolean[] duplicated = new boolean[count];
		int duplicateCount = 0;
		for (int i = 1; i <= count; i++) {
			int pos = i * 2;
			long start = ranges[pos];
			long end = ranges[pos + 1];
			if (!duplicated[i - 1]) {
				for (int j = i + 1; j <= count; j++) {
					int flagIndex = j - 1;
					if (!duplicated[flagIndex]) {
						int otherPos = j * 2;
						if (start == ranges[otherPos] && end == ranges[otherPos + 1]) {
							duplicated[flagIndex] = true;
							duplicateCount++;
						}
					}
				}
			}
		}
		if (duplicateCount > 0) {
			long[] merged = new long[(count - duplicateCount) * 2 + 2];
			merged[0] = ranges[0] - duplicateCount;
			merged[1] = ranges[1];
			int target = 1;
			for (int i = 1; i <= count; i++) {
				if (!duplicated[i - 1]) {
					int targetPos = target * 2;
					int sourcePos = i * 2;
					merged[targetPos] = ranges[sourcePos];
					merged[targetPos + 1] = ranges[sourcePos + 1];
					target++;
				}
			}
			ranges = merged;
		}
		return ranges;
	}

	private static ArrayList<Object> parseOutlineStyleValue(String text) {
		if (text != null && text.length() != 0) {
			ArrayList<Object> list = new ArrayList<>();
			char[] cs = text.toCharArray();
			int start = 0;
			int lastSep = 0;
			for (int i = 0; i < cs.length; i++) {
				char c = cs[i];
				if (isListAfterChar(c)) {
					int[] info = LanguageUtil.parseNumber(new String(cs, start, i - start));
					if (info != null) {
						int format = info[0];
						if (format != -1 && info[1] != -1) {
							list.add(Byte.valueOf((byte) format));
							list.add(Integer.valueOf(info[1]));
							list.add(Character.valueOf(c));
							start = i + 1;
							lastSep = i;
							continue;
						}
					}
					return null;
				}
			}
			if (start > lastSep && lastSep < cs.length) {
				int[] info = LanguageUtil.parseNumber(new String(cs, start, cs.length - start));
				if (info != null) {
					int format = info[0];
					if (format != -1 && info[1] != -1) {
						list.add(Byte.valueOf((byte) format));
						list.add(Integer.valueOf(info[1]));
						return list;
					}
				}
				return null;
			}
			return list;
		}
		return null;
	}

	protected static void removeListTextObject(TextObject textObject) {
		SimpleTextView eWord = textObject.getEWord();
		long startOffset = textObject.getStartOffset();
		long endOffset = textObject.getEndOffset();
		if (startOffset != -1L && endOffset != -1L) {
			eWord.stopViewEvent();
			Document2 doc = textObject.beginEditDoc();
			ListHandler.removeListNode(doc, startOffset, endOffset);
			textObject.endEditDoc(doc);
		}
	}

	public static void setFC124ListData(ArrayList<Integer> list124) {
		BNUtility.list124 = list124;
	}
}
