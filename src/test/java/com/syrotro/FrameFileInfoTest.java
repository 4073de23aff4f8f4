package com.syrotro;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import emo.main.MainApp;

/**
 * The file info of the text frame: in edit mode the File tab's "document info" shows the open
 * file's name, type, folder path and size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class FrameFileInfoTest {

    @Test
    public void documentInfoShowsTheOpenFile() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        File plan = new File(MainApp.getInstance().getFilePath());
        ((com.syrotro.ui.widget.TitleToolbar) frame.findViewById(R.id.yozo_ui_app_frame_title_toolbar))
                .getItemView(R.id.yozo_ui_toolbar_button_edit).performClick();
        FrameRun.settle(500, () -> false);
        frame.findViewById(R.id.yozo_ui_main_option_id_wp_file).performClick();
        frame.findViewById(R.id.yozo_ui_wp_option_id_file_info).performClick();

        assertEquals("Plan", text(frame, com.syrotro.vivo.pdf.R.id.tv_filename));
        assertEquals("docx", text(frame, com.syrotro.vivo.pdf.R.id.tv_filetype));
        assertEquals(plan.getPath(), text(frame, com.syrotro.vivo.pdf.R.id.tv_fileloc));
        assertEquals(plan.length() + " B", text(frame, com.syrotro.vivo.pdf.R.id.tv_filesize));
    }

    private static String text(AppFrameActivityAbstract frame, int id) {
        return ((TextView) frame.findViewById(id)).getText().toString();
    }
}
