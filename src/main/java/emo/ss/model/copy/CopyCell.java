/*
 * Holds one copied cell's value, attribute, hyperlink and row and column spans, and recomputes two
 * counters from the value each time it is set. A single ComposeElement counts as one of each. A
 * Vector is scanned so that each ComposeElement adds one to columnCount and each nested
 * CopyCell[][] adds its outer length, while elementCount keeps the largest inner length seen. Any
 * other value leaves both counters as they were.
 */
package emo.ss.model.copy;

import emo.commonkit.caption.HyperLink;
import emo.commonobj.DCellAttr;
import emo.simpletext.model.ComposeElement;

import java.util.Vector;

public class CopyCell {
    private int columnCount;
    private int elementCount;
    private Object value;
    private DCellAttr attribute;
    private HyperLink hyperLink;
    private int rowSpan;
    private int columnSpan;
    
    /**
     * Example: a Vector holding one ComposeElement and a 3x2 CopyCell[][] gives columnCount 1 + 3
     * = 4 and elementCount max(0, 2) = 2. Elements of other types are passed over.
     */
    private void updateCounts(Object content) {
        if (content instanceof ComposeElement) {
            columnCount = 1;
            elementCount = 1;
            return;
        }
        if (content instanceof Vector) {
            // Both counters restart from zero so a previous value's counts never carry over into a
            // new Vector.
            columnCount = 0;
            elementCount = 0;
            Vector vector = (Vector)content;
            int i = 0;
            int size = vector.size();
            while (i < size) {
                Object temp = vector.get(i);
                if (temp instanceof ComposeElement) {
                    columnCount++;
                } else if (temp instanceof CopyCell[][]) {
                    CopyCell[][] txts = (CopyCell[][])temp;
                    columnCount += txts.length;
                    elementCount = Math.max(elementCount, txts[0].length);
                }
                ++i;
            }
        }
    }
    
    protected DCellAttr getAttribute() {
        return this.attribute;
    }
    
    protected Object getValue() {
        return this.value;
    }
    
    protected int getColumnCount() {
        return this.elementCount;
    }
    
    protected HyperLink getHyperLink() {
        return this.hyperLink;
    }
    
    protected int getColumnSpan() {
        return this.columnSpan;
    }
    
    protected int getRowSpan() {
        return this.rowSpan;
    }
    
    protected int getElementCount() {
        return this.columnCount;
    }
    
    protected void setAttribute(DCellAttr attribute) {
        this.attribute = attribute;
    }
    
    protected void setValue(Object value) {
        this.value = value;
        // The counters are derived here, so they follow the value most recently stored through
        // this setter.
        this.updateCounts(value);
    }
    
    protected void setHyperLink(HyperLink hyperLink) {
        this.hyperLink = hyperLink;
    }
    
    protected void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }
    
    protected void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }
}
