package emo.simpletext.model;

import doc.model.api.AttributeSet2;

import emo.doors.DoorsSheet;

/**
 * A paragraph row head that carries the column of its compose element in the range row (23): the
 * column is part of every offset of the element's text (bits 32 to 59).
 */
public interface ElementSetter {

    int getOffsetValue();

    void setOffsetValue(int column, DoorsSheet sheet);

    /** The element's own attributes. */
    AttributeSet2 getAttributes();

    /** The element's other (extended) attributes. */
    short[] getOtherAttr();

    /** Applies atts over the element's attributes, sharing them through sheet's attribute library. */
    void setAttributes(ESimpleAttributeSet atts, DoorsSheet sheet);
}
