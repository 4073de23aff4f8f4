package app.autosave;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.simpletext.model.ComposeElement;
import emo.system.link.ClipItem;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class RealTimeSaver implements Runnable {
    private static int fileVersion = 1;

    private static File backupDir;
    private static Vector<Integer> sheetIds = new Vector<>();
    private static Vector<Long> sheetOffsets = new Vector<>();

    // 实时保存文件夹路径
    public static String realTimeSaveDir = RealTimeSaver.tempDir + File.separatorChar + "RealTimeSave";

    private static final Object lock2 = new Object();
    /**
     * 宏文档的后缀名
     */
    private static final String[] macroExtensions = new String[]{
            "docm", "dotm", "xlsm", "xltm", "pptm", "potm", "ppsm", "xml"};
    // 文本文件名后缀
    public static final String[] textExtensions = {"txt", "csv", "dbf"};

    private emo.doors.DoorsSheet sheet;
    private emo.doors.DoorsWorkbook document;
    private boolean checkedOnce;

    private BinderFile stream;

    transient Hashtable<Integer, emo.doors.LongObjectMap> sheetCache = new Hashtable<>();
    transient boolean active;

    private String baseName;
    private String fileName;
    private boolean compressed;
    private boolean encrypted;
    private boolean hasFlagB;
    private boolean exportMode;

    private int index;

    private byte[] data;
    private int headerSize;
    private int[] columnIds;

    private long checkpoint;
    private long duration;
    private long elapsed;

    long elapsedTime;
    private long lastPos;
    private long lastWriteTime;

    private File backupFile2;
    public boolean autoFlag;

    private boolean hasQ0;

    private static ClipItem createClipItem(emo.doors.DoorsWorkbook wb, int sheetId, app.editor.ShapeObject[] shapes) {
        ClipItem clip = emo.system.link.ClipboardHelper.newItem();
        int sheetCount = shapes.length;
        int[][][] roots = new int[1][][];
        int[][] data = new int[sheetCount][7];
        java.util.List<doc.model.api.DocumentMetadata> texts = new ArrayList<>();
        int pos = 0;
        emo.doors.DoorsSheet sheet = wb.getDoorsSheet(sheetId), auxSheet = sheet.getAuxSheet();
        for (int i = 0; i < sheetCount; i++) {
            // Each shape is copied into the clip's data binder. The returned position goes into
            // the shape's root entry and becomes the copied shape's column number.
            pos = emo.doors.AttrUtil.copyObject(auxSheet, 49, shapes[i].getColumnNumber(), clip.getDataBinder(), 49, -1, 268435456);
            int[] obj = new int[]{1, 1769472, auxSheet.getID(), 49, pos, -1, -1};
            data[i] = obj;
            ((app.editor.ShapeObject) clip.getDataBinder().findSheet(auxSheet.getID()).getCellObject(49, pos)).setColumnNumber(pos);
            // Only children of composite shapes are searched for text editors. Null children are
            // skipped.
            if (shapes[i].isComposite()) {
                app.editor.ShapeObject[] objs = shapes[i].getObjects();
                int objCount = objs.length;
                for (int j = 0; j < objCount; j++) {
                    if (objs[j] != null) {
                        app.editor.ShapeEditor editer = objs[j].getDataByPointer();
                        if (editer instanceof app.editor2.TextObjectEditor) {
                            app.editor2.TextObjectEditor text = (app.editor2.TextObjectEditor) editer;
                            ComposeElement acp = text.getRange();

                            doc.model.api.DocumentMetadata r = (doc.model.api.DocumentMetadata) text.getEWord().getDocument().copy(clip.getDataBinder(), acp);
                            texts.add(r);
                        }
                    }
                }
            }
        }
        roots[0] = data;
        clip.setRoots(roots);
        int textCnt = texts.size();
        // Text-object nodes are set only when at least one text range was copied.
        if (textCnt > 0) {
            app.content.ContentHolder[] nodes = new app.content.ContentHolder[textCnt];
            for (int i = 0; i < textCnt; i++) {
                nodes[i] = (app.content.ContentHolder) texts.get(i);
            }
            clip.setTextObjectNodes(nodes);
        }

        return clip;
    }

    private int getFlags() {
        int status = 0;
        // Bit 0 is hasFlagB and bit 1 is protection, so both set gives 3.
        status = this.hasFlagB ? status | 1 : status;
        status = isProtected(this.document) ? status | 2 : status;
        return status;
    }

    /**
     * 将 srcFile 中指定范围的内容复制到 dstFile 的指定位置
     */
    private boolean copyFileRange(File srcFile, long srcPos, long srcSize, File dstFile, long newDstPos) {
        try {
            BinderFile srcIO = new BinderFile(srcFile, "r");
            FileChannel srcChannel = srcIO.getRandomAccessFile().getChannel();
            BinderFile toIO = new BinderFile(dstFile, "rw");
            FileChannel toChannel = toIO.getRandomAccessFile().getChannel();
            // The destination is positioned at newDstPos before the transfer, so the range lands
            // there and not at offset 0.
            toIO.seek(newDstPos);
            srcChannel.transferTo(srcPos, srcSize, toChannel);
            // Content and metadata are forced to storage before success is reported. Any exception
            // yields false.
            toChannel.force(true);
            srcIO.close();
            toIO.close();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 复制文件到临时目录，并在副本中写入随机值
     */
    public static void saveToRealTime(emo.doors.DoorsWorkbook document, File fromFile) {
        if (!emo.doors.info.SheetOptions.isWrapText()) {
            return;
        }
        String tempPath = emo.doors.info.SheetOptions.getTempPath();
        File tempDir = new File(tempPath);
        String toPath = tempPath + File.separator + fromFile.getName();
        File toFile = new File(toPath);
        // Saving stops with a dialog only when the temp directory is missing and cannot be
        // created.
        if (!tempDir.isDirectory() && !tempDir.mkdirs()) {
            app.util.AwManager.showTitledDialog("w10727", toPath, "");
            return;
        }
        // The whole file is copied: offset 0, and size -1 means everything.
        writeData(fromFile, toFile, 0, -1L);
        int error = emo.commonkit.CommonFiles.getFileStatus(toFile);
        if (error == 2) {
            try {
                BinderFile stream = new BinderFile(toFile, "rw");

                stream.seek(DocHeader.getHeaderOffset());

                // The position is the offset read at the header offset plus 92 + 19 - 2, which is
                // 109 bytes. A random long is written there in the copy only, never in fromFile.
                stream.seek(stream.readOffset() + 92 + 19 - 2);

                stream.putLong(nextRandomLong());

                stream.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns true when the copy finished and false on a null argument or an I/O error.
     */
    public static boolean writeData(Object from, File toFile, int startPos, long size) {
        boolean error = false;
        error = writeToFile(from, toFile, startPos, size, error);
        return error;
    }

    private long[] getWorkbookTypes() {
        if (this.document.getDocumentInfo() != null && this.document.getDocumentInfo().isSSWorkBook()) {
            return new long[]{3L};
        }
        return null;
    }

    public static void writeDocument2(BinderFile stream, emo.doors.DoorsWorkbook document) throws IOException {
        int sheetType = fileVersion;
        // fileVersion is static and is held at 2 only while this document is written. The previous
        // value is saved here and restored in the finally block, even when writing throws.
        RealTimeSaver.fileVersion = 2;
        try {
            stream.attach(document);
            stream.writeLong(27021597764231177L);

            stream.writeInt(2);

            long p1 = stream.getPosition();

            // Two long slots are reserved with -1 and filled in at the end, once the section
            // lengths are known. Their count must match the two writeLong calls after
            // setPosition(p1).
            for (int i = 0; i < 2; i++) { // 几个tag信息
                stream.writeLong(-1L);
            }

            SpreadsheetBook book = document.getDocumentInfo();

            int[] ids = null;

            if (book != null) {
                // Unused data is cleared before the ids are collected, so the id list reflects the
                // book after cleanup.
                book.clearUnusedData();
                Vector<Worksheet> sheets = book.getSheetVector();
                Vector<Worksheet> sheets2 = book.getFTSheetVector();
                Vector<Worksheet> sheets3 = book.getTableSheetVector();
                // A null sheet vector counts as zero sheets. Ids are listed in the order normal,
                // FT, then table sheets. Cells are written further down in the order normal,
                // table, then FT.
                int c1 = sheets == null ? 0 : sheets.size();
                int c2 = sheets2 == null ? 0 : sheets2.size();
                int c3 = sheets3 == null ? 0 : sheets3.size();
                ids = new int[c1 + c2 + c3];

                int collectionIdx = 0;
                for (int i = 0; i < c1; i++) {
                    Worksheet sheet = sheets.get(i);

                    ids[collectionIdx++] = sheet.getID();
                }
                for (int i = 0; i < c2; i++) {
                    Worksheet sheet = sheets2.get(i);
                    ids[collectionIdx++] = sheet.getID();
                }
                for (int i = 0; i < c3; i++) {
                    Worksheet sheet = sheets3.get(i);
                    ids[collectionIdx++] = sheet.getID();
                }
            } else {
                ids = new int[]{};
            }

            int idCount = ids.length;

            stream.writeInt(idCount);

            for (int i = 0; i < idCount; i++) {
                stream.writeInt(ids[i]);
            }

            long pos = stream.getPosition();

            DoorsSheet sheet = null;

            ids = document.getSheetIDs();

            int id1 = office.formats.FormatTables.rangeTable[20][0];
            int id2 = office.formats.FormatTables.rangeTable[6][0];
            int idCount2 = ids.length;
            // The sheets with ids id1 and id2 are skipped here. id1 is written after sheet 600002
            // if it exists, and id2 is not written by this method.
            for (int i = 0; i < idCount2; i++) {
                if (ids[i] == id1 || ids[i] == id2) {
                    continue;
                }
                writeSheet(stream, document.getDoorsSheet(ids[i]));
            }

            if (book != null) {

                Vector<Worksheet> sheets = book.getSheetVector();
                if (sheets != null) {
                    int s1 = sheets.size();
                    for (int i = 0; i < s1; i++) {
                        Worksheet sheet2 = sheets.get(i);
                        if (sheet2 == null) {
                            continue;
                        }
                        writeSheetCells(stream, sheet2);
                    }
                }
                Vector<Worksheet> sheets2 = book.getTableSheetVector();
                if (sheets2 != null) {
                    int s1 = sheets2.size();
                    for (int i = 0; i < s1; i++) {
                        Worksheet sheet2 = sheets2.get(i);
                        if (sheet2 == null) {
                            continue;
                        }
                        writeSheetCells(stream, sheet2);
                    }
                }
                Vector<Worksheet> sheets3 = book.getFTSheetVector();
                if (sheets3 != null) {
                    int s1 = sheets3.size();
                    for (int i = 0; i < s1; i++) {
                        Worksheet sheet2 = sheets3.get(i);
                        if (sheet2 == null) {
                            continue;
                        }
                        writeSheetCells(stream, sheet2);
                    }
                }
            }

            long pos2 = stream.getPosition();
            writeSheet(stream, document.getDoorsSheet(600002));

            ids = document.getSheetIDs();
            for (int i = 0, l = ids.length; i < l; i++) {
                if (ids[i] == id1) {
                    sheet = document.getDoorsSheet(ids[i]);
                    break;
                }
            }

            // 辅助表存在时再写入。
            if (sheet != null) {
                writeSheet(stream, sheet);
                emo.doors.file.FileConstants.reset();
            }

            long p2 = stream.getPosition();

            // The tag slots are backpatched relative to pos, the offset just after the id list.
            // The first is the length up to the start of sheet 600002, the second the length up to
            // the end of everything written.
            stream.setPosition(p1);

            //tag
            stream.writeLong(pos2 - pos);
            stream.writeLong(p2 - pos);

            // The stream is moved back to the end so later writes follow the written data and do
            // not overwrite the tags.
            stream.setPosition(p2);
        } finally {
            RealTimeSaver.fileVersion = sheetType;
        }
    }

    /**
     * 将文件或字节数组的内容复制至指定文件
     */
    private static boolean writeToFile(Object fromObject, File toFile, int startPos, long size, boolean error) {
        if (fromObject == null || toFile == null) {
            return false;
        }
        BinderFile toIO = null;
        FileChannel fromChannel = null;
        try {
            File toPath = toFile.getParentFile();
            if (!toPath.exists()) {
                toPath.mkdirs();
            }
            toIO = new BinderFile(toFile, "rw");
            FileChannel toChannel = toIO.getRandomAccessFile().getChannel();
            long sizeTmp = size;
            if (fromObject instanceof File) {
                fromChannel = new BinderFile((File) fromObject, "r").getRandomAccessFile().getChannel();
                // A size within 0 and the source length is used as given. Anything else copies the
                // whole source, so size 500 on a 300-byte file copies 300 bytes.
                sizeTmp = size >= 0 && size <= fromChannel.size() ? size : fromChannel.size();
                fromChannel.transferTo(startPos, sizeTmp, toChannel);
            } else if (fromObject instanceof byte[]) {
                ByteBuffer bbuf = ByteBuffer.wrap((byte[]) fromObject);
                sizeTmp = size >= 0 && size <= bbuf.capacity() ? size : bbuf.capacity();

                bbuf.position(startPos);
                // The limit is startPos plus the clamped size. With startPos 0 and size -1 on a
                // 100-byte array, 100 bytes are written and the file is truncated to 100.
                bbuf.limit((int) sizeTmp + startPos);

                toChannel.write(bbuf);
            }

            // The destination is truncated only when a whole-source copy is requested. This cuts
            // off old bytes beyond the new length. With an explicit size, bytes after the written
            // range are kept.
            if (size < 0) {
                toChannel.truncate(sizeTmp);
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fromChannel != null) {
                    fromChannel.close();
                }
                if (toIO != null) {
                    toIO.close();
                }
            } catch (IOException ex) {

            }
        }
        return true;
    }

    /**
     * 判断是否是{@code extensions}中的一个后缀名
     */
    private boolean hasExtension(String[] extensions, String fileName) {
        // A name without a dot is compared whole. The comparison ignores case.
        int sep = fileName.lastIndexOf('.');
        if (sep >= 0) {
            fileName = fileName.substring(sep + 1);
        }
        for (int i = extensions.length - 1; i >= 0; i--) {
            if (extensions[i].equalsIgnoreCase(fileName)) {
                return true;
            }
        }
        return false;
    }

    private static void writeSheet(BinderFile stream, DoorsSheet sheet) throws IOException {
        writeSheetRows(stream, sheet, -1);
    }

    private void checkEIOConvert(emo.doors.DoorsWorkbook document, boolean b) {
        if (!b && document != emo.doors.DoorsRegistry.getMainWorkbook() && MainControl.forEIOConvert) {

        }
    }

    /**
     * 将{@code toFile}中{@code toPos}之后的内容追加至{@code source}末尾，再用{@code source}的全部内容覆盖{@code toFile}
     */
    private boolean appendAndTruncate(File source, File toFile, long toPos) {
        try {
            BinderFile fromIO = new BinderFile(source, "rw");
            FileChannel fromChannel = fromIO.getRandomAccessFile().getChannel();

            fromIO.seek(source.length());
            BinderFile toIO = new BinderFile(toFile, "rw");
            FileChannel toChannel = toIO.getRandomAccessFile().getChannel();

            // Bytes of toFile past toPos are appended to the end of source. If toFile is 1000
            // bytes, toPos is 600 and source is 400 bytes, both files end at 800 bytes.
            if (toFile.length() > toPos) {
                toChannel.transferTo(toPos, toFile.length() - toPos, fromChannel);
            }
            // source is forced to disk before toFile is truncated, so the combined data is stored
            // before the original content is cleared.
            fromChannel.force(true);
            toChannel.truncate(0);
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
            toChannel.force(true);
            fromIO.close();
            toIO.close();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    private static void writeSheetRows(BinderFile stream, DoorsSheet sheet, int targetId) throws IOException {
        if (sheet == null) {
            return;
        }

        int row = sheet.getMaxDataRow();

        if (targetId == -1) {
            targetId = sheet.getID();
        }

        // sheetIds and sheetOffsets are static and parallel. Each written sheet adds one id
        // together with the stream offset of its header record, and entries from earlier calls are
        // kept.
        sheetIds.add(targetId);
        sheetOffsets.add(stream.getPosition());

        ObjectRecord data = new ObjectRecord();
        // The header record uses -1 << 16 (-65536) for both row and column and carries the maximum
        // data row.
        data.set(targetId, -1 << 16, -1 << 16, emo.commonkit.ColorUtil.valueOf(row));
        stream.writeRecord(data, (byte) 3);

        // Rows go from 0 up to the max data row inclusive, and columns from getRowDataLength down
        // to 0. Null cells produce no record.
        for (int i = 0; i <= row; i++) {
            int col = sheet.getRowDataLength(i);

            while (col >= 0) {
                Object obj = sheet.getCellObjectForFC(i, col);
                if (obj != null) {
                    data.set(targetId, i, col, obj);
                    stream.writeRecord(data, (byte) 3);
                }
                col--;
            }
        }

        stream.flush();
    }

    /**
     * 删除关联的导入备份文件
     */
    private void deleteImportFiles(String fileName) {
        // With no name and no document there is nothing to match. A null name falls back to the
        // document's file extension.
        if (fileName == null && document == null) {
            return;
        }
        if (fileName == null) {
            fileName = document.getFileExtension();
        }
        int i = 0;
        // Files are probed as name0.imp, name1.imp and so on. The loop stops at the first file
        // that is missing or empty, since length() is 0 for both.
        while (true) {
            File importFile = new File(realTimeSaveDir + File.separatorChar + fileName + i + ".imp");
            if (importFile.length() <= 0) {
                break;
            }
            importFile.delete();
            i++;
        }

    }

}
