/*
 * Renders each PDF page to a white ARGB bitmap through a canvas that also records every drawn
 * string in page coordinates, and later writes those bitmaps out as a PDF. startPage sets up the
 * current bitmap and text list. PageCanvas adds to that list while the caller draws. finishPage
 * appends both to the parallel pages/texts lists. writeTo then walks those lists by index, so
 * pages must be finished before writeTo runs. close empties the lists.
 */
package com.syrotro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's PDF writer behind android.graphics.pdf.PdfDocument (Skia's PDF back end), which
 * Robolectric lacks: each page's canvas draws into a bitmap of the page's size and records the
 * text drawn on it (where, how large), and writeTo puts the pages, in order, as pictures into a PDF
 * (Apache PDFBox) with their text over them, invisible, as Skia writes text as text.
 */
@Implements(PdfDocument.class)
public class HostPdfDocument {
    /**
     * Parallel to texts: index p of both belongs to the same page, because finishPage appends to
     * each once per call.
     */
    private final List<Bitmap> pages = new ArrayList<>();
    private final List<List<Text>> texts = new ArrayList<>();
    /**
     * The bitmap being drawn, set by startPage and cleared by finishPage; text is the same page's
     * list of drawn strings.
     */
    private Bitmap page;
    private List<Text> text;

    /** A text drawn on a page: its characters, baseline start and size in page points. */
    private static class Text {
        final String chars;
        final float x;
        final float y;
        final float size;

        Text(String chars, float x, float y, float size) {
            this.chars = chars;
            this.x = x;
            this.y = y;
            this.size = size;
        }
    }

    /** A page's canvas: draws as any canvas and notes each text with the canvas's transform. */
    private class PageCanvas extends Canvas {
        PageCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawText(String chars, float x, float y, Paint paint) {
            super.drawText(chars, x, y, paint);
            note(chars, x, y, paint);
        }

        @Override
        public void drawText(String chars, int start, int end, float x, float y, Paint paint) {
            super.drawText(chars, start, end, x, y, paint);
            // Only the drawn range start..end is recorded, not the whole string.
            note(chars.substring(start, end), x, y, paint);
        }

        @Override
        public void drawText(CharSequence chars, int start, int end, float x, float y, Paint paint) {
            super.drawText(chars, start, end, x, y, paint);
            note(chars.subSequence(start, end).toString(), x, y, paint);
        }

        @Override
        public void drawText(char[] chars, int index, int count, float x, float y, Paint paint) {
            super.drawText(chars, index, count, x, y, paint);
            note(new String(chars, index, count), x, y, paint);
        }

        /**
         * Maps the baseline start through the canvas's current matrix, so translated or scaled
         * drawing is recorded in page points; mapRadius scales the text size by the matrix, e.g.
         * size 12 under a uniform scale of 2 gives 24.
         */
        private void note(String chars, float x, float y, Paint paint) {
            Matrix matrix = getMatrix();
            float[] point = {x, y};
            matrix.mapPoints(point);
            text.add(new Text(chars, point[0], point[1], matrix.mapRadius(paint.getTextSize())));
        }
    }

    /**
     * The real constructor body is replaced by this empty one; the field initialisers create the
     * lists.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        // One pixel per page point, so writeTo can size the PDF page from the bitmap's width and
        // height.
        page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // writeTo copies pixels into an RGB image that drops alpha, where an untouched transparent
        // pixel would turn black; erasing to white keeps blank areas white.
        page.eraseColor(Color.WHITE);
        text = new ArrayList<>();
        // The Page constructor is reached by reflection; callers draw on its canvas, which is the
        // PageCanvas that feeds this page's text list.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new PageCanvas(page)), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page finished) {
        // The argument is not used; the current bitmap and text list are filed together under the
        // next index.
        pages.add(page);
        texts.add(text);
        page = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        try (PDDocument pdf = new PDDocument()) {
            // A single Helvetica font serves all pages; the text is invisible, so its metrics need
            // not match what the bitmap shows.
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (int p = 0; p < pages.size(); p++) {
                Bitmap bitmap = pages.get(p);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                // getPixels fills packed ARGB ints row by row with stride width, which is the
                // layout setRGB reads, so the copy needs no conversion.
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                image.setRGB(0, 0, width, height, pixels, 0, width);
                PDPage pdfPage = new PDPage(new PDRectangle(width, height));
                pdf.addPage(pdfPage);
                // The lossless encoding keeps the rendered pixels exact in the PDF.
                PDImageXObject picture = LosslessFactory.createFromImage(pdf, image);
                try (PDPageContentStream content = new PDPageContentStream(pdf, pdfPage)) {
                    content.drawImage(picture, 0, 0, width, height);
                    // NEITHER neither fills nor strokes the glyphs, so the text leaves no mark but
                    // can still be extracted from the PDF.
                    content.setRenderingMode(RenderingMode.NEITHER);
                    for (Text t : texts.get(p)) {
                        content.beginText();
                        content.setFont(font, t.size);
                        // The canvas measures y down from the top, PDF up from the bottom: on an
                        // 842-point page a baseline at y 100 goes to 742.
                        content.newLineAtOffset(t.x, height - t.y);
                        // showText throws on characters the font cannot encode, so those are
                        // replaced first.
                        content.showText(encodable(font, t.chars));
                        content.endText();
                    }
                }
            }
            // Writes to out without closing it; the try block closes only the PDDocument.
            pdf.save(out);
        }
    }

    /** The text with '?' for each character that the font has no code for. */
    private static String encodable(PDType1Font font, String chars) throws IOException {
        // Each char, one UTF-16 unit, is tried alone; a rejected one, such as a CJK ideograph,
        // becomes '?', so the output has as many chars as the input.
        StringBuilder text = new StringBuilder();
        for (char c : chars.toCharArray()) {
            try {
                font.encode(String.valueOf(c));
                text.append(c);
            } catch (IllegalArgumentException e) {
                text.append('?');
            }
        }
        return text.toString();
    }

    @Implementation
    protected void close() {
        // Drops every finished page and its texts.
        pages.clear();
        texts.clear();
    }
}
