/*
 * Network checks run before transfers. getTransportCode combines the active-network state, the
 * Wi-Fi state and the "sp_only_wifi" preference into one of three codes. isTransportDisableToast
 * turns any blocking code into a short toast and returns true. Both checks query
 * ConnectivityManager through IOModule's application context. A null context or missing network
 * info counts as not connected.
 */
package com.syrotro.io.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.annotation.Nullable;

import com.syrotro.appres.R;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.io.IOModule;

public class NetWorkCheckUtil {

    private static final int OK = 0;
    private static final int NETWORK_EXCEPTION = 1;
    private static final int ONLY_TRANSPORT_IN_WIFI = 2;

    /**
     * Without the Wi-Fi-only setting, any connected network gives OK and no network gives
     * NETWORK_EXCEPTION. With the setting on, Wi-Fi connected gives OK. Wi-Fi down but another
     * network up gives ONLY_TRANSPORT_IN_WIFI, and no network at all gives NETWORK_EXCEPTION.
     */
    private static int getTransportCode() {
        boolean wifiConnected = isWifiConnected(IOModule.getContext().getApplicationContext());
        boolean netWorkConnected = isNetWorkConnected(IOModule.getContext().getApplicationContext());
        boolean onlyWifi = SharedPreferencesUtil.getInstance(IOModule.getContext().getApplicationContext()).getBooleanSP("sp_only_wifi");
        if (onlyWifi && !wifiConnected && netWorkConnected) {
            return ONLY_TRANSPORT_IN_WIFI;
        } else if (!onlyWifi){
            if (!netWorkConnected){
                return NETWORK_EXCEPTION;
            }
            return OK;
        }
        if (onlyWifi && !wifiConnected){
            return NETWORK_EXCEPTION;
        }
        return OK;
    }

    /**
     * A true result means the transfer should not start; a toast has already been shown to explain
     * why.
     */
    public static boolean isTransportDisableToast(){
        int code = getTransportCode();
        switch (code){
            case NETWORK_EXCEPTION:{
                ToastUtil.showShort(R.string.network_exception);
                return true;
            }
            case ONLY_TRANSPORT_IN_WIFI:{
                ToastUtil.showShort(R.string.yozo_ui_only_tranport_in_wifi);
                return true;
            }
        }
        return false;
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isNetWorkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the currently active network is consulted, so this reports whether any network
            // is usable now.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                Loger.i("NetworkInfo:" + mNetworkInfo.toString());
                Loger.i("isConnected:" + mNetworkInfo.isConnected());
                return mNetworkInfo.isConnected();
            }
        }
        return false;
    }

    public static boolean isNetWorkConnectedCheckToast(){
        if (!isNetWorkConnected(IOModule.getContext())) {
            ToastUtil.showShort(R.string.network_exception);
            return false;
        }
        return true;
    }

    /**
     * 判断Wifi是否连接
     */
    private static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // This reads the Wi-Fi network's info directly, so it can report Wi-Fi as connected
            // even when another network is the active one.
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * The result and the toast are the same as isTransportDisableToast.
     */
    public static boolean isTransportDisableToastOrSnack(@Nullable View view, View.OnClickListener listener) {
        return isTransportDisableToast();
    }
}
