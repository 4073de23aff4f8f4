package emo.graphics.objects;

import app.editor.EditorController;
import emo.graphics.objects.EditorView;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.layout.table.view.TableView;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import layout.view.LayoutRoot;
import app.render.ShapeRenderer;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Paint;
import com.android.java.awt.Shape;
import com.android.java.awt.Stroke;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import emo.commonkit.ClassFactory;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.TextShapeKit;
import emo.commonkit.media.Media;
import emo.commonkit.media.PGCDTrack;
import emo.commonkit.media.PGMedia;
import emo.commonobj.PaintCache;
import emo.commonobj.Picture;
import emo.dialog.texture.ArrowShapes;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.AttrUtil;
import emo.doors.SharedAttrLib;
import emo.doors.object.CellAddress;
import emo.file.ole.OleObject;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.shapes.BaseShape;
import emo.interfacekit.table.TableSpanUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.control.TextUnitUtil;
import emo.simpletext.control.WordManager;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * Drawable object with cached bounds, lazily built drawing helpers, and a content object chosen by
 * its object type; the transient fields are caches rebuilt after deserialization.
 */
public class SolidObject extends AbstractDoorsObject implements CellAttributeSet, Enumeration, ShapeObject, AttributedObject, Serializable {
    private transient BasicStroke commentArrowStroke;
    private transient PaintCache fillInfo;
    protected float height;
    private boolean isDragging;
    transient boolean isOpen;
    public transient boolean isRecalcText;
    protected transient boolean isResize;
    protected transient Rectangle2D.Float showBounds;
    transient Rectangle2D tempPictureRect;
    protected float width;
    protected float posX;
    protected float y;
    protected transient boolean showBoundsChanged;
    protected transient SharedAttrLib shareLib;

    // Returns (-1, -1) when the point lies inside the given rectangle.
    private Point2D getMinimumPoint(float x, float y, float minX, float minY, float maxX, float maxY) {
        // Any shape type other than 1 ignores the coordinates and answers with the shape's center.
        if (getShapeType() != 1) {
            return getShapeByPointer().getCenterPoint();
        }
        // The rectangle is half-open: a point on minX or minY is inside, a point on maxX or maxY
        // is not.
        if (x >= minX && y >= minY && x < maxX && y < maxY) {
            return new Point2D.Float(-1.0F, -1.0F);
        }
        if (minX > x) {
            return new Point2D.Float(minX, minY);
        }
        // The point is at or right of minX and outside, so the top-right corner is used while y is
        // below maxY, otherwise the bottom-right one.
        if (maxY > y) {
            return new Point2D.Float(maxX, minY);
        }
        return new Point2D.Float(maxX, maxY);
    }

    /**
     * Returns the cached showBounds instance itself, so a caller that changes the result also
     * changes the cache.
     */
    private Rectangle2D.Float getObjectShowBounds(int type) {
        if (this.showBounds == null) {
            this.showBounds = new Rectangle2D.Float();
        }
        boolean isRecalcText = this.isRecalcText;
        if (showBoundsChanged) {
            this.showBounds = _getObjectShowBounds(type, this.showBounds);
        } else if (type != 5 && TextShapeKit.canHoldText(this) && getDataByPointer() != null) {
            // Grow the bounds so that text running past the shape stays visible.
            Rectangle2D textSize = getTextSize();
            Rectangle2D showBounds;
            // While editing, the cached bounds only grow to take in the text and are never shrunk
            // here.
            if (isEditing()) {
                if (!this.showBounds.contains(textSize)) {
                    showBounds = this.showBounds;
                    showBounds.add(textSize);
                }
            } else if (type == 2) {
                if (!getRectBounds(false).contains(textSize)) {
                    showBoundsChanged = true;
                    return getObjectShowBounds(type);
                }
            } else if (!getRectBounds(false).contains(textSize)) {
                showBounds = this.showBounds;
                textSize = getRealTextSize().getBounds2D();
                showBounds.add(textSize);
            }
        }
        // If nothing produced bounds but the object has a size, fall back to its own position and
        // size.
        if (this.showBounds.equals(BoundsConstants.EMPTY) && (width != 0.0F || height != 0.0F)) {
            this.showBounds.setRect(getX(), getY(), width, height);
        }
        return this.showBounds;
    }

