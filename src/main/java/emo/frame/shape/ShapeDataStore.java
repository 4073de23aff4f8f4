/*
 * Holds scratch storage for shape writing: two read-write temp-file streams, a
 * page-number-to-bytes cache, and lists of records, paragraphs, offsets, ids and shape objects.
 * Only kind 3 allocates anything; a reused store gets just a fresh records vector and no streams
 * or lists. A reference count lets several users share one store, with releaseRef telling the last
 * user when the count reaches zero, and dispose frees the streams and lists.
 */
package emo.frame.shape;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.commonkit.BitFlags;
import emo.simpletext.model.ParagraphElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class ShapeDataStore {
	private RandomAccessStream txbxStream;
	private RandomAccessStream spaStream;

	private HashMap<Integer, byte[]> pageBytes = new HashMap<Integer, byte[]>();

	private int refCount;

	private byte kind;

	public Vector<ObjectOps> records;
	public ArrayList<ParagraphElement> paragraphs;
	public ArrayList<Long> offsets;
	public ArrayList<Integer> ids;

	public Vector<ShapeObject> objects;

	public ShapeDataStore(byte kind, boolean reused) throws IOException {
		init(kind, reused);
	}

	/**
	 * For kind 3 with reused false, the field txbxStream is opened on the "cbfspaStream" temp file
	 * and spaStream on the "cbftxbxs" one; any other kind leaves every stream and list null.
	 */
	private void init(byte kind, boolean reused) throws IOException {
		this.kind = kind;
		if (kind == 3) {
			if (!reused) {
				String path = BitFlags.getTempPath("cbfspaStream.txt");
				txbxStream = BitFlags.openFile(new File(path), "rw", false);
				path = BitFlags.getTempPath("cbftxbxsStream.txt");
				spaStream = BitFlags.openFile(new File(path), "rw", false);

				objects = new Vector<ShapeObject>();
				paragraphs = new ArrayList<ParagraphElement>();
				offsets = new ArrayList<Long>();
				ids = new ArrayList<Integer>();
			}
			records = new Vector<ObjectOps>();
		}
	}

	/**
	 * Disposes both streams but leaves records and refCount as they are; pageBytes is nulled, so
	 * getBytes and putBytes cannot be used after this.
	 */
	public void dispose() {
		if (txbxStream != null)
			txbxStream.dispose();
		if (spaStream != null)
			spaStream.dispose();
		if (pageBytes != null) {
			pageBytes.clear();
			pageBytes = null;
		}
		if (objects != null) {
			objects.clear();
			objects = null;
		}
		if (paragraphs != null) {
			paragraphs.clear();
			paragraphs = null;
		}
		if (offsets != null) {
			offsets.clear();
			offsets = null;
		}
		if (ids != null) {
			ids.clear();
			ids = null;
		}
	}

	/**
	 * 根据页码获取字节数组
	 */
	public byte[] getBytes(int pageNO) {
		return pageBytes.get(pageNO);
	}

	/**
	 * Returns the txbxStream field, which writeSpa fills, or null while nothing has been written
	 * to it.
	 */
	public RandomAccessStream getSpaStream() throws IOException {
		if (txbxStream.getLength() == 0) {
			return null;
		} else {
			return txbxStream;
		}
	}

	/**
	 * Decrements without going below zero: after setCount(2), successive calls return 1, 0, 0.
	 */
	public int releaseRef() {
		if (refCount > 0)
			refCount--;
		return refCount;
	}

	public void putBytes(int pageNO, byte[] bs) {
		pageBytes.put(pageNO, bs);
	}

	public void setCount(int count) {
		refCount = count;
	}

	/**
	 * Writes go to the spaStream field, the file opened on the "cbftxbxs" temp path.
	 */
	public void writeTxbx(byte[] bs) throws IOException {
		spaStream.write(bs);
	}

	public void writeSpa(byte[] bs) throws IOException {
		txbxStream.write(bs);
	}
}
