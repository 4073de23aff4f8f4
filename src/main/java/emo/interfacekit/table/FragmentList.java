/*
 * Holds an ordered, growable array of layout views with optional parallel x and y offset arrays,
 * and walks it with a cursor made of position plus one pushed-back current view. Marks save and
 * restore that cursor in pairs. Offset lookup searches from changedIndex, the index most recently
 * read or changed, as its first probe. dirtyFrom records the earliest index changed since the last
 * seek and steers getCursorOffset. Removing views unlinks them from their neighbours and closes
 * them along with their fragment chains, and every shift of items is mirrored in the offset arrays
 * so indices stay aligned.
 */
package emo.interfacekit.table;

import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.LayoutView;
import layout.view.ViewSequence;

import java.util.Stack;

public class FragmentList implements ViewSequence {

	private long stamp;
	private int firstIndex;
	private int lastIndex;

	private float offsetY;

	private int count;
	/**
	 * Index of the view next() returns when no current view is pending.
	 */
	private int position;// 当前遍历位置

	/**
	 * Last index read or modified; indexAt uses it as its first probe.
	 */
	private int changedIndex; // 数组下标
	private LayoutView[] items;

	// 以下为可选项 记录每个View的x、y偏移
	private float[] xOffsets;
	/**
	 * Both offset arrays are created lazily at items.length and are shifted together with items on
	 * insert and remove.
	 */
	private float[] yOffsets;

	/**
	 * saveMark pushes position and current as a pair; restoreMark pops them in the same order.
	 */
	private Stack<Integer> markStack;
	private Stack<LayoutView> viewStack;
	/**
	 * View handed back to the cursor; next and peek return it before items[position].
	 */
	private LayoutView current;
	private float width;

	/**
	 * Set to count by seekTo and lowered by insertions and removals.
	 */
	private int dirtyFrom; // 最早发生变动的索引

	public FragmentList(int initialCapacity) {
		this.items = new LayoutView[initialCapacity];
	}

	/**
	 * Shrinks to count+20 slots. Example: count 100 with length 1200 gives length 120; nothing
	 * happens when count+20 is not below the current length.
	 */
	private void trimCapacity() {
		int x = count + 20;
		if (x >= this.items.length)
			return;

		LayoutView[] tmp = new LayoutView[x];
		System.arraycopy(this.items, 0, tmp, 0, count);
		this.items = tmp;
		// 以下为可选项
		if (xOffsets != null) {
			float[] tmpOffsets = new float[x];
			System.arraycopy(xOffsets, 0, tmpOffsets, 0, count);
			xOffsets = tmpOffsets;
		}

		if (yOffsets != null) {
			float[] tmpOffsets = new float[x];
			System.arraycopy(yOffsets, 0, tmpOffsets, 0, count);
			yOffsets = tmpOffsets;
		}
	}

	private void growCapacity(int needed) {
		// Grows by at least 20 slots: length 10, count 8 and 5 new views give length 30. Adding
		// needed is enough because count+needed is then at most the new length.
		if (needed < 20)
			needed = 20;
		int x = items.length + needed;
		LayoutView[] tmp = new LayoutView[x];
		System.arraycopy(this.items, 0, tmp, 0, count);
		this.items = tmp;
		// 以下为可选项
		if (xOffsets != null) {
			float[] tmpOffsets = new float[x];
			System.arraycopy(xOffsets, 0, tmpOffsets, 0, count);
			xOffsets = tmpOffsets;
		}

		if (yOffsets != null) {
			float[] tmpOffsets = new float[x];
			System.arraycopy(yOffsets, 0, tmpOffsets, 0, count);
			yOffsets = tmpOffsets;
		}
	}

	public boolean isAtEnd() {
		return current == null && this.position >= count;
	}

	/**
	 * 移到指定位置并清除当前View
	 */
	public void seekTo(int index) {
		// An out-of-range index keeps the old position, but current and dirtyFrom are still reset.
		if (index >= 0 && index <= count)
			this.position = index;
		current = null;
		dirtyFrom = count;
	}

	/**
	 * 根据offset找到index并重置
	 * */
	public void seekToOffset(long offset, Document2 doc) {
		seekTo(indexAt(offset, doc));
	}

