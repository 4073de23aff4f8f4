package emo.wp.funcs;

/**
 * One of the official-document fields (FUtilities.checkDocField): a document field is a bookmark
 * named with DocFieldHandler.symbol and the field's name. FieldChecker.match fills it from the
 * name the bookmark carries; getName is the field's Chinese name, which checkDocument compares.
 */
public class FieldDefinition {

    private String name;

    public FieldDefinition() {
    }

    /** The field's Chinese name; null until FieldChecker.match has matched one. */
    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }
}
