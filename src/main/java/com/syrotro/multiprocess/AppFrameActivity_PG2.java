/*
 * Activity frame variant that sets a fixed activity code before the shared startup runs. It
 * chooses which playback activity class to use from the requested orientation, the live
 * configuration and DeviceInfo2.isLongScreen.
 */
package com.syrotro.multiprocess;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.syrotro.ui.device.DeviceInfo2;

import com.syrotro.AppFrameActivity;

import emo.pg.animatic.PGPlayActivity;

public class AppFrameActivity_PG2 extends AppFrameActivity {


    @Override
    protected Class<? extends PGPlayActivity> getPGPlayActivityClass() {
        // Portrait requests pick PGPlayActivity2Portrait unless the screen counts as long.
        // Landscape and any unlisted value use PGPlayActivity2.
        switch (getRequestedOrientationStatus()) {
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                return DeviceInfo2.isLongScreen(this) ? PGPlayActivity2.class : PGPlayActivity2Portrait.class;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                return PGPlayActivity2.class;
            case ActivityInfo.SCREEN_ORIENTATION_USER:
                // For a USER request, the configuration's current orientation decides, and only
                // portrait can give the Portrait class.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    return DeviceInfo2.isLongScreen(this) ? PGPlayActivity2.class : PGPlayActivity2Portrait.class;
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return PGPlayActivity2.class;
                } else {
                    return PGPlayActivity2.class;
                }
            default:
                return PGPlayActivity2.class;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the code is already in place while the base class runs its
        // startup.
        mActivityCode = 8194;
        super.onCreate(savedInstanceState);
    }
}
