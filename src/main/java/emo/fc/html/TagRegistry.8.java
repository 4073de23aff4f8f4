package emo.fc.html;

import text.chars.ScaleFactors;
import com.android.java.awt.Color;
import emo.commonkit.ShapeHelper;
import emo.commonobj.Picture;
import emo.commonobj.pg.ActionInfo;
import emo.fc.image.Relationships;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeBounds;
import emo.frame.shape.ShapeFactory;
import emo.commonkit.BitFlags;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.slide.BasicSlide;
import emo.simpletext.model.ElementUtil;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.dom4j.io.ESAXReader;

public class TagRegistry {
    private Vector<String> nameList;
    protected ArrayList<Element> elements = null;
    private boolean enabledFlag;
    protected ArrayList<app.editor.ShapeObject> divShapes;
    protected ArrayList<Boolean> flags;
    private int depth;
    private BasicSlide slide;
    private AwManager context2;
    private boolean hasAnchor = false;
    private boolean fillActive;
    protected Color color;
    private ShapeFactory shape;
    protected float scaleRatio;
    private ReadContext context;

    private WPDocument functiondoc;
    public byte docType;
    protected emo.doors.IntObjectMap document2;
    private app.editor.ShapeObject currentShape;
    private int shapeType = -1;
    protected String label;
    private emo.doors.SharedAttrLib attLib;
    private int baseIndex;
    private Worksheet grid;
    private emo.doors.DoorsSheet document3;
    private int divMode;

    private boolean inGroup;

    private boolean flipVertical;

