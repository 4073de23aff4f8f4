package emo.simpletext.view;

/** The effect settings of a style that a text view applies to its runs. */
public class StyleContext {
    public int styleIndex = -1;
    public boolean effects;
}
