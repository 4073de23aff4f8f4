package emo.fc.html;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.SpreadsheetBook;
import emo.frame.shape.ShapeFactory;
import orge.dom4j.Document;
import orge.html.css.WStyleSheet;

/**
 * The state of one HTML import that the readers of the document (HtmlImporter for sheets,
 * SlideXmlReader for slides, and the TagRegistry that both use for shapes) share: where relative
 * addresses resolve, where the parts of an archive (MHT) file were unpacked, the shape anchors
 * gathered while reading, and the OLE objects found in the head.
 */
public class HtmlImportContext {

    /** The folder of the document: relative addresses without a base URL resolve against it. */
    public String directory;

    /** The charset of the document and its style sheets, or null for the parser's guess. */
    public String encoding;

    /** Set when the user cancels the import; the readers stop at their next check. */
    public boolean cancelled;

    /** Told when a cancelled import has put the book back (HtmlImporter.finishImport). */
    public Listener listener;

    /** The one who started the import, told of its outcome. */
    public interface Listener {
        /** The import was cancelled; the book was recovered to its state before it. */
        void onCancel(SpreadsheetBook book);
    }

    /** The document's source address (remoteBaseUrl) is an http one. */
    public boolean isHttp;

    /**
     * The linked files (slides, frames) are parsed without checking first that they exist on
     * disk, a parse failure being logged and the file skipped: for documents whose parts come from
     * an archive or an address rather than from the folder.
     */
    public boolean skipFileCheck;

    /** The path the new document is created under instead of the source's, or null. */
    public String targetPath;

    /** The base the document's relative addresses resolve against when useSourceBase is set. */
    public String remoteBaseUrl;

    /** Relative addresses resolve against remoteBaseUrl instead of the document's folder. */
    public boolean useSourceBase;

    /** The flag HtmlUtils.resolveUrl takes: look for a local copy of the address first. */
    public boolean urlContext;

    /** The document was read from memory: its parts are found through the resource resolver. */
    public boolean fromMemory;

    /** The document was written by an office program in its compatible (Word/Excel) form. */
    public boolean compatMode;

    /** The document is laid out in pages (absolute positions are relative to the page). */
    public boolean pageLayout;

    /**
     * The sheet reader prepares the document (preprocess) before it registers its handlers. No
     * reader sets it yet, so the body is read as the parser gives it.
     */
    public boolean needsPreprocess;

    /**
     * Prepares a document whose body the sheet handlers read: its comments are not kept, as those
     * handlers read elements only.
     */
    public void preprocess(Document document) {
        document.setSkipComment(true);
    }

    /** Anchors, connector and arc adjusts of the shapes read, applied when the sheets are done. */
    public FcShapeLayout shapeLayout = new FcShapeLayout();

    /**
     * OLE objects of the document, keyed by their ShapeID (and ObjectID): {moniker or metafile
     * path, Integer display aspect (1 icon, 0 content)}.
     */
    public HashMap<String, Object[]> oleObjects;

    private final ShapeFactory shapeFactory;

    private final ConnectorRuleLoader shapeLayoutReader = new ConnectorRuleLoader();

    private final WStyleSheet.PartResolver resourceResolver;

    /**
     * @param shapeFactory the factory of the document the shapes are read into
     * @param resourceResolver the files the parts of an archive file were unpacked to, or null for
     *        a plain HTML file
     */
    public HtmlImportContext(ShapeFactory shapeFactory, WStyleSheet.PartResolver resourceResolver) {
        this.shapeFactory = shapeFactory;
        this.resourceResolver = resourceResolver;
    }

    /**
     * One document of the import (a slide's file) has been read and its connector rules applied:
     * its OLE object table, keyed by that document's shape ids, is dropped, so the next document
     * (whose head declares its own) starts without it.
     */
    public void refresh() {
        oleObjects = null;
    }

    /** The factory of the document the shapes are read into. */
    public ShapeFactory getShapeFactory() {
        return shapeFactory;
    }

    /** The reader of the document's shape layout block (its connector rules). */
    public ConnectorRuleLoader getShapeLayoutReader() {
        return shapeLayoutReader;
    }

    /** Whether the new document is created under targetPath. */
    public boolean useTargetPath() {
        return targetPath != null;
    }

    public String getTargetPath() {
        return targetPath;
    }

    /**
     * Copies the file at a web address into the document's folder (the system's temporary folder
     * when it has none) and returns the copy's address; the address itself when it cannot be read.
     */
    public URL downloadToLocal(URL url) {
        String name = url.getPath();
        name = name.substring(name.lastIndexOf('/') + 1);
        File dir = directory != null ? new File(directory) : new File(System.getProperty("java.io.tmpdir"));
        File file = null;
        try {
            file = File.createTempFile("html", name.length() > 0 ? "_" + name : null, dir);
            InputStream in = url.openStream();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return file.toURI().toURL();
        } catch (IOException e) {
            if (file != null) {
                file.delete();
            }
            return url;
        }
    }

    /** The bytes of an image file, or null when it cannot be read. */
    public static byte[] readImageFile(String path) {
        if (path == null) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /** Whether the document is an archive (MHT) whose parts are found through the resolver. */
    public boolean isArchive() {
        return resourceResolver != null;
    }

    /** The files the archive's parts were unpacked to; null for a plain HTML file. */
    public WStyleSheet.PartResolver getResourceResolver() {
        return resourceResolver;
    }
}
