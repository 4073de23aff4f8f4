package emo.fc.export;

import com.android.java.awt.Color;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontInfo;
import emo.commonobj.IntList;
import emo.commonobj.pg.ActionInfo;
import emo.commonobj.pg.ColorScheme;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.info.DoorsInfoAccessor;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.main.MainControl;
import emo.resource.object.PropertiesConstantsObj;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.io.EXMLWriter;

/**
 * Base for writers that turn sheet cells and their text runs into XML elements. It keeps state
 * across calls: the open hyperlink region, open revisions, registered fonts, and the id counter
 * shared by hyperlink elements.
 */
public abstract class AbstractCellWriter {
	private boolean hasFieldBookmarks;
	protected boolean fieldsEnabled;
	private Vector<Long> bookmarkEnds;
	private Vector<String> bookmarkNames;
	private boolean hasAttributeRuns;
	private int bracketIdCounter;
	protected String baseAddress;
	private int attrIndex;
	protected Document2 docContext2;
	protected STAttrStyleManager styleManager;
	private int bnCounter;
	private IntList auxObj;
	protected DoorsSheet tableModel;
	private boolean hasPreviousRun;
	private String currentFieldValue;
	private int[] indexArray;
	protected boolean emitEmpty;
	protected int outputMode;
	protected Document document;
	protected Element rootElement;
	protected int elementDepth;
	protected int depth2;
	protected CommentField currentItem;
	protected IntList attrIndexSet;
	private int[] attrBuffer = new int[3];
	private Vector<String> fontNames = new Vector<>();
	private Vector<FontInfo> fontList = new Vector<>();
	protected EXMLWriter xmlWriter;
	private Vector<int[]> rangeList;
	private IntList cellIndexMap;
	protected int fontIndex;
	protected DoorsWorkbook docSource;
	protected String language;
	protected Element bookmarkContainer;
	protected Element hyperlinkParent;
	protected Element colorParent;

