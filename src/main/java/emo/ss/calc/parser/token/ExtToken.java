/*
 * A function token carrying an external reference string, created by its constructor with type
 * 110.
 */
package emo.ss.calc.parser.token;

public class ExtToken extends FunToken {
	public String strExternal;

	/**
	 * 构造函数.
	 * 
	 * @param strExternal
	 *            外部引用字符串
	 * @param nPar
	 *            函数参数个数
	 */
	public ExtToken(String strExternal, byte nPar) {
		// Code 110 makes isFunction return true.
		super((short) 110, nPar);
		this.strExternal = strExternal;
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
		if (obj instanceof ExtToken) {
			ExtToken t = (ExtToken) obj;
			// A null strExternal on this token throws NullPointerException; otherwise both strings
			// and FunToken equality must match.
			return !(!strExternal.equals(t.strExternal) || !super.equals(obj));

		} else {
			return false;
		}
	}
}
