package emo.fc.export;

import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.frame.shape.FcShapeLayout;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.STAttrStyleManager;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import orge.dom4j.Element;

/**
 * Base for writers that turn cell and paragraph attributes into XML elements. Several private
 * fields carry numbering state across calls, so one instance should serve one output document.
 */
public abstract class AbstractCellWriter {

	protected STAttrStyleManager styleManager;
	protected Document2 docContext2;
	private int bnCounter;
	protected String baseAddress;
	protected AttributeSet2 baseStyle;
	protected Element rootElement2;
	protected Element bodyElement2;
	protected boolean disableBasedStyle;
	private int[] indexArray;
	protected IntList attrIndexSet;
	private IntList auxObj;
	private IntList bnIndexSet;
	protected DoorsSheet tableModel;
	protected int outputMode;
	protected CommentField currentItem;
	protected Element cellElement;
	private Element pendingElement;

	/**
	 * Appends child elements of paraElement in a fixed order, so a reader expecting that order
	 * depends on these steps staying in sequence. Any exception is logged and swallowed, which can
	 * leave paraElement partly written.
	 */
	protected void writeParagraphAttributes(Element paraElement, AttributeSet2 attrSet2, String styleId) {
		try {
			short[] attrs = attrSet2.getAttributes(this.docContext2);
			Element curElem = null;
			// Mode 2 always writes the level and maps values outside 0..8 to "0". Other modes
			// write it only when attribute -328 is present, shift it down by one and map
			// out-of-range values to "9". For example, level 3 gives "2", and level 0 becomes -1
			// and gives "9".
			if (this.outputMode == 2) {
				curElem = XmlBuilder.addElement(paraElement, "\u5927\u7eb2\u7ea7\u522b", "t0054");
				int lev = this.styleManager.getParaLevel(attrSet2);
				String levText = "0";
				if (lev < 0 || lev > 8) {
					levText = "0";
				} else {
					levText = Integer.toString(lev);
				}
				XmlBuilder.setText(curElem, levText);
			} else {
				if (AttributeUtil.hasAttribute(attrs, -328)) {
					int lev2 = this.styleManager.getParaLevel(attrSet2);
					lev2--;
					String levText2 = "0";
					if (lev2 < 0 || lev2 > 8) {
						levText2 = Integer.toString(9);
					} else {
						levText2 = Integer.toString(lev2);
					}
					curElem = XmlBuilder.addElement(paraElement, "\u5927\u7eb2\u7ea7\u522b", "t0054");
					XmlBuilder.setText(curElem, levText2);
				}
			}

			int align = -1;
			if (this.outputMode == 0) {
				align = this.styleManager.getParaAlignType(attrSet2);
			} else if (AttributeUtil.hasAttribute(attrs, -329)) {
				align = this.styleManager.getParaAlignType(attrSet2);
			}

			int chineseAlign = -1;
			if (AttributeUtil.hasAttribute(attrs, -317)) {
				chineseAlign = this.styleManager.getChineseAlignType(attrSet2);
			}

			// The t0055 element appears only if at least one alignment is known. Each
			// sub-attribute is set only for values 0..4, because those index the name arrays.
			if (align != -1 || chineseAlign != -1) {
				curElem = XmlBuilder.addElementWithAttributes(paraElement, "\u5bf9\u9f50", "t0055",
						"\u6c34\u5e73\u5bf9\u9f50 \u6587\u5b57\u5bf9\u9f50");
				if ((align >= 0) && (align <= 4)) {
					XmlBuilder.setAttribute(curElem, "t0055", "\u6c34\u5e73\u5bf9\u9f50", ExportConstants.PARA_ALIGN_NAMES[align]);
				}
				if ((chineseAlign >= 0) && (chineseAlign <= 4)) {
					XmlBuilder.setAttribute(curElem, "t0055", "\u6587\u5b57\u5bf9\u9f50", ExportConstants.CHINESE_ALIGN_NAMES[chineseAlign]);
				}
			}

			// Set when this paragraph hides its bullet but the base style does not. It forces the
			// left indent, the first-line indent and the numbering block to be written, so the
			// override is not lost.
			boolean deleteFist = false;
			if ((AttributeUtil.hasAttribute(attrs, -312)) && this.styleManager.isHideBulletNumber(attrs)) {
				boolean same = this.styleManager.isHideBulletNumber(this.baseStyle);
				if (!same) {
					deleteFist = true;
				}
			}

			// The container is added before its children are known and is removed again below if
			// no child was added.
			Element inEl = XmlBuilder.addElement(paraElement, "\u7f29\u8fdb", "t0056");
			if ((AttributeUtil.hasAttribute(attrs, -327)) || (deleteFist == true)) {
				curElem = XmlBuilder.addElement(inEl, "\u5de6", "t0182");
				float dis = this.styleManager.getParaLeftIndent(attrSet2);
				if (this.styleManager.isParaLeftIndentByChar(attrSet2)) {
					curElem = XmlBuilder.addElementWithAttributes(curElem, "\u76f8\u5bf9", "t0186", "\u503c");
					XmlBuilder.setAttribute(curElem, "t0186", "\u503c", Float.toString(dis));
				} else {
					curElem = XmlBuilder.addElementWithAttributes(curElem, "\u7edd\u5bf9", "t0185", "\u503c");
					XmlBuilder.setAttribute(curElem, "t0185", "\u503c", Float.toString(dis));
				}
			}
			if (AttributeUtil.hasAttribute(attrs, -326)) {
				curElem = XmlBuilder.addElement(inEl, "\u53f3", "t0183");
				float dis2 = this.styleManager.getParaRightIndent(attrSet2);
				if (this.styleManager.isParaRightIndentByChar(attrSet2)) {
					curElem = XmlBuilder.addElementWithAttributes(curElem, "\u76f8\u5bf9", "t0188", "\u503c");
					XmlBuilder.setAttribute(curElem, "t0188", "\u503c", Float.toString(dis2));
				} else {
					curElem = XmlBuilder.addElementWithAttributes(curElem, "\u7edd\u5bf9", "t0187", "\u503c");
					XmlBuilder.setAttribute(curElem, "t0187", "\u503c", Float.toString(dis2));
				}
			}
			if ((AttributeUtil.hasAttribute(attrs, -325)) || (deleteFist == true)) {
				curElem = XmlBuilder.addElement(inEl, "\u9996\u884c", "t0184");
				int indentType = this.styleManager.getParaSpecialIndentType(attrSet2);
				float dis3 = this.styleManager.getParaSpecialIndentValue(attrSet2);
				// Indent type 2 is written as a negative first-line value, for example 2.0 becomes
				// -2.0.
				if (indentType == 2) {
					dis3 = -dis3;
				}
				if (this.styleManager.isParaSpecialIndentByChar(attrSet2)) {
					curElem = XmlBuilder.addElementWithAttributes(curElem, "\u76f8\u5bf9", "t0190", "\u503c");
					XmlBuilder.setAttribute(curElem, "t0190", "\u503c", Float.toString(dis3));
				} else {
					curElem = XmlBuilder.addElementWithAttributes(curElem, "\u7edd\u5bf9", "t0189", "\u503c");
					XmlBuilder.setAttribute(curElem, "t0189", "\u503c", Float.toString(dis3));
				}
			}
			if (inEl.elements().size() == 0) {
				inEl.detach();
			}
			if ((AttributeUtil.hasAttribute(attrs, -322)) || (AttributeUtil.hasAttribute(attrs, -321))) {
				int type = this.styleManager.getParaLineSpaceType(attrSet2);
				float value = this.styleManager.getParaLineSpaceValue(attrSet2);
				curElem = XmlBuilder.addElementWithAttributes(paraElement, "\u884c\u8ddd", "t0057", "\u7c7b\u578b \u503c");
				String valueText = "1";
				// Types 1 and 2 give fixed multiples 1.5 and 2. Types 3, 4 and 5 use the stored
				// value. Any other type falls back to a multiple of 1.
				if (type == 1) {
					XmlBuilder.setAttribute(curElem, "t0057", "\u7c7b\u578b", "multi-lines");
					valueText = "1.5";
				} else if (type == 2) {
					XmlBuilder.setAttribute(curElem, "t0057", "\u7c7b\u578b", "multi-lines");
					valueText = "2";
				} else if (type == 3) {
					XmlBuilder.setAttribute(curElem, "t0057", "\u7c7b\u578b", "at-least");
					valueText = Float.toString(value);
				} else if (type == 4) {
					XmlBuilder.setAttribute(curElem, "t0057", "\u7c7b\u578b", "fixed");
					valueText = Float.toString(value);
				} else if (type == 5) {
					XmlBuilder.setAttribute(curElem, "t0057", "\u7c7b\u578b", "multi-lines");
					valueText = Float.toString(value);
				} else {
					XmlBuilder.setAttribute(curElem, "t0057", "\u7c7b\u578b", "multi-lines");
					valueText = "1";
				}
				XmlBuilder.setAttribute(curElem, "t0057", "\u503c", valueText);
			}
			boolean addSp = false;
			// Like the indent container, this is detached at the end unless a before or after
			// spacing was written.
			Element spacingEl = XmlBuilder.addElement(paraElement, "\u6bb5\u95f4\u8ddd", "t0058");
			if (AttributeUtil.hasAttribute(attrs, -324)) {
				addSp = true;
				curElem = XmlBuilder.addElement(spacingEl, "\u6bb5\u524d\u8ddd", "t0196");
				if ((AttributeUtil.hasAttribute(attrs, -309))
						&& (this.styleManager.getParaIsBeforeSpaceAuto(attrSet2))) {
					curElem = XmlBuilder.addElement(curElem, "\u81ea\u52a8", "t0198");
				} else {
					float space = this.styleManager.getParaBeforeSpace(attrSet2);
					// Negative spacing is clamped to 0. The same clamp applies to after spacing
					// below.
					space = space < 0.0f ? 0.0f : space;
					if (this.styleManager.isParaBeforeSpaceByChar(attrSet2)) {
						curElem = XmlBuilder.addElementWithAttributes(curElem, "\u76f8\u5bf9\u503c", "t0200", "\u503c");
						XmlBuilder.setAttribute(curElem, "t0200", "\u503c", Float.toString(space));
					} else {
						curElem = XmlBuilder.addElementWithAttributes(curElem, "\u7edd\u5bf9\u503c", "t0199", "\u503c");
						XmlBuilder.setAttribute(curElem, "t0199", "\u503c", Float.toString(space));
					}
				}
			}
			if (AttributeUtil.hasAttribute(attrs, -323)) {
				addSp = true;
				curElem = XmlBuilder.addElement(spacingEl, "\u6bb5\u540e\u8ddd", "t0197");
				if ((AttributeUtil.hasAttribute(attrs, -308))
						&& (this.styleManager.getParaIsAfterSpaceAuto(attrSet2))) {
					curElem = XmlBuilder.addElement(curElem, "\u81ea\u52a8", "t0201");
				} else {
					float space = this.styleManager.getParaAfterSpace(attrSet2);
					space = space < 0.0f ? 0.0f : space;
					if (this.styleManager.isParaAfterSpaceByChar(attrSet2)) {
						curElem = XmlBuilder.addElementWithAttributes(curElem, "\u76f8\u5bf9\u503c", "t0203", "\u503c");
						XmlBuilder.setAttribute(curElem, "t0203", "\u503c", Float.toString(space));
					} else {
						curElem = XmlBuilder.addElementWithAttributes(curElem, "\u7edd\u5bf9\u503c", "t0202", "\u503c");
						XmlBuilder.setAttribute(curElem, "t0202", "\u503c", Float.toString(space));

					}
				}
			}

			if (addSp == false) {
				spacingEl.detach();
			}

			int bnIndex = -1;
			int level = 0;
			int startIndex = -1;

			if (((AttributeUtil.hasAttribute(attrs, -10)) || (AttributeUtil.hasAttribute(attrs, -54))
					|| (deleteFist == true))) {

				// Cell object 52 is looked up by list index. Object 53 + level is read below for
				// the level's start number.
				bnIndex = this.styleManager.getBNIndex(attrSet2);
				BulletCellObject numListContext = (BulletCellObject) this.tableModel
						.getCellObjectForFC(52, bnIndex);

				if ((bnIndex > -1) && (numListContext != null)) {
					if (!this.styleManager.isHideBulletNumber(attrs)) {
						level = this.styleManager.getBNLevel(attrs);
						// Levels 0..8 are written as 1..9. Out-of-range levels become -1 and then
						// 0. A hidden bullet leaves level at 0.
						if ((level >= 0) && (level <= 8)) {
							// the start number is written only once per restarting list
							if (numListContext.hasRestartNumbering()) {
								if (this.bnIndexSet == null) {
									this.bnIndexSet = new IntList();
								}
								// bnIndexSet is never cleared, so a restart and start number are
								// written only for the first paragraph of each list seen by this
								// writer. A negative start number is written as 0.
								if (!this.bnIndexSet.contains(bnIndex)) {
									this.bnIndexSet.add(bnIndex);
									ListLevel ciec = (ListLevel) this.tableModel
											.getCellObjectForFC(53 + level,
													bnIndex);
									if (ciec != null) {
										startIndex = ciec.getStartNumber();
										startIndex = startIndex < 0 ? 0
												: startIndex;
									}
								}
							}
						} else {
							level = -1;
						}
						level++;
					}
				} else {
					// When the paragraph's own list is missing, the base style's list is used
					// instead. If that list's cell object is missing too, bnIndex stays -1 and no
					// numbering element is written.
					if (!this.styleManager.isHideBulletNumber(this.baseStyle)) {
						bnIndex = this.styleManager.getBNIndex(this.baseStyle);
						if ((bnIndex > -1)
								&& (this.tableModel.getCellObjectForFC(52,bnIndex) == null)) {
							bnIndex = -1;
						}
					}
				}

				if (bnIndex > -1) {
					// auxObj is created only while bnCounter is 0. After that, it and bnCounter
					// grow together, so list indexes receive references "bn0", "bn1", … in the
					// order they are first met, and a repeated index reuses its reference.
					if (this.bnCounter == 0) {
						this.auxObj = new IntList();
					}
					int bnDeclarationIndex = this.auxObj.indexOf(bnIndex);
					if (bnDeclarationIndex == -1) {
						this.auxObj.append(bnIndex);
						bnDeclarationIndex = this.bnCounter++;
					}
					Element bnElement = XmlBuilder
							.addElementWithAttributes(paraElement, "\u81ea\u52a8\u7f16\u53f7\u4fe1\u606f",
									"t0059", "\u7f16\u53f7\u5f15\u7528 \u7f16\u53f7\u7ea7\u522b \u91cd\u65b0\u7f16\u53f7 \u8d77\u59cb\u7f16\u53f7");
					XmlBuilder.setAttribute(bnElement, "t0059", "\u7f16\u53f7\u5f15\u7528", "bn"
							+ bnDeclarationIndex);
					XmlBuilder.setAttribute(bnElement, "t0059", "\u7f16\u53f7\u7ea7\u522b",
							Integer.toString(level));
					// startIndex stays -1 unless a start number was read above, so the restart
					// attributes appear only on the first paragraph of a restarting list.
					if (startIndex > -1) {
						XmlBuilder.setAttribute(bnElement, "t0059", "\u91cd\u65b0\u7f16\u53f7",
								Boolean.toString(true));
						XmlBuilder.setAttribute(bnElement, "t0059", "\u8d77\u59cb\u7f16\u53f7",
								Integer.toString(startIndex));
					}
				}
			}

			// These flags test single bits of attributes -319, -320 and -318. An element is
			// written only when its bit is present, whatever its value.
			if (AttributeUtil.hasFlag(attrs, -319, 64)) {
				curElem = XmlBuilder
						.addElement(paraElement, "\u5b64\u884c\u63a7\u5236", "t0060");
				XmlBuilder
						.setText(curElem, this.styleManager.isIsolatedParaControl(attrSet2) ? "1"
								: "0");
			}

			if (AttributeUtil.hasFlag(attrs, -319, 128)) {
				XmlBuilder.addBooleanElement(paraElement, "\u6bb5\u4e2d\u4e0d\u5206\u9875", "t0062",
						"\u503c", this.styleManager.isNoNewPageInPara(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -319, 256)) {
				XmlBuilder.addBooleanElement(paraElement, "\u4e0e\u4e0b\u6bb5\u540c\u9875", "t0063",
						"\u503c", this.styleManager.isInSamePageWithNextPara(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -319, 512)) {
				XmlBuilder.addBooleanElement(paraElement, "\u6bb5\u524d\u5206\u9875", "t0064",
						"\u503c", this.styleManager.isNewPageBeforePara(attrSet2));
			}

			this.writeTabStops(paraElement, attrSet2,1);
			this.writeInsets(paraElement, attrSet2,1);

			this.writeBorderWithShade(paraElement,attrSet2);

			if (AttributeUtil.hasFlag(attrs, -320, 32)) {
				XmlBuilder.addBooleanElement(paraElement, "\u5bf9\u9f50\u7f51\u683c", "t0069",
						"\u503c", this.styleManager.isParaSnapToGrid(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -319, 2048)) {
				XmlBuilder.addBooleanElement(paraElement, "\u53d6\u6d88\u65ad\u5b57", "t0071", "\u503c",
						this.styleManager.isNoDispartWord(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -319, 1024)) {
				XmlBuilder.addBooleanElement(paraElement, "\u53d6\u6d88\u884c\u53f7", "t0072", "\u503c",
						this.styleManager.isNoLinenumber(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -318, 128)) {
				XmlBuilder.addBooleanElement(paraElement, "\u5141\u8bb8\u5355\u8bcd\u65ad\u5b57", "t0073",
						"\u503c", this.styleManager.isAllowEnglishNewLineInWord(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -318, 256)) {
				XmlBuilder.addBooleanElement(paraElement, "\u884c\u9996\u5c3e\u6807\u70b9\u63a7\u5236", "t0074",
						"\u503c", this.styleManager.isAllowPunctuationOverflow(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -318, 512)) {
				XmlBuilder.addBooleanElement(paraElement, "\u662f\u5426\u884c\u9996\u6807\u70b9\u538b\u7f29", "t0075",
						"\u503c", this.styleManager.isAllowLineStartPuncuationCompress(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -318, 64)) {
				XmlBuilder.addBooleanElement(paraElement, "\u4e2d\u6587\u4e60\u60ef\u9996\u5c3e\u5b57\u7b26", "t0076",
						"\u503c", this.styleManager.isControlStartEndChar(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -318, 1024)) {
				XmlBuilder.addBooleanElement(paraElement, "\u81ea\u52a8\u8c03\u6574\u4e2d\u82f1\u6587\u5b57\u7b26\u95f4\u8ddd", "t0077",
						"\u503c", this.styleManager.isAutoFitChineseEnglishSpace(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -318, 2048)) {
				XmlBuilder.addBooleanElement(paraElement, "\u81ea\u52a8\u8c03\u6574\u4e2d\u6587\u4e0e\u6570\u5b57\u95f4\u8ddd", "t0078",
						"\u503c", this.styleManager.isAutoFitChineseNumberSpace(attrSet2));
			}

			if (AttributeUtil.hasFlag(attrs, -320, 16)) {
				XmlBuilder.addBooleanElement(paraElement, "\u6709\u7f51\u683c\u81ea\u52a8\u8c03\u6574\u53f3\u7f29\u8fdb", "t0195",
						"\u503c", this.styleManager.isAutoFitRightIndentToGrid(attrSet2));
			}

			// Unlike the other elements, this one is added to bodyElement2 rather than
			// paraElement, and only when based styles are disabled in mode 1. It records styleId
			// with the flag value.
			if ((this.disableBasedStyle) && (this.outputMode == 1)) {
				if (AttributeUtil.hasFlag(attrs, -320, 8)) {
					curElem = XmlBuilder
							.addElementWithAttributes(this.bodyElement2,
									"\u5728\u76f8\u540c\u6837\u5f0f\u7684\u6bb5\u843d\u95f4\u4e0d\u6dfb\u52a0\u7a7a\u683c", "w0002",
									"\u6bb5\u843d\u5f0f\u6837\u5f15\u7528 \u503c");
					XmlBuilder.setAttribute(curElem, "w0002", "\u6bb5\u843d\u5f0f\u6837\u5f15\u7528",
							styleId);

					boolean value = this.styleManager
							.isNoSpaceBetweenSamePara(attrSet2);
							XmlBuilder.setAttribute(curElem, "w0002", "\u503c",
							Boolean.toString(value));
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}


}
