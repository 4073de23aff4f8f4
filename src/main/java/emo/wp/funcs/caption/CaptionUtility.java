package emo.wp.funcs.caption;
import emo.simpletext.control.SimpleTextView;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.commonkit.ArrayKit;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.OffsetUtil;
import emo.simpletext.model.ESegment;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPStyleManager;

import java.util.Vector;

import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableBorderHelper;

import emo.interfacekit.table.TableUtils;

import emo.simpletext.view.DocAttrs;

import app.editor.ShapeObject;

import app.table.model.TableRow;

import app.table.model.Table;

import emo.wp.funcs.list.AutoShapeUtil;

import emo.wp.funcs.caption.NumberPictures;

import emo.wp.funcs.caption.StringConstants;

public class CaptionUtility {

	public static String getHFText(Document2 doc, long cc_sp, long cc_NAO,
			long reg_longth, int kind, int curPageNO, boolean[] contentKind) {
		if (reg_longth < 1) {
			return "";
		}
		WPStyleManager WPASM = (WPStyleManager) doc.getAttributeStyleManager();
		boolean isLeaf = false;
		if (curPageNO == 0 || curPageNO == 2) {
			isLeaf = true;
		}

		Object[] o = null;
		long end;
	
		// 超出该偏移时在整个区域内查找
		if (cc_sp > 5764607523034234880L) {
			if (cc_NAO > 0)
				o = searchElement(doc, cc_NAO, 0, kind, isLeaf);
			if (o == null) {
				end = doc.getAreaEndOffset(cc_NAO);
				o = searchElement(doc, cc_NAO, end, kind, isLeaf);
			}
		} else { 
			boolean isBefore = contentKind[0]; 
			long tsp, teo;
			if (isBefore) {
				tsp = cc_NAO + reg_longth - 1;
				teo = cc_NAO;
			} else {
				tsp = cc_NAO;
				teo = cc_NAO + reg_longth;
			}
			o = searchElement(doc, tsp, teo, kind, isLeaf);
			if (o == null) {
				if (cc_NAO > 0)
					o = searchElement(doc, cc_NAO, 0, kind, isLeaf);
				if (o == null) {
					end = doc.getAreaEndOffset(cc_NAO);
					cc_NAO += reg_longth;
					if (cc_NAO < end)
						o = searchElement(doc, cc_NAO, end, kind, isLeaf);
				}
			}
		}
		if (o == null) {
			return StringConstants.NOT_FOUND_TEXT;
		}

		String str = "";
		if (contentKind[6]) {
			str = BNUtility.getSpecialListText(doc, WPASM, (Element2) o[3], 1);
		} else if (contentKind[3]) {
			str = BNUtility.getSpecialListText(doc, WPASM, (Element2) o[3], 4, cc_sp, contentKind[4]);
		} else if (contentKind[1]) {
			str = BNUtility.getSpecialListText(doc, WPASM, (Element2) o[3], 5, -1, contentKind[4]);
		} else if (contentKind[5]) {
			str = BNUtility.getSpecialListText(doc, WPASM, (Element2) o[3], 6, -1, contentKind[4]);
		}

		if (!contentKind[6] && !contentKind[3] && !contentKind[1] && !contentKind[5]) {
			// 取找到元素的文本，去掉控制字符与换行
			long eos = (Long)o[0];
			long all = (Long)o[1] - eos;
			ESegment temp = OffsetUtil.getTextSegment(doc, eos, all);
			if (temp != null) {
				str = temp.toString().trim().replaceAll("[\u0002|\u000b|\b]", " ").replaceAll("\n|\r", "");
			}
			return str.length() > 256 ? str.substring(0, 256) : str;
		}

		return str == "" ? "0" : str;
	}

