/*
 * Bundles an element's name, prefix, suffix, two flags, a paragraph model and an attribute set;
 * the constructor sets prefix and suffix to empty strings rather than null and creates the
 * attribute set.
 */
package emo.fc.html;

import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.ParagraphModel;
import text.chars.CharCodes;

public class ElementStyle {
    protected String name;
    protected String prefix;
    protected String suffix;
    protected boolean visible;
    protected boolean enabled;
    protected ParagraphModel model;
    protected ESimpleAttributeSet attributes;

    public ElementStyle() {
        this.prefix = "";
        this.suffix = "";
        this.attributes = new ESimpleAttributeSet(CharCodes.emptyShorts);
    }
}
