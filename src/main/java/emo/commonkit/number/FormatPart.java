package emo.commonkit.number;

import java.util.ArrayList;

/** The tokens of one section of a number format, in order. */
public class FormatPart {

    private final ArrayList<FormatToken> tokens = new ArrayList<FormatToken>();

    public void add(FormatToken token) {
        tokens.add(token);
    }

    public FormatToken[] getTokens() {
        return tokens.toArray(new FormatToken[0]);
    }

    public int getTokenCount() {
        return tokens.size();
    }
}
