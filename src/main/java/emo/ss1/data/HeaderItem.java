/*
 * Describes one row or column header: a pixel size, hidden and manual bits, an outline group level
 * and a foreground RGB color. The size is saved in points (heightWidth) and turned back into
 * pixels with Units.pixelsPerPoint when a file is opened. The RowColumnFormat setters do not
 * change this object; each asks CellFactory.getHeaderItem for an item with one field replaced.
 * Rows and columns share the same fields, so width and height getters behave the same way.
 */
package emo.ss1.data;

import app.autosave.BinderFile;

import emo.commonkit.CellFactory;
import emo.commonkit.Units;
import emo.commonkit.cursorIndex;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.file.PrimitiveBytes;
import emo.ebeans.Theme;
import emo.interfaces.ss.RowColumnFormat;

import java.io.IOException;

public class HeaderItem implements DoorsAttribute, RowColumnFormat, cursorIndex, CellAttributeSet {
   private int rgb;
   /**
    * Bit 1 means hidden (isHide) and bit 2 means manually modified (isManualModify).
    */
   private byte hideManual;
   private byte groupLevel;
   /**
    * Pixel size, not serialized; -1 is kept as -1 and heightWidth as -1.0.
    */
   private transient int hw;
   /**
    * Saved size in points; the no-argument constructor leaves it 0.0, so such an item opens with
    * size 0 unless setPointHW sets it.
    */
   private float heightWidth;

   public HeaderItem() {
      this.rgb = Theme.textColor.getRGB();
      this.hw = -1;
   }

   public HeaderItem(int hw, byte hideManual, byte groupLevel, int rgb) {
      this.rgb = Theme.textColor.getRGB();
      this.hw = -1;
      this.hw = hw;
      this.hideManual = hideManual;
      this.groupLevel = groupLevel;
      this.rgb = rgb;
      // Pixels to points: with 2 pixels per point, hw 30 becomes 15.0.
      this.heightWidth = hw == -1 ? -1.0F : (float)hw / Units.pixelsPerPoint;
   }

   public void adjustAfterOpen(DoorsSheet sh, int row, int col) {
      // Rounds half up: 15.2 points at 2 pixels per point gives 30.4 + 0.5, which truncates to 30.
      this.hw = this.heightWidth == -1.0F ? -1 : (int)(this.heightWidth * Units.pixelsPerPoint + 0.5D);
   }

   public void adjustAfterSave(DoorsSheet sh, int row, int col) {
   }

   public void adjustBeforeSave(DoorsSheet sh, int row, int col) {
   }

   public long adjustDOORSAddress(int range, int adjustLength, int anchor, int frontAnchor, long value) {
      return -1L;
   }

   public void clear(DoorsSheet sh, int row, int col) {
   }

   public RowColumnFormat clearGroupLevel() {
      // Masking with 254 also clears the hidden bit, so removing grouping unhides the header; the
      // manual bit is kept.
      return CellFactory.getHeaderItem(this.hw, this.hideManual & 254, 0, this.rgb);
   }

   public DoorsAttribute clone(DoorsSheet srcSheet, int src, DoorsSheet desSheet, int attrIndex, int des) {
      return (DoorsAttribute)this.clone();
   }

   public Object clone() {
      try {
         HeaderItem item = (HeaderItem)super.clone();
         return item;
      } catch (CloneNotSupportedException e) {
         return null;
      }
   }

   /**
    * Compares against any RowColumnFormat through its getters, using the pixel size, not the saved
    * point size.
    */
   public boolean equals(Object obj) {
      return obj instanceof RowColumnFormat && this.hw == ((RowColumnFormat)obj).getHeightWidth() && this.rgb == ((RowColumnFormat)obj).getForeGround() && this.hideManual == ((RowColumnFormat)obj).getHideManual() && this.groupLevel == ((RowColumnFormat)obj).getGroupLevel();
   }

   public int getAttrType() {
      return 0;
   }