    private EditorView getShapeView() {
        return getParent().getParent().getMediator().getView();
    }

    private SolidObject getSoInstance() {
        return this;
    }

    private boolean isValid(int id) {
        return id >= 1 && AttrUtil.isValidObject(id);
    }

    // Creates the content object that matches the given object type.
    private void newContent(EditorController controller, int type) {
        switch (type) {
            case 0:
            case 17: {
                Picture picture;
                if (type == 0) {
                    picture = new Picture();
                } else {
                    picture = new OleObject();
                }
                setDataByPointer(picture);
                setLineOtherLib(getLineInfo().computeFlagged(shareLib, getFillAttRow(), getLineOtherLib(), false));
                setFillAttLib(getFillInfo().computeFlagged(shareLib, getFillAttRow(), getFillAttLib(), false));
                setLockRatio(1);
                return;
            }
            case 5:
            case 6:
            case 12: {
                Media media;
                if (type == 12) {
                    media = new PGCDTrack();
                } else {
                    media = new PGMedia();
                }
                setDataByPointer(media);
                setLockRatio(1);
                return;
            }
            case 9:
                setDataByPointer(new CellAddress());
                return;
            case 10: {
                Object textObject;
                if (controller != null) {
                    textObject = ClassFactory.createForSheet("emo.wp.control.TextObject",
                            getCellObjectSheet(), controller.getView().getComponent());
                } else {
                    int appCode = WordManager.getAppCode(getCellObjectSheet(), getObjectType());
                    textObject = ClassFactory.createForSheet("emo.wp.control.TextObject", getCellObjectSheet(),
                            appCode);
                }
                setDataByPointer((ShapeEditor) textObject);
                return;
            }
            case 11:
                setDataByPointer((ShapeEditor) ClassFactory.create("emo.pg.model.shape.SlideObject"));
                return;
            // Type 16 gets no data object, only a seal color read from the line attributes.
            case 16:
                setEsealColor((Color) getLineInfo()
                        .getValueWithOptions(shareLib, getFillAttRow(), getLineOtherLib(), null, false,
                        null, 0, false, 3, false));
                return;
            case 7:
            case 18:
            case 23:
            case 28: {
                Object textObject;
                if (controller != null) {
                    textObject = ClassFactory.createForSheet("emo.wp.control.TextObject", getCellObjectSheet(),
                            controller.getView().getComponent());
                } else {
                    int appCode = WordManager.getAppCode(getCellObjectSheet(), getObjectType());
                    textObject = ClassFactory.createForSheet("emo.wp.control.TextObject", getCellObjectSheet(), appCode);
                }
                ShapeEditor editor = (ShapeEditor) textObject;
                setDataByPointer(editor);
                // Layout runs only when not reading from file and the application's shape-type
                // setting at index 2 is 1; type 23 keeps its text attributes unchanged.
                if (!isFCReadFlag() && MainApp.getInstance().getShapeType()[2] == 1) {
                    if (type != 23) {
                        setTextAttLib(TextAttrUtil.updateTextAttLib(getShareAttLib(), getTextAttRow(), getTextAttLib(), 1));
                    }
                    ((TextObjectEditor) editor).dolayout();
                }
                return;
            }
            // Unknown types leave the current data pointer unchanged.
            default:
                return;
        }
    }

