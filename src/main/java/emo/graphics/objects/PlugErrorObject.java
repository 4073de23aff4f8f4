/*
 * Acts as an inert placeholder object. Most of its editing, attribute and content methods have
 * empty bodies or return fixed values: no editor, no image, no data, not editable. The one visible
 * behaviour is paint, which draws two diagonals across the object's scaled bounds. Cloning reuses
 * the superclass copy, since the class declares no fields of its own.
 */
package emo.graphics.objects;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.editor.ShapeEditor;

import com.android.java.awt.geom.Point2D;
import com.android.java.awt.Graphics;
import com.android.java.awt.Image;

import emo.doors.AbstractDoorsObject;
import emo.ebeans.c.PluginObject;

/**
 * 无法加载的插件对象，只在所占区域画一个叉
 */
public class PlugErrorObject extends AbstractDoorsObject implements ShapeEditor, PluginObject {

    public void fireAttrChange(int type) {

    }

    public int getInternalType() {
        return 0;
    }

    public int getAttrType() {
        return 0;
    }

    public byte[] getData() {
        return null;
    }

    /**
     * Returns true even though getData and getImage both return null.
     */
    public boolean hasContent() {
        return true;
    }

    public void clearContent() {

    }

    public int getContentType() {
        return 0;
    }

    public Image getImage() {
        return null;
    }

    public Object getSolidObject() {
        return null;
    }

    public void setSolidObject(Object obj) {

    }

    public boolean canEdit() {
        return false;
    }

    public boolean isEditing() {
        return false;
    }

    public void beginEdit(ViewGroup cover, float x, float y, float w, float h, double angle, float zoom) {

    }

    public void dispatchEvent(MotionEvent event, View cover, float offsetX, float offsetY, float scrollX, float scrollY, double angle, float splitScale, float zoom) {

    }

    /**
     * Returns a new zero point on each call rather than null.
     */
    public Point2D getEditorOffset() {
        return new Point2D.Float(0.0F, 0.0F);
    }

    public void stopEdit(ViewGroup cover) {

    }

    public void resetSize(float width, float height) {

    }

    public void resetSize(float x, float y, float w, float h, double angle) {

    }

    public void applyFormat(int src) {

    }

    public void paint(Graphics g, float docX, float docY, float w, float h, float angle, int paintMode, float scaleX, float scaleY, boolean painterEnabled, int style, boolean postinize) {
        // Corners are the document coordinates times the per-axis scale, truncated to int. The
        // width and height variables hold the right and bottom edges, not sizes. For example, docX
        // 10, w 30 and scaleX 2 give x 20 and a right edge of 80.
        int x = (int) (docX * scaleX);
        int y = (int) (docY * scaleY);
        int width = (int) ((docX + w) * scaleX);
        int height = (int) ((docY + h) * scaleY);
        // Draws top-left to bottom-right, then bottom-left to top-right, forming a cross. angle,
        // paintMode and the remaining arguments are not read.
        g.drawLine(x, y, width, height);
        g.drawLine(x, height, width, y);
    }

    public View getEditor() {
        return null;
    }

    public void dispose() {

    }

    public int getClickMode() {
        return 0;
    }

    public int getDoorsObjectType() {
        return 37121;
    }

    @Override
    public PluginObject clonePluginObject() {
        // The class has no fields of its own to copy, so the superclass clone result is returned
        // after the cast.
        return (PluginObject) super.clone();
    }

}
