package emo.doors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import app.doc.util.ShortTableSearch;
import emo.commonkit.font.FontInfo;
import emo.doors.file.GrowableBytes;

/**
 * The book's shared attribute library. Attributes are kept by type (the "row"): a type holds
 * numbered entries from 1 up, slot 0 is never filled. An entry of an attribute type is a short
 * array of (key, high, low) triples sorted by key, as ShortTableSearch reads it. An entry of an
 * object type (0x20000000 and up, e.g. 536870966 strings, 536870967 int arrays, 536870968 float
 * arrays, 536870972 font names) is any object.
 * <p>
 * Entries are shared: adding a value that is already stored gives the stored index, and every
 * change makes or finds another entry and returns its index, so the holders of the old index are
 * never touched. Reference counts and flags are kept per entry; entries are freed only by
 * removeUnused or clear, so an index stays valid while anything may still hold it.
 * <p>
 * A handle (from createAttrs, newAttrBuffer, createHandle, ...) collects puts and removals of keys,
 * which commit (or one of its synonyms) applies to an entry, giving the index of the result.
 */
public class SharedAttrLib {

    /** Value the int getters give for a key that is not stored; storing it removes the key. */
    public static final int UNSET = Integer.MAX_VALUE;

    /** Type of the FontInfo table that getFonts reads. */
    public static final int FONT_INFO_TYPE = 536870973;

    /** Type of the font name table. */
    public static final int FONT_NAME_TYPE = 536870972;

    private static final short[] EMPTY = new short[0];

    /**
     * Keys whose value is an index into an object table, with that table's type. Copying an entry
     * into another library moves these objects along. Keys seen in putObject are added.
     */
    private static final HashMap<Integer, Integer> OBJECT_KEYS = new HashMap<Integer, Integer>();

    static {
        OBJECT_KEYS.put(99, 536870968);
        OBJECT_KEYS.put(106, FONT_NAME_TYPE);
        OBJECT_KEYS.put(107, FONT_NAME_TYPE);
        OBJECT_KEYS.put(108, FONT_NAME_TYPE);
        OBJECT_KEYS.put(109, FONT_NAME_TYPE);
        OBJECT_KEYS.put(112, 536870967);
        OBJECT_KEYS.put(117, 536870966);
        OBJECT_KEYS.put(168, 536870979);
        OBJECT_KEYS.put(169, 536870979);
        OBJECT_KEYS.put(173, 536870967);
    }

    /**
     * Slots of a chart object's entry (types 268435492..268435502) that hold the index of a nested entry, with its table
     * (as the keys written under the slot: SUB_TYPES): {slot, table - 268435456}.
     */
    private static final int[] SUB_SLOTS = {19, 23, 66, 23, 68, 23, 69, 23, 25, 29, 26, 30, 27, 31, 72, 31, 74, 31, 75, 31,
            29, 33, 30, 34, 31, 35, 58, 47, 59, 47};

    private static int subTable(int type, int key) {
        for (int i = 0; type >= 268435492 && type <= 268435502 && i < SUB_SLOTS.length; i += 2) {
            if (SUB_SLOTS[i] == key) {
                return 268435456 + SUB_SLOTS[i + 1];
            }
        }
        return 0;
    }

    /**
     * Key ranges {type, from, to}: a nested entry (getSubAttr) holding such a key lives in that
     * table (fills, number formats, texts, lines, axis scales, markers, labels, chart groups), as
     * the readers of the slot read it. Other keys nest in the outer entry's own type.
     */
    private static final int[][] SUB_TYPES = {{268435479, -233, -210}, {268435485, -260, -260}, {268435485, 124, 124},
            {268435486, -259, -254}, {268435486, -149, -148}, {268435487, -155, -151}, {268435489, -475, -468},
            {268435489, -140, -136}, {268435490, -163, -156}, {268435491, -135, -134}, {268435491, 125, 126},
            {268435503, -460, -458}, {268435503, -381, -379}, {268435503, -133, -100}, {268435503, -69, -69},
            {268435503, 63, 64}, {268435503, 77, 78}, {268435503, 81, 81}, {268435503, 186, 186}};

    private static int subType(int type, int key) {
        for (int[] s : SUB_TYPES) {
            if (key >= s[1] && key <= s[2]) {
                return s[0];
            }
        }
        return type;
    }

    private static final int LOCKED = 1;
    private static final int NO_COLLECT = 2;
    private static final int NO_COMPACT = 4;
    private static final int NOT_IN_USE = 8;
    private static final int SHARED = 16;
    private static final int STATE_OFF = 32;
    private static final int ROW_OFF = 64;

    /** One type's entries. */
    private static final class Table {
        final ArrayList<Object> values = new ArrayList<Object>();
        final ArrayList<int[]> state = new ArrayList<int[]>();
        final HashMap<ValueKey, Integer> lookup = new HashMap<ValueKey, Integer>();

        Table() {
            values.add(null);
            state.add(new int[2]);
        }
    }

    /** Compares stored values by content. */
    private static final class ValueKey {
        final Object value;
        final int hash;

