/*
 * Single-method interface that accepts an int sheet index through setSheetIndex.
 */
package emo.interfaces.ss;

/**
 * 多个表格的模型
 *
 */
public interface SheetsModel {
    
    public void setSheetIndex(int index);

}
