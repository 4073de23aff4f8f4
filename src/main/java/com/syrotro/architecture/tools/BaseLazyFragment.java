/*
 * Delays a fragment's data loading until its view exists and it is visible. It then calls
 * doLazyLoad once per view creation, or again if a reload was forced. Visibility arrives three
 * ways: resume and pause events of its own lifecycle, hidden-state changes, and
 * setUserVisibleHint. Each one ends in onVisible or onInvisible. onDestroyView clears readiness,
 * so a new view triggers a fresh load.
 */
package com.syrotro.architecture.tools;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

public class BaseLazyFragment extends Fragment {

    private boolean isPrepared, isFragmentVisible;

    private boolean isFirstLoad = true;

    private boolean forceLoad = false;

    private final LifecycleEventObserver visibilityObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_RESUME) {
            setUserVisibleHint(true);
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            setUserVisibleHint(false);
        }
    };

    private void lazyLoad() {
        //只有fragment视图创建完成且可见时 开始初始化数据
        if (!isPrepared() || !isFragmentVisible()) {
            return;
        }

        // forceLoad is cleared before loading, so setForceLoad(true) causes only one extra load,
        // and only the next time the fragment is visible with a view.
        if (forceLoad || isFirstLoad()) {
            forceLoad = false;
            isFirstLoad = false;
            //首次加载数据，或强制加载数据
            doLazyLoad();
        }
    }

    private void onInvisible() {
        isFragmentVisible = false;
    }

    private void onVisible() {
        isFragmentVisible = true;
        lazyLoad();
    }

    public boolean isFirstLoad() {
        return isFirstLoad;
    }

    public boolean isFragmentVisible() {
        return isFragmentVisible;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public void initVariables(Bundle arg) {
    }

    public void doLazyLoad() {
    }

    public void setForceLoad(boolean force) {
        forceLoad = force;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The observer is added here, after onViewCreated, so its first ON_RESUME reaches a
        // fragment whose view is already prepared.
        getLifecycle().addObserver(visibilityObserver);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // initVariables runs only when the arguments hold at least one entry. A missing or empty
        // Bundle skips it.
        if (arg != null && arg.size() > 0) {
            initVariables(arg);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPrepared = false;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Loger.i("-");
        if(!hidden){
            onVisible();
        }else{
            onInvisible();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Loger.i("-");
        // Resetting this makes a recreated view load again. If the fragment is already visible,
        // loading happens right here.
        isFirstLoad = true;
        isPrepared = true;
        lazyLoad();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Loger.d("isVisibleToUser");
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }
}