    private void paintCommentArrow(final Graphics g, final double scaleX, final double scaleY, final Point2D offset, final int colorMode) {
        final Graphics2D g2 = (Graphics2D) g;
        final Paint paintWithOptions = this.getLineInfo().getPaintWithOptions(this.shareLib, this.getFillAttRow(), this.getLineOtherLib(), null, false, null, 0, false, 2);
        // With no line paint the arrow is dark gray in every color mode; with one, any mode other
        // than 0 draws it black.
        if (paintWithOptions != null) {
            if (colorMode == 0) {
                g2.setPaint(paintWithOptions);
            } else {
                g2.setPaint(Color.black);
            }
        } else {
            g2.setColor(ColorUtil.getColor(51, 51, 51));
        }
        // The 0.5 stroke is created once and reused for every paint.
        if (this.commentArrowStroke == null) {
            this.commentArrowStroke = new BasicStroke(0.5f);
        }
        ShapeRenderer.applyStrokeStyle(0, this.commentArrowStroke, g2);
        final Shape arrowShape = this.getArrowShape(scaleX, scaleY, offset);
        // Drawn and then filled so both outline and interior get the paint.
        g2.draw(arrowShape);
        g2.fill(arrowShape);
    }

    private void paintImageRect(final Graphics g, final double scaleX, final double scaleY, final Point2D offset) {
        // The frame is shown only for type 0 objects that are being dragged or are selected.
        if (this.getObjectType() != 0) {
            return;
        }
        if (!this.isDragging() && !this.isSelected()) {
            return;
        }
        final Graphics2D g2 = (Graphics2D) g;
        final float strokeWidth = (float) (2.6666667f * scaleX);
        if (this.tempPictureRect == null) {
            this.tempPictureRect = new Rectangle2D.Double();
        }
        // The margin stays about 2.67 object units at any scale; the frame moves by (int)((1 +
        // 2.67) / 2) = 1 and grows by 2.67 in each dimension.
        final double margin = strokeWidth / scaleX;
        this.tempPictureRect.setFrame(this.getX() - (int) ((1.0 + margin) / 2.0), this.getY() - (int) ((1.0 + margin) / 2.0), this.getWidth() + margin, this.getHeight() + margin);
        final Shape shape = ShapeHelper.transformShape(this.getFinalShape(this.tempPictureRect), scaleX, scaleY, offset);
        if (shape == null) {
            return;
        }
        // The previous stroke and paint are restored after drawing so later painting is not
        // affected.
        final Stroke stroke = g2.getStroke();
        final Paint paint = g2.getPaint();
        g2.setPaint(ColorUtil.getColor(51, 51, 51));
        ShapeRenderer.applyStrokeStyle(100, ArrowShapes.createStroke(0, strokeWidth), g2);
        g2.draw(shape);
        g2.setPaint(paint);
        g2.setStroke(stroke);
    }

    private void printBorder(final Graphics2D g2, final BasicStroke stroke, final Shape shape, final Paint paint) {
    }

    private void refreshData() {
        final BaseShape shapeByPointer = this.getShapeByPointer();
        if (!this.isFirstPaint() && shapeByPointer != null) {
            // Its result is discarded; the call comes before isBoundsChange is read.
            shapeByPointer.getRectBounds();
            if (shapeByPointer.isBoundsChange()) {
                // The center is taken before changeParentPos and the anchor update run, so
                // changeAnimationPathPos gets the center from before those calls.
                final float centerX = this.posX + this.width / 2.0f;
                final float centerY = this.y + this.height / 2.0f;
                // The flag is cleared before reacting, so the same change is handled once.
                shapeByPointer.setBoundsChange(false);
                this.changeParentPos();
                ShapeHandleUtil.updateCellAnchorsFromBook(this);
                this.changeAnimationPathPos(shapeByPointer, centerX, centerY);
            }
        }
    }

