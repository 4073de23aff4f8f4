/*
 * Runs as a foreground service that waits for the application's dispatch activity to be destroyed,
 * then starts an activity in this app built from the intent that started the service, and stops
 * itself. onCreate sets up a notification channel and enters the foreground on API 26 and above.
 * Each onStartCommand attaches a lifecycle observer to the current dispatch activity. When that
 * activity is destroyed, the observer rebuilds the start intent through packageIntent, launches it
 * and stops the service.
 */
package com.syrotro.multiprocess;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.syrotro.office.home.ui.R;

import emo.main.OfficeBaseApplication;

public class StartOfficeService extends Service {
    public StartOfficeService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs through start requests.
        return null;
    }


    @Override
    public void onCreate() {
        Log.i("__MDI", "StartOfficeService.onCreate");
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String channelId_default = "vivoedit_notification_important";
            // Low importance lets the notification show without sound. Calling this again with the
            // same id on later creations reuses the channel.
            NotificationChannel channel = new NotificationChannel(channelId_default, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(getApplicationContext(), channelId_default);
            Notification build = builder.build();

            // Run as a foreground service so the system keeps it alive
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the call also declares a foreground service type. Older versions use
                // the two-argument form with the same notification id 1.
                startForeground(1, build, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(1, build);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i("__MDI", "StartOfficeService.onDestroy");
        super.onDestroy();
    }

    /**
     * Copies the incoming intent, keeping its action, data and extras. The "StartPackageName"
     * extra is then used as the class name inside this app's own package.
     */
    private Intent packageIntent(Intent sourceEntent){
        String packageName = sourceEntent.getStringExtra("StartPackageName");
        Intent newIntent = new Intent(sourceEntent);
        newIntent.setComponent(new ComponentName(getPackageName(), packageName));
        // A service has no activity task of its own, so starting an activity from it needs
        // NEW_TASK.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Log.i("__MDI", "StartOfficeService.packageIntent, StartPackageName = " + packageName + ", fileName = " + newIntent.getStringExtra("FileName"));
        return newIntent;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        Log.i("__MDI", "StartOfficeService.onStartCommand flags = " + flags + ", startId = " + startId);
        OfficeBaseApplication application = (OfficeBaseApplication) getApplication();
        ComponentActivity dispatchActivity = application.getDispatchActivity();
        // The observer is registered only while a live dispatch activity exists. Otherwise this
        // start launches nothing and stops the service.
        if (dispatchActivity != null && !dispatchActivity.isDestroyed()){
            Log.i("__MDI", "### StartOfficeService dispatchActivity.addObserver");
            // The anonymous observer captures intent and startId. Nothing is launched until the
            // dispatch activity reaches ON_DESTROY, so the new activity starts only after that one
            // is gone.
            dispatchActivity.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(@NonNull LifecycleOwner owner) {
                    Log.i("__MDI","### StartOfficeService dispatchActivity.observer => onDestroy");
                    // Removing itself first means the observer acts once, on the first destroy
                    // only.
                    dispatchActivity.getLifecycle().removeObserver(this);
                    // A null intent launches nothing and leaves the service running.
                    if (intent != null){
                        Intent startIntentort = packageIntent(intent);

                        String filePath = startIntentort.getStringExtra("File_Path");
                        // The empty-string default only keeps the log line below readable.
                        if (filePath == null){
                            filePath = "";
                        }
                        Log.i("__MDI","### StartOfficeService.startActivity, action = " + startIntentort.getAction() + ", data = " + startIntentort.getDataString() + ", package = " + startIntentort.getComponent().getPackageName() + ", class = " + startIntentort.getComponent().getClassName() + ", filePath = " + filePath);

                        Log.i("__SPA", "StartOfficeService.startActivity");
                        startActivity(startIntentort);

                        // stopService stops the service outright, whatever start requests are
                        // still pending. This differs from the stopSelf(startId) used below.
                        Intent stopServiceIntent = new Intent();
                        stopServiceIntent.setClass(getApplicationContext(), StartOfficeService.class);
                        stopService(stopServiceIntent);
                    }
                }
                @Override
                public void onPause(@NonNull LifecycleOwner owner) {
                    Log.i("__MDI", "### StartOfficeService dispatchActivity.observer => onPause");
                }

                @Override
                public void onStop(@NonNull LifecycleOwner owner) {
                    Log.i("__MDI", "### StartOfficeService dispatchActivity.observer => onStop");
                }
            });

        } else {
            // stopSelf(startId) stops the service only if no newer start request has arrived since
            // this one.
            stopSelf(startId);
        }


        // The restart behaviour after the process is killed is left to the base Service
        // implementation.
        return super.onStartCommand(intent, flags, startId);
    }

}
