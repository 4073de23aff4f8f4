package emo.fc.export2;

import app.table.model.Table;
import text.chars.CharCodes;
import text.chars.TextConstants;
import app.ui.labels2.DocumentLabels;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.export.CommentField;
import emo.fc.export.ExportConstants;
import emo.fc.html.AttributeState;
import emo.fc.html.HtmlUtils;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.fc.table.BookmarkSupport;
import emo.fc.LayoutEngine;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SpreadsheetBook;
import emo.resource.object.slide.ActionSlideConstanceObj;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import orge.dom4j.Element;

public abstract class AbstractCellStyleReader {

    protected int charStart;

    protected int charEnd;

    private boolean dirtyFlag;

    /**
     * This list and revisionAuthors are parallel and must be kept the same length.
     */
    private ArrayList<int[]> revisionRanges;

    private ArrayList<String> revisionAuthors;

    private int lastIndex;

    protected Vector<String> oleBookmarks = new Vector<String>();

    public int lastIndex2 = -1;

    public DoorsSheet sheet;

    protected WPStyleManager styleManager;

    protected ShapeFactory shape;

    protected String commentText;

    protected Hashtable<String, Long> firstPositions = new Hashtable<String, Long>();

    protected Hashtable<String, Long> lastPositions = new Hashtable<String, Long>();

    protected Vector<String> bookmarkNames = new Vector<String>();

    protected Vector<String> bookmarkTypes = new Vector<String>();

    protected Hashtable<String, String> attrValues = new Hashtable<String, String>();

    protected long lastPos;

    protected int mode;

    private Vector<CommentField> fieldStack = new Vector<CommentField>();

    private CommentField currentField;

    private Vector<Field> fieldObjects = new Vector<Field>();

    public Hashtable<String, HyperLink> hyperlinks;
    public Hashtable<String, HyperLink> bookmarkLinks;
    public Hashtable<String, String> linkTargets;
    protected Hashtable<String, String> linkTargets2;
    protected Vector<HyperLink> hyperLinks;
    protected Vector<String> linkNames2;

    public String basePath;
    public int docType;

    private Hashtable<Field, CommentField> fieldItems = new Hashtable<Field, CommentField>();

    protected long flagBits = 5764607523034234880L;
    protected long position;

    private IntList attrSink2;
    private IntList borderAttr;

    protected Element bodyElement;
    protected HashMap<String, Element> styleElements;
    public WPDocument document2;
    protected SharedAttrLib docAttrs;
    private DCellAttr cellAttr;

    private Vector<BasicRange> ranges;
    private boolean hasContent;
    private float scale;
    protected boolean autoFit2;
    protected boolean firstPass = true;
    private SpreadsheetBook book;
    protected DoorsSheet slideSheet;

    protected int cellEnd = 251;

    protected int defaultRowHeight = 111;

    private int cellIndex = 251;

    protected AttributeState attributeState = new AttributeState();

    protected CellAttrSource attrPool;
    private DoorsSheet cellAttrTable;

    protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);

    private Stack<ESimpleAttributeSet> attrStack = new Stack<ESimpleAttributeSet>();

    private Vector<Element> elementList = new Vector<Element>();
    private Vector<Long> longList = new Vector<Long>();

    protected IntObjectMap positionMap = new IntObjectMap(12);
    protected LayoutEngine layoutEngine = new LayoutEngine(24);

    private Hashtable<String, Long> pendingFirst = new Hashtable<String, Long>();
    private Hashtable<String, Long> pendingLast = new Hashtable<String, Long>();

    private int bodyLevel;

    private Vector<Boolean> flags;

    protected boolean inReferenceBlock;

    /**
     * This equals the number of open fields in fieldStack.
     */
    private int depth;

    private void createLink(String name, String key, String address, String targetFrame, String tipText,
            String subAddress, String display, boolean visited, boolean history, boolean newWindow, String bookmark) {
        try {
            String linkText = bookmark;
            HyperLink hyperlink = new HyperLink();
            String target;
            if (HtmlUtils.isNotEmpty(address)) {
                target = address;
            } else {
                // A single space stands in for an empty address so the prefix tests below never
                // see null.
                target = " ";
            }
            if (docType == 34) {
                // Exact matches for prefixes 0 to 4 are tried before the startsWith prefixes 6 to
                // 8. Prefix 4 uses action index 5.
                if (ExportConstants.LINK_PREFIXES[0].equalsIgnoreCase(target)) {
                    hyperlink.setHyperlink(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[0]);
                    hyperlink.setHyperlinkType(2);
                    hyperlink.setPGType(2);
                    hyperlink.setActionIndex(0);
                } else if (ExportConstants.LINK_PREFIXES[1].equalsIgnoreCase(target)) {
                    hyperlink.setHyperlink(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[1]);
                    hyperlink.setHyperlinkType(2);
                    hyperlink.setPGType(2);
                    hyperlink.setActionIndex(1);
                } else if (ExportConstants.LINK_PREFIXES[2].equalsIgnoreCase(target)) {
                    hyperlink.setHyperlink(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[2]);
                    hyperlink.setHyperlinkType(2);
                    hyperlink.setPGType(2);
                    hyperlink.setActionIndex(2);
                } else if (ExportConstants.LINK_PREFIXES[3].equalsIgnoreCase(target)) {
                    hyperlink.setHyperlink(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[3]);
                    hyperlink.setHyperlinkType(2);
                    hyperlink.setPGType(2);
                    hyperlink.setActionIndex(3);
                } else if (ExportConstants.LINK_PREFIXES[4].equalsIgnoreCase(target)) {
                    hyperlink.setHyperlink(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[4]);
                    hyperlink.setHyperlinkType(2);
                    hyperlink.setPGType(2);
                    hyperlink.setActionIndex(5);
                } else if (target.startsWith(ExportConstants.LINK_PREFIXES[6])) {
                    hyperlink.setHyperlink(1, target.substring(ExportConstants.LINK_PREFIXES[6].length()));
                    hyperlink.setHyperlinkType(2);
                    hyperlink.setPGType(1);
                    hyperlink.setActionIndex(6);
                } else if (target.startsWith(ExportConstants.LINK_PREFIXES[7])) {
                    // hyperLinks and linkNames2 are created together and appended together, so
                    // they stay parallel by index.
                    if (hyperLinks == null) {
                        hyperLinks = new Vector<HyperLink>();
                        linkNames2 = new Vector<String>();
                    }
                    hyperLinks.add(hyperlink);
                    linkNames2.add(target.substring(ExportConstants.LINK_PREFIXES[7].length()));
                    hyperlink.setHyperlinkType(2);
                    hyperlink.setPGType(0);
                    hyperlink.setActionIndex(7);
                } else if (target.startsWith(ExportConstants.LINK_PREFIXES[8])) {
                    hyperlink.setHyperlink(3, target.substring(ExportConstants.LINK_PREFIXES[8].length()));
                } else {
                    hyperlink.setHyperlink(0, target);
                }
                // slideSheet must be non-null here, and also for docType 32.
                hyperlink.setSlideSheetID(slideSheet.getID());
                hyperlink.setSheet(sheet);
            } else {
                hyperlink.setSheet(sheet);
                if (docType == 32) {
                    hyperlink.setWPSheetID(slideSheet.getID());
                }
                if (target.startsWith(ExportConstants.LINK_PREFIXES[8])) {
                    hyperlink.setHyperlink(3, target.substring(ExportConstants.LINK_PREFIXES[8].length()));
                } else if (bookmark != null && docType == 32) {
                    // "_Top" is matched case-insensitively. A leading underscore is removed only
                    // from the display text, and the bookmark name is kept whole.
                    if (bookmark.equalsIgnoreCase("_Top")) {
                        hyperlink.setWPType(0);
                        hyperlink.setWPBookmarkName(bookmark);
                        linkText = DocumentLabels.topDocument;
                    } else if (bookmark.startsWith("_")) {
                        hyperlink.setWPType(1);
                        hyperlink.setWPBookmarkName(bookmark);
                        linkText = bookmark.substring(1);
                    } else {
                        hyperlink.setWPType(2);
                        hyperlink.setWPBookmarkName(bookmark);
                        if (bookmark.toUpperCase().startsWith("OLE_LINK")) {
                            oleBookmarks.addElement(bookmark);
                        }
                    }
                    hyperlink.setHyperlinkType(1);
                    hyperlink.setHyperlink(1, linkText);
                } else {
                    // Drops a slash before a drive letter, so "/C:/a.doc" becomes "C:/a.doc".
                    if (target.startsWith("/") && target.indexOf(":") == 2) {
                        target = target.substring(1);
                    }
                    if (docType == 32) {
                        hyperlink.setHyperlink(0, target);
                    } else if (docType == 33) {
                        // A target with "!" or no "." is treated as a location: "Sheet1!A1" gives
                        // kind 1, while "book.xls" gives kind 0.
                        if (target.indexOf("!") != -1 || target.indexOf(".") == -1) {
                            hyperlink.setHyperlink(1, target);
                            hyperlink.setHyperlinkType(0);
                        } else {
                            hyperlink.setHyperlink(0, target);
                        }
                    }
                }
                if (HtmlUtils.isNotEmpty(targetFrame)) {
                    if (linkTargets2 == null) {
                        linkTargets2 = new Hashtable<String, String>();
                    }
                    linkTargets2.put(key, targetFrame);
                }
            }
            if (HtmlUtils.isNotEmpty(tipText)) {
                if (sheet != null) {
                    hyperlink.setTipText(tipText);
                }
            }
            // For docType 33 the link is stored under name as well as key, and the tip text under
            // name. A later call with the same key replaces the earlier link.
            if (docType == 33) {
                if (bookmarkLinks == null) {
                    bookmarkLinks = new Hashtable<String, HyperLink>();
                }
                bookmarkLinks.put(name, hyperlink);

                if (HtmlUtils.isNotEmpty(tipText)) {
                    if (linkTargets == null) {
                        linkTargets = new Hashtable<String, String>();
                    }
                    linkTargets.put(name, tipText);
                }
                if (hyperlinks == null) {
                    hyperlinks = new Hashtable<String, HyperLink>();
                }
                hyperlinks.put(key, hyperlink);
            } else {
                if (hyperlinks == null) {
                    hyperlinks = new Hashtable<String, HyperLink>();
                }
                hyperlinks.put(key, hyperlink);
            }
        } catch (Exception exception) {
            // If an exception occurs before the put calls, the link is not registered.
            exception.printStackTrace();
        }
    }

    private void applyStyleRef(Element element, Table table, ESimpleAttributeSet attrs) {
        AttributeUtil.setRevisionFlag(attrs, -311, 0);
        if (cellAttr == null) {
            cellAttr = new DCellAttr();
        } else {
            cellAttr.clear();
        }
        // All four borders are reset to type -2 before the style chain, so styles and direct
        // attributes can override them. Direct attributes are read last.
        cellAttr.hasTopB = true;
        cellAttr.tbType = -2;
        cellAttr.hasLeftB = true;
        cellAttr.lbType = -2;
        cellAttr.hasBottomB = true;
        cellAttr.bbType = -2;
        cellAttr.hasRightB = true;
        cellAttr.rbType = -2;
        cellAttrTable.setCellObjectForFC(203, 18, Integer.valueOf(-2));
        cellAttrTable.setCellObjectForFC(203, 21, Integer.valueOf(-2));
        cellAttrTable.setCellObjectForFC(203, 6, Integer.valueOf(0));
        String styleAttr = element.attributeValue("式样引用_419C");
        if (HtmlUtils.isNotEmpty(styleAttr) && styleElements != null) {
            Element styleElement = styleElements.get(styleAttr);
            if (styleElement != null) {
                applyBasedStyle(styleElement, table, attrs, styleAttr, 0);
            }
        }
        readColumnAttributes(element, table, attrs);
    }

    /**
     * The based-style chain is applied before this element's own attributes, so the nearest style
     * wins. For A based on B based on C, the order is C, then B, then A. Only direct
     * self-reference is skipped. Longer cycles stop because recursion ends once level reaches 10,
     * and the element at that level still reads its own attributes.
     */
    private void applyBasedStyle(Element element, Table table, ESimpleAttributeSet attrs, String styleName, int level) {
        // limits the depth of the based-style chain
        if (level < 10) {
            String basedStyle = element.attributeValue("基式样引用_4104");
            if (HtmlUtils.isNotEmpty(basedStyle) && !basedStyle.equals(styleName)) {
                Element basedElement = styleElements.get(basedStyle);
                if (basedElement != null) {
                    applyBasedStyle(basedElement, table, attrs, basedStyle, level + 1);
                }
            }
        }
        readColumnAttributes(element, table, attrs);
    }

    /**
     * Removes every entry whose revision type is 12. revisionRanges and revisionAuthors are
     * parallel lists, so both lose the same index. The index advances only when nothing was
     * removed, because remove shifts the next entry into the current slot. For example, with types
     * [12, 12, 3], both 12s are dropped and the loop ends with one entry.
     */
    private void removeDeletedRevisions() {
        if (revisionRanges != null) {
            int size = revisionRanges.size();
            if (size > 0) {
                int index = 0;
                while (index < size) {
                    int[] range = revisionRanges.get(index);
                    if (styleManager.getRevisionType(range, 0) == 12) {
                        revisionRanges.remove(index);
                        revisionAuthors.remove(index);
                        size--;
                    } else {
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Returns the last field without removing it, or null when there is none.
     */
    private Field popField() {
        int size = fieldObjects.size();
        Field field = size > 0 ? fieldObjects.elementAt(size - 1) : null;
        return field;
    }

    private void dispatchField() {
        // currentField.code must be non-null. The prefix test ignores case and surrounding spaces.
        if (currentField.code.trim().toUpperCase().startsWith("EQ \\*")) {
            parseRunProperties();
        } else {
            applyEquation();
        }
    }

    /**
     * The first position is stored once and never replaced, while the last position is overwritten
     * on each call.
     */
    private void recordPosition(String name) throws Exception {
        if (firstPositions.get(name) == null) {
            firstPositions.put(name, position);
        }
        lastPositions.put(name, position);
    }

    private void recordBookmark(String name) throws Exception {
        if (pendingFirst.get(name) == null) {
            pendingFirst.put(name, position);
        }
        pendingLast.put(name, position);
    }

    /**
     * The field code is read as "...(first,second)". The '(' must not be at index 0, and the
     * closing bracket is the last ')'. For "X(ab,cd)": left=1, comma=4, right=7, firstPart="ab",
     * secondPart="cd".
     */
    private void applyEquation() {
        try {
            String text = currentField.code;
            String unitedText = "";
            int left = text.indexOf("(");
            int comma = text.indexOf(",");
            int right = text.lastIndexOf(")");
            int aboveLength = 0;
            if (left > 0 && comma > left && right > comma) {
                float fontSize = 10.5f;
                int firstStart = left + 1;
                String firstPart = text.substring(firstStart, comma);
                int secondStart = comma + 1;
                String secondPart = text.substring(secondStart, right);
                int acIndex = text.indexOf("\\ac");
                if (acIndex > 0 || text.indexOf("\\ad") > 0) {
                    // enclosed characters
                    if (BookmarkSupport.isEnclosingSymbol(firstPart)) {
                        // When the first part is the enclosing symbol, the parts are swapped so
                        // firstPart is always the enclosed text. The start indices are swapped as
                        // well, so the run lookups below follow the text.
                        String swapText = firstPart;
                        firstPart = secondPart;
                        secondPart = swapText;
                        int swapStart = firstStart;
                        firstStart = secondStart;
                        secondStart = swapStart;
                    }
                    ESimpleAttributeSet attrs = currentAttrs;
                    int count = currentField.texts.size();
                    int circleStyle = 1;
                    if (count > 0) {
                        int offset = 0;
                        // Finds the run that holds a code index by summing run lengths. With runs
                        // of length 3 and 5, index 4 falls in the second run, which covers 3 to 7.
                        // If no run matches, attrs stays currentAttrs.
                        for (int i = 0; i < count; i++) {
                            String run = currentField.texts.elementAt(i);
                            if (firstStart >= offset && firstStart < run.length() + offset) {
                                attrs = currentField.textAttrs.elementAt(i);
                                break;
                            }
                            offset += run.length();
                        }
                        offset = 0;
                        for (int i = 0; i < count; i++) {
                            String run = currentField.texts.elementAt(i);
                            if (secondStart >= offset && secondStart < run.length() + offset) {
                                ESimpleAttributeSet runAttrs = currentField.textAttrs.elementAt(i);
                                // Style 2 is used only when the second part's run has attribute
                                // -292 and char position type 2. Its font size replaces the 10.5
                                // default.
                                boolean plain = (!AttributeUtil.hasAttribute(runAttrs, -292, document2))
                                        || styleManager.getCharPositionType(runAttrs) != 2;
                                if (!plain) {
                                    circleStyle = 2;
                                }
                                fontSize = styleManager.getFontSize(runAttrs, attributeState.baseAttributes);
                                break;
                            }
                            offset += run.length();
                        }
                    }
                    styleManager.setFarEastScript(attrs, true);
                    // setFarEastScript has already been applied to attrs, which may be
                    // currentAttrs, even when this returns.
                    if (firstPart.length() <= 0) {
                        return;
                    }
                    applyAlignment(attrs);
                    appendText(attrs, firstPart);
                    // The base size is read before the font size is changed, so the circle size is
                    // relative to the original size. For example, 10.5 / 21 gives 0.5.
                    float baseSize = styleManager.getFontSize(attrs, attributeState.baseAttributes);
                    if (circleStyle == 1) {
                        styleManager.setFontSize(attrs, fontSize);
                    }
                    styleManager.setCircledCharStyle(attrs, circleStyle);
                    styleManager.setCircle(attrs, secondPart);
                    styleManager.setCircleSize(attrs, fontSize / baseSize);
                } else if (text.indexOf("\\up") > 0) {
                    // combined characters
                    ESimpleAttributeSet attrs = currentAttrs;
                    int innerLeft = firstPart.indexOf('(');
                    int innerRight = firstPart.indexOf(')');
                    int secondLeft = secondPart.indexOf('(');
                    int secondRight = secondPart.indexOf(')');
                    if (innerLeft > 0 && innerRight > innerLeft) {
                        int sizeStart = firstPart.indexOf("\\up") + 3;
                        if (sizeStart < innerLeft) {
                            fontSize = NumberUtil2.parseFloat(firstPart.substring(sizeStart, innerLeft).trim());
                        }
                        int innerStart = innerLeft + 1;
                        unitedText = "" + firstPart.substring(innerStart, innerRight);
                        int innerLength = innerRight - innerLeft - 1;
                        int count = currentField.texts.size();
                        if (count > 0) {
                            // firstPart starts at left + 1 in the code, so this converts an index
                            // within firstPart into a code index for the run lookup.
                            int textPos = innerStart + left + 1;
                            int offset = 0;
                            for (int i = 0; i < count; i++) {
                                String run = currentField.texts.elementAt(i);
                                if (textPos >= offset && textPos < run.length() + offset) {
                                    attrs = currentField.textAttrs.elementAt(i);
                                    break;
                                }
                                offset += run.length();
                            }
                        }
                        aboveLength = innerLength;
                    }
                    if (secondLeft > 0 && secondRight > secondLeft) {
                        unitedText = unitedText + secondPart.substring(secondLeft + 1, secondRight);
                    }
                    // aboveLength is the length of the bracketed first text. When the first part
                    // has no bracket, the whole united text counts as above.
                    if (aboveLength == 0) {
                        aboveLength = unitedText.length();
                    }
                    if (attrs != null) {
                        fontSize = styleManager.getFontSize(attrs, attributeState.baseAttributes);
                    } else {
                        attrs = currentAttrs;
                        styleManager.setFontSize(attrs, fontSize);
                    }
                    if (unitedText.length() <= 0) {
                        return;
                    }
                    applyAlignment(attrs);
                    appendText(attrs, unitedText);
                    styleManager.setIsUnitedChar(attrs, true);
                    String fontName;
                    if (AttributeUtil.hasAttribute(attrs, -58, document2) && !styleManager.isFarEastScript(attrs)) {
                        fontName = styleManager.getLatinNameForFC(attrs);
                    } else {
                        fontName = styleManager.getAsiaNameForFC(attrs);
                    }
                    // The same font name goes to both the Asian and the Latin united-font slots.
                    styleManager.setUnitedAsiaFontName(attrs, fontName);
                    styleManager.setUnitedLatinFontName(attrs, fontName);
                    styleManager.setUnitedCharFontSize(attrs, fontSize);
                    styleManager.setUnitedCharAboveLength(attrs, aboveLength);
                    styleManager.setUnitedCharZoom(attrs, styleManager.getCharZoom(attrs));
                } else {
                    appendText(currentField.textAttrs.size() > 0 ? currentField.textAttrs.elementAt(0) : currentAttrs,
                            firstPart.concat(secondPart));
                }
            } else if (left > 0 && right > left) {
                String inner = text.substring(left + 1, right);
                if (inner.length() > 0) {
                    appendText(currentField.textAttrs.size() > 0 ? currentField.textAttrs.elementAt(0) : currentAttrs,
                            inner);
                }
            }
        } catch (Exception exception) {
            FcShapeLayout.logException(exception);
        }
    }

    /**
     * depth and the stack grow even for unrecognised types, so every endField has a matching
     * entry. A type of -1 leaves the field invalid, so no phase 0 is sent and startPos is not set.
     */
    private void beginField(Element element) {
        ++depth;
        currentField = new CommentField();
        currentField.charType = 19;
        fieldStack.addElement(currentField);
        String type = element.attributeValue("类型_416E");
        String locked = element.attributeValue("是否锁定_416F");
        if (ExportConstants.BOOLEAN_NAMES[1].equalsIgnoreCase(locked)) {
            currentField.locked = true;
        }
        if ("FilePath".equalsIgnoreCase(type)) {
            currentField.type = 46;
        } else if ("XE".equalsIgnoreCase(type)) {
            currentField.type = 87;
        } else if ("Option".equalsIgnoreCase(type)) {
            currentField.type = 124;
        } else if ("Judge".equalsIgnoreCase(type)) {
            currentField.type = 125;
        } else if ("Custom".equalsIgnoreCase(type)) {
            currentField.type = 126;
        } else {
            currentField.type = BookmarkSupport.getFieldType(type);
        }
        if (currentField.type != -1) {
            currentField.valid = true;
            currentField.startPos = position;
            if (shouldShowField()) {
                handleFieldPhase(0);
            }
        }
    }

    /**
     * Applies only to fields of type 86. The leader comes from the tab stop with the greatest
     * position; on equal positions the first one wins. With no tabset the leader stays 1, and
     * leader 0 appends nothing.
     */
    private void applyTabLeader() {
        try {
            if (depth > 0) {
                currentField = fieldStack.elementAt(depth - 1);
                if (currentField.type == 86) {
                    String s1 = " ";
                    String s2 = "\\l \"";
                    String s4 = "\"";
                    int leader = 1;
                    short[] tabset = styleManager.getTabset(attributeState.baseAttributes);
                    if (tabset != null) {
                        int len = AttributeUtil.getTabCount(tabset);
                        float maxTab = -1;
                        for (int k = 0; k < len; k++) {
                            float tab = AttributeUtil.getTabPosition(tabset, k);
                            if (tab > maxTab) {
                                leader = AttributeUtil.getTabLeader(tabset, k);
                                maxTab = tab;
                            }
                        }
                    }
                    if (leader == 0) {
                        return;
                    }
                    // Avoids a double space. With leader 1 and code "TOC", this appends the text:
                    // space, \l, space, then "1" in quotes.
                    if (!currentField.code.endsWith(" ")) {
                        s1 = s1 + s2;
                    } else {
                        s1 = s2;
                    }
                    s1 = s1 + String.valueOf(leader) + s4;
                    // A copy is used, so currentAttrs keeps no field marking.
                    ESimpleAttributeSet attrs = currentAttrs.copyAttributes();
                    markFieldAttrs(attrs, 0);
                    appendText(attrs, s1);
                }
            }
        } catch (Exception exception) {
            FcShapeLayout.logException(exception);
        }
    }

    private void endField() {
        if (depth > 0) {
            // The pre-decrement gives the index of the innermost open field, and the same index is
            // removed below. This keeps the stack size equal to depth.
            currentField = fieldStack.elementAt(--depth);
            boolean shown = currentField.valid && shouldShowField();
            if (shown) {
                if (currentField.charType == 19) {
                    if (!BookmarkSupport.isSpecialFieldType(currentField.type)) {
                        appendSpace();
                    }
                }
                currentField.endPos = position;
                if (currentField.type == 86) {
                    dirtyFlag = false;
                }
                handleFieldPhase(2);
                popFieldObject();
            } else if (currentField.type == 69) {
                parseOleLink();
            } else if (currentField.type == 62) {
                dispatchField();
            }
            fieldStack.removeElementAt(depth);
        }
        // Runs even when no field is open.
        restoreCurrent();
    }

    public Element readRules() {
        Element result = null;
        // basePath is joined directly, so it must already end with a separator.
        String path = basePath.concat("rules.xml");
        result = readXmlFile(path);
        return result;
    }

    public Element readStyles() {
        Element result = null;
        String path = basePath.concat("styles.xml");
        result = readXmlFile(path);
        return result;
    }

    public Element readTheme() {
        Element result = null;
        String path = basePath.concat("theme.xml");
        result = readXmlFile(path);
        return result;
    }

    public Element readUserData() {
        Element result = null;
        String path = basePath + "app" + File.separator + "userdata.xml";
        result = readXmlFile(path);
        return result;
    }

    /**
     * Entries are keyed by hashCode, so names with equal hashes share a slot. Missing or negative
     * entries give -1.
     */
    public int lookupNameIndex(String name) {
        Integer result = (Integer) positionMap.get(name
                .hashCode());
        if (result == null || result.intValue() < 0) {
            return -1;
        } else {
            return result.intValue();
        }
    }

    /**
     * Every path ends with attributeState.reset(). Each branch writes row objects at its own
     * counter (cellIndex, defaultRowHeight or cellEnd) and then increments it, so consecutive
     * calls never reuse a slot.
     */
    protected void advanceSequence() {
        if (lastIndex > 0) {
            position = lastPos = writeRowObjects(cellAttrTable,
                    cellIndex, lastPos);
            cellIndex++;
            attributeState.reset();
        } else {
            switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                position = lastPos = writeRowObjects(slideSheet,
                        defaultRowHeight, lastPos);
                defaultRowHeight++;
                attributeState.reset();
                return;
            case 5:
                if (hasContent) {
                    hasContent = false;
                    // Both inserts go to index 0, so names ends up as commentText then the bell
                    // string, and attributeHistory as titleAttrs then hiddenAttrs. Each name stays
                    // paired with its attributes by position. hasContent is cleared first, so this
                    // pair is added only once.
                    attributeState.names.insertElementAt(TextConstants.bellString, 0);
                    attributeState.index++;
                    ESimpleAttributeSet hiddenAttrs = new ESimpleAttributeSet(
                            CharCodes.emptyShorts);
                    styleManager.setCommentHidden(hiddenAttrs, true);
                    attributeState.attributeHistory.insertElementAt(hiddenAttrs, 0);
                    attributeState.names.insertElementAt(commentText, 0);
                    attributeState.index++;
                    ESimpleAttributeSet titleAttrs = new ESimpleAttributeSet(
                            CharCodes.emptyShorts);
                    if (docType == 34) {
                        styleManager.setBold(titleAttrs, true);
                    } else {
                        styleManager.setBasedStyle(titleAttrs, styleManager.getStyleIndexByID(106));
                    }
                    attributeState.attributeHistory.insertElementAt(titleAttrs, 0);
                }
                // falls through
            case 6:
                lastPos = writeRowObjects(sheet, cellEnd, lastPos);
                position = lastPos;
                // flagBits is overwritten with the written position, so its initial value only
                // holds until the first call in mode 5 or 6.
                this.flagBits = lastPos;
                cellEnd++;
                // falls through
            default:
                attributeState.reset();
                return;
            }
        }
    }
}
