package com.syrotro.office;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.syrotro.DispatchActivity;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.utils.VivoUtils;

public class AppFrameActivity extends DispatchActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(DeviceInfo.isPhone()){
			VivoUtils.dynamicSetComponent(this);
		}
		//全屏适配：绘制区域到刘海屏
		View decorView = getWindow().getDecorView();
		// Cleared first; a translucent status bar would override the colour set below.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		int red = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN    // used to layout of your window,the system ui like the status bar is still visible;
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE  // used to stable layout, the content on the window will not resize;
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		// Landscape also hides the status bar; portrait only lays content out beneath it.
		decorView.setSystemUiVisibility(mIsLandscape ? (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|
				View.SYSTEM_UI_FLAG_FULLSCREEN|red): View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|red);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// 0 is fully transparent, so content drawn underneath shows through.
		getWindow().setStatusBarColor(0);
		getWindow().setNavigationBarColor(0xFFFFFFFF);
	}
}
