/*
 * Title bar that inflates its layout, then configures the left image, left text, center title,
 * right text button and two right images. It reads these settings from R.styleable.CustomTitleBar
 * by numeric index. Getters expose the child views so callers can set click handlers or change
 * text later.
 */
package com.syrotro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.vivo.office.R;

public class CustomTitleBar extends RelativeLayout {

    private TextView mLeftTextView;
    private TextView tvRightComplete;
    private TextView tvCenterTitle;
    private ImageView ivRightComplete;
    private ImageView ivRightComplete2;
    private ImageView mImageViewLeft;

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.yozo_ui_view_title, this, true);

        ivRightComplete = findViewById(R.id.iv_RightComplete);
        ivRightComplete2 = findViewById(R.id.iv_RightComplete2);
        tvRightComplete = findViewById(R.id.tv_RightComplete);
        tvCenterTitle = findViewById(R.id.tv_CenterTitle);
        mImageViewLeft = findViewById(R.id.iv_left_img);
        mLeftTextView = findViewById(R.id.tv_left_text);

        // attributes are read by their index within R.styleable.CustomTitleBar
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
        if (typedArray != null) {
            // Left image is shown only when attribute 3 is true; otherwise it becomes INVISIBLE
            // and still takes up layout space.
            boolean haveImage = typedArray.getBoolean(3, false);
            if (haveImage) {
                mImageViewLeft.setVisibility(VISIBLE);
                // -1 marks a missing resource. The drawable is applied as the background, not as
                // the image content.
                int leftImgResId = typedArray.getResourceId(0, -1);
                if (leftImgResId != -1) {
                    mImageViewLeft.setBackgroundResource(leftImgResId);
                }
            } else {
                mImageViewLeft.setVisibility(INVISIBLE);
            }
            // When attribute 6 is false, the left text keeps the visibility set in the layout.
            boolean haveText = typedArray.getBoolean(6, false);
            if (haveText) {
                mLeftTextView.setVisibility(VISIBLE);
                String leftText = typedArray.getString(4);
                if (!TextUtils.isEmpty(leftText)) {
                    mLeftTextView.setText(leftText);
                }
                // Falls back to a color resource when attribute 5 is absent.
                int leftTextColor = typedArray.getColor(5, getResources().getColor(R.color.yozo_ui__about_yozo_fontpress));
                mLeftTextView.setTextColor(leftTextColor);
            }
        } else {
            mLeftTextView.setVisibility(INVISIBLE);
        }

        String centerTitle = typedArray.getString(15);
        if (!TextUtils.isEmpty(centerTitle)) {
            tvCenterTitle.setText(centerTitle);
        }
        // Title text defaults to white when attribute 16 is absent.
        int titleTextColor = typedArray.getColor(16, Color.WHITE);
        tvCenterTitle.setTextColor(titleTextColor);

        // A disabled right text button is GONE, so it frees its layout space.
        boolean hasTextComplete = typedArray.getBoolean(13, false);
        if (hasTextComplete) {
            tvRightComplete.setVisibility(VISIBLE);
            int rightTextColor = typedArray.getColor(10, Color.BLUE);
            tvRightComplete.setTextColor(rightTextColor);
            String rightText = typedArray.getString(9);
            tvRightComplete.setText(rightText);
        } else {
            tvRightComplete.setVisibility(GONE);
        }

        // A disabled right image is INVISIBLE, so it keeps its layout space.
        boolean hasImageComplete = typedArray.getBoolean(11, false);
        if (hasImageComplete) {
            ivRightComplete.setVisibility(VISIBLE);
            int rightImgResId = typedArray.getResourceId(7, -1);
            if (rightImgResId != -1) {
                ivRightComplete.setBackgroundResource(rightImgResId);
            }
            ivRightComplete.setVisibility(VISIBLE);
        } else {
            ivRightComplete.setVisibility(INVISIBLE);
        }

        // The second right image has no on/off flag; it is shown exactly when resource attribute 8
        // is set.
        int rightImgResId2 = typedArray.getResourceId(8, -1);
        if (rightImgResId2 != -1) {
            ivRightComplete2.setVisibility(VISIBLE);
            ivRightComplete2.setBackgroundResource(rightImgResId2);
        } else {
            ivRightComplete2.setVisibility(GONE);
        }

        // Recycled only after the last attribute read above.
        typedArray.recycle();

    }

    public ImageView getIvRightComplete() {
        return ivRightComplete;
    }

    public ImageView getIvRightComplete2() {
        return ivRightComplete2;
    }

    public TextView getLeftTextView() {
        return mLeftTextView;
    }

    public TextView getTitle() {
        return tvCenterTitle;
    }

    /**
     * The left button is the image view; the left text is available through getLeftTextView.
     */
    public ImageView getTitleBarLeftBtn() {
        return mImageViewLeft;
    }

    /**
     * The right button returned here is the text view, not either right image.
     */
    public TextView getTitleBarRightBtn() {
        return tvRightComplete;
    }

}
