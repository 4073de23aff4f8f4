/*
 * Plays slide-in and slide-out animations on one target view for a layout mode chosen by
 * loadAnimations. setAnimatedVisibility maps VISIBLE to type 4 (show) and GONE to type 5 (hide).
 * The animation callbacks report each type to an optional listener. When a hide ends, the view is
 * set to GONE.
 */
package emo.pg.animatic.transition;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;

import com.syrotro.office.base.R;

public class AnimationSwitcher implements Animation.AnimationListener {

	private View targetView = null;
	private AnimationStateListener listener = null;

	/**
	 * 0 selects top, 1 bottom and 3 right. Only the pair for the mode passed to loadAnimations is
	 * loaded.
	 */
	private int mode;
	/**
	 * Holds the last requested type, 4 for show or 5 for hide. The callbacks read it, so it names
	 * the most recent request.
	 */
	private int animationType;

	private Animation topIn = null;
	private Animation topOut = null;
	private Animation bottomIn = null;
	private Animation bottomOut = null;
	private Animation rightIn = null;
	private Animation rightOut = null;

	private final PathInterpolator interpolator;

	public AnimationSwitcher(View target, AnimationStateListener ani) {
		targetView = target;
		listener = ani;
		interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 0.1f);
	}

	/**
	 * The type is stored before the mode is checked, so it changes even when an unknown mode
	 * returns without animating.
	 */
	private void selectAnimation(int create) {
		this.animationType = create;
		Animation in = null;
		Animation out = null;
		switch (mode) {
		case 0:
			in = topIn;
			out = topOut;
			break;
		case 1:
			in = bottomIn;
			out = bottomOut;
			break;
		case 3:
			in = rightIn;
			out = rightOut;
			break;
		default:
			return;
		}

		startAnimation(animationType, in, out);
	}

	private void startAnimation(int type, Animation in, Animation out) {
		switch (type) {
		case 4: // show
			targetView.startAnimation(in);
			break;
		case 5: // hide
			targetView.startAnimation(out);
			break;
		default:
			break;
		}
	}

	/**
	 * 加载UI显示和隐藏的动画
	 * 
	 * @param mode 布局模式
	 */
	public void loadAnimations(int mode) {
		// mode is stored even for unsupported values. Those load nothing, and later calls to
		// selectAnimation return early.
		this.mode = mode;
		switch (this.mode) {
		case 0:
			topIn = AnimationUtils.loadAnimation(targetView.getContext(), R.anim.yozo_ui_pgplay_pad_top_in);
			topOut = AnimationUtils.loadAnimation(targetView.getContext(), R.anim.yozo_ui_pgplay_pad_top_out);
			topIn.setAnimationListener(this);
			topOut.setAnimationListener(this);

			topIn.setInterpolator(interpolator);
			topOut.setInterpolator(interpolator);
			break;
		case 1:
			bottomIn = AnimationUtils.loadAnimation(targetView.getContext(), R.anim.yozo_ui_pgplay_pad_bottom_in);
			bottomOut = AnimationUtils.loadAnimation(targetView.getContext(), R.anim.yozo_ui_pgplay_pad_bottom_out);

			bottomIn.setAnimationListener(this);
			bottomOut.setAnimationListener(this);

			bottomIn.setInterpolator(interpolator);
			bottomOut.setInterpolator(interpolator);
			break;
		case 3:
			rightIn = AnimationUtils.loadAnimation(targetView.getContext(), R.anim.yozo_ui_pgplay_pad_right_in);
			rightOut = AnimationUtils.loadAnimation(targetView.getContext(), R.anim.yozo_ui_pgplay_pad_right_out);

			rightIn.setAnimationListener(this);
			rightOut.setAnimationListener(this);

			rightIn.setInterpolator(interpolator);
			rightOut.setInterpolator(interpolator);
			break;
		default:
			return;
		}
	}

	/**
	 * A show makes the view visible before animating it in. An animated hide leaves the view
	 * visible until onAnimationEnd sets it to GONE. Other values, such as INVISIBLE, are ignored.
	 */
	public void setAnimatedVisibility(int visibility, boolean show) {
		switch (visibility) {
		case View.VISIBLE:
			if (show) {
				targetView.setVisibility(View.VISIBLE);
				selectAnimation(4);
			} else {
				targetView.setVisibility(View.VISIBLE);
			}
			break;
		case View.GONE:
			if (show) {
				selectAnimation(5);
			} else {
				targetView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (listener != null) {
			// The listener hears about the end before a hide sets the view to GONE.
			listener.onAnimationEnd(animation, targetView, animationType);
		}
		// hide animation finished
		if (animationType == 5) {
			// Passing false takes the non-animated branch, so the view becomes GONE without
			// starting another animation.
			setAnimatedVisibility(View.GONE, false);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (listener != null) {
			listener.onAnimationStart(animation, targetView, animationType);
		}
	}
}
