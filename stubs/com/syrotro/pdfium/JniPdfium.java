/*
 * Every pointer handed to a caller is a long key into one static map, and a lookup of the wrong
 * kind throws IllegalStateException. Most keys made for a document (pages, page objects, text
 * pages, bookmarks, links, annotations) are recorded in its Doc and dropped when the document is
 * closed. A page's content stream is parsed once, on the first request for its objects or text;
 * the page objects get their keys at that point. Text pages and searches keep state between calls:
 * nativeTextCountRects must run before nativeTextGetRect, and nativeSearchNext before a result is
 * read. Annotations and form fields are found by their index in the page's annotation list.
 */
package com.syrotro.pdfium;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrotro.pdfium.util.SizeF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.action.PDFormFieldAdditionalActions;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFreeText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationStrikeout;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationUnderline;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceEntry;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDListBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.pdmodel.interactive.form.PDVariableText;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native PDF library "jniPdfium" that PdfiumCore loads, which cannot load on
 * this machine. PdfiumCore's native methods hand on to the static methods here, which do the work
 * with Apache PDFBox: documents are opened from the descriptor given (a locked one throws
 * PdfPasswordException, a damaged one IOException), pages counted, measured and rendered into
 * Bitmaps, page objects and text read, searched, links, bookmarks, annotations and form fields
 * read and written, and the document saved. The pointers that the library hands out are handles
 * into a table here. Coordinates are PDF page space (y up), as the library gives them.
 */
final class JniPdfium {

    private JniPdfium() {
    }

    // ------------------------------------------------------------------ handles

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();

    private static long put(Object o) {
        long h = NEXT_HANDLE.getAndIncrement();
        HANDLES.put(h, o);
        return h;
    }

    private static <T> T get(long handle, Class<T> type) {
        Object o = HANDLES.get(handle);
        if (!type.isInstance(o)) {
            throw new IllegalStateException("no " + type.getSimpleName() + " for pointer " + handle);
        }
        return type.cast(o);
    }

    private static final class Doc {
        final PDDocument pd;
        PDFRenderer renderer;
        final Set<Long> owned = new HashSet<>();
        final Map<COSBase, Long> annotHandles = new IdentityHashMap<>();

        Doc(PDDocument pd) {
            this.pd = pd;
        }

        long own(Object o) {
            long h = put(o);
            owned.add(h);
            return h;
        }

        long annotHandle(PDAnnotation a) {
            Long h = annotHandles.get(a.getCOSObject());
            if (h == null) {
                h = own(new Annot(this, a));
                annotHandles.put(a.getCOSObject(), h);
            }
            return h;
        }
    }

    private static final class Page {
        final Doc doc;
        final int index;
        final PDPage page;
        Content content;

        Page(Doc doc, int index) {
            this.doc = doc;
            this.index = index;
            this.page = doc.pd.getPage(index);
        }

        Content content() throws IOException {
            if (content == null) {
                content = new Content(doc, page);
                content.processPage(page);
                content.finish();
            }
            return content;
        }

        List<PDAnnotation> annotations() throws IOException {
            return page.getAnnotations();
        }
    }

    private static final class Annot {
        final Doc doc;
        final PDAnnotation annotation;

        Annot(Doc doc, PDAnnotation annotation) {
            this.doc = doc;
            this.annotation = annotation;
        }
    }

    private static final class Bookmark {
        final PDOutlineItem item;

        Bookmark(PDOutlineItem item) {
            this.item = item;
        }
    }

    private static final class Link {
        final PDAnnotationLink link;

        Link(PDAnnotationLink link) {
            this.link = link;
        }
    }

    /** One page object: its PdfContants.PAGEOBJ_* type, bounds and, for text, its characters. */
    private static final class PageObj {
        final int type;
        float left = Float.MAX_VALUE, bottom = Float.MAX_VALUE, right = -Float.MAX_VALUE, top = -Float.MAX_VALUE;
        final StringBuilder text = new StringBuilder();
        final List<float[]> charBoxes = new ArrayList<>();

        PageObj(int type) {
            this.type = type;
        }

        boolean isEmpty() {
            return left > right;
        }

        void add(float[] box) {
            left = Math.min(left, box[0]);
            bottom = Math.min(bottom, box[1]);
            right = Math.max(right, box[2]);
            top = Math.max(top, box[3]);
        }

        void add(Rectangle2D r) {
            add(new float[]{(float) r.getMinX(), (float) r.getMinY(), (float) r.getMaxX(), (float) r.getMaxY()});
        }
    }

    /** A glyph in content order: its text, box {left, bottom, right, top} and baseline. */
    private static final class Glyph {
        final String unicode;
        final float[] box;
        final float baseline;
        final float size;

        Glyph(String unicode, float[] box, float baseline, float size) {
            this.unicode = unicode;
            this.box = box;
            this.baseline = baseline;
            this.size = size;
        }
    }

    /** The text of a page in content order with generated spaces and "\r\n" line breaks. */
    private static final class TextPage {
        final String text;
        final List<float[]> boxes;
        List<float[]> rects = new ArrayList<>();

        TextPage(String text, List<float[]> boxes) {
            this.text = text;
            this.boxes = boxes;
        }
    }

    private static final class Search {
        final List<Integer> starts;
        int current = -1;

        Search(List<Integer> starts) {
            this.starts = starts;
        }
    }

    /** Reads a page's content into page objects and glyphs, in PDF page space. */
    private static final class Content extends PDFGraphicsStreamEngine {
        final Doc doc;
        final List<PageObj> objects = new ArrayList<>();
        final List<Long> objectHandles = new ArrayList<>();
        final List<Glyph> glyphs = new ArrayList<>();
        private PageObj text;
        private PageObj path;
        private Point2D current = new Point2D.Float();