	/**
	 * 隐藏从当前位置到offset之前的View
	 * */
	public void hideBefore(long offset, Document2 doc) {
		// Expects at least one view. The range ends at the last view when offset is at or past its
		// element end; otherwise it ends just before the view containing offset.
		int end = getSize() - 1;
		if (offset < getViewAt(end).getElemEnd(doc)) {
			end = indexAt(offset, doc) - 1;
		}

		// Hides each view and advances position past it, so iteration resumes at the view
		// containing offset.
		while (position <= end) {
			getViewAt(position).setHidden(true);
			position++;
		}
	}

	public void rewind() {
		seekTo(0);
	}

	public void restoreMark() {
		// seekTo clears current, so the saved view must be set afterwards.
		if (markStack != null)
			seekTo(markStack.pop());

		if (viewStack != null) {
			setCurrent(viewStack.pop());
		}
	}

	public void saveMark() {
		if (markStack == null)
			markStack = new Stack<Integer>();
		markStack.add(this.getPosition());

		if (viewStack == null)
			viewStack = new Stack<LayoutView>();
		viewStack.add(getCurrent());
	}

	public void setFirstIndex(int firstIndex) {

		this.firstIndex = firstIndex;
	}

	public void setLastIndex(int lastIndex) {

		this.lastIndex = lastIndex;
	}

