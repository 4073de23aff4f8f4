package emo.fc.html;

import app.editor.ShapeObject;
import com.android.java.awt.Color;
import emo.commonkit.FillPaintKit;
import emo.commonkit.image.ImageKit;
import emo.commonkit.number.NumberUtil2;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.f.animation.SlideUtils;
import emo.fc.image.Relationships;
import emo.fc.h.animation.ShapeComposer;
import emo.fc.h.effect.PresetPatternMapper;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeManager;
import emo.fc.util.PathKit;
import emo.graphics.ShapeFactory;
import emo.graphics.objects.SolidObject;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import java.io.FileInputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import org.xml.sax.InputSource;
import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.dom4j.io.ESAXReader;

public class TagRegistry {
    private float baseSize;
    private boolean enabledFlag;
    protected ArrayList<Element> elements;
    protected HashMap<String, ShapeObject> shapesById;
    protected Hashtable<String, ShapeObject> entryTable;

    protected Hashtable<Integer, String> idNames;
    private boolean inGroup;
    public byte docType;
    private String basePath;
    private byte fillType;
    private SharedAttrLib attLib;
    private ShapeComposer animationBuilder;
    private BasicSlide slide;
    private DrawingTextReader pathReader;
    private SourceContext context2;

    private boolean flagged;
    private AnimationItem animation;
    private int shapeType = -1;
    private int cellIndex = -1;
    private int beginTime = -1;
    private SlideXmlReader context;
    private ShapeManager shape;

    private DoorsSheet document3;

