/*
 * Byte array with a used length, size, that grows on demand to twice its capacity, or to the exact
 * length needed if that is larger; identity keys it in BufferPool.
 */
package emo.doors.file;

public class GrowableBytes {
	int identity;
	public byte[] buffer;
	public int size;

	public GrowableBytes() {
		buffer = new byte[64];
		identity = System.identityHashCode(this);
	}

	GrowableBytes(int initialSize) {
		buffer = new byte[initialSize];
		identity = System.identityHashCode(this);
	}

	/**
	 * Advances size by length without writing; callers fill the bytes afterwards. Example: with
	 * capacity 64 and size 60, reserve(10) needs 70 and grows the array to 128.
	 */
	public final void reserve(int length) {

		int newLength = size + length;
		if (newLength > buffer.length) {
			int grownLength = buffer.length * 2;
			if (newLength > grownLength) {
				grownLength = newLength;
			}
			byte[] b = new byte[grownLength];
			System.arraycopy(buffer, 0, b, 0, size);
			buffer = b;
			size += length;
		} else {
			size = newLength;
		}
	}

	public final void appendBytes(byte[] a) {
		appendBytesLength(a, a.length);
	}

	public final void appendBytesLength(byte[] a, int len) {
		int newLength = size + len;
		if (newLength > buffer.length) {
			int grownLength = buffer.length * 2;
			if (newLength > grownLength) {
				grownLength = newLength;
			}
			byte[] b = new byte[grownLength];
			System.arraycopy(buffer, 0, b, 0, buffer.length);
			System.arraycopy(a, 0, b, size, len);
			buffer = b;
		} else {
			System.arraycopy(a, 0, buffer, size, len);
		}
		size = newLength;
	}

	/**
	 * Copies only the first size bytes.
	 */
	public final byte[] toByteArray() {
		byte[] b = new byte[size];
		System.arraycopy(buffer, 0, b, 0, size);
		return b;
	}
}
