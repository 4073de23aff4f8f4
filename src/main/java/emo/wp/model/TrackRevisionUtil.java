/*
 * Static helpers for tracked revisions: they build a small document describing an attribute
 * change, gather the author, time and content of the revision at an offset for tooltips, and test
 * whether an element or a range carries revisions. Revision data comes from the document's
 * WPStyleManager and from the tracker reached through handler 22. Raw revision arrays are read
 * four ints per revision, with the type in the second slot. Attribute changes are described the
 * same way throughout: the attribute id stored under key 16362 and the element's current attrs id
 * are looked up in the attribute library, compared, and turned into text by
 * WPAttributeUtil.toDescription.
 */
package emo.wp.model;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.ui.labels2.StyleLabels;
import emo.doors.SharedAttrLib;
import emo.doors.DoorsRegistry;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.WpToolTip;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.track.TrackHandler;

import java.util.Calendar;

public class TrackRevisionUtil {
	
	/**
	 * Each call makes a new, empty WPDocument with the default specification;
	 * buildRevisionDocument fills it with text.
	 */
	private static Document2 createDocument() {
		return new WPDocument(DoorsRegistry.getDefaultSpecification());
	}
	
	public static long passThrough(long v) {
		return v;
	}

	/**
	 * Wall-clock milliseconds read from a Calendar in the default time zone.
	 */
	public static long now() {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		passThrough(currentTime);
		return currentTime;
	}
	
	/**
	 * Returns null when e's value under key 16362 is negative. Otherwise it returns a new document
	 * that shares doc's style manager and tracker, whose only text describes how e's current
	 * attributes differ from those of the id under key 16362. currentparagraph is read only when
	 * e's attribute type is 0x1000000E.
	 */
	public static Document2 buildRevisionDocument(Element2 e, Element2 currentparagraph, Document2 doc) {
		Document2 doc2 = null;
		int styleid2 = AttributeUtil.getAttr(e.getOtherAttr(), 16362);
		if (styleid2 >= 0) {
			
			// The tracker object is shared with doc, and removeDocTracker is then called on the
			// new document with that same tracker and its track type.
			doc2 = createDocument();
			((WPDocument) doc2).setAttributeStyleManager(
					(WPStyleManager) doc.getAttributeStyleManager());
			((WPDocument) doc2).setTracker(((WPDocument) doc).getTracker());
			((WPDocument) doc2).removeDocTracker(((WPDocument) doc).getTracker(), ((WPDocument) doc).getTracker().getTrackType());

			// For any attribute type other than the three listed, both arrays stay null and
			// compareAttrs receives two nulls.
			short[] oldAttr = null, newAttr = null;
			int type = STAttrStyleManager.getElementAttrType(e);
			if (type == 0x1000000E || type == 0x1000000D || type == 0x1000000C) {
				oldAttr = ElementUtil.getAttrLib(doc).attrs(
						type, e.getAttrsID());
				newAttr = ElementUtil.getAttrLib(doc).attrs(
						type, styleid2);
			}

			// Only type 0x1000000E passes the current paragraph's attributes as extra context; the
			// other types pass null.
			int[] is = AttributeUtil.compareAttrs(
					oldAttr, newAttr,
					(type == 0x1000000E) ? currentparagraph.getAttributes(doc) : null,
					doc);
			String textadded = WPAttributeUtil.toDescription(is, -1, doc);
			// A null or empty description becomes a single space, so the inserted characters are
			// never just the line break.
			if (textadded == null || textadded.length() == 0) {
				textadded = " ";
			}
			textadded = textadded + '\n';
			// The elements are built against doc2 and then inserted into doc2, not into doc.
			Element2 textel = ElementFactory.createElements(doc2, null, textadded.toCharArray());
			ElementFactory.insertElements(7, doc2, textel, false);
		}
		return doc2;
	}
	
