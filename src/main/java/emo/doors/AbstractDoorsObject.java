/*
 * Base for sheet objects that can own an entry in the workbook's shared attribute library plus an
 * array of short values resolved against an auxiliary sheet. A subclass opts into the shared entry
 * by returning a type above 0 from getAttrType. clear, clone, prepareMove and getBytes then route
 * that entry through SharedAttrLib before handling the others array through AttrUtil. The static
 * helpers read flag bits packed into the int prop value these methods receive. setSharedAttrIndex
 * hands the old and new index to SharedAttrLib.updateAttrIndex, while setAttrIndexDirectly stores
 * a value without that call.
 */
package emo.doors;

import java.io.Serializable;

import emo.doors.file.GrowableBytes;

public abstract class AbstractDoorsObject implements DoorsAttribute, Serializable {

    /**
     * Short values that AttrUtil processes against the sheet from getOtherSheet; clone handles a
     * null array for flag 3.
     */
    protected short[] others;

	/**
	 * Index of this object's entry in the parent's SharedAttrLib, meaningful only when getAttrType
	 * is above 0; clone() resets it to 0.
	 */
	private int sharedAttrIndex;

	// the flag is kept in the top four bits
	public static final int getFlag(int internalTypeAndProp) {
		// The arithmetic shift keeps the sign, so 0x30000000 gives 3, but a value with the top bit
		// set gives a negative flag.
		return (internalTypeAndProp >> 28);
	}

	/**
	 * Shifting left by 4 moves bit 27 into the sign bit, so 0x08000000 << 4 is negative and the
	 * result is true; the three helpers below test bits 25, 26 and 24 the same way.
	 */
	public static final boolean isChartClone(int internalTypeAndProp) {

		return ((internalTypeAndProp << 4) < 0) ? true : false;
	}
	public static final boolean isChartShapeClone(int internalTypeAndProp) {
		return ((internalTypeAndProp << 6) < 0) ? true : false;
	}
	public static final boolean isRealtimeSave(int internalTypeAndProp) {

		return (((internalTypeAndProp << 5) < 0) ? true
				: false);
	}

