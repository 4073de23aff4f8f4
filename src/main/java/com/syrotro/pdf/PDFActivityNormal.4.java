package com.syrotro.pdf;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.syrotro.BaseLifecycleActivity;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.io.tools.SharedPreferencesUtil;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;
import com.syrotro.pdf.pageturnview.YozoReaderView;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdf.scrollview.events.CurrentPageListener;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.thumbnail.ImageLoader;
import com.syrotro.pdf.thumbnail.PDFPlayThumbnailAdapter;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.textannot.DragZoomEditText;
import com.syrotro.textannot.bean.TextAnnotBean;
import com.syrotro.textannot.constant.TextAnnotConstants;
import com.syrotro.textannot.constant.TextAnnotContentType;
import com.syrotro.textannot.ui.ActionDialog;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.util.AndroidBug5497Workaround;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.ClipboardUtil;
import com.syrotro.utils.UiUtil;
import com.syrotro.vivo.pdf.R;
import com.syrotro.widget.FastScrollBar;
import com.syrotro.widget.FastScrollPreview;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import emo.main.Utils;

import com.syrotro.pdf.ActionReporter;
import com.syrotro.pdf.ReportHelper;

import emo.table.model.AttrHolder;

/**
 * Full-screen PDF viewer activity. It owns the page view, the fast scroll bar and preview, the
 * normal and ink toolbars, text annotation editing and the pdfium document, and releases them in
 * doFinish.
 */
public class PDFActivityNormal extends BaseLifecycleActivity implements View.OnClickListener, CurrentPageListener, DocumentViewEventListener, AdapterView.OnItemClickListener, PGReaderViewEventListener, MoreDialog.ReportListener, PdfSelectDialog.PdfSelectActionInterface, PDFPlayThumbnailAdapter.ClickEvent, PdfDocumentView.AnnotFindListener {

    /**
     * Held weakly so the static field does not keep a finished activity alive. create sets it and
     * doFinish clears it.
     */
    private static WeakReference<PDFActivityNormal> instanceReference = null;
	private PdfDocumentView documentView;
	private LinearLayout documentLayout;//显示内容的布局
	private YozoReaderView showingView = null;
	private String mFilePath;
	private String mSavePath;

	private Drawable notReadyBG;//预览图等待框占位背景.
	private int fastScrollThumbSize;//预览图大小

	private FastScrollBar fastScrollBar;
	private FastScrollPreview fastScrollPreview;

    private LinearLayout mControlBar;
    private LinearLayout mTitleBar;

	protected BottomToolbar bottomToolbar;
	private BottomToolbar isfBottomToolbar;
	private View mTitleBarView;
	public AlertDialog alertDialog;
	private int[] SIGN_COLORS;

	private final PDFHandler mHandler = new PDFHandler();

	private Animation mAniViewTopIn=null;
	private Animation mAniViewTopOut=null;
	private Animation mAniViewBottomIn=null;
	private Animation mAniViewBottomOut=null;


	private boolean mIsLandscape=false;
    private boolean mCreated = false;
    private ReportHelper mReportHelper=null;
    private int mReportFileType=0;

	private int pageCount = 1;

    /**
     * isf
     */
    private IsfTrackView isfTrackView;
    private ContentObserver contentObserver;
    private boolean isFirstShowSlidingToast=false;
    private boolean mFinished = false;

	private PdfiumCore pdfiumCore;
    private Handler threadHandler;

	private PdfDocument pdfDocument;
	private HandlerThread handlerThread;

	private long startOpenTime=0;

	private ActionDialog mPopoverMenu;//文本注释弹窗.
	private ActionDialog mPopoverColor;
	private DragZoomEditText mDragZoomEditText;
	private EditText mEditSearch;
	private RectF lastAnnotViewRect;//最后一次添加文本注释,导致的view中文本注释初始位置.
	private float lastZoom;//最后一次添加文本注释,缩放大小.
    /**
     * Must stay one of the TextAnnotConstants.FONT_RANGE values. Otherwise decreaseTextSize falls
     * back to the default size.
     */
    private float mTextSizeOfTextAnnot = TextAnnotConstants.DEFAULT_TEXT_SIZE;

