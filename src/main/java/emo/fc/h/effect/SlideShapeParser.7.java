package emo.fc.h.effect;

import com.android.java.awt.Color;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.fc.html.HtmlUtils;
import emo.fc.html.TagRegistry;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.ColorResolver;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationship;
import emo.fc.image.Relationships;
import emo.file.ole.OleObject;
import emo.graphics.objects.SolidObject;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.WorkBook;
import emo.wp.control.TextObject;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.dom4j.io.ESAXReader;

/**
 * PPT 幻灯片形状解析器。
 */
public class SlideShapeParser {
    int colStart = 0;
    int[] adjustValues = null;
    boolean dirty = false;
    boolean skipped = false;
    boolean handled = false;
    int level = 1;

    private SolidObject currentObject;
    private WorkBook workBook;
    private DoorsSheet auxSheet;
    private DoorsSheet docModel;
    private EditDispatcher cellAttrManager;
    private ImportContext context;
    private BasicSlide slide;
    public Relationships relations;
    protected HashMap<Integer, SolidObject> objectsById;

    private HashMap<String, String> attrOverrides = new HashMap<>();
    private Vector<Element> deferredElements;
    private IntList lineLib;

    private ShapeImporter shapeImporter;

    private String placeholderKey;

    /**
     * Finds the VML shape whose id matches this element's id/spid, parses it, and returns it
     * visible. It returns null if the element is null, the part has no content or nothing matches.
     * Exceptions are printed and also give null.
     */
    private SolidObject findShapeById(Element element,int mode) {
        if (element == null) {
            return null;
        }
        String spid = element.attributeValue("spid");
        int n = TagRegistry.parseShapeId(element.attributeValue("id"),spid);

        String vmlPath = context.getPartPath(relations,
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/vmlDrawing",
                "application/vnd.openxmlformats-officedocument.presentationml.vmlDrawing+xml", 1);
        try {

            Branch rootElement = context.readPart(vmlPath);

            if (rootElement != null) {
                List list = rootElement.content(false);
                if(list == null){
                    return null;
                }

                shapeImporter = new ShapeImporter(vmlPath, context);
                shapeImporter.setSheet(docModel);
                shapeImporter.setSlide(slide);
                shapeImporter.setPartRelations(context.getPartRelations(vmlPath));
                // The map is dropped before parsing, so after a match it holds only the entry for
                // the returned shape.
                if (context.shapeInfo.lockFlags != null) {
                    context.shapeInfo.lockFlags = null;
                }

                // SHAPETYPE entries are skipped; only concrete shapes are matched by id.
                for (int k = 0, size = list.size(); k < size; ++k) {
                    Node node = (Node) list.get(k);
                    String elementName = node.getName();
                    if (TagRegistry.isShapeTag(elementName, true)
                            && !"SHAPETYPE".equalsIgnoreCase(elementName)) {
                        if(n == TagRegistry.parseShapeId(((Element)node).attributeValue("id"),((Element)node).attributeValue("spid"))){
                            boolean need = false;
                            // In mode 3, parseShape is called with its flag set to true.
                            if(mode == 3){
                                need = true;
                            }
                            ShapeObject shape = shapeImporter.parseShape((Element) node, 29, need);
                            if(context.shapeInfo.lockFlags ==null){
                                context.shapeInfo.lockFlags = new java.util.HashMap();
                            }
                            context.shapeInfo.lockFlags.put((shape.getColumnNumber()), (byte)9);
                            shape.setHide(0);
                            return (SolidObject)shape;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 设置边线
     */
    private void applyBorder(Element pElem,int place,DCellAttr dcellAttr) {
        int lineStyle = 0;
        Color color = new Color(0, 0, 0);
        // The width is converted from EMU to points. A missing w defaults to 9525, which gives
        // 0.75. It is read before pElem is reused as the loop variable below.
        float w = NumberUtil2.parseInt(pElem.attributeValue("w"), 9525) / (float) 12700;
        List lt4 = pElem.content();

        if(lt4!=null){
            for(int t = 0 ;t<lt4.size();t++){
                Node innerNode = (Node) lt4.get(t);
                if(innerNode.getNodeType() == 1){
                    pElem = (Element)innerNode;
                    String qName = pElem.getName();
                    // An unrecognised dash value keeps the earlier style, which is 0 unless an
                    // earlier prstDash child set another.
                    if("prstDash".equalsIgnoreCase(qName)){
                        String val = pElem.attributeValue("val");
                        if("solid".equalsIgnoreCase(val)){
                            lineStyle = 0;
                        }else if("sysDot".equalsIgnoreCase(val) || "dot".equalsIgnoreCase(val)){
                            lineStyle = 1;
                        }else if("sysDash".equalsIgnoreCase(val)){
                            lineStyle = 2;
                        }else if("dash".equalsIgnoreCase(val)){
                            lineStyle = 3;
                        }else if("dashDot".equalsIgnoreCase(val)
                                || "lgDashDot".equalsIgnoreCase(val)
                                || "sysDashDot".equalsIgnoreCase(val)){
                            lineStyle = 4;
                        }else if("lgDash".equalsIgnoreCase(val)
                                || "sysDashDotDot".equalsIgnoreCase(val)
                                || "lgDashDotDot".equalsIgnoreCase(val)){
                            lineStyle = 5;
                        }
                    }else if("solidFill".equalsIgnoreCase(qName)){
                        ColorResolver cs = context.getColorResolver();
                        cs.parse(pElem, null, -1);
                        color = cs.getColor();
                    }else if("noFill".equalsIgnoreCase(qName)){
                        // noFill only clears the colour. A later solidFill sibling sets it again,
                        // so the last fill child decides whether a border is written.
                        color = null;
                        continue;
                    }
                }
            }
        }

        // For places 1 to 4, a null colour marks that side with type -2. For places 5 and 6, a
        // null colour leaves the diagonal untouched. Any other place changes nothing.
        switch (place) {
            case 1 :
                if(color !=null){
                    dcellAttr.hasLeftB      = true;
                    dcellAttr.lbType        = lineStyle;
                    dcellAttr.lbWidth       = w;
                    dcellAttr.lbColor       = color;
                }else{
                    dcellAttr.lbType        = -2;
                }
                break;
            case 2 :
                if(color !=null){
                    dcellAttr.hasRightB     = true;
                    dcellAttr.rbType        = lineStyle;
                    dcellAttr.rbWidth       = w;
                    dcellAttr.rbColor       = color;
                }else{
                    dcellAttr.rbType        = -2;
                }
                break;
            case 3 :
                if(color !=null){
                    dcellAttr.hasTopB       = true;
                    dcellAttr.tbType        = lineStyle;
                    dcellAttr.tbWidth       = w;
                    dcellAttr.tbColor       = color;
                }else{
                    dcellAttr.tbType        = -2;
                }
                break;
            case 4 :
                if(color !=null){
                    dcellAttr.hasBottomB    = true;
                    dcellAttr.bbType        = lineStyle;
                    dcellAttr.bbWidth       = w;
                    dcellAttr.bbColor       = color;
                }else{
                    dcellAttr.bbType        = -2;
                }
                break;
            case 5 :
                if(color !=null){
                    dcellAttr.hasLTopB      = true;
                    dcellAttr.ltbType       = lineStyle;
                    dcellAttr.ltbWidth      = w;
                    dcellAttr.ltbColor      = color;
                }
                break;
            case 6 :
                if(color !=null){
                    dcellAttr.hasRTopB      = true;
                    dcellAttr.rtbType       = lineStyle;
                    dcellAttr.rtbWidth      = w;
                    dcellAttr.rtbColor      = color;
                }
                break;
        }
    }

    /**
     * Resolves the animation target of a timing node. It returns the target shape id, or -1 when
     * there is no spTgt element or its spid is missing or cannot be read. It also fills in the
     * text style and paragraph index on animationInfo.
     */
    private int resolveAnimationTarget(Node timingNode, List<String> diagramIds, AnimationInfo animationInfo, SolidObject object) {
        Node tgtEl = HtmlUtils.findChildNode(timingNode, "tgtEl");
        if (tgtEl == null) {
            return -1;
        }
        Node spTgt = HtmlUtils.findChildNode(tgtEl, "spTgt");
        if (spTgt == null || spTgt.getNodeType() != 1) {
            return -1;
        }
        Element spTgtElem=(Element)spTgt;
        String spid = spTgtElem.attributeValue("spid");
        int shapeId = -1;
        // spid is read only when objectsById exists. Otherwise the id stays -1, and only the
        // diagram id can be collected.
        if (spid != null && objectsById != null) {
            shapeId = NumberUtil2.parseInt(spid, -1);
        }

        Element graphicEl = spTgtElem.element("graphicEl");

        if (graphicEl != null) {
            Element dgmEl = graphicEl.element("dgm");
            if (dgmEl != null) {
                String diagramId = dgmEl.attributeValue("id");
                // Diagram ids are collected once each, even when the target shape is not found.
                if (diagramId != null && !diagramIds.contains(diagramId)) {
                    diagramIds.add(diagramId);
                }
            }
        }

        // Only when a path object is given, its column is recorded as the path, and the target
        // shape is linked to it.
        if( shapeId != -1 && objectsById!=null && objectsById.get(shapeId) != null){
            if(object != null){
                animationInfo.setShapeID(objectsById.get(shapeId).getColumnNumber());
                objectsById.get(shapeId).addAnimationPath(object);
                animationInfo.setPathID(object.getColumnNumber());
            }
        }
        Node txEl = HtmlUtils.findChildNode(spTgt, "txEl");

        ShapeEditor curObj = null;
        if(shapeId != -1 && objectsById != null && objectsById.get(shapeId) != null){
            curObj = objectsById.get(shapeId).getDataByPointer();
        }
        // A target that is missing, or is not of content type 7, gets style -1 and paragraph index
        // -1. The cast to TextObject below relies on this check.
        if (curObj == null || curObj.getContentType() != 7) {
            animationInfo.setComplexTextStyle(-1);
            animationInfo.setParagraphIndex(-1);
            return shapeId;
        }

        if (txEl != null) {
            Node pRg = HtmlUtils.findChildNode(txEl, "pRg");
            if (pRg != null && pRg.getNodeType() == 1) {
                int pStart = NumberUtil2.parseInt(((Element)pRg).attributeValue("st"), -1);
                // A paragraph range wins over a character range. When st is present, its index is
                // used as given, with no check against the shape's paragraphs.
                if (pStart != -1) {
                    animationInfo.setComplexTextStyle(2);
                    animationInfo.setParagraphIndex(pStart);
                    // Shapes with paragraph-level animation are recorded in lineLib, once per
                    // matching target.
                    lineLib.add(shapeId);
                    return shapeId;
                }
            }

            Node charRg = HtmlUtils.findChildNode(txEl, "charRg");
            if (charRg != null && charRg.getNodeType() == 1) {
                int st = NumberUtil2.parseInt(((Element)charRg).attributeValue("st"), -1);
                int end = NumberUtil2.parseInt(((Element)charRg).attributeValue("end"), -1);
                // The character range is reduced to its midpoint, for example st=10 and end=20
                // give 15. If both attributes are missing, the result is -1 and no paragraph
                // lookup happens.
                int charIndex = st + (end - st)/2;
                if (charIndex != -1) {
                    ComposeElement range = ((TextObject)curObj).getRange();
                    if (range != null) {
                        int firstPara = range.getStartParaRow(null);
                        int lastPara = range.getEndParaRow(null);
                        long rangeStart = 0;
                        // lastPara is exclusive. A character that falls in the last row's
                        // paragraph is not matched and ends up at style 0 with paragraph index -1.
                        for (int row = firstPara; row < lastPara; ++row) {
                            Object elem = range.getSheet().getElement(row, 0);
                            if (elem instanceof ParagraphElement) {
                                ParagraphElement para = (ParagraphElement)elem;
                                if (row == firstPara) {
                                    rangeStart = para.getStartOffset() & 4294967295L;
                                }
                                // The masks on these two offsets depend on rangeStart, which is
                                // set from the first paragraph of the range before any comparison
                                // is made.
                                long start = para.getStartOffset() & (4294967295L - rangeStart);
                                long end2 = para.getEndOffset() & (4294967295L - rangeStart);
                                if (charIndex >= start && charIndex < end2) {
                                    animationInfo.setComplexTextStyle(2);
                                    animationInfo.setParagraphIndex(row - firstPara);
                                    lineLib.add(shapeId);
                                    return shapeId;
                                }
                            }
                        }
                    }
                }
                // A character range that cannot be placed in a paragraph falls back to style 0
                // with paragraph index -1.
                animationInfo.setComplexTextStyle(0);
                animationInfo.setParagraphIndex(-1);
                return shapeId;
            }
        }
        animationInfo.setComplexTextStyle(0);
        animationInfo.setParagraphIndex(-1);
        return shapeId;
    }

    /**
     * 文本中含公式时，返回另一形状中带嵌入图片的 sp 元素
     */
    private Element findMathFallback(Element picElem, Element xmlshapes){
        // Only the first sp of picElem is searched. The result is the first sp of xmlshapes, and
        // only if its blipFill blip has an embed attribute.
        Element sp=picElem.element("sp");
        if(sp==null)
            return null;
        Element txBody=sp.element("txBody");
        if(txBody==null)
            return null;
        List paras = txBody.elements();
        if (paras == null) {
            return null;
        }
        for (int j = 0, sz = paras.size(); j < sz; ++j) {
            Element para = (Element)paras.get(j);
            if (para == null || !"p".equals(para.getName())) continue;
            List runs = para.elements();
            for (int k = 0, psz = runs.size(); k < psz; ++k) {
                Element mathElem = (Element)runs.get(k);
                if (mathElem == null || !"m".equals(mathElem.getName())) continue;
                Element omathPara = mathElem.element("oMathPara");
                if (omathPara == null) {
                    omathPara = mathElem.element("oMath");
                }
                // At the first math element found, this returns without looking at later
                // paragraphs.
                if (omathPara == null) continue;
                sp=xmlshapes.element("sp");
                if(sp==null)
                    return null;
                Element spPr=sp.element("spPr");
                if(spPr==null)
                    return null;
                Element blipFill=spPr.element("blipFill");
                if(blipFill==null)
                    return null;
                Element blip=blipFill.element("blip");
                if(blip==null)
                    return null;
                if(blip.attributeValue("embed")!=null)
                    return sp;
            }
        }
        return null;
    }

    /**
     * Builds the object for an OLE element. It either parses the matching VML shape or, on the
     * equation path, creates a picture object from the Fallback pic. It returns null if neither
     * produces a shape or an exception is thrown.
     */
    private SolidObject createOleShape(final Element element,final int mode) {
        try {
            Element oleObjElem = element;
            String vmlPath = context.getPartPath(relations,
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/vmlDrawing",
                    "application/vnd.openxmlformats-officedocument.presentationml.vmlDrawing+xml", 1);
            String svmlPath = null;
            // The resolved path is cached per vmlPath so that later OLE objects on the same slide
            // skip resolveVmlPath.
            if(attrOverrides.get(vmlPath)!=null)
                svmlPath=attrOverrides.get(vmlPath);
            else
                svmlPath=CellAttrUtil.resolveVmlPath(context,vmlPath);
            if(svmlPath!=null)
                attrOverrides.put(vmlPath, svmlPath);

            // The equation path is taken only when the slide has no vmlDrawing part and the
            // element is an oleObj inside a Choice that itself has a parent.
            boolean mathshape = vmlPath==null && oleObjElem != null && "oleObj".equals(oleObjElem.getName())
                    && oleObjElem.getParent()!=null
                    && "Choice".equals(oleObjElem.getParent().getName())
                    && oleObjElem.getParent().getParent()!=null;

            if(mathshape){
                Element choiceElem=element.getParent();
                // The Fallback branch of the same alternate-content group supplies the oleObj. If
                // it has none, processing returns to the VML path with the Choice element's
                // oleObj.
                oleObjElem = choiceElem.getParent().element("Fallback");
                if(oleObjElem != null && oleObjElem.element("oleObj") != null){
                    oleObjElem = oleObjElem.element("oleObj");
                }
                else
                    mathshape = false;
            }
            else
                oleObjElem = element;

            // For this progId, a direct OLE load is tried first. If it returns null, the code
            // still builds a picture-backed object from the Fallback below.
            if(mathshape && "YozoEqu".equals(oleObjElem.attributeValue("progId"))){
                SolidObject om = this.loadOleObject(oleObjElem,mode);
                if ( om != null )
                {
                    return om;
                }
            }

            if(!mathshape){
                File svml =  new File(svmlPath);

                Branch rootElement = null;
                try {
                    ESAXReader reader = new ESAXReader(false);
                    rootElement = reader.read(svml).getRootElement();
                }
                catch (Exception e) {
                    System.out.println("Error ole Vmlpath===" + vmlPath);
                }

                List list;
                if(rootElement!=null){
                    list = rootElement.content(false);
                    if(list == null){
                        return null;
                    }

                    // The importer is given the resolved path svmlPath, but its relations are
                    // still looked up by vmlPath.
                    shapeImporter = new ShapeImporter(svmlPath, context);

                    shapeImporter.setSheet(docModel);
                    shapeImporter.setSlide(slide);
                    shapeImporter.setPartRelations(context.getPartRelations(vmlPath));
                    if (context.shapeInfo.lockFlags != null) {
                        context.shapeInfo.lockFlags = null;
                    }
                    // attrCache carries the href and icon flag of this OLE object, keyed by spid,
                    // so parseShape can pick them up for the matching VML shape.
                    if (shapeImporter.attrCache == null) {
                        shapeImporter.attrCache = new HashMap();
                    }

                    Element shapeElem=oleObjElem;
                    String spid = shapeElem.attributeValue("spid");
                    String oleId = shapeElem.attributeValue("id");
                    String file = context.getPartPath(relations, oleId, null, 0);
                    String href = context.toHref(file);
                    String showIcon = oleObjElem.attributeValue("dvAspect");
                    if(showIcon==null)
                        showIcon=oleObjElem.attributeValue("DrawAspect");
                    // The object is treated as an icon when dvAspect or DrawAspect names the icon
                    // aspect, or when showAsIcon is "1".
                    boolean iconEmbed = (showIcon != null && (showIcon.equalsIgnoreCase("DVASPECT_ICON")
                            || showIcon.equalsIgnoreCase("Icon"))) || "1".equals(oleObjElem.attributeValue("showAsIcon"));
                    Object[] os = {href, (iconEmbed?1:0)};
                    if(spid!=null){
                        // spid is normalised to its numeric form so it can be compared with
                        // parseShapeId results in the loop below.
                        spid= Integer.toString(TagRegistry.parseShapeId(spid,null));
                        shapeImporter.attrCache.put(spid, os);
                    }

                    for (int k = 0, size = list.size(); k < size; ++k) {
                        Node node = (Node) list.get(k);
                        String elementName = node.getName();
                        if (TagRegistry.isShapeTag(elementName, true)
                                && !"SHAPETYPE".equalsIgnoreCase(elementName)) {
                            if(spid!=null && (spid.equalsIgnoreCase(Integer.toString(TagRegistry.parseShapeId(((Element)node).attributeValue("id"),((Element)node).attributeValue("spid")))))){
                                boolean need = false;
                                if(mode == 3){
                                    need = true;
                                }
                                ShapeObject shape = shapeImporter.parseShape((Element) node, 29, need);
                                if(context.shapeInfo.lockFlags ==null){
                                    context.shapeInfo.lockFlags = new java.util.HashMap();
                                }
                                context.shapeInfo.lockFlags.put((shape.getColumnNumber()), (byte)9);
                                shape.setHide(0);
                                // The cache is cleared after a match so that entries for this
                                // object do not reach a later importer run.
                                if(shapeImporter.attrCache!=null){
                                    shapeImporter.attrCache.clear();
                                    shapeImporter.attrCache = null;
                                }
                                return (SolidObject)shape;
                            }
                        }
                    }

                }
            }
            else{
                SolidObject object = new SolidObject(docModel, 17, 75, null, null);
                ((SolidObject)object).setFCReadFlag(true);
                // In mode 3, the object is not added to the slide. It gets its parent, and it
                // takes its column number and object ID from docModel.setCellObject.
                if(mode != 3){
                    slide.addObject(object);
                }else{
                    object.setParent(slide);
                    object.setApplicationType(2);
                    int columnNumer = docModel.setCellObject(49, object);
                    object.setColumnNumber(columnNumer);

                    object.setObjectID(columnNumer);
                }
                String oleId = oleObjElem.attributeValue("id");
                String file = context.getPartPath(relations, oleId, null, 0);
                String href = file;
                ((OleObject)object.getDataByPointer()).setMetaFilePath(href);
                Element picElem = oleObjElem.element("pic");
                if(picElem!=null){
                    Node innerNode = HtmlUtils.findChildNode(picElem, "blipFill");
                    if(innerNode!=null && innerNode.getNodeType() == 1){
                        Node localNode = HtmlUtils.findChildNode(innerNode, "blip");
                        if(localNode!=null && localNode.getNodeType() == 1){
                            String rId = ((Element)localNode).attributeValue("embed", true);
                            String rfile = null;
                            Relationships r=relations;
                            if(rId != null && r != null){
                                Relationship rel = r.getRelationship(rId);
                                if( rel != null &&  rel.getTarget() !=null ){
                                    rfile = PresetPatternMapper.getImagePath(context, rId, relations);
                                    Picture drawObject = (Picture)((SolidObject)object).getDataByPointer();
                                    drawObject.setISheet(docModel);
                                    context.getEffectReader().readBlipFill((Element)innerNode, relations, drawObject);
                                    drawObject.setImagePath(rfile);
                                }
                            }
                        }
                    }

                    innerNode = HtmlUtils.findChildNode(picElem, "spPr");
                    if(innerNode!=null && innerNode.getNodeType() == 1){
                        List lt = ((Element)innerNode).content();
                        if(lt!=null){
                            for(int t = 0 ,ct = lt.size();t<ct;t++){
                                Node lc = (Node)lt.get(t);
                                if( lc.getNodeType() == 1){
                                    String ln = lc.getName();
                                    // The first child whose name ends in "Fill" sets the fill, and
                                    // the loop stops there. The fill flag is cleared only if the
                                    // last child is an element and no fill came before it.
                                    if(ln!=null&&ln.endsWith("Fill")){
                                        ((SolidObject)object).setFillAttLib(PresetPatternMapper.parseFill(((SolidObject)object).getShareAttLib(), ((SolidObject)object).getFillAttRow()
                                                , -1, context, (Element)lc, relations, null, null, -1));
                                        break;
                                    }else if(t==ct-1){
                                        ((SolidObject)object).setFillAttLib(FillPaintKit.setFlagInt(((SolidObject)object).getShareAttLib(), ((SolidObject)object).getFillAttRow(), ((SolidObject)object).getFillAttLib(),false));
                                    }
                                }
                            }
                        }

                        Node localNode = HtmlUtils.findChildNode(innerNode, "xfrm");
                        if(localNode !=null &&  localNode.getNodeType() == 1){
                            boolean flipH = NumberUtil2.parseInt(((Element)localNode).attributeValue("flipH"), 0) == 1;
                            boolean flipV = NumberUtil2.parseInt(((Element)localNode).attributeValue("flipV"),0) == 1;
                            if(flipH){
                                ((SolidObject)object).setHorizontalFlip(flipH);
                            }
                            if(flipV){
                                ((SolidObject)object).setVerticalFlip(flipV);
                            }
                            int rot = NumberUtil2.parseInt(((Element)localNode).attributeValue("rot"), 0);
                            if(flipH ^ flipV){
                                // When exactly one axis is flipped, the rotation is mirrored
                                // within a full turn of 21600000. For example, rot=5400000 (90°)
                                // with flipH only becomes 16200000 (270°). Flipping both axes
                                // leaves rot unchanged.
                                rot = 21600000 - rot;
                            }
                            ((SolidObject)object).setRotateAngle((float)rot/(float)60000);

                            float x = 0f, y = 0f;
                            Element xfrmElem = (Element)localNode;
                            Element localElement = (Element) HtmlUtils.findChildNode(xfrmElem, "off");
                            if (localElement != null) {
                                // 偏移
                                x = (float) NumberUtil2.parseInt(localElement.attributeValue("x"), 0);
                                y = (float) NumberUtil2.parseInt(localElement.attributeValue("y"), 0);
                                // The offset is converted from EMU to points (12700 per point) and
                                // then multiplied by Units.scale. For example, x=127000 gives 10
                                // points times the scale.
                                x = x * (float) Units.scale / (float) 12700;
                                y = y * (float) Units.scale / (float) 12700;
                            }
                            float w = 0f, h = 0f;
                            localElement = (Element) HtmlUtils.findChildNode(xfrmElem, "ext");
                            if (localElement != null) {
                                w = NumberUtil2.parseFloat(localElement.attributeValue("cx"), 0f);
                                h = NumberUtil2.parseFloat(localElement.attributeValue("cy"), 0f);
                                w = w * (float) Units.scale / (float) 12700;
                                h = h * (float) Units.scale / (float) 12700;
                            }
                            // The end point is the offset plus the extent. A missing off or ext
                            // counts as 0.
                            object.setStartEnd(x, y, x + w, y + h, true);
                        }

                        localNode = HtmlUtils.findChildNode(innerNode, "ln");
                        if(localNode!=null && localNode.getNodeType() == 1){
                            PresetPatternMapper.parseLine((Element)localNode, ((SolidObject)object), context, null, -1);
                        }else{
                            ((SolidObject)object).setLineOtherLib(FillPaintKit.setFlagInt(context.getDefaults().getShareAttLib(), ((SolidObject)object).getFillAttRow(), ((SolidObject)object).getLineOtherLib(),false));
                        }

                        localNode = HtmlUtils.findChildNode(innerNode, "effectLst");
                        if(localNode!=null && localNode.getNodeType() == 1){
                            context.getEffectReader().readEffects((SolidObject)object, (Element)localNode);
                        }
                    }
                }
                return object;
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
