package emo.fc.format.text;

import emo.wp.control.TextObject;

/**
 * What the .ppt shape reader (ShapeRecordReader) learns of a placeholder before its text is read,
 * handed to the text record reader: the text level and style, the editor kind (0 title, 1 none,
 * 2 body), the text object the text goes into, the layout flag, the placeholder type, index and
 * body index, and the page's model type. One instance is reused for the placeholders of slides
 * (reset between them); the masters' placeholders get one each, kept in placeholder-index order.
 */
public class PlaceholderInfo {
    private int textLevel;
    private int editorKind;
    private int textStyle;
    private TextObject textObject;
    private int layoutFlag;
    private int placeHolderType;
    private int modelType;
    private int placeHolderIndex = -1;
    private int bodyIndex = -1;
    /**
     * Whether the notes text read for this placeholder is the default (prompt) text; the text
     * record reader decides it.
     */
    private boolean defaultNote;

    /** Back to the state of a new instance, before the next placeholder is described. */
    public void reset() {
        textLevel = 0;
        editorKind = 0;
        textStyle = 0;
        textObject = null;
        layoutFlag = 0;
        placeHolderType = 0;
        modelType = 0;
        placeHolderIndex = -1;
        bodyIndex = -1;
        defaultNote = false;
    }

    public void setTextLevel(int textLevel) {
        this.textLevel = textLevel;
    }

    public void setEditorKind(int editorKind) {
        this.editorKind = editorKind;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public void setTextObject(TextObject textObject) {
        this.textObject = textObject;
    }

    public void setLayoutFlag(int layoutFlag) {
        this.layoutFlag = layoutFlag;
    }

    public void setPlaceHolderType(int placeHolderType) {
        this.placeHolderType = placeHolderType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public int getPlaceHolderIndex() {
        return placeHolderIndex;
    }

    public void setPlaceHolderIndex(int placeHolderIndex) {
        this.placeHolderIndex = placeHolderIndex;
    }

    public void setBodyIndex(int bodyIndex) {
        this.bodyIndex = bodyIndex;
    }

    public boolean getDefaultNote() {
        return defaultNote;
    }

    /** Set by the text reader once the notes text is read: true when it is empty (the prompt shows). */
    public void setDefaultNote(boolean defaultNote) {
        this.defaultNote = defaultNote;
    }

    /** The text type whose master style the text takes (0 title, 1 body, 2 notes, 4 other, 5 centre body, 6 centre title). */
    public int getTextStyle() {
        return textStyle;
    }

    public TextObject getTextObject() {
        return textObject;
    }

    public int getPlaceHolderType() {
        return placeHolderType;
    }

}
