/*
 * Holds the styling of one run of text or picture (content, font family, size, zoom, flags, color,
 * picture name and extra bytes) as a DoorsAttribute, and getBytes turns it into a byte record.
 * getBytes runs between adjustBeforeSave and adjustAfterSave, both empty in this class. clone
 * gives a copy with its own extraData array. equals and hashCode compare the style fields but not
 * extraData.
 */
package app.commonobj.style;

import com.android.java.awt.Color;

import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;

import java.util.Objects;

public class TextData implements DoorsAttribute
{
  // 文本内容
  private String text;
  // 属性索引
  private int attrIndex;
  // 是否是图片
  private boolean isPicture;
  // 图片名称
  private String pictureName;
  // 字体名
  private String family;
  // 缩放大小
  private float zoomSize;
  // 是否倾斜
  private boolean isLunge;
  // 是否斜体
  private boolean isLean;
  // 是否黑体
  private boolean isBold;
  // 是否半透明
  private boolean isSemiTransparent;
  // 字号
  private int fontSize;
  // 颜色
  private Color color;
  // 是否隐藏
  private boolean isHidden;
  // 附加数据
  private byte[] extraData;

  /**
   * Writes the fields in one fixed order, mixing four-byte ints with optional UTF-16 strings.
   * Strings, the color and extraData are written only when non-null, so the record's length and
   * the offsets of later fields depend on which of them are set.
   */
  @Override
  public byte[] getBytes(DoorsSheet doorsSheet, int p)
  {
    adjustBeforeSave(doorsSheet, -1, -1);
    GrowableBytes growableBytes = new GrowableBytes();

    // 属性索引
    growableBytes.reserve(4);
    // Each four-byte field uses the same pair of steps: reserve four bytes, then write the int at
    // size - 4, the last four bytes counted by size.
    PrimitiveBytes.writeInt(growableBytes.buffer, growableBytes.size - 4, attrIndex);

    growableBytes.reserve(4);
    // Booleans are stored as an int of 1 or 0, not as single bytes.
    PrimitiveBytes.writeInt(growableBytes.buffer, growableBytes.size - 4, isBold ? 1:0);

    growableBytes.reserve(4);
    // The float is stored as its IEEE bit pattern, so Float.intBitsToFloat restores the same
    // value, with every NaN collapsed to one pattern.
    PrimitiveBytes.writeInt(growableBytes.buffer, growableBytes.size - 4, Float.floatToIntBits(zoomSize));

    growableBytes.reserve(4);
    PrimitiveBytes.writeInt(growableBytes.buffer, growableBytes.size - 4, isLunge ? 1:0);

    // 内容
    if(text != null)
    {
      // The text goes straight after the four leading ints as UTF-16 bytes, and no length is
      // written for it here.
      byte[] bytes = PrimitiveBytes.toUtf16Bytes(text);
      growableBytes.appendBytes(bytes);
    }

    // 字体名
    if(family != null)
    {
      byte[] bytes = PrimitiveBytes.toUtf16Bytes(family);
      growableBytes.appendBytes(bytes);
    }

    // 字号
    growableBytes.reserve(4);
    PrimitiveBytes.writeInt(growableBytes.buffer, growableBytes.size - 4, fontSize);

    // The color takes four bytes only when it is set; a null color leaves no gap, so the flags
    // below move up by four bytes.
    if (color != null)
    {
      // 颜色
      growableBytes.reserve(4);
      PrimitiveBytes.writeInt(growableBytes.buffer, growableBytes.size - 4, color.getRGB());
    }


    // 是否斜体
    growableBytes.reserve(4);
    PrimitiveBytes.writeInt(growableBytes.buffer, growableBytes.size - 4, isLean ? 1:0);


    // 是否半透明
    growableBytes.reserve(4);
    PrimitiveBytes.writeInt(growableBytes.buffer, growableBytes.size - 4, isSemiTransparent ? 1:0);

    // 是否是图片
    growableBytes.reserve(4);
    PrimitiveBytes.writeInt(growableBytes.buffer, growableBytes.size - 4, isPicture ?  1:0);

    // 是否隐藏
    growableBytes.reserve(4);
    PrimitiveBytes.writeInt(growableBytes.buffer, growableBytes.size - 4, isHidden ? 1 : 0);

    // 图片名称
    if(pictureName != null)
    {
      byte[] bytes = PrimitiveBytes.toUtf16Bytes(pictureName);
      growableBytes.appendBytes(bytes);
    }

    if (this.extraData != null)
    {
      // extraData forms the tail of the record, copied as it is after every other field.
      growableBytes.appendBytes(this.extraData);
    }

    // Runs after the record is built and before it is returned; like adjustBeforeSave, it does
    // nothing in this class.
    adjustAfterSave(doorsSheet, -1, -1);
    return growableBytes.toByteArray();
  }

