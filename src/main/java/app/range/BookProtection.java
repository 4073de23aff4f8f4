package app.range;

/**
 * The workbook protection bits, element 0 of the book's protection unit (0, 1, 11); element 1
 * holds the password hash. The readers set them from the file's lockStructure / lockWindows.
 */
public class BookProtection {

    /** The sheet structure is locked: sheets can't be added, removed, moved or renamed. */
    public static final int STRUCTURE = 1;

    /** The book's windows are locked. */
    public static final int WINDOW = 2;
}
