/*
 * Exposes three CellRange values (list, criteria and output) together with an AdvancedFilter that
 * can be read and replaced through its own getter and setter.
 */
package emo.interfaces.ss;

import emo.commonobj.CellRange;
import emo.ss.dialog.filter.AdvancedFilter;

public interface AdvancedFilterSource {
	public CellRange getListRange();
	public CellRange getCriteriaRange();
	public CellRange getOutputRange();
	public AdvancedFilter  getAdvancedFilter();
	public void setAdvancedFilter(AdvancedFilter advancedFilter);

}
