package emo.interfacekit.table;

import app.table.model.Table;
import emo.simpletext.control.SimpleTextView;
import emo.table.control.TableManager;
import emo.table.model.FTModel;

/**
 * Creates the table objects of text views: the model of a new free table (sheet range and
 * offsets are set by the caller) and the table manager of a text view.
 */
public class TableFactory {

    public static Table createTable() {
        return new FTModel();
    }

    public static TableManager createTableManager(SimpleTextView view) {
        return new TableManager(view);
    }
}
