package emo.graphics.objects;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import com.android.java.awt.Color;
import com.android.java.awt.Polygon;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.Line2D;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.h;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.image.WritableRaster;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.TextAttrUtil;
import emo.commonobj.PaintCache;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.ebeans.c.PluginObject;
import emo.graphics.function.PathUtil;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.shapes.ConnectCallout;
import emo.interfaces.ss.Worksheet;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Transient fields are caches or runtime state. The persisted fields are written out by getBytes
 * in a fixed order.
 */
public class SolidObject extends AbstractDoorsObject implements CellAttributeSet, Enumeration, ShapeObject, AttributedObject, Serializable {
  protected transient ShapeObject[] assistObjects;
  private transient int commentPointX;
  private transient int commentPointY;
  private transient Vector connectVector;
  private transient List<Integer> defaultTextIndex;
  protected transient int depth;
  transient int direction;
  protected transient emo.graphics.function.GraphicsContext drawer;
  protected transient ShapeObject[] employeeObjects;
  public transient boolean fcNeedBool;
  private transient PaintCache fillInfo;
  protected float height;
  protected transient BufferedImage image;
  private transient ShapeEditor linkData;
  protected String name;
  public transient int sharedAttr_fill;
  protected byte state;
  private transient int tempEndColumn;
  private transient int tempEndRow;
  protected float width;
  protected float posX;
  protected float y;
  protected int objectID;
  protected int objectType;
  protected int shapeType;
  protected byte appType;
  private int dataColumn;
  protected boolean isDefaultText;
  private int columnNumber;
  protected transient boolean showBoundsChanged;
  transient int currentLayer;
  private transient boolean isChangeRC3;
  private transient boolean isChangeRC4;
  private transient byte coordinateState;
  private transient boolean isCommentPointChange;
  transient int parentColumn;
  protected transient boolean isAssistChanged;
  protected transient boolean isEmployeeChanged;
  private String mCommentContent;
  protected transient DoorsSheet cellObjectSheet;
  protected transient SharedAttrLib shareLib;
  private transient boolean isMasterHolder;

  @Override
  public String getAlternativeText() {
    int pointer = AttrUtil.getIntAttr(this.others, 32674);
    return (String)this.cellObjectSheet.getCellObject(24, pointer);
  }

  @Override
  public String getAlternativeTextTitle() {
    int pointer = AttrUtil.getIntAttr(this.others, 32645);
    return (String)this.cellObjectSheet.getCellObject(24, pointer);
  }

  public int getAnimationParentObjectColumn() {
    return this.parentColumn;
  }

  @Override
  public ShapeObject getAnimationPath(int column) {
    return (ShapeObject)this.cellObjectSheet.getCellObject(49, column);
  }

  /**
   * Only app type 2 has a path; every other type gets null.
   */
  @Override
  public int[] getAnimationPathByPointer() {
    if (this.appType != 2) {
      return null;
    } else {
      int pathPointer = this.getAnimationPathPointer();
      return (int[])this.cellObjectSheet.getCellObject(40, pathPointer);
    }
  }

  @Override
  public int getAnimationPathPointer() {
    return AttrUtil.getIntAttr(this.others, 32729);
  }

  @Override
  public int getApplicationType() {
    return this.convertToSysAppType();
  }

