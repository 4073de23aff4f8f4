/*
 * Derives sizes from Units.baseUnit: an eighth, truncated, and a half, rounded. With a baseUnit of
 * 15, eighthSize is 1 and pointSize is 8.
 */
package doc.props;

import emo.commonkit.Units;

public interface PointSizes {
	public final static int baseSize = Units.baseUnit;
	public final static int eighthSize = (int) (baseSize * 0.125d);
	public final static int pointSize = (int) (baseSize * 36f / 72f + 0.5f);
	public final static char[] quoteChars = new char[] { '\'', '\u2018',
			'\u2019' };
	public final static char[] doubleQuoteChars = new char[] { '"', '\u201c',
			'\u201d' };
}