    /**
     * Reads one shape or picture element into obj: hyperlinks, geometry, text, transform, style,
     * effects, line and fill. A null obj leaves the element unread.
     */
    private void parseShape(Element shapeEl, SolidObject obj, Relationships rels) {
        if (obj == null) {
            return;
        }

        Element nvSpPr = shapeEl.element("nvSpPr");
        int typeId = -1;
        if (nvSpPr != null) {
            Element cNvPr = nvSpPr.element("cNvPr");
            if (cNvPr != null) {
                Element hlinkClick = cNvPr.element("hlinkClick");
                if (hlinkClick != null) {
                    // Click links go in with kind 0 under flag true, and hover links with kind 1
                    // under flag false.
                    setActionInfo(true, createActionInfo(hlinkClick, 0, rels));
                }

                Element hlinkHover = cNvPr.element("hlinkHover");
                if (hlinkHover != null) {
                    setActionInfo(false, createActionInfo(hlinkHover, 1, rels));
                }
            }
        }

        boolean isPic = shapeEl.getName().equals("pic");
        boolean useBgFill = false;
        if (!isPic) {
            String flag = shapeEl.attributeValue("useBgFill");
            // Only the value "1", in any case, turns on the background fill. A missing or other
            // value keeps the shape's own fill.
            if (flag != null && !flag.equalsIgnoreCase("0") && flag.equalsIgnoreCase("1")) {
                useBgFill = true;
            }
        }

        Element spPr = shapeEl.element("spPr");
        if (spPr != null) {
            Element xfrmEl = spPr.element("xfrm");
            Element geomEl;
            int[] params = null;
            boolean isCallout = false;
            boolean isConnectorLike = false;
            boolean plainAdjust = false;
            if (!isPic) {
                geomEl = spPr.element("prstGeom");
                if (geomEl != null) {
                    String shapeKey = geomEl.attributeValue("prst");
                    // typeId stays -1 for a preset name the mapper does not know. The shape
                    // pointer is then kept, but the object and shape types are still set.
                    typeId = PresetPatternMapper.lookupTagId(shapeKey);
                    int fixedType = FcShapeLayout.shapeCategory(typeId, 29);
                    if (typeId != -1) {
                        obj.setShapeByPointer(ShapeFactory.createShape(typeId));
                    }
                    obj.setObjectType(fixedType);
                    obj.setShapeType(typeId);
                    // preset ranges whose adjust values are read without the shape size
                    if (typeId >= 32 && typeId <= 40) {
                        isConnectorLike = true;
                    } else if ((typeId >= 61 && typeId <= 63) || typeId == 106) {
                        plainAdjust = true;
                    } else if (typeId >= 41 && typeId <= 52) {
                        isCallout = true;
                    }

                    Element avLst = geomEl.element("avLst");
                    if (avLst != null) {
                        // These preset ranges read their adjust values without the shape size. All
                        // others get the cx/cy extent, which is -1 when xfrm or ext is absent and
                        // 0 when an attribute does not parse.
                        if (plainAdjust || isCallout) {
                            params = PresetPatternMapper.readAdjustments(obj, avLst);
                        } else {
                            int wHtml = -1;
                            int hHtml = -1;
                            if (xfrmEl != null) {
                                Element extEl = xfrmEl.element("ext");
                                if (extEl != null) {
                                    wHtml = NumberUtil2.parseIntOr(extEl.attributeValue("cx"), 0);
                                    hHtml = NumberUtil2.parseIntOr(extEl.attributeValue("cy"), 0);
                                }
                            }
                            params = PresetPatternMapper.parseAdjustValues(obj, avLst, wHtml, hHtml);
                        }
                    }
                }

                Element txBody = shapeEl.element("txBody");
                // Text is read only when the shape type is nonzero and the object type is not 2.
                if (txBody != null && obj.getShapeType() != 0 && obj.getObjectType() != 2) {
                    // The composer and reader are made once and reused for later shapes.
                    if (animationBuilder == null) {
                        animationBuilder = new ShapeComposer(context.document, context.cellStore, 29);
                    }
                    if (pathReader == null) {
                        pathReader = new DrawingTextReader(29, this, context.cellStore, context.document, animationBuilder);
                    }
                    animationBuilder.setSlide(slide);
                    int phType = obj.getPlaceHolderType();
                    // Placeholder types 13, 15 and 17 start their rows at the image count rather
                    // than the cell row. The end rows are written back into context, so the next
                    // shape continues after this one.
                    boolean phMode = phType == 13 || phType == 15 || phType == 17;
                    animationBuilder.setRowRange(phMode ? this.context.imageCount : this.context.cellRow, this.context.animRow);
                    pathReader.readTextBody(obj, txBody, null, rels, false, false, this.slide.getModelType());
                    this.context.cellRow = animationBuilder.getParaRow();
                    this.context.animRow = animationBuilder.getEndRow();
                }

                Element custGeom = spPr.element("custGeom");
                if (custGeom != null) {
                    applyCustomGeometry(custGeom, obj, xfrmEl);
                    // Custom geometry resets typeId to 0, so the arc data below is not set up for
                    // such a shape.
                    typeId = 0;
                }
            } else {
                geomEl = null;
            }

            // The transform goes on before the callout and connector adjustments, which run on the
            // transformed shape.
            applyTransform(xfrmEl, obj);
            if (isCallout) {
                applyCalloutAdjust(typeId, obj, params);
            }
            if (isConnectorLike) {
                applyConnectorGeometry(false, params, typeId);
            }
            if (typeId == 19) {
                PresetPatternMapper.initArcData(geomEl, obj);
            }

            this.attLib = obj.getShareAttLib();
            // The shape manager gets this object's attribute lib before style refs, effects, line
            // and fill are applied.
            this.shape.setAttLib(this.attLib);
            applyStyleRefs(shapeEl, obj);

            Element effList = spPr.element("effectLst");
            if (effList != null) {
                applyEffects(effList, obj, null, -1);
                // Only docType 2 with a shadow in the effect list sets flagged.
                if (this.docType == 2 && hasShadow(effList, obj)) {
                    flagged = true;
                }
            }

            Element ln = spPr.element("ln");
            if (ln != null) {
                applyLineStyle(ln, obj, null, -1);
            }

            if (useBgFill) {
                // The background fill only sets a flag on the fill attributes. Fill child elements
                // are then not read.
                obj.setFillAttLib(FillPaintKit.setFlagBoolean(obj.getShareAttLib(), obj.getFillAttRow(), obj.getFillAttLib(), true));
            } else {
                applyFillChild(spPr, obj, 0, rels);
            }
            if (isPic) {
                applyBlipFill(shapeEl, rels);
            }
        }
    }