        ValueKey(Object value) {
            this.value = value;
            this.hash = Arrays.deepHashCode(new Object[]{value});
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ValueKey && Arrays.deepEquals(new Object[]{value}, new Object[]{((ValueKey) o).value});
        }
    }

    /** Pending changes of a handle. */
    private static final class Buffer {
        final TreeMap<Short, Integer> puts = new TreeMap<Short, Integer>();
        final TreeMap<Short, Object[]> objects = new TreeMap<Short, Object[]>();
        final ArrayList<Short> removes = new ArrayList<Short>();
    }

    private final DoorsSheet sheet;
    private final int mode;
    private final HashMap<Integer, Table> tables = new HashMap<Integer, Table>();
    private final HashMap<Integer, Buffer> buffers = new HashMap<Integer, Buffer>();
    private int nextHandle = 1;
    private Object documentInfo;
    private boolean batchMode;

    public SharedAttrLib() {
        this(null, 0);
    }

    /**
     * @param sheet the sheet of the book that keeps the library (may be null)
     * @param mode  0 when the sheet existed, 1 when it was made for the library
     */
    public SharedAttrLib(DoorsSheet sheet, int mode) {
        this.sheet = sheet;
        this.mode = mode;
    }

    public DoorsSheet getSheet() {
        return sheet;
    }

    public int getMode() {
        return mode;
    }

    // ------------------------------------------------------------------ storage

    private Table table(int type, boolean create) {
        Table t = tables.get(type);
        if (t == null && create) {
            t = new Table();
            tables.put(type, t);
        }
        return t;
    }

    /** The stored entry, or null for an index that holds nothing. */
    public Object getEntry(int type, int index) {
        Table t = tables.get(type);
        if (t == null || index < 1 || index >= t.values.size()) {
            return null;
        }
        return t.values.get(index);
    }

    private int[] entryState(int type, int index) {
        Table t = tables.get(type);
        if (t == null || index < 1 || index >= t.state.size()) {
            return null;
        }
        return t.state.get(index);
    }

    /**
     * Stores value under type, or finds the equal value already stored, and returns its index. A
     * short array is stored as a copy (of an attribute type, sorted as triples), so later changes
     * to the caller's array do not reach the library. Null gives -1.
     */
    public int addValue(int type, Object value) {
        if (value == null) {
            return -1;
        }
        if (value instanceof short[]) {
            value = type < 0x20000000 ? normalize((short[]) value) : ((short[]) value).clone();
        }
        Table t = table(type, true);
        ValueKey key = new ValueKey(value);
        Integer found = t.lookup.get(key);
        if (found != null) {
            return found;
        }
        int index = t.values.size();
        t.values.add(value);
        t.state.add(new int[2]);
        t.lookup.put(key, index);
        return index;
    }

    /** A sorted copy of the triples; a key that stands twice keeps its last value. */
    static short[] normalize(short[] attrs) {
        int n = attrs.length / 3;
        TreeMap<Short, int[]> map = new TreeMap<Short, int[]>();
        for (int i = 0; i < n; i++) {
            map.put(attrs[i * 3], new int[]{attrs[i * 3 + 1], attrs[i * 3 + 2]});
        }
        short[] out = new short[map.size() * 3];
        int p = 0;
        for (Map.Entry<Short, int[]> e : map.entrySet()) {
            out[p++] = e.getKey();
            out[p++] = (short) e.getValue()[0];
            out[p++] = (short) e.getValue()[1];
        }
        return out;
    }

    /** The triples of an attribute entry, or null. */
    public short[] attrs(int type, int index) {
        Object o = getEntry(type, index);
        return o instanceof short[] ? (short[]) o : null;
    }

    /** attrs with key set to value (value UNSET removes the key). */
    static short[] with(short[] attrs, int key, int value) {
        if (attrs == null) {
            attrs = EMPTY;
        }
        short k = (short) key;
        int n = attrs.length;
        for (int i = 0; i + 2 < n; i += 3) {
            if (attrs[i] == k) {
                if (value == UNSET) {
                    short[] out = new short[n - 3];
                    System.arraycopy(attrs, 0, out, 0, i);
                    System.arraycopy(attrs, i + 3, out, i, n - i - 3);
                    return out;
                }
                short[] out = attrs.clone();
                out[i + 1] = (short) (value >> 16);
                out[i + 2] = (short) value;
                return out;
            }
        }
        if (value == UNSET) {
            return attrs;
        }
        short[] out = new short[n + 3];
        System.arraycopy(attrs, 0, out, 0, n);
        out[n] = k;
        out[n + 1] = (short) (value >> 16);
        out[n + 2] = (short) value;
        return normalize(out);
    }

    /** base with every triple of over laid on top. */
    static short[] overlay(short[] base, short[] over) {
        short[] out = base == null ? EMPTY : base;
        if (over != null) {
            for (int i = 0; i + 2 < over.length; i += 3) {
                out = with(out, over[i], ShortTableSearch.packPair(over[i + 1], over[i + 2]));
            }
        }
        return out;
    }

