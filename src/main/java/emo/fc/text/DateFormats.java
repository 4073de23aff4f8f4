package emo.fc.text;

/**
 * Number formats of a slide's date/time field by the field's language, in the order of the
 * field's format number (1-based, see ShapeComposer.insertDateField): simplified Chinese (2052),
 * traditional Chinese (1028), Japanese (1041) and the others (1033). The date formats come first,
 * then the time formats. The same tables as the HTML slide reader's.
 */
public final class DateFormats {

    private DateFormats() {
    }

    public static final String[] simplifiedChinese = {"yyyy-M-d", "yyyy\u5E74M\u6708d\u65E5",
            "yyyy\u5E74M\u6708d\u65E5aaaa", "yyyy/M/d", "yyyy\u5E74M\u6708", "yy.M.d",
            "yyyy\u5E74M\u6708d\u65E5H\u65F6mm\u5206", "yyyy\u5E74M\u6708d\u65E5aaaah\u65F6mm\u5206s\u79D2", "HH:mm",
            "HH:mm:ss", "\u4E0A\u5348/\u4E0B\u5348h\u65F6m\u5206", "\u4E0A\u5348/\u4E0B\u5348h\u65F6mm\u5206ss\u79D2"};

    public static final String[] traditionalChinese = {"yyyy/M/d", "yyyy\u5E74M\u6708d\u65E5",
            "yyyy\u5E74M\u6708d\u65E5aaaa", "[DBNum1]yyyy\u5E74M\u6708d\u65E5", "[DBNum1]yyyy\u5E74M\u6708d\u65E5aaaa",
            "HH:mm", "HH:mm:ss", "\"HH:mm \u4E0A\u5348/\u4E0B\u5348\"", "\"HH:mm:ss \u4E0A\u5348/\u4E0B\u5348\""};

    public static final String[] japanese = {"\"[$-411]yyyy/m/d\"", "\"[$-411]yyyy\u5E74m\u6708d\u65E5(aaa)\"",
            "\"[$-411]ggge\u5E74m\u6708d\u65E5\"", "\"[$-411]yyyy\u5E74m\u6708d\u65E5\"", "\"[$-411]yyyy/m/d\"",
            "\"[$-411]ggge\u5E74m\u6708\"", "\"[$-411]gggE\u5E74O\u6708A\u65E5\"", "\"[$-411]yy/m/d h\u6642m\u5206\"",
            "\"[$-411]yy/m/d h\u6642m\u5206s\u79D2\"", "\"HH:mm\"", "\"HH:mm:ss\"", "\"[$-411]h\u6642m\u5206\"",
            "\"[$-411]h\u6642m\u5206s\u79D2\""};

    public static final String[] others = {"M/d/yyyy", "\"dddd, MMMM dd, yyyy\"", "\"d MMMM yyyy\"",
            "\"MMMM d, yyyy\"", "d-MMMM-yy", "\"MMMM yy\"", "MMMM-yy", "\"M/d/yyyy h:mm AM/PM\"",
            "\"M/d/yyyy h:mm:ss AM/PM\"", "HH:mm", "HH:mm:ss", "\"h:mm AM/PM\"", "\"h:mm:ss AM/PM\""};
}
