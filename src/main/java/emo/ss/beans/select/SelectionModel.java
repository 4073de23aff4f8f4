/*
 * Keeps a multi-range selection as two index-aligned arrays, ranges and rects, plus the active
 * range index, the active cell and a select-all flag. Each mutator edits those arrays and writes
 * the previous active rectangle into slots 0-3 and the new one into slots 4-7 of the single shared
 * ESelectEvent's array. It then calls initEvent with ANCHOR, RANGE or CLEAR. Mutators only prepare
 * the event; here only finishSelect retypes it as STOP and notifies listeners. After dispose the
 * arrays and listener list are null, so no other method may be called.
 */
package emo.ss.beans.select;

import com.android.java.awt.Rectangle;
import com.cydetia.swing.event.EventListenerList;

import emo.commonkit.SheetUtils;
import emo.doors.BasicRange;

import java.util.Vector;

public class SelectionModel 
{
	private Vector  rangeVector;
	/**
	 * Entry i pairs with rects[i]. Both start empty rather than null, and the methods that change
	 * one change the other at the same index.
	 */
	private BasicRange[] ranges = new BasicRange[0];
	/**
	 * 与Selectrange相对应Rectangle对象，存储选择的Rect
	 */
	private Rectangle[] rects = new Rectangle[0];
	private ESelectEvent event;
	private EventListenerList listeners;
	private int activeRow = -1;
	private int activeColumn = -1;
	/**
	 * -1 means no active range. Otherwise this indexes both arrays, and activeRow/activeColumn
	 * give the active cell inside that range.
	 */
	private int activeIndex = -1;
	private boolean selectAll;
	
	public SelectionModel()
	{
		super();
		event = new ESelectEvent(this);
		listeners = new EventListenerList();
	}
	
	/**
	 * Builds a new Vector over the current ranges in array order, so the event's vector does not
	 * change when the arrays are later replaced; the BasicRange objects themselves are shared.
	 */
	private Vector copyRangesToVector()
	{
		final int size = ranges.length;
		Vector vector = new Vector();
	    for (int i = 0; i < size; i++ )
		{
			vector.add(ranges[i]); 
		}
		return vector;
	}
	
	private void setSelectAll(boolean value)
	{
		selectAll = value;
	}
	
	public void addSelectListener( SelectListener listener )
	{
		if (listener != null)
		{
		   listeners.add(SelectListener.class, listener );
		}
	}
	
	/**
	 * Folds every rectangle into rects[0] with union and reports that single box as the original,
	 * with no terminal. It then empties both arrays and clears the active cell. With no ranges,
	 * only the select-all flag is reset and no event data is written.
	 */
	protected void clearSelection()
	{
		setSelectAll(false);
		final int size = rects.length;
		if (size != 0)
		{
			int i;
			for ( i = 1; i < size; i++)
			{
				rects[0] = rects[0].union(rects[i]);
			}
			int[] selectRect = event.getSelectRect();
			selectRect[0] = rects[0].x;
			selectRect[1] = rects[0].y;
			selectRect[2] = rects[0].width;
			selectRect[3] = rects[0].height;
			selectRect[4] = -1;
			event.initEvent(ESelectEvent.CLEAR, selectRect, null);
			rects = new Rectangle[0];
			ranges = new BasicRange[0];
			activeRow = -1;
			activeColumn = -1;
			activeIndex = -1;
		}
	}
	
    public void dispose()
    {
    	if (listeners != null)
    	{
	        Object listenerList[] = listeners.getListenerList();
	        // The listener list is laid out as (class, listener) pairs, so the walk steps by two
	        // from the last pair. Each SelectListener is removed and its slot nulled.
	        for(int i = listenerList.length - 2; i >= 0; i -= 2)
	            if(listenerList[i] == SelectListener.class)
	            {
	            	listeners.remove(SelectListener.class, (SelectListener)listenerList[i + 1]);
	            	listenerList[i + 1] = null;
	            }
	            
	        listeners = null;
    	}
    	
    	ranges = null;
    	rects = null;
    	if (rangeVector != null)
    	{
    		rangeVector.removeAllElements();
    		rangeVector = null;
    	}
    }
	
