package emo.frame.shape;

import app.convert.RandomAccessStream;
import emo.commonkit.BitFlags;
import emo.commonobj.IntList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The drawing state of one document while its shapes are written in the binary formats: the
 * shape ids (spids) given to objects and layer columns, the id range and shape count of each
 * drawing (one per slide, or per page group of a text document), the pictures (blips) written so
 * far and the cache that lets a picture used twice be stored once, the sounds of a presentation,
 * and the data store of a text document's shapes.
 * <p>
 * Each drawing takes its own block of ids: its root shape is base + 1024 (getBaseShapeId gives
 * the base), and beginSlide moves the base past the ids the previous drawing used.
 */
public class ShapeContext {

    private final HashMap<Integer, Integer> objectShapeIds = new HashMap<Integer, Integer>();
    private final HashMap<Integer, Integer> columnShapeIds = new HashMap<Integer, Integer>();
    /** Finished drawings: {shape count, last id block}. */
    private final ArrayList<int[]> drawings = new ArrayList<int[]>();
    private int objectOffset;
    private int shapeCount;
    private int drawingId = -1;
    /** Running id of a drawing written outside the shape writer (notes, handout masters). */
    private int shapeId;
    /** Shapes of the drawings written outside the shape writer, for the drawing group totals. */
    private int addedShapes;

    private final ArrayList<byte[]> pictureHeaders = new ArrayList<byte[]>();
    private int blipId;
    private final HashMap<String, Object[]> cachedPictures = new HashMap<String, Object[]>();
    private final ArrayList<Object> pendingData = new ArrayList<Object>();
    private int currentIndex = -1;

    private final ArrayList<int[]> builtinSounds = new ArrayList<int[]>();
    private final ArrayList<String> soundFiles = new ArrayList<String>();
    private final HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
    private int soundCount;
    private int soundDataCount;
    /** Where the object list holds the persist ids of the embedded objects' storages, in their order. */
    private final IntList embeddedRefs = new IntList();
    private RandomAccessStream stream;
    private RandomAccessStream soundDataStream;

    private ShapeDataStore dataStore;
    private boolean forExport;

    // ------------------------------------------------------------------ shape ids

    public void setObjectShapeId(int objectId, int spid) {
        objectShapeIds.put(objectId, spid);
    }

    /** The spid written for the object, or 0 when it was not written. */
    public int mapShapeId(int objectId) {
        Integer spid = objectShapeIds.get(objectId);
        return spid != null ? spid : 0;
    }

    public void setColumnShapeId(int column, int spid) {
        columnShapeIds.put(column, spid);
    }

    /** The spid of the object in a layer column, or 0 (no shape). */
    public int getColumnShapeId(int column) {
        Integer spid = columnShapeIds.get(column);
        return spid != null ? spid : 0;
    }

    public int getObjectOffset() {
        return objectOffset;
    }

    public void setObjectOffset(int offset) {
        this.objectOffset = offset;
    }

    /** The base of the current drawing's ids; its root shape is base + 1024. */
    public int getBaseShapeId() {
        return objectOffset;
    }

    public void setShapeCount(int count) {
        this.shapeCount = count;
    }

    /** The id block the current drawing ends in; the next drawing starts after it. */
    public void setDrawingId(int id) {
        this.drawingId = id;
    }

    /** Closes the drawing written last (if any) and starts the next one after its ids. */
    public void beginSlide() {
        if (drawingId != -1) {
            drawings.add(new int[]{shapeCount, drawingId});
            objectOffset = drawingId;
            drawingId = -1;
            shapeCount = 0;
        }
    }

    public ArrayList<int[]> getDrawings() {
        return drawings;
    }

    public int getShapeId() {
        return shapeId;
    }

    public void setShapeId(int id) {
        this.shapeId = id;
    }

    public void addCount(int count) {
        addedShapes += count;
    }

    public int getAddedShapeCount() {
        return addedShapes;
    }

    // ------------------------------------------------------------------ pictures

    /** The picture (blip store) records so far; a picture's number is its 1-based place here. */
    public ArrayList<byte[]> getPictureHeaders() {
        return pictureHeaders;
    }

    /** The number of pictures stored so far; picture ids count from 1. */
    public int getPictureCount() {
        return pictureHeaders.size();
    }

