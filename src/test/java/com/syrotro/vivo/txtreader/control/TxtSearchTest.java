package com.syrotro.vivo.txtreader.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.vivo.txtreader.beans.SearchInfo;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.model.TxtModel;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Search in the TXT reader (TxtMainActivityNormal.search): the file read into paragraphs as the
 * reader's open task reads it, every hit found without regard to case, next and previous wrapping
 * around, and a replaced hit moving the later hits of its paragraph.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class TxtSearchTest {

    @Test
    public void hitsAreFoundWalkedAroundAndMovedByAReplace() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File txt = File.createTempFile("notes", ".txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write("The plan: PLAN and plan.\nNothing here.\nLast plan\n".getBytes(StandardCharsets.UTF_8));
        }
        // the reader screen is the model's listener; nothing it answers matters to the search
        TxtEventListener screen = (TxtEventListener) Proxy.newProxyInstance(TxtEventListener.class.getClassLoader(),
                new Class<?>[] {TxtEventListener.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : type == float.class ? 0f : null;
                });
        TxtModel model = TxtModel.notPage(app, screen, txt.getPath(), 1080, 1920, 20, Color.BLACK, false, false);
        assertTrue(model.readFile(false));

        TxtSearchControl search = new TxtSearchControl(model);
        SearchInfo first = search.doSearch("Plan", true, null);
        assertEquals(4, search.getSearchCounts());
        assertHit(0, 4, 8, first);
        assertHit(0, 10, 14, search.doSearch("Plan", true, null));
        assertHit(0, 19, 23, search.doSearch("Plan", true, null));
        assertHit(2, 5, 9, search.doSearch("Plan", true, null));
        // past the last hit the next one is the first again, and back again the last
        assertHit(0, 4, 8, search.doSearch("Plan", true, null));
        assertTrue(search.is2First());
        assertHit(2, 5, 9, search.doSearch("Plan", false, null));
        assertTrue(search.is2Last());

        // the hit at 0:4 replaced by "scheme" (2 longer): the paragraph's later hits move on by 2
        search.doSearch("Plan", true, null);
        assertHit(0, 12, 16, search.doReplaceThenSearchNext("plan", "scheme"));
        assertEquals(3, search.getSearchCounts());

        assertNull(search.doSearch("absent", true, null));
        assertEquals(0, search.getSearchCounts());
    }

    @Test
    public void replacingTheLastHitLeavesTheEarlierHitOfItsParagraphInPlace() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File txt = File.createTempFile("notes", ".txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write("A plan, then a plan.\n".getBytes(StandardCharsets.UTF_8));
        }
        TxtEventListener screen = (TxtEventListener) Proxy.newProxyInstance(TxtEventListener.class.getClassLoader(),
                new Class<?>[] {TxtEventListener.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : type == float.class ? 0f : null;
                });
        TxtModel model = TxtModel.notPage(app, screen, txt.getPath(), 1080, 1920, 20, Color.BLACK, false, false);
        assertTrue(model.readFile(false));

        TxtSearchControl search = new TxtSearchControl(model);
        search.doSearch("plan", true, null);
        assertHit(0, 15, 19, search.doSearch("plan", true, null));
        // the last hit replaced by "scheme": the one left stands before it and does not move
        assertHit(0, 2, 6, search.doReplaceThenSearchNext("plan", "scheme"));
    }

    private static void assertHit(int paragraph, int start, int end, SearchInfo hit) {
        assertEquals(paragraph + ":" + start + "-" + end,
                hit.getParagraphIndex() + ":" + hit.getStartOffset() + "-" + hit.getEndOffset());
    }
}