    private int store(int type, short[] attrs) {
        return addValue(type, attrs == null ? EMPTY : attrs);
    }

    // ------------------------------------------------------------------ adding values

    public int addAttr(short[] attrs, int type) {
        return addValue(type, attrs);
    }

    public int addAttr(String value, int type) {
        return addValue(type, value);
    }

    public int addAttr(int[] value, int type) {
        return addValue(type, value);
    }

    public int addAttrArray(short[] attrs, int type) {
        return addValue(type, attrs);
    }

    public int addAttrValues(short[] attrs, int type) {
        return addValue(type, attrs);
    }

    public int addAttribute(String value, int type) {
        return addValue(type, value);
    }

    public int addAttribute(short[] attrs, int type) {
        return addValue(type, attrs);
    }

    public int addAttributes(short[] attrs, int type) {
        return addValue(type, attrs);
    }

    public int addAttrs(short[] attrs, int type) {
        return addValue(type, attrs);
    }

    public int addEntry(String value, int type) {
        return addValue(type, value);
    }

    public int addIndexArray(int[] value, int type) {
        return addValue(type, value);
    }

    public int addIntArray(int[] value, int type) {
        return addValue(type, value);
    }

    public int addSharedObject(int[] value, int type) {
        return addValue(type, value);
    }

    public int mapValue(String value, int type) {
        return addValue(type, value);
    }

    public int mapValue(int[] value, int type) {
        return addValue(type, value);
    }

    public int createAttrRecord(short[] attrs, int type) {
        return addValue(type, attrs);
    }

    public int registerAttrs(short[] attrs, int type) {
        return addValue(type, attrs);
    }

    public int storeAttrs(short[] attrs, int type) {
        return addValue(type, attrs);
    }

    public int getAttrIndex(short[] attrs, int type) {
        return addValue(type, attrs);
    }

    public int getAttrId(short[] attrs, int type) {
        return addValue(type, attrs);
    }

    public int findAttribute(short[] attrs, int type) {
        return addValue(type, attrs);
    }

    /** The stored copy of attrs (added when missing); null stays null. */
    public short[] getAttrValue(short[] attrs, int type) {
        int index = addValue(type, attrs);
        return attrs(type, index);
    }

    /** A stored copy of the entry at index, as an array a caller may keep. */
    public short[] createAttrs(int type, short[] attrs) {
        return attrs == null ? null : attrs.clone();
    }

    // ------------------------------------------------------------------ reading

    public Object getObject(int type, int index) {
        return getEntry(type, index);
    }

    public short[] getAttrs(int type, int index) {
        return attrs(type, index);
    }

    public short[] getAttrs(int type, Integer index) {
        return index == null ? null : attrs(type, index);
    }

    public short[] getAttrSet(int type, int index) {
        short[] a = attrs(type, index);
        return a == null ? EMPTY.clone() : a.clone();
    }

    public short[] getAttrValue(int type, int index) {
        return attrs(type, index);
    }

    public short[] getAttributes(int type, int index) {
        return attrs(type, index);
    }

    /** Every slot of the type, slot 0 included (null), or null when the type holds nothing. */
    public Object[] getAttributes(int type) {
        Table t = tables.get(type);
        return t == null ? null : t.values.toArray();
    }

    /** The number of slots of the type, slot 0 included: indexes run from 1 below it. */
    public int getAttrCount(int type) {
        Table t = tables.get(type);
        return t == null ? 0 : t.values.size();
    }

    /** The value of key in the entry, else in the parent set its key -32766 names, or UNSET. */
    public int getInt(int type, int index, int key) {
        short[] attrs = attrs(type, index);
        int v = ShortTableSearch.findValue(attrs, key);
        if (v == Integer.MIN_VALUE && key != -32766) {
            int parent = ShortTableSearch.findValue(attrs, -32766);
            v = parent > 0 ? ShortTableSearch.findValue(attrs(67108873, parent), key) : v;
        }
        return v == Integer.MIN_VALUE ? UNSET : v;
    }

    public int getAttrValue(int type, int index, int key) {
        return getInt(type, index, key);
    }

    /** The value of key, or -1 when it is not stored. */
    public int lookupAttr(int type, int index, int key) {
        int v = getInt(type, index, key);
        return v == UNSET ? -1 : v;
    }

    public int getAttrIndex(int type, int index, int key) {
        return lookupAttr(type, index, key);
    }

    /** A float stored by the float setters, or AttrUtil.FLOAT_UNSET. */
    public float getFloat(int type, int index, int key) {
        return AttrUtil.toFloat(getInt(type, index, key));
    }

    public boolean hasAttr(int type, int index, int key) {
        return getInt(type, index, key) != UNSET;
    }

    /** The object that key of the entry points to in the objType table. */
    public Object getObject(int type, int index, int key, int objType) {
        int v = getInt(type, index, key);
        return v == UNSET ? null : getEntry(objType, v);
    }

    /** Nested entries: key subKey of an entry holds the index of another entry, of subType(type, key). */
    public int getSubAttr(int type, int index, int subKey, int key) {
        int sub = getInt(type, index, subKey);
        return sub == UNSET ? UNSET : getInt(subType(type, key), sub, key);
    }

