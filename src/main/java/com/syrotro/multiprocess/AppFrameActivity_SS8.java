/*
 * Configures AppFrameActivity with PGPlayActivity8 and activity code 4104.
 */
package com.syrotro.multiprocess;

import android.os.Bundle;

import com.syrotro.AppFrameActivity;

import emo.pg.animatic.PGPlayActivity;

public class AppFrameActivity_SS8 extends AppFrameActivity {
    @Override
    protected Class<? extends PGPlayActivity> getPGPlayActivityClass() {
        return PGPlayActivity8.class;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class already sees it.
        mActivityCode = 4104;
        super.onCreate(savedInstanceState);
    }
}
