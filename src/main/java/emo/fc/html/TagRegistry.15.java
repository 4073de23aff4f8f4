package emo.fc.html;

import app.editor.ShapeObject;
import com.android.java.awt.Color;
import emo.commonkit.FillPaintKit;
import emo.commonkit.number.NumberUtil2;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.HsbColorConverter;
import emo.fc.image.Relationships;
import emo.fc.h.effect.PresetPatternMapper;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.file.ole.OleObject;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.wordart.WordArt;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.slide.AnimationItem;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * Turns parsed markup elements into shape objects and their shared attribute rows. Per-shape state
 * such as activeObject and shapeType lives in fields, so the fields describe whichever shape was
 * read last.
 */
public class TagRegistry {
    private float baseSize;
    private Vector<String> groupIds;
    private WPDocument document;
    private boolean fillActive;
    private boolean enabledFlag;
    protected ArrayList<String> pathStrings;
    protected ArrayList<Element> elements;
    protected ArrayList<Boolean> directions;
    protected String styleName;
    protected Hashtable<String, ShapeObject> shapeEntries;
    protected Hashtable<Integer, String> idNames;
    protected Color targetColor;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private int baseDistance;
    public byte flag;
    private ShapeObject activeObject;
    private Worksheet ws;
    private HashMap<String, Element> pendingElements;
    private int totalFormControl;
    private Color[] colors;
    private SharedAttrLib SheetList;
    private String auto_ON;
    private Element typeElement;
    private ImportContext dataPool;
    private boolean needPromoteXmlIDFlag;
    private WPDocument text;
    private AnimationItem animation;
    private float spc;
    private int shapeType = -1;
    private boolean reback = false;
    private ShapeFactory btList;
    private DoorsSheet doors;

    /**
     * Applies tint, then shade, then a saturation scale to a colour. Tint and shade take effect
     * only when in [0, 1), so 1.0 or a negative value leaves that step out.
     */
    private Color adjustColor(Color baseColor, float tint, float hsbLum, float hsbSat) {
        float[] hsb;
        int r, g, b, rFinal, gFinal, bFinal;
        if (tint >= 0.0f && tint < 1.0f) {
            r = baseColor.getRed();
            g = baseColor.getGreen();
            b = baseColor.getBlue();
            rFinal = getFrame().applyTint(r, tint);
            gFinal = getFrame().applyTint(g, tint);
            bFinal = getFrame().applyTint(b, tint);
            baseColor = new Color(rFinal, gFinal, bFinal);
        }
        if (hsbLum >= 0.0f && hsbLum < 1.0f) {
            baseColor = HsbColorConverter.applyShade(baseColor, hsbLum);
        }
        hsb = HsbColorConverter.toHsb(baseColor);
        // Saturation is scaled by hsbSat on a 0..255 scale and then clamped to that range.
        hsb[1] = hsb[1] * hsbSat;
        if (hsb[1] > 255.0f) {
            hsb[1] = 255.0f;
            // When scaled saturation overflows, brightness drops by 15 - 0.06*B. For example,
            // B=200 loses 3 and becomes 197, while B=250 loses nothing.
            hsb[2] = (int) Math.round(hsb[2] - (hsb[2] * -0.06 + 15.0));
            if (hsb[2] >= 255.0f) {
                hsb[2] = 254.0f;
            }
        } else if (hsb[1] < 0.0f) {
            hsb[1] = 0;
        }
        return HsbColorConverter.fromHsb(hsb[0], hsb[1], hsb[2]);
    }