    public float getSubFloatAttr(int type, int index, int subKey, int key) {
        return AttrUtil.toFloat(getSubAttr(type, index, subKey, key));
    }

    public Object getSubObjectAttr(int type, int index, int subKey, int key, int objType) {
        int v = getSubAttr(type, index, subKey, key);
        return v == UNSET ? null : getEntry(objType, v);
    }

    /**
     * The triples of the parent entry (a set of the default type 67108873: the controller's default
     * set or ShapeAttributeUtils.createDefaultBrushAttrs) that key -32766 of the entry names, as
     * setParentLib stores it; null when the entry names none.
     */
    public short[] getParentAttrs(int type, int index) {
        int parent = getInt(type, index, -32766);
        return parent == UNSET ? null : attrs(67108873, parent);
    }

    // ------------------------------------------------------------------ changing an entry

    /** The index of the entry equal to (type, index) with key set to value. */
    public int setInt(int type, int index, int key, int value) {
        return store(type, with(attrs(type, index), key, value));
    }

    public int setAttr(int type, int index, int key, int value) {
        return setInt(type, index, key, value);
    }



    public int setIntAttr(int type, int index, int key, int value) {
        return setInt(type, index, key, value);
    }



    public int addAttr(int type, int index, int key, int value) {
        return setInt(type, index, key, value);
    }



    public int createAttr(int type, int index, int key, int value) {
        return setInt(type, index, key, value);
    }

    public int resolveAttrIndex(int type, int index, int key, int value) {
        return setInt(type, index, key, value);
    }




    public int setFloat(int type, int index, int key, float value) {
        return setInt(type, index, key, AttrUtil.fromFloat(value));
    }

    public int setFloatAttr(int type, int index, int key, float value) {
        return setFloat(type, index, key, value);
    }

    /** Removes key from the entry; the result may be the index of an empty entry. */
    public int removeAttr(int type, int index, int key) {
        short[] a = attrs(type, index);
        if (a == null) {
            return index;
        }
        return store(type, with(a, key, UNSET));
    }

    /** Sets key in the nested entry of subKey (made when missing) and points subKey at the result. */
    public int setSubIntAttr(int type, int index, int subKey, int key, int value) {
        int sub = getInt(type, index, subKey);
        int newSub = setInt(subType(type, key), sub == UNSET ? -1 : sub, key, value);
        return setInt(type, index, subKey, newSub);
    }

    public int setSubFloatAttr(int type, int index, int subKey, int key, float value) {
        return setSubIntAttr(type, index, subKey, key, AttrUtil.fromFloat(value));
    }

    public int removeNestedAttr(int type, int index, int subKey, int key) {
        int sub = getInt(type, index, subKey);
        if (sub == UNSET) {
            return index;
        }
        return setInt(type, index, subKey, removeAttr(subType(type, key), sub, key));
    }

    /** Stores value in the objType table and points key of the entry at it (null removes key). */
    public int setObjectAttr(int type, int index, int key, Object value, int objType) {
        OBJECT_KEYS.put(key, objType);
        return setInt(type, index, key, value == null ? UNSET : addValue(objType, value));
    }

    public int setObjectAttr(int type, int index, int key, String value, int objType) {
        return setObjectAttr(type, index, key, (Object) value, objType);
    }

    public int setObjectAttr(int type, int index, int key, Double value, int objType) {
        return setObjectAttr(type, index, key, (Object) value, objType);
    }

    public int setObject(int type, int index, int key, int[] value, int objType) {
        return setObjectAttr(type, index, key, (Object) value, objType);
    }

    public int setSubObjectAttr(int type, int index, int subKey, int key, String value, int objType) {
        OBJECT_KEYS.put(key, objType);
        return setSubIntAttr(type, index, subKey, key, value == null ? UNSET : addValue(objType, value));
    }

    /** Lays the entry (type2, index2) over (type, index); the result is an entry of type. */
    public int mergeAttr(int type, int index, int type2, int index2) {
        return store(type, overlay(attrs(type, index), attrs(type2, index2)));
    }

    /** The entry (srcType, srcIndex) stored under dstType. */
    public int copyAttr(int srcType, int srcIndex, int dstType, int dstIndex, boolean keep) {
        short[] a = attrs(srcType, srcIndex);
        if (a == null) {
            return dstIndex;
        }
        return store(dstType, keep ? overlay(attrs(dstType, dstIndex), a) : a);
    }

    /** Replaces the whole entry with value (an attribute array or object). */
    public int replaceAttr(int type, int index, Object value) {
        if (value == null) {
            return index;
        }
        return addValue(type, value);
    }

    // ------------------------------------------------------------------ handles

    private int newBuffer() {
        int h = nextHandle++;
        buffers.put(h, new Buffer());
        return h;
    }

    private Buffer buffer(int handle) {
        Buffer b = buffers.get(handle);
        if (b == null) {
            b = new Buffer();
            buffers.put(handle, b);
        }
        return b;
    }

