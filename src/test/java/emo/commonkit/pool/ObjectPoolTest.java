package emo.commonkit.pool;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import app.layout.OffsetValueTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Layout tables handed out and taken back through the object pool. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class ObjectPoolTest {

    @Test
    public void recycledTableIsReusedButNeverHandedOutTwice() {
        OffsetValueTable a = OffsetValueTable.obtain();
        OffsetValueTable b = OffsetValueTable.obtain();
        assertNotSame(a, b);

        a.recycle();
        a.recycle(); // a second recycle must not put it in the pool twice
        OffsetValueTable c = OffsetValueTable.obtain();
        OffsetValueTable d = OffsetValueTable.obtain();
        assertSame(a, c);
        assertNotSame(c, d);
        assertNotSame(b, d);
    }
}
