package com.syrotro.vivo.txtreader.model;

import com.syrotro.vivo.txtreader.view.Paragraph;

import java.util.List;

/**
 * Answers a request for the text of the open file from another component: the paragraphs'
 * text from the start, cut at the requested number of characters. As for the other documents'
 * plain text, a limit of 0 gives an empty string and a negative limit no limit.
 */
public class TxtContentRequestHandle {

    public static String handleFileContentRequest(TxtContentRequest request) {
        long limit = request.textLimitCount;
        if (limit == 0 || request.paragraphs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Paragraph paragraph : request.paragraphs) {
            String text = paragraph.text;
            if (limit > 0 && sb.length() + text.length() >= limit) {
                sb.append(text, 0, (int) (limit - sb.length()));
                break;
            }
            sb.append(text);
        }
        return sb.toString();
    }

    public static class TxtContentRequest {
        private final long textLimitCount;
        private final List<Paragraph> paragraphs;

        public TxtContentRequest(long textLimitCount, List<Paragraph> paragraphs) {
            this.textLimitCount = textLimitCount;
            this.paragraphs = paragraphs;
        }
    }
}
