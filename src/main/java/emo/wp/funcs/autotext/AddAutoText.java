/*
 * Takes a piece of text, keeps its first non-blank line, cuts it to 32 characters and adds it to
 * the auto-text dictionary, all from the constructor unless the text is exactly "=".
 */
package emo.wp.funcs.autotext;

import emo.wp.funcs.autocorrect.AutoTextDict;

/**
 * 向自动图文集里增加图文条目
 */
public class AddAutoText {
    private String string;

    public AddAutoText(String string) {
        this.string = string;
        if (!string.equals("=")) {
            saveIntoDict();
        }
    }

    /** 新增自动图文 */
    private void saveIntoDict() {

        // Skips leading CR/LF, so "\r\nabc\r\ndef" becomes "abc\r\ndef", then "abc\r", then "abc";
        // text of only line breaks ends up empty and is not added.
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) != '\n' && string.charAt(i) != '\r') {
                string = string.substring(i);
                break;
            }
        }

        string = (string.indexOf('\n') >= 0) ? string.substring(0, string.indexOf('\n')) : string;
        string = (string.indexOf('\r') >= 0) ? string.substring(0, string.indexOf('\r')) : string;

        string = (string.length() > 32) ? string.substring(0, 32) : string;

        if (string.length() == 0) {
            return;
        }
        AutoTextDict.add(string);
    }
}
