package emo.wp.model;

import doc.model.api.Document2;
import emo.wp.model.clip.ClipItemHandler;

/**
 * Makes the clip handler that copies and pastes one area kind of a text document (111 the body,
 * 104/105 foot and end notes, 102/103 headers and footers): a WPPasteHandler of that clip type,
 * given the caller's paste flags.
 */
final class ClipOperatorFactory {

    private ClipOperatorFactory() {
    }

    static ClipItemHandler create(Document2 doc, short apptype, int... args) {
        WPPasteHandler handler = new WPPasteHandler(apptype);
        // handle() keeps an int[] argument as the paste flags.
        handler.handle(args);
        return handler;
    }
}
