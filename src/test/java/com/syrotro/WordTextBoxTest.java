package com.syrotro;

import static org.junit.Assert.assertEquals;

import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.editor.ShapeObject;
import emo.graphics.function.GraphicsMediator;
import emo.main.MainApp;

/**
 * The selection answer the text frame asks when an object is selected (action 578, whether it is a
 * text box): in write mode, the text box of Shapes.docx answers yes, so the frame shows the text
 * box's options; its rectangle, which holds no text, answers no (the shape's options).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class WordTextBoxTest {

    @Test
    public void textBoxIsToldFromShape() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Shapes.docx");
        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        GraphicsMediator shapes = MainApp.getInstance().getWordProcessor().getWordView().getMediator();
        ShapeObject[] all = shapes.getModel().getAllObjects(false);
        assertEquals(202, all[0].getShapeType()); // the text box
        assertEquals(1, all[1].getShapeType()); // the rectangle

        shapes.select(all[0], true);
        assertEquals(Boolean.TRUE, frame.getActionValue(578));
        shapes.select(all[0], false);
        shapes.select(all[1], true);
        assertEquals(Boolean.FALSE, frame.getActionValue(578));
    }
}
