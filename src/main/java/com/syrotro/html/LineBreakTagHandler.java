/*
 * Turns each newline into a <br> tag before parsing so line breaks survive HTML rendering; it acts
 * on no tags.
 */
package com.syrotro.html;

import android.text.Editable;

import org.xml.sax.XMLReader;

public class LineBreakTagHandler implements TagHandler {


    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

    }

    @Override
    public String preProcess(String htmlStr) {
        return htmlStr.replaceAll("\n", "<br>");
    }

}
