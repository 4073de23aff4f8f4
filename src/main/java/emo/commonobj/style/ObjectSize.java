package emo.commonobj.style;

/**
 * Place and size of a linked sheet range shown in a document (record 90 of its aux sheet), in points.
 */
public class ObjectSize implements Cloneable {
    private float x;
    private float y;
    private float width;
    private float height;

    public ObjectSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
