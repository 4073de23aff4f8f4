package emo.ss.calc.parser.token;

/**
 * Operand holding an object: a string constant (type 109), a linked range (117) or a name text
 * (107).
 */
public class ObjectToken extends CToken {
	public Object obj;

	/**
	 * @param type
	 *            Token type
	 */
	public ObjectToken(short type) {
		this(type, null);
	}

	/**
	 * @param type
	 *            Token type
	 * @param obj
	 *            the value
	 */
	public ObjectToken(short type, Object obj) {
		super(type);
		this.obj = obj;
	}

	/**
	 * Equal to a token of the same type holding an equal object.
	 *
	 * @param obj
	 *            the other object
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof ObjectToken) {
			ObjectToken t = (ObjectToken) obj;
			return type == t.type && (this.obj == null ? t.obj == null : this.obj.equals(t.obj));
		}
		return false;
	}
}
