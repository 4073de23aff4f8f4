package emo.fc.common;

/**
 * Field code text as it is written out.
 */
public class FieldCodeText {

    /** The code without leading blanks and with runs of blanks made one space. */
    public static String normalize(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        boolean blank = true;
        for (int i = 0, n = text.length(); i < n; i++) {
            char c = text.charAt(i);
            if (c == ' ' || c == '\t' || c == '\u3000') {
                if (!blank) {
                    sb.append(' ');
                }
                blank = true;
            } else {
                sb.append(c);
                blank = false;
            }
        }
        return sb.toString();
    }
}
