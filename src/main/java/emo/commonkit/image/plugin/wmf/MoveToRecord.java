package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Painter;

public class MoveToRecord extends Record {
	
	private int x;
	private int y;
	
	public MoveToRecord(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public void paint(Painter g, DCEnvironment env) {
		env.moveTo(x, y);
	}

}