    public int getBlipId() {
        return blipId;
    }

    public void setBlipId(int id) {
        this.blipId = id;
    }

    /** A picture stored before under key: {header, 1-based record number}, or null. */
    public Object[] getCached(String key) {
        return key != null ? cachedPictures.get(key) : null;
    }

    public void putCached(String key, Object[] entry) {
        if (key != null) {
            cachedPictures.put(key, entry);
        }
    }

    /** Picture data waiting to be written after the shapes. */
    public ArrayList<Object> getPendingData() {
        return pendingData;
    }

    /** The record number of the picture in use (-1 none). */
    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    // ------------------------------------------------------------------ sounds

    public ArrayList<int[]> getBuiltinSounds() {
        return builtinSounds;
    }

    public ArrayList<String> getSoundFiles() {
        return soundFiles;
    }

    /** Sound ids by position in getSoundFiles. */
    public HashMap<Integer, Integer> getSoundIds() {
        return soundIds;
    }

    public void addSound() {
        soundCount++;
    }

    public int getSoundCount() {
        return soundCount;
    }

    public int getSoundDataCount() {
        return soundDataCount;
    }

    public void addSoundData() {
        soundDataCount++;
    }

    private static RandomAccessStream openTemp(String name) throws IOException {
        return BitFlags.openFile(new File(BitFlags.getTempPath(name)), "rw", false);
    }

    /**
     * Puts an embedded object into the object list the sound references are collected in and counts
     * it there: an ExOleEmbed container, its atom and the ExOleObjAtom (content aspect, embedded,
     * the object's id, its kind, the persist id of its storage: placeEmbedded gives it).
     */
    public void addEmbedded(int objectId, int subType) throws IOException {
        RandomAccessStream out = getStream();
        FcShapeLayout.writeRecordHeader(4044, 0x0f, 48, out);
        FcShapeLayout.writeRecordHeader(4045, 0, 8, out);
        out.writeIntLE(0);
        out.writeIntLE(0);
        FcShapeLayout.writeRecordHeader(4035, 1, 24, out);
        out.writeIntLE(1);
        out.writeIntLE(0);
        out.writeIntLE(objectId);
        out.writeIntLE(subType);
        embeddedRefs.add(out.getMark());
        out.writeIntLE(0);
        out.writeIntLE(0);
        addSound();
    }

    /** Names the persist ids of the embedded objects' storages, which follow each other from firstId. */
    public void placeEmbedded(int firstId) throws IOException {
        for (int i = 0; i < embeddedRefs.size(); i++) {
            getStream().writeRange(embeddedRefs.get(i), firstId + i);
        }
    }

    /** The stream the sound references of the document are collected in. */
    public RandomAccessStream getStream() throws IOException {
        if (stream == null) {
            stream = openTemp("soundref.bin");
        }
        return stream;
    }

    /** The stream the sound collection (the sound files' data) is written to. */
    public RandomAccessStream getSoundDataStream() throws IOException {
        if (soundDataStream == null) {
            soundDataStream = openTemp("sounddata.bin");
        }
        return soundDataStream;
    }

    // ------------------------------------------------------------------ text document shapes

    /** The store of a text document's shape data (kind 3), made on first use. */
    public ShapeDataStore getDataStore() throws IOException {
        if (dataStore == null) {
            dataStore = new ShapeDataStore((byte) 3, false);
        }
        return dataStore;
    }

    /** Export to pictures writes linked and embedded objects as pictures. */
    public void setForExport(boolean forExport) {
        this.forExport = forExport;
    }

    public boolean isImageExport() {
        return forExport;
    }

    public void dispose() {
        if (stream != null) {
            stream.dispose();
            stream = null;
        }
        if (soundDataStream != null) {
            soundDataStream.dispose();
            soundDataStream = null;
        }
        if (dataStore != null) {
            dataStore.dispose();
            dataStore = null;
        }
        objectShapeIds.clear();
        columnShapeIds.clear();
        drawings.clear();
        pictureHeaders.clear();
        cachedPictures.clear();
        pendingData.clear();
        builtinSounds.clear();
        soundFiles.clear();
        soundIds.clear();
        embeddedRefs.clear();
    }
}