	/**
	 * Fills ids[] as {action index, fallback action index, hyperlink index}. A negative value or
	 * Integer.MAX_VALUE means "not set". Only the mode-0 branch returns the new element id; every
	 * other path returns null.
	 */
	protected String writeHyperlink(int[] ids, String tip) {
		ActionInfo ai = null;
		String href = " ";
		if (this.outputMode == 2) {
			HyperLink link = null;
			String label = null;
			// An action index takes priority. The hyperlink index is read only when there is no
			// action, and only that route supplies a label from the tip text.
			if (ids[0] >= 0 && ids[0] != Integer.MAX_VALUE) {
				ai = (ActionInfo) this.tableModel.getCellObjectForFC(29, ids[0]);
				if (ai == null) {
					return null;
				}
			} else {
				if (ids[2] < 0 || ids[2] == Integer.MAX_VALUE) {
					return null;
				}
				link = (HyperLink) this.tableModel.getCellObjectForFC(30, ids[2]);
				if (link == null) {
					return null;
				}

				ai = PGRenderUtils.buildActionInfo(this.tableModel, link);
				label = link.getTipText();
			}

			int actionType = ai.getActionType();
			int actionId = ai.getActionOption();
			if (link == null) {
				link = ai.getHyperLink();
			}

			String url = ai.getActionString();
			int wpType = -1;
			if (link != null) {
				wpType = link.getHyperlinkIndex();
			}

			// The fallback action is used only when no hyperlink was found and the first action
			// had type 0.
			if (link == null && actionType == 0 && ids[1] >= 0 && ids[1] != Integer.MAX_VALUE) {
				ai = (ActionInfo) this.tableModel.getCellObjectForFC(29, ids[1]);
				if (ai != null) {
					actionType = ai.getActionType();
					actionId = ai.getActionOption();
					link = ai.getHyperLink();
					if (link != null) {
						wpType = link.getHyperlinkIndex();
					}

					url = ai.getActionString();
				}
			}

			// an in-document link to a slide is mapped to the matching slide action
			if (actionType == 1 && actionId == 11 && link != null) {
				int r_o_p_type = link.getHyperlinkType();
				if (wpType == 1 && r_o_p_type == 2) {
					int pgType = link.getPGType();
					if (pgType == 2) {
						actionId = link.getActionIndex();
						actionType = 1;
					} else if (pgType == 0) {
						actionId = 7;
						actionType = 1;
					} else if (pgType == 1) {
						actionId = 6;
						actionType = 1;
					}
				}
			}

			if (actionType == 1) {
				switch (actionId) {
					case 0 :
						href = ExportConstants.ACTION_PREFIXES[0];
						break;
					case 1 :
						href = ExportConstants.ACTION_PREFIXES[1];
						break;
					case 2 :
						href = ExportConstants.ACTION_PREFIXES[2];
						break;
					case 3 :
						href = ExportConstants.ACTION_PREFIXES[3];
						break;
					case 4 :
					// Action 4 and unknown actions leave href null, so no element is written
					// unless the wpType-3 override below applies.
					default :
						href = null;
						break;
					case 5 :
						href = ExportConstants.ACTION_PREFIXES[4];
						break;
					case 6 :
						href = ExportConstants.ACTION_PREFIXES[6] + url;
						break;
					case 7 :
						int slideNumber = ai.getSlideID();
						if (slideNumber == -1 && link != null) {
							slideNumber = link.getSlideID();
						}

						// A slide id of -1 on both the action and the link is written as slide 0.
						if (slideNumber == -1) {
							slideNumber = 0;
						}

						href = ExportConstants.ACTION_PREFIXES[7]
								+ ValueParser.formatNumber(ExportConstants.NUMBER_PATTERNS[0], slideNumber);
						break;
					case 8 :
						if (link != null && wpType == 3) {
							href = ExportConstants.ACTION_PREFIXES[8] + url;
						} else {
							href = url;
						}
						break;
					case 9 :
					case 10 :
					case 11 :
						if (link != null && wpType == 3) {
							href = ExportConstants.ACTION_PREFIXES[8] + url;
						} else {
							// Cuts the address after the last ".eio", so "a.eio#p2" becomes
							// "a.eio". An address without ".eio" is kept whole.
							if (actionId == 10) {
								String sbk = ".eio";
								int n = url.lastIndexOf(sbk);
								if (n != -1) {
									n += sbk.length();
									href = url.substring(0, n);
								} else {
									href = url;
								}
							} else {
								href = url;
							}

							url = href;
						}
						break;
				}
			} else if (actionType == 2) {
				href = url;
			} else if (actionType != 4) {
				href = null;
			}

			// A wpType of 3 replaces whatever href was chosen above, even a null one.
			if (link != null && wpType == 3) {
				href = ExportConstants.ACTION_PREFIXES[8] + url;
			}

			if (href != null) {
				// fontIndex serves as the running id counter for hyperlink elements in both
				// branches.
				this.addHyperlinkElement(this.hyperlinkParent, ValueParser.toId(this.fontIndex++), href, null, null,
						null, label, tip);
			}
		} else if (ids[2] >= 0 && ids[2] != Integer.MAX_VALUE) {
			HyperLink link = (HyperLink) this.tableModel.getCellObjectForFC(30, ids[2]);
			if (link == null) {
				return null;
			}

			// A null relative address becomes " ", so the checks below never see null here.
			href = link.getRelativeAddress(this.baseAddress);
			if (href == null) {
				href = " ";
			}

			int wpType = link.getHyperlinkIndex();
			// In mode 1, an address such as "#Sheet1" (leading '#', no '.') is treated as an
			// in-document link. "#a.b" is not.
			if (this.outputMode == 1 && (wpType == 0 || wpType == 2)) {
				String url = link.getHyperlinkAddress();
				if (url.startsWith("#") && url.indexOf(".") < 0) {
					wpType = 1;
				}
			}

			String target;
			int r_o_p_type;
			// In-document links in mode 1 carry their destination in target, and href is cleared.
			// With no bookmark name and WP type 0, the target is "_Top".
			if (wpType == 1 && this.outputMode == 1) {
				r_o_p_type = link.getHyperlinkType();
				if (r_o_p_type == 1) {
					href = link.getWPBookmartName();
					if (href == null && link.getWPType() == 0) {
						href = "_Top";
					}
				} else if (r_o_p_type != 0 && r_o_p_type != 2) {
					href = " ";
				}

				if (href != null && href.length() != 0) {
					target = href;
				} else {
					target = " ";
				}

				href = null;
			} else if (wpType == 3) {
				href = ExportConstants.ACTION_PREFIXES[8] + href;
				target = null;
			} else if (this.outputMode == 0 && wpType == 1 && href.indexOf(33) < 0) {
				target = href;
			} else {
				target = null;
			}

			String label = link.getTipText();
			// Nothing is written when there is neither a usable href nor a target.
			if ((href == null || href.length() <= 0) && target == null) {
				return null;
			} else {
				r_o_p_type = this.fontIndex++;
				String id = ValueParser.toId(r_o_p_type);
				this.addHyperlinkElement(this.hyperlinkParent, id, href, target, null, null, label, tip);
				if (this.outputMode == 0) {
					return id;
				}

				return null;
			}
		}

		return null;
	}

