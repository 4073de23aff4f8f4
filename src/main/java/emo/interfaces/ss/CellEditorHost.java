/*
 * Declares the host of an in-cell editor. It exposes its active state, start offset, edit value,
 * editor View and SimpleTextView. It also builds a renderer View from a PivotCellProvider and
 * takes SheetActionListener registrations.
 */
package emo.interfaces.ss;

import android.view.View;

import com.android.java.awt.Rectangle;

import emo.doors.AttributedObject;
import emo.simpletext.control.SimpleTextView;

/**
 * 单元格编辑宿主。
 *
 */
public interface CellEditorHost extends AttributedObject{

    public boolean isActive ();

    public void stopEditing();

    public long getStartOffset();

    public Object getEditValue();

    @Override
    public void dispose();

    public void removeEditListener(SheetActionListener listener);

    public void addEditListener(SheetActionListener listener);

    public View  getEditorView();

    public SimpleTextView getCellEditor();

    public View getRendererComponent(PivotCellProvider sg, Object book,
                                     boolean datas, int leadRow, int leadCol, int flag, Rectangle row);

}
