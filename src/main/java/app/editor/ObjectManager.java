/*
 * Declares how a manager adds, inserts, removes and lists ShapeObject instances, on top of the
 * grid accessors inherited from GridSettings. Each mutating call returns an UndoEdit2, the same
 * type fireUndoableEditUpdate takes together with an alias. The untyped state given to
 * fireStateChangeEvent matches the Object parameter of StateChangeListener.stateChanged, and
 * listeners are registered and dropped through the add and remove pair.
 */
package app.editor;

import emo.simpletext.model.undo.UndoEdit2;

/**
 * The interface for manager
 * 
 */
public interface ObjectManager extends GridSettings {

	public UndoEdit2 addObject(ShapeObject object);

	public UndoEdit2 insertObject(int index, ShapeObject object, int flag);

	public UndoEdit2 insertObjects(ShapeObject[] objects, int offset,
			int length, boolean focus);
	
	public UndoEdit2 removeObject(ShapeObject object, int mode);

	public UndoEdit2 removeObjects(ShapeObject[] objects, int mode);

	public void setObjectID(ShapeObject object);

	public ShapeObject[] getCurrentObjects();

	public ShapeObject[] getAllObjects(boolean source);
	
	public int getLayer(ShapeObject object);

	public Object call(final int method, final Object params);

	public ShapeObject[] getAllObjectsForTabAction();

	public void addStateChangeListener(StateChangeListener listener);

	public void removeStateChangeListener(StateChangeListener listener);

	public void fireStateChangeEvent(Object state);

	public void fireUndoableEditUpdate(UndoEdit2 edit, String alias);

}
