/*
 * Process-wide holder of observable app state shared between screens. It combines UnPeekLiveData
 * event streams with data-binding observables for layout, screen and empty-page flags. The single
 * instance is created eagerly and returned by getInstance. It also keeps a stack of page-switch
 * callbacks that switchPage calls in turn, so callers must pair each register with an unregister.
 * The lifecycle observer methods are all empty.
 */
package com.syrotro.architecture.manager;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableLong;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.syrotro.architecture.birdge.callback.UnPeekLiveData;
import com.syrotro.architecture.tools.Loger;

import java.util.Date;
import java.util.Stack;

public class AppLiveDataManager implements DefaultLifecycleObserver {

    /**
     * Created at class load, so the null check in getInstance only matters if this field is ever
     * cleared.
     */
    private static AppLiveDataManager sManager = new AppLiveDataManager();

    public static AppLiveDataManager getInstance() {
        if (sManager == null) {
            sManager = new AppLiveDataManager();
        }
        return sManager;
    }

    public final UnPeekLiveData<FileTaskInfo> asynTaskLiveData = new UnPeekLiveData<>();
    public final UnPeekLiveData<HomeInfo> homeLiveData = new UnPeekLiveData<>();
    public final UnPeekLiveData<NetStateInfo> netStateLiveData = new UnPeekLiveData<>();
    public final UnPeekLiveData<Option> optionLiveData = new UnPeekLiveData<>();
    public final UnPeekLiveData<Integer> spanCountConvertDashBroad = new UnPeekLiveData<>();
    public final UnPeekLiveData<Date> actionClearRecent = new UnPeekLiveData<>();
    public final ObservableBoolean isSmallScreen = new ObservableBoolean(false);
    public final ObservableBoolean isInMultiWindowMode = new ObservableBoolean(false);
    /**
     * Initial values are 4 for the home grid and 1 for its list form; nothing in this class
     * changes them.
     */
    public final ObservableInt spanCountHomeBroad = new ObservableInt(4);
    public final ObservableInt spanCountHomeBroadList = new ObservableInt(1);
    public final UnPeekLiveData<Date> clientUpdateMsg = new UnPeekLiveData<>();
    /**
     * 配置实时变化
     */
    public final ObservableLong onConfigurationChanged = new ObservableLong();
    public final ObservableLong screenHeightDp = new ObservableLong();
    public final UnPeekLiveData<Date> homePermissionUpdateMsg = new UnPeekLiveData<>();
    /**
     * Both start true, so pages count as empty until some caller sets them false.
     */
    public final ObservableBoolean recentPageEmpty = new ObservableBoolean(true);
    public final ObservableBoolean starPageEmpty = new ObservableBoolean(true);
    /**
     * Stack extends Vector, so push and remove are synchronized. Iteration in switchPage runs from
     * the bottom, calling the oldest registration first.
     */
    private final Stack<SwitchPageCallBack> searchPageCallBacks = new Stack<>();

    public interface SwitchPageCallBack {
        void onSwitchPage();
    }

    private AppLiveDataManager() {
    }

    public void registerSearchPageCallBack(SwitchPageCallBack searchPageCallBack) {
        this.searchPageCallBacks.push(searchPageCallBack);
    }


    public void switchPage() {
        Loger.d("-");
        // A callback that registers or unregisters during this loop makes the fail-fast Vector
        // iterator throw ConcurrentModificationException.
        for (SwitchPageCallBack callBack : searchPageCallBacks) {
            callBack.onSwitchPage();
            Loger.d("-" + callBack);
        }
    }

    public void unregisterSearchPageCallBack(SwitchPageCallBack searchPageCallBack) {
        // Removes only the first equal entry, so a callback registered twice needs two calls; an
        // unknown callback is ignored.
        this.searchPageCallBacks.remove(searchPageCallBack);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
    }

}
