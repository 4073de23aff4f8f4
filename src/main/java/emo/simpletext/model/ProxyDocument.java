package emo.simpletext.model;

import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.RawDocument;

/**
 * Keeps ranges of a document aside for undo and puts them back: {@link #extract} copies the text
 * and formats of a range into an {@link ItemBin.Entry} (the range itself stays; the edit then
 * removes it), {@link #insertBin} inserts the kept text at an offset with its leaf formats and
 * gives its paragraphs their paragraph formats again. The inserts go round the document's undo.
 */
public class ProxyDocument {

    private final Document2 document;

    public ProxyDocument(Document2 document) {
        this.document = document;
    }

    public Document2 getDocument() {
        return document;
    }

    /** A copy of the text and formats of [offset, offset + length). */
    public ItemBin.Entry extract(Document2 doc, long offset, long length) {
        ItemBin.Entry entry = new ItemBin.Entry();
        long end = offset + length;
        long pos = offset;
        while (pos < end) {
            Element2 leaf = doc.getLeaf(pos);
            if (leaf == null) {
                break;
            }
            long leafEnd = Math.min(end, leaf.getEndOffset(doc));
            if (leafEnd <= pos) {
                break;
            }
            String text = doc.getTextString(pos, leafEnd - pos);
            entry.addRun(text, new ESimpleAttributeSet(leaf.getAttributes(), doc));
            for (int i = 0; i < text.length(); i++) {
                if (ElementFactory.isParagraphMark(text.charAt(i))) {
                    Element2 para = doc.getParagraph(pos + i);
                    if (para != null) {
                        entry.addMark(pos + i - offset, new ESimpleAttributeSet(para.getAttributes(), doc));
                    }
                }
            }
            pos = leafEnd;
        }
        return entry;
    }

    /**
     * Inserts the kept content at offset: each run with its leaf format, then each paragraph that
     * ends at a kept mark gets its paragraph format back. Returns the insert's change.
     */
    public ChangeEvent insertBin(Document2 doc, long offset, ItemBin.Entry entry, int level) {
        RawDocument raw = (RawDocument) doc;
        long pos = offset;
        for (int i = 0; i < entry.texts.size(); i++) {
            String text = entry.texts.get(i);
            if (!text.isEmpty()) {
                raw.hinsertString(pos, text, entry.leafAttrs.get(i));
                pos += text.length();
            }
        }
        for (int i = 0; i < entry.markOffsets.size(); i++) {
            raw.hsetParagraphAttributes(offset + entry.markOffsets.get(i), 1, entry.paraAttrs.get(i));
        }
        return new ChangeEvent(doc, offset, entry.length(), 1, 0);
    }
}