	/**
	 * Returns {author, formatted time, label plus content} for the revision at offset, or null
	 * when no revision is found there or its text can't be read. A non-null tinfo skips the lookup
	 * and must hold begin offset, end offset and type in slots 0 to 2.
	 */
	public static String[] getRevisionInfo(long[] tinfo, long offset, SimpleTextView view) {
		Document2 doc = view.getDocument();
		String tooltipContent = null;
		long[] info;
		if (tinfo == null) {
			info = ((TrackHandler) doc.getHandler(22)).getTrackerFind().findRevision(doc, offset);
			if (info == null) {
				return null;
			}
		} else {
			info = tinfo;
		}
		String tooltipauthor = "";
		long tooltiptime = 0;			
		// The cast requires the document's style manager to be a WPStyleManager.
		STAttrStyleManager asm = (WPStyleManager) doc.getAttributeStyleManager();       
		
		long begoffset = info[0];
		long endoffset = info[1];
		long type = info[2];
		// Type 19 is read from the section at the begin offset and type 17 from the paragraph
		// there; both take author and time from revision entry 0 only.
		if (type == 19) {
			Element2 el = doc.getSection(begoffset);
			int revision[] = asm.getRevision(el);
			if (asm.getRevisionCount(revision) > 0) {
				// new2 holds the current attributes and old those of the id under key 16362;
				// diffAttrs receives the current set first.
				int oldid = AttributeUtil.getAttr(el.getOtherAttr(), 16362);
				short[] old = ElementUtil.getAttrLib(doc).attrs(0x1000000C, oldid);
				short[] new2 = ElementUtil.getAttrLib(doc).attrs(0x1000000C, el.getAttrsID());
				int is2[] = AttributeUtil.diffAttrs(new2, old);
				tooltipContent = WPAttributeUtil.toDescription(is2, -1, doc);
				tooltiptime = asm.getRevisionTime(revision, 0);
				tooltipauthor = asm.getRevisionAuthor(revision, 0);
			}

		} else if(type == 17){
			Element2 el = doc.getParagraph(begoffset);
			int revision[] = asm.getRevision(el);
			if (asm.getRevisionCount(revision) > 0) {
				int oldid = AttributeUtil.getAttr(el.getOtherAttr(), 16362);
				short[] old = ElementUtil.getAttrLib(doc).attrs(0x1000000D, oldid);
				short[] new2 = ElementUtil.getAttrLib(doc).attrs(0x1000000D, el.getAttrsID());
				int is2[] = AttributeUtil.diffAttrs(new2, old);
				tooltipContent = WPAttributeUtil.toDescription(is2, -1, doc);
				tooltiptime = asm.getRevisionTime(revision, 0);
				tooltipauthor = asm.getRevisionAuthor(revision, 0);
			}
		} else {
			// Other types scan the leaf's revisions for the first entry whose type equals the
			// requested one; if none matches, author stays empty, time 0 and content null.
			Element2 el2 = doc.getLeaf(begoffset);
			int revisions[] = asm.getRevision(el2);
			int n = asm.getRevisionCount(revisions);
			for (int i = 0; i < n; ++i) {
				if(asm.getRevisionType(revisions, i) == type) {
					// Type 12 is described as an attribute difference; every other type shows the
					// revised text itself.
					if (type == 12) {
						int oldid = AttributeUtil.getAttr(el2.getOtherAttr(),
								16362);
						short[] old = ElementUtil.getAttrLib(doc).attrs(0x1000000E, oldid);
						short[] new2 = ElementUtil.getAttrLib(doc).attrs(0x1000000E,
								el2.getAttrsID());
						int is2[] = AttributeUtil.diffAttrs(new2, old);
						tooltipContent = WPAttributeUtil.toDescription(is2, -1, doc);
					} else {
						// The length is endoffset - begoffset; for example info {10, 15, 1} reads
						// 5 characters starting at offset 10.
						ESegment text = doc.getText(begoffset, endoffset - begoffset);
						if (text == null) {
							return null;
						}
						tooltipContent = text.toString();

					}
					tooltiptime = asm.getRevisionTime(revisions, i);
					tooltipauthor = asm.getRevisionAuthor(revisions, i);
					break;
				}
			}
		}
		// removechar runs only on non-null content.
		if (tooltipContent != null) {
			tooltipContent = WpToolTip.removechar(tooltipContent);
		}
		tooltipauthor.concat(", ").concat(CommentHandler.TimetoString(tooltiptime)).concat(" ");
		String strInTip;
		// Type 1 gets the insert label, type 2 the delete label, and every other type, including
		// 12, 17 and 19, gets the attribute label.
		if (type == 1) {
			strInTip = StyleLabels.revisionBalloonInsert + tooltipContent;
		} else if (type == 2) {
			strInTip = StyleLabels.revisionBalloonDelete + tooltipContent;
		} else {
			strInTip = StyleLabels.revisionBalloonAttribute + tooltipContent;
		}
		
		return new String [] {tooltipauthor, CommentHandler.TimetoString(tooltiptime), strInTip};
	}
	
