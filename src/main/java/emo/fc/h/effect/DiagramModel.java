/*
 * Builds a model from five XML parts: a data part of points and connections, a layout definition
 * tree, a layout style part, a colours part and a drawing part holding sp shapes. It then answers
 * lookups against them. The constructor reads each part in a fixed order into public fields and
 * private maps, links points to each other through the connection list, and prepares small element
 * templates in the namespace of the first text point. Callers use findNodeById, findLayoutByName
 * and findDrawingForNode to resolve a presentation point to its layout rule and drawing.
 * buildParagraphs assembles a point's text with bullets or numbering, and getShapeText converts a
 * shape's text body into a txbxContent element, cached per model id. Lookup caches fill lazily,
 * and release clears or disposes everything the model holds.
 */
package emo.fc.h.effect;

import emo.commonkit.number.NumberUtil2;
import emo.fc.image.BorderTypes;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.objects.SolidObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import orge.dom4j.Attribute;
import orge.dom4j.Branch;
import orge.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import orge.dom4j.tree.DefaultElement;

/**
 * Public fields are filled by the constructor and read directly by callers; the private maps,
 * caches and templates serve only the lookup and text-building methods below.
 */
public class DiagramModel {
    /**
     * Every pt element of each ptLst, in document order. The list is created on the first
     * non-empty ptLst and is the only store that findNodeById, getDocumentNode and
     * linkPresentationNodes scan.
     */
    public List<DiagramNode> points;
    /**
     * bg child of the data model, stored only when elements() on it returns non-null; a later bg
     * child replaces an earlier one.
     */
    public Element background;
    /**
     * whole child of the data model, stored under the same condition as background.
     */
    public Element whole;
    /**
     * extLst child of the data model, stored under the same condition as background.
     */
    public Element dataExtension;
    /**
     * Tree built from the last layoutNode child of the layout header; every name search in
     * findLayoutByName starts here.
     */
    public LayoutNode rootLayout;
    /**
     * Taken from loType of a type-1 point; isSpecialChildNode and isBulletLayoutNode use only the
     * text after its last slash.
     */
    public String layoutPath;
    /**
     * Maps each cat type in the layout header's catLst to its pri parsed as an int; a repeated
     * type keeps the later value.
     */
    public HashMap<String, Integer> categoryPriorities;
    /**
     * Taken from qsType of a type-1 point by readPoints.
     */
    public String stylePath;
    /**
     * styleLbl name mapped to the recognised children of that label, as built by
     * readStyleLabelColors. A value may be null when the label had no recognised children.
     */
    public HashMap<String, HashMap<String, Element>> layoutStyleLabels;
    /**
     * Taken from csType of a type-1 point by readPoints.
     */
    public String colorsPath;
    /**
     * Same shape as layoutStyleLabels, filled from the colours part.
     */
    public HashMap<String, HashMap<String, Element>> colorStyleLabels;
    /**
     * extLst child of the layout style part, kept when elements() on it is non-null.
     */
    public Element layoutExtension;
    /**
     * extLst child of the colours part, kept under the same condition.
     */
    public Element colorsExtension;
    /**
     * type attribute of the first cat element inside the colours part's catLst.
     */
    public String colorsCategory;
    /**
     * scene3d child of the colours part, kept without any check on its children.
     */
    public Element scene3d;
    /**
     * Set by detectReversal when the direction of the first secondary node of the type-1 point is
     * "rev"; stays false otherwise.
     */
    public boolean reversed;
    /**
     * sp elements of the spTree in document order, repeated model ids included.
     */
    private List<Element> shapeList;
    /**
     * sp elements keyed by modelId; a repeated id keeps the later element.
     */
    private HashMap<String, Element> shapesById;
    /**
     * Converted text bodies keyed by model id, filled lazily by getShapeText.
     */
    private HashMap<String, Element> shapeTextCache;
    /**
     * Layout nodes found by findLayoutByName, keyed by name; misses are not stored.
     */
    private HashMap<String, LayoutNode> layoutCache;
    /**
     * Drawings keyed by presentation name, filled only when the named layout node carries its own
     * drawing.
     */
    private HashMap<String, Element> presentationCache;
    /**
     * Template elements built once in initTemplates. Every use copies them with createCopy, so the
     * templates themselves are never attached to any paragraph.
     */
    private Element buFont;
    private Element buChar;
    private Element pPrTemplate;
    private Element rTemplate;
    private Element numPrTemplate;
    private Element ilvlTemplate;
    private Element numIdTemplate;
    /**
     * True once readShapes has indexed a non-empty spTree without an exception.
     */
    private boolean loaded;

    /**
     * The parts are read in a fixed order. readDataModel must run first because initTemplates and
     * detectReversal read the points it creates, and readLayoutHeader fills rootLayout before any
     * layout lookup. Each reader catches and logs its own exceptions, so a malformed part leaves
     * its fields unset instead of stopping construction. initTemplates and detectReversal run
     * outside such a try.
     */
    public DiagramModel(Element dataModel, Element layoutHeader, Element layoutStyles, Element colorsDef, Element shapes) {
        this.readDataModel(dataModel);
        this.readLayoutHeader(layoutHeader);
        this.readLayoutStyles(layoutStyles);
        this.readColorsDef(colorsDef);
        this.readShapes(shapes);
        this.initTemplates();
        this.detectReversal();
    }

