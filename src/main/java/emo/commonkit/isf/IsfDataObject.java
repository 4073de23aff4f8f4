/*
 * Wraps handwritten ink as a drawable document object. EncodeInput holds the parsed strokes, the
 * raw ink bytes are kept for storage, and InkInfo carries color, width and alpha. setSolidObject
 * attaches the host SolidObject, stores the ink bytes in its cell object sheet, and fills InkInfo
 * from the parsed data if none was given; it has to run before adjustPoints or setInkData, which
 * both use the host. paint draws the strokes onto an Android canvas under the host's offset, scale
 * and rotation, and dispose releases the parsed data.
 */
package emo.commonkit.isf;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.commonkit.font.GraphicsContext;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.graphics.objects.SolidObject;

import java.util.List;

/**
 * 手写 SolidObject
 *
 */
public class IsfDataObject extends AbstractDoorsObject implements ShapeEditor {
    private transient ShapeObject object;

    private transient EncodeInput target;
    private transient byte[] isfData;

    private transient InkInfo info;

    /**
     * Points handed in by setNeedAdjustPoints, used once by adjustPoints and then cleared.
     */
    private transient float[] points;

    /**
     * Scales the single stroke's points so the largest x and y land on the host box's right and
     * bottom edges; with a box of 100 by 50 and maxima of 200 and 25, x is halved and y doubled.
     * The box must exceed 1 on both sides, and there must be exactly one stroke.
     */
    public void adjustPoints() {
        SolidObject solidObject = (SolidObject) getSolidObject();

        float width = solidObject.getWidth();
        float height = solidObject.getHeight();
        if (width <= 1 || height <= 1) {
            return;
        }
        if (target == null) {
            return;
        }
        List<Stroke> list = target.strokes;
        if (list == null || list.size() != 1) {
            return;
        }
        Stroke stroke = list.get(0);
        if (stroke == null) {
            return;
        }

        // Without given points, the ink info's points are used only when the stroke is over five
        // times the box in width or height.
        boolean hasAdjusted = points != null && points.length > 0;
        //当框为1和1的时候，支持手画一下自动调整框大小
        if (!hasAdjusted) {
            if (stroke.getBounds().width * 1.0f / width > 5 || stroke.getBounds().height * 1.0f / height > 5) {
                points = target.getInkInfo().getPoints();
            }
        }

        int count = (points != null) ? points.length / 2 : 0;
        if (count == 0) {
            return;
        }
        float maxX = 0, maxY = 0;
        for (int i = 0; i < count; i++) {
            if (maxX < points[i * 2]) {
                maxX = points[i * 2];
            }
            if (maxY < points[i * 2 + 1]) {
                maxY = points[i * 2 + 1];
            }
        }
        // A zero maximum leaves that axis unscaled instead of dividing by zero.
        float scaleX = maxX > 0 ? width / maxX : 1;
        float scaleY = maxY > 0 ? height / maxY : 1;
        for (int i = 0; i < count; i++) {
            // Scales the array in place, and that array may be the InkInfo's own.
            points[i * 2] *= scaleX;
            points[i * 2 + 1] *= scaleY;
        }
        stroke.setPointsFromFloats(points);
        target.updateStroke(stroke, false);
        // Cleared so a later call does not scale the same points again.
        points = null;
    }

    public IsfDataObject(EncodeInput target, byte[] data) {
        this.target = target;
        // A null data takes the bytes already held by the target.
        this.isfData = data == null ? target.getData() : data;
    }

    public IsfDataObject(byte[] data, InkInfo info) {
        this.isfData = data;
        // Parses the bytes through a buffer that wraps the same array.
        this.target = EncodeInput.parse(new GrowableBuffer(data), false);
        this.info = info;
        target.init(null);
    }

    public void applyFormat(int i) {

    }

    @Override
    public void beginEdit(ViewGroup viewGroup, float v, float v1, float v2, float v3, double v4, float v5) {

    }

    @Override
    public boolean canEdit() {
        return false;
    }

    public void clearContent() {

    }

    public void dispatchEvent(MotionEvent motionEvent, View view, float v, float v1, float v2, float v3, double v4, float v5, float v6) {

    }

    @Override
    public void dispose() {
        if (target != null) {
            target.release();
            target = null;
        }
        if (info != null){
            info.clear();
            info = null;
        }
        object = null;
        isfData = null;
    }

    @Override
    public void fireAttrChange(int i) {

    }

    @Override
    public int getClickMode() {
        return 0;
    }

    @Override
    public int getContentType() {
        return 1001;
    }

