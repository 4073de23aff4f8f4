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

    boolean isTable();

    String getName();

    boolean isVisible();

    public String getDisplayName();

}
