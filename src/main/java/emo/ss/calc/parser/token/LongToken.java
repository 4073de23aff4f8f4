/*
 * An integer literal token storing a long value; both constructors leave type at 0.
 */
package emo.ss.calc.parser.token;

/**
 * 数值（long）
 */
public class LongToken extends CToken {
	public long value;

	/**
	 * 构造包内可见的长整型的Token.
	 */
	LongToken() {
		// Type stays 0 from its default field value.
		value = 0L;
	}

	/**
	 * 构造长整型的Token
	 *
	 * @param value
	 *            长整型值
	 */
	public LongToken(long value) {
		type = 0;
		this.value = value;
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
		if (obj instanceof LongToken) {
			LongToken t = (LongToken) obj;
			// Compares only the value, ignoring type and forced-array state.
			return !(value != t.value);

		} else {
			return false;
		}
	}
}
