package emo.fc.html;

import com.android.java.awt.Color;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.font.FontUtil;
import emo.commonobj.pg.ColorScheme;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.commonkit.BitFlags;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.shapes.BaseShape;
import emo.graphics.wordart.WordArt;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.slide.BasicSlide;
import emo.simpletext.model.ElementUtil;
import emo.wp.control.TextObject;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Vector;
import orge.dom4j.Branch;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class VmlShapeWriter {

    private IntObjectMap document;
    private Worksheet sheet;
    private BasicSlide slide;
    private ShapeObject shape;
    private HtmlExporter2 cachedDir;
    private HtmlTableWriter objectWriter;
    private SheetHtmlWriter imageWriter;
    private HtmlExporter3 basePath;
    private int exportMode;
    private int stage;
    private int counter2;
    protected ExportContext2 context;
    private String unit = "pt";
    private boolean dirtyFlag;
    protected HashMap<Integer, String> idToName;

    /**
     * 写出文本框的内边距、排版方向、文字旋转等属性;图形没有文本内容时移除该元素.
     *
     * @param wmElement
     * @param shapeWriter
     */
    private void writeStyle(Element wmElement, Element shapeWriter) {
        ShapeEditor dataByPointer = shape.getDataByPointer();
        if (null != dataByPointer && dataByPointer.getContentType() == 7) {
            DoorsSheet shareAttLib = shape.getCellObjectSheet();
            SharedAttrLib atrlib = shareAttLib.getParent().getSharedAttrLib();
            int attlib = shape.getTextAttRow();
            int atRow = shape.getTextAttLib();
            // The id is the data pointer plus 848, so pointer 10 gives "858".
            shapeWriter.addAttribute("id", String.valueOf(shape.getDataPointer() + 1024 - 176));

            float left = TextAttrUtil.getLeftInset(atrlib, attlib, atRow);
            float top = TextAttrUtil.getTopInset(atrlib, attlib, atRow);
            float right = TextAttrUtil.getRightInset(atrlib, attlib, atRow);
            float bottom = TextAttrUtil.getBottomInset(atrlib, attlib, atRow);
            NumberFormat numberFormat = NumberFormat.getInstance();

            String insetStr = "";
            boolean allsJ_0 = true;
            if (left >= 0f) {
                allsJ_0 = false;
                // Insets are converted from points to millimetres (7.2 pt gives 2.54 mm). They are
                // formatted with the default-locale NumberFormat, which keeps at most three
                // fraction digits.
                insetStr = insetStr + numberFormat.format(left * 25.4 / 72.0) + "mm,";
            } else {
                insetStr = insetStr + ",";
            }
            if (top >= 0f) {
                allsJ_0 = false;
                insetStr = insetStr + numberFormat.format(top * 25.4 / 72.0) + "mm,";
            } else {
                insetStr = insetStr + ",";
            }
            if (right >= 0f) {
                allsJ_0 = false;
                insetStr = insetStr + numberFormat.format(right * 25.4 / 72.0) + "mm,";
            } else {
                insetStr = insetStr + ",";
            }
            if (bottom >= 0f) {
                allsJ_0 = false;
                insetStr = insetStr + numberFormat.format(bottom * 25.4 / 72.0) + "mm";
            } else {
                insetStr = insetStr + ",";
            }
            // Only when all four insets are negative are explicit zero insets written. Both
            // branches mark the inset mode as custom.
            if (allsJ_0) {
                shapeWriter.addAttribute("inset", "0,0,0,0");
                shapeWriter.addAttribute(new QName("insetmode", OFFICE_NS),
                        "custom");
            } else {
                shapeWriter.addAttribute("inset", insetStr);
                shapeWriter.addAttribute(new QName("insetmode", OFFICE_NS),
                        "custom");
            }

            // Only values 0 to 5 map to an anchor. Any other value writes no v-text-anchor.
            int anchor = TextAttrUtil.getVerticalAnchor(atrlib, attlib, atRow);
            String vAnchor = null;
            if (anchor != -1) {
                if (anchor == 0) {
                    vAnchor = "top";
                } else if (anchor == 1) {
                    vAnchor = "middle";
                } else if (anchor == 2) {
                    vAnchor = "bottom";
                } else if (anchor == 3) {
                    vAnchor = "top-center";
                } else if (anchor == 4) {
                    vAnchor = "middle-center";
                } else if (anchor == 5) {
                    vAnchor = "bottom-center";
                }
            }
            int align = TextAttrUtil.getTextDirection(atrlib, attlib, atRow);
            // Values 2, 3 and 5 keep the vertical default. Value -1 and unknown values write no
            // layout-flow at all.
            String layFlow = "vertical";
            String altFlow = null;
            if (align != -1) {
                if (align == 0) {
                    layFlow = "horizontal";
                    altFlow = null;
                } else if (align == 1) {
                    layFlow = "vertical-ideographic";
                    altFlow = null;
                } else if (align == 4) {
                    layFlow = "horizontal-ideographic";
                    altFlow = null;
                } else if (align == 3) {
                    // 保持竖排
                } else if (align == 5) {
                    altFlow = "top-to-bottom";
                } else if (align == 2) {
                    altFlow = "bottom-to-top";
                } else {
                    layFlow = null;
                }
            } else {
                layFlow = null;
            }
            DefaultIValue style = new DefaultIValue();
            style.setQuoteStrategy(1);
            if (layFlow != null) {
                style.addAttribute("layout-flow", layFlow);
            }
            if (altFlow != null) {
                style.addAttribute("mso-layout-flow-alt", altFlow);
            }
            if (vAnchor != null) {
                style.addAttribute("v-text-anchor", vAnchor);
            }
            if (TextAttrUtil.isFitShapeToText(atrlib, attlib, atRow)) {
                style.addAttribute("mso-fit-shape-to-text", "t");
            }
            int textvert = TextAttrUtil.getTextRotation(atrlib, attlib, atRow);
            int rotateVal = 180;
            String rotate = null;
            // In modes 1 and 2, or when the text is unrotated, the text's own rotation is used: 1,
            // 2 and 3 give 90, 180 and 270, any other positive value gives 0, and zero or negative
            // writes no mso-rotate.
            if (exportMode == 1 || exportMode == 2 || TextAttrUtil.isTextUnrotated(atrlib, attlib, atRow)) {
                if (textvert > 0) {
                    if (textvert == 1) {
                        rotateVal = 90;
                    } else if (textvert == 2) {
                        rotateVal = 180;
                    } else if (textvert == 3) {
                        rotateVal = 270;
                    } else {
                        rotateVal = 0;
                    }
                    rotate = String.valueOf(rotateVal);
                    style.addAttribute("mso-rotate", rotate);
                }
            } else {
                // 按图形的视图旋转角度取最接近的直角作为文字旋转
                float vrotate = shape.getViewRotateAngle();
                // The text turns the opposite way to the shape, snapped to the nearest right
                // angle: 45 to under 135 degrees gives 270. Angles below 45, from 315 up, or
                // outside 0 to 360 give 0.
                if (vrotate >= 45f && vrotate < 135f) {
                    rotateVal = 270;
                } else if (vrotate >= 135f && vrotate < 225f) {
                    rotateVal = 180;
                } else if (vrotate >= 225f && vrotate < 315f) {
                    rotateVal = 90;
                } else {
                    rotateVal = 0;
                }
                if (shape.isVerticalFlip()) {
                    // A vertical flip turns the text half a turn more, so 100 degrees gives 270
                    // and then 90.
                    rotateVal = (rotateVal + 180) % 360;
                }
                rotate = String.valueOf(rotateVal);
                style.addAttribute("mso-rotate", rotate);
            }
            if (style.size() > 0) {
                shapeWriter.add(new CompoundAttribute("style", style));
            }
            Branch writer = shapeWriter;
            // In modes 1 and 2, text of shapes that need a text fill goes inside an "[if RotText]"
            // conditional block instead of directly under the shape element.
            if ((exportMode == 1 || exportMode == 2) && needsTextFill(shape)) {
                writer = shapeWriter.addIFElement("[if RotText]", (short) 15);
            }

            if (exportMode == 1) {

				Element divElement = writer.addElement("DIV");
				DefaultIValue divStyle = new DefaultIValue();
				String horizontalAlign = "center";
				ShapeEditor pointerData = shape.getDataByPointer();
				TextObject txt = null;
				if (!noTextObjects && pointerData instanceof TextObject) {
					txt = (TextObject) pointerData;
					horizontalAlign = BitFlags.lookupName(SlideConstants.horizontalAlignNames, TextAttrUtil.getHorizontalAlign(shape.getShareAttLib(),shape.getTextAttRow(),shape.getTextAttLib()));
				}
				divStyle.addAttribute("text-align", horizontalAlign);
				if (txt != null) {
					if (!"top".equals(horizontalAlign)) {
						if (txt.getSimpleRoot() == null) {
							txt.getView();
						}
					}
					float ylocation = txt.getYLineLocationInCom();
					if (ylocation > 0) {
						// The line location is in internal units and is divided into points. Only
						// a positive offset becomes padding-top.
						divStyle.addAttribute("padding-top", String.valueOf(ylocation / Units.unitsPerPoint) + "pt");
					}
				}
				if (divStyle.size() > 0) {
					divElement.add(new CompoundAttribute("STYLE", divStyle));
				}
				// Object type 10 gets no text written into its DIV.
				if (shape.getObjectType() != 10) {
					// The DIV is dropped when the image writer reports no text. Otherwise the
					// base-path writer, if present, also writes, and a false result from it drops
					// the DIV.
					if (!(imageWriter != null && !imageWriter.writeText(divElement, shape, sheet))) {
						if (basePath != null && !basePath.writeText(divElement, shape, sheet)) {
							writer.remove(divElement);
						}
					} else {
						writer.remove(divElement);
					}
					// A non-zero alignment reported by a writer replaces the initial text-align.
					// When neither reports one, the method returns here.
					String divAlign = null;
					if (imageWriter != null && imageWriter.getTextAlign() != 0) {
						divAlign = BitFlags.lookupName(SlideConstants.horizontalAlignNames, imageWriter.getTextAlign());
					} else if (null != basePath && basePath.getBaseIndex() != 0) {
						divAlign = BitFlags.lookupName(SlideConstants.horizontalAlignNames, basePath.getBaseIndex());
					} else {
						return;
					}
					divStyle.replaceAttribute("text-align", divAlign);
                }
            } else if (exportMode == 2) {
                Element element = writer.addElement("DIV");
                DefaultIValue divStyle = new DefaultIValue();
                if (layFlow != null) {
                    divStyle.addAttribute("layout-flow", layFlow);
                }
                if (altFlow != null) {
                    divStyle.addAttribute("mso-layout-flow-alt", altFlow);
                }
                if (divStyle.size() > 0) {
                    element.add(new CompoundAttribute("style", divStyle));
                }
                if (cachedDir != null) {
                    // Text box mode is switched on only for the duration of this one call.
                    cachedDir.setTextBoxMode(true);
                    ShapeObject shape2 = shape;
                    cachedDir.writeShape(shape, element, 5);
                    shape = shape2;
                    cachedDir.setTextBoxMode(false);
                } else if (objectWriter != null) {
                    ShapeObject shape2 = shape;
                    objectWriter.writeShapeText(shape2, element, shape2.getObjectType() == 10);
                    shape = shape2;
                }
            }
        } else {
            // Shapes without text content type 7 lose their text box element entirely.
            wmElement.remove(shapeWriter);
        }
    }

    /**
     * 写出艺术字的文字及其字体、对齐、间距等样式.
     *
     * @param textboxElement
     * @return 图形是艺术字时返回 true
     */
    private boolean writeWordArt(Element textboxElement) {

        BaseShape bs = shape.getShapeByPointer();
        if (bs instanceof WordArt) {
            WordArt wordArt = (WordArt) bs;
            String str = wordArt.getText();
            DefaultIValue style = new DefaultIValue();
            String fontFamily = wordArt.getTextFont().getFamily();
            // An empty or missing family falls back to the theme default font before the
            // symbol-font check.
            if (FontUtil.isSymbolFont(fontFamily == null || fontFamily.length() == 0 ? Theme.defaultFontName : fontFamily)) {
                StringBuffer buf = new StringBuffer();
                int len = str.length();
                for (int i = 0; i < len; i++) {
                    char c = str.charAt(i);
                    if (c > 32 && c < 255) {
                        // Characters 33 to 254 are moved into the U+F000 block for symbol fonts,
                        // so 'A' (0x41) becomes U+F041. Other characters are kept as they are.
                        c += 0xF000;
                    }
                    buf.append(c);
                }
                str = buf.toString();
            }

            String value = null;
            float size = wordArt.getFontSize();
            if (exportMode == 3) {

                // In mode 3 a watermark at exactly 110 points is written as size 1.
                if (size - 110f == 0f && shape.getWaterMarkStringByPointer() != null) {
                    size = 1f;
                }
            }
            // 36 points is left out of the style. Other sizes are rounded, so 12.6 becomes "13pt".
            if (size != 36f) {
                value = String.valueOf(Math.round(size)).concat(unit);
            }
            String fontWeight = null;
            if (wordArt.getFontIsBold()) {
                fontWeight = "bold";
            }
            String fontStyle = null;
            if (wordArt.getFontIsItalic()) {
                fontStyle = "italic";
            }
            String fontFamilyOut = wordArt.getTextFont().getName();

            style.setEscapeText(false);
            style.addAttribute("font-family", DefaultIValue.isOneWord(fontFamilyOut) ? ("\"" + fontFamilyOut + "\"") : fontFamilyOut);
            if (value != null) {
                style.addAttribute("font-size", value);
            }
            if (fontWeight != null) {
                style.addAttribute("font-weight", fontWeight);
            }
            if (fontStyle != null) {
                style.addAttribute("font-style", fontStyle);
            }

            String vtextAlign = null;
            int wordArtAlign = FcShapeLayout.toTextAlignIndex(wordArt.getWordArtAlign());

            // Alignment index 1 and any index outside 0 to 5 write no v-text-align.
            if (wordArtAlign >= 0 && wordArtAlign <= 5 && wordArtAlign != 1) {
                vtextAlign = SlideConstants.justifyAlignNames[wordArtAlign];
            }
            if (vtextAlign != null) {
                style.addAttribute("v-text-align", vtextAlign);
            }

            float pitch = FcShapeLayout.toTextSpacing(wordArt.getWordArtPitch());

            // Spacing is truncated to an integer with an "f" suffix, so 1.5 becomes "1f".
            if (pitch != 0f) {
                style.addAttribute("v-text-spacing", Integer
                        .toString((int) pitch).concat("f"));
            }

            String vrotateLetters = null;
            if (wordArt.getWordArtIsErect()) {
                vrotateLetters = "t";
            }
            if (vrotateLetters != null) {
                style.addAttribute("v-rotate-letters", vrotateLetters);
            }
            String vtextKern = null;
            if (wordArt.getWordArtIsFKern()) {
                vtextKern = "t";
            }
            if (vtextKern != null) {
                style.addAttribute("v-text-kern", vtextKern);
            }

            String sameHeight = null;
            if (wordArt.getWordArtIsEvenHigh()) {
                sameHeight = "t";
            }
            if (sameHeight != null) {
                style.addAttribute("v-same-letter-heights", sameHeight);
            }

            if (style.size() > 0) {
                textboxElement.add(new CompoundAttribute("STYLE", style));
            }

            textboxElement.addAttribute("trim", "t");
            textboxElement.addAttribute("fitpath", "t");
            textboxElement.addAttribute("string", str, true);

            return true;
        }
        return false;
    }

    /**
     * 将颜色值转换成HTML颜色值,如果是主题色且不是导出模式1、2,则将主题色序号作为备注附加.
     * 以便导入网页时可以还原主题色.
     *
     * @param col
     * @param sImportValue
     * @param defaultColor
     * @return
     */
    private String colorValue(Color col, int sImportValue, String defaultColor) {
        if (exportMode != 1 && exportMode != 2) {
            if (sImportValue >= 0 && sImportValue <= 7) {
                // Outside modes 1 and 2, scheme indices 0 to 7 are resolved through the slide's
                // scheme colour. Indices 8 to 11 are looked up in the slide's colour scheme only
                // when it holds exactly 12 entries, and a null entry becomes white.
                col = FcShapeLayout.getSchemeColor(slide, sImportValue);
            } else if (sImportValue >= 8 && sImportValue <= 11) {
                if (slide != null) {
                    ColorScheme colorScheme = slide.getColorScheme();
                    if (colorScheme != null) {
                        Color[] colors = colorScheme.getAllSchemeValue();
                        if (colors != null && colors.length == 12) {
                            col = colors[sImportValue];
                            if (col == null) {
                                col = Color.WHITE;
                            }
                        }
                    }
                }
            }
        }
        String color = null;
        if (col != null) {
            color = HtmlUtils.toHtmlColor(col, "white");
        }
        // A null colour, or a colour the converter cannot express, falls back to the given
        // default.
        if (color == null) {
            color = defaultColor;
        }
        if (exportMode == 1 || exportMode == 2) {
            return color;
        }
        // Only indices 0 to 7 get the index appended (index 3 adds " [3]"), so an import can
        // restore the scheme colour. Indices 8 to 11 do not.
        if (sImportValue >= 0 && sImportValue <= 7) {

            color = color + " [" + sImportValue + "]";
        }
        return color;
    }

    /**
     * 根据shape的位置属性,设置positioning属性值.
     */
    private void writePositioning(ShapeObject positionFrom, DefaultIValue shapeStyle, Element shapeTypeElement) {
        byte layoutType = positionFrom.getLayoutType();
        // Layout type 6 writes no positioning, z-index or wrap distances.
        if (layoutType == 6) {
            // 不写出定位属性
        } else {
            String zIndex = null;

            // Type 5 starts at z-index 1 and type 4 at -1. A column found in the sheet's list
            // below overrides these.
            if (layoutType == 5) {
                zIndex = "1";
            } else if (layoutType == 4) {
                zIndex = "-1";
            }

            DoorsSheet dsht = positionFrom.getCellObjectSheet();
            if (dsht != null) {
                int[] is = (int[]) ElementUtil.getSheetAttribute(dsht, 77, 1);
                Integer count = (Integer) ElementUtil.getSheetAttribute(dsht, 78, 1);
                int c = 0;
                if (count != null) {
                    c = count.intValue();
                }
                if (is != null) {
                    int column = positionFrom.getColumnNumber();
                    // The loop reads the first c entries of the column array, so that array must
                    // hold at least c entries. The first match sets the z-index from its position.
                    // With c = 3, position 0 gives "1", or "-5" for layout type 4. Position 2
                    // gives "3" or "-3".
                    for (int i = 0; i < c; i++) {
                        if (is[i] == column) {
                            if (layoutType != 4) {
                                zIndex = String.valueOf(i + 1);
                            } else {
                                zIndex = String.valueOf(-c - 2 + i);
                            }
                            break;
                        }
                    }
                }
            }

            if (zIndex != null) {
                shapeStyle.addAttribute("z-index", zIndex);
            }

			byte horz = positionFrom.getHorAlignType();
			if (horz != -1) {
				String colHorAnchor = null;
				switch (horz) {
				case 0:
					colHorAnchor = "left";
					break;
				case 2:
					colHorAnchor = "right";
					break;
				case 1:
					colHorAnchor = "center";
					break;
				case 4:
					colHorAnchor = "outside";
					break;
				case 3:
					colHorAnchor = "inside";
					break;
				}
				if (colHorAnchor != null) {
					shapeStyle.addAttribute("mso-position-horizontal", colHorAnchor);
				}
			}
			byte horzRelv = positionFrom.getHorAlignTo();

			if (horzRelv != -1) {
				String horzRelvStr = null;
				if (horzRelv == 0) {
					// Relative-to value 0 always gives margin, whatever the sign of X.
					if (positionFrom.getX() < 0f) horzRelvStr = "margin";
					else if (positionFrom.getX() > 0) horzRelvStr = "margin";
					else horzRelvStr = "margin";
				} else if (horzRelv == 1) {
					horzRelvStr = "page";
				} else if (horzRelv == 2) {
					// 读取偏移量,但不写出相对位置
					positionFrom.getX();
				} else if (horzRelv == 3) {
					horzRelvStr = "char";
				}
				if (horzRelvStr != null) {
					shapeStyle.addAttribute("mso-position-horizontal-relative", horzRelvStr);
				}
			}

			byte vert = positionFrom.getVerAlignType();
            if (vert != -1) {
                String colVertAnchor = null;
                switch (vert) {
                    case 0:
                        colVertAnchor = "top";
                        break;
                    case 2:
                        colVertAnchor = "bottom";
                        break;
                    case 1:
                        colVertAnchor = "center";
                        break;
                    case 4:
                        colVertAnchor = "outside";
                        break;
                    case 3:
                        colVertAnchor = "inside";
                        break;
                }
                if (colVertAnchor != null) {
                    shapeStyle.addAttribute("mso-position-vertical", colVertAnchor);
                }
            }
            byte vertRelv = positionFrom.getVerAlignTo();
            if (vertRelv != -1) {
                String vertRelvStr = null;
                if (vertRelv == 0) {
                    vertRelvStr = "margin";
                } else if (vertRelv == 1) {
                    vertRelvStr = "page";
                } else if (vertRelv == 3) {
                    vertRelvStr = "line";
                }
                if (vertRelvStr != null) {
                    shapeStyle.addAttribute("mso-position-vertical-relative", vertRelvStr);
                }
            }

            // Wrap distances are converted to points. Top and bottom are omitted when 0, left and
            // right when 9. Float concatenation yields text such as "4.5pt".
            float dist = positionFrom.getLevelUp(false) / Units.unitsPerPoint;
            if (dist != 0f) {
                shapeStyle.addAttribute("mso-wrap-distance-top", dist + unit);
            }
            dist = positionFrom.getLevelLeft(false) / Units.unitsPerPoint;
            if (dist != 9f) {
                shapeStyle.addAttribute("mso-wrap-distance-left", dist + unit);
            }
            dist = positionFrom.getLevelDown(false) / Units.unitsPerPoint;
            if (dist != 0f) {
                shapeStyle.addAttribute("mso-wrap-distance-bottom", dist + unit);
            }
            dist = positionFrom.getLevelRight(false) / Units.unitsPerPoint;
            if (dist != 9f) {
                shapeStyle.addAttribute("mso-wrap-distance-right", dist + unit);
            }

            // The overlap and in-cell flags are written only when false.
            if (!positionFrom.isAllowOverlap()) {
                shapeTypeElement.addAttribute(new QName("allowoverlap", OFFICE_NS), "f");
            }
            if (!positionFrom.isTableLayout()) {
                shapeTypeElement.addAttribute(new QName("allowincell", OFFICE_NS), "f");
            }

            Object textVect = positionFrom.getSurroundPointsXByPointer();
            if (textVect != null && textVect instanceof float[]) {
                float[] textArr = (float[]) textVect;
                // Each wrap coordinate is multiplied by 216 and truncated, so 0.5 becomes 108.
                // Arrays with fewer than two entries write nothing.
                int len = textArr.length - 1;
                if (len > 0) {
                    StringBuffer buf = new StringBuffer();
                    for (int i = 0; i < len; i++) {
                        buf.append((int) (textArr[i] * 216f));
                        buf.append(" ");
                    }
                    buf.append((int) (textArr[len] * 216f));

                    shapeTypeElement.addAttribute("wrapcoords", buf.toString());
                }

            }
        }
    }

    /**
     * 按名称查找工作表,返回 "Sheet" 加其序号;找不到时返回 null.
     */
    private String sheetName(String sheetName) {
        Vector<Worksheet> sVector = sheet.getBook().getSheetVector();
        if (null != sVector && sVector.size() > 0) {
            // The search runs from the last sheet backwards, so with duplicate names the last one
            // wins. The index is 1-based, so the third sheet gives "Sheet3". A null name throws
            // NullPointerException.
            for (int i = sVector.size() - 1; i >= 0; i--) {
                if (sheetName.equals(sVector.elementAt(i).getName())) {
                    return "Sheet" + (i + 1);
                }
            }
        }
        return null;
    }


    /**
     * 设置数据文本的包围
     *
     * @param shapetypeElement
     * @param positionFrom
     */
    private void writeWrap(Element shapetypeElement, ShapeObject positionFrom) {
        try {
            String wrapStr = null;

            byte wrapType = positionFrom.getLayoutType();

            // Type 0 maps to square and 6 to none. Types 4, 5 and other values create no wrap
            // element, so no side is written either.
            if (wrapType != 0) {
                if (wrapType == 1) {
                    wrapStr = "tight";
                } else if (wrapType == 2) {
                    wrapStr = "square";
                } else if (wrapType == 3) {
                    wrapStr = "topAndBottom";
                } else if (wrapType == 6) {
                    wrapStr = "none";
                }
            } else {
                wrapStr = "square";
            }

            byte wrapText = positionFrom.getWrapTextType();
            String wrapTextStr = null;
            // Side values other than 1 to 3 are not written.
            if (wrapText == 1) {
                wrapTextStr = "left";
            } else if (wrapText == 2) {
                wrapTextStr = "right";
            } else if (wrapText == 3) {
                wrapTextStr = "largest";
            }

            Element wrapElement;

            if (wrapStr != null) {
                wrapElement = shapetypeElement.addElement(new QName("wrap", WORD_NS));
                wrapElement.addAttribute("type", wrapStr);
            } else {
                wrapElement = null;
            }
            if (wrapTextStr != null && wrapElement != null) {
                wrapElement.addAttribute("side", wrapTextStr);
            }

        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

}
