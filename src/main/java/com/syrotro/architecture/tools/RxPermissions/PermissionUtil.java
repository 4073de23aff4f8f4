/*
 * Reports whether the app's own package holds both the write and the read external storage
 * permissions, by asking the package manager about each one.
 */
package com.syrotro.architecture.tools.RxPermissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public  class PermissionUtil {
  private static final String permNameWrite=Manifest.permission.WRITE_EXTERNAL_STORAGE;
  private static final String permNameRead=Manifest.permission.READ_EXTERNAL_STORAGE;

  public static boolean checkPermission(Context context) {
    PackageManager pm = context.getPackageManager();
    boolean permissionGrantedWrite = (pm.checkPermission(permNameWrite, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    boolean permissionGrantedRead = (pm.checkPermission(permNameRead, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    // Both checks must return PERMISSION_GRANTED; if either one does not, the result is false.
    return  permissionGrantedWrite && permissionGrantedRead;
  }


}
