/*
 * Draws a straight line from the environment's current position to the stored point, mapping both
 * ends through adjustX_/adjustY_, then makes that point the new current position.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Point;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.Graphics2D;

import com.android.java.awt.geom.Line2D;

public class LineToRecord extends Record {
	
	private int x;
	private int y;
	
	public LineToRecord(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public void paint(Graphics2D g, DCEnvironment env) {

		// the hint is switched on only while the line is drawn
		RenderingHints.Key obj = RenderingHints.HINT_KEY;
		g.setRenderingHint(obj, RenderingHints.HINT_VALUE_ON);
		Point sp = env.getCurrentPos();
		drawShape(new Line2D.Double(env.adjustX_(sp.x), env
				.adjustY_(sp.y), env.adjustX_(x), env
				.adjustY_(y)), g, env);
		// The position moves only after drawing, so the start point read above is the old position
		// and the next line continues from here.
		env.moveTo(x, y);
		g.setRenderingHint(obj, RenderingHints.HINT_VALUE_OFF);
	}

}
