package emo.wp.control;

import java.util.HashSet;

/**
 * Revision marks of the text editor.
 */
public final class RevisionUtil {

    /**
     * The revision entries already handled in one pass over pasted text (TrackHandler.paste): a
     * revision array is shared by every leaf whose attribute 16042 holds its index, so each of
     * its entries is handled once per pass.
     */
    public static final RevisionFlags flags = new RevisionFlags();

    private RevisionUtil() {
    }

    /** A set of (revision array index, entry) pairs. */
    public static final class RevisionFlags {
        private final HashSet<Long> handled = new HashSet<Long>();

        private static Long key(int index, int entry) {
            return Long.valueOf(((long) index << 32) | (entry & 0xFFFFFFFFL));
        }

        public synchronized boolean isAccepted(int index, int entry) {
            return handled.contains(key(index, entry));
        }

        public synchronized void setAccepted(int index, int entry) {
            handled.add(key(index, entry));
        }

        /** Starts a new pass. */
        public synchronized void clear() {
            handled.clear();
        }
    }
}
