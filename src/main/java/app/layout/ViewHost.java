/*
 * Keeps LayoutView objects in an array ordered by document offset, with count live entries and a
 * cursor that remembers the last index looked up or inserted. Offset lookups (getViewAtOffset,
 * createViewFor, getIndexAtOffset, bindElement) all go through findIndex, a binary search that
 * starts probing at cursor. replaceView runs its own search to swap in a view for an element or
 * place it in order. The array grows by at least 20 slots when full. removeRange unlinks and
 * closes views, and the array is trimmed once more than 1000 slots are free.
 */
package app.layout;

import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.LayoutView;
import layout.view.ViewSequence;

/**
 * 布局视图容器，维护文档布局的 ViewSequence。
 *
 * <p>使用有序的 LayoutView 数组存储文档布局，支持基于偏移量的查找和替换操作
 */
public class ViewHost implements ViewSequence {

	/**
	 * Entries [0, count) must stay sorted by element start for both searches to work; later slots
	 * are null.
	 */
	private LayoutView[] views;
	private int cursor;
	private int count;


	/** 默认初始容量 */
	public ViewHost() {
		views = new LayoutView[20];
	}


	/** 指定初始容量 */
	public ViewHost(int initialSize) {
		views = new LayoutView[initialSize];
	}


	/** 缩减视图数组容量，释放多余空间 */
	private void shrink() {
		// New capacity is count plus 20, e.g. count 150 gives 170 slots; nothing changes unless
		// that is smaller than the current length.
		int size = count;
		int n = size + 20;
		LayoutView[] old = views;
		if (n >= old.length) {
			return;
		}
		views = new LayoutView[n];
		System.arraycopy(old, 0, views, 0, size);
	}


	/** 扩展视图数组容量 */
	private void grow(int minIncrement) {
		// Requests below 20 are raised to 20, so grow(2) still adds 20 slots.
		int increment = minIncrement < 20 ? 20 : minIncrement;
		LayoutView[] old = views;
		views = new LayoutView[old.length + increment];
		System.arraycopy(old, 0, views, 0, count);
	}


	/** 二分查找包含指定偏移量的视图索引 */
	private int findIndex(long offset, Document2 doc) {
		int lo = 0;
		int hi = count - 1;
		// An empty sequence returns 0, which callers reject by checking it against count.
		if (hi < 0) {
			return 0;
		}
		// An offset past the last view's end gives -1; an offset equal to that end maps to the
		// last view.
		if (views[hi].getElemEnd(doc) < offset) {
			return -1;
		}
		if (views[hi].getElemEnd(doc) == offset) {
			return hi;
		}
		// The first probe is at cursor, not the midpoint, so repeated lookups near the previous
		// position end quickly.
		int mid = cursor;
		while (hi >= lo) {
			if (views[mid].getElemStart(doc) == offset) {
				return mid;
			}
			// 检查当前视图范围，调整二分查找区间
			if (views[mid].getElemStart(doc) > offset) {
				// If lo does not hold the offset, the window shrinks from both ends, lo up by one
				// and hi to mid - 1; otherwise lo is the answer.
				if (views[lo].getElemStart(doc) > offset || views[lo].getElemEnd(doc) <= offset) {
					mid--;
					lo++;
					hi = mid;
				} else
					return lo;
			} else {
				// An offset exactly at mid's end belongs to the following view, unless mid is the
				// last.
				if (views[mid].getElemEnd(doc) == offset) {
					mid++;
					return mid < count ? mid : mid - 1;
				}

				if (views[mid].getElemEnd(doc) > offset) {
					return mid;
				}

				if (views[hi].getElemStart(doc) > offset || views[hi].getElemEnd(doc) <= offset) {
					mid++;
					hi--;
					lo = mid;
				} else
					return hi;
			}

			mid = (lo + hi) / 2;

		}
		return -1;
	}

	@Override
	public void bindElement(Element2 e, Document2 doc) {

		int index = findIndex(e.getStartOffset(doc), doc);

		// Only a view bound to this exact element object is removed, since the check compares
		// references.
		if (index >= 0 && index < count && views[index].getElement() == e) {
			removeRange(index, 1);
		}
	}


	@Override
	public void clearAll() {
		for (int i = 0; i < count; i++) {
			if (views[i] != null)
				views[i].dispose();
			views[i] = null;

		}
		count = 0;
		cursor = 0;
	}


	@Override
	public void insertViews(int startIndex, LayoutView[] etos) {
		int length = etos.length;
		if (length <= 0)
			return;

		// The >= keeps at least one spare slot after the copy.
		if (count + length >= views.length)
			grow(length);

		if (count <= 0) {
			startIndex = 0;
		}

		// If startIndex is past count, nothing is inserted, though the array may already have
		// grown.
		if (count - startIndex < 0) {
			return;
		}

		System.arraycopy(views, startIndex, views, startIndex + length, count - startIndex);

		System.arraycopy(etos, 0, views, startIndex, length);

		count += length;

		cursor = startIndex;
	}