  /**
   * Any missing workbook or sheet gives an empty shape rather than null.
   */
  @Override
  public Shape getArrowShape(double scaleX, double scaleY, Point2D origin) {
    DoorsWorkbook workbook = DoorsRegistry.findWorkbook(this.getShapeByPointer().getBookName());
    if (workbook == null) {
      return new h(new Polygon());
    } else {
      Worksheet sheet = workbook.getDocumentInfo().getSheet(this.getShapeByPointer().getSheetID());
      if (sheet == null) {
        return new h(new Polygon());
      } else {
        Vector<BasicRange> mergeVector = sheet.getMergeVector();
        int mergeCount = mergeVector != null ? mergeVector.size() : 0;
        int commentRow = this.getCommentRow();
        int commentColumn = this.getCommentColumn();
        BasicRange range = null;

        // range is reset after every miss, so after the loop it is non-null only when a merge
        // contains the comment cell. The first such merge wins, and its last column replaces the
        // comment column.
        for(int index = 0; index < mergeCount; ++index) {
          range = mergeVector.get(index);
          if (range != null && range.contains(commentRow, commentColumn)) {
            break;
          }

          range = null;
        }

        if (range != null) {
          commentColumn = range.getEndColumn();
        }

        // The tip position is cached and only recomputed when isCommentPointChange is set. The row
        // is decremented before summing heights, but the column is not.
        if (this.isCommentPointChange) {
          this.commentPointX = SheetUtils.sumColumnWidths(sheet, 0, commentColumn);
          commentRow--;
          this.commentPointY = SheetUtils.sumRowHeights(sheet, 0, commentRow);
          this.isCommentPointChange = false;
        }

        // In right-to-left sheets the tip is mirrored across the total column width only while the
        // nearest point is found. It is mirrored back afterwards, so the cached commentPointX
        // always stays in left-to-right coordinates. arrowTip keeps the mirrored value.
        if (sheet.getRightToLeftForTable()) {
          this.commentPointX = sheet.getTotalColumnWidth() - this.commentPointX;
        }

        Point2D arrowTip = new Point2D.a(this.commentPointX, this.commentPointY);
        Point2D nearestPoint = this.getMinimumPoint(this.commentPointX, this.commentPointY, this.getX(), this.getY(), this.getX2(), this.getY2());
        if (sheet.getRightToLeftForTable()) {
          this.commentPointX = sheet.getTotalColumnWidth() - this.commentPointX;
        }

        // An x of -1 from getMinimumPoint means no nearest point, and an empty shape is returned.
        if (nearestPoint.getX() == -1.0) {
          return new h(new Polygon());
        } else {
          // Both points are mapped from sheet units into view units by scale and origin. The head
          // is 8 units long scaled by X and 3 units half-wide scaled by Y.
          arrowTip.setLocation(origin.getX() + arrowTip.getX() * scaleX, origin.getY() + arrowTip.getY() * scaleY);
          nearestPoint.setLocation(origin.getX() + nearestPoint.getX() * scaleX, origin.getY() + nearestPoint.getY() * scaleY);
          Line2D.a line = new Line2D.a(arrowTip, nearestPoint);
          double headLength = 8.0 * scaleX;
          double headHalfWidth = 3.0 * scaleY;
          double startX = arrowTip.getX();
          double startY = arrowTip.getY();
          double endX = nearestPoint.getX();
          double endY = nearestPoint.getY();
          double firstY;
          double firstX;
          double secondY;
          double secondX;
          // The two base corners lie sqrt(L² + w²) from the tip and sqrt((d − L)² + w²) from the
          // far end, where L is headLength, w is headHalfWidth and d is the shaft length. That
          // puts them L along the shaft and w to each side. Subtracting the two circle equations
          // gives the line x = intercept + slope·y. Substituting it back gives a quadratic in y.
          // For a tip at (0,0), an end at (10,0), L=8 and w=3, this yields offset=80, intercept=8,
          // slope=0 and discriminant=36, so the corners are (8,3) and (8,−3).
          if (startX != endX) {
            // solve for the two base corners of the arrow head
            double halfWidthSq = headHalfWidth * headHalfWidth;
            double startTerm = headLength * headLength + halfWidthSq - startX * startX - startY * startY;
            double deltaX = startX - endX;
            double deltaY = startY - endY;
            double distanceSq = deltaX * deltaX + deltaY * deltaY;
            double offset = (startTerm - ((Math.sqrt(distanceSq) - headLength) * (Math.sqrt(distanceSq) - headLength) + halfWidthSq - endX * endX - endY * endY)) / 2.0;
            double spanX = endX - startX;
            double intercept = offset / spanX;
            double slope = deltaY / spanX;
            double quadA = slope * slope + 1.0;
            double twoStartX = startX * 2.0;
            double quadB = intercept * 2.0 * slope - twoStartX * slope - startY * 2.0;
            double discriminant = quadB * quadB - 4.0 * quadA * (intercept * intercept - twoStartX * intercept - startTerm);
            firstY = (Math.sqrt(discriminant) - quadB) / 2.0 / quadA;
            firstX = intercept + slope * firstY;
            secondY = (-Math.sqrt(discriminant) - quadB) / 2.0 / quadA;
            secondX = intercept + slope * secondY;
          } else {
            if (startY < endY) {
              firstY = startY + headLength;
            } else {
              firstY = startY - headLength;
            }
            firstX = startX + headHalfWidth;
            secondX = startX - headHalfWidth;
            secondY = firstY;
          }

          h arrow = new h();
          arrow.l((float)firstX, (float)firstY);
          arrow.k((float)secondX, (float)secondY);
          arrow.k((float)arrowTip.getX(), (float)arrowTip.getY());
          arrow.d();
          arrow.a(line, false);
          return arrow;
        }
      }
    }
  }

