package emo.fc.export2;

import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontInfo;
import emo.commonobj.IntList;
import emo.commonobj.pg.ActionInfo;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.export.ExportConstants;
import emo.fc.export.FormatUtil;
import emo.fc.export.ValueParser;
import emo.fc.html.HtmlUtils;
import emo.fc.table.BookmarkSupport;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.TextObject;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

public abstract class AbstractCellXmlWriter {

	protected Vector<Long> commentStarts, commentEnds;

	// 批注引用
	protected Vector<String> commentRefIds, commentAnchorIds;

	private boolean bulletSetFlag;

	private int hyperIdCounter;

	protected Vector<String> insertTexts;

	protected Vector<String> extraRefIds;

	private Vector<Float> fontSizes;

	protected boolean hasFootnotes;

	// 当前处于批注区域的范围内
	private boolean inCommentRange;

	private IntList bulletSet;

	protected Vector<Long> endOffsets;

	private TreeSet<Long> sortedPositions;

	// 基准样式
	protected AttributeSet2 baseStyleSet;

	protected boolean doubleLineDisabled;

	// 缓存实际的样式（属性集合）
	protected IntObjectMap styleCache;

	public STAttrStyleManager styleManager;

	private Element currentElement;

	protected void writeComments() {
		// Returns without writing anything when row 65 holds no comments.
		Object[] comments = cellStore.getSingleRowObjectForFC(65);
		if (comments == null) {
			return;
		}
		Branch commentCellBranch = rootElement2.addElement(new QName("批注集_B669", bodyNs));

		commentStarts = new Vector();
		commentEnds = new Vector();
		commentRefIds = new Vector();
		commentAnchorIds = new Vector();

		String refid;
		int n = comments.length;
		for (int i = 0, index = 0; i < n; i++) {
			if (comments[i] == null) {
				continue;
			}
			ShapeObject co = (ShapeObject) comments[i];
			ShapeEditor shapeEdit = co.getDataByPointer();
			// Entries whose editor is not a TextObject, or that have no range, are skipped and get
			// no element.
			if (shapeEdit == null || !(shapeEdit instanceof TextObject)) {
				continue;
			}

			ComposeElement ce = ((TextObject) shapeEdit).getRange();
			if (ce == null) {
				continue;
			}
			Element commentCell = commentCellBranch.addElement(new QName("批注_B66A", bodyNs));
			// Ids come from the array position i, not from index, so skipped entries leave gaps
			// such as cmt_0, cmt_2.
			refid = ValueParser.buildId("cmt_", i);
			commentRefIds.add(refid);
			commentAnchorIds.add(refid);
			commentCell.addAttribute("区域引用_41CE", refid);
			String userid = ValueParser.buildId("auth", co.getWpCommentAuthor());
			commentCell.addAttribute("作者_41DD", userid);
			String time = BookmarkSupport.formatDate(co.getWpCommentTimeByPointer());
			commentCell.addAttribute("日期_41DE", time);
			++index;

			Object o = cellStore.getCellObjectForFC(ce.getStartParaRow(context), 1);
			if (o != null) {
				String atext = ((Element2) o).getText();
				if (atext != null) {
					// The abbreviation is the text after the first "[" without the last two
					// characters, and for docType 1 also without the digits of index. For "[AB1]:"
					// with index 1, the length is 6 and last = 6 - 2 - 1 = 3, giving "AB".
					int firsti = atext.indexOf("[") + 1;
					if (firsti > 0) {
						int last = 2; // 去掉后面的两个字符
						last = atext.length() - last;
						if (docType == 1) {
							int lenth = Integer.toString(index).length();
							last -= lenth;
						}
						if (firsti < last && last <= atext.length()) {
							atext = atext.substring(firsti, last);
							commentCell.addAttribute("作者缩写_41DF", atext);
						}
					}
				}
			}
			long ss = context.getPosition(co.getWpCommentStart());
			long ee = context.getPosition(co.getWpCommentEnd());
			if (ee < ss) {
				long v = ss;
				ss = ee;
				ee = v;
			}

			// After the swap ss <= ee, so clamping ee only when ss was negative still gives 0 <=
			// ss <= ee.
			if (ss < 0) {
				ss = 0;
				if (ee < 0)
					ee = 0;
			}
			// commentStarts, commentEnds and commentRefIds are filled together, so one position
			// refers to the same comment in all three.
			commentStarts.add(Long.valueOf(ss));
			commentEnds.add(Long.valueOf(ee));

			// The flag is true only while the comment body is being written.
			inCommentRange = true;
			writeElement(commentCell, ce, 5, null);
			inCommentRange = false;
		}
		// bulletSetFlag is set only when at least one comment was written.
		if (commentStarts.size() > 0)
			bulletSetFlag = true;
	}

