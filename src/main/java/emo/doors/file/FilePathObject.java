package emo.doors.file;

import app.model.ResourcePaths;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;

import java.io.File;

/**
 * Keeps a path only. Both type codes are 15, and both clone methods and getBytes return null.
 */
public class FilePathObject implements DoorsAttribute, ResourcePaths {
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

	public String getPicturePath() {
		return path;
	}

	public String getIDPath() {
		return path;
	}

	/** The size the image is wanted at, or 0 for its own size. */
	private int width;
	private int height;

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** The file name without its folder. */
	public String getFileName() {
		return path == null ? null : new File(path).getName();
	}

	/** The folder of the file, against which relative paths it names are resolved. */
	public String getBasePath() {
		if (path == null) {
			return null;
		}
		String parent = new File(path).getParent();
		return parent == null ? "" : parent;
	}

	/** The file the picture data is kept in; for a path object that is the path itself. */
	public String getCachePath() {
		return path;
	}

	/** The image of the file (at the size set, if any); book, when given, caches it. */
	public com.android.java.awt.image.BufferedImage loadImage(Object book) {
		if (path == null) {
			return null;
		}
		return emo.commonkit.image.ImageKit.getImage(path, false, width > 0 ? width : -1, height > 0 ? height : -1,
				-1, false, book instanceof emo.doors.DoorsWorkbook ? (emo.doors.DoorsWorkbook) book : null);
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
	public DoorsAttribute clone(DoorsSheet dsTarget, int rowTarget, DoorsSheet ds,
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