  @Override
  public int[] getAssist() {
    int pointer = AttrUtil.getIntAttr(this.others, 32680);
    return AttrUtil.isValidInt(pointer) ? (int[])this.cellObjectSheet.getCellObject(77, pointer) : null;
  }

  /**
   * The cache is refreshed first so the count matches getAssistObjects.
   */
  @Override
  public int getAssistCount() {
    if (this.isAssistChanged) {
      this.getAssistObjects();
    }

    return this.assistObjects != null ? this.assistObjects.length : 0;
  }

  /**
   * The array is rebuilt from stored pointers only after isAssistChanged is set. When no pointer
   * is stored, the previously built array is left as is, and the flag is still cleared.
   */
  @Override
  public ShapeObject[] getAssistObjects() {
    if (this.isAssistChanged) {
      int[] assist = this.getAssist();
      if (assist != null) {
        int length = assist.length;
        this.assistObjects = new ShapeObject[length];

        for(int index = 0; index < length; ++index) {
          this.assistObjects[index] = (ShapeObject)this.cellObjectSheet.getCellObject(49, assist[index]);
        }
      }

      this.isAssistChanged = false;
    }

    return this.assistObjects;
  }

  @Override
  public int getAttrType() {
    return this.isMasterHolder() ? 201326602 : 268435471;
  }

  /**
   * Invalid values and values above 2 give -1.
   */
  @Override
  public int getBodyIndex() {
    int bodyIndex = AttrUtil.getIntAttr(this.others, 16022);
    return !AttrUtil.isValidInt(bodyIndex) || bodyIndex > 2 ? -1 : bodyIndex;
  }

  public ShapeObject getBossObject() {
    int pointer = AttrUtil.getIntAttr(this.others, 16439);
    return AttrUtil.isValidInt(pointer) ? (ShapeObject)this.cellObjectSheet.getCellObject(49, pointer) : null;
  }

  public float getBottomOuterInset() {
    float inset = AttrUtil.getFloatAttr(this.others, 16416);
    return !AttrUtil.isValidFloat(inset) ? 0.0F : inset;
  }

  /**
   * The cached image is reused when its truncated width and height match. Every pixel is then
   * zeroed, so any caller still holding the previous image sees it cleared. Otherwise a new image
   * replaces it.
   */
  public BufferedImage getBufferedImage(com.android.java.awt.geom.m bounds) {
    if (this.image != null && (int)bounds.getWidth() == this.image.getWidth() && (int)bounds.getHeight() == this.image.getHeight()) {
      WritableRaster raster = this.image.getRaster();
      int rasterWidth = raster.getWidth();
      int rasterHeight = raster.getHeight();
      int[] clearPixel = new int[]{0, 0, 0, 0};

      for(int px = 0; px < rasterWidth; ++px) {
        for(int py = 0; py < rasterHeight; ++py) {
          raster.setPixel(px, py, clearPixel);
        }
      }
    } else {
      this.image = null;
      this.image = new BufferedImage((int)bounds.getWidth(), (int)bounds.getHeight(), 2);
    }

    return this.image;
  }

