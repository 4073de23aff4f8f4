package app.autosave;

/**
 * The file versions of the binder format, one per application type (the types of
 * {@link LookupTables}: 0 spreadsheet, 1 text, 2 presentation). The save records the versions it
 * writes in the header sheet (unit 7, 13 of sheet 600001); a document whose header names none is
 * read as one of the current versions (RealTimeSaver.mapValue).
 * <p>
 * Written in its plainest working form: the only number a reader shows is WorkBook's, which reads
 * a spreadsheet version below 39 as the older layout, so the current spreadsheet version is 39;
 * the text and presentation versions have no reader that compares them and start at 1.
 */
public final class EditDispatcher {

    /** The versions a save writes into the header. */
    public static final int[] formatTag = {39, 1, 1};

    /** The versions assumed when the header names none. */
    public static final int[] defaultIndexes = {39, 1, 1};

    private EditDispatcher() {
    }
}
