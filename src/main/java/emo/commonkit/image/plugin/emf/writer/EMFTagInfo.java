package emo.commonkit.image.plugin.emf.writer;

/**
 * The parameters of the next EMF record: EMFGraphics2D sets them, EMFTag.write reads them.
 */
public class EMFTagInfo {

    private int intValue;
    private int[] intValues;
    private Object object;

    public void setIntValue(int value) {
        this.intValue = value;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValues(int[] values) {
        this.intValues = values;
    }

    public int[] getIntValues() {
        return intValues;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