        Content(Doc doc, PDPage page) {
            super(page);
            this.doc = doc;
        }

        void finish() {
            for (PageObj o : objects) {
                objectHandles.add(doc.own(o));
            }
        }

        @Override
        public void showTextString(byte[] string) throws IOException {
            text = new PageObj(PdfContants.PAGEOBJ_TEXT);
            super.showTextString(string);
            endTextObject();
        }

        @Override
        public void showTextStrings(COSArray array) throws IOException {
            text = new PageObj(PdfContants.PAGEOBJ_TEXT);
            super.showTextStrings(array);
            endTextObject();
        }

        private void endTextObject() {
            if (text != null && !text.isEmpty()) {
                objects.add(text);
            }
            text = null;
        }

        @Override
        protected void showGlyph(Matrix trm, PDFont font, int code, Vector displacement) throws IOException {
            super.showGlyph(trm, font, code, displacement);
            String unicode = font.toUnicode(code);
            if (unicode == null || unicode.isEmpty()) {
                unicode = code == 32 ? " " : "\ufffd";
            }
            float ascent = 0.8f;
            float descent = -0.2f;
            PDFontDescriptor fd = font.getFontDescriptor();
            if (fd != null && fd.getAscent() > 0) {
                ascent = fd.getAscent() / 1000f;
                descent = Math.min(0f, fd.getDescent() / 1000f);
            }
            float advance = displacement.getX();
            float[] xs = new float[4];
            float[] ys = new float[4];
            float[][] corners = {{0, descent}, {advance, descent}, {0, ascent}, {advance, ascent}};
            for (int i = 0; i < 4; i++) {
                Point2D.Float p = trm.transformPoint(corners[i][0], corners[i][1]);
                xs[i] = p.x;
                ys[i] = p.y;
            }
            float[] box = {min(xs), min(ys), max(xs), max(ys)};
            float size = Math.max(box[3] - box[1], 0.01f);
            if (text != null) {
                text.add(box);
                text.text.append(unicode);
                for (int i = 0; i < unicode.length(); i++) {
                    text.charBoxes.add(box);
                }
            }
            glyphs.add(new Glyph(unicode, box, trm.getTranslateY(), size));
        }

        @Override
        public void appendRectangle(Point2D p0, Point2D p1, Point2D p2, Point2D p3) {
            pathPoint(p0);
            pathPoint(p1);
            pathPoint(p2);
            pathPoint(p3);
            current = p0;
        }

        private void pathPoint(Point2D p) {
            if (path == null) {
                path = new PageObj(PdfContants.PAGEOBJ_PATH);
            }
            path.add(new float[]{(float) p.getX(), (float) p.getY(), (float) p.getX(), (float) p.getY()});
        }

        @Override
        public void drawImage(PDImage pdImage) {
            Matrix ctm = getGraphicsState().getCurrentTransformationMatrix();
            PageObj image = new PageObj(PdfContants.PAGEOBJ_IMAGE);
            float[][] unit = {{0, 0}, {1, 0}, {0, 1}, {1, 1}};
            for (float[] u : unit) {
                Point2D.Float p = ctm.transformPoint(u[0], u[1]);
                image.add(new float[]{p.x, p.y, p.x, p.y});
            }
            objects.add(image);
        }

        @Override
        public void clip(int windingRule) {
        }

        @Override
        public void moveTo(float x, float y) {
            current = new Point2D.Float(x, y);
            pathPoint(current);
        }

        @Override
        public void lineTo(float x, float y) {
            current = new Point2D.Float(x, y);
            pathPoint(current);
        }

        @Override
        public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
            pathPoint(new Point2D.Float(x1, y1));
            pathPoint(new Point2D.Float(x2, y2));
            current = new Point2D.Float(x3, y3);
            pathPoint(current);
        }

        @Override
        public Point2D getCurrentPoint() {
            return current;
        }

        @Override
        public void closePath() {
        }

        @Override
        public void endPath() {
            path = null;
        }

        private void paintPath() {
            if (path != null && !path.isEmpty()) {
                objects.add(path);
            }
            path = null;
        }

        @Override
        public void strokePath() {
            paintPath();
        }

        @Override
        public void fillPath(int windingRule) {
            paintPath();
        }

        @Override
        public void fillAndStrokePath(int windingRule) {
            paintPath();
        }

        @Override
        public void shadingFill(COSName shadingName) {
            PageObj shading = new PageObj(PdfContants.PAGEOBJ_SHADING);
            shading.add(getGraphicsState().getCurrentClippingPath().getBounds2D());
            objects.add(shading);
        }

