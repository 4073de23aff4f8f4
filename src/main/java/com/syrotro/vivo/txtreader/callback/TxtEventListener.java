/*
 * Callback contract between the text reader view and its host. The host supplies layout
 * measurements such as heights, scroll offsets and title translation, and reports keyboard state.
 * It also handles dragging, scrolling, flinging, selection dialogs and toasts. Coarser events go
 * through onCallback with a CallbackType value.
 */
package com.syrotro.vivo.txtreader.callback;

import android.graphics.RectF;

import com.syrotro.vivo.txtreader.beans.TextSelectedInfo;

public interface TxtEventListener {
    /**
     * Event kinds passed to onCallback; the lower-case constants name document actions such as
     * save, search, close and print.
     */
    enum CallbackType {
        PageChange,                // 页切换
        ContentChange,             // 内容改变
        LayoutChange,              // 布局改变
        Onclick_Center,
        Onclick_Left,
        Onclick_Right,
        CurrentPageChange,         //页切换
        UpdateToolBarStatus,       // 工具栏设置同步
        save,
        saveAs,
        search,
        searchAndReplace,
        close,
        print;
    }

    /**
     * The view passes the runnable that shows the soft input; when it runs is up to the
     * implementation.
     */
    void prepareShowSoftInput(Runnable showSoftInputRunnable);

    int getSearchResultHeight();

    int getDocumentLayoutScrollY();

    int getBottomHeight();

    float getTitleTranslationY();

    int getTitleScrollRange();

    boolean isKeyboardVisible();

    void onPageNumberDismiss();

    void dismissTextSelectedDialog();

    void onDraggingEnd();

    boolean onDragging(int yOff1);

    int onDraggingPlus(int left, int top, int right, int bottom);

    void onCallback(CallbackType eventType);

    void onScrolling(int dy);

    void showCursorClickDialog(RectF anchorRect);

    void onFlingFix(int balance);

    void onFling(float velocityX, float velocityY);

    void showToastMessage(String message);

    void onViewPageLoadFinished();

    void onShowSelectedAnchor();

    void onDocumentLayoutInitialized();

    void showTextSelectedDialog(TextSelectedInfo textSelectedInfo);

    void onFastScrolling(float fraction, float scrollY, float RangeY);
}
