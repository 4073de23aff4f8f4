package emo.fc.h.effect;

import com.android.java.awt.Color;
import com.cydetia.swing.text.AttributeSet;
import app.editor.ShapeObject;
import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.image.ImageKit;
import emo.commonobj.DCellAttr;
import emo.doors.SharedAttrLib;
import emo.fc.h.docx.DrawingContext;
import emo.fc.html.HtmlUtils;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.commonkit.BitFlags;
import emo.fc.oox.xlsx.XLSXToSS;
import emo.frame.shape.HttpClient;
import emo.frame.shape.ShapeFactory;
import emo.fc.table.CellParser;
import emo.fc.table.DocxImporter;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

/**
 * Imports the line style, text runs and text box settings of a ShapeObject
 * from VML or HTML shape markup.
 *
 * @see emo.graphics.objects.SolidObject
 */
public class ShapeImporter {

    // the reference to ShapeObject
    private ShapeObject shape;
    // the base path for resolving relative resources.
    private String basePath;
    // the relationship between objectID and objectName.
    private Hashtable<Integer, String> objectNames;
    // the Hashtable for linked ShapeObject.
    private Hashtable<String, ShapeObject> linkedShapes;
    private ArrayList<String> idList;
    // the DrawingContext for parsing text box content.
    private DrawingContext drawingContext;
    /**
     * When true, pattern images are extracted from src, and text box content is read from child
     * txbxContent elements.
     */
    protected boolean embedded;
    // the DocxImporter for parsing text box content.
    private DocxImporter docxImporter;
    // the relationships used to resolve image references.
    private Relationships importContext;
    // the context used to resolve image references.
    private ImportContext borderHost;
    // the CellParser for parsing text box content.
    private CellParser cellParser;
    // the type of the importing application.
    private byte applicationType;
    // provides the shared attribute library.
    private ShapeFactory shapeFactory;
    // the parse context of stylesheet.
    private WStyleSheet styleSheet;
    // the fit-text value written to text boxes.
    protected int borderIndex;
    protected boolean autoFit;
    // the XLSXToSS converter.
    private XLSXToSS xlsxConverter;
    /**
     * Only whether this map is non-empty matters here: it lets the stored auto-fit setting raise
     * borderIndex.
     */
    protected HashMap<String, Element> elementCache;


