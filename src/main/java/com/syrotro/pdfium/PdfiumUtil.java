/*
 * Extracts the text of a PDF through PdfiumCore page by page, strips line breaks from each page,
 * and cuts the result off at a character limit. Two overloads open the file by path in read-only
 * mode: one returns the text and one streams it into another file. The third works on a document
 * the caller already opened and leaves it open. A negative limit turns the cut-off off.
 */
package com.syrotro.pdfium;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class PdfiumUtil {

    public PdfiumUtil() {
    }

    /**
     * Throws FileNotFoundException before any native work when path does not exist. Closes the
     * document it opened after reading all pages.
     */
    public static String getPdfFileContentString(Context ctx, String path, long textLimitCount) throws IOException {

        Log.i("FilesExportService", "PdfiumUtil.getPdfFileContentString, path = " + path + ", textLimitCount = " + textLimitCount);

        PdfiumCore core = new PdfiumCore(ctx);

        File file = new File(path);
        if (!file.exists()) {
            Log.i("FilesExportService", "PdfiumUtil.getPdfFileContentString, FileNotFound !!!");
            throw new FileNotFoundException();
        }

        PdfDocument pdf = core.newDocument(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));

        int pageCount = core.getPageCount(pdf);
        Log.i("FilesExportService", "pageCount = " + pageCount);

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < pageCount; i++) {
            String pageText = PdfiumUtil.filterChar(core.getPageText(pdf, i));
            long newLength = pageText.length() + stringBuilder.length();
            // When this page would cross the limit, only textLimitCount minus the current length
            // of it is kept and the loop stops, so the result is exactly textLimitCount long. With
            // a limit of 100, 90 characters gathered and a 30-character page, newLength is 120 and
            // substring(0, 30 - 20) adds 10.
            if (textLimitCount >= 0 && newLength > textLimitCount) {
                stringBuilder.append(pageText.substring(0, (int) ((pageText.length() - (newLength - textLimitCount)))));
                break;
            } else {
                stringBuilder.append(pageText);
            }
        }

        core.closeDocument(pdf);

        return stringBuilder.toString();
    }

    /**
     * Same page loop as the path-based overload, but the caller owns core and pdf, so nothing is
     * opened or closed here.
     */
    public static String getPdfFileContentString(PdfiumCore core, PdfDocument pdf, long textLimitCount) {

        int pageCount = core.getPageCount(pdf);

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < pageCount; i++) {
            String pageText = PdfiumUtil.filterChar(core.getPageText(pdf, i));
            long newLength = pageText.length() + stringBuilder.length();
            if (textLimitCount >= 0 && newLength > textLimitCount) {
                stringBuilder.append(pageText.substring(0, (int) ((pageText.length() - (newLength - textLimitCount)))));
                break;
            } else {
                stringBuilder.append(pageText);
            }
        }

        return stringBuilder.toString();
    }

    public static void getPdfFileContentString(Context ctx, String path, long textLimitCount, String savePath) throws IOException {

        Log.i("FilesExportService", "PdfiumUtil.getPdfFileContentString, path = " + path + ", textLimitCount = " + textLimitCount);

        PdfiumCore core = new PdfiumCore(ctx);

        File file = new File(path);
        File saveFile = new File(savePath);
        if (!file.exists()) {
            Log.i("FilesExportService", "PdfiumUtil.getPdfFileContentString, FileNotFound !!!");
            throw new FileNotFoundException();
        }

        // The output file is created or truncated here, before the PDF is opened. The finally
        // block closes the writer whether or not reading succeeds.
        FileWriter writer = new FileWriter(saveFile);
        try {
        PdfDocument pdf = core.newDocument(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));

        int pageCount = core.getPageCount(pdf);
        Log.i("FilesExportService", "pageCount = " + pageCount);

        // Counts characters written so far, because the writer cannot report its length. It feeds
        // the same limit check the other overloads make with the builder length.
        long curLength = 0;
        for (int i = 0; i < pageCount; i++) {
            String pageText = PdfiumUtil.filterChar(core.getPageText(pdf, i));
            long newLength = pageText.length() + curLength;
            if (textLimitCount >= 0 && newLength > textLimitCount) {
                writer.append(pageText.substring(0, (int) ((pageText.length() - (newLength - textLimitCount)))));
                break;
            } else {
                writer.append(pageText);
                curLength += pageText.length();
            }
        }

        writer.flush();
        core.closeDocument(pdf);
        } finally {
            writer.close();
        }

    }

    /**
     * Returns src with every '\n' and '\r' removed, so "a\r\nb" becomes "ab". If anything throws,
     * for instance when src is null, src is returned unchanged.
     */
    public static String filterChar(String src) {
        try {
            StringBuilder builder = new StringBuilder();
            final int count = src.length();

            for (int i = 0; i < count; ++i) {
                char ch = src.charAt(i);
                if ((ch == '\n') || (ch == '\r')) {
                    Log.i("wppp", "有换行符");
                } else {
                    builder.append(ch);
                }
            }

            return builder.toString();
        } catch (Exception e) {
            return src;
        }
    }
}
