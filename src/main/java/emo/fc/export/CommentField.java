package emo.fc.export;

import doc.model.api.AttributeSet2;

import java.util.Vector;

import orge.dom4j.Element;

/**
 * One open field while the UOF writers and readers walk a text: its type, the part being read or
 * written (19 the field code, 20 the result after the separator), its positions, the code text
 * collected so far, the element the field's output goes to, and the result runs held back until
 * the field ends. The writers keep a stack of these for nested fields.
 */
public class CommentField {

    /** The field's type id (the text engine's field ids; a switch character while codes are parsed). */
    public int fieldType;
    /** 19 while the field code is read or written, 20 after the separator (the result). */
    public int phase;
    /** Position of the field start, and of its end (-1 until known). */
    public long startPosition;
    public long endPosition = -1;
    /** Position of the separator between code and result. */
    public long separatorPosition = -1;
    /** The field code text collected so far. */
    public String codeText = "";
    /** The element the field's output is added to. */
    public Element element;
    /** The run attributes the field starts with. */
    public AttributeSet2 attributes;
    /** The field is shown (its result is written or read as text). */
    public boolean active;
    /** A separator was seen. */
    public boolean hasSeparator;
    /** The field is locked against updates. */
    public boolean locked;
    /** Result texts and their attributes, held until the field ends. */
    public Vector<String> texts = new Vector<String>();
    public Vector<emo.simpletext.model.ESimpleAttributeSet> textAttrs = new Vector<emo.simpletext.model.ESimpleAttributeSet>();
}
