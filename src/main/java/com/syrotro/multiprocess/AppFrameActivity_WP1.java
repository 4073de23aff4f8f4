/*
 * Sets activity code 1 and supplies PGPlayActivity1 as the play activity class for this
 * AppFrameActivity variant.
 */
package com.syrotro.multiprocess;

import android.os.Bundle;

import com.syrotro.AppFrameActivity;

import emo.pg.animatic.PGPlayActivity;

public class AppFrameActivity_WP1 extends AppFrameActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class already sees 1 while it runs.
        mActivityCode = 1;
        super.onCreate(savedInstanceState);

    }

    @Override
    protected Class<? extends PGPlayActivity> getPGPlayActivityClass() {
        return PGPlayActivity1.class;
    }
}
