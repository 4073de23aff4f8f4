/*
 * Top toolbar for phone playback, with a quit button on the left and four icon buttons in a
 * right-hand row. Every click goes to one ClickListener. Showing and hiding use a top slide
 * animation. layoutForSize first sizes the icons at full scale, then waits one layout pass and
 * shrinks them in proportion when the quit button plus the row are wider than the bar.
 */
package emo.pg.animatic.phone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrotro.architecture.tools.Loger;
import com.syrotro.office.base.R;

import emo.commonkit.Units;
import emo.pg.animatic.transition.AnimationSwitcher;

public class PGPlayTopUtilsPhoneView extends RelativeLayout implements View.OnClickListener {

	private final View contentView;

	private ImageView quitIv;

	private LinearLayout rightLL;

	private ImageButton isfIv;
	private ImageButton remarksIv;
	private ImageView screenIv;
	private ImageView thumbnailIv;

	private ClickListener clickListener;

	private AnimationSwitcher animControl = null;

	public PGPlayTopUtilsPhoneView(Context context) {
		this(context, null);
	}

	public PGPlayTopUtilsPhoneView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * findViews must run before setClickListeners, because the listeners are set on the views it
	 * finds.
	 */
	public PGPlayTopUtilsPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		contentView = inflate(context, R.layout.yozo_ui_activity_pgplay_phone_top_utils_layout, this);

		setBackgroundColor(getResources().getColor(R.color.yozo_ui_play_utils_bg_phone));

		findViews();

		setClickListeners();

		// Mode 0 loads the top in and out animations, so setViewVisibility slides the bar from the
		// top edge.
		animControl = new AnimationSwitcher(this, null);
		animControl.loadAnimations(0);
	}

	private void findViews() {
		quitIv = contentView.findViewById(R.id.yozo_ui_id_pgplay_utils_quit);
		rightLL = contentView.findViewById(R.id.yozo_ui_id_pgplay_top_right_ll);
		isfIv = contentView.findViewById(R.id.yozo_ui_id_pgplay_utils_isf);
		remarksIv = contentView.findViewById(R.id.yozo_ui_id_pgplay_utils_remarks);

		screenIv= contentView.findViewById(R.id.yozo_ui_id_pgplay_utils_screen);
		thumbnailIv = contentView.findViewById(R.id.yozo_ui_id_pgplay_utils_thumbnail);
	}

	/**
	 * 判断是否允许显示UI
	 * 
	 * @return 是否允许
	 */
	private boolean shouldShow() {
		return true;
	}

	/**
	 * order1 is the icon side, order2 the icon padding, order3 the quit button's left padding and
	 * the thumbnail's end margin, and order4 the end margin of the other three icons. Each value
	 * is multiplied by narrowRate and truncated, so 96 at 0.8 gives 76.
	 */
	private void layout(int order1, int order2, int order3, int order4, float narrowRate) {

		int w = (int) (order1 * narrowRate);
		int p = (int) (order2 * narrowRate);
		int width = (int) (order3 * narrowRate);
		int height = (int) (order4 * narrowRate);

		LinearLayout.LayoutParams isfIvlp = new LinearLayout.LayoutParams(w, w);
		LinearLayout.LayoutParams remarksIvLp = new LinearLayout.LayoutParams(w, w);
		LinearLayout.LayoutParams screenIvLp = new LinearLayout.LayoutParams(w, w);
		LinearLayout.LayoutParams thumbnailIvLp = new LinearLayout.LayoutParams(w, w);

		quitIv.setPadding(width, quitIv.getPaddingTop(), quitIv.getPaddingRight(), quitIv.getPaddingBottom());
		isfIv.setPadding(p, p, p, p);
		remarksIv.setPadding(p, p, p, p);
		screenIv.setPadding(p, p, p, p);
		thumbnailIv.setPadding(p, p, p, p);

		isfIvlp.setMarginEnd(height);
		remarksIvLp.setMarginEnd(height);
		screenIvLp.setMarginEnd(height);
		thumbnailIvLp.setMarginEnd(width);

		isfIv.setLayoutParams(isfIvlp);
		remarksIv.setLayoutParams(remarksIvLp);
		screenIv.setLayoutParams(screenIvLp);
		thumbnailIv.setLayoutParams(thumbnailIvLp);
	}

	private void setClickListeners() {
		quitIv.setOnClickListener(this);
		isfIv.setOnClickListener(this);
		remarksIv.setOnClickListener(this);
		screenIv.setOnClickListener(this);
		thumbnailIv.setOnClickListener(this);
	}

	/**
	 * Despite their names, width and height are spacing values and not view dimensions. The first
	 * layout call uses a rate of 1.
	 */
	public void layoutForSize(int width, int height) {

		int order1 = Units.dpToPx(getContext(), 32.0f);
		int order2 = Units.dpToPx(getContext(), 4.0f);
		int order3 = width;
		int order4 = height;
		layout(order1, order2, order3, order4, 1);

		addOnLayoutChangeListener(new OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {

				// The listener removes itself first, so the relayout it triggers does not run it
				// again. Each call to layoutForSize adds one new one-shot listener.
				removeOnLayoutChangeListener(this);

				int orderWidth1 = order1;
				int orderWidth2 = order2;
				int orderWidth3 = order3;
				int orderWidth4 = order4;

				RelativeLayout.LayoutParams lpQuit = (LayoutParams) quitIv.getLayoutParams();
				RelativeLayout.LayoutParams lpRight = (LayoutParams) rightLL.getLayoutParams();

				// Sums the quit button and the right row, each with its left and right margins, as
				// measured after the full-scale layout.
				float sum = quitIv.getWidth() + lpQuit.leftMargin + lpQuit.rightMargin + rightLL.getWidth()
						+ lpRight.leftMargin + lpRight.rightMargin;
				float width = getWidth();

				// Layout only ever shrinks. If the sum is 1200 and the bar is 1000, the rate is
				// 0.833, and an icon of 32dp at 3x density (96px) becomes 79px.
				if (sum > width) {
					float narrowRate = width / sum;
					Loger.i("narrowRate:" + narrowRate);

					layout(orderWidth1, orderWidth2, orderWidth3, orderWidth4, narrowRate);
				}
			}
		});
	}

	public AnimationSwitcher getAnimControl() {
		return animControl;
	}

	public View getContentView() {
		return contentView;
	}

	public ImageButton getIsfIv() {
		return isfIv;
	}

	public ImageView getQuitIv() {
		return quitIv;
	}

	public ImageButton getRemarksIv() {
		return remarksIv;
	}

	public LinearLayout getRightLL() {
		return rightLL;
	}

	public ImageView getScreenIv() {
		return screenIv;
	}

	public ImageView getThumbnailIv() {
		return thumbnailIv;
	}

	/**
	 * The same handler serves all five buttons, so the listener tells them apart by v, for example
	 * by comparing it with the getters. Clicks made while no listener is set are dropped.
	 */
	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onClick(v);
		}
	}

	public void setOnClickListerner(ClickListener cl) {
		this.clickListener = cl;
	}

	public void setScreenIvVisible(boolean visible) {
		if (!visible) {
			screenIv.setVisibility(GONE);
		} else {
			screenIv.setVisibility(VISIBLE);
		}

	}

	/**
	 * shouldShow always returns true, so every visibility change goes through the animated path.
	 */
	public void setViewVisibility(int visibility) {
		animControl.setAnimatedVisibility(visibility, shouldShow());
	}

	public interface ClickListener {
		void onClick(View v);
	}

}
