package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Painter;

public class OffsetViewportOrgRecord extends Record {
	
	private int viewOrgX;
	private int viewOrgY;
	
	public OffsetViewportOrgRecord(int viewOrgX, int viewOrgY) {
		this.viewOrgX = viewOrgX;
		this.viewOrgY = viewOrgY;
	}

	@Override
	public void paint(Painter g, DCEnvironment env) {
		env.offsetViewportOrg(viewOrgX, viewOrgY);
	}

}