	/**
	 * 写出句属性。
	 * 
	 * @param parent
	 *            要添加属性的段落
	 * @param pset
	 *            当前的属性
	 */
	public void writeParaProperties(Element parent, AttributeSet2 pset, boolean mark) {
		Element paraProperty = parent.addElement(new QName("句属性_4158", textNamespace));
		AttributeSet2 bset = baseStyleSet;
		// A separate base style is looked up only for docType 1, when double lines are allowed and
		// attribute -307 is present. Otherwise baseStyleSet is used.
		if (docType == 1 && !doubleLineDisabled && AttributeUtil.hasAttribute(pset, -307, context)) {
			int styleId = styleManager.getBasedStyle(pset);
			if (styleId > -1) { // 找到基准样式
				bset = (AttributeSet2) styleCache.get(styleId);
				// On a cache miss the style set is built once and stored, so later paragraphs with
				// the same style reuse it.
				if (bset == null) { // 查找当前样式的属性缓存中，没有找到对应的
					bset = new ESimpleAttributeSet(styleManager.getStyle(styleId));
					styleCache.put(styleId, bset);
				}
				paraProperty.addAttribute("式样引用_417B", ValueParser.buildId("id", styleId));
			}
		}
		writeCharAttributes(paraProperty, pset, bset, mark);
	}

