package emo.wp.funcs;

/**
 * Recognises the names of the official-document fields that FUtilities.checkDocument checks:
 * 份号, 密级, 保密期限, 紧急程度, 成文日期, 印发日期. A field bookmark may also be named by the
 * pinyin of the field (checkDocument looks up the 密级 field as "miji" too).
 */
public final class FieldChecker {

    /** Chinese name of each field, and the pinyin name where checkDocument uses one. */
    private static final String[][] FIELDS = {
        {"\u4efd\u53f7", null},
        {"\u5bc6\u7ea7", "miji"},
        {"\u4fdd\u5bc6\u671f\u9650", null},
        {"\u7d27\u6025\u7a0b\u5ea6", null},
        {"\u6210\u6587\u65e5\u671f", null},
        {"\u5370\u53d1\u65e5\u671f", null},
    };

    private FieldChecker() {
    }

    /**
     * Fills field with the field named name (without the field symbol) and returns its index, or
     * returns -1 and leaves field unchanged when the name is none of the fields.
     */
    public static int match(FieldDefinition field, String name) {
        if (name == null) {
            return -1;
        }
        String n = name.trim();
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i][0].equals(n) || n.equalsIgnoreCase(FIELDS[i][1])) {
                field.setName(FIELDS[i][0]);
                return i;
            }
        }
        return -1;
    }
}