	/**
	 * Runs the same lookup as getRevisionInfo but returns {author, time in milliseconds as a Long,
	 * content}, with no label and with content possibly null, so callers can format the values
	 * themselves. It returns null in the same cases.
	 */
	public static Object[] getRevisionData(long[] tinfo, long offset, SimpleTextView view) {
		Document2 doc = view.getDocument();
		String tooltipContent = null;
		long[] info;
		if (tinfo == null) {
			info = ((TrackHandler) doc.getHandler(22)).getTrackerFind().findRevision(doc, offset);
			if (info == null) {
				return null;
			}
		} else {
			info = tinfo;
		}
		String tooltipauthor = "";
		long tooltiptime = 0;			
		STAttrStyleManager asm = (WPStyleManager) doc.getAttributeStyleManager();       
		
		long begoffset = info[0];
		long endoffset = info[1];
		long type = info[2];
		if (type == 19) {
			Element2 el = doc.getSection(begoffset);
			int revision[] = asm.getRevision(el);
			if (asm.getRevisionCount(revision) > 0) {
				int oldid = AttributeUtil.getAttr(el.getOtherAttr(), 16362);
				short[] old = ElementUtil.getAttrLib(doc).attrs(0x1000000C, oldid);
				short[] new2 = ElementUtil.getAttrLib(doc).attrs(0x1000000C, el.getAttrsID());
				int is2[] = AttributeUtil.diffAttrs(new2, old);
				tooltipContent = WPAttributeUtil.toDescription(is2, -1, doc);
				tooltiptime = asm.getRevisionTime(revision, 0);
				tooltipauthor = asm.getRevisionAuthor(revision, 0);
			}

		} else if(type == 17){
			Element2 el = doc.getParagraph(begoffset);
			int revision[] = asm.getRevision(el);
			if (asm.getRevisionCount(revision) > 0) {
				int oldid = AttributeUtil.getAttr(el.getOtherAttr(), 16362);
				short[] old = ElementUtil.getAttrLib(doc).attrs(0x1000000D, oldid);
				short[] new2 = ElementUtil.getAttrLib(doc).attrs(0x1000000D, el.getAttrsID());
				int is2[] = AttributeUtil.diffAttrs(new2, old);
				tooltipContent = WPAttributeUtil.toDescription(is2, -1, doc);
				tooltiptime = asm.getRevisionTime(revision, 0);
				tooltipauthor = asm.getRevisionAuthor(revision, 0);
			}
		} else {
			Element2 el2 = doc.getLeaf(begoffset);
			int revisions[] = asm.getRevision(el2);
			int n = asm.getRevisionCount(revisions);
			for (int i = 0; i < n; ++i) {
				if(asm.getRevisionType(revisions, i) == type) {
					if (type == 12) {
						int oldid = AttributeUtil.getAttr(el2.getOtherAttr(),
								16362);
						short[] old = ElementUtil.getAttrLib(doc).attrs(0x1000000E, oldid);
						short[] new2 = ElementUtil.getAttrLib(doc).attrs(0x1000000E,
								el2.getAttrsID());
						int is2[] = AttributeUtil.diffAttrs(new2, old);
						tooltipContent = WPAttributeUtil.toDescription(is2, -1, doc);
					} else {
						ESegment text = doc.getText(begoffset, endoffset - begoffset);
						if (text == null) {
							return null;
						}
						tooltipContent = text.toString();

					}
					tooltiptime = asm.getRevisionTime(revisions, i);
					tooltipauthor = asm.getRevisionAuthor(revisions, i);
					break;
				}
			}
		}
		if (tooltipContent != null) {
			tooltipContent = WpToolTip.removechar(tooltipContent);
		}
		tooltipauthor.concat(", ").concat(CommentHandler.TimetoString(tooltiptime)).concat(" ");
		return new Object[] {tooltipauthor, tooltiptime, tooltipContent};
	}

	/**
	 * 检验当前节点是否有修订.
	 */
	public static boolean isRevised(final Element2 e, Document2 doc) {
		// A null element counts as not revised.
		if (e == null)
			return false;

		int[] revisions;
		STAttrStyleManager asm = (WPStyleManager) doc.getAttributeStyleManager();

		revisions = asm.getRevision(e);
		if (asm.getRevisionCount(revisions) > 0) {
			// Only the first revision entry is checked, and it is validated as a paragraph
			// revision (17).
			if (((TrackHandler) doc.getHandler(22)).getTrackerFind().isRevisionValid(doc, revisions[0], (byte) 17))
				return true;
		}

		// At the start of an area the section revision also counts.
		long offset = e.getStartOffset(doc);
		boolean isFirstParagraph = ElementFactory.getLowOffset(offset) == 0; // 段落首.
		// For example, an element at low offset 0 whose offset equals the area start also checks
		// its section; one further into the area does not.
		if (isFirstParagraph && offset == doc.getAreaStartOffset(offset)) {
			Element2 d= doc.getSection(offset);
            revisions=asm.getRevision(d);
            if (asm.getRevisionCount(revisions)> 0){
                // The section's first revision is validated as type 19.
                if(((TrackHandler) doc.getHandler(22)).getTrackerFind().isRevisionValid(doc,revisions[0], (byte) 19))
                    return true;
            }
		}
		return false;
	}
	