    /**
     * Decodes the gfxdata attribute, writes it to a temp file and unzips it. It then finds the
     * shape part through _rels/.rels and hands that part, with its relationships, to the
     * docType-specific parser. Any exception is logged and the shape is left as parsed so far.
     */
    private void loadGfxData(Element shapeEle, app.editor.ShapeObject shapeObject) {
        try {
            String gfxData = shapeEle.attributeValue("gfxdata");
            if (HtmlUtils.isNotEmpty(gfxData)) {

                // gfxdata holds a zipped package with the shape's XML parts
                byte[] bytes = BitFlags.decode(gfxData);
                String path = BitFlags.getTempPath();

                // A random number plus the current time gives each call its own temp file name.
                path = path + (int) (Math.random() * 1000000000) + System.currentTimeMillis() + ".rar";

                File file = new File(path);
                emo.commonobj.RandomAccessStream os = new emo.commonobj.RandomAccessStream(file, "rw");
                os.write(bytes);
                os.close();

                String folder = BitFlags.getTempPath();
                folder = folder + (int) (Math.random() * 1000000000) + System.currentTimeMillis() + File.separator
                        + path.substring(path.lastIndexOf(File.separator) + 1) + File.separator;
                BitFlags.unzip(path, folder);
                // Keeps the extraction root, because folder is reassigned to the part's path when
                // a matching relationship is found.
                String extractDir = folder;
                path =folder + "_rels" +  File.separator + ".rels";
                String fileName = null;
                boolean b = false;
                if(FcShapeLayout.isExistingFile(path)){
                    ESAXReader reader = new ESAXReader();
                    orge.dom4j.Document doc = reader.read(new FileInputStream(path));
                    List list =  doc.getRootElement().elements();
                    if (list == null) {
					    return;
				    }
                    int n = list.size();
                    for(int i = 0; i < n; i++){
                        Element e = (Element)list.get(i);
                        if(e == null){
                            continue;
                        }
                        if("Relationship".equalsIgnoreCase(e.getName())){
                            String type = e.attributeValue("Type");
                            // Only these relationship types point at the shape's XML part.
                            if("http://schemas.microsoft.com/office/2006/relationships/graphicFrameDoc".equals(type)
                               || "http://schemas.microsoft.com/office/2006/relationships/shapeXml".equals(type)
                               || "http://schemas.microsoft.com/office/2006/relationships/connectorXml".equals(type)
                               || "http://schemas.microsoft.com/office/2006/relationships/pictureXml".equals(type)
                               || "http://schemas.openxmlformats.org/officeDocument/2006/relationships/drawing".equals(type)){
                                fileName = e.attributeValue("Target");
                                if(HtmlUtils.isNotEmpty(fileName)
                                   && isInsideFolder(extractDir, folder + fileName)){
                                    folder = folder + fileName;
                                    b = true;
                                }
                                
                            }
                        }
                    }
                    
                }
                // Returns with the shape unchanged when no relationship matched or the part file
                // is absent.
                if (!b || !FcShapeLayout.isExistingFile(folder)) {
                    return;
                }
                path = folder;
                // The part's own relationships live beside it. For ".../word/drawing1.xml" this is
                // ".../word/_rels/drawing1.xml.rels". With no '/' past position 0, relations stays
                // null.
                int index = path.lastIndexOf('/');
                Relationships relations = null;
                if (index > 0) {
                    fileName = path.substring(0, index + 1) + "_rels" + File.separator + path.substring(index + 1) + ".rels";
                    if(FcShapeLayout.isExistingFile(fileName)){
                        ESAXReader reader = new ESAXReader();
                        orge.dom4j.Document doc = reader.read(new FileInputStream(fileName));
                        List list = doc.getRootElement().elements();
                        if(list != null){
                            int n = list.size();
                            relations = new Relationships();
                            // Same as path.substring(0, index): the part's folder without the
                            // trailing '/'. ".../word/drawing1.xml" gives ".../word".
                            relations.setPartName(path.substring(0, index + 1).substring(0, index));
                            for(int i = 0; i < n; i++){
                                Element e = (Element)list.get(i);
                                if(e == null){
                                    continue;
                                }
                                if("Relationship".equalsIgnoreCase(e.getName())){
                                    String id = e.attributeValue("Id");
                                    String type = e.attributeValue("Type");
                                    String target = e.attributeValue("Target");
                                    String targeMode = e.attributeValue("TargetMode");
                                    // Entries missing Id, Type or Target are skipped. TargetMode
                                    // may be null.
                                    if(HtmlUtils.isNotEmpty(id) && HtmlUtils.isNotEmpty(type) && HtmlUtils.isNotEmpty(target)){
                                        relations.addRelationshipWithId(id, type, target, targeMode);
                                    }
                                }
                            }
                        }

                    }

                }
                if(this.docType == 3){
                    Element e = readRootElement(path);
                    if(e != null){
                        // The root may be the graphic element itself or contain it.
                        if(!e.getName().equals("graphic")){
                            e = e.element("graphic");
                        }
                        if(e != null){
                            Element e2 = e.element("graphicData");
                            if(e2 != null){
                                this.parseShapeProperties(e2, (SolidObject)shapeObject, relations);
                            }
                        }
                    }
                } else if(this.docType == 1){
                    Element root = readRootElement(path);
                    if(root != null){
                        // A twoCellAnchor is preferred; a oneCellAnchor is used only when none
                        // exists.
                        Element update = root.element("twoCellAnchor");
                        if(update == null){
                            update = root.element("oneCellAnchor");
                        }
                        if(update != null){
                            this.applyShapeProperties(update, (SolidObject)shapeObject, relations);
                        }
                    }
                } else if(this.docType == 2){
                    Element root = readRootElement(path);
                    if(root != null){
                        this.parseSlideShape(root, (SolidObject)shapeObject, relations);
                    }
                }
                // For object types other than 0, 17, 5, 6 and 12, any Picture data still attached
                // is dropped. The cell entry is deleted before the pointer is cleared, since the
                // pointer is read to find it.
                int type = shapeObject.getObjectType();
                if(type != 0 && type != 17 && type != 5 && type != 6 && type != 12
                   && (shapeObject.getDataByPointer() instanceof Picture)){
                    shapeObject.getCellObjectSheet().delCellObject(48, shapeObject.getDataPointer());
                    shapeObject.setDataByPointer(null);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }


    /**
     * Resolves both paths to canonical form so ".." segments and links are followed before
     * comparing. A separator is appended to the base so "/tmp/a" does not accept "/tmp/ab/x". A
     * path equal to the base itself returns false.
     */
    private static boolean isInsideFolder(String base, String path) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Scans direct children in order, descending into each non-DIV element, and returns true once
     * a DIV child of parent is found. elements, divShapes and flags are created together and grow
     * together, so index i in each refers to the same DIV. The flag is FALSE only when divMode is
     * 0.
     */
    private boolean findDivElement(Element parent) {
        if (parent == null) {
            return false;
        }
        List contents = parent.content();
        if (!HtmlUtils.hasItems(contents)) {
            return false;
        }

        int len = contents.size();
        for (int i = 0; i < len; i++) {
            Node node = (Node) contents.get(i);
            // Text, comment and other non-element nodes are skipped.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element ele = (Element) node;
                String name2 = ele.getName();
                if ("DIV".equalsIgnoreCase(name2)) {
                    if (this.elements == null) {
                        this.elements = new ArrayList();
                        this.divShapes = new ArrayList();
                        this.flags = new ArrayList();
                    }
                    this.elements.add(ele);
                    this.divShapes.add(this.currentShape);
                    if (this.divMode == 0) {
                        this.flags.add(Boolean.FALSE);
                    } else {
                        this.flags.add(Boolean.TRUE);
                    }
                    return true;
                } else {
                    findDivElement(ele);
                }
            }
        }
        return false;
    }



    /**
     * Builds a CanvasObject when editas names a canvas-like layout, otherwise a Group. Children
     * are parsed first, then the composite is styled, registered for the current docType, sized
     * and flipped.
     */
    private CompositeObject readComposite(Element container, boolean fromVml) {
        java.util.List<Node> content = container.content();
        java.util.List<app.editor.ShapeObject> list = new java.util.ArrayList<app.editor.ShapeObject>();

        String type = container.attributeValue("editas", true);
        boolean isCanvas = false;
        if ("canvas".equalsIgnoreCase(type) || "orgchart".equalsIgnoreCase(type) || "cycle".equalsIgnoreCase(type)
                || "radial".equalsIgnoreCase(type) || "stacked".equalsIgnoreCase(type)
                || "venn".equalsIgnoreCase(type) || "bullseye".equalsIgnoreCase(type)) {
            isCanvas = true;
            if ("orgchart".equals(type)) {
                // Only the exact lowercase "orgchart" sets hasAnchor. That flag later marks the
                // canvas as an organization chart and reads its diagram relations.
                this.hasAnchor = true;
            }
        }
        int canvasType = 75;
        // -1 means no value was taken from a canvas's first shape.
        int lineAtt = -1, fillAtt = -1, lineOther = -1, shadowAtt = -1, threeDAtt = -1;
        int urlPointer = -1;
        int layoutType = -1;
        int wrapTextType = -1;
        boolean anchorlock = false;
        if (content != null) {
            int size = content.size();
            for (int i = 0; i < size; i++) {
                Node node = content.get(i);
                String name2 = node.getName();
                app.editor.ShapeObject shape3 = null;
                if ("GROUP".equalsIgnoreCase(name2)) {
                    shape3 = readComposite((Element) node, true);
                    if (shape3 != null) {
                        list.add(shape3);
                    }
                } else if (isShapeTag(node.getName(), this.docType != 2)) {
                    shape3 = parseShape((Element) node, this.baseIndex, true, isCanvas);
                    // On a canvas, the first shape parsed while inGroup is false describes the
                    // canvas itself, not a child. Its shape type, hyperlink and attribute
                    // libraries are copied for the canvas, and its layout (47, docType 3 only),
                    // data (48) and shape (26) entries are deleted. inGroup is then set so later
                    // shapes become children.
                    if (!this.inGroup && isCanvas && shape3 != null) {
                        this.inGroup = true;
                        canvasType = this.currentShape.getShapeType();
                        if (this.docType == 3) {
                            this.document3
                                    .delCellObject(47,
                                            this.currentShape.getLayoutPointer());
                        }
                        this.document3.delCellObject(48, this.currentShape
                                .getDataPointer());
                        this.document3.delCellObject(26, this.currentShape
                                .getShapePointer());
                        urlPointer = shape3.getHyperLinkPointer();
                        lineAtt = shape3.getLineAttLib();
                        fillAtt = shape3.getFillAttLib();
                        lineOther = shape3.getLineOtherLib();
                        shadowAtt = shape3.getShadowAttLib();
                        threeDAtt = shape3.getThreeDAttLib();
					} else if (shape3 != null) {
                        list.add(shape3);
                    }
                }
                // type maps square to 0, tight to 1, through to 2, topAndBottom to 3 and none to
                // 6. Any other type leaves layoutType at -1, so it is not applied. side maps left
                // to 1, right to 2 and largest to 3; any other or missing side gives 0.
                if (this.docType == 3) {
                    if ("WRAP".equalsIgnoreCase(name2)) {
                        Element e = (Element) node;
                        String u = e.attributeValue("type", true);
                        if ("square".equalsIgnoreCase(u)) {
                            layoutType = 0;
                        } else if ("topAndBottom".equalsIgnoreCase(u)) {
                            layoutType = 3;
                        } else if ("none".equalsIgnoreCase(u)) {
                            layoutType = 6;
                        } else if ("tight".equalsIgnoreCase(u)) {
                            layoutType = 1;
                        } else if ("through".equalsIgnoreCase(u)) {
                            layoutType = 2;
                        }
                        u = e.attributeValue("side", true);
                        if ("left".equalsIgnoreCase(u)) {
                            wrapTextType = 1;
                        } else if ("right".equalsIgnoreCase(u)) {
                            wrapTextType = 2;
                        } else if ("largest".equalsIgnoreCase(u)) {
                            wrapTextType = 3;
                        } else {
                            wrapTextType = 0;
                        }
                    } else if ("anchorlock".equalsIgnoreCase(name2)) {
                        anchorlock = true;
                    }
                }
            }
        }

        CompositeObject obj = null;
        int p = list.size();
        if (isCanvas) {
            obj = new CanvasObject(document3, null);
            obj.setFCReadFlag(true);
            // docType 1, 3 and 2 map to application types 0, 1 and 2.
            if (this.docType == 1) {
                obj.setApplicationType(0);
            } else if (this.docType == 3) {
				obj.setApplicationType(1);
            } else if (this.docType == 2) {
                obj.setApplicationType(2);
            }
            for (int i = 0; i < p; i++) {
                obj.addObject((app.editor.ShapeObject) list.get(i), false);
            }
            obj.changeType(canvasType);
            // Scaling stays on while children are added and bounds are set. It is switched off
            // only after setStartEnd and setBounds below.
            obj.setScaleCanvas(true);
            obj.setDefaultText(false);
            if (this.hasAnchor) {
                obj.setIsOrganization(true);
                Node node = HtmlUtils.findChildNode(container, "diagram");
                if (node != null) {
                    applyRelations((Element) node, obj);
                }
            }
        } else {
            obj = new Group(document3, p, null);
            int[] orders = obj.getSubByPointer();
            // All children share one group id from the global counter, which is then bumped so the
            // next group gets a fresh one. orders[i] holds each child's column number in document
            // order.
            int groupID = ShapeHelper.groupIdCounter;
            for (int i = 0; i < p; i++) {
                app.editor.ShapeObject shape = (app.editor.ShapeObject) list.get(i);
                ShapeUndoEditKit.regroupObject(shape, groupID, false);
                orders[i] = shape.getColumnNumber();
            }
            ShapeHelper.groupIdCounter++;
        }
        applyAttLibs(obj, this.shape);
        FcShapeLayout.applyDefaultStyle(obj);

        // Runs after applyAttLibs and applyDefaultStyle so the canvas keeps the first shape's
        // libraries instead of the defaults.
        if (isCanvas) {
            obj.setLineAttLib(lineAtt);
            obj.setFillAttLib(fillAtt);
            obj.setLineOtherLib(lineOther);
            obj.setShadowAttLib(shadowAtt);
            obj.setThreeDAttLib(threeDAtt);
        }

        String id = container.attributeValue("id", true);
        String spId = container.attributeValue("spid", true);
        this.addShapeName(id, spId);
        // -1 means no index could be read from id or spid, so the object keeps its own ID.
        int key = parseIndexSuffix(id, spId);
        if (key != -1) {
            obj.setObjectID(key);
            this.applyDecodedName(id, spId, obj);
        }

        ShapeBounds bounds = new ShapeBounds();
        boolean bf = true;
        String ori = container.attributeValue("coordorigin", true);
        if (ori != null) {
            float[] bs = HtmlUtils.parseFloatListBy(ori, ',');
            // A single coordorigin value gets a second coordinate of 0: "10" gives (10, 0).
            // docType 3 multiplies by wordScale, docType 2 divides by slideScale, and other types
            // are left unscaled.
            if (bs.length == 1) {
                float[] ts = new float[2];
                ts[0] = bs[0];
                bs = ts;
            }
            if (this.docType == 3) {
                bs[0] *= ScaleFactors.wordScale;
                bs[1] *= ScaleFactors.wordScale;
            } else if (this.docType == 2) {
                bs[0] /= ScaleFactors.slideScale;
                bs[1] /= ScaleFactors.slideScale;
            }
            bounds.originX = bs[0];
            bounds.originY = bs[1];
        }
        ori = container.attributeValue("coordsize", true);
        if (ori != null) {
            float[] bs = HtmlUtils.parseFloatListBy(ori, ',');
            // A one-value coordsize leaves bf true, so the extent comes from the style bounds
            // instead. With two values, "21600,21600" at origin (0,0) gives end (21600, 21600)
            // before scaling.
            if (bs.length == 1) {
                float[] ts = new float[2];
                ts[0] = bs[0];
                bs = ts;
            } else {
                bf = false;
            }
            if (this.docType == 3) {
                bs[0] *=ScaleFactors.wordScale;
                bs[1] *=ScaleFactors.wordScale;
            } else if (this.docType == 2) {
                bs[0] /= ScaleFactors.slideScale;
                bs[1] /= ScaleFactors.slideScale;
            }
            bounds.endX = bounds.originX + bs[0];
            bounds.endY = bounds.originY + bs[1];
        }
        // currentShape still points at the last child or the canvas's first shape. The hyperlink
        // check below reads it, so it is switched to the composite first.
        this.currentShape =  obj;

        applyStyle(container, true, bounds, fromVml, false, false);
        // The canvas's first-shape hyperlink is used only when styling set none.
        if (urlPointer != -1 && this.currentShape.getHyperLinkByPointer() == null) {
            this.currentShape.setHyperLinkPointer(urlPointer);
        }
        if (bounds.horizontalFlip) {
            obj.setHorizontalFlip(true);
        }
        if (bounds.verticalFlip) {
            obj.setVerticalFlip(true);
        }
        
        int sID = obj.getObjectID();
        // Registered under its current ID before animation is read, and again below because the
        // slide branch may assign a new ID.
        if (this.docType == 2) {
            this.shape.putShape(sID, obj);
            Node node = HtmlUtils.findChildNode(container, "ANIMATION");
            if (node != null) {
                readAnimation((Element) node, sID);
            }
        }
        if (this.docType == 1) {
            ((emo.ss.plugins.shape.SSShapeObjectManager) grid.getShapeModel()).addObjectWithEdit(obj, false);
            if (depth != 0) {
                if (this.document2 == null) {
                    this.document2 = new emo.doors.IntObjectMap(11);
                }
                // Records, for this nesting depth, the column number of the composite just added.
                this.document2.put(depth, this.currentShape.getColumnNumber());
            }
        } else if (this.docType == 3) {
            if (layoutType != -1) {
                obj.setLayoutType((byte) layoutType);
            }
            if (wrapTextType != -1) {
                obj.setWrapTextType((byte) wrapTextType);
            }
            if (anchorlock) {
                obj.setAnchorLock(true);
            }
            // The composite gets its own column-49 entry, and its column number is set to that
            // slot.
            int nSetCellObject = ElementUtil.allocateColumn(document3, 49);
            ElementUtil.putObject(functiondoc, document3, 49,
                    nSetCellObject, obj);
            obj.setColumnNumber(nSetCellObject);
            obj.setApplicationType(1);
            if (this.fillActive) {
                ((WPShapeMediator) functiondoc
                        .getHandler(2)).addLayer(nSetCellObject);
            }
        } else if (this.docType == 2) {
            if (this.slide != null) {
                if (fromVml) {
                    obj.setParent(this.slide);
                    obj.setApplicationType(2);
                    int po = document3.setCellObject(49, obj);
                    obj.setColumnNumber(po);
                    obj.setObjectID(po);
                } else {
                    this.slide.addObject(obj);
                    int docType = slide.getModelType();
                    if(docType == 0 || docType == 3 ||
                            docType == 1 || docType == 2){
                        obj.setTemplateObj(true);
                    }
                }
            }
        }
        // Re-read because the fromVml slide branch replaces the ID with the new cell position.
        sID = obj.getObjectID();
        this.shape.putShape(sID, obj);
        this.shape.mapShapeId(sID, key);

        for (int i = 0; i < p; i++) {
            app.editor.ShapeObject sh2 = (app.editor.ShapeObject) list.get(i);
            sh2.setParentObject(obj);
            // The composite was added to the sheet's shape model above; each child's index entry
            // is removed there.
            if (this.docType == 1) {
                ((emo.ss.plugins.shape.SSShapeObjectManager) grid.getShapeModel())
                        .removeIndex(sh2.getColumnNumber());
            }
        }

        obj.setRotateAngle(bounds.rotateAngle);
        if (bf == true) {
            // With bf set, the end is origin plus the style extent. Origin (0,0) with left 10 and
            // right 110 gives endX 100.
            obj.setStartEnd(bounds.originX, bounds.originY, bounds.right + bounds.originX - bounds.left,
                    bounds.bottom + bounds.originY - bounds.top, true);
        } else {
            obj.setStartEnd(bounds.originX, bounds.originY, bounds.endX, bounds.endY, true);
        }
        // Top-level composites of docType 1 only store their bounds in sheetBounds under key.
        // Every other case sets the bounds directly here.
        if (!fromVml && this.docType == 1) {
            FcShapeLayout act = context2.shapeLayout;
            if (act.sheetBounds == null) {
                act.sheetBounds = new java.util.HashMap();
            }
            act.sheetBounds.put(key, bounds);
        } else {
            float left = bounds.left;
            float top = bounds.top;
            obj.setBounds(left, top, bounds.right - left, bounds.bottom - top);
        }
        if (isCanvas) {
            ((CanvasObject) obj).setScaleCanvas(false);
            obj.fcNeedBool = true;
        }

        // Flipping is applied only where bounds were set directly above.
        if (fromVml || this.docType != 1) {
            if (bounds.horizontalFlip || bounds.verticalFlip) {
                RotateOrFlipSupport.flipShape(obj, bounds.horizontalFlip, bounds.verticalFlip);
            }
        }
        return obj;
    }

    /**
     * Stores a click or hover action on currentShape and syncs its hyperlink. The pointer is
     * recorded when the context asks for that kind. Integer.MAX_VALUE stands for "no pointer".
     */
    private void setActionInfo(boolean click, ActionInfo action) {
        if (click) {
            int p = this.currentShape.getActionClickPointer();
        } else {
            int p = this.currentShape.getActionMovePointer();
        }
        if (click) {
            this.currentShape.setActionClickByPointer(action);
            int p = this.currentShape.getActionClickPointer();
            int hlPos = action.getHyperlinkCol();
            // A usable hyperlink column is non-negative and not MAX_VALUE; otherwise the shape's
            // hyperlink is cleared.
            if (hlPos >= 0 && hlPos != Integer.MAX_VALUE) {
                this.currentShape.setHyperLinkPointer(hlPos);
            } else {
                this.currentShape.setHyperLinkByPointer(null);
            }
            if (this.context.recordClickActions) {
                if (this.context.actionPointers == null) {
                    this.context.actionPointers = new emo.commonobj.IntList();
                }
                this.context.actionPointers.add(p);
            }
        } else {
            this.currentShape.setActionMoveByPointer(action);
            int p = this.currentShape.getActionMovePointer();
            if (this.context.recordMoveActions) {
                if (this.context.actionPointers == null) {
                    this.context.actionPointers = new emo.commonobj.IntList();
                }
                this.context.actionPointers.add(p);
            }
        }
        // When the other action kind has no pointer yet, an ActionInfo is created for it, so both
        // pointers are set afterwards.
        if (click && this.currentShape.getActionMovePointer() == Integer.MAX_VALUE) {
            this.currentShape.setActionMoveByPointer(new ActionInfo(this.currentShape
                    .getCellObjectSheet(), 1));
        } else if (!click && this.currentShape.getActionClickPointer() == Integer.MAX_VALUE) {
            this.currentShape.setActionClickByPointer(new ActionInfo(this.currentShape
                    .getCellObjectSheet(), 0));
        }
    }

    /**
     * True only for object types 1, 7, 23, 10, 18 and 28 that are not base objects, charts or
     * groups and whose shape type is not 500 or 501. Null gives false.
     */
    public static boolean isPlainShape(app.editor.ShapeObject shape) {
        if (shape == null) {
            return false;
        }
        int type = shape.getObjectType();
        int shapeType = shape.getShapeType();
        return ((type == 1 || type == 7 || type == 23 || type == 10
                 || type == 18 || type == 28) && !ShapeHelper.isBaseObjectType(shapeType)
                && !ShapeHelper.isChartShapeType(shapeType, false) && !shape.isGroup()
                && shapeType != 500 && shapeType != 501);
    }

    /**
     * Returns null for an empty value, a non-ppaction URL, or any exception while decoding.
     */
    private HashMap<String, String> parseActionUrl(String v) {
        if (!HtmlUtils.isNotEmpty(v)) {
            return null;
        }
        try {
            String wv = decodeUrl(v);
            if (wv.regionMatches(true, 0, "ppaction://", 0, 11)) {
                HashMap<String, String> map = new HashMap<String, String>();
                String obj = wv.substring(11);
                int spl = obj.indexOf('?');
                if (spl == -1) {
                    map.put("type=", obj);
                } else {
                    // The kind is stored under "type=" with the equals sign. Parameter keys are
                    // cut before '=', so a query parameter named "type" cannot overwrite it.
                    map.put("type=", obj.substring(0, spl));
                    if (spl != obj.length() - 1) {
                        String full = obj.substring(spl + 1);
                        StringTokenizer token = new StringTokenizer(full, "&");
                        while (token.hasMoreTokens()) {
                            String temp = token.nextToken();
                            int index = temp.indexOf('=');
                            // Parameters without '=' are dropped. A repeated key keeps its last
                            // value.
                            if (index != -1) {
                                map.put(temp.substring(0, index), temp.substring(index+1));
                            }
                        }
                    }
                }
                return map;
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return null;
    }

}
