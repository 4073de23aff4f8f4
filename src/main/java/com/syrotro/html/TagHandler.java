/*
 * Adds to the platform tag handler a hook that rewrites markup before parsing, plus a holder for a
 * tag's range and attributes.
 */
package com.syrotro.html;

import android.text.Html;

import java.util.HashMap;

public interface TagHandler extends Html.TagHandler {


    String preProcess(String htmlStr);

    class AttributeSpan {
        public int start;
        public int end;
        public HashMap<String, String> attrs = new HashMap<String, String>();
    }
}
