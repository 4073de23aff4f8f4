/*
 * Static helpers for a SimpleTextView: one checks the page count against a limit, and one changes
 * the scale of the document's picture root view.
 */
package emo.file.formatinfo;

import doc.model.api.Document2;
import app.util.AwManager;
import com.android.java.awt.image.BufferedImage;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.view.PictureView;

public class FormatInfoHelper {

	private static byte pageLimit = 30;

	/**
	 * A null view counts as exceeded. Otherwise the limit is exceeded only when the page count is
	 * above 30 and showErrorKey returns 1, and showErrorKey is called only once the count is over
	 * 30.
	 */
	public static boolean isPageLimitExceeded(SimpleTextView textView) {
		if (textView == null) {
			return true;
		} else {
			int currentPageCount = textView.getPageCount();
			return currentPageCount > pageLimit && AwManager.showErrorKey("w51143") == 1;
		}
	}

	public static BufferedImage createImage(SimpleTextView textView, int width, int height, int pageNumber) {
		return null;
	}

	public static void updateScale(SimpleTextView textView, float scale) {
		Document2 document = textView.getDocument();
		PictureView pictureView = (PictureView) TextControl.getInstance().getIRoot(document, 7);
		if (pictureView != null && pictureView.getScale() != scale) {
			pictureView.setScale(scale);
			textView.invalidate();
			TextControl.refreshView(textView);
		}
	}

}
