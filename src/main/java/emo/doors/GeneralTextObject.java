/*
 * A text model subclass that carries the same serialized fields as GeneralObject: type codes,
 * name, flags, a float rectangle, picture bytes, text, references and raw data. getBytes writes
 * them in the same order after the parent's bytes, and clone duplicates the arrays but keeps
 * references only in mode 3. wrap and unwrap exchange text and geometry with a PositionedText, and
 * only wrap also takes attrType.
 */
package emo.doors;

import emo.doors.file.GrowableBytes;
import emo.doors.file.PositionedText;
import emo.doors.file.PrimitiveBytes;
import emo.simpletext.model.Text;

public class GeneralTextObject extends Text implements EditableObject {
    private int attrType;
    private byte[] data;
    private int[] refs;
    private int objType;
    /**
     * Bit set: 0x01 display, 0x02 save picture, 0x04 save text, 0x08 adjust address, 0x10
     * adjusted, as read by the is methods below.
     */
    private int flags;

    private String name;
    private byte[] pictureData;
    private String text;
    private float x;
    private float y;
    private float width;
    private float height;

    @Override
    public DoorsAttribute clone(DoorsSheet source, int index, DoorsSheet dest, int count, int options) {
        // A null result from the parent clone is returned as is; otherwise the scalar fields are
        // copied and the arrays duplicated.
        GeneralTextObject copy = (GeneralTextObject) super.clone(source, index, dest, count, options);
        if (copy == null) return null;
        copy.objType = objType;
        copy.attrType = attrType;
        copy.name = name; // Strings are immutable
        copy.flags = flags;
        copy.x = x;
        copy.y = y;
        copy.width = width;
        copy.height = height;
        copy.text = text;

        if (pictureData != null) {
            copy.pictureData = pictureData.clone();
        }
        if (data != null) {
            copy.data = data.clone();
        }
// refs are only cloned when the change mode flag is 3
        if (AbstractDoorsObject.getFlag(options) == 3) {
            if (refs != null)
                copy.refs = refs.clone();
        } else {
            // Any references from the parent copy are dropped unless the mode is 3.
            copy.refs = null;
        }
        return copy;
    }

    @Override
    public Object clone() {
        return super.clone();
    }

    @Override
    public void dispose() {
        // The parent's disposal runs first, then this class releases its own arrays and strings.
        super.dispose();
        pictureData = null;
        refs = null;
        data = null;
        name = null;
        text = null;
    }

    @Override
    public int getAttrType() {
        return attrType;
    }

    @Override
    public byte[] getBytes(DoorsSheet sheet, int options) {
        GrowableBytes growable = new GrowableBytes();
        // Save hooks bracket the write: adjustBeforeSave before the parent's bytes,
        // adjustAfterSave after the last field.
        adjustBeforeSave(sheet, -1, -1);
        byte[] savedParent = super.getBytes(sheet, options);
        if (savedParent != null) growable.appendBytes(savedParent);
// Write this object's own data after the parent's.
        growable.reserve(4);
        // Each reserve adds 4 bytes, and the int is written into those last 4, giving the fixed
        // order objType, attrType, then flags and the four floats.
        PrimitiveBytes.writeInt(growable.buffer, growable.size - 4, objType);
        growable.reserve(4);
        PrimitiveBytes.writeInt(growable.buffer, growable.size - 4, attrType);

        // The name is appended only when present and has no length prefix, so it sits directly
        // before the flags int.
        if (name != null) growable.appendBytes(PrimitiveBytes.toUtf16Bytes(name));

        growable.reserve(4);
        PrimitiveBytes.writeInt(growable.buffer, growable.size - 4, flags);
        growable.reserve(4);
        PrimitiveBytes.writeInt(growable.buffer, growable.size - 4, Float.floatToIntBits(x));
        growable.reserve(4);
        PrimitiveBytes.writeInt(growable.buffer, growable.size - 4, Float.floatToIntBits(y));
        growable.reserve(4);
        PrimitiveBytes.writeInt(growable.buffer, growable.size - 4, Float.floatToIntBits(width));
        growable.reserve(4);
        PrimitiveBytes.writeInt(growable.buffer, growable.size - 4, Float.floatToIntBits(height));

        if (pictureData != null) growable.appendBytes(PrimitiveBytes.copyBytes(pictureData));
        if (text != null) growable.appendBytes(PrimitiveBytes.toUtf16Bytes(text));
        if (refs != null) growable.appendBytes(PrimitiveBytes.toIntBytes(refs));
        // Raw data goes last, after picture, text and refs, and each is skipped when null.
        if (data != null) growable.appendBytes(PrimitiveBytes.copyBytes(data));

        adjustAfterSave(sheet, -1, -1);
        return growable.toByteArray();
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public int getDoorsObjectType() {
        return 4329472;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public int getInternalType() {
        return 4329472;
    }

    public String getName() {
        return name;
    }

    public int getObjType() {
        return objType;
    }

    public byte[] getPictureData() {
        return pictureData;
    }

    public float getWidth() {
        return width;
    }

    public boolean isAdjustAddress() {
        return (flags & 0x8) != 0;
    }

    public boolean isAdjusted() {
        return (flags & 0x10) != 0;
    }

    public boolean isDisplay() {
        return (flags & 0x01) != 0;
    }

    /**
     * Bit 0x02; nothing in this class sets it.
     */
    public boolean isSavePicture() {
        return (flags & 0x02) != 0;
    }

    public boolean isSaveText() {
        return (flags & 0x04) != 0;
    }

    /**
     * Only the 0x10 bit has a setter here; the other bits change only through the inherited or
     * serialized state.
     */
    public void setAdjusted(boolean adjusted) {
        flags = (adjusted) ? (flags | 0x10) : (flags & ~0x10);
    }

    public void setData(byte[] data) {
        this.data = data;
    }


    @Override
    public void unwrap(PositionedText positionedObject) {
        // Writes text and rectangle to the target; attrType is not written back.
        positionedObject.setText(text);
        positionedObject.setX(x);
        positionedObject.setY(y);
        positionedObject.setWidth(width);
        positionedObject.setHeight(height);
    }

    public void wrap(PositionedText positionedObject) {
        // Unlike GeneralObject.wrap, this also takes the attribute type from the positioned text.
        attrType = positionedObject.getAttrType();
        text = positionedObject.getText();
        x = positionedObject.getX();
        y = positionedObject.getY();
        width = positionedObject.getWidth();
        height = positionedObject.getHeight();
    }
}
