/*
 * Shifts the environment's viewport origin by the stored offsets when painted; nothing is drawn.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Graphics2D;

public class OffsetViewportOrgRecord extends Record {
	
	private int viewOrgX;
	private int viewOrgY;
	
	public OffsetViewportOrgRecord(int viewOrgX, int viewOrgY) {
		this.viewOrgX = viewOrgX;
		this.viewOrgY = viewOrgY;
	}

	@Override
	public void paint(Graphics2D g, DCEnvironment env) {
		env.offsetViewportOrg(viewOrgX, viewOrgY);
	}

}
