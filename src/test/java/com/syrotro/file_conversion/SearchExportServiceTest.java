package com.syrotro.file_conversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The phone's global search asks for a PDF's text (SearchExportService.pdf2String): the file is
 * copied from its uri, its pages' text written up to the limit, and handed back as a uri.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class SearchExportServiceTest {

    @Test
    public void aPdfsTextUpToTheLimitComesBackAsAFile() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File pdf = File.createTempFile("report", ".pdf");
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage();
            pd.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(pd, page)) {
                cs.beginText();
                cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 18);
                cs.newLineAtOffset(72, 700);
                cs.showText("Quarterly report for search");
                cs.endText();
            }
            pd.save(pdf);
        }

        SearchConversion service = SearchConversion.Stub.asInterface(
                Robolectric.buildService(SearchExportService.class).create().get().onBind(new Intent()));
        final List<Bundle> replies = new CopyOnWriteArrayList<>();
        service.pdf2String(Uri.fromFile(pdf), 16, new SearchConversionCallback.Stub() {
            @Override
            public void onResult(Bundle reply) {
                replies.add(reply);
            }
        });
        // the copy runs in the background, the text task starts from the main thread when it ends
        for (int i = 0; i < 3000 && replies.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        assertEquals(1, replies.size());
        Bundle reply = replies.get(0);
        assertEquals(SearchConversionUtils.CODE_RESULT_SUCCESS_CONVERSION, reply.getInt(SearchExportService.KEY_REPLY_RESULT));
        Uri text = reply.getParcelable(Intent.EXTRA_STREAM);
        assertNotNull(text);
        try (InputStream in = app.getContentResolver().openInputStream(text)) {
            assertEquals("Quarterly report", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