	/**
	 * The order of these steps matters. Hyperlink regions are closed or opened first, then
	 * link/field runs are ended, then revisions, and the run content comes last.
	 */
	public Element exportElement(Element container, Element2 elem, long start, String text) {
		try {
			AttributeSet2 cellAttr = elem.getAttributes();
			boolean gotLink = this.readLinkInfo(cellAttr, this.attrBuffer);
			// In mode 1, a link index found on the run stands in for missing link info.
			if (!gotLink && this.outputMode == 1) {
				int linkIndex = this.getLinkIndex(cellAttr, start);
				if (linkIndex > -1 && linkIndex != Integer.MAX_VALUE) {
					this.attrBuffer[0] = this.styleManager.getAttribute(cellAttr.getOtherAttr(), 32727);
					this.attrBuffer[1] = this.styleManager.getAttribute(cellAttr.getOtherAttr(), 32726);
					this.attrBuffer[2] = linkIndex;
					gotLink = true;
				}
			}

			Element wrapper;
			// A type-2 region stays open across consecutive runs that have the same link triple.
			// It is closed when a run has no link, and closed and reopened when the triple
			// changes.
			if (this.hasPreviousRun) {
				if (!gotLink) {
					this.writeRegionEnd(container, 2, this.currentFieldValue);
					this.hasPreviousRun = gotLink;
					this.currentFieldValue = null;
					this.indexArray = null;
				} else if (!this.sameTriple(this.indexArray, this.attrBuffer)) {
					this.writeRegionEnd(container, 2, this.currentFieldValue);
					this.currentFieldValue = this.nextHyperlinkId();
					// attrBuffer is overwritten on every call, so the stored triple must not share
					// that array.
					this.indexArray = this.copyIntArray(this.attrBuffer);
					this.hasPreviousRun = gotLink;
					wrapper = container;
					String typeName = this.getAreaTypeName(2);
					String fieldValue = this.currentFieldValue;
					this.writeRegionStart(wrapper, 2, typeName, fieldValue);
				}
			} else if (gotLink) {
				this.currentFieldValue = this.nextHyperlinkId();
				this.indexArray = this.copyIntArray(this.attrBuffer);
				this.hasPreviousRun = gotLink;
				wrapper = container;
				String typeName = this.getAreaTypeName(2);
				String fieldValue = this.currentFieldValue;
				this.writeRegionStart(wrapper, 2, typeName, fieldValue);
			}

			if (this.hasAttributeRuns) {
				// Type 1 is ended before type 0.
				this.endLinkOrField(container, cellAttr, start, 1);
				this.endLinkOrField(container, cellAttr, start, 0);
			}

			int[] revision = this.styleManager.getRevision(cellAttr);
			if (revision != null) {
				this.writeRevisions(container, revision);
			} else if (this.attrIndex != 0) {
				for (int n = this.attrIndex - 1; n >= 0; --n) {
					this.endRevision(container, this.cellIndexMap.get(n));
				}

				this.attrIndex = 0;
				this.cellIndexMap.clear();
				this.rangeList.clear();
			}

			if (this.emitEmpty && this.styleManager.isField(elem.getAttributes())) {
				return this.processRuns(container, elem, start, text);
			} else {
				this.writeCharElement(container, elem, start, text);
				return container;
			}
		} catch (Exception var11) {
			FcShapeLayout.logException(var11);
			return container;
		}
	}

