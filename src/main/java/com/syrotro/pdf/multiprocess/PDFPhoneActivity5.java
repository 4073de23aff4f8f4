/*
 * PDFActivityNormal subclass that tags itself with code 12293 and runs mdiStartMDIHelper on each
 * file after the parent's preOpen.
 */
package com.syrotro.pdf.multiprocess;

import android.os.Bundle;

import com.syrotro.pdf.PDFActivityNormal;

public class PDFPhoneActivity5 extends PDFActivityNormal {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the parent's onCreate already sees it.
        mActivityCode = 12293;
        super.onCreate(savedInstanceState);
    }
	@Override
    protected void preOpen(String fileString) {
        super.preOpen(fileString);
		
		mdiStartMDIHelper(fileString);
    }
}
