package emo.pg.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.office.base.R;

import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.pg.model.slide.Slide;
import emo.pg.view.movieplayer.MovieTimeBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The slide frame's thumbnail strip, font actions and movie controls, used as the phone frame uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class)
public class SlideViewControlTest {

    @Test
    public void aCancelledThumbnailDragEndsWithoutMovingTheSlide() throws Exception {
        Presentation presentation = SlideEditTest.open();
        Slide first = presentation.getSlide(0);
        PgOutlineView normal = ((PresentationView) MainApp.getInstance().getActivePane()).getNormalView();
        OutlineSorterView outline = normal.getOutlineView();
        View strip = outline.isVertical ? normal.getScroll() : normal.getHScroll();
        float x = outline.isVertical ? 10 : 2 * PgOutlineView.outlineWidth + 10;
        float y = outline.isVertical ? 2 * OutlineSorterView.itemHeight + 10 : 10;

        // a long press on the first thumbnail starts the drag, the finger moves past the second one,
        // then the system takes the gesture away (a cancel instead of a lift)
        outline.onLongPress(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(outline.isDragging());
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_CANCEL, x, y, 0));

        assertFalse(outline.isDragging());
        assertSame(first, presentation.getSlide(0));
    }

    @Test
    public void italicWithNothingSelectedChangesNothing() throws Exception {
        Presentation presentation = SlideEditTest.open();
        int count = presentation.getSlide(0).getObjectCount();
        presentation.getMediator().deSelectAll();

        // the font panel's italic switch with no shape or text chosen
        MainApp.getInstance().actionEvent(791, true);

        assertEquals(count, presentation.getSlide(0).getObjectCount());
    }

    @Test
    public void timeBarShowsHoursOnceTheLengthIsKnown() {
        View controls = LayoutInflater.from(ApplicationProvider.getApplicationContext())
                .inflate(R.layout.movieplayer, null);
        MovieTimeBar timeBar = controls.findViewById(R.id.movie_time_bar);

        // a two-hour video: the player reports its start, then a position an hour in
        timeBar.setProgress(0, 7200000, 0);
        timeBar.setProgress(3725000, 7200000, 0);

        assertEquals("1:02:05", ((TextView) controls.findViewById(R.id.time_text_played)).getText().toString());
    }
}
