/*
 * Declares an empty public class with no fields or methods.
 */
package com.syrotro.android.file.aidl;

public class AndroidFileModuleAidlService {
}
