/*
 * Sets activity code 6 and supplies PGPlayActivity6 as the play activity class for this
 * AppFrameActivity variant.
 */
package com.syrotro.multiprocess;

import android.os.Bundle;

import com.syrotro.AppFrameActivity;

import emo.pg.animatic.PGPlayActivity;

public class AppFrameActivity_WP6 extends AppFrameActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class already sees 6 while it runs.
        mActivityCode = 6;
        super.onCreate(savedInstanceState);

    }

    @Override
    protected Class<? extends PGPlayActivity> getPGPlayActivityClass() {
        return PGPlayActivity6.class;
    }
}
