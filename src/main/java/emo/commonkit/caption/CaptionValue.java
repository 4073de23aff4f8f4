package emo.commonkit.caption;

/** A cell value shown under a caption; sorting, filtering and validation use the value. */
public class CaptionValue {
    private Object value;

    public CaptionValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
