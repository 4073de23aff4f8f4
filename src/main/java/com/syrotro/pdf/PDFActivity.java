/*
 * After the inherited onCreate, switches the window to a stable full-screen layout with sticky
 * immersive bars, a transparent status bar and a white navigation bar. When the inherited
 * mIsLandscape is true, the status bar is also hidden.
 */
package com.syrotro.pdf;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.syrotro.DispatchActivity;

public class PDFActivity extends DispatchActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();

        // Translucent status is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added because the
        // window ignores setStatusBarColor and setNavigationBarColor otherwise.
        getWindow().clearFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS);
        {
            decorView.setSystemUiVisibility(!mIsLandscape ?
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY :
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.WHITE);
        }
    }
}
