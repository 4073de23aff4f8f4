package emo.simpletext.model;

import doc.model.api.Document2;
import emo.wp.model.ElemIterator;

/**
 * The body of a plain text component (content types 6 and 15 to 18): one section of
 * paragraphs, no notes, headers or text boxes of its own.
 */
public class PlainElemIterator extends ElemIterator {

    public PlainElemIterator(Document2 doc) {
        super(doc);
    }
}
