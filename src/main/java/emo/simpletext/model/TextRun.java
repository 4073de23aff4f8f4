/*
 * Represents one stretch of a paragraph that shares a single bidi level, as an Element2 whose
 * positions are relative to its parent paragraph. Instances come from obtainRun, which reuses an
 * object from a shared free list when one is available and otherwise allocates; init overwrites
 * every field on each reuse. Offset queries add the parent's current start offset, and most tree
 * or index queries throw UnsupportedOperationException.
 */
package emo.simpletext.model;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.util.ErrorLogger;
import emo.doors.DoorsSheet;

import java.util.ArrayList;
import java.util.List;

public class TextRun implements Element2 {
	/**
	 * Start and end are relative to the parent's start; the end is exclusive, so the length is
	 * endPos - startPos.
	 */
	protected int startPos;
	protected int endPos;
	protected Element2 parent;
	private byte level;

	/**
	 * Holds runs available for reuse; the single instance is created lazily and dropped by
	 * clearAll, after which getInstance builds a fresh one.
	 */
	private static class RunPool {
		private static RunPool instance = null;
		private List<TextRun> freeRuns = new ArrayList<TextRun>(11);

		public RunPool() {
		}

		public static RunPool getInstance() {
			if (instance == null)
				instance = new RunPool();
			return instance;
		}

		public void clearAll() {
			synchronized (this) {
				freeRuns.clear();
				freeRuns = null;
				instance = null;
			}
		}

		/**
		 * Reuses the last entry of the free list, so no elements shift; with a null or empty list,
		 * a new run is allocated outside the lock.
		 */
		public TextRun takeRun(Element2 parent, long startIndex, long endIndex, byte level) {
			TextRun run = null;
			synchronized (this) {
				int size = freeRuns != null ? freeRuns.size() : 0;
				if (size > 0) {
					run = freeRuns.remove(size - 1);
					run.init(parent, startIndex, endIndex, level);
				}
			}
			if (run == null) {
				run = new TextRun();
				run.init(parent, startIndex, endIndex, level);
			}
			return run;
		}

	}

	public static void clearPool() {
		RunPool.getInstance().clearAll();
	}

	public static TextRun obtainRun(Element2 parent, long startIndex, long endIndex, byte level) {
		return RunPool.getInstance().takeRun(parent, startIndex, endIndex, level);
	}

	/**
	 * The long indices are cast to int, so they must fit in int range.
	 */
	TextRun init(Element2 parent, long startIndex, long endIndex, byte level) {
		this.parent = parent;
		this.startPos = (int) startIndex;
		this.endPos = (int) endIndex;
		this.level = level;
		return this;
	}

	@Override
	public void finalize() throws Throwable {
	}

	@Override
	public int getAddress(Document2 doc) {
		return -1;
	}

	@Override
	public AttributeSet2 getAttributes() {
		return null;
	}

	@Override
	public short[] getAttributes(Document2 doc) {
		return null;
	}

	@Override
	public short[] getAttributesForFC(Document2 doc) {
		return null;
	}

	@Override
	public int getAttrsID() {
		return -1;
	}

	@Override
	public byte getBidiDirection(Document2 doc) {
		// 偶数级别为从左到右，奇数级别为从右到左
		return level % 2 == 0 ? (byte)0 : (byte)1;
	}

	/**
	 * A run has no children, indices, sheet or text of its own; these queries throw.
	 */
	@Override
	public Element2 getChild(Document2 doc, long offset) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getChildIndex(Document2 doc, long offset) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Element2 getChildOfIndex(Document2 doc, long offset) {
		throw new UnsupportedOperationException();
	}

	@Override
	public short getElementType() {
		return 90;
	}

	@Override
	public long getEndIndex(Document2 doc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getEndOffset(Document2 doc) {
		return endPos + parent.getStartOffset(doc);
	}

	@Override
	public long getLength(Document2 doc) {
		return endPos - startPos;
	}

	@Override
	public byte getLevel(Document2 doc) {
		return level;
	}

	@Override
	public long getNextIndex(Document2 doc, long position) {
		throw new UnsupportedOperationException();
	}

	@Override
	public short[] getOtherAttr() {
		return null;
	}

	@Override
	public long getPrevIndex(Document2 doc, long offset) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DoorsSheet getSheet(Document2 doc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getSize(Document2 doc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getStartIndex(Document2 doc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getStartOffset(Document2 doc) {
		// Adds the parent's start offset: with the parent at 100 and startPos 3, the run starts at
		// 103; getEndOffset does the same with endPos.
		return startPos + parent.getStartOffset(doc);
	}

	@Override
	public String getText() {
		throw new UnsupportedOperationException();
	}

	@Override
	public byte getType(Document2 doc) {
		return 5;
	}

	@Override
	public void setAttrsID(int id, Document2 doc) {

	}

	@Override
	public void setOtherAttr(short[] attr) {

	}

	@Override
	public String toString() {
		try {
			// With startPos 3, level 1 and endPos 8 this yields "[3-1- 8;" followed by the parent
			// and " ]"; an exception while building the text is logged and an empty string is
			// returned.
			return "[" + startPos + "-" + level + "- " + endPos + ";" + parent + " ]";
		} catch (Exception e) {
			ErrorLogger.writeException(e);
		}
		return "";
	}

}
