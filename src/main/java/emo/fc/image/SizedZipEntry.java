/*
 * Zip entry that tracks its own offset, compressed length and size, each -1 until set; setSize
 * throws IllegalArgumentException on negative values, so -1 reads as not yet known.
 */
package emo.fc.image;

import java.util.zip.ZipEntry;

public class SizedZipEntry extends ZipEntry{
	private long offset;
	private long compressedSize;
	private long size;
	public long getCompressedLength() {
		return compressedSize;
	}
	public long getOffset() {
		return offset;
	}
	public void setCompressedLength(long compressedSize) {
		this.compressedSize = compressedSize;
	}
	public void setOffset(long offset) {
		this.offset = offset;
	}
	
	@Override
	public long getSize() {
		return size;
	}
	
	@Override
	public void setSize(long size) {
		if (size >= 0L) {
			this.size = size;
		}else {
			throw new IllegalArgumentException("invalid entry size " + size);
		}
	}
	public SizedZipEntry(String name) {
		super(name);
		offset = -1L;
		compressedSize = -1L;
		size = -1L;
	}
}