	/**
	 * The element is always written. Without line numbering it carries the defaults: false, type
	 * 0, start 1, distance 0 and increment 1.
	 */
	protected void writeLineNumbering(Element root, AttributeSet2 attr) {
		boolean useLineNum = false;
		int lineNumberID = 0;
		int startNumber = 1;
		float distance = 0.0F;
		int increment = 1;

		if (this.styleManager.hasLineNumber(attr)) {
			useLineNum = true;
			short[] att = attr.getAttributes(this.docContext2);
			int i;
			if (AttributeUtil.contains(att, -347)) {
				i = this.styleManager.getLineNumberType(attr);
			} else {
				i = 0;
			}

			// The type indexes LINE_NUMBER_TYPES, so values outside 0..2 fall back to 0.
			if (i > 2 || i < 0) {
				i = 0;
			}

			lineNumberID = i;
			if (AttributeUtil.contains(att, -350)) {
				startNumber = this.styleManager.getStartLineNumber(attr);
			} else {
				startNumber = 1;
			}

			if (AttributeUtil.contains(att, -349)) {
				distance = this.styleManager.getLineNumberBetweenText(attr);
			}

			if (AttributeUtil.contains(att, -348)) {
				increment = this.styleManager.getLineNumberSpace(attr);
			} else {
				increment = 1;
			}
		}

		Element node = XmlBuilder.addElementWithAttributes(root, "行号设置", "t0043", "使用行号 编号方式 起始编号 距边界 行号间隔");
		XmlBuilder.setAttribute(node, "t0043", "使用行号", Boolean.toString(useLineNum));
		XmlBuilder.setAttribute(node, "t0043", "编号方式", ExportConstants.LINE_NUMBER_TYPES[lineNumberID]);
		XmlBuilder.setAttribute(node, "t0043", "起始编号", Integer.toString(startNumber));
		XmlBuilder.setAttribute(node, "t0043", "距边界", Float.toString(distance));
		XmlBuilder.setAttribute(node, "t0043", "行号间隔", Integer.toString(increment));
	}

	public abstract void writeContent();

	/**
	 * fontNames and fontList stay parallel, so an index fits both. Registering "A", "B", then "A"
	 * again gives font_0, font_1, font_0. A null or empty name gives null.
	 */
	protected String registerFont(String name) {
		if (name != null && name.length() != 0) {
			int index = this.fontNames.indexOf(name);
			if (index == -1) {
				this.fontNames.addElement(name);
				FontInfo fontInfo = BookmarkSupport.createFontInfo(this.docSource, name);
				this.fontList.addElement(fontInfo);
				index = this.fontNames.size() - 1;
			}

			return "font_" + Integer.toString(index);
		} else {
			return null;
		}
	}

