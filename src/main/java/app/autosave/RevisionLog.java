package app.autosave;

/**
 * The log of the changes made to a protected document since its key was set; the saver creates
 * one when a new or enhanced key store is opened.
 */
public class RevisionLog {

    public RevisionLog() {
    }
}
