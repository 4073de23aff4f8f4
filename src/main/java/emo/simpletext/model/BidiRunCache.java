package emo.simpletext.model;

import doc.model.api.BidiStrategy;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.i18n.BidiUtils;
import emo.doors.DoorsSheet;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Caches the level runs for paragraphs. Instances are shared per main sheet and counted by acquire
 * and release.
 */
public final class BidiRunCache implements BidiStrategy {
	
	/**
	 * Keyed by the identity hash of the main sheet; created on first acquire.
	 */
	private static Hashtable<Long, BidiRunCache> cache;
	
	/**
	 * The reference count.
	 * Records how many times we have been acquired without being released.
	 */
	private int refCount = 0;

	
	/**
	 * The lists of runs, indexed by the top bits of the text position.
	 */
	private TextRun[][] runs = new TextRun[6][];
	
	/**
	 * Creates a new empty BidiRunCache for private use.
	 */
	private BidiRunCache() {}
	
	private static byte[] computeLevels(Document2 doc, Element2 para, long begin, long end) {
		
		long len = end - begin;
		byte[] levels = new byte[(int) len];
		ESegment segText = doc.getText(begin, len);
		char[] text = segText.toCharArray();
		// Without right-to-left text, a default base direction is taken from the paragraph direction
		boolean isRTL = isRightToLeft(text);
		int paraDir = doc.getAttributeStyleManager().getDirection(para.getAttributes());
		if (!isRTL) {
			if (paraDir % 2 == 0) {
				paraDir = -2;
			}else {
				paraDir = -1;	
			}
		}
		// The segment is released only after its characters are copied and the levels are
		// computed.
		BidiUtils.getLevels(text, levels, 0, (byte) paraDir);
		ESegment.releaseSegment(segText);
	    return levels;
	}
	
	/**
	 * Acquires a BidiRunCache for use.
	 * Caches are shared per main sheet; a null sheet gets a private cache.
	 */
	public static BidiRunCache acquire(DoorsSheet sheet) {
		// A null sheet gets an unregistered cache whose refCount stays 0.
		if (sheet == null) return new BidiRunCache();
		long key = sheetKey(sheet);
		BidiRunCache brc;
		if (cache == null) {
			cache = new Hashtable<Long, BidiRunCache>();
		}
		brc = cache.get(key);
		if (brc == null) {
			brc = new BidiRunCache();
			cache.put(key, brc);
		}
		// Each acquire must be matched by release with the same sheet.
		++brc.refCount;
		return brc;
	}
	
	private void reset() {
		clearRuns();
	}
	
	/**
	 * Frees the paragraph runs for a certain paragraph.
	 */
	private void clearParagraphRuns(long startPos) {
		int index = (int)(startPos >> 60);
		if (index < 0 || index > 5) return;
		runs[index] = null;
	}
	
	/**
	 * Frees all the runs stored in the cache.
	 */
	private synchronized void clearRuns() {
		for (int i = runs.length - 1; i >= 0; --i) {
			runs[i] = null;
		}
	}
	
	private static long sheetKey(DoorsSheet sheet) {
		return System.identityHashCode(sheet.getMainSheet());
	}
	
	public static boolean isRightToLeft (char[] chars) {
	    return BidiUtils.getParaDirection(chars) >= 3;
	}
	
	/**
	 * Splits a paragraph into a list of runs
	 */
	private static TextRun[] splitRuns(Element2 para, byte[] levels, int begin, int end) {
		int i, j;
		ArrayList<TextRun> runs = new ArrayList<TextRun>();
		// Groups maximal stretches of equal level. Example: levels 0,0,1,1,0 give runs [0,2),
		// [2,4) and [4,5).
		for (i = begin; i < end; i = j) {
			for (j = i; j < end && levels[j] == levels[i]; ++j) ;
			runs.add(TextRun.obtainRun(para, i, j, levels[i]));
		}
		if (i < end)
			runs.add(TextRun.obtainRun(para, i, end, levels[end]));
	    TextRun[] rl = new TextRun[runs.size()];
	    runs.toArray(rl);
	    return rl;
	}
	
	/**
	 * Stores the runs for a paragraph.
	 * (We store them as an array of TextRun)
	 */
	private void storeRuns(long startPos, TextRun[] list) {
		int index = (int)(startPos >> 60);
		if (index < 0 || index > 5) return;
		runs[index] = list;
	}
	
