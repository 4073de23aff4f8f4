/*
 * Configures AppFrameActivity with PGPlayActivity2 and activity code 4098.
 */
package com.syrotro.multiprocess;

import android.os.Bundle;

import com.syrotro.AppFrameActivity;

import emo.pg.animatic.PGPlayActivity;

public class AppFrameActivity_SS2 extends AppFrameActivity {
    @Override
    protected Class<? extends PGPlayActivity> getPGPlayActivityClass() {
        return PGPlayActivity2.class;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class already sees it.
        mActivityCode = 4098;
        super.onCreate(savedInstanceState);
    }
}
