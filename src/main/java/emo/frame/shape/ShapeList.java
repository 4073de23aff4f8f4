package emo.frame.shape;

import java.io.File;
import java.io.IOException;

import app.chart.ChartObject;
import app.convert.RandomAccessStream;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.commonkit.BitFlags;
import emo.fc.biff.ConverterImpl;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.document.CompoundDocumentWriter;
import emo.fc.document.WriterContext;
import emo.main.MainControl;
import text.chars.ScaleFactors;

/**
 * The embedded objects of a document being written as a Word binary (.doc) or RTF file. Each
 * object is an OLE storage named "_" + its id - the number the object's run names (the
 * picture location DocWriter keeps as objectRef) - holding "\1Ole" (no link, no moniker), the
 * class's "\1CompObj" and the object's data: a workbook for embedded sheets and charts (written by
 * the .xls writer), an OLE 1 package ("\1Ole10Native") for a media file, or the copied storages
 * of an object's own compound file. For a .doc the storage goes into the document's ObjectPool
 * storage; without a pool (RTF, kind 7) it is saved as a compound file of its own, whose path
 * getFileName gives for the RTF \objdata.
 */
public class ShapeList {

    /** Class id of an OLE 1 package object (the Packager), in its stored byte order. */
    private static final byte[] PACKAGE_CLASS_ID = {0x0C, 0x00, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00,
            (byte) 0xC0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46};

    private final CompoundDocumentWriter builder = new CompoundDocumentWriter();
    /** How many object ids were handed out; ids run from 1. */
    private int count;
    /** The id of the last storage built. */
    private int lastId;
    /** The compound file the last storage built without a pool was saved to. */
    private String fileName;

    /**
     * The storage name of an object: with next set a new id is taken ("_" + id), otherwise the
     * name of the last id handed out.
     */
    public String readText(int kind, boolean next) {
        if (next) {
            count++;
        }
        return "_" + count;
    }

    /** How many object ids were handed out, which is the last id. */
    public int count() {
        return count;
    }

    /** The id of the last storage built. */
    public int getLastId() {
        return lastId;
    }

    /** The compound file the last storage built without a pool was saved to (null if none). */
    public String getFileName() {
        return fileName;
    }

    /** An embedded chart: a workbook holding the chart (Excel.Chart.8 for the field). */
    public void addChart(ChartObject chart, ShapeObject shape, WriterContext pool, int kind) {
        fileName = null;
        if (chart == null) {
            return;
        }
        ConverterImpl converter = new ConverterImpl();
        try {
            converter.embedded = true;
            WriterContext storage = converter.writeChart(chart, shape);
            if (storage != null) {
                finish(storage, pool);
            }
        } catch (IOException e) {
            FcShapeLayout.logException(e);
        } finally {
            converter.dispose();
        }
    }

    /** An embedded table or chart object: its workbook (Excel.Sheet.8 for the field). */
    public void addData(ShapeEditor data, WriterContext pool, int kind) {
        fileName = null;
        if (data == null) {
            return;
        }
        ConverterImpl converter = new ConverterImpl();
        try {
            converter.embedded = true;
            WriterContext storage = builder.createEntry("", 1, null, -1, 0);
            WriterContext workbook = converter.writeOleObject(data, storage, builder);
            if (workbook != null) {
                storage.addChild(workbook);
                finish(storage, pool);
            }
        } catch (IOException e) {
            FcShapeLayout.logException(e);
        } finally {
            converter.dispose();
        }
    }

    /**
     * A media file as an OLE 1 package: "\1Ole10Native" holds the stream size, then the package
     * (type 2, the label and the source path, the type 3 header, the path again, the data size and
     * the file's bytes). A linked package (link) keeps the path and no data.
     */
    public void addMedia(WriterContext pool, String path, int kind, boolean link) {
        fileName = null;
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!link && !file.isFile()) {
            return;
        }
        try {
            byte[] name = path.getBytes("ISO-8859-1");
            byte[] label = file.getName().getBytes("ISO-8859-1");
            byte[] content = link ? new byte[0] : java.nio.file.Files.readAllBytes(file.toPath());
            RandomAccessStream data = BitFlags.openStream(BitFlags.getTempPath(".ole10Native"), "rw",
                    MainControl.isWeb);
            data.writeIntLE(0);
            data.writeShortLE(2);
            data.write(label);
            data.writeByte(0);
            data.write(name);
            data.writeByte(0);
            data.writeIntLE(0x00030000);
            data.writeIntLE(name.length + 1);
            data.write(name);
            data.writeByte(0);
            data.writeIntLE(content.length);
            data.write(content);
            data.writeIntAt(0, data.getLength() - 4);
            WriterContext storage = builder.createEntry("", 1, null, -1, 0);
            storage.getData().setClassId(PACKAGE_CLASS_ID);
            storage.addChild(builder.createEntry("\u0001Ole10Native", 2, data, -1, 0));
            finish(storage, pool, false);
        } catch (IOException e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * An object whose own compound file is at path (an OLE object's file, a linked document or
     * presentation written to a file): its streams and storages copied under a storage of the next
     * id, which the caller adds to the pool. Null when path names no readable compound file.
     */
    public WriterContext createObject(int kind, String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        CompoundDocumentReader reader = new CompoundDocumentReader();
        try {
            reader.load(new File(path), MainControl.isWeb);
            if (reader.directoryTree == null) {
                return null;
            }
            WriterContext storage = builder.copyEntry(reader.directoryTree, reader, false);
            storage.getData().setName(readText(kind, true));
            lastId = count;
            return storage;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            return null;
        } finally {
            reader.close();
        }
    }

    private void finish(WriterContext storage, WriterContext pool) throws IOException {
        finish(storage, pool, true);
    }

    /**
     * Names the storage with the next id, adds "\1Ole" (and, for a workbook, the worksheet's
     * "\1CompObj"), then puts it into the pool or, without one, saves it as a compound file.
     */
    private void finish(WriterContext storage, WriterContext pool, boolean workbook) throws IOException {
        storage.getData().setName(readText(0, true));
        lastId = count;
        storage.insertChild(builder.createEntry("\u0001Ole", 2, bytesStream(ScaleFactors.COMP_OBJ_HEADER), -1, 0), 0);
        if (workbook) {
            storage.insertChild(builder.createEntry("\u0001CompObj", 2, bytesStream(ScaleFactors.COMP_OBJ_DATA), -1, 0), 1);
        }
        if (pool != null) {
            pool.addChild(storage);
            return;
        }
        storage.getData().setName("Root Entry");
        String path = BitFlags.getTempPath(".ole");
        if (builder.save(storage, new File(path), MainControl.isWeb, false)) {
            fileName = path;
        }
    }

    private static RandomAccessStream bytesStream(byte[] bytes) throws IOException {
        RandomAccessStream stream = BitFlags.openStream(BitFlags.getTempPath(""), "rw", bytes.length,
                MainControl.isWeb);
        stream.write(bytes);
        return stream;
    }
}
