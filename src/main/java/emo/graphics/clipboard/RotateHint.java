/*
 * Builds one floating TextView hint over an editing view. The hint shows a shape's position, size,
 * rotation angle or the zoom percentage, and the class also stores the rotation guide geometry.
 * Each show method measures its label through measureText or measureAngleText, which create the
 * shared hintView on first use. It then keeps the box inside the scrolled viewport with layoutHint
 * or layoutHintWithOffset and adds the view to the container if it has no parent.
 * updateRotateGeometry fills the center, angle, label size and line endpoint fields that
 * drawHandles and drawAngle later paint with a Graphics2D. removeHint detaches the view and drops
 * it, so the next show call builds it again.
 */
package emo.graphics.clipboard;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.editor.EditHandler;
import app.editor.ObjectManager;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.geom.Point2D;
import com.syrotro.office.base.R;

import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.GraphicsContext;
import emo.ebeans.Theme;
import emo.graphics.function.ShapeHandleUtil;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.wp.control.EWord;

public class RotateHint {

    /**
     * Horizontal padding in px added to the measured text width by measureText.
     */
    private static final int TEXT_OFFSET = 25;

    /**
     * Vertical padding in px added to the measured text height by measureText.
     */
    private static final int TEXT_VSPACE = 15;
    private static final int TEXT_HORI_MARGIN = 5;
    private static final int OVAL_OFFSET = 4;
    /**
     * Diameter of the center circle; OVAL_OFFSET is half of it, so the circle is centered on
     * (centerX, centerY).
     */
    private static final int OVAL_SIZE = 8;

    /**
     * Half-length of the cross line, and how far line1 starts behind the center, in px taken from
     * the context when the object is built.
     */
    private final int offsetPx = Units.dpToPx(MainTool.getContext(), 2F);
    private final Color white = new Color(255, 255, 255);
    private final Color accentColor = new Color(255, 204, 0);
    /**
     * Shared by every hint kind; created by whichever measure method runs first and cleared by
     * removeHint.
     */
    private TextView hintView;

    /**
     * Built on the first call and reused afterwards, with new bounds set on each call.
     */
    private GradientDrawable gradientDrawable;

    private Drawable rotateBackground = MainTool.getContext().getResources()
            .getDrawable(R.drawable.yozo_ui_object_rotate_message_background);

    /**
     * Gates drawHandles and the position, size and zoom hints; the rotate methods do not check it.
     */
    private boolean visible = false;

    /**
     * Endpoints written by showRotateHint and updateRotateGeometry and read by drawHandles and
     * drawAngle.
     */
    private int line1StartX, line1StartY, line1EndX, line1EndY;
    private int line2StartX, line2StartY, line2EndX, line2EndY;

    /**
     * Rotation in whole degrees; a multiple of 45 switches drawHandles to the accent color and the
     * thicker stroke.
     */
    private int angle;

    private int centerX;
    private int centerY;

    /**
     * Set only by updateRotateGeometry (showRotateHint uses locals of the same names); drawAngle
     * uses these to size and place the label.
     */
    int textWidth;
    int textHeight;

