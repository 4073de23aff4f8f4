package emo.dialog;

import emo.resource.object.insert.FieldConstantsObj;

/**
 * Date and time pictures of the date and time dialog by language mode (number format codes):
 * DEFAULT Chinese, FALLBACK English (the lists of FieldConstantsObj), MODE_4 traditional Chinese,
 * MODE_5 Japanese, MODE_6 Korean, MODE_7 ISO.
 */
public interface DialogStrings {
    String[] DEFAULT = FieldConstantsObj.CHINESE_DATE_TIME_FORMAT;
    String[] FALLBACK = FieldConstantsObj.ENGLISH_DATE_TIME_FORMAT;
    String[] MODE_4 = {"yyyy/m/d", "yyyy年m月d日", "yyyy年m月d日 aaaa", "m月d日", "yyyy/m/d h:mm", "上午/下午h:mm",
            "h:mm:ss"};
    String[] MODE_5 = {"yyyy/m/d", "yyyy年m月d日", "yyyy年m月d日(aaa)", "m月d日", "yyyy/m/d h:mm", "h時mm分",
            "h時mm分ss秒"};
    String[] MODE_6 = {"yyyy-mm-dd", "yyyy년 m월 d일", "yyyy년 m월 d일 dddd", "m월 d일", "yyyy-mm-dd h:mm",
            "h시 mm분", "h시 mm분 ss초"};
    String[] MODE_7 = {"yyyy-mm-dd", "yyyy-mm-dd h:mm", "yyyy-mm-dd h:mm:ss", "yy-mm-dd", "yyyy-mm", "h:mm",
            "h:mm:ss"};
}
