package emo.fc.f.writer;

/** Values of the compound-file directory entries that the document writers make. */
public class EntryConstants {

    /**
     * The state bits of the root entry (offset 96 of a directory entry); the presentation writer
     * gives its root the same.
     */
    public static final int ROOT_FLAGS = 3;
}
