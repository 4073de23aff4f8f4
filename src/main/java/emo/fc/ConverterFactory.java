/*
 * Maps a numeric format code to a reader that builds a document, and a target path to a writer
 * that exports one. createReader and createReaderWith read from a File. createReaderFromBytes
 * mirrors them for in-memory data with a path. createHandler and createHandlerFor choose the
 * writer from the path's suffix, not from the code. getSourceObject chooses the in-memory object
 * an export starts from, based on the code and the active pane from MainApp. When a compound-file
 * container cannot be handed to a reader, the factory closes it.
 */
package emo.fc;

import app.convert.DocBuilder;
import app.convert.FileDataWriter;
import emo.commonobj.ConvertException;
import emo.doors.DoorsWorkbook;
import emo.fc.dbf.AwManager;
import emo.fc.dbf.DbfExporter;
import emo.fc.dbf.DbfReader;
import emo.fc.html.ExportContext2;
import emo.fc.html.HtmlFileReader;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.f.writer.BookmarkSync;
import emo.fc.f.writer.DocWriter;
import emo.fc.f.animation.AnimationEffectWriter;
import emo.fc.f.animation.PptImporter;
import emo.fc.rtf.RtfExporter;
import emo.fc.rtf.WordDocumentReader;
import emo.fc.biff.BiffWorkbookReader;
import emo.fc.biff.ConverterImpl;
import emo.fc.biff.CsvSheetFormat;
import emo.fc.FormatReader;
import emo.fc.biff.WorkbookReader;
import emo.fc.OdfFileReader;
import emo.fc.ThreadedConverter;
import emo.fc.image.ImportContext;
import emo.fc.image.OoxmlFileReader;
import emo.fc.image.OoxmlZipExporter;
import emo.fc.table.DocumentHost;
import emo.fc.text.TextFileImporter;
import emo.fc.uof.DocDataHelper;
import emo.fc.UotExporter;
import emo.fc.export2.UotFileReader;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.ofd.control.OFDApp;
import emo.ofd.control.OFDContext;
import emo.pg.view.PresentationView;
import emo.simpletext.control.SimpleTextView;
import emo.wp.control.WordProcessor;

import java.io.File;
import java.io.IOException;

/**
 * 文档转换工厂类<br/>
 * 提供创建各种文档的读入器和导出器
 */
public class ConverterFactory {

    public static Object getSourceObject(DoorsWorkbook owner, int extension) {
        // These codes return the workbook's document info whatever pane is active.
        if (extension == 5 || extension == 17 || extension == 21 || extension == 27) {
            return owner.getDocumentInfo();
        }
        // The cast below relies on app type 2 meaning the pane is a PresentationView; any other
        // pane type fails with ClassCastException. Example: code 6 while app type is not 2 skips
        // this branch and falls through to the WordProcessor check.
        if ((extension == 6 || extension == 18 || extension == 23 || extension == 29)
                && MainApp.getInstance().getAppType() == 2) {
            ApplicationPane ape = MainApp.getInstance().getApplicationPane();
            return ape != null ? ((PresentationView) ape).getPresentation() : null;
        }
        if (extension == 38 && MainApp.getInstance().getApplicationPane() instanceof OFDApp) {
            OFDContext context = ((OFDApp) MainApp.getInstance().getApplicationPane()).getContext();
            return context != null ? context.getKey() : null;
        }
        // Any code not answered above reaches this branch, which returns the editor's document
        // whenever a WordProcessor pane is active and null otherwise.
        if (MainApp.getInstance().getApplicationPane() instanceof WordProcessor) {
            SimpleTextView container = ((WordProcessor) MainApp.getInstance().getApplicationPane()).getEditor();
            return container.getDocument();
        }
        return null;
    }

    /**
     * 根据文件后缀名创建对应的文档读入器
     *
     * @param extension 后缀名
     * @param file      文档文件
     * @param task      后台读文件任务
     * @return 文档转换器
     * @throws ConvertException
     * @throws IOException
     */
    public static DocBuilder createReader(int extension, File file, //文件打开，入口函数
                                          ReadTask task)
            throws ConvertException, IOException {
        // There is no existing container, encrypted is true and hasPassword is false. Code 24
        // therefore gets a BiffWorkbookReader with a null container.
        return createReaderWith(extension, file, null, true, task, false);
    }

