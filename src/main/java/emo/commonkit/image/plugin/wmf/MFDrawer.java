package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.image.EditUtil;

interface MFDrawer {
	
	EditUtil getImage(int w, int h);
	
	EditUtil getImage(int x, int y, int w, int h, double horScale, double verScale);
}
