/*
 * Callbacks reporting content translation, fling overscroll start and end, accepted nested
 * scrolls, and child scroll changes.
 */
package nestedscroll;

import android.view.View;

public interface NestedScrollListener {


    void onTransContent(float distance);

    void onFlingOverScrollStart();

    void onFlingOverScrollEnd();

    void onScrollAccepted();

    void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);

}
