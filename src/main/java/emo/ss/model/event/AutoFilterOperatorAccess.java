package emo.ss.model.event;

import emo.ss.model.data.SortCondition;

/**
 * 执行自定义自动筛选条件
 */
public interface AutoFilterOperatorAccess {
	
	/**
	 * 获取自动筛选的条件
	 */
	public SortCondition getAutoFilterOperatorData();

	/**
	 * 将条件设置回需要接收的地方
	 */
	public void setAutoFilterOperatorData(SortCondition data);
	
	/**
	 * 设置是否取消
	 */
	public void setCanceled(boolean b);
}
