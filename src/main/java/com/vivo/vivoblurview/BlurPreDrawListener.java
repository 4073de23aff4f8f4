/*
 * Abstract pre-draw callback base; subclasses must still supply onPreDraw.
 */
package com.vivo.vivoblurview;

import android.view.ViewTreeObserver;

abstract class BlurPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
}
