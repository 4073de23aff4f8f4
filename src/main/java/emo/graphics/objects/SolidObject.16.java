package emo.graphics.objects;

import app.chart.ChartObject;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.GeomShape;
import com.android.java.awt.geom.Point;
import com.android.java.awt.geom.RectBounds;
import com.android.java.awt.Graphics;
import com.android.java.awt.PaintTarget;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.Shape;

import emo.chart.model.ApplicationChart;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.isf.IsfDataObject;
import emo.commonkit.FillPaintKit;
import emo.commonpg.PGRenderUtils;
import emo.doors.AbstractDoorsObject;
import emo.doors.SharedAttrLib;
import emo.doors.AttributedObject;
import emo.doors.AttrUtil;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.ebeans.Theme;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.OrganizationLayout;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.graphics.smartart.FontFitter;
import emo.main.MainApp;
import emo.ofd.control.OFDGraphicsUtil;
import emo.simpletext.control.TextControl;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.wp.control.TextObject;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class SolidObject extends AbstractDoorsObject
        implements CellAttributeSet, Enumeration, ShapeObject,
        AttributedObject, Serializable {

    private transient boolean isOutline;

    private boolean isDragging;

    private int columnNumber;

    private transient boolean isReverseColor;

    private transient int recalcState;

    public transient boolean isRecalcText;

    public transient boolean fcNeedBool;

    private transient boolean isLinkBox;

    protected transient boolean showBoundsChanged;

    transient int direction;

    transient double scale;

    private transient boolean inPainting;

    transient boolean changeContent;

    /**
     * 对象的外层对象页面 (cellObject页面)
     */
    protected transient DoorsSheet cellObjectSheet;

    /**
     * 对象的共享属性列表
     */
    protected transient SharedAttrLib shareLib;

    public transient int sharedAttr_fill;
    public transient int sharedAttr_line;
    public transient int sharedAttr_lineOther;

    public transient int sharedAttr_shadow;
    public transient int sharedAttr_threeD;
    public transient int sharedAttr_text;

    private boolean mEdit;
    private boolean mNewComment;
    private String mCommentContent;

    public transient int sharedAttr_reflection;
    public transient int sharedAttr_shine;

    public transient int bakRState;

    protected transient boolean firstPaint;

    protected int objectID;
    protected transient boolean hasSetID;

    protected int shapeType;
    protected int shapeColumn;

    protected float width, height;

    /**
     * Paints the data object inside the text bounds of this shape, applying rotation, text flip
     * and, while layout is calculated, a resolution scale.
     */
    public void paintContent(PaintTarget G2, double zoom, double visualZoom,
                             Point offset, boolean isPrinting, boolean isPreview, int penFlag, boolean calculateLayout) {
        ShapeEditor obj = getDataByPointer();

        if (obj == null) {
            // With no data object, only a type 5 node with no fill path, outside application type
            // 2, gets its bounds read; nothing else is drawn.
            if(getSmartArt_NodeType() == 5 && FillPaintKit.getPathString(shareLib,getFillAttRow(),getPaintFillLib()) == null 
            		&& getApplicationType() != 2) {
        		FontFitter.readBounds(G2, this, zoom, visualZoom, offset);
            }
        	return;
        }

        boolean editing = obj.isEditing();
        if (!calculateLayout && !PGRenderUtils.isNoRedrawing()) {
            // A text object that is not being edited and holds only enter marks gets the title
            // text drawn, with a missing offset taken as 0.
            if (getNodeType() != 0 && !obj.isEditing() &&
                    (obj.getContentType() == 7 &&
                            !((TextObject) obj).hasContentExceptEnter())) {
                double tx = offset != null ? offset.getX() : 0.0d;
                double ty = offset != null ? offset.getY() : 0.0d;
                OrganizationLayout.drawTitleText(G2, (float) (getX() * zoom + tx),
                        (float) (getY() * visualZoom + ty), (float) (getWidth() * zoom),
                        (float) (getHeight() * visualZoom), this);
            }
        }

        if (getApplicationType() != 2) {
            if (obj != null
                    && obj.getContentType() == 7) {
                // Outside application type 2, text smaller than 1 unit in either direction is not
                // painted.
                if (getWidth() < 1f || getHeight() < 1f) {
                    return;
                }
            }
        }

        boolean hasTextRotate = true;
        // While an unlinked text or type 15 object is being edited on screen, application type 1
        // goes on without text rotation. Other types stop here unless paste-link building is on.
        if (!isLinkBox && obj != null
                && (obj.getContentType() == 7 || obj
                .getContentType() == 15)
                && editing && !PGRenderUtils.isNoRedrawing() && !isPreview) {
            if (getApplicationType() == 1) {
                hasTextRotate = false;
            } else if (!PasteLinkFlags.getBuilding()) {
                return;
            }
        }

        // The offset is in zoomed units, and paint receives unzoomed coordinates. For example, an
        // offset of 50 at zoom 2 gives 25.
        double off_x = offset != null ? offset.getX() / zoom : 0;
        double off_y = offset != null ? offset.getY() / visualZoom : 0;

        GeomShape shape = (ShapeHelper.hasCustomTextBounds(this)) ?
                ShapeHandleUtil.getTextBounds(this, 1d, 1d, null) : getShapeByPointer().getTextSize();
        boolean isText = obj.getContentType() == 7;
        boolean textRotate = isText && TextAttrUtil.isTextRotateWithShape(
                shareLib, getTextAttRow(), getTextAttLib());
        // Text follows its rotate-with-shape attribute; other content rotates only while not being
        // edited.
        textRotate = isText ? textRotate : !editing;
        textRotate = (hasTextRotate) && textRotate;
        float angle = getTotalAngle();
        int flip = getFlip();
        int textFlip = 0;
        if (textRotate && obj.getContentType() == 7) {
            textFlip = TextAttrUtil.getTextFlip(getShareAttLib(),
                    getTextAttRow(), getTextAttLib());
        }
        if ((isText && angle != 0) || (!isText && editing)) {
            if (textRotate) {
                Point p = getFinalCenterPoint(1d, 1d, null);
                AffineTransform at = ShapeHelper.createTransform();
                double theta = angle * Math.PI / 180;
                // Rotating the box about the shape centre and then back about its own rotated
                // centre leaves its size and orientation unchanged and only moves its centre to
                // where the rotation carries it; the angle itself is still passed to paint.
                at.setToRotation(theta, p.getX(), p.getY());
                Shape gpath = at.createTransformedShape(shape);
                RectBounds bds = gpath.getBounds2D();
                at.setToRotation(-theta, bds.getCenterX(), bds.getCenterY());
                gpath = at.createTransformedShape(gpath);

                shape = gpath.getBounds2D();
            } else {
                // Edited non-text is centred on the shape's final centre. The angle is dropped so
                // the content is drawn upright.
                if (!isText) {
                    Point p = getFinalCenterPoint(1d, 1d, null);
                    shape.setFrame(shape.getX() + p.getX()
                            - shape.getCenterX(), shape.getY() + p.getY()
                            - shape.getCenterY(), shape.getWidth(), shape
                            .getHeight());
                }
                angle = 0f;
            }
        } else {
            boolean noText = !isText || !textRotate;
            // Because noText is always true for non-text, this recentres non-text whenever the
            // angle is non-zero or textRotate is set.
            if (((angle != 0 || (textRotate && noText))) && !isText) {
                // The centre cache is turned off before getFinalCenterPoint, so a chart being
                // dragged is centred from its current position.
                if (isDragging && getDataByPointer() instanceof ApplicationChart) {
                    // 拖动图表对象时关闭中心点缓存
                    getShapeByPointer().setCacheCenter(false);
                }
                Point p = getFinalCenterPoint(1d, 1d, null);
                shape.setFrame(shape.getX() + p.getX()
                        - shape.getCenterX(), shape.getY() + p.getY()
                        - shape.getCenterY(), shape.getWidth(), shape
                        .getHeight());
            }
        }

        // Text flips 1 to 3 move the box centre by 90, 180 or 270 degrees about the shape centre.
        // A flipped shape moves it another 180 degrees, and that extra 180 is added to the angle
        // further down.
        if (textFlip >= 1 && textFlip <= 3) {
            Point p = getFinalCenterPoint(1d, 1d, null);
            AffineTransform at = ShapeHelper.createTransform();
            double theta = 0;
            if (textFlip == 1) {
                theta = Math.PI / 2;
            } else if (textFlip == 2) {
                theta = Math.PI;
            } else if (textFlip == 3) {
                theta = Math.PI * 3 / 2;
            }
            if (flip >= 1) {
                theta += Math.PI;
            }
            at.setToRotation(theta, p.getX(), p.getY());
            double[] pt = new double[]{shape.getCenterX(), shape.getCenterY()};
            at.transform(pt, 0, pt, 0, 1);
            double width = shape.getWidth();
            double height = shape.getHeight();
            // Only the centre moves; width and height are kept, even for a 90 degree turn.
            shape.setFrame(pt[0] - width / 2, pt[1] - height / 2, width, height);
            if (textFlip == 1) {
                angle += 90f;
            } else if (textFlip == 2) {
                angle += 180f;
            } else if (textFlip == 3) {
                angle += 270f;
            }
        }

        //根据翻转添加颠倒的角度
        if (isText && textRotate && flip >= 1) {
            angle += 180f;
        }
        // This keeps a positive angle below 360. For example, 300 + 90 + 180 = 570 becomes 210. A
        // negative angle stays negative.
        angle %= 360;
        Graphics G = (Graphics) G2;
        // The hints are saved here so the antialiasing changes below can be restored after
        // painting.
        RenderingHints hints = G.getRenderingHints();

        if (obj instanceof IsfDataObject) {
            G.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            obj.paint(G2,
                    (float) (shape.getX() + off_x), (float) (shape.getY() + off_y),
                    (float) shape.getWidth(), (float) shape.getHeight(),
                    angle, flip, (float) zoom, (float) visualZoom,
                    isPrinting, getApplicationType() == 2 &&
                            isPreview ? penFlag | 4 | (isOutline ? 3 : 0) :
                            (isReverseColor ? penFlag + 100 : penFlag), calculateLayout);
            G.setRenderingHints(hints);
        } else {
            // Antialiasing is turned off only on screen. The saved hints are likewise restored
            // only when not printing.
            if (!isPrinting) {
                G.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }

            if (obj instanceof ChartObject) {
                ((ChartObject) obj).setSolidObject(this);
            }

            Point newOff = (offset == null) ? null :
                    new Point.Double(offset.getX(), offset.getY());

            // 计算排版时按分辨率缩放文字的绘制
            float textScale = 1.0F;
            boolean scalText = calculateLayout &&
                    Theme.arrowSign != 1 &&
                    ShapeFunctions.hasTextOrContent(this) &&
                    !OFDGraphicsUtil.isOfdFont(G);
            if (scalText) {
                // Layout runs at the text resolution, so zoom is scaled down and the graphics
                // scaled up by the inverse. For example, a resolution of 96 gives a textScale of
                // 0.75 and a graphics scale of about 1.333, and their product leaves the drawn
                // size at the original zoom.
                textScale = 72.0F / TextControl.resolution[0];
                G.scale(1.0F / textScale, 1.0F / textScale);
                zoom *= textScale;
                visualZoom *= textScale;
                if (newOff != null) {
                    newOff.setLocation(newOff.getX() * textScale, newOff.getY() * textScale);
                }
            }

            obj.paint(G2, (float) (shape.getX() + off_x), (float) (shape.getY() + off_y),
                    (float) shape.getWidth(), (float) shape.getHeight(),
                    angle, flip, (float) zoom, (float) visualZoom, isPrinting,
                    getApplicationType() == 2 &&
                            isPreview ? penFlag | 4 | (isOutline ? 3 : 0) :
                            (isReverseColor ? penFlag + 100 : penFlag), calculateLayout);

            // This undoes the 1/textScale scale applied above. It must stay after paint, or every
            // later drawing on G keeps the enlarged scale.
            if (scalText) {
                G.scale(textScale, textScale);
            }
            if (!isPrinting && hints != null) {
                G.setRenderingHints(hints);
            }

        }
    }

    /**
     * Moves every shared attribute index from the source sheet's library to the target's. It then
     * moves the shape cell object in column 26 and the data cell object in column 48 whenever its
     * pointer is not -1, and switches this object to the target sheet last.
     */
    @Override
    public void prepareMove(DoorsSheet sourceSheet, int oldRow, DoorsSheet targetSheet, int newRow, int type, int flag) {
        SharedAttrLib sourceLib = sourceSheet.getParent().getSharedAttrLib();
        SharedAttrLib targetLib = targetSheet.getParent().getSharedAttrLib();

        int temp = getAttrType();
        // Only a positive attribute type has an index to transfer.
        if (temp > 0) {
            temp = SharedAttrLib.transferAttr(sourceLib, targetLib, temp,
                    getSharedAttrIndex());
            setSharedAttrIndex(sourceLib, targetLib, temp, type, flag);
        }
        others = AttrUtil.moveOthers(others,
                getOtherSheet(sourceSheet), targetSheet, type, flag);

        temp = getFillAttRow();
        temp = SharedAttrLib.transferAttr(sourceLib, targetLib, temp, sharedAttr_fill);
        setFillAttrIndex(sourceLib, targetLib, temp, type, flag);

        temp = getLineAttRow();
        temp = SharedAttrLib.transferAttr(sourceLib, targetLib, temp, sharedAttr_line);
        setLineAttrIndex(sourceLib, targetLib, temp, type, flag);

        temp = getFillAttRow();
        temp = SharedAttrLib.transferAttr(sourceLib, targetLib, temp, sharedAttr_lineOther);
        setLineOtherAttrIndex(sourceLib, targetLib, temp, type, flag);

        temp = getShadowAttRow();
        temp = SharedAttrLib.transferAttr(sourceLib, targetLib, temp, sharedAttr_shadow);
        setShadowAttrIndex(sourceLib, targetLib, temp, type, flag);

        temp = getThreeDAttRow();
        temp = SharedAttrLib.transferAttr(sourceLib, targetLib, temp, sharedAttr_threeD);
        setThreeDAttrIndex(sourceLib, targetLib, temp, type, flag);

        temp = getTextAttRow();
        temp = SharedAttrLib.transferAttr(sourceLib, targetLib, temp, sharedAttr_text);
        setTextAttrIndex(sourceLib, targetLib, temp, type, flag);

        temp = getReflectAttRow();
        temp = SharedAttrLib.transferAttr(sourceLib, targetLib, temp, sharedAttr_reflection);
        setReflectAttrIndex(sourceLib, targetLib, temp, type, flag);

        temp = getShineAttRow();
        temp = SharedAttrLib.transferAttr(sourceLib, targetLib, temp, sharedAttr_shine);
        setShineAttrIndex(sourceLib, targetLib, temp, type, flag);
        if (getShapePointer() != -1) {
            temp = AttrUtil.moveCellObject(sourceSheet, 26, getShapePointer(),
                    targetSheet, 26, -1, type, flag);
            setShapePointer(temp);
        }

        if (getDataPointer() != -1) {
            temp = AttrUtil.moveCellObject(sourceSheet, 48, getDataPointer(),
                    targetSheet, 48, -1, type, flag);
            setDataPointer(temp);
        }
        setCellObjectSheet(targetSheet);
    }

    /**
     * Works on a clone, and only the ends of each connector that point at this object are
     * detached. The emptied clone is then stored, so the connector list ends up empty.
     */
    @Override
    public void removeAllConnector() {
        Vector<ShapeObject> v = getConnectorsByPointer();
        Vector<ShapeObject> v1 = null;
        if (v != null && v instanceof Vector<?>) {
            v1 = (Vector<ShapeObject>) v.clone();
        }
        if (v1 != null) {
            for (int i = v1.size() - 1; i >= 0; i--) {
                ShapeObject so = v1.get(i);
                // Every entry's shape must be a Connector, or this cast throws.
                AbsConnector connector = (Connector) so.getShapeByPointer();
                if (connector.getStartAim() == this) {
                    connector.setStartAim(so, null);
                }
                if (connector.getEndAim() == this) {
                    connector.setEndAim(so, null);
                }
            }
            v1.removeAllElements();
            setConnectorsByPointer(v1);
            CompositeObject group = CanvasUtil.getGroupOf(this);
            if (group != null) {
                group.setConnectorChange();
            }
        }
    }

    /**
     * The path is a cell object column in column 49, and its parent link is cleared. Returns the
     * position of the removed entry, or -1 when there is no path list.
     */
    @Override
    public int removeAnimationPath(int path) {
        showBoundsChanged = true;
        int index = -1;
        int[] passby = getAnimationPathByPointer();
        if (passby != null) {
            ShapeObject obj = (ShapeObject) cellObjectSheet.getCellObject(49, path);
            if (obj != null) {
                obj.setParentObject(null);
            }
            int length = passby.length;
            if (length == 1) {
                setAnimationPathByPointer(null);
                index = 0;
            } else {
                int[] temp = new int[length - 1];
                int pos = 0;
                for (int i = 0; i < length; i++) {
                    if (path != passby[i]) {
                        temp[pos++] = passby[i];
                    } else {
                        index = i;
                    }
                }
                setAnimationPathByPointer(temp);
            }
        }
        return index;
    }

    /**
     * Entries are matched by the column number of the given path.
     */
    @Override
    public int removeAnimationPath(ShapeObject path) {
        showBoundsChanged = true;
        int index = -1;
        int[] passby = getAnimationPathByPointer();
        if (passby != null) {
            path.setParentObject(null);
            int length = passby.length;
            if (length == 1) {
                setAnimationPathByPointer(null);
                index = 0;
            } else {
                int[] temp = new int[length - 1];
                int pos = 0;
                int row = path.getColumnNumber();
                for (int i = 0; i < length; i++) {
                    if (row != passby[i]) {
                        temp[pos++] = passby[i];
                    } else {
                        index = i;
                    }
                }
                setAnimationPathByPointer(temp);
            }
        }
        return index;
    }

    /**
     * The copy is changed and stored, so the vector read earlier is never modified. Returns false
     * when there is no list or the connector is not in it.
     */
    @Override
    public boolean removeConnector(ShapeObject connector) {
        Vector<ShapeObject> v = getConnectorsByPointer();
        if (v != null && v instanceof Vector<?>) {
            v = (Vector<ShapeObject>) v.clone();
            boolean rst = v.remove(connector);
            setConnectorsByPointer(v);
            CompositeObject group = CanvasUtil.getGroupOf(this);
            if (group != null) {
                group.setConnectorChange();
            }
            return rst;
        }
        return false;
    }

    /**
     * Pops the last regroup ID. For example, [3, 7] becomes [3] and returns 7. A single entry is
     * cleared and -1 is returned, as it is for no list.
     */
    @Override
    public int removeLastGroup() {
        int[] old = getRegroupIDByPointer();
        int group = -1;

        if (old != null) {
            int length = old.length;

            if (length == 1) {
                old = null;
            } else {
                group = old[length - 1];
                int[] temp = new int[length - 1];
                System.arraycopy(old, 0, temp, 0, length - 1);
                old = temp;
            }
        }

        setRegroupIDByPointer(old);
        return group;
    }

    /**
     * A null shape is ignored. Without a valid pointer a new column 26 cell object is created and
     * its column kept in shapeColumn; otherwise the existing one is replaced.
     */
    @Override
    public void replaceShape(BaseShape shape) {
        if (shape == null) {
            return;
        }
        int shapePointer = getShapePointer();
        if (!AttrUtil.isValidPointer(shapePointer)) {
            shapeColumn = cellObjectSheet.setCellObject(26, shape);
        } else {
            cellObjectSheet.modifyCellObject(26, shapePointer, shape);
        }

        shapeType = shape.getType();
    }

    /**
     * 根据形状的高和宽重新设置数据区内容的高和宽
     */
    @Override
    public void resetContentSize() {
        resetContentSize(MainApp.getInstance().getActiveMediator());
    }

    /**
     * Skipped while the FC read flag is set, unless painting. Every exception is swallowed, so a
     * failed resize leaves the content unchanged.
     */
    @Override
    public void resetContentSize(EditorController panelCont) {
        if (!inPainting && isFCReadFlag()) {
            return;
        }
        try {
            if (changeContent) {
                ShapeEditor obj = getDataByPointer();
                if (obj != null && obj.getContentType() == 7) {
                    TextObjectEditor tObj = (TextObjectEditor) obj;
                    try {
                        GeomShape shp = getDefaultTextSize();
                        // Text sizes are multiplied by the view scale, or by 1 when there is no
                        // controller or view.
                        double scale = panelCont != null && panelCont.getView() != null ? panelCont.getView().getViewScale() : 1d;
                        if (this.isPGFreeTable()) {
                            resizeFTinPG(tObj, shp);//放映自由表时的特殊处理
                        }
                        // Resizing without layout is needed here because dolayoutForFC runs right
                        // after on the first paint.
                        if (firstPaint && fcNeedBool && (!MainApp.getInstance().getPalySymbol()
                                || !isPGFreeTable() || !(tObj instanceof TextObject)
                                || ((TextObject) tObj).getViewForPG() != null)) {
                            tObj.resetSizeNoLayout(-1, -1, (float) (shp.getWidth() * scale), (float) (shp.getHeight() * scale), scale);
                        } else {
                            tObj.resetSize(-1, -1, (float) (shp.getWidth() * scale), (float) (shp.getHeight() * scale), scale);
                        }
                    } catch (Exception exce) {
                    }
                    // A mode of 0 after a first paint or a pending recalculation, otherwise -1.
                    int hasResized = -1;//根据hasResized来重新缓存文字框
                    if (firstPaint) {
                        if (fcNeedBool) {
                            tObj.dolayoutForFC(true);
                            fcNeedBool = false;
                        } else {
                            tObj.dolayout();
                        }
                        hasResized = 0;
                    }
                    if (fcNeedBool && isRecalcText) {
                        fcNeedBool = false;
                        hasResized = 0;
                    }
                    isRecalcText = false;
                    ShapeHandleUtil.recalcTextBoxesWithMode(this, panelCont != null ? panelCont.getView() : null, hasResized);//重算文字框
                } else if (obj != null) {
                    // Sizes are rounded, so a width of 10.5 becomes 11.
                    obj.resetSize(Math.round(getWidth()), Math.round(getHeight()));
                    if (obj.isEditing() && (
                            obj.getContentType() == 31 ||
                                    obj.getContentType() == 32)) {
                        panelCont.stopAll();
                    }
                }
            }
            isRecalcText = false;
        } catch (Exception e) {
        }
    }

    /**
     * Unlike resetContentSize, this also skips while painting. Text boxes are recalculated only
     * when a full resize ran, and the mode is kept in bakRState.
     */
    @Override
    public void resetContentSizeNoLayout(EditorController panelCont) {
        if (isFCReadFlag()) {
            return;
        }
        try {
            if (changeContent) {
                ShapeEditor obj = getDataByPointer();
                if (obj != null && obj.getContentType() == 7) {
                    TextObjectEditor tObj = (TextObjectEditor) obj;
                    boolean hasResized = false;
                    try {
                        GeomShape shp = getDefaultTextSize();
                        double scale = panelCont != null && panelCont.getView() != null ? panelCont.getView().getViewScale() : 1d;
                        if (this.isPGFreeTable()) {
                            resizeFTinPG(tObj, shp);//放映自由表时的特殊处理
                        }
                        if (firstPaint && fcNeedBool) {
                            tObj.resetSizeNoLayout(-1, -1, (float) (shp.getWidth() * scale), (float) (shp.getHeight() * scale), scale);
                        } else {
                            hasResized = true;
                            tObj.resetSize(-1, -1, (float) (shp.getWidth() * scale), (float) (shp.getHeight() * scale), scale);
                        }
                    } catch (Exception exce) {
                    }
                    int hasResized_ = -1;//根据hasResized_来重新缓存文字框
                    if (firstPaint) {
                        if (fcNeedBool) {
                            tObj.dolayoutForFC(false);
                            fcNeedBool = false;
                        } else {
                            tObj.dolayout(false);
                        }
                        hasResized_ = 0;
                    }
                    if (fcNeedBool && isRecalcText) {
                        fcNeedBool = false;
                        hasResized_ = 0;
                    }
                    isRecalcText = false;
                    if (hasResized) {
                        ShapeHandleUtil.recalcTextBoxesWithMode(this, panelCont != null ? panelCont.getView() : null, hasResized_);//重算文字框
                    }
                    bakRState = hasResized_;
                } else if (obj != null) {
                    obj.resetSize(Math.round(getWidth()), Math.round(getHeight()));
                }
            }
            isRecalcText = false;
        } catch (Exception e) {
        }
    }

    /**
     * scale holds height divided by width, or 0 for a zero width. Bit 1 of direction marks a
     * negative width and bit 2 a negative height. For example, a width of -200 and a height of 100
     * give a scale of -0.5 and a direction of 1.
     */
    @Override
    public void resetLockParam() {
        scale = 1d;
        direction = 0;
        RectBounds bds = getRectBounds();
        if (bds.getWidth() != 0) {
            scale = bds.getHeight() / bds.getWidth();
        } else {
            scale = 0;
        }
        if (bds.getWidth() < 0) {   // 左右方向反转
            direction += 1;
        }
        if (bds.getHeight() < 0) {
            direction += 2;  // 上下方向反转
        }
    }

    // 将objectID设置为未设置状态-1
    @Override
    public void resetObjectID() {
        hasSetID = false;
        objectID = -1;
    }

    @Override
    public void resetRecaltSate() {
        recalcState = 0;
    }

    public void resetValue() {
        mCommentContent = "";
        mNewComment = false;
        mEdit = false;
    }
}