	/**
	 * 写出字体。只完成与XML相关的操作。
	 */
	public void writeFonts() {
		// This call must come before extNamespace is used below, because the extension document
		// and its namespace are created on the first call only.
		Branch extraFontsBranch = createExtensionNode("式样集/字体集");
		Element fontele, infoele;
		FontInfo fontInfo;
		String fontname, pset, fontSIDRef, span;
		int n = fontEntries.size();
		for (int index = 0; index < n; index++) {
			fontInfo = (FontInfo) fontEntries.get(index);
			fontname = fontInfo.getName();

			// 基本字体描述
			fontSIDRef = ValueParser.buildId("font_", index);
			// The same font_<index> id links this declaration to its entry in the extension area.
			fontele = currentElement.addElement(new QName("字体声明_990D", fontStyleNamespace));
			fontele.addAttribute("标识符_9902", fontSIDRef);
			fontele.addAttribute("名称_9903", fontname);
			pset = fontInfo.getAltName();
			if (pset != null && !pset.equals(fontname)) {
				fontele.addAttribute("替换字体_9904", pset);
			}
			byte fontFamily = fontInfo.getFamily();
			Element jl = fontele.addElement(new QName("字体族_9900", fontStyleNamespace));
			pset = ValueParser.toFamilyName(fontFamily);
			jl.addText(pset);

			// 额外字体描述
			byte[] s = fontInfo.getPanose();
			byte[] t = fontInfo.getSignature();
			fontele = extraFontsBranch.addElement(new QName("字体信息_F001", extNamespace));
			fontele.addAttribute("标识符引用_F002", fontSIDRef);
			if (t != null && t.length > 0) {
				// The first signature byte is masked to the range 0..255.
				span = Integer.toString(t[0] & 0xff);
				fontele.addAttribute("编码集_F003", span);
			}
			// All ten panose bytes are needed. A shorter array writes none of them.
			if (s != null && s.length >= 10) {
				// Panose bytes are written as signed values, so a byte of 0xC8 appears as "-56".
				infoele = fontele.addElement(new QName("panose信息_F004", extNamespace));
				// 族类
				infoele.addAttribute("族类_F005", Byte.toString(s[0]));

				// 线型
				infoele.addAttribute("线型_F006", Byte.toString(s[1]));

				// 粗细度
				infoele.addAttribute("粗细度_F007", Byte.toString(s[2]));

				// 比例
				infoele.addAttribute("比例_F008", Byte.toString(s[3]));

				// 对比度
				infoele.addAttribute("对比度_F009", Byte.toString(s[4]));

				// 笔画变化
				infoele.addAttribute("笔画变化_F00A", Byte.toString(s[5]));

				// 笔画类型
				infoele.addAttribute("笔画类型_F00B", Byte.toString(s[6]));

				// 字形
				infoele.addAttribute("字形_F00C", Byte.toString(s[7]));

				// 中线
				infoele.addAttribute("中线_F00D", Byte.toString(s[8]));

				// 水平高度
				infoele.addAttribute("水平高度_F00E", Byte.toString(s[9]));
			}
			// Six groups of four bytes, t[1] to t[24], are each packed into one int, so at least
			// 25 bytes are needed.
			if (t != null && t.length > 24) {
				infoele = fontele.addElement(new QName("signature信息_F00F", extNamespace));
				// 编码范围1
				pset = Integer.toString(HtmlUtils.packArgb(t[1], t[2], t[3], t[4]));
				infoele.addAttribute("编码范围1_F010", pset);

				// 编码范围2
				pset = Integer.toString(HtmlUtils.packArgb(t[5], t[6], t[7], t[8]));
				infoele.addAttribute("编码范围2_F011", pset);

				// 编码范围3
				pset = Integer.toString(HtmlUtils.packArgb(t[9], t[10], t[11], t[12]));
				infoele.addAttribute("编码范围3_F012", pset);

				// 编码范围4
				pset = Integer.toString(HtmlUtils.packArgb(t[13], t[14], t[15], t[16]));
				infoele.addAttribute("编码范围4_F013", pset);

				// 代码页1
				pset = Integer.toString(HtmlUtils.packArgb(t[17], t[18], t[19], t[20]));
				infoele.addAttribute("代码页1_F014", pset);

				// 代码页2
				pset = Integer.toString(HtmlUtils.packArgb(t[21], t[22], t[23], t[24]));
				infoele.addAttribute("代码页2_F015", pset);
			}
		}
	}

	private Stack<FormatUtil> stateStack;

	public Document2 context;

	public Element rootElement2;

	public int docType = -1;

	public Namespace bodyNs, fontStyleNamespace, textNamespace;

	public Namespace xsiNamespace;

	public Namespace extNamespace;

	/**
	 *  扩展区文档根元素
	 */
	private Element extRoot;

	public Document extDocument, outlineDoc;

	private Vector<FontInfo> fontEntries;

	public DoorsSheet cellStore;

	public String basePath;

	public String currentTitle;

