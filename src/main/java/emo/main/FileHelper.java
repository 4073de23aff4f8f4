package emo.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.RecoverySystem;
import android.view.View;

import app.convert.BuildPolicy;
import app.convert.DocBuilder;
import app.editor.ShapeObject;
import app.layout.PageLayoutView;

import com.sysafen.browser.BrowserKit;

import emo.commonkit.UndoHelper;
import emo.commonkit.Units;
import emo.commonkit.font.GraphicsContext;
import emo.commonobj.ConvertException;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.fc.ConverterFactory;
import emo.fc.FCMethods;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.export2.UotFileReader;
import emo.graphics.GraphicsEditView;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.TextControl;
import emo.ss.ctrl.SheetView;
import emo.wp.control.EWord;
import emo.wp.control.RenderOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import layout.view.LayoutView;

/**
 * File work of the document frame: reading a file into a binder through the format readers,
 * template copies, writing the binder back, and PDF output of the open document's pages.
 */
public class FileHelper {

    /** A4 in PDF points. */
    private static final int A4_WIDTH = 595;
    private static final int A4_HEIGHT = 842;

    /**
     * The outcome of one read: result 0 is success; 1, 2, 3, 4 and 5 are the reader's errors
     * (format, password, open failure, crash, too large).
     */
    public static class OpenFileResult {
        public int result;
        public DoorsWorkbook binder;
        public BuildPolicy reader;
        public int fileType;
        public int realFileType = -1;
        public Object obj;
        public String fileName;
        public int mSheetIndex;
    }

    /** The open result code of a failure: a reader's ConvertException keeps its kind. */
    public static int getExceptionType(Throwable e) {
        if (e instanceof ConvertException) {
            int type = ((ConvertException) e).getExceptionType();
            return type == 0 ? 3 : type;
        }
        if (e instanceof OutOfMemoryError) {
            return 5;
        }
        if (e instanceof FileNotFoundException) {
            return 3;
        }
        return 4;
    }

    /** Reads the whole file into a binder. */
    public static OpenFileResult openFileDirectly(File file, CompoundDocumentReader container, int fileType, boolean isLocal,
                                                  UotFileReader uotReader) throws Exception {
        return read(file, container, fileType, uotReader, true);
    }

    /**
     * Reads the first part of the file, enough to show it; the returned reader builds the rest
     * part by part.
     */
    public static OpenFileResult openFileHead(File file, CompoundDocumentReader container, int fileType, boolean isLocal,
                                              UotFileReader uotReader) throws Exception {
        return read(file, container, fileType, uotReader, false);
    }

    private static OpenFileResult read(File file, CompoundDocumentReader container, int fileType, UotFileReader uotReader,
                                       boolean whole) throws Exception {
        OpenFileResult result = new OpenFileResult();
        result.fileType = fileType;
        result.fileName = file.getName();
        DocBuilder reader = uotReader != null ? uotReader
                : ConverterFactory.createReaderWith(fileType, file, container, true, null, false);
        if (reader == null) {
            result.result = 4;
            return result;
        }
        reader.finishBuild();
        reader.buildPart(1);
        if (whole) {
            reader.prepareBuild();
        }
        result.reader = reader;
        if (fileType == 8) {
            result.fileType = reader.getPartCount();
        }
        result.binder = reader.getBinder();
        if (result.binder == null) {
            result.result = 3;
            return result;
        }
        result.binder.setDoorsUnit(600001, 1, 18, Boolean.FALSE);
        result.binder.getMainSave().setBinder(result.binder);
        return result;
    }

