package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.ui.cmcc.CopyPasteDialogVivo;
import com.syrotro.vivo.office.R;

import app.editor.ShapeObject;
import emo.graphics.clipboard.ObjectClipboardMenu;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.pg.ptext.PUtilities;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideEditView;
import emo.wp.control.TextObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The object menu of a slide's text box: a tap selects the title, a second tap on it shows the
 * menu (ShapeTouchHandler.aboutCopyPasteWindow), whose "Edit text" item enters the title's text,
 * and the keyboard then types into it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class FrameObjectMenuTest {

    @Test
    public void editTextOfTheMenuOfASelectedTextBoxEntersItsText() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        FrameRun.edit(frame);
        PresentationView pane = (PresentationView) MainApp.getInstance().getActivePane();
        ShapeObject title = pane.getPresentation().getSlide(0).getObjects()[0];
        SlideEditView view = pane.getSlideView();
        float[] centre = FrameRun.onScreen(view, title.getX() + title.getWidth() / 2, title.getY() + title.getHeight() / 2);
        FrameRun.drag(view, centre, centre); // selects
        FrameRun.settle(500, () -> false);
        FrameRun.drag(view, centre, centre); // the menu
        FrameRun.settle(1000, () -> ObjectClipboardMenu.getInstance().isDialogShowing());
        assertFalse(title.isEditing());

        ArrayList<View> found = new ArrayList<>();
        CopyPasteDialogVivo.getCreateInstance(MainTool.getContext()).getContentView()
                .findViewsWithText(found, frame.getString(R.string.yozo_ui_object_popwindow_edit_text), View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        FrameRun.settle(500, () -> false);
        assertTrue(title.isEditing());

        PUtilities.getActiveEditor().onCreateInputConnection(new EditorInfo()).commitText("New ", 1); // the keyboard types
        TextObject text = (TextObject) title.getDataByPointer();
        assertTrue(text.getEWord().getDocument().getTextString(text.getStartOffset(), text.getEndOffset()).contains("New "));
    }
}
