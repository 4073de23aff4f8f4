package com.vivo.clipboard.remote.sdk;

import android.content.ClipData;

/**
 * Stand-in for the phone maker's clipboard SDK callback (its member names are the SDK's
 * shortened ones): a(result, message) reports a failure, b(clip) delivers a clip later.
 */
public abstract class a {

    public abstract void a(int result, String message);

    public abstract void b(ClipData clip);
}