  /**
   * Field order here defines the stored layout: base bytes, id, name, state, width, height, posX,
   * y, objectType, shapeType, appType, shape, data, default-text flag. Each fixed field reserves
   * its bytes and then writes into the last ones. adjustBeforeSave and adjustAfterSave must stay
   * paired around the whole write.
   */
  @Override
  public byte[] getBytes(DoorsSheet sheet, int flags) {
    this.adjustBeforeSave(sheet, -1, -1);
    GrowableBytes out = new GrowableBytes();
    byte[] baseBytes = super.getBytes(sheet, flags);
    if (baseBytes != null) {
      out.appendBytes(baseBytes);
    }

    out.reserve(4);
    PrimitiveBytes.writeInt(out.buffer, out.size - 4, this.objectID);
    String name = this.name;
    // A null name writes nothing at all.
    if (name != null) {
      out.appendBytes(PrimitiveBytes.toUtf16Bytes(name));
    }

    out.reserve(1);
    out.buffer[out.size - 1] = this.state;
    out.reserve(4);
    // Floats are stored as their raw IEEE bit patterns.
    PrimitiveBytes.writeInt(out.buffer, out.size - 4, Float.floatToIntBits(this.width));
    out.reserve(4);
    PrimitiveBytes.writeInt(out.buffer, out.size - 4, Float.floatToIntBits(this.height));
    out.reserve(4);
    PrimitiveBytes.writeInt(out.buffer, out.size - 4, Float.floatToIntBits(this.posX));
    out.reserve(4);
    PrimitiveBytes.writeInt(out.buffer, out.size - 4, Float.floatToIntBits(this.y));
    out.reserve(4);
    PrimitiveBytes.writeInt(out.buffer, out.size - 4, this.objectType);
    out.reserve(4);
    PrimitiveBytes.writeInt(out.buffer, out.size - 4, this.shapeType);
    out.reserve(1);
    out.buffer[out.size - 1] = this.appType;
    DoorsAttribute shape = this.getShapeByPointer();
    if (shape != null) {
      out.appendBytes(shape.getBytes(sheet, flags));
    }

    ShapeEditor data = this.getDataByPointer();
    if (data != null && data instanceof DoorsAttribute) {
      out.appendBytes(((DoorsAttribute)data).getBytes(sheet, flags));
    } else if (data != null && data instanceof PluginObject && ((flags & 2) != 2 || !this.isSeal())) {
      out.appendBytes(((PluginObject)data).getData());
    }

    out.reserve(4);
    PrimitiveBytes.writeInt(out.buffer, out.size - 4, this.isDefaultText ? 1 : 0);
    this.adjustAfterSave(sheet, -1, -1);
    return out.toByteArray();
  }

  /**
   * Type 1001 is never selectable. Otherwise only a stored shared value of 1 blocks selection, and
   * a missing value allows it.
   */
  public boolean getCanSelect() {
    int type = this.getObjectType();
    if (type == 1001) {
      return false;
    } else {
      int value = this.shareLib.getAttrValue(this.getSolidAttRow(), this.getSharedAttrIndex(), -508);
      if (!AttrUtil.isValidInt(value)) {
        return true;
      } else {
        return value != 1;
      }
    }
  }

  @Override
  public DoorsSheet getCellObjectSheet() {
    return this.cellObjectSheet;
  }

  /**
   * Anything outside 0 to 2 falls back to 0.
   */
  @Override
  public int getCellPosition() {
    int position = AttrUtil.getIntAttr(this.others, 16011);
    return !AttrUtil.isValidInt(position) || position < 0 || position > 2 ? 0 : position;
  }

  @Override
  public int getColumnNumber() {
    return this.columnNumber;
  }

  public int getCommentAuthorAbbPointer() {
    return AttrUtil.getIntAttr(this.others, 32710);
  }

  @Override
  public int getCommentColumn() {
    int column = AttrUtil.getIntAttr(this.others, 16030);
    return !AttrUtil.isValidInt(column) ? -1 : column;
  }

  public String getCommentContent() {
    return this.mCommentContent;
  }

