/*
 * Holds the list, criteria and output cell ranges passed between steps of an advanced filter,
 * together with the AdvancedFilter attached later through setAdvancedFilter. Each range getter
 * replaces a null field with a fresh empty CellRange, so callers never receive null from them.
 */
package emo.ss.model.data;

import emo.commonobj.CellRange;
import emo.interfaces.ss.AdvancedFilterSource;
import emo.ss.dialog.filter.AdvancedFilter;

/**
 * 高级筛选过程中传递的数据对象。
 */
public class FilterRangeSet implements AdvancedFilterSource {

	/** 高级筛选操作对象 */
	private AdvancedFilter advancedFilter;
	/** 数据列表区域 */
	private CellRange dataRange;
	/** 条件区域 */
	private CellRange criteriaRange;
	/** 复制区域 */
	private CellRange pasteRange;
	
	/**
	 * The ranges are stored exactly as given and may be null. advancedFilter stays null until
	 * setAdvancedFilter is called, and getAdvancedFilter returns it without any null guard.
	 */
	public FilterRangeSet(CellRange dataRange, CellRange criteriaRange, CellRange pasteRange) {
		this.dataRange = dataRange;
		this.criteriaRange = criteriaRange;
		this.pasteRange = pasteRange;
	}

	@Override
	public CellRange getListRange() {
		return dataRange == null ? new CellRange() : dataRange;
	}

	@Override
	public CellRange getCriteriaRange() {
		return pasteRange == null ? new CellRange() : pasteRange;
	}

	@Override
	public void setAdvancedFilter(AdvancedFilter advancedFilter) {
		this.advancedFilter = advancedFilter;
	}

	@Override
	public CellRange getOutputRange() {
		return criteriaRange == null ? new CellRange() : criteriaRange;
	}
	
	@Override
	public AdvancedFilter getAdvancedFilter() {
		return advancedFilter;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DataRagne: ").append(dataRange).append(", ");
		sb.append("CritiaRange: ").append(criteriaRange).append(", ");
		sb.append("PasteRange: ").append(pasteRange);
		return sb.toString();
	}

}