	protected void fireSelectEvent()
	{
		Object[] listenerList = listeners.getListenerList();
	    // Walks the (class, listener) pairs from the end and hands the same shared event to each
	    // SelectListener.
	    for (int i = listenerList.length - 2; i >= 0;  i -= 2)
	    {
	        if ( listenerList[i] == SelectListener.class )
	        {
	        	((SelectListener) listenerList[i+1]).onSelectChanged(event);
	        }
	    }
	}
	
	public int getActiveColumn()
	{
		return activeColumn;
	}
	
	public int getActiveIndex()
	{
		return activeIndex;
	}

	public int getActiveRow()
	{
		return activeRow;
	}

	public Rectangle[] getRects()
	{
		return rects;
	}
	
	public BasicRange[] getRanges()
	{
		return ranges;
	}
	
	public boolean isSelectAll()
	{
		return selectAll;
	}
	
	/**
	 * Moves the active cell to (rowIndex, colIndex). If the active range holds it, only the
	 * terminal slots change, to the active rectangle. Otherwise the first range containing the
	 * cell becomes active. If no range contains it, nothing changes. With creatEvent false the
	 * shared array is still written, but type and vector are not.
	 */
	protected void pickRange(int rowIndex, int colIndex,boolean creatEvent)
	{
		BasicRange[] oldRanges = ranges;
		final int count = oldRanges.length;
		int tempIndex = activeIndex;
		if (tempIndex >= 0 && tempIndex < count && oldRanges[tempIndex].contains(rowIndex, colIndex))
		{
			activeColumn = colIndex;
		    activeRow = rowIndex;
		    int[] selectRect = event.getSelectRect();
		    selectRect[0] = -1;
		    Rectangle rect = rects[activeIndex];
	        selectRect[4] = rect.x;
	        selectRect[5] = rect.y;
	        selectRect[6] = rect.width;
	        selectRect[7] = rect.height;
	        if(creatEvent)
	        	event.initEvent(ESelectEvent.ANCHOR, selectRect, null);
		}
		else
		{
			int[] selectRect = event.getSelectRect();
			for (int i = 0; i < count; i++ )
			{
				if (!oldRanges[i].contains(rowIndex, colIndex))
				{
					continue;
				}
				activeColumn = colIndex;
				activeRow = rowIndex;
				int oldIndex = activeIndex; 
				// When switching ranges, the old active rectangle becomes the original and the new
				// one the terminal. Example: ranges at 0 and 1, active 0, cell inside only range 1
				// gives slots 0-3 = rects[0], 4-7 = rects[1], activeIndex 1.
				if (i != oldIndex) {
				    Rectangle rect = rects[oldIndex];
		            selectRect[0] = rect.x;
		            selectRect[1] = rect.y;
		            selectRect[2] = rect.width;
		            selectRect[3] = rect.height;
		            rect = rects[i];
		            selectRect[4] = rect.x;
		            selectRect[5] = rect.y;
		            selectRect[6] = rect.width;
		            selectRect[7] = rect.height;
		            activeIndex = i;
				} else {
					selectRect[0] = -1;
					 Rectangle rect = rects[oldIndex];
			         selectRect[4] = rect.x;
			         selectRect[5] = rect.y;
			         selectRect[6] = rect.width;
			         selectRect[7] = rect.height;
				}
				if(creatEvent)
	            	event.initEvent(ESelectEvent.ANCHOR, selectRect, null);
				break;
			}
		}
	}
	
