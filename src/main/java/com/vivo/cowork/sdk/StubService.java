/*
 * Android service that logs each lifecycle callback under the tag StubService and otherwise keeps
 * the base Service behaviour.
 */
package com.vivo.cowork.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.vivo.cowork.sdk.Logger;

public class StubService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("StubService", "onBind!");
        // Each bind gets a new plain Binder that defines no transactions, so a client can connect
        // but cannot call anything through it.
        return new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("StubService", "onCreate!");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("StubService", "onDestroy!");
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Logger.log("StubService", "onRebind!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("StubService", "onStartCommand!");
        // The restart behaviour comes from the base class, so it is the Service default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log("StubService", "onUnbind!");
        return super.onUnbind(intent);
    }
}
