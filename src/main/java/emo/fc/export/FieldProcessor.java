package emo.fc.export;

import emo.commonobj.IntList;
import emo.commonkit.caption.HyperLink;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.interfaces.ss.SpreadsheetBook;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;

/**
 * The shared state of the UOF readers (Relationship reads the spreadsheet part, SlideShowParser
 * the presentation part; ShapeXmlLoader and ChartElementReader read their drawings and charts
 * through it): the documents and sheets being filled, the text position the next paragraph goes
 * to, the style tables, the drawing loader and the measurement unit of the file. The reading steps
 * (createDocument, registerHandlers, parse, endDocument ...) are the readers' own; the base has no
 * work for them.
 */
public abstract class FieldProcessor {

    /** 0 spreadsheet, 2 presentation. */
    protected final int mode;

    /** The workbook being filled, and the sheets the reader writes into. */
    protected DoorsWorkbook workbook;
    protected DoorsWorkbook attrLibrary;
    protected DoorsSheet bodyStream;
    protected DoorsSheet cellObjectHolder;
    protected DoorsSheet resultSheet;
    protected DoorsSheet auxWorksheet;
    protected DoorsSheet headerSheet;

    /** The text document that paragraphs go into, its style manager, and the row and offset of the next paragraph. */
    protected WPDocument textDoc;
    protected WPDocument document;
    protected WPDocument backupDoc;
    protected WPStyleManager styleManager;
    protected int textPos;
    protected long blockOffset;
    protected long paraOffset;
    protected int currentPos;

    /** The file's root element and the sheet part's root. */
    protected Element rootElement;
    protected Element sheetRoot;
    protected Element currentElement;

    /** The drawing loader of the file's shapes and the anchors it keeps. */
    protected ShapeXmlLoader shapeLoader;
    protected FcShapeLayout shapeLayout = new FcShapeLayout();
    /** The shape factory of the read: the attribute library shapes are made in and its default fill/line/shadow rows. */
    protected ShapeFactory shapeFactory = new ShapeFactory();
    private emo.frame.shape.ShapeBuilder shapeBuilder;
    protected int parserContext;

    /**
     * The measurement unit of the file (setUnit) and the points per unit that lengths are
     * multiplied by.
     */
    protected String unit = "pt";
    protected float scaleFactor = 1f;

    /** Styles: by template name, the current template's table and name, and the style ids by name hash. */
    protected Hashtable<String, IntObjectMap> styleTables;
    protected IntObjectMap currentStyleTable;
    protected String currentTemplateName;
    protected HashMap<Integer, Integer> attrTable = new HashMap<>();
    protected HashMap<Integer, ESimpleAttributeSet> attributeCache;

    /** Hyperlinks and the elements they refer to, by id. */
    protected List<String> hyperlinkNames;
    protected HashMap<String, Object> linkIds;
    protected HashMap<String, Object> elementById;
    protected HashMap<String, Object> propertyMap;
    protected HashMap<String, Integer> fontIndex;
    protected HashMap<String, Integer> paragraphIndexMap;
    protected Vector<Field> fieldList;

    /** The file: its path, how it is opened, the page (1 an existing document) and the target document. */
    protected String currentName;
    protected String sourcePath;
    protected int openMode;
    protected int pageIndex;
    protected int targetDocIndex;

    /** The next animation row of the presentation's aux sheet. */
    protected int animationRow;
    protected boolean isMasterFieldHolder;
    protected boolean needRecalcNumbering;

    /** Defaults of the character attributes made for cells. */
    protected long defaultMaskValue;
    protected int defaultSizeValue;
    protected int defaultCharStyleValue;

    /** Where the reader is: pushState/popState keep the enclosing states. */
    protected int state;
    private final IntList states = new IntList();

    protected FieldProcessor(int mode) {
        this.mode = mode;
    }

    /** The kind of part this reader reads (its mode). */
    public int getParsingFileType() {
        return this.mode;
    }

    public DoorsWorkbook getWorkbook() {
        return this.workbook;
    }

    /** Whether the reader was asked to stop; the base never is. */
    public boolean stopParser() {
        return false;
    }

    /** Whether the reader goes on reading. */
    protected boolean isActive() {
        return !stopParser();
    }

    // The reading steps, in the order the readers run them; each reader does its part of the work.

    public void beginParsing() {
    }

    public void createDocument() {
    }

    public void prepare() {
    }

    public void initPresentation() {
    }

    public void registerHandlers(Document document) {
    }

    public void preprocess() {
    }

    public void parse(Document document) {
    }

    public void processElement(Element element) {
    }

    public void readNames(Element container) {
    }

    public void endDocument(Document document) {
    }

    public void finishShapes() {
    }

    public void finishParsing() {
    }

    public void finishImport() {
    }

    /** Reads a child of the file's header part (its 式样集, the style set); the readers of each kind add theirs. */
    public void processHeaderChild(Element element) {
    }

    /** Enters a reading state (0 text body, 5 a field holder, 6 a shape), keeping the one it leaves. */
    public void pushState(int newState) {
        this.states.add(this.state);
        this.state = newState;
    }

    /** Goes back to the state before the last pushState. */
    public void popState() {
        int size = this.states.size();
        if (size > 0) {
            this.state = this.states.get(size - 1);
            this.states.remove(size - 1);
        }
    }

    /**
     * Sets the file's measurement unit (its 度量单位: cm, mm, pt, inch, pica, px, or a UOF unit
     * name) and the points per unit of the lengths read after it.
     */
    public void setUnit(String name) {
        if (name == null) {
            return;
        }
        this.unit = name.trim().toLowerCase();
        this.scaleFactor = (float) ValueParser.convertUnit(1f, this.unit);
    }

