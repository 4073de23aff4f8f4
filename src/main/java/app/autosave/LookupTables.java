package app.autosave;

/**
 * The names the binder header records for the application types of the sheets it holds
 * (parallel tables: the type at indexes[i] is named labels[i]). Types 0, 1 and 2 are the
 * spreadsheet, text and presentation sheets; the first entry is recorded for every book.
 */
public final class LookupTables {

    public static final int[] indexes = {0, 1, 2};

    public static final String[] labels = {"Spreadsheet", "Text", "Presentation"};

    private LookupTables() {
    }
}
