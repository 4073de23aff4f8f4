package app.editor;

/**
 * 图形对象属性接口
 * 
 */
public interface ObjectProperties {

	/**
	 * getIndex, getLayer and getDepth are separate int values; no relation among them is declared.
	 */
	public int getIndex();

	public void setObjects(ShapeObject[] all);

	// 包含的图形对象数量
	public int getCount();

	public int getLayer();

	public int getDepth();

	public int getType();

	public int getMode();

	/**
	 * Each is* query is an independent boolean, so check every one a caller needs.
	 */
	public boolean isSelectable();

	public boolean isMovable();

	public boolean isResizable();

	public boolean isRotatable();

	public boolean isFlipped();

	public boolean isAnimated();

	public boolean isLinked();

	public boolean isLocked();

	public boolean isPrintable();

	public boolean isHidden();

	public boolean isEditable();

	public boolean isGroupable();

	public boolean isGrouped();

	public boolean isFixed();

	public void dispose();

	/** Re-reads the properties of the selected objects (SelectionAttrs: nothing to re-read). */
	public void refresh();

	/** Whether a caret stands in the text of the selected shape (SelectionAttrs.isEditing). */
	public boolean isEditing();
}
