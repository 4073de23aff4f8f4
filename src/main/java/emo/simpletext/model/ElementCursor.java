/*
 * Walks a document's element tree as a linked chain of cursors, one per tree level, from the root
 * down to the first element of type 3; prev links toward the root, next toward the leaf, and the
 * factory methods return the leaf cursor. When a step passes a level's index range, the level
 * above takes the step, and the chain below is then rebuilt from the new position while the
 * dropped cursors go back to a static pool. The nested SegmentCursor also steps through the
 * columns of the leaf's sheet row, so one row yields several segments with running offsets.
 * Cursors come from obtain and go back through recycle, which frees a whole chain.
 */
package emo.simpletext.model;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.doors.DoorsSheet;
import java.util.ArrayList;
import java.util.List;

/**
 * 元素链表当前游标。
 * 
 * <p>
 * 此游标不具备初始化后倒退到最开始的功能，只能 Next 向前移动，Previous
 * 向后移动。
 * 
 *
 */
public class ElementCursor {
	
	/**
	 * Cursor whose leaf position is a sheet row and whose reported element is one column segment
	 * of that row, from column 1 up to colCount - 1; getOwner then reports the row element, and
	 * offsets come from segmentOffset rather than from an element.
	 */
	static class SegmentCursor extends ElementCursor {
		
		protected SegmentCursor(Document2 doc, Element2 owner, Element2 current, long position, long b, long c) {
			super(doc, owner, current, position, b, c);
		}
		
		/**
		 * Same pooling as ElementCursor.obtain but drawn from segmentPool, so recycled
		 * SegmentCursors are only handed out again as SegmentCursors.
		 */
		public static ElementCursor obtain(Document2 doc, Element2 owner, Element2 current, long position, long b, long c) {
			synchronized (segmentPool) {
				int size = segmentPool.size();
				if (size > 0) {
					SegmentCursor sc = (SegmentCursor)segmentPool.remove(size - 1);
					if (sc != null) {
						sc.reset(doc, owner, current, position, b, c);
						sc.pooled = false;
						sc.ownerThread = Thread.currentThread().hashCode();
						return sc;
					} 
				}
			}
			SegmentCursor sc = new SegmentCursor(doc, owner, current, position, b, c);
			sc.ownerThread = Thread.currentThread().hashCode();
			return sc;
		}

		/**
		 * Places a cursor on the last column segment of its row, where offset is the end of that
		 * segment: with offset 120 and a last segment 8 long, segmentOffset becomes 112.
		 */
		private static void seekToEnd(ElementCursor cur, long offset) {
			Document2 doc = cur.doc;
			DoorsSheet s = cur.owner.getSheet(doc);
			int r = (int) cur.position;
			cur.colCount = ElementUtil.getColumnCount(s, r);
			cur.segmentIndex = cur.colCount - 1;
			cur.segment = ElementUtil.getElement(s, r, cur.segmentIndex);
			cur.segmentOffset = offset - cur.segment.getLength(null);
		}
		
		/**
		 * Places a cursor on column 1 of its row, starting at the row element's own start offset.
		 */
		private static void resetToStart(ElementCursor cur) {
			Document2 doc = cur.doc;
			DoorsSheet s = cur.owner.getSheet(doc);
			int r = (int) cur.position;
			cur.colCount = ElementUtil.getColumnCount(s, r);
			cur.segmentOffset = cur.current.getStartOffset(doc);
			cur.segmentIndex = 1;
			cur.segment = ElementUtil.getElement(s, r, 1);
		}

		/**
		 * Makes the chain rebuilding in next and previous append SegmentCursors, so every level
		 * below stays of this class.
		 */
		@Override
		protected ElementCursor createNode(Document2 doc, Element2 owner, Element2 current, long position, long rangeStart, long rangeEnd) {
			return obtain(doc, owner, current, position, rangeStart, rangeEnd);
		}

		@Override
		public Element2 getCurrent() {
			return segment;
		}