    /**
     * Returns the number between the first '[' and the first ']', so "x[3]" gives 3. It returns -1
     * when there is no slide or colour scheme, a bracket is missing, or the text does not parse.
     */
    private static int parseColorIndex(BasicSlide slide, String val) {
        if (val != null && slide != null && slide.getColorScheme() != null) {
            int pre = val.indexOf('[');
            int post = val.indexOf(']');
            if (pre != -1 && post != -1) {
                return NumberUtil2.parseIntOr(val.substring(pre + 1, post), -1);
            }
        }
        return -1;
    }

    /**
     * Maps a 3x3 grid to one index: direction narrow, absent or wide, times speed short, absent or
     * long. The index is row * 3 + column, so wide with long gives 2 * 3 + 2 = 8. Any other value
     * falls back to 0, the same as narrow with short.
     */
    private int parseTurnMode(String direction, String speed) {
        boolean isNarrow = "narrow".equalsIgnoreCase(direction);
        if (isNarrow && "short".equalsIgnoreCase(speed)) {
            return 0;
        } else if ("narrow".equalsIgnoreCase(direction) && speed == null) {
            return 1;
        } else if ("narrow".equalsIgnoreCase(direction) && "long".equalsIgnoreCase(speed)) {
            return 2;
        } else if (direction == null && "short".equalsIgnoreCase(speed)) {
            return 3;
        } else if (direction == null && speed == null) {
            return 4;
        } else if (direction == null && "long".equalsIgnoreCase(speed)) {
            return 5;
        } else if ("wide".equalsIgnoreCase(direction) && "short".equalsIgnoreCase(speed)) {
            return 6;
        } else if ("wide".equalsIgnoreCase(direction) && speed == null) {
            return 7;
        } else if ("wide".equalsIgnoreCase(direction) && "long".equalsIgnoreCase(speed)) {
            return 8;
        } else {
            return 0;
        }
    }

