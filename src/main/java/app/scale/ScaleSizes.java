/*
 * Holds two dp sizes, 240 and 144, each converted once through Theme.scaleDp.
 */
package app.scale;

import emo.ebeans.Theme;

public interface ScaleSizes {
	public final static int scaledLarge = Theme.scaleDp(240);
	public final static int scaledSmall = Theme.scaleDp(144);
}
