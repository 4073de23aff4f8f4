package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.syrotro.architecture.ArchCore;
import com.syrotro.office.IYozoApplication;

import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;
import emo.wp.control.WordProcessor;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The numbers and bullets of a .docx list, as the text frame lays them out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListNumberTest {

    @Test
    public void theListsAreNumberedAndTheCatalogShowsTheHeadingsNumber() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File source = File.createTempFile("list", ".docx");
        try (InputStream in = ListNumberTest.class.getResourceAsStream("/app/layout/List.docx")) {
            Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ArchCore.init(app);
        SystemConfig.PHONE = true;
        YozoApplication.getInstance().init(app, null);
        YozoApplication.getInstance().openFile(null, source.getName(), source.getPath(), null, -1L, false, -1, -1, null,
                -1, -1, false, false);
        for (int i = 0; i < 100 && MainApp.getInstance().getWordProcessor() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        WordProcessor processor = MainApp.getInstance().getWordProcessor();
        assertNotNull(processor);
        SimpleTextView view = processor.getWordView();
        for (int i = 0; i < 100 && BorderUtil.getLineView(view, 0L, false) == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        // the frame's catalog (action 830): the heading "Goals", the first item of a numbered list, is its only item
        // (body text has outline level 0, no heading level)
        List<IYozoApplication.WpCatalogDataInterface> catalog = new ArrayList<>();
        MainApp.getInstance().actionEvent(830, catalog);
        assertEquals(1, catalog.size());
        assertTrue(catalog.get(0).getText(), catalog.get(0).getText().startsWith("1.Goals"));

        // the three paragraphs of the numbered list are numbered 1., 2., 3. as the file is opened
        String text = view.getDocument().getTextString(0L, view.getDocument().getLength(0L));
        String[] items = {"Goals", "Means", "Dates"};
        for (int i = 0; i < items.length; i++) {
            TextRunView number = BorderUtil.getLineView(view, text.indexOf(items[i]), false).getBNView();
            assertEquals((i + 1) + ".", new String((char[]) number.getContent()));
        }

        // the bulleted paragraph: the bullet at the first line's start, the text after it at the left indent
        long apples = text.indexOf("Apples");
        LineLayoutView line = BorderUtil.getLineView(view, apples, false);
        TextRunView bullet = line.getBNView();
        assertNotNull(bullet);
        assertEquals("\u2022", new String((char[]) bullet.getContent()));
        assertTrue(bullet.getX() + bullet.getWidth() <= line.getX() + line.getChildView().getX());
    }
}
