/*
 * A page-turn button inflated from a layout. A "direction" XML attribute, which defaults to
 * "left", turns the arrow 180 degrees when its value is "right". Night-mode styling is applied to
 * the button.
 */
package emo.pg.animatic.phone.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import com.syrotro.office.base.R;

import emo.main.MainTool;
import emo.main.Utils;

public class LeftRightButtonView extends RelativeLayout {
	private AppCompatImageButton pageBtn;
	public LeftRightButtonView(Context context) {
		this(context, null);
	}

	public LeftRightButtonView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public LeftRightButtonView(Context context, AttributeSet attributeSet, int i) {
		super(context, attributeSet, i);
		String direction = "left";
		if (attributeSet != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PGPlayIsfLeftRightBtnView);
			int indexCount = typedArray.getIndexCount();
			// Scans only the attributes that are actually set and keeps the direction value if it
			// is present.
			for (int i1 = 0; i1 < indexCount; i1++) {
				int index = typedArray.getIndex(i1);
				if (index == R.styleable.PGPlayIsfLeftRightBtnView_direction) {
					direction = typedArray.getString(index);
				}
			}
			typedArray.recycle();
		}
		// Inflating with this as the root attaches the layout's content as children of this view.
		View v = View.inflate(context, R.layout.yozo_ui_activity_pgplay_phone_isf_lr_btn_layout, this);
		pageBtn = v.findViewById(R.id.page_btn);
		if (direction.equals("right")) {
			pageBtn.setRotation(180.0f);
		}
		Utils.setNightModeView(MainTool.getContext(), pageBtn, 0);
	}

	public AppCompatImageButton getPageBtn() {
		return pageBtn;
	}

	public void setPageBtn(AppCompatImageButton pageBtn) {
		this.pageBtn = pageBtn;
	}

	/**
	 * Only "right" rotates the button. Any other value leaves the current rotation in place, so a
	 * rotation set earlier is not undone.
	 */
	public void setPageLocation(String direction) {
		if(direction.equals("right")) {
			pageBtn.setRotation(180.0f);
		}
	}
}
