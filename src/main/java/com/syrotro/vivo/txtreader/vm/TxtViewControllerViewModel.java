/*
 * Holds the reader screen's state and turns integer action codes into LiveData events for the UI
 * to observe. Callers pass an Action code to performAction. It posts either the supplied value or
 * a fresh Date to the matching LiveData, and observers treat each post as a one-off request such
 * as save, share or print. The page or fit-screen flag lives in an ObservableBoolean set by
 * setPageMode and setFitScreenMode, and getActionValue reads it back. Codes that neither method
 * handles are accepted and have no effect.
 */
package com.syrotro.vivo.txtreader.vm;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Date;

public class TxtViewControllerViewModel extends ViewModel {

    /**
     * Action codes accepted by performAction and getActionValue; only some reach a case in those
     * switches, the rest fall through to the default and do nothing.
     */
    public static final int EVENT_SHOW_SOFT_INPUT       = 16;   //打开输入法请求
    public static final int EVENT_TXT_ADAPT_SCREEN      = 5;    //是否适应屏幕
    public static final int EVENT_TXT_ADAPT_SCREEN_DEFAULT = 20;    //当前是否适应屏幕
    public static final int EVENT_TXT_BACKGROUND        = 11;   //背景
    public static final int EVENT_TXT_COUNT_INFO        = 10;   //索引：10:
    public static final int EVENT_TXT_FILE_INFO         = 3;    //文件信息
    public static final int EVENT_TXT_FILE_SHARE        = 1;    //文件分享
    public static final int EVENT_TXT_FONT_DECREASE     = 7;    //字体：7
    public static final int EVENT_TXT_FONT_INCREASE     = 6;    //字体：6
    public static final int EVENT_TXT_GOTO_PAGE         = 10;   //索引：10:
    public static final int EVENT_TXT_LIGHT_TOGGLE      = 4;    //亮度
    public static final int EVENT_TXT_MUST_SAVE         = 19;   //是否需要强制保存
    public static final int EVENT_TXT_NIGHT_MODE        = 13;   //夜间模式
    public static final int EVENT_TXT_PAGE_INFO         = 9;    //页码信息，9
    public static final int EVENT_TXT_PRINT             = 2;    //文件打印
    public static final int EVENT_TXT_PROTECT_EYE_MODE  = 12;   //护眼模式
    public static final int EVENT_TXT_READ_PROGRESS     = 8;    //阅读进度
    public static final int EVENT_TXT_SAVE              = 17;   //文件保存
    public static final int EVENT_TXT_SAVE_AS           = 18;   //文件另存
    public static final int EVENT_TXT_TURN_PAGE_UP_DOWN = 14;   //上一页，下一页
    public static final int EVENT_TXT_VIEW_MODE         = 15;   //翻页方式：上下翻页，左右翻页


    /**
     * Lint-only restriction of int parameters to the listed codes; it adds no runtime check.
     */
    @IntDef(value = {
                        EVENT_TXT_FILE_SHARE,
                        EVENT_TXT_PRINT,
                        EVENT_TXT_FILE_INFO,
                        EVENT_TXT_LIGHT_TOGGLE,
                        EVENT_TXT_ADAPT_SCREEN,
                        EVENT_TXT_FONT_INCREASE,
                        EVENT_TXT_FONT_DECREASE,
                        EVENT_TXT_READ_PROGRESS,
                        EVENT_TXT_PAGE_INFO,
                        EVENT_TXT_GOTO_PAGE,
                        EVENT_TXT_COUNT_INFO,
                        EVENT_TXT_BACKGROUND,
                        EVENT_TXT_PROTECT_EYE_MODE,
                        EVENT_TXT_NIGHT_MODE,
                        EVENT_TXT_TURN_PAGE_UP_DOWN,
                        EVENT_TXT_VIEW_MODE,
                        EVENT_SHOW_SOFT_INPUT,
                        EVENT_TXT_SAVE,
                        EVENT_TXT_SAVE_AS,
                        EVENT_TXT_MUST_SAVE,
                        EVENT_TXT_ADAPT_SCREEN_DEFAULT
                    })
    public @interface Action {
    }

    /**
     * Each of these Date streams carries a new timestamp per request, so every post is a distinct
     * value even when the same action repeats.
     */
    public final MutableLiveData<Date>    saveFile        = new MutableLiveData<>();
    public final MutableLiveData<Date>    saveAsFile        = new MutableLiveData<>();
    public final MutableLiveData<Date>    shareFile       = new MutableLiveData<>();
    public final MutableLiveData<Date>    showFileInfo    = new MutableLiveData<>();
    public final MutableLiveData<Date>    printFile       = new MutableLiveData<>();
    public final MutableLiveData<Boolean> adaptScreen     = new MutableLiveData<>();

    public final MutableLiveData<Integer>   readProgress    = new MutableLiveData<>();

    /**
     * Starts false, so getActionValue reports fit-screen mode until setPageMode is called.
     */
    public ObservableBoolean pageMode = new ObservableBoolean();

    public Object getActionValue(@Action int action) {
        return getActionValue(action, null);
    }

    /**
     * Only EVENT_TXT_ADAPT_SCREEN yields a value, the current page-mode flag; value is ignored and
     * every other code returns null.
     */
    public Object getActionValue(@Action int action, @Nullable Object value) {
        Object actionValue = null;
        switch (action) {
            case EVENT_TXT_ADAPT_SCREEN:
                actionValue = isPageMode();
                break;
        }
        return actionValue;
    }

    public boolean isPageMode() {
        return pageMode.get();
    }



    /**
     * Shorthand passing a null value; with EVENT_TXT_ADAPT_SCREEN this throws, because that case
     * unboxes the value.
     */
    public void performAction(@Action int action) {
        performAction(action, null);
    }

    /**
     * Dispatches through postValue, so delivery happens later on the main thread, several posts
     * before delivery collapse to the last one, and it can be called from any thread.
     */
    public void performAction(@Action int action, @Nullable Object value) {
        switch (action) {
            case EVENT_TXT_ADAPT_SCREEN:
                // value must be a non-null Boolean; this only notifies observers and does not
                // change pageMode.
                adaptScreen.postValue((boolean) value);
                break;
            case EVENT_TXT_SAVE:
                saveFile.postValue(new Date());
                break;
            case EVENT_TXT_SAVE_AS:
                saveAsFile.postValue(new Date());
                break;
            case EVENT_TXT_FILE_SHARE:
                shareFile.postValue(new Date());
                break;
            case EVENT_TXT_FILE_INFO:
                showFileInfo.postValue(new Date());
                break;
            case EVENT_TXT_PRINT:
                printFile.postValue(new Date());
                break;
            //读取进度
            case EVENT_TXT_READ_PROGRESS:
                // value must be an Integer or null; null is posted as is.
                readProgress.postValue((Integer) value);

                break;
            default:
                break;
        }
    }

    /**
     * Sets the flag that getActionValue returns for EVENT_TXT_ADAPT_SCREEN; neither setter posts
     * to adaptScreen.
     */
    public void setFitScreenMode() {
        pageMode.set(false);
    }

    public void setPageMode() {
        pageMode.set(true);
    }
}