  @Override
  public int getInternalType()
  {
    // Same constant that getDoorsObjectType returns.
    return 0xE0000;
  }

  @Override
  public void adjustAfterOpen(DoorsSheet doorsSheet, int i, int j)
  {

  }

  @Override
  public void adjustBeforeSave(DoorsSheet doorsSheet, int i, int j)
  {

  }

  @Override
  public void adjustAfterSave(DoorsSheet doorsSheet, int i, int j)
  {

  }

  @Override
  public void prepareMove(DoorsSheet doorsSheet1, int i, DoorsSheet doorsSheet2, int j, int k, int l)
  {

  }

  @Override
  public DoorsAttribute clone(DoorsSheet doorsSheet1, int i, DoorsSheet doorsSheet2, int j, int k)
  {
    // The sheet and index arguments are ignored; the copy comes from clone(), which can return
    // null.
    return (TextData) this.clone();
  }

  @Override
  public int getSharedAttrIndex()
  {
    // Fixed at 0 for every instance.
    return 0;
  }

  @Override
  public void clear(DoorsSheet doorsSheet, int i, int j)
  {

  }

  @Override
  public int getDoorsObjectType()
  {
    return 0xE0000;
  }

  @Override
  public Object clone()
  {
    TextData data;
    try
    {
      // super.clone copies each field, so the strings and the Color object are shared with the
      // copy; only extraData gets a new array, so changing one copy's bytes does not reach the
      // other.
      data = (TextData) super.clone();
      data.extraData = (this.extraData != null ? (byte[]) this.extraData.clone() : null);
      return data;
    }
    catch (CloneNotSupportedException e)
    {
      // Reached only when Object.clone refuses because the class is not Cloneable; callers then
      // get null.
      return null;
    }
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    // Compares the fields one by one and returns false at the first mismatch; extraData is not
    // compared, so two runs that differ only in extra bytes are equal.
    if (obj != null && obj instanceof TextData)
    {
      TextData object = (TextData) obj;
      if (!Objects.equals(object.pictureName, this.pictureName)) return false;
      if (!Objects.equals(object.color, this.color)) return false;
      if (!Objects.equals(object.family, this.family)) return false;
      if (!Objects.equals(object.text, this.text)) return false;
      if (object.isLean != this.isLean) return false;
      if (object.isPicture != this.isPicture) return false;
      if (object.isSemiTransparent != this.isSemiTransparent) return false;
      if (object.isBold != this.isBold) return false;
      if (object.fontSize != this.fontSize) return false;
      if (object.attrIndex != this.attrIndex) return false;
      // zoomSize is compared with !=, so 0.0f and -0.0f count as equal.
      if (object.zoomSize != this.zoomSize) return false;
      if (object.isLunge != this.isLunge) return false;
      if (object.isHidden != this.isHidden) return false;
      return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // zoomSize and extraData are left out of the hash; equal objects still hash alike, because
    // equals also compares each hashed field.
    return Objects.hash(pictureName, color, family, text, isLean, isPicture, isSemiTransparent, isBold,
                        fontSize, attrIndex, isLunge, isHidden);
  }

  @Override
  public String toString()
  {
    // Prints the content, color, family, sizes and most flags for debugging; isBold, isHidden,
    // attrIndex and extraData are not printed.
    String text_ = TextData.class.getName() + ": ";
    text_ += "[ Text = " +text + ", Color = " + color + ", Family = " + family + ", fontSize = " + fontSize
                              + ", zoomSize = " + zoomSize + ", islunge = " + isLunge + ", isLean = " + isLean
                              + ", isSemiTransparent = " + isSemiTransparent + ", isPicture = " + isPicture + ", pictrue = " + pictureName;
    return text_;
  }
}
