/*
 * Configures AppFrameActivity with PGPlayActivity1 and activity code 4097.
 */
package com.syrotro.multiprocess;

import android.os.Bundle;

import com.syrotro.AppFrameActivity;

import emo.pg.animatic.PGPlayActivity;

public class AppFrameActivity_SS1 extends AppFrameActivity {
    @Override
    protected Class<? extends PGPlayActivity> getPGPlayActivityClass() {
        return PGPlayActivity1.class;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class already sees it.
        mActivityCode = 4097;
        super.onCreate(savedInstanceState);
    }
}
