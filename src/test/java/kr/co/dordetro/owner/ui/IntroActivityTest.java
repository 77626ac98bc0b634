/*
 * Launches IntroActivity in its different start states against a StandInServer and follows where
 * it goes next. The first test covers a fresh install sent to RegisterServiceActivity, then a
 * registered device logged in from a notification tap, and builds MainActivity from that intent to
 * see the order page opened. The second sets the server's kill and latest versions to drive the
 * forced and optional update dialogs, then a login the server refuses, then a stopped server.
 * Dialogs are answered through answer, which runs the main looper until the expected message
 * shows.
 */
package kr.co.dordetro.owner.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.dordetro.owner.DordetroOwnerApp;
import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.TestServer;
import kr.co.dordetro.owner.data.GlobalData;
import kr.co.dordetro.owner.stub.server.ServerState;
import kr.co.dordetro.owner.stub.server.StandInServer;
import kr.co.dordetro.owner.ui.web.WebViewActivity;
import kr.co.dordetro.owner.util.DeepLinkManager;
import kr.co.dordetro.owner.util.PreferenceUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    private static final String PHONE = "01012345678";

    /**
     * The intent the launcher sends for this package, so IntroActivity starts as on a normal app
     * launch.
     */
    private static Intent launcher() {
        Context app = DordetroOwnerApp.appContext;
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static IntroActivity start(Intent intent) {
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    /** Waits for a dialog showing [message] and presses [button]. */
    private static void answer(String message, int button) throws InterruptedException {
        // The message is compared by its text, so a different dialog that is still showing does
        // not end the wait.
        assertTrue(message, TestServer.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs what the click posted before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Service info with Android-only kill and latest versions, built from JSON through
     * ServerState's parser.
     */
    private static void serviceInfo(StandInServer server, String kill, String latest) {
        server.getState().setServiceInfo(ServerState.Companion.parse(
                "{\"kill_version\":{\"android\":\"" + kill + "\"},\"latest_version\":{\"android\":\"" + latest + "\"}}"));
    }

    @Test
    public void freshInstallGoesToRegistrationAndRegisteredDeviceLogsIntoMain() throws Exception {
        StandInServer server = TestServer.start();
        IntroActivity intro = start(launcher());
        // With nothing saved, intro fetches service info and opens registration with
        // IS_OPEN_FORCED.
        Intent next = TestServer.nextStarted(intro);
        assertEquals(RegisterServiceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("IS_OPEN_FORCED"));
        // The fetched service info is kept on the application object.
        assertEquals(2, DordetroOwnerApp.instance.getServiceInfo().getEventList().size());

        TestServer.register(server, PHONE);
        String appId = server.getState().device(PHONE).getAppId();
        // GlobalData is cleared so the asserts below show that the login itself fills in the app
        // id, the restaurants and the mall flag.
        GlobalData.getInstance().setAppId(null);
        GlobalData.getInstance().setRestaurantList(new java.util.ArrayList<>());
        GlobalData.getInstance().setShowMall(false);
        // a notification tap carrying a deep link and the order page
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse("ygyownerapp://notice"))
                .putExtra("intent_type", "gcm").putExtra("orderLink", "https://order.example/7");
        // The tap carries intent_type gcm and an orderLink extra; the login copies the link into
        // GlobalData and the deep link stays stored.
        intro = start(tap);
        next = TestServer.nextStarted(intro);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(appId, GlobalData.getInstance().getAppId());
        assertEquals(appId, PreferenceUtil.getString(intro, "pref_key_app_id", ""));
        assertEquals(2, GlobalData.getInstance().getRestaurantList().size());
        assertTrue(GlobalData.getInstance().getShowMall());
        assertEquals("https://order.example/7", GlobalData.getInstance().orderLink);
        assertTrue(DeepLinkManager.INSTANCE.hasAppLink());
        // on this cold start the main screen opens the order page over itself, once
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The first started intent is the notice deep link as menu position 7; the order page
        // follows as a WebViewActivity of type 6 with the link as URL, and GlobalData's orderLink
        // is emptied so it is not opened again.
        assertEquals(7, shadowOf(main).getNextStartedActivity().getIntExtra("extra_select_menu_item", -1)); // the link, on resume
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(6, page.getIntExtra("TYPE", -1));
        assertEquals("https://order.example/7", page.getStringExtra("URL"));
        assertEquals("", GlobalData.getInstance().orderLink);
        server.stop();
    }

    @Test
    public void gatesRefusalAndNoConnection() throws Exception {
        StandInServer server = TestServer.start();
        // kill version: the dialog leads only to the store
        serviceInfo(server, "9.0.0", "9.0.0");
        // With kill and latest both at 9.0.0, the kill dialog appears.
        IntroActivity intro = start(launcher());
        answer(intro.getString(R.string.shell_msg_kill_version), DialogInterface.BUTTON_POSITIVE);
        // The positive button starts a store intent for this package and intro finishes.
        assertEquals("market://details?id=" + intro.getPackageName(), shadowOf(intro).getNextStartedActivity().getDataString());
        assertTrue(intro.isFinishing());

        // update put off, then a login the server refuses: keys dropped, registration
        serviceInfo(server, "0.0.1", "9.0.0");
        // A saved secret key and phone the server does not know make the login fail once the
        // update is put off.
        PreferenceUtil.setString(intro, "pref_key_secretkey", "forgotten");
        PreferenceUtil.setString(intro, "pref_key_my_phone", PHONE);
        intro = start(launcher());
        // The negative button puts off the update and the login goes ahead.
        answer(intro.getString(R.string.shell_msg_update_available), DialogInterface.BUTTON_NEGATIVE);
        answer("The device is not registered", DialogInterface.BUTTON_POSITIVE);
        // The refusal drops the saved secret key, and intro goes on to registration.
        assertEquals("", PreferenceUtil.getString(intro, "pref_key_secretkey", "?"));
        assertEquals(RegisterServiceActivity.class.getName(), TestServer.nextStarted(intro).getComponent().getClassName());

        server.stop();
        // With the server stopped, the failure dialog's OK finishes intro without starting
        // anything.
        intro = start(launcher());
        answer(intro.getString(R.string.msg_failed_to_receive_from_server), DialogInterface.BUTTON_POSITIVE);
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }
}
