package com.vivo.clipboard.remote.sdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Stand-in for the phone maker's clipboard SDK, which on the maker's phones also holds clips
 * copied on the user's other devices. This system has no other devices' clips, so the clipboard
 * is the system one: getPrimaryClip answers its clip at once; with none, the callback is told
 * (result -1) and null is answered.
 */
public class VivoRemoteClipboardManager {

    public static final int RESULT_NO_CLIP = -1;

    private final Context mContext;

    public VivoRemoteClipboardManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public ClipData getPrimaryClip(a callback) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard != null ? clipboard.getPrimaryClip() : null;
        if (clip == null && callback != null) {
            callback.a(RESULT_NO_CLIP, "no clip");
        }
        return clip;
    }
}
