package com.syrotro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import emo.main.AutoSaveHandle;
import emo.main.MainApp;
import emo.wp.control.EWord;

/**
 * Autosave and recovery of a text document: the user types in the frame and leaves it (Android saves
 * the frame's state), and the autosave writes its copy with the typing at once; the process is then
 * killed, and the next open of the file offers to restore the copy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class FrameAutoSaveTest {

    @Test
    public void typingIsAutosavedAndOfferedAfterAKill() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        File plan = new File(MainApp.getInstance().getFilePath());
        FrameRun.settle(5000, MainApp.getInstance()::isReadfileEnd); // from then on the frame hears of changes
        FrameRun.edit(frame);
        EWord word = MainApp.getInstance().getEWord();
        FrameRun.settle(2000, word::isEditable);
        word.onCreateInputConnection(new EditorInfo()).commitText("My ", 1); // the keyboard types
        FrameRun.settle(300, () -> false);

        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(frame, new Bundle());
        String[] copy = new String[1];
        FrameRun.settle(10000, () -> (copy[0] = AutoSaveHandle.getAutoSavePathByFilePath(frame, plan.getPath())) != null
                && FrameRun.docxText(new File(copy[0])).contains("My Plan for the week"));
        assertNotNull("the copy is recorded for the file", copy[0]);
        assertTrue(FrameRun.docxText(new File(copy[0])).contains("My Plan for the week"));

        // killed: the frame is gone without closing; the file is opened again as another app opens it
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(plan),
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document").setClass(frame, DispatchActivity.class);
        Robolectric.buildActivity(DispatchActivity.class, view).setup();
        String restore = frame.getString(com.syrotro.vivo.file.door.R.string.a0000_SESUME_Y);
        assertNotNull("the app offers to restore the copy", FrameRun.dialogWith(restore, 2000));
    }
}