    /**
     * 根据文件后缀名创建对应的文档读入器
     *
     * @param extension 后缀名
     * @param file      文档文件
     * @param container Doc or Compound文件容器
     * @param encrypted 文件是否加密
     * @param task      后台读文件任务
     * @return 文档转换器
     * @throws ConvertException
     * @throws IOException
     */
    public static DocBuilder createReaderWith(int extension, File file,
                                              CompoundDocumentReader container,
                                              boolean encrypted,
                                              ReadTask task,
                                              boolean hasPassword)
            throws ConvertException, IOException {
        DocBuilder reader = null;
        // For code 1 the type stored in the container chooses the reader, so one code covers
        // workbooks, text documents, presentations and the other types listed. Any other stored
        // type is rejected with error code 4.
        if (extension == 1) {
            CompoundDocumentReader cp;
            if (container == null) {
                cp = new CompoundDocumentReader();
                try {
                    // If loading fails, the half-opened container is closed before the exception
                    // is rethrown, so the file is not left open.
                    cp.load(file, encrypted);
                } catch (ConvertException e) {
                    cp.close();
                    throw e;
                }
            } else {
                cp = container;
            }
            int fileFlags = cp.getFileFlags();
            // Flags of -1 return null instead of throwing, so callers must handle a null reader.
            if (fileFlags == -1) {
                cp.close();
                return null;
            }
            int type = cp.getDocumentType();
            if (type == 5) {
                reader = new WorkbookReader(cp, file, task);
            } else if (type == 4) {
                reader = new BookmarkSync(cp, file);
            } else if (type == 6) {
                reader = new PptImporter(cp, file, task);
            } else if (type == 24) {
                reader = new BiffWorkbookReader(cp, file);
            } else if (type == 37) {
                reader = new OoxmlFileReader(cp, file);
            } else {
                cp.close();
                throw new ConvertException("unknown MS file type", 4);
            }
        } else if (extension == 4 || //最基本的Doc，Xls，PPT，WPS文件
                extension == 5 ||
                extension == 6) {
            CompoundDocumentReader cp;
            if (container == null) {
                cp = new CompoundDocumentReader();
                try {
                    cp.load(file, encrypted);
                } catch (ConvertException e) {
                    cp.close();
                    throw e;
                }

            } else {
                cp = container;
            }
            int type = cp.getDocumentType();
            // For codes 4 to 6 the stored type must equal the code, and only this branch passes
            // hasPassword on. On a mismatch the method returns null, and it closes the container
            // only if it opened it here, so a container supplied by the caller stays open.
            if (type == extension) {
                if (type == 5) {
                    reader = new WorkbookReader(cp, file, task, hasPassword);
                } else if (type == 4) {
                    reader = new BookmarkSync(cp, file, hasPassword);
                } else if (type == 6) {
                    reader = new PptImporter(cp, file, task, hasPassword);
                } else if (type == 24) {
                    reader = new BiffWorkbookReader(cp, file);
                }
            } else if (container == null) {
                cp.close();
            }
        } else if (extension == 24) {
            // The container passed in is used as is and may be null.
            reader = new BiffWorkbookReader(container, file);
        } else if (extension == 7) {
            reader = new WordDocumentReader(file);
        } else if (extension == 8 || extension == 9 || extension == 19 || extension == 20) {
            reader = new HtmlFileReader(file);
        } else if (extension == 12) {
            reader = new CsvSheetFormat(file);
        } else if (extension == 10) {
            reader = new AwManager(file);
        } else if (extension == 11) {
            reader = new DbfReader(file);
        } else if (extension == 24) {
            reader = new BiffWorkbookReader(null, file);
        } else if (extension == 40) {
            reader = new TextFileImporter(file);
        } else if (extension == 13) {
            reader = new DocDataHelper(file, false);
        } else if (extension == 26) {
            reader = new DocDataHelper(file, true);
        } else if (extension == 28 || //模板文件
                extension == 29 ||
                extension == 27) {
            // The template codes pass the code itself into ImportContext along with the task and
            // the password flag.
            reader = new ImportContext(file, extension, task, hasPassword);
        } else if (extension == 35 || //UOF文件
                extension == 30) {
            reader = new DocumentHost(file, extension);
        } else if (extension == 31) {
            reader = new UotFileReader(file);
        } else if (extension == 36) {
            reader = new FormatReader(file);
        } else if (extension == 38) {
            reader = new OdfFileReader(file);
        }
        // A code that no branch handles returns null without an exception.
        return reader;
    }

