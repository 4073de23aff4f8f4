/*
 * Inflates each layout under the layout folders of src/main/res in the AppTheme-themed activity,
 * recording every failure instead of stopping at the first, and fails once with all of them
 * listed.
 */
package com.syrotro.vivo.office;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** Every layout of src/main/res inflates in the app's theme (the libraries' own layouts aside). */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        // A sorted set: the same name in layout and layout-land is tried once, and failures come
        // out in a stable order.
        TreeSet<String> names = new TreeSet<>();
        for (File dir : new File("src/main/res").listFiles((d, n) -> n.startsWith("layout"))) {
            for (String file : dir.list()) {
                // The name is the file name up to its first dot, e.g. "main.xml" becomes "main".
                names.add(file.substring(0, file.indexOf('.')));
            }
        }
        for (String name : names) {
            // A name with no R.layout field throws NoSuchFieldException, which is caught and
            // recorded like an inflation error.
            try {
                // a <merge> layout needs a parent to attach to
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException | LinkageError | ReflectiveOperationException e) {
                failed.add(name + ": " + e);
            }
        }
        // Comparing against "" puts every failure in the assertion message.
        assertEquals(names.size() + " layouts", "", String.join("\n", failed));
    }
}
