package com.syrotro.vivo.file.door.multiprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;

import com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The document slots that 'open with' fills (FileDoorWrapper asks this service): each type has
 * its own range of activity slots, a file that a slot shows takes that slot, and a second file
 * of the type gets the next one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppFrameManagerServiceTest {

    @Test
    public void eachTypeFillsItsOwnSlots() throws Exception {
        Intent bind = new Intent(IAppFrameManager.class.getName());
        IAppFrameManager frames = IAppFrameManager.Stub.asInterface(
                Robolectric.buildService(AppFrameManagerService.class, bind).create().get().onBind(bind));
        assertTrue(frames.isOriginalState());
        assertEquals(0, frames.getActivityIndexForWp());

        // the first text document shows in slot 0 of the text range (codes from 0)
        assertTrue(frames.putActivity(new Binder(), 0, 7, "/sdcard/Documents/plan.docx", "", 1L, -1));
        assertFalse(frames.isOriginalState());
        assertEquals(1, frames.getActivityIndexForWp());
        assertEquals(1, frames.getActiveClientListSize());

        // sheets, slides, PDF and text files have ranges of their own
        assertEquals(0, frames.getActivityIndexForSs());
        assertEquals(0, frames.getActivityIndexForPg());
        assertEquals(0, frames.getActivityIndexForPdf());
        assertEquals(0, frames.getActivityIndexForTxt());

        // opening the same path again replaces its record instead of adding one
        assertTrue(frames.putActivity(new Binder(), 0, 7, "/sdcard/Documents/plan.docx", "", 2L, -1));
        assertEquals(1, frames.getActiveClientListSize());
    }

    @Test
    public void activeListLeavesOutAFrameWhoseTaskIsGone() throws Exception {
        Intent bind = new Intent(IAppFrameManager.class.getName());
        IAppFrameManager frames = IAppFrameManager.Stub.asInterface(
                Robolectric.buildService(com.syrotro.multiprocess.AppFrameManagerService.class, bind).create().get().onBind(bind));
        assertTrue(frames.putActivity(new Binder(), 0, 7, "/sdcard/Documents/plan.docx", "", 1L, -1));

        // task 7 is not among the app's tasks any more, so its frame is not listed
        assertEquals("{}", frames.getActiveAppFrameClientList());
        assertEquals(0, frames.getActiveClientListSize());
    }
}