	/**定制初始化*/
	private void create(Bundle state){
        ImageLoader.getInstance().clearCache();

		mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		getWindow().setBackgroundDrawableResource(R.color.yozopdf_sign_dialog_split_bg);

		setContentView(R.layout.yozopdf_layout_main);
		SIGN_COLORS = new int[]{
				getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color1),
				getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color2),
				getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color3),
				getResources().getColor(com.syrotro.office.base.R.color.black),
				getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color4)};

		ActivityStatusBarUtil.setupStatusBarStyle2(this,new int[]{},false);
        int sdkVersion = Build.VERSION.SDK_INT;
		final Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		AttrHolder.forActivity(this).setDarkStyle(false).setEnabled(true).apply();

		if (Utils.isNightMode(this)) {
			window.setNavigationBarColor(getResources().getColor(com.syrotro.office.home.ui.R.color.yozotxt_night_mode));
		} else {
			window.setNavigationBarColor(getResources().getColor(com.syrotro.office.base.R.color.white));
			// SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists only from API 26, so older versions keep
			// the white bar without it.
			if (sdkVersion >= Build.VERSION_CODES.O) {
				final View decorView = window.getDecorView();
				decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
			}
		}

		ActivityStatusBarUtil.adaptNavigationBarOnActivityCreate(this,null);

		documentLayout = findViewById(R.id.yozopdf_application_frame_container);
		mDragZoomEditText = findViewById(R.id.yozopdf_application_frame_drag_zoom_edittext);

		/** isf **/
		isfTrackView = findViewById(R.id.yozopdf_application_frame_trackView);
		mTitleBarView = findViewById(R.id.yozopdf_application_frame_title_bar);
		this.changeConfiguration();

		//底部工具条动画初始化
		mAniViewTopIn = AnimationUtils.loadAnimation(getActivity(), R.anim.yozopdf_ui_view_in_top);
		mAniViewTopOut = AnimationUtils.loadAnimation(getActivity(), R.anim.yozopdf_ui_view_out_top);
		mAniViewBottomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.yozopdf_ui_view_in_bottom);
		mAniViewBottomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.yozopdf_ui_view_out_bottom);
		// The translation stays in place after the out animation ends, so the title bar stays
		// above the screen and the control bar below it.
		mAniViewTopOut.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (mTitleBar!=null){
					mTitleBar.setTranslationY(-mTitleBar.getHeight());
				}
				if(mControlBar!=null){
					mControlBar.setTranslationY(mControlBar.getHeight());
				}
			}
		});

		handlerThread = new HandlerThread("view_controller_thread");
		handlerThread.start();

		// Messages sent to threadHandler run handleThreadMessage on the background thread, not on
		// the main thread.
		threadHandler = new Handler(handlerThread.getLooper(), this::handleThreadMessage);

        fastScrollBar = setupFastScrollBar(new FastScrollBar.Callback() {
            @Override
            public void onScrollOffsetChanged(FastScrollBar view, float newOffset,boolean isDragging) {
                // Only drags update the preview, and only when there are pages.
                if(isDragging){
                    if(pageCount > 0){
                        showOrHideFastScrollBar(true,false);
                        showOrHideFastScrollPreview(true);
                        //显示预览图的逻辑;
                        int pageIndex = documentView.getScrollOffsetPageIndex(newOffset);
                        Integer previewPageIndex = (Integer) fastScrollPreview.getTag();
                        // Message 10003 is sent only when the page under the thumb changes.
                        // Offsets that stay on the same page send nothing more.
                        if(previewPageIndex == null || previewPageIndex != pageIndex){
                            fastScrollPreview.setTag(pageIndex);
							mHandler.sendEmptyMessage(10003);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(FastScrollBar fastScrollBar) {
				// Cancels a 10005 still pending from the previous drag, so it cannot fire during
				// this one.
				mHandler.removeMessages(10005);
				initFastScrollPreview();
                showOrHideFastScrollBar(true,false);
				showOrHideFastScrollPreview(true);
                //显示预览图的逻辑;
                float offset = fastScrollBar.getOffset();
                int pageIndex = documentView.getScrollOffsetPageIndex(offset);

				// Stops any running fling so the document does not move on its own while the thumb
				// is dragged.
				documentView.stopScroller();

                // Page indexes are 0-based and the label is 1-based. Index 0 shows "1".
                fastScrollPreview.setPreviewText(String.valueOf(pageIndex+1));
                fastScrollPreview.setTag(pageIndex);
				mHandler.sendEmptyMessage(10003);
            }

            @Override
            public void onStopTrackingTouch(FastScrollBar fastScrollBar) {
                //拖动结束，预览图设为背景;
                fastScrollPreview.setPreviewDrawable(null,null);
                fastScrollPreview.setPreviewText("");

				showOrHideFastScrollPreview(false);
				//跳转到指定页码
				if(pageCount > 0){
					float offset = fastScrollBar.getOffset();
					int pageIndex = documentView.getScrollOffsetPageIndex(offset);
					// The horizontal scroll position is kept and only the vertical offset jumps.
					documentView.fastScrollTo(documentView.getScrollX(), (int) offset, pageIndex);
				}
                if(mReportHelper!=null){
                    mReportHelper.reportFastScroll(""+mReportFileType);
                }
				// Sent one second after the drag ends. A new drag within that time removes it
				// again.
				mHandler.sendEmptyMessageDelayed(10005, 1000);
            }
        });
        fastScrollPreview = setupFastScrollPreview();
        showOrHideFastScrollBar(false,false);
		showOrHideFastScrollPreview(false);
        fastScrollThumbSize = getResources().getDimensionPixelSize(R.dimen.yozopdf_fast_scroll_thumb_size);
        notReadyBG = getResources().getDrawable(com.syrotro.office.home.ui.R.drawable.yozo_ui_fast_scroll_preview_not_ready);

		bottomToolbar = findViewById(R.id.yozopdf_layout_normal_control_bar);
		bottomToolbar.setData(com.syrotro.office.home.ui.R.array.yozo_ui_bottom_toolbar_items);
		boolean showScreen = UiUtil.isLockScreenOrientation(this);
		bottomToolbar.setVisibleItem(new int[]{
				showScreen ? com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_change_orientation : com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_lock_orientation,
				com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_play,
				com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_share,
				com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_search
		});

		bottomToolbar.setCallback(bottomToolbarCallback);

		isfBottomToolbar = findViewById(R.id.yozopdf_layout_isf_control_bar);
		isfBottomToolbar.setData(R.array.yozo_ui_isf_bottom_toolbar_items);
		isfBottomToolbar.setCallback(isfBottomToolbarCallback);

		// The sign button is hidden unless is64bit() is true.
		if (!is64bit()) {
			isfBottomToolbar.setItemVisible(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_sign, false);
		}

		updateToolbarScreenOrientation();

		// The null check keeps the observer from being registered twice. doFinish unregisters it
		// and sets it back to null. Changes are delivered on mHandler.
		if (contentObserver == null) {
			contentObserver = new ContentObserver(mHandler) {
				@Override
				public void onChange(boolean selfChange, Uri uri) {
					onSystemSettingChanged(uri);
				}
			};
			getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
					false, contentObserver);
		}

		isFirstShowSlidingToast = SharedPreferencesUtil.getInstance(this).getBooleanSP("SlidingToast");

        mCreated = true;

		instanceReference = new WeakReference<>(this);

		pdfiumCore = new PdfiumCore(this);

		AndroidBug5497Workaround.assistActivity(this, new AndroidBug5497Workaround.SimpleGlobalLayoutListener() {
			@Override
			public void onGlobalLayoutChanged2(boolean isFullScreen, boolean previousShow, boolean currentShow, int statusBarHeight) {
				// Acts only when keyboard visibility flips. An editable form field takes
				// precedence over text annotation mode.
				if (previousShow != currentShow && documentView != null) {
					if (currentShow) {
						if (documentView.getEditableFormFieldView() != null) {
							handleSoftInputShowInPdfFormMode(isFullScreen, statusBarHeight);
						} else if (isTextAnnotModeEnable()) {
							handleSoftInputShowInPDFTextAnnotMode(isFullScreen, statusBarHeight);
						}
					} else { //隐藏
						handleSoftInputHide(isFullScreen);
					}
				}
			}
		});
		startOpenTime = System.currentTimeMillis();

		final Intent intent = getIntent();
		final String path = getIntentStringValue(intent, "File_Path");
		// A file goes through getAndOpenFile when the intent has either that action or a
		// "File_Path" extra. Otherwise it goes through normalOpen.
		if ("StartYozoVivoPdf".equals(intent.getAction()) || path != null) {
			getAndOpenFile(intent);
		} else {
			normalOpen(intent);
		}

	}

	/**
	 * Converts view rects to PDF space and then back to the unzoomed scale. It also records the
	 * view rect and zoom for doAfterOrientationChanged.
	 */
	private TextAnnotBean createTextAnnotParam(int pageIndex, String content, float textSize, int textColor, float textLeading, RectF viewRect, RectF viewLineRect) {
		final float realZoom = documentView.getCurrentPageRealZoom();
		// Converts a copy, so the caller's rect is never changed by this call.
		RectF[] pdfRectArr = convertViewRect2PdfRect(pageIndex, new RectF(viewRect));
		RectF pdfRect = convertToOriginZoomRectOfPdf(pdfRectArr[0], realZoom);
		// Element 1 of the conversion result is the rect kept for repositioning after rotation.
		lastAnnotViewRect = pdfRectArr[1];
		lastZoom = realZoom;
		RectF pdfLineRect = convertToOriginZoomRectOfPdf(convertViewRect2PdfRect(pageIndex, new RectF(viewLineRect))[0], realZoom);

		TextAnnotBean textAnnotBean = new TextAnnotBean();

		// The bean always holds exactly one appearance entry, with one style for the whole text.
		List<TextAnnotBean.SameStyleContentInAppearanceBean> apContents = new ArrayList<>();
		textAnnotBean.setApContents(apContents);

		textAnnotBean.setAnnotRect(pdfRect);

		TextAnnotBean.SameStyleContentInAppearanceBean sameStyleContentInAppearanceBean = new TextAnnotBean.SameStyleContentInAppearanceBean();
		apContents.add(sameStyleContentInAppearanceBean);

		sameStyleContentInAppearanceBean.setApContentRect(pdfLineRect);
		sameStyleContentInAppearanceBean.setApTextColor(textColor);
		sameStyleContentInAppearanceBean.setApTextSize(textSize);
		sameStyleContentInAppearanceBean.setApContent(content);
		sameStyleContentInAppearanceBean.setApTextLeading(textLeading);
		sameStyleContentInAppearanceBean.setTextAnnotContentType(TextAnnotContentType.NORMAL);
		return textAnnotBean;
	}

	private void doPaste() {
		ClipboardUtil clipboardUtil = ClipboardUtil.getInstance(getApplicationContext());
		String content = clipboardUtil.getClipTextIgnoreImg();
		if (!TextUtils.isEmpty(content)) {
			content = replaceBlank(content.trim());

			String sourceText = mDragZoomEditText.getContent();
			int minSelectionIndex = mDragZoomEditText.getSelectionStart();
			int maxSelectionIndex = mDragZoomEditText.getSelectionEnd();

			// The selection may be reversed. Start 3 with end 1 gives min 1 and max 3, so "abcd"
			// with paste "X" becomes "aXd".
			int minIndex = Math.min(minSelectionIndex, maxSelectionIndex);
			int maxIndex = Math.max(minSelectionIndex, maxSelectionIndex);

			String leftText = sourceText.substring(0, minIndex);
			String rightText = sourceText.substring(maxIndex);

			sourceText = leftText + content + rightText;

			mDragZoomEditText.setContent(sourceText, false, false);
			// A failed cursor move is only logged. The pasted text stays.
			try {
				mDragZoomEditText.setSelection(minIndex + content.length());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}


	private void decreaseTextSize() {
		// binarySearch needs FONT_RANGE sorted ascending. A size not in the table becomes the
		// default. At index 0, the smallest size, nothing changes and no update is sent.
		int index = Arrays.binarySearch(TextAnnotConstants.FONT_RANGE, mTextSizeOfTextAnnot);
		if (index < 0 || index >= TextAnnotConstants.FONT_RANGE.length) {
			mTextSizeOfTextAnnot = TextAnnotConstants.DEFAULT_TEXT_SIZE;
		} else {
			if (index > 0) {
				mTextSizeOfTextAnnot = TextAnnotConstants.FONT_RANGE[index - 1];
			} else {
				return;
			}
		}
		doUpdateTextAnnotTextSize(TextAnnotConstants.DEFAULT_TEXT_UNIT, mTextSizeOfTextAnnot);
	}


	private void doSearch() {
		// The search is reported even when the input is empty.
		ActionReporter.reportSearch(Integer.toString(mReportFileType));

		String searchContent = mEditSearch.getText().toString();
		if (!searchContent.isEmpty()) {
			searchStart(searchContent);
		} else {
			showToastMessage(getResources().getString(com.syrotro.appres.R.string.yozo_ui_search_input_find_content));
		}
	}

	private void doShowTextAnnotPopoverMenu(RectF selectRect) {
		documentView.clearSelection();
		// Float edges are truncated to whole pixels.
		showPopoverMenu(new Rect((int) selectRect.left, (int) selectRect.top, (int) selectRect.right, (int) selectRect.bottom));
	}

	private void doHideTextAnnotPopoverMenu() {
		if (mDragZoomEditText != null) {
			// Resets both limits only when the bottom limit differs from that value.
			if (mDragZoomEditText.getBottomOffsetLimit() != 2.1474836E09F) {
				mDragZoomEditText.setBottomOffsetLimit(2.1474836E09F);
				mDragZoomEditText.setTopOffsetLimit(2.1474836E09F);
			}
		}
		if (mPopoverMenu != null) {
			mPopoverMenu.dismiss();
			mPopoverMenu = null;
		}
		if (mPopoverColor != null) {
			mPopoverColor.dismiss();
			mPopoverColor = null;
		}
		hideActionOne();
		hideActionTwo();
	}

	private boolean dismissPrivacyDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			return true;
		}
		return false;
	}

	private void doFinish() {
        if(contentObserver!=null){
            getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver=null;
        }
			// The page view is disposed and the thumbnail cache cleared before pdfium closes the
			// document.
			if (documentView != null) {
				documentView.dispose();
				documentView = null;
			}
            cleanFastThumbCache();
            if (pdfiumCore != null && pdfDocument != null) {
				pdfiumCore.closeDocument(pdfDocument);
				pdfDocument = null;
            }
            pdfiumCore = null;
		if (showingView != null) {
			showingView.dispose();
			showingView = null;
		}
		instanceReference = null;
        if (mSavePath != null && !mSavePath.isEmpty()) {
    		File unusedFile = new File(mFilePath);
    		unusedFile.deleteOnExit();
        }

        // Set last, after every resource above has been released.
        mFinished = true;
    }

    private void doActionWhenExit(){
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected Void doInBackground(Void... voids) {
                // Cache clearing runs off the main thread. Message 0 is sent to mHandler on the
                // main thread only after it finishes, even when clearing throws.
                try{
                    ImageLoader.getInstance().clearCache();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                mHandler.sendEmptyMessage(0);
            }
        }.execute();
    }

	private void doCopy() {
		String content = mDragZoomEditText.getSelectionText();
		// Empty or null selections leave the clipboard as it is.
		if (!TextUtils.isEmpty(content)) {
			ClipboardUtil clipboardUtil = ClipboardUtil.getInstance(getApplicationContext());
			clipboardUtil.copyText("PDF Cut", content);
		}
	}

	private void doAfterOrientationChanged() {
		// lastZoom 0 means nothing is pending, and it also guards the division. Example: lastZoom
		// 1.0, current zoom 1.5 and top 200 give a scroll to y 300.
		if (lastAnnotViewRect != null && lastZoom != 0) {
			final float currentRealZoom = documentView.getCurrentPageRealZoom();
			final float newOffsetY = (currentRealZoom / lastZoom) * lastAnnotViewRect.top;
			// The Handler is bound to the calling thread's looper. It scrolls after 50 ms and then
			// clears the saved state, so the jump happens once per added annotation.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					documentView.goToByXY(0, (int) newOffsetY);
					lastZoom = 0;
					lastAnnotViewRect = null;
				}
			}, 50);
		}
	}

	private void doDeleteSelection() {
		String sourceText = mDragZoomEditText.getContent();
		if (!TextUtils.isEmpty(sourceText)) {
			final int minSelectionIndex = mDragZoomEditText.getSelectionStart();
			final int maxSelectionIndex = mDragZoomEditText.getSelectionEnd();

			// With no selection (start equals end), nothing is removed and the cursor stays at
			// min.
			int minIndex = Math.min(minSelectionIndex, maxSelectionIndex);
			int maxIndex = Math.max(minSelectionIndex, maxSelectionIndex);

			String leftText = sourceText.substring(0, minIndex);
			String rightText = sourceText.substring(maxIndex);

			sourceText = leftText + rightText;

			mDragZoomEditText.setContent(sourceText, false, false);
			mDragZoomEditText.setSelection(minIndex);
		}
	}

}
