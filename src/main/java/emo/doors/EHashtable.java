/*
 * Hashtable that can be saved as a DoorsAttribute. getBytes writes a leading array of short values
 * through AttrUtil, then each key and value as a tagged Integer, String or Long. The hooks for
 * open, save, clear and move do nothing, and clone copies the table without regard to sheets.
 * getBytes calls adjustBeforeSave first and adjustAfterSave last, so a subclass that overrides
 * those hooks runs them around the serialisation.
 */
package emo.doors;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import app.autosave.BinderFile;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;

public class EHashtable extends Hashtable implements DoorsAttribute {

	/**
	 * Short values that getBytes writes first, through AttrUtil.toBytes.
	 */
	private short[] other;

    private Hashtable table;

	/**
	 * Default capacity is 101 and the load factor is 0.75.
	 */
	public EHashtable() {
		this(101, 0.75F);
	}

	public EHashtable(int capacity) {
		this(capacity, 0.75F);
	}

	public EHashtable(int capacity, float factor) {
		super(capacity, factor);
	}

    @Override
    public void adjustAfterOpen(DoorsSheet doorsSheet, int beginRow, int beginCol) {
        
    }

	@Override
	public void adjustAfterSave(DoorsSheet doorsSheet, int beginRow, int beginCol) {
        
    }

	@Override
	public void adjustBeforeSave(DoorsSheet doorsSheet, int beginRow, int beginCol) {
        
    }

	public long adjustDOORSAddress(int row, int a1Addr, int insertOrDelete, int isR1C1, long beginRow) {
	    return -1;
	}

	@Override
	public void clear(DoorsSheet doorsSheet, int insertOrDelete, int beginRow) {
        
    }

	@Override
	public EHashtable clone() {
		
		// Hashtable.clone does not clone the keys and values, and the copy shares the other array
		// reference with the original.
		EHashtable table = (EHashtable) super.clone();

		return table;
	}

	@Override
	public DoorsAttribute clone(DoorsSheet doorsSheet, int toStart, DoorsSheet fromStart, int toEnd, int fromEnd) {
		// The sheets and indices are ignored.
		return clone();
	}

	@Override
	public int getAttrType() {

		return 0;
	}

	@Override
	public byte[] getBytes(DoorsSheet doorsSheet, int version) {
		adjustBeforeSave(doorsSheet, -1, -1);
		GrowableBytes gbf = new GrowableBytes();
		byte[] data = AttrUtil.toBytes(other, doorsSheet, version);

		if (data != null) {
			gbf.appendBytes(data);
		}

		// Hashtable enumeration does not follow insertion order, so two tables with the same
		// contents can write their entries in different orders.
		Enumeration en = keys();

		// each key and value is written as a type tag (2 int, 3 string, 4 long) followed by its data
		while (en.hasMoreElements()) {
			Object key = en.nextElement();
			Object value = get(key);
			
			// Both key and value must be Integer, String or Long; otherwise the pair is logged
			// with a stack trace and left out, so the output never holds a key without its value.
			if (!(key instanceof Integer || key instanceof String || key instanceof Long)
					|| !(value instanceof Integer || value instanceof String || value instanceof Long)) {
				System.out.println("Not supported type: " + key.getClass().getName() + ", " + value.getClass().getName());
				Thread.dumpStack();
				continue;
			}
			if (key instanceof Integer){
				// Each write targets the bytes just reserved, at size minus the width; an Integer
				// key 7 becomes tag 2 then 7, eight bytes in all.
				gbf.reserve(4);
				PrimitiveBytes.writeInt(gbf.buffer, gbf.size - 4, 2);
				gbf.reserve(4);
				PrimitiveBytes.writeInt(gbf.buffer, gbf.size - 4, (Integer)key);
			}else if (key instanceof String){
				gbf.reserve(4);
				PrimitiveBytes.writeInt(gbf.buffer, gbf.size - 4, 3);
				// No length is written before the string here; its layout is whatever toUtf16Bytes
				// produces.
				gbf.appendBytes(PrimitiveBytes.toUtf16Bytes((String)key));			
			}else if (key instanceof Long){
				gbf.reserve(4);
				PrimitiveBytes.writeInt(gbf.buffer, gbf.size - 4, 4);
				// A Long takes a 4-byte tag plus 8 bytes of data, 12 bytes in all.
				gbf.reserve(8);
				PrimitiveBytes.writeLong(gbf.buffer, gbf.size - 8, (Long)key);			
			}else{
				// An entry with an unsupported key or value type is skipped whole before this point.
				System.out.println("Not supported type: " + key.getClass().getName());
				Thread.dumpStack();
			}
			
			// The value follows its key directly, using the same tag scheme.
			if (value instanceof Integer){
				gbf.reserve(4);
				PrimitiveBytes.writeInt(gbf.buffer, gbf.size - 4, 2);
				gbf.reserve(4);
				PrimitiveBytes.writeInt(gbf.buffer, gbf.size - 4, (Integer)value);
			}else if (value instanceof String){
				gbf.reserve(4);
				PrimitiveBytes.writeInt(gbf.buffer, gbf.size - 4, 3);
				gbf.appendBytes(PrimitiveBytes.toUtf16Bytes((String)value));			
			}else if (value instanceof Long){
				gbf.reserve(4);
				PrimitiveBytes.writeInt(gbf.buffer, gbf.size - 4, 4);
				gbf.reserve(8);
				PrimitiveBytes.writeLong(gbf.buffer, gbf.size - 8, (Long)value);			
			}else{
				System.out.println("Not supported type: " + value.getClass().getName());
				Thread.dumpStack();
			}			
		}

		adjustAfterSave(doorsSheet, -1, -1);

		return gbf.toByteArray();
	}

	public long getCompatibleIndex() {
		return -10000;
	}

	public long getDoorsObjectSize(int version) {
		return 10;
	}

	@Override
	public int getDoorsObjectType() {
		// This constant differs from the one getInternalType returns.
		return 6488064;
	}

	@Override
	public int getInternalType() {
		return 4194304;
	}

	@Override
	public int getSharedAttrIndex() {
		return 0;
	}

	/**
	 * Does nothing, so the entries are not moved with the sheet.
	 */
	@Override
	public void prepareMove(DoorsSheet doorsSheet, int toStart, DoorsSheet dstSheet, int toEnd, int fromStart, int fromEnd) {
        
    }

	public long readContent(BinderFile bf, long position, DoorsSheet doorsSheet, int beginRow, int beginCol)
			throws IOException {
		return -1;
	}

    public void setCompatibleIndex(long index) {
        
    }

	public long writeContent(BinderFile bf, DoorsSheet doorsSheet, int beginRow, int beginCol) throws IOException {
		return -1;
	}

}
