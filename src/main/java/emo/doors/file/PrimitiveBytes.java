/*
 * Converts primitive arrays to big-endian byte arrays and reads shorts, ints and longs back at an
 * offset. Each to*Bytes method returns null for null input and an empty array for an empty one. It
 * sizes a GrowableBytes to exactly length times element width, then reserves each element's bytes
 * before writing them at i times the width, so toByteArray returns exactly that many bytes.
 */
package emo.doors.file;

import java.io.UnsupportedEncodingException;

public class PrimitiveBytes {

	public static byte[] copyBytes(byte[] src) {
		if (src == null) {
			return null;
		}
		return src.clone();
	}

	/**
	 * Each char is cast to short, which keeps all 16 bits.
	 */
	public static byte[] toCharBytes(char[] src) {
		if (src == null) {
			return null;
		}
		int size = src.length;
		GrowableBytes bout = new GrowableBytes(size * 2);
		for (int i = 0; i < size; i++) {
			bout.reserve(2);
			writeShort(bout.buffer, i * 2, (short) src[i]);
		}
		return bout.toByteArray();
	}

	public static byte[] toDoubleBytes(double[] src) {
		if (src == null) {
			return null;
		}
		int size = src.length;
		GrowableBytes bout = new GrowableBytes(size * 8);
		for (int i = 0; i < size; i++) {
			bout.reserve(8);
			writeLong(bout.buffer, i * 8, Double.doubleToLongBits(src[i]));
		}
		return bout.toByteArray();
	}

	public static byte[] toFloatBytes(float[] src) {
		if (src == null) {
			return null;
		}
		int size = src.length;
		GrowableBytes bout = new GrowableBytes(size * 4);
		for (int i = 0; i < size; i++) {
			bout.reserve(4);
			writeInt(bout.buffer, i * 4, Float.floatToIntBits(src[i]));
		}
		return bout.toByteArray();
	}

	public static byte[] toIntBytes(int[] src) {
		if (src == null) {
			return null;
		}
		int size = src.length;
		GrowableBytes bout = new GrowableBytes(size * 4);
		for (int i = 0; i < size; i++) {
			bout.reserve(4);
			writeInt(bout.buffer, i * 4, src[i]);
		}
		return bout.toByteArray();
	}

	public static byte[] toLongBytes(long[] src) {
		if (src == null) {
			return null;
		}
		int size = src.length;
		GrowableBytes bout = new GrowableBytes(size * 8);
		for (int i = 0; i < size; i++) {
			bout.reserve(8);
			writeLong(bout.buffer, i * 8, src[i]);
		}
		return bout.toByteArray();
	}

	public static byte[] toShortBytes(short[] src) {
		if (src == null) {
			return null;
		}
		int size = src.length;
		GrowableBytes bout = new GrowableBytes(size * 2);
		for (int i = 0; i < size; i++) {
			bout.reserve(2);
			writeShort(bout.buffer, i * 2, src[i]);
		}
		return bout.toByteArray();
	}

	/**
	 * Unlike the other encoders this is little-endian; if the encoding is unavailable, the
	 * platform default charset is used.
	 */
	public static byte[] toUtf16Bytes(String str) {
		try {
			return str.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException x) {
			return str.getBytes();
		}
	}

	public static void writeShort(byte[] dst, int offset, short val) {
		dst[offset] = (byte) (val >> 8);
		dst[offset + 1] = (byte) val;
	}

	/**
	 * Most significant byte first: 258 becomes 00 00 01 02.
	 */
	public static void writeInt(byte[] dst, int offset, int val) {
		dst[offset] = (byte) (val >> 24);
		dst[offset + 1] = (byte) (val >> 16);
		dst[offset + 2] = (byte) (val >> 8);
		dst[offset + 3] = (byte) val;
	}

	public static void writeLong(byte[] dst, int offset, long val) {
		writeInt(dst, offset, (int) (val >> 32));
		writeInt(dst, offset + 4, (int) val);
	}

	static short readShort(byte[] src, int offset) {
		// Masking the low byte stops sign extension; the high byte keeps its sign, so bytes FF FE
		// read as -2.
		return (short) ((src[offset] << 8) | (src[offset + 1] & 0xff));
	}

	public static int readInt(byte[] src, int offset) {
		return (src[offset] << 24) | ((src[offset + 1] & 0xff) << 16)
				| ((src[offset + 2] & 0xff) << 8) | (src[offset + 3] & 0xff);
	}

	static long readLong(byte[] src, int offset) {
		// The low int is masked so a negative one, such as -1, does not fill the upper 32 bits
		// with ones.
		return ((long) readInt(src, offset) << 32)
				| (readInt(src, offset + 4) & 0xffffffffL);
	}
}
