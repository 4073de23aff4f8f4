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

    /**
     * A paragraph of a header or footer being read (addTextPara .. flushTextPara): its attributes
     * (its 段落属性, or what the caller sets before, such as the tabs of a centred section) and the
     * runs read so far, each its character attributes and text.
     */
    protected static final class PendingParagraph {
        public ESimpleAttributeSet attributes = new ESimpleAttributeSet(text.chars.CharCodes.emptyShorts);
        final java.util.ArrayList<Object[]> runs = new java.util.ArrayList<Object[]>();
    }

    /** The paragraph being read into auxWorksheet's rows. */
    protected PendingParagraph sheetViewModel = new PendingParagraph();

    /** The text of the run being read (appendText adds to it; a new 句 or flushTextPara ends the run). */
    protected emo.fc.rtf.CharBuffer childView = new emo.fc.rtf.CharBuffer();

    /** Adds text to the run being read. */
    protected void appendText(emo.fc.rtf.CharBuffer run, String value) {
        run.appendString(value);
    }

    /** Starts a paragraph at the current text offset (what was set for it before stays). */
    protected void addTextPara() {
        paraOffset = blockOffset;
    }

    /** Ends the run being read: its text with the current character attributes. */
    private void endTextRun() {
        if (childView.size() > 0) {
            sheetViewModel.runs.add(new Object[] {currentAttrs.copyAttributes(), childView.toCharArray()});
            childView.clear();
        }
    }

    /**
     * Reads a UOF 段落 (t0051) into the paragraph begun by addTextPara, as BaseExporter writes it: its
     * 段落属性 t0052 (applyParaAttributes) and its 句 t0085 - each a run of its 句属性 t0086 (the
     * character style it names and its own formatting) and its text: 文本串 t0109, 空格符 t0126 (个数
     * spaces), 制表符 t0123, 换行符 t0124, 分栏符 t0125, 分页符 t0127 (the characters the writer writes
     * them for). wholeParagraph and index are the UOF 2 reader's readElement(element, inlineMode,
     * captionHeight): a paragraph of its own (flushTextPara closes it) and the index a caption keeps;
     * a header or footer paragraph needs neither.
     */
    protected void readParagraph(Element paragraph, boolean wholeParagraph, int index) {
        List children = paragraph.elements();
        for (int i = 0, n = children.size(); i < n; i++) {
            Element child = (Element) children.get(i);
            String id = child.attributeValue("locID");
            if ("t0052".equals(id)) {
                // 式样引用: a paragraph style read before (parseTextStyles / processHeaderChild keep
                // their ids by the hash of the name)
                String ref = child.attributeValue("式样引用");
                Integer style = ref != null ? attrTable.get(ref.hashCode()) : null;
                if (style != null) {
                    styleManager.setBasedStyle(sheetViewModel.attributes, style);
                }
                applyParaAttributes(child, sheetViewModel.attributes, false, -1, false);
            } else if ("t0085".equals(id)) {
                endTextRun();
                pushStyle();
                List parts = child.elements();
                for (int j = 0, m = parts.size(); j < m; j++) {
                    Element part = (Element) parts.get(j);
                    String partId = part.attributeValue("locID");
                    if ("t0086".equals(partId)) {
                        String ref = part.attributeValue("式样引用");
                        if (ref != null && attributeCache != null && attributeCache.get(ref.hashCode()) != null) {
                            emo.simpletext.model.AttributeUtil.addAttributes(currentAttrs, attributeCache.get(ref.hashCode()));
                        }
                        applyCharFormatting(part, currentAttrs);
                    } else if ("t0109".equals(partId)) {
                        appendText(childView, part.getText());
                    } else if ("t0126".equals(partId)) {
                        for (int k = ValueParser.parseInt(part.attributeValue("个数"), 1); k > 0; k--) {
                            childView.appendChar(' ');
                        }
                    } else if ("t0123".equals(partId)) {
                        childView.appendChar('\t');
                    } else if ("t0124".equals(partId)) {
                        childView.appendChar('\u000b');
                    } else if ("t0125".equals(partId)) {
                        childView.appendChar((char) 14);
                    } else if ("t0127".equals(partId)) {
                        childView.appendChar((char) 15);
                    }
                }
                endTextRun();
                restoreStyle();
            }
        }
    }

    /**
     * Writes the paragraph read into row textPos of auxWorksheet - its ParagraphElement from
     * paraOffset in column 0, its runs as Text in the next columns, closed by the paragraph mark
     * (char 13) - as writeHeaderCells/writeFooterCells write their empty paragraphs; then starts
     * afresh.
     */
    protected void flushTextPara() {
        endTextRun();
        java.util.ArrayList<Object[]> runs = sheetViewModel.runs;
        ESimpleAttributeSet markAttrs = runs.isEmpty() ? currentAttrs : (ESimpleAttributeSet) runs.get(runs.size() - 1)[0];
        runs.add(new Object[] {markAttrs, new char[] {(char) 13}});
        long start = paraOffset;
        int column = 1;
        for (Object[] run : runs) {
            char[] chars = (char[]) run[1];
            int attrs = styleManager.addAttrToPool(((ESimpleAttributeSet) run[0]).getAttributes(textDoc), 268435470);
            auxWorksheet.setCellObjectForFC(textPos, column++, new emo.simpletext.model.Text(attrs, chars, textDoc));
            blockOffset += chars.length;
        }
        int paraAttrs = styleManager.addAttrToPool(sheetViewModel.attributes.getAttributes(textDoc), 268435469);
        auxWorksheet.setCellObjectForFC(textPos, 0,
                new emo.simpletext.model.ParagraphElement(paraAttrs, start, blockOffset, textDoc));
        textPos++;
        paraOffset = blockOffset;
        sheetViewModel = new PendingParagraph();
        childView.clear();
    }

    /**
     * Writes the paragraph read (readParagraph) as row `row` of the sheet in the text document
     * `document`, its text from offset start and closed by the paragraph mark, as the UOF 2
     * reader's writeRowObjects does: the block element in column 0, a text element a run after it;
     * then starts afresh. Returns the offset after the paragraph.
     */
    protected long writeTextRow(DoorsSheet sheet, int row, long start) {
        endTextRun();
        java.util.ArrayList<Object[]> runs = sheetViewModel.runs;
        ESimpleAttributeSet markAttrs = runs.isEmpty() ? currentAttrs.copyAttributes()
                : (ESimpleAttributeSet) runs.get(runs.size() - 1)[0];
        runs.add(new Object[] {markAttrs, text.chars.CharCodes.newlineChar});
        Object[] objects = new Object[runs.size() + 1];
        long end = start;
        for (int i = 0; i < runs.size(); i++) {
            char[] chars = (char[]) runs.get(i)[1];
            objects[i + 1] = emo.wp.model.TextUtils2.newText(document, (ESimpleAttributeSet) runs.get(i)[0], chars);
            end += chars.length;
        }
        objects[0] = emo.wp.model.TextUtils2.createBlockElement(document, sheetViewModel.attributes, start, end);
        sheet.setSingleRowObjectForFC(row, objects);
        sheetViewModel = new PendingParagraph();
        childView.clear();
        return end;
    }

    /** Reads the 段落 (t0051) of a text body as rows of the sheet from `row`; returns the next row. */
    protected int readTextRows(Element body, DoorsSheet sheet, int row, long[] offset) {
        List children = body.elements();
        for (int i = 0, n = children.size(); i < n; i++) {
            Element child = (Element) children.get(i);
            if ("t0051".equals(child.attributeValue("locID"))) {
                pushStyle();
                addTextPara();
                readParagraph(child, true, 0);
                offset[0] = writeTextRow(sheet, row++, offset[0]);
                restoreStyle();
            }
        }
        return row;
    }

    /**
     * The text body of a shape (its 文本内容): its paragraphs as rows of cellObjectHolder from row
     * defaultCharStyleValue, their text in `document` from the area offset defaultMaskValue (its low
     * 32 bits cleared), made the shape's text (a TextObject of editor type 14 over the rows), as the
     * UOF 2 reader's addTextRange does; the next range begins one block (1 << 32) further. A notes
     * page's body holder (12) left with one empty paragraph gets the notes prompt and its slide is
     * marked as carrying the default note. styleId is the colour scheme index the text takes (-1
     * none).
     */
    public void createTextObject(Element body, app.editor.ShapeObject shape, int styleId) {
        if (body == null || shape == null || cellObjectHolder == null) {
            return;
        }
        int placeholder = shape.getPlaceHolderType();
        int startRow = defaultCharStyleValue;
        long[] offset = {defaultMaskValue & ~0xFFFFFFFFL};
        defaultCharStyleValue = readTextRows(body, cellObjectHolder, startRow, offset);
        defaultMaskValue = offset[0];
        if (placeholder == 12 && shape.getParent() != null && shape.getParent().getModelType() == 5
                && bodyStream != null) {
            emo.pg.model.slide.Slide slide = (emo.pg.model.slide.Slide) bodyStream.getCellObjectForFC(104,
                    shape.getParent().getID());
            Object first = cellObjectHolder.getCellObjectForFC(startRow, 0);
            boolean empty = first instanceof emo.simpletext.model.ParagraphElement
                    && defaultCharStyleValue - startRow == 1
                    && ((emo.simpletext.model.ParagraphElement) first).getEndOffset()
                    - ((emo.simpletext.model.ParagraphElement) first).getStartOffset() == 1;
            if (slide != null) {
                slide.setDefaultNote(empty);
            }
            if (empty) {
                String prompt = app.slide.strings.PlaceholderStrings.addNotesPrompt;
                ((emo.simpletext.model.Text) cellObjectHolder.getCellObjectForFC(startRow, 1))
                        .setText((prompt + "\r").toCharArray());
                defaultMaskValue += prompt.length();
            }
        }
        if (startRow >= defaultCharStyleValue) {
            return;
        }
        int attrs = 0;
        if (placeholder == 2 || placeholder == 3 || placeholder == 1 || placeholder == 10 || placeholder == 5) {
            ESimpleAttributeSet master = new ESimpleAttributeSet(text.chars.CharCodes.emptyShorts);
            styleManager.setisMaster(master, true);
            attrs = styleManager.addAttrToPool(master.getAttributes(document), 268435468);
        }
        emo.simpletext.model.ComposeElement range = new emo.simpletext.model.ComposeElement(cellObjectHolder,
                startRow, defaultCharStyleValue, attrs, (short) 350);
        cellObjectHolder.setCellObject(23, range);
        app.editor.ShapeEditor editor = shape.getDataByPointer();
        if (editor instanceof emo.wp.control.TextObject) {
            ((emo.wp.control.TextObject) editor).setEditorType(14);
            ((emo.wp.control.TextObject) editor).setEditingRange(range, null);
        } else {
            shape.setDataByPointer(new emo.wp.control.TextObject(range, null,
                    cellObjectHolder.getParent().getSharedAttrLib(), cellObjectHolder, 14));
        }
        applyFontColorScheme(styleId, range);
        defaultMaskValue += 0x100000000L;
    }

    /**
     * Gives the text of the range the colour scheme index (unless -1) and renumbers its lists when
     * one of its paragraphs is in a list (AbstractCellStyleReader.applyFontColorScheme).
     */
    protected void applyFontColorScheme(int scheme, emo.simpletext.model.ComposeElement target) {
        if (scheme != -1) {
            ESimpleAttributeSet wrapper = new ESimpleAttributeSet();
            styleManager.setFontColorScheme(wrapper, scheme);
            document.setFlag(0, true);
            long start = target.getStartOffset(document);
            long end = target.getEndOffset(document);
            document.setSectionAttributes(start, end - start, wrapper);
            document.setFlag(0, false);
        }
        DoorsSheet sheet = target.getSheet();
        for (int i = target.getStartParaRow(null), end = target.getEndParaRow(null); i < end; i++) {
            Object paragraph = sheet.getCellObjectForFC(i, 0);
            if (!(paragraph instanceof emo.simpletext.model.ParagraphElement)) {
                continue;
            }
            int list = styleManager.getBNIndex((emo.simpletext.model.ParagraphElement) paragraph);
            if (list == Integer.MIN_VALUE) {
                continue;
            }
            app.solid.ListLevel level = (app.solid.ListLevel) sheet.getAuxSheet().getCellObjectForFC(53, list);
            if (level == null || level.getIndex() == -1) {
                continue;
            }
            emo.wp.funcs.list.PListHandler.recalPGBNSequence(document, target.getStartOffset(document),
                    target.getEndOffset(document));
            return;
        }
    }

    /** 自动编号 标识符 (a paragraph's 编号引用) -> the aux sheet column its list is stored at. */
    protected Hashtable<String, Integer> listColumns;

    /**
     * Reads the UOF 自动编号集 (u0042) as BaseExporter.writeNumbering writes it: each 自动编号 t0169
     * (标识符, 父编号引用, 多级编号) becomes a list of the document at the next free column of the aux
     * sheet (cellObjectHolder) - its BulletCellObject in row 52 and its 级别 t0159 in rows 53..61,
     * as AbstractCellStyleReader.readAutoNumbering stores the UOF 2 lists: 级别值, 编号对齐方式,
     * 尾随字符, 项目符号 t0171 (a bullet, format 23), 符号字体 t0160 (the number's character
     * formatting), 链接式样引用 t0161, 编号格式 t0162 (the writer's getNumberFormatName read back),
     * 编号格式表示 t0163 (%1..%9 -> level places), 缩进 t0165 (左 and 首行, absolute), 制表符位置 t0166,
     * 起始编号 t0167, 正规格式 t0168. listColumns maps the 标识符 to the column for 自动编号信息.
     */
    public void parseRowList(Element numberingSet) {
        if (numberingSet == null || cellObjectHolder == null) {
            return;
        }
        listColumns = new Hashtable<String, Integer>();
        Hashtable<Integer, String> parents = null;
        int column = 0;
        List lists = numberingSet.elements();
        java.util.Random random = new java.util.Random();
        for (int i = 0, n = lists.size(); i < n; i++) {
            Element list = (Element) lists.get(i);
            String key = list.attributeValue("标识符");
            if (!"t0169".equals(list.attributeValue("locID")) || key == null || key.length() == 0) {
                continue;
            }
            while (cellObjectHolder.getCellObjectForFC(52, column) != null) {
                column++;
            }
            List levels = list.elements();
            app.solid.BulletCellObject bullets = new app.solid.BulletCellObject();
            if (ValueParser.parseBoolean(list.attributeValue("多级编号"))) {
                bullets.setKind((byte) 0);
            }
            if (levels.size() == 1) {
                bullets.setSingleLevel(true);
            }
            bullets.setListId(random.nextInt());
            cellObjectHolder.setCellObjectForFC(52, column, bullets);
            listColumns.put(key, column);
            String parent = list.attributeValue("父编号引用");
            if (parent != null && parent.length() > 0) {
                if (parents == null) {
                    parents = new Hashtable<Integer, String>();
                }
                parents.put(column, parent);
            }
            for (int j = 0, m = levels.size(); j < m; j++) {
                Element level = (Element) levels.get(j);
                if ("t0159".equals(level.attributeValue("locID"))) {
                    readListLevel(level, column);
                }
            }
            column++;
        }
        if (parents != null) {
            for (java.util.Map.Entry<Integer, String> entry : parents.entrySet()) {
                Integer base = listColumns.get(entry.getValue());
                if (base != null) {
                    ((app.solid.BulletCellObject) cellObjectHolder.getCellObjectForFC(52, entry.getKey()))
                            .setBaseIndex(base);
                }
            }
        }
    }

    /** One 级别 t0159 of a list into row 53 + its level (级别值 1..9) of the column. */
    private void readListLevel(Element element, int column) {
        int index = ValueParser.parseInt(element.attributeValue("级别值"), 1) - 1;
        if (index < 0 || index > 8) {
            return;
        }
        app.solid.ListLevel level = new app.solid.ListLevel();
        level.setUseDefaultTab(true);
        int value = ValueParser.indexOf(ExportConstants.ALIGNMENT_NAMES, element.attributeValue("编号对齐方式"));
        if (value >= 0) {
            level.setNumberAlignment((byte) value);
        }
        value = ValueParser.indexOf(ExportConstants.TRAILING_CHAR_NAMES, element.attributeValue("尾随字符"));
        if (value >= 0) {
            level.setTrailingChar((byte) value);
        }
        boolean bullet = false;
        List children = element.elements();
        for (int i = 0, n = children.size(); i < n; i++) {
            Element e = (Element) children.get(i);
            String id = e.attributeValue("locID");
            String content = e.getTextTrim();
            if ("t0171".equals(id)) {
                if (content.length() > 0) {
                    level.setNumberFormat((byte) 23);
                    level.setNumberText(content.toCharArray());
                    bullet = true;
                }
            } else if ("t0160".equals(id)) {
                ESimpleAttributeSet symbol = new ESimpleAttributeSet(text.chars.CharCodes.emptyShorts);
                applyCharFormatting(e, symbol);
                level.setSymbolAttributes(symbol.getAttributes(document));
            } else if ("t0161".equals(id)) {
                if (content.startsWith("id")) {
                    int style = ValueParser.parseInt(content.substring(2), -1);
                    if (style > -1) {
                        level.setLinkedStyle(style);
                    }
                }
            } else if ("t0162".equals(id) && !bullet) {
                int format = parseNumberFormatName(content);
                if (format >= 0) {
                    level.setNumberFormat((byte) format);
                }
            } else if ("t0163".equals(id) && !bullet) {
                setLevelText(level, content);
            } else if ("t0165".equals(id)) {
                List sides = e.elements();
                float left = 0.0F;
                for (int j = 0, m = sides.size(); j < m; j++) {
                    Element side = (Element) sides.get(j);
                    Element absolute = side.elements().size() == 1 ? (Element) side.elements().get(0) : null;
                    if (absolute == null) {
                        continue;
                    }
                    float indent = ValueParser.limit(ValueParser.parseFloat(absolute.attributeValue("值"), 0.0F)
                            * scaleFactor, 1584);
                    if ("t0182".equals(side.attributeValue("locID")) && "t0185".equals(absolute.attributeValue("locID"))) {
                        left = indent;
                        level.setLeftIndent(indent);
                    } else if ("t0184".equals(side.attributeValue("locID"))
                            && "t0189".equals(absolute.attributeValue("locID"))) {
                        // the writer gives 首行 as the left indent less the hanging indent
                        level.setFirstLineIndent(left - indent);
                    }
                }
            } else if ("t0166".equals(id)) {
                if (content.length() > 0) {
                    level.setTabPosition(ValueParser.limit(ValueParser.parseFloat(content, 0.0F) * scaleFactor, 1584));
                    level.setUseDefaultTab(false);
                }
            } else if ("t0167".equals(id)) {
                if (content.length() > 0) {
                    level.setStartNumber(ValueParser.parseInt(content, 1));
                }
            } else if ("t0168".equals(id)) {
                if (ValueParser.parseBoolean(e.attributeValue("值"))) {
                    level.setLegalFormat(true);
                }
            }
        }
        if (index > 0) {
            level.setLevelSpecified(true);
            level.setLevel((byte) index);
        }
        if (level.getLevelData() == null) {
            level.setLevelData(new byte[9]);
        }
        cellObjectHolder.setCellObjectForFC(53 + index, column, level);
    }

    /**
     * The level format code of a 编号格式 name: the inverse of BaseExporter.getNumberFormatName (codes
     * 0..8 by their own place, then the ones it gives other places), -1 for a name it never writes.
     */
    private static int parseNumberFormatName(String name) {
        int place = ValueParser.indexOf(ExportConstants.NUMBER_FORMATS, name);
        if (place < 0) {
            return -1;
        }
        if (place < 9) {
            return place;
        }
        switch (place) {
            case 9:
                return 14;
            case 11:
                return 18;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                return place + 14;
            case 18:
                return 11;
            case 19:
                return 34;
            default:
                return -1;
        }
    }

    /**
     * A 编号格式表示 such as "%1.%2": each %n becomes the level character n - 1 and its place (from 1)
     * goes to the level offsets (AbstractCellStyleReader.setPercentFormat).
     */
    private static void setLevelText(app.solid.ListLevel level, String format) {
        StringBuilder chars = new StringBuilder(format.length());
        byte[] offsets = new byte[9];
        int count = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c == '%' && i + 1 < format.length()) {
                char digit = format.charAt(++i);
                chars.append((char) (digit - '1'));
                if (count < offsets.length) {
                    offsets[count++] = (byte) chars.length();
                }
            } else if (c != '%') {
                chars.append(c);
            }
        }
        level.setNumberText(chars.toString().toCharArray());
        level.setLevelOffsets(offsets);
    }

    /**
     * The character attributes runs are read into (a paragraph's 句属性 when it is not a style's),
     * and the sets pushStyle saved, as AbstractCellStyleReader keeps its currentAttrs/attrStack.
     */
    protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(text.chars.CharCodes.emptyShorts);
    private final java.util.Stack<ESimpleAttributeSet> attrStack = new java.util.Stack<ESimpleAttributeSet>();

    /**
     * Saves the current character attributes and goes on with a copy, so that what one style or
     * paragraph sets does not carry into the next (AbstractCellStyleReader.pushAttributes).
     */
    public void pushStyle() {
        attrStack.push(currentAttrs);
        currentAttrs = currentAttrs.copyAttributes();
    }

    /** Goes back to the attributes the last pushStyle saved (AbstractCellStyleReader.popAttributes). */
    public void restoreStyle() {
        if (attrStack.size() > 0) {
            currentAttrs = attrStack.pop();
        }
    }

    /**
     * The fonts a paragraph style without a base style starts from, as the UOF 2 readers give them
     * (AbstractCellStyleReader.setDefaultFonts): Times New Roman for Western text, 宋体 for East
     * Asian text.
     */
    public void applyDefaultFont(ESimpleAttributeSet attrs) {
        styleManager.setLatinName(attrs, "Times New Roman");
        styleManager.setAsiaName(attrs, "\u5b8b\u4f53");
    }

    /**
     * Reads the paragraph formatting of a UOF paragraph or paragraph style element (段落式样
     * p0135/u0044, 段落属性): its children as BaseExporter.writeParagraphAttributes and
     * writeSentenceProperties write them - 大纲级别 t0054 (a heading's outline level: as written by
     * the presentation writer, 0..8, else one less than the engine's, 9 none), 对齐 t0055 (水平对齐,
     * 文字对齐), 缩进 t0056 (左 t0182, 右 t0183, 首行 t0184: 绝对 t0185/t0187/t0189 in the file's unit,
     * 相对 t0186/t0188/t0190 in characters; a negative first line hangs), 行距 t0057, 段间距 t0058
     * (段前距 t0196 / 段后距 t0197: 自动 t0198/t0201, 绝对值 t0199/t0202, 相对值 t0200/t0203), 自动编号信息
     * t0059 (a list parseRowList read; level 0 hides the number), 孤行控制
     * t0060, the page and line flags t0062..t0064, t0069, t0071..t0078, t0195, 制表位设置 t0067 and,
     * 句属性 t0086: the character style it names (式样引用, read before into attributeCache) and its own
     * character formatting (applyCharFormatting), into a heading's (a style's) own set, else into
     * currentAttrs as the UOF 2 reader does. headingLevel and
     * resetOnly are the UOF 2 reader's deferred heading numbering and default fill
     * (AbstractCellStyleReader.applyParaProperties); the UOF 1 styles ask for neither (-1, false).
     */
    public void applyParaAttributes(Element element, ESimpleAttributeSet attrs, boolean isHeading, int headingLevel,
            boolean resetOnly) {
        if (element == null || attrs == null || styleManager == null) {
            return;
        }
        List children = element.elements();
        for (int i = 0, n = children.size(); i < n; i++) {
            Element e = (Element) children.get(i);
            String id = e.attributeValue("locID");
            if (id == null) {
                continue;
            }
            String value = e.attributeValue("值");
            if ("t0054".equals(id)) {
                if (isHeading) {
                    int level = ValueParser.parseInt(e.getTextTrim(), -1);
                    if (level >= 0 && level <= 8) {
                        styleManager.setParaLevel(attrs, mode == 2 ? level : level + 1);
                    }
                }
            } else if ("t0055".equals(id)) {
                int align = ValueParser.indexOf(ExportConstants.PARA_ALIGN_NAMES, e.attributeValue("水平对齐"));
                if (align >= 0) {
                    styleManager.setParaAlignType(attrs, align);
                }
                align = ValueParser.indexOf(ExportConstants.CHINESE_ALIGN_NAMES, e.attributeValue("文字对齐"));
                if (align >= 0) {
                    styleManager.setChineseAlignType(attrs, align);
                }
            } else if ("t0056".equals(id)) {
                List sides = e.elements();
                for (int j = 0, m = sides.size(); j < m; j++) {
                    Element side = (Element) sides.get(j);
                    String sideId = side.attributeValue("locID");
                    if ("t0182".equals(sideId)) {
                        readIndent(side, attrs, 0);
                    } else if ("t0183".equals(sideId)) {
                        readIndent(side, attrs, 1);
                    } else if ("t0184".equals(sideId)) {
                        readIndent(side, attrs, 2);
                    }
                }
            } else if ("t0057".equals(id)) {
                int rule = ValueParser.parseSpacingType(e.attributeValue("类型"));
                String text = e.attributeValue("值");
                if (text != null && text.length() > 0) {
                    float spacing = ValueParser.parseFloat(text, 0.0F);
                    if (rule == 3 || rule == 4) {
                        styleManager.setParaLineSpaceValue(attrs, spacing * scaleFactor);
                    } else if (rule == 5) {
                        int percent = (int) (100.0F * spacing);
                        if (percent == 100) {
                            rule = 0;
                        } else if (percent == 150) {
                            rule = 1;
                        } else if (percent == 200) {
                            rule = 2;
                        } else {
                            styleManager.setParaLineSpaceValue(attrs, spacing);
                        }
                    }
                }
                styleManager.setParaLineSpaceType(attrs, rule);
            } else if ("t0058".equals(id)) {
                List sides = e.elements();
                for (int j = 0, m = sides.size(); j < m; j++) {
                    Element side = (Element) sides.get(j);
                    String sideId = side.attributeValue("locID");
                    if ("t0196".equals(sideId)) {
                        readSpacing(side, attrs, true);
                    } else if ("t0197".equals(sideId)) {
                        readSpacing(side, attrs, false);
                    }
                }
            } else if ("t0059".equals(id)) {
                // 自动编号信息: the list (编号引用, a 自动编号 read by parseRowList) and level (1..9, 0 hides)
                String ref = e.attributeValue("编号引用");
                int level = ValueParser.parseInt(e.attributeValue("编号级别"), 1);
                Integer column = ref != null && listColumns != null ? listColumns.get(ref) : null;
                if (column != null && level >= 0 && level <= 9) {
                    styleManager.setHideBulletNumber(attrs, level == 0);
                    styleManager.setBNIndex(attrs, column);
                    styleManager.setBNLevel(attrs, (byte) (level == 0 ? 0 : level - 1));
                }
            } else if ("t0060".equals(id)) {
                String text = e.getTextTrim();
                if (text.length() > 0) {
                    styleManager.setIsolatedParaControl(attrs, !"0".equals(text));
                }
            } else if (value != null && value.length() > 0 && FLAG_IDS.indexOf(id) >= 0) {
                boolean on = ValueParser.parseBoolean(value);
                if ("t0062".equals(id)) {
                    styleManager.setNoNewPageInPara(attrs, on);
                } else if ("t0063".equals(id)) {
                    styleManager.setInSamePageWithNextPara(attrs, on);
                } else if ("t0064".equals(id)) {
                    styleManager.setNewPageBeforePara(attrs, on);
                } else if ("t0069".equals(id)) {
                    styleManager.setParaSnapToGrid(attrs, on);
                } else if ("t0071".equals(id)) {
                    styleManager.setNoDispartWord(attrs, on);
                } else if ("t0072".equals(id)) {
                    styleManager.setNoLinenumber(attrs, on);
                } else if ("t0073".equals(id)) {
                    styleManager.setAllowEnglishNewLineInWord(attrs, on);
                } else if ("t0074".equals(id)) {
                    styleManager.setAllowPunctuationOverflow(attrs, on);
                } else if ("t0075".equals(id)) {
                    styleManager.setAllowLineStartPuncuationCompress(attrs, on);
                } else if ("t0076".equals(id)) {
                    styleManager.setControlStartEndChar(attrs, on);
                } else if ("t0077".equals(id)) {
                    styleManager.setAutoFitChineseEnglishSpace(attrs, on);
                } else if ("t0078".equals(id)) {
                    styleManager.setAutoFitChineseNumberSpace(attrs, on);
                } else if ("t0195".equals(id)) {
                    styleManager.setAutoFitRightIndentToGrid(attrs, on);
                }
            } else if ("t0067".equals(id)) {
                short[] tabs = null;
                List stops = e.elements();
                for (int j = 0, m = stops.size(); j < m; j++) {
                    Element stop = (Element) stops.get(j);
                    if (!"t0068".equals(stop.attributeValue("locID"))) {
                        continue;
                    }
                    float position = ValueParser.parseFloat(stop.attributeValue("位置"), -1.0F);
                    if (position < 0.0F) {
                        continue;
                    }
                    int type = Math.max(0, ValueParser.indexOf(ExportConstants.tabTypes, stop.attributeValue("类型")));
                    int leader = ValueParser.parseTabLeader(stop.attributeValue("前导符"));
                    tabs = emo.wp.model.WPAttributeUtil.addTab(tabs, ValueParser.limit(position * scaleFactor, 22f * 72),
                            type, leader);
                }
                if (tabs != null) {
                    styleManager.setTabset(attrs, tabs);
                }
            } else if ("t0086".equals(id)) {
                // a style's own run formatting; a paragraph's goes to the runs' current attributes
                ESimpleAttributeSet target = isHeading ? attrs : currentAttrs;
                String ref = e.attributeValue("式样引用");
                if (ref != null && attributeCache != null) {
                    ESimpleAttributeSet style = attributeCache.get(ref.hashCode());
                    if (style != null) {
                        emo.simpletext.model.AttributeUtil.addAttributes(target, style);
                    }
                }
                applyCharFormatting(e, target);
            }
        }
    }

    /** The UOF 1 paragraph flags written as a 值 attribute (BaseExporter.writeParagraphAttributes). */
    private static final String FLAG_IDS = "t0062 t0063 t0064 t0069 t0071 t0072 t0073 t0074 t0075 t0076 t0077 t0078 t0195";

    /**
     * One side of 缩进 (side 0 left, 1 right, 2 first line): its 绝对 (值 in the file's unit) or 相对
     * (值 in characters) child, as AbstractCellStyleReader.readParagraphIndent stores the UOF 2 one
     * (the first line packed into attribute -325: value * 100 shifted left, low bit relative).
     */
    private void readIndent(Element side, ESimpleAttributeSet attrs, int kind) {
        List values = side.elements();
        if (values.size() != 1) {
            return;
        }
        Element e = (Element) values.get(0);
        String id = e.attributeValue("locID");
        String text = e.attributeValue("值");
        if (id == null || text == null || text.length() == 0) {
            return;
        }
        boolean relative = "t0186".equals(id) || "t0188".equals(id) || "t0190".equals(id);
        float indent = ValueParser.parseFloat(text, 0.0F);
        indent = relative ? ValueParser.limit(indent, 316.8f) : ValueParser.limit(indent * scaleFactor, 1584);
        if (kind == 0) {
            if (relative) {
                styleManager.setParaLeftIndentByChar(attrs, indent);
            } else {
                styleManager.setParaLeftIndent(attrs, indent);
            }
        } else if (kind == 1) {
            if (relative) {
                styleManager.setParaRightIndentByChar(attrs, indent);
            } else {
                styleManager.setParaRightIndent(attrs, indent);
            }
        } else {
            int packed = ((int) (indent * 100)) << 1;
            emo.simpletext.model.AttributeUtil.setAttr(attrs, -325, relative ? packed | 1 : packed);
        }
    }

    /** 段前距 (before) or 段后距: its 自动, 绝对值 (file unit) or 相对值 (lines) child. */
    private void readSpacing(Element side, ESimpleAttributeSet attrs, boolean before) {
        List values = side.elements();
        if (values.size() != 1) {
            return;
        }
        Element e = (Element) values.get(0);
        String id = e.attributeValue("locID");
        if ("t0198".equals(id) || "t0201".equals(id)) {
            if (before) {
                styleManager.setParaIsBeforeSpaceAuto(attrs, true);
                styleManager.setParaBeforeSpace(attrs, 5f);
            } else {
                styleManager.setParaIsAfterSpaceAuto(attrs, true);
                styleManager.setParaAfterSpace(attrs, 5f);
            }
            return;
        }
        String text = e.attributeValue("值");
        if (text == null || text.length() == 0) {
            return;
        }
        float space = ValueParser.parseFloat(text, 0.0F);
        if ("t0199".equals(id) || "t0202".equals(id)) {
            space *= scaleFactor;
            if (space < 0 || space > 1584) {
                return;
            }
            if (before) {
                styleManager.setParaIsBeforeSpaceAuto(attrs, false);
                styleManager.setParaBeforeSpace(attrs, space);
            } else {
                styleManager.setParaIsAfterSpaceAuto(attrs, false);
                styleManager.setParaAfterSpace(attrs, space);
            }
        } else if (("t0200".equals(id) || "t0203".equals(id)) && space >= 0 && space <= 316.8f) {
            if (before) {
                styleManager.setParaIsBeforeSpaceAuto(attrs, false);
                styleManager.setParaBeforeSpaceByChar(attrs, space);
            } else {
                styleManager.setParaIsAfterSpaceAuto(attrs, false);
                styleManager.setParaAfterSpaceByChar(attrs, space);
            }
        }
    }

    /**
     * Reads the character formatting of a UOF run or character style element (句属性 t0086,
     * 字符式样): its children as BaseExporter.writeFontAttributes writes them - 字体 t0088 (fonts by
     * reference, 西文绘制 inverted into the far-east flag, 字号, 颜色 unless auto), 粗体 t0089, 斜体
     * t0090, 突出显示 t0091, 删除线 t0094, 下划线 t0095 (线型/虚实, 字下划线, 颜色), 着重号 t0096, 隐藏文字
     * t0097, 空心 t0098 / 浮雕 t0099 / 阴影 t0100 (one decoration: shadow 1, hollow 2, both 3, emboss 4,
     * engrave 8), 醒目字体 t0101, 位置 t0102 and 字符间距 t0104 (signed: negative lowered/condensed,
     * type 2), 缩放 t0103 (percent), 调整字间距 t0105, 字符对齐网格 t0106, 上下标 t0205 - into attrs.
     */
    public void applyCharFormatting(Element element, ESimpleAttributeSet attrs) {
        if (element == null || attrs == null || styleManager == null) {
            return;
        }
        boolean shadow = false;
        boolean hollow = false;
        int relief = -1;
        boolean decorated = false;
        List children = element.elements();
        for (int i = 0, n = children.size(); i < n; i++) {
            Element e = (Element) children.get(i);
            String id = e.attributeValue("locID");
            if (id == null) {
                continue;
            }
            String value = e.attributeValue("值");
            if ("t0088".equals(id)) {
                String name = resolveFontName(e.attributeValue("西文字体引用"), 0);
                if (name != null) {
                    styleManager.setLatinName(attrs, name);
                }
                name = resolveFontName(e.attributeValue("中文字体引用"), 1);
                if (name != null) {
                    styleManager.setAsiaName(attrs, name);
                }
                name = resolveFontName(e.attributeValue("特殊字体引用"), 0);
                if (name != null) {
                    styleManager.setReplaceFontName(attrs, name);
                }
                String s = e.attributeValue("西文绘制");
                if (s != null) {
                    styleManager.setFarEastScript(attrs, !ValueParser.parseBoolean(s));
                }
                float size = ValueParser.parseFloat(e.attributeValue("字号"), -1.0F);
                if (size > 0.0F) {
                    styleManager.setFontSize(attrs, size);
                }
                com.android.java.awt.Color color = ValueParser.parseColor(e.attributeValue("颜色"));
                if (color != null) {
                    styleManager.setFontColor(attrs, color);
                }
            } else if ("t0089".equals(id)) {
                styleManager.setBold(attrs, ValueParser.parseBoolean(value));
            } else if ("t0090".equals(id)) {
                styleManager.setItalic(attrs, ValueParser.parseBoolean(value));
            } else if ("t0091".equals(id)) {
                com.android.java.awt.Color color = ValueParser.parseColor(e.attributeValue("颜色"));
                if (color != null) {
                    styleManager.setHighlightColor(attrs, color);
                }
            } else if ("t0094".equals(id)) {
                int type = ValueParser.indexOf(ExportConstants.strikeTypes, e.attributeValue("类型"));
                if (type >= 0) {
                    styleManager.setStrikeType(attrs, type);
                }
            } else if ("t0095".equals(id)) {
                int type = ValueParser.parseUnderlineType(e.attributeValue("线型"), e.attributeValue("虚实"));
                if (ValueParser.parseBoolean(e.attributeValue("字下划线"))) {
                    type = 1;
                }
                styleManager.setUnderlineType(attrs, type);
                com.android.java.awt.Color color = ValueParser.parseColor(e.attributeValue("颜色"));
                if (color != null) {
                    styleManager.setUnderlineColor(attrs, color);
                }
            } else if ("t0096".equals(id)) {
                int type = ValueParser.indexOf(ExportConstants.emphasisTypes, e.attributeValue("类型"));
                if (type >= 0) {
                    styleManager.sethasEmphasisMark(attrs, type);
                }
            } else if ("t0097".equals(id)) {
                styleManager.setHidden(attrs, ValueParser.parseBoolean(value));
            } else if ("t0098".equals(id)) {
                hollow = ValueParser.parseBoolean(value);
                decorated = true;
            } else if ("t0100".equals(id)) {
                shadow = ValueParser.parseBoolean(value);
                decorated = true;
            } else if ("t0099".equals(id)) {
                relief = ValueParser.indexOf(ExportConstants.reliefTypes, e.attributeValue("类型"));
                decorated = true;
            } else if ("t0101".equals(id)) {
                int type = ValueParser.indexOf(ExportConstants.capsTypes, e.attributeValue("类型"));
                if (type >= 0) {
                    styleManager.setCapsType(attrs, type);
                }
            } else if ("t0102".equals(id)) {
                String text = e.getTextTrim();
                int space = text.indexOf(' ');
                float position = ValueParser.parseFloat(space > 0 ? text.substring(0, space) : text, 0.0F);
                styleManager.setCharPositionType(attrs, position < 0 ? 2 : position > 0 ? 1 : 0);
                styleManager.setCharPosition(attrs, Math.abs(position));
            } else if ("t0103".equals(id)) {
                float percent = ValueParser.parseFloat(e.getTextTrim(), -1.0F);
                if (percent > 0.0F) {
                    styleManager.setCharZoom(attrs, percent / 100.0F);
                }
            } else if ("t0104".equals(id)) {
                float spacing = ValueParser.parseFloat(e.getTextTrim(), 0.0F);
                styleManager.setCharSpaceType(attrs, spacing < 0 ? 2 : spacing > 0 ? 1 : 0);
                styleManager.setCharSpace(attrs, Math.abs(spacing));
            } else if ("t0105".equals(id)) {
                float size = ValueParser.parseFloat(e.getTextTrim(), -1.0F);
                if (size >= 0.0F) {
                    styleManager.setAutoSpaceFontSize(attrs, size);
                }
            } else if ("t0106".equals(id)) {
                styleManager.setCharSnapToGrid(attrs, ValueParser.parseBoolean(value));
            } else if ("t0205".equals(id)) {
                int type = ValueParser.indexOf(ExportConstants.scriptTypes, value);
                if (type >= 0) {
                    styleManager.setScriptType(attrs, type);
                }
            }
        }
        if (decorated) {
            int type;
            if (relief == 0) {
                type = 4;
            } else if (relief == 1) {
                type = 8;
            } else if (hollow && shadow) {
                type = 3;
            } else if (hollow) {
                type = 2;
            } else if (shadow) {
                type = 1;
            } else {
                type = 0;
            }
            styleManager.setDecorateType(attrs, type);
        }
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