	/**
	 * Replaces the active range with range, or adds it as the first one, and emits RANGE|type with
	 * the old active rectangle as original and rect as terminal. A range equal to the active one
	 * returns without touching the event.
	 */
	protected void selectRange(BasicRange range, Rectangle rect, int type)
	{
		final int[] selectRect = event.getSelectRect();
		// For the first range, addRange already fills and initialises the event. Slots 0-3 are
		// then overwritten with rect itself, so the original and terminal are the same rectangle.
		if ( rects.length == 0 )
		{
			addRange(range, rect, type);
		    selectRect[0] = rect.x;
		    selectRect[1] = rect.y;
		    selectRect[2] = rect.width;
		    selectRect[3] = rect.height;
		}
		else
		{
		 	if (ranges[activeIndex].equals(range))
	       	{
		 	  return;
	       	}
		 	Rectangle rectCurr = rects[activeIndex];
	       	selectRect[0] = rectCurr.x;
	       	selectRect[1] = rectCurr.y;
	       	selectRect[2] = rectCurr.width;
	       	selectRect[3] = rectCurr.height;
	       	rects[activeIndex] = rect;
	       	// 整表区域
	       	if (range.equals(0, 0, 65535, 16383))
	       	{
	       	  setSelectAll(true);
	       	}
	       	else if (ranges[activeIndex].equals(0, 0, 65535, 16383))
	        {
	          setSelectAll(false);
	        }
	       	ranges[activeIndex] = range;
        }
		selectRect[4] = rect.x;
		selectRect[5] = rect.y;
		selectRect[6] = rect.width;
		selectRect[7] = rect.height;
		event.initEvent(ESelectEvent.RANGE | type, selectRect, copyRangesToVector());
	}

	protected void addRange(BasicRange newRange, Rectangle newRect, int type)
	{
		final int row    = newRange.getStartRow();
		final int column = newRange.getStartColumn();
		appendRange(newRange, newRect, row, column, type);
	}

	/**
	 * Grows both arrays by one and makes the new entry active, with (rowIndex, colIndex) as the
	 * active cell. The previous active rectangle is reported as the original. Select-all can be
	 * set here but is never cleared.
	 */
	protected void appendRange(BasicRange newRange, Rectangle newRect, int rowIndex, int colIndex, int type)
	{
		Rectangle[] rects1 = rects;
		final int pos = rects1.length;
		activeRow = rowIndex;
		activeColumn = colIndex;
		final int size = pos + 1;
		rects = new Rectangle[size];
		System.arraycopy(rects1, 0, rects, 0, pos);
		rects[pos] = newRect;

		BasicRange[] ranges1 = ranges;
		ranges = new BasicRange[size];
		System.arraycopy(ranges1, 0, ranges, 0, pos);
		ranges[pos] = newRange;
		
		final int oldIndex = activeIndex;
		activeIndex = pos;
		if (newRange.equals(0, 0, 65535, 16383))
		{
			setSelectAll(true);
		}
		final int[] selectRect = event.getSelectRect();
		// With no earlier range there is no previous rectangle, so slots 0-3 keep whatever the
		// last event left.
		if (pos > 0)
		{
			Rectangle preRect = rects[oldIndex];
	        selectRect[0] = preRect.x;
	        selectRect[1] = preRect.y;
	        selectRect[2] = preRect.width;
	        selectRect[3] = preRect.height;
		}
		selectRect[4] = newRect.x;
		selectRect[5] = newRect.y;
		selectRect[6] = newRect.width;
		selectRect[7] = newRect.height;
		event.initEvent(ESelectEvent.RANGE|type, selectRect, copyRangesToVector());
	}
	