    public static DocBuilder createReaderFromBytes(int extension, byte[] bytes, String path, //文件打开，入口函数
                                                   boolean hasPassword,
                                                   ReadTask task)
            throws ConvertException, IOException {
        // Mirrors createReaderWith for a byte array plus a path. The container is always opened
        // here from the bytes, hasPassword goes to the loader, and readers get the path string
        // instead of a File. Code 1 has no type 37 reader, there is no code 40 branch, and the
        // HTML codes give null.
        DocBuilder reader = null;
        if (extension == 1) {
            CompoundDocumentReader cp;
            cp = new CompoundDocumentReader();
            try {
                cp.load(bytes, path, hasPassword);
            } catch (ConvertException e) {
                cp.close();
                throw e;
            }
            int fileFlags = cp.getFileFlags();
            if (fileFlags == -1) {
                cp.close();
                return null;
            }
            int type = cp.getDocumentType();
            if (type == 5) {
                reader = new WorkbookReader(cp, path, task);
            } else if (type == 4) {
                reader = new BookmarkSync(cp, path);
            } else if (type == 6) {
                reader = new PptImporter(cp, path, task);
            } else if (type == 24) {
                // The BiffWorkbookReader gets both the opened container and the raw bytes.
                reader = new BiffWorkbookReader(cp, bytes, path);
            } else {
                cp.close();
                throw new ConvertException("unknown MS file type", 4);
            }
        } else if (extension == 4 || //最基本的Doc，Xls，PPT，WPS文件
                extension == 5 ||
                extension == 6) {
            CompoundDocumentReader cp;
            cp = new CompoundDocumentReader();
            try {
                cp.load(bytes, path, hasPassword);
            } catch (ConvertException e) {
                cp.close();
                throw e;
            }
            int type = cp.getDocumentType();
            if (type == extension) {
                if (type == 5) {
                    reader = new WorkbookReader(cp, path, task);
                } else if (type == 4) {
                    reader = new BookmarkSync(cp, path);
                } else if (type == 6) {
                    reader = new PptImporter(cp, path, task);
                }
            } else {
                // A type mismatch always closes the container, because it was opened in this
                // method.
                cp.close();
            }
        } else if (extension == 24) {
            reader = new BiffWorkbookReader(null, bytes, path);
        } else if (extension == 7) {
            reader = new WordDocumentReader(bytes, path);
        } else if (extension == 8 || extension == 9 || extension == 19 || extension == 20) {
            return null;
        } else if (extension == 12) {
            reader = new CsvSheetFormat(bytes, path);
        } else if (extension == 10) {
            reader = new AwManager(bytes, path);
        } else if (extension == 11) {
            reader = new DbfReader(bytes, path);
        } else if (extension == 24) {
            reader = new BiffWorkbookReader(null, bytes, path);
        } else if (extension == 13) {
            reader = new DocDataHelper(bytes, path, false);
        } else if (extension == 26) {
            reader = new DocDataHelper(bytes, path, true);
        } else if (extension == 28 || //模板文件
                extension == 29 ||
                extension == 27) {
            reader = new ImportContext(bytes, path, extension, task);
        } else if (extension == 35 || //演示文档
                extension == 30) {
            reader = new DocumentHost(bytes, path, extension);
        } else if (extension == 31) {
            reader = new UotFileReader(bytes, path);
        } else if (extension == 36) {
            reader = new FormatReader(bytes, path);
        } else if (extension == 38) {
            reader = new OdfFileReader(bytes, path);
        }
        return reader;
    }

