/*
 * Holds two static helpers for the movie player views: an int clamp and a drawable lookup.
 */
package emo.pg.view.movieplayer;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * ClassName MovieUtils
 *
 */
public class MovieUtils {

    public static int clamp(int x, int min, int max) {
        // max is checked first, so the result is max whenever x exceeds it.
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }


    public static Drawable getDrawable(Resources recourses,int resId){

        // Uses the theme-less Resources.getDrawable(int).
        return recourses.getDrawable(resId);
    }
}
