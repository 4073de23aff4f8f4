/*
 * Checks BidiUtils on char arrays. requiresBidi is true for mixed Hebrew and Latin text and false
 * for Latin only. changeLogicalToVisualText rewrites the given range in place into drawing order.
 * getParaDirection returns a direction code for a Hebrew-only paragraph.
 */
package emo.commonkit.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Mixed left-to-right and right-to-left text put into the order it is drawn in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class BidiUtilsTest {

    /**
     * The three Hebrew letters alef, bet and gimel, in logical order.
     */
    private static final String HEBREW = "\u05d0\u05d1\u05d2";

    @Test
    public void rightToLeftRunIsReversedInPlaceAndLatinTextIsLeftAlone() {
        char[] mixed = ("ab " + HEBREW + " cd").toCharArray();
        assertTrue(BidiUtils.requiresBidi(mixed));
        // The range is the whole array and the reordering writes into mixed itself, so the
        // assertion reads the same array back.
        BidiUtils.changeLogicalToVisualText(mixed, 0, 0, 0, mixed.length);
        assertEquals("ab \u05d2\u05d1\u05d0 cd", new String(mixed));

        char[] latin = "abc".toCharArray();
        assertFalse(BidiUtils.requiresBidi(latin));
        BidiUtils.changeLogicalToVisualText(latin, 0, 0, 0, latin.length);
        assertEquals("abc", new String(latin));
        assertEquals(3, BidiUtils.getParaDirection(HEBREW.toCharArray()));
    }

    @Test
    public void leftToRightBaseKeepsALeadingRightToLeftRunFirst() {
        // The Hebrew run stays first after reordering. A right-to-left base would have put "ab"
        // first, so the base stays left to right.
        char[] text = (HEBREW + " ab").toCharArray();
        BidiUtils.changeLogicalToVisualText(text, 0, 0, 0, text.length);
        assertEquals("\u05d2\u05d1\u05d0 ab", new String(text));
    }
}