    /**
     * Applies a VML stroke element to the shape's line. Dash, compound type, weight and cap go
     * through the line attribute index; color, transparency and the pattern image go through the
     * line-other index.
     */
    private void applyLineStyle(Element element, String fillAttr) {
        final SharedAttrLib attrLib = shapeFactory.getSharedAttrLib();
        int fillRow = shape.getFillAttRow(), fillIndex = shape.getLineOtherLib();
        int sourceLineRow = shape.getLineAttRow(), sourceLineIndex = shape.getLineAttLib();
        int fillType;
        //Determine if the line should be displayed.
        String lineAttr = element.attributeValue("on", true);
        // An "on" of "f" hides the line and stores only that change; no other stroke attribute is
        // applied.
        if ("f".equalsIgnoreCase(lineAttr)) {
            fillIndex = FillPaintKit.setLineVisible(attrLib, fillRow, fillIndex, false);
            shape.setLineOtherLib(fillIndex);
            return;
        } else if ("f".equalsIgnoreCase(fillAttr)) {
            if (!"t".equalsIgnoreCase(lineAttr)) {
                return;
            }
        }
        //Set dash style.
        String value = element.attributeValue("dashstyle", true);
        // endcap is read here because parseLineDash needs it, and the cap type below uses it
        // again.
        String endCapStyle = element.attributeValue("endcap", true);
        if (null != value) {
            sourceLineIndex = BorderAttrHelper.setDashType(attrLib, sourceLineRow, sourceLineIndex, parseLineDash(value, endCapStyle));
        }
        //Set compound style.
        value = element.attributeValue("linestyle", true);
        if (null != value) {
            // thinThin gives 1, thickThin 2, thinThick 3 and thickBetweenThin 4. Any other value,
            // such as "single", gives 0.
            fillType = value.equalsIgnoreCase("thinThin") ? 1 :
                    (value.equalsIgnoreCase("thinThick") ? 3 :
                            (value.equalsIgnoreCase("thickThin") ? 2 :
                                    (value.equalsIgnoreCase("thickBetweenThin") ? 4 : 0)));
            sourceLineIndex = BorderAttrHelper.setCompoundType(attrLib, sourceLineRow, sourceLineIndex, fillType);
        }
        //Set the line color.
        Color curColor = FillPaintKit.getLineColor(attrLib, fillRow, fillIndex);
        // Black is used when the line has no color yet, so the pattern fill below always gets a
        // foreground color.
        if (curColor == null) {
            curColor = Color.BLACK;
        }
        value = element.attributeValue("color", true);
        if (null != value) {
            curColor = HtmlUtils.parseColor(value);
            fillIndex = FillPaintKit.setLineColor(attrLib, fillRow, fillIndex, curColor);
        }
        //Set the line weight.
        value = element.attributeValue("weight", true);
        if (null != value) {
            sourceLineIndex = BorderAttrHelper.setLineWidth(attrLib, sourceLineRow, sourceLineIndex, HtmlUtils.parseCssLength(value));
        }
        //Set the line cap type.
        if ("square".equalsIgnoreCase(endCapStyle)) {
            sourceLineIndex = BorderAttrHelper.setCapType(attrLib, sourceLineRow, sourceLineIndex, 2);
        } else if ("round".equalsIgnoreCase(endCapStyle)) {
            sourceLineIndex = BorderAttrHelper.setCapType(attrLib, sourceLineRow, sourceLineIndex, 1);
        }
        //Store the line attributes.
        shape.setLineAttLib(sourceLineIndex);
        //An opacity of 32768f makes the line half transparent.
        value = element.attributeValue("opacity", true);
        // Only this exact string sets transparency. Any other opacity leaves transparency
        // unchanged.
        if ("32768f".equalsIgnoreCase(value)) {
            fillIndex = FillPaintKit.setLineTransparency(attrLib, fillRow, fillIndex, 50);
        }
        //Set the arrow style and arrow size.
        BaseShape tool = shape.getShapeByPointer();
        // Arrow width and length are read only when the matching arrow style is present, and both
        // go into one size code.
        value = element.attributeValue("startarrow", true);
        if (null != value) {
            tool.setBeginArrowStyle(parseArrowType(value, true));
            value = element.attributeValue("startarrowwidth", true);
            String value2 = element.attributeValue("startarrowlength", true);
            tool.setBeginArrowSize(parseWidthCode(value, value2));
        }
        value = element.attributeValue("endarrow", true);
        if (null != value) {
            tool.setEndArrowStyle(parseArrowType(value, false));
            value = element.attributeValue("endarrowwidth", true);
            String value2 = element.attributeValue("endarrowlength", true);
            tool.setEndArrowSize(parseWidthCode(value, value2));
        }
        //If the filltype equals pattern, need to fill bitmap onto the line.
        Color bgColor;
        String source = element.attributeValue("src", true),
                id = element.attributeValue("id", true),
                fileType = element.attributeValue("filltype", true);
        // A pattern fill needs filltype "pattern" plus an src or id reference.
        if ("pattern".equalsIgnoreCase(fileType) && null != source ||
                "pattern".equalsIgnoreCase(fileType) && null != id) {
            String imageName = null;
            bgColor = HtmlUtils.parseColor(element.attributeValue("color2", true));
            // If color2 yields no color, the background is white.
            bgColor = null == bgColor ? Color.WHITE : bgColor;
            int imageIndex;
            try {
                // Outside embedded mode, src is resolved before id and the result is made relative
                // to basePath. An unresolved reference gives an empty path. Embedded mode extracts
                // from src only.
                if (!embedded) {
                    if (null != source) {
                        imageName = FormulaValue.resolveTarget(borderHost, source, importContext);
                    } else if (null != id) {
                        imageName = FormulaValue.resolveTarget(borderHost, id, importContext);
                    }
                    if (null != imageName) {
                        value = HtmlUtils.resolveUrl(basePath, imageName, false).getPath();
                    } else {
                        value = "";
                    }
                } else {
                    value = extractBinaryResource(source);
                }
                // An empty path gives -1, so no pattern is set.
                imageIndex = HtmlUtils.isNotEmpty(value)
                        ? detectFileType(ImageKit.getFormatPath(BitFlags.normalizePath(value))) : -1;
            } catch (Exception e) {
                HttpClient.handleException(e);
                imageIndex = -1;
            }
            if (imageIndex != -1) {
                fillIndex = FillPaintKit.setLinePattern(attrLib, fillRow, fillIndex, imageIndex, -1, curColor, -1, bgColor, 0);
            }
        }
        // One store covers color, transparency and pattern.
        shape.setLineOtherLib(fillIndex);
    }