    @Override
    public int getDoorsObjectType() {
        return 5701632;
    }

    @Override
    public View getEditor() {
        return null;
    }

    @Override
    public com.android.java.awt.geom.Point2D getEditorOffset() {
        return null;
    }

    public com.android.java.awt.Image getImage() {
        return null;
    }

    public InkInfo getInfo() {
        return info;
    }

    public int getInkColor() {
        // Info is null until the byte-array constructor, setDataInfo or setSolidObject sets it,
        // and these getters need it.
        return info.getColor();
    }

    public byte[] getInkData() {
        return isfData;
    }

    public float getInkWidth() {
        return info.getWidth();
    }

    @Override
    public int getInternalType() {
        return 5701632;
    }

    public float[] getPoints() {
        return info.getPoints();
    }

    @Override
    public Object getSolidObject() {
        return object;
    }

    public EncodeInput getTarget() {
        return this.target;
    }

    public int getTransValue() {
        return info.getAlpha();
    }

    public byte[] getTypes() {
        return info.getInkData();
    }

    @Override
    public boolean hasContent() {
        // Content needs both parsed strokes and raw bytes.
        return this.target != null && isfData != null;
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    public boolean isHide(){
        return target != null && target.getHolder() != null
                && target.getHolder().isHidden();
    }

    /**
     * Draws nothing if the holder is hidden, or if the graphics is neither a GraphicsContext nor
     * a com.android.java.awt.GraphicsContext.
     */
    @Override
    public void paint(com.android.java.awt.Graphics graphics, float x, float y, float width, float height, float angle, int i, float scaleX, float scaleY, boolean b, int colorMode, boolean printing) {
        if (isHide()){
            return;
        }
        Canvas canvas = null;
        if (graphics instanceof GraphicsContext) {
            canvas = ((GraphicsContext) graphics).getCanvas();
        } else if (graphics instanceof com.android.java.awt.GraphicsContext) {
            canvas = ((com.android.java.awt.GraphicsContext) graphics).getCanvas();
        }
        if (canvas != null) {
            // Saved and restored so the transforms do not carry over into later drawing.
            canvas.save();
            // The offset is multiplied by the scale because the translate comes before
            // canvas.scale. Example: x=10 and scaleX=2 give a shift of 20 pixels.
            canvas.translate(x * scaleX, y * scaleY);
            canvas.scale(scaleX, scaleY);
            // Rotates about the centre of the width by height box, in the scaled units.
            canvas.rotate(angle, width / 2f, height / 2f);
            // The paint depends on whether the ink is a highlighter.
            target.drawTo(canvas, InkPathBuilder.getPaintFor(target.isHighlighter()));
            canvas.restore();
        }
    }

    @Override
    public void resetSize(float v, float v1) {

    }

    @Override
    public void resetSize(float v, float v1, float v2, float v3, double v4) {

    }

    public void setDataInfo(InkInfo info) {
        this.info = info;
    }

    public void setInkColor(int color) {
        info.setColor(color);
    }

    public void setInkData(byte[] data) {
        // The slot number of the stored bytes lives in the others attributes under key 32656;
        // MAX_VALUE means none is stored yet.
        int slot = Integer.MAX_VALUE;
        if(target!=null){
            slot = AttrUtil.getInt(others, 32656);
        }
        if(target!=null){
            // An existing slot is overwritten; otherwise a new one is created and its number
            // recorded so later calls reuse it.
            if(slot!=Integer.MAX_VALUE){
                object.getCellObjectSheet().modifyCellObject(94,slot,data);
            }else {
                slot = object.getCellObjectSheet().setCellObject(94,data);
                others = AttrUtil.setInt(others, 32656, slot, false);
            }
        }else {
            if(slot!=Integer.MAX_VALUE){
                object.getCellObjectSheet().modifyCellObject(94,slot,null);
            }
        }
    }

    public void setInkWidth(float inkWidth) {
        info.setWidth(inkWidth);
    }

    public void setNeedAdjustPoints(float[] points) {
        this.points = points;
    }

    @Override
    public void setSolidObject(Object o) {
        object = (SolidObject) o;
        // Runs after object is set, since setInkData writes into the host's cell object sheet.
        setInkData(isfData);
        if (info == null) {
            // Takes the InkInfo the parsed data provides when none was given.
            info = this.target.getInkInfo();
        }

        if (target.getHolder() != null) {
            target.getHolder().attachObject(o);
        }
    }

    public void setTransValue(int transValue) {
        info.setAlpha(transValue);
    }

    @Override
    public void stopEdit(ViewGroup viewGroup) {

    }


}
