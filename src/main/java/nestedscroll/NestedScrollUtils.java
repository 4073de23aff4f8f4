package nestedscroll;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen sizes and the scroll checks NestedScrollLayout asks of its scrolling child: "up" and
 * "left" mean the child can still scroll back toward its start, "down" and "right" toward its
 * end. A missing child cannot scroll.
 */
public class NestedScrollUtils {

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static boolean canScrollUp(View child) {
        return child != null && child.canScrollVertically(-1);
    }

    public static boolean canScrollDown(View child) {
        return child != null && child.canScrollVertically(1);
    }

    public static boolean canScrollLeft(View child) {
        return child != null && child.canScrollHorizontally(-1);
    }

    public static boolean canScrollRight(View child) {
        return child != null && child.canScrollHorizontally(1);
    }
}
