/*
 * Brush object that, when selected, turns its style into a Paint on the Graphics2D and becomes the
 * device context's current brush. Style 0 paints the solid color, style 1 a fully transparent
 * color, style 2 a bitmap texture, and any other style an 8x8 hatch texture. Textures are built on
 * first selection and then cached.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Paint;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Graphics;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.TexturePaint;


/**
 * 定义笔刷
 *
 */
class GdiBrush extends BasicBrush {

	private TexturePaint pattern;
	protected BitMap mBitMap;

	GdiBrush(int style, Color color, int hatch) {
		super(style, color, hatch);
	}

	/**
	 * A bitmap brush starts with no image; the image is built from aBitMap the first time the
	 * brush is selected.
	 */
	GdiBrush(int style, BitMap aBitMap) {
		super(null);
		mBitMap = aBitMap;
		lbStyle = 2;
	}

	GdiBrush(BufferedImage bi) {
		super(bi);
	}

	/**
	 * Draws one 8x8 tile, filled with the background color when the background mode is 2 and left
	 * transparent otherwise. Hatch values 0 to 5 then draw a horizontal, vertical, down-diagonal,
	 * up-diagonal, cross or diagonal-cross line in the brush color; other values leave the tile
	 * plain.
	 */
	protected TexturePaint createHatchPattern(int hatch, IDCEnvironment dc) {
		BufferedImage bi = new BufferedImage(8, 8, 6);
		Graphics g = bi.createGraphics();
		g.setColor(dc.getBKMode() == 2 ? dc.getBKColor() : new Color(0x0, true));
		g.fillRect(0, 0, 8, 8);
		g.setColor(lbColor);
		switch (hatch) {
		case 0:
			g.drawLine(0, 3, 8, 3);
			break;
		case 1:
			g.drawLine(3, 0, 3, 8);
			break;
		case 2:
			g.drawLine(0, 0, 8, 8);
			break;
		case 3:
			g.drawLine(0, 7, 7, 0);
			break;
		case 4:
			g.drawLine(3, 0, 3, 8);
			g.drawLine(0, 3, 8, 3);
			break;
		case 5:
			g.drawLine(0, 0, 8, 8);
			g.drawLine(0, 7, 7, 0);
			break;

		}
		return new TexturePaint(bi, new Rectangle(0, 0, 8, 8));
	}

	@Override
	public void selectObject(Graphics2D g2d, IDCEnvironment dc) {
		Paint p = null;
		switch (lbStyle) {
		case 0:
			p = lbColor;
			break;
		case 1:
			p = new Color(0x0, true);
			break;
		default:
			// Cached after the first call, so later background color changes do not alter this
			// brush's hatch.
			if (pattern == null) {
				pattern = createHatchPattern(lbHatch, dc);
			}
			p = pattern;
			break;
		case 2:
			// Decodes the image once and stores it through setBitMap. With background mode 2 and
			// both background and text colors set, getBitMap1 combines them with the bitmap data;
			// otherwise readBitMapBits is used.
			if (this.getBitMap() == null && mBitMap != null) {
				int[] rgbval = null;
				BufferedImage bi = null;
				if (dc.getBKMode() == 2 && dc.getBKColor() != null && dc.getTextColor() != null) {
					rgbval = mBitMap.getBitMap1(mBitMap.getBmpVal(), dc.getBKColor().getRGB(), dc.getTextColor().getRGB());
					bi = new BufferedImage(mBitMap.getBmpWidth(), mBitMap.getBmpHeight(), 2);
				} else{
					rgbval = mBitMap.readBitMapBits();
					bi = new BufferedImage(mBitMap.getBmpWidth(), mBitMap.getBmpHeight(), 2);
				}
				bi = rgbval == null ? null : BitMap.toImage(rgbval, mBitMap.getBmpWidth(), mBitMap.getBmpHeight());
				this.setBitMap(bi);
			}
			BufferedImage bim = this.getBitMap();
			// No image could be built, so the brush falls back to its plain color.
			if (bim == null) {
				p = lbColor;
			} else {
				if (pattern == null) {
					Rectangle2D.Double rect = new Rectangle2D.Double(0.0, 0.0, bim.getWidth(), bim.getHeight());
					pattern = new TexturePaint(bim, rect);
				}
				p = this.pattern;
			}
			break;
		}
		// After setting the paint, the brush registers itself as current, which requires dc to be
		// a DCEnvironment.
		g2d.setPaint(p);
		 ((DCEnvironment)dc).setCurrentBrush(this);
	}

}
