/*
 * Receives the start and end of a show or hide animation, along with the animated view and the
 * type code.
 */
package emo.pg.animatic.transition;

import android.view.View;
import android.view.animation.Animation;

public interface AnimationStateListener {

	void onAnimationStart(Animation animation, View targetView, int type);

	void onAnimationEnd(Animation animation, View targetView, int type);
}