	/**
	 * Gives true only when the tracker finds the last author's id in revisions, and then only for
	 * an entry of type 1 or 2 while insert/delete display is on, or of type 12 while attribute
	 * display is on.
	 */
	private static boolean containsRevisionType(WPDocument wpdoc, boolean showRevisionInsertDelete, boolean showRevisionAttribute, int[] revisions){
		if(wpdoc.getTracker().containsLastAuthorId(revisions)) {
			// Each revision takes four ints; the second one is its type.
			int numberOfRevision = revisions.length / 4;
			for(int i=0; i<numberOfRevision; i++) {
				int type = revisions[i * 4 + 1];
				if(showRevisionInsertDelete){
					if(type==1 || type==2) {
						return true;
					}
				}
				if(type==12 && showRevisionAttribute){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Single-selection form: isRevised is never consulted, so only each element's own revisions
	 * are tested.
	 */
	public static boolean hasRevision(long beg,long end,Document2 doc) {
		return hasRevisionInRange(beg, end, doc, false);
	}
	
	 /**
     * 判断一个范围是否有修订
     */
    public static boolean hasRevisionInRange(long beg, long end, Document2 doc, boolean multiSelection) {
    	// View modes 1 and 3 report no revisions at all.
    	if (doc.getRevisionViewMode() == 1 || doc.getRevisionViewMode() == 3){ //如果是接受所有修订或拒绝所有修订，直接返回false
			return false;
		}
    	
		STAttrStyleManager asm = (WPStyleManager) doc.getAttributeStyleManager();
		int[] revisions = null;
		ElementCursor chain;
    	// A negative start, or a range reaching outside the area that contains beg, returns before
    	// any cursor exists, so nothing needs recycling.
    	if (beg < 0)
			return false;
    	
    	if(beg < doc.getAreaStartOffset(beg) || end > doc.getAreaEndOffset(beg)) {
    		return false;
    	}
			
    	// Each return from this point on recycles exactly one cursor.
    	chain = ElementCursor.createChainAt(doc, beg);
    	// the last cursor reached is the one recycled at the end
    	ElementCursor lastChain = chain;
    	Element2 e, lastPara = null;
    	// Both display flags are read once here and reused for every element.
    	boolean showRevisionInsertDelete = asm.isShowRevisionInsertDelete((AttributeSet2) doc);
    	boolean showRevisionAttribute = asm.isShowRevisionAttribute((AttributeSet2) doc);
		while (chain != null && chain.getStartOffset3() < end) // 仅在选区内判据修订
		{
			e = chain.getCurrent();
			if(multiSelection){ // 多选时检测首部段落的修订
				// lastPara is null only on the first pass, so this check runs once for the
				// cursor's initial current element.
				if(lastPara==null){
					lastPara = chain.current;
					if (isRevised(chain.current, doc)) {
						ElementCursor.recycle(chain);
						return true;
					}
				}
			}
			revisions = asm.getRevision(e.getAttributes());
			// The first element in the range whose revisions containsRevisionType accepts gives
			// true. Elements it rejects are passed over and later elements are examined.
			if(revisions != null && revisions.length > 0
					&& containsRevisionType((WPDocument) doc, showRevisionInsertDelete, showRevisionAttribute, revisions)){
				ElementCursor.recycle(chain);
				return true;
			}
			
			// lastChain keeps the last non-null cursor, because chain is null when the loop ends
			// by running out of elements.
			chain = chain.next();
			if (chain != null) {
				lastChain = chain;
			}
			if(multiSelection){ // 多选时检测选区内后续段落的修订
				// isRevised runs again only when the cursor's current element changes and still
				// starts before end.
				if(chain!=null && lastPara!=chain.current && chain.getStartOffset3() < end){
					lastPara = chain.current;
					if(isRevised(lastPara, doc)){
						ElementCursor.recycle(chain);
						return true;
					}
				}
			}
		}
		ElementCursor.recycle(lastChain);
		return false;
    }
    
    /**
     * is the specified revision type applied to the element.
     * @param type revision type.
     */
    public static boolean hasRevisionOfType(SharedAttrLib shardAttr, Element2 elem, int type) {
		// Reads key 16042, not 16362, and looks up entry 536870967 in the shared library. Anything
		// that is not an int[] gives false. Otherwise each four-int group is checked in its second
		// slot; for example, an array of length 8 tests revs[1] and revs[5].
		int styleId = AttributeUtil.getAttr(elem.getOtherAttr(),	16042);

		Object attr = shardAttr.getEntry(536870967, styleId);
		if (attr instanceof int[]) {
			int revs[] = (int[]) attr;
			if (null != revs) {
				int count = revs.length / 4;
				for (int i = 0; i < count; i++) {
					int t = revs[i * 4 + 1];
					if (t == type)
						return true;
				}
			}
		}
		return false;
	}
}
