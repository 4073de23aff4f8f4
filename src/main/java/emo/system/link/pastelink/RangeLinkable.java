package emo.system.link.pastelink;

import emo.doors.BasicRange;
import emo.simpletext.model.undo.UndoEdit2;

/** Range型粘贴链接监听器 */
public interface RangeLinkable extends Link {

	/**
	 * @return @Description 范围
	 */
	public BasicRange getRange();
	
	/** 
	 * @return 用户源
	 */
	public Object getSource();
	
	/**
	 * 获取粘贴链接的类型
	 */
	public int getType();

	/**
	 * @Description 转到用户源
	 */
	public void goTo();
	
	/**
	 * 是否有交集(实现类必须覆盖实现)
	 * @param target 粘贴链接
	 * @return 是否有交集
	 */
	public boolean intersect(DocumentLinkable target);

	/**
	 * 注册用户源
	 * @return 注册源的undo类 
	 */
	public UndoEdit2 registSource();
}