    /**
     * According to the runs in the list, set the specific text format and
     * add the text to the StringBuffer.
     *
     * @param list    the specified List which represents the runs.
     * @param buffer  the StringBuffer.
     * @param iFrAttr the specified DCellAttr to save the specific text format.
     * @param block   the indication if the text being processed has a type of word
     *                spacing through the mso-spacerun attribute.
     * @return the StringBuffer which is processed.
     */
    private StringBuffer appendRuns(List list, StringBuffer buffer, DCellAttr iFrAttr, boolean block) {
        // All nested runs share one iFrAttr and one buffer. A flag set by a tag stays set for
        // later siblings in the list.
        int i = 0, length = list.size();
        Node node;
        String name;
        Element element;
        char[] chars;
        for (; i < length; ++i) {
            node = (Node) list.get(i);
            name = node.getName();
            //If the <I> tag exists.
            if ("I".equalsIgnoreCase(name)) {
                iFrAttr.hasStyle = true;
                // Bold is bit 1 and italic is bit 2, so bold italic gives 3.
                iFrAttr.style |= 2;
                iFrAttr.isItalic = true;
                element = (Element) node;
                if (null != element.content(false)) {
                    buffer = appendRuns(element.content(false), buffer, iFrAttr, block);
                }
            } else if ("B".equalsIgnoreCase(name)) {
                iFrAttr.isBold = true;
                iFrAttr.hasStyle = true;
                iFrAttr.style |= 1;
                element = (Element) node;
                if (null != element.content(false)) {
                    buffer = appendRuns(element.content(false), buffer, iFrAttr, block);
                }
            } else if ("U".equalsIgnoreCase(name)) {
                iFrAttr.hasUType = true;
                iFrAttr.underLineType = 2;
                // The underline takes the font color only when a foreground color is already set.
                if (iFrAttr.hasFGround) {
                    iFrAttr.hasUColor = true;
                    iFrAttr.underLineColor = iFrAttr.fontColor;
                }
                buffer = appendRuns(((Element) node).content(false), buffer, iFrAttr, block);
            } else if ("S".equalsIgnoreCase(name)) {
                iFrAttr.hasDelLine = true;
                iFrAttr.delLineType = 1;
                element = (Element) node;
                if (null != element.content(false)) {
                    buffer = appendRuns(element.content(false), buffer, iFrAttr, block);
                }
            } else if ("SUP".equalsIgnoreCase(name)) {
                iFrAttr.hasSupSub = true;
                iFrAttr.supSub = 1;
                element = (Element) node;
                if (null != element.content(false)) {
                    buffer = appendRuns(element.content(false), buffer, iFrAttr, block);
                }
            } else if ("SUB".equalsIgnoreCase(name)) {
                iFrAttr.hasSupSub = true;
                iFrAttr.supSub = 2;
                element = (Element) node;
                if (null != element.content(false)) {
                    buffer = appendRuns(element.content(false), buffer, iFrAttr, block);
                }
            } else if ("BR".equalsIgnoreCase(name)) {
                buffer.append('\n');
                // The line break comes before the BR's own content. That content is read with
                // block taken from the BR's mso-spacerun style.
                if (node.getNodeType() == 1 && node.hasContent()) {
                    buffer = appendRuns(((Element) node).content(false), buffer, iFrAttr,
                            HtmlUtils.matchesSpanStyle(node,
                                    "mso-spacerun", "yes", styleSheet));
                }
            } else if ("SPAN".equalsIgnoreCase(name)) {
                element = (Element) node;
                if (null != element.content(false)) {
                    List list1 = element.content(false);
                    // A span sets block for its children from its own mso-spacerun style,
                    // replacing the inherited value. The other tags pass block through unchanged.
                    boolean result = HtmlUtils.matchesSpanStyle(node,
                            "mso-spacerun", "yes", styleSheet);
                    try {
                        buffer = appendRuns(list1, buffer, iFrAttr, result);
                    } finally {
                        list1 = null;
                    }
                }
            } else if (node.getNodeType() == 3) {
                String node_string = node.getText();
                if (block) {
                    chars = node_string.toCharArray();
                    int k = chars.length - 1;
                    while (k >= 0) {
                        if (chars[k] == '\u00a0') {
                            chars[k] = ' ';
                        }
                        --k;
                    }
                    node_string = new String(chars);
                }
                buffer.append(node_string);
            }
        }
        // The buffer passed in is appended to and returned.
        return buffer;
    }

