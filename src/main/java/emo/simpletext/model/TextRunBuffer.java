/*
 * Holds one stretch of text with its runs and lines, each with attributes and a start offset, and
 * answers lookups by offset: attributes, characters, per-run integers and flags. A run may carry a
 * positive length value; mapOffset pushes an offset inside such a run to its end or back past it,
 * and the bias argument of several lookups selects this. Buffers are pooled: obtain one, fill it
 * with setup, and release it to clear it and return it. The cursor field is scratch storage that
 * each lookup overwrites.
 */
package emo.simpletext.model;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.commonkit.font.FontUtil;
import java.util.ArrayList;
import java.util.List;

public class TextRunBuffer {
	
	private static List<TextRunBuffer> pool = new ArrayList<TextRunBuffer>(11);
	
	ESegment text; 
	
	AttributeSet2[] runAttributes;
	
	AttributeSet2[] lineAttributes;
	
	/**
	 * Start offset of each run in ascending order; a run ends where the next begins, and the last
	 * one ends at text.count.
	 */
	int[] runOffsets;
	
	int[] lineOffsets;
	
	/**
	 * Index of the first run of each line, derived in setup.
	 */
	private int[] lineStarts;
	
	private int runCount;
	
	private int lineCount;

	/**
	 * Per-run length value; runs with a positive value are the ones mapOffset steps over and
	 * extractSegment leaves out.
	 */
	private int[] runLengths;
	
	private int[] lineValues;
	
	private boolean[] flags;
	
	private boolean hasNonEmpty;
	
	/**
	 * True when every per-run integer (or every flag, below) equals the first one, so lookups skip
	 * the search.
	 */
	private boolean uniformInts;
	
	private boolean uniformFlags;
	
	private int cursor; //游标辅助
	
	private TextRunBuffer() {
		super();
	}
	
	/**
	 * Hands out the most recently released buffer or a new one; setup must run before any lookup.
	 */
	public static synchronized TextRunBuffer obtain() {
		int size = pool.size();
		if (size > 0) {
			return pool.remove(size - 1);
		}
		return new TextRunBuffer();
	}
	
	/**
	 * Clears before pooling, so the released buffer's text segment is released and its arrays stay
	 * null until the next setup.
	 */
	public static synchronized void release(TextRunBuffer buf) {
		buf.clear();
		pool.add(buf);
	}
	
	/**
	 * Finds the run holding runOffset; while that run has a positive length, it either jumps to
	 * the run's end and moves on (backward true) or subtracts its length and moves to the run
	 * before. Example: offsets {0,4,7}, lengths {0,3,0}, count 10; offset 5 lies in run 1, so true
	 * gives 7 and false gives 2.
	 */
	public int mapOffset(int runOffset, boolean backward) {
		if (!hasNonEmpty) {
			return runOffset;
		}
		
		int offs = runOffset;
		// Stops at the first run whose successor starts after offs, or else at the last run.
		for (cursor = 0; cursor < runOffsets.length - 1; cursor++) {
			if (offs < runOffsets[cursor + 1]) break;
		}
		for (; cursor >= 0 && cursor < runLengths.length && runLengths[cursor] > 0; ) {
			if (backward) {
				offs = cursor + 1 == runCount ? text.count : runOffsets[cursor + 1];
				cursor++;
			} else {
				offs -= runLengths[cursor];
				cursor--;
			}
		}
		return offs;
	}
	
	/**
	 * Replaces the text with a copy passed through FontUtil.convertDigits, keeping its document
	 * offset, then shifts run and line offsets so each list starts at 0; for example {40,44,47}
	 * becomes {0,4,7}.
	 */
	public void compact() {
		ESegment dis = text;
		char[] buf = dis.toCharArray();
		FontUtil.convertDigits(buf, 0, buf.length, 0);
		text = ESegment.getSegment().reinit(new char[][] {buf}, dis.offset, 0, buf.length);
		
		ESegment.releaseSegment(dis);
		int offsetDiff = runOffsets[0];
		for (int i = 0; i < runCount; i++) {
			runOffsets[i] -= offsetDiff;
		}
		
		offsetDiff = lineOffsets[0];
		for (int i = 0; i < lineCount; i++) {
			lineOffsets[i] -= offsetDiff;
		}
	}
	
	public void clear() {
		ESegment.releaseSegment(text);
		text = null;
		hasNonEmpty = false;
		runCount = 0;
		lineCount = 0;

		runAttributes = null;
		lineAttributes = null;
		runOffsets = null;
		lineOffsets = null;
		lineStarts = null;
		lineValues = null;
		runLengths = null;
		flags = null;
	}
	
	/**
	 * Slot 0 gets the run's attributes and slot 1 those of the line whose run range holds
	 * runPosition, the last line being open-ended; attrs needs two slots, and slot 1 keeps its old
	 * value if no line matches.
	 */
	public AttributeSet2[] fillRunAttributes(int runPosition, AttributeSet2[] attrs) {
		attrs[0] = runAttributes[runPosition];
		for (int i = 0; i < lineCount; i++) {
			if (runPosition >= lineStarts[i] && (i + 1 < lineCount && runPosition < lineStarts[i + 1] || i + 1 == lineCount)) {
				attrs[1] = lineAttributes[i];
				break;
			}
		}
		return attrs;
	}
	
