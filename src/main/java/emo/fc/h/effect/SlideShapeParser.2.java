package emo.fc.h.effect;

import app.editor.ShapeObject;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.doors.DoorsSheet;
import emo.fc.html.HtmlUtils;
import emo.fc.image.ImportContext;
import emo.graphics.objects.SolidObject;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.wp.model.WPDocument;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * Builds slide objects from DrawingML shape elements. Links, connector ends, imgFlag and pendingId
 * are held in fields and carry over between calls.
 */
public class SlideShapeParser {

    private boolean firstIndefinite;
    private String currentName;
    private int pendingId = -1;

    private BasicSlide slide;
    private ImportContext context;

    protected HashMap<Integer, Boolean> flagMap;

    protected HashMap<Integer, SolidObject> objectsById;
    private HashMap<String, SolidObject> shapesByName;
    public HashMap<Integer, Element> elementById;
    boolean loaded = false;
    protected HashMap<Integer, Element> elementsByKey;
    int rowStart = -1, rowEnd = -1;
    int colStart = 0, colEnd = 0;
    private SolidObject currentObject;
    Node clickLink = null; // hlinkClick
    Node hlinkHoverNode = null; // hlinkHover
    private String placeholderKey;
    private Vector<Element> fillEls;
    private Vector<Element> renderLater;
    private boolean imgFlag;
    private int placeholderType = -1;
    private WorkBook workBook;
    private Sheet sheet;
    private WPDocument document;
    private DoorsSheet docModel;

