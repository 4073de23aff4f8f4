package emo.interfaces.ss;

import emo.doors.CellAttributeSet;

/**
 * 字段描述
 */
public interface FieldDescriptor extends CellAttributeSet {

    int getFieldIndex();

    int getFieldType();

    /**
     * Redeclared so callers can clone through this interface, since Object.clone is protected.
     */
    @Override
    Object clone();

    Object[] getData();

    int getDataType();

    /** The number format of the field's values (with getDataType), or null. */
    String getDataFormat();

    boolean isTable();

    String getName();

    boolean isVisible();

    public String getDisplayName();

}
