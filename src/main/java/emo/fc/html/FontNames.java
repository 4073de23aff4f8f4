/*
 * Holds three font names; clear() resets each to null.
 */
package emo.fc.html;

public class FontNames {
	protected String latinName;
	protected String eastAsiaName;
	protected String complexName;
	
	protected void clear() {
		latinName = null;
		eastAsiaName = null;
		complexName = null;
	}
}
