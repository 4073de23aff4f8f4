/*
 * Shows missing fonts and lets the user download them row by row. Items are unpacked from callback
 * arrays into FontItemData, and a font whose bean still has a download URL gets view type 0 and a
 * download icon. A click on that icon either cancels the running download or starts one through
 * RxBaseHelper, after a prompt whose answer is kept in preferences, and the download's progress
 * feeds the row's bar. A finished file whose SHA-256 matches the bean's stored hash loses its URL
 * and is registered with MainApp, and then the list and RefreshAdapterListener are refreshed. The
 * icon's tag holds the live Disposable and the bar's tag holds the font the row shows, and
 * callbacks check both before they touch a row.
 */
package com.syrotro.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.ui.device.TouchFeedback;

import com.torviria.widget.dialog.VigourDialogBuilder;
import com.syrotro.AppFrameActivity;
import com.syrotro.android.file.utils.FileUtils;
import com.syrotro.architecture.tools.RxBaseHelper;
import com.syrotro.architecture.tools.RxBaseObserver;
import com.syrotro.dialog.FontDownloadPromptPhoneDialog;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.vivo.net.object.LackFontBean;
import com.syrotro.io.repository.source.RemoteDataSourceImpl;
import com.syrotro.vivo.office.R;

import emo.commonkit.font.FontFileParseKit;
import emo.main.MainApp;
import emo.main.YozoApplication;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class OptionGroupAdapterFontNameVivo extends OptionGroupAdapterIconTextMark implements
        CompoundRelativeLayout.OnCheckedChangeListener {
    /**
     * Called after a downloaded font is registered, so the owner can reload its own lists; it may
     * stay null.
     */
    private RefreshAdapterListener refreshAdapterListener;
    /**
     * Must be set before any download click, because preferences, the prompt dialog and toasts all
     * go through it.
     */
    private AppFrameActivity activity;
    /**
     * The one prompt dialog; a click while it is showing dismisses it before a new one is built.
     */
    private Dialog dialog;
    /**
     * Taken from the parent of the last created row and used on click to load the cancel icon for
     * comparison.
     */
    private Context mContext;
    private FontDownloadPromptPhoneDialog fontDownloadPromptPhoneDialog;

    OptionGroupAdapterFontNameVivo(OptionGroupRecyclerView recyclerView) {
        super(recyclerView);
    }

    private static class FontItemData extends MyItemData {
        LackFontBean lackFontBean;
        // The running download of this font and its last progress, restored when a row is bound.
        Disposable disposable;
        int progress;
    }

    @Override
    public int getItemViewType(int position) {
        // Assumes every item is a FontItemData with a bean, as loadItemList produces; an empty or
        // null URL defers to the parent's type.
        FontItemData itemData = (FontItemData) getItem(position);
        //0标识可以下载的缺失字体
        if (!TextUtils.isEmpty(itemData.lackFontBean.getDownloadUrl())) {
            return 0;
        }

        return super.getItemViewType(position);
    }

    @Override
    protected List<ItemData> loadItemList(GetDataCallback callback) {
        // Indexes 0 and 1 must be Integer ids and index 2 a LackFontBean; download state starts
        // empty and is filled in by startDownloadFont.
        List<ItemData> list = new ArrayList<>();
        int size = callback.getItemCount();
        for (int i = 0; i < size; i++) {
            Object[] item = (Object[]) callback.getItem(i);

            FontItemData itemData = new FontItemData();
            itemData.id = (int) item[0];
            itemData.groupId = (int) item[1];
            itemData.lackFontBean = (LackFontBean) item[2];
            list.add(itemData);
        }
        return list;
    }

    @NonNull
    @Override
    public OptionGroupAdapterAbstract.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.yozo_ui_option_group_item_vivo_font_layout, parent, false);
        TouchFeedback.setListBackground(view.getContext(), view);
        // The whole row serves as both item and button view; the download icon inside it gets its
        // own listener in setupItemView.
        return new OptionGroupAdapterAbstract.ViewHolder(view, view);
    }

    public void setActivity(AppFrameActivity activity) {
        this.activity = activity;
    }

    public void setRefreshAdapterListener(RefreshAdapterListener refreshAdapterListener) {
        this.refreshAdapterListener = refreshAdapterListener;
    }

    @Override
    protected void setupItemView(CompoundRelativeLayout itemView, MyItemData itemData) {
        FontItemData data = (FontItemData) itemData;

        TextView tv = itemView.findViewById(R.id.tv_lack_font_name);
        ImageView ivDownload = itemView.findViewById(R.id.iv_lack_font_download);
        ProgressBar pb = itemView.findViewById(R.id.progress_download);

        ImageView ivSelectMark = itemView.findViewById(R.id.iv_select_mark);

        // String.valueOf turns a null name into the text null instead of throwing, and that same
        // text is the name passed on to the download.
        String originalName = String.valueOf(data.lackFontBean.getFontName());
        String displayName = FontFileParseKit.getLocalizedName(originalName);
        tv.setText(displayName);

        String downloadUrl = data.lackFontBean.getDownloadUrl();
        String fontName = originalName;
        // A URL marks the font as still missing; after a good download the URL is cleared, so the
        // row shows the select mark instead.
        if (!TextUtils.isEmpty(downloadUrl)) {
            ivDownload.setVisibility(View.VISIBLE);
            ivSelectMark.setVisibility(View.GONE);
        } else {
            ivDownload.setVisibility(View.GONE);
            ivSelectMark.setVisibility(View.VISIBLE);
        }

        // The row may have shown another font, so its download state is taken from this font.
        pb.setTag(data);
        // A disposed subscription counts as idle, so a cancelled download rebinds with the plain
        // icon and a hidden, empty bar.
        boolean downloading = data.disposable != null && !data.disposable.isDisposed();
        ivDownload.setTag(downloading ? data.disposable : null);
        ivDownload.setImageResource(downloading ? R.drawable.yozo_ui_icon_download_cancel : R.drawable.yozo_ui_icon_download);
        ivDownload.setSelected(downloading);
        ivDownload.setEnabled(true);
        pb.setProgress(downloading ? data.progress : 0);
        pb.setVisibility(downloading ? View.VISIBLE : View.GONE);

        // The lambda captures this binding's bar and font, so a recycled row gets a fresh listener
        // on each bind.
        ivDownload.setOnClickListener(v -> onDownloadIconClick(pb, downloadUrl, fontName, data, v));

    }

    private void onDownloadIconClick(ProgressBar pb, String downloadUrl, String fontName, FontItemData data, View v) {
        ImageView iv = (ImageView) v;
        // Either the selected flag or an icon whose constant state equals the cancel drawable's is
        // enough to treat the click as a cancel.
        Drawable.ConstantState currentState = iv.getDrawable().getCurrent().getConstantState();
        Drawable.ConstantState cancelState = mContext.getDrawable(R.drawable.yozo_ui_icon_download_cancel).getConstantState();
        if (v.isSelected() || currentState.equals(cancelState)) {
            // The reset runs after the subscription is disposed, or at once when the tag holds no
            // Disposable.
            cancelDownload(v, () -> {
                iv.setImageResource(R.drawable.yozo_ui_icon_download);
                pb.setProgress(0);
                pb.setVisibility(View.GONE);
                v.setEnabled(true);
                v.setSelected(false);
            });
        } else {
            // The prompt choice lives in the Yozo_options preference file under download_prompt
            // and is read on every click.
            SharePrefsHelper sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_options");

            // The prompt shows until the user agrees with the auto-download box checked. That
            // stores download_prompt as true, and later clicks download at once. Declining, or
            // agreeing with the box unchecked, stores false, so the prompt returns on the next click.
            if (!sharePrefsHelper.getBoolean("download_prompt", false)) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                VigourDialogBuilder builder = new VigourDialogBuilder(activity, -2);
                builder.setTitle(com.syrotro.vivo.pdf.R.string.yozo_ui_font_download)
                        .setVigourMessageFirst(com.syrotro.vivo.pdf.R.string.yozo_ui_prompt_font_download)
                        .setVigourCheckBoxMessage(com.syrotro.vivo.pdf.R.string.yozo_ui_auto_download_font)
                        .setPositiveButton(com.syrotro.vivo.pdf.R.string.yozo_ui_font_download_text_agree, (dialogInterface, i) -> {
                            // agreeDownloadPrompt stores true first, so when the box is unchecked
                            // the write below has to come afterwards to turn the prompt back on.
                            agreeDownloadPrompt(sharePrefsHelper, v, downloadUrl, pb, fontName, data, dialogInterface, i);
                            if (!((CheckBox) builder.getVigourCheckBox()).isChecked()) {
                                sharePrefsHelper.setBoolean("download_prompt", false);
                            }
                        }).setNegativeButton(com.syrotro.vivo.pdf.R.string.yozo_ui_font_download_text_not_agree, (dialogInterface, i) -> sharePrefsHelper.setBoolean("download_prompt", false));

                dialog = builder.create();
                CheckBox checkBox = (CheckBox) builder.getVigourCheckBox();
                // The auto-download box starts checked, so agreeing without touching it stops
                // future prompts; the dialog cannot be cancelled, which forces a choice between
                // the two buttons.
                checkBox.setChecked(true);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                startDownloadFont(v, downloadUrl, pb, fontName, data);
            }
        }
    }

    /**
     * Marks the prompt as accepted, then starts the same download the click asked for.
     */
    private void agreeDownloadPrompt(SharePrefsHelper sharePrefsHelper, View v, String downloadUrl, ProgressBar pb, String fontName, FontItemData data, DialogInterface dialogInterface, int i) {
        sharePrefsHelper.setBoolean("download_prompt", true);
        startDownloadFont(v, downloadUrl, pb, fontName, data);
    }

    /**
     * Only a live Disposable in the tag is disposed: the button is disabled, the stream disposed
     * and the tag cleared before the listener resets the row. A tag that is already disposed
     * returns without calling the listener, while a tag with no Disposable still runs it.
     * data.disposable is not cleared here, but setupItemView checks isDisposed, so a rebound row
     * shows idle.
     */
    private void cancelDownload(View v, CancelDownLoadListener cancelDownLoadListener) {
        if (v.getTag() != null && v.getTag() instanceof Disposable) {
            Disposable disposable = (Disposable) v.getTag();
            if (disposable.isDisposed()) {
                return;
            }

            v.setEnabled(false);
            disposable.dispose();
            v.setTag(null);
            if (cancelDownLoadListener == null) {
                return;
            }
        } else if (cancelDownLoadListener == null) {
            return;
        }

        cancelDownLoadListener.onCancel();
    }

    /**
     * Wraps the row's view updates around startDownload; success and failure both clear
     * data.disposable, so a rebound row no longer shows the download as running.
     */
    private void startDownloadFont(View v, String downloadUrl, ProgressBar pb, String fontName, FontItemData data) {
        startDownload(v, downloadUrl, fontName, new DownLoadStatusListener() {
            @Override
            public void onSuccess(String fontPath) {
                data.disposable = null;
                // The SHA-256 of the saved file is compared with the bean's getFileMd5 value; a
                // match hides the icon and registers the font, and anything else counts as a bad
                // download.
                if (FileUtils.getFileBySHA256(fontPath).equals(data.lackFontBean.getFileMd5())) {
                    v.setVisibility(View.GONE);
                    v.setSelected(false);
                    //更新下载地址，确保item布局正确
                    data.lackFontBean.setDownloadUrl("");
                    pb.setVisibility(View.GONE);
                    //字体注册
                    refreshFont(fontPath);
                } else {
                    activity.showToastMessage(activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_network_error) + activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_download_again));
                    //删除错误文件
                    FileUtils.deleteFile(fontPath);
                    // A row that now shows another font is left alone.
                    if (pb.getTag() != data) {
                        return;
                    }
                    pb.setVisibility(View.GONE);
                    pb.setProgress(0);
                    ((ImageView) v).setImageResource(R.drawable.yozo_ui_icon_download);
                    v.setSelected(false);
                    v.setEnabled(true);
                }
            }

            @Override
            public void onFail(String localizedMessage) {
                // A null error message is appended as the text null by string concatenation.
                activity.showToastMessage(activity.getString(com.syrotro.vivo.pdf.R.string.yozo_ui_update_download_fail) + "," + localizedMessage);
                data.disposable = null;
                if (pb.getTag() != data) {
                    return;
                }
                pb.setVisibility(View.GONE);
                pb.setProgress(0);
                ((ImageView) v).setImageResource(R.drawable.yozo_ui_icon_download);
                v.setSelected(false);
                v.setEnabled(true);
            }

            @Override
            public void onProgress(int progress) {
                // The tag is null after a cancel, an error or a success. Late progress is then
                // ignored, so the cancel icon does not come back. A row showing another font is
                // not drawn on.
                data.progress = progress;
                if (v.getTag() == null || pb.getTag() != data) {
                    return;
                }
                ((Activity) YozoApplication.getInstance().getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb.setVisibility(View.VISIBLE);
                        pb.setProgress(progress);
                        ((ImageView) v).setImageResource(R.drawable.yozo_ui_icon_download_cancel);
                        v.setSelected(true);
                        v.setEnabled(true);
                    }
                });
            }

            @Override
            public void onStart() {
                // The button stays disabled until the first progress update or a failure re-enables it.
                v.setEnabled(false);
            }
        });
        // The subscription set on the view is also kept on the font, so a rebound row can restore it.
        data.disposable = v.getTag() instanceof Disposable ? (Disposable) v.getTag() : null;

    }

    private void startDownload(View v, String downloadUrl, String fontName, DownLoadStatusListener downLoadStatusListener) {
        // Every font is saved under system/fonts inside the app's private files directory.
        String filePath = YozoApplication.getInstance().getContext().getFilesDir().getAbsolutePath() + "/system/fonts";
        // Of the progress, done and total values only progress is forwarded, on whatever scale the
        // data source reports.
        RxBaseHelper.bindOnUI(RemoteDataSourceImpl.getInstance().downloadFontFileToLocal(filePath, downloadUrl, fontName, (progress, done, total) -> {
            if (downLoadStatusListener != null) {
                downLoadStatusListener.onProgress(progress);
            }
        }), new RxBaseObserver<String>() {
            // Holds this download's own Disposable, so the end callbacks clear the icon's tag only
            // while it still points to this download and not to a newer one started from the same
            // icon.
            private Disposable subscription;

            @Override
            public void onBegin() {
                super.onBegin();
                if (downLoadStatusListener != null) {
                    downLoadStatusListener.onStart();
                }
            }

            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
                super.onSubscribe(disposable);
                subscription = disposable;
                // cancelDownload and startDownloadFont read this tag back to find the running
                // download.
                v.setTag(disposable);
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                super.onError(throwable);
                if (downLoadStatusListener != null) {
                    downLoadStatusListener.onFail(throwable.getMessage());
                }
                if (v.getTag() == subscription) {
                    v.setTag(null);
                }
            }

            @Override
            public void onNext(@NonNull String s) {
                super.onNext(s);
                if (downLoadStatusListener != null) {
                    downLoadStatusListener.onSuccess(s);
                }
                if (v.getTag() == subscription) {
                    v.setTag(null);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                //下载完成清除disposable
                Disposable disposable = v.getTag() == subscription ? subscription : null;
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                    v.setTag(null);
                }
            }
        });
    }

    /**
     * notifyDataSetChanged rebinds every row, so the font whose URL was just cleared shows its
     * select mark; the file is then registered and the owner's listener is notified.
     */
    private void refreshFont(String fontPath) {
        //更新当前页面item数据
        notifyDataSetChanged();

        List<String> fontPaths = new ArrayList<>();
        fontPaths.add(fontPath);
        /*注册字体*/
        MainApp.getInstance().applyFont(fontPaths);
        if (refreshAdapterListener != null) {
            refreshAdapterListener.refresh();
        }
    }

    /**
     * Implemented by an owner that needs a reload after a new font is registered.
     */
    public interface RefreshAdapterListener {
        void refresh();
    }

    /**
     * Resets a row's download controls after a cancel.
     */
    interface CancelDownLoadListener {
        void onCancel();
    }

    /**
     * Callbacks from startDownload: onStart when the observer begins, onProgress on each update,
     * then onSuccess with the saved file path or onFail with the error message.
     */
    interface DownLoadStatusListener {
        void onSuccess(String fontPath);

        void onFail(String localizedMessage);

        void onProgress(int progress);

        void onStart();
    }
}
