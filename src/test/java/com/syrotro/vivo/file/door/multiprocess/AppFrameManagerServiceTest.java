package com.syrotro.vivo.file.door.multiprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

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
    public void aSlotWhoseProcessOutlivesItsBinderIsNotHandedOutAgain() throws Exception {
        Intent bind = new Intent(IAppFrameManager.class.getName());
        AppFrameManagerService service = Robolectric.buildService(AppFrameManagerService.class, bind).create().get();
        IAppFrameManager frames = IAppFrameManager.Stub.asInterface(service.onBind(bind));
        // a phone has six text slots; the first five show documents
        for (int code = 0; code < 5; code++) {
            assertTrue(frames.putActivity(new Binder(), code, 10 + code, "/sdcard/Documents/d" + code + ".docx", "", 1L, -1));
        }
        IBinder.DeathRecipient[] death = new IBinder.DeathRecipient[1];
        Binder sixth = new Binder() {
            @Override
            public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
                death[0] = recipient;
            }
        };
        assertTrue(frames.putActivity(sixth, 5, 15, "/sdcard/Documents/d5.docx", "", 1L, -1));

        // the sixth binder dies while its document process goes on running
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.syrotro.vivo.office:yozo.Office.WP5";
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        death[0].binderDied();

        // slot 5 stays taken, so with every slot in use the first document's slot is reused
        assertEquals(0, frames.getActivityIndexForWp());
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
