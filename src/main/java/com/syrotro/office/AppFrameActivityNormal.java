/*
 * Shows the file's name in the title view by taking the text after the last "/", so
 * "/sdcard/a.docx" gives "a.docx".
 */
package com.syrotro.office;

import android.os.Bundle;
import android.widget.TextView;

import com.syrotro.vivo.office.R;

public class AppFrameActivityNormal extends com.syrotro.AppFrameActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void prepareOpenFile(String filePath) {
		// With no "/", lastIndexOf gives -1, so substring(0) keeps the whole path.
		String substring = filePath.substring(filePath.lastIndexOf("/") + 1);
		TextView mTopTextView = findViewById(R.id.yozo_ui_title_text_view);
		mTopTextView.setText(substring);
	}
}
