/*
 * Turns a TextAnnotBean into the JSON parameter that PdfiumCore uses to add or update a free-text
 * annotation on a page. createFreeTextAnnotParam converts the bean's rects to PDF space and picks
 * a start point and wrap width for each run from the page rotation. It renders each NORMAL run
 * through formatAnnotText into PDF text operators and wraps them in one q/Q block behind a marker
 * comment. It then fills the plain contents, fixed style strings, a timestamp and a fresh UUID,
 * and returns a one-element JSON array. Add and update share that builder;
 * createBlankTextAnnotParam emits only page, page pointer and type.
 */
package com.syrotro.textannot.helper;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.YozoAnnot;
import com.syrotro.textannot.appearance.encode.AppearanceStyle;
import com.syrotro.textannot.appearance.encode.MPDAppearanceContentStream;
import com.syrotro.textannot.appearance.encode.MPDFont;
import com.syrotro.textannot.appearance.encode.PlainText;
import com.syrotro.textannot.appearance.encode.PlainTextFormatter;
import com.syrotro.textannot.bean.TextAnnotBean;
import com.syrotro.textannot.bean.YozoFreeTextAnnot;
import com.syrotro.textannot.constant.TextAnnotConstants;
import com.syrotro.textannot.constant.TextAnnotContentType;
import com.syrotro.util.ColorUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PdfiumTextAnnotHelper {

    private PdfiumCore mPdfiumCore;
    private PdfDocument mPdfDocument;

    public PdfiumTextAnnotHelper(PdfiumCore pdfiumCore, PdfDocument pdfDocument) {
        mPdfiumCore = pdfiumCore;
        mPdfDocument = pdfDocument;
    }

    private String createFreeTextAnnotParam(int pageIndex, TextAnnotBean textAnnotBean, float pagePdfWidth) {
        // Without this option Gson throws on NaN or infinite float fields; with it they are
        // written as NaN or Infinity.
        Gson gson = new GsonBuilder()
                .serializeSpecialFloatingPointValues()
                .create();
        long pagePtrOrReopen = PdfDocument.getPagePtrOrReopen(pageIndex, mPdfDocument, mPdfiumCore);

        YozoFreeTextAnnot yozoSqu = new YozoFreeTextAnnot();
        yozoSqu.setPage(pageIndex);
        yozoSqu.setPagePtr(pagePtrOrReopen);
        // 3: 自由文本注释类型
        yozoSqu.setType(3);
        RectF apContentRect = textAnnotBean.getAnnotRect();
        // Annotation bounds in PDF space; its edges become the annotation's left, right, top and
        // bottom.
        RectF pdfContentRect = mPdfiumCore.translateToPdfium(mPdfDocument, pageIndex, apContentRect);

        StringBuffer ap1 = new StringBuffer();
        StringBuffer ap2 = new StringBuffer();
        StringBuffer contents = new StringBuffer();

        int rotation = mPdfiumCore.getPageRotationInAngle(mPdfDocument, pageIndex);
        String flagFreeTextStart = "%YOZO FREETEXT";//后缀标识
        for (TextAnnotBean.SameStyleContentInAppearanceBean sameStyleContentInAppearanceBean : textAnnotBean.getApContents()) {
            float resetWidth;
            float startX;
            float startY;
            RectF textRect = sameStyleContentInAppearanceBean.getApContentRect();
            RectF pdfTextRect = mPdfiumCore.translateToPdfium(mPdfDocument, pageIndex, textRect);
            float apTextSize = sameStyleContentInAppearanceBean.getApTextSize();
            // Only index 0, the ascent, is read here, to offset the start point.
            float[] ascentAndLineHeight = getAscent(apTextSize);
            // At 0° and any unlisted angle, wrapping uses the rect width and startY is
            // pdfTextRect.bottom minus the ascent, e.g. 700 − 10.5 = 689.5. At 90° and 270°
            // wrapping uses the height, since the lines turn a quarter turn, and x is offset by
            // the ascent instead.
            switch (rotation) {
                case 90:
                    resetWidth = pdfTextRect.height();
                    startX = (pdfTextRect.left + ascentAndLineHeight[0]);
                    startY = ((int) pdfTextRect.top);
                    break;
                case 180:
                    resetWidth = pdfTextRect.width();
                    startX = pdfTextRect.right;
                    startY = pdfTextRect.top + ascentAndLineHeight[0];
                    break;
                case 270:
                    resetWidth = pdfTextRect.height();
                    startX = pdfTextRect.right - ascentAndLineHeight[0];
                    startY = pdfTextRect.bottom;
                    break;
                default:
                    resetWidth = pdfTextRect.width();
                    startX = pdfTextRect.left;
                    startY = pdfTextRect.bottom - ascentAndLineHeight[0];
                    break;

            }
            StringBuffer ap;

            // Only NORMAL runs are written; SIGNATURE runs and runs with a null type add neither
            // text nor appearance.
            if (sameStyleContentInAppearanceBean.getTextAnnotContentType() == TextAnnotContentType.NORMAL) {
                // Raw run text, still holding the \n\r soft wraps that are stripped below.
                contents.append(sameStyleContentInAppearanceBean.getApContent());
                ap = ap2;
                float apTextLeading = sameStyleContentInAppearanceBean.getApTextLeading();
                ap.append(formatAnnotText(PlainTextFormatter.TextAlign.LEFT, true,
                        sameStyleContentInAppearanceBean.getApContent(), resetWidth,
                        startX, startY, apTextSize,
                        sameStyleContentInAppearanceBean.getApTextColor(), rotation, apTextLeading));
            }
        }
        // Layout: a newline, ap1, then q, the marker line and all run streams, then Q. q and Q
        // save and restore graphics state around the text, and the % marker line is a PDF comment,
        // so it does not render.
        String apContentStream = "\n"
                + ap1.toString()
                + "q" + "\n" + flagFreeTextStart + "\n"
                + ap2.toString()
                + "Q";
        yozoSqu.setApStream(apContentStream);
        String contents_data = contents.toString();
        // Drops soft wraps but keeps hard breaks, e.g. "ab\n\rcd\nef" becomes "abcd\nef".
        String contentData = contents_data.replace(TextAnnotConstants.AUTO_WRAP_LINE, "");
        yozoSqu.setContents(contentData);
        // This and the style strings below are fixed values, not taken from the runs.
        yozoSqu.setDa("/SimSun 12 Tf 16.25 TL");

        // rc 为 XHTML，文本需转义
        String escapedContentData = contentData.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        yozoSqu.setRc("<?xml version=\"1.0\"?><body xmlns=\"http://www.w3.org/1999/xhtml\"" +
                " xmlns:xfa=\"http://www.xfa.org/schema/xfa-data/1.0/\" xfa:APIVersion=\"Acrobat:11.0.0\"" +
                " xfa:spec=\" 2.0.2\"><p dir = \"ltr\"><span style=\"text-align:left;font-size:35pt;" +
                "font-style:normal;font-weight:normal;color:#fa52aa;\">" + escapedContentData + "</span></p></body>");
        yozoSqu.setDs("font: SimSun 48;font-stretch:Normal;text-align:left;color:#fa5267");
        yozoSqu.setIt("FreeTextTypewriter");
        // Z adds the local zone offset, such as +0800, after the 14 date-time digits.
        String format = new SimpleDateFormat("yyyyMMddHHmmssZ").format(new Date());
        yozoSqu.setM("D:" + format);

        // A new name is generated on every build, so an update also gets a fresh one.
        String uuid = UUID.randomUUID().toString();
        yozoSqu.setNm(uuid);

        float left = pdfContentRect.left;
        float bottom = pdfContentRect.bottom;
        float right = pdfContentRect.right;
        float top = pdfContentRect.top;
        yozoSqu.setLeft(left);
        yozoSqu.setRight(right);
        yozoSqu.setTop(bottom);
        yozoSqu.setBottom(top);
        List<YozoAnnot> list = new ArrayList<>();
        list.add(yozoSqu);
        return gson.toJson(list);
    }


    /**
     * Writes one run as a text object into a new buffer: color, the YOZOF1 font at apTextSize, a
     * leading multiple, then lines laid out by PlainTextFormatter from (startX, startY). Lines
     * wrap at resetWidth when allowAutoWrap is set. The run's fontName is not consulted. On
     * IOException the exception is dropped and whatever the buffer holds is returned.
     */
    private String formatAnnotText(PlainTextFormatter.TextAlign textAlign, boolean allowAutoWrap, String text, float resetWidth, float startX, float startY,
                                   float apTextSize, int apTextColor, int rotation, float apTextLeading) {
        //设置默认字体
        StringBuffer apContent = new StringBuffer();
        try {
            MPDAppearanceContentStream mpdAppearanceContentStream = new MPDAppearanceContentStream(apContent);
            mpdAppearanceContentStream.beginText();
            // ColorUtils converts the int color to RGB components in percent.
            mpdAppearanceContentStream.setColor(ColorUtils.hexcolor2RGBInPercent(apTextColor));

            AppearanceStyle style = new AppearanceStyle();
            //添加初始文本字体；
            MPDFont mapFont = new MPDFont(TextAnnotConstants.YOZO_EN_FONT);
            style.setFont(mapFont);

            //写入字体先忽略单位的变化
            float pointSize = apTextSize;
            style.setFontSize(pointSize);

            //设置多倍行距
            style.setLeadingMulti(apTextLeading);

            PlainTextFormatter plainTextFormatter = new PlainTextFormatter.Builder(mpdAppearanceContentStream)
                    .style(style)
                    .wrapLines(allowAutoWrap)
                    .text(new PlainText(text))
                    .textAlign(textAlign)
                    .width(resetWidth)
                    .rotation(rotation)
                    .initialOffset(startX, startY)
                    .build();

            plainTextFormatter.format();
            mpdAppearanceContentStream.endText();
        } catch (IOException e) {
        }
        return apContent.toString();
    }

    /**
     * Measures text at apTextSize with a system CJK font when that file exists, else with the
     * default typeface, and returns {|ascent|, |ascent|+|descent|}. Android reports ascent as
     * negative, hence the abs.
     */
    private float[] getAscent(float apTextSize) {
        Paint tempPaint = new Paint();
        tempPaint.setTextSize(apTextSize);
        // On devices without this file, the metrics, and so the start offsets, come from the
        // default typeface.
        File file = new File("/system/fonts/NotoSansCJK-Regular.ttc");
        if (file.exists()) {
            // 通过自定义路径加载字体
            Typeface typeface = Typeface.createFromFile(file);
            if (typeface != null) {
                tempPaint.setTypeface(typeface);
            }
        }

        Paint.FontMetrics fontMetrics = tempPaint.getFontMetrics();
        return new float[]{Math.abs(fontMetrics.ascent), Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent)};
    }

    //添加自由文本注释到 pdf
    public int addFreeTextAnnotToPdf(int pageIndex, TextAnnotBean textAnnotBean, float pagePdfWidth) {
        String param = createFreeTextAnnotParam(pageIndex, textAnnotBean, pagePdfWidth);
        return mPdfiumCore.addFreeTextAnnotPdfFile(mPdfDocument, param);
    }

    //创建空白自由文本注释的参数
    public String createBlankTextAnnotParam(int pageIndex) {
        Gson gson = new GsonBuilder()
                .serializeSpecialFloatingPointValues()
                .create();
        long pagePtrOrReopen = PdfDocument.getPagePtrOrReopen(pageIndex, mPdfDocument, mPdfiumCore);

        YozoAnnot yozoSqu = new YozoFreeTextAnnot();
        yozoSqu.setPage(pageIndex);
        yozoSqu.setPagePtr(pagePtrOrReopen);
        yozoSqu.setType(3);
        List<YozoAnnot> list = new ArrayList<>();
        list.add(yozoSqu);
        return gson.toJson(list);
    }
    //更新 pdf 中的自由文本注释
    public boolean updateFreeTextAnnotToPdf(int annotIndex, int pageIndex, TextAnnotBean textAnnotBean, float pagePdfWidth) {
        // Builds the parameter exactly as for add, then hands it to the native update for
        // annotIndex and returns that result.
        String param = createFreeTextAnnotParam(pageIndex, textAnnotBean, pagePdfWidth);
        return mPdfiumCore.updateFreeTextAnnotPdfFile(mPdfDocument, annotIndex, param);
    }
}
