/*
 * Inflates the PDF review layout through DataBindingUtil and checks that the result is the
 * generated implementation, that its view fields are the views found by id under its root, and
 * that the root leads back to this binding.
 */
package androidx.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;

import androidx.test.core.app.ApplicationProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.syrotro.office_prints.R;
import com.syrotro.office_prints.databinding.FragmentPdfReviewBinding;
import com.syrotro.office_prints.databinding.FragmentPdfReviewBindingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A layout inflated through DataBindingUtil reaches its module's binding class through the
 * application's binder mapper and the module mappers it lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class DataBindingInflateTest {

    @Test
    public void thePrintPreviewLayoutIsBoundWithItsViews() {
        Application app = ApplicationProvider.getApplicationContext();

        // A null parent with attachToParent false leaves the layout's own top view as the
        // unattached root, so the lookups below search this layout alone.
        FragmentPdfReviewBinding binding = DataBindingUtil.inflate(LayoutInflater.from(app),
                R.layout.fragment_pdf_review, null, false);

        assertTrue(binding instanceof FragmentPdfReviewBindingImpl);
        assertSame(binding.getRoot().findViewById(R.id.yozo_pdf_view), binding.yozoPdfView);
        assertSame(binding.getRoot().findViewById(R.id.yozo_pdf_page_number), binding.yozoPdfPageNumber);
        // Compares exact classes, so a subclass of PDFView would fail.
        assertEquals(PDFView.class, binding.yozoPdfView.getClass());
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
    }
}
