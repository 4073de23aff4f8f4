package emo.wp.model;

import doc.model.api.Document2;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.SectionAreaDirector;

/** The note texts of a document: one area per footnote ({@link FootNote}) or endnote ({@link EndNote}). */
public class NoteAreaDirector extends SectionAreaDirector {

    protected NoteAreaDirector(Document2 document, long area) {
        super(document, area);
    }

    public static final class FootNote extends NoteAreaDirector {
        public FootNote(Document2 document) {
            super(document, ElementFactory.FOOTNOTE);
        }
    }

    public static final class EndNote extends NoteAreaDirector {
        public EndNote(Document2 document) {
            super(document, ElementFactory.ENDNOTE);
        }
    }
}
