/*
 * Sets activity code 5 and supplies PGPlayActivity5 as the play activity class for this
 * AppFrameActivity variant.
 */
package com.syrotro.multiprocess;

import android.os.Bundle;

import com.syrotro.AppFrameActivity;

import emo.pg.animatic.PGPlayActivity;

public class AppFrameActivity_WP5 extends AppFrameActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class already sees 5 while it runs.
        mActivityCode = 5;
        super.onCreate(savedInstanceState);

    }

    @Override
    protected Class<? extends PGPlayActivity> getPGPlayActivityClass() {
        return PGPlayActivity5.class;
    }
}