	/*
	 * 判断给定区域里的段落的修订属性是否都不显示
	 */
	public static boolean isAllReversionHidden(Document2 doc, STAttrStyleManager STASM,
			long cc_sp, long end_offset) {
		long p_offset = doc.getLeafStartOffset(cc_sp);
		DocAttrs dattributes = new DocAttrs();
		STASM.fillDocAttrForView((AttributeSet2) doc, dattributes);
		while (p_offset < end_offset) {
			Element2 leaf = doc.getLeaf(p_offset);
			if (!STASM.isReversionHidden(leaf.getAttributes(), doc
					.getParagraph(p_offset), dattributes)) {
				return false;
			}

			p_offset += leaf.getLength(doc);
		}

		return true;
	}

	public static boolean isNeedToInsertParaOutOfTable(long sp, long ep,
			Document2 document) {
		Table tableCell = TableUtils.findTableAt(sp, document);
		if (tableCell != null && sp == tableCell.getStartOffset()
				&& ep == tableCell.getEndOffset()) {
			if (!ElementUtil.isSpecialParagraph(document, sp)
					&& !LinkRangeUtil.isLRPara(document, sp - 1)) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}

	}

	/**
	 * 在给定范围及编辑区文本框中查找指定基础样式的元素
	 */
	public static Object[] searchElement(Document2 doc, long sp, long eo,
			int kind, boolean isLeaf) {
		Object[] o = null;
		o = searchElement_one(doc, sp, eo, kind, isLeaf);
		if (o != null) {
			return o;
		}

		ShapeObject[] sms = WPShapeUtil.getEditAreaTextBox(doc);
		if (sms != null) {
			for (int i = 0; i < sms.length; i++) {
				long csp = WPShapeUtil.getTextBoxStartOffset(doc, sms[i]);
				o = searchElement_one(doc, csp, doc.getAreaEndOffset(csp), kind,
						isLeaf);
				if (o != null) {
					return o;
				}
			}
		}
		return null;
	}

	// 在 sp 到 eo 之间按方向查找基础样式为 kind 的元素
	private static Object[] searchElement_one(Document2 doc, long sp, long eo,
			int kind, boolean isLeaf) {
		boolean isAsc = sp < eo;
		ElementCursor cc = null;
		if (isLeaf) {
			cc = doc.getLeafPath(sp);
		} else {
			cc = doc.getParagraphPath(sp);
		}
		ElementCursor tcc = cc;
		while (cc != null && (isAsc ? (cc.getStartOffset3() < eo)
				: (cc.getStartOffset3() >= eo))) {
			Element2 leaf = cc.getCurrent();
			int basedStyle = doc.getAttributeStyleManager().getBasedStyle(leaf.getAttributes());
			if (basedStyle == kind
					|| (kind == 10 && basedStyle == Integer.MIN_VALUE)) {
				Object[] obj = { cc.getStartOffset3(), cc.getEndOffset(), leaf,
						doc.getParagraph(cc.getStartOffset3()) };
				ElementCursor.recycle(cc);
				return obj;
			}
			cc = isAsc ? cc.next() : cc.previous();
			if (cc != null) {
				tcc = cc;
			}
		}
		ElementCursor.recycle(tcc);
		return null;
	}

	public static byte changeFormat_ModelToUI(byte kind) {
		if (kind < 0 || kind >= NumberPictures.MODEL_FORMATS.length) {
			return -1;
		}

		for (int i = 0; i < NumberPictures.UI_FORMATS.length; i++) {
			if (NumberPictures.UI_FORMATS[i]
					.equals(NumberPictures.MODEL_FORMATS[kind])) {
				return (byte) i;
			}
		}
		return -1;
	}

	public static byte changeFormat_UIToModel(int kind) {

		if (kind == -1) {
			return -1;
		} else if (kind < 0 || kind >= NumberPictures.UI_FORMATS.length) {
			return 0;
		}

		for (int i = 0; i < NumberPictures.MODEL_FORMATS.length; i++) {
			if (NumberPictures.MODEL_FORMATS[i]
					.equals(NumberPictures.UI_FORMATS[kind])) {
				return (byte) i;
			}
		}
		return 0;
	}

