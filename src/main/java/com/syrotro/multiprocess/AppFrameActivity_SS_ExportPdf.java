/*
 * App frame variant with its own fixed activity code, set before super.onCreate. It always plays
 * through PGPlayActivity0, whatever the orientation.
 */
package com.syrotro.multiprocess;

import android.os.Bundle;

import com.syrotro.AppFrameActivity;

import emo.pg.animatic.PGPlayActivity;

public class AppFrameActivity_SS_ExportPdf extends AppFrameActivity {

    @Override
    protected Class<? extends PGPlayActivity> getPGPlayActivityClass() {
        return PGPlayActivity0.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivityCode = 24576;
        super.onCreate(savedInstanceState);
    }
}
