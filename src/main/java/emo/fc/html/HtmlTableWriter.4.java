package emo.fc.html;

import com.android.java.awt.Color;

import app.doc.util.ShortTableSearch;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.DCellAttr;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.FileOutputStream;
import java.util.Vector;

import orge.dom4j.Attribute;
import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlTableWriter {


    private DoorsSheet rowLayout;
    private DoorsSheet auxSheet;
    private WPDocument document;
    private boolean exportFlag;
    private boolean pendingFirstIndex;
    private Vector<Element2> listWriters = new Vector<>();
    private DoorsItem item;

    private Element rootElement;
    private Element rootElement2;
    private int tableDepth;
    private int customStyleCount;

    private IntObjectMap charBuffer = new IntObjectMap(24);//缓存
    private long rangeEnd;
    private FileOutputStream output;
    private PivotAxis currentField;
    private boolean inFormField;

    private Element currentElement;
    private HyperLink currentLink;
    private Vector<Field> fields;

    private long pendingFifthIndex = -1L;
    private boolean flagR = false;
    private boolean flagR0 = false;
    private WPStyleManager styleManager;


    /**
     * Border precedence for each side is: the cell's own border when it is set and its type is not
     * -1; "none" when border is null; the table border alone when the side is the first or last
     * one (j == 0, i == 0, m2 == l, m1 == k) and d is false; otherwise the inside values read from
     * ds.
     */
    private void writeBorders(DefaultIValue b, DCellAttr cellAttr, DCellAttr border, int i, int j, int k, int l, DoorsSheet ds, boolean d, int m1, int m2) {
        int borderType;//边框的类型
        Color borderColor = null;
        float borderWidth = 0.0F;
        border = border == null ? BookmarkSupport.getDefaultCellAttr(ds) : border;//设置边框
        // 203/18-20：上下方向使用的边框类型、颜色、宽度
        Integer typeValue = (Integer)ds.getCellObjectForFC(203, 18);
        // -2 or a missing value means no inside border. The type then stays -2 with no color and
        // width 0, and these values are still passed to writeBorder.
        if(typeValue != null && typeValue.intValue() != -2) {
            borderType = typeValue;
            Integer colorValue = (Integer)ds.getCellObjectForFC(203, 19);
            if(colorValue != null) {
                borderColor = TableUtils.toColor(colorValue.intValue());
            }

            Float widthValue = (Float)ds.getCellObjectForFC(203, 20);
            if(widthValue != null) {
                borderWidth = widthValue.floatValue();
            }
        } else {
            borderType = -2;
        }

        // 203/21-23：左右方向使用的边框类型、颜色、宽度
        int sideType = -2;
        Color sideColor = null;
        float sideWidth = 0.0F;
        Integer sideTypeValue = (Integer)ds.getCellObjectForFC(203, 21);
        if(sideTypeValue != null && sideTypeValue.intValue() != -2) {
            sideType = sideTypeValue.intValue();
            Integer sideColorValue = (Integer)ds.getCellObjectForFC(203, 22);
            if(sideColorValue != null) {
                sideColor = TableUtils.toColor(sideColorValue.intValue());
            }

            Float sideWidthValue = (Float)ds.getCellObjectForFC(203, 23);
            if(sideWidthValue != null) {
                sideWidth = sideWidthValue.floatValue();
            }
        }

        if(cellAttr.hasTopB && cellAttr.tbType != -1) {
            this.item.writeBorder(cellAttr.tbColor, cellAttr.tbType, cellAttr.tbWidth, b, "border-top", "mso-border-top-alt");
        } else if(border == null) {
            b.addAttribute("border-top", "none");
        } else if(j == 0 && !d) {
            if(border.hasTopB) {
                this.item.writeBorder(border.tbColor, border.tbType, border.tbWidth, b, "border-top", "mso-border-top-alt");
            }
        } else {
            this.item.writeBorder(borderColor, borderType, borderWidth, b, "border-top", "mso-border-top-alt");
        }

        if(cellAttr.hasLeftB && cellAttr.lbType != -1) {
            this.item.writeBorder(cellAttr.lbColor, cellAttr.lbType, cellAttr.lbWidth, b, "border-left", "mso-border-left-alt");
        } else if(border == null) {
            b.addAttribute("border-left", "none");
        } else if(i == 0 && !d) {
            if(border.hasLeftB) {
                this.item.writeBorder(border.lbColor, border.lbType, border.lbWidth, b, "border-left", "mso-border-left-alt");
            }
        } else {
            this.item.writeBorder(sideColor, sideType, sideWidth, b, "border-left", "mso-border-left-alt");
        }

        if(cellAttr.hasBottomB && cellAttr.bbType != -1) {
            this.item.writeBorder(cellAttr.bbColor, cellAttr.bbType, cellAttr.bbWidth, b, "border-bottom", "mso-border-bottom-alt");
        } else if(border == null) {
            b.addAttribute("border-bottom", "none");
        } else if(m2 == l && !d) {
            if(border.hasBottomB) {
                this.item.writeBorder(border.bbColor, border.bbType, border.bbWidth, b, "border-bottom", "mso-border-bottom-alt");
            }
        } else {
            this.item.writeBorder(borderColor, borderType, borderWidth, b, "border-bottom", "mso-border-bottom-alt");
        }

        if(cellAttr.hasRightB && cellAttr.rbType != -1) {
            this.item.writeBorder(cellAttr.rbColor, cellAttr.rbType, cellAttr.rbWidth, b, "border-right", "mso-border-right-alt");
        } else if(border == null) {
            b.addAttribute("border-right", "none");
        } else if(m1 == k && !d) {
            if(border.hasRightB) {
                this.item.writeBorder(border.rbColor, border.rbType, border.rbWidth, b, "border-right", "mso-border-right-alt");
            }
        } else {
            this.item.writeBorder(sideColor, sideType, sideWidth, b, "border-right", "mso-border-right-alt");
        }

        // Diagonals are written only for types of 0 or more. The cell's own diagonal takes
        // priority over the table's.
        if(cellAttr.hasLTopB && cellAttr.ltbType > -1) {
            this.item.writeBorder(cellAttr.ltbColor, cellAttr.ltbType, cellAttr.ltbWidth, b, "mso-diagonal-down", "mso-diagonal-down");
        } else if(border != null && border.hasLTopB && border.ltbType > -1) {
            this.item.writeBorder(border.ltbColor, border.ltbType, border.ltbWidth, b, "mso-diagonal-down", "mso-diagonal-down");
        }

        if(cellAttr.hasRTopB && cellAttr.rtbType > -1) {
            this.item.writeBorder(cellAttr.rtbColor, cellAttr.rtbType, cellAttr.rtbWidth, b, "mso-diagonal-up", "mso-diagonal-up");
        } else if(border != null && border.hasRTopB && border.rtbType > -1) {
            this.item.writeBorder(border.rtbColor, border.rtbType, border.rtbWidth, b, "mso-diagonal-up", "mso-diagonal-up");
        }

    }




    /**
     * Writes one style rule, after first writing the style it is based on, so that the parent's
     * attribute set and name exist before they are used. Any exception is logged and the style is
     * skipped, while its entry in info stays marked.
     */
    private void writeStyle(int index, byte[] info, String[] keys, IntObjectMap map, short[] styles) {
        try {
            // info is set before any recursion, so a chain of based-on styles that loops back ends
            // here instead of recursing forever. Index 10 never gets a rule of its own.
            if(info[index] > 0 || index == 10) {
                return;
            }

            info[index] = 1;
            // The first character of each key encodes the style kind as a digit, and the rest is
            // the name.
            String key = keys[index].substring(1);

            map.put(index, key);
            // Column 0 of row 50 holds the names, so style n's attributes sit at column n + 2.
            short[] _t = (short[])this.auxSheet.getCellObjectForFC(50, index + 2);
            ESimpleAttributeSet simpleAttributeSet = new ESimpleAttributeSet(_t);
            this.charBuffer.put(index, simpleAttributeSet);

            if(index == 0) {
                this.item.normalStyle = simpleAttributeSet;
            }

            int styleParentID = this.styleManager.getBasedStyle(_t);
            // A style based on itself is treated as having no parent (4095).
            if(styleParentID == index) {
                styleParentID = 4095;
            }

            // A parent outside 0..tableDepth-1 also means no parent: defaultStyle is used as the
            // base, and mso-style-parent is written empty.
            if(styleParentID > -1 && styleParentID < this.tableDepth) {
                if(info[styleParentID] == 0) {
                    this.writeStyle(styleParentID, info, keys, map, styles);
                }

                this.item.basedStyle = styleParentID == 10?this.item.defaultStyle:(AttributeSet2)this.charBuffer.get(styleParentID);
            } else {
                this.item.basedStyle = this.item.defaultStyle;
                styleParentID = 4095;
            }

            int nextSytleID = ShortTableSearch.findValue(_t, -12);
            // When no valid next style exists, the style points to itself, and mso-style-next is
            // left out.
            if(nextSytleID < 0 || nextSytleID >= this.tableDepth) {
                nextSytleID = index;
            }

            char c = keys[index].charAt(0);

            // This turns the digit into its value, so '3' gives 3, which is odd, so the style is a
            // paragraph style.
            int styleKind = c - 48;
            // 奇数为段落样式，偶数为字符样式
            boolean isParagraphStyle = styleKind % 2 != 0;
            int styleId = this.styleManager.getStyleID(_t);

            String tagname;
            if(styleId >= 0 && styleId < 333) {
                tagname = this.item.getStyleName(styleId);
                if(tagname == null) {
                    // A built-in id without a name returns here with no rule, although info and
                    // charBuffer are already filled.
                    return;
                }

                this.item.styleNames.put(index, tagname);
            } else {
                // Styles outside 0..332 get sequential numeric names such as "1", "2", and so on,
                // across the whole export.
                tagname = Integer.toString(++this.customStyleCount);
                this.item.styleNames.put(index, tagname);
            }

            if(isParagraphStyle) {
                if(styleId == 94) {
                    tagname = "p";
                } else if(styleId != 1 && styleId != 2 && styleId != 3 && styleId != 4 && styleId != 5 && styleId != 6 && styleId != 96 && styleId != 101) {
                    tagname = "p." + tagname + ", li." + tagname + ", div." + tagname;
                }
            } else if(styleId == 85) {
                tagname = "a:link, span." + tagname;
            } else if(styleId == 86) {
                tagname = "a:visited, span." + tagname;
            } else if(styleId != 87 && styleId != 88 && styleId != 95 && styleId != 97 && styleId != 98 && styleId != 99 && styleId != 100 && styleId != 102 && styleId != 103 && styleId != 104) {
                tagname = "span." + tagname;
            }


            Element dom4jXmlWriter = this.rootElement.addSpeicalElement(tagname, (short)20);

            DefaultIValue cssStyle;
            DefaultIValue parentValue;
            // Paragraph styles always start with empty CSS. Only character styles are stored in
            // styleValues, so a character style based on a paragraph style also starts empty.
            if(isParagraphStyle || styleParentID == 4095 || styleParentID == 10) {
                cssStyle = new DefaultIValue(true);
            } else {
                parentValue = (DefaultIValue)this.item.styleValues.get(styleParentID);
                if(parentValue == null) {
                    cssStyle = new DefaultIValue(true);
                } else {
                    cssStyle = new DefaultIValue(parentValue);
                    cssStyle.setCSS(true);

                    // 边框和底纹不从父样式继承
                    for(int j = 0; j < cssStyle.size(); ++j) {
                        Attribute attribute = cssStyle.getAttribute(j);
                        String name = attribute.getName();
                        if(name.equalsIgnoreCase("border") || name.equalsIgnoreCase("border-top") || name.equalsIgnoreCase("border-left") || name.equalsIgnoreCase("border-bottom") || name.equalsIgnoreCase("border-right") || name.equalsIgnoreCase("border-color") || name.equalsIgnoreCase("border-width") || name.equalsIgnoreCase("mso-border-top-alt") || name.equalsIgnoreCase("mso-border-left-alt") || name.equalsIgnoreCase("mso-border-bottom-alt") || name.equalsIgnoreCase("mso-border-right-alt") || name.equalsIgnoreCase("mso-border-color-alt") || name.equalsIgnoreCase("mso-border-width-alt") || name.equalsIgnoreCase("mso-border-shadow") || name.equalsIgnoreCase("background") || name.equalsIgnoreCase("mso-shading") || name.equalsIgnoreCase("mso-pattern")) {
                            cssStyle.remove(attribute);
                            // The index steps back after a removal, so the attribute that shifted
                            // into slot j is still checked.
                            --j;
                        }
                    }
                }
            }

            if(styleKind == 2 || styleKind == 3) {
                cssStyle.replaceAttribute("mso-style-update", "auto");
            }

            // Only styles outside 0..332 carry their display name, quoted and escaped.
            if(styleId >= 333) {
                cssStyle.replaceAttribute("mso-style-name", "\"" + DefaultIValue.escapeAttributeEntities(key, true) + "\"");
            }

            String parentName;
            if(styleParentID == 4095) {
                parentName = "";
                cssStyle.replaceAttribute("mso-style-parent", parentName);
            } else if(styleParentID != 0 && styleParentID != 10) {
                // Parents 0 and 10 get no mso-style-parent line.
                parentName = (String)map.get(styleParentID);
                if(parentName != null && parentName.length() > 0) {
                    parentName = "\"" + DefaultIValue.escapeAttributeEntities(parentName, true) + "\"";
                    cssStyle.replaceAttribute("mso-style-parent", parentName);
                }
            }

            if(nextSytleID != index && nextSytleID != 10) {
                // The name is found only if the next style has already been written. Otherwise it
                // is null and the property is skipped.
                parentName = (String)map.get(nextSytleID);
                if(parentName != null && parentName.length() > 0) {
                    cssStyle.replaceAttribute("mso-style-next", "\"" + DefaultIValue.escapeAttributeEntities(parentName, true) + "\"");
                }
            }

            if(isParagraphStyle) {
                this.item.writeParagraphBase(simpleAttributeSet, cssStyle);
                this.item.writeParagraphProperties(simpleAttributeSet, cssStyle, styleId, styles);
            } else {
                this.item.writeCharacterProperties(simpleAttributeSet, cssStyle, styleId);
                this.item.styleValues.put(index, cssStyle);
            }

            // The selector element is always added, but it gets a style attribute only when some
            // property was written.
            if(cssStyle.size() > 0) {
                cssStyle.setEscapeText(false);
                cssStyle.setQuoteStrategy(2);
                dom4jXmlWriter.add(new CompoundAttribute("style", cssStyle));
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }

    }

    /**
     * The style attribute is added only when writeRunStyle produced at least one property.
     */
    private Element writeParagraphStyle(Element element, AttributeSet2 attributeSet, boolean flag) {
        DefaultIValue ivalue = new DefaultIValue();
        this.item.writeRunStyle(attributeSet, this.item.baseAttributes, ivalue, flag);
        if(ivalue.size() > 0) {
            ivalue.setQuoteStrategy(2);
            element.add(new CompoundAttribute("style", ivalue));
        }

        return element;
    }

    /**
     * Writes the STYLE block for the style indexes listed at 19/4. With none listed,
     * pendingFirstIndex is set instead.
     */
    private void writeStyles() {
        int[] styleIndexes = (int[])this.rowLayout.getCellObjectForFC(19, 4);
        if(styleIndexes != null && styleIndexes.length != 0) {
            this.rootElement = this.rootElement2.addElement("STYLE").addIFComment("");
            String[] styleNames = (String[])this.auxSheet.getCellObjectForFC(50, 0);
            int count = styleIndexes.length;
            int nameCount = styleNames.length;

            int i;
            for(i = 0; i < count; ++i) {
                // Indexes at or beyond the name count do not raise tableDepth.
                if(styleIndexes[i] < nameCount && this.tableDepth < styleIndexes[i]) {
                    this.tableDepth = styleIndexes[i];
                }
            }



            // Turns the highest index into a count. For example, indexes {0, 3, 7} with 8 names
            // give tableDepth 8.
            ++this.tableDepth;
            byte[] visited = new byte[this.tableDepth];
            i = this.tableDepth << 2;
            // The map capacity is about four thirds of the count. For example, 8 gives 32 / 3 + 1
            // = 11.
            int capacity = i / 3 + 1;
            this.item.styleNames = new IntObjectMap(capacity);
            IntObjectMap names = new IntObjectMap(capacity);
            short[] normalStyleAttrs = null;

            int index;
            for(index = 0; index < count; ++index) {
                short[] attrs = (short[])this.auxSheet.getCellObjectForFC(50, styleIndexes[index] + 2);
                int styleId = this.styleManager.getStyleID(attrs);
                // If several styles have id 94, the last one found is the one passed to every
                // writeStyle call.
                if(styleId == 94) {
                    normalStyleAttrs = attrs;
                }
            }

            // Rules come out in ascending index order, except that parents are pulled ahead by
            // recursion. Duplicate indexes are absorbed by the visited guard.
            for(index = 0; index < this.tableDepth; ++index) {
                for(int n = 0; n < count; ++n) {
                    if(index == styleIndexes[n]) {
                        this.writeStyle(index, visited, styleNames, names, normalStyleAttrs);
                    }
                }
            }

            this.resetParagraphState();
        } else {
            this.pendingFirstIndex = true;
        }

    }



    private Element writeCharacterStyle(Element element, AttributeSet2 attributeSet2) {
        if(AttributeUtil.containsAttribute(attributeSet2.getAttributes(this.document), 51)) {
            // A run whose border continues the previous run goes into the same SPAN, so adjacent
            // runs share one bordered box.
            if(this.item.isBorderContinued(attributeSet2)) {
                return this.currentElement != null?this.currentElement:element;
            }

            if(this.item.borderValues != null && this.item.borderValues.length > 0) {
                // A new bordered SPAN starts here and is remembered, so that following continued
                // runs can join it.
                this.currentElement = element.addElement("SPAN");
                DefaultIValue ivalue = new DefaultIValue();
                ivalue.setQuoteStrategy(2);
                this.item.writeBorderStyle(this.item.borderValues, ivalue, this.item.borderOptions, 0, "border", "mso-border-alt", null);
                this.currentElement.add(new CompoundAttribute("style", ivalue));
                return this.currentElement;
            }
        }

        // currentElement is not cleared on this path.
        if(this.currentElement != null) {
            this.writeListStyles();
        }

        return element;
    }
}
