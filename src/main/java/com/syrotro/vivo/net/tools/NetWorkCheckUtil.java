/*
 * Answers connectivity questions for the app through static methods, reading ConnectivityManager
 * from the architecture layer's global context or from a passed context. getTransportCode combines
 * Wi-Fi state, any active connection and the stored sp_only_wifi preference into one of three
 * private codes. isTransportDisableToast turns that code into a yes/no answer plus a short toast,
 * and isNetWorkConnectedCheckToast does the same for plain connectivity. No state is kept between
 * calls.
 */
package com.syrotro.vivo.net.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.annotation.Nullable;

import com.syrotro.android.file.utils.SharedPreferencesUtil;
import com.syrotro.architecture.ArchCore;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.vivo.net.R;

public class NetWorkCheckUtil {

    /**
     * Codes returned by getNetWorkType; interface fields are implicitly public static final.
     */
    public interface NetworkStatus {
        int wifi = 0;
        int mobile = 1;
        int none = 2;
    }

    private static final int OK = 0;//可用
    private static final int NETWORK_EXCEPTION = 1; //网络异常
    /**
     * ONLY_TRANSPORT_IN_WIFI means a connection is up but the Wi-Fi-only preference forbids using
     * it.
     */
    private static final int ONLY_TRANSPORT_IN_WIFI = 2; //设置只能在wifi下传输，非Wi-Fi下网络可用

    /**
     * 获取网络类型
     */
    public static int getNetWorkType() {
        ConnectivityManager cm = (ConnectivityManager) ArchCore.getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi is checked first, so with both Wi-Fi and mobile up the result is wifi; a link
        // still connecting counts here, unlike in isNetWorkConnected.
        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnectedOrConnecting()) {
            return NetworkStatus.wifi;
        } else if (mobileNetworkInfo != null && mobileNetworkInfo.isConnectedOrConnecting()) {
            return NetworkStatus.mobile;
        }
        return NetworkStatus.none;
    }

    /**
     * 获取网络传输情况
     */
    private static int getTransportCode() {
        boolean wiFiConnected = NetWorkCheckUtil.isWifiConnected(ArchCore.getContext().getApplicationContext());
        boolean netWorkConnected = NetWorkCheckUtil.isNetWorkConnected(ArchCore.getContext().getApplicationContext());
        boolean wifiOnly = SharedPreferencesUtil.getInstance(ArchCore.getContext().getApplicationContext()).getBooleanSP("sp_only_wifi");
        // Example: with wifiOnly true, Wi-Fi down and mobile up, netWorkConnected is true and the
        // result is ONLY_TRANSPORT_IN_WIFI; with nothing up it is NETWORK_EXCEPTION.
        if (wifiOnly) {
            if (wiFiConnected) {
                return OK;
            }
            return netWorkConnected ? ONLY_TRANSPORT_IN_WIFI : NETWORK_EXCEPTION;
        }
        return netWorkConnected ? OK : NETWORK_EXCEPTION;
    }

    /**
     * 判断网络是否连接
     *
     * @param context context
     * @return 判断网络是否连接 true:是；false:否
     */
    public static boolean isNetWorkConnected(Context context) {
        // A null context or no active network both give false.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                Loger.i("NetworkInfo" + ":" + mNetworkInfo.toString());
                Loger.i("isConnected" + ":" + mNetworkInfo.isConnected());
                return mNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * 判断网络是否连接(并带有toast提示)
     * 如果无网络则显示提示，其他情况不会提示
     * @return boolean
     */
    public static boolean isNetWorkConnectedCheckToast() {
        boolean netWorkConnected = NetWorkCheckUtil.isNetWorkConnected(ArchCore.getContext());
        if(!netWorkConnected){
            ToastUtil.showShort(R.string.network_exception);
            return false;
        }else {
            return true;
        }
    }

    /**
     * 判断当前是否禁用传输网络，如果不用则显示提示，其他情况不会提示
     * @return boolean isTransportDisable
     */
    public static boolean isTransportDisableToast() {
        boolean isTransportDisable=false;
        // OK matches no case, so the result stays false and no toast is shown.
        switch (getTransportCode()){
            case ONLY_TRANSPORT_IN_WIFI:
                isTransportDisable=true;
                ToastUtil.showShort(R.string.yozo_ui_only_tranport_in_wifi);
                break;
            case NETWORK_EXCEPTION:
                isTransportDisable=true;
                ToastUtil.showShort(R.string.network_exception);
                break;
        }
        return isTransportDisable;
    }

    /**
     * 判断当前是否禁用传输网络，如果不用则显示提示，其他情况不会提示
     * @return boolean isTransportDisable
     */
    public static boolean isTransportDisableToastOrSnack(@Nullable View root, View.OnClickListener clickListener) {
        // Both arguments are ignored; the result and toast are exactly those of
        // isTransportDisableToast.
        return isTransportDisableToast();
    }

    /**
     * 判断WIFI网络是否可用
     *
     * @param context context
     * @return 判断WIFI网络是否可用 true:是；false:否
     */
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Reads the Wi-Fi network itself rather than the active one; a missing Wi-Fi entry
            // gives false.
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isConnected();
            }
        }
        return false;
    }

}
