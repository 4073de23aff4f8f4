/*
 * Starts the engine and builds a DelegatingSheet on a fresh WorkBookDocument. It checks that
 * _insertRowObjectValues spreads an array along one row so each value lands in its own cell: "a"
 * in cell 0 and "b" in cell 1 of row 210.
 */
package emo.doors;

import static org.junit.Assert.assertEquals;

import emo.main.YozoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class)
public class DelegatingSheetTest {

    @Test
    public void valuesAppendedToARowTakeOneCellEach() {
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        DelegatingSheet sheet = new DelegatingSheet(new WorkBookDocument(), null, 400001, 0);
        sheet._insertRowObjectValues(210, 0, new Object[] {"a", "b"});
        assertEquals("a", sheet.getRowObjectOneValue(210, 0));
        assertEquals("b", sheet.getRowObjectOneValue(210, 1));
    }
}
