package emo.system.link.pastelink;

/**
 * The meaning of action and data is left to each implementation.
 */
public interface LinkShapeHandler {
	/**
	 * 处理链接图形
	 * 
	 * @param action
	 *            操作类型
	 * @param data
	 *            源对象
	 * @return 处理结果
	 */
	public Object handleLinkShape(int action, Object... data);
}
