/*
 * Sets activity code 4 and supplies PGPlayActivity4 as the play activity class for this
 * AppFrameActivity variant.
 */
package com.syrotro.multiprocess;

import android.os.Bundle;

import com.syrotro.AppFrameActivity;

import emo.pg.animatic.PGPlayActivity;

public class AppFrameActivity_WP4 extends AppFrameActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class already sees 4 while it runs.
        mActivityCode = 4;
        super.onCreate(savedInstanceState);

    }

    @Override
    protected Class<? extends PGPlayActivity> getPGPlayActivityClass() {
        return PGPlayActivity4.class;
    }
}