  /**
   * showBoundsChanged is set first so the bounds are recomputed rather than served from the last
   * result.
   */
  @Override
  public com.android.java.awt.geom.m.b_2 getCommentPrintUseShowBounds(int mode) {
    this.showBoundsChanged = true;
    return this.getObjectShowBounds(mode);
  }

  @Override
  public int getCommentRow() {
    int row = AttrUtil.getIntAttr(this.others, 16029);
    return !AttrUtil.isValidInt(row) ? -1 : row;
  }

  @Override
  public int getCommentVisible() {
    return AttrUtil.getIntAttr(this.others, 16031);
  }

  /**
   * Without a connector vector this object itself is returned as the enumeration.
   */
  @Override
  public Enumeration getConnector() {
    Vector connectors = this.getConnectorsByPointer();
    return connectors != null && connectors instanceof Vector ? connectors.elements() : this;
  }

  public com.android.java.awt.geom.m getConnectorBounds() {
    return this.getFinalShape().getBounds();
  }

  /**
   * The returned array is rotated in place, first by this object's view angle and then by each
   * enclosing group outward. Nothing is rotated when the total angle is zero.
   */
  @Override
  public Point2D[] getConnectorPoints() {
    Point2D[] points = this.getShapeByPointer().getConnectorPoints();
    if (this.getTotalAngle() != 0.0F && points != null) {
      for(int index = 0; index < points.length; ++index) {
        points[index] = PathUtil.rotateByViewAngle(points[index], this, false);

        for(SolidObject group = (Group)this.getGroup(); group != null; group = (Group)group.getGroup()) {
          points[index] = PathUtil.rotateByViewAngle(points[index], group, false);
        }
      }
    }

    return points;
  }

  @Override
  public Vector getConnectorsByPointer() {
    return this.connectVector;
  }

  /**
   * Without a valid stored value the content lock defaults to 0.
   */
  @Override
  public int getContentLock() {
    int value = this.shareLib.getAttrValue(this.getSolidAttRow(), this.getSharedAttrIndex(), -422);
    return AttrUtil.isValidInt(value) ? value : 0;
  }

  @Override
  public byte getCoordinateState() {
    return this.coordinateState;
  }

  public ShapeObject[] getCurrentObjects() {
    return null;
  }

  public int getCurrentPlaylayer() {
    return this.currentLayer;
  }

  public String getCustomName() {
    int pointer = AttrUtil.getIntAttr(this.others, 32643);
    return (String)this.cellObjectSheet.getCellObject(24, pointer);
  }

  /**
   * A dataColumn of -1 means no data even when linkData is set. Otherwise linkData takes
   * precedence over the sheet lookup.
   */
  @Override
  public ShapeEditor getDataByPointer() {
    int column = this.dataColumn;
    if (column == -1) {
      return null;
    } else {
      return this.linkData != null ? this.linkData : (ShapeEditor)this.cellObjectSheet.getCellObject(48, column);
    }
  }

  @Override
  public int getDataPointer() {
    return this.dataColumn;
  }

  public List<Integer> getDefaultTextIndex() {
    return this.defaultTextIndex;
  }

  @Override
  public com.android.java.awt.geom.m getDefaultTextSize() {
    com.android.java.awt.geom.m.b_2 textSize = this.getShapeByPointer().getTextSize();
    this.changeTextSize(textSize, false, this.getAngleRange());
    if (TextAttrUtil.hasTextDirection(this.shareLib, this.getTextAttRow(), this.getTextAttLib())) {
      int direction = TextAttrUtil.getTextDirection(this.getShareAttLib(), this.getTextAttRow(), this.getTextAttLib());
      if (direction == 1 || direction == 3) {
        // Directions 1 and 3 swap width and height about the same center. For a 100×40 box
        // centered at (50,20), this gives the frame (30, −30, 40, 100).
        textSize.setFrame(textSize.getCenterX() - textSize.getHeight() / 2.0, textSize.getCenterY() - textSize.getWidth() / 2.0, textSize.getHeight(), textSize.getWidth());
      }
    }

    this.changeRect(textSize);
    return textSize;
  }