    private Drawable backgroundDrawable(int left, int top, int right, int bottom) {
        if (gradientDrawable == null) {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Integer.MAX_VALUE, 2130706432, Integer.MAX_VALUE});
            gradientDrawable.setCornerRadius(4);
        }
        gradientDrawable.setBounds(left, top, right, bottom);

        return gradientDrawable;
    }

    /**
     * Sets the hint text and returns its box, padded by TEXT_OFFSET and TEXT_VSPACE; ink bounds of
     * 200x30 give 225x45. The same padded size is pinned on the view through its layout params and
     * setWidth/setHeight.
     */
    private Rect measureText(View ow, String text) {

        if (hintView == null) {
            hintView = new TextView(ow.getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            hintView.setLayoutParams(layoutParams);
            hintView.setTextColor(-1);
            hintView.setTextSize(16);
            hintView.setTypeface(FontCache.getTypeface(Theme.defaultFontName, Font.BOLD));
        }
        hintView.setText(text);


        final Rect bounds = new Rect();
        // getTextBounds gives the tight ink box of the string; callers use only its width and
        // height.
        hintView.getPaint().getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width() + TEXT_OFFSET;
        int textHeight = bounds.height() + TEXT_VSPACE;

        if (ow.getWidth() < textWidth) {
            // Too wide for the view: break the text after ", " into two lines
            int index = text.indexOf(", ");
            if (index != -1) {

                String textX = text.substring(0, index + 2);
                String textY = text.substring(index + 2);

                String resultText = textX + "\n" + textY;
                hintView.setText(resultText);

                Rect boundsX = new Rect();
                Rect boundsY = new Rect();
                hintView.getPaint().getTextBounds(textX, 0, textX.length(), boundsX);
                hintView.getPaint().getTextBounds(textY, 0, textY.length(), boundsY);

                // The two-line box is as wide as the wider of the two parts.
                int textWidthX = boundsX.width() > boundsY.width() ? boundsX.width() : boundsY.width();
                bounds.right = bounds.left + textWidthX + TEXT_OFFSET;
                // bounds.height() is still the single-line ink height here; 30 becomes 30*2+15 =
                // 75.
                bounds.bottom = bounds.top + bounds.height() * 2 + TEXT_VSPACE;

                textWidth = bounds.width();
                textHeight = bounds.height();
            }
        } else {
            bounds.right = bounds.left + textWidth;
            bounds.bottom = bounds.top + textHeight;
        }

        ViewGroup.LayoutParams params = hintView.getLayoutParams();
        params.width = textWidth;
        params.height = textHeight;
        hintView.setHeight(textHeight);
        hintView.setGravity(Gravity.NO_GRAVITY);
        hintView.setGravity(Gravity.CENTER);
        hintView.setWidth(textWidth);

        return bounds;
    }

    /**
     * The width is the ink width of text plus a dimension resource, while the height is a
     * dimension resource alone. When the font scale is above 1, both resources are scaled by it,
     * so 100px at 1.3 becomes 130px.
     */
    private Rect measureAngleText(View ow, String text) {

        Units.dpToPx(ow.getContext(), 7F);

        if (hintView == null) {
            hintView = new TextView(ow.getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            hintView.setLayoutParams(layoutParams);
            hintView.setTextColor(-1);
            hintView.setTypeface(FontCache.getTypeface(Theme.defaultFontName, Font.BOLD));
        }

        hintView.setText("111°");

        final Rect bounds = new Rect();
        hintView.getPaint().getTextBounds(text, 0, text.length(), bounds);

        // Resource sizes in px that frame the angle label.
        int width = ow.getResources().getDimensionPixelSize(R.dimen.yozo_ui_object_rotate_message_width);
        int height = ow.getResources().getDimensionPixelSize(R.dimen.yozo_ui_object_rotate_message_height);


        float dimen = ow.getResources().getConfiguration().fontScale;
        if (dimen > 1) {
            width *= dimen;
            height *= dimen;
        }

        int textWidth = bounds.width() + width;
        int textHeight = height;

        bounds.right = bounds.left + textWidth;
        bounds.bottom = bounds.top + textHeight;

        hintView.setText(text);

        ViewGroup.LayoutParams params = hintView.getLayoutParams();
        params.width = textWidth;
        params.height = textHeight;
        hintView.setHeight(textHeight);
        hintView.setGravity(Gravity.NO_GRAVITY);
        hintView.setGravity(Gravity.CENTER);
        hintView.setWidth(textWidth);

        return bounds;
    }

    /**
     * Shifts the box without changing its size so it fits the visible area, which is the view size
     * offset by the scroll. Left and top are clamped before right and bottom, so a box larger than
     * the view ends up flush with the right or bottom edge. With a 300px wide view, a box from -20
     * to 80 moves to 0..100. The view is then laid out with 5dp of padding on every side.
     */
    private void layoutHint(ViewGroup ow, int left, int top, int right, int bottom) {
        Rect cplimit = new Rect(0, 0, ow.getWidth(), ow.getHeight());
        cplimit.offset(ow.getScrollX(), ow.getScrollY());

        if (left < 0) {
            right -= left;
            left = 0;
        }
        if (top < 0) {
            bottom -= top;
            top = 0;
        }
        if (right > cplimit.right) {
            left += cplimit.right - right;
            right = cplimit.right;
        }
        if (bottom > cplimit.bottom) {
            top += cplimit.bottom - bottom;
            bottom = cplimit.bottom;
        }
        int paddingLT = Units.dpToPx(ow.getContext(), 5);
        hintView.layout(left - paddingLT, top - paddingLT, right + paddingLT, bottom + paddingLT);
    }

    /**
     * Clamps the box the same way as layoutHint, then pads it by 5dp and lifts it by 30dp plus
     * dimenHeight. The clamp runs before the lift, so the lifted box can rise above the top of the
     * view.
     */
    private void layoutHintWithOffset(ViewGroup ow, int left, int top, int right, int bottom, int dimenHeight) {
        Rect limit = new Rect(0, 0, ow.getWidth(), ow.getHeight());
        limit.offset(ow.getScrollX(), ow.getScrollY());

        if (left < 0) {
            right -= left;
            left = 0;
        }
        if (top < 0) {
            bottom -= top;
            top = 0;
        }
        if (right > limit.right) {
            left += limit.right - right;
            right = limit.right;
        }
        if (bottom > limit.bottom) {
            top += limit.bottom - bottom;
            bottom = limit.bottom;
        }
        int padding = Units.dpToPx(ow.getContext(), TEXT_HORI_MARGIN);
        int textHeight = Units.dpToPx(ow.getContext(), 30);

        // With a font scale above 1, the lift is reduced by twice the padding.
        float dimen = ow.getResources().getConfiguration().fontScale;
        if (dimen > 1) {
            dimenHeight -= padding + padding;
        }

        // At density 2 with dimenHeight 50, padding is 10px, textHeight is 60px and the box rises
        // 110px.
        hintView.layout(left - padding, top - padding - textHeight - dimenHeight, right + padding,
                bottom + padding - textHeight - dimenHeight);
    }

    /**
     * Paints the label background and the angle text 80px above line1's end, sized by the fields
     * set in updateRotateGeometry. The cast needs g2 to be a GraphicsContext. The background is
     * centered on line1EndX, and the text starts a quarter of the label width left of that point.
     */
    public void drawAngle(final Graphics2D g2) {
        if (hintView != null) {
            int TEXT_HORI_MARGIN_PX = Units.dpToPx(MainApp.getInstance().getContext(), TEXT_HORI_MARGIN);
            int OVAL_OFFSET_PX = Units.dpToPx(MainApp.getInstance().getContext(), 2.5F);

            g2.setColor(white);

            BasicStroke oldDashStroke = new BasicStroke(angle % 45 == 0 ? 1.3f : 1f);
            g2.setStroke(oldDashStroke);

            Canvas canvas = ((GraphicsContext) g2)
                    .getCanvas();
            rotateBackground.setBounds(line1EndX - textWidth / 2, line1EndY - 80,
                    line1EndX - textWidth / 2 + textWidth, line1EndY - 80 + textHeight);
            rotateBackground.draw(canvas);


            float dimen = MainApp.getInstance().getResources().getConfiguration().fontScale;
            // A 16sp size turned into px and truncated to an int for the Font.
            Font oldFont = new Font(null, Font.BOLD, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    16, MainApp.getInstance().getResources().getDisplayMetrics()));
            g2.setFont(oldFont);
            // With a font scale above 1, the baseline moves down by 2.5dp times the scale.
            g2.drawString(angle + "°", line1EndX - textWidth / 4,
                    line1EndY + textHeight / 2 + TEXT_HORI_MARGIN_PX - 80 + (dimen > 1 ? OVAL_OFFSET_PX * dimen : 0));
        }
    }

    /**
     * Draws line1 from just behind the center toward the label, a short cross line through the
     * center, and a small circle on the center. Java's % keeps the sign, so -90 also counts as a
     * multiple of 45 here.
     */
    public void drawHandles(final Graphics2D g2) {
        if (!visible) {
            return;
        }
        if (hintView != null) {

            g2.setColor(angle % 45 == 0 ? accentColor : white);

            BasicStroke oldDashStroke = new BasicStroke(angle % 45 == 0 ? 1.3f : 1f);
            g2.setStroke(oldDashStroke);

            g2.drawLine(line1StartX, line1StartY, line1EndX, line1EndY);

            g2.drawLine(line2StartX, line2StartY, line2EndX, line2EndY);

            g2.drawOval(centerX - OVAL_OFFSET, centerY - OVAL_OFFSET, OVAL_SIZE, OVAL_SIZE);
        }

    }

    /**
     * After this the draw methods paint nothing until a measure call builds a new view with fresh
     * layout params.
     */
    public void removeHint(ViewGroup ow) {
        if (hintView != null) {
            ow.removeView(hintView);
            hintView = null;
        }
    }

    /**
     * Shows the shape's position in display units, measured from the manager's origin. The hint is
     * centered on xInHint, with its bottom 30px above yInHint.
     */
    public void showPositionHint(float xInHint, float yInHint, ViewGroup ow,
                                 ObjectManager objMgr, ShapeObject sobj) {
        if (!visible) {
            return;
        }
        if (sobj == null)
            return;

        final Point2D origin = objMgr.getOrigin();

        double orix = 0;
        double oriy = 0;

        // For an EWord container, or without an origin, the raw shape coordinates are used.
        if (origin != null && !(ow instanceof EWord)) {
            orix = origin.getX();
            oriy = origin.getY();
        }
        float x = Units.convert(Units.fromPixel((float) (sobj.getX() - orix)), 1);
        float y = Units.convert(Units.fromPixel((float) (sobj.getY() - oriy)), 1);

        // Rounds to two decimals: 3.14159 becomes 314.159, then 314, then 3.14.
        x = Math.round(x * 100);
        y = Math.round(y * 100);
        x /= 100;
        y /= 100;

        // The ", " in this label is where measureText breaks it when the view is too narrow.
        Rect bounds = measureText(ow, "x: " + x + ow.getContext().getString(R.string.a0000_object_unit) + ", y: " + y + ow.getContext().getString(R.string.a0000_object_unit));

        int textWidth = bounds.width();
        int textHeight = bounds.height();

        int left = (int) xInHint - textWidth / 2;
        int top = (int) yInHint - textHeight - 30;
        int right = (int) xInHint + textWidth / 2;
        int bottom = (int) yInHint - 30;
        layoutHint(ow, left, top, right, bottom);

        // The background is set and the view added only while it is detached; later calls only lay
        // it out again.
        if (hintView.getParent() == null) {
            hintView.setBackgroundDrawable(backgroundDrawable(left, top, right, bottom));
            ow.addView(hintView);
        }
    }

    /**
     * Computes the rotation center, angle, label position and guide lines, then lays out the angle
     * hint above the rotated shape and brings it to the front.
     */
    public void showRotateHint(ViewGroup ow, EditHandler handler, ShapeObject cmr,
                               double hScale, double vScale, Point2D pnt) {

        cmr.getShapeByPointer().setCacheCenter(false);
        final Point2D cpnt = cmr.getFinalCenterPoint(hScale, vScale, pnt);
        centerX = (int) cpnt.getX();
        centerY = (int) cpnt.getY();


        ShapeEditor dataByPointer = cmr.getDataByPointer();
        double rot;
        // While the content is being edited the hint shows no rotation
        if (dataByPointer != null && dataByPointer.isEditing() && (dataByPointer.getContentType() == 7
                && TextAttrUtil.hasTextAtt(cmr.getShareAttLib(), cmr.getTextAttRow(), cmr.getTextAttLib())
                || dataByPointer.getContentType() != 7)) {
            rot = 0;
        } else {
            rot = cmr.getViewRotateAngle();
            cmr.getShapeByPointer().isVerticalFlip();
        }
        // The cast truncates toward zero: 44.9 becomes 44 and -44.9 becomes -44.
        angle = (int) rot;


        Rect bounds = measureAngleText(ow, angle + "°");
        int textWidth = bounds.width();
        int textHeight = bounds.height();

        double rad = rot * Math.PI / 180;

        double orix = cpnt.getX();
        // Half a handle plus half the label diagonal; integer division applies inside the root, so
        // a 120x60 label gives sqrt(3600+900), about 67.1.
        double distance = ShapeHandleUtil.handleSize / 2.0 + Math.sqrt(textHeight * textHeight / 4 + textWidth * textWidth / 4);

        double height = cmr.getHeight() * vScale;
        if (dataByPointer != null && dataByPointer.getContentType() == 7) {
            // Content type 7 adds 6px to the scaled height.
            height += 6D;
        }

        double cos = Math.cos(rad);
        double sin = Math.sin(rad);

        // Midpoint of the shape's top edge after rotation
        double halfHeight = height / 2.0;
        // At 0° this point is straight above the center, and at 90° it is to the right; a center
        // of (100,100) with height 80 at 90° gives (140,100).
        double topX = orix + halfHeight * sin;
        double topY = cpnt.getY() - halfHeight * cos;

        double tanLR = Math.tan(rad);
        double cosAbs = Math.abs(cos);
        tanLR = Math.abs(tanLR);
        // The label center lies distance farther along the same rotated direction.
        double cy = topY - distance * cos;
        double cx = distance * sin + topX;
        // Comparing |tan| with the label's aspect ratio decides whether the ray leaves the label
        // through its top or bottom, or through a side. For a 120x60 label at 0°, 0 < 2 gives an
        // offset of 30/1 = 30; at 90° the offset is 60.
        double tanTL = textWidth * 1d / textHeight;

        double offset = tanLR < tanTL ? (textHeight / 2) / cosAbs : (textWidth / 2) / Math.abs(sin);


        // Line from the center toward the angle label
        line1StartX = (int) Math.round(centerX - offsetPx * sin);
        line1StartY = (int) Math.round(centerY + offsetPx * cos);
        // Stopping offset short of the label center puts line1's end on the label's border.
        line1EndX = (int) Math.round(topX + (distance - offset) * sin);
        line1EndY = (int) Math.round(topY - (distance - offset) * cos);

        // Short cross line through the center
        line2StartX = (int) Math.round(centerX - offsetPx * cos);
        line2StartY = (int) Math.round(centerY - offsetPx * sin);
        line2EndX = (int) Math.round(centerX + offsetPx * cos);
        line2EndY = (int) Math.round(centerY + offsetPx * sin);

        // textHeight is passed as dimenHeight, so the label is lifted by its own height plus 30dp.
        layoutHintWithOffset(ow, (int) cx - textWidth / 2, (int) cy - textHeight / 2, (int) cx + textWidth / 2, (int) cy + textHeight / 2, textHeight);

        if (hintView.getParent() == null) {
            hintView.setBackgroundResource(R.drawable.yozo_ui_object_rotate_message_background);
            ow.addView(hintView);
        }
        hintView.bringToFront();
    }


    /**
     * Recomputes the rotate geometry without moving the hint view. It stores textWidth and
     * textHeight in fields for drawAngle, then invalidates ow so the draw methods repaint. Unlike
     * showRotateHint, it adds 10dp to the height, uses a full handle size and no offset, so line1
     * ends at the label center.
     */
    public void updateRotateGeometry(ViewGroup ow, EditHandler handler,
                                     ShapeObject cmr, double hScale, double vScale, Point2D pnt) {
        cmr.getShapeByPointer().setCacheCenter(false);
        final Point2D cpnt = cmr.getFinalCenterPoint(hScale, vScale, pnt);
        centerX = (int) cpnt.getX();
        centerY = (int) cpnt.getY();


        ShapeEditor dataByPointer = cmr.getDataByPointer();
        double rot;
        // While the content is being edited the hint shows no rotation
        if (dataByPointer != null && dataByPointer.isEditing() && (dataByPointer.getContentType() == 7
                && TextAttrUtil.hasTextAtt(cmr.getShareAttLib(), cmr.getTextAttRow(), cmr.getTextAttLib())
                || dataByPointer.getContentType() != 7)) {
            rot = 0;
        } else {
            rot = cmr.getViewRotateAngle();
            cmr.getShapeByPointer().isVerticalFlip();
        }
        angle = (int) rot;

        Rect bounds = measureAngleText(ow, angle + "°");
        textWidth = bounds.width();
        // Label height plus 5dp of margin above and below.
        textHeight = bounds.height() + Units.dpToPx(ow.getContext(), TEXT_HORI_MARGIN) * 2;

        double rad = rot * Math.PI / 180;

        double cx = cpnt.getX();
        double distance = ShapeHandleUtil.handleSize + Math.sqrt(textHeight * textHeight / 4 + textWidth * textWidth / 4);

        double height = cmr.getHeight() * vScale;
        if (dataByPointer != null && dataByPointer.getContentType() == 7) {
            height += 6D;
        }
        // With rad 0 this already equals the rotated formula, since sin is 0 and cos is 1.
        double cy = cpnt.getY() - height / 2.0;
        if ((rad != 0)) {
            double halfHeight = height / 2.0;
            cx += Math.sin(rad) * halfHeight;
            cy = cpnt.getY() - halfHeight * Math.cos(rad);
        }

        double cos = Math.cos(rad);
        double sin = Math.sin(rad);

        double offset = 0;

        // Line from the center toward the angle label
        line1StartX = (int) Math.round(centerX - offsetPx * sin);
        line1StartY = (int) Math.round(centerY + offsetPx * cos);
        line1EndX = (int) Math.round(cx + (distance - offset) * sin);
        line1EndY = (int) Math.round(cy - (distance - offset) * cos);

        // Short cross line through the center
        line2StartX = (int) Math.round(centerX - offsetPx * cos);
        line2StartY = (int) Math.round(centerY - offsetPx * sin);
        line2EndX = (int) Math.round(centerX + offsetPx * cos);
        line2EndY = (int) Math.round(centerY + offsetPx * sin);

        // Asks for a redraw so drawHandles and drawAngle pick up the new fields.
        ow.invalidate();
    }

    /**
     * Shows the shape's width and height, rounded to two decimals; abs makes negative (flipped)
     * sizes show as positive. The hint's left edge sits at xInHint, with its bottom 30px above
     * yInHint.
     */
    public void showSizeHint(float xInHint, float yInHint, ViewGroup ow, ShapeObject sobj) {
        if (!visible) {
            return;
        }

        float w = Units.convert(Units.fromPixel(Math.abs(sobj.getWidth())), 1);
        float h = Units.convert(Units.fromPixel(Math.abs(sobj.getHeight())), 1);

        w = Math.round(w * 100);
        h = Math.round(h * 100);
        w /= 100;
        h /= 100;

        // A localized "width: w unit, height: h unit" label; measureText may break it at the ", ".
        Rect bounds = measureText(ow, ow.getContext().getString(R.string.a0000_object_width) + ": " + w + ow.getContext().getString(R.string.a0000_object_unit) + ", "
                + ow.getContext().getString(R.string.a0000_object_height) + ": " + h + ow.getContext().getString(R.string.a0000_object_unit));

        int textWidth = bounds.width();
        int textHeight = bounds.height();

        int left = (int) xInHint;
        int top = (int) yInHint - textHeight - 30;
        int right = textWidth + left;
        int bottom = (int) yInHint - 30;

        layoutHint(ow, left, top, right, bottom);

        if (hintView.getParent() == null) {
            hintView.setBackgroundDrawable(backgroundDrawable(left, top, right, bottom));
            ow.addView(hintView);
        }
    }

    /**
     * Places the zoom label with its bottom-right corner at half the container's right and bottom
     * coordinates, with no clamping or padding.
     */
    public void showZoomHint(EditHandler handler) {
        if (!visible) {
            return;
        }

        final ViewGroup container = handler.getComponent();
        float xInHint = container.getRight() / 2.0f;
        float yInHint = container.getBottom() / 2.0f;

        // The cast truncates, so a view scale of 1.239 shows " 123% ".
        Rect bounds = measureText(container, " " + (int) (handler.getViewScale() * 100.0) + "% ");
        int textWidth = bounds.width();
        int textHeight = bounds.height();

        int left = (int) xInHint - textWidth;
        int top = (int) yInHint - textHeight;
        int right = (int) xInHint;
        int bottom = (int) yInHint;

        hintView.layout(left, top, right, bottom);

        if (hintView.getParent() == null) {
            hintView.setBackgroundDrawable(backgroundDrawable(left, top, right, bottom));
            container.addView(hintView);
        }
    }
}
