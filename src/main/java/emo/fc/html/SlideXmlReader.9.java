package emo.fc.html;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.slide.strings.HyperlinkStrings;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.caption.LinkPathUtils;
import emo.commonobj.IntList;
import emo.commonobj.pg.ActionInfo;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.DoorsWorkbook;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.commonkit.BitFlags;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.resource.object.slide.ActionSlideConstanceObj;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

// Reads slide XML into document objects: hyperlink actions, presentation loading,
// and the animation and bullet helpers.
public class SlideXmlReader {
    private IntObjectMap slideIdMap;
    private WPStyleManager styleManager;
    private long startTime;
    private boolean useSlideSheet;
    private int currentIndex;
    private boolean listStarted;
    private int levelCount;
    private StringTokenizer tokenizer;
    public Vector<AnimationItem> animationItems;
    private WStyleSheet styleSheet;
    public int animationCount;
    public HashMap<Integer, AnimationInfo> animationInfos;
    public Vector<AnimationItem> animationItems2;
    private Node leftNode;
    private Node endNode;
    private ESimpleAttributeSet paraAttrs2;
    private Node clickNode;
    private Node endAltNode;
    private boolean masterMode;
    private int paraIndex;
    private long lastTime;
    private String currentText;
    private ESimpleAttributeSet paraAttrs;
    protected Presentation presentation;
    protected DoorsSheet cellStore;
    public boolean onClick;
    protected DoorsSheet shapeSheet;
    public boolean onMouseOver;
    public IntList sharedIndices;
    protected Vector<String> otherSoundPaths;
    private BasicSlide slide;
    protected HtmlContext context;
    private String defaultPath;

