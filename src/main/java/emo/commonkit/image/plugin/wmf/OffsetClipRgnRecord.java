/*
 * Shifts the current clip by the stored offset, mapped through env.adjustX/adjustY, and records
 * the new clip in the environment; without a clip nothing changes.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Shape;
import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.Graphics2D;

import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Area;

public class OffsetClipRgnRecord extends Record {
	
	private int destX;
	private int destY;
	
	public OffsetClipRgnRecord(int destX, int destY) {
		this.destX = destX;
		this.destY = destY;
	}

	@Override
	public void paint(Graphics2D g, DCEnvironment env) {
		Shape clip = g.getClip();
		if(clip != null) {
			Area rgn = new Area(clip);
			AffineTransform transform = new AffineTransform();
			transform.translate(env.adjustX(destX), env.adjustY(destY));
			rgn = new Area(transform.createTransformedShape(rgn));
			GraphicsUtil.setClip(g, rgn);
			// Reads the clip back from the graphics, so the environment keeps what was actually
			// set.
			env.setClipRegion(g.getClip());
		}
	}

}
