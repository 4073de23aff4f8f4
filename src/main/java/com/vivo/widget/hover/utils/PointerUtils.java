/*
 * Builds a custom mouse pointer for a view from one of nine numbered arrow drawables, picked by
 * style number and by light or dark theme. getBitmap resolves the drawable resource and renders it
 * at its intrinsic size into an ARGB bitmap. setPointerIcon then wraps that bitmap in a
 * PointerIcon and installs it on the view.
 */
package com.vivo.widget.hover.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.PointerIcon;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.vivo.widget.hover.R;

public class PointerUtils {

    public static void setPointerIcon(Context context, View view, int pointerIcon, boolean nightMode) {
        Bitmap bitmap = getBitmap(context, pointerIcon, nightMode);
        // A hotspot of (0,0) makes the bitmap's top-left corner the point where clicks register.
        view.setPointerIcon(PointerIcon.create(bitmap, 0f, 0f));
    }

    private static Bitmap getBitmap(Context context, int pointerIcon, boolean nightMode) {
        Bitmap bitmap = null;
        int res;

        // get arrow color depending on the mode
        switch (pointerIcon) {

            case 1:
                if (nightMode) {
                    res = R.drawable.vigour_arrow_dark_01;
                } else {
                    res = R.drawable.vigour_arrow_light_01;
                }
                break;

            case 2:
                res = (nightMode) ? R.drawable.vigour_arrow_dark_02 : R.drawable.vigour_arrow_light_02;
                break;

            case 3:
                res = (nightMode) ? R.drawable.vigour_arrow_dark_03 : R.drawable.vigour_arrow_light_03;
                break;

            case 4:
                res = (nightMode) ? R.drawable.vigour_arrow_dark_04 : R.drawable.vigour_arrow_light_04;
                break;

            case 5:
                res = (nightMode) ? R.drawable.vigour_arrow_dark_05 : R.drawable.vigour_arrow_light_05;
                break;

            case 6:
                res = (nightMode) ? R.drawable.vigour_arrow_dark_06 : R.drawable.vigour_arrow_light_06;
                break;

            case 7:
                res = (nightMode) ? R.drawable.vigour_arrow_dark_07 : R.drawable.vigour_arrow_light_07;
                break;

            case 8:
                res = (nightMode) ? R.drawable.vigour_arrow_dark_08 : R.drawable.vigour_arrow_light_08;
                break;

            case 9:
                res = (nightMode) ? R.drawable.vigour_arrow_dark_09 : R.drawable.vigour_arrow_light_09;
                break;

            // Any other value, including 0 or a negative, falls back to the style 1 pair.
            default:
                if (nightMode) {
                    res = R.drawable.vigour_arrow_dark_01;
                } else {
                    res = R.drawable.vigour_arrow_light_01;
                }
                break;
        }

        // getting bitmap drawable
        Drawable drawable = ContextCompat.getDrawable(context, res);
        // A missing drawable leaves bitmap null, and null is returned.
        if (drawable != null) {
            // createBitmap rejects a width or height of zero or less, which a drawable without an
            // intrinsic size reports. The exception is logged and null is returned.
            try {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Bounds equal to the bitmap make the drawable fill it exactly at its intrinsic
                // size.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
        return bitmap;
    }
}
