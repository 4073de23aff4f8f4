package emo.simpletext.model;

import doc.model.api.Document2;

import java.util.ArrayList;
import java.util.List;

/**
 * A piece of a document's text kept aside by the undo of an edit: the text of a range with the
 * format of each of its leaves and the paragraph format of each paragraph mark in it, so that the
 * range can be put back as it was ({@link ProxyDocument}).
 */
public final class ItemBin {

    private ItemBin() {
    }

    /** The kept content of one range. */
    public static final class Entry {

        /** Runs of text in one leaf format, in order. */
        final List<String> texts = new ArrayList<>();
        final List<ESimpleAttributeSet> leafAttrs = new ArrayList<>();
        /** Offsets (from the range start) of the paragraph marks and the paragraph formats they end. */
        final List<Long> markOffsets = new ArrayList<>();
        final List<ESimpleAttributeSet> paraAttrs = new ArrayList<>();
        private long length;

        void addRun(String text, ESimpleAttributeSet attrs) {
            texts.add(text);
            leafAttrs.add(attrs);
            length += text.length();
        }

        void addMark(long offset, ESimpleAttributeSet attrs) {
            markOffsets.add(offset);
            paraAttrs.add(attrs);
        }

        /** Length of the kept text. */
        public long length() {
            return length;
        }

        /** The kept text. */
        public String getText() {
            StringBuilder b = new StringBuilder();
            for (String t : texts) {
                b.append(t);
            }
            return b.toString();
        }

        /** Indexes of the sheet tables the range holds in the auxiliary sheet (none are kept apart). */
        public int[] cellIndexes(Document2 doc) {
            return new int[0];
        }

        /** Takes the content of other (which is left empty). */
        public void replaceWith(Entry other) {
            release();
            texts.addAll(other.texts);
            leafAttrs.addAll(other.leafAttrs);
            markOffsets.addAll(other.markOffsets);
            paraAttrs.addAll(other.paraAttrs);
            length = other.length;
            other.release();
        }

        public void release() {
            texts.clear();
            leafAttrs.clear();
            markOffsets.clear();
            paraAttrs.clear();
            length = 0;
        }
    }
}
