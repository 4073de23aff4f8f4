/*
 * Iterator that also exposes the row and column of its current position.
 */
package emo.ss1.rowview;

import java.util.Iterator;

public interface PositionIterator<E> extends Iterator<E> {
    int getCol();

    int getRow();
}
