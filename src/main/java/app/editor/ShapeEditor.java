/*
 * Edits a shape's content inside Android views as an attributed object. It reports click mode,
 * editability, content and content type, starts and stops editing within a ViewGroup, resizes to
 * given bounds, and paints through an AWT-style Graphics.
 */
package app.editor;

import android.view.View;
import android.view.ViewGroup;

import com.android.java.awt.Graphics;
import com.android.java.awt.geom.Point2D;

import emo.doors.AttributedObject;

public interface ShapeEditor extends AttributedObject {

    public abstract int getClickMode();

    public abstract boolean canEdit();

    public abstract boolean isEditing();

    public abstract boolean hasContent() ;

    public abstract Point2D getEditorOffset();
    public abstract View getEditor() ;
    public abstract void resetSize(float where, float width);
    /**
     * Width and the positions are floats, but height is a double here and in beginEdit.
     */
    public abstract void resetSize(float i, float left, float top, float width, double height);
    
    public abstract Object getSolidObject();
    public abstract void setSolidObject(Object path);

    public abstract void beginEdit(ViewGroup component, float i, float left, float top, float width, double height, float scale);
    public abstract void stopEdit(ViewGroup component);

    /**
     * Takes height as a float, unlike resetSize and beginEdit. It also takes a color, a second
     * left and top pair, an adjust flag, an index and a flag to ignore the shape.
     */
    public abstract void paint(Graphics canvas, float i, float left, float top, float width, float height, int color , float fleft, float ftop, boolean adjust, int index, boolean ignoreShape);

	void fireAttrChange(int attrName);

	public abstract int getContentType();
    
}