    /**
     * The element a name or a path of names leads to from the root: a path (names joined by '/')
     * goes from the root's children down, its first name may be the root's own; a single name is
     * searched depth first. Names match with or without their namespace prefix. null when none.
     */
    public Element findNamedElement(String path) {
        if (this.rootElement == null || path == null) {
            return null;
        }
        if (path.indexOf('/') < 0) {
            return findDepthFirst(this.rootElement, path);
        }
        String[] names = path.split("/");
        Element current = this.rootElement;
        int i = 0;
        if (names.length > 0 && nameMatches(current, names[0])) {
            i = 1;
        }
        for (; i < names.length && current != null; i++) {
            Element next = null;
            for (Object child : current.elements()) {
                if (nameMatches((Element) child, names[i])) {
                    next = (Element) child;
                    break;
                }
            }
            current = next;
        }
        return current;
    }

    /** 字体声明 标识符 -> 名称 of the document's font set, read on first use (resolveFontName). */
    private HashMap<String, String> fontNames;

    /**
     * The font a UOF font reference (西文字体引用 / 中文字体引用) names: the 名称 of the 字体声明 in
     * the document's 字体集 whose 标识符 it is, as BaseExporter.writeFontTable writes them; null for
     * a reference no declaration has. kind tells which of the two references it is (0 western, 1
     * East Asian); both refer to the same declarations.
     */
    public String resolveFontName(String ref, int kind) {
        if (ref == null) {
            return null;
        }
        if (this.fontNames == null) {
            if (this.rootElement == null) {
                return null;
            }
            this.fontNames = new HashMap<String, String>();
            Element set = findNamedElement("字体集");
            if (set != null) {
                for (Object child : set.elements()) {
                    Element e = (Element) child;
                    String id = e.attributeValue("标识符");
                    String name = e.attributeValue("名称");
                    if (id != null && name != null) {
                        this.fontNames.put(id, name);
                    }
                }
            }
        }
        return this.fontNames.get(ref);
    }

    /**
     * The hyperlink of a UOF 超级链接 element of a spreadsheet (a cell's 超链接引用 or a shape's
     * 超链索引 names it), the inverse of BaseExporter.writeHyperlink for sheets: 目标 "file:///..."
     * (ExportConstants.LINK_PREFIXES[8]) is a file link (index 3); a 书签, or a 目标 with a sheet
     * reference ('!'), a place in the book (index 1, type 0); any other 目标 an address (index 0),
     * made absolute against the book's base path by HyperLink; 提示 the tip text. The link belongs
     * to the given (aux) sheet, whose string table keeps its texts. Null without an element.
     */
    public HyperLink createHyperLink(Element element, DoorsSheet sheet, SpreadsheetBook book) {
        if (element == null) {
            return null;
        }
        String target = element.attributeValue("目标");
        String bookmark = element.attributeValue("书签");
        HyperLink link = new HyperLink(sheet);
        String filePrefix = ExportConstants.LINK_PREFIXES[8];
        if (target != null && target.startsWith(filePrefix)) {
            link.setHyperlink(3, target.substring(filePrefix.length()));
        } else if (bookmark != null && bookmark.trim().length() > 0) {
            link.setHyperlink(1, bookmark);
            link.setHyperlinkType(0);
        } else if (target != null && target.indexOf('!') >= 0) {
            link.setHyperlink(1, target);
            link.setHyperlinkType(0);
        } else if (target != null && target.trim().length() > 0) {
            link.setHyperlink(0, target);
        } else {
            return null;
        }
        String tip = element.attributeValue("提示");
        if (tip != null && tip.length() > 0) {
            link.setTipText(tip);
        }
        return link;
    }

    private static Element findDepthFirst(Element element, String name) {
        if (nameMatches(element, name)) {
            return element;
        }
        for (Object child : element.elements()) {
            Element found = findDepthFirst((Element) child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean nameMatches(Element element, String name) {
        String qualified = element.getQualifiedName();
        return name.equals(qualified) || name.equals(element.getName());
    }

    /** The shape factory new shapes take their library and default attribute rows from. */
    public ShapeFactory getShapeAttributes() {
        return this.shapeFactory;
    }

    /** The embedded-object helper of this file (as the binary readers keep one), made on first use. */
    public emo.frame.shape.ShapeBuilder getShapeBuilder() {
        if (this.shapeBuilder == null) {
            this.shapeBuilder = new emo.frame.shape.ShapeBuilder();
        }
        return this.shapeBuilder;
    }

    /** Drops the state of one read. */
    public void release() {
        this.states.clear();
        this.state = 0;
        if (this.styleTables != null) {
            this.styleTables.clear();
            this.styleTables = null;
        }
        this.currentStyleTable = null;
        this.currentTemplateName = null;
        this.attrTable.clear();
        if (this.attributeCache != null) {
            this.attributeCache.clear();
            this.attributeCache = null;
        }
        this.hyperlinkNames = null;
        this.linkIds = null;
        this.elementById = null;
        this.propertyMap = null;
        this.fontIndex = null;
        this.fontNames = null;
        this.paragraphIndexMap = null;
    }

    /** Drops everything the reader holds. */
    public void dispose() {
        release();
        this.rootElement = null;
        this.sheetRoot = null;
        this.currentElement = null;
        this.shapeLoader = null;
        this.shapeBuilder = null;
        this.textDoc = null;
        this.document = null;
        this.backupDoc = null;
        this.styleManager = null;
    }
}
