package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Painter;

public class UnknownRecord extends Record {

	int record, len;
	String name;

	public UnknownRecord(int record, int len) {
		this(null, record, len);
	}

	public UnknownRecord(String name, int record, int len) {
		this.name = name;
		this.record = record;
		this.len = len;
	}

	@Override
    public void paint(Painter g, DCEnvironment dcenv)
    {}
}
