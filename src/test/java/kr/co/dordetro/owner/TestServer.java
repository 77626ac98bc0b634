package kr.co.dordetro.owner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import kr.co.dordetro.owner.fcm.FcmMessageHandler;
import kr.co.dordetro.owner.fcm.OwnerFcmIntentService;
import kr.co.dordetro.owner.network.api.ApiClient;
import kr.co.dordetro.owner.service.account.AccountRepository;
import kr.co.dordetro.owner.setting.OwnerSettings;
import kr.co.dordetro.owner.stub.server.StandInServer;
import kr.co.dordetro.owner.ui.IntroActivity;
import kr.co.dordetro.owner.ui.MainActivity;
import kr.co.dordetro.owner.util.PreferenceUtil;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the server stand-in on loopback, with the app pointed at it through its host setting. */
public final class TestServer {
    private TestServer() {
    }

    public static StandInServer start() {
        StandInServer server = new StandInServer();
        String url = server.start(0);
        OwnerSettings.setHost(DordetroOwnerApp.appContext, url);
        ApiClient.baseUrl = url;
        DordetroOwnerApp.instance.apiClient = ApiClient.Companion.create();
        return server;
    }

    /** Runs the main looper while the app's network calls come back on it. */
    public static void pump(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that [activity] starts, waiting up to five seconds for it. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Registers this device for [phone] at [server] through the app's AccountRepository (the session the app's calls
     * need) and saves the phone and secret key as the registration flow does; returns the secret key.
     */
    public static String register(StandInServer server, String phone) {
        AccountRepository.INSTANCE.fetchVerification(phone).blockingFirst();
        String key = AccountRepository.INSTANCE.registerDevice(phone, server.lastVerificationCode(phone), "", false)
                .blockingFirst().getSecretKey();
        PreferenceUtil.setString(DordetroOwnerApp.appContext, "pref_key_my_phone", phone);
        PreferenceUtil.setString(DordetroOwnerApp.appContext, "pref_key_secretkey", key);
        return key;
    }

    /**
     * OwnerFcmIntentService keeps one FcmMessageHandler per process, made with the context of the first Application.
     * Robolectric makes a new Application (with its own preferences) for every test in the same JVM, so a test that
     * sends pushes gives the handler this test's Application, as a new process would.
     */
    public static void bindPushHandler() throws ReflectiveOperationException {
        Field delegate = OwnerFcmIntentService.class.getDeclaredField("fcmMessageHandler$delegate");
        delegate.setAccessible(true);
        Object lazy = delegate.get(null);
        Field value = lazy.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        value.set(lazy, new FcmMessageHandler(DordetroOwnerApp.appContext));
    }

    /**
     * Registers [phone] (register above), lets IntroActivity log it in as the app does (service info, GlobalData) and
     * opens the MainActivity it starts at menu position [menu] (extra_select_menu_item, as deep links and in-page
     * links open a menu); the new-feature guide counts as seen.
     */
    public static MainActivity openMain(StandInServer server, String phone, int menu) throws InterruptedException {
        register(server, phone);
        PreferenceUtil.setBoolean(DordetroOwnerApp.appContext, "pref_key_new_feature_guide_popup", false);
        Intent next = nextStarted(Robolectric.buildActivity(IntroActivity.class).setup().get());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next.putExtra("extra_select_menu_item", menu))
                .setup().get();
        pump(300);
        return main;
    }

    /** Runs the main looper until [done] holds, waiting up to five seconds; returns whether it holds. */
    public static boolean pumpUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