	/**
	 * Any positive bias maps pos first, and 2 selects the jump to the run end. The loop never
	 * matches the last run, so offsets in it, or outside every run, take the last run's and last
	 * line's attributes.
	 */
	public AttributeSet2[] fillAttributesRange(int pos, int bias, AttributeSet2[] attrs) {
		if (bias > 0) {
			pos = mapOffset(pos, bias == 2);
		}
		int offs;
		for (int i = 0; i < runCount; i++) {
			offs = runOffsets[i];
			if (pos >= offs && (i + 1 < runCount && pos < runOffsets[i + 1])) {
				attrs[0] = runAttributes[i];
				for (int j = 0; j < lineCount; j++) {
					offs = lineOffsets[j];
					if ((pos >= offs && j + 1 < lineCount && pos < lineOffsets[j + 1]) || j + 1 == lineCount) {
						attrs[1] = lineAttributes[j];
						break;
					}
				}
				return attrs;
			}
		}
		if (runCount > 0) {
			attrs[0] = runAttributes[runCount - 1];
		    attrs[1] = lineAttributes[lineCount - 1];
		} else {
			attrs[0] = null;
			attrs[1] = null;
		}
		return attrs;
	}
	
	public char charAt(int offs, int bias) {
		ESegment dis;
		if (hasNonEmpty) {
			if (bias > 0) {
				offs = mapOffset(offs, bias == 2);
			}
			// With length-carrying runs present, 0 is returned for a mapped offset below 0 or one
			// whose sum with the segment offset reaches count.
			if (offs < 0) {
				return 0;
			}
			
			dis = text;
			if (offs + dis.offset >= dis.count) {
				return 0;
			} else {
				offs += dis.offset; //下行读取字符需加偏移，否则取值时将出错！！
			}
		} else {
			dis = text;
		}
		return dis.getChar(offs);
	}
	
	/**
	 * Same run search as fillAttributesRange; with no runs at all it returns a new empty attribute
	 * set.
	 */
	public AttributeSet2 getAttributes(int pos, int bias) {
		if (bias > 0) {
			pos = mapOffset(pos, bias == 2);
		}
		
		for (int i = 0; i < runCount; i++) {
			if (pos >= runOffsets[i] && i + 1 < runCount && pos < runOffsets[i + 1]) {
				return runAttributes[i];
			}
		}
		
		if (runCount > 0) {
			return runAttributes[runCount - 1];
		}
		
		return new ESimpleAttributeSet();
	}
	
	public ESegment getSegment() {
		return text;
	}
	
	public int getValueAt(int offset) {
		if (uniformInts) {
			return lineValues[0];
		}
		
		// The offset is pushed to the end of any length-carrying run before that run's value is
		// read.
		int offs = mapOffset(offset, true);
		for (cursor = 0; cursor < runOffsets.length - 1; cursor++) {
			if (offs < runOffsets[cursor + 1]) break;
		}
		
		return lineValues[cursor];
	}
	
	public int getRunCount() {
		return runCount;
	}
	
	public int getRunEnd(int i) {
		return i + 1 >= runCount ? text.count : runOffsets[i + 1];
	}

	public int getRunStart(int i) {
		return runOffsets[i];
	}
	
	/**
	 * 复制 offset 所在 Run 及之前的文本，并跳过其后长度值大于 0 的 Run。
	 */
	public ESegment extractSegment(int offset) {
		if (!hasNonEmpty) {
			return null;
		}
		
		for (cursor = 0; cursor < runOffsets.length - 1; cursor++) {
			if (offset < runOffsets[cursor + 1]) break;
		}
		
		// Nothing is copied when no run from the one holding offset onward has a positive length.
		int copySize = 0;
		for (int i = cursor; i < runCount; i++) {
			copySize += runLengths[i]; 
		}
		if (copySize == 0) {
			return null;
		}
		
		// Example: offsets {0,4,7}, lengths {0,3,0}, count 10, offset 2: the text 0 to 4 is
		// copied, run 1 is skipped, and the text 7 to 10 follows, giving 7 characters.
		char[][] textPtr = new char[1][text.count];
		text.getChars(0, cursor + 1 == runCount ? text.count : runOffsets[cursor + 1], textPtr[0], 0);
		
		int start = cursor + 1 == runCount ? text.count : runOffsets[cursor + 1];
		int end = start;
		int offs = end;
		int dest = start;
		// Consecutive zero-length runs gather into one pending range from offs to end, which is
		// written out whenever a positive-length run breaks it.
		for (int i = cursor + 1; i < runCount; i++) {
			if (runLengths[i] > 0) {
				if (end > offs) {
					text.getChars(offs, end, textPtr[0], dest);
					dest += end - offs;
				}
				offs = i + 1 == runCount ? text.count : runOffsets[i + 1];
			} else {
				end = i + 1 == runCount ? text.count : runOffsets[i + 1];
			}
		}
		if (end > offs) {
			text.getChars(offs, end, textPtr[0], dest);
			dest += end - offs;
		}
		
		return ESegment.getSegment().reinit(textPtr, offset, 0, dest);
	}
	