    /**
     * Tests one layout variable of node against value. For text-valued variables a null attribute
     * counts as its default: dir "norm", animLvl "none", animOne "one", bulletEnabled and orgChart
     * "false" or "0", hierBranch "std", resizeHandles "rel". Otherwise the stored string must
     * equal value exactly, and op is ignored. chMax and chPref are numeric and go through
     * compareOp, with a missing value read as -1. An unknown variable name returns false.
     */
    private boolean matchesVariable(DiagramNode node, String varName, String op, String value) {
        if ("dir".equals(varName)) {
            if (node.getDirection() == null) {
                if ("norm".equals(value)) {
                    return true;
                }
            } else if (node.getDirection().equals(value)) {
                return true;
            }
        } else if ("animLvl".equals(varName)) {
            if (node.getAnimLevel() == null) {
                if ("none".equals(value)) {
                    return true;
                }
            } else if (node.getAnimLevel().equals(value)) {
                return true;
            }
        } else if ("animOne".equals(varName)) {
            if (node.getAnimOne() == null) {
                if ("one".equals(value)) {
                    return true;
                }
            } else if (node.getAnimOne().equals(value)) {
                return true;
            }
        } else if ("bulletEnabled".equals(varName)) {
            if (node.getBulletEnabled() == null) {
                if ("false".equals(value) || "0".equals(value)) {
                    return true;
                }
            } else if (node.getBulletEnabled().equals(value)) {
                return true;
            }
        } else if ("chMax".equals(varName)) {
            if (node.getChMax() == null) {
                // A missing chMax compares as -1, so op gte with value 0 gives -1 >= 0, false,
                // while op lt with value 0 passes.
                return this.compareOp(-1, op, NumberUtil2.parseInt(value));
            }
            return this.compareOp(NumberUtil2.parseInt(node.getChMax()), op, NumberUtil2.parseInt(value));
        } else if ("chPref".equals(varName)) {
            if (node.getChPref() == null) {
                // A missing chPref is read as -1 in the same way, so op lt with value 1 passes.
                return this.compareOp(-1, op, NumberUtil2.parseInt(value));
            }
            return this.compareOp(NumberUtil2.parseInt(node.getChPref()), op, NumberUtil2.parseInt(value));
        } else if ("hierBranch".equals(varName)) {
            if (node.getHierBranch() == null) {
                if ("std".equals(value)) {
                    return true;
                }
            } else if (node.getHierBranch().equals(value)) {
                return true;
            }
        } else if ("orgChart".equals(varName)) {
            if (node.getOrgChart() == null) {
                if ("false".equals(value) || "0".equals(value)) {
                    return true;
                }
            } else if (node.getOrgChart().equals(value)) {
                return true;
            }
        } else if ("resizeHandles".equals(varName)) {
            if (node.getResizeHandles() == null) {
                if ("rel".equals(value)) {
                    return true;
                }
            } else if (node.getResizeHandles().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the pri of each cat child into categoryPriorities, keyed by its type attribute.
     * Non-cat children are skipped, and the map is created lazily, so it stays null when catLst is
     * empty.
     */
    private void readCategories(Element cats) {
        List children = cats.elements();
        if (children != null && children.size() != 0) {
            if (this.categoryPriorities == null) {
                this.categoryPriorities = new HashMap();
            }
            int len = children.size();

            for (int i = 0; i < len; ++i) {
                Element elem = (Element) children.get(i);
                if ("cat".equals(elem.getName())) {
                    this.categoryPriorities.put(elem.attributeValue("type"), NumberUtil2.parseInt(elem.attributeValue("pri")));
                }
            }
        }

    }

    /**
     * Links already-read points according to each cxn child, resolving ids with findNodeById. This
     * depends on readPoints having run first: readDataModel walks its children in document order,
     * so a cxnLst before its ptLst would find no points. An exception here propagates to
     * readDataModel, which logs it and stops reading the remaining children.
     */
    private void readConnections(Element list) {
        List children = list.elements();
        if (children != null && children.size() != 0) {
            int len = children.size();

            for (int i = 0; i < len; ++i) {
                Element elem = (Element) children.get(i);
                if ("cxn".equals(elem.getName())) {
                    String connectType = elem.attributeValue("type");
                    String sourceId = elem.attributeValue("srcId");
                    String targetId = elem.attributeValue("destId");
                    String sourceOrder = elem.attributeValue("srcOrd");
                    String targetOrder = elem.attributeValue("destOrd");
                    String parTransId = elem.attributeValue("parTransId");
                    String sibTransId = elem.attributeValue("sibTransId");
                    DiagramNode source = this.findNodeById(sourceId);
                    DiagramNode target = this.findNodeById(targetId);
                    // The connection type is compared against the first three entries of
                    // BorderTypes.connectionTypes; any other non-null type links nothing.
                    String[] types = BorderTypes.connectionTypes;
                    // A missing type is handled the same as the first entry.
                    if (connectType != null && !types[0].equals(connectType)) {
                        // Second entry: a cross-link in both directions, each side ordered by its
                        // own srcOrd or destOrd.
                        if (types[1].equals(connectType)) {
                            source.addSecondaryNode(target, NumberUtil2.parseInt(sourceOrder));
                            target.addTertiaryNode(source, NumberUtil2.parseInt(targetOrder));
                        } else if (types[2].equals(connectType)) {
                            target.attachPrevNode(source);
                            source.addChild(target, NumberUtil2.parseInt(sourceOrder));
                        }
                    } else {
                        // The target records the source as its previous node, and the source adds
                        // the target as a child at position srcOrd.
                        target.attachPrevNode(source);
                        source.addChild(target, NumberUtil2.parseInt(sourceOrder));
                        // Each named transition point is passed to checkLinkType on the target; an
                        // id that matches no point passes null.
                        if (parTransId != null) {
                            DiagramNode temp = this.findNodeById(parTransId);
                            target.checkLinkType(temp);
                        }

                        if (sibTransId != null) {
                            DiagramNode temp = this.findNodeById(sibTransId);
                            target.checkLinkType(temp);
                        }
                    }
                }
            }
        }

    }

    /**
     * Wraps each pt child in a DiagramNode and appends it to points. A type-1 point supplies
     * layoutPath, stylePath and colorsPath from its loType, qsType and csType; if several exist,
     * the last one read wins. Presentation links are resolved only after the whole list is built,
     * so a point may refer to one that appears later.
     */
    private void readPoints(Element ptNode) {
        List children = ptNode.elements();
        if (children != null && children.size() != 0) {
            if (this.points == null) {
                this.points = new ArrayList();
            }

            int len = children.size();

            for (int i = 0; i < len; ++i) {
                Element elem = (Element) children.get(i);
                if ("pt".equals(elem.getName())) {
                    DiagramNode tmpNode = new DiagramNode(elem);
                    this.points.add(tmpNode);
                    if (tmpNode.type == 1) {
                        this.layoutPath = tmpNode.loType;
                        this.stylePath = tmpNode.qsType;
                        this.colorsPath = tmpNode.csType;
                    }
                }
            }

            // Runs once per non-empty ptLst, after all of its points are in the list.
            this.linkPresentationNodes();
        }

    }

    /**
     * Keeps only the recognised child tags of one styleLbl, each keyed by its own tag name; for
     * example, a fillClrLst child is stored under "fillClrLst". Unrecognised tags are skipped, and
     * a repeated tag keeps the later element. Returns null when the label has no children or none
     * are recognised, so callers must handle a null map.
     */
    private HashMap<String, Element> readStyleLabelColors(Element styleLbl) {
        List children = styleLbl.elements();
        if (children != null && children.size() != 0) {
            HashMap colors = new HashMap();
            int len = children.size();

            for (int i = 0; i < len; ++i) {
                Element elem = (Element) children.get(i);
                String name = elem.getName();
                String key;
                // An extLst is kept only when elements() on it returns a non-null list.
                if ("extLst".equals(name)) {
                    if (elem.elements() == null) {
                        continue;
                    }

                    key = "extLst";
                } else if ("effectClrLst".equals(name)) {
                    key = "effectClrLst";
                } else if ("fillClrLst".equals(name)) {
                    key = "fillClrLst";
                } else if ("linClrLst".equals(name)) {
                    key = "linClrLst";
                } else if ("txEffectClrLst".equals(name)) {
                    key = "txEffectClrLst";
                } else if ("txFillClrLst".equals(name)) {
                    key = "txFillClrLst";
                } else if ("txLinClrLst".equals(name)) {
                    key = "txLinClrLst";
                } else if ("scene3d".equals(name)) {
                    key = "scene3d";
                } else if ("sp3d".equals(name)) {
                    key = "sp3d";
                } else if ("style".equals(name)) {
                    key = "style";
                } else if (!"txPr".equals(name)) {
                    continue;
                } else {
                    key = "txPr";
                }

                colors.put(key, elem);
            }

            if (colors.isEmpty()) {
                colors = null;
            }

            return colors;
        } else {
            return null;
        }
    }

    /**
     * Stores each styleLbl under its name attribute in layoutStyleLabels, the value being the
     * possibly-null map from readStyleLabelColors; a repeated name overwrites the earlier entry.
     * An extLst child becomes layoutExtension, the last one winning. An exception is logged and
     * leaves what was read so far in place.
     */
    private void readLayoutStyles(Element root) {
        if (root != null) {
            try {
                List children = root.elements();
                if (children != null && children.size() != 0) {
                    if (this.layoutStyleLabels == null) {
                        this.layoutStyleLabels = new HashMap();
                    }

                    int len = children.size();

                    for (int i = 0; i < len; ++i) {
                        Element elem = (Element) children.get(i);
                        String type = elem.getName();
                        HashMap styleLabelColors;
                        if ("styleLbl".equals(type)) {
                            styleLabelColors = this.readStyleLabelColors(elem);
                            this.layoutStyleLabels.put(elem.attributeValue("name"), styleLabelColors);
                        } else if ("extLst".equals(type)) {
                            List extChildren = elem.elements();
                            if (extChildren != null) {
                                this.layoutExtension = elem;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                FcShapeLayout.logException(ex);
            }
        }

    }

    /**
     * Dispatches the data model's children by tag in document order: ptLst to readPoints, cxnLst
     * to readConnections, and extLst, bg and whole stored as elements when elements() on them is
     * non-null. One try covers the whole loop, so an exception in one child stops the rest from
     * being read.
     */
    private void readDataModel(Element model) {
        if (model != null) {
            try {
                List children = model.elements();
                if (children != null && children.size() != 0) {
                    int len = children.size();

                    for (int i = 0; i < len; ++i) {
                        Element elem = (Element) children.get(i);
                        String type = elem.getName();
                        if ("ptLst".equals(type)) {
                            this.readPoints(elem);
                        } else if ("cxnLst".equals(type)) {
                            this.readConnections(elem);
                        } else if ("extLst".equals(type)) {
                            if (elem.elements() != null) {
                                this.dataExtension = elem;
                            }
                        } else if ("bg".equals(type)) {
                            if (elem.elements() != null) {
                                this.background = elem;
                            }
                        } else if ("whole".equals(type) && elem.elements() != null) {
                            this.whole = elem;
                        }
                    }
                }
            } catch (Exception ex) {
                FcShapeLayout.logException(ex);
            }
        }

    }

    /**
     * Indexes the sp children of the spTree element both by modelId and in list order. A missing
     * or empty spTree returns early, without creating the collections and without setting loaded,
     * so getShapesById and getShapeList then return null. An sp without modelId is stored under a
     * null key, which HashMap allows.
     */
    private void readShapes(Element shape) {
        if (shape != null) {
            try {
                Element tree = shape.element("spTree");
                if (tree == null) {
                    return;
                }

                List children = tree.elements();
                if (children == null || children.size() == 0) {
                    return;
                }

                if (this.shapesById == null) {
                    this.shapesById = new HashMap();
                }

                if (this.shapeList == null) {
                    this.shapeList = new ArrayList();
                }

                int len = children.size();

                for (int i = 0; i < len; ++i) {
                    Element elem = (Element) children.get(i);
                    String type = elem.getName();
                    // Only sp children are indexed; other children of the spTree are ignored.
                    if ("sp".equals(type)) {
                        String id = elem.attributeValue("modelId");
                        this.shapesById.put(id, elem);
                        this.shapeList.add(elem);
                    }
                }

                // Reached only after every child has been indexed.
                this.loaded = true;
            } catch (Exception ex) {
                FcShapeLayout.logException(ex);
            }
        }

    }

    /**
     * Reads the layout definition root: catLst goes to readCategories, and a layoutNode child
     * becomes rootLayout, built with a null second argument. A later layoutNode child replaces an
     * earlier one.
     */
    private void readLayoutHeader(Element layoutHead) {
        if (layoutHead != null) {
            try {
                layoutHead.attributeValue("uniqueId");
                layoutHead.attributeValue("defStyle");
                List children = layoutHead.elements();
                if (children != null && children.size() != 0) {
                    int len = children.size();

                    for (int i = 0; i < len; ++i) {
                        Element elem = (Element) children.get(i);
                        String type = elem.getName();
                        if ("desc".equals(type)) {
                            elem.attributeValue("val");
                        } else if ("catLst".equals(type)) {
                            this.readCategories(elem);
                        } else if ("layoutNode".equals(type)) {
                            this.rootLayout = new LayoutNode(elem, null);
                        }
                    }
                }
            } catch (Exception ex) {
                FcShapeLayout.logException(ex);
            }
        }

    }

    /**
     * Reads the colours part. Each styleLbl is stored in colorStyleLabels under its name, as
     * readLayoutStyles does for layout labels; scene3d and extLst are kept as elements, and
     * colorsCategory comes from catLst. A later scene3d or extLst child replaces an earlier one.
     */
    private void readColorsDef(Element colors) {
        if (colors != null) {
            try {
                List children = colors.elements();
                if (children != null && children.size() != 0) {
                    if (this.colorStyleLabels == null) {
                        this.colorStyleLabels = new HashMap();
                    }

                    int len = children.size();

                    for (int i = 0; i < len; ++i) {
                        Element elem = (Element) children.get(i);
                        String type = elem.getName();
                        HashMap colorList;
                        if ("styleLbl".equals(type)) {
                            colorList = this.readStyleLabelColors(elem);
                            this.colorStyleLabels.put(elem.attributeValue("name"), colorList);
                        } else if ("scene3d".equals(type)) {
                            this.scene3d = elem;
                        } else if ("extLst".equals(type)) {
                            if (elem.elements() != null) {
                                this.colorsExtension = elem;
                            }
                        } else if ("catLst".equals(type) && elem.elements() != null) {
                            // Only the first cat child is read, even when catLst has several.
                            Element cat = elem.element("cat");
                            if (cat != null) {
                                this.colorsCategory = cat.attributeValue("type");
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                FcShapeLayout.logException(ex);
            }
        }

    }

    /**
     * Detaches the endParaRPr child from p and returns it, so a caller can insert content before
     * it and then append it again as the last child.
     */
    private Element removeEndParaRPr(Element p) {
        Element end = p.element("endParaRPr");
        p.remove(end);
        return end;
    }

    /**
     * Reads the direction of the first secondary node of the point returned by getDocumentNode and
     * sets reversed when it is "rev". Any other value, including null, leaves reversed false. It
     * needs the points and connections that readDataModel has already built.
     */
    private void detectReversal() {
        DiagramNode root = this.getDocumentNode();
        DiagramNode dataRoot = (DiagramNode) root.getSecondaryNodes().get(0);
        String dataDir = dataRoot.getDirection();
        if ("rev".equals(dataDir)) {
            this.reversed = true;
        }

    }

    /**
     * Attaches each type-5 point to the point named by its presAssocId through attachParentNode;
     * matchesRule later follows that link through getParentNode. An id with no matching point
     * passes null.
     */
    private void linkPresentationNodes() {
        if (this.points.size() != 0) {
            int len = this.points.size();

            for (int i = 0; i < len; ++i) {
                DiagramNode dnode = (DiagramNode) this.points.get(i);
                if (dnode.type == 5) {
                    DiagramNode p = this.findNodeById(dnode.getPresAssocId());
                    dnode.attachParentNode(p);
                }
            }

        }
    }

    /**
     * Builds a run from a copy of rTemplate: its rPr receives sp's attributes and copies of sp's
     * children, and its t element receives text. For example, an endParaRPr with sz set yields a
     * run whose rPr carries the same sz, so placeholder text takes the paragraph-end formatting.
     * sp must not be null, since its attributes and children are read.
     */
    private Element buildRun(String text, Element sp) {
        Element run = this.rTemplate.createCopy();
        Element prr = run.element("rPr");
        prr.appendAttributes(sp);
        List lst = sp.elements();
        if (lst != null) {
            int size = lst.size();
            if (size > 0) {
                for (int i = 0; i < size; ++i) {
                    prr.add(((Element) lst.get(i)).createCopy());
                }
            }
        }

        Element t = run.element("t");
        t.addText(text);
        return run;
    }

    /**
     * Builds the templates in the namespace of the first p in the text of the first type-2 point,
     * so elements copied from them match the paragraphs they are inserted into; when that text is
     * null the templates get a null namespace. rTemplate holds an empty rPr followed by an empty
     * t, the shape buildRun relies on, and numIdTemplate carries a fixed marker attribute.
     */
    private void initTemplates() {
        DiagramNode dn = null;
        int len = this.points.size();

        // Stops at the first type-2 point; if no point has that type, dn is left at the last
        // point.
        for (int i = 0; i < len; ++i) {
            dn = (DiagramNode) this.points.get(i);
            if (dn.type == 2) {
                break;
            }
        }

        Element text = dn.textElement;
        Namespace namespace = null;
        if (text != null) {
            namespace = text.element("p").getNamespace();
        }

        // The bullet font and character hold fixed values, so every bullet added by
        // buildParagraphs looks the same whatever the source text uses.
        this.buFont = new DefaultElement("buFont", namespace);
        this.buFont.addAttribute("typeface", "Wingdings");
        this.buFont.addAttribute("pitchFamily", "2");
        this.buFont.addAttribute("charset", "2");
        this.buChar = new DefaultElement("buChar", namespace);
        this.buChar.addAttribute("char", "l");
        // pPrTemplate, numPrTemplate and ilvlTemplate start empty; ilvl gets its val and numPr its
        // children only on copies in buildParagraphs.
        this.pPrTemplate = new DefaultElement("pPr", namespace);
        this.rTemplate = new DefaultElement("r", namespace);
        DefaultElement rPr = new DefaultElement("rPr", namespace);
        DefaultElement textNode = new DefaultElement("t", namespace);
        this.rTemplate.add(rPr);
        this.rTemplate.add(textNode);
        this.numPrTemplate = new DefaultElement("numPr", namespace);
        this.ilvlTemplate = new DefaultElement("ilvl", namespace);
        this.numIdTemplate = new DefaultElement("numId", namespace);
        this.numIdTemplate.addAttribute("isSmartArt", "1");
    }

    /**
     * Reports whether a size is set. For an endParaRPr or rPr element it checks the element's own
     * sz attribute; for a p it checks the rPr of each r until one has sz; any other tag gives
     * false. For example, a p with two runs whose second rPr has sz "2400" returns true after two
     * checks.
     */
    private boolean hasFontSize(Element p) {
        String tag = p.getName();
        boolean ret = false;
        if (!"endParaRPr".equals(tag) && !"rPr".equals(tag)) {
            if ("p".equals(tag)) {
                List lst = p.elements("r");
                if (lst != null && lst.size() > 0) {
                    int size = lst.size();

                    for (int i = 0; i < size; ++i) {
                        Element e = (Element) lst.get(i);
                        String s = e.element("rPr").attributeValue("sz");
                        if (s != null) {
                            ret = true;
                            break;
                        }
                    }
                }
            }
        } else {
            String s = p.attributeValue("sz");
            if (s != null) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Converts a source pPr into a new pPr in namespace wns. algn becomes a jc child and fontAlgn
     * a textAlignment child, each mapped value by value, with unknown values falling back to
     * center. Every other attribute is copied unchanged. Child elements are copied, except that
     * buChar children are replaced by numId copies inside one shared numPr, so two buChar children
     * give one numPr holding two numId elements.
     */
    private Element convertParagraphProps(Element pPr, Namespace wns) {
        DefaultElement ppr = new DefaultElement("pPr", wns);
        List attributes = pPr.attributes();
        if (attributes != null && attributes.size() > 0) {
            int size = attributes.size();

            for (int i = 0; i < size; ++i) {
                Attribute attr = (Attribute) attributes.get(i);
                String name = attr.getName();
                String value = attr.getValue();
                if ("algn".equals(name)) {
                    Element jc = new DefaultElement("jc", wns);
                    // Mapping examples: "just" becomes "both", "dist" becomes "distribute", and
                    // any unlisted value becomes "center".
                    if ("l".equals(value)) {
                        jc.addAttribute("val", "left");
                    } else if ("ctr".equals(value)) {
                        jc.addAttribute("val", "center");
                    } else if ("r".equals(value)) {
                        jc.addAttribute("val", "right");
                    } else if ("just".equals(value)) {
                        jc.addAttribute("val", "both");
                    } else if ("dist".equals(value)) {
                        jc.addAttribute("val", "distribute");
                    } else {
                        jc.addAttribute("val", "center");
                    }

                    ppr.add(jc);
                } else if ("fontAlgn".equals(name)) {
                    DefaultElement textAlignment = new DefaultElement("textAlignment", wns);
                    if ("ctr".equals(value)) {
                        textAlignment.addAttribute("val", "center");
                    } else if ("t".equals(value)) {
                        textAlignment.addAttribute("val", "top");
                    } else if ("base".equals(value)) {
                        textAlignment.addAttribute("val", "baseline");
                    } else if ("b".equals(value)) {
                        textAlignment.addAttribute("val", "bottom");
                    } else if ("auto".equals(value)) {
                        textAlignment.addAttribute("val", "auto");
                    } else {
                        textAlignment.addAttribute("val", "center");
                    }

                    ppr.add(textAlignment);
                } else {
                    ppr.addAttribute(name, value);
                }
            }
        }

        attributes = pPr.elements();
        if (attributes != null && attributes.size() > 0) {
            int size = attributes.size();
            DefaultElement numPr = null;

            for (int i = 0; i < size; ++i) {
                Element child = (Element) attributes.get(i);
                // All buChar children feed the one numPr, which sits at the position of the first
                // buChar among the copied children.
                if ("buChar".equals(child.getName())) {
                    if (numPr == null) {
                        numPr = new DefaultElement("numPr", wns);
                        ppr.add(numPr);
                    }

                    numPr.add(this.numIdTemplate.createCopy());
                } else {
                    ppr.add(child.createCopy());
                }
            }
        }

        return ppr;
    }

    /**
     * Converts source run r into a new r in namespace wns, whose rPr is built from r's rPr and
     * whose text is a copy of r's t; r must have both. Attributes become child elements where a
     * mapping exists and are otherwise copied as attributes; then child elements are translated.
     * The color argument is only a fallback, written as a color element when no fill child was
     * converted, so any explicit fill in the source wins.
     */
    private Element convertRunProps(Element r, Namespace wns, String color) {
        DefaultElement run = new DefaultElement("r", wns);
        DefaultElement prr = new DefaultElement("rPr", wns);
        run.add(prr);
        Element e = r.element("rPr");
        // Set by every fill branch below; checked once at the end to decide whether the color
        // argument is added.
        boolean fillConverted = false;
        List attributes = e.attributes();
        if (attributes != null && attributes.size() > 0) {
            int size = attributes.size();

            for (int i = 0; i < size; ++i) {
                Attribute attr = (Attribute) attributes.get(i);
                String val = attr.getValue();
                String name = attr.getName();
                if ("sz".equals(name)) {
                    // The value is divided by 100 and doubled before truncation: "1800" gives 36,
                    // "1850" gives 37, and the 2000 fallback passed to parseFloatOr gives 40. The
                    // same number goes into both sz and szCs.
                    float sz = NumberUtil2.parseFloatOr(val, 2000.0F) / 100.0F * 2.0F;
                    Element szEl = new DefaultElement("sz", wns);
                    szEl.addAttribute("val", Integer.toString((int) sz));
                    prr.add(szEl);
                    DefaultElement szCs = new DefaultElement("szCs", wns);
                    szCs.addAttribute("val", Integer.toString((int) sz));
                    prr.add(szCs);
                } else if ("kern".equals(name)) {
                    // kern uses the same conversion as sz, so "1200" gives 24.
                    float sz = NumberUtil2.parseFloatOr(val, 2000.0F) / 100.0F * 2.0F;
                    DefaultElement kern = new DefaultElement("kern", wns);
                    kern.addAttribute("val", Integer.toString((int) sz));
                    prr.add(kern);
                } else if ("b".equals(name)) {
                    // Only the literal "1" turns bold on; "0", "true" or any other value adds
                    // nothing.
                    if ("1".equals(val)) {
                        prr.add(new DefaultElement("b", wns));
                    }
                } else if ("i".equals(name)) {
                    if ("1".equals(val)) {
                        prr.add(new DefaultElement("i", wns));
                    }
                } else if ("u".equals(name)) {
                    // Four underline names are renamed; any other value, such as "dbl", is copied
                    // as it is.
                    DefaultElement underline = new DefaultElement("u", wns);
                    if ("sng".equals(val)) {
                        underline.addAttribute("val", "single");
                    } else if ("dotDotDashHeavy".equals(val)) {
                        underline.addAttribute("val", "dashDotDotHeavy");
                    } else if ("heavy".equals(val)) {
                        underline.addAttribute("val", "thick");
                    } else if ("wavyDbl".equals(val)) {
                        underline.addAttribute("val", "wavyDouble");
                    } else {
                        underline.addAttribute("val", val);
                    }

                    prr.add(underline);
                } else if ("strike".equals(name)) {
                    DefaultElement strike;
                    // Only the two named strike values produce an element; anything else, such as
                    // "noStrike", adds nothing.
                    if ("sngStrike".equals(val)) {
                        strike = new DefaultElement("strike", wns);
                        prr.add(strike);
                    } else if ("dblStrike".equals(val)) {
                        strike = new DefaultElement("dstrike", wns);
                        prr.add(strike);
                    }
                } else if ("cap".equals(name)) {
                    DefaultElement caps;
                    if ("small".equals(val)) {
                        caps = new DefaultElement("smallCaps", wns);
                        prr.add(caps);
                    } else if ("all".equals(val)) {
                        caps = new DefaultElement("caps", wns);
                        prr.add(caps);
                    }
                } else if ("baseline".equals(name)) {
                    DefaultElement vertical;
                    // A positive offset gives superscript and a negative one subscript; zero, or
                    // an unparsable value read as 0, adds nothing. For example, "30000" gives
                    // superscript.
                    if (NumberUtil2.parseInt(val, 0) > 0) {
                        vertical = new DefaultElement("vertAlign", wns);
                        vertical.addAttribute("val", "superscript");
                        prr.add(vertical);
                    } else if (NumberUtil2.parseInt(val, 0) < 0) {
                        vertical = new DefaultElement("vertAlign", wns);
                        vertical.addAttribute("val", "subscript");
                        prr.add(vertical);
                    }
                } else {
                    // Unmapped attributes are carried over as attributes of the new rPr.
                    prr.addAttribute(name, attr.getValue());
                }
            }
        }

        attributes = e.elements();
        if (attributes != null && attributes.size() > 0) {
            int count = attributes.size();
            // latin and ea share one rFonts element created on first use, so both typefaces end up
            // as attributes of the same element.
            DefaultElement rFonts = null;
            Element textFill = null;

            for (int j = 0; j < count; ++j) {
                Element child = (Element) attributes.get(j);
                String tag = child.getName();
                if ("latin".equals(tag)) {
                    if (rFonts == null) {
                        rFonts = new DefaultElement("rFonts", wns);
                        prr.add(rFonts);
                    }

                    rFonts.addAttribute("ascii", child.attributeValue("typeface"));
                } else if ("ea".equals(tag)) {
                    if (rFonts == null) {
                        rFonts = new DefaultElement("rFonts", wns);
                        prr.add(rFonts);
                    }

                    rFonts.addAttribute("eastAsia", child.attributeValue("typeface"));
                } else if ("solidFill".equals(tag)) {
                    // A solidFill with an srgbClr child becomes a plain color element with that
                    // val; any other solid fill is wrapped in the shared textFill element.
                    Element srgbClr = child.element("srgbClr");
                    if (srgbClr != null) {
                        Element colorEl = new DefaultElement("color", wns);
                        colorEl.addAttribute("val", srgbClr.attributeValue("val"));
                        prr.add(colorEl);
                    } else {
                        if (textFill == null) {
                            textFill = new DefaultElement("textFill", wns);
                            prr.add(textFill);
                        }

                        textFill.add(child.createCopy());
                    }

                    fillConverted = true;
                } else if (!"noFill".equals(tag) && !"gradFill".equals(tag) && !"blipFill".equals(tag) && !"pattFill".equals(tag) && !"grpFill".equals(tag)) {
                    if ("ln".equals(tag)) {
                        Element outline = new DefaultElement("textOutline", wns);
                        prr.add(outline);
                        String width = child.attributeValue("w");
                        if (width == null) {
                            // A default w of 9525 is added first, only when the line has no w;
                            // appendAttributes then copies the line's own attributes.
                            outline.addAttribute("w", "9525");
                        }

                        outline.appendAttributes(child);
                        List lnChildren = child.elements();
                        if (lnChildren != null) {
                            int lnCount = lnChildren.size();

                            for (int k = 0; k < lnCount; ++k) {
                                Element lnChild = (Element) lnChildren.get(k);
                                outline.add(lnChild.createCopy());
                            }
                        }
                    } else if ("effectLst".equals(tag)) {
                        // Each effect in the list is translated on its own; the effectLst wrapper
                        // itself is not carried over.
                        List effects = child.elements();
                        if (effects != null) {
                            int effectCount = effects.size();

                            for (int k = 0; k < effectCount; ++k) {
                                Element effect = (Element) effects.get(k);
                                String effectName = effect.getName();
                                // Every effect whose tag ends in Shdw, inner or outer, becomes a
                                // shadow element carrying the effect's attributes and copies of
                                // its children.
                                if (effectName != null && effectName.endsWith("Shdw")) {
                                    DefaultElement shadow = new DefaultElement("shadow", wns);
                                    if ("innerShdw".equals(effectName)) {
                                        // Inner shadows get sx, sy, kx and ky set to 0 before the
                                        // effect's own attributes are appended.
                                        shadow.addAttribute("sx", "0");
                                        shadow.addAttribute("sy", "0");
                                        shadow.addAttribute("kx", "0");
                                        shadow.addAttribute("ky", "0");
                                    }

                                    shadow.appendAttributes(effect);
                                    List shadowChildren = effect.elements();
                                    if (shadowChildren != null) {
                                        int shadowCount = shadowChildren.size();

                                        for (int m = 0; m < shadowCount; ++m) {
                                            Element shadowChild = (Element) shadowChildren.get(m);
                                            String childName = shadowChild.getName();
                                            // Colour children are copied with their alpha val
                                            // rewritten; other children are copied unchanged.
                                            if (childName != null && childName.endsWith("Clr")) {
                                                Element colorCopy = shadowChild.createCopy();
                                                Element alpha = colorCopy.element("alpha");
                                                if (alpha != null) {
                                                    // alpha is written inverted (100000 - value)
                                                    int alphaValue = NumberUtil2.parseInt(alpha.attributeValue("val"), 0);
                                                    alpha.removeAttribute("val", false);
                                                    // For example, an alpha of 40000 becomes 60000, and
                                                    // a missing or unparsable val, read as 0, becomes
                                                    // 100000.
                                                    alpha.addAttribute("val", Integer.toString(100000 - alphaValue));
                                                }

                                                shadow.add(colorCopy);
                                            } else {
                                                shadow.add(shadowChild.createCopy());
                                            }
                                        }
                                    }

                                    prr.add(shadow);
                                } else {
                                    Element effectCopy;
                                    // A glow is copied with the alpha of only its first colour
                                    // child inverted the same way; the loop stops at that child
                                    // even when it has no alpha.
                                    if ("glow".equals(effectName)) {
                                        effectCopy = effect.createCopy();
                                        List glowChildren = effectCopy.elements();
                                        if (glowChildren != null) {
                                            int glowCount = glowChildren.size();

                                            for (int m = 0; m < glowCount; ++m) {
                                                Element glowChild = (Element) glowChildren.get(m);
                                                String childName = glowChild.getName();
                                                if (childName != null && childName.endsWith("Clr")) {
                                                    Element alpha = glowChild.element("alpha");
                                                    if (alpha != null) {
                                                        int alphaValue = NumberUtil2.parseInt(alpha.attributeValue("val"), 0);
                                                        alpha.removeAttribute("val", false);
                                                        alpha.addAttribute("val", Integer.toString(100000 - alphaValue));
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        // Any other effect is copied unchanged.
                                        effectCopy = effect.createCopy();
                                    }

                                    prr.add(effectCopy);
                                }
                            }
                        }
                    } else {
                        // Remaining child tags are copied into the rPr as they are.
                        prr.add(child.createCopy());
                    }
                } else {
                    if (textFill == null) {
                        textFill = new DefaultElement("textFill", wns);
                        prr.add(textFill);
                    }

                    textFill.add(child.createCopy());
                    fillConverted = true;
                }
            }
        }

        if (!fillConverted && color != null) {
            // The QName with wns puts the fallback colour in the same namespace as the rest of the
            // rPr.
            Element colorEl = prr.addElement(new QName("color", wns));
            colorEl.addAttribute("val", color);
        }

        // The t copy is added after rPr, keeping properties before text.
        run.add(r.element("t").createCopy());
        return run;
    }

    /**
     * Builds a txbxContent element, in a namespace with prefix w and a null URI, from a shape's
     * txBody. Each p is rebuilt as a new p whose pPr and r children go through
     * convertParagraphProps and convertRunProps, with color passed to every run. Non-p children of
     * the body are copied unchanged in their original position. An empty body yields an empty
     * txbxContent rather than null.
     */
    private Element convertTextBody(Element txBody, String color) {
        Namespace wns = new Namespace("w", (String) null);
        DefaultElement txbxContent = new DefaultElement("txbxContent", wns);
        List children = txBody.elements();
        if (children != null && children.size() != 0) {
            int size = children.size();

            for (int i = 0; i < size; ++i) {
                Element p = (Element) children.get(i);
                if ("p".equals(p.getName())) {
                    DefaultElement np = new DefaultElement("p", wns);
                    txbxContent.add(np);
                    List plst = p.elements();
                    if (plst != null && plst.size() > 0) {
                        int pSize = plst.size();

                        for (int j = 0; j < pSize; ++j) {
                            Element elm = (Element) plst.get(j);
                            String tag = elm.getName();
                            // Paragraph properties and runs are converted; any other paragraph
                            // child is copied unchanged in place.
                            if ("pPr".equals(tag)) {
                                np.add(this.convertParagraphProps(elm, wns));
                            } else if ("r".equals(tag)) {
                                np.add(this.convertRunProps(elm, wns, color));
                            } else {
                                np.add(elm.createCopy());
                            }
                        }
                    }
                } else {
                    txbxContent.add(p.createCopy());
                }
            }
        }

        return txbxContent;
    }

    /**
     * Depth-first search for the layout node whose name equals name, starting with root itself.
     * Only children flagged presentation or sameLayout are descended into, so a named node under
     * any other child is not found. The first match in child order is returned, and null means no
     * match.
     */
    private LayoutNode findLayoutNode(LayoutNode root, String name) {
        if (name.equals(root.name)) {
            return root;
        } else {
            List children = root.children;
            if (children != null && children.size() != 0) {
                int len = children.size();

                for (int i = 0; i < len; ++i) {
                    LayoutNode node = (LayoutNode) children.get(i);
                    LayoutNode result;
                    // The presentation and sameLayout branches search the same way; children with
                    // neither flag are skipped together with their subtrees.
                    if (node.presentation) {
                        result = this.findLayoutNode(node, name);
                        if (result != null) {
                            return result;
                        }
                    } else if (node.sameLayout) {
                        result = this.findLayoutNode(node, name);
                        if (result != null) {
                            return result;
                        }
                    }
                }

                return null;
            } else {
                return null;
            }
        }
    }

    // Depth of node below self (searching self's siblings when self has no children); 0 if not found.
    private int nodeDistance(DiagramNode self, DiagramNode node, int level) {
        // Direct children are checked before any subtree is searched. For example, with self
        // having child A and A having child B, searching for B misses among self's children, then
        // recurses into A at level 1 and finds B there, returning 2.
        List children = self.getChildren();
        if (children != null && children.size() != 0) {
            int len = children.size();

            for (int i = 0; i < len; ++i) {
                DiagramNode child = (DiagramNode) children.get(i);
                if (child == node) {
                    return level + 1;
                }
            }

            len = children.size();

            for (int i = 0; i < len; ++i) {
                DiagramNode child = (DiagramNode) children.get(i);
                int result = this.nodeDistance(child, node, level + 1);
                if (result > 0) {
                    return result;
                }
            }

            return 0;
        } else {
            // A childless self searches its previous node's children instead, which needs at least
            // two of them. A matching sibling returns the current level unchanged, 0 at the top
            // call. A match deeper in a sibling's subtree starts from that same level, so a child
            // of a sibling gives 1.
            DiagramNode prev = self.getPrevNode();
            if (prev != null) {
                List siblings = prev.getChildren();
                if (siblings != null && siblings.size() > 1) {
                    int len = siblings.size();

                    for (int i = 0; i < len; ++i) {
                        DiagramNode sibling = (DiagramNode) siblings.get(i);
                        if (sibling != self && sibling == node) {
                            return level;
                        }
                    }

                    len = siblings.size();

                    for (int i = 0; i < len; ++i) {
                        DiagramNode sibling = (DiagramNode) siblings.get(i);
                        if (sibling != self && sibling.getChildren() != null) {
                            int result = this.nodeDistance(sibling, node, level);
                            if (result > 0) {
                                return result;
                            }
                        }
                    }
                }
            }

            return 0;
        }
    }

    /**
     * Picks the matching rule under node via findMatchingRule and returns its drawing. When the
     * rule has none, its enabled children of nodeType 2 are searched recursively in order, and the
     * first drawing found is returned. Null means no rule matched or nothing below it has a
     * drawing.
     */
    private Element findDrawing(LayoutNode node, DiagramNode pnode) {
        LayoutNode ct = this.findMatchingRule(node, pnode);
        if (ct == null) {
            return null;
        }
        Element sp = ct.drawing;
        if (sp == null) {
            List children = ct.children;
            if (children == null || children.size() == 0) {
                return null;
            }

            int len = children.size();

            for (int i = 0; i < len; ++i) {
                LayoutNode child = (LayoutNode) children.get(i);
                // Only enabled children of nodeType 2 are searched, in child order.
                if (child.nodeType == 2 && child.enabled) {
                    sp = this.findDrawing(child, pnode);
                    if (sp != null) {
                        return sp;
                    }
                }
            }
        }

        return sp;
    }

    /**
     * Returns the first child of node that either has nodeType 3 and passes matchesRule for pnode,
     * or has nodeType 4, whichever comes first in child order. For example, children of types 3
     * (failing), 4 and 3 (passing) return the type-4 child. Null comes back when node or pnode is
     * null, node's nodeType is not 2, or nothing qualifies.
     */
    private LayoutNode findMatchingRule(LayoutNode node, DiagramNode pnode) {
        if (node != null && node.nodeType == 2 && pnode != null) {
            List children = node.children;
            if (children != null && children.size() != 0) {
                int len = children.size();

                for (int i = 0; i < len; ++i) {
                    LayoutNode child = (LayoutNode) children.get(i);
                    int type = child.nodeType;
                    if (type == 3) {
                        if (this.matchesRule(child, pnode)) {
                            return child;
                        }
                    } else if (type == 4) {
                        return child;
                    }
                }

                return null;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Evaluates one condition of iter against pnode. pnode is first replaced by its parent when
     * its type is 5, or by its peer when its type is 3 or 4, so counts and positions refer to that
     * node. cnt with axis ch counts its children; with precedSib or followSib it counts the
     * siblings before or after it under its previous node. pos self gives its 1-based position.
     * var ignores pnode. Unsupported combinations return false.
     */
    private boolean matchesRule(LayoutNode iter, DiagramNode pnode) {
        String func = iter.function();
        String arg = iter.argName();
        String op = iter.operator();
        String value = iter.value();
        String axis = iter.axis();
        String ptType = iter.ptType();
        int type = pnode.type;
        if (type == 5) {
            pnode = pnode.getParentNode();
        } else if (type == 3 || type == 4) {
            pnode = pnode.getPeerNode();
        }

        List nodes;
        int idx;
        int size;
        if ("cnt".equals(func)) {
            if ("ch".equals(axis) && "node".equals(ptType)) {
                // A null child list counts as 0.
                nodes = pnode.getChildren();
                size = nodes != null ? nodes.size() : 0;
                return this.compareOp(size, op, NumberUtil2.parseInt(value));
            }

            if ("precedSib".equals(axis) && "node".equals(ptType)) {
                nodes = pnode.getPrevNode().getChildren();
                size = nodes.size();

                // The index of pnode among its siblings equals the number of siblings before it:
                // with four siblings and pnode at index 1, precedSib is 1.
                for (idx = 0; idx < size; ++idx) {
                    DiagramNode node = (DiagramNode) nodes.get(idx);
                    if (pnode == node) {
                        return this.compareOp(idx, op, NumberUtil2.parseInt(value));
                    }
                }
            } else if ("followSib".equals(axis) && "node".equals(ptType)) {
                nodes = pnode.getPrevNode().getChildren();
                size = nodes.size();

                for (idx = 0; idx < size; ++idx) {
                    DiagramNode pos = (DiagramNode) nodes.get(idx);
                    if (pnode == pos) {
                        // Siblings after it: with four siblings and pnode at index 1, this gives 4
                        // - 1 - 1 = 2.
                        return this.compareOp(size - 1 - idx, op, NumberUtil2.parseInt(value));
                    }
                }
            }
        } else {
            if ("var".equals(func)) {
                // Variables are read from the first secondary node of the type-1 point, whatever
                // pnode is.
                DiagramNode dataRoot = (DiagramNode) this.getDocumentNode().getSecondaryNodes().get(0);
                return this.matchesVariable(dataRoot, arg, op, value);
            } else if ("pos".equals(func) && "self".equals(axis) && "node".equals(ptType)) {
                nodes = pnode.getPrevNode().getChildren();
                size = nodes.size();
                idx = -1;

                for (int i = 0; i < size; ++i) {
                    DiagramNode sibling = (DiagramNode) nodes.get(i);
                    if (sibling == pnode) {
                        // Positions are 1-based, so the first sibling compares as 1; a pnode not
                        // found among the siblings fails the rule.
                        idx = i + 1;
                        break;
                    }
                }

                if (idx == -1) {
                    return false;
                }

                return this.compareOp(idx, op, NumberUtil2.parseInt(value));
            }
        }

        return false;
    }

    /**
     * Holds only at distance 0, and only for a fixed list of layout name and presentation name
     * pairs. The layout name is the part of layoutPath after its last slash: "a/b/hProcess7" gives
     * "hProcess7", and a path with no slash is used whole because lastIndexOf returns -1. When
     * true, buildParagraphs leaves out the numId, or the bullet font and character, for that
     * paragraph.
     */
    private boolean isSpecialChildNode(DiagramNode dnode, int dist) {
        String path = this.layoutPath;
        String name = path.substring(path.lastIndexOf("/") + 1);
        String presName = dnode.getPresName();
        if (dist == 0 && "hProcess7".equals(name) && "childNode".equals(presName)) {
            return true;
        } else if (dist == 0 && "BlockDescendingList".equals(name) && ("childText_1".equals(presName) || "childText_2".equals(presName) || "childText_3".equals(presName) || "childText_4".equals(presName) || "childText_5".equals(presName) || "childText_6".equals(presName) || "childText_7".equals(presName))) {
            return true;
        } else if (dist == 0 && "CaptionedPictures".equals(name) && "Child".equals(presName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decides whether buildParagraphs bullets the first paragraph and gives sibling paragraphs
     * ilvl 0. It matches the layout name, taken from layoutPath after the last slash, together
     * with the point's presentation name against a fixed table. A few entries also need
     * tertiarySize, the number of text points, to be at least 2, so those layouts with a single
     * text point give false. Any pair not in the table gives false.
     */
    private boolean isBulletLayoutNode(DiagramNode self, int tertiarySize) {
        String path = this.layoutPath;
        String name = path.substring(path.lastIndexOf("/") + 1);
        String presName = self.getPresName();
        if ("bList2".equals(name) && "childRect".equals(presName)) {
            return true;
        } else if ("vList2".equals(name) && "childText".equals(presName)) {
            return true;
        } else if ("list1".equals(name) && "childText".equals(presName)) {
            return true;
        } else if ("hList1".equals(name) && "desTx".equals(presName)) {
            return true;
        } else if ("hList2".equals(name) && "childNode".equals(presName)) {
            return true;
        } else if ("vList5".equals(name) && "descendantText".equals(presName)) {
            return true;
        } else if ("chevron2".equals(name) && "descendantText".equals(presName)) {
            return true;
        } else if ("vList6".equals(name) && "childShp".equals(presName)) {
            return true;
        } else if ("target3".equals(name) && ("rect1ChTx".equals(presName) || "rect2ChTx".equals(presName) || "rect3ChTx".equals(presName) || "rect4ChTx".equals(presName) || "rect5ChTx".equals(presName) || "rect6ChTx".equals(presName) || "rect7ChTx".equals(presName))) {
            return true;
        } else if ("StepDownProcess".equals(name) && ("ChildText".equals(presName) || "FinalChildText".equals(presName))) {
            return true;
        } else if ("process3".equals(name) && "desTx".equals(presName)) {
            return true;
        } else if ("hProcess4".equals(name) && ("childNode1".equals(presName) || "childNode2".equals(presName))) {
            return true;
        } else if ("hProcess6".equals(name) && "childTextVisible".equals(presName) && tertiarySize >= 2) {
            return true;
        } else if ("CircleAccentTimeline".equals(name) && "desTx".equals(presName)) {
            return true;
        } else if ("chevron1".equals(name) && "desTx".equals(presName)) {
            return true;
        } else if ("CircleArrowProcess".equals(name) && ("Child1".equals(presName) || "Child2".equals(presName) || "Child3".equals(presName) || "Child4".equals(presName) || "Child5".equals(presName) || "Child6".equals(presName) || "Child7".equals(presName))) {
            return true;
        } else if ("gear1".equals(name) && ("gear1ch".equals(presName) || "gear2ch".equals(presName) || "gear3ch".equals(presName))) {
            return true;
        } else if ("cycle4".equals(name) && ("child1".equals(presName) || "child2".equals(presName) || "child3".equals(presName) || "child4".equals(presName))) {
            return true;
        } else if ("radial2".equals(name) && "childNode".equals(presName)) {
            return true;
        } else if (("pyramid1".equals(name) || "pyramid3".equals(name)) && "acctBkgd".equals(presName)) {
            return true;
        } else if ("TitlePictureLineup".equals(name) && "Child".equals(presName) && tertiarySize >= 2) {
            return true;
        } else if ("AscendingPictureAccentProcess".equals(name) && tertiarySize >= 2 && ("desTx1".equals(presName) || "desTx2".equals(presName) || "desTx3".equals(presName) || "desTx4".equals(presName) || "desTx5".equals(presName) || "desTx6".equals(presName) || "desTx7".equals(presName))) {
            return true;
        } else if ("TitledPictureBlocks".equals(name) && tertiarySize >= 2 && ("desTx1".equals(presName) || "desTxMid".equals(presName) || "desTxN".equals(presName))) {
            return true;
        } else if ("hProcess3".equals(name) && "desTx".equals(presName)) {
            return true;
        } else {
            return "TitledPictureBlocks".equals(name) && tertiarySize >= 2 && "ChildText".equals(presName);
        }
    }

    /**
     * Applies the named comparison to a and b. equ, neq, gt, gte, lt and lte are recognised, and
     * any other op, including null, gives false. For example, compareOp(3, "gte", 3) is true and
     * compareOp(3, "gt", 3) is false.
     */
    private boolean compareOp(int a, String op, int b) {
        if ("equ".equals(op)) {
            if (a == b) {
                return true;
            }
        } else if ("gt".equals(op)) {
            if (a > b) {
                return true;
            }
        } else if ("gte".equals(op)) {
            if (a >= b) {
                return true;
            }
        } else if ("lt".equals(op)) {
            if (a < b) {
                return true;
            }
        } else if ("lte".equals(op)) {
            if (a <= b) {
                return true;
            }
        } else if ("neq".equals(op) && a != b) {
            return true;
        }

        return false;
    }

    /**
     * Drops everything the model holds: caches are cleared and set to null, each point is cleared
     * before the list is emptied, stored elements and templates are disposed, and the nested style
     * maps are disposed entry by entry. Afterwards, lookups that test these fields for null, such
     * as findNodeById, getDocumentNode and findLayoutByName, return null.
     */
    public void release() {
        // The caches hold references into rootLayout and its drawings, so they are only cleared
        // here; rootLayout itself is cleared further down.
        if (this.layoutCache != null) {
            this.layoutCache.clear();
            this.layoutCache = null;
        }

        if (this.presentationCache != null) {
            this.presentationCache.clear();
            this.presentationCache = null;
        }

        // Each point's clear is called before the list itself is emptied.
        if (this.points != null) {
            int size = this.points.size();

            for (int i = 0; i < size; ++i) {
                DiagramNode node = (DiagramNode) this.points.get(i);
                node.clear();
            }

            this.points.clear();
            this.points = null;
        }

        // Each stored element is disposed and its field nulled, so a second call to release skips
        // it.
        if (this.background != null) {
            this.background.dispose();
            this.background = null;
        }

        if (this.whole != null) {
            this.whole.dispose();
            this.whole = null;
        }

        if (this.dataExtension != null) {
            this.dataExtension.dispose();
            this.dataExtension = null;
        }

        if (this.rootLayout != null) {
            this.rootLayout.clear();
            this.rootLayout = null;
        }

        this.layoutPath = null;
        if (this.categoryPriorities != null) {
            this.categoryPriorities.clear();
            this.categoryPriorities = null;
        }

        this.stylePath = null;
        String key;
        HashMap map;
        Set set;
        Iterator iter;
        if (this.layoutStyleLabels != null) {
            set = this.layoutStyleLabels.keySet();
            iter = set.iterator();

            // Every element in every label map is disposed before the maps are emptied.
            while (iter.hasNext()) {
                key = (String) iter.next();
                map = (HashMap) this.layoutStyleLabels.get(key);
                // a style label without recognised children is stored as null
                if (map != null) {
                    Set set1 = map.keySet();
                    Iterator iter1 = set1.iterator();

                    while (iter1.hasNext()) {
                        String key1 = (String) iter1.next();
                        Element elem = (Element) map.get(key1);
                        if (elem != null) {
                            elem.dispose();
                        }
                    }

                    map.clear();
                    // Clearing a HashMap key set also empties the map, so this repeats the
                    // map.clear above.
                    set1.clear();
                }
            }

            set.clear();
            this.layoutStyleLabels.clear();
            this.layoutStyleLabels = null;
        }

        this.colorsPath = null;
        if (this.colorStyleLabels != null) {
            set = this.colorStyleLabels.keySet();
            iter = set.iterator();

            while (iter.hasNext()) {
                key = (String) iter.next();
                map = (HashMap) this.colorStyleLabels.get(key);
                if (map != null) {
                    Set labelKeys = map.keySet();
                    Iterator labelIter = labelKeys.iterator();

                    while (labelIter.hasNext()) {
                        String labelKey = (String) labelIter.next();
                        Element elem = (Element) map.get(labelKey);
                        if (elem != null) {
                            elem.dispose();
                        }
                    }

                    map.clear();
                    labelKeys.clear();
                }
            }

            set.clear();
            this.colorStyleLabels.clear();
            this.colorStyleLabels = null;
        }

        if (this.layoutExtension != null) {
            this.layoutExtension.dispose();
            this.layoutExtension = null;
        }

        if (this.colorsExtension != null) {
            this.colorsExtension.dispose();
            this.colorsExtension = null;
        }

        if (this.scene3d != null) {
            this.scene3d.dispose();
            this.scene3d = null;
        }

        if (this.buFont != null) {
            this.buFont.dispose();
            this.buFont = null;
        }

        if (this.buChar != null) {
            this.buChar.dispose();
            this.buChar = null;
        }

        if (this.pPrTemplate != null) {
            this.pPrTemplate.dispose();
            this.pPrTemplate = null;
        }

        if (this.rTemplate != null) {
            this.rTemplate.dispose();
            this.rTemplate = null;
        }

        if (this.numPrTemplate != null) {
            this.numPrTemplate.dispose();
            this.numPrTemplate = null;
        }

        if (this.ilvlTemplate != null) {
            this.ilvlTemplate.dispose();
            this.ilvlTemplate = null;
        }

        if (this.numIdTemplate != null) {
            this.numIdTemplate.dispose();
            this.numIdTemplate = null;
        }

        // Shape elements are only removed from the indexes, not disposed, unlike the stored style
        // and extension elements above.
        if (this.shapesById != null) {
            this.shapesById.clear();
            this.shapesById = null;
        }

        if (this.shapeList != null) {
            this.shapeList.clear();
            this.shapeList = null;
        }

        if (this.shapeTextCache != null) {
            this.shapeTextCache.clear();
            this.shapeTextCache = null;
        }

    }

    /**
     * Builds the text body of a presentation node from its text points, adding bullets or
     * numbering where the layout is a list layout. Indices of placeholder texts are added to
     * placeholderIndices.
     */
    public Element buildParagraphs(DiagramNode node, SolidObject obj, List<Integer> placeholderIndices, boolean hasNumbering) {
        // Only type-5 points with at least one tertiary node produce text; anything else returns
        // null.
        if (node != null && node.type == 5) {
            List children = node.getTertiaryNodes();
            if (children != null && children.size() != 0) {
                int count = children.size();
                // isBullet is fixed for the whole call from the layout name, the point's
                // presentation name and the number of text points.
                boolean isBullet = this.isBulletLayoutNode(node, count);
                // With a single text point, the body is a copy of that point's text, so the stored
                // text is never modified.
                if (count == 1) {
                    DiagramNode first = (DiagramNode) children.get(0);
                    Element text = first.textElement;
                    if (text == null) {
                        return null;
                    }
                    Element body = text.createCopy();
                    List paragraphs = body.elements("p");
                    // A placeholder point gets its placeholder text as a run built from the first
                    // paragraph's endParaRPr, and index 0 is recorded in placeholderIndices.
                    if (first.isPlaceholder() && first.getPlaceholderText() != null) {
                        Element para = (Element) paragraphs.get(0);
                        // endParaRPr is detached first so the new run can go in before it; it is
                        // appended again below so it stays last.
                        Element endRPr = this.removeEndParaRPr(para);
                        // The bullet goes into the existing pPr or into a new one: with numbering
                        // it is a numPr holding ilvl 0 and a numId, otherwise the bullet font
                        // followed by the bullet character.
                        if (isBullet) {
                            Branch pPr = para.element("pPr");
                            if (pPr == null) {
                                // Here the new pPr is appended after whatever children the
                                // paragraph already has; the placeholder run and endParaRPr then
                                // follow it.
                                Element newPPr = this.pPrTemplate.createCopy();
                                Element bullet;
                                if (hasNumbering) {
                                    bullet = this.numPrTemplate.createCopy();
                                    Element ilvl = this.ilvlTemplate.createCopy();
                                    ilvl.addAttribute("val", "0");
                                    bullet.add(ilvl);
                                    bullet.add(this.numIdTemplate.createCopy());
                                } else {
                                    newPPr.add(this.buFont.createCopy());
                                    bullet = this.buChar.createCopy();
                                }
                                newPPr.add(bullet);
                                para.add(newPPr);
                            } else {
                                Element bullet;
                                if (hasNumbering) {
                                    bullet = this.numPrTemplate.createCopy();
                                    Element ilvl = this.ilvlTemplate.createCopy();
                                    ilvl.addAttribute("val", "0");
                                    bullet.add(ilvl);
                                    bullet.add(this.numIdTemplate.createCopy());
                                } else {
                                    pPr.add(this.buFont.createCopy());
                                    bullet = this.buChar.createCopy();
                                }
                                pPr.add(bullet);
                            }
                        }
                        // Font size is taken from endRPr because the new run copies its
                        // attributes.
                        if (this.hasFontSize(endRPr)) {
                            obj.setChangeFontSize();
                        }
                        // The run takes its properties from endRPr, so the placeholder text uses
                        // the paragraph-end formatting.
                        para.add(this.buildRun(first.getPlaceholderText(), endRPr));
                        para.add(endRPr);
                        placeholderIndices.add(Integer.valueOf(0));
                        return body;
                    }
                    // Non-placeholder text: any paragraph carrying an explicit size marks the
                    // object.
                    int paragraphCount = paragraphs.size();
                    for (int i = 0; i < paragraphCount; ++i) {
                        if (this.hasFontSize((Element) paragraphs.get(i))) {
                            obj.setChangeFontSize();
                        }
                    }
                    // Only the first paragraph gets a bullet, and only when it has at least one
                    // run.
                    if (isBullet) {
                        Element para = (Element) paragraphs.get(0);
                        List runs = para.elements("r");
                        if (runs != null && runs.size() > 0) {
                            Branch pPr = para.element("pPr");
                            // Without a pPr, the runs and endParaRPr are detached and re-added
                            // after the new pPr, so pPr comes before the runs and endParaRPr.
                            if (pPr == null) {
                                int runCount = runs.size();
                                for (int i = 0; i < runCount; ++i) {
                                    // Runs are removed from the paragraph but stay in the runs
                                    // list, which is then used to add them back in their original
                                    // order.
                                    para.remove((Element) runs.get(i));
                                }
                                Element endRPr = this.removeEndParaRPr(para);
                                Element newPPr = this.pPrTemplate.createCopy();
                                Element bullet;
                                if (hasNumbering) {
                                    bullet = this.numPrTemplate.createCopy();
                                    Element ilvl = this.ilvlTemplate.createCopy();
                                    ilvl.addAttribute("val", "0");
                                    bullet.add(ilvl);
                                    bullet.add(this.numIdTemplate.createCopy());
                                } else {
                                    newPPr.add(this.buFont.createCopy());
                                    bullet = this.buChar.createCopy();
                                }
                                newPPr.add(bullet);
                                para.add(newPPr);
                                runCount = runs.size();
                                for (int i = 0; i < runCount; ++i) {
                                    para.add((Element) runs.get(i));
                                }
                                if (endRPr != null) {
                                    para.add(endRPr);
                                }
                            } else {
                                Element bullet;
                                if (hasNumbering) {
                                    bullet = this.numPrTemplate.createCopy();
                                    Element ilvl = this.ilvlTemplate.createCopy();
                                    ilvl.addAttribute("val", "0");
                                    bullet.add(ilvl);
                                    bullet.add(this.numIdTemplate.createCopy());
                                } else {
                                    pPr.add(this.buFont.createCopy());
                                    bullet = this.buChar.createCopy();
                                }
                                pPr.add(bullet);
                            }
                        }
                    }
                    return body;
                }

                // Several text points: the object is flagged as multi-text, the first point's text
                // forms the body, and each other point adds one paragraph.
                obj.setIsMultipleText(true);
                DiagramNode first = (DiagramNode) children.get(0);
                Element body = first.textElement.createCopy();
                List paragraphs = body.elements("p");
                // The first point is handled as in the single-point path, except that font size is
                // checked after the bullet and run are placed.
                if (first.isPlaceholder() && first.getPlaceholderText() != null) {
                    Element para = (Element) paragraphs.get(0);
                    Element endRPr = this.removeEndParaRPr(para);
                    if (isBullet) {
                        Branch pPr = para.element("pPr");
                        if (pPr == null) {
                            Element newPPr = this.pPrTemplate.createCopy();
                            Element bullet;
                            if (hasNumbering) {
                                bullet = this.numPrTemplate.createCopy();
                                Element ilvl = this.ilvlTemplate.createCopy();
                                ilvl.addAttribute("val", "0");
                                bullet.add(ilvl);
                                bullet.add(this.numIdTemplate.createCopy());
                            } else {
                                newPPr.add(this.buFont.createCopy());
                                bullet = this.buChar.createCopy();
                            }
                            newPPr.add(bullet);
                            para.add(newPPr);
                        } else {
                            Element bullet;
                            if (hasNumbering) {
                                bullet = this.numPrTemplate.createCopy();
                                Element ilvl = this.ilvlTemplate.createCopy();
                                ilvl.addAttribute("val", "0");
                                bullet.add(ilvl);
                                bullet.add(this.numIdTemplate.createCopy());
                            } else {
                                pPr.add(this.buFont.createCopy());
                                bullet = this.buChar.createCopy();
                            }
                            pPr.add(bullet);
                        }
                    }
                    para.add(this.buildRun(first.getPlaceholderText(), endRPr));
                    para.add(endRPr);
                    placeholderIndices.add(Integer.valueOf(0));
                    if (this.hasFontSize(endRPr)) {
                        obj.setChangeFontSize();
                    }
                } else {
                    // Non-placeholder first text: the bullet logic matches the single-point path,
                    // except that endParaRPr is detached before the runs.
                    Element para = (Element) paragraphs.get(0);
                    if (isBullet) {
                        List runs = para.elements("r");
                        if (runs != null && runs.size() > 0) {
                            Branch pPr = para.element("pPr");
                            if (pPr == null) {
                                Element endRPr = this.removeEndParaRPr(para);
                                int runCount = runs.size();
                                for (int i = 0; i < runCount; ++i) {
                                    para.remove((Element) runs.get(i));
                                }
                                Element newPPr = this.pPrTemplate.createCopy();
                                if (hasNumbering) {
                                    Element numPr = this.numPrTemplate.createCopy();
                                    Element ilvl = this.ilvlTemplate.createCopy();
                                    ilvl.addAttribute("val", "0");
                                    numPr.add(ilvl);
                                    numPr.add(this.numIdTemplate.createCopy());
                                    newPPr.add(numPr);
                                } else {
                                    newPPr.add(this.buFont.createCopy());
                                    newPPr.add(this.buChar.createCopy());
                                }
                                para.add(newPPr);
                                runCount = runs.size();
                                for (int i = 0; i < runCount; ++i) {
                                    para.add((Element) runs.get(i));
                                }
                                if (endRPr != null) {
                                    para.add(endRPr);
                                }
                            } else {
                                Element bullet;
                                if (hasNumbering) {
                                    bullet = this.numPrTemplate.createCopy();
                                    Element ilvl = this.ilvlTemplate.createCopy();
                                    ilvl.addAttribute("val", "0");
                                    bullet.add(ilvl);
                                    bullet.add(this.numIdTemplate.createCopy());
                                } else {
                                    pPr.add(this.buFont.createCopy());
                                    bullet = this.buChar.createCopy();
                                }
                                pPr.add(bullet);
                            }
                        }
                    }
                    // Font sizes of every paragraph of the first text point are checked after the
                    // bullet is placed.
                    int paragraphCount = paragraphs.size();
                    for (int i = 0; i < paragraphCount; ++i) {
                        if (this.hasFontSize((Element) paragraphs.get(i))) {
                            obj.setChangeFontSize();
                        }
                    }
                }

                // Each following text point adds a copy of only the first p of its text, with
                // endParaRPr detached so bullets and placeholder runs can go before it.
                int childCount = children.size();
                for (int i = 1; i < childCount; ++i) {
                    DiagramNode child = (DiagramNode) children.get(i);
                    Element childText = child.textElement;
                    if (childText != null) {
                        // createCopy leaves the child's stored text unchanged; only the copy is
                        // edited and appended to body.
                        Element para = childText.element("p").createCopy();
                        Element endRPr = this.removeEndParaRPr(para);
                        // The level is measured from the first text point's place in the data
                        // tree, not from the previous paragraph.
                        DiagramNode firstNode = (DiagramNode) children.get(0);
                        DiagramNode parent = firstNode.getPrevNode();
                        int level = -1;
                        // A child that is a sibling of the first point under its previous node,
                        // with at least two siblings, gets level 0.
                        if (parent != null) {
                            List siblings = parent.getChildren();
                            if (siblings != null && siblings.size() > 1) {
                                int len = siblings.size();
                                for (int j = 0; j < len; ++j) {
                                    if (child == siblings.get(j)) {
                                        level = 0;
                                        break;
                                    }
                                }
                            }
                        }
                        // Otherwise nodeDistance gives the depth below the first point, for
                        // example 2 for a grandchild; 0 comes back when it is not found.
                        if (level == -1) {
                            level = this.nodeDistance(firstNode, child, 0);
                        }
                        // isSpecial can hold only at level 0; it suppresses the numId, or the
                        // bullet font and character, while ilvl 0 is still added for bullet
                        // layouts.
                        boolean isSpecial = this.isSpecialChildNode(node, level);
                        // Level 0 paragraphs are bulleted like the first one, but ilvl is added
                        // only for bullet layouts.
                        if (level == 0) {
                            if (child.isPlaceholder() && child.getPlaceholderText() != null) {
                                Branch pPr = para.element("pPr");
                                if (pPr == null) {
                                    Element newPPr = this.pPrTemplate.createCopy();
                                    if (hasNumbering) {
                                        Element numPr = this.numPrTemplate.createCopy();
                                        if (isBullet) {
                                            Element ilvl = this.ilvlTemplate.createCopy();
                                            ilvl.addAttribute("val", "0");
                                            numPr.add(ilvl);
                                        }
                                        if (!isSpecial) {
                                            numPr.add(this.numIdTemplate.createCopy());
                                        }
                                        newPPr.add(numPr);
                                    } else if (!isSpecial) {
                                        newPPr.add(this.buFont.createCopy());
                                        newPPr.add(this.buChar.createCopy());
                                    }
                                    para.add(newPPr);
                                } else if (hasNumbering) {
                                    Element numPr = this.numPrTemplate.createCopy();
                                    if (isBullet) {
                                        Element ilvl = this.ilvlTemplate.createCopy();
                                        ilvl.addAttribute("val", "0");
                                        numPr.add(ilvl);
                                    }
                                    if (!isSpecial) {
                                        numPr.add(this.numIdTemplate.createCopy());
                                    }
                                    pPr.add(numPr);
                                } else if (!isSpecial) {
                                    pPr.add(this.buFont.createCopy());
                                    pPr.add(this.buChar.createCopy());
                                }
                                para.add(this.buildRun(child.getPlaceholderText(), endRPr));
                                // The recorded index is the child's position among the tertiary
                                // nodes.
                                placeholderIndices.add(Integer.valueOf(i));
                                if (this.hasFontSize(endRPr)) {
                                    obj.setChangeFontSize();
                                }
                            } else {
                                List runs = para.elements("r");
                                if (runs != null && runs.size() > 0) {
                                    Branch pPr = para.element("pPr");
                                    if (pPr == null) {
                                        Element newPPr = this.pPrTemplate.createCopy();
                                        if (hasNumbering) {
                                            Element numPr = this.numPrTemplate.createCopy();
                                            if (isBullet) {
                                                Element ilvl = this.ilvlTemplate.createCopy();
                                                ilvl.addAttribute("val", "0");
                                                numPr.add(ilvl);
                                            }
                                            if (!isSpecial) {
                                                numPr.add(this.numIdTemplate.createCopy());
                                            }
                                            newPPr.add(numPr);
                                        } else if (!isSpecial) {
                                            newPPr.add(this.buFont.createCopy());
                                            newPPr.add(this.buChar.createCopy());
                                        }
                                        // Runs are moved behind the new pPr so that properties
                                        // precede text.
                                        int runCount = runs.size();
                                        for (int j = 0; j < runCount; ++j) {
                                            para.remove((Element) runs.get(j));
                                        }
                                        para.add(newPPr);
                                        runCount = runs.size();
                                        for (int j = 0; j < runCount; ++j) {
                                            para.add((Element) runs.get(j));
                                        }
                                    } else if (hasNumbering) {
                                        Element numPr = this.numPrTemplate.createCopy();
                                        if (isBullet) {
                                            Element ilvl = this.ilvlTemplate.createCopy();
                                            ilvl.addAttribute("val", "0");
                                            numPr.add(ilvl);
                                        }
                                        if (!isSpecial) {
                                            numPr.add(this.numIdTemplate.createCopy());
                                        }
                                        pPr.add(numPr);
                                    } else if (!isSpecial) {
                                        pPr.add(this.buFont.createCopy());
                                        pPr.add(this.buChar.createCopy());
                                    }
                                }
                                // Size is checked on the whole paragraph, which covers every run's
                                // rPr.
                                if (this.hasFontSize(para)) {
                                    obj.setChangeFontSize();
                                }
                            }
                            // endParaRPr is re-appended last in every level 0 case.
                            if (endRPr != null) {
                                para.add(endRPr);
                            }
                            // Level 0 paragraphs are appended to body in tertiary order.
                            body.add(para);
                        } else {
                            List runs = para.elements("r");
                            Element pPr = para.element("pPr");
                            if (runs != null && runs.size() > 0) {
                                if (pPr == null) {
                                    int runCount = runs.size();
                                    for (int j = 0; j < runCount; ++j) {
                                        Element run = (Element) runs.get(j);
                                        para.remove(run);
                                        // Each run's rPr is checked for a size while the run is
                                        // detached.
                                        if (run.element("rPr") != null && this.hasFontSize(run.element("rPr"))) {
                                            obj.setChangeFontSize();
                                        }
                                    }
                                    Element newPPr = this.pPrTemplate.createCopy();
                                    if (hasNumbering) {
                                        Element numPr = this.numPrTemplate.createCopy();
                                        Element ilvl = this.ilvlTemplate.createCopy();
                                        // For non-bullet layouts, the numbering level is one less
                                        // than the distance, so a child at distance 1 gets ilvl 0
                                        // and a grandchild gets ilvl 1.
                                        if (!isBullet) {
                                            level--;
                                        }
                                        ilvl.addAttribute("val", Integer.toString(level));
                                        numPr.add(ilvl);
                                        numPr.add(this.numIdTemplate.createCopy());
                                        newPPr.add(numPr);
                                    } else {
                                        // Without numbering, the level goes into lvl, and the left
                                        // margin grows by 108000 per level: level 2 gives marL
                                        // 216000.
                                        newPPr.addAttribute("lvl", Integer.toString(level));
                                        newPPr.addAttribute("marL", Integer.toString(level * 108000));
                                        newPPr.add(this.buFont.createCopy());
                                        newPPr.add(this.buChar.createCopy());
                                    }
                                    para.add(newPPr);
                                    runCount = runs.size();
                                    for (int j = 0; j < runCount; ++j) {
                                        para.add((Element) runs.get(j));
                                    }
                                } else {
                                    // An existing pPr gets the same level data added in place.
                                    if (hasNumbering) {
                                        Element numPr = this.numPrTemplate.createCopy();
                                        Element ilvl = this.ilvlTemplate.createCopy();
                                        if (!isBullet) {
                                            level--;
                                        }
                                        ilvl.addAttribute("val", Integer.toString(level));
                                        numPr.add(ilvl);
                                        numPr.add(this.numIdTemplate.createCopy());
                                        pPr.add(numPr);
                                    } else {
                                        pPr.addAttribute("lvl", Integer.toString(level));
                                        pPr.addAttribute("marL", Integer.toString(level * 108000));
                                        pPr.add(this.buFont.createCopy());
                                        pPr.add(this.buChar.createCopy());
                                    }
                                    if (this.hasFontSize(para)) {
                                        obj.setChangeFontSize();
                                    }
                                }
                            } else {
                                // A paragraph with no runs is still indented, but its bullet is
                                // shown only when the child carries placeholder text.
                                if (pPr == null) {
                                    Element newPPr = this.pPrTemplate.createCopy();
                                    if (hasNumbering) {
                                        Element numPr = this.numPrTemplate.createCopy();
                                        Element ilvl = this.ilvlTemplate.createCopy();
                                        if (!isBullet) {
                                            level--;
                                        }
                                        ilvl.addAttribute("val", Integer.toString(level));
                                        numPr.add(ilvl);
                                        Element numId = this.numIdTemplate.createCopy();
                                        // For a paragraph with no runs and no placeholder text,
                                        // the numbering is marked with hide 1.
                                        if (!child.isPlaceholder() || child.getPlaceholderText() == null) {
                                            numId.addAttribute("hide", "1");
                                        }
                                        numPr.add(numId);
                                        newPPr.add(numPr);
                                    } else {
                                        newPPr.addAttribute("lvl", Integer.toString(level));
                                        newPPr.addAttribute("marL", Integer.toString(level * 108000));
                                        if (child.isPlaceholder() && child.getPlaceholderText() != null) {
                                            newPPr.add(this.buFont.createCopy());
                                            newPPr.add(this.buChar.createCopy());
                                        }
                                    }
                                    para.add(newPPr);
                                } else if (hasNumbering) {
                                    Element numPr = this.numPrTemplate.createCopy();
                                    Element ilvl = this.ilvlTemplate.createCopy();
                                    if (!isBullet) {
                                        level--;
                                    }
                                    ilvl.addAttribute("val", Integer.toString(level));
                                    numPr.add(ilvl);
                                    Element numId = this.numIdTemplate.createCopy();
                                    if (!child.isPlaceholder() || child.getPlaceholderText() == null) {
                                        numId.addAttribute("hide", "1");
                                    }
                                    numPr.add(numId);
                                    pPr.add(numPr);
                                } else {
                                    pPr.addAttribute("lvl", Integer.toString(level));
                                    pPr.addAttribute("marL", Integer.toString(level * 108000));
                                    if (child.isPlaceholder() && child.getPlaceholderText() != null) {
                                        pPr.add(this.buFont.createCopy());
                                        pPr.add(this.buChar.createCopy());
                                    }
                                }
                                // Placeholder text becomes the paragraph's only run, built from
                                // the detached endParaRPr, and its index is recorded.
                                if (child.isPlaceholder() && child.getPlaceholderText() != null) {
                                    para.add(this.buildRun(child.getPlaceholderText(), endRPr));
                                    placeholderIndices.add(Integer.valueOf(i));
                                    if (this.hasFontSize(endRPr)) {
                                        obj.setChangeFontSize();
                                    }
                                } else if (this.hasFontSize(para)) {
                                    obj.setChangeFontSize();
                                }
                            }
                            if (endRPr != null) {
                                para.add(endRPr);
                            }
                            // Deeper paragraphs are appended in tertiary order too, so the body
                            // lists the texts in data order.
                            body.add(para);
                        }
                    }
                }
                return body;
            }
        }
        return null;
    }

    /**
     * Finds a layout node by name: first in layoutCache, then at rootLayout, then below the root's
     * children flagged presentation or sameLayout, through findLayoutNode. Found nodes are cached
     * under the name; a miss is not cached, so a repeated miss searches again. A null name or
     * missing rootLayout returns null without creating the cache.
     */
    public LayoutNode findLayoutByName(String name) {
        if (this.rootLayout != null && name != null) {
            if (this.layoutCache == null) {
                this.layoutCache = new HashMap();
            }

            if (this.layoutCache.containsKey(name)) {
                return (LayoutNode) this.layoutCache.get(name);
            } else if (name.equals(this.rootLayout.name)) {
                this.layoutCache.put(name, this.rootLayout);
                return this.rootLayout;
            } else {
                List children = this.rootLayout.children;
                int len = children.size();

                for (int i = 0; i < len; ++i) {
                    LayoutNode temp = (LayoutNode) children.get(i);
                    LayoutNode result;
                    // Only children flagged presentation or sameLayout are searched, the same rule
                    // findLayoutNode applies further down.
                    if (temp.presentation) {
                        result = this.findLayoutNode(temp, name);
                        if (result != null) {
                            this.layoutCache.put(name, result);
                            return result;
                        }
                    } else if (temp.sameLayout) {
                        result = this.findLayoutNode(temp, name);
                        if (result != null) {
                            this.layoutCache.put(name, result);
                            return result;
                        }
                    }
                }

                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Linear scan of points by modelId. The first match wins when ids repeat, and a null id or
     * missing list gives null. While connections are read, it sees only the points read so far.
     */
    public DiagramNode findNodeById(String id) {
        if (id != null && this.points != null) {
            int size = this.points.size();

            for (int i = 0; i < size; ++i) {
                DiagramNode item = (DiagramNode) this.points.get(i);
                if (id.equals(item.modelId)) {
                    return item;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Resolves the drawing for a type-5 point. The presentation cache is consulted by presentation
     * name and filled only when the named layout node has its own drawing. Otherwise each enabled
     * child of that layout node goes to findMatchingRule; the first matching rule's own drawing is
     * returned, or else the first drawing found under its enabled nodeType-2 children. Results
     * reached through rules are not cached, and they can differ between points sharing a name
     * because the rules test the point itself.
     */
    public Element findDrawingForNode(DiagramNode node) {
        if (node == null) {
            return null;
        } else if (node.type != 5) {
            return null;
        } else {
            if (this.presentationCache == null) {
                this.presentationCache = new HashMap();
            }

            // Cache hits are keyed by presentation name alone.
            if (this.presentationCache.containsKey(node.getPresName())) {
                return (Element) this.presentationCache.get(node.getPresName());
            } else {
                LayoutNode lnode = this.findLayoutByName(node.getPresName());
                if (lnode == null) {
                    return null;
                } else {
                    if (lnode.drawing != null) {
                        this.presentationCache.put(node.getPresName(), lnode.drawing);
                        return lnode.drawing;
                    } else {
                        List children = lnode.children;
                        if (children != null && children.size() != 0) {
                            int len = children.size();

                            LayoutNode ct;
                            for (int i = 0; i < len; ++i) {
                                ct = (LayoutNode) children.get(i);
                                // Disabled children are skipped; the first enabled child whose
                                // rules match decides the outcome.
                                if (ct.enabled) {
                                    LayoutNode rule = this.findMatchingRule(ct, node);
                                    if (rule != null) {
                                        Element e;
                                        if (rule.drawing != null) {
                                            e = rule.drawing;
                                            return e;
                                        }

                                        List nodes = rule.children;
                                        // A matched rule with neither a drawing nor children ends
                                        // the search with null, even if later children of the
                                        // layout node could match.
                                        if (nodes == null || nodes.size() == 0) {
                                            return null;
                                        }

                                        int size = nodes.size();

                                        for (int j = 0; j < size; ++j) {
                                            LayoutNode lt = (LayoutNode) nodes.get(j);
                                            if (lt.nodeType == 2 && lt.enabled) {
                                                e = this.findDrawing(lt, node);
                                                if (e != null) {
                                                    return e;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            return null;
                        } else {
                            return null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the stored map for label itself, not a copy, so changes to it affect the model. Null
     * comes back both for an unknown label and for a label whose styleLbl held no recognised
     * children.
     */
    public HashMap<String, Element> getLayoutStyleLabels(String label) {
        if (this.layoutStyleLabels == null) {
            return null;
        } else if (this.layoutStyleLabels.containsKey(label)) {
            return (HashMap) this.layoutStyleLabels.get(label);
        } else {
            return null;
        }
    }

    /**
     * Returns the first point whose type is 1, or null when there is none or points was never
     * filled.
     */
    public DiagramNode getDocumentNode() {
        if (this.points == null) {
            return null;
        } else {
            int len = this.points.size();

            for (int i = 0; i < len; ++i) {
                DiagramNode temp = (DiagramNode) this.points.get(i);
                if (temp.type == 1) {
                    return temp;
                }
            }

            return null;
        }
    }

    /**
     * Null until readShapes indexes a non-empty spTree, and null again after release.
     */
    public HashMap<String, Element> getShapesById() {
        return this.shapesById;
    }

    /**
     * Holds the same sp elements in document order, under the same conditions as getShapesById.
     */
    public List<Element> getShapeList() {
        return this.shapeList;
    }

    /**
     * Behaves like getLayoutStyleLabels, over the labels of the colours part.
     */
    public HashMap<String, Element> getColorStyleLabels(String label) {
        if (this.colorStyleLabels == null) {
            return null;
        } else if (this.colorStyleLabels.containsKey(label)) {
            return (HashMap) this.colorStyleLabels.get(label);
        } else {
            return null;
        }
    }

    /**
     * Converts the txBody of the shape with this model id through convertTextBody and caches the
     * result by model id only. fontcolor therefore matters only on the first successful call for
     * an id; later calls return the cached element whatever colour they pass. A missing shape or
     * txBody returns null and is not cached, so it is looked up again next time.
     */
    public Element getShapeText(String modelId, String fontcolor) {
        if (modelId == null) {
            return null;
        } else {
            if (this.shapeTextCache == null) {
                this.shapeTextCache = new HashMap();
            }

            if (!this.shapeTextCache.containsKey(modelId)) {
                Element e = (Element) this.shapesById.get(modelId);
                if (e != null) {
                    Element txBody = e.element("txBody");
                    if (txBody != null) {
                        Element nb = this.convertTextBody(txBody, fontcolor);
                        if (nb != null) {
                            this.shapeTextCache.put(modelId, nb);
                            return nb;
                        }
                    }
                }

                return null;
            } else {
                return (Element) this.shapeTextCache.get(modelId);
            }
        }
    }

    /**
     * True after readShapes has indexed a non-empty spTree; release leaves it unchanged.
     */
    public boolean isLoaded() {
        return this.loaded;
    }
}
