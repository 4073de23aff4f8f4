package emo.graphics.objects;

import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import doc.model.api.Element2;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.PaintSource;
import com.android.java.awt.Stroke;
import com.android.java.awt.geom.GeomShape;
import com.android.java.awt.geom.Point2D;
import emo.commonkit.FillPaintKit;
import emo.commonkit.SheetUtils;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.media.PGMedia;
import emo.commonobj.Picture;
import emo.commonpg.PGRenderUtils;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.file.ole.OleObject;
import emo.graphics.ShapeFactory;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.PathUtil;
import emo.graphics.function.ShapeDrawer;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.line.Line;
import emo.main.MainApp;
import emo.pg.animatic.AnimaticTransformer;
import emo.simpletext.model.ElementUtil;
import emo.wp.control.TextObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class SolidObject extends AbstractDoorsObject implements CellAttributeSet, Enumeration, ShapeObject, AttributedObject, Serializable {

    transient double[] relativePos;
    transient boolean isOpen, isSave;

    private transient ArrayList<Integer> SmartArtAnimGroupTypeList;

    public transient Point2D locationPoint;

    private transient int recalcState;
    public transient boolean needLayoutForTB;
    public transient boolean fcNeedBool;

    protected transient boolean firstPaint;

    protected float posX;

    protected float y;

    protected float width;

    protected float height;

    protected int shapeType;

    protected transient SharedAttrLib shareLib;

    protected transient DoorsSheet cellObjectSheet;

    protected transient Color tempFillColor;

    protected transient GeomShape textBounds;

    protected transient boolean isFirst;

    public transient int sharedAttr_threeD, sharedAttr_fill, sharedAttr_line,
            sharedAttr_shadow, sharedAttr_text, sharedAttr_lineOther, sharedAttr_reflection,
            sharedAttr_shine;

    /**
     * protect must save is set when object is currently painting.
     **/
    private transient boolean inPainting;

    private transient boolean recalPath;

    protected transient AnimaticTransformer objPaintProxy;

    protected byte appType;

    private transient boolean isReverseColor;

    private transient boolean isOutline;

    private boolean isAutoFitForTuWen;

    private transient boolean isMasterHolder;

    /**
     * paintPart 0 paints no effects, fill or outline; paintPart 1 paints no content.
     */
    public void _paint(Graphics g, double sx, double sy, Point2D transform, boolean isFixedSize, boolean paintContent, int paintPart, int paintMode, boolean isLastObject, boolean isPath) {
        // Paint order is effects, fill, content (except text editors), outline, then text-editor
        // content, so that text ends up above the outline.
        ShapeEditor edt;

        // Objects of type 1001 are skipped in image files and when ink is hidden; in sign view or
        // play mode only the last object of this type is painted.
        if (getObjectType() == 1001 && ((!isLastObject && (MainApp.getInstance().isSignView() || MainApp.getInstance().isPlay())) || MainApp.getInstance().isImageFile() || MainApp.getInstance().getHideInkFlag())) {
            return;
        }
        // Any nonzero hide value suppresses painting, not just 1.
        if (getHide() != 0) {
            return;
        }

        // The proxy may replace the graphics for this paint. A null result means this object is
        // not painted at all. Pictures that can play bypass the proxy.
        if (objPaintProxy != null) {
            edt = getDataByPointer();

            boolean create = true;
            if (edt instanceof Picture) {
                if (((Picture) edt).canPlay()) {
                    create = false;
                }
            }
            if (create) {
                g = objPaintProxy.transformGraphics(this, g, paintPart, sx, sy, transform);
                if (g == null) {
                    return;
                }
            }
        }
        // Runs once: the flag is cleared after the first pass over a TextObject. For a picture 100
        // wide at sx 2 in a 500-wide clip, nWidth is 200 and xpos is 150. Bounds get the unscaled
        // picture width.
        if (isAutoFitForTuWen) {
            edt = getDataByPointer();
            if (edt instanceof TextObject) {
                TextObject textObj = (TextObject) edt;
                Document2 doc = textObj.beginEditDoc();
                Element2 paraElement = doc.getLeaf(textObj.getRange().getStartOffset(doc));
                int index = doc.getAttributeStyleManager().getAutoshape(paraElement.getAttributes());

                if (index >= 0) {
                    // Table 49 is the same one addAnimationPath registers shapes in.
                    SolidObject so = (SolidObject) ElementUtil.getObject(doc.getAuxSheet(), 49, index);
                    edt = so.getDataByPointer();
                    if (edt instanceof Picture) {
                        Picture picture = (Picture) edt;
                        int nWidth = (int) (picture.getWidth() * sx);
                        int clipWidth = ((GraphicsContext) g).getClipBounds().width;
                        int xpos = nWidth < clipWidth ? (clipWidth - nWidth) / 2 : 0;
                        setBounds(xpos, getY(), picture.getWidth(), getHeight());
                    }
                }
                isAutoFitForTuWen = false;

            }
        }
        // Only modes 2 and the secondary mode are forced to 1; other modes pass through unchanged.
        if (ShapeFunctions.forcesNormalPaint(this)) {
            if (paintMode == 2 || paintMode == SheetUtils.secondaryPaintMode) {
                paintMode = 1;
            }
        }

        try {
            // Set before any drawing so the flag covers the whole paint. The finally block always
            // clears both, even on an exception.
            inPainting = true;
            cellObjectSheet.setProtectMustSave(true);

            // text area need recalculate
            if (needLayoutForTB && (firstPaint || recalcState != 0)) {
                if (getDataByPointer() instanceof TextObjectEditor) {
                    if (!isTextBoundsAvlid()) {
                        if (!fcNeedBool) {
                            setRecalc(true);
                        }
                        TextObjectEditor doors = (TextObjectEditor) getDataByPointer();
                        if (doors != null && (doors.getTextString() != null && doors.getTextString().length() > 1
                                || (getApplicationType() == 2 && doors.getDefaultTextType() != 0xFFFFFFFF))) {
                            resetContentSize();
                        }
                        setRecalc(false);
                    } else if (wantResetContentSize()) {
                        // firstPaint is forced true only for the resize and then restored, so the
                        // later reset below still sees the real value.
                        boolean firstPt = firstPaint;
                        firstPaint = true;
                        resetContentSize();
                        recalcState = 0;
                        firstPaint = firstPt;
                    } else if (wantRecalTextSize()) {
                        ShapeEditor data = getDataByPointer();
                        if (data instanceof TextObjectEditor) {
                            if (data.hasContent()) {
                                ((TextObjectEditor) data).dolayout();
                            }
                            EditorController mediator = MainApp.getInstance().getActiveMediator();
                            if (mediator != null && mediator.getView() != null) {
                                mediator.getView().recalcTextBox(this, 0);
                            }
                        }
                        recalcState = 0;
                    } else if (wantDoLayout()) {
                        ((TextObjectEditor) getDataByPointer()).dolayout();
                        recalcState = 0;
                    }
                }
            }

            // These are cleared after the layout check and needLayoutForTB is re-armed, so the
            // next paint checks layout again.
            firstPaint = false;
            isFirst = false;
            needLayoutForTB = true;
            Graphics2D g2d = (Graphics2D) g;

            // Fill and outline change paint and stroke; both are put back after content is drawn.
            PaintSource oldPaint = g2d.getPaint();
            Stroke oldStroke = g2d.getStroke();

            // paintPart 0 skips effects, fill and outline.
            if (paintPart != 0) {
                if (PathUtil.hasShapeEffects(this)) {
                    try {
                        ShapeDrawer shapeDrawer = ShapeDrawer.getInstance();
                        shapeDrawer.drawEffects(g2d, this, sx, sy, transform, paintMode, false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (getDataByPointer() instanceof Picture) {
                    ((Picture) getDataByPointer()).setImageColor(null);
                }

                // Draw fill
                GeomShape.AttrFilter showBounds = getObjectShowBounds(1);
                ShapeEditor obj = getDataByPointer();
                // A picture gets the default fill only when it has a transparency colour.
                boolean canPaintDefaultFill = !(obj instanceof Picture) || (((Picture) obj).getTransparencyColor() != null);
                // A temporary fill colour always fills. Otherwise a fill needs a fill to exist and
                // either show bounds larger than 1 by 1 or no visible line-other fill. Outline
                // mode passes paint mode 0.
                if (tempFillColor != null) {
                    fillContainer(g, sx, sy, transform, isReverseColor, isOutline ? 0 : paintMode, false);
                } else if ((canPaintDefaultFill || FillPaintKit.isFilled(shareLib, getFillAttRow(), getFillAttLib()))
                        && (showBounds != null && showBounds.width > 1.0F && showBounds.height > 1.0F
                        || !FillPaintKit.isFilled(shareLib, getFillAttRow(), getLineOtherLib()))) {
                    fillContainer(g, sx, sy, transform, isReverseColor, isOutline ? 0 : paintMode, false);
                }
            }

            // draw content
            boolean containerContent = paintPart != 1 && ((getDataByPointer() instanceof Picture)
                    || hasContent()
                    || (!PGRenderUtils.isPlayMode() && (PGRenderUtils
                            .isTextPlaceholder(getPlaceHolderType())
                            || PGRenderUtils.isContentPlaceholder(
                                    getPlaceHolderType()))));
            boolean drawContentFinish = false;
            // Text editors are left for the pass after the outline. SmartArt node type 5 is always
            // drawn here.
            if (containerContent && !(getDataByPointer() instanceof TextObjectEditor) || getSmartArt_NodeType() == 5) {
                drawContentFinish = true;
                paintContent(g, sx, sy, transform, isFixedSize, paintContent, paintMode, false);
            }

            // Stays null without a transform. The widened ink pass below uses transform, while the
            // other passes use this copy.
            Point2D drawOrigin = null;
            if (!PathUtil.hidesOutline(this)) {
                if (paintPart != 0) {
                    if (transform != null) {
                        drawOrigin = new Point2D.Double(transform.getX(), transform.getY());
                    }

                    // a selected ink stroke is drawn with a wider line, then with a white effect line
                    int lid = FillPaintKit.getLineType(shareLib, getLineAttRow(), getPaintLineLib());
                    // A selected ink or ISF line whose line type is outside 100..117 is drawn
                    // twice. A width of 3 becomes 5 for the first pass. Shared and locked flags
                    // are cleared for the change, then restored together with the original lib
                    // index.
                    if (isSelected()
                            && getShapeByPointer() instanceof Line && (((Line) getShapeByPointer()).isInkMark() || ((Line) getShapeByPointer()).isIsf()) && (lid < 100 || lid > 117)) {
                        int oldLineAttLib = getLineAttLib();
                        boolean guess = shareLib
                                .isShared(getLineAttRow(), oldLineAttLib);
                        boolean correct = shareLib
                                .isLocked(getLineAttRow(), oldLineAttLib);
                        float oldWidth = BorderAttrHelper.getLineWidth(shareLib, getLineAttRow(), oldLineAttLib);
                        shareLib.setShared(getLineAttRow(), oldLineAttLib, false);
                        shareLib.setLocked(getLineAttRow(), oldLineAttLib, false);
                        int tmpLib = BorderAttrHelper.setLineWidth(shareLib, getLineAttRow(), oldLineAttLib, oldWidth + 2);
                        setLineAttLib(tmpLib);
                        drawContainer(g, sx, sy, transform, isReverseColor, paintContent, isOutline ? 0 : paintMode, null, false);
                        shareLib.setShared(getLineAttRow(), oldLineAttLib, guess);
                        shareLib.setLocked(getLineAttRow(), oldLineAttLib, correct);
                        setLineAttLib(oldLineAttLib);

                        int oldEffectLineAttLib = getLineOtherLib();
                        guess = shareLib
                                .isShared(getFillAttRow(), oldEffectLineAttLib);
                        correct = shareLib
                                .isLocked(getFillAttRow(), oldEffectLineAttLib);
                        shareLib.setShared(getFillAttRow(), oldEffectLineAttLib, false);
                        shareLib.setLocked(getFillAttRow(), oldEffectLineAttLib, false);
                        // The second pass recolours the effect line white. The shared state and
                        // the lib index are restored afterwards, and line info is reset.
                        tmpLib = getLineInfo()
                                .setColor(shareLib,
                                        getFillAttRow(), oldEffectLineAttLib,
                                        Color.WHITE);
                        setLineOtherLib(tmpLib);
                        drawContainer(g, sx, sy, drawOrigin, isReverseColor, paintContent, isOutline ? 0 : paintMode, null, false);
                        shareLib.setShared(getFillAttRow(), oldEffectLineAttLib, guess);
                        shareLib.setLocked(getFillAttRow(), oldEffectLineAttLib, correct);
                        setLineOtherLib(oldEffectLineAttLib);
                        getLineInfo().reset();
                    } else {
                        drawContainer(g, sx, sy, drawOrigin, isReverseColor, paintContent, isOutline ? 0 : paintMode, null, false);
                    }
                }
            }
            // Content not drawn before the outline, text editors included, is drawn here, above
            // it.
            if (containerContent == true && !drawContentFinish) {
                paintContent(g, sx, sy, transform, isFixedSize, paintContent, paintMode, false);

            }

            // 恢复上一些状态
            g2d.setPaint(oldPaint);
            g2d.setStroke(oldStroke);
            ShapeEditor obj = getDataByPointer();
            if (obj != null && obj instanceof OleObject && ((OleObject) obj).isEdited()) {
            } else {
                inPainting = false;
                cellObjectSheet.setProtectMustSave(false);
            }

        } finally {
            // Always clears both, whatever branch ran above.
            inPainting = false;
            cellObjectSheet.setProtectMustSave(false);
        }
    }

    /**
     * Adds the shape to the animation path of this object.
     *
     * @param shapeObj 图形
     */
    @Override
    public void addAnimationPath(ShapeObject shapeObj) {
        // -1 means not yet registered. The shape is stored in table 49 and its new column number
        // is written back.
        int objID = shapeObj.getColumnNumber();
        if (objID == -1) {
            objID = cellObjectSheet.setCellObject(49, shapeObj);
            shapeObj.setColumnNumber(objID);
        }

        int[] idarr = getAnimationPathByPointer();

        // Each call appends one id; duplicates are not checked. [4, 7] plus 9 gives [4, 7, 9].
        int[] dst;
        if (idarr == null) {
            dst = new int[1];
        } else {
            dst = new int[idarr.length + 1];
            System.arraycopy(idarr, 0, dst, 0, idarr.length);
        }
        shapeObj.setParentObject(this);
        dst[dst.length - 1] = objID;
        setAnimationPathByPointer(dst);
        setShowBoundsChanged(true);
    }

    /**
     * Adds a connector to this object, once.
     *
     * @param shapeObj 连接线对象
     */
    @Override
    public void addConnector(ShapeObject shapeObj) {

        // Only shape types accepted by ShapeAttributeUtils become connectors.
        if (!ShapeAttributeUtils.isShapeTypeOf(shapeObj.getShapeType())) {
            return;
        }

        Vector<ShapeObject> vec = getConnectorsByPointer();
        if (vec == null || !(vec instanceof Vector)) {
            vec = new Vector<ShapeObject>();
        } else {
            // The list is copied before adding, so a Vector handed out earlier is never changed
            // here.
            vec = (Vector<ShapeObject>) vec.clone();
        }

        // Identity check: adding the same object twice is ignored.
        for (int i = 0; i < vec.size(); i++) {
            if (vec.get(i) == shapeObj) {
                return;
            }
        }

        vec.add(shapeObj);
        setConnectorsByPointer(vec);

        // 提供group的支持
        CompositeObject group = CanvasUtil.getGroupOf(this);
        // The enclosing group, if any, is told its connectors changed.
        if (group != null) {
            group.setConnectorChange();
        }
    }

    /**
     * 增加一个重新分组的ID
     *
     * @param regID 重新分组的ID
     */
    @Override
    public void addRegroupID(int regID) {
        // Same append pattern as animation paths, with no duplicate check.
        int[] ids = getRegroupIDByPointer();
        int[] dst;

        if (ids == null) {
            dst = new int[1];
        } else {
            dst = new int[ids.length + 1];
            System.arraycopy(ids, 0, dst, 0, ids.length);
        }
        dst[dst.length - 1] = regID;
        setRegroupIDByPointer(dst);
    }

    public void addSmartAnimType(int animGroupType) {
        // Only 0..6 are kept; other values are dropped silently. The list is created on first use.
        if (animGroupType >= 0 && animGroupType <= 6) {
            if (SmartArtAnimGroupTypeList == null) {
                SmartArtAnimGroupTypeList = new ArrayList<Integer>();
            }
            SmartArtAnimGroupTypeList.add(animGroupType);
        }
    }

    @Override
    public void adjustAfterOpen(DoorsSheet doors, int noused, int anchorType) {
        int av;

        // Sheet and shared library must be set first; every later step reads them.
        cellObjectSheet = doors;

        shareLib = doors.getParent().getSharedAttrLib();

        av = getPlaceHolderType();
        // These placeholder types mark a master holder, which decides how a missing text attribute
        // is created.
        if (av == 1 || av == 2 || av == 3 || av == 10 || av == 5 || av == 4) {
            isMasterHolder = true;
        }

        sharedAttr_fill = getValue(19);
        sharedAttr_line = getValue(23);
        sharedAttr_threeD = getValue(20);
        sharedAttr_shadow = getValue(21);
        sharedAttr_lineOther = getValue(60);
        sharedAttr_text = getValue(14);
        sharedAttr_reflection = getValue(183);
        sharedAttr_shine = getValue(184);

        // Falls back to value 10 when value 14 is below 1.
        if (sharedAttr_text < 1) {
            sharedAttr_text = getValue(10);
        }

        // no valid text attribute yet: create one
        if (TextAttrUtil.getTextAttrValue(shareLib, getTextAttRow(), sharedAttr_text) < 0) {
            boolean bool = isMasterHolder;
            int val0 = 201326602;
            int val1 = bool ? val0 : 67108873;
            int txtLineRowNo = shareLib.createAttr(val1, -1, -32767, 8);

            if (isMasterHolder) {
                setTextAttLib(txtLineRowNo);
                shareLib.addAttrReference(bool ? val0 : 67108873,
                        txtLineRowNo, 1);
            } else {
                val1 = 268435474;
                txtLineRowNo = shareLib.createAttr(val1, -1, bool ? -32765 : -32766, txtLineRowNo);
                setTextAttLib(txtLineRowNo);
                shareLib.addAttrReference(val1, txtLineRowNo, 1);
            }
        }

        if (getObjectType() == 21) {
            int index = AttrUtil.getIntValue(others, 32695);
            if (AttrUtil.isValidIndex(index) && index != -1) {
                // The relative position is scaled by Units.scale and mirrored into locationPoint.
                // An invalid index clears relativePos.
                relativePos = (double[]) cellObjectSheet.getCellObject(46, index);
                if (relativePos != null) {
                    relativePos[0] *= Units.scale;
                    relativePos[1] *= Units.scale;
                    locationPoint = new Point2D.Double(
                            relativePos[0], relativePos[1]);
                }
            } else {
                relativePos = null;
            }
        }

        if (getObjectType() == 16) {
            setEsealColor((Color) getLineInfo().getColor(shareLib, getFillAttRow(),
                    getLineOtherLib(), null, false, null, 0, false, 3, false));
        }

        // Stored position and size are scaled by Units.scale. Cell scales are scaled only for app
        // type 0, and only where valid.
        posX *= Units.scale;
        y *= Units.scale;
        width *= Units.scale;
        height *= Units.scale;

        if (getApplicationType() == 0) {
            if (AttrUtil.isValidValue(getStartCellHorScale())) {
                setStartCellHorScale(getStartCellHorScale() * Units.scale);
            }
            if (AttrUtil.isValidValue(getStartCellVerScale())) {
                setStartCellVerScale(getStartCellVerScale() * Units.scale);
            }
            if (AttrUtil.isValidValue(getEndCellHorScale())) {
                setEndCellHorScale(getEndCellHorScale() * Units.scale);
            }
            if (AttrUtil.isValidValue(getEndCellVerScale())) {
                setEndCellVerScale(getEndCellVerScale() * Units.scale);
            }
        }
        // isOpen is true only while the position is synchronized and the shape data is
        // initialised.
        isOpen = true;
        // A missing shape gets shape type 1, so getShapeByPointer is non-null from here on.
        if (getShapeByPointer() == null) {
            setShapeByPointer(ShapeFactory.createShape(1));
        }

        firstPaint = true;
        // Existing surround points mean the path need not be recalculated.
        if (getSurroundPointsXByPointer() != null) {
            recalPath = false;
        }
        synchronizePos();
        getShapeByPointer().initData(this, shapeType);

        isOpen = false;

        // Text bounds are restored only for app type 2 with a valid text x, scaled like the
        // position.
        if (AttrUtil.isValidValue(getTextX()) && appType == 2) {
            if ((getDataByPointer() instanceof TextObjectEditor && TextAttrUtil.isTextAttrSet(getShareAttLib(), getTextAttRow(), getTextAttLib())) || !(getDataByPointer() instanceof TextObjectEditor)) {
                if (textBounds == null) {
                    textBounds = new GeomShape.AttrFilter();
                }

                float textX, textY, textWidth, textHeight;
                textX = getTextX() * Units.scale;
                textY = getTextY() * Units.scale;
                textWidth = getTextWidth() * Units.scale;
                textHeight = getTextHeight() * Units.scale;

                textBounds.setFrame(textX, textY, textWidth, textHeight);
            }
        }

        ShapeEditor temTxtObj = getDataByPointer();
        if (temTxtObj instanceof TextObjectEditor) {
        	((TextObjectEditor)temTxtObj).setSolidObject(this);
        }
        
        // A default media picture has its line hidden, its fill shown and a shadow set.
        if(temTxtObj instanceof PGMedia && ((PGMedia)temTxtObj).isDefaultPic()) {		
        	SharedAttrLib temAttrLib = getShareAttLib();
        	setLineOtherLib(FillPaintKit.setLineVisible(temAttrLib, getFillAttRow(), getLineOtherLib(), false));
        	setFillAttLib(FillPaintKit.setFillVisible(temAttrLib, getFillAttRow(), getFillAttLib(), true));
        	setShadowAttLib(CharAttrHelper.setShadowValue(temAttrLib, getShadowAttRow(), getShadowAttLib(), 13, -2, -2));
        }

        // The link column is kept only for link rows 79 and 80.
        if (getLinkRow() != 79 && getLinkRow() != 80) {
            setLinkCol(Integer.MAX_VALUE);
        }

        // Files saved before version 19 store hide 1 for app type 0; it is read as 2.
        if (doors.getParent().getMainSave().getVersion() < 19L && appType == 0 && getHide() == 1) {
            setHide(2);
        }

        /**
         * line width is calculated when open
         **/
        BaseShape shape = getShapeByPointer();
        // Line width comes from the line attribute and must be set before adjustPressure.
        if (shape instanceof Line) {
            float lineWidth = BorderAttrHelper.getLineWidth(getShareAttLib(), getLineAttRow(), this.getLineAttLib());
            Line line = ((Line) (shape));
            line.setLineWidth(lineWidth);
            line.adjustPressure();
        }
    }

    @Override
    public void adjustAfterSave(DoorsSheet doors, int noused, int anchorType) {
        // Same scaling as adjustAfterOpen, applied after saving; isSave is then cleared.
        posX *= Units.scale;
        y *= Units.scale;
        width *= Units.scale;
        height *= Units.scale;
        if (getApplicationType() == 0) {
            if (AttrUtil.isValidValue(getStartCellHorScale())) {
                setStartCellHorScale(getStartCellHorScale() * Units.scale);
            }
            if (AttrUtil.isValidValue(getStartCellVerScale())) {
                setStartCellVerScale(getStartCellVerScale() * Units.scale);
            }
            if (AttrUtil.isValidValue(getEndCellHorScale())) {
                setEndCellHorScale(getEndCellHorScale() * Units.scale);
            }
            if (AttrUtil.isValidValue(getEndCellVerScale())) {
                setEndCellVerScale(getEndCellVerScale() * Units.scale);
            }
        }

        isSave = false;
    }
}
