package emo.simpletext.model;

import java.io.Serializable;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;

public class ESegment implements Cloneable, CharacterIterator, Serializable {
	private static final long serialVersionUID = 3258409517397192755L;
	/**
	 * Not owned by the segment: reinit stores the caller's array, and getChars() hands it back.
	 */
	protected char[] arrays;
	public int offset;
	public int count;
	/**
	 * Exclusive absolute end, offset + count, set only by reinit; a freshly constructed segment
	 * has 0.
	 */
	private int end;
	public long docStartOffset;
	public long docEndOffset;
	private int pos;

	/**
	 * A single array is returned as-is, not copied; otherwise the arrays are joined in order, e.g.
	 * {"ab", "cde"} becomes "abcde" of length 5.
	 */
	private char[] mergeChars(char[][] chars) {
		if (chars == null) {
			return null;
		}
		int size = chars.length;
		if (size == 1) {
			return chars[0];
		}
		int totalLength = 0;
		for (int i = 0; i < size; i++) {
			totalLength += chars[i].length;
		}
		char[] merger = new char[totalLength];
		int index = 0;
		for (int j = 0; j < size; j++) {
			int length = chars[j].length;
			System.arraycopy(chars[j], 0, merger, index, length);
			index += length;
		}
		return merger;
	}

	public ESegment() {
		arrays = null;
		offset = 0;
		count = 0;
	}

	public static ESegment getSegment() {
		return ESegment.SegmentPool.getInstance().obtain();
	}

	public static void releaseSegment(ESegment segment) {
		ESegment.SegmentPool.getInstance().recycle(segment);
	}

	/**
	 * Takes an absolute index into the array, not one relative to offset.
	 */
	public char charAt(int index) {
		if (index < offset || index >= offset + count) {
			throw new StringIndexOutOfBoundsException(index);
		}
		return getChar(index);
	}

	@Override
	public Object clone() {
		Object object = null;
		try {
			object = super.clone(); // Object类提供的按位拷贝(对象本身的属性拷贝出来给新的对象)
		} catch (CloneNotSupportedException e) {
		}
		return object;
	}

	public ESegment cloneESegment() {
		ESegment newSegment = (ESegment) this.clone();
		// Copies the array so that replaceChar on the copy leaves the source's characters alone.
		newSegment.arrays = arrays.clone();
		newSegment.offset = offset;
		newSegment.count = count;
		newSegment.docStartOffset = docStartOffset;
		newSegment.docEndOffset = docEndOffset;
		return newSegment;
	}

	@Override
	public char current() {
		if ((count == 0) || (arrays != null && pos > arrays.length - 1)) {
			return '\uFFFF';
		}
		return arrays[pos];
	}

	@Override
	public char first() {
		pos = offset;
		return count != 0 ? arrays[pos] : '\uFFFF';
	}

	@Override
	public int getBeginIndex() {
		return offset;
	}

	public char getChar(int index) {
		if (index < offset || index >= end) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return arrays[index];
	}

	public void getChars(int srcBegin, int srcEnd, char dst[]) {
		getChars(srcBegin, srcEnd, dst, 0);
	}

	/**
	 * Unlike charAt, srcBegin and srcEnd are relative to offset, e.g. offset 10 with (0, 3) copies
	 * arrays[10..12].
	 */
	public void getChars(int srcBegin, int srcEnd, char dst[], int dstBegin) {
		if (srcBegin < 0) {
			throw new StringIndexOutOfBoundsException(srcBegin);
		}
		if (srcEnd > count) {
			throw new StringIndexOutOfBoundsException(srcEnd);
		}
		if (srcBegin > srcEnd) {
			throw new StringIndexOutOfBoundsException(srcEnd - srcBegin);
		}
		System.arraycopy(arrays, offset + srcBegin, dst, dstBegin, srcEnd - srcBegin);
	}

	public char[] getChars() {
		return arrays;
	}

	@Override
	public int getEndIndex() {
		return offset + count;
	}

	@Override
	public int getIndex() {
		return pos;
	}

	@Override
	public char last() {
		// Starts one past the window so the pre-decrement lands on the last character, end - 1.
		pos = end;
		if (count != 0) {
			return arrays[--pos];
		}
		return '\uFFFF';
	}

	public int length() {
		return count;
	}

	@Override
	public char next() {
		pos++;
		// Pins pos at end so that a following previous() steps back onto the last character.
		if (pos >= end) {
			pos = end;
			return '\uFFFF';
		}
		return current();
	}

	@Override
	public char previous() {
		if (pos == offset) {
			return '\uFFFF';
		}
		pos--;
		return current();
	}

	/**
	 * startOffset 100 with count 5 gives document span [100, 105); any negative startOffset marks
	 * the span unknown with -1 at both ends.
	 */
	public ESegment reinit(char[] text, long startOffset, int offset, int count) {
		if (startOffset >= 0) {
			docStartOffset = startOffset;
			docEndOffset = startOffset + count;
		} else {
			docEndOffset = docStartOffset = -1;
		}

		arrays = text;
		this.offset = offset;
		this.count = count;

		end = offset + count;

		return this;
	}

	public ESegment reinit(char[][] text, long startOffset, int offset, int count) {
		char[] mergeChars = mergeChars(text);
		return reinit(mergeChars, startOffset, offset, count);
	}

	public void replaceChar(int newIndex, char newChar) {
		if (newIndex < offset || newIndex >= end) {
			throw new ArrayIndexOutOfBoundsException(newIndex);
		}
		arrays[newIndex] = newChar;
	}

	@Override
	public char setIndex(int i) {
		// i == end is allowed, as CharacterIterator requires, and yields DONE.
		if (i < offset || i > end) {
			throw new IllegalArgumentException("bad position: " + i);
		}
		pos = i;
		return (i != end) && (count != 0) ? arrays[pos] : '\uFFFF';
	}

	public char[] toCharArray() {
		char result[] = count > 0 ? new char[count] : new char[0];
		if (count > 0) getChars(0, count, result);
		return result;
	}

	@Override
	public String toString() {
		if (arrays != null) return new String(toCharArray());
		return "";
	}

	private static class SegmentPool {
		private static SegmentPool INSTANCE = new SegmentPool();
		private List<ESegment> segments;

		public SegmentPool() {
			segments = new ArrayList<ESegment>(11);
		}

		public static SegmentPool getInstance() {
			return INSTANCE;
		}

		/**
		 * Takes the most recently recycled segment under the lock; when the pool is empty it
		 * builds a new one outside the lock.
		 */
		public ESegment obtain() {
			int n = 0;
			synchronized (this) {
				n = segments.size();
				if (n > 0) {
					return segments.remove(n - 1);
				}
			}
			return new ESegment.CachedESegment();
		}

		public void recycle(ESegment segment) {
			// Only pooled-type segments are kept, so segments made with new are just dropped; a
			// segment already in the pool is not added twice.
			if (segment instanceof ESegment.CachedESegment) {
				synchronized (this) {
					if (segments.contains(segment)) {
						return;
					}

					// Drops the text reference so a pooled segment does not hold the caller's
					// array; offset, end and pos keep their old values until the next reinit.
					segment.arrays = null;
					segment.count = 0;
					segments.add(segment);
				}
			}
		}
	}

	private static class CachedESegment extends ESegment {
		private static final long serialVersionUID = 3833464002851452468L;
	}
}
