/*
 * Splits text into pieces at line-break opportunities, using the JDK line BreakIterator for the
 * default locale. The iterator is held in one lazily created shared instance. formatLines gives
 * the text to that iterator and collects each substring between consecutive boundaries, so on
 * success the pieces joined together rebuild the input.
 */
package com.syrotro.vivo.txtreader.model;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BreakIteratorBoundary {

    private final BreakIterator boundary;
    private static BreakIteratorBoundary txtBreakIterator;

    private BreakIteratorBoundary(){
        boundary = BreakIterator.getLineInstance(Locale.getDefault());
    }

    public static BreakIteratorBoundary getInstance(){
        if (txtBreakIterator == null){
            txtBreakIterator = new BreakIteratorBoundary();
        }
        return txtBreakIterator;
    }


    /**
     * 切割字符串
     */
    public List<String> formatLines(String text){
        List<String> lines = new ArrayList();
        try {
            boundary.setText(text);
            int start = boundary.first();
            // next() returns BreakIterator.DONE (-1) after the last boundary, which ends the loop.
            // For example, "hello world" yields "hello " and "world".
            for (int end = boundary.next(); end != -1; end = boundary.next()) {
                if (start > end) {
                    return lines;
                }
                String line = text.substring(start, end);
                int len = line.length();
                lines.add(line);
                start = end;
            }
           return lines;
        }catch (Exception e){

        }
        // Any exception returns the pieces collected so far.
        return lines;
    }

}
