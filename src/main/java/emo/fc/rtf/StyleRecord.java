package emo.fc.rtf;

import emo.simpletext.model.ESimpleAttributeSet;

import text.chars.CharCodes;

/**
 * A style as a word processing reader collects it before the document's style table is built:
 * its name, kind, attributes, the style that follows it, and the list/outline prefix the style
 * table stores for it.
 */
public class StyleRecord {
    /** The style's name. */
    public String name;
    /** A character style (else a paragraph style). */
    public boolean character;
    /** The hash of the following style's name, 0 when none is named. */
    public int nextStyle;
    /** The style is redefined from direct formatting. */
    public boolean autoRedefine;
    /** The style's attributes. */
    public ESimpleAttributeSet attributes = new ESimpleAttributeSet(CharCodes.emptyShorts);
    /** The prefix the style table keeps for the style (a kind digit is put in front of it). */
    public String prefix = "";
    /** The index of the following style, -1 for none. */
    public int followIndex = -1;
}
