/*
 * Wraps one BasicRange for use as a recalculation listener; equals and hashCode follow the wrapped
 * range, two holders with null ranges counting as equal, and each bound getter throws
 * NullPointerException until setRange supplies a range.
 */
package emo.ss.model;

import emo.doors.BasicRange;
import emo.ss.calc.recalc.RecalcListener;

public class RangeHolder implements RecalcListener, Cloneable {

	private BasicRange range;
	
	public void setRange(BasicRange range) {
		this.range = range;
	}
	
	@Override
	public Object clone() {
		try {
			// A shallow copy: the clone shares the same range object.
			return super.clone();
		}catch(CloneNotSupportedException e) {
		}
		
		return null;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}else if(obj instanceof RangeHolder) {
			RangeHolder rh = (RangeHolder)obj;
			if(range == rh.range)
				return true;
			return range != null && range.equals(rh.range);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return range == null ? 0 : range.hashCode();
	}
	
    public int getEndColumn() {
    	return range.getEndColumn();
    }

    public int getEndRow() {
    	return range.getEndRow();
    }

    public int getStartColumn() {
    	return range.getStartColumn();
    }

    public int getStartRow() {
    	return range.getStartRow();
    }

}