	public void setCurrent(LayoutView current) {
		this.current = current;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * 设置xOffsets记录值 如果为null，则先创建，再设置
	 * */
	public void setXOffset(int index, float x) {
		// Grows to items.length and keeps earlier values; index must be below items.length.
		if (xOffsets == null) {
			xOffsets = new float[items.length];
		} else if (xOffsets.length < items.length) {
			float[] tmp = new float[items.length];
			System.arraycopy(xOffsets, 0, tmp, 0, xOffsets.length);
			xOffsets = tmp;
		}
		xOffsets[index] = x;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	/**
	 * 设置yOffsets记录值 如果为null，则先创建，再设置
	 * */
	public void setYOffset(int index, float y) {
		if (yOffsets == null) {
			yOffsets = new float[items.length];
		} else if (yOffsets.length < items.length) {
			float[] tmp = new float[items.length];
			System.arraycopy(yOffsets, 0, tmp, 0, yOffsets.length);
			yOffsets = tmp;
		}
		yOffsets[index] = y;
	}

	/**
	 * 先删除旧View，再插入新View
	 * */
	public void replaceViews(int index, LayoutView[] views, LayoutView[] oldViews) {
		if (oldViews != null && oldViews.length > 0) {
			// Removes at index first so the new views take the same slots.
			removeRange(index, oldViews.length);
		}
		if (views != null && views.length > 0) {
			insertViews(index, views);
		}
	}

	@Override
	public void bindElement(Element2 elem, Document2 doc) {
	}

	@Override
	public void clearAll() {
		closeAll();
	}

	/**
	 * 插入一组View
	 * */
	@Override
	public void insertViews(int index, LayoutView[] views) {
		int n = views.length;
		if (n <= 0) {
			return;
		}

		if (count + n > items.length) {
			growCapacity(n);
		}

		// An empty list forces index 0.
		if (count <= 0) {
			index = 0;
		}

		// 移动
		if (xOffsets != null)
			System.arraycopy(xOffsets, index, xOffsets, index + n, count - index);
		if (yOffsets != null)
			System.arraycopy(yOffsets, index, yOffsets, index + n, count - index);

		System.arraycopy(items, index, items, index + n, count - index);
		// 填充
		System.arraycopy(views, 0, items, index, n);
		count += n;

		changedIndex = index;
		if (dirtyFrom > index)
			dirtyFrom = index;
	}

	@Override
	public void removeView(LayoutView view) {
		for (int i = 0; i < count; i++) {
			if (items[i] == view) {
				removeRange(i, 1);
				return;
			}
		}
	}

	@Override
	public void replaceView(Element2 elem, LayoutView newView, Document2 doc) {
	}

	/**
	 * 获取offset所在的View
	 * */
	@Override
	public LayoutView getViewAtOffset(long offset, Document2 doc) {
		// Hidden views (ret 1) and fragmented views whose start is past offset (ret 2) defer to
		// the nearest visible view before them, returning the last fragment in that view's chain.
		// When none exists, case 2 returns the view itself and case 1 returns the next visible
		// view or null. Otherwise the view or the first fragment containing offset is returned,
		// falling back to the view.
		int index = getIndexAtOffset(offset, doc);
		if (index < 0 || index >= count)
			return null;

		changedIndex = index;

		LayoutView view = items[index];

        int ret = 0;
		if(view.isHidden()){
			ret = 1;
		  
		} else if (view.isFrag() && offset < view.getStartOffset(doc)) {
			ret = 2;
		}
		if (ret > 0) {
			//如果当前hidden，向前倒退开始尝试
			for (int i = changedIndex - 1; i >= 0; i--) {

				LayoutView preView = items[i];

				if (!preView.isHidden()) {
					// 返回前一个可见View的最后一个分段
                    LayoutView lastFrag;
                    LayoutView nextFrag = preView;

					do {
						lastFrag = nextFrag;
						nextFrag = nextFrag.getNextFrag();
					} while (nextFrag != null);
                    return lastFrag;
                }
			}
			
			if (ret == 2) {
				return items[changedIndex];
			} else {
				// 未找到可见的返回null
			    for (int i = changedIndex + 1; i < count; i++) {
			    	LayoutView nextView = items[i];
			    	if (!nextView.isHidden()) {
			    		return nextView;
			    	}
			    }
			    return null;
			}
		} else if (view.containPosition(offset, false)) {

			return view;
		}

        LayoutView frag = view.getNextFrag();

        while (frag != null) {
			if (frag.containPosition(offset, false)) {
				return frag;
			}
			frag = frag.getNextFrag();
		}

		return items[changedIndex];
	}

	@Override
	public void dispose() {
		// Only drops references; closeAll closes views and fragments before calling it.
		current = null;
		if (items == null)
			return;

		for (int i = 0; i < count; i++)
			items[i] = null;
		items = null;
		// 以下为可选项
		xOffsets = null;
		yOffsets = null;
		if (markStack != null) {
			markStack.clear();
			markStack = null;
		}

		if (viewStack != null) {
			viewStack.clear();
			viewStack = null;
		}

	}

	@Override
	public void removeRange(int startIndex, int len) {
		// Invalid ranges are ignored. Example: count 10, removing 3 at 2 moves 5 views from index
		// 5 to index 2, nulls slots 7 to 9, sets count to 7 and changedIndex to 1.
		if (startIndex < 0 || startIndex >= count || len <= 0 || startIndex + len > count)
			return;

		int endIndex = startIndex + len;

		for (int i = startIndex; i < endIndex; i++) {
			// Clears the neighbours' links so they no longer point at a closed view.
			LayoutView preView = items[i].getPreView();
			if (preView != null)
				preView.setNextView(null);
			LayoutView nextView = items[i].getNextView();
			if (nextView != null)
				nextView.setPreView(null);
            LayoutView nextFrag = items[i].getNextFrag();

            while (nextFrag != null) {
				LayoutView frag = nextFrag.getNextFrag();
				nextFrag.close();
				nextFrag = frag;
			}

			items[i].close();
			items[i] = null;
		}
		// 以下为可选项
		// 循环前移
		if (yOffsets != null)
			System.arraycopy(yOffsets, endIndex, yOffsets, startIndex, count - startIndex - len);
		if (xOffsets != null)
			System.arraycopy(xOffsets, endIndex, xOffsets, startIndex, count - startIndex - len);
			 //循环前移
		System.arraycopy(items, endIndex, items, startIndex, count - startIndex - len);

		for (int i = count - len; i < count; i++) {
			items[i] = null;
		}

		count -= len;

		changedIndex = startIndex > 1 ? startIndex - 1 : 0;

		// Shrinks once more than 1000 slots sit unused.
		if (items.length - count > 1000)
			trimCapacity();

		if (dirtyFrom > startIndex)
			dirtyFrom = startIndex;
	}

	public void closeAll() {
		int n = count;
		for (int i = 0; i < n; i++) {
			LayoutView v = getViewAt(i);
			if (v != null) {
				LayoutView frag = v.getNextFrag();

				while (frag != null) {
					LayoutView tmp = frag.getNextFrag();
					frag.close();
					frag = tmp;
				}
				v.close();
			}

		}
		dispose();
	}

	@Override
	public int getIndexAtOffset(long offset, Document2 doc) {
		return indexAt(offset, doc);
	}

	@Override
	public LayoutView getViewAt(int index) {
		// Also moves changedIndex, so reads steer later indexAt searches.
		if (index < 0 || index >= count)
			return null;
		changedIndex = index;
		return items[index];
	}

	@Override
	public int getSize() {
		return count;
	}

	@Override
	public LayoutView createViewFor(Element2 elem, Document2 doc) {
	    return null;
	}

	public int indexAt(long offset, Document2 doc) {
		// Binary search for the item containing the given offset.
		// 从文档尾开始判断
		if (this.count <= 0)
			return 0;

        long elemEnd = this.items[this.count - 1].getElemEnd(doc);
		// Past the last element end gives -1; exactly at that end gives the last index.
		if (offset > elemEnd) {
			return -1;
		} else if (elemEnd == offset) {
			return this.count - 1;
		}
		// 确定不在尾部时

		int start = 0;
		int end = this.count - 1;

		int dx = changedIndex;
		// Probes changedIndex first, then midpoints, checking the boundary item each step. An end
		// equal to offset maps to the next index. Example: [0,10),[10,20),[20,30) with
		// changedIndex 0 and offset 15 probes 0, then 1, and returns 1.
		while (end >= start) {
            long ss = this.items[dx].getElemStart(doc);
			// 若开始位置相同
			if (ss == offset)
				return dx;
			if (ss > offset) {
                if (this.items[start].getElemStart(doc) <= offset && this.items[start].getElemEnd(doc) > offset)
					return start;
				start++;
				end = dx - 1;
			} else {
				// 若结束位置相同
                long ee = this.items[dx].getElemEnd(doc);

				if (ee == offset) {
					if (dx + 1 < this.count)
						return dx + 1;
					return dx;
				}

				// 若当前offset在ee之内
				if (offset < ee) {
					return dx;
				}

				if (this.items[end].getElemStart(doc) <= offset && this.items[end].getElemEnd(doc) > offset)
					return end;

				start = dx + 1;
				end--;
			}
			dx = (start + end) / 2;
		}
		return -1;
	}

	public int getFirstIndex() {
		return firstIndex;
	}

	public int getLastIndex() {
		return lastIndex;
	}

	public LayoutView getCurrent() {
		return current;
	}

	public long getStamp() {
		return stamp;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * A pending current is consumed without advancing position.
	 */
	public LayoutView next() {
		if (current != null) {
			LayoutView v = current;
			current = null;
			return v;
		}
		if (position >= 0 && position < count)
			return items[position++];
		return null;
	}

	/**
	 * When something changed before position since the last seek, returns the end of the view
	 * before dirtyFrom, or the first view's start when dirtyFrom is 0. Example: position 5 with an
	 * insert at 2 returns the end of items[1]. Otherwise returns the start of current or of
	 * items[position], or the last element end once exhausted.
	 */
	public long getCursorOffset(Document2 doc) {
		if (count < 1) {
			return -1;
		}

		if (dirtyFrom < position) {
			if (dirtyFrom > count || dirtyFrom <= 0) {
				return items[0].getStartOffset(doc);
			}

			return items[dirtyFrom - 1].getEndOffset(doc);
		}

		if (current != null) {
			return current.getStartOffset(doc);
		}

		if (position <= 0) {
			return items[0].getStartOffset(doc);
		}
		
		if(position < count)
			return items[position].getStartOffset(doc);

		return items[count - 1].getElemEnd(doc);
	}

	/**
	 * Like next but leaves the cursor unchanged.
	 */
	public LayoutView peek() {
		if (current != null)
			return current;
		if (position >= 0 && position < count)
			return items[position];
		return null;
	}

	public float getXOffset(int index) {
		// Returns 0 when the array was never created or index is not below count.
		if (xOffsets != null && index < count)
			return xOffsets[index];
		else
			return 0.0F;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public float getYOffset(int index) {
		if (yOffsets != null && index < count)
			return yOffsets[index];
		else
			return 0.0F;
	}

	public float getWidth() {
		return width;
	}

}
