package emo.doors.file;

import emo.doors.DoorsItem;
import emo.doors.DoorsSheet;

import java.io.File;

/**
 * Keeps a path only. Both type codes are 15, and both clone methods and getBytes return null.
 */
public class FilePathObject implements DoorsItem {
	String path = null;

	public FilePathObject() {
	}

	public FilePathObject(String path) {
		// Building the File makes a null path throw NullPointerException.
		new File(path);
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	@Override
	public void adjustAfterOpen(DoorsSheet ds, int row, int col) {
	}

	@Override
	public void adjustAfterSave(DoorsSheet ds, int row, int col) {
	}

	@Override
	public void adjustBeforeSave(DoorsSheet ds, int row, int col) {
	}

	@Override
	public void clear(DoorsSheet ds, int row, int col) {
	}

	@Override
	public DoorsItem clone(DoorsSheet dsTarget, int rowTarget, DoorsSheet ds,
			int row, int col) {
		return null;
	}

	@Override
	public byte[] getBytes(DoorsSheet ds, int row) {
		return null;
	}

	@Override
	public int getDoorsObjectType() {
		return 15;
	}

	@Override
	public int getSharedAttrIndex() {
		return 0;
	}

	@Override
	public void prepareMove(DoorsSheet dsTarget, int rowTarget,
			DoorsSheet dsSource, int rowSource, int countRow, int countCol) {

	}

	@Override
	public Object clone() {
		return null;
	}

	@Override
	public int getInternalType() {
		return 15;
	}

}
