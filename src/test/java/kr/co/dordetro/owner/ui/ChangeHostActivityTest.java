/*
 * Drives ChangeHostActivity through its host field, its host list and its OK button against
 * StandInServer instances. The first test shows that for a registered device the device is
 * unregistered on the old host, the keys are cleared, the new host is saved and given to
 * ApiClient, and IntroActivity is started in a fresh task. The second shows that a refused
 * unregister leaves the host unchanged, and that with an empty secret key the switch happens
 * without waiting on the server.
 */
package kr.co.dordetro.owner.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kr.co.dordetro.owner.DordetroOwnerApp;
import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.TestServer;
import kr.co.dordetro.owner.network.api.ApiClient;
import kr.co.dordetro.owner.service.account.AccountRepository;
import kr.co.dordetro.owner.setting.OwnerSettings;
import kr.co.dordetro.owner.stub.server.StandInServer;
import kr.co.dordetro.owner.util.PreferenceUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeHostActivityTest {

    /**
     * Builds the activity through its whole setup with an explicit intent for it and returns it
     * resumed.
     */
    private static ChangeHostActivity open() {
        return Robolectric.buildActivity(ChangeHostActivity.class,
                new Intent(DordetroOwnerApp.appContext, ChangeHostActivity.class)).setup().get();
    }

    /**
     * Types the host into the field and presses OK, the same path a user takes.
     */
    private static void ok(ChangeHostActivity a, String host) {
        ((EditText) a.findViewById(R.id.et_host)).setText(host);
        a.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void registeredDeviceUnregistersOnOldHostThenCallsGoToNewHost() throws Exception {
        StandInServer oldHost = TestServer.start();
        StandInServer newHost = new StandInServer();
        // Port 0 is passed to start, which returns the new server's base URL.
        String newUrl = newHost.start(0);
        // The device is registered only on the old host, so the unregister request has to go
        // there.
        TestServer.register(oldHost, "01098765432");

        ChangeHostActivity a = open();
        EditText field = a.findViewById(R.id.et_host);
        // The field opens showing the current host.
        assertEquals(oldHost.getBaseUrl(), field.getText().toString());
        ListView hosts = a.findViewById(R.id.lv_host);
        // The list offers 17 hosts; tapping the second copies it into the field.
        assertEquals(17, hosts.getAdapter().getCount());
        shadowOf(hosts).performItemClick(1);
        assertEquals(hosts.getAdapter().getItem(1), field.getText().toString());

        ok(a, newUrl);
        // nextStarted waits for the restart, which comes only after the unregister reply.
        Intent restart = TestServer.nextStarted(a);
        assertEquals(IntroActivity.class.getName(), restart.getComponent().getClassName());
        // Only the two task flags are compared; any other flags on the intent are masked off.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(oldHost.getState().devices().isEmpty());
        // The secret key and phone are stored as empty strings; the "?" default would show only if
        // the keys were gone.
        assertEquals("", PreferenceUtil.getString(a, "pref_key_secretkey", "?"));
        assertEquals("", PreferenceUtil.getString(a, "pref_key_my_phone", "?"));
        assertEquals(newUrl, OwnerSettings.getHost(a));
        assertEquals(newUrl, ApiClient.baseUrl);
        // A request made after the switch is logged by the new server.
        AccountRepository.INSTANCE.fetchServiceInfo().blockingFirst();
        assertTrue(newHost.requests().contains("GET /owner/api/service_info/"));
        oldHost.stop();
        newHost.stop();
    }

    @Test
    public void refusedUnregisterKeepsHostAndUnregisteredDeviceSwitchesAtOnce() throws Exception {
        StandInServer server = TestServer.start();
        // A secret key the server does not know makes the unregister fail.
        PreferenceUtil.setString(DordetroOwnerApp.appContext, "pref_key_secretkey", "unknown-key");
        ChangeHostActivity a = open();
        ok(a, "http://127.0.0.1:1");
        // pumpUntil runs the looper until the server's message shows as a toast; then nothing has
        // been started and the saved host is still the old one.
        assertTrue(TestServer.pumpUntil(() -> "The device is not registered".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(server.getBaseUrl(), OwnerSettings.getHost(a));

        // With the secret key emptied there is nothing to unregister, so the next OK switches at
        // once, without pumping.
        PreferenceUtil.setString(a, "pref_key_secretkey", "");
        ok(a, "http://127.0.0.1:1");
        assertEquals(IntroActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("http://127.0.0.1:1", OwnerSettings.getHost(a));
        server.stop();
    }
}