    private void resizeFTinPG(final TextObjectEditor textObject, final Rectangle2D bounds) {
        final int textAttRow = this.getTextAttRow();
        final int textAttLib = this.getTextAttLib();
        // Insets are summed in text units and converted with toShapeUnit before being subtracted
        // from the shape bounds.
        final float horizontalInset = TextAttrUtil.getLeftInset(this.shareLib, textAttRow, textAttLib) + TextAttrUtil.getRightInset(this.shareLib, textAttRow, textAttLib);
        final float verticalInset = TextAttrUtil.getTopInset(this.shareLib, textAttRow, textAttLib) + TextAttrUtil.getBottomInset(this.shareLib, textAttRow, textAttLib);
        final Document2 document = textObject.getEWord().getDocument();
        final Table table = TableUtils.findTableAt(textObject.getRange().getStartOffset(document), document);
        if (textObject.getRootView() == null) {
            return;
        }
        final TableView tableView = TableSpanUtil.findTableView((LayoutRoot) textObject.getRootView(), table.getStartOffset());
        if (tableView != null) {
            // Current column widths and row heights come from the laid-out table view; with no
            // view the table is left as is.
            final float[] columnWidths = TableSpanUtil.getColumnWidths(null, tableView);
            final float[] rowHeights = TableSpanUtil.getRowHeights(tableView, null);
            TableUtils.resizeTable((float) (bounds.getWidth() - TextUnitUtil.toShapeUnit(horizontalInset)), (float) (bounds.getHeight() - TextUnitUtil.toShapeUnit(verticalInset)), columnWidths, rowHeights, table);
        }
    }

    private void setDefaultOthers(final EditorController editorController) {
        if (editorController != null) {
            editorController.setDefaultOthers(this);
        }
    }

    /**
     * Flips only on a direct resize: never for grouped members or while isOpen is set.
     */
    private void setFlipState(final double dx, final double dy) {
        if (!this.isResize) {
            return;
        }
        if (this.getGroup() != null) {
            return;
        }
        if (this.isOpen) {
            return;
        }
        final boolean horizontalFlip = this.isHorizontalFlip();
        final boolean verticalFlip = this.isVerticalFlip();
        boolean horizontalFlip2 = false;
        // A zero delta never changes the flip; otherwise the flip toggles when the delta's sign
        // disagrees with it, e.g. dx = -5 on an unflipped shape flips it, while dx = -5 on a
        // flipped one leaves it.
        if (dx != 0.0 && dx < 0.0 != horizontalFlip) {
            this.setHorizontalFlip(!horizontalFlip);
            horizontalFlip2 = true;
        }
        boolean b = horizontalFlip2;
        if (dy != 0.0) {
            b = horizontalFlip2;
            if (dy < 0.0 != verticalFlip) {
                this.setVerticalFlip(!verticalFlip);
                b = true;
            }
        }
        // After a flip change, cached paints of fill type 0 gradients on shapes reporting
        // isSpecialGradient are invalidated; for a composite this applies to each child.
        if (b) {
            if (this.isComposite()) {
                final ShapeObject[] objects = this.getObjects();
                if (objects == null) {
                    return;
                }
                for (int length = objects.length, i = 0; i < length; ++i) {
                    final int fillAttRow = objects[i].getFillAttRow();
                    final int fillAttLib = objects[i].getFillAttLib();
                    if (FillPaintKit.isGradientFill(this.shareLib, fillAttRow, fillAttLib) && FillPaintKit.getFillType(this.shareLib, fillAttRow, fillAttLib) == 0 && objects[i].getShapeByPointer().isSpecialGradient()) {
                        objects[i].getFillInfo().invalidate();
                    }
                }
            } else {
                final int fillAttRow2 = this.getFillAttRow();
                final int fillAttLib2 = this.getFillAttLib();
                if (FillPaintKit.isGradientFill(this.shareLib, fillAttRow2, fillAttLib2) && FillPaintKit.getFillType(this.shareLib, fillAttRow2, fillAttLib2) == 0 && this.getShapeByPointer().isSpecialGradient()) {
                    this.fillInfo.invalidate();
                }
            }
        }
    }
}