    private void parseShape(String shape, Element sp, int pictureType, float[] para, Object[] context, ShapeAttrBuilder deviceAttr) {
        int columnID = -1;
        boolean useBgFill = false;
        if ("sp".equalsIgnoreCase(shape)) {
            String useBgFillVal = sp.attributeValue("useBgFill");
            // True only when the attribute is "1", compared case-insensitively; absent or any
            // other value gives false. Only sp elements are checked.
            useBgFill = useBgFillVal != null && !useBgFillVal.equalsIgnoreCase("0") && useBgFillVal.equalsIgnoreCase("1");
        }

        List shapeAtrArray = sp.content();
        Node txBody = null;
        String alt = null;
        Node lineRef = null;
        String lockAspectRatio = null;
        String noGrouping = null;
        String noRotation = null;
        String noSelection = null;
        if (shapeAtrArray != null) {
            placeholderType = 0;
            int size = shapeAtrArray.size();
            for (int i = 0; i < size; i++) {
                Element shapeAtr;
                // Text, comment and other non-element children are skipped.
                if ((shapeAtrArray.get(i) == null || ((Node) shapeAtrArray.get(i)).getNodeType() == 1)) {
                    shapeAtr = (Element) shapeAtrArray.get(i);
                } else {
                    continue;
                }
                String tag = shapeAtr.getName();
                // Non-visual properties must come before spPr: the lock flags, columnID and alt
                // read in the else branch are used only when spPr is reached, so if spPr comes
                // first they are ignored for this shape.
                if (!"nvSpPr".equalsIgnoreCase(tag) && !"nvCxnSpPr".equalsIgnoreCase(tag)) {
                    if ("spPr".equalsIgnoreCase(tag)) {
                        Element showAtr = shapeAtr;
                        buildShape(showAtr, pictureType, para, columnID, sp, context, useBgFill, alt);
                        if (lockAspectRatio != null) {
                            // Only "1" and "0" are applied; any other value leaves the object's
                            // current setting.
                            if (lockAspectRatio.equalsIgnoreCase("1")) { //1 :true  0:false
                                this.currentObject.setLockRatio(1);
                            } else if (lockAspectRatio.equalsIgnoreCase("0")) {
                                this.currentObject.setLockRatio(0);
                            }
                        }

                        // The attribute is a prohibition, so "1" disables grouping.
                        if (noGrouping != null) {
                            if (noGrouping.equalsIgnoreCase("1")) {
                                this.currentObject.setCanGroup(false);
                            } else if (noGrouping.equalsIgnoreCase("0")) {
                                this.currentObject.setCanGroup(true);
                            }
                        }

                        if (noRotation != null) {
                            if (noRotation.equalsIgnoreCase("1")) {
                                this.currentObject.setCanRotate(false);
                            } else if (noRotation.equalsIgnoreCase("0")) {
                                this.currentObject.setCanRotate(true);
                            }
                        }

                        if (noSelection != null) {
                            if (noSelection.equalsIgnoreCase("1")) {
                                this.currentObject.setCanSelectInProtect(false);
                            } else if (noSelection.equalsIgnoreCase("0")) {
                                this.currentObject.setCanSelectInProtect(true);
                            }
                        }
                    } else if ("style".equalsIgnoreCase(tag)) {
                        lineRef = shapeAtr;
                    } else if ("txBody".equalsIgnoreCase(tag)) {
                        txBody = shapeAtr;
                    } else if ("extLst".equalsIgnoreCase(tag)) {
                        // extension list is ignored
                    }
                } else if (HtmlUtils.findChildNode(shapeAtr, "cNvPr") == null || HtmlUtils.findChildNode(shapeAtr, "cNvPr").getNodeType() == 1) {
                    Element tmpShapeNode = (Element) HtmlUtils.findChildNode(shapeAtr, "cNvPr");
                    String tmpId;
                    // columnID stays -1 when the id attribute is missing.
                    if ((tmpId = tmpShapeNode.attributeValue("id")) != null) {
                        columnID = NumberUtil2.parseInt(tmpId);
                    }

                    alt = tmpShapeNode.attributeValue("descr");
                    clickLink = HtmlUtils.findChildNode(tmpShapeNode, "hlinkClick");
                    hlinkHoverNode = HtmlUtils.findChildNode(tmpShapeNode, "hlinkHover");
                    // A non-element nvPr skips the rest of this element, so the lock and connector
                    // data below it are not read.
                    if (HtmlUtils.findChildNode(shapeAtr, "nvPr") != null && HtmlUtils.findChildNode(shapeAtr, "nvPr").getNodeType() != 1) {
                        continue;
                    }
                    Element nvPr = (Element) HtmlUtils.findChildNode(shapeAtr, "nvPr");
                    String tempId;

                    if (nvPr != null) {
                        if (HtmlUtils.findChildNode(nvPr, "ph") != null && HtmlUtils.findChildNode(nvPr, "ph").getNodeType() != 1) {
                            continue;
                        }

                        Element phNode = (Element) HtmlUtils.findChildNode(nvPr, "ph");
                        if (phNode != null) {
                            placeholderType = parsePlaceholderType(phNode);
                            // A ph without idx gives 0; an idx above 10 or one that cannot be
                            // parsed gives -1.
                            pendingId = 0;
                            if ((tempId = phNode.attributeValue("idx")) != null) {
                                pendingId = NumberUtil2.parseIntWithDefault(tempId, -1);
                                if (pendingId > 10) {
                                    pendingId = -1;
                                }
                            }
                        } else if (this.placeholderKey != null) {
                            this.placeholderKey = null;
                        }
                    }

                    if (HtmlUtils.findChildNode(shapeAtr, "cNvSpPr") != null && HtmlUtils.findChildNode(shapeAtr, "cNvSpPr").getNodeType() != 1) {
                        continue;
                    }

                    Element cNvSpPrNode = (Element) HtmlUtils.findChildNode(shapeAtr, "cNvSpPr");
                    if (cNvSpPrNode != null) {
                        if (HtmlUtils.findChildNode(cNvSpPrNode, "spLocks") != null && HtmlUtils.findChildNode(cNvSpPrNode, "spLocks").getNodeType() != 1) {
                            continue;
                        }

                        Element spLocksNode = (Element) HtmlUtils.findChildNode(cNvSpPrNode, "spLocks");
                        if (spLocksNode != null) {
                            lockAspectRatio = spLocksNode.attributeValue("noChangeAspect");
                            noGrouping = spLocksNode.attributeValue("noGrp");
                            noRotation = spLocksNode.attributeValue("noRot");
                            noSelection = spLocksNode.attributeValue("noSelect");
                        }
                    }

                    if (HtmlUtils.findChildNode(shapeAtr, "cNvCxnSpPr") != null && HtmlUtils.findChildNode(shapeAtr, "cNvCxnSpPr").getNodeType() != 1) {
                        continue;
                    }

                    Element stCxnNode;
                    Element cNvCxnSpPrNode = (Element) HtmlUtils.findChildNode(shapeAtr, "cNvCxnSpPr");
                    // The connection id goes into rowStart and rowEnd, and the site index into
                    // colStart and colEnd. An unparseable value gives -1, and a missing stCxn or
                    // endCxn leaves the earlier values.
                    if (cNvCxnSpPrNode != null && (HtmlUtils.findChildNode(cNvCxnSpPrNode, "stCxn") == null || HtmlUtils.findChildNode(cNvCxnSpPrNode, "stCxn").getNodeType() == 1)) {
                        if ((stCxnNode = (Element) HtmlUtils.findChildNode(cNvCxnSpPrNode, "stCxn")) != null) {
                            this.rowStart = NumberUtil2.parseIntWithDefault(stCxnNode.attributeValue("id"), -1);
                            this.colStart = NumberUtil2.parseIntWithDefault(stCxnNode.attributeValue("idx"), -1);
                        }

                        if ((HtmlUtils.findChildNode(cNvCxnSpPrNode, "endCxn") == null || HtmlUtils.findChildNode(cNvCxnSpPrNode, "endCxn").getNodeType() == 1) && (stCxnNode = (Element) HtmlUtils.findChildNode(cNvCxnSpPrNode, "endCxn")) != null) {
                            this.rowEnd = NumberUtil2.parseIntWithDefault(stCxnNode.attributeValue("id"), -1);
                            this.colEnd = NumberUtil2.parseIntWithDefault(stCxnNode.attributeValue("idx"), -1);
                        }
                    }
                }
            }


            ShapeObject transShow;
            // Post-processing runs only when buildShape left an object in currentObject.
            if (this.currentObject != null) {
                if (alt != null && alt.length() > 0) {
                    SolidObject objectWrap = this.currentObject;
                    if (objectWrap != null) {
                        objectWrap.setAlternativeText(alt);
                    }
                }

                this.applyActionLinks(this.currentObject, this.clickLink, this.hlinkHoverNode);

                {
                    // Types 3 and 4 become cell objects instead of being added to the slide. The
                    // id returned by setCellObject serves as both column number and object ID, so
                    // every map key set below uses it.
                    if (pictureType == 3 || pictureType == 4) {
                        // registered as a cell object instead of being added to the slide
                        this.currentObject.setParent(this.slide);
                        this.currentObject.setApplicationType(2);
                        int type = this.docModel.setCellObject(49, this.currentObject);
                        this.currentObject.setColumnNumber(type);
                        this.currentObject.setObjectID(type);
                    } else {
                        this.slide.addObject(this.currentObject);
                    }
                }

                transShow = null;
                // The text body and the pending imgFlag are keyed by the created text shape's
                // column number when deviceAttr makes one, otherwise by the object's. imgFlag is
                // reset so it applies to one text body only.
                if (txBody != null && txBody.getNodeType() == 1) {
                    if (deviceAttr != null) {
                        transShow = deviceAttr.createShape(sp, docModel, this.context);
                        if (transShow != null) {
                            this.slide.addObject(transShow);
                            ((HashMap) this.elementsByKey).put(transShow.getColumnNumber(), txBody);
                            this.flagMap.put(transShow.getColumnNumber(), this.imgFlag);
                            this.imgFlag = false;
                        }
                    } else {
                        ((HashMap) this.elementsByKey).put(this.currentObject.getColumnNumber(), txBody);
                        this.flagMap.put(this.currentObject.getColumnNumber(), this.imgFlag);
                        this.imgFlag = false;
                    }
                }

                if (lineRef != null && lineRef.getNodeType() == 1) {
                    ((HashMap) this.elementById).put(transShow != null ? transShow.getColumnNumber() : this.currentObject.getColumnNumber(), lineRef);
                }
                // This also covers a deviceAttr whose createShape returned null, which the branch
                // above leaves unregistered. In that case the text body goes under the object's
                // own key.
                if (txBody != null && txBody.getNodeType() == 1 && transShow == null) {
                    ((HashMap) this.elementsByKey).put(this.currentObject.getColumnNumber(), txBody);
                    this.flagMap.put(this.currentObject.getColumnNumber(), this.imgFlag);
                    this.imgFlag = false;
                }

                // With a created text shape, the style is stored under both keys, the text shape's
                // and the object's; without one, both writes use the same key.
                if (lineRef != null && lineRef.getNodeType() == 1) {
                    ((HashMap) this.elementById).put(this.currentObject.getColumnNumber(), lineRef);
                }
            }
        }

        // The placeholder type is applied only when nvPr held a ph that yielded a non-zero type.
        if (this.currentObject != null && placeholderType != 0) {
            applyPlaceHolderType();
        }
        // The key is the cNvPr id, or -1 when it is missing; a repeated id replaces the earlier
        // entry. The stored value is null when no object was built.
        this.objectsById.put(columnID, this.currentObject);
    }



