/*
 * Turns the decoded text of a PDF appearance stream into style-and-content beans for a text
 * annotation. A stream containing neither marker string yields one bean with default size and
 * leading, black text, and the supplied record as its content. Otherwise the stream is split into
 * operator lines and walked once: BT creates the bean, Tf sets font name and size, rg sets color,
 * Tj or TJ append shown strings to a buffer, and ET flushes the buffer into the bean and replaces
 * a zero size or leading with defaults. In both branches the returned list holds a single entry.
 */
package com.syrotro.textannot.appearance.decode;

import android.graphics.Color;
import android.text.TextUtils;

import com.syrotro.textannot.bean.TextAnnotBean;
import com.syrotro.textannot.constant.TextAnnotConstants;
import com.syrotro.textannot.constant.TextAnnotContentType;
import com.syrotro.util.ByteUtils;
import com.syrotro.util.ColorUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppearanceStreamDecoder {

    /**
     * Splits on single whitespace characters, so two spaces in a row produce an empty parameter
     * between them.
     */
    private final String regexpParamsInPdfOperator = "\\s";
    /** 文本内容能够匹配的两种格式，针对PDF op中的Tj */
    private final String regexpContent = "\\(((?:\\\\[\\s\\S]|\\([^\\\\()]*\\)|[^\\\\)])*)\\)|<([A-Za-z0-9]*)>";


    /**
     * apStreamDecodeText must not be null because contains is called on it directly; record is
     * used only as the content in the marker-less case.
     */
    public List<TextAnnotBean.SameStyleContentInAppearanceBean> decode(String apStreamDecodeText, String record) {
        List<TextAnnotBean.SameStyleContentInAppearanceBean> result = new ArrayList<>();

        if (!apStreamDecodeText.contains("%YOZO FREETEXT") && !apStreamDecodeText.contains("/KSPF")) {
            TextAnnotBean.SameStyleContentInAppearanceBean sameStyleContentInAppearanceBean = new TextAnnotBean.SameStyleContentInAppearanceBean();
            sameStyleContentInAppearanceBean.setTextAnnotContentType(TextAnnotContentType.NORMAL);
            sameStyleContentInAppearanceBean.setApTextSize(TextAnnotConstants.DEFAULT_TEXT_SIZE);
            sameStyleContentInAppearanceBean.setApTextLeading(TextAnnotConstants.DEFAULT_TEXT_LEADING_IN_PDF);
            sameStyleContentInAppearanceBean.setApTextColor(Color.parseColor("#000000"));
            sameStyleContentInAppearanceBean.setApContent(record);

            //无文本标记
            result.add(sameStyleContentInAppearanceBean);

        } else {
            List<String> split = Arrays.asList(apStreamDecodeText.replace('\t', ' ').split(TextAnnotConstants.DECODE_BREAK_TEXT_REGEXP));
            // Collects the text shown inside the current BT/ET pair and is replaced with a fresh
            // buffer at each ET.
            StringBuffer sb = new StringBuffer();
            // A single bean serves the whole stream: later BT lines reuse it, so several text
            // objects concatenate their content, and later Tf or rg lines overwrite earlier
            // styles.
            TextAnnotBean.SameStyleContentInAppearanceBean sameStyleContentInAppearanceBean = null;
            for (String line : split) {
                if (line.equalsIgnoreCase("BT")) { //文本对象开始，执行初始化
                    if (sameStyleContentInAppearanceBean == null) {
                        sameStyleContentInAppearanceBean = new TextAnnotBean.SameStyleContentInAppearanceBean();
                        sameStyleContentInAppearanceBean.setTextAnnotContentType(TextAnnotContentType.NORMAL);
                    }
                    continue;
                }

                if (line.equalsIgnoreCase("ET")) {// 文本对象结束
                    // Appends rather than replaces, so text from earlier pairs is kept; for
                    // example, (Hello) in one pair and (World) in the next gives HelloWorld.
                    sameStyleContentInAppearanceBean.setApContent(!TextUtils.isEmpty(sameStyleContentInAppearanceBean.getApContent()) ? (sameStyleContentInAppearanceBean.getApContent() + sb.toString()) : sb.toString());

                    // A size of zero means no Tf was seen or its size failed to parse, and the
                    // default size is substituted.
                    if (sameStyleContentInAppearanceBean.getApTextSize() == 0f) {
                        sameStyleContentInAppearanceBean.setApTextSize(TextAnnotConstants.DEFAULT_TEXT_SIZE);
                    }

                    // No operator handled in this loop sets leading, so the default applies
                    // whenever the bean still holds zero.
                    if (sameStyleContentInAppearanceBean.getApTextLeading() == 0f) {
                        sameStyleContentInAppearanceBean.setApTextLeading(TextAnnotConstants.DEFAULT_TEXT_LEADING_IN_PDF);
                    }

                    sb = new StringBuffer();
                    continue;
                }

                if (line.endsWith("Tf")) {//字体定义
                    // For "/F1 12 Tf" this gives ["/F1", "12", "Tf"], yielding font name F1 after
                    // the slash is dropped and size 12.
                    String[] params = line.replace("\n", "").split(regexpParamsInPdfOperator);
                    String fontName = "";
                    float fontSize = 0f;

                    if (params != null && params.length > 0) {//字体名
                        fontName = params[0];
                        //除去前面的"/"符号
                        if (fontName != null && fontName.length() > 1) {
                            // A lone "/" is kept as is, because only names longer than one
                            // character are trimmed.
                            fontName = fontName.substring(1, fontName.length());
                        }
                        if (sameStyleContentInAppearanceBean != null) {
                            sameStyleContentInAppearanceBean.setFontName(fontName);
                        }
                    }

                    if (params != null && params.length > 1) {//字体大小
                        try {
                            // If the size does not parse, fontSize stays 0 and is still stored,
                            // and ET later replaces it with the default.
                            fontSize = params[1] != null ? Float.parseFloat(params[1]) : 0f;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (sameStyleContentInAppearanceBean != null) {
                            sameStyleContentInAppearanceBean.setApTextSize(fontSize);
                        }
                    }
                    continue;
                }
                if (line.endsWith("rg")) { //定义RGB颜色
                    // Black is the fallback: rgb changes only after all three components parse, so
                    // one bad component leaves the whole color black.
                    int rgb = com.android.java.awt.Color.black.getRGB();
                    String[] params = line.replace("\n", "").split(regexpParamsInPdfOperator);
                    try {
                        float r = 0f, g = 0f, b = 0f;
                        if (params != null && params.length > 0) {
                            r = Float.parseFloat(params[0]);
                        }

                        if (params != null && params.length > 1) {
                            g = Float.parseFloat(params[1]);
                        }

                        if (params != null && params.length > 2) {
                            b = Float.parseFloat(params[2]);
                        }

                        // The components reach ColorUtils.rgb exactly as written in the stream;
                        // for example, "1 0 0 rg" passes 1, 0 and 0.
                        rgb = ColorUtils.rgb(r, g, b);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (sameStyleContentInAppearanceBean != null) {
                        // Stored even when parsing failed, so a malformed rg line resets the color
                        // to black.
                        sameStyleContentInAppearanceBean.setApTextColor(rgb);
                    }

                    continue;
                }

                if (line.endsWith("Tj") || line.endsWith("TJ")) {//简单文本
                    // Group 1 ends at the first unescaped ")" outside a balanced pair. For example,
                    // "[(a) -20 (b)] TJ" yields "a" and "b", and "(a(b)c) Tj" yields "a(b)c".
                    Pattern p = Pattern.compile(regexpContent);
                    Matcher m = p.matcher(line);

                    // Each match is one string operand, so a TJ array adds all of its strings in
                    // order and skips the numbers between them.
                    while (m.find()) {
                        if (m.groupCount() > 0 && m.group(1) != null) { //格式1
                            // Every backslash is removed, so a\)b becomes a)b, and an escape such
                            // as \n loses only its backslash and leaves n.
                            String group = m.group(1).replace("\\", "");
                            sb.append(group);

                        } else if (m.groupCount() > 1 && m.group(2) != null) { //格式2
                            // Hex operands are converted to bytes and decoded as GBK; if the
                            // conversion yields null, nothing is appended.
                            byte[] ss = ByteUtils.hexString2Bytes(m.group(2));

                            String str = null;
                            if (ss != null) {
                                try {
                                    str = new String(ss, "GBK");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (str != null) {
                                sb.append(str);
                            }
                        }
                    }

                } else if (line.endsWith("Td")) { // 起始坐标，解析但不使用
                    // Unlike the other operators, these parameters are trimmed first and split on
                    // runs of whitespace.
                    String[] params = line.replace("\n", "").trim().split(regexpParamsInPdfOperator + "+");
                    if (params != null && params.length > 0) {
                        float x = Float.parseFloat(params[0]);
                    }

                    if (params != null && params.length > 1) {
                        float y = Float.parseFloat(params[1]);
                    }
                    continue;
                }
            }
            // Added once after the loop, carrying the content stored at the last ET and the styles
            // from the latest Tf and rg lines.
            result.add(sameStyleContentInAppearanceBean);
        }

        return result;
    }
}
