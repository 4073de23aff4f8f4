package emo.system.link.pastelink;

import emo.simpletext.model.undo.UndoEdit2;

import java.util.Vector;

/**
 * 文档链接的监听器
 */
public interface DocumentLinkable extends Link {

	/**
	 * Description 改变表索引
	 */
	public void changeSheetID(int oldIndex, int newIndex);
	
	/**
	 * @Description 获得此实例所包含源的份数
	 * @return 此实例所包含源的份数
	 */
	public int getCount();
	
	/**
	 * 获得目标位置信息
	 * 
	 * @return 目标位置信息
	 */
	public Vector<Integer> getPosition();
	
	/**
	 * 
	 * Description 取得存放源名称的列位置
	 */
	public int getSourceBinderNameCol();
	
	/** 
	 * 获取目标薄名（粘贴放置的薄名）
	 */
	public String getTargetBinderName();

	/**
	 * @Description 查看原文档(实现类必须覆盖实现)
	 * @param index
	 */
	public void goTo(int index);

	/**
	 * 是否拥有粘贴链接（是否拥有引用）
	 * @return 是否拥有粘贴链接
	 */
	public boolean hasLink();
	
	/**
	 * @param col
	 * @Description 设置列信息
	 */
	public void setCol(int col);

	/**
	 * 设置位置信息(实现类必须覆盖实现)
	 * 
	 * @param position 位置信息
	 */
	public void setPosition(Vector<Integer> position);
	
	/**
	 * @Description 存放项目名
	 */
	public void setProjectName(String projectName);

	/**
	 * @Description 设置源应用程序类型
	 * @param type 类型
	 */
	public void setSourceAppType(short type);

	/**
	 * @Description 设置存放源名称的列位置
	 */
	public void setSourceBinderNameCol(int col);
	
	/**
	 * @Description 处理目标(实现类必须覆盖实现)
	 * @param oundo 调用者传递的Undo参数
	 * @return undo类
	 */
	public UndoEdit2 targetDelete(Object oundo);

	/**
	 * @Description 更新
	 */
	public void update();

	/**
	 * 更新方法(实现类必须覆盖实现)
	 * @param listener
	 * @return 是否更新
	 */
	public boolean update(RangeLinkable listener);		
}
