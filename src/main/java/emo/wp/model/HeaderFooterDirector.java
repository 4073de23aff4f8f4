package emo.wp.model;

import doc.model.api.Document2;
import emo.simpletext.model.ElementFactory;

/** The header and footer texts of a document (three per section: first page, odd and even pages). */
public final class HeaderFooterDirector {

    private HeaderFooterDirector() {
    }

    public static final class HeaderDirector extends WPAreaDirector {
        public HeaderDirector(Document2 document) {
            super(document, ElementFactory.HEADER);
        }
    }

    public static final class FooterDirector extends WPAreaDirector {
        public FooterDirector(Document2 document) {
            super(document, ElementFactory.FOOTER);
        }
    }
}
