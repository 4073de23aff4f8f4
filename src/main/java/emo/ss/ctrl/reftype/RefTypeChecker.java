/*
 * Classifies text as 2 when it is all digits and 1 otherwise, keeping the result in static
 * refKind, which starts at 0 and is returned unchanged for null or empty text.
 */
package emo.ss.ctrl.reftype;

import java.util.regex.Pattern;

public class RefTypeChecker {

    static int refKind;

    /**
     * 检查文本属于哪一类：纯数字为2，否则为1；文本为空时返回上次的结果
     */
    public static int classifyRef(String text) {
        if (text == null || text.isEmpty()) {
            return refKind;
        }

        refKind = Pattern.matches("^\\d+$", text) ? 2 : 1;
        return refKind;
    }

    public static void updateKind(String text) {
        refKind = classifyRef(text);
    }


}