	public Element writeMetadata(Element root) {
		DoorsRegistry.refreshInfo(this.docSource);
		Element metaElement = XmlBuilder.addElement(root, "元数据", "u0001");
		String oldValue = DoorsInfoAccessor.getTitle(this.docSource);
		Element res = XmlBuilder.addElement(metaElement, "标题", "u0002");
		XmlBuilder.setOptionalText(metaElement, res, oldValue);
		String subject = DoorsInfoAccessor.getLocation(this.docSource);
		res = XmlBuilder.addElement(metaElement, "主题", "u0003");
		XmlBuilder.setOptionalText(metaElement, res, subject);
		subject = DoorsInfoAccessor.getVersion(this.docSource);
		res = XmlBuilder.addElement(metaElement, "创建者", "u0004");
		XmlBuilder.setOptionalText(metaElement, res, subject);
		res = XmlBuilder.addElement(metaElement, "作者", "u0005");
		XmlBuilder.setOptionalText(metaElement, res, subject);
		subject = DoorsInfoAccessor.getUserName();
		res = XmlBuilder.addElement(metaElement, "最后作者", "u0006");
		XmlBuilder.setOptionalText(metaElement, res, subject);
		subject = DoorsInfoAccessor.getKeywords(this.docSource);
		res = XmlBuilder.addElement(metaElement, "摘要", "u0007");
		XmlBuilder.setOptionalText(metaElement, res, subject);
		subject = BookmarkSupport.formatDate(DoorsInfoAccessor.getModifiedTime(this.docSource));
		res = XmlBuilder.addElement(metaElement, "创建日期", "u0008");
		XmlBuilder.setOptionalText(metaElement, res, subject);
		int modifyCount = DoorsInfoAccessor.getPages(this.docSource);
		res = XmlBuilder.addElement(metaElement, "编辑次数", "u0009");
		XmlBuilder.setText(res, Integer.toString(modifyCount));
		long modifyTime = DoorsInfoAccessor.getTotalTime(this.docSource);
		if (subject != null) {
			res = XmlBuilder.addElement(metaElement, "编辑时间", "u0010");
			XmlBuilder.setOptionalText(metaElement, res, ValueParser.formatDuration(modifyTime));
		}

		subject = "Sample Suite" + " " + "2013";
		res = XmlBuilder.addElement(metaElement, "创建应用程序", "u0011");
		XmlBuilder.setText(res, subject);
		subject = DoorsInfoAccessor.getComment(this.docSource);
		res = XmlBuilder.addElement(metaElement, "分类", "u0012");
		XmlBuilder.setOptionalText(metaElement, res, subject);
		subject = "Normal.eit";
		res = XmlBuilder.addElement(metaElement, "文档模板", "u0013");
		XmlBuilder.setText(res, subject);
		String keywordSet = DoorsInfoAccessor.getOwner(this.docSource);
		if (keywordSet != null) {
			res = XmlBuilder.addElement(metaElement, "关键字集", "u0014");
			Element keyword = XmlBuilder.addElement(res, "关键字", "u0015");
			keyword.addText(keywordSet);
		}

		String[] userDefinedNames = this.docSource.getSheetNames();
		// A null name array gives an empty size, and no user-defined element is written.
		int size = userDefinedNames == null ? 0 : userDefinedNames.length;
		if (size > 0) {
			res = XmlBuilder.addElement(metaElement, "用户自定义元数据集", "u0016");
			Element chiGroup = null;

			for (int j = 0; j < size; ++j) {
				chiGroup = XmlBuilder.addElementWithAttributes(res, "用户自定义元数据", "u0017", "名称 类型");
				XmlBuilder.setAttribute(chiGroup, "用户自定义元数据", "名称", userDefinedNames[j]);
				String val = (String) this.docSource.getOption(userDefinedNames[j].concat(".type"));
				int typeIndex = ValueParser.indexOf(PropertiesConstantsObj.TYPE_ARRAY, val);

				// Types outside 0..3 are written as type 2 so that the index stays within
				// PROPERTY_TYPES.
				if (typeIndex < 0 || typeIndex > 3) {
					typeIndex = 2;
				}

				XmlBuilder.setAttribute(chiGroup, "用户自定义元数据", "类型", ExportConstants.PROPERTY_TYPES[typeIndex]);
				val = (String) this.docSource.getOption(userDefinedNames[j].concat(".value"));
				XmlBuilder.setText(chiGroup, val);
			}
		}

		subject = DoorsInfoAccessor.getSubject(this.docSource);
		res = XmlBuilder.addElement(metaElement, "公司名称", "u0018");
		XmlBuilder.setOptionalText(metaElement, res, subject);
		subject = DoorsInfoAccessor.getAuthor(this.docSource);
		res = XmlBuilder.addElement(metaElement, "经理名称", "u0019");
		XmlBuilder.setOptionalText(metaElement, res, subject);
		// The modification time is written only in web mode.
		boolean isWeb = MainControl.isWeb;
		if (isWeb) {
			subject = BookmarkSupport.formatDate(DoorsInfoAccessor.getCreateTime(this.docSource));
			res = XmlBuilder.addElement(metaElement, "修改时间", "uu2010");
			XmlBuilder.setOptionalText(metaElement, res, subject);
		}

		return metaElement;
	}

