/*
 * Configures AppFrameActivity with PGPlayActivity7 and activity code 4103.
 */
package com.syrotro.multiprocess;

import android.os.Bundle;

import com.syrotro.AppFrameActivity;

import emo.pg.animatic.PGPlayActivity;

public class AppFrameActivity_SS7 extends AppFrameActivity {
    @Override
    protected Class<? extends PGPlayActivity> getPGPlayActivityClass() {
        return PGPlayActivity7.class;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class already sees it.
        mActivityCode = 4103;
        super.onCreate(savedInstanceState);
    }
}