		@Override
		public long getEndOffset() {
			return segmentOffset + (segment == null ? 0 : segment.getLength(null));
		}

		@Override
		public Element2 getOwner() {
			return current;
		}

		@Override
		public long getStartOffset3() {
			return segmentOffset;
		}

		@Override
		public ElementCursor next() {
			//切换至下个段
			segmentIndex++;
			// Column 0 is never visited; once the increment reaches colCount the row is exhausted,
			// the base class moves to the next row, and resetToStart rewinds the new leaf to
			// column 1.
			if (segmentIndex < colCount) {
				segmentOffset += segment.getLength(null);
				segment = ElementUtil.getElement(owner.getSheet(null), (int)position, segmentIndex);
				return this;
			}
			
			//切换至下个单元格
			ElementCursor nc = super.next();
			if (nc != null) {
				resetToStart(nc);
			}
			return nc;
		}

		@Override
		public ElementCursor previous() {
			//切换至上个段
			segmentIndex--;
			// The earlier segment is loaded first because its own length is what must be
			// subtracted to reach its start.
			if (segmentIndex >= 1) {
				segment = ElementUtil.getElement(owner.getSheet(null), (int)position, segmentIndex);
				segmentOffset -= segment.getLength(null);
				return this;
			}
			
			//切换至上个单元格
			ElementCursor nc = super.previous();
			if (nc != null) {
				// segmentOffset still holds the start of this row's first segment, and it is
				// passed on as the end of the previous row's last segment.
				seekToEnd(nc, segmentOffset);
			}
			return nc;
		}

		@Override
		public String toString() {
			// Prints the high and low 32 bits of position separately.
			return owner + "{" + "(" + rangeStart + "," + rangeEnd + ")" + "(" + ((int) (position >> 32)) + "," + ((int) position) + ")"
					+ "[" + segment + "]" + "}";
		} 
	}

	/**
	 * Free base cursors for reuse, guarded by synchronizing on the list itself; segmentPool holds
	 * SegmentCursors the same way.
	 */
	private static List<ElementCursor> pool = new ArrayList<ElementCursor>(20); 
	
	private static List<ElementCursor> segmentPool = new ArrayList<ElementCursor>(20);
	
	/**
	 * Cursor one level nearer the root, whose current is this cursor's owner.
	 */
	public ElementCursor prev;
	
	/**
	 * Cursor one level deeper; expandForward and expandBackward replace it.
	 */
	private ElementCursor next;
	
	public Document2 doc;
	
	/**
	 * 当前游标的宿主。
	 */
	public Element2 owner;
	
	/**
	 * 当前元素。
	 */
	public Element2 current;
	
	/**
	 * 当前路径位置。
	 */
	public long position;
	
	/**
	 * Inclusive bounds of the child indexes this level may visit; advance and retreat leave the
	 * level once the owner's next or previous index falls outside them.
	 */
	public long rangeStart;
	
	public long rangeEnd;
	
	//-------------------------SegmentCursor-------------------------//
	protected int colCount;
	
	/**
	 * Column of segment within the row; it is -1 after locateSegment finds no column holding the
	 * offset.
	 */
	public int segmentIndex;
	
	protected long segmentOffset;
	
	protected Element2 segment;
	//------------------------SegmentCursor---------------------------//
	
	protected boolean pooled = false;
	
	/**
	 * Hash code of the thread that obtained the cursor; recycle ignores a cursor whose value
	 * differs from the calling thread's.
	 */
	protected int ownerThread = -1;

	protected ElementCursor(Document2 doc, Element2 owner, Element2 current, long position, long b, long c) {
		super();
		reset(doc, owner, current, position, b, c);
	}

