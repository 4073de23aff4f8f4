package emo.commonkit.number;

/** One token of a number format section: its type as the format parser assigns it and its text. */
public class FormatToken {

    public short type;
    public String text;

    public FormatToken() {
    }

    public FormatToken(short type, String text) {
        this.type = type;
        this.text = text;
    }
}
