/*
 * Mutable record of one element: its level, timing, text, index, parallel name, run, attribute-set
 * and value lists, and its visible, locked and enabled flags.
 */
package emo.fc.html;

import doc.model.api.AttributeSet2;

import emo.simpletext.model.ESimpleAttributeSet;

import java.util.Vector;

import orge.dom4j.Element;

public class ElementRecord {

	public int level;
	public Element element;
	public long startTime;
	public long endTime;
	public long duration;
	public String text;
	public int index;
	public Vector<String> names;
	public Vector<AttributeSet2> runs;
	public Vector<ESimpleAttributeSet> attributeSets;
	public Vector<String> values;
	public boolean visible;
	public boolean locked;
	public boolean enabled;

	/**
	 * Timing fields and index start at -1 and text starts empty, so unset values can be told
	 * apart; each list starts empty rather than null.
	 */
	public ElementRecord(boolean enabled) {
		this.startTime = -1;
		this.endTime = -1;
		this.duration = -1;
		this.text = "";
		this.index = -1;
		this.names = new Vector<String>();
		this.runs = new Vector<AttributeSet2>();
		this.attributeSets = new Vector<ESimpleAttributeSet>();
		this.values = new Vector<String>();
		this.enabled = enabled;
	}
}
