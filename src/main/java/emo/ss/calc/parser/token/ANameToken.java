/*
 * A name token that also records a sheet index and carries a type code of its own.
 */
package emo.ss.calc.parser.token;

/*
 * 名称 (NameToken泛用化)
 * 此类作为NameToken类的补充,用于记录一些辅助信息.
 */
public class ANameToken extends NameToken {

	/**
	 * 表索引.
	 */
	public int tableIndex;

	public ANameToken(short nameIndex) {
		super(nameIndex);
		// This overwrites the type that the NameToken constructor set.
		type = 15;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof ANameToken) {
			ANameToken t = (ANameToken) obj;
			// Needs the same sheet index, name index, type and forced-array state.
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