        TextPage textPage() {
            StringBuilder sb = new StringBuilder();
            List<float[]> boxes = new ArrayList<>();
            Glyph prev = null;
            for (Glyph g : glyphs) {
                if (prev != null) {
                    float size = Math.max(g.size, prev.size);
                    boolean newLine = Math.abs(g.baseline - prev.baseline) > size / 2
                            || g.box[0] < prev.box[0] - size;
                    if (newLine) {
                        sb.append("\r\n");
                        boxes.add(null);
                        boxes.add(null);
                    } else if (g.box[0] - prev.box[2] > size / 4
                            && !g.unicode.startsWith(" ") && !prev.unicode.endsWith(" ")) {
                        sb.append(' ');
                        boxes.add(null);
                    }
                }
                for (int i = 0; i < g.unicode.length(); i++) {
                    sb.append(g.unicode.charAt(i));
                    boxes.add(g.box);
                }
                prev = g;
            }
            return new TextPage(sb.toString(), boxes);
        }
    }

    private static float min(float[] a) {
        float m = a[0];
        for (float v : a) {
            m = Math.min(m, v);
        }
        return m;
    }

    private static float max(float[] a) {
        float m = a[0];
        for (float v : a) {
            m = Math.max(m, v);
        }
        return m;
    }

    // ------------------------------------------------------------------ document

    static long nativeOpenFormDocument(FileDescriptor fd, String password) throws IOException {
        FileChannel channel = new FileInputStream(fd).getChannel();
        channel.position(0);
        ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
        while (buffer.hasRemaining() && channel.read(buffer) >= 0) {
            // reads the whole file; the descriptor stays open for the caller
        }
        PDDocument pd;
        try {
            pd = Loader.loadPDF(buffer.array(), password == null ? "" : password);
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        }
        Doc doc = new Doc(pd);
        doc.renderer = new PDFRenderer(pd);
        return put(doc);
    }

    static void nativeCloseDocument(long docPtr) {
        Doc doc = (Doc) HANDLES.remove(docPtr);
        if (doc == null) {
            return;
        }
        for (Long h : doc.owned) {
            HANDLES.remove(h);
        }
        try {
            doc.pd.close();
        } catch (IOException ignored) {
        }
    }

    static int nativeGetPageCount(long docPtr) {
        return get(docPtr, Doc.class).pd.getNumberOfPages();
    }

    static boolean nativeSavePdfFile(long docPtr, FileDescriptor fd) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            get(docPtr, Doc.class).pd.save(bytes);
            FileChannel channel = new FileOutputStream(fd).getChannel();
            channel.truncate(0);
            channel.position(0);
            ByteBuffer buffer = ByteBuffer.wrap(bytes.toByteArray());
            while (buffer.hasRemaining()) {
                channel.write(buffer);
            }
            channel.force(true);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ pages

    static long nativeLoadPage(long docPtr, int pageIndex) {
        Doc doc = get(docPtr, Doc.class);
        if (pageIndex < 0 || pageIndex >= doc.pd.getNumberOfPages()) {
            throw new IndexOutOfBoundsException("page " + pageIndex);
        }
        return doc.own(new Page(doc, pageIndex));
    }

    static long[] nativeLoadPages(long docPtr, int fromIndex, int toIndex) {
        long[] pages = new long[Math.max(0, toIndex - fromIndex + 1)];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = nativeLoadPage(docPtr, fromIndex + i);
        }
        return pages;
    }

    static void nativeClosePage(long pagePtr) {
        Object o = HANDLES.remove(pagePtr);
        if (o instanceof Page && ((Page) o).content != null) {
            for (Long h : ((Page) o).content.objectHandles) {
                HANDLES.remove(h);
                ((Page) o).doc.owned.remove(h);
            }
        }
    }

    private static PDRectangle cropBox(PDPage page) {
        return page.getCropBox();
    }

    private static int rotation(PDPage page) {
        return ((page.getRotation() % 360 + 360) % 360) / 90;
    }

    /** Width and height in points as shown, that is with the page's rotation applied. */
    private static float[] shownSize(PDPage page) {
        PDRectangle box = cropBox(page);
        if (rotation(page) % 2 == 1) {
            return new float[]{box.getHeight(), box.getWidth()};
        }
        return new float[]{box.getWidth(), box.getHeight()};
    }

    static SizeF nativeGetPagePointSizeByIndex(long docPtr, int pageIndex) {
        float[] size = shownSize(get(docPtr, Doc.class).pd.getPage(pageIndex));
        return new SizeF(size[0], size[1]);
    }

    static com.syrotro.pdfium.util.Size nativeGetPageSizeByIndex(long docPtr, int pageIndex, int dpi) {
        float[] size = shownSize(get(docPtr, Doc.class).pd.getPage(pageIndex));
        return new com.syrotro.pdfium.util.Size((int) (size[0] * dpi / 72f), (int) (size[1] * dpi / 72f));
    }

    static int nativeGetPageWidthPixel(long pagePtr, int dpi) {
        return (int) (shownSize(get(pagePtr, Page.class).page)[0] * dpi / 72f);
    }

    static int nativeGetPageHeightPixel(long pagePtr, int dpi) {
        return (int) (shownSize(get(pagePtr, Page.class).page)[1] * dpi / 72f);
    }

    static int nativeGetPageWidthPoint(long pagePtr) {
        return (int) shownSize(get(pagePtr, Page.class).page)[0];
    }

    static int nativeGetPageHeightPoint(long pagePtr) {
        return (int) shownSize(get(pagePtr, Page.class).page)[1];
    }

    static int nativeGetPageRotation(long pagePtr) {
        return rotation(get(pagePtr, Page.class).page);
    }

    /** The crop box as {left, top, right, bottom} with top the upper edge (y up). */
    static RectF nativeGetPageBoundingBox(long pagePtr) {
        PDRectangle box = cropBox(get(pagePtr, Page.class).page);
        return new RectF(box.getLowerLeftX(), box.getUpperRightY(), box.getUpperRightX(), box.getLowerLeftY());
    }

    /**
     * Draws the page scaled to drawSizeHor x drawSizeVer pixels with its top left at (startX,
     * startY) over what the bitmap already holds; annotations only when renderAnnot is set.
     */
    static void nativeRenderPageBitmap(long pagePtr, Bitmap bitmap, int dpi, int startX, int startY,
                                       int drawSizeHor, int drawSizeVer, boolean renderAnnot) {
        try {
            Page page = get(pagePtr, Page.class);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, pixels, 0, w);
            // The page is drawn on a clear layer (the renderer clears its area to the background
            // colour first) and the layer laid over the bitmap, as the library draws over it.
            BufferedImage layer = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = layer.createGraphics();
            try {
                g.setBackground(new java.awt.Color(0, 0, 0, 0));
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g.translate(startX, startY);
                float[] size = shownSize(page.page);
                page.doc.renderer.setAnnotationsFilter(annotation -> renderAnnot);
                page.doc.renderer.renderPageToGraphics(page.index, g,
                        drawSizeHor / size[0], drawSizeVer / size[1], RenderDestination.VIEW);
            } finally {
                g.dispose();
            }
            Graphics2D over = image.createGraphics();
            over.drawImage(layer, 0, 0, null);
            over.dispose();
            image.getRGB(0, 0, w, h, pixels, 0, w);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ------------------------------------------------------------------ page objects and text

    static int nativeGetPageObjectCounts(long pagePtr) {
        try {
            return get(pagePtr, Page.class).content().objects.size();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static PdfPageObject nativeGetPageObject(long pagePtr, long textPagePtr, int index) {
        try {
            Content content = get(pagePtr, Page.class).content();
            PageObj o = content.objects.get(index);
            long handle = content.objectHandles.get(index);
            if (o.type == PdfContants.PAGEOBJ_TEXT) {
                return new PdfTextPageObject(handle, o.text.toString());
            }
            return new PdfPageObject(handle, o.type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static RectF nativeGetPageObjectBounds(long pageObjectPtr) {
        PageObj o = get(pageObjectPtr, PageObj.class);
        return new RectF(o.left, o.top, o.right, o.bottom);
    }

    static RectF nativeGetPageObjectCharBound(long pageObjectPtr, long textPtr, int charIndex) {
        PageObj o = get(pageObjectPtr, PageObj.class);
        float[] b = charIndex >= 0 && charIndex < o.charBoxes.size() ? o.charBoxes.get(charIndex)
                : new float[]{o.left, o.bottom, o.left, o.bottom};
        return new RectF(b[0], b[3], b[2], b[1]);
    }

    static long nativeLoadTextPageByPagePtr(long pagePtr) {
        try {
            Page page = get(pagePtr, Page.class);
            return page.doc.own(page.content().textPage());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void nativeCloseTextPage(long textPagePtr) {
        HANDLES.remove(textPagePtr);
    }

    static String nativeTextGetPageText(long textPtr) {
        return get(textPtr, TextPage.class).text;
    }

    static String nativeTextGetTextString(long textPtr, int start, int count) {
        String text = get(textPtr, TextPage.class).text;
        int from = Math.max(0, Math.min(start, text.length()));
        int to = Math.max(from, Math.min(text.length(), start + count));
        return text.substring(from, to);
    }

    /**
     * Joins the boxes of the characters start .. start + count - 1 into one rectangle for each run
     * on a line, kept for nativeTextGetRect.
     */
    static int nativeTextCountRects(long textPtr, int start, int count) {
        TextPage tp = get(textPtr, TextPage.class);
        List<float[]> rects = new ArrayList<>();
        float[] run = null;
        int end = Math.min(tp.boxes.size(), start + count);
        for (int i = Math.max(0, start); i < end; i++) {
            float[] b = tp.boxes.get(i);
            if (b == null) {
                continue;
            }
            float height = b[3] - b[1];
            boolean sameRun = run != null
                    && Math.min(run[3], b[3]) - Math.max(run[1], b[1]) > height / 2
                    && b[0] >= run[2] - height / 2 && b[0] - run[2] < height;
            if (sameRun) {
                run[0] = Math.min(run[0], b[0]);
                run[1] = Math.min(run[1], b[1]);
                run[2] = Math.max(run[2], b[2]);
                run[3] = Math.max(run[3], b[3]);
            } else {
                run = b.clone();
                rects.add(run);
            }
        }
        tp.rects = rects;
        return rects.size();
    }

    /** {left, top, right, bottom} of a rectangle counted by nativeTextCountRects, top the upper edge. */
    static double[] nativeTextGetRect(long textPtr, int rectIndex) {
        float[] r = get(textPtr, TextPage.class).rects.get(rectIndex);
        return new double[]{r[0], r[3], r[2], r[1]};
    }

    /**
     * Finds every place of query in the page text. Generated line breaks ("\r\n") inside a match
     * are passed over, so words broken over lines are found.
     */
    static long nativeSearchStart(long textPtr, String query, boolean matchCase, boolean wholeWord) {
        String text = get(textPtr, TextPage.class).text;
        StringBuilder joined = new StringBuilder();
        List<Integer> map = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            if (text.startsWith("\r\n", i)) {
                i++;
                continue;
            }
            joined.append(text.charAt(i));
            map.add(i);
        }
        List<Integer> starts = new ArrayList<>();
        if (query != null && !query.isEmpty()) {
            String j = joined.toString();
            for (int i = 0; i + query.length() <= j.length(); i++) {
                if (!j.regionMatches(!matchCase, i, query, 0, query.length())) {
                    continue;
                }
                if (wholeWord && ((i > 0 && Character.isLetterOrDigit(j.charAt(i - 1)))
                        || (i + query.length() < j.length() && Character.isLetterOrDigit(j.charAt(i + query.length()))))) {
                    continue;
                }
                starts.add(map.get(i));
            }
        }
        return put(new Search(starts));
    }

    static boolean nativeSearchNext(long searchPtr) {
        Search s = get(searchPtr, Search.class);
        if (s.current + 1 < s.starts.size()) {
            s.current++;
            return true;
        }
        return false;
    }

    static int nativeGetCharIndexOfSearchResult(long searchPtr) {
        Search s = get(searchPtr, Search.class);
        return s.current >= 0 && s.current < s.starts.size() ? s.starts.get(s.current) : -1;
    }

    static void nativeSearchStop(long searchPtr) {
        HANDLES.remove(searchPtr);
    }

    // ------------------------------------------------------------------ bookmarks and links

    static Long nativeGetFirstChildBookmark(long docPtr, Long bookmarkPtr) {
        Doc doc = get(docPtr, Doc.class);
        PDOutlineItem child;
        if (bookmarkPtr == null) {
            PDDocumentOutline outline = doc.pd.getDocumentCatalog().getDocumentOutline();
            child = outline == null ? null : outline.getFirstChild();
        } else {
            child = get(bookmarkPtr, Bookmark.class).item.getFirstChild();
        }
        return child == null ? null : doc.own(new Bookmark(child));
    }

    static Long nativeGetSiblingBookmark(long docPtr, long bookmarkPtr) {
        PDOutlineItem next = get(bookmarkPtr, Bookmark.class).item.getNextSibling();
        return next == null ? null : get(docPtr, Doc.class).own(new Bookmark(next));
    }

    static String nativeGetBookmarkTitle(long bookmarkPtr) {
        return get(bookmarkPtr, Bookmark.class).item.getTitle();
    }

    static long nativeGetBookmarkDestIndex(long docPtr, long bookmarkPtr) {
        try {
            Doc doc = get(docPtr, Doc.class);
            PDPage page = get(bookmarkPtr, Bookmark.class).item.findDestinationPage(doc.pd);
            return page == null ? -1 : doc.pd.getPages().indexOf(page);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static long[] nativeGetPageLinks(long pagePtr) {
        try {
            Page page = get(pagePtr, Page.class);
            List<Long> links = new ArrayList<>();
            for (PDAnnotation a : page.annotations()) {
                if (a instanceof PDAnnotationLink) {
                    links.add(page.doc.own(new Link((PDAnnotationLink) a)));
                }
            }
            long[] result = new long[links.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = links.get(i);
            }
            return result;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Integer nativeGetDestPageIndex(long docPtr, long linkPtr) {
        try {
            Doc doc = get(docPtr, Doc.class);
            PDAnnotationLink link = get(linkPtr, Link.class).link;
            PDDestination dest = link.getDestination();
            PDAction action = link.getAction();
            if (dest == null && action instanceof PDActionGoTo) {
                dest = ((PDActionGoTo) action).getDestination();
            }
            if (dest instanceof PDNamedDestination) {
                dest = doc.pd.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
            }
            if (dest instanceof PDPageDestination) {
                int n = ((PDPageDestination) dest).retrievePageNumber();
                return n >= 0 ? n : null;
            }
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String nativeGetLinkURI(long docPtr, long linkPtr) {
        PDAction action = get(linkPtr, Link.class).link.getAction();
        return action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
    }

    static RectF nativeGetLinkRect(long linkPtr) {
        return toRectF(get(linkPtr, Link.class).link.getRectangle());
    }

    private static RectF toRectF(PDRectangle r) {
        if (r == null) {
            return new RectF();
        }
        return new RectF(r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(), r.getLowerLeftY());
    }

    // ------------------------------------------------------------------ annotations

    private static final String[] SUBTYPES = {"", "Text", "Link", "FreeText", "Line", "Square", "Circle",
            "Polygon", "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret", "Ink",
            "Popup", "FileAttachment", "Sound", "Movie", "Widget", "Screen", "PrinterMark", "TrapNet",
            "Watermark", "3D", "RichMedia", "XFAWidget", "Redact"};

    private static int annotType(PDAnnotation a) {
        int i = Arrays.asList(SUBTYPES).indexOf(a.getSubtype());
        return Math.max(i, 0);
    }

    /**
     * The annotations of the page whose types are in annotTypesJson, as a JSON array of the
     * library's annotation records (bounds, colour, index on the page, pointer, hidden flag and,
     * for widgets, the field type and flags).
     */
    static String nativeGetPageAnnotData(long pagePtr, int pageIndex, String annotTypesJson) {
        try {
            Page page = get(pagePtr, Page.class);
            Set<Integer> types = new HashSet<>();
            for (JsonElement e : JsonParser.parseString(annotTypesJson).getAsJsonArray()) {
                types.add(e.getAsInt());
            }
            JsonArray result = new JsonArray();
            List<PDAnnotation> annotations = page.annotations();
            for (int i = 0; i < annotations.size(); i++) {
                PDAnnotation a = annotations.get(i);
                int type = annotType(a);
                if (!types.contains(type)) {
                    continue;
                }
                PDRectangle r = a.getRectangle() == null ? new PDRectangle(0, 0, 0, 0) : a.getRectangle();
                JsonObject o = new JsonObject();
                o.addProperty("left", r.getLowerLeftX());
                o.addProperty("top", r.getUpperRightY());
                o.addProperty("right", r.getUpperRightX());
                o.addProperty("bottom", r.getLowerLeftY());
                o.addProperty("type", type);
                int rgb = 0;
                PDColor color = a.getColor();
                if (color != null) {
                    try {
                        rgb = color.toRGB();
                    } catch (IOException | RuntimeException ignored) {
                    }
                }
                o.addProperty("red", (rgb >> 16) & 0xff);
                o.addProperty("green", (rgb >> 8) & 0xff);
                o.addProperty("blue", rgb & 0xff);
                o.addProperty("alpha", Math.round(255 * a.getCOSObject().getFloat(COSName.CA, 1f)));
                o.addProperty("page", pageIndex);
                o.addProperty("index", i);
                o.addProperty("lineWidth", borderWidth(a));
                o.addProperty("pagePtr", pagePtr);
                o.addProperty("annotPtr", page.doc.annotHandle(a));
                o.addProperty("isHidden", a.isHidden());
                if (a instanceof PDAnnotationWidget) {
                    PDField field = fieldOf(page.doc, a);
                    if (field != null) {
                        o.addProperty("formFieldType", fieldType(field));
                        o.addProperty("formFieldFlags", field.getFieldFlags());
                    }
                }
                result.add(o);
            }
            return result.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static float borderWidth(PDAnnotation a) {
        COSBase bs = a.getCOSObject().getDictionaryObject(COSName.BS);
        if (bs instanceof COSDictionary) {
            return new PDBorderStyleDictionary((COSDictionary) bs).getWidth();
        }
        return 1f;
    }

    /** Covered areas of a highlight, underline or strikeout as a JSON array of rectangles. */
    static String nativeGetHighlightAnnotAttachmentRect(long annotPtr) {
        PDAnnotation a = get(annotPtr, Annot.class).annotation;
        JsonArray result = new JsonArray();
        if (a instanceof PDAnnotationTextMarkup) {
            float[] q = ((PDAnnotationTextMarkup) a).getQuadPoints();
            for (int i = 0; q != null && i + 7 < q.length; i += 8) {
                float[] xs = {q[i], q[i + 2], q[i + 4], q[i + 6]};
                float[] ys = {q[i + 1], q[i + 3], q[i + 5], q[i + 7]};
                JsonObject r = new JsonObject();
                r.addProperty("left", min(xs));
                r.addProperty("top", max(ys));
                r.addProperty("right", max(xs));
                r.addProperty("bottom", min(ys));
                result.add(r);
            }
        }
        return result.toString();
    }

    static boolean nativeHideAnnot(long pagePtr, long annotationPtr) {
        get(annotationPtr, Annot.class).annotation.setHidden(true);
        return true;
    }

    static boolean nativeShowAnnot(long pagePtr, long annotationPtr) {
        get(annotationPtr, Annot.class).annotation.setHidden(false);
        return true;
    }

    /** Removes the annotations whose indexes on the page are listed in contentId, a JSON array. */
    static boolean nativeRemovePageAnnot(long pagePtr, int annotType, int pageIndex, String contentId) {
        try {
            Page page = get(pagePtr, Page.class);
            List<Integer> indexes = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(contentId).getAsJsonArray()) {
                indexes.add(e.getAsInt());
            }
            indexes.sort((a, b) -> b - a);
            List<PDAnnotation> annotations = new ArrayList<>(page.annotations());
            boolean removed = false;
            for (int index : indexes) {
                if (index >= 0 && index < annotations.size()
                        && (annotType == -1 || annotType(annotations.get(index)) == annotType)) {
                    page.doc.annotHandles.remove(annotations.remove(index).getCOSObject());
                    removed = true;
                }
            }
            page.page.setAnnotations(annotations);
            return removed;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject firstRecord(String json) {
        JsonElement e = JsonParser.parseString(json);
        return e.isJsonArray() ? e.getAsJsonArray().get(0).getAsJsonObject() : e.getAsJsonObject();
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static float number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0f : e.getAsFloat();
    }

    private static PDRectangle rect(JsonObject o) {
        float l = number(o, "left");
        float r = number(o, "right");
        float t = number(o, "top");
        float b = number(o, "bottom");
        return new PDRectangle(Math.min(l, r), Math.min(t, b), Math.abs(r - l), Math.abs(t - b));
    }

    private static PDColor color(JsonObject o) {
        return new PDColor(new float[]{number(o, "red") / 255f, number(o, "green") / 255f, number(o, "blue") / 255f},
                PDDeviceRGB.INSTANCE);
    }

    /** Adds a free-text annotation described by json to its page; returns its index there. */
    static int nativeAddFreeTextAnnotPdfFile(long docPtr, String json) {
        try {
            Doc doc = get(docPtr, Doc.class);
            JsonObject o = firstRecord(json);
            PDPage page = doc.pd.getPage((int) number(o, "page"));
            PDAnnotationFreeText annotation = new PDAnnotationFreeText();
            annotation.setPrinted(true);
            fillFreeText(doc, annotation, o);
            List<PDAnnotation> annotations = new ArrayList<>(page.getAnnotations());
            annotations.add(annotation);
            page.setAnnotations(annotations);
            return annotations.size() - 1;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Rewrites the free-text annotation at annotIndex on the page json names. */
    static boolean nativeUpdateFreeTextAnnotPdfFile(long docPtr, int annotIndex, String json) {
        try {
            Doc doc = get(docPtr, Doc.class);
            JsonObject o = firstRecord(json);
            List<PDAnnotation> annotations = doc.pd.getPage((int) number(o, "page")).getAnnotations();
            if (annotIndex < 0 || annotIndex >= annotations.size()
                    || !(annotations.get(annotIndex) instanceof PDAnnotationFreeText)) {
                return false;
            }
            fillFreeText(doc, (PDAnnotationFreeText) annotations.get(annotIndex), o);
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void fillFreeText(Doc doc, PDAnnotationFreeText annotation, JsonObject o) throws IOException {
        PDRectangle rect = rect(o);
        annotation.setRectangle(rect);
        annotation.setContents(string(o, "contents"));
        if (string(o, "da") != null) {
            annotation.setDefaultAppearance(string(o, "da"));
        }
        if (string(o, "ds") != null) {
            annotation.setDefaultStyleString(string(o, "ds"));
        }
        if (string(o, "rc") != null) {
            annotation.setRichContents(string(o, "rc"));
        }
        if (string(o, "it") != null) {
            annotation.getCOSObject().setName(COSName.IT, string(o, "it"));
        }
        if (string(o, "m") != null) {
            annotation.getCOSObject().setString(COSName.M, string(o, "m"));
        }
        if (string(o, "nm") != null) {
            annotation.setAnnotationName(string(o, "nm"));
        }
        String ap = string(o, "apStream");
        if (ap != null) {
            PDAppearanceStream stream = new PDAppearanceStream(doc.pd);
            stream.setBBox(rect);
            PDResources resources = new PDResources();
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            resources.put(COSName.getPDFName("YOZOF1"), font);
            resources.put(COSName.getPDFName("YOZOF2"), font);
            stream.setResources(resources);
            try (OutputStream out = stream.getCOSObject().createOutputStream()) {
                out.write(ap.getBytes(StandardCharsets.ISO_8859_1));
            }
            PDAppearanceDictionary appearance = new PDAppearanceDictionary();
            appearance.setNormalAppearance(stream);
            annotation.setAppearance(appearance);
        }
    }

    private static PDAnnotation freeTextOf(long docPtr, int annotIndex, String json) throws IOException {
        JsonObject o = firstRecord(json);
        List<PDAnnotation> annotations = get(docPtr, Doc.class).pd.getPage((int) number(o, "page")).getAnnotations();
        return annotIndex >= 0 && annotIndex < annotations.size() ? annotations.get(annotIndex) : null;
    }

    /** The decoded normal appearance stream of the annotation at annotIndex, "" if it has none. */
    static String nativeGetFreeTextAnnotApstream(long docPtr, int annotIndex, String json) {
        try {
            PDAnnotation a = freeTextOf(docPtr, annotIndex, json);
            PDAppearanceDictionary appearance = a == null ? null : a.getAppearance();
            PDAppearanceEntry normal = appearance == null ? null : appearance.getNormalAppearance();
            if (normal == null || !normal.isStream()) {
                return "";
            }
            try (InputStream in = normal.getAppearanceStream().getCOSObject().createInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String nativeGetFreeTextAnnotContent(long docPtr, int annotIndex, String json) {
        try {
            PDAnnotation a = freeTextOf(docPtr, annotIndex, json);
            return a == null || a.getContents() == null ? "" : a.getContents();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes an ink (15), highlight (9), underline (10) or strikeout (12) annotation described by
     * json; returns its index on the page, or -1 for another type.
     */
    static int nativeWriteAnnotPdfFile(long docPtr, String json) {
        try {
            Doc doc = get(docPtr, Doc.class);
            JsonObject o = firstRecord(json);
            PDPage page = doc.pd.getPage((int) number(o, "page"));
            int type = (int) number(o, "type");
            PDAnnotationMarkup annotation;
            if (type == 15) {
                PDAnnotationInk ink = new PDAnnotationInk();
                ink.setInkList(inkList(o));
                annotation = ink;
            } else if (type == 9 || type == 10 || type == 12) {
                PDAnnotationTextMarkup markup = type == 9 ? new PDAnnotationHighlight()
                        : type == 10 ? new PDAnnotationUnderline() : new PDAnnotationStrikeout();
                List<Float> quads = new ArrayList<>();
                JsonElement areas = o.get("highlightAreas");
                if (areas != null && areas.isJsonArray()) {
                    for (JsonElement e : areas.getAsJsonArray()) {
                        JsonObject r = e.getAsJsonObject();
                        float l = number(r, "left"), t = number(r, "top"), ri = number(r, "right"), b = number(r, "bottom");
                        quads.addAll(Arrays.asList(l, t, ri, t, l, b, ri, b));
                    }
                }
                float[] q = new float[quads.size()];
                for (int i = 0; i < q.length; i++) {
                    q[i] = quads.get(i);
                }
                markup.setQuadPoints(q);
                annotation = markup;
            } else {
                return -1;
            }
            annotation.setRectangle(rect(o));
            annotation.setColor(color(o));
            annotation.setConstantOpacity(number(o, "alpha") / 255f);
            PDBorderStyleDictionary border = new PDBorderStyleDictionary();
            border.setWidth(number(o, "lineWidth"));
            annotation.setBorderStyle(border);
            annotation.setPrinted(true);
            annotation.constructAppearances(doc.pd);
            List<PDAnnotation> annotations = new ArrayList<>(page.getAnnotations());
            annotations.add(annotation);
            page.setAnnotations(annotations);
            return annotations.size() - 1;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The ink strokes of the "list" points: a move (0) starts a stroke, close (4) ends one. */
    private static float[][] inkList(JsonObject o) {
        List<float[]> strokes = new ArrayList<>();
        List<Float> stroke = new ArrayList<>();
        JsonElement list = o.get("list");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                int type = (int) number(p, "type");
                if (type == 0 && !stroke.isEmpty()) {
                    strokes.add(toArray(stroke));
                    stroke.clear();
                }
                if (type == 4) {
                    continue;
                }
                int points = type == 3 ? 3 : type == 2 ? 2 : 1;
                for (int i = 1; i <= points; i++) {
                    stroke.add(number(p, "x" + i));
                    stroke.add(number(p, "y" + i));
                }
            }
        }
        if (!stroke.isEmpty()) {
            strokes.add(toArray(stroke));
        }
        return strokes.toArray(new float[0][]);
    }

    private static float[] toArray(List<Float> values) {
        float[] a = new float[values.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = values.get(i);
        }
        return a;
    }

    // ------------------------------------------------------------------ form fields

    private static PDField fieldOf(Doc doc, PDAnnotation widget) {
        PDAcroForm form = doc.pd.getDocumentCatalog().getAcroForm();
        if (form == null) {
            return null;
        }
        for (PDField field : form.getFieldTree()) {
            if (field instanceof PDTerminalField) {
                for (PDAnnotationWidget w : ((PDTerminalField) field).getWidgets()) {
                    if (w.getCOSObject() == widget.getCOSObject()) {
                        return field;
                    }
                }
            }
        }
        return null;
    }

    private static int fieldType(PDField field) {
        if (field instanceof PDPushButton) {
            return 1;
        } else if (field instanceof PDCheckBox) {
            return 2;
        } else if (field instanceof PDRadioButton) {
            return 3;
        } else if (field instanceof PDComboBox) {
            return 4;
        } else if (field instanceof PDListBox) {
            return 5;
        } else if (field instanceof PDTextField) {
            return 6;
        } else if (field instanceof PDSignatureField) {
            return 7;
        }
        return 0;
    }

    /** The widget annotation at annotIndex of the page pagePtr, as the form calls pass them. */
    private static PDAnnotation widget(int annotIndex, long pagePtr) throws IOException {
        return get(pagePtr, Page.class).annotations().get(annotIndex);
    }

    private static PDField field(int annotIndex, long pagePtr) throws IOException {
        PDField field = fieldOf(get(pagePtr, Page.class).doc, widget(annotIndex, pagePtr));
        if (field == null) {
            throw new IOException("annotation " + annotIndex + " is no form field");
        }
        return field;
    }

    static String nativeQueryInputFormField(int annotIndex, long pagePtr) {
        try {
            return field(annotIndex, pagePtr).getValueAsString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static int nativeQueryInputFormFieldMaxLength(int annotIndex, long pagePtr) {
        try {
            PDField field = field(annotIndex, pagePtr);
            return field instanceof PDTextField ? ((PDTextField) field).getMaxLen() : -1;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String nativeQueryInputFormFieldDA(int annotIndex, long pagePtr) {
        try {
            PDField field = field(annotIndex, pagePtr);
            return field instanceof PDVariableText ? ((PDVariableText) field).getDefaultAppearance() : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The size operand of the Tf operator in the field's default appearance; 0 means automatic. */
    static float nativeQueryInputFormFieldFontSize(int annotIndex, long pagePtr) {
        String[] tokens = nativeQueryInputFormFieldDA(annotIndex, pagePtr).trim().split("\\s+");
        for (int i = 1; i < tokens.length; i++) {
            if (tokens[i].equals("Tf")) {
                try {
                    return Float.parseFloat(tokens[i - 1]);
                } catch (NumberFormatException e) {
                    return 0f;
                }
            }
        }
        return 0f;
    }

    static int nativeQueryInputFormFieldAligment(int annotIndex, long pagePtr) {
        try {
            PDField field = field(annotIndex, pagePtr);
            return field instanceof PDVariableText ? ((PDVariableText) field).getQ() : 0;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The JavaScript of the field's format action, "" if it has none. */
    static String nativeQueryInputFormFieldScript(int annotIndex, long pagePtr) {
        try {
            PDFormFieldAdditionalActions actions = field(annotIndex, pagePtr).getActions();
            PDAction format = actions == null ? null : actions.getF();
            return format instanceof PDActionJavaScript ? ((PDActionJavaScript) format).getAction() : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static boolean nativeUpdateInputFormField(int annotIndex, long pagePtr, String value) {
        try {
            PDField field = field(annotIndex, pagePtr);
            try {
                field.setValue(value);
            } catch (IOException | IllegalArgumentException e) {
                // No appearance can be made (a font the form does not hold): the value is kept and
                // viewers are asked to draw it.
                field.getCOSObject().setString(COSName.V, value);
                field.getAcroForm().setNeedAppearances(true);
            }
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static boolean nativeQueryRadioButtonFormField(int annotIndex, long pagePtr) {
        try {
            COSName state = widget(annotIndex, pagePtr).getCOSObject().getCOSName(COSName.AS);
            return state != null && !COSName.Off.equals(state);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void nativeUpdateRadioButtonFormField(int annotIndex, long pagePtr, boolean isCheck) {
        try {
            PDField field = field(annotIndex, pagePtr);
            if (field instanceof PDCheckBox) {
                if (isCheck) {
                    ((PDCheckBox) field).check();
                } else {
                    ((PDCheckBox) field).unCheck();
                }
            } else if (field instanceof PDRadioButton) {
                String on = COSName.Off.getName();
                PDAppearanceDictionary appearance = widget(annotIndex, pagePtr).getAppearance();
                if (isCheck && appearance != null && appearance.getNormalAppearance().isSubDictionary()) {
                    for (COSName name : appearance.getNormalAppearance().getSubDictionary().keySet()) {
                        if (!COSName.Off.equals(name)) {
                            on = name.getName();
                        }
                    }
                }
                field.setValue(on);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The choices of a combo box and the chosen one, as {"checkedIndex": n, "opts": [{"value": v}]}. */
    static String nativeQueryComboboxFormField(int annotIndex, long pagePtr) {
        try {
            PDField field = field(annotIndex, pagePtr);
            JsonObject result = new JsonObject();
            JsonArray opts = new JsonArray();
            if (field instanceof PDChoice) {
                PDChoice choice = (PDChoice) field;
                for (String display : choice.getOptionsDisplayValues()) {
                    JsonObject opt = new JsonObject();
                    opt.addProperty("value", display);
                    opts.add(opt);
                }
                List<String> value = choice.getValue();
                int checked = value.isEmpty() ? -1 : choice.getOptionsExportValues().indexOf(value.get(0));
                if (checked >= 0) {
                    result.addProperty("checkedIndex", checked);
                }
            }
            result.add("opts", opts);
            return new Gson().toJson(result);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void nativeUpdateComboboxFormField(int annotIndex, long pagePtr, int offset) {
        try {
            PDField field = field(annotIndex, pagePtr);
            if (field instanceof PDChoice) {
                List<String> options = ((PDChoice) field).getOptionsExportValues();
                if (offset >= 0 && offset < options.size()) {
                    ((PDChoice) field).setValue(options.get(offset));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