    /**
     * 根据文件后缀名创建对应的文档导出器
     *
     * @param extension 后缀名
     * @param path      文件路径
     * @return 文档导出器
     */
    public static FileDataWriter createHandler(int extension, String path) { //导出文档，入口函数
        // The writer-type flag is false, which matters only for the ofd branch.
        return createHandlerFor(extension, path, false);
    }

    /**
     * 根据文件后缀名创建对应的文档导出器
     *
     * @param extension    后缀名
     * @param path         文件路径
     * @param isWriterType 是否写页面
     * @return 文档导出器
     */
    public static FileDataWriter createHandlerFor(int extension,
                                                  String path,
                                                  boolean isWriterType) {
        FileDataWriter writer = null;

        // extName is everything after the last dot, in lower case: "/a/b.XLSX" gives "xlsx".
        // Without a dot, lastIndexOf returns -1 and the whole path is used.
        String extName = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        // && binds tighter than ||, so extension == 0 restricts only "et". "tmp" matches this
        // group for every extension except 1, which the document group takes.
        if (extName.equals("xls") ||
                extName.equals("xlt") ||
                extName.equals("xls~$") ||
                extName.equals("eis") ||
                extName.equals("xlt~$") ||
                extName.equals("tmp") && extension != 1 ||
                extName.equals("et") && extension == 0) {
            writer = new ConverterImpl();
        } else if (extName.equals("doc") ||
                extName.equals("dot") ||
                extName.equals("doc~$") ||
                extName.equals("eid") ||
                extName.equals("dot~$") ||
                extName.equals("wps") ||
                extName.equals("tmp") && extension == 1) {
            writer = new DocWriter();
        } else if (extName.equals("ppt") ||
                extName.equals("pps") ||
                extName.equals("pot") ||
                extName.equals("eip") ||
                extName.equals("ppt~$") ||
                extName.equals("pps~$") ||
                extName.equals("pot~$") ||
                extName.equals("dps")) {
            writer = new AnimationEffectWriter();
        } else if (extName.equals("rtf") || extName.equals("rtf~$")) {
            writer = new RtfExporter();
        } else if (extName.endsWith("htm")
                || extName.endsWith("html")
                || extName.endsWith("mht")
                || extName.endsWith("mhtml")) {
            // These tests use endsWith, so suffixes such as "xhtml" and "shtm" also choose this
            // writer.
            writer = new ExportContext2(extension);
        } else if (extName.endsWith("uof")) {
            // The uof suffix and the uot, uos and uop suffixes all get a UotExporter built with
            // the same code.
            writer = new UotExporter(extension);
        } else if (extName.endsWith("uot")
                || extName.endsWith("uos")
                || extName.endsWith("uop")) {
            writer = new UotExporter(extension);
        } else if (extName.endsWith("docx")
                || extName.endsWith("xlsx")
                || extName.endsWith("pptx")
                || extName.endsWith("ppsx")
                || extName.endsWith("dotx")
                || extName.endsWith("xltx")
                || extName.endsWith("potx")
                || extName.equals("ett")
                || extName.equals("wpt")
                || extName.endsWith("docm")
                || extName.endsWith("dotm")
                || extName.endsWith("dpt")
                || extName.endsWith("potm")
                || extName.endsWith("pptm")
                || extName.endsWith("ppsm")
                || extName.endsWith("xlsm")) {
            // The OOXML suffixes, including the macro-enabled and template forms, share one
            // exporter that receives the code.
            writer = new OoxmlZipExporter(extension);
        } else if (extName.endsWith("csv")) { //CSV
            // CsvSheetFormat serves as both reader and writer, and here it is built on the target
            // File.
            writer = new CsvSheetFormat(new File(path));
        } else if (extName.endsWith("pdf")) {
            // A pdf target returns null, the same result as any unmatched suffix.
            writer = null;
        } else if (extName.endsWith("dbf")) {
            return new DbfExporter();
        } else if (extName.endsWith("ofd")) {
            // This is the only branch that uses isWriterType. Both this branch and dbf return at
            // once instead of falling through to the shared return.
            return new ThreadedConverter(extension, isWriterType);
        }

        return writer;
    }

}
