package app.table.model;

/**
 * Gives a tree view of a table: child nodes and nodes as TableElement arrays, row and column
 * counts, a parent, a depth and its table. Unlike Table, it does not extend TableElement.
 */
public interface TableNode
{
  public abstract TableElement[] getChildNodes();

  public abstract TableElement[] getNodes();

  public abstract int getRowCount();

  public abstract int getColCount();

  public abstract TableElement getParent();

  public abstract int getDepth();

  public abstract TableElement getTable();
}
