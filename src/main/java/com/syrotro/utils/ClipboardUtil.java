package com.syrotro.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Text on the system clipboard: copy a text, read the text of the current clip (a clip that holds
 * only pictures or files gives null).
 */
public class ClipboardUtil {
    private static ClipboardUtil instance;

    private final ClipboardManager clipboardManager;

    private ClipboardUtil(Context context) {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static synchronized ClipboardUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ClipboardUtil(context.getApplicationContext());
        }
        return instance;
    }

    public void copyText(String label, String text) {
        clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /**
     * The clip's texts joined, leaving out items that carry a uri or an intent instead.
     */
    public String getClipTextIgnoreImg() {
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < clip.getItemCount(); i++) {
            CharSequence itemText = clip.getItemAt(i).getText();
            if (itemText != null) {
                text.append(itemText);
            }
        }
        return text.length() == 0 ? null : text.toString();
    }
}