	public static final boolean isSheetChartAutoshapeClone(int internalTypeAndProp) {
		return ((internalTypeAndProp << 7) < 0) ? true : false;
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

	@Override
	public void clear(DoorsSheet doorsSheet, int prop, int newProp) {
		// Only a positive type with a parent workbook has a library entry to reset; index 0 goes
		// through updateAttrIndex with newProp as both the old and the new prop.
		if (getAttrType() > 0 && doorsSheet != null && doorsSheet.getParent() != null) {
			setSharedAttrIndex(doorsSheet.getParent().getSharedAttrLib(), 0, newProp, newProp);
		}

		AttrUtil.clearOthers(others, getOtherSheet(doorsSheet), newProp);
	}

	@Override
	public DoorsAttribute clone(DoorsSheet doorsSheet, int curr, DoorsSheet copySheet, int copy, int prop) {
		// clone() has already reset the copy's index to 0, so the index set below is the first one
		// the copy gets.
		AbstractDoorsObject obj = (AbstractDoorsObject) clone();

		if (obj == null) {
			return null;
		}

		int type = getAttrType();

		if (type > 0) {
			SharedAttrLib curLib = doorsSheet.getParent().getSharedAttrLib();
			SharedAttrLib dstLib = copySheet.getParent().getSharedAttrLib();
			// The returned index is in dstLib's numbering and is recorded on the copy, not on this
			// object.
			int tagIndex = SharedAttrLib.copyAttr(curLib, dstLib,
					type, sharedAttrIndex, prop);

			obj.setSharedAttrIndex(curLib, dstLib,
					tagIndex, prop, prop);
		}

		int flag = getFlag(prop);
		
		// flag 3: the others array is copied as it is
		if (flag == 3){
			short[] c = this.others;
			
			if (c != null){
				// Cloning the array gives the copy its own array, so later edits to one object's
				// others do not reach the other.
				c = c.clone();
				obj.others = c;
			}

			return obj;
		}

		// Any other flag rebuilds others through AttrUtil, mapping from this sheet's aux sheet to
		// the copy sheet's.
		obj.others = AttrUtil.cloneOthers(others, getOtherSheet(doorsSheet),
				getOtherSheet(copySheet), prop);

		return obj;
	}

	@Override
	public Object clone() {

		Object obj = null;
		try {
			// Object.clone is shallow, so the copy shares the others array until a caller replaces
			// it.
			obj = super.clone();
			((AbstractDoorsObject)obj).sharedAttrIndex = 0;
		} catch (CloneNotSupportedException e) {
			// clone(DoorsSheet, ...) tests for this null and passes it on.
			obj = null;
		}

		return obj;
	}

	/**
	 * A value of 0 means no shared-library entry; subclasses return a positive type to enable one.
	 */
	@Override
	public int getAttrType() {
		return 0;
	}

	@Override
	public byte[] getBytes(DoorsSheet doorsSheet, int prop) {
		// The output is the shared entry's bytes, if any, followed by the others bytes; if both
		// are absent the array is empty.
		GrowableBytes gbf = new GrowableBytes();

		SharedAttrLib lib = doorsSheet.getParent().getSharedAttrLib();

		// Every type above 0 holds a shared attribute index, so its entry's bytes are written here.
		if (getAttrType() > 0) {
			byte[] data = lib.getAttrBytes(getAttrType(), sharedAttrIndex, true, prop);
			if (data != null) {
				gbf.appendBytes(data);
			}
		}

		byte[] data2 = AttrUtil.toBytes(others, doorsSheet, prop);

		if (data2 != null) {
			gbf.appendBytes(data2);
		}

		return gbf.toByteArray();
	}

	public long getDoorsObjectSize(int version) {
		return -1;
	}

	@Override
	public abstract int getDoorsObjectType();

	@Override
	public abstract int getInternalType();

	/**
	 * Overridable lookup of the sheet that the others array is resolved against in clear, clone
	 * and prepareMove.
	 */
	protected DoorsSheet getOtherSheet(DoorsSheet doorsSheet) {
		return doorsSheet.getAuxSheet();
	}

	public final short[] getOthers() {

		return others;
	}


	@Override
	public final int getSharedAttrIndex() {

		return sharedAttrIndex;
	}


	@Override
	public void prepareMove(DoorsSheet doorsSheet, int curr, DoorsSheet sheet,
			int dst, int prop, int opt) {
		int type = getAttrType();

		if (type > 0) {
			SharedAttrLib curLib = doorsSheet.getParent().getSharedAttrLib();
			SharedAttrLib dstLib = sheet.getParent().getSharedAttrLib();
			// The index returned is in dstLib's numbering; it is stored with opt in the new-prop
			// position.
			int tagIndex = SharedAttrLib.moveAttrIndex(curLib, dstLib,
					type, sharedAttrIndex, prop, opt);

			setSharedAttrIndex(curLib, dstLib, tagIndex, prop, opt);
		}

		others = AttrUtil.moveOthers(others, getOtherSheet(doorsSheet),
				sheet, prop, opt);
	}

	/**
	 * Stores the index without calling SharedAttrLib.updateAttrIndex.
	 */
	public void setAttrIndexDirectly(int tagIndex) {
		sharedAttrIndex = tagIndex;
	}


	public final void setOthers(short[] others) {
		this.others = others;
	}


	/**
	 * Same-library form, with lib serving as both source and target.
	 */
	public final void setSharedAttrIndex(SharedAttrLib lib, int index,
			int oldProp, int prop) {

		setSharedAttrIndex(lib, lib, index, oldProp, prop);
	}

	public final void setSharedAttrIndex(SharedAttrLib lib,
			SharedAttrLib toLib, int index, int oldProp, int prop) {
		int type = getAttrType();

		if (type > 0) {
			// updateAttrIndex receives the old index and prop together with the new ones and
			// returns the index to keep.
			sharedAttrIndex = SharedAttrLib.updateAttrIndex(type, sharedAttrIndex, oldProp, lib, type, index, prop, toLib);
		}
	}

}
