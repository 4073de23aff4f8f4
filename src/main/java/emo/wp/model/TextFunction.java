package emo.wp.model;

/**
 * A listener to the text edits of a document, told before ("A") and after ("B") text is changed
 * in format, inserted or removed at [offset, offset + length). The document passes the calls on to
 * the functions added with {@code WPDocument.addFunction}.
 */
public interface TextFunction {

    void onChangeA(long offset, long length);

    void onInsertA(long offset, long length);

    void onRemoveA(long offset, long length);

    void onChangeB(long offset, long length);

    void onInsertB(long offset, long length);

    void onRemoveB(long offset, long length);
}