    /**
     * Reads the x and y of a scale emphasis into a direction, a preset size index and a custom
     * factor.
     */
    private void parseEmphScale(Node emphNode, AnimationInfo animation) {
        Element scale = (Element) emphNode;
        String str1 = scale.attributeValue("x");
        String str2 = scale.attributeValue("y");
        // default = 150 000, reduced to hundredths of a percent
        int scaleX = Math.round(NumberUtil2.parseIntWithDefault(str1, 150000) / 10.0F);
        int scaleY = Math.round(NumberUtil2.parseIntWithDefault(str2, 150000) / 10.0F);

        // A value of 10000 means 100%, an unchanged axis. Unchanged y gives direction 0; unchanged
        // x gives direction 1, and scaleX takes scaleY so the size lookup uses the changed axis.
        // Both changed gives 2 and uses x.
        if (scaleY == 10000) {
            animation.setEmphScaleDirect(0);
        } else if (scaleX == 10000) {
            animation.setEmphScaleDirect(1);
            scaleX = scaleY;
        } else {
            animation.setEmphScaleDirect(2);
        }

        // Only these four sizes have a preset index; any other value gets -1 and relies on the
        // custom size below.
        if (scaleX == 2500) { //25%
            animation.setEmphScaleSize(0);
        } else if (scaleX == 5000) { //50%
            animation.setEmphScaleSize(1);
        } else if (scaleX == 15000) { //150%
            animation.setEmphScaleSize(2);
        } else if (scaleX == 40000) { //400%
            animation.setEmphScaleSize(3);
        } else {
            animation.setEmphScaleSize(-1);
        }

        // Rounded to hundredths of a percent, then turned into a factor. For example, 15000
        // becomes 150.00 and then 1.5, and 3333 becomes 33.33 and then 0.3333.
        BigDecimal bd = new BigDecimal(scaleX / 100.0F);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        animation.setEmphScaleCustomSize(bd.floatValue() / 100.0F);
    }

