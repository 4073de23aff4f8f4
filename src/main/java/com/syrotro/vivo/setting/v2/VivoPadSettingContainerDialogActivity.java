/*
 * Same container, marked DialogActivity so the base class treats it as a dialog.
 */
package com.syrotro.vivo.setting.v2;

import com.syrotro.vivo.setting.DialogActivity;

public class VivoPadSettingContainerDialogActivity extends VivoPadSettingContainerActivity implements DialogActivity {
}
