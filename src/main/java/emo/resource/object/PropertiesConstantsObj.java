package emo.resource.object;

/**
 * Custom document property types, by type index (0 text, 1 date, 2 number, 3 yes or no), and the
 * two values of a yes-or-no property.
 */
public interface PropertiesConstantsObj {
    String[] TYPE_ARRAY = {"Text", "Date", "Number", "Yes or no"};
    String[] YES_OR_NO = {"Yes", "No"};
}
