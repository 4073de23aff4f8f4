/*
 * A number literal token storing a double value.
 */
package emo.ss.calc.parser.token;

/**
 * 数值（double）
 */
public class DoubleToken extends CToken {
	public double value;

	/**
	 * 构造double型的Token
	 *
	 */
	public DoubleToken() {
		this(0.0);
	}

	/**
	 * 构造double型的Token
	 *
	 * @param value
	 *            double型值
	 */
	public DoubleToken(double value) {
		// Assigned after the implicit CToken() call, so sharable stays false.
		type = 1;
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
		if (obj instanceof DoubleToken) {
			DoubleToken t = (DoubleToken) obj;
			// Compares only the value with !=, so NaN matches only the same instance, and 0.0
			// matches -0.0.
			return !(value != t.value);

		} else {
			return false;
		}
	}
}
