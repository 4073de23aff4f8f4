package emo.ss.calc.parser.token;

/**
 * 单元格引用
 */
public class CellToken extends CToken {
	/**
	 * 行
	 */
	public int row;
	/**
	 * 列
	 */
	public short col;
	/**
	 * 行相对/绝对标记
	 */
	public boolean bRowRel;
	/**
	 * 列相对/绝对标记
	 */
	public boolean bColRel;

	/**
	 * 构造单元格实例.
	 */
	public CellToken() {
		// A row and column of -1 mark an unset cell.
		this(-1, -1, false, false);
	}

	/**
	 * 构造单元格实例.
	 *
	 * @param row
	 *            行
	 * @param col
	 *            列
	 * @param bRowRel
	 *            行相对/绝对标记
	 * @param bColRel
	 *            列相对/绝对标记
	 */
	public CellToken(int row, int col, boolean bRowRel, boolean bColRel) {
		// Set after the implicit CToken() call, which leaves sharable false.
		type = 3;
		set(row, col, bRowRel, bColRel);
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
		if (obj instanceof CellToken) {
			CellToken t = (CellToken) obj;
			// The type check in CToken means a CellToken never equals an ACellToken.
			return !(row != t.row || col != t.col || bRowRel != t.bRowRel || bColRel != t.bColRel || !super.equals(obj));

		} else {
			return false;
		}
	}

	/**
	 * 设置Token.
	 * 
	 * @param row
	 *            行
	 * @param col
	 *            列
	 * @param bRowRel
	 *            行相对/绝对标记
	 * @param bColRel
	 *            列相对/绝对标记
	 */
	public void set(int row, int col, boolean bRowRel, boolean bColRel) {
		this.row = row;
		// Only the low 16 bits of the column are kept; the row stays a full int.
		this.col = (short) col;
		this.bRowRel = bRowRel;
		this.bColRel = bColRel;
	}
}
