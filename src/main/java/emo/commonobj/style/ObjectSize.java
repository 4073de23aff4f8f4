package emo.commonobj.style;

/** Size of a linked sheet range shown in a document (record 90 of its sheet), in points. */
public class ObjectSize {
    private float width;
    private float height;

    public ObjectSize(float width, float height) {
        this.width = width;
        this.height = height;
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
}