    /** A new handle; size is only a hint of how many keys follow. */
    public int createAttrs(int size) {
        return newBuffer();
    }

    public int createAttr(int size) {
        return newBuffer();
    }

    public int createHandle(int size) {
        return newBuffer();
    }

    public int createEditHandle(int size) {
        return newBuffer();
    }

    public int createBuffer(int size) {
        return newBuffer();
    }

    public int createRow(int size) {
        return newBuffer();
    }

    public int createIndex(int size) {
        return newBuffer();
    }

    public int createKeySet(int size) {
        return newBuffer();
    }

    public int createAttrGroup(int size) {
        return newBuffer();
    }

    public int createTempAttr(int size) {
        return newBuffer();
    }

    public int newAttrBuffer(int size) {
        return newBuffer();
    }

    public int newAttrList(int size) {
        return newBuffer();
    }

    public int newAttrRow(int size) {
        return newBuffer();
    }

    public int newAttRow(int size) {
        return newBuffer();
    }

    public int newTempRow(int size) {
        return newBuffer();
    }

    public int allocRow(int size) {
        return newBuffer();
    }

    public int allocateAttr(int size) {
        return newBuffer();
    }

    public int getColumn(int size) {
        return newBuffer();
    }

    public int createAttributes(int size) {
        return newBuffer();
    }

    /** Puts key = value into the handle. */
    public void putInt(int handle, int key, int value) {
        Buffer b = buffer(handle);
        b.removes.remove(Short.valueOf((short) key));
        b.objects.remove((short) key);
        b.puts.put((short) key, value);
    }

    public void putAttr(int handle, int key, int value) {
        putInt(handle, key, value);
    }

    /** A null value removes the key. */
    public void putAttr(int handle, int key, Integer value) {
        if (value == null) {
            removeKey(handle, key);
        } else {
            putInt(handle, key, value);
        }
    }

    public void setInt(int handle, int key, int value) {
        putInt(handle, key, value);
    }

    public void setAttr(int handle, int key, int value) {
        putInt(handle, key, value);
    }

    public void setIntAttr(int handle, int key, int value) {
        putInt(handle, key, value);
    }

    public void putFloat(int handle, int key, float value) {
        putInt(handle, key, AttrUtil.fromFloat(value));
    }

    public void setFloat(int handle, int key, float value) {
        putFloat(handle, key, value);
    }

    public void setFloatAttr(int handle, int key, float value) {
        putFloat(handle, key, value);
    }

    /** Puts an object: at commit it is stored in the objType table and key points to it. */
    public void putObject(int handle, int key, Object value, int objType) {
        OBJECT_KEYS.put(key, objType);
        if (value == null) {
            removeKey(handle, key);
            return;
        }
        Buffer b = buffer(handle);
        b.removes.remove(Short.valueOf((short) key));
        b.puts.remove((short) key);
        b.objects.put((short) key, new Object[]{value, objType});
    }

    public void putObject(int handle, int key, String value, int objType) {
        putObject(handle, key, (Object) value, objType);
    }

    public void putObject(int handle, int key, int[] value, int objType) {
        putObject(handle, key, (Object) value, objType);
    }

    public void putObject(int handle, int key, float[] value, int objType) {
        putObject(handle, key, (Object) value, objType);
    }

    public void setArray(int handle, int key, int[] value, int objType) {
        putObject(handle, key, (Object) value, objType);
    }

    public void setArray(int handle, int key, float[] value, int objType) {
        putObject(handle, key, (Object) value, objType);
    }

    public void setArrayAttr(int handle, int key, int[] value, int objType) {
        putObject(handle, key, (Object) value, objType);
    }

    public void setArrayAttr(int handle, int key, float[] value, int objType) {
        putObject(handle, key, (Object) value, objType);
    }

    /** Marks key for removal in the handle. */
    public void removeKey(int handle, int key) {
        Buffer b = buffer(handle);
        b.puts.remove((short) key);
        b.objects.remove((short) key);
        Short k = (short) key;
        if (!b.removes.contains(k)) {
            b.removes.add(k);
        }
    }

    /**
     * Applies the handle to the entry (type, index), or to an empty entry when index holds
     * nothing, and returns the index of the result. The handle is released.
     */
    public int commit(int handle, int type, int index) {
        Buffer b = buffers.remove(handle);
        short[] a = attrs(type, index);
        if (b == null) {
            return a == null ? store(type, EMPTY) : index;
        }
        if (a == null) {
            a = EMPTY;
        }
        for (Short k : b.removes) {
            a = with(a, k, UNSET);
        }
        for (Map.Entry<Short, Integer> e : b.puts.entrySet()) {
            a = with(a, e.getKey(), e.getValue());
        }
        for (Map.Entry<Short, Object[]> e : b.objects.entrySet()) {
            int objType = (Integer) e.getValue()[1];
            a = with(a, e.getKey(), addValue(objType, e.getValue()[0]));
        }
        return store(type, a);
    }





    public int mergeAttr(int handle, int type, int index) {
        return commit(handle, type, index);
    }











    // ------------------------------------------------------------------ references and flags