    /**
     * Copies shadow, reflection, glow and soft-edge effects from an effectLst element into the
     * shape's attribute rows. Other elements and a null shape are ignored.
     */
    private void applyEffects(Element e, ShapeObject shape, Color lineColor, int lineWidth) {
        if (e == null) {
            return;
        }
        if ("effectLst".equals(e.getName()) && shape != null) {
            List<?> effects = e.elements();
            // An empty effect list still rewrites the shadow row, with its flag off.
            if (effects == null || effects.size() <= 0) {
                shape.setShadowAttLib(CharAttrHelper.createStyleFlagged(shape.getShareAttLib(), shape.getShadowAttRow(), false, 20, 0, 0, 0, null, 0));
                return;
            }
            Object ob;
            for (Iterator<?> it = effects.iterator(); it.hasNext(); ) {
                ob = it.next();
                if (ob != null) {
                    Element el = (Element) ob;
                    String name = el.getName();
                    // Any child whose name ends in Shdw is handled as a shadow.
                    if (name != null && name.endsWith("Shdw")) {
                        shape.setShadowAttLib(buildShadowEffect(el, shape.getShadowAttRow(), shape.getShadowAttLib()));
                    } else {
                        int rdj;
                        float blur, dist, offset;
                        if ("reflection".equals(name)) {
                            int AttRow = shape.getReflectAttRow();
                            int AttLib = shape.getReflectAttLib();
                            rdj = NumberUtil2.toInt(el.attributeValue("stA"), 100000);
                            // stA is in thousandths of a percent, so the default 100000 gives 0
                            // and 60000 gives 40. Results outside 0..100 are not written below.
                            rdj = 100 - (rdj / 1000);
                            // Lengths are in EMUs at 12700 per point, so a blurRad of 63500
                            // becomes 5.0.
                            blur = NumberUtil2.toInt(el.attributeValue("blurRad"), 0) / 12700.0f;
                            dist = NumberUtil2.toInt(el.attributeValue("dist"), 0) / 12700.0f;
                            // endPos is also in thousandths of a percent, so the default 100000
                            // becomes 100.0.
                            offset = NumberUtil2.toInt(el.attributeValue("endPos"), 100000) / 1000.0f;
                            AttLib = ParagraphAttrHelper.setKind(SheetList, AttRow, AttLib, 1);
                            if (rdj >= 0 && rdj <= 100) {
                                AttLib = ParagraphAttrHelper.setSpacingMode(SheetList, AttRow, AttLib, rdj);
                            }
                            AttLib = ParagraphAttrHelper.setLineSpacing(SheetList, AttRow, AttLib, offset);
                            AttLib = ParagraphAttrHelper.setOffset(SheetList, AttRow, AttLib, blur);
                            AttLib = ParagraphAttrHelper.setScale(SheetList, AttRow, AttLib, dist);
                            shape.setReflectAttLib(AttLib);
                        } else if ("glow".equals(name) || "softEdge".equals(name)) {
                            int AttRow = shape.getShineAttRow(), AttLib = shape.getShineAttLib(), radius = NumberUtil2.toInt(el.attributeValue("rad"), 0);
                            float Radius = radius / 12700.0f;
                            if ("glow".equals(el.getName())) {
                                Color style = parseColor(el);
                                // The transparency is fetched right after this element's colour is
                                // parsed, so keep these two calls together.
                                int color = getFrame().getTransparency();
                                AttLib = ParagraphAttrHelper.setWeight(SheetList, AttRow, AttLib, 1);
                                AttLib = ParagraphAttrHelper.setTint(SheetList, AttRow, AttLib, style);
                                AttLib = ParagraphAttrHelper.setOpacity(SheetList, AttRow, AttLib, color);
                                AttLib = ParagraphAttrHelper.setShift(SheetList, AttRow, AttLib, Radius);
                            } else {
                                AttLib = ParagraphAttrHelper.setExtent(SheetList, AttRow, AttLib, 1);
                                AttLib = ParagraphAttrHelper.setMaxLevel(SheetList, AttRow, AttLib, Radius);
                            }
                            shape.setShineAttLib(AttLib);
                        }
                    }
                }
            }

        }
    }