	public static long createSetting(int above, boolean include, int styleNO,
			boolean isAutoSetID, int format) {
		long long1 = (long) above << 32;
		long long2 = (long) styleNO << 16;

		long long3 = long1 + long2 + format;

		if (!include) {
			long3 += 0x01L << 24;
		}

		if (!isAutoSetID) {
			long3 += 0x01L << 8;
		}

		return long3;

	}

	public static boolean getAbove(long setting) {
		return (setting & 0xFF000000l) == 0;
	}

	public static long setAbove(long setting, boolean above) {
		setting = setting & ~0xFF000000L; // 将原来的设置擦除
		if (!above) {
			setting = setting + (0x01l << 8 * 3);
		}
		return setting;
	}

	public static long modifyAbove(long setting, int above1) {
		return (setting & ~0xFF000000L) + ((long) (byte) above1 << (3 * 8));
	}

	public static byte getSeparator(long setting) {
		return (byte) (setting >> 8 * 4);
	}

	public static byte getStyleNO(long setting) {
		return (byte) (setting >> 8 * 2);
	}

	public static boolean getInclude(long setting) {
		return (setting & 0xFF00l) == 0;
	}

	public static byte getFormat(long setting) {
		return (byte) setting;
	}

	public static String getCaptionText(String str, long setting, int i,
			String[] TITLE) {

		StringBuffer text = new StringBuffer();
		text.append(str + " ");

		if (getInclude(setting)) {
			text.append(TITLE[getStyleNO(setting)]);
			text.append(NumberPictures.SEPARATORS[getSeparator(setting)]);
		}

		text.append(FieldUtility.getFormatedNum((byte) (setting & 0xFF), i));
		return text.toString();

	}

	/**
	 * 当前选择类型是否属于FT类型
	 */
	static boolean isFT(SimpleTextView control) {
		int kind = TableCellUtil.getSelectionType(control);
		return kind == 4 || kind == 3 || kind == 2 || kind == 8 || kind == 9
				|| kind == 14;
	}

	/**
	 * FT并且环绕表
	 */

	static boolean isFTandWrap(SimpleTextView control) {
		if (isFT(control)) {
			Document2 doc = control.getDocument();
			Table table = TableBorderHelper.getSelectedTable(doc, control
					.getSelectionArray2());
			if (table != null) {
				if (table.isSurrounded()) {
					return true;
				}
			} else {
				return false;
			}
		}
		return false;
	}

	public static boolean isInTableAndSelectCol(SimpleTextView control) {
		Document2 doc = control.getDocument();
		long[] selects = control.getSelectionArray();
		if (selects == null) {
			return false;
		}

		long sp = selects[2];
		long ep = selects[((int) selects[0] * 2) + 1] - 1;
		Table table1 = TableUtils.findTableAt(sp, doc);
		Table table2 = TableUtils.findTableAt(ep, doc);
		if (table1 == null || table2 == null) {
			return false;
		}
		if (table1 != table2) {
			return false;
		}
		TableRow tableCell1 = table1.getRow(sp, doc);
		TableRow tableCell2 = table1.getRow(ep, doc);
		if (tableCell1.getRowIndex() == 0
				&& tableCell2.getRowIndex() == table2.getRowCount() - 1) {
			return true;
		}
		return false;

	}

	public static boolean isSeparator(char c) {
		return ',' == c || '.' == c || '/' == c || '\\' == c || ';' == c
				|| ':' == c || '(' == c || ')' == c || '[' == c || ']' == c
				|| '{' == c || '}' == c || '-' == c || '|' == c;
	}

