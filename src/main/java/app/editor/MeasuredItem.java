/*
 * An item with data, an int kind and a float width and height.
 */
package app.editor;

public interface MeasuredItem {

    Object getData();

    int getKind();

    float getWidth();

    float getHeight();

}