	/**
	 * Moves this level to the owner's next child index; past rangeEnd the step is handed upward,
	 * so the result is the deepest level that could still move, or null when even the top level is
	 * exhausted.
	 */
	private ElementCursor advance() {
		long p = owner.getNextIndex(doc, position);
		if (p > rangeEnd) {
			return prev == null ? null : prev.advance();
		}
		
		position = p;
		this.current = owner.getChildOfIndex(doc, p);
		return this;
	}
	
	/**
	 * Mirror of advance: it moves to the previous index and hands the step upward when that index
	 * is below rangeStart.
	 */
	private ElementCursor retreat() {
		long p = owner.getPrevIndex(doc, position);
		if (p < rangeStart) {
			return prev == null ? null : prev.retreat();
		}
		
		position = p;
		this.current = owner.getChildOfIndex(doc, p);
		return this;
	}
	
	/**
	 * 用于渐进展开。
	 */
	private ElementCursor expandForward() {
		// Descends through the first child at each level until an element of type 3, appending a
		// fresh cursor per level and returning the deepest one.
		ElementCursor pointer = this;
		Element2 current = this.current;
		while (current != null && current.getType(doc) != 3) {
			long start = current.getStartIndex(doc);
			Element2 child = current.getChildOfIndex(doc, start);
			ElementCursor c = createNode(doc, current, child, start, start, current.getEndIndex(doc));
			c.prev = pointer;
			if (pointer.next != null) {
				// The old subtree is detached before recycling, because recycle follows prev links
				// and would otherwise pool the cursors still in use above it.
				pointer.next.prev = null;
				recycle(pointer.next);
			}
			
			pointer.next = c;
			pointer = c;
			current = child;
		}
		
		return pointer;
	}
	
	/**
	 * Like expandForward but takes each level's last child index, so the chain ends on the last
	 * leaf below this cursor's element.
	 */
	private ElementCursor expandBackward() {
		ElementCursor pointer = this;
		Element2 current = this.current;
		while (current != null && current.getType(doc) != 3) {
			long end = current.getEndIndex(doc);
			Element2 child = current.getChildOfIndex(doc, end);
			ElementCursor c = createNode(doc, current, child, end, current.getStartIndex(doc), end);
			c.prev = pointer;
			if (pointer.next != null) {
				pointer.next.prev = null;
				recycle(pointer.next);
			}
			
			pointer.next = c;
			pointer = c;
			current = child;
		}
		
		return pointer;
	}
	
	/**
	 * Descends from the root using the child that getChildIndex reports at each level and returns
	 * the leaf-level cursor; if a child is missing before a type-3 element is reached, the partial
	 * chain is recycled and null is returned.
	 */
	public static ElementCursor createChain(Document2 doc, long index) {
		Element2 root = doc.getRoot(index);
		ElementCursor pointer = null;
		while (root != null && root.getType(doc) != 3) {
			long p = root.getChildIndex(doc, index);
			Element2 child = root.getChildOfIndex(doc, p);
			ElementCursor cur = obtain(doc, root, child, p, root.getStartIndex(doc), root.getEndIndex(doc));
			cur.prev = pointer;
			if (pointer != null) {
				pointer.next = cur;
			}
			
			pointer = cur;
			root = child;
		} 
		
		if (root == null) {
			recycle(pointer);
			return null;
		}
		return pointer;
	}

	/**
	 * 创建游标，并定位到具体的位置。
	 */
	public static ElementCursor createChainAt(Document2 doc, long offset) {
		// Same descent as createChain but built from SegmentCursors, then finds which column of
		// the leaf row holds offset; null comes back when no column does.
		Element2 root = doc.getRoot(offset);
		ElementCursor pointer = null;
		while (root != null && root.getType(doc) != 3) {
			long p = root.getChildIndex(doc, offset);
			Element2 child = root.getChildOfIndex(doc, p);
			ElementCursor cur = SegmentCursor.obtain(doc, root, child, p, root.getStartIndex(doc), root.getEndIndex(doc));
			cur.prev = pointer;
			if (pointer != null) {
				pointer.next = cur;
			}
			
			pointer = cur;
			root = child;
		} 
		
		if (root == null) {
			recycle(pointer);
			return null;
		}
		locateSegment(pointer, offset);
		if (pointer.segment == null) {
			recycle(pointer);
			return null;
		}
		return pointer;
	}
	
