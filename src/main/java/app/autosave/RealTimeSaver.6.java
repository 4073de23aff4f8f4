package app.autosave;

import app.editor.ShapeObject;
import app.util.AwManager;
import app.util.ErrorLogger;
import app.util.NameUtil;
import emo.commonkit.CommonFiles;
import emo.commonkit.UndoHelper;
import emo.commonkit.font.FontUtil;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.LongObjectMap;
import emo.doors.file.FileConstants;
import emo.doors.info.DoorsInfoAccessor;
import emo.doors.info.SheetOptions;
import emo.interfaces.ss.SpreadsheetBook;
import emo.system.link.ClipboardHelper;
import emo.system.link.ClipItem;
import office.formats.FormatTables;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class RealTimeSaver implements Runnable
{
    private static int fileVersion = 1;
    private static File workFile;
    public static DoorsWorkbook currentBook;
    private static Random random;
    private static Vector<Integer> sheetIds = new Vector<Integer>();
    private static Vector<Long> sheetOffsets = new Vector<Long>();
    public static String realTimeSaveDir = RealTimeSaver.tempDir + File.separatorChar + "RealTimeSave";
    // 表示缓存中的空值
    private static final Object NULL_VALUE = new Object();
    private static final int[] extraUnitCodes = {600002, 600011};
    private static final String[] macroExtensions = {"docm", "dotm", "xlsm", "xltm", "pptm", "potm", "ppsm", "xml"};

    private boolean saving = false;
    private boolean realTimeEnabled = true;
    private boolean cancelled;
    private boolean dirty;
    private boolean closing;
    transient boolean active;

    private long fileSize;
    private long timestamp;

    transient Hashtable<Integer, LongObjectMap> sheetCache = new Hashtable<Integer, LongObjectMap>();
    private boolean flushed;

    private BinderFile stream;

    private Object lock;

    private String docName;

    private DocHeader state;
    private String savedPath;
    long dataEnd;
    private long auxSheetsEnd;
    long blockLength;
    private long documentPos;
    private String[] lastParts;
    private long extraPos;
    private long sheetIdsPos;
    private boolean pending;
    private long eioOffset;
    private long lastTime;
    private int[] sheetCodes;
    private int[] sheetFlags;
    private String title;
    private byte[] buffer;
    private String path;
    private long[] indexOffsets;
    long savedDataEnd;
    long savedBlockLength;
    private boolean compressed;
    private int count;
    private File sourceFile;
    private File targetFile;
    transient Vector<Integer> dirtyIds = new Vector<Integer>();
    private int mode = 0;
    private long startTime;
    private DoorsWorkbook document;


    /**
     * Writes the whole file in a fixed order: header, sheets, auxiliary sheets, sheet data, extra
     * units, document part, sheet ids, then the file header with the split offsets. Returns false
     * if a full save is needed or on any exception.
     */
    private boolean saveDocument(BinderFile stream, DoorsWorkbook book, boolean local, int autoSave)
    {
        if(document==null)
        {
            document = book;
        }
        if (autoSave != 1)
        {
            long begin = System.currentTimeMillis();
            boolean busy = isBusy();
            // 最多等待5秒
            while (busy && System.currentTimeMillis() - begin <= 5000)
                ;
            // The flag is set only when autoSave is not 1, but the finally block always clears it.
            setCompatFlag(true);
        }
        else
        {
            if (!NameUtil.check(book.getOriginalName(), 1))
                timestamp = sourceFile.lastModified();
        }
        // Taken before saving is cleared. When cancelled or dirty, the version override and the
        // beginSave/endSave pair are both skipped.
        boolean needClear = cancelled || dirty;
        boolean wasSaving = saving;
        // Cleared for the duration of the write. The finally block restores the earlier value.
        saving = false;
        applyCellUnits(book, local);
        book.setModified(false);
        if (!local && UndoHelper.getUndoLevel() == 1 && SheetOptions.isFreezeEnabled() && book.getDocumentInfo() != null)
        {
            book.getDocumentInfo().recalculateWholeBook(book.getDocumentInfo());
        }
        if (this.mode != 0 && cancelled)
        {
            if (book.getSheetIndex(1) != 0)
                DoorsRegistry.compact(book);
        }

        FileConstants.reset();

        // The static fileVersion is changed only for this save: autoSave 1 writes version 2 and
        // autoSave 2 writes version 1. The finally block puts v back.
        int v = fileVersion;
        if(!needClear)
        {
            FileConstants.beginSave();
            if(autoSave==1)
            {
                fileVersion = 2;
            }
            else if(autoSave==2)
            {
                fileVersion = 1;
            }

        }

        DoorsRegistry.prepare(book);

        checkEIOConvert(book, local);
        // Start from the offsets kept from the first save. They are overwritten only when the
        // write reaches the sheet id block.
        dataEnd = savedDataEnd;
        blockLength = savedBlockLength;

        String preserve = DoorsInfoAccessor.getRemark(book);
        String[] oldParts = null;
        try
        {
            writeSheetNames(book, null);
            if (local)//修改doors里面的值
                book.setDoorsUnit(600001, 1, 18, Boolean.FALSE);


            // 写文件文档部分
            stream.setWorkbook(book);
            stream.setBaseOffset(0L);
            currentBook = book;

            if (state == null)
            {
                state = new DocHeader();
            }
            state.setVersion(fileVersion);
            state.write(stream);



            stream.flush();
            // Position just after the DocHeader. Both writeHeaderSheet and writeFileHeader use it.
            long startPos = stream.getPosition();
            writeHeaderSheet(book, stream, startPos, null, null, true);


            // 写文件数据
            stream.flush();
            long sheetsPos = stream.getPosition();
            // These lists are static and shared by every instance, so they are emptied before each
            // sheet pass.
            sheetIds.clear();
            sheetOffsets.clear();

            writeSheets(book, stream);

            // The compressed sheet is written once, with its aux sheet first, and then the flag is
            // reset.
            if (compressed)
            {
                DoorsSheet compressSheet = book.getDoorsSheet(FormatTables.rangeTable[22][0]);
                writeSheet(stream, compressSheet.getAuxSheet());
                writeSheet(stream, compressSheet);
                compressed = false;
            }

            stream.flush();
            SpreadsheetBook sb = book.getDocumentInfo();
            if (sb != null)
            {
                writeAuxSheets(stream, sb.getFTSheetVector());
                writeAuxSheets(stream, sb.getTableSheetVector());
            }
            stream.flush();
            auxSheetsEnd = stream.getPosition();
            if (sb != null)
            {
                writeAuxSheets(stream, sb.getSheetVector());
            }

            stream.flush();

            // 写入数据区
            writeSheetData(book, stream);
            stream.flush();


            // Only non-local cancelled saves that have not yet flushed compare the temp parts with
            // the previous save, name by name. A different length counts as changed.
            if (!local && !flushed && cancelled)
            {
                oldParts = FileConstants.getTempParts();
                long maxTempSize = 0;
                String largestPart = null;
                int passLength = oldParts==null?0:oldParts.length;
                boolean sameParts = passLength ==(lastParts==null?0:lastParts.length); //判断是否相等
                for(int jsx=0; jsx < passLength; jsx++)
                {
                    if(sameParts)
                    {
                        String partName = oldParts[jsx];
                        if (!partName.equals(lastParts[jsx]))
                        {
                            sameParts = false;
                        }
                    }
                    File partFile = CommonFiles.getFile(oldParts[jsx]);
                    long partSize = partFile.length();
                    if (partSize > maxTempSize)
                    {
                        largestPart = oldParts[jsx];
                        maxTempSize = partSize;
                    }
                }

                // If the temp part list changed since the last save and needsFullSave agrees,
                // flushed is set so later saves skip this check. The finally block still stores
                // oldParts in lastParts.
                if (passLength > 0 && !sameParts && needsFullSave(oldParts))
                {
                    flushed = true;
                    return false;
                }

            }


            FontUtil.collect(book);
            DoorsRegistry.prepare(book);
            releaseSharedAttrs(book);
            FileConstants.release(book);
            int cnt = extraUnitCodes.length;
            for(int ix=0; ix<cnt; ix++)
            {
                int code = extraUnitCodes[ix];
                DoorsSheet sheet = book.getDoorsSheet(code);
                if (sheet != null)
                    writeSheet(stream, sheet);
            }


            int unitId = FormatTables.rangeTable[20][0];
            DoorsSheet unitSheet = book.getDoorsSheet(unitId);
            if (unitSheet != null)
                unitSheet.dispose();
            stream.flush();
            FileConstants.reset();
            this.eioOffset = stream.getPosition();
            stream.flush();
            this.documentPos = stream.getPosition();



            writeDocumentFile(book, stream);
            stream.flush();
            this.sheetIdsPos = stream.getPosition();
            this.saveSheetIds(book, stream);
            stream.flush();
            this.dataEnd = stream.getPosition();
            // This is the length from the sheet id block to the end. For example, sheetIdsPos 1000
            // and dataEnd 1240 give 240.
            this.blockLength = this.dataEnd - this.sheetIdsPos;

            // These are the section starts in write order. Index 1 is the boundary between
            // FT/table aux sheets and the general sheet vector.
            long[] splitPositions= new long[5];
            splitPositions[0] = sheetsPos;
            splitPositions[1] = auxSheetsEnd;
            splitPositions[2] = eioOffset;
            splitPositions[3] = documentPos;
            splitPositions[4] = sheetIdsPos;

            writeFileHeader(stream, book, startPos, splitPositions,
                                 indexOffsets);

            return true;
        }
        catch (IOException e)
        {
            ErrorLogger.writeException(e);
            if (cancelled)
            {
                AwManager
                    .showTitledDialog("w10727",
                                      docName,
                                      "");
            }
            return false;
        }
        catch (Exception e)
        {
            ErrorLogger.writeException(e);
            return false;
        }
        finally
        {
            setCompatFlag(false);
            if(!needClear)
            {
                FileConstants.endSave();
                fileVersion = v;
            }
            // autoSave 1 and 2 restore the remark read before writing, so the save does not change
            // it.
            if (autoSave != 0)
                DoorsInfoAccessor.setRemark(book, preserve);
            saving = wasSaving;
            this.lastParts = oldParts;
            // savedDataEnd is set only once, while still zero. Every later save starts from the
            // first save's end.
            if (savedDataEnd == 0)
                savedDataEnd = dataEnd;
        }
    }



    /**
     * Writes the clip item to a temp file marked delete-on-exit. Clipboard state is 1 while it
     * builds and 0 afterwards. Returns null if the file was not created.
     */
    public static String exportClipToFile(DoorsWorkbook book, int index,
            ShapeObject[] shapes)
    {
        String fileName = CommonFiles.createTempName(".tmp");

        File file = new File(fileName);
        ClipboardHelper.setState(1);

        ClipItem item = createClipItem(book, index, shapes);
        ClipboardHelper.setItem(item);

        try
        {
            BinderFile binder = new BinderFile(file, "rw");
            writeDocument(binder, item.getDataBinder());
            if (item.getDataBinder() != null)
            {
                item.getDataBinder().dispose();
            }
            item.dispose();
            file.deleteOnExit();
            binder.close();
        }
        catch (IOException e)
        {
            ErrorLogger.writeException(e);
        }

        ClipboardHelper.setState(0);
        if (!file.exists())
        {
            fileName = null;
        }

        return fileName;
    }

    /**
     * Writes the cached values of each dirty sheet as record type 3, then empties all caches. With
     * no document or stream the caches are only discarded. After an IOException the stream is
     * closed and the caches are still cleared.
     */
    public void saveChanges()
    {
        active = false;
        if (document == null || stream == null)
        {
            for(LongObjectMap cache: sheetCache.values())
            {
                cache.clear();
            }

        }
        else
        {
            try
            {
                boolean previous = DoorsRegistry.writing;
                FileConstants.reset();
                int sheetSize = dirtyIds.size();
                ObjectRecord objectRecord = new ObjectRecord();
                for (int i = 0; i < sheetSize; i++)
                {
                    int sheetIndex = dirtyIds.get(i);
                    LongObjectMap map = sheetCache.get(sheetIndex);
                    Integer sheetIndexInteger=sheetIndex;
                    DoorsSheet sheet = document.getDoorsSheet(sheetIndexInteger);
                    if (sheet != null)
                    {
                        long[] keys = map.keys();
                        // Each key packs c in its high 32 bits and t in its low 32 bits. Sorting
                        // the signed longs writes records in increasing (c, t) order. For example,
                        // key 0x0000000200000005 gives c=2 and t=5.
                        Arrays.sort(keys); // 按照key递增顺序排序
                        for (long key : keys)
                        {
                            Object obj = map.get(key);
                            // NULL_VALUE stands for a cached null and is written as null.
                            if (obj == NULL_VALUE)
                                obj = null;
                            // writing is set for each record and restored to its earlier value
                            // after each write.
                            DoorsRegistry.writing = true;
                            boolean needAdjust =  obj instanceof DoorsAttribute;
                            if (needAdjust)
                                ((DoorsAttribute) obj).adjustBeforeSave(sheet,
                                                                        (int) (key >> 32),
                                                                        (int) key);
                            int c = (int) (key >> 32);
                            int t = (int) (key);
                            objectRecord.set(sheetIndex, c, t, obj);
                            // saving is false only around writeRecord. After the first record it
                            // stays true.
                            saving = false;
                            stream.writeRecord(objectRecord, ((byte) 3));
                            saving = true;
                            DoorsRegistry.writing = previous;
                            if (needAdjust)
                                ((DoorsAttribute) obj).adjustAfterSave(sheet,
                                                                       c,
                                                                       t);
                        }
                    }
                    // Cleared even when the sheet no longer exists, so stale entries are dropped.
                    map.clear();
                }

                stream.flush();
                DoorsRegistry.writing = previous;
            }
            catch (IOException ioe)
            {
                closeStream();
            }
        }
        sheetCache.clear();
        dirtyIds.clear();
    }

    /**
     * Every exception from save becomes false.
     */
    public boolean trySaveDocument(DoorsWorkbook book) throws IOException
    {
        try {
            boolean result = save(book,false);
            return result;
        } catch (Exception e) {
            return false;
        }
    }

}