    // parses action link information from an anchor element
    protected ActionInfo buildActionInfo(Element anchor, int actionIndex, String targetPath) {
        ActionInfo info = null;
        Element anchorEl = anchor;
        if (anchorEl == null) {
            return null;
        }
        else {
            info = new ActionInfo(useSlideSheet ? cellStore : shapeSheet, actionIndex);
            // Only the flag for this trigger (index 0 is click, anything else is mouse-over) is
            // cleared. It is set again below only when a slide target could not yet be mapped.
            if(actionIndex==0){
                onClick=false;
            }else{
                onMouseOver=false;
            }
            String jumpTarget = anchorEl.attributeValue( "jump",true);
            if (HtmlUtils.isNotEmpty(jumpTarget)) {
                int actionId = -1;
                info.setActionType(1);
                if (jumpTarget.equals("nextSlide")) {
                    actionId = 0;
                    info.setActionOption(0);
                } else if (jumpTarget.equals("previousSlide")) {
                    actionId = 1;
                    info.setActionOption(1);
                } else if (jumpTarget.equals("firstSlide")) {
                    actionId = 2;
                    info.setActionOption(2);
                } else if (jumpTarget.equals("lastSlide")) {
                    actionId = 3;
                    info.setActionOption(3);
                } else if (jumpTarget.equals("endShow")) {
                    actionId = 4;
                    info.setActionOption(5);
                } else if (jumpTarget.equals("lastSlideViewed")) {
                    info.setActionOption(4);

                }
                // actionId indexes ACTIONSLIDE_NAMES and stays -1 for unknown jumps and for
                // lastSlideViewed, so those get an action option but no HyperLink. endShow uses
                // name 4 but option 5.
                if (actionId <= 4 && actionId >= 0) {
                    HyperLink hl = new HyperLink();
                    hl.setShowText(ActionSlideConstanceObj.ACTIONSLIDE_NAMES[actionId]);
                    hl.setHyperlink(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[actionId]);
                    hl.setHyperlinkType(2);
                    hl.setPGType(2);
                    hl.setActionIndex(info.getActionOption());
                    hl.setSlideSheetID(cellStore.getID());
                    hl.setSheet(shapeSheet);
                    info.setHyperLink(hl);
                }

            }
            String hyperLinkT = anchorEl.attributeValue("hyperlinktype", true);
            if (HtmlUtils.isNotEmpty(hyperLinkT)) {
                info.setActionType(1);
                if (hyperLinkT.equals("slideNumber")) {
                    info.setActionOption(7);
                    String link = anchorEl.attributeValue("location", true);
                    if (HtmlUtils.isNotEmpty(link)) {
                        // The location needs at least three comma-separated tokens: the first is
                        // the numeric slide reference, the second is skipped, and the third
                        // becomes the action and display text.
                        StringTokenizer st = new StringTokenizer(link, ",");
                        if (st.countTokens() >= 3) {
                            String st2 = st.nextToken();
                            st.nextToken();
                            String st0 = st.nextToken();
                            HyperLink hl = new HyperLink();
                            int slideID = emo.commonkit.ColorUtil.parseInteger(st2).intValue() - 255;
                            if (slideIdMap == null) {
                                if(actionIndex==0){
                                    onClick=true;
                                }else{
                                    onMouseOver=true;
                                }
                                // Without a slide id map the id is shifted down once more.
                                // "258,x,Title" gives 258 - 255 = 3, stored as 2, and the trigger
                                // flag is set so the id can be mapped later.
                                slideID--;
                                info.setSlideID(slideID);
                                hl.setSlideID(slideID);
                            } else {
                                // With a map, an unknown id keeps its raw value minus 255 and
                                // raises the trigger flag instead of failing.
                                Object ss = slideIdMap.get(slideID);
                                if (ss != null) {
                                    slideID = ((Integer) ss).intValue();
                                    info.setSlideID(slideID);
                                    hl.setSlideID(slideID);
                                } else {
                                    if(actionIndex==0){
                                        onClick=true;
                                    }else{
                                        onMouseOver=true;
                                    }
                                    info.setSlideID(slideID);
                                    hl.setSlideID(slideID);
                                }
                            }
                            info.setActionString(st0);
                            hl.setShowText(st0);
                            hl.setHyperlink(1, st0);
                            hl.setHyperlinkType(2);
                            hl.setPGType(0);
                            hl.setActionIndex(info.getActionOption());
                            hl.setSlideSheetID(cellStore.getID());
                            hl.setSheet(shapeSheet);
                            info.setHyperLink(hl);
                        }
                    }
                } else if (hyperLinkT.equals("otherFile") || hyperLinkT.equals("otherPresentation")) {
                    info.setActionOption(9);
                    if (hyperLinkT.equals("otherPresentation")) {
                        // targetPath must not be null. An empty value falls back to the anchor's
                        // href.
                        if(targetPath.length() <= 0){
                            targetPath = anchorEl.attributeValue("href");
                        }
                        if (HtmlUtils.isNotEmpty(targetPath)) {
                            // Cuts the fragment after the file name but keeps ".ppt": "deck.ppt#3"
                            // becomes "deck.ppt".
                            int p = targetPath.indexOf(".ppt#");
                            if (p != -1) {
                                targetPath = targetPath.substring(0, p + 4);
                                targetPath=LinkPathUtils.resolvePath(targetPath,DoorsRegistry.getBasePath());
                            }
                        }

                    } else{
                        if(targetPath.length() <= 0){
                            targetPath = anchorEl.attributeValue("href");
                        }

                    }
                    if (HtmlUtils.isNotEmpty(targetPath)) {
                        // Only one leading "../" is removed before resolving against the registry
                        // base path.
                        if(targetPath.startsWith("../")){
                            targetPath=targetPath.substring(3);
                        }

                      targetPath=LinkPathUtils.resolvePath(targetPath,DoorsRegistry.getBasePath());

                        HyperLink hl = new HyperLink();
                        hl.setShowText(targetPath);
                        hl.setHyperlink(0, targetPath);
                        hl.setSheet(shapeSheet);

                        info.setActionString(targetPath);
                        info.setHyperLink(hl);
                    }
                } else if (hyperLinkT.equals("url")) {
                    if(targetPath.length() <= 0){
                        targetPath = anchorEl.attributeValue("href", true);
                    }
                    info.setActionOption(8);
                    if (HtmlUtils.isNotEmpty(targetPath)) {
                        boolean email_flag = false;
                        // "mailto:a@b" becomes "a@b". The address is stored as kind 0 and again as
                        // kind 3.
                        if (targetPath.startsWith("mailto:")) {
                            targetPath = targetPath.substring(7, targetPath.length());
                            email_flag = true;
                        }
                        HyperLink hl = new HyperLink();
                        hl.setShowText(targetPath);
                        hl.setHyperlink(0, targetPath);
                        hl.setSheet(shapeSheet);
                        if (email_flag) {
                            hl.setHyperlink(3, targetPath);
                        }
                        info.setActionString(targetPath);
                        info.setHyperLink(hl);
                    }
                }
            } else {
                if (HtmlUtils.isNotEmpty(targetPath)) {
                    info.setActionType(1);
                    info.setActionOption(8);
                    HyperLink hl = new HyperLink();
                    hl.setShowText(targetPath);
                    hl.setHyperlink(0, targetPath);
                    hl.setSheet(shapeSheet);
                    info.setActionString(targetPath);
                    info.setHyperLink(hl);
                }
            }

            // From here targetPath is reused for other attributes. The action, oleverb and
            // customshow blocks run after the link blocks and overwrite the action type and option
            // they set.
            targetPath = anchorEl.attributeValue("action", true);
            if (HtmlUtils.isNotEmpty(targetPath)) {
                if ("playMedia".equals(targetPath)) {
                    info.setActionType(4);
                    info.setActionString(HyperlinkStrings.objectComboTitle);
                } else if ("runProgram".equals(targetPath)) {
                    targetPath = anchorEl.attributeValue("href", true);
                    if (HtmlUtils.isNotEmpty(targetPath)) {
                        // Programs are resolved against an empty base, unlike file links, which
                        // use the registry base path.
                        targetPath=LinkPathUtils.resolvePath(targetPath,"");
                        info.setActionType(2);
                        info.setActionString(targetPath);
                        HyperLink hl = new HyperLink();
                        hl.setHyperlinkType(2);
                        hl.setPGType(2);
                        hl.setSlideSheetID(cellStore.getID());
                        hl.setSheet(shapeSheet);
                        hl.setHyperlink(0, targetPath);
                        hl.setShowText(targetPath);
                        info.setHyperLink(hl);
                    }
                }
            }


            if (HtmlUtils.isNotEmpty(anchorEl.attributeValue( "oleverb",true))) {
                info.setActionType(4);
            }
            targetPath = anchorEl.attributeValue( "customshow",true);
            if (HtmlUtils.isNotEmpty(targetPath)) {
                info.setActionType(1);
                info.setActionOption(6);
                info.setActionString(targetPath);
                HyperLink hl = new HyperLink();
                hl.setShowText(targetPath);
                hl.setHyperlink(1, targetPath);
                hl.setHyperlinkType(2);
                hl.setPGType(1);
                hl.setSlideSheetID(cellStore.getID());
                hl.setSheet(shapeSheet);
                hl.setActionIndex(32);
                info.setHyperLink(hl);
            }

            targetPath = anchorEl.attributeValue( "flag",true);
            if (HtmlUtils.isNotEmpty(targetPath)) {
                // An unparsable flag counts as 0. Bit 0 turns on highlighting, and bit 1 turns on
                // sound with option 1.
                int flag = emo.commonkit.number.NumberUtil2.parseInt(
                        targetPath, 0);
                if (BitFlags.isBitSet(flag, 0)) info.setHighLight(true);
                if (BitFlags.isBitSet(flag, 1)) {
                    info.setPlaySound(true);
                    info.setSoundOption(1);
                }
            }

            // Only the first child node is checked for a SOUND element.
            Element childEl = (Element) anchorEl.node(0);
            if ((childEl != null) && ("SOUND".equals(childEl.getName()))) {
                targetPath = childEl.attributeValue( "href",true);
                // The sound path is accepted only from an MHT archive or when it stays under the
                // base folder. It is resolved through the mail parser or joined to baseDir, and it
                // replaces the sound option 1 set from the flag bits.
                if (HtmlUtils.isNotEmpty(targetPath) && (context.isMhtFile() || isWithinBaseDir(targetPath))) {
                    info.setPlaySound(true);
                    info.setSoundOption(21);
                    info.setSoundPath(context.isMhtFile()?context.getMailParser().resolvePart(targetPath):context.baseDir+ File.separator+targetPath);

                }

            }
        }
        // null is returned only when the anchor is null. Any other anchor yields an ActionInfo,
        // even if it has no link.
        return info;
    }