	/**
	 * Reuses the most recently pooled cursor when one exists, otherwise allocates; either way the
	 * cursor is stamped with the calling thread.
	 */
	public static ElementCursor obtain(Document2 doc, Element2 owner, Element2 current,
			long position, long b, long c) {
		synchronized (pool) {
			int size = pool.size();
			if (size > 0) {
				ElementCursor cur = pool.remove(size - 1);
				if (cur != null) {
					cur.reset(doc, owner, current, position, b, c);
					cur.pooled = false;
					cur.ownerThread = Thread.currentThread().hashCode();
					return cur;
				} 
			}
		}
		ElementCursor cur =  new ElementCursor(doc, owner, current, position, b, c);
		cur.ownerThread = Thread.currentThread().hashCode();
		return cur;
	}
	
	/**
	 * Pools the cursor and, through its next and prev links, every cursor linked to it, each in
	 * the pool matching its class. The pooled flag is set before the links are followed, which
	 * ends the walk when it comes back along the reverse link and makes a repeated recycle do
	 * nothing.
	 */
	public static void recycle(ElementCursor pointer) {
		if (pointer != null && pointer.ownerThread == Thread.currentThread().hashCode()) {
			if (pointer instanceof SegmentCursor) {
				synchronized (segmentPool) {
					if (pointer.pooled) {
						return;
					} else {
						segmentPool.add(pointer);
						pointer.pooled = true;
					}
					ElementCursor n = pointer.next;
					if (n != null) {
						recycle(n);
						pointer.next = null;
					}
					
					n = pointer.prev;
					if (n != null) {
						recycle(n);
						pointer.prev = null;
					}
					// Pooled cursors hold no document or element references until they are reset.
					pointer.current = null;
					pointer.doc = null;
					pointer.owner = null;
					pointer.segment = null;
				}
			} else {
				synchronized (pool) {
					if (pointer.pooled) {
						return;
					} else {
						pool.add(pointer);
						pointer.pooled = true;
					}
					ElementCursor n = pointer.next;
					if (n != null) {
						recycle(n);
						pointer.next = null;
					}
					
					n = pointer.prev;
					if (n != null) {
						recycle(n);
						pointer.prev = null;
					}
					pointer.current = null;
					pointer.doc = null;
					pointer.owner = null;
					pointer.segment = null;
				}
			}
		} 
	}
	
