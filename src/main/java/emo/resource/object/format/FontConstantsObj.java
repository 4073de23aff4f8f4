package emo.resource.object.format;

/**
 * Localized font style names: 0 regular, 1 bold, 2 italic, 3 bold italic (entries 1 and 2 joined
 * by a space); readers also accept the English "Bold" and "Italic". SIZE_CH[i] is the Chinese name
 * of the whole point size SIZE_EN[i].
 */
public interface FontConstantsObj {
    String[] STYLE_ARRAY = {"常规", "加粗", "倾斜", "加粗 倾斜"};
    int[] SIZE_EN = {42, 36, 26, 24, 22, 18, 16, 15, 14, 12, 9, 5};
    String[] SIZE_CH = {"初号", "小初", "一号", "小一", "二号", "小二", "三号", "小三", "四号", "小四", "小五", "八号"};
}
