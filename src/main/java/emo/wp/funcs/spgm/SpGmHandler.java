package emo.wp.funcs.spgm;

import emo.simpletext.control.SimpleTextView;

/**
 * The spelling and grammar handler of a text view, made once per view by
 * SimpleTextView.getSTSpGmHandler / EWord.getSpGmHandler.
 */
public class SpGmHandler {

    private final SimpleTextView view;

    public SpGmHandler(SimpleTextView view) {
        this.view = view;
    }
}