    // tells whether a relative href stays below the folder it is resolved against
    private static boolean isWithinBaseDir(String relative) {
        // Normalizing first collapses inner "..": "sounds/a.wav" passes, but "sounds/../../x.wav"
        // becomes "../x.wav" and fails. Rooted or absolute paths and paths the platform cannot
        // parse are rejected too.
        try {
            Path p = Paths.get(relative).normalize();
            return p.getRoot() == null && !p.isAbsolute() && !p.startsWith("..");
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * Compares the left/click pair or the end/endAlt pair. A missing element or empty attribute
     * counts as "", and two empty values never match. The checks run in order: jump,
     * hyperlinktype, action, customshow.
     */
    private boolean hasSameLink(boolean leftLink){
        String str0="";
        Element e0=leftLink?(Element)leftNode:(Element)endNode;
        Element e1=leftLink?(Element)clickNode:(Element)endAltNode;
        String s0=e0==null?str0:e0.attributeValue( "jump",true);
        if(HtmlUtils.isNotEmpty(s0)){

        }else{
            s0=str0;
        }

        String s1=e1==null?str0:e1.attributeValue( "jump",true);
        if(HtmlUtils.isNotEmpty(s1)){

        }else{
            s1=str0;
        }

        if(s0.equals(s1)&& s0.length()>0)return true;
        s0=e0==null?str0:e0.attributeValue("hyperlinktype",true);
        if(HtmlUtils.isNotEmpty(s0)){

        }else{
            s0=str0;
        }

        s1=e1==null?str0:e1.attributeValue("hyperlinktype",true);
        if(HtmlUtils.isNotEmpty(s1)){

        }else{
            s1=str0;
        }
        // Matching hyperlink types decide on href alone. Action and customshow are then never
        // compared.
        if(s0.equals(s1)&& s0.length()>0){
            s0=e0==null?str0:e0.attributeValue( "href",true);
            if(HtmlUtils.isNotEmpty(s0)){

            }else{
                s0=str0;
            }

            s1=e1==null?str0:e1.attributeValue( "href",true);
            if(HtmlUtils.isNotEmpty(s1)){

            }else{
                s1=str0;
            }
            return s0.equals(s1)&& s0.length()>0;

        }
        s0=e0==null?str0:e0.attributeValue("action",true);
        if(HtmlUtils.isNotEmpty(s0)){

        }else{
            s0=str0;
        }

        s1=e1 == null ? str0 :e1.attributeValue("action",true);
        if(HtmlUtils.isNotEmpty(s1)){

        }else{
            s1=str0;
        }
        if(s0.equals(s1) && s0.length()>0){
            s0=e0==null?str0:e0.attributeValue( "href",true);
            if(HtmlUtils.isNotEmpty(s0)){

            }else{
                s0=str0;
            }

            s1=e1 == null ? str0 :e1.attributeValue( "href",true);
            if(HtmlUtils.isNotEmpty(s1)){

            }else{
                s1=str0;
            }
            return s0.equals(s1)&& s0.length()>0;

        }

        s0=e0==null?str0:e0.attributeValue("customshow",true);
        if(HtmlUtils.isNotEmpty(s0)){

        }else{
            s0=str0;
        }
        s1=e1 == null ? str0 : e1.attributeValue( "customshow",true);
        if(HtmlUtils.isNotEmpty(s1)){

        }else{
            s1=str0;
        }
        if(s0.equals(s1)&& s0.length()>0){
            return true;
        }

        return false;


    }

    public DoorsWorkbook readPresentation(Document doc) {
        try{
        // When not reading from a stream, a missing default path ends the read with null. The
        // finally block still runs reset().
        if(!context.fromStream && (defaultPath==null ||!new File(defaultPath).exists())){
            return null;
        } 

        this.styleSheet = doc.getWStyleSheet();
        styleSheet.setIsMHTFile(context.isMhtFile());
        styleSheet.setMailParser(context.getMailParser());
        styleSheet.setEncode(context.encoding);

            // State from an earlier read is cleared before the presentation element is loaded.
            resetState();

        loadPresentation(HtmlUtils.findChildNode(doc.node(0), "PRESENTATION"));
        if (otherSoundPaths != null) {
            String[] paths = new String[otherSoundPaths.size()];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = otherSoundPaths.get(i);
            }
            presentation.setOtherSoundPath(paths);
        }
        return this.shapeSheet.getParent();
        }catch(Exception e){
            FcShapeLayout.logException(e);
        }finally {
            reset();
        }
        return null;
    }

    /**
     * 从WPAttrsManager中取出属性组创建ComposeElement
     */
    public ComposeElement createElement(Document2 doc, DoorsSheet sheet, int startRow, int endRow){
        // The document's style manager must be a WPStyleManager.
        WPStyleManager mgr=(WPStyleManager) doc.getAttributeStyleManager();
        int attrsID = mgr.createElementAttrs(-1,
                268435468);
        ComposeElement ce=new ComposeElement(sheet, startRow, endRow,attrsID,(short)350);
        // In master mode the element's attributes are replaced by a set marked as master, and the
        // manager's attribute memory is reset afterwards.
        if(masterMode){
            STAttrStyleManager mgrST=(WPStyleManager) doc.getAttributeStyleManager();
            ESimpleAttributeSet attrs=new ESimpleAttributeSet();
            mgrST.setisMaster(attrs, true);
            attrsID=mgrST.addAttrToElement(ce, null, attrs);
            ce.setAttrsID(attrsID, doc);
            mgrST.resetAttrMemory();
        }
        ce.setDataByPointer(doc);
        return ce;
    }

    public char[] outputChars;
    public char[] charsB;
    public char[] charsC;
    public char[] charsD;
    /**
     * Returns cached arrays shared by all callers, with only the punctuation filled. The unset
     * slot is left for the caller to write, so each result overwrites the previous one of the same
     * shape. Unlisted types use the "x." form.
     */
    public char[] getBulletMarker(short listType){
        switch(listType){
            case 0:
            case 1:
            case 3:
            case 6:
            case 7:
            case 38:
                if(outputChars==null){
                    outputChars=new char[2];
                    outputChars[1]='.';
                }
                return outputChars;
            case 2:
            case 5:
            case 9:
                if(charsD==null){
                    charsD=new char[2];
                    charsD[1]=')';
                }
                return charsD;
            case 8:
            case 10:
            case 12:
                if(charsC==null){
                    charsC=new char[3];
                    charsC[0]='(';
                    charsC[2]=')';
                }
                return charsC;
            // These types get a single bare character with no punctuation.
            case 13:
            case 16:
            case 18:
            case 19:
            case 26:
                if(charsB==null){
                    charsB=new char[1];
                }
                return charsB;
            default:
                if(outputChars==null){
                    outputChars=new char[2];
                    outputChars[1]='.';
                }
                return outputChars;
        }
    }

    /**
     * slideIdMap must be set whenever sharedIndices is. Each ActionInfo in column 29 is mapped to
     * its new slide id, and ids with no mapping become 0.
     */
    protected void remapSlideIds(){
    	if(this.sharedIndices == null) return;
        for(int i=0;i<sharedIndices.size();i++){
            ActionInfo info=(ActionInfo) shapeSheet.getCellObjectForFC(29, sharedIndices.get(i));
            if(info!=null){
                Object ss=slideIdMap.get(info.getSlideID());
                HyperLink hl=info.getHyperLink();
                if(ss!=null){
                    info.setSlideID(((Integer)ss).intValue());
                    if(hl!=null)hl.setSlideID(((Integer)ss).intValue());
                }else{
                    info.setSlideID(0);
                    if(hl!=null)hl.setSlideID(0);
                }
            }
        }
    }

    // returns the list level referenced by the paragraph attributes at the given index, or null
    protected ListLevel getListLevel(int index){
        // Attribute -312 equal to 1 means no list. Attribute -10 is the level index into column
        // 53, and Integer.MIN_VALUE means it is absent.
        short[] attrs=(short[]) shapeSheet.getCellObjectForFC(50, index);
        if(styleManager.getAttribute(attrs, -312)==1){
            return null;
        }
        int levelIndex=styleManager.getAttribute((short[]) shapeSheet.getCellObjectForFC(50, index), -10);
        if(levelIndex==Integer.MIN_VALUE){
            return null;
        }
        return (ListLevel) shapeSheet.getCellObjectForFC(53, levelIndex);
    }

    /**
     * 创建列表样式，即BulletNumber，同时将该属性附于pstyle上
     */
    protected void createListObject(ESimpleAttributeSet pstyle,ListLevel listLevel){
        // paraAttrs2 must be set before this call. A level without type flags gets nine zero
        // bytes.
        if (listLevel.getTypeFlags()==null){
            listLevel.setTypeFlags(new byte[9]);
        }
        listLevel.setAttributes(paraAttrs2.getAttributes(null));
        listLevel.setBulletType((byte)2);
        BulletCellObject obj2=new BulletCellObject();
        obj2.setActive(true);
        obj2.setLevelType((byte)4);
        // The bullet object and the level share one new index in columns 52 and 53. The paragraph
        // style points to that index at level 0, which is how getListLevel finds it again.
        int index=this.shapeSheet.getMaxColumn(52, 52);
        ListHandler.createListID(this.shapeSheet, obj2);
        this.shapeSheet.setCellObjectForFC(52, index, obj2);
        this.shapeSheet.setCellObjectForFC(53, index, listLevel);
        this.styleManager.setBNLevel(pstyle, (byte)0);
        this.styleManager.setBNIndex(pstyle,index);
    }

    public byte[] bytesA;
    public byte[] bytesB;
    /**
     * Returns cached nine-byte arrays that start with 1 or 2. They are shared, so changes made by
     * one caller are seen by all.
     */
    public byte[] getTypeBytes(boolean isA){
        byte[] typeBytes=null;
        if(isA){
            if(bytesA==null){
                bytesA = new byte[9];
                bytesA[0]=1;
            }
            typeBytes=bytesA;
        }else{
            if(bytesB==null){
                bytesB = new byte[9];
                bytesB[0]=2;
            }
            typeBytes=bytesB;
        }
        return typeBytes;
    }

    public void addAnimations(ShapeFactory factory,DoorsSheet sheet2){
        if(this.animationInfos!=null&&this.animationInfos.size()>0){
            animationItems2=new Vector<AnimationItem>();
            AnimationItem item=null;
            // Keys run from 0 through animationCount inclusive, and missing keys are skipped.
            for(int i=0;i<=this.animationCount;i++){
                AnimationInfo iinfo=animationInfos.get(i);
                if(iinfo!=null){
                    ShapeObject itemObject=factory.getShape(iinfo.getShapeID());
                    if(itemObject!=null){
                        ShapeEditor editor=itemObject.getDataByPointer();
                        // Content type 7 with complex text style -1 is normalized to 0.
                        if(editor!=null&&editor.getContentType()==7){
                            if(iinfo.getComplexTextStyle()==-1){
                                iinfo.setComplexTextStyle(0);
                            }
                        }
                        int shapeSheetId=itemObject.getColumnNumber();
                        // Shapes without a column are skipped and never start a new item.
                        if(shapeSheetId!=-1){
                            // A start condition of 0 starts a new AnimationItem. Any other
                            // condition appends to the previous item, or starts the first item if
                            // none exists yet.
                            if(iinfo.getStartCondition()==0||item==null){
                                item=new AnimationItem(sheet2);
                                animationItems2.add(item);
                            }
                            item.addAnimation(shapeSheetId, iinfo, item.getLength(), false);
                        }
                    }
                }

            }
            // The infos are dropped once consumed, so a second call adds nothing and leaves
            // animationItems2 as built.
            animationInfos.clear();
            animationInfos=null;
        }

    }

}