	/**
	 * Adds up column lengths from the row element's start offset and stops at the column whose
	 * half-open range holds offset. Example: start 100, column lengths 5 and 3, offset 106; column
	 * 1 covers 100 to 105, column 2 covers 105 to 108, so segmentIndex becomes 2 and segmentOffset
	 * 105.
	 */
	private static void locateSegment(ElementCursor pointer, long offset) {
		Document2 doc = pointer.doc;
		DoorsSheet s = pointer.owner.getSheet(doc);
		
		int row = (int)pointer.position;
		pointer.colCount = ElementUtil.getColumnCount(s, row);
		long start = pointer.current.getStartOffset(doc);
		long end;
		for (int i = 1; i < pointer.colCount; i++) {
			Element2 e = (Element2) s.getElement(row, i);
			// A missing column element aborts with an IllegalStateException whose message lists
			// the sheet, the row and every column value.
			if (e == null) {
				StringBuilder errorTip = new StringBuilder();
				errorTip = errorTip.append(s);
				errorTip = errorTip.append("][");
				errorTip = errorTip.append("path");
				errorTip = errorTip.append(".colCount");
				errorTip = errorTip.append(Integer.toString(pointer.colCount));
				errorTip = errorTip.append("][");
				errorTip = errorTip.append("doc");
				errorTip = errorTip.append(":");
				errorTip = errorTip.append(doc);
				if (s != null) {
					int rowCount = ElementUtil.getColumnCount(s, row);
					errorTip = errorTip.append("][");
					errorTip = errorTip.append("Row");
					errorTip = errorTip.append(":");
					errorTip = errorTip.append(row);
					errorTip = errorTip.append("][");
					errorTip = errorTip.append("RowCount");
					errorTip = errorTip.append(":");
					errorTip = errorTip.append(rowCount);
					for (int j = 0; j < pointer.colCount; j++) {
						errorTip = errorTip.append("][");
						errorTip = errorTip.append("col");
						errorTip = errorTip.append(":");
						errorTip = errorTip.append(j);
						errorTip = errorTip.append("|");
						errorTip = errorTip.append("V");
						errorTip = errorTip.append(":");
						errorTip = errorTip.append(s.getElement(row, j));
					}
				} else {
					errorTip = errorTip.append("][");
					errorTip = errorTip.append(";");
					errorTip = errorTip.append("根据Sheet ID ， Sheet 取不到!");
				}
				throw new IllegalStateException(errorTip.toString());
			}
			
			end = start + e.getLength(null);
			if (start <= offset && offset < end) {
				pointer.segmentIndex = i;
				pointer.segmentOffset = start;
				pointer.segment = e;
				return;
			}
			
			start = end;
		}
		
		// No column holds offset, which includes an offset at or past the row's end.
		pointer.segmentIndex = -1;
		pointer.segmentOffset = start;
		pointer.segment = null;
	}
	
	public Element2 getCurrent() {
		return current;
	}

	public long getEndOffset() {
		if (position < rangeEnd) {
			DoorsSheet s = owner.getSheet(doc);
			Element2 e = ElementUtil.getElement(s, (int)position + 1, 0);
			e.getStartOffset(doc);
		}
        return current.getEndOffset(doc);
	}

	public Element2 getOwner() {
		return owner;
	}
	
	/**
	 * 取当前游标的宿主元素。
	 */
	public Element2 getOwnerElement() {
		return owner;
	}

	public long getPosition() {
		return position;
	}
	
	public DoorsSheet getSheet() {
		return owner.getSheet(doc);
	}

	public long getStartOffset3() {
		return current.getStartOffset(doc);
	}

	/**
	 * Indicates the next logical ElementCursor, or return null if it already at the end.
	 */
	public ElementCursor next() {
		// The step lands on whichever level could move, and the levels below are rebuilt from
		// there; the returned leaf may be this object or a newly obtained one.
		ElementCursor nc = advance();
		return nc != null ? nc.expandForward() : nc;
	}

	/**
	 * Indicates the previous logical ElementCursor, or return null if it already at the head.
	 */
	public ElementCursor previous() {
		// Same as next but rebuilds downward along last children, so the result is the last leaf
		// before the old position.
		ElementCursor nc = retreat();
		return nc != null ? nc.expandBackward() : nc;
	}
	
	/**
	 * Sets only the position fields; links, segment fields and the pooled flag are left to obtain
	 * and recycle.
	 */
	public void reset(Document2 doc, Element2 owner, Element2 current, long position, long b, long c) {
		this.doc = doc;
		this.owner = owner;
		this.current = current;
		this.position = position;
		this.rangeStart = b;
		this.rangeEnd = c;
	}
	
	/**
	 * Hook used by the expand methods so that a subclass chooses the class of the cursors they
	 * append.
	 */
	protected ElementCursor createNode(Document2 doc, Element2 owner, Element2 current, long position, long rangeStart, long rangeEnd) {
		return obtain(doc, owner, current, position, rangeStart, rangeEnd);
	}
	
	public String toString() {
		return owner + "{" + "(" + rangeStart + "," + rangeEnd + ")" + "(" + ((int) (position >> 32)) + "," + ((int) position) + ")"
				+ "}";
	}
}
