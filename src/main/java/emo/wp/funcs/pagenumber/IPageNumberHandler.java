/*
 * Declares a clipboard listener for page-number content. Implementations report an identifying
 * flag and handler type, and get filter, cut, copy, paste and remove calls over a start and end
 * offset range of a document. They expose the document they serve and release resources on
 * dispose.
 */
package emo.wp.funcs.pagenumber;

import doc.model.api.Document2;
import doc.model.api.ClipboardListener;
import doc.model.api.DocumentMetadata;

public interface IPageNumberHandler extends ClipboardListener {

    int getFlag();

    int getHandlerType();

    @Override
    long filter(long start, long end);

    @Override
    int[][] cut(Document2 doc, long start, long end, DocumentMetadata clipData);
    /**
     * 用于复制
     */
    @Override
    int[][] copy(Document2 doc, long start, long end, DocumentMetadata clipData);

    @Override
    void paste(Document2 doc, long start, long end, DocumentMetadata clipData);

    @Override
    void remove(long start, long end);

    @Override
    Document2 getDocument();

    @Override
    void dispose();

}
