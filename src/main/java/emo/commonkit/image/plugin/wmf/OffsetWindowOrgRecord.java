/*
 * Shifts the environment's window origin by the stored offsets when painted; nothing is drawn.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Graphics2D;

public class OffsetWindowOrgRecord extends Record {
	
	private int winOrgX;
	private int winOrgY;
	
	public OffsetWindowOrgRecord(int winOrgX, int winOrgY) {
		this.winOrgX = winOrgX;
		this.winOrgY = winOrgY;
	}

	@Override
	public void paint(Graphics2D g, DCEnvironment env) {
		env.offsetWindowOrg(winOrgX, winOrgY);
	}

}