	/**
	 * Appends a batch of ranges and rects. newRects must hold at least newRanges.length entries,
	 * since both copies use that length.
	 */
	protected void appendRanges(BasicRange[] newRanges, Rectangle[] newRects, int newActiveIndex, int type)
	{
	  int[] rect; 
	  Rectangle[] oldRects = rects;
	  final int oldLength = oldRects.length;
	  final int newLength = newRanges.length;
	  final int totalSize = oldLength + newLength;
			
	  Rectangle[] tempNewRects = new Rectangle[totalSize];
	  System.arraycopy(oldRects, 0, tempNewRects, 0, oldLength);
	  System.arraycopy(newRects, 0, tempNewRects, oldLength, newLength);
	  this.rects = tempNewRects;
			    
	  BasicRange[] oldRanges = ranges;
	  BasicRange[] tempNewRanges = new BasicRange[totalSize];
	  System.arraycopy(oldRanges, 0, tempNewRanges, 0, oldLength);
	  System.arraycopy(newRanges, 0, tempNewRanges, oldLength, newLength);
	  ranges = tempNewRanges;
			   
	   final int oldActiveIndex = activeIndex;
	   // An index inside the batch picks that new entry; anything else picks the last one.
	   // Example: with 2 existing and 3 new ranges, newActiveIndex 1 gives activeIndex 3, while -1
	   // or 5 gives 4.
	   if (newActiveIndex >= 0 && newActiveIndex < newLength)
	   {
          activeIndex = oldLength + newActiveIndex;
       }
	   else
	   {
          activeIndex = totalSize - 1;
       }
	   activeRow = ranges[activeIndex].getStartRow();
	   activeColumn = ranges[activeIndex].getStartColumn();
		// 查看新区域中是否有selectAll的range
	   boolean experience = false;
	   final int rangesLength = newRanges.length;
	   for ( int i = 0; i < rangesLength; i++ )
	   {
	     if ( newRanges[i].equals(0, 0, 65535, 16383) )
	     {
	   	   experience = true;
	   	   break;
	     }
	   }
	   if (experience)
	   {
	     setSelectAll(true);
	   }
	   // Folds each new rectangle into four running values with unionRectBounds, starting from
	   // zeros. The result fills terminal slots 4-7 instead of any single rect.
	   int maxDivRow = 0; int maxDivColumn = 0; int minDivRow = 0; int minDivColumn = 0;
	   final int rectsLength = newRects.length;
       for ( int i = 0; i < rectsLength; i++ )
       {
	       Rectangle newRect = newRects[i];
	       rect = SheetUtils.unionRectBounds(newRect.x, newRect.y, newRect.width ,newRect.height, minDivRow, minDivColumn, maxDivRow, maxDivColumn);
	       minDivRow = rect[0];
	       minDivColumn = rect[1];
	   	   maxDivRow = rect[2];
	   	   maxDivColumn = rect[3];
	   }
	   int[] selectRect = event.getSelectRect();
       if (oldLength > 0)
       {
	       // rects was already replaced above, but its first oldLength entries are the old ones,
	       // so oldActiveIndex still finds the previous active rectangle.
	       Rectangle preRect = rects[oldActiveIndex];
	       selectRect[0] = preRect.x;
	       selectRect[1] = preRect.y;
	       selectRect[2] = preRect.width;
	       selectRect[3] = preRect.height;
       }
       selectRect[4] = minDivRow;
       selectRect[5] = minDivColumn;
       selectRect[6] = maxDivRow;
       selectRect[7] = maxDivColumn;
	   event.initEvent(ESelectEvent.RANGE | type, selectRect, copyRangesToVector());
	}
	
	/**
	 * Activates newActiveIndex only when it is in bounds and that range contains the cell;
	 * otherwise nothing changes. Unlike pickRange, when the index is already active the terminal
	 * slots come from the rect argument rather than the stored rectangle.
	 */
	void activateRange(int newActiveIndex, int rowIndex, int colIndex, Rectangle rect, boolean creatEvent)
	{
		BasicRange[] oldRanges = ranges;
		int count = oldRanges.length;
		if (newActiveIndex >= 0 && newActiveIndex < count && oldRanges[newActiveIndex].contains(rowIndex, colIndex))
		{
		    activeColumn = colIndex;
		    activeRow = rowIndex;
		    int[] rect2 = event.getSelectRect();
		    int index = activeIndex;
		    if (newActiveIndex != index)
		    {
		       Rectangle preRect = rects[index];
		       rect2[0] = preRect.x;
		       rect2[1] = preRect.y;
		       rect2[2] = preRect.width;
		       rect2[3] = preRect.height;
		       preRect = rects[newActiveIndex];
		       rect2[4] = preRect.x;
		       rect2[5] = preRect.y;
		       rect2[6] = preRect.width;
		       rect2[7] = preRect.height;
		       activeIndex = newActiveIndex;
		    }
		    else
		    {
		       rect2[0] = -1;
		       rect2[4] = rect.x;
			   rect2[5] = rect.y;
			   rect2[6] = rect.width;
			   rect2[7] = rect.height;
		    }
		    if (creatEvent)
		    {
		    	event.initEvent(ESelectEvent.ANCHOR, rect2, null);
		    }
		}
	}
	
    /**
     * Ends a gesture: the current rectangle array is reused, the type becomes STOP and the vector
     * null, then every listener is notified.
     */
    public void finishSelect()
	{
		event.initEvent(ESelectEvent.STOP, event.getSelectRect(), null);
		fireSelectEvent();
	}
}
