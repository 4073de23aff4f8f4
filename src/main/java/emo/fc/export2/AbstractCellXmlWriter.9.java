package emo.fc.export2;

import emo.commonobj.IntList;
import emo.doors.SharedAttrLib;
import emo.doors.DoorsSheet;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.FormatContext;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.AttriExportUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;
import orge.dom4j.io.EXMLWriter;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import emo.fc.export2.DefaultAttributes;

/**
 * Shared base for writing text-model content as XML elements. Numbering and restart state persists
 * across paragraphs for as long as the instance lives.
 */
public abstract class AbstractCellXmlWriter {

	public Namespace bodyNamespace;
	public Document bodyDoc;
	public Element bodyElement;
	public Namespace styleSetNamespace;
	public Element styleSetParent;
	public Namespace auxNamespace;
	protected AttributeSet2 baseStyleSet;
	private AttributeSet2 paragraphAttributes;
	private boolean isLastRun;
	public Element contentElement;
	private int paragraphCount;
	private int runCount;
	protected Vector<Long> startOffsets;
	private IntList borderStyle;
	private int revisionId;
	protected Vector<String> nameList;
	public Document2 context;
	private FormatContext formatContext;
	public STAttrStyleManager styleManager;
	protected Vector<Long> endOffsets;
	public DoorsSheet cellStore;
	protected int nestingLevel;
	protected boolean active;
	public Namespace xsiNamespace;
	protected Vector<Long> extraOffsets;
	private boolean continued;
	public Namespace borderNamespace;
	private boolean skipFirstRun;
	public Namespace textNamespace;
	private int bulletIndexCounter;
	private IntList bulletSet;
	public Document outputDocument;
	private IntList frameStyle;
	public Element rootElement;
	public int docType = -1;
	public SharedAttrLib sharedAttrs;

