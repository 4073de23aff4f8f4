package emo.fc.h.docx;

import emo.simpletext.model.ESimpleAttributeSet;

/**
 * Plain public-field holder: every field is null or zero until a caller fills it.
 */
public class TextRunAttr {

    public  int type;
    public  String name;
    public  String text;
    public  String title;
    public  String alias;
    public  String value;
    public  ESimpleAttributeSet attrs;
    public  String hint;

    public ESimpleAttributeSet paraAttrs;
    /** 1 while the ruby text (rt) is read, 2 while its base is read. */
    public int mode;
}
