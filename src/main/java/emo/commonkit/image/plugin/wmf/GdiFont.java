/*
 * Font object whose selection sets the Graphics2D font at scale 1.0 and records itself as the
 * device context's current font.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Graphics2D;

import java.io.IOException;

/**
 * 定义符号的GDI对象
 *
 */
public class GdiFont extends BasicFont {
	
	GdiFont() {
		
	}

	GdiFont(MetaFileInputStream in, int recSize) throws IOException {
		super(in, recSize);
	}

	@Override
	public void selectObject(Graphics2D g2d, IDCEnvironment dc) {
		g2d.setFont(getFont(1.0));
		dc.setCurrentFont(this);
	}
}
