package ui.palette;

import com.android.java.awt.Color;
import com.android.java.awt.BasicStroke;

import emo.commonkit.ColorUtil;

public interface PaletteColors {
	public final static BasicStroke helperInstance = new BasicStroke();
	public final static Color blackTint = ColorUtil.getColor(0, 0, 0, 128);
	public final static Color grayTint = ColorUtil.getColor(120, 120, 120, 128);
	/**
	 * Java initializes interface fields in the order they are written, so this runs after both
	 * tints above. Its value is always true.
	 */
	public final static boolean tintsReady = prepareTints();

	// Called only for its side effect; the color is not kept.
	static boolean prepareTints() {
		ColorUtil.getColor(255, 255, 255, 128);
		return true;
	}
}
