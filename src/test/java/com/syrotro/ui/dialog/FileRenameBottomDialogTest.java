/*
 * Opens the rename bottom dialog on a bare Robolectric activity for a name with two dots. It
 * checks that the edit field holds the name without only its last suffix and that the type label
 * shows ".DOC". A blank entry must raise a toast and reach no callback, while a non-blank one must
 * reach the callback exactly once.
 */
package com.syrotro.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.syrotro.office.home.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Renaming a file from the home list (HomeFragment): the name without its suffix is edited; a blank one is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class FileRenameBottomDialogTest {

    @Test
    public void theBaseNameIsEditedAndOnlyANonBlankNameIsSent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "Plan.v2.docx" has two dots, so the expected "Plan.v2" at the first assertion shows that
        // only the text after the last dot is cut off.
        FileRenameBottomDialog dialog = new FileRenameBottomDialog(activity, R.style.yozo_ui_BottomDialog, "Plan.v2.docx");
        List<String> sent = new ArrayList<>();
        // Only a tap on the sure button records the typed name; any other id records "other", so a
        // stray callback would show up in the final list comparison.
        dialog.setCallback((id, name) -> sent.add(id == R.id.sure ? name : "other"));
        dialog.show();

        EditText name = dialog.findViewById(R.id.edit_text);
        assertEquals("Plan.v2", name.getText().toString());
        assertEquals(".DOC", ((TextView) dialog.findViewById(R.id.file_type)).getText().toString());

        // Three spaces rather than an empty string, so the refusal is checked for blank text, not
        // only for zero length.
        name.setText("   ");
        dialog.findViewById(R.id.sure).performClick();
        assertTrue(sent.isEmpty());
        assertEquals(activity.getString(R.string.file_name_is_not_empty), ShadowToast.getTextOfLatestToast());

        name.setText("Budget");
        dialog.findViewById(R.id.sure).performClick();
        // A one-element list shows that the blank tap added nothing and the second tap added
        // "Budget" exactly once.
        assertEquals(List.of("Budget"), sent);
    }
}
