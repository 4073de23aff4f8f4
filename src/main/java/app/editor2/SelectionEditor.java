/*
 * Counts, tests and picks ranges of offsets; countSelected and selectIndexed take a selection
 * array.
 */
package app.editor2;

public interface SelectionEditor extends Disposable2 {
    int countRange(long start, long end, int adjustment);
    int countSelected(long[] selection);
    int selectIndexed(int index, long[] selection);
    boolean containsRange(long start, long end, int adjustment);
}
