/*
 * Configures AppFrameActivity with PGPlayActivity6 and activity code 4102.
 */
package com.syrotro.multiprocess;

import android.os.Bundle;

import com.syrotro.AppFrameActivity;

import emo.pg.animatic.PGPlayActivity;

public class AppFrameActivity_SS6 extends AppFrameActivity {
    @Override
    protected Class<? extends PGPlayActivity> getPGPlayActivityClass() {
        return PGPlayActivity6.class;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class already sees it.
        mActivityCode = 4102;
        super.onCreate(savedInstanceState);
    }
}