    /**
     * Maps the cTn dur of an animation node to a speed preset or a play time, depending on effect
     * type and index.
     */
    private void parseAnimSpeed(Node node, AnimationInfo ani) {
        Node cTn = HtmlUtils.findChildNode(node, "cTn");
        if (cTn != null && cTn.getNodeType() == 1) {
            String str = ((Element) cTn).attributeValue("dur"); //Length of time of animation.
            if (HtmlUtils.isNotEmpty(str)) {
                currentName = str;
                // Only the first indefinite duration after firstIndefinite is set gets speed 5;
                // all later ones get 6.
                if ("indefinite".equalsIgnoreCase(str)) {
                    if (firstIndefinite) {
                        ani.setSpeed(5);
                        firstIndefinite = false;
                    } else {
                        ani.setSpeed(6);
                    }
                    return;
                }
                // The dur value is whole milliseconds, so "500" gives 0.5 s; an unparseable value
                // gives -1, which is -0.001 s and matches no preset. Exact float comparison works
                // because float division is correctly rounded: 2733 / 1000 yields the same float
                // as the literal 2.733f.
                float time = (float) NumberUtil2.parseIntWithDefault(str, -1) / 1000;  //millisecond
                int effectType = ani.getEffectType();
                int TranIndex = ani.getEffectIndex();
                // Each branch returns, even when no preset matches. Apart from indexes 42 and the
                // effect type 1 group, an unmatched duration leaves speed and play time unchanged.
                if (effectType == 0 && TranIndex == 34)
                {
                    if (time == 0.5f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 0.3f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 0.2f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.1f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.05f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }
                if (effectType == 0 && TranIndex == 35)
                {
                    if (time == 4.555f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 2.733f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 1.822f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.911f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.456f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }
                if (effectType == 0 && TranIndex == 36)
                {
                    if (time == 1.925f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 1.155f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 0.77f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.385f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.193f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }
                if (effectType == 0 && TranIndex == 42)
                {
                    if (time == 2.275f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 1.365f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 0.91f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.455f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.228f) {
                        ani.setSpeed(4);  //4 极快
                    } else {
                        ani.setSpeed(-1);
                        // Durations without a preset keep a play time scaled by 2.2 and truncated
                        // to hundredths: 3 s gives 660, which becomes 6.6.
                        ani.setPlayTime((int) (time * 220) / 100f);
                    }
                    return;
                }
                if (effectType == 0 && (TranIndex == 37 || TranIndex == 43))
                {
                    if (time == 2.5f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 1.5f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 1.0f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.5f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.25f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }
                if (effectType == 1 && (TranIndex == 13 || TranIndex == 14 || TranIndex == 24 || TranIndex == 25 || TranIndex == 27))
                {
                    if (time == 2.5f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 1.5f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 1.0f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.5f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.25f) {
                        ani.setSpeed(4);  //4 极快
                    } else {
                        ani.setSpeed(-1);
                        // Durations without a preset keep a doubled play time, so 0.75 s gives
                        // 1.5.
                        ani.setPlayTime(time * 2.0f);
                    }
                    return;
                }
                if (effectType == 1 && TranIndex == 23)
                {
                    if (time == 0.5f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 0.3f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 0.2f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.1f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.05f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }
                if (effectType == 1 && TranIndex == 26)
                {
                    if (time == 4.75f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 2.85f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 1.9f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.95f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.475f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }
                if (effectType == 2 && TranIndex == 34)
                {
                    if (time == 3.0f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 1.8f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 1.2f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.6f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.3f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }
                // The fastest step is 0.455 s here but 0.456 s for effect type 0, so these two
                // branches cannot be merged.
                if (effectType == 2 && TranIndex == 35)
                {
                    if (time == 4.555f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 2.733f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 1.822f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.911f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.455f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }
                if (effectType == 2 && TranIndex == 36)
                {
                    if (time == 1.925f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 1.155f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 0.77f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.385f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.193f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }
                if ((effectType == 0 || effectType == 2) && TranIndex == 38)
                {
                    if (time == 4.0f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 2.4f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 1.6f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.8f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.4f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }

                if (effectType == 2 && TranIndex == 43)
                {
                    if (time == 2.5f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 1.5f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 1.0f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.5f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.25f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }

                // Every effect that reaches this point keeps its duration as play time. Only 5, 3,
                // 2, 1 and 0.5 s map to speeds 0 to 4, slow to fastest.
                ani.setPlayTime(time);
                int speedId = -1;
                if (time == 5.0f) {
                    speedId = 0;
                } else if (time == 3.0f) {
                    speedId = 1;
                } else if (time == 2.0f) {
                    speedId = 2;
                } else if (time == 1.0f) {
                    speedId = 3;
                } else if (time == 0.5) {
                    speedId = 4;
                } else {                  // user defined duration
                    speedId = -1;
                }
                ani.setSpeed(speedId);
            }
        }
    }

    /**
     * Copies bodyPr anchor, text direction and margins into the cell attributes.
     */
    private void parseBodyAttrs(Element bodyPr, DCellAttr cellAttr, int row, int col) {
        String textAnchorValue = bodyPr.attributeValue("anchor");
        String horCtrStr = bodyPr.attributeValue("anchorCtr");

        if ("ctr".equalsIgnoreCase(textAnchorValue)) {
            if ("1".equalsIgnoreCase(horCtrStr)) {
                cellAttr.hasHorAlign = true;
                // Centering sets both the alignment flag and context.horizontalCentered. Without
                // it only horAlign is set to 0 and hasHorAlign is left as it was.
                cellAttr.horAlign = 2;
                context.horizontalCentered = true;
            } else {
                //horCtr is 0
                cellAttr.horAlign = 0;
            }
            cellAttr.hasVerAlign = true;
            cellAttr.verAlign = 1;
        } else if ("b".equalsIgnoreCase(textAnchorValue)) {
            if ("1".equalsIgnoreCase(horCtrStr)) {
                cellAttr.hasHorAlign = true;
                cellAttr.horAlign = 2;
                context.horizontalCentered = true;
            } else {
                //horCtr is 0
                cellAttr.horAlign = 0;
            }
            cellAttr.hasVerAlign = true;
            cellAttr.verAlign = 2;
        } else {
            //text anchor is under top
            if ("1".equalsIgnoreCase(horCtrStr)) {
                cellAttr.hasHorAlign = true;
                cellAttr.horAlign = 2;
                context.horizontalCentered = true;
            } else {
                //horCtr is 0
                cellAttr.horAlign = 0;
            }
            // A top or missing anchor leaves hasVerAlign as it was.
            cellAttr.verAlign = 0;
        }

        String valignValue = bodyPr.attributeValue("vert");
        // The direction flag is always set, so a missing or unknown vert value becomes 0.
        cellAttr.hasTextDirection = true;
        if ("eaVert".equalsIgnoreCase(valignValue)) {
            cellAttr.textDirection = 1;
        } else if ("horz".equalsIgnoreCase(valignValue)) {
            cellAttr.textDirection = 0;
        } else if ("vert".equalsIgnoreCase(valignValue)) {
            cellAttr.textDirection = 3;
        } else if ("vert270".equalsIgnoreCase(valignValue)) {
            cellAttr.textDirection = 2;
        } else if ("wordArtVertRtl".equalsIgnoreCase(valignValue) || "wordArtVert".equalsIgnoreCase(valignValue)) {
            cellAttr.textDirection = 5;
        } else {
            cellAttr.textDirection = 0;
        }
        sheet.setExtAttrIndex(row, col, 16267, 0);

        cellAttr.hasTopIndent = true;
        // Margins are in EMU, at 12700 per point, and are stored in thousandths of a point with
        // truncation. For example, 91440 EMU gives 7200. A missing attribute gives 0.
        cellAttr.topIndent = (int) (NumberUtil2.parseIntWithDefault(bodyPr.attributeValue("marT"), 0) * 1000f / 12700f);
        cellAttr.hasLeftIndent = true;
        cellAttr.leftIndent = (int) (NumberUtil2.parseIntWithDefault(bodyPr.attributeValue("marL"), 0) * 1000f / 12700f);
        cellAttr.hasBottomIndent = true;
        cellAttr.bottomIndent = (int) (NumberUtil2.parseIntWithDefault(bodyPr.attributeValue("marB"), 0) * 1000f / 12700f);
        cellAttr.hasRightIndent = true;
        cellAttr.rightIndent = (int) (NumberUtil2.parseIntWithDefault(bodyPr.attributeValue("marR"), 0) * 1000f / 12700f);
    }
}
