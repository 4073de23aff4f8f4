/*
 * Declares editing operations on text addressed by line and position within the line: setting a
 * selection, inserting and deleting text (with or without a finished flag), and drag undo and redo
 * selection.
 */
package com.syrotro.vivo.txtreader.ui.widget;

public interface ITxtView  {

    // 设置选区
    void setSelection(int start_line, int start_pos, int end_line,
                      int end_pos);

    void insertText(String text, int selection_line, int selection_pos);

    void insertText(String text, int selection_line, int selection_pos, boolean is_finished);

    void deleteText(int start_line, int start_pos, int end_line, int end_pos);

    void deleteText(int start_line, int start_pos, int end_line,
                        int end_pos, boolean is_finished);

    void DragUndoSelect();

    void DragRedoSelect();
}
