/*
 * Finds the element at a document offset by walking down the element tree, and formats an offset
 * into its packed fields for error messages.
 */
package app.doc.util;

import doc.model.api.Document2;
import doc.model.api.Element2;

public class NodeLocator {
    /**
     * Prints the offset as {top 4 bits-bits 32 to 55-low 32 bits}; e.g. 4294967301 (2^32 + 5)
     * gives {0-1-5}. The top field shows only from 2^56 up and the middle only from 2^32 up, so a
     * negative offset shows 0 for both.
     */
    public static String formatOffset(long offset) {
        return "{" + (offset >= 72057594037927936L ? (int) (offset >> 60) : 0) + "-" + (offset >= 4294967296L ? (((int) (offset >> 32)) & 16777215) : 0) + "-" + ((int) offset) + "}";
    }

    /**
     * Descends while the next child exists and is not type 3, keeping one level behind, and
     * returns that parent only when its element type is 111. Any exception becomes an
     * IllegalArgumentException with the document length and formatted offset.
     */
    public static Element2 findElement(Document2 document, long offset) {
        try {
            Element2 parent = document.getRoot(offset);
            if (parent == null) {
                return null;
            }
            Element2 current = parent.getChild(document, offset);
            if (current == null) {
                return null;
            }
            if (current.getType(document) == 3) {
                return null;
            }
            Element2 child = current.getChild(document, offset);
            while (child != null && child.getType(document) != 3) {
                Element2 next = child.getChild(document, offset);
                parent = current;
                current = child;
                child = next;
            }
            return parent.getElementType() == 111 ? parent : null;
        } catch (Exception e) {
            throw new IllegalArgumentException("请检查Offset是否越界?Doc 长度：" + document.getLength(offset) + "；offset：" + formatOffset(offset));
        }
    }
}
