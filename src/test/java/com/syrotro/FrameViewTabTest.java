package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.dialog.YozoPgThumbDialog;
import com.syrotro.ui.widget.ClearableEditText;
import com.syrotro.ui.widget.OptionGroupCheckbox;
import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import doc.model.api.Document2;
import emo.doors.info.SheetOptions;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.pg.view.PresentationView;
import emo.wp.control.EWord;

/**
 * The View and Revision tabs of the frame's option panel, as the user taps them: a text's View tab
 * shows whether comments are shown and its box turns them off; its "go to" dialog jumps to the page
 * typed (Pages.docx: three pages); the Revision tab's box turns revision marks on in the document
 * and the name given in its "change name" dialog is the revisions' author. The slides' View tab
 * thumbnails mark the slide shown and the one tapped is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameViewTabTest {

    /** Expands the option panel and taps the main option (tab) of the given id. */
    private static void tab(AppFrameActivityAbstract frame, int id) throws InterruptedException {
        ArrayList<View> expand = new ArrayList<>();
        ((ViewControllerBase) frame.getViewController()).optionView.findViewsWithText(expand,
                frame.getString(R.string.yozo_ui_content_description_expand), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        expand.get(0).performClick();
        FrameRun.settle(500, () -> false);
        frame.findViewById(id).performClick();
        FrameRun.settle(500, () -> false);
    }

    @Test
    public void theViewTabsBoxHidesComments() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        EWord word = MainApp.getInstance().getEWord();
        word.setViewComment(true);
        FrameRun.edit(frame);
        tab(frame, R.id.yozo_ui_main_option_id_wp_view);
        OptionGroupCheckbox box = frame.findViewById(R.id.yozo_ui_wp_option_id_show_comment);
        assertTrue(box.isChecked());
        box.setPressed(true); // a tap: the box sends its change while pressed
        box.performClick();
        assertFalse(word.isViewComment());
    }

    @Test
    public void goToAPageFromTheViewTab() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Pages.docx");
        Document2 doc = MainApp.getInstance().getEWord().getDocument();
        String text = doc.getTextString(0L, doc.getAreaEndOffset(0L));
        tab(frame, R.id.yozo_ui_main_option_id_wp_view);
        frame.findViewById(R.id.yozo_ui_wp_option_id_goto).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_goto_page)).setText("3");
        dialog.findViewById(R.id.dialog_title_ok).performClick();
        FrameRun.settle(3000, () -> !dialog.isShowing());
        assertEquals(text.indexOf("Third page"), MainApp.getInstance().getEWord().getCaret().getFocusOffset());
    }

    @Test
    public void theRevisionTabsBoxTurnsRevisionMarksOn() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        FrameRun.edit(frame);
        tab(frame, R.id.yozo_ui_main_option_id_wp_revision);
        OptionGroupCheckbox box = frame.findViewById(R.id.yozo_ui_wp_option_id_revision_model);
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(MainApp.getInstance().getEWord().getDocument().isTrackRevisions());
        box.performClick();
        assertFalse(MainApp.getInstance().getEWord().getDocument().isTrackRevisions());
    }

    @Test
    public void theRevisionTabsNameBecomesTheAuthor() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        FrameRun.edit(frame);
        tab(frame, R.id.yozo_ui_main_option_id_wp_revision);
        frame.findViewById(R.id.yozo_ui_wp_option_id_revision_change_name).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((ClearableEditText) dialog.findViewById(R.id.et_name)).setText("Ann");
        dialog.findViewById(R.id.dialog_title_ok).performClick();
        assertEquals("Ann", SheetOptions.getUserName()); // the author of the revisions written
    }

    @Test
    public void aSlidesThumbnailTappedIsShown() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open(new File("src/test/resources/emo/pg/animatic/Steps.pptx")); // two slides
        tab(frame, R.id.yozo_ui_main_option_id_pg_view);
        frame.findViewById(R.id.yozo_ui_pg_option_id_thumbnail).performClick();
        FrameRun.settle(500, () -> false);
        YozoPgThumbDialog thumbs = null;
        for (Fragment shown : frame.getSupportFragmentManager().getFragments()) {
            if (shown instanceof YozoPgThumbDialog) {
                thumbs = (YozoPgThumbDialog) shown;
            }
        }
        RecyclerView grid = thumbs.getDialog().findViewById(R.id.yozo_ui_dialog_pg_thumb_id_rv);
        FrameRun.settle(3000, () -> grid.findViewHolderForAdapterPosition(1) != null);
        assertTrue(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.yozo_ui_dialog_pg_thumb_item_iv).isSelected());
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.yozo_ui_dialog_pg_thumb_item_iv).performClick();
        FrameRun.settle(500, () -> false);
        PresentationView view = (PresentationView) MainApp.getInstance().getActivePane();
        Presentation presentation = view.getPresentation();
        assertEquals(1, presentation.getCurrentSlideIndex());
        assertSame(presentation.getSlide(1), view.getSlideView().getCurrentSlide());
    }
}
