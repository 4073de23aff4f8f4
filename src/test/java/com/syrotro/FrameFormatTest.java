package com.syrotro;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import doc.model.api.Document2;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;

/**
 * Formatting from the text frame's option panel: with a word selected in edit mode, the user
 * opens the panel, goes to the Edit tab and picks 14 in the font size row; the word gets 14 pt
 * and the rest of the paragraph keeps its size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class FrameFormatTest {

    @Test
    public void fontSizeFromTheEditTabGoesToTheSelection() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(0L, 4L); // "Plan"

        ArrayList<View> expand = new ArrayList<>();
        controller.optionView.findViewsWithText(expand, frame.getString(R.string.yozo_ui_content_description_expand),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        expand.get(0).performClick();
        FrameRun.settle(1000, () -> false);
        frame.findViewById(R.id.yozo_ui_main_option_id_wp_edit).performClick();
        ViewGroup sizes = (ViewGroup) ((ViewGroup) frame.findViewById(R.id.yozo_ui_wp_option_id_font_size)).getChildAt(0);
        TextView fourteen = null;
        for (int i = 0; i < sizes.getChildCount(); i++) {
            if ("14".contentEquals(((TextView) sizes.getChildAt(i)).getText())) {
                fourteen = (TextView) sizes.getChildAt(i);
            }
        }
        fourteen.performClick();

        assertEquals(14f, doc.getAttributeStyleManager().getFontSize(doc.getLeaf(1L).getAttributes()), 0f);
        assertEquals(10.5f, doc.getAttributeStyleManager().getFontSize(doc.getLeaf(6L).getAttributes()), 0f);
    }
}
