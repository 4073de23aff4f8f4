package emo.wp.model;

import doc.model.api.Document2;

/**
 * Base of the iterators of text kept in the rows of another owner (the outline and placeholder
 * text of presentations): they set their own range and paragraph rows.
 */
public class TextDocIterator extends ElemIterator {

    public TextDocIterator(Document2 doc) {
        super(doc);
    }
}
