package emo.system.link.pastelink;

import emo.doors.AttributedObject;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.simpletext.model.undo.UndoEdit2;
import app.autosave.BinderFile;

import java.io.IOException;

/**
 * @Description 粘贴链接的基本行为实现
 */
public abstract class BaseLink implements Link, DoorsAttribute, AttributedObject {

	/** 工作薄 */
	protected transient DoorsWorkbook binder;
	
	/** 行号 */
	private int row;

	/** 列号 */
	private transient int colNumber;

	/**
	 * 调整地址(未实现)
	 * @return -1
	 */
	public long adjustDOORSAddress(int rowIndex, int colIndex, int count, int type, long address) {
		// Not implemented. It returns -1, as do writeContent, readContent and getDoorsObjectSize.
		return -1;
	}

	/**
	 * 对象打开后执行
	 * @param sheet 工作表
	 * @param index 粘贴对象点指
	 * @param colIndex 列索引
	 */
	public void adjustAfterOpen(DoorsSheet sheet, int index, int colIndex) {
		// colNumber is transient, so after loading it is only known once open sets it from the
		// column index.
		this.colNumber = colIndex;
	}

	/**
	 * 对象保存前执行
	 * @param sheet 工作表
	 * @param index 粘贴对象点指
	 * @param colIndex 列索引
	 */
	public void adjustBeforeSave(DoorsSheet sheet, int index, int colIndex) {

	}

	/**
	 * 对象保存后执行
	 * @param sheet 工作表
	 * @param index 粘贴对象点指
	 * @param colIndex 列索引
	 */
	public void adjustAfterSave(DoorsSheet sheet, int index, int colIndex) {

	}

	/**
	 * 保存内容(未实现)
	 * @param file 保存文件对象
	 * @param sheet 工作表
	 * @param userindex 粘贴点指
	 * @param index 粘贴内容保存索引
	 * @return -1
	 */
	public long writeContent(BinderFile file, DoorsSheet sheet, int userindex, int index) throws IOException {
		return -1;
	}

	/**
	 * 读取内容(未实现)
	 * @param file 读取文件对象
	 * @param tIndex 粘贴内容读取索引
	 * @param sheet 工作表
	 * @param userindex 粘贴点指
	 * @return -1
	 */
	public long readContent(BinderFile file, long tIndex, DoorsSheet sheet, int userindex, int index) throws IOException {
		return -1;
	}

	/**
	 * 删除当前工作表粘贴点指数据执行
	 * @param sheet 工作表
	 * @param index 粘贴点指
	 * @param colIndex 列索引
	 */
	public void clear(DoorsSheet sheet, int index, int colIndex) {

	}

	/**
	 * 移动或复制粘贴点指数据执行
	 * @param sheet 工作表
	 * @param index 粘贴点指
	 * @param tagetSheet 目标工作表
	 * @param targetPntInd 目标点指
	 * @param count 粘贴点指数
	 * @param colIndex 列索引
	 */
	public void prepareMove(DoorsSheet sheet, int index, DoorsSheet tagetSheet, int targetPntInd, int count, int colIndex) {
	}

	/**
	 * 复制对象
	 * @param sheet 工作表
	 * @param index 点指
	 * @param targetSheet 目标工作表
	 * @param targetPntInd 目标点指
	 * @param colIndex 列索引
	 */
	public DoorsAttribute clone(DoorsSheet sheet, int index, DoorsSheet targetSheet, int targetPntInd, int colIndex) {
		// All positional arguments are ignored.
		return (DoorsAttribute) clone();
	}

	/**
	 * 复制对象，未开启时返回自身
	 */
	@Override
	public Object clone() {
		try {
			// With paste links disabled the same instance is returned, so any change to the "copy"
			// changes this link too.
			return PasteLinkFlags.getEnabled() ? super.clone() : this;
		} catch (final CloneNotSupportedException ex) {
			// Returns null when the runtime class does not support cloning. The sheet-aware clone
			// then returns null as well.
			return null;
		}
	}

	/**
	 * 销毁
	 */
	public void dispose() {

	}

	/**
	 * 获取内部类型
	 * 和getDoorsObjectType方法一样
	 * @return 粘贴类对应粘贴对象类型
	 */
	public int getInternalType() {
		// Mirrors getDoorsObjectType, so a subclass changes both by overriding that one method.
		return getDoorsObjectType();
	}

	/**
	 * 粘贴对象类型（需子类覆盖实现）
	 */
	public abstract int getDoorsObjectType();

	/**
	 * 粘贴对象属性类型
	 */
	public int getAttrType() {
		return 0;
	}

	/**
	 * 粘贴对象共享属性索引
	 */
	public int getSharedAttrIndex() {
		return 0;
	}

	public byte[] getBytes(DoorsSheet sheet, int index) {
		return null;
	}

	/**
	 * 设置兼容索引(未实现)
	 */
	public void setCompatibleIndex(long index) {

	}

	/**
	 * 获取兼容索引
	 * @return -10000
	 */
	public long getCompatibleIndex() {
		return -10000;
	}

	/**
	 * 链接操作(未实现)
	 * @param operate 操作类型
	 * @param objs 操作参数
	 */
	public void linkOperate(int operate, Object... objs) {
	}

	/**
	 * @Description 粘贴链接源删除实现（需子类覆盖实现）
	 * @return 删除操作的undo类
	 */
    public abstract UndoEdit2 sourceDelete();

	/**
	 * @Description 设置行信息
	 * @param row 行信息
	 */
	public void setRow(int row) {
		// row is not transient and is kept across serialization, unlike colNumber.
		this.row = row;
	}

	/**
	 * @Description 得到行信息
	 * @return 行信息
	 */
	public int getRow() {
		return row;
	}

	/**
	 * @Description 设置列信息
	 * @param col 列信息
	 */
	public void setColNumber(int col) {
		this.colNumber = col;
	}

	/**
	 * @Description 得到列信息
	 * @return 列信息
	 */
	public int getColNumber() {
		return colNumber;
	}

	/**
	 * @Description 得到工作薄
	 * @return 工作薄
	 */
	public DoorsWorkbook getBinder() {
		return binder;
	}

	/**
	 * @Description 得到对象的字节长度(未实现)
	 * @param type 类型
	 * @return -1
	 */
	public long getDoorsObjectSize(int type) {
		return -1;
	}
}
