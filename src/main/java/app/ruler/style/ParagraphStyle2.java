/*
 * Plain mutable record of paragraph display settings. It holds boolean state flags, four edge
 * positions, spacing, a count, a width and height, a weight and a color index. There is no logic
 * and no validation: each setter stores its argument as given, and each getter returns the field
 * unchanged.
 */
package app.ruler.style;

public class ParagraphStyle2 {

    private boolean locked;
    private boolean enabled;
    private boolean selected;
    private boolean deleted;
    private boolean hidden;
    private boolean dirty;
    private boolean changed;
    private float top;
    private float bottom;
    private float left;
    private float right;
    private float spacing;
    private int count;
    /**
     * Width is kept as a float while height and weight are ints, so callers passing fractional
     * heights must round before calling setHeight.
     */
    private float width;
    private int height;
    private int weight;
    /**
     * Stored as a plain int index with no range check; negative or large values are kept.
     */
    private int colorIndex;
    private boolean italic;
    private boolean underlined;
    private boolean bold;
    private boolean visible;
    private boolean reversed;

    public boolean getLocked() {
        return locked;
    }

    public boolean getChanged() {
        return changed;
    }

    public float getTop() {
        return top;
    }

    public boolean getItalic() {
        return italic;
    }

    public boolean getSelected() {
        return selected;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public int getWeight() {
        return weight;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public float getSpacing() {
        return spacing;
    }

    public float getLeft() {
        return left;
    }

    public boolean getUnderlined() {
        return underlined;
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean getReversed() {
        return reversed;
    }

    public float getRight() {
        return right;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public boolean getBold() {
        return bold;
    }

    public float getBottom() {
        return bottom;
    }

    public int getCount() {
        return count;
    }

    public boolean getHidden() {
        return hidden;
    }

    public float getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean getDirty() {
        return dirty;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * Accepts any int, including zero and negative values, without adjustment.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Stores the float exactly as given, with no scaling by a unit factor.
     */
    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Only records the flag; nothing in this class reads it to change other fields.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