	/**
	 * Writes each paragraph property as a child of paraNode. A property is written only when attr
	 * marks it present, forced by docType, or forced by a bullet hidden here but shown in the base
	 * style.
	 */
	public void writeParagraphProperties(Element paraNode,
										 AttributeSet2 attr, String extra, int bmLevel) {

		try {

			short[] attrs = attr
					.getAttributes(context);

			// In docType 2 the outline level is written even when unmarked. A non-negative bmLevel
			// overrides the style's level.
			if (docType == 2) {
				Element outlineLevelNode = paraNode
						.addElement(new QName("大纲级别_417C", textNamespace));
				String bh = bmLevel >= 0 ? Integer.toString(bmLevel) : Integer.toString(styleManager
						.getParaLevel(attr));
				outlineLevelNode.addText(bh);
			} else if (AttriExportUtil
					.hasAttribute(attrs, -328)) {
				Element outlineLevelNode = paraNode
						.addElement(new QName("大纲级别_417C", textNamespace));
				String bh = Integer.toString(styleManager.getParaLevel(attr));
				outlineLevelNode.addText(bh);
			}

			int align = -1, chineseAlign = -1;

			// In docType 0 alignment is always written. Otherwise it is written only when marked.
			if (docType == 0) {
				align = styleManager.getParaAlignType(attr);
			} else if (AttriExportUtil.hasAttribute(attrs, -329)) {
				align = styleManager.getParaAlignType(attr);
			}

			if (AttriExportUtil.hasAttribute(attrs, -317)) {
				chineseAlign = styleManager.getChineseAlignType(attr);
			}

			if (align != -1 || chineseAlign != -1) {
				Element alignElement = paraNode.addElement(new QName("对齐_417D",
						textNamespace));
				// Only 0 to 4 index the alignment tables. Other values leave that attribute off.
				if (align >= 0 && align <= 4) {
					alignElement.addAttribute("水平对齐_421D", ExportConstants.HORIZONTAL_ALIGN[align]);
				}
				if (chineseAlign >= 0 && chineseAlign <= 4) {
					alignElement.addAttribute("文字对齐_421E",
							ExportConstants.TEXT_ALIGN[chineseAlign]);
				}
			}

			// bullets hidden here but visible in the base style force the indents to be written
			boolean force = false;

			if (AttriExportUtil.hasAttribute(attrs, -312)
					&& styleManager.isHideBulletNumber(attrs)
					&& !styleManager.isHideBulletNumber(baseStyleSet)) {
				force = true;
			}

			Element indentleftNode = null;

			if (AttriExportUtil
					.hasAttribute(attrs, -327) || force) {
				indentleftNode = (Element) DocumentHelper.createElement(new QName("左_410E",
						textNamespace));

				float lefti = styleManager.getParaLeftIndent(attr);
				if (styleManager.isParaLeftIndentByChar(attr)) {
					indentleftNode.addElement(new QName("相对_4109", textNamespace))
							.addAttribute("值_4108", Float.toString(lefti));
				} else {
					indentleftNode.addElement(new QName("绝对_4107", textNamespace))
							.addAttribute("值_410F", Float.toString(lefti));
				}
			}

			Element indentrightNode = null;

			if (AttriExportUtil.hasAttribute(attrs, -326)) {
				indentrightNode = (Element) DocumentHelper.createElement(new QName("右_4110",
						textNamespace));
				float righti = styleManager.getParaRightIndent(attr);
				if (styleManager.isParaRightIndentByChar(attr)) {
					indentrightNode.addElement(
							new QName("相对_4109", textNamespace)).addAttribute(
							"值_4108", Float.toString(righti));
				} else {
					indentrightNode.addElement(
							new QName("绝对_4107", textNamespace)).addAttribute(
							"值_410F", Float.toString(righti));
				}
			}

			Element indentfirstNode = null;

			if (AttriExportUtil.hasAttribute(attrs, -325)
					|| force) {
				indentfirstNode = (Element) DocumentHelper.createElement(new QName("首行_4111",
						textNamespace));
				int specialType = styleManager.getParaSpecialIndentType(attr);

				float special = styleManager.getParaSpecialIndentValue(attr);
				// Special indent type 2 is written with its value negated, so 2.0 becomes -2.0.
				if (specialType == 2) {
					special = -special;
				}

				if (styleManager.isParaSpecialIndentByChar(attr)) {
					indentfirstNode.addElement(
							new QName("相对_4109", textNamespace)).addAttribute(
							"值_4108", Float.toString(special));
				} else {
					indentfirstNode.addElement(
							new QName("绝对_4107", textNamespace)).addAttribute(
							"值_410F", Float.toString(special));
				}
			}

			// Children are created detached and attached only when at least one exists, so an
			// empty 缩进 element is never written. Their order is always left, right, first line.
			if (indentleftNode != null || indentrightNode != null
					|| indentfirstNode != null) {
				Element indentNode = paraNode.addElement(new QName("缩进_411D",
						textNamespace));
				if (indentleftNode != null) {
					indentNode.add(indentleftNode);
				}
				if (indentrightNode != null) {
					indentNode.add(indentrightNode);
				}
				if (indentfirstNode != null) {
					indentNode.add(indentfirstNode);
				}
			}

			if (AttriExportUtil.hasAttribute(attrs, -322)
					|| AttriExportUtil.hasAttribute(attrs, -321)) {
				int lineType = styleManager.getParaLineSpaceType(attr);
				String lineValue = null;
				float value = styleManager.getParaLineSpaceValue(attr);

				Element lineNode = paraNode.addElement(new QName("行距_417E",
						textNamespace));
				// Types 1 and 2 ignore the stored value and write the fixed multiples 1.5 and 2.
				// Types 3 to 5 write the stored value. Any other type falls back to single
				// spacing, "1".
				if (lineType == 1) {
					lineNode.addAttribute("类型_417F", "multi-lines");
					lineValue = "1.5";
				} else if (lineType == 2) {
					lineNode.addAttribute("类型_417F", "multi-lines");
					lineValue = "2";
				} else if (lineType == 3) {
					lineNode.addAttribute("类型_417F", "at-least");
					lineValue = Float.toString(value);
				} else if (lineType == 4) {
					lineNode.addAttribute("类型_417F", "fixed");
					lineValue = Float.toString(value);
				} else if (lineType == 5) {
					lineNode.addAttribute("类型_417F", "multi-lines");
					lineValue = Float.toString(value);
				} else {
					lineNode.addAttribute("类型_417F", "multi-lines");
					lineValue = "1";
				}
				lineNode.addAttribute("值_4108", lineValue);
			}

			Element beforeNode = null;
			if (AttriExportUtil.hasAttribute(attrs, -324)) {
				beforeNode = (Element) DocumentHelper.createElement(new QName("段前距_4181",
						textNamespace));
				if (AttriExportUtil.hasAttribute(attrs, -309)
						&& styleManager.getParaIsBeforeSpaceAuto(attr)) {
					beforeNode.addElement(new QName("自动_4182", textNamespace));
				} else {
					float space = styleManager.getParaBeforeSpace(attr);
					// Negative spacing is clamped to 0 before writing.
					if (space < 0) {
						space = 0;
					}
					if (styleManager.isParaBeforeSpaceByChar(attr)) {
						beforeNode.addElement(
								new QName("相对值_4184", textNamespace)).addText(
								Float.toString(space));
					} else {
						beforeNode.addElement(
								new QName("绝对值_4183", textNamespace)).addText(
								Float.toString(space));
					}
				}
			}
			Element afterNode = null;
			if (AttriExportUtil.hasAttribute(attrs, -323)) {
				afterNode = (Element) DocumentHelper.createElement(new QName("段后距_4185",
						textNamespace));
				if (AttriExportUtil.hasAttribute(attrs, -308)
						&& styleManager.getParaIsAfterSpaceAuto(attr)) {
					afterNode.addElement(new QName("自动_4182", textNamespace));
				} else {
					float space = styleManager.getParaAfterSpace(attr);
					if (space < 0) {
						space = 0;
					}
					if (styleManager.isParaAfterSpaceByChar(attr)) {
						afterNode.addElement(
								new QName("相对值_4184", textNamespace)).addText(
								Float.toString(space));
					} else {
						afterNode.addElement(
								new QName("绝对值_4183", textNamespace)).addText(
								Float.toString(space));
					}
				}
			}
			if (beforeNode != null || afterNode != null) {
				Element gapNode = paraNode.addElement(new QName("段间距_4180",
						textNamespace));
				if (beforeNode != null) {
					gapNode.add(beforeNode);
				}
				if (afterNode != null) {
					gapNode.add(afterNode);
				}
			}
			int bnIndex = -1;
			int bnLevel = -1, levelStart = -1;
			BulletCellObject a4Bullet = null;

			if (AttriExportUtil.hasAttribute(attrs, -10)
					|| AttriExportUtil.hasAttribute(attrs, -54)
					|| force) {

				bnIndex = styleManager.getBNIndex(attr);
				a4Bullet = (BulletCellObject) cellStore.getCellObjectForFC(52, bnIndex);
				if (bnIndex > -1
						&& a4Bullet != null
						&& !styleManager.isHideBulletNumber(attrs)) {
					bnLevel = styleManager.getBNLevel(attrs);
					// Levels outside 0 to 8 are treated as no level.
					if (bnLevel >= 0 && bnLevel <= 8) {
						if (a4Bullet.isRestartNumbering()) {
							// borderStyle persists for the writer's lifetime and records the list
							// indexes whose restart was already emitted. A later paragraph of the
							// same list therefore gets no restart or start-number attributes, even
							// when its own level differs.
							if (borderStyle == null) {
								borderStyle = new IntList();
							}
							// the start number is written only once per list
							if (!borderStyle.contains(bnIndex)) {
								borderStyle.add(bnIndex);

								ListLevel listLevel = (ListLevel) cellStore
										.getCellObjectForFC(bnLevel + 53, bnIndex);
								if (listLevel != null) {
									levelStart = listLevel.getStartNumber();
									// A negative start number is written as 0.
									if (levelStart < 0) {
										levelStart = 0;
									}
								}
							}
						}
					} else {
						bnLevel = -1;
					}
				} else {
					// The bullet is hidden here or its list object is missing, so the base style's
					// bullet is used instead, as long as the base shows it and its list object
					// exists. In that case bnLevel stays -1, so the level written is "0".
					if (!styleManager.isHideBulletNumber(baseStyleSet)) {
						bnIndex = styleManager.getBNIndex(baseStyleSet);
						if (bnIndex > -1) {
							if (cellStore.getCellObjectForFC(52, bnIndex) == null) {
								bnIndex = -1;
							}
						}
					}
				}
			}

			if (bnIndex > -1) {
				int bIndex;
				if (bulletIndexCounter == 0) {
					bulletSet = new IntList();
				}
				// Each list index gets a stable sequential id in first-seen order. For example,
				// lists 7, 3, 7 map to ids 0, 1, 0. The set is rebuilt only while the counter is
				// still 0.
				if ((bIndex = bulletSet.indexOf(bnIndex)) == -1) {
					bulletSet.append(bnIndex);
					bIndex = bulletIndexCounter++;
				}
				Element bulletNode = paraNode.addElement(new QName("自动编号信息_4186",
						textNamespace));
				bulletNode
						.addAttribute("编号引用_4187", ValueParser.makeId("bn", bIndex));
				// The model's levels are 0-based and the output's are 1-based, so level 0 becomes
				// "1". An out-of-range or fallback level of -1 is written as "0".
				bulletNode.addAttribute("编号级别_4188",
						Integer.toString(bnLevel + 1));

				if (levelStart > -1) {
					bulletNode.addAttribute("是否重新编号_4189", "true");
					bulletNode.addAttribute("起始编号_4152",
							Integer.toString(levelStart));
				}
			}

			// 孤行控制
			if (AttriExportUtil.hasFlag(attrs, -319, 64)) {
				paraNode.addElement(new QName("孤行控制_418A", textNamespace))
						.addText(
								styleManager.isIsolatedParaControl(attr) ? "1"
										: "0");
			}

			// 是否段中不分页
			if (AttriExportUtil.hasFlag(attrs, -319, 128)) {
				paraNode.addElement(new QName("是否段中不分页_418C", textNamespace))
						.addText(
								styleManager.isNoNewPageInPara(attr) + "");
			}

			// 是否与下段同页
			if (AttriExportUtil.hasFlag(attrs, -319, 256)) {
				paraNode.addElement(new QName("是否与下段同页_418D", textNamespace))
						.addText(
								styleManager.isInSamePageWithNextPara(attr) + "");
			}

			// 是否段前分页
			if (AttriExportUtil.hasFlag(attrs, -319, 512)) {
				paraNode.addElement(new QName("是否段前分页_418E", textNamespace))
						.addText(styleManager.isNewPageBeforePara(attr) + "");
			}

			short[] aboutBorder = styleManager.getBorderSetting(attr);
			short[] paraL;
			Element left = null;
			boolean printBorder = false;
			if (AttriExportUtil
					.hasAttribute(attrs, 49)) {
				left = DocumentHelper.createElement(new QName("左_C613", borderNamespace));
				paraL = styleManager.getParaLeftBorder(attr);
				writeBorder(left, paraL, styleManager
						.getBorderDistanceLeft(aboutBorder, true));
				printBorder = true;
			}
			Element top = null;
			if (AttriExportUtil.hasAttribute(attrs, 47)) {
				top = DocumentHelper.createElement(new QName("上_C614", borderNamespace));
				paraL = styleManager.getParaAboveBorder(attr);
				writeBorder(top, paraL, styleManager
						.getBorderDistanceTop(aboutBorder, true));
				printBorder = true;
			}
			Element right = null;
			if (AttriExportUtil.hasAttribute(attrs, 50)) {
				right = DocumentHelper.createElement(new QName("右_C615", borderNamespace));
				paraL = styleManager.getParaRightBorder(attr);
				writeBorder(right, paraL, styleManager
						.getBorderDistanceRight(aboutBorder, true));
				printBorder = true;
			}
			Element bottom = null;
			if (AttriExportUtil.hasAttribute(attrs, 48)) {
				bottom = DocumentHelper.createElement(new QName("下_C616", borderNamespace));
				paraL = styleManager.getParaBelowBorder(attr);
				writeBorder(bottom, paraL, styleManager
						.getBorderDistanceBottom(aboutBorder, true));
				printBorder = true;
			}

			// Sides are appended in the fixed order left, top, right, bottom, whatever order they
			// were created in.
			if (printBorder) {
				Element borderNode = paraNode.addElement(new QName("边框_4133",
						textNamespace));
				borderNode.addAttribute(
						"阴影类型_C645",
						styleManager.getBorderHasShadow(aboutBorder) ? "right-bottom"
								: "none");
				if (left != null) {
					borderNode.add(left);
				}
				if (top != null) {
					borderNode.add(top);
				}
				if (right != null) {
					borderNode.add(right);
				}
				if (bottom != null) {
					borderNode.add(bottom);
				}
			} else if (AttriExportUtil.hasAttribute(attrs, 151)) {
				Element borderNode = paraNode.addElement(new QName("边框_4133",
						textNamespace));
				borderNode.addAttribute(
						"阴影类型_C645",
						styleManager.getBorderHasShadow(aboutBorder) ? "right-bottom"
								: "none");
				Element elementTemp = null;

				elementTemp = borderNode.addElement(new QName("左_C613",
						borderNamespace));
				paraL = styleManager.getParaLeftBorder(attr);
				writeBorder(elementTemp, paraL, styleManager
						.getBorderDistanceLeft(aboutBorder, true));

				elementTemp = borderNode.addElement(new QName("上_C614",
						borderNamespace));
				paraL = styleManager.getParaAboveBorder(attr);
				writeBorder(elementTemp, paraL, styleManager
						.getBorderDistanceTop(aboutBorder, true));

				elementTemp = borderNode.addElement(new QName("右_C615",
						borderNamespace));
				paraL = styleManager.getParaRightBorder(attr);
				writeBorder(elementTemp, paraL, styleManager
						.getBorderDistanceRight(aboutBorder, true));

				elementTemp = borderNode.addElement(new QName("下_C616",
						borderNamespace));
				paraL = styleManager.getParaBelowBorder(attr);
				writeBorder(elementTemp, paraL, styleManager
						.getBorderDistanceBottom(aboutBorder, true));
			}

			writeShading(paraNode, styleManager.getParaShading(attr));
			writeTabStops(paraNode, attr);

			// As with the -319 bits above, each flag bit of -320 or -318 decides only whether the
			// element appears. Its text is the resolved value from attr.
			if (AttriExportUtil.hasFlag(attrs, -320, 0x20)) {
				paraNode.addElement(new QName("是否对齐网格_4190", textNamespace))
						.addText(Boolean.toString(styleManager.isParaSnapToGrid(attr)));
			}

			if (AttriExportUtil.hasFlag(attrs, -319, 0x800)) {
				paraNode.addElement(new QName("是否取消断字_4192", textNamespace))
						.addText(Boolean.toString(styleManager.isNoDispartWord(attr)));
			}

			if (AttriExportUtil.hasFlag(attrs, -319, 0x400)) {
				paraNode.addElement(new QName("是否取消行号_4193", textNamespace))
						.addText(Boolean.toString(styleManager.isNoLinenumber(attr)));
			}

			if (AttriExportUtil.hasFlag(attrs, -318, 0x80)) {
				paraNode.addElement(new QName("是否允许单词断字_4194", textNamespace))
						.addText(Boolean.toString(styleManager.isAllowEnglishNewLineInWord(attr)));
			}

			if (AttriExportUtil.hasFlag(attrs, -318, 0x100)) {
				paraNode.addElement(new QName("是否行首尾标点控制_4195", textNamespace))
						.addText(Boolean.toString(styleManager.isAllowPunctuationOverflow(attr)));
			}

			if (AttriExportUtil.hasFlag(attrs, -318, 0x200)) {
				paraNode.addElement(new QName("是否行首标点压缩_4196", textNamespace))
						.addText(Boolean.toString(styleManager.isAllowLineStartPuncuationCompress(attr)));
			}

			if (AttriExportUtil.hasFlag(attrs, -318, 0x40)) {
				paraNode.addElement(new QName("是否采用中文习惯首尾字符_4197", textNamespace))
						.addText(Boolean.toString(styleManager.isControlStartEndChar(attr)));
			}

			if (AttriExportUtil.hasFlag(attrs, -318, 0x400)) {
				paraNode.addElement(new QName("是否自动调整中英文字符间距_4198", textNamespace))
						.addText(Boolean.toString(styleManager.isAutoFitChineseEnglishSpace(attr)));
			}

			if (AttriExportUtil.hasFlag(attrs, -318, 0x800)) {
				paraNode.addElement(new QName("是否自动调整中文与数字间距_4199", textNamespace))
						.addText(Boolean.toString(styleManager.isAutoFitChineseNumberSpace(attr)));
			}
			if (AttriExportUtil.hasFlag(attrs, -320, 0x10)) {
				paraNode.addElement(new QName("是否有网格自动调整右缩进_419A", textNamespace))
						.addText(Boolean.toString(styleManager.isAutoFitRightIndentToGrid(attr)));
			}

		} catch (Exception e) {
			// Any failure is logged and swallowed. Elements already added to paraNode stay in
			// place.
			FcShapeLayout.logException(e);
		}

	}

