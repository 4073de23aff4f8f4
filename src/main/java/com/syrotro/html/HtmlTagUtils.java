/*
 * Helpers for HTML tag handlers: one reads the raw attributes of the element the XML reader is on,
 * the other finds a span type's last instance in spanned text.
 */
package com.syrotro.html;

import android.text.Spanned;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

final public class HtmlTagUtils {

    /**
     * Reads the reader's private fields by reflection, so it depends on that reader's internal
     * layout; any exception, such as a missing field on another reader class, is swallowed,
     * leaving attrs unchanged or partly filled. With length 2 it reads data[1], data[4], data[6]
     * and data[9].
     */
    public static void fillAttributes(HashMap<String, String> attrs, final XMLReader xmlReader) {
        try {
            final Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            final Object element = elementField.get(xmlReader);
            final Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            final Object atts = attsField.get(element);
            final Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            final String[] data = (String[]) dataField.get(atts);
            final Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            final int len = (Integer) lengthField.get(atts);

            // each attribute occupies five slots: name at offset 1, value at offset 4
            for (int i = 0; i < len; i++)
                attrs.put(data[i * 5 + 1], data[i * 5 + 4]);
        } catch (final Exception e) {
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getLastSpan(Spanned text, Class<T> clazz) {
        final T[] spans = text.getSpans(0, text.length(), clazz);
        if (spans.length == 0) {
            return null;
        }

        return spans[spans.length - 1];
    }

}