	/**
	 * Reads from the document when the requested range runs past the buffered text.
	 */
	public ESegment subSegment(Document2 doc, long absPosition, long offs, long len) {
		if (offs + len > text.count) {
			return doc.getText(absPosition, len);
		}
		return ESegment.getSegment().reinit(text.getChars(), absPosition, (int)offs, (int)len);
	}

	/**
	 * Offsets before the first run give 0, and offsets in the last run or beyond give runCount -
	 * 1.
	 */
	public int findRunIndex(int offset) {
		if (offset < runOffsets[0]) {
			return 0;
		}
		
		for (int i = 0; i < runCount; i++) {
			if (offset >= runOffsets[i] && (i + 1 < runCount && offset < runOffsets[i + 1])) {
				return i;
			}
		}
		return runCount - 1;
	}
	
	/**
	 * 是否存在长度值大于 0 的 Run 段。
	 */
	public boolean hasRunsWithLength() {
		for (cursor = 0; cursor < runLengths.length; cursor++) {
			if (runLengths[cursor] > 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否非空 Run 的数量等于段数。
	 */
	public boolean allRunsNonZero() {
		// Returns true for an empty length array.
		for (cursor = 0; cursor < runLengths.length; cursor++) {
			if (runLengths[cursor] == 0) {
				return false;
			}
		}
		return true;
	}
	
	public boolean isFlagAt(int offset) {
		if (uniformFlags) {
			return flags[0];
		}
		
		int offs = mapOffset(offset, true);
		for (cursor = 0; cursor < runOffsets.length - 1; cursor++) {
			if (offs < runOffsets[cursor + 1]) break;
		}
		
		return flags[cursor];
	}
	
	public boolean isLengthPositiveAt(int offset) {
		// Unlike the other lookups by offset, this one uses the offset without mapOffset.
		for (cursor = 0; cursor < runOffsets.length - 1; cursor++) {
			if (offset < runOffsets[cursor + 1]) break;
		}
		return runLengths[cursor] > 0;
	}
	
	public boolean hasNonEmptyRun() {
		return hasNonEmpty;
	}
	
	/**
	 * For a positive length, true when offset plus length stays before the end of the run holding
	 * offset; otherwise true when it is not before that run's start. With offsets {0,4,7}, offset
	 * 2 and length 1 give true, while length 2 reaches 4 and gives false.
	 */
	public boolean isAtRunBoundary(int offset, int length) {
		for (cursor = 0; cursor < runOffsets.length - 1; cursor++) {
			if (offset < runOffsets[cursor + 1]) break;
		}
		
		if (length > 0) {
			return offset + length < (cursor + 1 == runCount ? text.count : runOffsets[cursor + 1]);
		}
		return offset + length >= runOffsets[cursor];
	}

	public TextRunBuffer setup(ESegment text, AttributeSet2[] runAttributes, AttributeSet2[] lineAttributes, int[] runOffsets, int[] runLengths, int[] lineOffsets,	int[] lineValues, boolean[] flags) {
		this.text = text;
		// Run and line counts come from the attribute arrays; lineValues and flags need at least
		// one entry each.
		this.runCount = runAttributes.length;
		this.lineCount = lineAttributes.length;
		
		this.runAttributes = runAttributes;
		this.lineAttributes = lineAttributes;
		this.runOffsets = runOffsets;
		this.runLengths = runLengths;
		this.lineOffsets = lineOffsets;
		this.lineStarts = new int[lineCount];
		this.lineValues = lineValues;
		this.flags = flags;
		
		// Each line starts at the first run whose offset reaches the line's offset: lines at {0,7}
		// over runs at {0,4,7} give lineStarts {0,2}.
		for (int j = 0, i = 0; j < this.runCount; j++) {
			if (runOffsets[j] >= lineOffsets[i]) {
				lineStarts[i++] = j;
				if (i >= lineCount) break;
			}
		}
		
		// Only this loop sets hasNonEmpty to true and it never sets it to false, so it relies on
		// clear, which release calls, to have reset it.
		for (int i = 0; i < runCount; i++) {
			if (runLengths[i] > 0) {
				hasNonEmpty = true;
				break;
			}
		}
		
		int _intV = lineValues[0];
		uniformInts = true;
		for (int i = 1; i < lineValues.length; i++) {
			if (lineValues[i] != _intV) {
				uniformInts = false;
				break;
			}
		}
		
		uniformFlags = true;
		boolean _flagV = flags[0];
		for (int i = 1; i < flags.length; i++) {
			if (flags[i] != _flagV) {
				uniformFlags = false;
				break;
			}
		}
		return this;
	}

	/**
	 * Overrides the value setup derived; false makes mapOffset, charAt and extractSegment treat
	 * every run as zero-length.
	 */
	public void setHasNonEmpty(boolean hasNonEmpty) {
		this.hasNonEmpty = hasNonEmpty;
	}
}
