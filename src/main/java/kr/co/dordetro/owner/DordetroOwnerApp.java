/*
 * Sets up process-wide state when the app starts and tracks whether its screens are in the
 * foreground. onCreate fills the static instance, contexts, version, device id and main-thread
 * handler, then starts Firebase, analytics, the API client and the new-order dialog controller. An
 * activity lifecycle callback counts started activities to set appState and flips the resumed flag
 * on each resume and pause. showNewOrderEvent pushes a PushStatus into a replaying subject so
 * current and later subscribers see the latest new order.
 */
package kr.co.dordetro.owner;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;

import java.lang.ref.WeakReference;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import kr.co.dordetro.owner.fcm.push.PushStatus;
import kr.co.dordetro.owner.network.api.ApiClient;
import kr.co.dordetro.owner.network.api.ApiService;
import kr.co.dordetro.owner.packet.ServiceInfo;
import kr.co.dordetro.owner.tracking.TrackerHolder;
import kr.co.dordetro.owner.tracking.TrackingFacadeKt;
import kr.co.dordetro.owner.ui.MainActivity;
import kr.co.dordetro.owner.ui.order.dialog.NewOrderDialogController;
import kr.co.dordetro.owner.util.AppVersionUtil;

public class DordetroOwnerApp extends Application {
    private ServiceInfo serviceInfo;
    private boolean resumed = false;
    public static DordetroOwnerApp instance;
    public static Context appContext;
    public static Context gContext;
    private WeakReference<MainActivity> mainActivityRef;
    /**
     * Only a default: onCreate replaces it with the installed version name, and appVersion is
     * copied again there.
     */
    public static String version = "1.17.1";
    public static String appVersion = version;
    public static String advertisingId;
    /**
     * The device id sent at register and login (AppVersionUtil.getUniqueId).
     */
    public static String uniqueID;
    /**
     * Null until onCreate assigns the shared ApiClient instance.
     */
    public ApiService apiClient = null;
    /**
     * A BehaviorSubject keeps the last PushStatus and hands it to each new subscriber, so a screen
     * that subscribes after the event still receives it.
     */
    public static final BehaviorSubject<PushStatus> newOrderSubject = BehaviorSubject.create();
    /**
     * A PublishSubject delivers only to subscribers present at emission; earlier messages are not
     * replayed.
     */
    public static final PublishSubject<String> messageSubject = PublishSubject.create();
    /**
     * -1 before any activity starts, 2 when the first activity starts, 1 while more than one is
     * started, and 0 once the started count drops back to zero.
     */
    public int appState = -1;
    public static Handler mainHandler;
    /**
     * Number of activities started and not yet stopped.
     */
    private int startedActivityCount = 0;

    public DordetroOwnerApp() {
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run in attachBaseContext so classes in secondary dex files can be
        // loaded before onCreate runs.
        MultiDex.install(this);
    }

    public void onCreate() {
        super.onCreate();

        // The static instance and contexts are set first, so the initializers below can already
        // read them.
        instance = this;
        appContext = this.getApplicationContext();
        gContext = appContext;
        version = AppVersionUtil.getVersionName(this.getApplicationContext());
        appVersion = version;
        uniqueID = AppVersionUtil.getUniqueId(this);
        mainHandler = new Handler(Looper.getMainLooper());
        FirebaseApp.initializeApp(this);
        TrackerHolder.AnalyticsInitializer.initialize();
        this.apiClient = ApiClient.Companion.getInstance();
        NewOrderDialogController.register(this);
        // registerActivityLifecycleCallbacks exists only from API 14.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                public void onActivityStopped(Activity activity) {
                    // Example: with two activities started the count is 2; stopping one leaves 1
                    // and appState stays 1, stopping the second reaches 0 and sets appState to 0.
                    startedActivityCount--;
                    if (startedActivityCount == 0) {
                        appState = 0;
                    }

                }

                public void onActivityPaused(Activity activity) {
                    instance.setResumed(false);
                }

                public void onActivityStarted(Activity activity) {
                    ++startedActivityCount;
                    // Example: starting from 0, the first start makes the count 1 and appState 2;
                    // a second start makes it 2 and appState 1.
                    if (startedActivityCount == 1) {
                        appState = 2;
                    } else if (startedActivityCount > 1) {
                        appState = 1;
                    }

                }

                public void onActivityResumed(Activity activity) {
                    // When moving between activities the old one pauses before the new one
                    // resumes, so resumed is briefly false in between.
                    instance.setResumed(true);
                }

                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                public void onActivityDestroyed(Activity activity) {
                }
            });
        }

    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN is sent when all of the app's UI goes to the background.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            // Clears resumed here as well, independent of the pause callback.
            this.setResumed(false);
        }

    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public ServiceInfo getServiceInfo() {
        return this.serviceInfo;
    }

    public boolean isResumed() {
        return this.resumed;
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public void setMainActivity(MainActivity activity) {
        // Held weakly so this long-lived object does not keep a finished MainActivity in memory.
        this.mainActivityRef = new WeakReference<>(activity);
    }

    public MainActivity getMainActivity() {
        // Returns null both when no activity was ever set and when the referenced one has been
        // collected.
        return this.mainActivityRef != null && this.mainActivityRef.get() != null ? this.mainActivityRef.get() : null;
    }

    public void showNewOrderEvent(PushStatus status) {
        // The status is emitted to subscribers first, then a debug tracking event is sent with its
        // string form.
        newOrderSubject.onNext(status);
        TrackingFacadeKt.sendDebugPush("dialog_alarm", "showNewOrderDialogShow", status.toString());
    }
}
