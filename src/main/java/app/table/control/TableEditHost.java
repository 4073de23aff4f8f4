/*
 * Hands out the table action manager and the table factory, and redeclares dispose from
 * Disposable2.
 */
package app.table.control;

import app.editor2.Disposable2;

public interface TableEditHost extends Disposable2 {
    TableActionManager getTableActionManager();

    TableFactory getFtControlUtilityHandler();

    @Override
    void dispose();
}
