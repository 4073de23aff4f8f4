package com.syrotro.pdf;

/**
 * The Enum class is used to define the AcroForm field type.
 *
 */
public enum WidgetType {
    /** AcroForm field type defined as NONE. */
    NONE,
    
    /** AcroForm field type defined as text field. */
    TEXT,
    
    /** AcroForm field type defined as list box. */
    LISTBOX,
    
    /** AcroForm field type defined as combo box. */
    COMBOBOX,

    /** AcroForm field type defined as sign. */
    SIGNATURE,

}