  /**
   * Without a valid stored value the delete mode defaults to 1.
   */
  @Override
  public int getDeleteMode() {
    int value = this.shareLib.getAttrValue(this.getSolidAttRow(), this.getSharedAttrIndex(), -420);
    return AttrUtil.isValidInt(value) ? value : 1;
  }

  @Override
  public int getDepth() {
    return this.depth;
  }

  @Override
  public ShapeObject[] getDirectChild() {
    return null;
  }

  @Override
  public int getDirection() {
    return this.direction;
  }

  public int getDoorsObjectSize() {
    return -1;
  }

  @Override
  public int getDoorsObjectType() {
    return 1769472;
  }

  /**
   * A missing shared value means the selection is drawn; only 1 turns it off.
   */
  @Override
  public boolean getDrawSelectFlag() {
    int value = this.shareLib.getAttrValue(this.getSolidAttRow(), this.getSharedAttrIndex(), -509);
    if (!AttrUtil.isValidInt(value)) {
      return true;
    } else {
      return value != 1;
    }
  }

  /**
   * The context is created lazily and rebuilt from the final 3D shape only when it reports
   * needsUpdate.
   */
  public emo.graphics.function.GraphicsContext getDrawer() {
    if (this.drawer == null) {
      this.drawer = new emo.graphics.function.GraphicsContext();
    }

    if (this.drawer.needsUpdate()) {
      Shape finalShape = this.getFinalShape(this.getShapeByPointer().getShapeFor3D(this));
      this.drawer.update(finalShape, this);
    }

    return this.drawer;
  }

  @Override
  public byte getDropcapAutofitType() {
    int value = AttrUtil.getIntAttr(this.others, 16364);
    return !AttrUtil.isValidInt(value) ? 0 : (byte)value;
  }

  public byte getDropcapLineNum() {
    int value = AttrUtil.getIntAttr(this.others, 16352);
    return !AttrUtil.isValidInt(value) ? 0 : (byte)value;
  }

  public byte getDropcapType() {
    int value = AttrUtil.getIntAttr(this.others, 16351);
    return !AttrUtil.isValidInt(value) ? 0 : (byte)value;
  }

  @Override
  public int[] getEmployee() {
    int pointer = AttrUtil.getIntAttr(this.others, 32681);
    return AttrUtil.isValidInt(pointer) ? (int[])this.cellObjectSheet.getCellObject(77, pointer) : null;
  }

  @Override
  public int getEmployeeCount() {
    if (this.isEmployeeChanged) {
      this.getEmployeeObjects();
    }

    return this.employeeObjects != null ? this.employeeObjects.length : 0;
  }

  /**
   * Same caching rule as the assist objects: rebuilt only when isEmployeeChanged is set, and
   * otherwise kept.
   */
  @Override
  public ShapeObject[] getEmployeeObjects() {
    if (this.isEmployeeChanged) {
      int[] employee = this.getEmployee();
      if (employee != null) {
        int length = employee.length;
        this.employeeObjects = new ShapeObject[length];

        for(int index = 0; index < length; ++index) {
          this.employeeObjects[index] = (ShapeObject)this.cellObjectSheet.getCellObject(49, employee[index]);
        }
      }

      this.isEmployeeChanged = false;
    }

    return this.employeeObjects;
  }

  @Override
  public int getEmployeeTarget() {
    int target = AttrUtil.getIntAttr(this.others, 16445);
    return !AttrUtil.isValidInt(target) ? -1 : target;
  }

  public byte[] getEncryptedDocInfo() {
    int pointer = AttrUtil.getIntAttr(this.others, 32707);
    return (byte[])this.cellObjectSheet.getCellObject(94, pointer);
  }

  public byte[] getEncryptedSealInfo() {
    int pointer = AttrUtil.getIntAttr(this.others, 32706);
    return (byte[])this.cellObjectSheet.getCellObject(94, pointer);
  }

  @Override
  public float getEndCellHorScale() {
    float scale = AttrUtil.getFloatAttr(this.others, 16009);
    return !AttrUtil.isValidFloat(scale) ? 0.0F : scale;
  }

