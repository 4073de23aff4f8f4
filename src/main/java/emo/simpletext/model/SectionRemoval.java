package emo.simpletext.model;

import doc.model.api.Document2;

/**
 * The sections that a section paste added, kept aside by the paste's undo so that its redo can
 * put them back ({@link ProxyDocument#removeSections}, {@link ProxyDocument#insertSections}).
 */
public final class SectionRemoval {

    private SectionRemoval() {
    }

    /** The kept sections of one undo, in document order, with their rows and formats. */
    public static final class Record {

        private ComposeElement[] sections;
        /** Per section: start paragraph row, end paragraph row, attributes id. */
        private int[][] rows;

        Record(ComposeElement[] sections, int[][] rows) {
            this.sections = sections;
            this.rows = rows;
        }

        public ComposeElement[] getSections() {
            return sections;
        }

        public int[][] getRows() {
            return rows;
        }

        /**
         * Indexes of the sheet tables in the auxiliary sheet that the kept sections hold apart:
         * none are kept apart (as ItemBin.Entry.cellIndexes), the sections keep their rows.
         */
        public int[] getCellIds(Document2 doc) {
            return new int[0];
        }

        /** Lets the kept sections go (the undo edit dies). */
        public void clear() {
            sections = null;
            rows = null;
        }
    }
}