    public void changeRef(int type, int index, int delta) {
        int[] s = entryState(type, index);
        if (s != null) {
            s[0] = Math.max(0, s[0] + delta);
        }
    }

    /** How many holders registered the entry. */
    public int getRefCount(int type, int index) {
        int[] s = entryState(type, index);
        return s == null ? 0 : s[0];
    }

    public void addReference(int type, int index, boolean add) {
        changeRef(type, index, add ? 1 : -1);
    }

    /**
     * The six-int reference form: the holder of (oldType, oldIndex) in sheet oldSheet now holds
     * (newType, newIndex) in sheet newSheet. A type below 0 leaves that side out. Gives newIndex.
     */
    public int updateAttrRef(int oldType, int oldIndex, int oldSheet, int newType, int newIndex, int newSheet) {
        if (oldType >= 0 && oldIndex >= 1) {
            changeRef(oldType, oldIndex, -1);
        }
        if (newType >= 0 && newIndex >= 1) {
            changeRef(newType, newIndex, 1);
        }
        return newType < 0 ? oldIndex : newIndex;
    }

    public int addReference(int oldType, int oldIndex, int oldSheet, int newType, int newIndex, int newSheet) {
        return updateAttrRef(oldType, oldIndex, oldSheet, newType, newIndex, newSheet);
    }











    public int resolveAttrIndex(int oldType, int oldIndex, int oldSheet, int newType, int newIndex, int newSheet) {
        return updateAttrRef(oldType, oldIndex, oldSheet, newType, newIndex, newSheet);
    }

    public int replaceAttrRef(int oldType, Integer oldIndex, int oldSheet, int newType, Integer newIndex, int newSheet) {
        return updateAttrRef(oldType, oldIndex == null ? -1 : oldIndex, oldSheet, newType,
                newIndex == null ? -1 : newIndex, newSheet);
    }

    /** Registers the holder of a new entry that copies (srcType, srcIndex) into dstType. */
    public int copyAttr(int dstType, int dstIndex, int dstSheet, int srcType, int srcIndex, int srcSheet) {
        short[] a = attrs(srcType, srcIndex);
        int index = a == null ? store(dstType, EMPTY) : store(dstType, a);
        changeRef(dstType, index, 1);
        return index;
    }

    /** The entry without key (a series made visible again drops its hidden flag this way). */
    public int updateAttrIndex(int type, int index, int key) {
        return removeAttr(type, index, key);
    }

    private void setFlag(int type, int index, int flag, boolean on) {
        int[] s = entryState(type, index);
        if (s != null) {
            s[1] = on ? (s[1] | flag) : (s[1] & ~flag);
        }
    }

    private boolean hasFlag(int type, int index, int flag) {
        int[] s = entryState(type, index);
        return s != null && (s[1] & flag) != 0;
    }

    public void setAttrLock(int type, int index, boolean locked) {
        setFlag(type, index, LOCKED, locked);
    }

    public boolean isAttrLocked(int type, int index) {
        return hasFlag(type, index, LOCKED);
    }

    public void setCollectFlag(int type, int index, boolean collect) {
        setFlag(type, index, NO_COLLECT, !collect);
    }

    public void setCompactFlag(int type, int index, boolean compact) {
        setFlag(type, index, NO_COMPACT, !compact);
    }

    public void setInUse(int type, int index, boolean inUse) {
        setFlag(type, index, NOT_IN_USE, !inUse);
    }

    public void setSharedAttr(int type, int index, boolean shared) {
        setFlag(type, index, SHARED, shared);
    }

    public void setAttrState(int type, int index, boolean on) {
        setFlag(type, index, STATE_OFF, !on);
    }

    public void setRowFlag(int type, int index, boolean on) {
        setFlag(type, index, ROW_OFF, !on);
    }

    /** Drops the holders' references to the entry (and, when deep, to its nested entries). */
    public void clearSharedAttr(int type, int index, boolean deep) {
        int[] s = entryState(type, index);
        if (s != null) {
            s[0] = 0;
        }
    }

    public void removeSharedAttr(int type, int index) {
        changeRef(type, index, -1);
    }

    /**
     * Frees the collectable cell attribute entries (type 268435484) that useCounts counts as
     * unused. Indexes of other entries do not move.
     */
    public void removeUnused(int[] useCounts) {
        Table t = tables.get(268435484);
        if (t == null || useCounts == null) {
            return;
        }
        for (int i = 1; i < t.values.size() && i < useCounts.length; i++) {
            Object v = t.values.get(i);
            if (v != null && useCounts[i] == 0 && (t.state.get(i)[1] & NO_COLLECT) == 0) {
                t.lookup.remove(new ValueKey(v));
                t.values.set(i, null);
            }
        }
    }

    // ------------------------------------------------------------------ between libraries

