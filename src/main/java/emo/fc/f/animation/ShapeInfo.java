/*
 * Plain mutable holder for a shape's text, name, offset, size, length, width, height, visibility
 * and note. Each setter stores its argument as given, with no checks on range or null, and the
 * matching getter returns it unchanged; setSpareIndex and setSpare are the exceptions.
 */
package emo.fc.f.animation;

public class ShapeInfo {
    private String text;
    private String name;
    /**
     * Offset and size are kept exactly as set; nothing here ties them to length or to each other.
     */
    private int offset,size;
    private boolean visible;// 默认为不可见

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    private int length;
    private int width;
    private int height;
    /**
     * Starts as an empty string, so getNote returns a non-null value until setNote is given null.
     */
    private String note = "";

    public int getLength(){
        return length;
    }

    public String getNote(){
        return note;
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setSpareIndex(int spareIndex) {
        // 不保存该值
    }

    public void setSpare(int spare) {
        // 不保存该值
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }
}
