package com.syrotro.pdf;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.github.barteksc.pdfviewer.isf.d_2;
import com.github.barteksc.pdfviewer.isf.f_2;
import com.syrotro.BaseLifecycleActivity;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdf.scrollview.events.CurrentPageListener;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.thumbnail.ImageLoader;
import com.syrotro.pdf.thumbnail.MyAdapter;
import com.syrotro.pdf.thumbnail.PDFPlayThumbnailAdapter;
import com.syrotro.pdf.thumbnail.PDFThumbnailRecycleViewDialog;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.PdfiumWrite;
import com.syrotro.textannot.DragZoomEditText;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.AnimationUtil;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.FileUtils;
import com.syrotro.utils.SubByteStringUtils;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.pdf.R;
import com.syrotro.widget.FastScrollBar;
import emo.system.link.ClipBoard;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.syrotro.pdf.DocumentHelper2;

public class PDFActivityNormal extends BaseLifecycleActivity
		implements View.OnClickListener,
		CurrentPageListener, DocumentViewEventListener,
		AdapterView.OnItemClickListener, PGReaderViewEventListener, MoreDialog.ReportListener,
		PdfSelectDialog.PdfSelectActionInterface, PDFPlayThumbnailAdapter.ClickEvent, PdfDocumentView.AnnotFindListener {

	private GetProviderFileTask mGetFileTask = null;
	private PdfiumCore pdfiumCore;
	private PdfDocument pdfDocument;
	private PdfDocumentView documentView;
	private final PDFHandler mHandler = new PDFHandler();
	private boolean mIsShowTitleBar = true;
	public static boolean IS_SCROLL_VIEW = true;// 翻页模式
	private static WeakReference<PDFActivityNormal> instanceReference;
	public static int MODE_PARENT;

	private boolean mIsLandscape = false;

	private MoreDialog mMoreDlg = null;//更多选项对话框
	private MyAdapter mAdapter = null;//缩略图控制器
	private boolean mTitleBarFixed = false;//标题栏

	private RelativeLayout isfControlBar;
	private FastScrollBar fastScrollBar;
	private IsfTrackView isfTrackView;
	private BottomToolbar isfBottomToolbar;
	private DragZoomEditText mDragZoomEditText;
	private PdfSelectDialog mPdfSelectDlg = null;// 更多项菜单选项
	/**
	 * 文件打开功能的返回路径
	 **/
	private String mSavePath;
	/**
	 * 文件名
	 **/
	private String mFileName;
	private String mFilePath;
	private TextView mFilenameView;
	public boolean isEditState = false;
	String contentFilePath;

	private boolean isTextAnnotDirty = false;

	private int verticalOverScroll = -1;

	private GridView mGirdView;

	private int pageToGoTo = 0;
	private float distanceX = 0;
	private float distanceY = 0;
	private int pageFocus = -1;
	private boolean searchState = false;
	private boolean searchPaintState = false;

	private LinearLayout mThumbnailVertical;
	private LinearLayout documentLayout;

	private PDFThumbnailRecycleViewDialog thumbnailDialog;

	private SimpleDateFormat simpleDateFormat;

	private Runnable onKeyboardVisibleCallback;

	public int stateType = PDFActivityNormal.MODE_PARENT;
	protected int selectedAnnotIndex = -1;
	protected int pageIndexOfselectedAnnotIndex = -1;

	/**
	 * Resets the remembered top first, then does nothing more when the editor is empty; in that
	 * case the dirty flag stays set. When both selection indices are set, the existing annotation
	 * is updated after its bottom limit is recomputed for its page. Otherwise the text is saved as
	 * a new annotation.
	 */
	private void doUpdateOrNewTextAnnot() {
		mDragZoomEditText.setLastTopBeforeZoom(-1);
		if(TextUtils.isEmpty(mDragZoomEditText.getContent())) {
			return;
		}
		if(isTextAnnotDirty) {
			if(pageIndexOfselectedAnnotIndex != -1 && selectedAnnotIndex != -1) {
				RectF txtRect = mDragZoomEditText.getRect();
				float newLimit = caculateOffsetToPageBottom(pageIndexOfselectedAnnotIndex, txtRect);
				mDragZoomEditText.setBottomOffsetLimit(newLimit);
				updateTextAnnotAndRefreshView();
			}else {
				saveCurrentTextAnnotAndRefreshView();
			}
			isTextAnnotDirty = false;
		}
	}
	/**
	 * Order matters here. Dialogs are dismissed and the thumbnail cache is cleared first. Then,
	 * before the scroll view is disposed, ink strokes and any pending text annotation are
	 * committed and the page, offset, focus and search state are copied into fields. After dispose
	 * the view is null, so that state can no longer be read from it.
	 */
	private void do_configurationChanged(Configuration newConfig) {

		if (mMoreDlg != null && mMoreDlg.isVisible()) {

			mMoreDlg.dismiss();
		}

		// Even when the more-options dialog itself is not visible, a secondary dialog it opened
		// may still be showing.
		if (mMoreDlg != null && !mMoreDlg.isVisible()) {

			Dialog dialog = mMoreDlg.getOtherDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		if (null != thumbnailDialog) {
			thumbnailDialog.dismiss();
		}

		if (mPdfSelectDlg != null && mPdfSelectDlg.isShowing()) {

			mPdfSelectDlg.dismiss();
		}

		if(null != mThumbnailVertical && mThumbnailVertical.getVisibility() == View.VISIBLE) {
			mThumbnailVertical.setVisibility(View.GONE);
		}

		ImageLoader.getInstance().clearCache();
		if(IS_SCROLL_VIEW  && documentView != null) {
			// No refresh is requested because the view is disposed a few lines below.
			drawPathToMemory(false);
			refreshAnnotData(false);
			documentView.handleConfigChanged(newConfig);
			documentView.stopScroller();
			pageToGoTo = documentView.getPageToGoTo(false);
			final PointF currentXY = documentView.getDistanceXY(false);
			distanceX = currentXY.x;
			distanceY = currentXY.y;
			pageFocus = documentView.getFocusPageIndex();
			searchState = documentView.isSearchState();
			searchPaintState = documentView.isPaintSearchState();
			if(isTextAnnotModeEnable()) {
				doUpdateOrNewTextAnnot();
				restoreTextAnnotMode();
			}
			documentView.dispose();
			documentView = null;
		}

		mAdapter = null;

		if (mGirdView != null) {
			mGirdView.setAdapter(null);
			mGirdView = null;
		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			mIsLandscape = true;
			getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.yozopdf_sign_dialog_split_bg));
		} else {

			mIsLandscape = false;
			getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.yozopdf_white));
		}

		mHandler.post(this::onConfigurationChangedPosted);
		// 延迟执行配置变更后的处理
		documentLayout.removeCallbacks(mConfigChangeRunnable);
		documentLayout.postDelayed(mConfigChangeRunnable, 50);


	}

	/**
	 * 将当前页面已存在的涂鸦存储至内存
	 *
	 * @param shouldRefreshView 写入成功后是否刷新视图
	 */
	private void drawPathToMemory(boolean shouldRefreshView) {
		// The write runs on the calling thread. The view refresh is posted to the UI thread and
		// happens only when refresh was asked for and the write succeeded. An empty or null stroke
		// list writes nothing.
		if (isfTrackView.p()) {

			List<d_2> drawList = isfTrackView.getList();
			Hashtable<Integer, f_2> drawObject = isfTrackView.getPdfData();

			if (drawList == null || drawList.isEmpty()) {
				return;
			}


			final boolean success = new PdfiumWrite(getApplicationContext(), pdfiumCore, pdfDocument).pasrsePoint(drawList, drawObject, mIsLandscape);
			if (shouldRefreshView) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (success) {
							documentView.refreshViewRect();
							isfTrackView.t();
						}
					}
				});
			}

		}
	}

	private void drawStateReset() {
		drawPathToMemory(true);
		findViewById(R.id.yozopdf_title_bar_edit).setVisibility(View.VISIBLE);
		findViewById(R.id.yozopdf_title_bar_other).setVisibility(View.VISIBLE);
		findViewById(R.id.yozopdf_title_bar_return).setVisibility(View.VISIBLE);

		mTitleBarFixed = false;
		if (null != isfControlBar) {
			isfControlBar.setVisibility(View.GONE);
		}

		if (documentView != null) {
			setStateType(MODE_PARENT);
			isfTrackView.t(); // 清空笔触数据
			stateType = MODE_PARENT;
		}

		refreshAnnotData(true);


	}

	private boolean fastScrollBarVisible() {
		return fastScrollBar != null && fastScrollBar.getVisibility() == View.VISIBLE;
	}

	// 以下查询均将屏幕坐标转换为文档坐标后进行
	private int findIntersectNotContainPageIndexInvaildPagespacing(RectF rect) {
		float scrollX = documentView.getScrollX();
		float scrollY = documentView.getScrollY();
		RectF docRect = new RectF(rect);
		docRect.offset(scrollX, scrollY);
		return documentView.queryFirstIntersectNotContainPage(docRect, false);
	}

	private int findIntersectPageIndex(RectF rect) {
		float scrollX = documentView.getScrollX();
		float scrollY = documentView.getScrollY();
		RectF docRect = new RectF(rect);
		docRect.offset(scrollX, scrollY);
		return documentView.queryFirstIntersectPage(docRect);
	}

	private int findPageIndexContainCenter(RectF rect) {
		float scrollX = documentView.getScrollX();
		float scrollY = documentView.getScrollY();
		RectF docRect = new RectF(rect);
		docRect.offset(scrollX, scrollY);
		return documentView.queryCenterInPage(docRect);
	}

	/**
	 * 优先取包含中心点的页面，否则取第一个相交的页面
	 */
	private int findWhichPageTextAnnotIn(RectF rect) {
		RectF txtRect = new RectF(rect);
		int pageIndex = findPageIndexContainCenter(txtRect);
		if (pageIndex == -1) {
			pageIndex = findIntersectPageIndex(txtRect);
			if (pageIndex == -1) {
				throw new IllegalArgumentException(String.format("rect %s is not in any pdf page", txtRect.toShortString()));
			}
		}
		return pageIndex;
	}

	/**
	 * In landscape a request to show the bar is turned into a request to hide it. An unknown
	 * status (null) counts as shown. The setter is only called when the wanted state differs from
	 * the current one.
	 */
	private void forceShowOrHideStatusBar(boolean top) {
		if (top) {
			top = !mIsLandscape;
		}

		Boolean status = ActivityStatusBarUtil.isStatusBarForceShowOrHide(this);
		boolean shown = status == null || status;

		if (shown != top) {
			ActivityStatusBarUtil.setStatusBarShowOrHide(this, top);
		}
	}

	/**
	 * Returns null before an instance is stored or after it has been collected.
	 */
	public static PDFActivityNormal getInstance() {
		return instanceReference != null ? instanceReference.get() : null;
	}

	/**
	 * A failure while reading the extra is logged and gives null, so callers must handle null.
	 */
	private String getIntentStringValue(Intent intent, String extraName) {
		String pdfFileName = null;
		try {
			pdfFileName = intent.getStringExtra(extraName);
		} catch (Exception e) {
			DocumentHelper2.logException(e);
		}
		return pdfFileName;
	}

	/**
	 * A failure while reading the extra is logged and the default is returned.
	 */
	private int getIntentIntValue(Intent intent, String extraName, int defaultValue) {
		try {
			defaultValue = intent.getIntExtra(extraName, defaultValue);
		} catch (Exception e) {
			DocumentHelper2.logException(e);
		}
		return defaultValue;
	}

	private void getAndOpenFile(Intent intent) {
		WriteActionLog.onEvent(this, "OPEN_PDF", intent.toString());
		String pdfFileName = getIntentStringValue(intent, "File_Path");
		if (pdfFileName != null && new File(pdfFileName).exists()) {
			open(pdfFileName);
			return;
		}
		pdfFileName = getIntentStringValue(intent, "File_Path_Extra");
		if (pdfFileName != null && new File(pdfFileName).exists()) {
			open(pdfFileName);
			return;
		}
		final Uri data = intent.getData();
		if (data != null && data.toString().startsWith("file://")) {
			final File file = new File(Uri.decode(data.getEncodedPath()));
			if (file.exists()) {
				open(file.getPath());
				return;
			}
		}
		pdfFileName = getIntentStringValue(intent, "data");
		if (pdfFileName == null) {
			pdfFileName = intent.getDataString();
		}
		if (pdfFileName != null && pdfFileName.startsWith("content://")) {
			contentFilePath = pdfFileName;
			final Uri pdfContentUri = Uri.parse(pdfFileName);
			// If the content URI maps to a readable local file, it is opened directly and no copy
			// is made.
			final String dataPath = FileUtil.getRealPath(this, pdfContentUri);
			File dataFile = null;
			if (dataPath != null) {
				dataFile = new File(dataPath);
			}
			if (dataFile != null && dataFile.exists() && dataFile.canRead()) {
				mFilePath = dataPath;
				open(dataPath);
				WriteActionLog.onEvent(this, "OPEN_LOCAL_FILE", mFilePath);
				return;
			}
			String content = Uri.decode(pdfFileName);
			int tmpIndex = content.lastIndexOf("/");
			String encodedFileName = content.substring(tmpIndex + 1);
			if (encodedFileName != null && !encodedFileName.toLowerCase().endsWith(".pdf")) {
				encodedFileName += ".pdf";
			}

			mFilenameView = findViewById(R.id.yozopdf_title_bar_text);

			setTitleBarFileName(encodedFileName);
			try {
				if (Build.VERSION.SDK_INT >= 24) {
					// On API 24 and above, every activity that can handle this intent gets read
					// permission on the URI.
					final List<ResolveInfo> resolved = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolvedInfo : resolved) {
						this.grantUriPermission(resolvedInfo.activityInfo.packageName, pdfContentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The folder name has one-second resolution, so two opens within the same second share
			// a folder.
			SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
			String newfolder = Utils.USER_TEMP_PATH + File.separator + df.format(new Date());
			mGetFileTask = new GetProviderFileTask(pdfContentUri, newfolder, encodedFileName);
			mGetFileTask.execute();
		} else {
			MessageDialog dialog = new MessageDialog(PDFActivityNormal.this, MessageDialog.LayoutStyle.Normal);
			dialog.setMessageText(getResources().getString(R.string.yozopdf_file_open_failed));
			dialog.setButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.setCancelable(false);
			dialog.show();
			dialog.setDialogWindowAttr();
		}

	}

	/**
	 * 获取手机中所有支持pdf文件查看的应用程序列表
	 *
	 * @return 应用信息列表
	 */
	@SuppressLint("WrongConstant")
	private List<Map<String, Object>> getAppInfo() {
		List<Map<String, Object>> appinfos = new ArrayList<Map<String, Object>>();

		List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The file only supplies a PDF URI for the query and is never read. Handlers are
			// sorted by display name; this app, the listed browsers and the listed activity are
			// left out.
			String path = Environment.getExternalStorageDirectory() + File.separator + "example.pdf";
			File file = new File(path);
			Uri uri = Uri.fromFile(file);
			String type = "application/pdf";
			intent.setDataAndType(uri, type);
			PackageManager pm = getPackageManager();
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
			Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(pm));
			if (infos != null) {
				for (ResolveInfo resolveInfo : resolveInfos) {
					Map<String, Object> dataMap = new HashMap<String, Object>();

					ActivityInfo activityInfo = resolveInfo.activityInfo;
					if (activityInfo.packageName.equals("com.syrotro.vivo.pdf")) {
						continue;
					}

					if (activityInfo.packageName.equals("com.vivo.browser")
							|| activityInfo.packageName.equals("com.vivo.minibrowser")
							|| "com.tencent.mobileqq.activity.JumpActivity".equals(activityInfo.name)) {
						continue;
					}

					String appName = resolveInfo.loadLabel(pm).toString();
					dataMap.put("app_name", appName);

					Intent intent2 = new Intent(Intent.ACTION_VIEW);
					intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent2.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					intent2.setDataAndType(uri, type);

					ComponentName cn = new ComponentName(activityInfo.packageName, activityInfo.name);
					intent2.setComponent(cn);

					dataMap.put("packageName", activityInfo.packageName);
					dataMap.put("className", activityInfo.name);
					dataMap.put("app_type", type);

					Drawable icon = activityInfo.loadIcon(pm);

					dataMap.put("appIcon", icon);
					appinfos.add(dataMap);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return appinfos;
	}

	private String getYozoCacheDir() {
		File cacheDir = getCacheDir();
		return cacheDir.getAbsolutePath() + File.separator;
	}


	private String getPushPath() {
		return mSavePath == null ? "" : mSavePath;
	}

	/**
	 * 获取支持分享的应用列表
	 * return List<Map<String,Object>>
	 */
	private List<Map<String, Object>> getSendAppInfo() {
		List<Map<String, Object>> appinfos = new ArrayList<Map<String, Object>>();

		List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
		try {
			// If mFilePath is null, the File constructor throws. The exception is caught and an
			// empty list is returned.
			Uri uri = FileUtils.getFileUri(this, new File(mFilePath));
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			String type = "application/pdf";
			intent.setDataAndType(uri, type);
			PackageManager pm = getPackageManager();
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

			if (resolveInfos != null) {
				Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(pm));
				if (infos != null) {
					for (ResolveInfo resolveInfo : resolveInfos) {
						Map<String, Object> dataMap = new HashMap<String, Object>();

						ActivityInfo activityInfo = resolveInfo.activityInfo;
						String appName = resolveInfo.loadLabel(pm).toString();
						dataMap.put("app_name", appName);
						dataMap.put("packageName", activityInfo.packageName);
						dataMap.put("className", activityInfo.name);

						Drawable icon = activityInfo.loadIcon(pm);

						dataMap.put("appIcon", icon);
						// The browser package is excluded without regard to case.
						if (activityInfo.packageName.compareToIgnoreCase("com.vivo.browser") != 0) {
							appinfos.add(dataMap);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return appinfos;
	}

	/**
	 * @param open     true生成图片作为打开，false生成图片作为发送。
	 *
	 */
	private File getImageFileName(String fileName, boolean open) {
		String fileYozoPath = open ? ClipBoard.getClipboardPath() : Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + getResources().getString(R.string.yozopdf_vivo_file);
		File file = new File(fileYozoPath);

		// Returns null when the target directory cannot be created or the temp file cannot be
		// made.
		if (file.exists() || file.mkdirs()) {

			mFileName.lastIndexOf(".");
			if (simpleDateFormat == null) {
				simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
			}
			String dateGen = simpleDateFormat.format(new Date());
			int idx = fileName.lastIndexOf("/");
			String ext = fileName;
			if (idx >= 0) {
				ext = fileName.substring(idx + 1);
			}
			// The extension is the text after the last dot of the last path segment. "/a/page.png"
			// gives "png"; a name with no dot is kept whole.
			idx = ext.lastIndexOf(".");
			if (idx >= 0) {
				ext = ext.substring(idx + 1);
			}
            try {
                // Room is reserved for the date, the separators, the extension and a number as
                // long as Long.MAX_VALUE, which covers the number createTempFile adds. The name
                // prefix is cut by bytes to fit what is left.
                int numberOfFileNameLeft = SubByteStringUtils.getNumberOfFileNameLeft("_" + dateGen + "_" + Long.MAX_VALUE + "." + ext);
                String namePrefix = SubByteStringUtils.subStringByByte(mFileName, numberOfFileNameLeft);
                File imageFile = File.createTempFile(open ? fileName.substring(0, idx) : namePrefix + "_" + dateGen + "_", "." + ext, file);
                return imageFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
		return null;
	}

	private void handleSoftInputHide(boolean hidden) {
		// While the search bar is visible, hiding the keyboard leaves the text annotation and
		// toolbars untouched.
		if (findViewById(R.id.yozopdf_title_bar_view_search).getVisibility() == View.VISIBLE) {
			return;
		}
		if (mIsShowTitleBar) {
			if (isInEditMode()) {
				isfBottomToolbar.setTranslationY(0);
			} else {
				showControlBar(false);
			}
		}
		// The pending text annotation is committed before the edit mode is restored, otherwise
		// unsaved text would be lost.
		doUpdateOrNewTextAnnot();
		restoreTextAnnotMode();
		doHideTextAnnotPopoverMenu();
		if (isfControlBar.getVisibility() == View.VISIBLE) {
			if (isEditState) {
				AnimationUtil.bottomToolbarSlideInShow(isfControlBar, null);
			} else {
				AnimationUtil.showOrHideNoAnimation(isfControlBar, true);
			}
		}
		// 还原键盘弹出时额外滚动的距离
		if (verticalOverScroll > 0) {
			documentView.rapidScrollBy(0, -verticalOverScroll);
			verticalOverScroll = -1;
		}
		getWindow().getDecorView().scrollTo(0, 0);
	}

	private void handleSoftInputShow() {
		// The callback runs once and is then cleared, so the next keyboard show does not repeat
		// it.
		if (onKeyboardVisibleCallback != null) {
			onKeyboardVisibleCallback.run();
			onKeyboardVisibleCallback = null;
		}
	}


}
