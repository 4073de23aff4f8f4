/*
 * Draws a radio button's button drawable itself, sized by optional iconWidth and iconHeight
 * attributes and placed by a scale type or by the view's gravity. init reads the attributes once
 * during construction, and setButtonDrawable records the drawable. onDraw then scales and
 * positions that drawable inside the padded content area on every frame.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.syrotro.office.home.ui.R;

public class ImageRadioButton extends AppCompatRadioButton {
    /**
     * Null unless the scaleType attribute is set; any value other than FIT_CENTER and
     * CENTER_INSIDE falls through to gravity placement.
     */
    private ImageView.ScaleType scaleType;
    /**
     * Target sizes in pixels; zero means unset and keeps the intrinsic size on that axis.
     */
    private int iconWidth;
    private int iconHeight;

    /**
     * Has no initializer, so a drawable assigned while the superclass constructor runs is kept;
     * onDraw paints nothing while it is null.
     */
    private Drawable buttonDrawable;
    private RectF srcRect = new RectF();
    private RectF dstRect = new RectF();
    private Matrix matrix = new Matrix();

    public ImageRadioButton(Context context) {
        this(context, null);
    }

    public ImageRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ImageRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.image_compound_button);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.image_compound_button_scaleType) {
                // A negative or missing value leaves scaleType null; a non-negative value indexes
                // ImageCheckBox.SCALE_TYPE_ARRAY.
                int scaleTypeIndex = typedArray.getInt(attr, -1);
                if (scaleTypeIndex >= 0) {
                    scaleType = ImageCheckBox.SCALE_TYPE_ARRAY[scaleTypeIndex];
                }
            } else if (attr == R.styleable.image_compound_button_iconWidth) {
                // getLayoutDimension also accepts match_parent and wrap_content, which give
                // negative values and so count as unset in onDraw.
                iconWidth = typedArray.getLayoutDimension(attr, 0);
            } else if (attr == R.styleable.image_compound_button_iconHeight) {
                iconHeight = typedArray.getLayoutDimension(attr, 0);
            }
        }
        typedArray.recycle();
    }

    /**
     * Does not call super.onDraw, so only the button drawable is painted here; the save/restore
     * pair keeps the translations and matrix from affecting later drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (buttonDrawable != null) {
            int verticalOff = getPaddingTop();
            int bottomPadding = getPaddingBottom();
            int height = getHeight() - verticalOff - bottomPadding;

            int drawableHeight = buttonDrawable.getIntrinsicHeight();
            // A drawable without an intrinsic size takes the content height, and likewise the
            // content width below.
            if (drawableHeight <= 0) {
                drawableHeight = height;
            }
            int leftPadding = getPaddingLeft();

            int rightPadding = getPaddingRight();
            int horizontalOff = leftPadding;
            int width = getWidth() - leftPadding - rightPadding;
            int drawableWidth = buttonDrawable.getIntrinsicWidth();
            if (drawableWidth <= 0) {
                drawableWidth = width;
            }

            // When both sizes are set, the drawable scales uniformly by the smaller ratio so it
            // fits the box: 48x24 into 24x24 gives min(0.5, 1) = 0.5 and 24x12. When only one size
            // is set, that axis becomes the target and the other keeps the aspect ratio.
            if (iconWidth > 0 && iconHeight > 0) {
                float scaleX = iconWidth * 1f / drawableWidth;
                float scaleY = iconHeight * 1f / drawableHeight;
                float scale = Math.min(scaleX, scaleY);
                drawableWidth = (int) (drawableWidth * scale);
                drawableHeight = (int) (drawableHeight * scale);
            } else if (iconWidth > 0) {
                float scale = iconWidth * 1f / drawableWidth;
                drawableHeight = (int) (drawableHeight * scale);
                drawableWidth = iconWidth;
            } else if (iconHeight > 0) {
                float scale = iconHeight * 1f / drawableHeight;
                drawableWidth = (int) (drawableWidth * scale);
                drawableHeight = iconHeight;
            }

            buttonDrawable.setBounds(0, 0, drawableWidth, drawableHeight);
            canvas.save();
            // FIT_CENTER always takes this branch, and CENTER_INSIDE takes it when the drawable is
            // wider than the content area or at least as tall. The drawable is then scaled to fit
            // the area with its aspect ratio kept and centered.
            if (ImageView.ScaleType.FIT_CENTER.equals(scaleType)
                    || (ImageView.ScaleType.CENTER_INSIDE.equals(scaleType) && (drawableWidth > width || drawableHeight >= height))) {
                srcRect.set(0, 0, drawableWidth, drawableHeight);
                dstRect.set(0, 0, width, height);
                matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
                canvas.translate(horizontalOff, verticalOff);
                canvas.concat(matrix);
            } else {
                int y = verticalOff;
                // Gravities not listed, such as TOP and LEFT, add no offset; content height 100,
                // drawable 40 and center_vertical give y = paddingTop + 30.
                switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
                    case Gravity.CENTER_VERTICAL:
                        y += (height - drawableHeight) / 2;
                        break;
                    case Gravity.BOTTOM:
                        y += height - drawableHeight;
                        break;
                }
                int x = horizontalOff;
                switch (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.RIGHT:
                        x += width - drawableWidth;
                        break;
                    case Gravity.CENTER_HORIZONTAL:
                        x += (width - drawableWidth) / 2;
                        break;
                }

                // A CENTER_INSIDE drawable that already fits is centered on both axes whatever the
                // gravity, so the x and y computed above go unused here.
                if (ImageView.ScaleType.CENTER_INSIDE.equals(scaleType)) {
                    int offX = (width - drawableWidth) / 2;
                    int offY = (height - drawableHeight) / 2;
                    canvas.translate(horizontalOff, verticalOff);
                    canvas.translate(offX, offY);
                } else {
                    canvas.translate(x, y);
                }

            }
            buttonDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Ignores scroll requests, so the drawn content is never offset by a scroll position.
     */
    @Override
    public void scrollTo(int x, int y) {

    }

    /**
     * Keeps its own reference because onDraw paints this drawable instead of calling the
     * superclass drawing.
     */
    @Override
    public void setButtonDrawable(Drawable d) {
        super.setButtonDrawable(d);
        buttonDrawable = d;
    }
}