   /**
    * 10 bytes: the point size as float bits in bytes 0-3, hideManual in 4, groupLevel in 5 and rgb
    * in 6-9; hw itself is not written.
    */
   public byte[] getBytes(DoorsSheet sheet, int attrIndex) {
      byte[] bytes = new byte[10];
      PrimitiveBytes.writeInt(bytes, 0, Float.floatToIntBits(this.heightWidth));
      bytes[4] = this.hideManual;
      bytes[5] = this.groupLevel;
      PrimitiveBytes.writeInt(bytes, 6, this.rgb);
      return bytes;
   }

   public int getColumnWidth() {
      // A hidden header reports size 0 unless the overload is asked to include hidden ones.
      return (this.hideManual & 1) == 0 ? this.hw : 0;
   }

   public int getColumnWidth(boolean includeHidden) {
      return includeHidden || (this.hideManual & 1) == 0 ? this.hw : 0;
   }

   public long getCompatibleIndex() {
      return -10000L;
   }

   public long getDoorsObjectSize(int mask) {
      return 0L;
   }

   public int getDoorsObjectType() {
      return 2949120;
   }

   public int getForeGround() {
      return this.rgb;
   }

   public byte getGroupLevel() {
      return this.groupLevel;
   }

   public int getHeightWidth() {
      return this.hw;
   }

   public byte getHideManual() {
      return this.hideManual;
   }

   public int getInternalType() {
      return 2949120;
   }

   public float getPointHW() {
      return this.heightWidth;
   }

   public int getRowHeight() {
      return (this.hideManual & 1) == 0 ? this.hw : 0;
   }

   public int getRowHeight(boolean includeHidden) {
      return includeHidden || (this.hideManual & 1) == 0 ? this.hw : 0;
   }

   public int getSharedAttrIndex() {
      return 0;
   }

   public boolean isHide() {
      return (this.hideManual & 1) != 0;
   }

   public boolean isManualModify() {
      return (this.hideManual & 2) != 0;
   }

   public void prepareMove(DoorsSheet src, int mask1, DoorsSheet des, int attrIndex, int mask2, int mask3) {
   }

   public long readContent(BinderFile bf, long offset, DoorsSheet sh, int row, int col) throws IOException {
      return -1L;
   }

   public RowColumnFormat setColumnWidth(int width) {
      return CellFactory.getHeaderItem(width, this.hideManual, this.groupLevel, this.rgb);
   }

   public void setCompatibleIndex(long compatibleIndex) {
   }

   public RowColumnFormat setForeGround(int color) {
      return CellFactory.getHeaderItem(this.hw, this.hideManual, this.groupLevel, color);
   }

   public RowColumnFormat setGroupLevel(byte level) {
      return CellFactory.getHeaderItem(this.hw, this.hideManual, level, this.rgb);
   }

   public RowColumnFormat setHide(boolean hide) {
      // Sets or clears only bit 1: hideManual 2 with hide true becomes 3, and & -2 clears it
      // again.
      byte flags = (byte)(hide ? this.hideManual | 1 : this.hideManual & -2);
      return CellFactory.getHeaderItem(this.hw, flags, this.groupLevel, this.rgb);
   }

   public RowColumnFormat setManualModify(boolean manual) {
      byte flags = (byte)(manual ? this.hideManual | 2 : this.hideManual & -3);
      return CellFactory.getHeaderItem(this.hw, flags, this.groupLevel, this.rgb);
   }

   /**
    * Changes this object in place and leaves hw unchanged until adjustAfterOpen recomputes it.
    */
   public void setPointHW(float heightWidth) {
      this.heightWidth = heightWidth;
   }

   public RowColumnFormat setRowHeight(int height) {
      return CellFactory.getHeaderItem(height, this.hideManual, this.groupLevel, this.rgb);
   }

   public long writeContent(BinderFile bf, DoorsSheet sh, int row, int col) throws IOException {
      return -1L;
   }
}
