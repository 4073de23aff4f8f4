/*
 * Reader activity variant that sets its own activity code and, after the base preOpen, hands the
 * opened path to mdiStartMDIHelper.
 */
package com.syrotro.vivo.txtreader.multiprocess;

import android.os.Bundle;

import com.syrotro.vivo.txtreader.TxtMainActivityNormal;

public class TxtPhoneActivity0 extends TxtMainActivityNormal {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place when the base onCreate runs.
        mActivityCode = 16384;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void preOpen(String  txtPath) {
        super.preOpen(txtPath);
        mdiStartMDIHelper(txtPath);
    }
}
