package emo.system.link.pastelink;

import emo.doors.DoorsWorkbook;
import emo.simpletext.model.undo.UndoEdit2;

/**
 * Link粘贴链接接口
 */
public interface Link {
	/**
	 * 关闭文件
	 * @param binder 工作簿
	 * @param closeAttr
	 */
	public void closeFile(DoorsWorkbook binder, boolean closeAttr);

	/**
	 * 得到工作簿
	 * @return 工作簿
	 */
	public DoorsWorkbook getBinder();

	/**
	 * 得到单元格地址
	 * @return 单元格地址（用来标识工作簿名称、表索引、类型、列）
	 */
	public CellAddress2 getCellAddr();

	/**
	 * @Description 得到列信息
	 * @return 列信息
	 */
	public int getCol();

	/**
	 * @Description 粘贴链接放置后的列信息
	 * @return 列信息
	 */
	public int getColNumber();

	/**
	 * @Description 得到引用类型
	 * @return 引用类型
	 */
	public int getLinkType();

	/**
	 * @Description 得到项目名称
	 * @return 项目名称
	 */
	public String getProjectName();

	/**
	 * @Description 得到放置的行信息
	 * @return 行信息
	 */
	public int getRow();
	
	/**
	 * @Description 得到表索引
	 * @return 表索引
	 */
	public int getSheetID();

	/**
	 * @Description 得到引用源所在Binder名称
	 * @return 引用源所在Binder名称
	 */
	public String getSourceBinderName();

	/**
	 * 链接操作
	 * @param operate 操作类型
	 * @param objs 操作参数
	 */
	public void linkOperate(int operate, Object... objs);

	/**
	 * 开启文件
	 * @param binder 工作簿
	 * @param openAttr
	 */
	public void openFile(DoorsWorkbook binder, boolean openAttr);

	/**
	 * @Description 设置工作簿
	 * @param binder 工作簿
	 */
	public void setBinder(DoorsWorkbook binder);

	/**
	 * @Description 设置列信息
	 * @param col 列信息
	 */
	public void setColNumber(int col);

	/**
	 * @Description 引用类型
	 * @param linkType 引用类型
	 */
	public void setLinkType(int linkType);

	/**
	 * @Description 设置行信息
	 * @param row 行信息
	 */
	public void setRow(int row);

	/**
	 * @Description 设置表索引
	 * @param sheetID
	 */
	public void setSheetID(int sheetID);

	/**
	 * @Description 删除当前引用
	 * @return 当前删除的undo类
	 */
	public UndoEdit2 sourceDelete();

}
