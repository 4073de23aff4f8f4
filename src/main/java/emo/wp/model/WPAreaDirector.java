package emo.wp.model;

import doc.model.api.Document2;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.SectionAreaDirector;

/**
 * The director of one kind of a word document's text (the body's sections, headers, footers,
 * footnotes or endnotes, see {@link WPDocument#getAreaDirector(short)}): the word processor's
 * queries over the kind's areas.
 */
public class WPAreaDirector extends SectionAreaDirector {

    public WPAreaDirector(Document2 document) {
        super(document);
    }

    protected WPAreaDirector(Document2 document, long area) {
        super(document, area);
    }

    /** offset lies in one of the areas of this kind. */
    public boolean containsOffset(Document2 doc, long offset) {
        return ElementFactory.getAreaType(offset) == area && getAreaIndex(offset) >= 0;
    }
}
