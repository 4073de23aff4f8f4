package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.IntPoint;
import com.android.java.awt.RenderHints;
import com.android.java.awt.Painter;

import com.android.java.awt.ContentState;

public class LineToRecord extends Record {
	
	private int x;
	private int y;
	
	public LineToRecord(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public void paint(Painter g, DCEnvironment env) {

		// the hint is switched on only while the line is drawn
		RenderHints.Key obj = RenderHints.HINT_KEY;
		g.setRenderingHint(obj, RenderHints.HINT_VALUE_ON);
		IntPoint sp = env.getCurrentPos();
		drawShape(new ContentState.Line(env.adjustX_(sp.x), env
				.adjustY_(sp.y), env.adjustX_(x), env
				.adjustY_(y)), g, env);
		env.moveTo(x, y);
		g.setRenderingHint(obj, RenderHints.HINT_VALUE_OFF);
	}

}
