/*
 * Holds a single int constant, brvah_quick_view_load_more, fixed at 2131558456.
 */
package app.quickview.res;

public final class QuickViewRes {
    public static final int brvah_quick_view_load_more = 2131558456;
}
