package emo.ss.calc.parser.token;

/**
 * 域Token.
 */
public class FieldToken extends CToken {
	/**
	 * 域项.
	 */
	public long fieldItem;
	/**
	 * 项区域，未指定时为-1.
	 */
	public long itemArea;

	/**
	 * 构造域对象Token
	 *
	 * @param fieldItem
	 *            域项
	 */
	public FieldToken(long fieldItem) {
		type = 2;
		this.fieldItem = fieldItem;
		// A value of -1 means no item area was given.
		itemArea = -1L;
	}

	/**
	 * 构造域对象Token
	 *
	 * @param fieldItem
	 *            域项
	 * @param itemArea
	 *            项区域
	 */
	public FieldToken(long fieldItem, long itemArea) {
		type = 2;
		this.fieldItem = fieldItem;
		this.itemArea = itemArea;
	}

	/**
	 * 重写判断两个对象是否相等的方法
	 * 
	 * @param obj
	 *            另一个对象
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof FieldToken) {
			FieldToken t = (FieldToken) obj;
			// Only fieldItem is compared; itemArea, type and forcedArrayState are ignored.
			return !(fieldItem != t.fieldItem);

		} else {
			return false;
		}
	}
}
