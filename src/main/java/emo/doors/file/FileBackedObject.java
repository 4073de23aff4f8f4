/*
 * Attribute that refers to an external file by name and reports type code 16; its DoorsAttribute
 * methods are empty or return null or 0. The constructor decides whether the name also becomes a
 * File. isAvailable combines the owner's transient flag, the forced flag, the reference marker and
 * the file's state.
 */
package emo.doors.file;

import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.WorkBookDocument;
import emo.doors.info.SheetOptions;

import java.io.File;
import java.util.Random;

public class FileBackedObject implements DoorsAttribute {
	private String reference = null;
	private File file;
	private boolean forced;
	private transient WorkBookDocument owner;

	static {
		new Random();
	}

	public FileBackedObject() {
	}

	/**
	 * A name holding "|" is kept as reference only, and so is a name whose part before the last
	 * dot parses as a long, e.g. "12345.png". "photo.png", or a name with no dot past position 0,
	 * also gets a File.
	 */
	public FileBackedObject(String fileName, DoorsWorkbook dw) {
		this.owner = (WorkBookDocument) dw;
		if (fileName.contains("|")) {
			this.reference = fileName;
		} else if (fileName.lastIndexOf(".") > 0) {
			String str = fileName.substring(0, fileName.lastIndexOf("."));

			try {
				Long.valueOf(str);
				this.reference = fileName;
				return;
			} catch (Exception localException) {
				this.reference = fileName;
				this.file = new File(fileName);
			}
		} else {
			this.reference = fileName;
			this.file = new File(fileName);
		}
	}

	/**
	 * The timeout from SheetOptions multiplied by 1000.
	 */
	private long getExpiryMillis() {
		return SheetOptions.getTimeoutMillis() * 1000L;
	}

	boolean isAvailable() {
		if (((this.owner != null) && (this.owner.isTransientFlag()))
				|| ((this.forced))) {
			return true;
		}
		if ((this.reference != null)
				&& (this.reference.indexOf(FileConstants.REFERENCE_MARKER) >= 0)) {
			return true;
		}
		// The file's length is compared with getExpiryMillis; a null or missing file makes this
		// check fail.
		if ((this.file != null) && (this.file.exists())
				&& (this.file.length() <= getExpiryMillis())) {
			return true;
		}

		return false;
	}

	void setForced(boolean forced) {
		this.forced = forced;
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
	public DoorsAttribute clone(DoorsSheet dsTarget, int rowTarget,
			DoorsSheet dsSource, int rowSource, int col) {

		return null;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	@Override
	public byte[] getBytes(DoorsSheet ds, int row) {
		return null;
	}

	@Override
	public int getDoorsObjectType() {
		return 16;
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
		return 16;
	}

}
