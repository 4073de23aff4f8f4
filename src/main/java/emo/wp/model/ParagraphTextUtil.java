package emo.wp.model;

import app.solid.SolidLinkUtils;
import app.solid.PinYinInfo;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.TextBuffer;
import app.table.model.TableElement;
import emo.doors.DoorsSheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.simpletext.view.DocAttrs;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.PinyinUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParagraphTextUtil {

	/**
	 * 判断给定范围内文档是否存在段落的修改（通用编辑器用）
	 * 
	 * @return true为可以在给定范围内可以插入的
	 */
	public static boolean isRangeInOneBlock(Document2 doc, long start, long length) {
		// 起止不在同一区域则不可以更改段落
		if (ElementFactory.getAreaType(start) != ElementFactory.getAreaType(start + length))
			return false;

		// 处在正文中 自由改
		if (ElementFactory.getAreaType(start) == 0)
			return true;

		// 处在页首或页尾中
		if (ElementFactory.getAreaType(start) == 1152921504606846976L
				|| ElementFactory.getAreaType(start) == 2305843009213693952L) {
			Element2 headerFooterElement1 = ElementFactory.findSection(doc, start);
			Element2 headerFooterElement2 = ElementFactory.findSection(doc, start + length);
			if (headerFooterElement1 == headerFooterElement2)
				return true;
			else
				return false;
		}

		// 表格中
		if (ElementFactory.getAreaType(start) == 5764607523034234880L) {
			Element2 startTableElement = ElementFactory.findSection(doc, start);
			if (startTableElement != null && startTableElement.getStartOffset(doc) <= start) {
				Element2 endTableElement = ElementFactory.findSection(doc, start + length);
				if (endTableElement != null && endTableElement.getEndOffset(doc) >= start + length) {
					if (startTableElement == endTableElement)
						return true;
				}
			}
			return false;
		}

		// 脚注尾注
		if (TextUtils2.isFootNoteRange(doc, start, length) && TextUtils2.isEndNoteRange(doc, start, length))
			return true;

		return false;
	}

	public static void expandCollapsedParagraphs(Document2 doc, long start) {
		if (ElementFactory.getAreaType(start) != 0)
			return;
		STAttrStyleManager attribManager = doc.getAttributeStyleManager();
		if (attribManager.getEditorType() != 1
				&& attribManager.getEditorType() != 0
				&& attribManager.getEditorType() != 2) {
			return;
		}
		Element2 paraElem = doc.getParagraph0(start);
		if (paraElem == null)
			return;
		AttributeSet2 attribSet = paraElem.getAttributes();
		int paraLevel = attribManager.getParaLevel(attribSet);
		if (attribManager.isParaCollapse(attribSet)) {
			long paraStart = paraElem.getStartOffset(doc);
			if (paraStart <= 0)
				return;
			paraElem = doc.getParagraph0(paraStart - 1);
			if (paraElem == null || paraLevel != attribManager.getParaLevel(paraElem))
				return;
		}
		ESimpleAttributeSet newAttribs = new ESimpleAttributeSet();
		attribManager.setParaCollapse(newAttribs, false);
		long end = paraElem.getEndOffset(doc);
		long docLength = doc.getLength(start);
		while ((paraElem = doc.getParagraph0(end)) != null && end < docLength) {
			end = paraElem.getEndOffset(doc);
			attribSet = paraElem.getAttributes();
			if (attribManager.isParaCollapse(attribSet)) {
				if (attribManager.getParaLevel(attribSet) == paraLevel)
					((WPDocument) doc).msetParagraphAttributes(paraElem.getStartOffset(doc), 1, newAttribs);
			} else {
				break;
			}
		}
	}

	public static String getPlainText(Document2 doc, long start, long end, long maxSize) {
		// maxSize 为 0 时返回空串，小于 0 时不限长度
		if (maxSize == 0)
			return "";
		TableElement tb1 = TableUtils.findTableAt(start, doc);
		TableElement tb2 = TableUtils.findTableAt(end, doc);

		if (start >= end || (tb1 != null && tb1 == tb2)) {
			return "";
		}
		while (tb1 != null || tb2 != null) {
			if (tb1 != null) {
				start = tb1.getEndOffset();
				tb1 = TableUtils.findRootTable(start, doc);
			}
			if (tb2 != null) {
				end = tb2.getStartOffset() - 1;
				tb2 = TableUtils.findRootTable(end - 1, doc);
			}
			if (start >= end)
				return "";
		}
		ElementCursor leafPath = doc.getLeafPath(start);
		if (leafPath == null || leafPath.getCurrent() == null)
			return "";
		WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
		WPDocument docD = ((WPDocument) doc);
		int[] revInfo = docD.getTracker().getShowOptions();
		boolean isHeaderFooter = ElementFactory.getAreaIndex(start) == 5;
		boolean deleteInsertOnly = false;
		boolean showFormat = false;
		boolean hasMoved = false;
		if (revInfo != null) {
			deleteInsertOnly = revInfo[0] == 6;
			showFormat = revInfo[2] == 6;
			hasMoved = revInfo[4] == 6;
		}
		int trackMode = styleManager.getRevisionViewMode(docD);
		StringBuffer textBuild = new StringBuffer();
		FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);

		Element2 previousElement = leafPath.getCurrent();
		Element2 curParagraph = doc.getParagraph(start);
		long paraStartOffset = curParagraph.getStartOffset(doc);
		while (true) {
			Element2 currentElement = leafPath != null ? leafPath.getCurrent() : null;
			if (currentElement == null || curParagraph != leafPath.current) {
				Element2 nextElement = currentElement == null ? null : leafPath.current;
				if (nextElement == null)
					break;
				curParagraph = leafPath.current;
				paraStartOffset = curParagraph.getStartOffset(doc);
				if (paraStartOffset >= end) {
					break;
				} else {
					int paraType = ((WPStyleManager) doc.getAttributeStyleManager())
							.getAttribute(curParagraph.getAttributes(doc), -311);

					if (paraType == 1 || paraType == -48) {
						long paraEndOffset = curParagraph.getEndOffset(doc);
						if (paraEndOffset >= end) {
							break;
						} else {
							leafPath = doc.getLeafPath(paraEndOffset);
							continue;
						}
					} else if ((tb1 = TableUtils.findRootTable(paraStartOffset, doc)) != null) {
						// 表格后移
						long tableEndOffset = tb1.getEndOffset();
						if (tableEndOffset < end) {
							leafPath = doc.getLeafPath(tableEndOffset);
							continue;
						}
						break;
					}
				}
			}
			long elementLength = currentElement.getLength(doc);
			boolean hiddenEle = styleManager.isFieldHidden(currentElement);
			int[] currentRevision = styleManager.getRevision(currentElement);
			boolean elementHiddenByRevision = isRevisionHidden(doc, styleManager, currentRevision,
					trackMode, deleteInsertOnly, showFormat, hasMoved, isHeaderFooter);
			char[] elementData = ((TextBuffer) currentElement).getChars();
			StringBuilder sb = new StringBuilder();
			if (elementData != null) {
				for (int i = 0; i < elementData.length; i++) {
					// 跳过控制字符和换行符
					if (elementData[i] == '\b' || elementData[i] == '\u000f'
							|| elementData[i] == '\n' || elementData[i] == '\r') {
						continue;
					}
					sb.append(elementData[i]);
				}
			}
			if (!elementHiddenByRevision && !hiddenEle) {
				textBuild.append(sb);
			}
			leafPath = leafPath.next();
			if (maxSize > 0 && textBuild.length() >= maxSize) {
				break;
			}
		}
		String ret = textBuild.toString();
		if (maxSize > 0 && ret.length() > maxSize) {
			ret = ret.substring(0, (int) maxSize);
		}
		return ret;
	}

	private static String getListNumberText(Document2 doc, STAttrStyleManager styleManager, Element2 para,
			boolean isVisible) {
		String ret = null;
		int bsIndex = styleManager.getShowBNIndex(para);
		byte bsLevel = styleManager.getBNLevel(para);
		if (SolidLinkUtils.hasSolidAtSlot(doc, bsIndex, bsLevel)) {
			boolean hideBullet = styleManager.isHideBulletNumber(para);
			if (!hideBullet && !BNUtility.isInPG(doc.getContentType())) {
				Object _ret = BNUtility.getListText(doc, bsIndex, bsLevel,
						styleManager.getParaListSequences(para, bsLevel), isVisible);
				if (_ret != null && _ret instanceof String) {
					ret = _ret.toString();
				}
			}
		}
		return ret;
	}

	public static String getDisplayText(Document2 doc, long start, long length) {
		final char LF_CHAR_ET = 0x0A;
		final char PARAGRAPH_CHAR_WP = 0x0D;
		final char SEPARATOR_CHAR = 0x0F;
		final char FORM_FEED_CHAR = 0x0C;
		final char CELL_CHAR_ET = 0x07;
		final char CELL_MARK_CHAR = 0x05;

		StringBuffer buffer = getTextBuffer(doc, start, length, true);
		Pattern pt = null;
		for (int i = 0; i < buffer.length(); i++) {
			char tmp = buffer.charAt(i);
			char newChar = tmp;
			if (tmp == PARAGRAPH_CHAR_WP) {
				newChar = LF_CHAR_ET;
			} else if (tmp == SEPARATOR_CHAR) {
				newChar = FORM_FEED_CHAR;
			} else if (tmp == CELL_CHAR_ET) {
				newChar = CELL_MARK_CHAR;
			} else
				continue;
			buffer.setCharAt(i, newChar);
		}
		// 将所有的\n 替换为\r\n
		pt = Pattern.compile(String.valueOf(LF_CHAR_ET));
		Matcher mh = pt.matcher(buffer);
		return mh.replaceAll(String.valueOf(new char[] { PARAGRAPH_CHAR_WP, LF_CHAR_ET }));
	}

	public synchronized static String getRangeText(Document2 doc, long start, long length) {

		STAttrStyleManager styleManager = doc.getAttributeStyleManager();
		DocAttrs docAttrs = new DocAttrs();
		styleManager.fillDocAttrForView((AttributeSet2) doc, docAttrs);

		Element2 leaf = doc.getLeaf(start);

		long leafStartOffset = doc.getLeafStartOffset(start);
		long leafLen = leaf.getLength(doc);
		if (start >= leafStartOffset && (start - leafStartOffset) + length <= leafLen) {
			Element2 curPara = doc.getParagraph(start);
			if (styleManager.isHiddenForView2(leaf, curPara, docAttrs, true)) {
				return "";
			}
			return new String(((TextBuffer) leaf).getText((int) (start - leafStartOffset), (int) length));
		}

		StringBuffer buffer = new StringBuffer((int) length);

		long end = start + (length > 0 ? length - 1 : 0);

		while (start <= end) {

			Element2 curPara = doc.getParagraph(start);
			start = curPara.getEndOffset(doc);
			// 本段末
			long paraLeafEnd = start - 1;
			ElementCursor path = doc.getLeafPath(curPara.getStartOffset(doc));
			ElementCursor lastPath = path;

			for (; path != null && path.getStartOffset3() <= paraLeafEnd;) {

				Element2 leaf1 = path.getCurrent();
				if (!styleManager.isHiddenForView2(leaf1, curPara, docAttrs, true)) {
					char[] s = ((TextBuffer) leaf1).getChars();
					buffer.append(s);
				}
				path = path.next();
				if (path != null)
					lastPath = path;
			}
			ElementCursor.recycle(lastPath);
		}

		return buffer.toString();
	}

	public static String getTextWithFields(SimpleTextView tc, long start, long end) {
		System.out.println("text start = " + start + " : " + end);

		Document2 doc = tc.getDocument();
		TableElement tb1 = TableUtils.findTableAt(start, doc);
		TableElement tb2 = TableUtils.findTableAt(end, doc);

		if (start >= end || (tb1 != null && tb1 == tb2)) {
			return "";
		}
		while (tb1 != null || tb2 != null) {
			if (tb1 != null) {
				start = tb1.getEndOffset();
				tb1 = TableUtils.findRootTable(start, doc);
			}
			if (tb2 != null) {
				end = tb2.getStartOffset() - 1;
				tb2 = TableUtils.findRootTable(end - 1, doc);
			}
			if (start >= end)
				return "";
		}
		ElementCursor leafPath = doc.getLeafPath(start);
		if (leafPath == null || leafPath.getCurrent() == null)
			return "";
		WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
		WPDocument docD = ((WPDocument) doc);
		int[] revInfo = docD.getTracker().getShowOptions();
		boolean isHeaderFooter = ElementFactory.getAreaIndex(start) == 5;
		boolean deleteInsertOnly = false;
		boolean showFormat = false;
		boolean hasMoved = false;
		if (revInfo != null) {
			deleteInsertOnly = revInfo[0] == 6;
			showFormat = revInfo[2] == 6;
			hasMoved = revInfo[4] == 6;
		}
		int trackMode = styleManager.getRevisionViewMode(docD);
		StringBuffer textBuild = new StringBuffer();
		FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);

		Element2 previousElement = leafPath.getCurrent();
		Element2 curParagraph = doc.getParagraph(start);
		long paraStartOffset = curParagraph.getStartOffset(doc);

		// 域在一段中间
		long fieldEndOffset = -1;
		Field field = null;
		while (true) {
			Element2 currentElement = leafPath != null ? leafPath.getCurrent() : null;
			if (currentElement == null || curParagraph != leafPath.current) {
				Element2 nextElement = currentElement == null ? null : leafPath.current;
				if (nextElement == null)
					break;
				curParagraph = leafPath.current;
				paraStartOffset = curParagraph.getStartOffset(doc);
				if (paraStartOffset >= end) {
					break;
				} else {
					int paraType = ((WPStyleManager) doc.getAttributeStyleManager())
							.getAttribute(curParagraph.getAttributes(doc), -311);

					if (paraType == 1 || paraType == -48) {
						start = curParagraph.getEndOffset(doc);
						if (start >= end) {
							break;
						}
						else {
							leafPath = doc.getLeafPath(start);
							continue;
						}
					} else if ((tb1 = TableUtils.findRootTable(paraStartOffset, doc)) != null) {
						// 表格后移
						start = tb1.getEndOffset();
						if (start < end) {
							leafPath = doc.getLeafPath(start);
							continue;
						}
						break;
					}
				}
			}
			long elementLength = currentElement.getLength(doc);
			boolean hiddenEle = styleManager.isFieldHidden(currentElement);
			int[] currentRevision = styleManager.getRevision(currentElement);
			boolean elementHiddenByRevision = isRevisionHidden(doc, styleManager, currentRevision,
					trackMode, deleteInsertOnly, showFormat, hasMoved, isHeaderFooter);
			if (field == null && fieldEndOffset == -1 || start >= fieldEndOffset) {
				Field field1 = fieldHandler.getOutsideField(start);
				if (field1 != null) {
					int fieldID = field1.getFieldID();
					fieldEndOffset = field1.getEndOffset(doc);
					// 这几类域整体跳过
					if (fieldID == 81 || fieldID == 86 || fieldID == 87) {
						leafPath = doc.getLeafPath(fieldEndOffset);
						if (paraStartOffset + curParagraph.getLength(doc) < fieldEndOffset) {
							curParagraph = doc.getParagraph(fieldEndOffset);
							paraStartOffset = curParagraph.getStartOffset(doc);
							start = fieldEndOffset;
							continue;
						}
						start = fieldEndOffset;
						fieldEndOffset = start;
						continue;
					}
				} else {
					fieldEndOffset = -1;
				}
				field = field1;
			}

			char[] chars = ((TextBuffer) currentElement).getChars();
			if (!hiddenEle && !elementHiddenByRevision) {
				textBuild.append(chars);
			}
			start = start + elementLength;
			leafPath = leafPath.next();
		}
		return textBuild.toString();
	}

	public static String getTextOfRanges(Document2 doc, long[] ranges) {
		StringBuffer buffer = new StringBuffer();
		final char VALUE_CELL_CHAR_EXCEL = 0x02;
		for (int i = 0; i < ranges.length / 2; i++) {
			long start = ranges[i * 2];
			long len = ranges[i * 2 + 1] - ranges[i * 2];
			if (ranges.length > 2) {// 多个区域拼接
				buffer.append(getTextBufferForRange(doc, start, len));
			} else {
				buffer = getTextBufferForRange(doc, start, len);
			}
		}
		return buffer.toString().replace(VALUE_CELL_CHAR_EXCEL, ' ');
	}

	public static StringBuffer getTextBuffer(Document2 doc, long start, long length, boolean convertList) {
		STAttrStyleManager styleManager = doc.getAttributeStyleManager();
		DocAttrs docAttrs = new DocAttrs();

		styleManager.fillDocAttrForView((AttributeSet2) doc, docAttrs);
		docAttrs.viewInfo.contentType = doc.getContentType();

		StringBuffer buffer = new StringBuffer((int) length);
		Element2 leaf = doc.getLeaf(start);

		long leafStartOffset = doc.getLeafStartOffset(start);
		long leafLen = leaf.getLength(doc);
		int elementOffset = (int) (start - leafStartOffset);
		if (start >= leafStartOffset && (elementOffset + length) <= leafLen) {
			if (!ElementFactory.isHiddenForView(doc, docAttrs, leaf, doc.getParagraph(start))) {
				char tmp = ((Text) leaf).getChars()[0];
				if (tmp != '\b' && tmp != '\u0007') {
					char[] s = ((TextBuffer) leaf).getChars();
					buffer.append(ESegment.getSegment().reinit(s, start, elementOffset, (int) length).toString());
				}
			}
			return buffer;
		}

		long end = start + (length > 0 ? length - 1 : 0);

		long realEnd = start + length;
		Element2 temp = doc.getParagraph(leafStartOffset);
		Element2 temp1 = null;
		int flag = 0;
		int count = 0;
		String numStr1 = getListNumberText(doc, styleManager, temp, convertList);
		long offset = leafStartOffset;
		while (offset <= end) {

			leaf = doc.getLeaf(offset);
			temp1 = doc.getParagraph(offset);
			if (temp1 != temp) {
				if (flag != -1 && count != 0 && numStr1 != null)
					buffer.insert(flag, numStr1);
				numStr1 = getListNumberText(doc, styleManager, temp1, convertList);
				flag = buffer.length();
				count = 0;
				temp = temp1;
			}

			if (ElementFactory.isHiddenForView(doc, docAttrs, leaf, temp)) {
				offset += leaf.getLength(doc);
				continue;
			}

			char tmp = ((Text) leaf).getChars()[0];
			// 跳过以控制字符开头的叶子
			if (tmp != '\b' && tmp != '\u0007') {
				char[] s;
				if (offset == leafStartOffset) {
					char[] tmpS = ((TextBuffer) leaf).getChars();
					int dstLen = tmpS.length - elementOffset;
					s = new char[dstLen];
					System.arraycopy(tmpS, elementOffset, s, 0, dstLen);
				} else if (leaf.getLength(doc) + offset > realEnd) {
					int dstLen = (int) (realEnd - offset);
					char[] tmpS = ((TextBuffer) leaf).getChars();
					s = new char[dstLen];
					System.arraycopy(tmpS, 0, s, 0, dstLen);
				} else {
					char[] tmpS = ((TextBuffer) leaf).getChars();
					int dstLen = tmpS.length;
					s = new char[dstLen];
					System.arraycopy(tmpS, 0, s, 0, dstLen);
				}
				count += s.length;
				// 将 0x02 替换为空格
				for (int i = 0; i < s.length; i++) {
					if (s[i] == 2) {
						s[i] = ' ';
					}
				}
				buffer.append(s);

			}

			offset = offset + leaf.getLength(doc);

		}
		if (flag != -1 && count != 0 && numStr1 != null)
			buffer.insert(flag, numStr1);

		return buffer;
	}

	public static synchronized ESegment getVisibleSegment(Document2 doc, long start, long length) {
		return getVisibleSegmentForView(doc, start, length, null);
	}

	/**
	 * 获取文本中未隐藏的部分。
	 */
	public synchronized static ESegment getVisibleSegmentForView(Document2 doc, long start, long length,
			DocAttrs _docAttrs) {

		STAttrStyleManager styleManager = doc.getAttributeStyleManager();
		DocAttrs docAttrs = null;
		if (_docAttrs == null) {
			docAttrs = new DocAttrs();
			styleManager.fillDocAttrForView((AttributeSet2) doc, docAttrs);
		} else {
			docAttrs = _docAttrs;
		}
		docAttrs.viewInfo.contentType = doc.getContentType();

		Element2 leaf = doc.getLeaf(start);

		long leafStartOffset = doc.getLeafStartOffset(start);
		long leafLen = leaf.getLength(doc);
		int elementOffset = (int) (start - leafStartOffset);
		if (start >= leafStartOffset && (elementOffset + length) <= leafLen) {
			Element2 curPara = doc.getParagraph(start);
			if (isHiddenOrFieldHidden(doc, docAttrs, leaf, curPara)) {
				return null;
			}
			char[] s = ((TextBuffer) leaf).getChars();
			return ESegment.getSegment().reinit(s, start, elementOffset, (int) (length));
		}

		ArrayList<char[]> vector = new ArrayList<char[]>();
		long end = start + (length > 0 ? length - 1 : 0);

		Element2 curPara = null;

		long _start = start;
		while (start <= end) {
			leaf = doc.getLeaf(start);
			curPara = doc.getParagraph(start);
			if (isHiddenOrFieldHidden(doc, docAttrs, leaf, curPara)) {
				start += leaf.getLength(doc);
				continue;
			}
			break;
		}
		if (start > _start)
			elementOffset = 0;
		if (start > end) {
			return null;
		}
		long ignoreLength = 0;
		long tempStart = doc.getLeafStartOffset(start);
		while (tempStart <= end) {
			leaf = doc.getLeaf(tempStart);
			curPara = doc.getParagraph(tempStart);
			tempStart += leaf.getLength(doc);
			if (isHiddenOrFieldHidden(doc, docAttrs, leaf, curPara)) {
				ignoreLength += tempStart > end ? leaf.getLength(doc) - (tempStart - (_start + length))
						: leaf.getLength(doc);
				continue;
			}
			vector.add(((TextBuffer) leaf).getChars());
		}
		char[][] s = new char[vector.size()][];
		vector.toArray(s);
		ESegment et = ESegment.getSegment().reinit(s, _start, elementOffset,
				(int) ((length - ignoreLength - (start - _start))));
		vector.clear();
		return et;

	}

	private static StringBuffer getTextBufferForRange(Document2 doc, long start, long length) {
		STAttrStyleManager styleManager = doc.getAttributeStyleManager();
		DocAttrs docAttrs = new DocAttrs();

		styleManager.fillDocAttrForView((AttributeSet2) doc, docAttrs);
		docAttrs.viewInfo.contentType = doc.getContentType();

		StringBuffer buffer = new StringBuffer((int) length);
		Element2 leaf = doc.getLeaf(start);

		long leafStartOffset = doc.getLeafStartOffset(start);
		long leafLen = leaf.getLength(doc);
		int elementOffset = (int) (start - leafStartOffset);
		if (start >= leafStartOffset && (elementOffset + length) <= leafLen) {
			if (!ElementFactory.isHiddenForView(doc, docAttrs, leaf, doc.getParagraph(start))) {
				char tmp = ((Text) leaf).getChars()[0];
				if (tmp != '\b' && tmp != '\u0007') {
					char[] s = ((TextBuffer) leaf).getChars();
					buffer.append(ESegment.getSegment().reinit(s, start, elementOffset, (int) length).toString());
				}
			}
			return buffer;
		}

		long end = start + (length > 0 ? length - 1 : 0);
		boolean isSelection = false;

		if (doc.getParagraph(start) == doc.getParagraph(end)
				&& doc.getParagraph(start).getEndOffset(doc) < start + length)
			isSelection = true;

		long realEnd = start + length;
		Element2 temp = doc.getParagraph(leafStartOffset);
		Element2 temp1 = null;
		int flag = 0;
		int count = 0;
		String numStr1 = (!isSelection && temp.getStartOffset(doc) >= start) ? getListNumberText(doc, styleManager,
				temp, false) : null;
		long offset = leafStartOffset;
		while (offset <= end) {

			leaf = doc.getLeaf(offset);
			temp1 = doc.getParagraph(offset);
			if (temp1 != temp) {
				if (flag != -1 && count != 0 && numStr1 != null)
					buffer.insert(flag, numStr1);
				numStr1 = getListNumberText(doc, styleManager, temp1, false);
				flag = buffer.length();
				count = 0;
			} else {
				temp1 = temp;
			}

			if (ElementFactory.isHiddenForView(doc, docAttrs, leaf, temp1)) {
				offset += leaf.getLength(doc);
				temp = temp1;
				continue;
			}

			char tmp = ((Text) leaf).getChars()[0];
			// 跳过以控制字符开头的叶子
			if (tmp != '\b' && tmp != '\u0007') {
				char[] s;
				if (offset == leafStartOffset) {
					char[] tmpS = ((TextBuffer) leaf).getChars();
					int dstLen = tmpS.length - elementOffset;
					s = new char[dstLen];
					System.arraycopy(tmpS, elementOffset, s, 0, dstLen);
				} else if (leaf.getLength(doc) + offset > realEnd) {
					int dstLen = (int) (realEnd - offset);
					char[] tmpS = ((TextBuffer) leaf).getChars();
					s = new char[dstLen];
					System.arraycopy(tmpS, 0, s, 0, dstLen);
				} else {
					s = ((TextBuffer) leaf).getChars();
				}
				count += s.length;
				buffer.append(s);

			}

			temp = temp1;
			offset = offset + leaf.getLength(doc);

		}

		if (flag != -1 && count != 0 && numStr1 != null)
			buffer.insert(flag, numStr1);
		return buffer;
	}

	public synchronized static ESegment getSegmentWithListText(Document2 doc, long start, long length) {
		STAttrStyleManager styleManager = doc.getAttributeStyleManager();
		DocAttrs docAttrs = new DocAttrs();

		styleManager.fillDocAttrForView((AttributeSet2) doc, docAttrs);
		// get SimpleTextView
		SimpleTextView tc = TextControl.getInstance().getEWord(doc);
		docAttrs.viewInfo.contentType = doc.getContentType();
		Element2 leaf = doc.getLeaf(start);

		long leafStartOffset = doc.getLeafStartOffset(start);
		long leafLen = leaf.getLength(doc);
		int elementOffset = (int) (start - leafStartOffset);
		DoorsSheet ds = doc.getAuxSheet();

		ArrayList<char[]> vector = new ArrayList<char[]>();
		int listLen = 0;
		if (start < leafStartOffset || (elementOffset + length) > leafLen) {

			long end = start + (length > 0 ? length - 1 : 0);
			long _start = start;
			while (start <= end) {
				leaf = doc.getLeaf(start);
				Element2 curPara = doc.getParagraph(start);
				if (ElementFactory.isHiddenForView(doc, docAttrs, leaf, curPara)) {
					start += leaf.getLength(doc);
					continue;
				}
				break;
			}
			if (start > _start)
				elementOffset = 0;
			if (start > end) {
				return null;
			}
			long ignoreLength = 0;
			int ignoreLength_py = 0;
			long tempStart = doc.getLeafStartOffset(start);
			while (tempStart <= end) {
				long leafStart = tempStart;
				leaf = doc.getLeaf(leafStart);
				Element2 curPara = doc.getParagraph(leafStart);
				tempStart += leaf.getLength(doc);
				if (ElementFactory.isHiddenForView(doc, docAttrs, leaf, curPara)) {
					ignoreLength += tempStart > end ? leaf.getLength(doc) - (tempStart - (_start + length))
							: leaf.getLength(doc);
					continue;
				}
				vector.add(((TextBuffer) leaf).getChars());
				long paraStart = curPara.getStartOffset(doc);
				// 叶子位于段首时加入列表编号文本
				if (leafStart <= paraStart && tempStart > paraStart && leafStart >= _start) {
					String text = BNUtility.getListTextForCount(tc, curPara, docAttrs);
					if (text != null && text.length() > 0) {
						vector.add(text.toCharArray());
						listLen += text.length();
					}
				}
				// 拼音文本
				int idx_para = AttributeUtil.getAttr(leaf.getOtherAttr(), 32733);
				if (idx_para >= 0) {
					PinYinInfo info = (PinYinInfo) ds.getCellObject(33, idx_para);
					char[] pinyin = PinyinUtil.changePyToNormal(info.getPinyin());
					vector.add(pinyin);
					ignoreLength_py += pinyin.length;
				}
			}
			char[][] s = new char[vector.size()][];
			vector.toArray(s);
			ESegment et = ESegment.getSegment().reinit(s, _start, elementOffset,
					ignoreLength_py + ((int) (length - ignoreLength - (start - _start)) + listLen));
			vector.clear();
			return et;
		}

		if (ElementFactory.isHiddenForView(doc, docAttrs, leaf, doc.getParagraph(start))) {
			return null;
		}

		Element2 curPara = doc.getParagraph(start);

		if (start <= curPara.getStartOffset(doc) && length >= 1) {
			String text = BNUtility.getListTextForCount(tc, curPara, docAttrs);
			if (text != null && text.length() > 0) {
				vector.add(text.toCharArray());
				listLen += text.length();
			}
		}
		vector.add(((TextBuffer) leaf).getText(elementOffset, (int) length));
		// 拼音文本
		int idx_para = AttributeUtil.getAttr(leaf.getOtherAttr(), 32733);
		if (idx_para >= 0) {
			PinYinInfo info = (PinYinInfo) ds.getCellObject(33, idx_para);
			char[] pinyin = PinyinUtil.changePyToNormal(info.getPinyin());
			vector.add(pinyin);
			listLen += pinyin.length;
		}
		char[][] s = new char[vector.size()][];
		vector.toArray(s);
		return ESegment.getSegment().reinit(s, start, 0, (int) (listLen + length));
	}

	/**
	 * 获取可视内容，而不通过过滤筛选器。
	 */
	public synchronized static ESegment getVisibleSegmentNoRevision(Document2 doc, long start, long length,
			DocAttrs _docAttrs) {

		STAttrStyleManager styleManager = doc.getAttributeStyleManager();

		// 获取文档属性
		DocAttrs docAttrs = null;
		if (_docAttrs == null) {
			docAttrs = new DocAttrs();
			styleManager.fillDocAttrForView((AttributeSet2) doc, docAttrs);
		} else {
			docAttrs = _docAttrs;
		}
		docAttrs.viewInfo.contentType = doc.getContentType();

		Element2 leaf = doc.getLeaf(start);

		long leafStartOffset = doc.getLeafStartOffset(start);
		long leafLen = leaf.getLength(doc);
		int elementOffset = (int) (start - leafStartOffset);
		// 范围在同一叶子内
		if (start >= leafStartOffset && (elementOffset + length) <= leafLen) {
			Element2 curPara = doc.getParagraph(start);
			if (isHiddenForViewSegment(doc, docAttrs, leaf, curPara)) {
				return null;
			}
			char[] s = ((TextBuffer) leaf).getChars();
			return ESegment.getSegment().reinit(s, start, elementOffset, (int) (length));
		}
		ArrayList<char[]> vector = new ArrayList<char[]>();
		long end = start + (length > 0 ? length - 1 : 0);

		Element2 curPara = null;

		long _start = start;
		while (start <= end) {
			leaf = doc.getLeaf(start);
			curPara = doc.getParagraph(start);
			if (isHiddenForViewSegment(doc, docAttrs, leaf, curPara)) {
				start += leaf.getLength(doc);
				continue;
			}
			break;
		}
		if (start > _start)
			elementOffset = 0;
		if (start > end) {
			return null;
		}
		long ignoreLength = 0;
		long tempStart = doc.getLeafStartOffset(start);
		while (tempStart <= end) {
			leaf = doc.getLeaf(tempStart);
			curPara = doc.getParagraph(tempStart);
			tempStart += leaf.getLength(doc);
			// 隐藏字符不添加
			if (isHiddenForViewSegment(doc, docAttrs, leaf, curPara)) {
				ignoreLength += tempStart > end ? leaf.getLength(doc) - (tempStart - (_start + length))
						: leaf.getLength(doc);
				continue;
			}
			vector.add(((TextBuffer) leaf).getChars());
		}
		char[][] s = new char[vector.size()][];
		vector.toArray(s);
		ESegment et = ESegment.getSegment().reinit(s, _start, elementOffset,
				(int) ((length - ignoreLength - (start - _start))));
		vector.clear();
		return et;

	}

	/**
	 * 在当前编辑视图中处理插入的分隔字符。
	 */
	public static void handleBreakChar(Document2 document, long offset, int Char, AttributeSet2 set) {
		SimpleTextView tc = TextControl.getInstance().getEWord(document);

		if (tc != null && tc.getDocument() == document) {

			Document2 doc = document;
			if (!TextControl.isSimpleTextType(doc.getContentType())) {
				((AWHandler) (doc.getHandler(21))).handlerBreak(tc, offset,
						String.valueOf(TextUtils2.controlCharFor(Char)), set);
			}
		}
	}

	public static boolean hasCollapsedParagraph(Document2 doc, long start, long end) {
		STAttrStyleManager attribManager = doc.getAttributeStyleManager();
		Element2 paraElem = doc.getParagraph0(start);
		if (paraElem == null)
			return false;
		end = Math.min(doc.getAreaEndOffset(start), end);
		while (paraElem != null && start < end) {
			if (attribManager.isParaCollapse(paraElem))
				return true;
			start = paraElem.getEndOffset(doc);
			paraElem = doc.getParagraph0(start);
		}
		return false;
	}

	private static boolean isHiddenOrFieldHidden(Document2 doc, DocAttrs docAttrs, Element2 leaf, Element2 curPara) {
		STAttrStyleManager styleManager = doc.getAttributeStyleManager();
		return styleManager.isHidden(leaf, curPara) || styleManager.isFieldHidden(leaf);
	}

	private static boolean isHiddenForViewSegment(Document2 doc, DocAttrs docAttrs, Element2 leaf, Element2 curPara) {
		STAttrStyleManager styleManager = doc.getAttributeStyleManager();
		return styleManager.isHiddenForView_noRevision(leaf, curPara, docAttrs, true) || styleManager.isFieldHidden(leaf)
				|| styleManager.isHidden(leaf);
	}

	/**
	 * 判断元素是否因修订查看模式而隐藏。
	 */
	private static boolean isRevisionHidden(Document2 doc, WPStyleManager styleManager, int[] currentRevision,
			int trackMode, boolean deleteInsertOnly, boolean showFormat, boolean hasMoved, boolean isHeaderFooter) {
		if (currentRevision == null || currentRevision.length == 0)
			return false;

		for (int i = currentRevision.length - 3; i >= 0; i -= 4) {

			int type = currentRevision[i];

			if ((deleteInsertOnly || trackMode == 3 || trackMode == 2 && !isHeaderFooter) && type == 1) {
				return true;
			}

			if ((showFormat || trackMode == 1 || trackMode == 0 && !isHeaderFooter) && type == 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 按选区调整段落级别。selRanges[0] 为区域个数，自下标 2 起每两个元素为一个区域的起止位置。
	 */
	public static void changeParaLevels(SimpleTextView tc, long[] selRanges, int changeLevel, boolean bDown,
			boolean fromBaseStyle) {

		if (changeLevel == -1 && fromBaseStyle) {
			setParaLevelsForRanges(tc, selRanges, false);
			return;
		}

		Document2 doc = tc.getDocument();
		STAttrStyleManager attribManager = doc.getAttributeStyleManager();

		long docLength = doc.getLength(0);
		int rangeCount = 0;
		long changeStart = 0, changeEnd = 0;
		for (int i = 2; i < selRanges.length; i += 2) {
			long start = selRanges[i];
			if (++rangeCount > selRanges[0])
				break;

			long length = selRanges[i + 1] - selRanges[i];
			long end = start + (length > 0 ? length - 1 : 0);
			// 选区前最近的段落级别；选区内已有级别时为 -1
			int maxLevel = getParaLevelForRange(doc, attribManager, start, end, bDown);
			int base = maxLevel;
			if (maxLevel > 0 && fromBaseStyle) {
				base = changeLevel;
			}
			boolean collapse = false;
			while (start <= end || collapse) {
				Element2 paraElem = doc.getParagraph(start);
				TableElement firstRowEle = null;
				boolean isContainTable = TableUtils.hasTableAt(doc, start);
				if (isContainTable) {
					app.table.model.Table table = TableUtils.findTableAt(start, doc);
					firstRowEle = table.getRow(start, doc);
				}
				start = isContainTable ? firstRowEle.getEndOffset() : paraElem.getEndOffset(doc);
				AttributeSet2 attribSet = paraElem.getAttributes();
				int paraLevel = attribManager.getParaLevel(paraElem.getAttributes());// 段落级别
				int baseToSet = attribManager.getBasedStyle(attribSet);
				if ((paraLevel > 0 && paraLevel < 9 && !bDown) || (paraLevel > 1 && bDown)
						|| (paraLevel == 0 && base != -1)) {
					long paraStart = isContainTable ? firstRowEle.getStartOffset() : paraElem.getStartOffset(doc);
					int newParaLevel = 0, newBase = -1;

					if (paraLevel == 0) {
						// 如果该段无级别
						newParaLevel = fromBaseStyle ? changeLevel : (base + changeLevel);
						if (newParaLevel > 9)
							newParaLevel = 9;
						newBase = newParaLevel;
					} else {
						if (bDown) {
							newParaLevel = paraLevel - changeLevel;
							if (newParaLevel <= 1)
								newParaLevel = 1;
						} else {
							newParaLevel = paraLevel + changeLevel;
							if (newParaLevel >= 9)
								newParaLevel = 9;
						}
					}

					ESimpleAttributeSet newAttribs = new ESimpleAttributeSet();
					attribManager.setParaLevel(newAttribs, newParaLevel);
					if (!bDown && baseToSet >= 1 && baseToSet < 9
							|| bDown && baseToSet > 1 && baseToSet <= 9) {
						// 如果基础样式为级别模版
						if (bDown) {
							baseToSet = baseToSet - changeLevel;
							if (baseToSet <= 1)
								baseToSet = 1;
						} else {
							baseToSet = baseToSet + changeLevel;
							if (baseToSet >= 9)
								baseToSet = 9;
						}
						attribManager.setBasedStyle(newAttribs, baseToSet);
						attribManager.addStyleValid(baseToSet);
						attribManager.addStyleInUse(baseToSet);
					} else if ((paraLevel == 0 && newBase >= 0) || isContainTable) {
						// 原本无级别或在表格中时，设置基础样式
						attribManager.setBasedStyle(newAttribs, newBase);
						attribManager.addStyleValid(newBase);
						attribManager.addStyleInUse(newBase);
					}

					doc.setParagraphAttributes(paraStart, isContainTable ? (start - paraStart) : 1, newAttribs);
					if (changeStart == 0)
						changeStart = paraStart;

					changeEnd = start;
				}
				else if (!collapse && (paraLevel == 9 && !bDown || paraLevel == 1 && bDown)) {
					// 已达级别边界时，展开其后连续折叠的同级段落
					long offset = start;
					while (offset < docLength) { // 后面的所有连续隐藏段落
						Element2 nextPara = doc.getParagraph(offset);
						offset = nextPara.getEndOffset(doc);
						long paraStart = nextPara.getStartOffset(doc);
						AttributeSet2 nextAttribs = nextPara.getAttributes();
						int nextLevel = attribManager.getParaLevel(nextAttribs);

						if (!attribManager.isParaCollapse(nextAttribs)) {
							break;
						} else if (nextLevel == 9 && !bDown || nextLevel == 1 && bDown) {
							ESimpleAttributeSet newAttribs = new ESimpleAttributeSet();
							attribManager.setParaCollapse(newAttribs, false);
							doc.setParagraphAttributes(paraStart, 1, newAttribs);
							if (changeStart == 0)
								changeStart = paraStart;
							changeEnd = offset;
						}
					}
				}
				if (start <= end || start >= docLength) {
					collapse = false;
				} else {
					paraElem = doc.getParagraph(start);
					collapse = attribManager.isParaCollapse(paraElem) && attribManager.getParaLevel(paraElem) > 0;
				}
			}
		}
		if (changeEnd > 0) {
			WPDocument docD = (WPDocument) doc;
			docD.fireChangedUpdate(docD.createSpecialEvent(doc, changeStart, (changeEnd - changeStart), 16, 0));
		}
	}

	private static int getParaLevelForRange(Document2 doc, STAttrStyleManager attribManager, long start, long end,
			boolean bDown) {
		Element2 paraElem = null;
		long offset = start;
		while (offset < end) {

			paraElem = doc.getParagraph0(offset);
			int curParaLevel = attribManager.getParaLevel(paraElem.getAttributes());
			if (curParaLevel > 0) {
				return -1;
			}
			offset = paraElem.getEndOffset(doc);
		}
		while (start > 0) {
			paraElem = doc.getParagraph0(start);
			int curParaLevel = attribManager.getParaLevel(paraElem.getAttributes());
			if (curParaLevel > 0) {
				return bDown ? --curParaLevel : curParaLevel == 9 ? 9 : curParaLevel;
			}
			start = paraElem.getStartOffset(doc) - 1;
		}
		return bDown ? 0 : 1;
	}

	public static void setParaLevelsForRanges(SimpleTextView tc, long[] selRanges, boolean numbering) {
		Document2 doc = tc.getDocument();
		STAttrStyleManager attribManager = doc.getAttributeStyleManager();

		long changeStart = 0, changeEnd = 0;
		long docLength = doc.getLength(0);
		ESimpleAttributeSet newAttribs = new ESimpleAttributeSet();
		attribManager.setParaLevel(newAttribs, numbering ? 1 : 0);
		if (numbering) {
			attribManager.setParaCollapse(newAttribs, false);// 取消折叠
		}
		int rangeCount = 0;
		for (int i = 2; i < selRanges.length; i += 2) {
			long start = selRanges[i];
			if (++rangeCount > selRanges[0])
				break;

			int endIndex = i + 1;
			long length = selRanges[endIndex] - selRanges[i];
			long end = start + (length > 0 ? length - 1 : 0);

			boolean collapse = false;
			// 处理范围内的多个段落的模版样式
			while (start <= end || collapse && !numbering) {
				Element2 paraElem = doc.getParagraph(start);
				start = paraElem.getEndOffset(doc);
				if (selRanges[endIndex] < (start - 1) && selRanges[i] != selRanges[endIndex] && numbering
						&& tc.getMediator().getSelectedObjects() == null) {
					doc.setLeafStyle(selRanges[i], selRanges[endIndex] - selRanges[i], 1);

					if (changeStart == 0) {
						changeStart = paraElem.getStartOffset(doc);
					}
					changeEnd = selRanges[endIndex];
				} else if (attribManager.getBasedStyle(paraElem.getAttributes()) != 1
						&& numbering || attribManager.getParaLevel(paraElem.getAttributes()) != 0 && !numbering) {
					long paraStart = paraElem.getStartOffset(doc);
					attribManager.setBasedStyle(newAttribs, numbering ? 1 : 0);
					doc.setParagraphAttributes(paraStart, 1, newAttribs);
					if (changeStart == 0)
						changeStart = paraStart;
					changeEnd = paraElem.getEndOffset(doc);
				}

				if (start <= end || start >= docLength) {
					collapse = false;
				} else {
					paraElem = doc.getParagraph(start);
					collapse = attribManager.isParaCollapse(paraElem.getAttributes());
				}
			}
		}

		if (changeEnd > 0) {
			WPDocument docD = (WPDocument) doc;
			docD.fireChangedUpdate(docD.createSpecialEvent(doc, changeStart, (changeEnd - changeStart), 16, 0));
		}
	}

}
