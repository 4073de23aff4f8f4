/*
 * Sets the environment's current position to the stored point without drawing, so a following
 * LineToRecord starts there.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Graphics2D;

public class MoveToRecord extends Record {
	
	private int x;
	private int y;
	
	public MoveToRecord(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public void paint(Graphics2D g, DCEnvironment env) {
		env.moveTo(x, y);
	}

}
