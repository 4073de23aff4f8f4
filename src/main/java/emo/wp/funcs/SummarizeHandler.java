package emo.wp.funcs;

import doc.model.api.Document2;

/**
 * The summary handler of a document, handler 9 (FUtilities.createHandler): holds the document
 * it was created for until it is disposed.
 */
public class SummarizeHandler extends AbstractHandler {

    private Document2 doc;

    public SummarizeHandler(Document2 doc) {
        this.doc = doc;
    }

    @Override
    public Document2 getDocument() {
        return doc;
    }

    @Override
    public int getHandlerType() {
        return 9;
    }

    @Override
    public void dispose() {
        doc = null;
    }
}