	/**
	 * 写出超链接标记。
	 * 
	 * @return 返回超链接标识字符串（hyperIdxx）。
	 */
	public String writeHyperlink(int[] attrIndex) {
		// attrIndex holds an action index at 0, a fallback action index at 1 and a hyperlink index
		// at 2. A negative value or Integer.MAX_VALUE means none. Returns null when no element is
		// written.
		String attValue, url = " ", tipText;
		if (docType == 2) {
			ActionInfo ai;
			HyperLink hyper;

			if (attrIndex[0] >= 0 && attrIndex[0] != Integer.MAX_VALUE) {
				// 添加卡片机行为超链接
				ai = (ActionInfo) cellStore.getCellObjectForFC(29, attrIndex[0]);
				if (ai == null) {
					return null;
				}
				hyper = null;
				tipText = null;
			} else {
				if (attrIndex[2] < 0 || attrIndex[2] == Integer.MAX_VALUE) {
					return null;
				}
				// 添加传统型超链接
				hyper = (HyperLink) cellStore.getCellObjectForFC(30, attrIndex[2]);
				if (hyper == null) {
					return null;
				}
				ai = PGRenderUtils.buildActionInfo(cellStore, hyper);
				tipText = hyper.getTipText();
			}

			int actiontype = ai.getActionType();
			int actionOption = ai.getActionOption();
			if (hyper == null) {
				hyper = ai.getHyperLink();
			}
			String equation = ai.getActionString();
			int hyperlinkIndex = hyper != null ? hyper.getHyperlinkIndex() : -1;
			// When there is no hyperlink and the action type is 0, the action at attrIndex[1]
			// replaces the one found first.
			if (hyper == null && actiontype == 0 && attrIndex[1] >= 0 && attrIndex[1] != Integer.MAX_VALUE) {
				// 添加卡片机行为超链接（向上覆盖情形）
				ai = (ActionInfo) cellStore.getCellObjectForFC(29, attrIndex[1]);
				if (ai != null) {
					actiontype = ai.getActionType();
					actionOption = ai.getActionOption();
					hyper = ai.getHyperLink();
					if (hyper != null) {
						hyperlinkIndex = hyper.getHyperlinkIndex();
					}
					equation = ai.getActionString();
				}
			}

			int pgType;
			// A hyperlink stored under option 11 is remapped from its PG type: to option 7 or 6,
			// or to its own action index when that type is 2.
			if (actiontype == 1 && actionOption == 11 && hyper != null) {
				pgType = hyper.getHyperlinkType();
				if (hyperlinkIndex == 1 && pgType == 2) {
					pgType = hyper.getPGType();
					if (pgType == 2) {
						actionOption = hyper.getActionIndex();
						actiontype = 1;
					} else {
						actiontype = 1;
						if (pgType == 0) {
							actionOption = 7;
						} else if (pgType == 1) {
							actionOption = 6;
						}
					}
				}
			}

			boolean isOpenNew = false;
			if (actiontype == 1) {
				switch (actionOption) {
				case 0:
					url = ExportConstants.EQUATION_NAME[0];
					isOpenNew = true;
					break;

				case 1:
					url = ExportConstants.EQUATION_NAME[1];
					isOpenNew = true;
					break;

				case 2:
					url = ExportConstants.EQUATION_NAME[2];
					isOpenNew = true;
					break;

				case 3:
					url = ExportConstants.EQUATION_NAME[3];
					isOpenNew = true;
					break;

				// Options 4 and 5 map crosswise to names 5 and 4, so keep this pairing when
				// reordering the cases.
				case 4:
					url = ExportConstants.EQUATION_NAME[5];
					isOpenNew = true;
					break;

				case 5:
					url = ExportConstants.EQUATION_NAME[4];
					isOpenNew = true;
					break;

				case 6:
					url = ExportConstants.EQUATION_NAME[6] + equation;
					isOpenNew = true;
					break;

				case 7: {
					// 跳转到幻灯片
					int slideID = ai.getSlideID();
					if (slideID == -1 && hyper != null) {
						slideID = hyper.getSlideID();
					}
					int slide = slideID == -1 ? 0 : slideID;
					url = ExportConstants.EQUATION_NAME[7] + ValueParser.buildId(ExportConstants.ID_PREFIXES[0], slide);
					isOpenNew = true;
					break;
				}
				case 8:
					if (hyper != null && hyperlinkIndex == 3) {
						url = ExportConstants.EQUATION_NAME[8] + equation;
					} else {
						url = equation;
					}
					break;

				case 9:
				case 10:
				case 11:
					if (hyper != null && hyperlinkIndex == 3) {
						url = ExportConstants.EQUATION_NAME[8] + equation;
					} else {
						if (actionOption == 10) {
							// 只保留到 .eio 扩展名为止
							int lastIndexOf = equation.lastIndexOf(".eio");
							if (lastIndexOf != -1) {
								equation = equation.substring(0, lastIndexOf + 4);
							}
						}
						url = equation;
					}
					break;

				default:
					url = null;
					break;
				}
			} else if (actiontype == 2) {
				url = equation;
			} else if (actiontype != 4) {
				url = null;
			}

			// Hyperlink index 3 overrides whatever url the switch chose.
			if (hyper != null && hyperlinkIndex == 3) {
				url = ExportConstants.EQUATION_NAME[8] + equation;
			}
			if (url != null) {
				// The counter advances only when an element is written, so hyperId numbers have no
				// gaps.
				attValue = ValueParser.buildId("hyperId", hyperIdCounter++);
				addHyperlinkElement(attValue, basePath, url, null, tipText, null, null, false, false, isOpenNew,
						null);
				return attValue;
			}
		} else if (attrIndex[2] >= 0 && attrIndex[2] != Integer.MAX_VALUE) {
			// 写超链接元素到 rootElement2 中
			HyperLink hl = (HyperLink) cellStore.getCellObjectForFC(30, attrIndex[2]);
			if (hl == null) {
				return null;
			}
			url = hl.getRelativeAddress(currentTitle);
			if (url == null) {
				url = " ";
			}
			int hyperlinkIndex = hl.getHyperlinkIndex();
			if (docType == 1) {
				// An address such as "#Part" that has no "." is handled as an in-document link.
				if (hyperlinkIndex == 0 || hyperlinkIndex == 2) {
					String tattrValue = hl.getHyperlinkAddress();
					if (tattrValue.startsWith("#") && tattrValue.indexOf(".") < 0) {
						hyperlinkIndex = 1;
					}
				}
			}
			String idName;
			if (hyperlinkIndex == 1 && docType == 1) {
				int linkType = hl.getHyperlinkType();
				if (linkType == 1) {
					// 写出书签
					url = hl.getWPBookmartName();
					if (url == null && hl.getWPType() == 0) {
						url = "_Top";
					}
				} else if (linkType != 0 && linkType != 2) {
					url = " ";
				}
				// idName is never empty. A blank is used when no bookmark name is found.
				idName = url != null && url.length() != 0 ? url : " ";
				// In docType 1, internal links are written by id only, so the url is dropped.
				url = null;
			} else if (hyperlinkIndex == 3) {
				url = ExportConstants.EQUATION_NAME[8] + url;
				idName = null;
			} else if (docType == 0 && hyperlinkIndex == 1 && url.indexOf('!') < 0) {
				idName = url;
			} else {
				idName = null;
			}
			tipText = hl.getTipText();
			// An element is written when there is a non-empty url or an id name.
			if (url != null && url.length() > 0 || idName != null) {
				attValue = ValueParser.buildId("hyperId", hyperIdCounter++);
				addHyperlinkElement(attValue, basePath, url, null, tipText, null, null, false, false, false, idName);
				return attValue;
			}
		}
		return null;
	}

