/*
 * Hosts a single-screen document viewer made of a title line, a horizontally scrolling button bar
 * and a body area that receives the engine's main view. A file path comes either from the
 * launching intent's "PATH" extra or from a file-list dialog. openFile tears down any open
 * document, initializes the shared YozoApplication instance, starts the open and shows a progress
 * bar. When openCompleted arrives and casting is available and already active, the activity binds
 * to the push SDK; a successful bind pushes the current file path and registers connection and
 * cast callbacks. mIsBindSuccess and mIsCastSuccess hold the latest bind and cast outcomes.
 */
package com.syrotro.aexample;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.office.IYozoApplication;

import emo.main.OfficeBaseApplication;
import emo.main.YozoApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

import push.PushLog;
import push.PushSdk;

import app.callback.ResultCallback;
import app.callback.StatusCallback;
import app.callback.ConnectCallback;

import app.ipc.CastDevice;

import com.syrotro.pdf.DocumentHelper2;

/**
 * Acts as its own open and save callback for the engine, so openCompleted, closeFile and the other
 * interface methods are delivered to this instance.
 */
public class YozoCompViewExampleActivity extends Activity implements View.OnClickListener,
		IYozoApplication.OpenCallback, IYozoApplication.SaveCallback{
    private LinearLayout layoutMain;
	private EditText edit;
	private Button modelBtn, openFileBtn, closeFileBtn, saveFileBtn;
	private int selectIndex;
	private YozoApplication yozoApplication;
	private IYozoApplication.OpenCallback openCallback;
	private IYozoApplication.SaveCallback saveCallback;
	/**
	 * Vertical space reserved above the body; onCreate computes it and onConfigurationChanged
	 * reuses it to size the engine view as display height minus this value.
	 */
	private int barHeight;
	private ProgressBar progressBar;
	/**
	 * Start time of the latest open in milliseconds, written by openFile.
	 */
	private long time = 0;
	private LinearLayout bodyLayout;
	private static final String TAG = "PUSH_DEMO";
	/**
	 * Created on the first call to showOpenFileDia and reused afterwards; openFile dismisses it
	 * once a file has been started.
	 */
	private AlertDialog alerDialog;
	
	/**
	 * 是否完成绑定
	 */
	private boolean mIsBindSuccess;
	/**
	 * 是否已经投屏成功
	 */
	private boolean mIsCastSuccess;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Display height in pixels, used below to give the body a fixed height of height -
    	// barHeight.
    	int height = getWindowManager().getDefaultDisplay().getHeight();
    	Bundle buddle = getIntent().getExtras();
    	String file = null;
    	// Extras are null when the intent carries none, so file stays null and nothing opens
    	// automatically.
    	if(buddle != null){
    		file = buddle.getString("PATH");
    	}
    	openCallback = this;
    	saveCallback = this;
        layoutMain = new LinearLayout(this);
        layoutMain.setOrientation(LinearLayout.VERTICAL);
        
        TextView t = new TextView(this);
        
        t.setText("Acme Docs 阅读版");
        t.setTextSize(18); 
        t.setGravity(Gravity.CENTER);
        // A view reports height 0 before its first layout pass, so here and at bar.getHeight()
        // below 0 is added; with the fixed 150 added later, barHeight is then 150.
        barHeight = t.getHeight();
        layoutMain.addView(t, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        
        initButtonBar(layout);
        HorizontalScrollView bar = new HorizontalScrollView(this);
        // The button row gets a fixed height of 100 pixels inside the scroll view.
        bar.addView(layout, LinearLayout.LayoutParams.MATCH_PARENT, 100 );
        barHeight += bar.getHeight();
        layoutMain.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));
        barHeight += 150;
        bodyLayout = new LinearLayout(this);
        // The body is sized to display height minus barHeight, e.g. 1920 - 150 = 1770 pixels, with
        // weight 0.9 against the bar's 0.1 for any leftover space.
        layoutMain.addView(bodyLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height - barHeight, 0.9f));
        setContentView(layoutMain);
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		
		System.out.println("MemC:"+am.getMemoryClass());
		// Paths of five characters or fewer are ignored; otherwise the file opens at once and the
		// title gets the part after the last '/', e.g. /sdcard/a.docx gives a.docx.
		if(file != null && file.length() > 5){
			openFile(file);
			t.setText("Acme Docs 阅读版" + "=" + file.substring(file.lastIndexOf("/") +1));
		}

    }
    /**
     * Releases the current document by sending action 284 to the engine, detaching its view from
     * bodyLayout, disposing it and clearing the field, so later null checks see no open file. It
     * then sleeps one second on the calling thread, which for the click handlers and openFile is
     * the UI thread.
     */
    private void disposeFile(){
    	if(yozoApplication != null){
    		yozoApplication.performActionEvent(284, null);
			bodyLayout.removeView(yozoApplication.getMainApp());
			yozoApplication.dispose();
			yozoApplication = null;
			
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
	}
    /**
     * All four buttons share this activity as their listener, so onClick tells them apart by
     * reference. The order of addView calls gives the left-to-right order: spacer text, open,
     * close, save (180 px wide), path field (300 px wide), then the progress bar, which stays
     * hidden until an open starts.
     */
    private void initButtonBar(LinearLayout layout){
    	openFileBtn = new Button(this);
    	closeFileBtn = new Button(this);
    	saveFileBtn  = new Button(this);
    	modelBtn = new Button(this);
    	edit = new EditText(this);
    	progressBar = new ProgressBar(this);
    	
    	// Default path; the save button passes this field's current text to the engine.
    	edit.setText("/sdcard/a.docx");
    	
    	openFileBtn.setText("打开");
    	closeFileBtn.setText("关闭文件");
    	saveFileBtn.setText("保存文件");
    	modelBtn.setText("Model");
    	
    	openFileBtn.setOnClickListener(this);
    	closeFileBtn.setOnClickListener(this);
    	modelBtn.setOnClickListener(this);
    	saveFileBtn.setOnClickListener(this);
    	
    	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
    	
    	TextView tmepBlank = new TextView(this);
    	tmepBlank.setText("                    ");
    	layout.addView(tmepBlank, llp);
    	layout.addView(openFileBtn, llp);
    	layout.addView(closeFileBtn, llp);
    	layout.addView(saveFileBtn, 180, LinearLayout.LayoutParams.MATCH_PARENT);
    	layout.addView(edit, 300,LinearLayout.LayoutParams.MATCH_PARENT);
    	layout.addView(progressBar, llp);
    	progressBar.setVisibility(View.GONE);
    }
    private static void showException(Exception e) {
    	StringWriter sw = new StringWriter();
    	PrintWriter pw = new PrintWriter(sw);
    	e.printStackTrace(pw);
    }
    
    private void showOpenFileDia(){
    	if (alerDialog == null) {
			alerDialog = new AlertDialog.Builder(this).create();
			alerDialog.setTitle("打开Office文件");
			alerDialog.setIcon(android.R.drawable.ic_dialog_info);
			FileListView fileLis = new FileListView(this, 0);
			alerDialog.setView(fileLis);
		}
		alerDialog.show();
    }
    
    private void showToastInfo(CharSequence info){
    	Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }
    @Override
	public void onClick(View arg0) {
    	if(arg0 == openFileBtn){
    		if(yozoApplication != null && yozoApplication.isOpenFile()){
    			disposeFile();
    		}
    		showOpenFileDia();
    		
    	}else if(arg0 == closeFileBtn){
    		disposeFile();
    	}else if (arg0 == saveFileBtn) {
    		if (yozoApplication != null) {
    			yozoApplication.performActionEvent(156, edit.getText());
    		}
		}else if (arg0 == modelBtn) {
			if (yozoApplication != null) {
				showToastInfo(yozoApplication.getActivePageNum() + "/" + yozoApplication.getPageCount());
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Before any file has been opened there is no engine view to resize.
		if (yozoApplication == null) {
			return;
		}
		yozoApplication.setPG_WPFitScreen();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// Refits the engine, then resizes its view to the new display height minus barHeight.
		yozoApplication.getMainApp().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height - barHeight, 0.9f));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process after destruction, so engine and push SDK state go with it.
		System.exit(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
		
	@Override
	public void openCompleted(int ret, String time) {
		// Hides the progress bar shown by openFile; ret and time are not used.
		progressBar.setVisibility(View.GONE);
		try {
			/**
			 * 适配点2:打开文件完成后，检查是否可以投屏.
			 */
			boolean multiScreenAvailable = PushSdk.getInstance().isMultiScreenAvailable();
			boolean isCasting = PushSdk.getInstance().isCasting(this);
			Log.i(TAG, "适配点2，isMultiScreenAvailable:" + multiScreenAvailable + ", isCasting:" + isCasting);
			// Binds only when multi-screen is available and casting is already in progress. An
			// exception from the SDK is logged and the method still returns normally.
			if (multiScreenAvailable && isCasting){
				PushSdk.getInstance().setBindCallback(mBindCallback);
				Log.i(TAG, "setBindCallback, ok.");
				// 调用sdk提供的绑定接口
				PushSdk.getInstance().bindSdk(this, 3, 3);
				Log.i(TAG, "bindSdk, ok.");
			}
		} catch (Exception e) {
			Log.e(TAG, "适配点2, exception.", e);
			showException(e);
		}

	}
	public void saveCompleted(){
		if(yozoApplication != null)
			yozoApplication.dispose();
	}
	
	/**
	 * 投屏连接回调类
	 */
	private ConnectCallback mConnectCallback = new ConnectCallback(){

		// Connection events are only logged and change no state.
		@Override
		public void onConnect(CastDevice deviceInfo) {
			Log.i(TAG, "mConnectCallback.onConnect");
		}

		@Override
		public void onDisconnect(CastDevice deviceInfo) {
			Log.i(TAG, "mConnectCallback.onDisconnect");
		}

		@Override
		public void onConnectCancel() {
		}
	};
	
	/**
	 * 投屏结果回调类
	 */
	private StatusCallback mCastCallback = new StatusCallback(){

		@Override
		public void onDisconnect() {
			// A disconnect or failure clears mIsCastSuccess; only onSuccess sets it.
			mIsCastSuccess = false;
			Log.i(TAG, "mCastCallback.onDisconnect");
		}

		@Override
		public void onFail() {
			mIsCastSuccess = false;
			Log.i(TAG, "mCastCallback.onFail");
		}

		@Override
		public void onSuccess() {
			mIsCastSuccess = true;
			Log.i(TAG, "mCastCallback.onSuccess");
		}
	};
	
	/**
	 * 绑定回调类
	 */
	private ResultCallback mBindCallback = new ResultCallback(){

		@Override
		public void onFail() {
			// A failed bind is retried at once: the callback is re-registered and bindSdk is
			// called again with the application instance instead of the activity, and each step is
			// logged to three sinks. Every further failure starts another attempt.
			mIsBindSuccess = false;
			Log.i(TAG, "mBindCallback.onFail");
			PushSdk.getInstance().setBindCallback(mBindCallback);
			PushLog.log(TAG, "mBindCallback.onFail().setBindCallback(mBindCallback)");
			DocumentHelper2.log(TAG + " mBindCallback.onFail().setBindCallback(mBindCallback)");
			PushSdk.getInstance().bindSdk(OfficeBaseApplication.getInstance(), 3, 3);
			PushLog.log(TAG, "mBindCallback.onFail().bindSdk()");
			DocumentHelper2.log(TAG + " mBindCallback.onFail().bindSdk()");
		}

		@Override
		public void onSuccess() {
			mIsBindSuccess = true;
			Log.i(TAG, "mBindCallback.onSuccess, yozoApplication:"+ yozoApplication);
			// The push happens only when an engine instance exists and reports a non-empty path;
			// the connect and cast callbacks are registered right after the push.
			if (yozoApplication!=null) {
				String filePath = yozoApplication.getFilePath();
				Log.i(TAG, "filePath:" + filePath);
				if (!TextUtils.isEmpty(filePath)){
					PushSdk.getInstance().pushDocument(filePath);
					Log.i(TAG, "setConnectCallback, ok");
					PushSdk.getInstance().setConnectCallback(mConnectCallback);
					Log.i(TAG, "pushDocument, ok");
					PushSdk.getInstance().setCastCallback(mCastCallback);
					Log.i(TAG, "setCastCallback, ok");
				}
			}
		}
	};

	/**
	 * Returns null until showOpenFileDia has run once.
	 */
	public AlertDialog getOpenFileDialog(){
		return alerDialog;
	}
	@Override
	public void appViewCreated(int width, int height) {
	}
	@Override
	public void calculateCompleted(RectF rect) {
	}
	@Override
	public void callBack(int type, Object arg1, Object arg2) {
	}
	@Override
	public void closeFile() {
		// When the engine asks to close the file, the activity finishes, which leads on to
		// onDestroy and process exit.
		finish();
	}
	@Override
	public void createBitmap(Bitmap bitmap) {
	}
	@Override
	public void openDownloadFile(String path) {
	}
	@Override
	public void onPGEndPlaying() {
	}
	@Override
	public void scrollView() {
	}
	@Override
	public void layoutComplete(int curPageNum) {
	}
	@Override
	public void openFileResult(int result) {
	}
	@Override
	public void saveCompleted(int result, String path) {
	}
	@Override
	public void recordFile(String fullPath) {
	}
	@Override
	public void deleteRecord(String fullPath) {
	}
	@Override
	public void uploadThumbnail(boolean isSuc) {
	}
	@Override
	public void openInitView(int flag) {
		
	}
	/**
	 * Steps in order: dispose any open document, fetch the shared instance and init it with this
	 * activity, clear the body, record the start time, show progress, start the open with path in
	 * both path arguments, then add the engine's main view to fill the body. The progress bar
	 * stays visible until openCompleted hides it.
	 */
	public void openFile(String path){
		showToastInfo(path);
		int height = getWindowManager().getDefaultDisplay().getHeight(); 
		if(yozoApplication != null && yozoApplication.isOpenFile()){
			disposeFile();
		}
		yozoApplication = YozoApplication.getInstance();
		yozoApplication.init(this, null);
		bodyLayout.removeAllViews();
		time = System.currentTimeMillis();
		progressBar.setVisibility(View.VISIBLE);
		yozoApplication.openFile(this, path, path, null, -1, false, -1, 1, null, -1, -1, false, false);
		bodyLayout.addView(yozoApplication.getMainApp(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Closes the picker when the path came from the dialog; when the open starts from onCreate
		// the dialog is still null.
		if(alerDialog != null){
			alerDialog.dismiss();
		}
	}
	@Override
	public void saveCompleted(String path) {
		
	}
	
	/**
	 * 监听实现了按下时的事件<BR>
	 * 重新实现了返回键，在按下之后，弹出一个确认退出的对话框
	 */
	@Override
	public boolean  onKeyDown(int keyCode, KeyEvent event) {
		// The key event is passed to super only when the dialog is not shown.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			// Back and Home are consumed by returning true, and only the positive button finishes
			// the activity; the negative button just closes the dialog. All other keys fall
			// through to the default handling.
			new AlertDialog.Builder(this)
				.setTitle("退出")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage("程序即将退出，是否执行？")
				.setPositiveButton("确定",
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							finish();
						}
					}).setNegativeButton("取消", null).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
