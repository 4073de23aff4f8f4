/*
 * Moves the viewport origin when isView is true, otherwise the window origin, by the stored
 * offsets through the environment; nothing is drawn.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Graphics2D;

public class OffsetOrgRecord extends Record {
	
	private boolean isView;
	private int orgX;
	private int orgY;
	
	public OffsetOrgRecord(boolean isView, int orgX, int orgY) {
		this.isView = isView;
		this.orgX = orgX;
		this.orgY = orgY;
	}

	@Override
	public void paint(Graphics2D g, DCEnvironment env) {
		if(isView)
			env.offsetViewportOrg(orgX, orgY);
		else
			env.offsetWindowOrg(orgX, orgY);
	}

}
