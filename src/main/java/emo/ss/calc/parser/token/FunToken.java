/*
 * A function-call token that stores its own argument count and is marked non-operand at
 * construction.
 */
package emo.ss.calc.parser.token;

/**
 * 函数
 */
public class FunToken extends CToken {
	public byte nPar; // 参数个数

	public FunToken(short tokenType, byte nPar) {
		type = tokenType;
		nonOperand = true;
		this.nPar = nPar;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof FunToken) {
			FunToken t = (FunToken) obj;
			return !(nPar != t.nPar || type != t.type || !super.equals(obj));

		} else {
			return false;
		}
	}

	/**
	 * Returns the stored count instead of CToken's table based on type.
	 */
	public byte getParameterCount() {
		return nPar;
	}
}
