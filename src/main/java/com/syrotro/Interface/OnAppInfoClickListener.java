/*
 * Callback for a tapped app entry, given its AppInfo and list position.
 */
package com.syrotro.Interface;

import com.syrotro.utils.AppInfo;

public interface OnAppInfoClickListener {

    void onItemClick(AppInfo appInfo, int position);
}