  @Override
  public float getEndCellVerScale() {
    float scale = AttrUtil.getFloatAttr(this.others, 16010);
    return !AttrUtil.isValidFloat(scale) ? 0.0F : scale;
  }

  /**
   * The end column is read from attributes once per isChangeRC3 change. Invalid values report -1.
   */
  @Override
  public int getEndColumn() {
    if (this.isChangeRC3) {
      this.isChangeRC3 = false;
      this.tempEndColumn = AttrUtil.getIntAttr(this.others, 16008);
    }

    return !AttrUtil.isValidInt(this.tempEndColumn) ? -1 : this.tempEndColumn;
  }

  /**
   * The end row is cached under isChangeRC4 like the end column. Invalid values report -1.
   */
  @Override
  public int getEndRow() {
    if (this.isChangeRC4) {
      this.tempEndRow = AttrUtil.getIntAttr(this.others, 16007);
      this.isChangeRC4 = false;
    }

    return !AttrUtil.isValidInt(this.tempEndRow) ? -1 : this.tempEndRow;
  }

  @Override
  public Color getEsealColor() {
    if (this.getObjectType() != 16) {
      return null;
    } else {
      DoorsRegistry.findWorkbook(this.getShapeByPointer().getBookName());
      return ColorUtil.createColor(128, 128, 128, 128);
    }
  }

  public byte[] getExtendedSealInfos() {
    int pointer = AttrUtil.getIntAttr(this.others, 32704);
    return (byte[])this.cellObjectSheet.getCellObject(94, pointer);
  }

  public byte getFTHeadStyle() {
    int value = AttrUtil.getIntAttr(this.others, 16365);
    return !AttrUtil.isValidInt(value) ? 0 : (byte)value;
  }

  @Override
  public boolean getFcNeedBool() {
    return this.fcNeedBool;
  }

  @Override
  public int getFillAttLib() {
    return this.sharedAttr_fill;
  }

  @Override
  public int getFillAttRow() {
    return this.isMasterHolder ? 201326602 : 268435479;
  }

  @Override
  public PaintCache getFillInfo() {
    if (this.fillInfo == null) {
      this.fillInfo = new PaintCache();
    }

    return this.fillInfo;
  }

  @Override
  public Point2D getFinalCenterPoint(double scaleX, double scaleY, Point2D origin) {
    Point2D centerPoint = this.getShapeByPointer().getCenterPoint();

    // Only enclosing groups rotate the center, not this object's own angle. The scale and origin
    // transform is skipped when it is the identity.
    for(SolidObject group = (Group)this.getGroup(); group != null; group = (Group)group.getGroup()) {
      centerPoint = PathUtil.rotateByViewAngle(centerPoint, group, false);
    }

    if (scaleX != 1.0 || scaleY != 1.0 || origin != null && (origin.getX() != 0.0 || origin.getY() != 0.0)) {
      centerPoint = ShapeHandleUtil.transformPoint(centerPoint, scaleX, scaleY, origin, false);
    }

    // For type 20 the parent's center is computed with a null origin and added as an offset.
    if (this.getObjectType() == 20) {
      Point2D parentCenter = ((ShapeObject)this.getParentObject()).getFinalCenterPoint(scaleX, scaleY, null);
      centerPoint.setLocation(centerPoint.getX() + parentCenter.getX(), centerPoint.getY() + parentCenter.getY());
    }

    return centerPoint;
  }

  /**
   * Only placeholder shape types have connect points; all others give null. Only this object's own
   * view angle is applied, not its groups'.
   */
  @Override
  public Point2D[] getFinalConnectPoint() {
    Point2D[] connectPoints = null;
    if (ShapeAttributeUtils.isPlaceholderType(this.shapeType)) {
      connectPoints = ((ConnectCallout)this.getShapeByPointer()).getConnectPoint();
      if (connectPoints != null && this.getViewRotateAngle() != 0.0F) {
        for(int index = 0; index < connectPoints.length; ++index) {
          connectPoints[index] = PathUtil.rotateByViewAngle(connectPoints[index], this, false);
        }
      }
    }

    return connectPoints;
  }

}