    /**
     * Applies the style, insets, alignment and content of the shape's text area.
     *
     * @param htmlAttr the element describing the text box.
     * @param hasText  whether the current text attributes are used as defaults.
     */
    private void applyTextBoxStyle(Element htmlAttr, boolean hasText) {
        String objectName = objectNames.get(shape.getObjectID());
        SharedAttrLib attrLib = shape.getShareAttLib();
        int attrRow = shape.getTextAttRow(), attrIndex = shape.getTextAttLib();
        int attrCol = attrLib.getColumn(5);
        //Apply specific style to shape text area.
        String value = htmlAttr.attributeValue("STYLE", true), temp,
                temp2 = null, temp3 = null;
        if (null != value) {
            final AttributeSet attrSet = styleSheet.getDeclaration(value);
            // For applicationType 27 the CSS direction gives 1 for RTL and 0 otherwise. A
            // direction attribute on the element, handled further down, overwrites it.
            if (applicationType == 27) {
                value = (String) attrSet.getAttribute("direction");
                attrLib.setInt(attrCol, -256, "RTL".equalsIgnoreCase(value) ? 1 : 0);
            }
            //Do something with mso-fit-shape-to-text.
            value = (String) attrSet.getAttribute("mso-fit-shape-to-text");
            //Do something with mso-layout-flow-alt.
            temp3 = (String) attrSet.getAttribute("mso-layout-flow-alt");
            //Do something with layout-flow.
            temp2 = (String) attrSet.getAttribute("layout-flow");
            //Do something with mso-next-textbox.
            temp = (String) attrSet.getAttribute("mso-next-textbox");
            // With no name for this object, mso-next-textbox is ignored.
            if (null != temp && null != objectName) {
                // The leading character of the mso-next-textbox value is dropped, so "#box2" is
                // stored as "box2". A shape that names itself is not linked. The map is keyed by
                // the target name, with this shape as the value.
                temp = temp.substring(1);
                if (!objectName.equalsIgnoreCase(temp)) {
                    linkedShapes.put(temp, shape);
                }
            }
            //Do something with v-text-anchor.
            int anchorType = 0;
            String anchor = (String) attrSet.getAttribute("v-text-anchor");
            // Without hasText the anchor starts from 0; with it, from the stored alignment. An
            // unrecognized anchor keeps that starting value. The baseline variants map to the same
            // codes as their plain forms.
            if (hasText) {
                anchorType = TextAttrUtil.getVerticalAlign(attrLib, attrRow, attrIndex);
            }
            if (null != anchor) {
                if ("top".equalsIgnoreCase(anchor)) {
                    anchorType = 0;
                } else if ("middle".equalsIgnoreCase(anchor)) {
                    anchorType = 1;
                } else if ("bottom".equalsIgnoreCase(anchor)) {
                    anchorType = 2;
                } else if ("top-center".equalsIgnoreCase(anchor)) {
                    anchorType = 3;
                } else if ("middle-center".equalsIgnoreCase(anchor)) {
                    anchorType = 4;
                } else if ("bottom-center".equalsIgnoreCase(anchor)) {
                    anchorType = 5;
                } else if ("top-baseline".equalsIgnoreCase(anchor)) {
                    anchorType = 0;
                } else if ("bottom-baseline".equalsIgnoreCase(anchor)) {
                    anchorType = 2;
                } else if ("top-center-baseline".equalsIgnoreCase(anchor)) {
                    anchorType = 3;
                } else if ("bottom-center-baseline".equalsIgnoreCase(anchor)) {
                    anchorType = 5;
                }
            }
            // The style's anchor is written only while the stored vertical alignment is 0. A
            // nonzero alignment already in the text attributes wins over v-text-anchor.
            if (TextAttrUtil.getVerticalAlign(attrLib, attrRow, attrIndex) == 0) {
                attrLib.setInt(attrCol, -423, anchorType);
            }
            //Do something with mso-rotate.
            temp = (String) attrSet.getAttribute("mso-rotate");
            // Rotation codes are "0" 0, "90" 1, "180" 2 and "270" 3. Any other value leaves -255
            // unchanged. An mso-rotate attribute on the element is applied later and overrides
            // this.
            int degrees = -1;
            if ("90".equalsIgnoreCase(temp)) {
                degrees = 1;
            } else if ("180".equalsIgnoreCase(temp)) {
                degrees = 2;
            } else if ("270".equalsIgnoreCase(temp)) {
                degrees = 3;
            } else if ("0".equalsIgnoreCase(temp)) {
                degrees = 0;
            }
            if (degrees != -1) {
                attrLib.setInt(attrCol, -255, degrees);
            }
        }
        //Do something with mso-fit-shape-to-text.
        if ("t".equalsIgnoreCase(value)) {
            attrLib.setInt(attrCol, -430, 1);
            shape.setWidthFit(shape.getWidth());
            shape.setHeightBeforeFit(shape.getHeight());
        } else {
            attrLib.setInt(attrCol, -430, 0);
        }
        //Do something with layout-flow.
        int flowMode = hasText ? TextAttrUtil.getTextFlow(attrLib, attrRow, attrIndex) : 0;
        if (null != temp3 || null != temp2) {
            if ("vertical".equalsIgnoreCase(temp2)) {
                flowMode = "top-to-bottom".equalsIgnoreCase(temp3) ? 5 :
                        ("bottom-to-top".equalsIgnoreCase(temp3) ? 2 : 3);
            } else if ("vertical-ideographic".equalsIgnoreCase(temp2)) {
                flowMode = 1;
            } else if ("horizontal-ideographic".equalsIgnoreCase(temp2)) {
                flowMode = 4;
            }
        }
        attrLib.setInt(attrCol, -362, flowMode);
        //Do something with direction attribute.
        if (null != (value = htmlAttr.attributeValue("direction", true))) {
            // An unknown direction falls back to 1, the same as "ltr". "rtl" gives 2 and "context"
            // gives 0.
            int type = 1;
            if (!"ltr".equalsIgnoreCase(value)) {
                if ("rtl".equalsIgnoreCase(value)) {
                    type = 2;
                } else if ("context".equalsIgnoreCase(value)) {
                    type = 0;
                }
            }
            attrLib.setInt(attrCol, -256, type);
        }
        //Do something with inset attribute.
        float top = 3.6F;
        float bottom = 3.6F;
        float left = 7.2F;
        float rigth = 7.2F;
        if (null != (value = htmlAttr.attributeValue("inset", true))) {
            final int[] length = new int[1];
            String[] data = HtmlUtils.splitChar(value, ',', ' ');
            // Entries are taken in the order left, top, right, bottom. A list of more than four
            // entries is ignored as a whole. An empty or blank entry keeps its default, so
            // "0,,5pt" sets left and right and leaves top and bottom at 3.6.
            if ((length[0] = data.length) > 0 && length[0] <= 4) {
                if (data[0].length() > 0 && !" ".equalsIgnoreCase(data[0])) {
                    left = HtmlUtils.parseCssLength(data[0]);
                }
                if (length[0] > 1 && data[1].length() > 0 && !" ".equalsIgnoreCase(data[1])) {
                    top = HtmlUtils.parseCssLength(data[1]);
                }
                if (length[0] > 2 && data[2].length() > 0 && !" ".equalsIgnoreCase(data[2])) {
                    rigth = HtmlUtils.parseCssLength(data[2]);
                }
                if (length[0] > 3 && data[3].length() > 0 && !" ".equalsIgnoreCase(data[3])) {
                    bottom = HtmlUtils.parseCssLength(data[3]);
                }
            }
        }
        if (applicationType == 27) {
            final Element parent = htmlAttr.getParent();
            // An automatic inset mode on the parent zeroes all four insets, whatever the inset
            // attribute said.
            if ("auto".equalsIgnoreCase(parent.attributeValue("insetmode", true))) {
                attrLib.setInt(attrCol, -426, 0);
                attrLib.setInt(attrCol, -425, 0);
                attrLib.setInt(attrCol, -428, 0);
                attrLib.setInt(attrCol, -427, 0);
            } else if (null != value) {
                top = top < 0f ? 0f : top;
                bottom = bottom < 0f ? 0f : bottom;
                left = left < 0f ? 0f : left;
                rigth = rigth < 0f ? 0f : rigth;
                attrLib.setFloat(attrCol, -426, top);
                attrLib.setFloat(attrCol, -425, bottom);
                attrLib.setFloat(attrCol, -428, left);
                attrLib.setFloat(attrCol, -427, rigth);
            }
            Node clientData = HtmlUtils.findChildNode(parent, "ClientData");
            //Do something with TextHAlign and TextVAlign attribute.
            int hAlign = 0, vAlign = 0;
            // Without ClientData both alignments stay 0 and are still written below. Unrecognized
            // TextHAlign or TextVAlign text keeps the earlier value.
            if (clientData != null && clientData.getNodeType() == 1) {
                List list4 = ((Element) clientData).content();
                if (list4 != null) {
                    int i = 0;
                    int length = list4.size();
                    for (; i < length; ++i) {
                        if (((Node) list4.get(i)).getNodeType() == 1) {
                            Element child = (Element) list4.get(i);
                            value = child.getName();
                            if ("TextHAlign".equalsIgnoreCase(value)) {
                                value = child.getText();
                                hAlign = ("Left".equalsIgnoreCase(value)) ? 0 :
                                        ("Center".equalsIgnoreCase(value) ? 1 :
                                                ("Right".equalsIgnoreCase(value) ? 2 :
                                                        ("Justify".equalsIgnoreCase(value) ? 3 :
                                                                ("Distributed".equalsIgnoreCase(value) ? 4 : hAlign))));
                            } else if ("TextVAlign".equalsIgnoreCase(value)) {
                                value = child.getText();
                                vAlign = ("Top".equalsIgnoreCase(value)) ? 0 :
                                        ("Center".equalsIgnoreCase(value) ? 1 :
                                                ("Bottom".equalsIgnoreCase(value) ? 2 :
                                                        ("Justify".equalsIgnoreCase(value) ? 3 :
                                                                ("Distributed".equalsIgnoreCase(value) ? 4 : vAlign))));
                            }
                        }
                    }
                }
            }
            attrLib.setInt(attrCol, -259, hAlign);
            attrLib.setInt(attrCol, -258, vAlign);
            // vAlign is always in 0..4 here. Distributed (4) is kept in -258 but is not copied to
            // -423.
            if (vAlign >= 0 && vAlign <= 3) {
                attrLib.setInt(attrCol, -423, vAlign);
                if (applicationType == 27 && shape != null && shape.getObjectType() != 10) {
                    attrLib.setInt(attrCol, -424, 1);
                }
            }
        } else {
            if (hasText) {
                //Values still at their defaults are taken from the current text attributes.
                if (top == 3.6F) {
                    top = TextAttrUtil.getTopInset(attrLib, attrRow, attrIndex);
                }
                if (bottom == 3.6F) {
                    bottom = TextAttrUtil.getBottomInset(attrLib, attrRow, attrIndex);
                }
                if (left == 7.2F) {
                    left = TextAttrUtil.getLeftInset(attrLib, attrRow, attrIndex);
                }
                if (rigth == 7.2F) {
                    rigth = TextAttrUtil.getRightInset(attrLib, attrRow, attrIndex);
                }
            }
            top = top < 0f ? 0f : top;
            bottom = bottom < 0f ? 0f : bottom;
            left = left < 0f ? 0f : left;
            rigth = rigth < 0f ? 0f : rigth;
            attrLib.setFloat(attrCol, -426, top);
            attrLib.setFloat(attrCol, -425, bottom);
            attrLib.setFloat(attrCol, -428, left);
            attrLib.setFloat(attrCol, -427, rigth);
        }
        //Do something with mso-rotate
        value = htmlAttr.attributeValue("mso-rotate", true);
        int type = -1;
        if ("90".equalsIgnoreCase(value)) {
            type = 1;
        } else if ("180".equalsIgnoreCase(value)) {
            type = 2;
        } else if ("270".equalsIgnoreCase(value)) {
            type = 3;
        } else if ("0".equalsIgnoreCase(value)) {
            type = 0;
        }
        if (type != -1) {
            attrLib.setInt(attrCol, -255, type);
        }
        //Whether need to enable auto fitting shape to text.
        if (null != elementCache && elementCache.size() > 0) {
            if (TextAttrUtil.isAutoFit(attrLib, shape.getTextAttRow(), attrIndex)) {
                borderIndex = 1;
            }
        }
        if (applicationType == 28) {
            attrLib.setInt(attrCol, -424, borderIndex);
        }
        //Save the modified attributes and store the new index.
        attrIndex = attrLib.commit(attrCol, attrRow, attrIndex);
        shape.setTextAttLib(attrIndex);
        //Get content from text area.
        if (embedded) {
            List list1 = htmlAttr.elements();
            if (null != list1) {
                int i = 0, length = list1.size();
                for (; i < length; ++i) {
                    htmlAttr = (Element) list1.get(i);
                    if (htmlAttr.getName().equalsIgnoreCase("txbxContent")) {
                        int objectType = shape.getObjectType();
                        // Object types 0, 2, 3, 14 and 17 never get text box content. When both
                        // parsers exist, cellParser is used.
                        if (objectType != 0 && objectType != 17 && objectType != 2 && objectType != 3 && objectType != 14) {
                            if (null != cellParser) {
                                cellParser.parseTextBox((SolidObject) shape, htmlAttr);
                            } else if (null != docxImporter) {
                                docxImporter.parseTextBox((SolidObject) shape, htmlAttr);
                            }
                        }
                    }
                }
            }
        } else {
            // Non-embedded content is read only for applicationType 28 (txbxContent through
            // drawingContext) and 27 (every DIV child through applyTextBody). Other types import
            // no text here.
            if (applicationType == 28) {
                List list2 = htmlAttr.content();
                if (null != list2) {
                    int i = 0, length = list2.size();
                    Node fNode = null;
                    for (; i < length; ++i) {
                        fNode = (Node) list2.get(i);
                        if ("txbxContent".equalsIgnoreCase(fNode.getName())) {
                            if (fNode.getNodeType() == 1) {
                                int objectType = shape.getObjectType();
                                if (objectType != 0 && objectType != 17 && objectType != 2 && objectType != 3 && objectType != 14) {
                                    drawingContext.parseTextBox((SolidObject) shape, (Element) fNode);
                                }
                            }
                        }
                    }
                }
            } else if (applicationType == 27) {
                List list3 = htmlAttr.content();
                if (null != list3) {
                    int i = 0;
                    int length = list3.size();
                    Node fNode2 = null;
                    for (; i < length; ++i) {
                        fNode2 = (Node) list3.get(i);
                        if ("DIV".equalsIgnoreCase(fNode2.getName())) {
                            applyTextBody((Element) fNode2, shape);
                        }
                    }
                }
            }
        }
    }

}
