/*
 * A base formula token holding a 16-bit type code, a forced-array state and operator and sharing
 * flags, plus shared operator, literal and error tokens kept in static fields. init builds the
 * shared tokens once and dispose clears them, so callers must run init before reading the static
 * fields and again after dispose. Equality compares type and forced-array state, and subclasses
 * add their own fields on top.
 */
package emo.ss.calc.parser.token;

import java.io.Serializable;

/**
 * 公式Token的基类.
 */
public class CToken implements Cloneable, Serializable {

	public static CToken NULL_TOKEN;
	public static CToken TRUE_TOKEN;
	public static CToken FALSE_TOKEN;

	public static CToken PLUS_SIGN_TOKEN;
	public static CToken MINUS_SIGN_TOKEN;
	public static CToken PERCENT_TOKEN;
	public static CToken PLUS_TOKEN;
	public static CToken MINUS_TOKEN;
	public static CToken MULTIPLY_TOKEN;
	public static CToken DIVIDE_TOKEN;
	public static CToken POWER_TOKEN;
	public static CToken CONCAT_TOKEN;
	public static CToken INTERSECT_TOKEN;
	public static CToken RANGOR_TOKEN;
	public static CToken UNION_TOKEN;
	public static CToken CIRCULAR_BRACKET_TOKEN;

	public static CToken[] LOGICAL_TOKEN;
	public static CToken[] ERROR_TOKEN;

	/**
	 * Token类型.
	 */
	public short type;

	/**
	 * 强制数组状态.
	 */
	public byte forcedArrayState;

	/**
	 * 是否为操作符（非操作数）.
	 */
	public boolean nonOperand;

	/**
	 * 是否可共享.
	 */
	public boolean sharable;

	/**
	 * Subclass constructors use this one implicitly; it leaves type at 0 and sharable false, so
	 * only tokens built through the public constructors are marked sharable.
	 */
	CToken() {
	}

	/**
	 * 构造函数
	 *
	 * @param type
	 *            Token类型, 只取低16位.
	 */
	public CToken(final int type) {
		this(type, false);
	}

	/**
	 * 构造函数.
	 *
	 * @param type
	 *            Token类型, 只取低16位.
	 * @param nonOperand
	 *            是否为操作符（非操作数）.
	 */
	public CToken(final int type, final boolean nonOperand) {
		// Keeps the low 16 bits and narrows to short: 0x10005 becomes 5, and 0xFFFF becomes -1.
		this.type = (short) (type & 0xffff);
		this.nonOperand = nonOperand;
		sharable = true;
	}

	/**
	 * 释放全部
	 */
	public static void dispose() {

		NULL_TOKEN = null;
		TRUE_TOKEN = null;
		FALSE_TOKEN = null;

		PLUS_SIGN_TOKEN = null;
		MINUS_SIGN_TOKEN = null;
		PERCENT_TOKEN = null;

		PLUS_TOKEN = null;
		MINUS_TOKEN = null;
		MULTIPLY_TOKEN = null;
		DIVIDE_TOKEN = null;
		POWER_TOKEN = null;
		CONCAT_TOKEN = null;
		INTERSECT_TOKEN = null;
		RANGOR_TOKEN = null;
		UNION_TOKEN = null;
		CIRCULAR_BRACKET_TOKEN = null;

		LOGICAL_TOKEN = null;
		ERROR_TOKEN = null;
	}

	/**
	 * 初始化共享的Token.
	 */
	public static void init() {
		// 判断是否初始化
		if (NULL_TOKEN != null) {
			// The tokens already exist; returning here keeps the shared instances that callers
			// already hold.
			return;
		}

		NULL_TOKEN = new CToken(118);
		TRUE_TOKEN = new CToken(6);
		FALSE_TOKEN = new CToken(5);

		PLUS_SIGN_TOKEN = new CToken(216, true);
		MINUS_SIGN_TOKEN = new CToken(217, true);
		PERCENT_TOKEN = new CToken(213, true);

		PLUS_TOKEN = new CToken(200, true);
		MINUS_TOKEN = new CToken(201, true);
		MULTIPLY_TOKEN = new CToken(202, true);
		DIVIDE_TOKEN = new CToken(203, true);
		POWER_TOKEN = new CToken(204, true);
		CONCAT_TOKEN = new CToken(212, true);
		INTERSECT_TOKEN = new CToken(211, true);
		RANGOR_TOKEN = new CToken(214, true);
		UNION_TOKEN = new CToken(255, true);

		CIRCULAR_BRACKET_TOKEN = new CToken(215, true);

		// Indexes 0 to 5 hold codes 205 to 210 in order, each reporting two parameters.
		LOGICAL_TOKEN = new CToken[] { new CToken(205, true), new CToken(206, true),
				new CToken(207, true), new CToken(208, true), new CToken(209, true),
				new CToken(210, true) };

		// Index 0 holds code 7 and each later index the next code, up to 14 at index 7.
		ERROR_TOKEN = new CToken[] { new CToken(7), new CToken(8), new CToken(
				9), new CToken(10), new CToken(11), new CToken(
						12), new CToken(13), new CToken(14) };
	}

	public Object clone() {
		try {
			// A shallow copy; CToken implements Cloneable, so the null branch is not reached from
			// here.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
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

		if (obj instanceof CToken) {
			CToken t = (CToken) obj;
			return !(type != t.type || forcedArrayState != t.forcedArrayState);
		}

		return false;
	}

	/**
	 * 获取参数个数.
	 * 
	 * @return 参数个数
	 */
	public byte getParameterCount() {
		// Codes 200 to 212, 214 and 255 give 2, which covers every LOGICAL_TOKEN; 213, 216 and 217
		// give 1; anything else, 215 included, gives 0. FunToken overrides this with its stored
		// count.
		switch (type) {
		case 200:
		case 201:
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
		case 207:
		case 208:
		case 209:
		case 210:
		case 211:
		case 212:
		case 214:
			return 2;
		case 213:
		case 216:
		case 217:
			return 1;
		case 255:
			return 2;
		}
		return 0;
	}

	public short getType() {
		return type;
	}

	/**
	 * 是否为函数.
	 * 
	 * @return 是否为函数
	 */
	public boolean isFunction() {
		// The range 300 to 1023 plus 110, the code that ExtToken uses.
		return (this.type >= 300 && this.type <= 1023) || (this.type == 110);
	}

	/**
	 * 设置数组状态.
	 * 
	 * @param state
	 *            数组状态
	 */
	public void setForcedArrayState(byte state) {
		this.forcedArrayState = state;
	}
}
