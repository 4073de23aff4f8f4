/*
 * A token that refers to a defined name by its short index.
 */
package emo.ss.calc.parser.token;

/**
 * 名称
 */
public class NameToken extends CToken {
	/**
	 * 名称索引
	 */
	public short nameIndex;

	public NameToken(short nameIndex) {
		type = 107;
		this.nameIndex = nameIndex;
	}
	
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof NameToken) {
			NameToken t = (NameToken) obj;
			// Equal when name index, type and forced-array state all match.
			return !(nameIndex != t.nameIndex || !super.equals(obj));

		} else {
			return false;
		}
	}
}