	/**
	 * Adds one bookmark with its name and range reference to the bookmark document.
	 */
	public void writeBookmark(String bookmarkName, String range) {
		try {
			// The bookmark document is created on the first call. Later calls only append to it.
			if (bodyDoc == null) {

				bodyNamespace = new Namespace("书签", "http://schemas.uof.org/cn/2009/bookmarks");
				bodyDoc = DocumentHelper.createDocument();

				bodyElement = bodyDoc.addElement(new QName("书签集_9104", bodyNamespace));
				bodyElement.add(xsiNamespace);
				bodyElement.addAttribute(
						new QName("schemaLocation", xsiNamespace),
						"http://schemas.uof.org/cn/2009/bookmarks D:\\UOF\\uof2_schema\\书签集.xsd");
			}

			Element bElement = bodyElement.addElement(new QName(
					"书签_9105", bodyNamespace));
			bElement.addAttribute("名称_9103", bookmarkName);
			Element rElement = bElement.addElement(new QName(
					"区域_9100", bodyNamespace));
			rElement.addAttribute("区域引用_41CE", range);


		} catch (Exception e) {
			FcShapeLayout.logException(e);

		}

	}

	/**
	 * Writes one paragraph, its format (including format revisions) and its text runs under
	 * parent. Table paragraphs are handed to writeTableCell instead.
	 */
	public void writeParagraph(Element parent, Object[] items, int count, String id,
							   EXMLWriter writer) throws Exception {
		// items[0] must be the paragraph element, and items[1] up to count-1 are its text runs,
		// read until the first null. A null array or null first item writes nothing and leaves the
		// counters unchanged.
		if (items != null && items[0] != null) {
			if (TableUtils.isTableParagraph((Element2) items[0], context)) {
				writeTableCell(parent, items, writer);
				return;
			}
			Element paragraphNode = parent.addElement(new QName("段落_416B", textNamespace));
			if (id != null) {
				paragraphNode.addAttribute("标识符_4169", id);
			}
			Element2 paragraph = (ParagraphElement) items[0];
			paragraphAttributes = paragraph.getAttributes();
			int[] revision = styleManager.getRevision(paragraph);
			boolean plainStyle = true;
			if (revision != null) {
				short[] attributesForFC = paragraph.getAttributesForFC(context);
				// revision type 17: write the old format, then the changed one
				if (revision[1] == 17) {
					int oldKey = AttriExportUtil.getValue(paragraphAttributes.getOtherAttr(), 16362);
					short[] oldAttrs = sharedAttrs.getSharedAttributes(268435469, oldKey);
					writeParagraphStyle(paragraphNode,
							oldAttrs != null && oldAttrs.length > 0 ? new ESimpleAttributeSet(oldAttrs)
									: new ESimpleAttributeSet(DefaultAttributes.VALUES), false);
					writeRevision(paragraphNode, revision[0],
							BookmarkSupport.formatTime(styleManager.getRevisionTime(revision, 0)), 12);
					short[] changedAttrs = AttriExportUtil.applyChanges(attributesForFC,
							AttriExportUtil.compareAttributes(attributesForFC, oldAttrs,
									baseStyleSet.getAttributes(context), context));
					writeParagraphStyle(paragraphNode, new ESimpleAttributeSet(changedAttrs), true);
					writeRevisionEnd(paragraphNode, revisionId);
					plainStyle = false;
				}
			}
			if (plainStyle) {
				writeParagraphStyle(paragraphNode, paragraphAttributes, false);
			}
			// Run numbering restarts for each paragraph, while the paragraph count keeps rising.
			runCount = 0;
			paragraphCount++;
			long startOffset = paragraph.getStartOffset(context);
			Element current = paragraphNode;
			for (int i = 1; i < count && items[i] != null; i++) {
				if (i == count - 1 || items[i + 1] == null) {
					isLastRun = true;
				}
				Text text = (Text) items[i];
				int length;
				// A flagged run is not written. Its offset still advances by one more than its
				// text length, and the flag is cleared so it affects only this one run.
				if (skipFirstRun) {
					i = 2;
					skipFirstRun = false;
					length = text.length() + 1;
				} else {
					current = writeTextRun(current, text, startOffset, text.getText());
					length = text.length();
				}
				// Each run's start is the paragraph start plus the lengths of the earlier runs.
				// For a paragraph at 100 with runs of 5 and 3, the runs start at 100 and 105.
				startOffset += (long) length;
			}
			// This resets the flag so the next paragraph does not start with it set.
			isLastRun = false;
			// When streaming, the paragraph is written and flushed and then detached, so the
			// in-memory tree does not grow. Without a writer it stays under parent.
			if (writer != null) {
				writer.write(paragraphNode);
				writer.flush();
				paragraphNode.detach();
			}
		}
	}

	public Element addCellStyleSet() {
		try {
			return styleSetParent.addElement(new QName("单元格式样集_9915", styleSetNamespace));
		} catch (Exception e) {
			FcShapeLayout.logException(e);
			// Returns null on failure, so callers must check for it.
			return null;
		}
	}

}
