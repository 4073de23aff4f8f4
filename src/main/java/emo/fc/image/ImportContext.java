package emo.fc.image;

import app.convert.BuildPolicy;
import app.convert.DocBuilder;
import emo.commonobj.ConvertException;
import emo.doors.DoorsWorkbook;
import emo.fc.ReadTask;
import emo.fc.f.writer.DocumentLoader;
import emo.fc.html.ConnectorRuleLoader;
import emo.fc.h.animation.PptSlideImporter;
import emo.fc.h.docx.FieldImporter;
import emo.fc.h.effect.DrawingStyleParser;
import emo.fc.h.effect.FillEffectParser;
import emo.fc.oox.xlsx.XLSXToSS;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPStyleManager;
import com.android.java.awt.Color;
import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Reads an Office Open XML package (.docx, .xlsx, .pptx and their templates): the zip's parts,
 * their content types and relationships, and hands the main part to the reader of its kind
 * (FieldImporter for text documents, XLSXToSS for workbooks, PptSlideImporter for
 * presentations), which builds the binder. Part names are kept without a leading '/'.
 */
public class ImportContext implements DocBuilder {

    private static final String RELS_OFFICE_DOCUMENT =
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument";
    private static final String RELS_OFFICE_DOCUMENT_STRICT =
            "http://purl.oclc.org/ooxml/officeDocument/relationships/officeDocument";

    /** The main part: "word/document.xml", "xl/workbook.xml" or "ppt/presentation.xml". */
    public String mainPartName;
    /** The password to modify given for the file (openMode 1), or null. */
    public String filePath;
    /** 0 plain; 1 the password to modify was given; 2 open read-only. */
    public int openMode;
    /** The background read that waits for the first part, or null. */
    public ReadTask readTask;
    /** 27 workbook, 28 text document, 29 presentation. */
    public int sourceType;
    /** The theme of the part being read. */
    public ThemeParser theme;
    /** Shape anchors, lock flags, connector data and hidden ranges gathered while the parts are read. */
    public FcShapeLayout shapeLayout = new FcShapeLayout();
    /** Body properties of a master's date, footer and slide number placeholders, by placeholder type. */
    public HashMap<String, Element> placeholderBodies;
    /** Set while a layout is loaded that takes placeholderBodies. */
    public boolean useLayoutBodies;
    /** Set while a slide whose layout has a date placeholder is read: its first datetimeFigureOut field is the placeholder's. */
    public boolean hasDateLayout;
    /** Text colours of the shapes' style font references, by shape object id. */
    public HashMap<Integer, Color> shapeFontColors;
    /** Set when a table cell centres its text (anchorCtr): the text's paragraphs are centred. */
    public boolean forceCenterAlign;
    /** Set while a table's cells are read, and while a cell's fill is read. */
    public boolean inTable;
    public boolean inCellFill;
    /** The text document's current character attributes and style manager, while a run's shapes are read. */
    public ESimpleAttributeSet charAttr;
    public WPStyleManager attrManager;

    private File file;
    private byte[] data;
    private String path;
    private ZipFile zip;
    private Map<String, byte[]> entries;
    private final Map<String, byte[]> replaced = new HashMap<>();
    private final Map<String, String> overrideTypes = new HashMap<>();
    private final Map<String, String> defaultTypes = new HashMap<>();
    private final Map<String, Relationships> relationshipCache = new HashMap<>();
    private final Map<String, String> extracted = new HashMap<>();
    private boolean opened;
    private BuildPolicy importer;
    private DoorsWorkbook binder;
    private ColorResolver colorResolver;
    private TextBodyParser textReader;
    private LangHelper fontResolver;
    private ShapeFactory shapeFactory;
    private FillEffectParser fillReader;
    private DrawingStyleParser textStyleReader;
    private ConnectorRuleLoader shapeLayoutReader;

    public ImportContext() {
    }

