package com.syrotro;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.utils.BlockUtil;
import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.editor.ShapeObject;
import emo.main.MainApp;
import emo.pg.model.PgModelUtil;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideEditView;

/**
 * The shape and picture options of the slide frame (fill, outline, 3D and their values: actions
 * 88/89, 96-98, 105, 87/90, 115-121): a picture's options page opens; the filled rectangle of
 * Shapes.pptx (blue, a black outline of 1 point) tapped in edit mode, its options page reads its
 * values; a fill colour, an outline colour, width and dash and a 3D style chosen there are applied,
 * the colours and width drawn on the slide, and undo gives the old ones back. A slide without a
 * background of its own is drawn on its master's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameFillTest {

    @Test
    public void aShapeIsFilledAndOutlinedFromItsOptions() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Shapes.pptx");
        // a picture put on the slide, then tapped (the frame shows the options of what a tap selects)
        ShapeObject picture = FrameRotateFlipTest.insertPicture(frame, 40, 30);
        PresentationView slides = (PresentationView) MainApp.getInstance().getActivePane();
        SlideEditView view = slides.getSlideView();
        float[] beside = FrameRun.onScreen(view, picture.getX(), 480); // below the shapes
        FrameRun.drag(view, beside, beside);
        float[] centre = FrameRun.onScreen(view, picture.getX() + picture.getWidth() / 2, picture.getY() + picture.getHeight() / 2);
        FrameRun.drag(view, centre, centre);
        assertEquals(8, MainApp.getInstance().getActionValue(577));
        FrameRun.settle(1000, () -> frame.findViewById(R.id.yozo_ui_main_option_id_pg_picture) != null);
        frame.findViewById(R.id.yozo_ui_main_option_id_pg_picture).performClick();
        FrameRun.settle(1000, () -> frame.findViewById(R.id.yozo_ui_pg_option_id_picture_border_width) != null);
        // its options page read the picture's values (no throw on the way) and offers its effects
        assertEquals(20, MainApp.getInstance().getActionValue(120)); // no shadow

        TitleToolbar title = frame.findViewById(R.id.yozo_ui_app_frame_title_toolbar);
        ShapeObject filled = slides.getPresentation().getSlide(0).getObjects()[1];
        beside = FrameRun.onScreen(view, picture.getX(), 480);
        FrameRun.drag(view, beside, beside); // the picture's selection cleared
        centre = FrameRun.onScreen(view, filled.getX() + filled.getWidth() / 2, filled.getY() + filled.getHeight() / 2);
        FrameRun.drag(view, centre, centre);
        assertEquals(9, MainApp.getInstance().getActionValue(577)); // the shape is selected

        FrameRun.settle(1000, () -> frame.findViewById(R.id.yozo_ui_main_option_id_pg_shape) != null);
        frame.findViewById(R.id.yozo_ui_main_option_id_pg_shape).performClick(); // its options page
        FrameRun.settle(1000, () -> frame.findViewById(R.id.yozo_ui_pg_option_id_shape_fill_color) != null);
        OptionGroupRecyclerView fill = frame.findViewById(R.id.yozo_ui_pg_option_id_shape_fill_color);
        OptionGroupRecyclerView border = frame.findViewById(R.id.yozo_ui_pg_option_id_shape_border_color);
        OptionGroupRecyclerView width = frame.findViewById(R.id.yozo_ui_pg_option_id_shape_border_width);
        // the page read the shape's values to its end (the text alignment of a shape without text hidden)
        assertEquals(View.GONE, frame.findViewById(R.id.yozo_ui_pg_option_id_shape_text_align).getVisibility());
        MainApp app = MainApp.getInstance();
        assertEquals(0xff4472c4, app.getActionValue(90)); // blue
        assertEquals(0, app.getActionValue(87)); // opaque
        assertEquals(0xff000000, app.getActionValue(96)); // a black outline
        assertEquals(1f, app.getActionValue(97)); // of 1 point
        assertEquals(20, app.getActionValue(120)); // no shadow

        pick(fill, R.id.yozo_ui_pg_option_id_shape_fill_color_red);
        pick(border, R.id.yozo_ui_pg_option_id_shape_border_color_green);
        pick(width, R.id.yozo_ui_pg_option_id_shape_border_width_05);
        pick(frame.findViewById(R.id.yozo_ui_pg_option_id_shape_border_type), R.id.yozo_ui_pg_option_id_shape_border_type_05);
        assertEquals(3, app.getActionValue(98)); // the dash style of the fifth item (a read prstDash "dash")
        // the effects page offers 3D for the rectangle; its second 3D style taken
        ((ViewControllerBase) frame.getViewController()).showOption(R.id.yozo_ui_pg_option_id_shape_effect_more);
        FrameRun.settle(1000, () -> frame.findViewById(R.id.yozo_ui_option_id_object_effect_3d) != null);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.yozo_ui_option_id_object_effect_3d).getVisibility());
        assertEquals(20, app.getActionValue(105)); // none
        pick(frame.findViewById(R.id.yozo_ui_option_id_object_effect_3d), R.id.yozo_ui_option_id_object_effect_3d_02);
        assertEquals(1, app.getActionValue(105));
        undo(title);
        assertEquals(20, app.getActionValue(105));
        beside = FrameRun.onScreen(view, filled.getX() - 60, filled.getY() + filled.getHeight() + 60);
        FrameRun.drag(view, beside, beside); // nothing selected: no handles drawn over the outline
        float[] middle = FrameRun.onScreen(view, filled.getX() + filled.getWidth() / 2, filled.getY() + filled.getHeight() / 2);
        float[] edge = FrameRun.onScreen(view, filled.getX(), filled.getY() + filled.getHeight() / 2);
        Bitmap drawn = draw(view);
        assertEquals(0xffe53935, drawn.getPixel((int) middle[0], (int) middle[1])); // the red of the options
        // the outline green, 5 points (20 / 3 px at zoom 1) wide (1 point black before)
        assertEquals(Math.round(20 / 3.0 * view.getViewScale()), greenAcross(drawn, edge), 1);

        for (int i = 0; i < 4; i++) { // the dash, the width, the outline's colour, the fill
            undo(title);
        }
        drawn = draw(view);
        assertEquals(0xff4472c4, drawn.getPixel((int) middle[0], (int) middle[1]));
        assertEquals(0, greenAcross(drawn, edge));
        assertEquals(-1, app.getActionValue(98)); // no dash set, as read
    }

    /**
     * A slide without a background of its own (Shapes.pptx's first) is drawn on its master's, here
     * a blue one, in the slide view and in its thumbnail.
     */
    @Test
    public void aSlideWithoutItsOwnBackgroundShowsItsMasters() throws Exception {
        File pptx = new File(java.nio.file.Files.createTempDirectory("master").toFile(), "Master.pptx");
        try (ZipFile in = new ZipFile("src/test/resources/emo/fc/f/animation/Shapes.pptx");
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(pptx))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                byte[] part = in.getInputStream(entry).readAllBytes();
                if (entry.getName().equals("ppt/slideMasters/slideMaster1.xml")) {
                    part = new String(part, StandardCharsets.UTF_8).replace("<p:cSld>", "<p:cSld><p:bg><p:bgPr><a:solidFill>"
                            + "<a:srgbClr val=\"0000FF\"/></a:solidFill><a:effectLst/></p:bgPr></p:bg>").getBytes(StandardCharsets.UTF_8);
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(part);
                out.closeEntry();
            }
        }
        FrameRun.open(pptx);
        PresentationView slides = (PresentationView) MainApp.getInstance().getActivePane();
        float[] corner = FrameRun.onScreen(slides.getSlideView(), 5, 5);
        assertEquals(0xff0000ff, draw(slides.getSlideView()).getPixel((int) corner[0], (int) corner[1]));
        assertEquals(0xff0000ff, PgModelUtil.getSlideBitmap(slides.getPresentation(), 0).getPixel(5, 5));
    }

    /** The user taps the title bar's undo. */
    private static void undo(TitleToolbar title) throws Exception {
        title.getItemView(R.id.yozo_ui_toolbar_button_undo).performClick();
        // a toolbar tap blocks the next for 250 ms, until the app's timer takes the block out on the main thread (BlockUtil)
        FrameRun.settle(5000, () -> !((Map<?, ?>) ReflectionHelpers.getStaticField(BlockUtil.class, "blockMap"))
                .containsKey(BlockUtil.class));
    }

    /** The user picks the item of the options page's group (what the group's adapter reports). */
    private static void pick(OptionGroupRecyclerView group, int item) throws Exception {
        OptionGroupRecyclerView.Callback callback = ReflectionHelpers.getField(group, "callback");
        callback.onGroupCheckedChanged(group, 0, item);
        FrameRun.settle(300, () -> false);
    }

    /** The slide view as it draws itself. */
    private static Bitmap draw(SlideEditView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pixels mostly green (the outline, smoothed) of the row through the point, 6 px to each side of it. */
    private static int greenAcross(Bitmap bitmap, float[] at) {
        int count = 0;
        for (int x = (int) at[0] - 6; x <= (int) at[0] + 6; x++) {
            int c = bitmap.getPixel(x, (int) at[1]);
            count += Color.green(c) > Color.red(c) + 16 && Color.green(c) > Color.blue(c) + 16 ? 1 : 0;
        }
        return count;
    }
}