	public Element createExtensionNode(String type) {
		// The extension document is created once and then reused. xsiNamespace must be set before
		// the first call.
		if (extDocument == null) {
			extNamespace = new Namespace("扩展", "http://schemas.uof.org/cn/2009/extend");
			extDocument = DocumentHelper.createDocument();
			extRoot = extDocument.addElement(new QName("扩展区_B200", extNamespace));
			extRoot.add(xsiNamespace);
			extRoot.addAttribute(new QName("schemaLocation", xsiNamespace),
					"http://schemas.uof.org/cn/2009/extend D:\\UOF\\uof2_schema\\扩展区.xsd");
		}

		Element extInfo = extRoot;

		// Each call appends a new extension entry and returns its content element for the caller
		// to fill.
		Element ovo = extInfo.addElement(new QName("扩展_B201", extNamespace));
		extInfo = ovo.addElement(new QName("软件名称_B202", extNamespace));
		extInfo.addText("Acme Suite");
		extInfo = ovo.addElement(new QName("软件版本_B203", extNamespace));
		extInfo.addText("2013");
		extInfo = ovo.addElement(new QName("扩展内容_B204", extNamespace));
		ovo = extInfo.addElement(new QName("路径_B205", extNamespace));
		ovo.addText(type);
		extInfo = extInfo.addElement(new QName("内容_B206", extNamespace));
		return extInfo;
	}

	public abstract boolean isEnabled();
}