    private boolean isNoteObject(Element e) {
        // Only flag 1 looks for a note marker. For any other flag this always returns false.
        if (this.flag == 1) {
            List<?> content = e.content();
            if (content != null) {
                for (int j = 0, size = content.size(); j < size; j++) {
                    Object obj = content.get(j);
                    if (obj instanceof Element) {
                        Element dataElement = (Element) obj;
                        if ("ClientData".equalsIgnoreCase(dataElement.getName())) {
                            String note = dataElement.attributeValue("ObjectType", true);
                            if ("Note".equalsIgnoreCase(note)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads one shape element into activeObject, creating it unless reback is set, and returns
     * whether it was read as external. With reback, creation and geometry are skipped and the
     * current activeObject is restyled.
     */
    private boolean readShape(Element element, boolean pkgShape, boolean reback) {
        String value = element.attributeValue("id", true);
        String value1 = element.attributeValue("spid", true);
        int radius = -1;
        // objectID is -1 when no index can be parsed. Only non-negative IDs are recorded in
        // idNames.
        int objectID = parseIndexSuffix(value, value1);
        if (value != null && objectID > -1) {
            this.idNames.put(objectID, value);
        }
        addShapeName(value, value1);
        String path = null;

        boolean XMLexternal = false;

        if (!reback) {

            // This flag stays true once set, so later shapes read by this instance skip type
            // resolution.
            if (!needPromoteXmlIDFlag) {
                needPromoteXmlIDFlag = resolveShapeType(element.attributeValue("type", true), element.attributeValue("spt", true));
            }

            // With no filled attribute under flag 1 or 2, pictures (75) and line shapes get
            // auto_ON set to "f".
            if (element.attributeValue("filled", true) == null && (this.flag == 2 || flag == 1)) {
                if ((this.shapeType == 75 || FcShapeLayout.isLineShapeType(shapeType))) {
                    this.auto_ON = "f";
                }
            }

            if (this.shapeType != 0 && needPromoteXmlIDFlag) {
                // Type 100 with image data and no type attribute is read as a picture.
                if (shapeType == 100 && element.attributeValue("type", true) == null && HtmlUtils.findChildNode(element, "IMAGEDATA") != null) {
                    this.shapeType = 75;
                } else if (shapeType == 100 && !"true".equalsIgnoreCase(element.attributeValue("PATH", true))) {
                    path = element.attributeValue("PATH", true);
                    // This one path value is swapped for the alternative spelling before it is set
                    // on the shape.
                    if ("m,l,21600r21600,l21600,xm@0@0l@0@2@1@2@1@0xe".equalsIgnoreCase(path)) {
                        path = "m0,0l0,21600,21600,21600,21600,0xm@1@0l@1@2@0@2@0@0xe";
                    }
                    int r = 1, of = 100;
                    this.activeObject = new SolidObject(doors, r, of, null, null);
                    this.activeObject.setFCReadFlag(true);
                    BaseShape s = this.activeObject.getShapeByPointer();
                    s.setISheet(this.doors);
                    s.setPathForFC(path);
                    String value2 = element.attributeValue("coordsize", true);
                    if (value2 != null) {
                        // An empty coordsize defaults to "1000,1000" only for the three paths
                        // listed. Any other path keeps the empty value.
                        if (value2.length() == 0) {
                            if (("m,l@0,0@0,1000,,1000xem,l1000,e".equalsIgnoreCase(path)
                                    || "m,l@0,0@0,1000,,1000nsxem,l1000,e".equalsIgnoreCase(path)
                                    || "m,wa@2,0@0@1@4,0@4@1l0@1xe".equalsIgnoreCase(path))) {
                                value2 = "1000,1000";
                            }
                        }
                        s.setCoordSizeForFC(value2);
                    }
                    String temp = element.attributeValue("coordorigin", true);
                    if (temp != null) {
                        s.setCoordOriginForFC(temp);
                    }
                    String adj = element.attributeValue("adj", true);
                    if (adj != null) {
                        s.setAdjForFC(adj);
                    }
                    Node formula = HtmlUtils.findChildNode(element, "FORMULAS");
                    if (formula != null) {
                        if (formula.getNodeType() == Node.ELEMENT_NODE) {
                            List<?> content = ((Element) formula).content();
                            if (content != null) {
                                int size = content.size();
                                // The array has one entry per content node, text included, so
                                // entries for nameless nodes stay null.
                                String[] formulas = new String[size];
                                Node item;
                                for (int i = 0; i < size; i++) {
                                    item = (Node) content.get(i);
                                    if (item.getName() != null) {
                                        formulas[i] = ((Element) item).attributeValue("eqn", true);
                                    }
                                }
                                s.setFormulaForFC(formulas, true);
                            }
                        }
                    }
                    String value3 = element.attributeValue("id", true);
                    String value4 = element.attributeValue("spid", true);
                    // The element's id becomes the name only when both id and spid are non-empty.
                    // Otherwise the fixed name "object" is used.
                    if (value3 != null && value3.length() > 0 && value4 != null && value4.length() > 0) {
                        this.activeObject.setName(value3);
                        this.activeObject.setIsDefaultName(false);
                        addShapeName(value3, value4);
                    } else {
                        this.activeObject.setName("object");
                        this.activeObject.setIsDefaultName(false);
                    }
                    formula = HtmlUtils.findChildNode(element, "handles");
                    if (formula != null) {
                        List<?> handles = ((Element) formula).content();
                        if (handles != null) {
                            Element h;
                            int size = handles.size();
                            String[] value5 = new String[size];
                            StringBuffer tmp = new StringBuffer();
                            for (int i = 0; i < size; i++) {
                                // The buffer is shared across handles, so it must be cleared
                                // before each one.
                                tmp.setLength(0);
                                h = (Element) handles.get(i);
                                value2 = h.attributeValue("position", true);
                                if (value2 != null) {
                                    // Each handle is written back as a markup string, and absent
                                    // attributes are left out.
                                    tmp.append("<v:h ");
                                    tmp.append("position=\"");
                                    tmp.append(value2);
                                    tmp.append("\"").append(' ');
                                }
                                value2 = h.attributeValue("XRANGE", true);
                                if (value2 != null) {
                                    tmp.append("xrange=\"");
                                    tmp.append(value2);
                                    tmp.append("\"").append(' ');
                                }
                                value2 = h.attributeValue("YRANGE", true);
                                if (value2 != null) {
                                    tmp.append("yrange=\"");
                                    tmp.append(value2);
                                    tmp.append("\"").append(' ');
                                }
                                value2 = h.attributeValue("POLAR", true);
                                if (value2 != null) {
                                    tmp.append("polar=\"");
                                    tmp.append(value2);
                                    tmp.append("\"").append(' ');
                                }
                                value2 = h.attributeValue("RADIUSRANGE", true);
                                if (value2 != null) {
                                    tmp.append("radiusrange=\"");
                                    tmp.append(value2);
                                    tmp.append("\"").append(' ');
                                }
                                tmp.append("\"").append('/').append('>');
                                value5[i] = tmp.toString();
                            }
                            s.setHandlerForFC(value5, true);
                        }
                    }
                    Element ph = (Element) HtmlUtils.findChildNode(element, "path");
                    if (ph != null) {
                        String temp1 = ph.attributeValue("connectlocs", true);
                        // A connectlocs value of "true" is not treated as location data.
                        if (temp1 != null && !"true".equalsIgnoreCase(temp1)) {
                            s.setPathElementForFC(4, temp1);
                        }

                        temp = ph.attributeValue("limo", true);
                        // The presence of limo alone turns it on, and its value is not read.
                        if (temp != null) {
                            s.setLimo(true);
                        }
                        temp1 = ph.attributeValue("connectangles", true);
                        if (temp1 != null) {
                            s.setPathElementForFC(5, temp1);
                        }
                        temp1 = ph.attributeValue("textboxrect", true);
                        if (temp1 != null) {
                            s.setPathElementForFC(3, temp1);
                        }
                    }
                }
            } else if (!"SHAPETYPE".equalsIgnoreCase(element.getName())) {
                // Path parse errors are logged and the shape is still read.
                try {
                    String path1 = element.attributeValue("path", true);
                    parsePathData(path1, ',', false);
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
            }

            boolean NoteExcel = isNoteObject(element);

            if (NoteExcel) {
                // Note objects get category 10, and type 202 is read as type 1.
                radius = 10;
                if (shapeType == 202) {
                    shapeType = 1;
                }
            } else {
                radius = FcShapeLayout.shapeCategory(shapeType, this.baseDistance);
            }


            if (this.flag == 2 && this.shapeType != 0) {
                XMLexternal = readShapeObject(element, radius, this.shapeType, objectID);
                // Type 201 with image data and no object built falls back to a picture with
                // category 0.
                if (this.shapeType == 201 && this.activeObject == null) {
                    if (HtmlUtils.findChildNode(element, "IMAGEDATA") != null) {
                        this.shapeType = 75;
                        radius = 0;
                    }
                }
            }

            if (radius == 2) {
                // The WordArt type is shapeType minus 135, so 136 maps to 1. Types 154, 155, 174
                // and 175 are the exceptions, mapped explicitly below.
                int type = shapeType - 135;
                if (shapeType == 154) {
                    type = 39;
                } else if (shapeType == 155) {
                    type = 40;
                } else if (shapeType == 174) {
                    type = 19;
                } else if (shapeType == 175) {
                    type = 20;
                }
                this.activeObject = new SolidObject(doors, radius, new WordArt(null, this.doors, type), null, null);
                this.activeObject.setFCReadFlag(true);
            } else if (this.activeObject == null) {
                if (radius == 7) {
                    int MODEL = 13;
                    // The text model depends on the flag: 14 for flag 2, 12 for flag 1, and 13
                    // otherwise.
                    if (this.flag == 2) {
                        MODEL = 14;
                    } else if (this.flag == 1) {
                        MODEL = 12;
                    }
                    this.activeObject = new SolidObject(doors, new TextObject(doors, MODEL), shapeType, null, null);
                    this.activeObject.setObjectType(radius);
                    this.activeObject.setFCReadFlag(true);
                } else {
                    if (this.shapeType == 201 || this.shapeType == -1 || shapeType == 100) {
                        if (HtmlUtils.findChildNode(element, "IMAGEDATA") != null) {
                            this.shapeType = 75;
                            radius = 0;
                        }
                    }
                    Object[] bs = null;
                    HashMap oleLibs = dataPool.oleEntries;
                    if (oleLibs != null) {
                        // OLE entries are keyed by the object ID as a decimal string. Slot 0 holds
                        // the metafile path and slot 1 an Integer display type, and a hit switches
                        // the category to 17.
                        bs = (Object[]) oleLibs.get(Integer.toString(objectID));
                        if (bs != null) {
                            radius = 17;
                        }
                    }
                    // An unresolved type of -1 is built as type 1.
                    if (this.shapeType == -1) {
                        this.shapeType = 1;
                    }
                    this.activeObject = new SolidObject(doors, radius, shapeType, null, null);
                    this.activeObject.setFCReadFlag(true);
                    if (radius == 17) {
                        OleObject ole = (OleObject) this.activeObject.getDataByPointer();
                        ole.setMetaFilePath((String) bs[0]);
                        ole.setDisType((Integer) bs[1]);
                    }
                }
            }
        }

        if (this.activeObject != null) {
            this.activeObject.setFcNeedBool(true);
            this.activeObject.setFirstPaint(true);
            if (this.flag == 1) {
                this.activeObject.setIsDefaultName(true);
            }
        }

        if (objectID != -1) {
            this.activeObject.setObjectID(objectID);
        }
        if (!XMLexternal) {
            applyAttLibs(activeObject, this.btList);
        }

        FcShapeLayout.applyDefaultStyle(this.activeObject);

        applyDecodedName(element.attributeValue("id", true), element.attributeValue("spid", true), activeObject);

        // The external result survives only when baseDistance is 5 or 6.
        if (this.baseDistance != 5 && this.baseDistance != 6) {
            XMLexternal = false;
        }
        String stroked = element.attributeValue("stroked", true);

        // Stroke settings apply when the shape is not external or when stroked is explicitly "t".
        if (!XMLexternal || "t".equalsIgnoreCase(stroked)) {
            SharedAttrLib SheetLib = btList.getSharedAttrLib();
            int att_P1 = this.activeObject.getFillAttRow(),
                    att_L1 = this.activeObject.getLineOtherLib();
            boolean result = true;

            if (shapeType == 75) {
                if (this.pendingElements != null) {
                    String s1 = element.attributeValue("type", true);
                    if (s1 != null && s1.startsWith("#")) {
                        s1 = s1.substring(1);
                        Element el = this.pendingElements.get(s1);
                        if (el != null) {
                            if ("f".equalsIgnoreCase(el.attributeValue("stroked", true))) {
                                result = false;
                            }
                        }
                    }
                }
                // For pictures, the outcome depends only on stroked being "t".
                result = "t".equalsIgnoreCase(stroked);
            } else {
                // A type 1 shape with baseDistance 7, no filled attribute and placeholder type 12
                // gets no stroke.
                if (this.shapeType == 1 && this.baseDistance == 7 && element.attributeValue("filled", true) == null && this.activeObject.getPlaceHolderType() == 12) {
                    result = false;
                } else {
                    // Other shapes are stroked unless stroked is exactly "f", compared
                    // case-sensitively.
                    result = !"f".equals(stroked);
                }
            }
            if (result) {
                String llq = element.attributeValue("strokecolor", true);
                Color strokedcolor = HtmlUtils.parseColor(llq);
                if (strokedcolor == null) {
                    strokedcolor = Color.BLACK;
                }
                // External shapes keep their existing line colour unless strokecolor is given, so
                // the black default applies only to the other cases.
                if (!XMLexternal || llq != null) {
                    att_L1 = FillPaintKit.setFillColor(SheetLib, att_P1, att_L1, strokedcolor);
                }
                llq = element.attributeValue("strokeweight", true);
                if (llq != null) {
                    this.activeObject.setLineAttLib(BorderAttrHelper.setRadius(SheetLib, this.activeObject.getLineAttRow(),
                            this.activeObject.getLineAttLib(), HtmlUtils.parseCssLength(llq)));
                }
                att_L1 = FillPaintKit.setFlagInt(SheetLib, att_P1, att_L1, true);
            } else {
                att_L1 = FillPaintKit.setFlagInt(SheetLib, att_P1, att_L1, false);
            }
            this.activeObject.setLineOtherLib(att_L1);

        }

        int[] arrows = applyStyle(element, false, null, pkgShape, reback, XMLexternal);

        if (this.shapeType == 19) {
            String coordsize = element.attributeValue("coordsize", true);
            float[] coordsizes = HtmlUtils.parseFloatListBy(coordsize, ',');
            if (coordsizes == null) {
                // A missing or unparsable coordsize falls back to 21600 by 21600.
                coordsizes = new float[]{21600, 21600};
            }
            path = element.attributeValue("path", true);
            if (pkgShape || flag != 1) {
                applyArcGeometry(element, path, coordsizes);
            } else {
                // Arc data kept by object ID: path points, coordinate size, flips and two scaled values
                int[] os = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0};
                // Slots 0..7 take path values 0..7, and slots 8 and 9 take values 16 and 17.
                // Without parsed data the slots stay -1.
                int[] os1 = parsePathData(path, ',', true);
                if (os1 != null) {
                    os[0] = os1[0];
                    os[1] = os1[1];
                    os[2] = os1[2];
                    os[3] = os1[3];
                    os[4] = os1[4];
                    os[5] = os1[5];
                    os[6] = os1[6];
                    os[7] = os1[7];
                    os[8] = os1[16];
                    os[9] = os1[17];
                }
                // The coordinate size is truncated to int.
                os[10] = (int) coordsizes[0];
                os[11] = (int) coordsizes[1];
                os[12] = flipHorizontal ? 1 : 0;
                os[13] = flipVertical ? 1 : 0;
                // spc and baseSize are stored as int thousandths, so 1.5 is kept as 1500.
                os[14] = (int) (spc * 1000);
                os[15] = (int) (baseSize * 1000);
                // The map is created on first use, and a repeated object ID replaces the earlier
                // entry.
                if (dataPool.shapeLayout.arcData == null) {
                    dataPool.shapeLayout.arcData = new HashMap<Integer, int[]>();
                }
                dataPool.shapeLayout.arcData.put(activeObject.getObjectID(), os);
            }
        } else if (32 <= this.shapeType && 40 >= this.shapeType) {
            applyConnectorGeometry(pkgShape, arrows, this.shapeType);
        }

        return XMLexternal;
    }

    /**
     * Tag names are matched case-insensitively.
     */
    public static boolean isFormControl(String tagName) {
        return ("INPUT".equalsIgnoreCase(tagName) || "SELECT".equalsIgnoreCase(tagName)
                || "BUTTON".equalsIgnoreCase(tagName) || "OBJECT".equalsIgnoreCase(tagName)
                || "TEXTAREA".equalsIgnoreCase(tagName));
    }

    /**
     * key 0 updates the fill row and key 1 the line row, while any other key changes nothing. An
     * exception is logged and leaves the rows unset.
     */
    private void applyFillOrLine(Element element, SolidObject solidObject, int key, Relationships relations) {
        try {
            int index = -1;
            String name = element.getName();
            int att_P1 = solidObject.getFillAttRow(), att_Bl = -1, att_L1;
            if (key == 0) {
                att_Bl = solidObject.getFillAttLib();
                if ("gradFill".equals(name)) {
                    att_Bl = buildGradientFill(element, att_Bl);
                } else if ("blipFill".equals(name)) {
                    att_Bl = applyBlipFill(element, att_P1, att_Bl, relations);
                } else if ("pattFill".equalsIgnoreCase(name)) {
                    String attValue = element.attributeValue("prst");
                    Element element1 = (Element) HtmlUtils.findChildNode(element, "fgClr");
                    Color color = null, bColor = null;
                    int transparency = 0;
                    if (element1 != null) {
                        color = parseColor(element1);
                        transparency = getFrame().getTransparency();
                    }
                    element1 = (Element) HtmlUtils.findChildNode(element, "bgClr");
                    if (element1 != null) {
                        bColor = parseColor(element1);
                    }
                    index = PresetPatternMapper.indexInNameTable(attValue);
                    att_Bl = FillPaintKit.buildShadowFill(SheetList, att_P1, att_Bl, index, -1, color, -1, bColor, transparency);
                } else if ("solidFill".equalsIgnoreCase(name)) {
                    Color color = parseColor(element);
                    int transparency = getFrame().getTransparency();
                    att_Bl = FillPaintKit.buildSolidFill(SheetList, att_P1, att_Bl, false, -1, color, transparency);
                } else if ("noFill".equalsIgnoreCase(name)) {
                    att_Bl = FillPaintKit.setFlagInt(SheetList, att_P1, att_Bl, false);
                } else {
                    // An unrecognised fill element gives -1, which leaves the existing fill
                    // untouched.
                    att_Bl = -1;
                }
                if (att_Bl != -1) {
                    solidObject.setFillAttLib(att_Bl);
                }
            } else if (key == 1) {
                att_L1 = solidObject.getLineOtherLib();
                int att_F = -1;
                if ("gradFill".equals(name)) {
                    att_F = buildGradientFill(element, att_L1);
                } else if ("solidFill".equalsIgnoreCase(name)) {
                    Color color = parseColor(element);
                    int transparency = getFrame().getTransparency();
                    att_F = FillPaintKit.buildSolidFill(SheetList, att_P1, att_L1, false, -1, color, transparency);
                } else if ("noFill".equalsIgnoreCase(name)) {
                    att_F = FillPaintKit.setFlagInt(SheetList, att_P1, att_L1, false);
                }
                // Fill kinds other than gradient, solid or none leave the line untouched.
                if (att_F != -1) {
                    solidObject.setLineOtherLib(att_F);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }
}