    /**
     * Copies the entry (type, index) of src into dst and gives its index there. Keys that point
     * into object tables take the objects along. The same library gives the same index.
     */
    public static int copyAttr(SharedAttrLib src, SharedAttrLib dst, int type, int index, int flag) {
        if (src == null || dst == null || index < 1) {
            return index;
        }
        if (src == dst) {
            return index;
        }
        Object v = src.getEntry(type, index);
        if (v == null) {
            return -1;
        }
        if (v instanceof short[]) {
            short[] a = ((short[]) v).clone();
            for (int i = 0; i + 2 < a.length; i += 3) {
                Integer objType = OBJECT_KEYS.get((int) a[i]);
                // a nested entry is copied into the same table of dst
                int subType = subTable(type, a[i]);
                if (subType != 0) {
                    int nv = copyAttr(src, dst, subType, ShortTableSearch.packPair(a[i + 1], a[i + 2]), flag);
                    a[i + 1] = (short) (nv >> 16);
                    a[i + 2] = (short) nv;
                } else if (objType != null) {
                    int old = ShortTableSearch.packPair(a[i + 1], a[i + 2]);
                    Object o = src.getEntry(objType, old);
                    int nv = o == null ? old : dst.addValue(objType, o);
                    a[i + 1] = (short) (nv >> 16);
                    a[i + 2] = (short) nv;
                }
            }
            return dst.addValue(type, a);
        }
        return dst.addValue(type, v);
    }

    public static int copyAttr(SharedAttrLib src, SharedAttrLib dst, int type, Integer index, int flag) {
        return index == null ? -1 : copyAttr(src, dst, type, index.intValue(), flag);
    }









    public static int copyAttrIndex(SharedAttrLib src, SharedAttrLib dst, int type, int index, int flag) {
        return copyAttr(src, dst, type, index, flag);
    }






    public static int transferAttr(SharedAttrLib src, SharedAttrLib dst, int type, int index, int flag) {
        return copyAttr(src, dst, type, index, flag);
    }

    public static int transferAttr(SharedAttrLib src, SharedAttrLib dst, int type, Integer index, int flag) {
        return copyAttr(src, dst, type, index, flag);
    }

    public static int transferAttr(SharedAttrLib src, SharedAttrLib dst, int type, int index) {
        return copyAttr(src, dst, type, index, 0);
    }


    public static int moveAttrIndex(SharedAttrLib src, SharedAttrLib dst, int type, int index, int prop, int opt) {
        return copyAttr(src, dst, type, index, opt);
    }

    public static int mergeAttrIndexForMove(SharedAttrLib src, SharedAttrLib dst, int type, int index, int col,
            int flag) {
        return copyAttr(src, dst, type, index, flag);
    }

    public static int restoreAttrFromAux(SharedAttrLib src, SharedAttrLib dst, int type, int index, int flag,
            int sheetId) {
        return copyAttr(src, dst, type, index, flag);
    }

    /** Copies the entry into dst with the triples of extra laid over it. */
    public static int mergeAttrIndexWith(SharedAttrLib src, SharedAttrLib dst, int type, int index, int col,
            short[] extra) {
        int copied = copyAttr(src, dst, type, index, col);
        if (extra == null || extra.length == 0) {
            return copied;
        }
        return dst.addValue(type, overlay(dst.attrs(type, copied), extra));
    }

    /** The entry of src as an array with its object keys moved into dst. */
    public static short[] convertAttrValue(SharedAttrLib src, SharedAttrLib dst, int type, short[] attrs, int srcSheet,
            int dstSheet) {
        if (attrs == null) {
            return null;
        }
        int index = src.addValue(type, attrs);
        return dst.attrs(type, copyAttr(src, dst, type, index, 0));
    }

    /**
     * The eight-argument form used when a holder takes another index: the reference to oldIndex
     * in lib is dropped and one to newIndex in toLib is added. Gives newIndex.
     */
    public static int updateAttrIndex(int type, int oldIndex, int oldProp, SharedAttrLib lib, int newType,
            int newIndex, int prop, SharedAttrLib toLib) {
        if (lib != null && oldIndex >= 1) {
            lib.changeRef(type, oldIndex, -1);
        }
        if (toLib != null && newIndex >= 1) {
            toLib.changeRef(newType, newIndex, 1);
        }
        return newIndex;
    }

    public static int updateAttrRef(int type, int oldIndex, int oldProp, SharedAttrLib lib, int newType,
            int newIndex, int prop, SharedAttrLib toLib) {
        return updateAttrIndex(type, oldIndex, oldProp, lib, newType, newIndex, prop, toLib);
    }

    public static int mergeAttr(int type, int oldIndex, int oldProp, SharedAttrLib lib, int newType, int newIndex,
            int prop, SharedAttrLib toLib) {
        return updateAttrIndex(type, oldIndex, oldProp, lib, newType, newIndex, prop, toLib);
    }

    public static int replaceAttr(int type, int oldIndex, int oldProp, SharedAttrLib lib, int newType, int newIndex,
            int prop, SharedAttrLib toLib) {
        return updateAttrIndex(type, oldIndex, oldProp, lib, newType, newIndex, prop, toLib);
    }

    public static int copyAttrIndex(int type, int oldIndex, int oldProp, SharedAttrLib lib, int newType,
            int newIndex, int prop, SharedAttrLib toLib) {
        return updateAttrIndex(type, oldIndex, oldProp, lib, newType, newIndex, prop, toLib);
    }

