package com.syrotro.html;

import android.net.Uri;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads HTML from the clipboard or a file: its text as spans (line breaks kept through
 * LineBreakTagHandler), and the pictures it embeds, counted and listed by their source.
 */
public class HtmlUtil {
    /** Number of img tags with a source found by the last fromHtmlWithImg. */
    public int imageCount;
    /** The sources of those pictures, in document order. */
    public final List<Uri> imageList = new ArrayList<>();

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static Spanned fromHtml(String html) {
        TagHandler tagHandler = new LineBreakTagHandler();
        return Html.fromHtml(tagHandler.preProcess(html), Html.FROM_HTML_MODE_LEGACY, null, tagHandler);
    }

    /**
     * Parses the HTML and records every picture it shows; returns its text as spans, with an
     * object character where each picture stands.
     */
    public Spanned fromHtmlWithImg(String html) {
        imageCount = 0;
        imageList.clear();
        TagHandler tagHandler = new LineBreakTagHandler();
        return Html.fromHtml(tagHandler.preProcess(html), Html.FROM_HTML_MODE_LEGACY, source -> {
            if (isNotEmpty(source)) {
                imageCount++;
                imageList.add(Uri.parse(source));
            }
            return null;
        }, tagHandler);
    }
}
