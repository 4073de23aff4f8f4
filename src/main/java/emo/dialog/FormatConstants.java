package emo.dialog;

/**
 * Date and time pictures of text form fields (number format codes, as FieldHandler formats date
 * fields). TIME_FORMATS[6] is the picture of a current-time field without a chosen format.
 */
public interface FormatConstants {
    String[] DATE_FORMATS = {"yyyy/m/d", "yyyy年m月d日", "yyyy年m月d日aaaa", "yyyy年m月", "m月d日", "yyyy-m-d",
            "yyyy.m.d", "[DBNum1]yyyy年m月d日", "m/d/yyyy", "mmmm d, yyyy", "d-mmm-yy"};
    String[] TIME_FORMATS = {"h:mm", "h:mm:ss", "h时mm分", "h时mm分ss秒", "上午/下午h时mm分", "h:mm AM/PM",
            "h:mm:ss AM/PM"};
}
