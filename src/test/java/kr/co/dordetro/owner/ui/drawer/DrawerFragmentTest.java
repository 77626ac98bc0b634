/*
 * Tests the drawer menu of MainActivity under Robolectric: the mall entry, service cancellation,
 * badges and link entries. A local server is started before each test and stopped after it.
 * Helpers check that a tap started an ACTION_VIEW intent, press a dialog button and idle the main
 * looper, and wait for the dialog that follows a server reply. openMain, login and settle come
 * from MainActivityTest. Tests change server state through getState() setters, then rebuild or
 * retap the screen so the next request picks the change up.
 */
package kr.co.dordetro.owner.ui.drawer;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.TestServer;
import kr.co.dordetro.owner.stub.server.StandInServer;
import kr.co.dordetro.owner.ui.MainActivity;
import kr.co.dordetro.owner.ui.RegisterServiceActivity;
import kr.co.dordetro.owner.util.PreferenceUtil;

import static kr.co.dordetro.owner.ui.MainActivityTest.ONE;
import static kr.co.dordetro.owner.ui.MainActivityTest.TWO;
import static kr.co.dordetro.owner.ui.MainActivityTest.drawerOpen;
import static kr.co.dordetro.owner.ui.MainActivityTest.login;
import static kr.co.dordetro.owner.ui.MainActivityTest.openMain;
import static kr.co.dordetro.owner.ui.MainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer menu: mall, service cancellation, badges, external links. */
@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentTest {
    /**
     * Each test gets a fresh server through startServer. A test may stop it early so that later
     * requests fail.
     */
    private StandInServer server;

    @Before
    public void startServer() {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Intent viewOpened(MainActivity main) throws InterruptedException {
        // nextStarted waits for the next started activity, and checking ACTION_VIEW separates an
        // external link from an explicit app screen.
        Intent next = TestServer.nextStarted(main);
        assertNotNull(next);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        return next;
    }

    /** Taps a dialog button; the dialog runs its listener from the main looper. */
    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dialog shown after [shown], once the server's reply has come back. */
    private static AlertDialog nextAlert(AlertDialog shown) throws InterruptedException {
        // The check compares by identity with the dialog already up. If no new one appears in
        // time, the same dialog comes back and the caller's message check fails.
        TestServer.pumpUntil(() -> latestAlert() != shown);
        return latestAlert();
    }

    /** Whether the screen's progress spinner (a plain Dialog) is up. */
    private static boolean spinnerShowing() {
        // The exact class check leaves out AlertDialog and other subclasses, so only the plain
        // progress dialog counts.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.getClass() == android.app.Dialog.class && d.isShowing());
    }

    private static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void mallWithSeveralCompaniesListsThemAndOpensTheTappedOne() throws Exception {
        // TWO is a number with two linked companies, so the mall tap opens a list dialog instead
        // of a link.
        MainActivity main = openMain(server, TWO).get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_menu_shopping).getVisibility());
        main.toggleDrawer();
        settle(main);
        main.findViewById(R.id.tv_menu_shopping).performClick();
        assertTrue(TestServer.pumpUntil(() -> main.getSupportFragmentManager().findFragmentByTag("linklist_dialog") != null));
        settle(main);
        DialogFragment list = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("linklist_dialog");
        ListView rows = list.getView().findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Dordetro Pizza Co.", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
        assertEquals("234-56-78901", ((TextView) row.findViewById(R.id.companyNumberTv)).getText().toString());
        // Tapping row 1 opens that company's page, with the business number's dashes removed:
        // "234-56-78901" gives ".../company/2345678901/".
        rows.performItemClick(row, 1, 1);
        assertEquals("https://mall.example/company/2345678901/", viewOpened(main).getDataString());
    }

    @Test
    public void mallWithOneCompanyOpensItsLinkAndErrorsShowTheirMessage() throws Exception {
        TestServer.register(server, ONE);
        // Without the show_mall owner flag the mall entry stays GONE.
        assertEquals(View.GONE, login(null).get().findViewById(R.id.tv_menu_shopping).getVisibility());

        server.getState().setOwnerFlag(ONE, "show_mall", true);
        MainActivity main = login(null).get();
        View mall = main.findViewById(R.id.tv_menu_shopping);
        assertEquals(View.VISIBLE, mall.getVisibility());
        mall.performClick();
        // With a single linked company the tap opens its page directly, without a list.
        assertEquals("https://mall.example/company/3456789012/", viewOpened(main).getDataString());

        // After the server gains another restaurant, the same tap shows a toast that no mall is
        // linked and opens nothing.
        server.putRestaurant("{\"id\":\"1003\",\"name\":\"Noodle House\",\"phones\":[\"0311234567\"]}");
        settle(main);
        mall.performClick();
        assertTrue(TestServer.pumpUntil(() -> "No shopping mall is linked to your restaurants".equals(ShadowToast.getTextOfLatestToast())));

        // With the server stopped, the mall request fails and the generic receive-failure toast
        // appears.
        server.stop();
        settle(main);
        mall.performClick();
        assertTrue(TestServer.pumpUntil(() -> main.getString(R.string.msg_failed_to_receive_from_server).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void serviceCancellationUnregistersClearsKeysAndOpensRegistration() throws Exception {
        MainActivity main = openMain(server, ONE).get();
        View cancel = main.findViewById(R.id.tv_menu_service_cancellation);
        cancel.performClick();
        AlertDialog confirm = latestAlert();
        assertEquals(main.getString(R.string.msg_question_unregister), messageOf(confirm));
        // The tap guard drops a second tap inside one second, so the same confirm dialog remains
        // the latest.
        cancel.performClick(); // within a second: no second dialog
        assertSame(confirm, latestAlert());
        // Declining leaves the device registered on the server.
        tap(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(server.getState().device(ONE));

        Thread.sleep(1100); // the tap guard reads the wall clock
        cancel.performClick();
        confirm = latestAlert();
        tap(confirm, AlertDialog.BUTTON_POSITIVE);
        AlertDialog done = nextAlert(confirm);
        assertEquals(main.getString(R.string.unregister_success), messageOf(done));
        assertFalse(spinnerShowing());
        assertNull(server.getState().device(ONE));
        for (String key : new String[]{"pref_key_app_id", "pref_key_secretkey", "pref_key_my_phone"}) {
            // The "?" default tells a missing key from one stored as empty; the keys must hold ""
            // after cancellation.
            assertEquals(key, "", PreferenceUtil.getString(main, key, "?"));
        }
        // Confirming the success dialog opens registration with IS_OPEN_FORCED and finishes
        // MainActivity.
        tap(done, AlertDialog.BUTTON_POSITIVE);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterServiceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_OPEN_FORCED", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void serviceCancellationFailureShowsServerMessageAndKeepsKeys() throws Exception {
        String secret = TestServer.register(server, ONE);
        MainActivity main = login(null).get();
        // Removing the device on the server first makes the app's unregister request fail. The
        // server's message is shown, and the stored secret key stays.
        server.getState().unregister(secret);

        main.findViewById(R.id.tv_menu_service_cancellation).performClick();
        AlertDialog confirm = latestAlert();
        tap(confirm, AlertDialog.BUTTON_POSITIVE);
        AlertDialog failed = nextAlert(confirm);
        assertEquals("The device is not registered", messageOf(failed));
        assertEquals(secret, PreferenceUtil.getString(main, "pref_key_secretkey", ""));
        tap(failed, AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void badgesFollowServerFlagsEventsAndWaitingOrders() throws Exception {
        MainActivity main = openMain(server, TWO).get();
        // TWO's server flags turn on the billing badge and the pause icon once the replies arrive.
        assertTrue(TestServer.pumpUntil(() -> main.findViewById(R.id.iv_billingBadge).getVisibility() == View.VISIBLE));
        assertTrue(TestServer.pumpUntil(() -> main.findViewById(R.id.iv_oe_pause).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_new_content).getVisibility()); // two unread events
        assertEquals(View.GONE, main.findViewById(R.id.iv_new_order).getVisibility());

        // Tapping billing hides its badge and stores false under pref_key_clear_billing_badge.
        main.findViewById(R.id.ll_billing).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.iv_billingBadge).getVisibility());
        assertFalse(PreferenceUtil.getBoolean(main, "pref_key_clear_billing_badge", true));

        // a rebuilt drawer asks again: a false billing result keeps the stored (hidden) badge
        server.getState().setOwnerFlag(TWO, "billing_new", false);
        server.getState().setRestaurantFlag("1002", "paused", false);
        // the new-order badge shows the waiting total of the last order list loaded (three orders, then none)
        TestServer.pumpUntil(() -> waitingListsLoaded() == 1);
        for (String order : new String[]{"A0001", "A0002", "A0003"}) {
            server.getState().setOrderStatus(order, "completed");
        }
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second billing badge request shows the rebuilt drawer has asked again.
        TestServer.pumpUntil(() -> server.requests().stream().filter(r -> r.contains("/billing/new_badge/")).count() == 2);
        TestServer.pump(200);
        assertEquals(View.GONE, again.findViewById(R.id.iv_billingBadge).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.iv_oe_pause).getVisibility());
        // The new-order badge follows the earlier non-empty list until the empty one is loaded.
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_new_order).getVisibility());
        TestServer.pumpUntil(() -> waitingListsLoaded() == 2);
        TestServer.pump(200);
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, third.findViewById(R.id.iv_new_order).getVisibility());
    }

    private long waitingListsLoaded() {
        // Each server request containing "status=waiting" counts as one load of the waiting-order
        // list.
        return server.requests().stream().filter(r -> r.contains("status=waiting")).count();
    }

    @Test
    public void talkChannelAndPortalBannerOpenTheirLinks() throws Exception {
        // No login helper runs here; the talk and portal entries open fixed links.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.toggleDrawer();
        settle(main);
        assertTrue(drawerOpen(main));
        main.findViewById(R.id.tv_menu_talk).performClick();
        assertEquals("https://talk.owner-app.example/front/v1/jsp/thirdparty/forwardKakao.jsp?plusId=%40owner_channel",
                viewOpened(main).getDataString());
        settle(main);
        // Opening the talk link also closes the drawer.
        assertFalse(drawerOpen(main));
        main.findViewById(R.id.cl_portal_banner).performClick();
        assertEquals("https://bit.ly/32zj9ji", viewOpened(main).getDataString());
    }
}