    private Element readRootElement(String path) {
        ESAXReader reader = new ESAXReader();
        // external entities resolve to nothing
        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        try {
            Document doc = reader.read(new FileInputStream(path));
            return doc.getRootElement();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Walks the child elements in order. PAR or ITERATE starts a new info, and SET, ANIMATECOLOR
     * and SOUND modify the latest one. Those tags are skipped until a first info exists. Returns
     * the last info, or prevInfo when nothing is built, so calls can be chained.
     */
    private AnimationInfo parseAnimations(Element animNode, AnimationInfo prevInfo) {
        List em = animNode.content();
        if (em != null) {
            int len = em.size();
            AnimationInfo info = prevInfo;
            for (int i = 0; i < len; i++) {
                Node ob = (Node) em.get(i);
                if (ob.getNodeType() == Node.ELEMENT_NODE) {
                    Element e3 = (Element) ob;
                    String tagName = e3.getName();
                    if (tagName == null) {
                        continue;
                    }
                    if ("PAR".equalsIgnoreCase(tagName) || "ITERATE".equalsIgnoreCase(tagName)) {
                        info = new AnimationInfo(document3);
                        parseAnimationNode(e3, info);

                        // With no target shape (cellIndex -1), any pending trigger in beginTime is
                        // dropped.
                        if (this.cellIndex != -1) {
                            info.setShapeID(this.cellIndex);
                            if (this.shape.lookupShape(this.cellIndex) != null) {
                                int id = this.shape.lookupShape(this.cellIndex).getColumnNumber();
                                // With no trigger, the info is appended to the current item at its
                                // end. A new item is started when the start condition is 0 or no
                                // item exists yet. A shape whose column number is -1 adds nothing.
                                if (this.beginTime == -1) {
                                    if (id != -1) {
                                        if (info.getStartCondition() == 0 || this.animation == null || this.context.animationItems.size() == 0) {
                                            this.animation = new AnimationItem(document3);
                                            this.context.animationItems.add(animation);
                                        }
                                        this.animation.addAnimation(id, info, this.animation.getLength(), false);
                                    }
                                } else {
                                    // With a trigger, the info becomes a spring animation on the
                                    // trigger shape. beginTime is then cleared, so only this one
                                    // info uses it.
                                    info.setSpringObject(id);
                                    info.setShapeID(id);
                                    slide.addSpringAnimation(this.shape.lookupShape(this.beginTime).getColumnNumber(), info);
                                    this.beginTime = -1;
                                }
                            }
                        } else {
                            this.beginTime = -1;
                        }
                    } else if ("SET".equalsIgnoreCase(tagName)) {
                        if (info == null) {
                            continue;
                        }
                        String to = e3.attributeValue("to", true);
                        if ("hidden".equalsIgnoreCase(to)) {
                            String masterRel = e3.attributeValue("masterRel", true);
                            if ("sameClick".equalsIgnoreCase(masterRel)) {
                                // Hide after play: sameClick gives 3 and nextClick gives 4. Other
                                // values leave the setting unchanged.
                                info.setEffectAfterPlay(3);
                            } else if ("nextClick".equalsIgnoreCase(masterRel)) {
                                info.setEffectAfterPlay(4);
                            }
                        }
                    } else if ("ANIMATECOLOR".equalsIgnoreCase(tagName)) {
                        if (info == null) {
                            continue;
                        }
                        String val = e3.attributeValue("to", true);
                        // an 11-character value carries a scheme colour index, else an r,g,b list
                        if (val != null && val.length() == 11) {
                            info.setEffectAfterPlay(0);
                            // Only the character at index 9 is read, and only a digit 0..9 is kept
                            // as the scheme index.
                            int view = NumberUtil2.parseIntOr(val.substring(9, 10), -1);
                            if (view >= 0 && view <= 9) {
                                info.setAfterPlayColorIndex(view);
                            }
                        } else {
                            float[] color = HtmlUtils.parseFloatListBy(val, ',');
                            // Exactly three values are needed. Each is truncated to int, so
                            // "255.9,0,0" gives red 255.
                            if (color != null && color.length == 3) {
                                info.setEffectAfterPlay(1);
                                info.setAfterPlayColorIndex(-1);
                                info.setAfterPlayColor(new Color((int) color[0], (int) color[1], (int) color[2]).getRGB());
                            }
                        }
                    } else if ("SOUND".equalsIgnoreCase(tagName) || "AUDIO".equalsIgnoreCase(tagName)) {
                        if (e3 == null || info == null) {
                            continue;
                        }
                        String src = e3.attributeValue("src", true);
                        if (src != null) {
                            String soundPath = PathKit.normalizePath(src);
                            try {
                                URL tempUrl;
                                // A remote base resolves against its URL. Otherwise the context
                                // resolver is used when enabledFlag is set, and basePath when it
                                // is not.
                                if (this.context2 != null) {
                                    if (this.context2.remoteBase) {
                                        tempUrl = HtmlUtils.resolveUrl(this.context2.remoteBaseUrl, soundPath, context2.strictBase);
                                        soundPath = tempUrl.getPath();
                                    } else {
                                        if (enabledFlag) {
                                            soundPath = this.context2.getResolver().resolve(soundPath);
                                        } else {
                                            tempUrl = HtmlUtils.resolveUrl(basePath, soundPath, context2.strictBase);
                                            soundPath = tempUrl.getPath();
                                        }
                                    }
                                } else {
                                    tempUrl = HtmlUtils.resolveUrl(basePath, soundPath, context2.strictBase);
                                    soundPath = tempUrl.getPath();
                                }
                                soundPath = ImageKit.getFormatPath(soundPath);
                            } catch (Exception e) {
                                FcShapeLayout.logException(e);
                            }
                            if (soundPath != null) {
                                context.otherSoundPaths = SlideUtils.addSoundPath(info, soundPath, context.otherSoundPaths);
                            }
                        } else {
                            // A sound element without src sets sound index 0.
                            info.setSoundIndex(0);
                        }
                    }
                }
            }
            return info;
        }
        return prevInfo;
    }

    /**
     * Names match case-insensitively. An unknown name gives 0.
     */
    private int parseTransitionType(String parseVal, boolean isCut) {
        if (parseVal.equalsIgnoreCase("block")) {
            return 1;
        } else if (parseVal.equalsIgnoreCase("open")) {
            return 2;
        } else if (parseVal.equalsIgnoreCase("classic")) {
            return 3;
        } else if (parseVal.equalsIgnoreCase("diamond")) {
            return 4;
        } else if (parseVal.equalsIgnoreCase("oval")) {
            return 5;
        }
        return 0;
    }

}