    /**
     * Makes sure the book of sheet has its library, so that the attribute indexes just written to
     * the sheet resolve.
     */
    public static SharedAttrLib install(DoorsSheet sheet) {
        if (sheet == null || sheet.getParent() == null) {
            return null;
        }
        return sheet.getParent().getSharedAttrLib();
    }

    // ------------------------------------------------------------------ bytes

    /**
     * The entry as bytes: a short array gives its length (int) and its shorts, big-endian; with
     * withType the type comes first. Other entries give their string form.
     */
    public byte[] getAttrBytes(int type, int index, boolean withType, int prop) {
        Object v = getEntry(type, index);
        if (v == null) {
            return null;
        }
        GrowableBytes g = new GrowableBytes();
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bos);
        try {
            if (withType) {
                out.writeInt(type);
            }
            if (v instanceof short[]) {
                short[] a = (short[]) v;
                out.writeInt(a.length);
                for (short s : a) {
                    out.writeShort(s);
                }
            } else {
                out.writeUTF(String.valueOf(v));
            }
            out.flush();
        } catch (java.io.IOException e) {
            return null;
        }
        g.appendBytes(bos.toByteArray());
        return g.toByteArray();
    }

    // ------------------------------------------------------------------ fonts

    /**
     * Appends a document's font table to the font name table, in order, so that font i of the
     * document stands at the returned index + i. Returns the index of the first name (-1 for
     * none).
     */
    public int addFontNames(String[] names) {
        if (names == null || names.length == 0) {
            return -1;
        }
        Table t = table(FONT_NAME_TYPE, true);
        int first = t.values.size();
        for (String name : names) {
            int index = t.values.size();
            t.values.add(name);
            t.state.add(new int[2]);
            if (name != null) {
                ValueKey key = new ValueKey(name);
                if (!t.lookup.containsKey(key)) {
                    t.lookup.put(key, index);
                }
            }
        }
        return first;
    }

    /** The names stored in the font name table, in index order. */
    public String[] getFontNames() {
        Table t = tables.get(FONT_NAME_TYPE);
        if (t == null) {
            return new String[0];
        }
        ArrayList<String> names = new ArrayList<String>();
        for (Object o : t.values) {
            if (o instanceof String) {
                names.add((String) o);
            }
        }
        return names.toArray(new String[0]);
    }

    public FontInfo[] getFonts() {
        Table t = tables.get(FONT_INFO_TYPE);
        if (t == null) {
            return null;
        }
        ArrayList<FontInfo> list = new ArrayList<FontInfo>();
        for (Object o : t.values) {
            if (o instanceof FontInfo) {
                list.add((FontInfo) o);
            }
        }
        return list.toArray(new FontInfo[0]);
    }

    // ------------------------------------------------------------------ the library as a whole

    public Object getDocumentInfo() {
        return documentInfo;
    }

    public void setDocumentInfo(Object info) {
        this.documentInfo = info;
    }

    public void setBatchMode(boolean batch) {
        this.batchMode = batch;
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    /** Drops the handles that were never committed. */
    public void refresh() {
        buffers.clear();
    }

    /** Removes the cell object at (row, col) of the library's sheet. */
    public void delCellObject(int row, int col) {
        if (sheet != null) {
            sheet.delCellObject(row, col);
        }
    }

    public void clear() {
        tables.clear();
        buffers.clear();
        documentInfo = null;
    }

    /** The types that hold entries. */
    public int[] getTypes() {
        int[] types = new int[tables.size()];
        int i = 0;
        for (Iterator<Integer> it = tables.keySet().iterator(); it.hasNext(); ) {
            types[i++] = it.next();
        }
        Arrays.sort(types);
        return types;
    }

    // ------------------------------------------------------------------ more names of the above

    /** Stores value (or finds the equal stored value) under type; see addValue. */
    public int addObject(Object value, int type) {
        return addValue(type, value);
    }

    public int addData(Object value, int type) {
        return addValue(type, value);
    }

    public int addShortData(short[] value, int type) {
        return addValue(type, value);
    }

    public int addAttrSet(short[] value, int type) {
        return addValue(type, value);
    }

    public int putSharedObject(Object value, int type) {
        return addValue(type, value);
    }

    public int putSharedArray(short[] value, int type) {
        return addValue(type, value);
    }






    public int putAttr(int oldType, int oldIndex, int oldSheet, int newType, int newIndex, int newSheet) {
        return updateAttrRef(oldType, oldIndex, oldSheet, newType, newIndex, newSheet);
    }

    public boolean isShared(int type, int index) {
        return hasFlag(type, index, SHARED);
    }

    /**
     * The entry's triples as bytes (an int count of shorts, then the shorts). An empty entry gives
     * just the zero count when always is set, else null.
     */
    public byte[] serializeAttr(int type, int index, boolean always, int version) {
        short[] a = getAttrs(type, index);
        byte[] b = AttrUtil.toBytes(a, sheet, version);
        if (b == null && always) {
            b = new byte[4];
        }
        return b;
    }
}
