/*
 * Starts the engine, creates settings sheet 600001 in a new book and seeds unit 23 with an author
 * line. It then sets a title through setProperty and reads both values back with getOption, so
 * setting one property must keep the lines already stored.
 */
package emo.doors;

import static org.junit.Assert.assertEquals;

import emo.main.YozoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A book's properties are kept as "key=value" lines in unit 23 of its settings sheet 600001.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class)
public class WorkBookDocumentTest {

    @Test
    public void setPropertyKeepsTheStoredProperties() {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        WorkBookDocument book = new WorkBookDocument();
        book.getOrCreateSheet(600001);
        book.setDoorsUnit(600001, 1, 23, "author=Ann\n");
        book.setProperty("title", "Plan");
        assertEquals("Ann", book.getOption("author"));
        assertEquals("Plan", book.getOption("title"));
    }
}