	// 下面是公用排序esCustomKeys
	public static void sortVector(Vector<String> list, Vector<Long> KeyList,
			Vector<Integer> esCustomKeys, boolean isChinese) {

		int i, n, incr;

		String str;
		Long v; // 关键列;
		Integer model;
		n = list.size();
		for (incr = n / 2; incr >= 1; incr = incr / 2) {
			for (i = incr; i < n; i++) {
				str = list.elementAt(i).toString();
				v = KeyList.elementAt(i); // 当前处理的关键列;
				model = esCustomKeys.elementAt(i);
				int index1 = i;
				if (isChinese) {
					while ((index1 >= incr)
							&& ArrayKit.compare(str, list
									.elementAt(index1 - incr), false) < 0) {
						list.set(index1, list.elementAt(
								index1 - incr).toString());
						KeyList.set(index1, KeyList
								.elementAt(index1 - incr));
						esCustomKeys.set(index1, esCustomKeys
								.elementAt(index1 - incr));
						index1 -= incr;
					}
				} else {
					while ((index1 >= incr)
							&& str.compareTo(list.elementAt(index1 - incr)) < 0) {
						list.set(index1, list.elementAt(
								index1 - incr).toString());
						KeyList.set(index1, KeyList
								.elementAt(index1 - incr));
						esCustomKeys.set(index1, esCustomKeys
								.elementAt(index1 - incr));
						index1 -= incr;
					}
				}

				list.set(index1, str);
				KeyList.set(index1, v);
				esCustomKeys.set(index1, model);
			}
		}
	}

	public static void styleRefUpdate(Document2 doc) {
		FieldHandler fh = (FieldHandler) (doc
				.getHandler(4));
		int[] types = { 74, 91, 46};
		fh.update(doc.getAreaStartOffset(1152921504606846976L), doc.getAreaEndOffset(1152921504606846976L) - doc.getAreaStartOffset(1152921504606846976L), types);
		fh.update(doc.getAreaStartOffset(2305843009213693952L), doc.getAreaEndOffset(2305843009213693952L) - doc.getAreaStartOffset(2305843009213693952L), types);
		ShapeObject[] sms = WPShapeUtil.getEditAreaTextBox(doc, false);
		if (sms != null) {
			for (int i = 0; i < sms.length; i++) {
				long csp = WPShapeUtil.getTextBoxStartOffset(doc, sms[i]);
				fh.update(csp, doc.getAreaEndOffset(csp) - doc.getAreaStartOffset(csp), types);
			}
		}
	}

	// 下面是公用排序
	public static void sortVector(Vector<String> list, Vector<Long> KeyList, boolean isChinese) {

		int i, n, incr;
		String str;
		Long l; // 关键列;
		n = list.size();
		for (incr = n / 2; incr >= 1; incr = incr / 2) {
			for (i = incr; i < n; i++) {
				str = list.elementAt(i).toString();
				l = KeyList.elementAt(i); // 当前处理的关键列;
				int index1 = i;
				if (isChinese) {
					while ((index1 >= incr)
							&& ArrayKit.compare(str, list
									.elementAt(index1 - incr), false) < 0) {
						list.set(index1, list.elementAt(
								index1 - incr).toString());
						KeyList.set(index1, KeyList
								.elementAt(index1 - incr));
						index1 -= incr;
					}
				} else {
					while ((index1 >= incr)
							&& str.compareTo(list.elementAt(index1 - incr)) < 0) {
						list.set(index1, list.elementAt(
								index1 - incr).toString());
						KeyList.set(index1, KeyList
								.elementAt(index1 - incr));
						index1 -= incr;
					}
				}

				list.set(index1, str);
				KeyList.set(index1, l);
			}
		}
	}

	// 下面是公用排序
	public static void sortVector(Vector<String> list, boolean isChinese) {

		int i, n, incr;
		String str;
		n = list.size();
		for (incr = n / 2; incr >= 1; incr = incr / 2) {
			for (i = incr; i < n; i++) {
				str = list.elementAt(i).toString();
				int index1 = i;
				if (isChinese) {
					while ((index1 >= incr)
							&& ArrayKit.compare(str, list
									.elementAt(index1 - incr), false) < 0) {
						list.set(index1, list.elementAt(
								index1 - incr).toString());
						index1 -= incr;
					}
				} else {
					while ((index1 >= incr)
							&& str.compareTo(list.elementAt(index1 - incr)) < 0) {
						list.set(index1, list.elementAt(
								index1 - incr).toString());
						index1 -= incr;
					}
				}

				list.set(index1, str);
			}
		}
	}
}
