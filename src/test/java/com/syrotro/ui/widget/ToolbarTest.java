/*
 * Builds a BottomToolbar on a bare Robolectric activity from the items array and shows three of
 * the items. It hides the lock item, shows the change-orientation item, and lays the bar out at
 * once. It then checks that the first child is the newly shown item and that a tap on it reaches
 * the callback with its id. Both click callbacks record the id, so one entry in the list means one
 * callback fired.
 */
package com.syrotro.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syrotro.office.home.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The items that a toolbar shows and the one a tap reaches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ToolbarTest {

    @Test
    public void anItemSwappedInIsShownAndTappedInTheNextLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomToolbar bar = new BottomToolbar(activity);
        List<Integer> tapped = new ArrayList<>();
        bar.setCallback(new BottomToolbar.Callback() {
            @Override
            public void changeTextSize(TextView view, float size) {
            }

            @Override
            public boolean onItemCheckedChanged(AbstractToolbar view, int itemId, boolean checked, boolean rcs) {
                // ArrayList.add always returns true, so each callback reports the tap as handled.
                return tapped.add(itemId);
            }

            @Override
            public boolean onItemClicked(AbstractToolbar view, int itemId) {
                return tapped.add(itemId);
            }
        });
        // The full item set comes from the array resource; setVisibleItem then limits what is
        // shown to the three ids given.
        bar.setData(R.array.yozo_ui_bottom_toolbar_items);
        bar.setVisibleItem(new int[]{R.id.yozo_ui_bottom_toolbar_screen_lock_orientation,
                R.id.yozo_ui_bottom_toolbar_wp_fit_screen, R.id.yozo_ui_bottom_toolbar_font_size});
        // As the content view, the bar gets a real width and height, which the measure below
        // reuses.
        activity.setContentView(bar);
        // Runs the first layout with the lock item shown.
        ShadowLooper.idleMainLooper();

        // the screen is locked: the lock item gives its place to the one that turns the screen
        bar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, false);
        // Only visibility flags change here; the bar's children are not updated until the next
        // layout.
        bar.setItemVisible(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, true);
        // the next frame lays the bar out before the main thread's other messages run
        bar.measure(View.MeasureSpec.makeMeasureSpec(bar.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bar.getHeight(), View.MeasureSpec.EXACTLY));
        // Measuring and laying out with the bar's current size applies both visibility changes
        // now.
        bar.layout(bar.getLeft(), bar.getTop(), bar.getRight(), bar.getBottom());

        View first = bar.getChildAt(0);
        // Child 0 must now be the change-orientation item.
        assertEquals(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, first.getId());
        first.performClick();
        // A one-element list means the tap fired a single callback with that item's id.
        assertEquals(List.of(R.id.yozo_ui_bottom_toolbar_screen_change_orientation), tapped);
    }
}
