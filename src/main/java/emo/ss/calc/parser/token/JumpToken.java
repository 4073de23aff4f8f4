/*
 * An operator token holding a table of short jump values; clone deep-copies the table, while
 * copy2GotoToken shares it.
 */
package emo.ss.calc.parser.token;

import java.util.Arrays;

/**
 * 跳转
 */
public class JumpToken extends CToken {
	public short[] jumpTable;
	
	public JumpToken(final short tokeType, final short[] t) {
		type = tokeType;
		nonOperand = true;
		// A null table leaves jumpTable null.
		if (t != null) {
			jumpTable = t;
		}
	}
	
	@Override
	public Object clone() {
		final JumpToken jumpToken = (JumpToken) super.clone();
		if (jumpTable != null) {
			// Copies the array so that edits to the clone's table don't reach the original.
			jumpToken.jumpTable = jumpTable.clone();
		}
		return jumpToken;
	}
	
	/**
	 * 复制为类型256的跳转Token，共用同一跳转表
	 */
	public JumpToken copy2GotoToken() {
		// Passes the same array, so a change made through either token shows in both.
		final JumpToken jumpToken = new  JumpToken((short) 256,jumpTable);
		return  jumpToken;
	}
	
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof JumpToken) {
			final JumpToken t = (JumpToken) obj;
			// Arrays.equals treats two null tables as equal; forced-array state is not compared.
			return !(type != t.type || !Arrays.equals(jumpTable, t.jumpTable));

		} else {
			return false;
		}
	}
	
	public void setJumpTable(final short[] jumpTableG) {
		jumpTable = jumpTableG;
	}
}
