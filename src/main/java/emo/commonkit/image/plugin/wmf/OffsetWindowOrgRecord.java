package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Painter;

public class OffsetWindowOrgRecord extends Record {
	
	private int winOrgX;
	private int winOrgY;
	
	public OffsetWindowOrgRecord(int winOrgX, int winOrgY) {
		this.winOrgX = winOrgX;
		this.winOrgY = winOrgY;
	}

	@Override
	public void paint(Painter g, DCEnvironment env) {
		env.offsetWindowOrg(winOrgX, winOrgY);
	}

}
