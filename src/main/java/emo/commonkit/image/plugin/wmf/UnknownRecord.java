/*
 * Holds the record number, length and optional name of a metafile record with no drawing support;
 * painting it draws nothing.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Graphics2D;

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
    public void paint(Graphics2D g, DCEnvironment dcenv)
    {}
}