    /** Opens a template copy (doc, xls or ppt template) in full. Null when it cannot be read. */
    public static OpenFileResult openTempFile(File file, boolean isLocal) {
        try {
            OpenFileResult result = openFileDirectly(file, null, MainApp.fileTypeOf(file.getPath()), isLocal, null);
            return result.result == 0 ? result : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies a template, from the app's assets or from a file, into the cache and returns the
     * copy's path; the copy takes the given name's stem and the template's extension. Null when
     * the template cannot be read.
     */
    public static String getTempFilePath(Context context, String fileName, String templatePath) {
        if (context == null || templatePath == null) {
            return null;
        }
        String templateName = new File(templatePath).getName();
        String ext = templateName.lastIndexOf('.') >= 0 ? templateName.substring(templateName.lastIndexOf('.')) : "";
        String stem = fileName != null ? fileName : templateName;
        if (stem.lastIndexOf('.') > 0) {
            stem = stem.substring(0, stem.lastIndexOf('.'));
        }
        File dir = new File(context.getCacheDir(), "template" + File.separator + System.nanoTime());
        File copy = new File(dir, stem + ext);
        try {
            InputStream in;
            File source = new File(templatePath);
            if (source.isFile()) {
                in = new java.io.FileInputStream(source);
            } else {
                in = context.getAssets().open(templatePath);
            }
            createFile(in, copy);
            return copy.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /** The first sheet of a presentation template, for loading its masters. */
    public static DoorsSheet getPGTemplateSheet(Context context, String path) {
        String copy = getTempFilePath(context, null, path);
        OpenFileResult result = copy == null ? null : openTempFile(new File(copy), true);
        if (result == null) {
            return null;
        }
        Vector<DoorsSheet> sheets = result.binder.getAllSheets();
        return sheets == null || sheets.isEmpty() ? null : sheets.get(0);
    }

    /** A file that exists must be writable; a new one needs a writable folder. */
    public static boolean canWrite(File file) {
        if (file.exists()) {
            return file.canWrite();
        }
        File parent = file.getAbsoluteFile().getParentFile();
        return parent != null && parent.isDirectory() && parent.canWrite();
    }

    public static boolean mkDir(String dir) {
        File folder = new File(dir);
        return folder.isDirectory() || folder.mkdirs();
    }

    /** The path under which a saved file is known (compared with the open document's path). */
    public static String getShowFileName(File file) {
        return file.getAbsolutePath();
    }

    /** The folder of the file. */
    public static String getFilePath(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        return parent == null ? "" : parent.getPath();
    }

    /** Writes the stream into the file, creating its folders, and closes the stream. */
    public static void createFile(InputStream in, File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** The PDF path for a document in the given folder: "/a/b.docx" gives "folder/b.pdf". */
    public static String changeFileNameToPDF(String path, String folder) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        // the writers open the file in the folder (TxtModel.saveToPdf3): it must be there
        if (!mkDir(folder)) {
            return null;
        }
        return new File(folder, name + ".pdf").getPath();
    }

    /** Ends the read state of a workbook, so it refreshes and recalculates again. */
    public static void resetFlag(DoorsWorkbook binder) {
        SpreadsheetBook book = binder == null ? null : binder.getDocumentInfo();
        if (book != null) {
            book.resetFlag(true);
        }
    }

    /**
     * Writes the open document of the binder (its sheets, slides or text) in the format that the
     * file's extension names.
     */
    public static boolean saveToMSFile(DoorsWorkbook workbook, File file, View view) {
        int appType = MainApp.getInstance() == null ? 1 : MainApp.getInstance().getAppType();
        Object document = ConverterFactory.getSourceObject(workbook, appType == 0 ? 5 : appType == 2 ? 6 : 4);
        return new FCMethods().saveAppToMSFile(document, file, 0);
    }

    // ---------------------------------------------------------------- PDF

    /** Writes every page of the text document to a PDF; 1 on success, 0 otherwise. */
    public static int saveWordToPdf(View pane, File file, AsyncTask task, RecoverySystem.ProgressListener listener, boolean flag) {
        // a text view of its own (the conversion service's) is drawn from its processor; else the frame's document
        BrowserKit kit = pane instanceof EWord ? new BrowserKit(((EWord) pane).getWordProcessor()) : MainApp.getInstance().getBrowserKit();
        return writePagesPdf(file, allPages(kit), kit, wordView(pane), task, listener) ? 1 : 0;
    }

    /** Writes every slide to a PDF; 1 on success, 0 otherwise. */
    public static int savePptToPdf(View pane, File file, AsyncTask task, RecoverySystem.ProgressListener listener, boolean flag) {
        BrowserKit kit = MainApp.getInstance().getBrowserKit();
        return writePagesPdf(file, allPages(kit), kit, null, task, listener) ? 1 : 0;
    }

    public static boolean saveWordToPdfForPrint(View pane, File file, AsyncTask task, List<Integer> pages, boolean landscape, String paper) {
        BrowserKit kit = MainApp.getInstance().getBrowserKit();
        return writePagesPdf(file, toArray(pages, kit), kit, wordView(pane), task, null);
    }

    public static boolean savePPttpdfForPrint(ApplicationPane pane, File file, AsyncTask task, List<Integer> pages, boolean landscape, String paper) {
        BrowserKit kit = MainApp.getInstance().getBrowserKit();
        return writePagesPdf(file, toArray(pages, kit), kit, null, task, null);
    }

    private static EWord wordView(View pane) {
        return pane instanceof EWord ? (EWord) pane : MainApp.getInstance().getEWord();
    }

    private static int[] allPages(BrowserKit kit) {
        int count = kit == null ? 0 : kit.getPageSum();
        int[] pages = new int[count];
        int n = 0;
        for (int i = 0; i < count; i++) {
            // a hidden slide only if the file prints hidden slides
            if (!kit.getPgSlideIsHide(i) || MainApp.getInstance().getPresentationView().getPresentation().isPrintHideSlide()) {
                pages[n++] = i;
            }
        }
        return java.util.Arrays.copyOf(pages, n);
    }

    private static int[] toArray(List<Integer> pages, BrowserKit kit) {
        if (pages == null) {
            return allPages(kit);
        }
        int[] array = new int[pages.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = pages.get(i);
        }
        return array;
    }

    /**
     * Each page is drawn straight onto its own PDF page of the page's size (so text stays text): a
     * text document's page view as PageRenderer paints it, else the slide.
     */
    private static boolean writePagesPdf(File file, int[] pages, BrowserKit kit, EWord word, AsyncTask task, RecoverySystem.ProgressListener listener) {
        if (kit == null || pages.length == 0) {
            return false;
        }
        PdfDocument pdf = new PdfDocument();
        try {
            for (int i = 0; i < pages.length; i++) {
                if (task != null && task.isCancelled()) {
                    return false;
                }
                LayoutView view = null;
                if (word != null) {
                    view = ((PageLayoutView) TextControl.getInstance().getIRoot(word.getDocument(), 10)).getPage(pages[i]);
                    if (view == null) {
                        return false;
                    }
                }
                // the page is laid out in 96 dpi pixels; a PDF page is measured in points
                int width = Math.round((view != null ? view.getWidth() : kit.getPageWidth()) / Units.PIXELS_PER_POINT);
                int height = Math.round((view != null ? view.getHeight() : kit.getPageHeight()) / Units.PIXELS_PER_POINT);
                PdfDocument.Page page = pdf.startPage(new PdfDocument.PageInfo.Builder(width, height, i + 1).create());
                page.getCanvas().scale(1 / Units.PIXELS_PER_POINT, 1 / Units.PIXELS_PER_POINT);
                GraphicsContext g = GraphicsContext.createGraphics(MainTool.getContext(), page.getCanvas());
                if (view != null) {
                    g.setDeviceID(2);
                    g.translate(-view.getX(), -view.getY());
                    RenderOptions options = new RenderOptions();
                    options.setDrawBackground(true);
                    view.paint(page.getCanvas(), g, options, 0, 0, 1.0f);
                } else {
                    kit.drawSlide(g, pages[i], null, null);
                }
                g.dispose();
                pdf.finishPage(page);
                if (listener != null) {
                    listener.onProgress((i + 1) * 100 / pages.length);
                }
            }
            return writePdf(pdf, file);
        } finally {
            pdf.close();
        }
    }

    private static boolean writePdf(PdfDocument pdf, File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            pdf.writeTo(out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The print pages, keyed from 1: of every sheet that is not hidden for mode 0 (the print
     * settings count the active sheet's pages among them, PrintExcelSettingFragment.getBitmapList),
     * else of the active sheet. Each sheet's used range is cut between its rows and columns into
     * A4-sized pieces at the sheet view's scale. Each value holds the sheet name and the piece's
     * rectangle in view pixels.
     */
    public static HashMap<Integer, Object[]> getSSPages(View pane, int mode, boolean landscape, String paper) {
        HashMap<Integer, Object[]> pages = new HashMap<>();
        if (!(pane instanceof SheetView)) {
            return pages;
        }
        SheetView view = (SheetView) pane;
        int active = view.getActiveSheetIndex();
        for (int i = mode == 0 ? 0 : active; i < (mode == 0 ? view.getModel().getSheetCount() : active + 1); i++) {
            if (!view.getModel().getSheetFromIndex(i).isHide() && showSheet(view, i)) {
                addSheetPages(view, pages, landscape);
            }
        }
        showSheet(view, active);
        return pages;
    }

    /** The active sheet's pages, keyed on from the pages before. */
    private static void addSheetPages(SheetView view, HashMap<Integer, Object[]> pages, boolean landscape) {
        Worksheet sheet = view.getActiveSheet();
        // the used cells in the sizes the view finds its cells by (getColumnAtX, getRowAtY)
        int[] used = withObjects(view, sheet.getMaxDataColumn(), sheet.getMaxDataRow());
        int width = view.getColumnsWidthSum(0, used[0] - 1);
        int height = view.getRowsHeight(0, used[1] - 1);
        // the page in the view's pixels at its zoom
        int pageWidth = Math.round((landscape ? A4_HEIGHT : A4_WIDTH) * view.getZoom());
        int pageHeight = Math.round((landscape ? A4_WIDTH : A4_HEIGHT) * view.getZoom());
        int index = pages.size() + 1;
        for (int top = 0, bottom; top < Math.max(height, 1); top = bottom) {
            bottom = pageEnd(top, pageHeight, height, view.getRowsHeight(0, view.getRowAtY(top + pageHeight + 1) - 1));
            for (int left = 0, right; left < Math.max(width, 1); left = right) {
                right = pageEnd(left, pageWidth, width, view.getColumnsWidthSum(0, view.getColumnAtX(left + pageWidth + 1) - 1));
                pages.put(index++, new Object[]{sheet.getName(), new Rect(left, top, right, bottom)});
            }
        }
    }

    /** The columns and rows widened by the sheet's objects, as they widen a sheet picture (ExportSSpictureDialog). */
    private static int[] withObjects(SheetView view, int columns, int rows) {
        ShapeObject[] objects = ((GraphicsEditView) view.getMediator().getView()).getCurrentObjects();
        for (int i = 0; objects != null && i < objects.length; i++) {
            columns = Math.max(objects[i].getEndColumn() + 1, columns);
            rows = Math.max(objects[i].getEndRow() + 1, rows);
        }
        return new int[]{columns, rows};
    }

    /**
     * Shows the sheet of the index as BrowserKit.drawSSpage does before it draws a page of it, and
     * waits (5 s at most) until the view has switched to it and ended the switch.
     */
    private static boolean showSheet(SheetView view, int index) {
        if (view.getActiveSheetIndex() != index) {
            view.showSheet(index);
            CountDownLatch switched = new CountDownLatch(1);
            try {
                for (int i = 0; i < 100 && view.getActiveSheetIndex() != index; i++) {
                    Thread.sleep(50);
                }
                view.post(switched::countDown);
                switched.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return view.getActiveSheetIndex() == index;
    }

    /** Where a page from start ends: at the end, else before the row or column (starting at cut) that its edge cuts. */
    private static int pageEnd(int start, int length, int end, int cut) {
        return start + length >= end ? Math.max(end, 1) : cut > start ? cut : start + length;
    }

    /**
     * Tiles of a sheet picture: {columns of tiles, tiles in all}, with a tile the size of the
     * screen, over the used cells and the sheet's objects.
     */
    public static int[] getSSCutType(SheetView view, int mode, boolean isLong) {
        Worksheet sheet = view.getActiveSheet();
        int[] used = withObjects(view, sheet.getMaxColumn() + 1, sheet.getMaxRow() + 1);
        int width = view.getColumnOffset(used[0]);
        int height = view.getRowOffset(used[1]);
        int screenWidth = Math.max(1, MainApp.getInstance().getViewWidth());
        int screenHeight = Math.max(1, MainApp.getInstance().getViewHeight());
        int columns = Math.max(1, (width + screenWidth - 1) / screenWidth);
        int rows = Math.max(1, (height + screenHeight - 1) / screenHeight);
        return new int[]{columns, columns * rows};
    }

    /**
     * The print pages into a PDF, of every sheet for type 0 (ViewControllerSS.exportPDFRangeSelect:
     * "all sheets" sets 0, "current sheet" 1), else of the active sheet; 1 on success, 0 otherwise.
     */
    public static int savessTopdfForPrint(View pane, File file, AsyncTask task, boolean landscape, String paper, int type,
                                          int headerType, int footerType) {
        return writeSheetPdf(pane, file, task, null, landscape, type) ? 1 : 0;
    }

    public static int saveXlsToPdf_vivo(View pane, File file, int type, AsyncTask task, RecoverySystem.ProgressListener listener,
                                        boolean flag) {
        return writeSheetPdf(pane, file, task, listener, false, type) ? 1 : 0;
    }

    private static boolean writeSheetPdf(View pane, File file, AsyncTask task, RecoverySystem.ProgressListener listener, boolean landscape,
                                         int type) {
        if (!(pane instanceof SheetView)) {
            return false;
        }
        SheetView view = (SheetView) pane;
        int active = view.getActiveSheetIndex();
        HashMap<Integer, Object[]> pages = getSSPages(pane, type == 0 ? 0 : 1, landscape, "A4");
        PdfDocument pdf = new PdfDocument();
        try {
            for (int i = 1; i <= pages.size(); i++) {
                if (task != null && task.isCancelled() || !showSheet(view, view.getModel().getSheetIndex((String) pages.get(i)[0]))) {
                    return false;
                }
                Rect range = (Rect) pages.get(i)[1];
                PdfDocument.Page page = pdf.startPage(new PdfDocument.PageInfo.Builder(
                        landscape ? A4_HEIGHT : A4_WIDTH, landscape ? A4_WIDTH : A4_HEIGHT, i).create());
                page.getCanvas().scale(1 / view.getZoom(), 1 / view.getZoom());
                // drawn as BrowserKit.drawSSpage draws a sheet page and OfficePicsRepo a sheet's A4 tiles: every object
                // of the range, not only those of the rows and columns on the screen
                UndoHelper.chartMode = true;
                MainApp.getInstance().setSaveasPdf(true);
                view.drawRangeToCanvas(page.getCanvas(), range);
                MainApp.getInstance().setSaveasPdf(false);
                UndoHelper.chartMode = false;
                pdf.finishPage(page);
                if (listener != null) {
                    listener.onProgress(i * 100 / pages.size());
                }
            }
            return writePdf(pdf, file);
        } finally {
            pdf.close();
            showSheet(view, active);
        }
    }
}
