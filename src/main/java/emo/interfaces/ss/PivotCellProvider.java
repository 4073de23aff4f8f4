/*
 * Supplies a two-dimensional TreeNode grid and a value lookup by int index.
 */
package emo.interfaces.ss;

/**
 * 透视表表格提供者
 *
 */
public interface PivotCellProvider {
    
    public Object getPivotValue(int index, Object value);
    
    public TreeNode[][] getPivotCell();

}
