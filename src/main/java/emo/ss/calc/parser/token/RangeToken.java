package emo.ss.calc.parser.token;

/**
 * 单元格区域
 */
public class RangeToken extends CToken {
	/**
	 * 起始单元格所在行
	 */
	public int startRow;
	/**
	 * 起始单元格所在列
	 */
	public short startCol;
	/**
	 * 结束单元格所在行
	 */
	public int endRow;
	/**
	 * 结束单元格所在列
	 */
	public short endCol;

	/**
	 * 起始单元格行的相对性 相对：true/绝对：false
	 */
	public boolean bStartRowRel;
	/**
	 * 起始单元格列的相对性 相对：true/绝对：false
	 */
	public boolean bStartColRel;
	/**
	 * 结束单元格行的相对性 相对：true/绝对：false
	 */
	public boolean bEndRowRel;
	/**
	 * 结束单元格列的相对性 相对：true/绝对：false
	 */
	public boolean bEndColRel;

	/**
	 * 构造单元格区域实例
	 */
	public RangeToken() {
		// All coordinates set to -1 mark an unset range with absolute references.
		this(-1, -1, -1, -1, false, false, false, false);
	}

	/**
	 * 构造单元格区域实例
	 *
	 * @param startRow
	 *            起始的单元格所在行
	 * @param startCol
	 *            起始单元格所在列
	 * @param endRow
	 *            结束单元格所在行
	 * @param endCol
	 *            结束单元格所在列
	 * @param bStartRowRel
	 *            起始单元格行相对/绝对
	 * @param bStartColRel
	 *            起始单元格列相对/绝对
	 * @param bEndRowRel
	 *            结束单元格行相对/绝对
	 * @param bEndColRel
	 *            结束单元格列相对/绝对
	 */
	public RangeToken(int startRow, int startCol, int endRow, int endCol, boolean bStartRowRel, boolean bStartColRel,
	                  boolean bEndRowRel, boolean bEndColRel) {
		// Set after the implicit CToken() call, so sharable stays false.
		type = 4;
		set(startRow, startCol, endRow, endCol, bStartRowRel, bStartColRel, bEndRowRel, bEndColRel);
	}

	/**
	 * 判断两个对象是否相等
	 *
	 * @param obj
	 *            另一个对象。
	 * @return 两个对象相等返回true；否则返回false。
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof RangeToken) {
			RangeToken t = (RangeToken) obj;
			// Every coordinate and relative flag must match. The type check in CToken keeps a
			// RangeToken from equalling an ARangeToken.
			return !(startRow != t.startRow || startCol != t.startCol || endRow != t.endRow || endCol != t.endCol
					|| bStartRowRel != t.bStartRowRel || bStartColRel != t.bStartColRel || bEndRowRel != t.bEndRowRel || bEndColRel != t.bEndColRel
					|| !super.equals(obj));

		} else {
			return false;
		}
	}

	/**
	 * 设置单元格区域实例
	 *
	 * @param startRow
	 *            起始单元格所在行
	 * @param startCol
	 *            起始单元格所在列
	 * @param endRow
	 *            结束单元格所在行
	 * @param endCol
	 *            结束单元格所在列
	 * @param bStartRowRel
	 *            起始单元格的“行”相对/绝对
	 * @param bStartColRel
	 *            起始单元格的“列”相对/绝对
	 * @param bEndRowRel
	 *            结束单元格的“行”相对/绝对
	 * @param bEndColRel
	 *            结束单元格的“列”相对/绝对
	 */
	public void set(int startRow, int startCol, int endRow, int endCol, boolean bStartRowRel, boolean bStartColRel, boolean bEndRowRel, boolean bEndColRel) {
		// No ordering is enforced; a start after the end is stored as given.
		this.startRow = startRow;
		// Columns are cut to 16 bits, so 65537 becomes 1; rows keep the full int.
		this.startCol = (short) startCol;
		this.endRow = endRow;
		this.endCol = (short) endCol;

		this.bStartRowRel = bStartRowRel;
		this.bStartColRel = bStartColRel;
		this.bEndRowRel = bEndRowRel;
		this.bEndColRel = bEndColRel;
	}

}
