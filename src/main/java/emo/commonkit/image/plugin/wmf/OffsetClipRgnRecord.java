package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.ClipShape;
import com.android.java.awt.InkStroke;
import com.android.java.awt.Painter;

import com.android.java.awt.geom.AffineTransform;
import emo.table.model.InkRegion;

public class OffsetClipRgnRecord extends Record {
	
	private int destX;
	private int destY;
	
	public OffsetClipRgnRecord(int destX, int destY) {
		this.destX = destX;
		this.destY = destY;
	}

	@Override
	public void paint(Painter g, DCEnvironment env) {
		ClipShape clip = g.getClip();
		if(clip != null) {
			InkRegion rgn = new InkRegion(clip);
			AffineTransform transform = new AffineTransform();
			transform.translate(env.adjustX(destX), env.adjustY(destY));
			rgn.transform(transform);
			InkStroke.applyClip(g, rgn);
			env.setClipRegion(g.getClip());
		}
	}

}
