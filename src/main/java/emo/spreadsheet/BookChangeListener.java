/*
 * Receives a workbook change along with a compound undo edit.
 */
package emo.spreadsheet;

import emo.doors.undo.ECompoundEdit;

import java.util.EventListener;

/**
 * 工作簿改变监听器
 */
public interface BookChangeListener extends EventListener {

    void bookChanged(BookChange bookChange, ECompoundEdit undo);
}
