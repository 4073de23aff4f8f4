/*
 * Models a free-text annotation as its screen rect plus an ordered list of styled runs. Each run
 * holds one font, size, color and leading, plus its text, its line rect and a content type.
 * PdfiumTextAnnotHelper reads the outer rect for the annotation bounds and walks the runs in list
 * order, turning each run's rect and styles into appearance-stream text; it writes only NORMAL
 * runs. The fields are plain mutable values with no checks, so callers must fill apContents before
 * handing the bean to the helper, which iterates it directly.
 */
package com.syrotro.textannot.bean;

import android.graphics.RectF;

import com.syrotro.textannot.constant.TextAnnotContentType;

import java.util.List;

public class TextAnnotBean {

    /**
     * The helper passes this through translateToPdfium and then uses it as the annotation's
     * bounds.
     */
    private RectF annotRect;
    /**
     * Order matters: the helper concatenates each NORMAL run's text in this order to build the
     * annotation's plain contents.
     */
    private List<SameStyleContentInAppearanceBean> apContents;

    public RectF getAnnotRect() {
        return annotRect;
    }

    public List<SameStyleContentInAppearanceBean> getApContents() {
        return apContents;
    }

    public void setAnnotRect(RectF annotRect) {
        this.annotRect = annotRect;
    }

    public void setApContents(List<SameStyleContentInAppearanceBean> apContents) {
        this.apContents = apContents;
    }

    /**
     * One run of text sharing a single style; its text may carry \n\r soft wraps, which the helper
     * strips from the contents, and \n hard breaks, which it keeps.
     */
    public static class SameStyleContentInAppearanceBean {
        private String fontName;
        private float apTextSize;//字体大小
        private int apTextColor;//字体颜色
        private float apTextLeading;//行高
        private String apContent;//文本内容
        /**
         * Converted to PDF space per run; its width, or its height on 90° and 270° pages, becomes
         * the wrap width.
         */
        private RectF apContentRect;//行文本rect
        private TextAnnotContentType textAnnotContentType;//外观流内容类型，是普通文本，还是签名


        public String getApContent() {
            return apContent;
        }

        public RectF getApContentRect() {
            return apContentRect;
        }

        public int getApTextColor() {
            return apTextColor;
        }

        public float getApTextLeading() {
            return apTextLeading;
        }

        public float getApTextSize() {
            return apTextSize;
        }

        public String getFontName() {
            return fontName;
        }

        public TextAnnotContentType getTextAnnotContentType() {
            return textAnnotContentType;
        }

        public void setApContent(String apContent) {
            this.apContent = apContent;
        }

        public void setApContentRect(RectF apContentRect) {
            this.apContentRect = apContentRect;
        }

        public void setApTextColor(int apTextColor) {
            this.apTextColor = apTextColor;
        }

        public void setApTextLeading(float apTextLeading) {
            this.apTextLeading = apTextLeading;
        }

        public void setApTextSize(float apTextSize) {
            this.apTextSize = apTextSize;
        }

        public void setFontName(String fontName) {
            this.fontName = fontName;
        }

        public void setTextAnnotContentType(TextAnnotContentType textAnnotContentType) {
            this.textAnnotContentType = textAnnotContentType;
        }


        @Override
        public String toString() {
            return "SameStyleContentInAppearanceBean{" +
                    "fontName='" + fontName + '\'' +
                    "apTextSize=" + apTextSize +
                    ", apTextColor=" + apTextColor +
                    ", apTextLeading=" + apTextLeading +
                    ", apContent='" + apContent + '\'' +
                    ", apContentRect=" + (apContentRect == null ? "" : apContentRect.toShortString()) +
                    ", textAnnotContentType=" + textAnnotContentType +
                    '}';
        }
    }
}
