package emo.resource.object.insert;

/**
 * Date and time formats of date fields and slide headers and footers, in number format codes
 * ("aaaa" is the weekday in Chinese, [DBNum1] writes Chinese numerals). Files store a format by
 * its index in one of the two lists.
 */
public interface FieldConstantsObj {
    String[] CHINESE_DATE_TIME_FORMAT = {"yyyy/m/d", "yyyy年m月d日", "yyyy年m月d日aaaa", "aaaa", "yyyy年m月",
            "m月d日", "yyyy-m-d", "yyyy.m.d", "yyyy/m/d h:mm", "yyyy/m/d h:mm:ss", "[DBNum1]yyyy年m月d日",
            "[DBNum1]yyyy年m月", "[DBNum1]m月d日", "[DBNum1]yyyy年m月d日aaaa", "h:mm", "h:mm:ss", "h时mm分",
            "h时mm分ss秒", "上午/下午h时mm分", "上午/下午h时mm分ss秒", "h:mm AM/PM", "h:mm:ss AM/PM",
            "[DBNum1]h时mm分", "[DBNum1]上午/下午h时mm分", "yyyy年m月d日 h时mm分", "yyyy-mm-dd", "yy/m/d",
            "m/d/yy"};
    String[] ENGLISH_DATE_TIME_FORMAT = {"m/d/yyyy", "dddd, mmmm d, yyyy", "d mmmm yyyy", "mmmm d, yyyy",
            "d-mmm-yy", "mmmm yy", "mmm-yy", "m/d/yyyy h:mm AM/PM", "m/d/yyyy h:mm:ss AM/PM", "h:mm", "h:mm:ss",
            "h:mm AM/PM", "h:mm:ss AM/PM", "yyyy-mm-dd", "dd/mm/yyyy", "d.m.yyyy", "mm/dd/yy", "dddd", "mmmm",
            "yyyy", "d-mmm-yyyy", "mmm d, yyyy", "m/d/yyyy h:mm"};
}
