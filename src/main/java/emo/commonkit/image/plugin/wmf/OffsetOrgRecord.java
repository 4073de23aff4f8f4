package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Painter;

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
	public void paint(Painter g, DCEnvironment env) {
		if(isView)
			env.offsetViewportOrg(orgX, orgY);
		else
			env.offsetWindowOrg(orgX, orgY);
	}

}
