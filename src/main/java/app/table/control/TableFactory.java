/*
 * Provides table helpers on a SimpleTextView: getting a TableRubber by key, hit testing a float
 * point against a TableEditView for an int result, and refreshing.
 */
package app.table.control;

import com.android.java.awt.geom.Point2D;

import emo.simpletext.control.SimpleTextView;

public interface TableFactory {
    TableRubber getControl(SimpleTextView tview, long key);

    int hitTest(SimpleTextView tview, Point2D.Float point, TableEditView table);

    void refresh(SimpleTextView tview);
}