    public ImportContext(File file, int extension, ReadTask task, boolean hasPassword) {
        this.file = file;
        this.path = file.getAbsolutePath();
        this.sourceType = extension;
        this.readTask = task;
    }

    public ImportContext(byte[] data, String path, int extension, ReadTask task) {
        this.data = data;
        this.path = path;
        this.sourceType = extension;
        this.readTask = task;
    }

    // ---------------------------------------------------------------- the package

    /**
     * Opens the zip and reads its content types and the package relationships, which name the
     * main part. A file that is no zip, or a zip without a main part, is reported as damaged
     * (ConvertException type 3); an encrypted package (a compound file) as needing a password
     * (type 2).
     */
    private void openZip() throws ConvertException {
        if (zip != null || entries != null) {
            return;
        }
        try {
            byte[] head = new byte[8];
            int n;
            if (file != null) {
                java.io.FileInputStream in = new java.io.FileInputStream(file);
                try {
                    n = in.read(head);
                } finally {
                    in.close();
                }
            } else {
                n = data == null ? 0 : Math.min(8, data.length);
                if (n > 0) {
                    System.arraycopy(data, 0, head, 0, n);
                }
            }
            if (n >= 4 && (head[0] & 0xFF) == 0xD0 && (head[1] & 0xFF) == 0xCF && head[2] == 0x11 && (head[3] & 0xFF) == 0xE0) {
                throw new ConvertException("Encrypted package", 2);
            }
            if (n < 4 || head[0] != 'P' || head[1] != 'K') {
                throw new ConvertException("Not a package", 3);
            }
            if (file != null) {
                zip = new ZipFile(file);
            } else {
                entries = new HashMap<>();
                ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data));
                ZipEntry e;
                while ((e = zin.getNextEntry()) != null) {
                    if (!e.isDirectory()) {
                        entries.put(normalize(e.getName()), readAll(zin));
                    }
                }
                zin.close();
            }
        } catch (IOException e) {
            throw new ConvertException("Wrong File", 3);
        }
    }

    private void open() throws ConvertException {
        if (opened) {
            return;
        }
        openZip();
        opened = true;
        readContentTypes();
        Relationships rels = getRelationships("");
        String main = null;
        if (rels != null) {
            main = rels.getTargetByType(RELS_OFFICE_DOCUMENT);
            if (main == null) {
                main = rels.getTargetByType(RELS_OFFICE_DOCUMENT_STRICT);
            }
        }
        if (main == null || !hasPart(resolve("", main))) {
            throw new ConvertException("No main part", 3);
        }
        mainPartName = resolve("", main);
        int kind = kindOf(getContentType(mainPartName), mainPartName);
        if (kind != 0) {
            sourceType = kind;
        }
        if (sourceType != 27 && sourceType != 28 && sourceType != 29) {
            throw new ConvertException("Unknown package", 3);
        }
    }

    /** The file type (27, 28, 29) of a main part's content type, by its folder when unknown. */
    private static int kindOf(String contentType, String part) {
        String t = contentType == null ? "" : contentType;
        if (t.contains("spreadsheetml") || t.contains("ms-excel")) {
            return 27;
        }
        if (t.contains("wordprocessingml") || t.contains("ms-word")) {
            return 28;
        }
        if (t.contains("presentationml") || t.contains("ms-powerpoint")) {
            return 29;
        }
        if (part.startsWith("xl/")) {
            return 27;
        }
        if (part.startsWith("word/")) {
            return 28;
        }
        if (part.startsWith("ppt/")) {
            return 29;
        }
        return 0;
    }

    private void readContentTypes() {
        Element types = readPart("[Content_Types].xml");
        if (types == null) {
            return;
        }
        List content = types.content();
        for (int i = 0; content != null && i < content.size(); i++) {
            Object nodeo = content.get(i);
            Node node = nodeo instanceof Node ? (Node) nodeo : null;
            if (!(node != null && node.getNodeType() == Node.ELEMENT_NODE)) {
                continue;
            }
            Element e = (Element) node;
            if ("Default".equals(e.getName())) {
                String ext = e.attributeValue("Extension");
                if (ext != null) {
                    defaultTypes.put(ext.toLowerCase(), e.attributeValue("ContentType"));
                }
            } else if ("Override".equals(e.getName())) {
                String part = e.attributeValue("PartName");
                if (part != null) {
                    overrideTypes.put(normalize(part), e.attributeValue("ContentType"));
                }
            }
        }
    }

    /** The content type of a part, from its override or from its extension. */
    public String getContentType(String part) {
        String name = normalize(part);
        String t = overrideTypes.get(name);
        if (t == null) {
            int dot = name.lastIndexOf('.');
            t = dot < 0 ? null : defaultTypes.get(name.substring(dot + 1).toLowerCase());
        }
        return t;
    }

    private static String normalize(String part) {
        String p = part.replace('\\', '/');
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.contains("//")) {
            p = p.replace("//", "/");
        }
        return p;
    }

    /** The part a relationship target names, seen from source (a part name, "" for the package). */
    public static String resolve(String source, String target) {
        String t = target.replace('\\', '/');
        if (t.startsWith("/")) {
            return normalize(t);
        }
        int slash = source.lastIndexOf('/');
        String base = slash < 0 ? "" : source.substring(0, slash + 1);
        String[] parts = (base + t).split("/");
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        for (String s : parts) {
            if (s.isEmpty() || ".".equals(s)) {
                continue;
            }
            if ("..".equals(s)) {
                if (!out.isEmpty()) {
                    out.remove(out.size() - 1);
                }
            } else {
                out.add(s);
            }
        }
        return String.join("/", out);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private ZipEntry zipEntry(String name) {
        ZipEntry e = zip.getEntry(name);
        if (e == null) {
            // names in a zip may differ in case from the relationship targets
            Enumeration<? extends ZipEntry> all = zip.entries();
            while (all.hasMoreElements()) {
                ZipEntry z = all.nextElement();
                if (normalize(z.getName()).equalsIgnoreCase(name)) {
                    return z;
                }
            }
        }
        return e;
    }

    /** The bytes of a part, or null when the package has no such part. */
    public byte[] getPartBytes(String part) {
        try {
            openZip();
        } catch (ConvertException e) {
            return null;
        }
        String name = normalize(part);
        byte[] r = replaced.get(name);
        if (r != null) {
            return r;
        }
        try {
            if (zip != null) {
                ZipEntry e = zipEntry(name);
                if (e == null || e.isDirectory()) {
                    return null;
                }
                InputStream in = zip.getInputStream(e);
                try {
                    return readAll(in);
                } finally {
                    in.close();
                }
            }
            if (entries != null) {
                byte[] b = entries.get(name);
                if (b == null) {
                    for (Map.Entry<String, byte[]> en : entries.entrySet()) {
                        if (en.getKey().equalsIgnoreCase(name)) {
                            return en.getValue();
                        }
                    }
                }
                return b;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * True when the package holds the part; a name that ends at a folder ("xl//tables") is
     * true when a part lies below it.
     */
    public boolean hasPart(String part) {
        if (part == null) {
            return false;
        }
        String name = normalize(part);
        if (replaced.containsKey(name)) {
            return true;
        }
        try {
            openZip();
        } catch (ConvertException e) {
            return false;
        }
        String folder = name.endsWith("/") ? name : name + "/";
        if (zip != null) {
            if (zipEntry(name) != null) {
                return true;
            }
            Enumeration<? extends ZipEntry> all = zip.entries();
            while (all.hasMoreElements()) {
                if (normalize(all.nextElement().getName()).startsWith(folder)) {
                    return true;
                }
            }
            return false;
        }
        if (entries != null) {
            for (String k : entries.keySet()) {
                if (k.equalsIgnoreCase(name) || k.startsWith(folder)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The data of a part as a stream, or null. */
    public InputStream getInputStream(String part) {
        byte[] b = part == null ? null : getPartBytes(part);
        return b == null ? null : new ByteArrayInputStream(b);
    }

    /** The root element of an XML part, or null when it is missing or is no well-formed XML. */
    public Element readPart(String part) {
        byte[] b = part == null ? null : getPartBytes(part);
        if (b == null) {
            return null;
        }
        try {
            SAXReader reader = new SAXReader();
            reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Document doc = reader.read(new ByteArrayInputStream(b));
            return doc.getRootElement();
        } catch (Exception e) {
            return null;
        }
    }

    /** The root element of an XML text the reader carries itself (default styles), or null when it does not parse. */
    public Element readResource(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            Document doc = new SAXReader().read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            return doc.getRootElement();
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the part has been extracted to a local file (resolvePath), which then stands for it. */
    public boolean hasAlias(String part) {
        return part != null && extracted.containsKey(normalize(part));
    }

    /** The local file an extracted part stands under, or null. */
    public String getAlias(String part) {
        return part == null ? null : extracted.get(normalize(part));
    }

    /** Puts text before the data of a part (for VML parts that lack an XML declaration). */
    public void prependToPart(String text, String part) {
        byte[] b = getPartBytes(part);
        if (b == null) {
            return;
        }
        byte[] head = text.getBytes(StandardCharsets.UTF_8);
        byte[] r = new byte[head.length + b.length];
        System.arraycopy(head, 0, r, 0, head.length);
        System.arraycopy(b, 0, r, head.length, b.length);
        replaced.put(normalize(part), r);
    }

    /**
     * The relationships of a part (read from its "_rels/name.rels" part); empty when it has
     * none. "" gives the package's own relationships.
     */
    public Relationships getRelationships(String part) {
        String name = part == null ? "" : normalize(part);
        Relationships cached = relationshipCache.get(name);
        if (cached != null) {
            return cached;
        }
        Relationships rels = new Relationships();
        rels.setPartName(name);
        int slash = name.lastIndexOf('/');
        String relsPart = name.isEmpty() ? "_rels/.rels"
                : name.substring(0, slash + 1) + "_rels/" + name.substring(slash + 1) + ".rels";
        Element root = readPart(relsPart);
        List content = root == null ? null : root.content();
        for (int i = 0; content != null && i < content.size(); i++) {
            Object nodeo = content.get(i);
            Node node = nodeo instanceof Node ? (Node) nodeo : null;
            if (node != null && node.getNodeType() == Node.ELEMENT_NODE && "Relationship".equals(node.getName())) {
                Element e = (Element) node;
                rels.addRelationshipWithId(e.attributeValue("Id"), e.attributeValue("Target"),
                        e.attributeValue("TargetMode"), e.attributeValue("Type"));
            }
        }
        relationshipCache.put(name, rels);
        return rels;
    }

    /**
     * The part a relationship of rels points to: key is the relationship's id (mode 0) or its
     * type (mode 1). contentType, when given, must be the target's content type. An external
     * target is given as it is written; null when nothing fits.
     */
    public String resolveTarget(Relationships rels, String key, String contentType, int mode) {
        if (rels == null || key == null) {
            return null;
        }
        Relationship rel = null;
        if (mode == 0) {
            rel = rels.findById(key);
        } else {
            for (Relationship r : rels.getRelationships()) {
                String t = r.getType();
                if (t != null && (t.equals(key) || t.startsWith("http://purl.oclc.org/ooxml/")
                        && t.substring(t.lastIndexOf('/')).equals(key.substring(key.lastIndexOf('/'))))) {
                    rel = r;
                    break;
                }
            }
        }
        if (rel == null || rel.getTarget() == null) {
            return null;
        }
        if ("External".equalsIgnoreCase(rel.getTargetMode())) {
            return rel.getTarget();
        }
        String target = resolve(rels.getPartName() == null ? "" : rels.getPartName(), rel.getTarget());
        if (contentType != null && mode == 0) {
            String t = getContentType(target);
            if (t != null && !t.equals(contentType)) {
                return null;
            }
        }
        return target;
    }

    /**
     * The part of the first relationship of type in rels; baseDir is the folder the main part's
     * relationships are relative to, used when rels has no part name.
     */
    public String findPartPath(Relationships rels, String type, String contentType, String baseDir) {
        if (rels == null) {
            return null;
        }
        if (rels.getPartName() == null || rels.getPartName().isEmpty()) {
            String target = rels.getTargetByType(type);
            return target == null ? null : resolve(baseDir, target);
        }
        return resolveTarget(rels, type, contentType, 1);
    }

    /** The part of the relationship with this id (a sheet's part), relative to baseDir when rels has no part name. */
    public String findSheetPartPath(Relationships rels, String id, String baseDir) {
        if (rels == null) {
            return null;
        }
        if (rels.getPartName() == null || rels.getPartName().isEmpty()) {
            String target = rels.getTargetById(id);
            return target == null ? null : resolve(baseDir, target);
        }
        return resolveTarget(rels, id, null, 0);
    }

    /**
     * A file holding the data of a part (a picture, an embedded object), made once in the
     * temporary folder; null when the package has no such part.
     */
    public String resolvePath(String part) {
        if (part == null) {
            return null;
        }
        String name = normalize(part);
        String done = extracted.get(name);
        if (done != null) {
            return done;
        }
        byte[] b = getPartBytes(name);
        if (b == null) {
            return null;
        }
        try {
            String base = name.substring(name.lastIndexOf('/') + 1);
            File f = File.createTempFile("oox", "_" + base);
            f.deleteOnExit();
            FileOutputStream out = new FileOutputStream(f);
            try {
                out.write(b);
            } finally {
                out.close();
            }
            extracted.put(name, f.getAbsolutePath());
            return f.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /** The file path of a media or object link written as a URL ("file:///C:/a%20b.wav"). */
    public String convertPath(String link) {
        if (link == null) {
            return null;
        }
        String p = link;
        try {
            p = java.net.URLDecoder.decode(p.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            // keep the link as written
        }
        if (p.regionMatches(true, 0, "file:", 0, 5)) {
            p = p.substring(5);
            while (p.startsWith("//")) {
                p = p.substring(1);
            }
            if (p.length() > 2 && p.charAt(0) == '/' && p.charAt(2) == ':') {
                p = p.substring(1);
            }
        }
        return p;
    }

    // ---------------------------------------------------------------- shared readers

    /** Reads the theme part and makes it the current theme. */
    public void loadTheme(String part) {
        setTheme(new ThemeParser(this, part));
    }

    public void setTheme(ThemeParser theme) {
        this.theme = theme;
        getColorResolver().setTheme(theme);
        getFontResolver().setTheme(theme);
    }

    /** The languages of the text being read and the theme's fonts. */
    /** The reader of DrawingML run and body properties (text effects, outlines, 3D contours). */
    public DrawingStyleParser getTextStyleReader() {
        if (textStyleReader == null) {
            textStyleReader = new DrawingStyleParser(this);
        }
        return textStyleReader;
    }

    /** The reader of DrawingML fills, lines and effects onto shapes. */
    public FillEffectParser getFillReader() {
        if (fillReader == null) {
            fillReader = new FillEffectParser(this);
        }
        return fillReader;
    }

    /** The drawing state of the document being read (default shape style, shapes by id and name). */
    public ShapeFactory getShapeFactory() {
        if (shapeFactory == null) {
            shapeFactory = new ShapeFactory();
        }
        return shapeFactory;
    }

    public LangHelper getFontResolver() {
        if (fontResolver == null) {
            fontResolver = new LangHelper();
            fontResolver.setTheme(theme);
        }
        return fontResolver;
    }

    /** The colour reader of the package, which knows the current theme. */
    public ColorResolver getColorResolver() {
        if (colorResolver == null) {
            colorResolver = new ColorResolver();
            colorResolver.setTheme(theme);
        }
        return colorResolver;
    }

    /**
     * The reader of the VML shape layout (o:shapelayout): its connector rules are read where the
     * part holds them and applied to the shapes once the part's shapes exist.
     */
    public ConnectorRuleLoader getShapeLayoutReader() {
        if (shapeLayoutReader == null) {
            shapeLayoutReader = new ConnectorRuleLoader();
        }
        return shapeLayoutReader;
    }

    /** The DrawingML text reader of the package. */
    public TextBodyParser getTextReader() {
        if (textReader == null) {
            textReader = new TextBodyParser(sourceType, this);
        }
        return textReader;
    }

    /** Called by the part readers once the binder is complete: the package's caches go. */
    /**
     * Applies this read's open mode to the document read, as the workbook and presentation
     * readers do inline: openMode 1 (the password to modify was given) records the file path on
     * the document's workbook, 2 opens it read-only. Every kind (27, 28, 29) takes the same.
     */
    public void apply(int sourceType, doc.model.api.Document2 document, int mode) {
        DoorsWorkbook book = document != null && document.getAuxSheet() != null ? document.getAuxSheet().getParent() : null;
        if (book == null) {
            return;
        }
        if (mode == 1 && filePath != null) {
            book.setFilePath(filePath);
        } else if (mode == 2) {
            book.setProtected(true);
        }
    }

    public void finishRead(DoorsWorkbook book) {
        this.binder = book;
        replaced.clear();
    }

    // ---------------------------------------------------------------- DocBuilder

    @Override
    public void finishBuild() {
        // the package is opened when the first part is asked for
    }

    /**
     * Reads the package into a binder. mode 1 opens the file as a document to show and edit;
     * other modes make a new binder from it (templates).
     */
    @Override
    public void buildPart(int mode) throws Exception {
        open();
        String name = path;
        if (sourceType == 27) {
            XLSXToSS reader = new XLSXToSS(this, name, true);
            importer = reader;
            binder = reader.processMain(mode);
        } else if (sourceType == 28) {
            FieldImporter reader = new FieldImporter(this, name, false);
            importer = reader;
            binder = reader.openDocument(mode);
        } else {
            PptSlideImporter reader = new PptSlideImporter(this, name, true);
            importer = reader;
            binder = reader.openDocument(mode);
            reader.run(mode);
        }
        if (binder == null) {
            throw new ConvertException("Wrong File", 3);
        }
    }

    @Override
    public void prepareBuild() {
    }

    @Override
    public DoorsWorkbook getBinder() {
        return binder;
    }

    /** The file type of the package: 27 workbook, 28 text document, 29 presentation. */
    @Override
    public int getPartCount() {
        return sourceType;
    }

    @Override
    public void dispose() {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
                // nothing more to free
            }
            zip = null;
        }
        entries = null;
        data = null;
        replaced.clear();
        relationshipCache.clear();
        if (textStyleReader != null) {
            textStyleReader.release();
            textStyleReader = null;
        }
        if (fillReader != null) {
            fillReader.clear();
            fillReader = null;
        }
        if (shapeFactory != null) {
            shapeFactory.release();
            shapeFactory = null;
        }
        if (shapeLayoutReader != null) {
            shapeLayoutReader.clearRules();
            shapeLayoutReader = null;
        }
    }

    @Override
    public boolean isBuildAll() {
        return importer == null || importer.isBuildAll();
    }

    @Override
    public boolean buildFilePart(int index) {
        return importer != null && importer.buildFilePart(index);
    }

    @Override
    public void buildDispos() {
        if (importer != null) {
            importer.buildDispos();
        }
    }

    /** The part reader's change log (DocumentLoader.buildWord applies it), as isBuildAll asks the part reader. */
    @Override
    public DocumentLoader.Dos getDos() {
        return importer == null ? null : importer.getDos();
    }

    @Override
    public int getType() {
        return importer == null ? 0 : importer.getType();
    }

    /** The document's file path (a linked media file is looked for next to it). */
    public String getPath() {
        return path;
    }
}
