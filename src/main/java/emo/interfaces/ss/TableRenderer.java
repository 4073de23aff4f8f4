/*
 * Returns an Android View for one cell from a sheet, book, DCellAttr and a set of int position and
 * size arguments, with a float zoom setter.
 */
package emo.interfaces.ss;

import android.view.View;

import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;

/**
 * 表格渲染器
 *
 */
public interface TableRenderer extends AttributedObject {
    
    public View getTableCellRendererComponent(Object sg, Worksheet aSheet, Object book, DCellAttr DCellAttr, 
            int r, int c, int w, int h, int x, int y, int wi, int he);
    
    public void setZoom(float e);

}