	/**
	 * Releases the BidiRunCache.
	 * If it has no more references it will be disposed.
	 */
	public static void release(DoorsSheet sheet, BidiRunCache br) {
		if (br == null) return;
		if (sheet == null) {
			br.refCount = 0;
			br.reset();
			return;
		}
		long key = sheetKey(sheet);
		// A cache not registered under the key is reset without touching the table. A registered
		// one is removed and reset only when its count reaches zero.
		if (cache == null || cache.get(key) != br) {
			br.refCount = 0;
		} else if (--br.refCount != 0) {
			return;
		} else {
			cache.remove(key);
		}
		br.reset();
	}
	
	/**
	 * Retrieves the run for a text position.
	 * This method is synchronized.
	 */
	private synchronized Element2 findRun(Document2 doc, long pos) {
		
		int index = (int)(pos >> 60);
		if (index < 0 || index > 5) return null;
		if (runs[index] == null) return null;
		int runCount = runs[index].length;
		TextRun firstRun = runs[index][0];
		TextRun lastRun = runs[index][runCount-1];
		long paraBegin = firstRun.parent.getStartOffset(doc);
		long runBegin = firstRun.startPos + paraBegin;
		long runEnd = lastRun.endPos + paraBegin;
		// Returns null for a position outside the cached paragraph, so getBidiRun rebuilds.
		if (!(runBegin <= pos && pos < runEnd)) return null;
		if (firstRun == lastRun) return firstRun;
		return searchRun(doc, runs[index], runCount, (int)(pos - paraBegin));
	}

	/**
	 * Builds the runs for the paragraph at a text position.
	 */
	private synchronized void buildRuns(Document2 doc, long pos) {
		// The slot is cleared first, so a missing paragraph leaves it empty.
		this.clearParagraphRuns(pos);
		Element2 para = doc.getParagraph(pos);
		if (para == null) return;
		long paraBegin = para.getStartOffset(doc);
		long paraEnd = para.getEndOffset(doc);
		int size = (int)(paraEnd - paraBegin);
		byte[] levels = computeLevels(doc, para, paraBegin, paraEnd);
		TextRun[] rl = splitRuns(para, levels, 0, size);
		this.storeRuns(pos, rl);
	}
	
	/**
	 * Removes all stored runs; they are rebuilt on demand.
	 */
	@Override
	public void resolveBidi(Document2 doc, long offset, long length, boolean keepAttr) {
		this.clearRuns();
	}
	
	/**
	 * Retrieves or builds the run for a certain text position.
	 * If there was no stored run for a certain position, it builds the runs for that paragraph.
	 * @return The run for the given position, or null if there is none.
	 * @param doc The document.
	 * @param pos The text position of the run.
	 */
	@Override
	public Element2 getBidiRun(Document2 doc, long pos) {
		Element2 bidiRun = this.findRun(doc, pos);
		if (bidiRun == null) {
			this.buildRuns(doc, pos);
			// Can still be null when there is no paragraph or the slot is outside 0 to 5.
			bidiRun = this.findRun(doc, pos);
		}
		return bidiRun;
	}
	
	/**
	 * Removes all stored runs; they are rebuilt on demand.
	 */
	@Override
	public void reverseBidi(Document2 doc, long offset, long length, boolean keepAttr) {
		this.clearRuns();
	}
	
	/**
	 * Removes all stored runs; they are rebuilt on demand.
	 */
	@Override
	public void adjustBidi(Document2 doc, long offset, long length, boolean keepAttr) {
		this.clearRuns();
	}
	
	/**
	 * Binary search for the run containing a position relative to the paragraph start.
	 */
	public Element2 searchRun(Document2 doc, TextRun[] runs, int len, int pos) {
		
		int lo;
		int hi;
		int mid;
		
		if (len == 0) {
			return runs[0];
		} else {
			lo = 0;
			hi = len - 1;

			while (lo <= hi) {
		
				// Avoids the overflow that lo + hi could cause.
				mid = lo + (hi - lo)/2;
				TextRun r = runs[mid];
		
				int start = r.startPos;
				int end = r.endPos;
				// Relies on the runs being contiguous and ordered by startPos, as splitRuns builds
				// them.
				if (pos < start) {
					hi = mid - 1;
				} else if (pos >= end) {
					lo = mid + 1;
				} else {
					return r;
				}
			}
		}
		
		return null;
	}
}
