/*
 * Keeps an XML Element, its id attribute and an offset; setOffset stores the offset and marks the
 * holder flagged, and loadElement ignores a null element, keeping any earlier element and id.
 */
package emo.fc.h.docx;

import orge.dom4j.Element;

public class ElementHolder {
    //属性的值
    private String id;
    private Element element;
    private boolean flagged;

    private long offset;

    protected Element getElement() {
        return element;
    }
    protected String getId() {
        return id;
    }
    protected long getOffset() {
        return offset;
    }

    protected boolean isFlagged() {
        return flagged;
    }
    protected  void setFlagged(boolean b){}

    public void loadElement(Element  e){
        if (e !=null) {
            id = e.attributeValue("id");
            element = e;
        }
    }

    protected void setOffset( long coffset){
        this.offset = coffset;
        flagged = true;
    }

}
