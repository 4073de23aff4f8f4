package emo.fc.util;

/** AbstractCellXmlWriter imports this type and uses no member of it (the import is its only use), so it has none. */
public class StringUtil {
}