	/** 根据偏移量获取对应视图 */
	@Override
	public LayoutView getViewAtOffset(long offset, Document2 doc) {
		int index = findIndex(offset, doc);
		if (index < 0 || index >= count) {
			return null;
		}
		cursor = index;
		LayoutView view = views[cursor];
		// 1: 视图隐藏；2: 偏移量位于分片视图起点之前
		int mode = 0;
		if (view.isHidden()) {
			mode = 1;
		} else if (view.isFrag() && offset < view.getStartOffset(doc)) {

			mode = 2;
		}

		if (mode > 0) {
			// For a hidden view, or an offset before a fragment's start, the last fragment of the
			// nearest earlier visible view is returned.
			for (index = cursor - 1; index >= 0; index--) {
				view = views[index];
				if (!view.isHidden()) {
					LayoutView cur;
					do {
						cur = view;
						view = view.getNextFrag();
					} while (view != null);
					return cur;
				}
			}

			// With no visible view before it, mode 2 falls back to the cursor view, while mode 1
			// searches forward.
			if (mode == 2) {
				view = views[cursor];
				return view;
			}

			for (index = cursor + 1; index < count; index++) {
				view = views[index];
				if (!view.isHidden()) {
					return view;
				}
			}

			return null;
		}

		if (view.containPosition(offset, false)) {

			return view;
		}

		// If the head view does not hold the offset, its fragment chain is tried, and the head is
		// the fallback.
		view = view.getNextFrag();
		while (view != null) {
			if (view.containPosition(offset, false)) {
				return view;
			}
			view = view.getNextFrag();
		}
		return views[cursor];
	}

	@Override
	public void dispose() {
		for (int i = 0; i < count; i++) {
			if (views[i] != null) {
				if (views[i].getType() == 7)
					views[i].close();
				else
					views[i].dispose();
			}
			views[i] = null;
		}
		// After this the array is null, so dispose must be the last call.
		views = null;
	}


	@Override
	public void removeView(LayoutView eto) {
		// The view is appended at index count; the spare slot kept by the growth checks makes this
		// write fit.
		views[count] = eto;
		cursor = count;
		count++;
		if (count >= views.length)
			grow(20);
	}


	@Override
	public LayoutView getViewAt(int index) {
		if (index < 0 || index >= count) {
			return null;
		}

		cursor = index;
		return views[index];
	}


	@Override
	public LayoutView createViewFor(Element2 element, Document2 doc) {
		int index = findIndex(element.getStartOffset(doc), doc);

		if (index >= 0 && index < count && views[index].getElement() == element) {
			return views[index];
		}
		return null;
	}


	@Override
	public int getSize() {
		return count;

	}


	@Override
	public int getIndexAtOffset(long offset, Document2 doc) {
		return findIndex(offset, doc);
	}


	@Override
	public void replaceView(Element2 element, LayoutView view, Document2 doc) {
		int size = count;
		if (size <= 0) {
			insert(0, view);
			return;
		}

		long offset = element.getStartOffset(doc);
		int lo = 0;
		// Offsets before the first view insert at the front; offsets past the last end append.
		if (offset < views[0].getElemStart(doc)) {
			insert(0, view);
			return;
		}
		int hi = count - 1;

		if (offset > views[hi].getElemEnd(doc)) {

			removeView(view);
			return;
		}
		int mid = cursor;
		int pos = 0;

		while (hi >= lo) {
			if (views[mid].getElemStart(doc) > offset) {
				hi = mid;
			} else if (views[mid].getElemStart(doc) >= offset) {

				pos = mid;
				break;
			} else {
				lo = mid;
			}

			// With two candidates left, the first view whose end exceeds the offset wins, else the
			// slot after hi; e.g. views [0,10) and [10,20) with offset 15 give pos 1.
			if (hi - lo > 1) {
				mid = (hi + lo) / 2;
			} else {
				if (offset < views[lo].getElemEnd(doc)) {
					pos = lo;
				} else if (offset < views[hi].getElemEnd(doc)) {
					pos = hi;
				} else {
					pos = hi + 1;
				}
				break;
			}
		}

		if (pos < count) {
			if (views[pos].getElement() == element) {
				views[pos] = view;
			} else {

				insert(pos, view);
			}
		} else
			removeView(view);
	}


	@Override
	public void removeRange(int startIndex, int length) {
		// Ranges that are out of bounds or run past count are ignored, not clipped.
		if (startIndex < 0 || startIndex >= count || length <= 0) {
			return;
		}

		if (startIndex + length > count) {
			return;
		}

		for (int n = startIndex; n <= startIndex + length - 1; n++) {

			// Neighbour links to the removed view are cleared, then its fragments and the view
			// itself are closed.
			LayoutView etobp = views[n].getPreView();
			if (etobp != null) {
				etobp.setNextView(null);
			}

			LayoutView etobn = views[n].getNextView();
			if (etobn != null) {
				etobn.setPreView(null);
			}

			etobn = views[n].getNextFrag();
			while (etobn != null) {
				etobp = etobn.getNextFrag();
				etobn.close();
				etobn = etobp;
			}
			views[n].close();
			views[n] = null;
		}

		System.arraycopy(views, startIndex + length, views, startIndex, count - startIndex - length);

		// The vacated tail slots are nulled so the array holds no references to moved views.
		for (int i = count - length; i < count; i++) {
			views[i] = null;
		}
		count -= length;
		if (startIndex > 1)
			cursor = startIndex - 1;
		else
			cursor = 0;

		// E.g. capacity 1200 with count 150 leaves 1050 free, so the array is trimmed to 170.
		if (views.length - count > 1000) {
			shrink();
		}
	}


	public void insert(int pos, LayoutView view) {
		if (view == null) {
			return;
		}

		// A null view, or a pos past count, inserts nothing; the second check comes after any
		// growth.
		if (count + 1 >= views.length)
			grow(2);

		if (count <= 0) {
			pos = 0;
		}

		if (count - pos < 0) {
			return;
		}

		System.arraycopy(views, pos, views, pos + 1, count - pos);

		views[pos] = view;

		count++;

		cursor = pos;
	}
}
