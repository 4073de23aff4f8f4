/*
 * Registers itself for activity lifecycle callbacks in onCreate and keeps process-wide state: a
 * list of live activities, a weak reference to the resumed one, and a flag for the dispatch
 * screen. Each lifecycle, configuration and low-memory event is logged, applied to that state and
 * then forwarded, in order, to the ApplicationCallback objects added through
 * addApplicationCallback. The static getInstance and INSTANCE give other code the application once
 * onCreate has run.
 */
package emo.main;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;
import androidx.multidex.MultiDexApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Base Application class for office applications
 */
public class OfficeBaseApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate to the application context and null before that.
     */
    public static Application INSTANCE;
    private static final String TAG = "OfficeBaseApplication";

    /**
     * The same object as this, set in onCreate; getInstance returns null until then.
     */
    private static OfficeBaseApplication instance;
    /**
     * Changed only through setDispatchActivityRunning; activity events never update it.
     */
    private boolean dispatchActivityRunning = false;

    /**
     * Forwards the event to the callbacks after super. The try wraps the whole loop, so when one
     * callback throws, the exception is logged and the callbacks after it miss that event. Every
     * other forwarding method here follows the same pattern.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged:" + newConfig);
        super.onConfigurationChanged(newConfig);
        try {
            for (ApplicationCallback callback : callbacks) {
                callback.onConfigurationChanged(this, newConfig);
            }
        } catch (Exception e) {
            Log.d(TAG, "onConfigurationChanged", e);
        }
    }

    /**
     * Sets the static fields first, so they are in place before init() registers the lifecycle
     * callbacks and before new UC(this) is installed as the default uncaught-exception handler.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate:" + this);
        instance = this;
        INSTANCE = (Application)getApplicationContext();
        init();
        Thread.setDefaultUncaughtExceptionHandler(new UC(this));
    }

    public static OfficeBaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
        super.onLowMemory();
        try {
            for (ApplicationCallback callback : callbacks) {
                callback.onLowMemory(this);
            }
        } catch (Exception e) {
            Log.d(TAG, "onLowMemory", e);
        }
    }

    /**
     * Weak, so that a finished activity can still be collected. It is set on resume and cleared
     * when that same activity pauses.
     */
    private WeakReference<Activity> currentActivityRef;

    /**
     * Stores the total activities running in the process
     */
    private final ArrayList<Activity> activities = new ArrayList<>();

    /**
     * Kept free of duplicates by addApplicationCallback, and notified in the order the callbacks
     * were added.
     */
    private ArrayList<ApplicationCallback> callbacks = new ArrayList<>();


    /**
     * Registers this object for the lifecycle events of every activity in the process. Without it,
     * activities, currentActivityRef and the callbacks never update.
     */
    private void init() {
        registerActivityLifecycleCallbacks(this);
    }

    private void tryMdiNotify(Activity activity) {
        //do nothing
    }

    /**
     * Returns the value last stored by setDispatchActivityRunning, which is false until then.
     */
    public boolean isDispatchActivityRunning() {
        Log.i("MDI", "OfficeBaseApplication isDispatchActivityRunning = " + dispatchActivityRunning);
        return dispatchActivityRunning;
    }

    /**
     * The open-with dispatch screen, when one of this process's live activities is it; null
     * otherwise.
     */
    public ComponentActivity getDispatchActivity() {
        // Scans from the newest activity, so the most recently created match wins. For example,
        // for a class Foo that extends DispatchActivity, Foo fails the name test but its
        // superclass passes, so the activity is returned if it is a ComponentActivity.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            // matched by class name, so this class does not load the dispatch screen's code
            for (Class<?> type = activity.getClass(); type != null; type = type.getSuperclass()) {
                if (type.getSimpleName().equals("DispatchActivity") && activity instanceof ComponentActivity) {
                    return (ComponentActivity) activity;
                }
            }
        }
        return null;
    }

    public void setDispatchActivityRunning(boolean dispatchActivityRunning) {
        Log.i("MDI", "### OfficeBaseApplication ===> setDispatchActivityRunning = " + dispatchActivityRunning);
        this.dispatchActivityRunning = dispatchActivityRunning;
    }

    /**
     * Adds each activity once, in creation order; contains() blocks a second entry for the same
     * instance.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated:" + activity);
        tryMdiNotify(activity);
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        try {
            for (ApplicationCallback callback : callbacks) {
                callback.onActivityCreated(this, activity, savedInstanceState);
            }
        } catch (Exception e) {
            Log.d(TAG, "onActivityCreated", e);
        }
    }

    /**
     * Removing it keeps the list, and so getDispatchActivity, limited to activities that are not
     * yet destroyed.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onActivityDestroyed:" + activity);
        tryMdiNotify(activity);
        activities.remove(activity);
        try {
            for (ApplicationCallback callback : callbacks) {
                callback.onActivityDestroyed(this, activity);
            }
        } catch (Exception e) {
            Log.d(TAG, "onActivityDestroyed", e);
        }
    }

    /**
     * Clears the reference only when the paused activity is the stored one. For example, if B
     * resumes before A pauses, the reference stays on B.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "onActivityPaused:" + activity);
        if (currentActivityRef != null) {
            Activity current = currentActivityRef.get();
            if (current == activity) {
                currentActivityRef.clear();
                currentActivityRef = null;
            }
        }
        try {
            for (ApplicationCallback callback : callbacks) {
                callback.onActivityPaused(this, activity);
            }
        } catch (Exception e) {
            Log.d(TAG, "onActivityPaused", e);
        }
    }

    /**
     * Replaces the reference on every resume, so it tracks the latest resumed activity.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed:" + activity);
        currentActivityRef = new WeakReference<>(activity);
        try {
            for (ApplicationCallback callback : callbacks) {
                callback.onActivityResumed(this, activity);
            }
        } catch (Exception e) {
            Log.d(TAG, "onActivityResumed", e);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d(TAG, "onActivitySaveInstanceState:" + activity);
        try {
            for (ApplicationCallback callback : callbacks) {
                callback.onActivitySaveInstanceState(this, activity, outState);
            }
        } catch (Exception e) {
            Log.d(TAG, "onActivitySaveInstanceState", e);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted:" + activity);
        try {
            for (ApplicationCallback callback : callbacks) {
                callback.onActivityStarted(this, activity);
            }
        } catch (Exception e) {
            Log.d(TAG, "onActivityStarted", e);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "onActivityStopped:" + activity);
        try {
            for (ApplicationCallback callback : callbacks) {
                callback.onActivityStopped(this, activity);
            }
        } catch (Exception e) {
            Log.d(TAG, "onActivityStopped", e);
        }
    }

    public interface FetchActivityCallback {
        void onFetchActivity(Activity activity);
    }

    /**
     * Visits the activities in creation order. An exception from the callback ends the walk and is
     * logged, and a null callback does nothing.
     */
    public void fetchAllActivities(FetchActivityCallback callback) {
        if (callback != null) {
            try {
                for (Activity activity : activities) {
                    callback.onFetchActivity(activity);
                }
            } catch (Exception e) {
                Log.d(TAG, "fetchAllActivities", e);
            }
        }
    }

    /**
     * Fills outPoint through getSize, which leaves out system decoration areas; a null outPoint is
     * ignored.
     */
    public void getApplicationScreenSize(Point outPoint) {
        if (outPoint != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getSize(outPoint);
        }
    }

    /**
     * Fills outPoint through getRealSize, which gives the full display size; a null outPoint is
     * ignored.
     */
    public void getPhysicalScreenSize(Point outPoint) {
        if (outPoint != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealSize(outPoint);
        }
    }

    /**
     * Allocates a fresh Point on each call; getApplicationScreenHeight does the same for y.
     */
    public int getApplicationScreenWidth() {
        Point point = new Point();
        getApplicationScreenSize(point);
        return point.x;
    }

    public int getApplicationScreenHeight() {
        Point point = new Point();
        getApplicationScreenSize(point);
        return point.y;
    }

    /**
     * Ignores a callback that is already present, as judged by equals.
     */
    public synchronized void addApplicationCallback(ApplicationCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeApplicationCallback(ApplicationCallback callback) {
        callbacks.remove(callback);
    }

    public interface ApplicationCallback {
        void onActivityCreated(Application application, Activity activity, Bundle savedInstanceState);

        void onActivityDestroyed(Application application, Activity activity);

        void onActivityPaused(Application application, Activity activity);

        void onActivityResumed(Application application, Activity activity);

        void onActivitySaveInstanceState(Application application, Activity activity, Bundle outState);

        void onActivityStarted(Application application, Activity activity);

        void onActivityStopped(Application application, Activity activity);

        void onConfigurationChanged(Application application, Configuration newConfig);

        void onLowMemory(Application application);
    }

    /**
     * No-op implementation, so a subclass overrides only the events it needs.
     */
    public static class DefaultApplicationCallback implements ApplicationCallback {

        @Override
        public void onActivityCreated(Application application, Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(Application application, Activity activity) {

        }

        @Override
        public void onActivityPaused(Application application, Activity activity) {

        }

        @Override
        public void onActivityResumed(Application application, Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Application application, Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Application application, Activity activity) {

        }

        @Override
        public void onActivityStopped(Application application, Activity activity) {

        }

        @Override
        public void onConfigurationChanged(Application application, Configuration newConfig) {

        }

        @Override
        public void onLowMemory(Application application) {

        }
    }

    /**
     * Null before any resume, after the stored activity pauses, or once that activity has been
     * collected.
     */
    public Activity getCurrentTopActivity() {
        return currentActivityRef != null ? currentActivityRef.get() : null;
    }
}
