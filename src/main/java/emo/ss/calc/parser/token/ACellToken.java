/*
 * A cell reference token that adds a sheet index and a name flag to CellToken and carries a type
 * code of its own.
 */
package emo.ss.calc.parser.token;

/**
 * 单元格引用 (CellToken泛用化)
 * 此类作为CellToken类的补充,用于记录一些辅助信息.
 */
public class ACellToken extends CellToken {
	/**
	 * 当前单元格引用所处的表索引。
	 */
	public int tableIndex;

	/**
	 * 名称标记.
	 */
	public boolean nameFlag;

	public ACellToken() {
		this(-1, -1, false, false);
	}

	public ACellToken(int row, int col, boolean bRowRel, boolean bColRel) {
		super(row, col, bRowRel, bColRel);
		// This runs after the superclass constructor, so it replaces the type code that CellToken
		// set.
		type = 17;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof ACellToken) {
			ACellToken t = (ACellToken) obj;
			// Needs the same sheet index and CellToken equality, which also compares type, so a
			// plain CellToken with its own type code is not equal.
			return !(tableIndex != t.tableIndex || !super.equals(obj));

		} else {
			return false;
		}
	}

	/**
	 * 设置公式所处的表的索引
	 *
	 * @param tableIndex
	 *            公式所处表的索引
	 */
	public void setTableIndex(int tableIndex) {
		this.tableIndex = tableIndex;
	}

}
