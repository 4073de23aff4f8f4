/*
 * Panel that shows a slide's notes text during play, switching between a heading with the content
 * text and an empty-notes tip. Taps and swipes on its scroll view, as well as clicks on the panel
 * itself, are relayed as stop, next or previous calls to a PlayController supplied through
 * setFoldRemarksClickListener.
 */
package emo.pg.animatic;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.syrotro.office.base.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.graphics.objects.SolidObject;
import emo.main.MainTool;
import emo.main.Utils;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.wp.control.TextObject;

public class SlideFoldRemarks extends ConstraintLayout {

    private View rootView;
    private AppCompatTextView detailText;
    private SlideFoldRemarksScrollView contentScroll;
    private AppCompatTextView contentText;
    private AppCompatTextView nullTipsText;
    private PlayController foldListener;

    public SlideFoldRemarks(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SlideFoldRemarks(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = View.inflate(context, R.layout.yozo_ui_activity_pgplay_phone_fold_remarks_layout, this);
        detailText = rootView.findViewById(R.id.yozo_id_fold_remarks_detail);
        contentScroll = rootView.findViewById(R.id.yozo_id_fold_remarks_content_scrollview);
        contentText = rootView.findViewById(R.id.yozo_id_fold_remarks_content);
        nullTipsText = rootView.findViewById(R.id.yozo_id_fold_remarks_null_tips);

        Utils.setNightModeView(MainTool.getContext(), contentScroll, 0);
        Utils.setNightModeView(MainTool.getContext(), nullTipsText, 0);
        VivoPhoneToolsUtil.setFontWeight(detailText, 55);
        VivoPhoneToolsUtil.setFontWeight(contentText, 60);
        VivoPhoneToolsUtil.setFontWeight(nullTipsText, 60);

        // The relay reads foldListener at call time, so a listener set after construction is still
        // used, and calls made while it is null are ignored.
        contentScroll.setFoldRemarksListener(new PlayController() {
            @Override
            public void stop() {
                if (foldListener != null) foldListener.stop();
            }

            @Override
            public void next() {
                if (foldListener != null) foldListener.next();
            }

            @Override
            public void previous() {
                if (foldListener != null) foldListener.previous();
            }
        });

        // A click on the panel itself is passed on as stop.
        setOnClickListener(this::onRootClick);
    }

    /**
     * 获取当前页的备注正文
     * @param presentation  模型数据
     * @param pageIndex 页码索引
     * @return  备注正文
     */
    private String getRemarkText(Presentation presentation, int pageIndex){
        // Stays empty unless every step succeeds: the notes page exists, its holder 12 exists, the
        // slide exists and does not use the default note, and the text object is present.
        String remarkContent = "";

        BasicSlide remark = presentation.getNotePage(pageIndex);
        if (remark != null) {
            // The casts assume the holder and its data are these types; any other type throws
            // ClassCastException.
            SolidObject ps = (SolidObject) remark.getHolder(12);
            if (ps != null) {
                BasicSlide mslide = presentation.getSlide(pageIndex);
                if (mslide != null) {
                    if (mslide.isDefaultNote()){
                        // 默认备注不显示，将文本内容置为空
                    }else {
                        TextObject bgo = (TextObject)ps.getDataByPointer();
                        if (bgo != null) {
                            String content = bgo.getTextString();
                            remarkContent = content;
                        }
                    }
                }
            }
        }

        return remarkContent;
    }

    /**
     * 点击外层 layout 时通知监听器
     */
    private void onRootClick(View v){
        if (foldListener != null) foldListener.stop();
    }

    /**
     * presentation must be non-null; pageIndex is used for both the notes page and the slide.
     */
    public void showRemarks(Presentation presentation, int pageIndex) {
        String remarkText = getRemarkText(presentation, pageIndex);

        // TextUtils.isEmpty treats null and empty alike; earlier content text is left in place but
        // hidden.
        if (TextUtils.isEmpty(remarkText)){
            // 文本内容为空时只显示空提示
            detailText.setVisibility(View.GONE);
            nullTipsText.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
        }else {
            detailText.setVisibility(View.VISIBLE);
            nullTipsText.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(remarkText);
        }
    }

    public void setFoldRemarksClickListener(PlayController listener){
        this.foldListener = listener;
    }
}
