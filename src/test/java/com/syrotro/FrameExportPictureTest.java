package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import emo.commonkit.Units;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

/**
 * Export to pictures: in edit mode the File tab's "export image" of the text frame shows the
 * preview of the pages, and its save writes them as one picture into the phone's Pictures folder;
 * the slide frame's "export page images" writes a picture of each slide, the sheet frame's "export
 * image by page" a picture of each printed page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy graphics draw nothing into a bitmap
public class FrameExportPictureTest {

    @Test
    public void savedPictureShowsThePage() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        ((TitleToolbar) frame.findViewById(R.id.yozo_ui_app_frame_title_toolbar)).getItemView(R.id.yozo_ui_toolbar_button_edit).performClick();
        FrameRun.settle(500, () -> false);
        frame.findViewById(R.id.yozo_ui_main_option_id_wp_file).performClick();
        FrameRun.settle(700, () -> false); // the export items refuse a tap that follows another too fast (Utils.isFastClick)
        frame.findViewById(R.id.yozo_ui_wp_option_id_export_image).performClick();
        FrameRun.settle(3000, () -> frame.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f.getView() != null));
        Fragment preview = frame.getSupportFragmentManager().getFragments().get(0);
        preview.getView().findViewById(R.id.rll_export_long_picture_save_layout).performClick();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String saved = frame.getString(R.string.yozo_ui_save_sucess);
        FrameRun.settle(5000, () -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, ShadowToast.getTextOfLatestToast());

        File[] files = pictures.listFiles();
        assertEquals(1, files.length);
        Bitmap page = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(1.414f, page.getHeight() / (float) page.getWidth(), 0.01f); // an A4 page
        assertEquals(0xffffffff, page.getPixel(2, 2));
        assertTrue("the text is drawn", ink(page) > 100);
    }

    @Test
    public void eachSlideBecomesAPicture() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        ((TitleToolbar) frame.findViewById(R.id.yozo_ui_app_frame_title_toolbar)).getItemView(R.id.yozo_ui_toolbar_button_edit).performClick();
        FrameRun.settle(500, () -> false);
        frame.findViewById(R.id.yozo_ui_main_option_id_pg_file).performClick();
        FrameRun.settle(700, () -> false);
        frame.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_page_images).performClick();
        FrameRun.settle(3000, () -> frame.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f.getView() != null));
        Fragment preview = frame.getSupportFragmentManager().getFragments().get(0);
        preview.getView().findViewById(R.id.rll_export_long_picture_save_layout).performClick();
        String saved = frame.getString(R.string.yozo_ui_save_sucess);
        FrameRun.settle(5000, () -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, ShadowToast.getTextOfLatestToast());

        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(MainApp.getInstance().getSlideCount(), files.length);
        Bitmap slide = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(4 / 3f, slide.getWidth() / (float) slide.getHeight(), 0.01f); // the slide's 4:3
        assertTrue("the slide's text is drawn", ink(slide) > 100);
    }

    @Test
    public void aSheetsPageBecomesAPicture() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        File[] files = sheetPages(frame);
        assertEquals(1, files.length); // the three cells fill one page
        Bitmap page = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(1.414f, page.getHeight() / (float) page.getWidth(), 0.01f); // an A4 page
        assertEquals(0xffffffff, page.getPixel(2, 2));
        assertTrue("the cells' numbers are drawn", ink(page) > 50);
    }

    /**
     * Far.xlsx: A1 and a red picture on B300:D305. The picture's rows widen the sheet to a second
     * page (at the export's zoom a page holds 250 rows), and that page shows the picture at its place.
     */
    @Test
    public void aSheetsObjectIsOnThePageOfItsRows() throws Exception {
        File[] files = sheetPages(FrameRun.open(new File("src/test/resources/emo/fc/oox/xlsx/Far.xlsx")));
        assertEquals(2, files.length);
        Arrays.sort(files); // named after the time they were made
        Bitmap first = BitmapFactory.decodeFile(files[0].getPath());
        Bitmap second = BitmapFactory.decodeFile(files[1].getPath());
        assertEquals(1.414f, first.getHeight() / (float) first.getWidth(), 0.01f); // A4 pages, not cut to the cells
        assertEquals(1.414f, second.getHeight() / (float) second.getWidth(), 0.01f);
        assertEquals("the picture is not on the first page", 0, redBounds(first)[2]);
        int[] red = redBounds(second);
        Worksheet sheet = ((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet();
        float zoom = 0.5f * Units.PIXELS_PER_POINT; // the view's zoom while it exports
        int top = 0;
        for (int row = 0; row < 299; row++) {
            top += sheet.getViewRowHeight(row, zoom);
        }
        assertEquals(sheet.getViewColumnWidth(0, zoom), red[0], 2); // column B
        assertEquals(top - first.getHeight(), red[1], 2); // row 300, on the second page
    }

    /** The pictures that the sheet frame's "export image by page" saves, in the album folder of Pictures. */
    private static File[] sheetPages(AppFrameActivityAbstract frame) throws Exception {
        FrameRun.edit(frame);
        frame.findViewById(R.id.yozo_ui_main_option_id_ss_file).performClick();
        FrameRun.settle(700, () -> false);
        frame.findViewById(R.id.yozo_ui_ss_option_id_export_image_by_page).performClick();
        FrameRun.settle(3000, () -> frame.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f.getView() != null));
        String loaded = frame.getString(R.string.yozo_ui_loaded_all); // the pages are made one by one; save waits for all
        FrameRun.settle(5000, () -> loaded.equals(ShadowToast.getTextOfLatestToast()));
        Fragment preview = frame.getSupportFragmentManager().getFragments().get(0);
        preview.getView().findViewById(R.id.rll_export_ss_long_picture_save_layout).performClick();
        String saved = frame.getString(com.syrotro.upgrade.R.string.yozo_long_picture_save_image_success);
        FrameRun.settle(5000, () -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, ShadowToast.getTextOfLatestToast());

        // the sheet's pages go into an album folder of Pictures
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()[0].listFiles();
    }

    private static int[] redBounds(Bitmap picture) {
        int[] bounds = {picture.getWidth(), picture.getHeight(), 0, 0};
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if ((picture.getPixel(x, y) & 0xffffff) == 0xff0000) {
                    bounds = new int[]{Math.min(bounds[0], x), Math.min(bounds[1], y), Math.max(bounds[2], x + 1), Math.max(bounds[3], y + 1)};
                }
            }
        }
        return bounds;
    }

    private static int ink(Bitmap picture) {
        int ink = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                ink += (picture.getPixel(x, y) & 0xff) < 128 ? 1 : 0;
            }
        }
        return ink;
    }
}
