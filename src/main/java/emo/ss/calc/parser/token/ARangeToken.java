/*
 * A range token that adds a sheet index and a name flag to RangeToken. The constructors chain to
 * the eight-argument form, which swaps in this class's type code, and equality adds the sheet
 * index to RangeToken's checks.
 */
package emo.ss.calc.parser.token;

/**
 * 单元格区域 (RangeToken泛用化)
 * 此类作为RangeToken类的补充,用于记录一些辅助信息.
 */
public class ARangeToken extends RangeToken {

	/*
	 * 当前单元格区域所处的表索引。
	 */
	public int tableIndex;

	/**
	 * 名称标记.
	 */
	public boolean nameFlag;

	public ARangeToken() {
		// The default range has every coordinate at -1 and every relative flag false.
		this(-1, -1, -1, -1, false, false, false, false);
	}

	public ARangeToken(int startRow, int startCol, int endRow, int endCol) {
		// All four relative flags are false, so every coordinate is absolute.
		this(startRow, startCol, endRow, endCol, false, false, false, false);
	}

	public ARangeToken(int startRow, int startCol, int endRow, int endCol, boolean bStartRowRel, boolean bStartColRel,
			boolean bEndRowRel, boolean bEndColRel) {
		super(startRow, startCol, endRow, endCol, bStartRowRel, bStartColRel, bEndRowRel, bEndColRel);
		// This replaces the type that RangeToken's constructor set.
		type = 18;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof ARangeToken) {
			ARangeToken t = (ARangeToken) obj;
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
