package text.chars;

public interface CharCodes {
	public final static short[] emptyShorts = new short[0];
	public final static char[] openBracket = new char[] { '[' };
	public final static char[] bellChar = new char[] { '\u0007' };
	public final static char[] newlineChar = new char[] { '\n' };
}
