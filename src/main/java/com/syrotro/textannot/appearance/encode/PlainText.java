package com.syrotro.textannot.appearance.encode;

import com.syrotro.textannot.constant.TextAnnotConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The text of a free-text annotation split into paragraphs: at auto-wrap marks ("\n\r") and after
 * each manual line break ("\n"), which stays at the end of its paragraph.
 */
public class PlainText {
    private final List<String> paragraphs;

    public PlainText(String text) {
        paragraphs = new ArrayList<>(Arrays.asList(
                (text == null ? "" : text).split(TextAnnotConstants.BREAK_TEXT_REGEXP, -1)));
    }

    public List<String> getParagraphs() {
        return paragraphs;
    }
}
