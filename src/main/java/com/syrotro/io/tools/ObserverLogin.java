/*
 * Holds at most one pending action that should run after login. The action is kept as a static
 * observer on AppInfoManager's loginData. registerLogin replaces any earlier observer before
 * adding a new one bound to the given lifecycle owner. checkRequireLogin discards the pending
 * observer when the user is not logged in.
 */
package com.syrotro.io.tools;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.syrotro.architecture.tools.Loger;
import com.syrotro.io.api.AppInfoManager;
import com.syrotro.io.remote.bean.response.LoginResp;

/**
 * 当到达需要登录时将保存，同时在登陆后取出进行登录
 */
public class ObserverLogin {
    public static Observer<LoginResp> requireLoginObserver;
    private static ObserverLogin INSTANCE;

    public static ObserverLogin getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ObserverLogin();
        }
        return INSTANCE;
    }

    /**
     * The pending observer is detached and cleared only while logged out; when logged in it is
     * left registered.
     */
    public void checkRequireLogin() {
        if (null != requireLoginObserver) {
            if (!LoginUtil.isLoginState()) {
                AppInfoManager.getInstance().loginData.removeObserver(requireLoginObserver);
                requireLoginObserver = null;
            }
        }
    }

    public void registerLogin(Runnable runnable, LifecycleOwner owner) {
        // The previous observer is removed first, so a newer registration replaces the older
        // action rather than adding to it.
        if (requireLoginObserver != null) {
            AppInfoManager.getInstance().loginData.removeObserver(requireLoginObserver);
        }

        // The action runs on each loginData emission for which the cookie check reports a
        // logged-in state. It stays registered after running until it is replaced or removed.
        requireLoginObserver = loginResp -> {
            Loger.i("登录后上传" + LoginUtil.isLoginState());
            if (LoginUtil.isLoginState()) {
                runnable.run();
            }
        };
        AppInfoManager.getInstance().loginData.observe(owner, requireLoginObserver);
    }
}