	/**
	 * Negative and unmapped ids give "". Ids 0..8 map directly, and 9 shares the format of 0.
	 */
	protected String getNumberFormatName(int catId) {
		if (catId < 0) {
			return "";
		} else if (catId < 9) {
			return ExportConstants.NUMBER_FORMATS[catId];
		} else if (catId == 9) {
			return ExportConstants.NUMBER_FORMATS[0];
		} else {
			switch (catId) {
				case 11 :
				case 17 :
					return ExportConstants.NUMBER_FORMATS[18];
				case 14 :
					return ExportConstants.NUMBER_FORMATS[9];
				case 18 :
					return ExportConstants.NUMBER_FORMATS[11];
				case 34 :
				case 38 :
					return ExportConstants.NUMBER_FORMATS[19];
				case 35 :
					return ExportConstants.NUMBER_FORMATS[18];
				case 36 :
				default :
					return "";
				case 37 :
				case 39 :
					return ExportConstants.NUMBER_FORMATS[18];
				case 26 :
					return ExportConstants.NUMBER_FORMATS[12];
				case 27 :
					return ExportConstants.NUMBER_FORMATS[13];
				case 28 :
					return ExportConstants.NUMBER_FORMATS[14];
				case 29 :
					return ExportConstants.NUMBER_FORMATS[15];
				case 30 :
					return ExportConstants.NUMBER_FORMATS[16];
				case 31 :
					return ExportConstants.NUMBER_FORMATS[17];
			}
		}
	}

	/**
	 * Subclasses supply a scheme. With this null default, resolveTextColor never returns scheme
	 * colours.
	 */
	protected ColorScheme getColorScheme() {
		return null;
	}

	/**
	 * The lookup order is the run's own attributes, then docAttr, then the style docAttr is based
	 * on. Scheme colour ids are valid only within 0..7. The result is null when none of these
	 * yields a colour.
	 */
	protected Color resolveTextColor(AttributeSet2 elementAttr, AttributeSet2 docAttr, boolean underline) {
		if (elementAttr != null) {
			if ((underline && (AttributeUtil.isDefined(elementAttr, -299, this.docContext2)
					|| AttributeUtil.isDefined(elementAttr, -266, this.docContext2)))
					|| (!underline && (AttributeUtil.isDefined(elementAttr, -303, this.docContext2)
							|| AttributeUtil.isDefined(elementAttr, -7, this.docContext2)))) {
				int colorId = underline ? this.styleManager.getUnderlineColorScheme(elementAttr)
						: this.styleManager.getFontColorScheme(elementAttr);
				ColorScheme scheme = this.getColorScheme();
				if (scheme != null && colorId >= 0 && colorId <= 7) {
					return scheme.getSchemeValue(colorId);
				}

				// A run's own colour is returned as a plain colour when no scheme colour applies.
				// docAttr and the based style only ever yield scheme colours.
				return underline ? this.styleManager.getUnderlineColor(elementAttr)
						: this.styleManager.getFontColor(elementAttr);
			}

			if ((!underline || !AttributeUtil.isDefined(docAttr, -266, this.docContext2))
					&& (underline || !AttributeUtil.isDefined(docAttr, -7, this.docContext2))) {
				if ((!underline || !AttributeUtil.isDefined(docAttr, -299, this.docContext2))
						&& (underline || !AttributeUtil.isDefined(docAttr, -303, this.docContext2))) {
					// fall back to the style this paragraph style is based on
					int index = this.styleManager.getBasedStyle(docAttr);
					// A based-style index of 0 or below means there is no parent style to consult.
					if (index > 0) {
						short[] att = (short[]) this.tableModel.getCellObjectForFC(50, index);
						if (att == null) {
							return null;
						}

						ESimpleAttributeSet res1 = new ESimpleAttributeSet(att);
						if ((underline && AttributeUtil.isDefined(res1, -266, this.docContext2))
								|| (!underline && AttributeUtil.isDefined(res1, -7, this.docContext2))) {
							int colorId = underline ? this.styleManager.getUnderlineColorScheme(res1)
									: this.styleManager.getFontColorScheme(res1);
							ColorScheme scheme = this.getColorScheme();
							if (scheme != null && colorId >= 0 && colorId <= 7) {
								return scheme.getSchemeValue(colorId);
							}
						}
					}
				}
			} else {
				int colorId = underline ? this.styleManager.getUnderlineColorScheme(docAttr)
						: this.styleManager.getFontColorScheme(docAttr);
				ColorScheme scheme = this.getColorScheme();
				if (scheme != null && colorId >= 0 && colorId <= 7) {
					return scheme.getSchemeValue(colorId);
				}
			}

			return null;
		} else {
			return null;
		}
	}

	public Document getDocument2() {
		return this.document;
	}
}
