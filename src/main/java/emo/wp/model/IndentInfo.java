package emo.wp.model;

/**
 * The left, right and special indents of a paragraph (the raw values of
 * WPStyleManager.getIndents), as a paste hands the target paragraph's indents on to the pasted
 * paragraphs (WPStyleManager.setIndents).
 */
public class IndentInfo {

    private final int[] indents;

    public IndentInfo(int[] indents) {
        this.indents = indents;
    }

    public int[] getIndents() {
        return indents;
    }
}
