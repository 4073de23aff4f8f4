/*
 * Wraps the upgrade SDK singleton UpgrageModleHelper: initVivoUpgrade registers it with device
 * identifiers, checkVersionByUser queries for update information, and startUpgrade downloads from
 * the last answer. The query result goes through handleUpdateInfo, which passes state and version
 * code to the caller's VivoUpgradeCallback and keeps the info in mAppUpdateInfo. startUpgrade
 * depends on that stored value, so a successful check must come first or the download step is
 * skipped. When the download callback runs, the caller gets upgradeStatus(false) and the current
 * time is saved under LASTCHECKDATE.
 */
package com.syrotro.upgrade;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.syrotro.ui.device.IdentifierHelper;

import com.report.OS3_1Parameter;
import com.report.ReportHelper;
import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.common.bean.Identifier;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeButtonOnClickListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;
import com.syrotro.android.file.utils.SharedPreferencesUtil;

import java.util.Map;

public class VivoUpgrade {

    /**
     * Any type other than FLAG_CHECK_BY_USER, this one included, queries with a null configure.
     */
    public static final int FLAG_CHECK_BY_AUTO = 1;
    public static final int FLAG_CHECK_BY_USER = 0;
    public static final String LASTCHECKDATE = "last_check_version_date";

    private static VivoUpgrade INSTANCE;
    /**
     * Last non-null query result; replaced on each successful check and read by startUpgrade.
     */
    private AppUpdateInfo mAppUpdateInfo;


    private void handleUpdateInfo(VivoUpgradeCallback vivoUpgradeCallback,AppUpdateInfo info) {
        // A null result is dropped: the callback is not called and the previously stored info
        // stays.
        if (info == null) {
            return;
        }

        vivoUpgradeCallback.versionInfo(info.stat, info.vercode);
        this.mAppUpdateInfo = info;
    }

    public static VivoUpgrade getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new VivoUpgrade();
        }
        return INSTANCE;
    }

    public void checkVersionByUser(VivoUpgradeCallback vivoUpgradeCallback,int type) {

        UpgradeConfigure upgradeConfigure = null;
        if (type == FLAG_CHECK_BY_USER){
            upgradeConfigure = UpgradeConfigure.getConfigure(67108864);
        }

        UpgrageModleHelper.getInstance().doQueryProgress(upgradeConfigure,
                info -> handleUpdateInfo(vivoUpgradeCallback,info) , null);
    }

    public void initVivoUpgrade(Application app) {

        // 初始化SDK
        try {
            // VAID and GUID come from IdentifierHelper; IMEI and SN keep the Identifier base
            // behaviour. Any exception from initialize is caught and dropped, so the caller gets
            // no error here.
            UpgrageModleHelper.getInstance().initialize(app,new Identifier() {
                @Override
                public String getVaid() {
                    return IdentifierHelper.getVAID(app);
                }

                @Override
                public String getImei() {
                    return super.getImei();
                }

                @Override
                public String getSn() {
                    return super.getSn();
                }

                @Override
                public String getGuid() {
                    return IdentifierHelper.getGUID(app);
                }
            });
        }catch (Exception e){

        }

    }

    public boolean isInitUpgrade() {
        return UpgrageModleHelper.getInstance().isInited();
    }

    public void startUpgrade(Context context,VivoUpgradeCallback vivoUpgradeCallback , String moduleName) {


        // Reported before the null check, so each call counts as a use even when no update info is
        // stored; a null module name is reported as "1".
        ReportHelper.reportDocFunctionUse(moduleName == null ? "1" : moduleName,
                OS3_1Parameter.PageType.SETTING.getName(),
                OS3_1Parameter.PFunction.UPDATE.getName());

        if (mAppUpdateInfo==null)
            return;
        UpgrageModleHelper.getInstance().doDownloadProgress(mAppUpdateInfo, () -> {

                vivoUpgradeCallback.upgradeStatus(false);
                SharedPreferencesUtil.getInstance(context).putLongSP(LASTCHECKDATE,System.currentTimeMillis());

        }, new OnUpgradeButtonOnClickListener() {
            @Override
            public boolean onUpgradeButtonOnClick(int i, int i1, View view, View.OnClickListener onClickListener, Map<Integer, View.OnClickListener> map) {
                // Returns true for every click, whatever button index or views the SDK passes in.
                return true;
            }
        });

    }
}
