package com.syrotro.textannot.appearance.encode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Writes the operators of a free-text appearance stream, one to a line, into a buffer: text
 * objects, colour, font, position and text. Text is written as a hexadecimal string of its GBK
 * bytes, the form AppearanceStreamDecoder reads back; a manual line break as a literal "(\n)".
 */
public class MPDAppearanceContentStream {
    private final StringBuffer out;

    public MPDAppearanceContentStream(StringBuffer out) {
        this.out = out;
    }

    private static String number(float value) {
        String s = String.format(Locale.US, "%.3f", value);
        s = s.replaceAll("0+$", "");
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }

    public void beginText() throws IOException {
        out.append("BT\n");
    }

    public void endText() throws IOException {
        out.append("ET\n");
    }

    /**
     * Non-stroking colour from red, green and blue in 0..1.
     */
    public void setColor(float[] rgb) throws IOException {
        out.append(number(rgb[0])).append(' ').append(number(rgb[1])).append(' ').append(number(rgb[2])).append(" rg\n");
    }

    public void setFont(MPDFont font, float fontSize) throws IOException {
        out.append('/').append(font.getName()).append(' ').append(number(fontSize)).append(" Tf\n");
    }

    /**
     * Places the next text at (x, y) turned by angle degrees counter-clockwise.
     */
    public void setTextMatrix(float angle, float x, float y) throws IOException {
        double radians = Math.toRadians(angle);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        out.append(number(cos)).append(' ').append(number(sin)).append(' ').append(number(-sin)).append(' ')
                .append(number(cos)).append(' ').append(number(x)).append(' ').append(number(y)).append(" Tm\n");
    }

    public void showText(String text) throws IOException {
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : text.getBytes("GBK")) {
                hex.append(String.format(Locale.US, "%02X", b & 0xff));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IOException(e);
        }
        out.append('<').append(hex).append("> Tj\n");
    }

    public void showLineBreak() throws IOException {
        out.append("(\n) Tj\n");
    }
}
