/*
 * Exercises MainActivity after a real login: openMain registers a seed owner on a StandInServer,
 * runs IntroActivity until it starts MainActivity and builds MainActivity from that intent. The
 * tests then press drawer entries, keys and back, store deep links in DeepLinkManager and pause
 * and resume the activity, reading the content frame's fragment, the toolbar title and the next
 * started activity. settle advances the main looper's clock and forces draw passes so that drawer
 * moves finish before drawerOpen is read. Each test gets a fresh server from startServer and
 * stopServer.
 */
package kr.co.dordetro.owner.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import kr.co.dordetro.owner.DordetroOwnerApp;
import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.TestServer;
import kr.co.dordetro.owner.ViewIds;
import kr.co.dordetro.owner.stub.server.StandInServer;
import kr.co.dordetro.owner.ui.inquiry.FaqFragment;
import kr.co.dordetro.owner.ui.inquiry.InquiryFormFragment;
import kr.co.dordetro.owner.ui.inquiry.NoticeFragment;
import kr.co.dordetro.owner.ui.inquiry.SelectRestaurantFragment;
import kr.co.dordetro.owner.ui.order.dialog.NewFeatureGuideDialog;
import kr.co.dordetro.owner.ui.order2.OrderListMainFragment;
import kr.co.dordetro.owner.ui.photo.home.PhotoHelperHomeActivity;
import kr.co.dordetro.owner.ui.registeredrestaurants.RegisteredRestaurantsFragment;
import kr.co.dordetro.owner.ui.settings.SettingFragment;
import kr.co.dordetro.owner.ui.web.BillingWebFragment;
import kr.co.dordetro.owner.ui.web.PauseWebFragment;
import kr.co.dordetro.owner.ui.web.WebViewActivity;
import kr.co.dordetro.owner.util.DeepLinkManager;
import kr.co.dordetro.owner.util.PreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: menu positions, back, the new-feature guide and deep links. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Seed owners: two restaurants (two malls, show_mall, billing_new, one paused) and one restaurant. */
    public static final String TWO = "01012345678";
    public static final String ONE = "01098765432";

    /**
     * Started before each test and stopped after it; each test uses the one started for it.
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

    /** IntroActivity (given [link] as its data, if any) logs the saved device in and opens the main screen. */
    public static ActivityController<MainActivity> login(String link) throws Exception {
        // An explicit IntroActivity intent; a link turns it into ACTION_VIEW with the link as
        // data, as an app link arrives.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class);
        if (link != null) {
            launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        // nextStarted waits until intro, after its login round trip, starts the next screen.
        Intent next = TestServer.nextStarted(Robolectric.buildActivity(IntroActivity.class, launch).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Gives the work MainActivity starts on creation time to finish before the test reads it.
        TestServer.pump(300);
        return main;
    }

    public static ActivityController<MainActivity> openMain(StandInServer server, String phone) throws Exception {
        // Registers the phone on the server so the following login finds a registered device.
        TestServer.register(server, phone);
        return login(null);
    }

    /**
     * Runs the main looper on (fake clock) past the drawer's slide. The slide moves on draw passes
     * (computeScroll), which Robolectric does not make: they are made here.
     */
    public static void settle(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Three rounds of 300 ms, each followed by a draw pass; the final idle runs anything the
        // last pass posted.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean drawerOpen(MainActivity main) {
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START);
    }

    /**
     * The fragment now in content_frame, which the menu entries replace.
     */
    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.toolbar_title_textview)).getText().toString();
    }

    /**
     * Pops the next started intent, so each call consumes one.
     */
    private static String started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawerEntriesShowTheirScreensAndMenuToggles() throws Exception {
        // The order list is the first screen, and its menu entry starts selected.
        MainActivity main = openMain(server, TWO).get();
        assertTrue(content(main) instanceof OrderListMainFragment);
        assertEquals(main.getString(R.string.order_accept_details), title(main));
        assertTrue(main.findViewById(R.id.ll_menu_order_receipt).isSelected());

        // The three arrays are parallel: entry i shows screens[i] under titles[i]; the order list
        // comes last so the loop ends where it began.
        int[] entries = {R.id.ll_billing, R.id.ll_oe_pause, R.id.tv_menu_restaurants_management, R.id.ll_menu_notice,
                R.id.tv_menu_faq, R.id.tv_menu_qna, R.id.tv_menu_settings, R.id.ll_menu_order_receipt};
        Class<?>[] screens = {BillingWebFragment.class, PauseWebFragment.class, RegisteredRestaurantsFragment.class,
                NoticeFragment.class, FaqFragment.class, InquiryFormFragment.class, SettingFragment.class, OrderListMainFragment.class};
        int[] titles = {R.string.drawer_settlement, R.string.drawer_pause_business, R.string.registered_restaurants,
                R.string.notice_menu, R.string.faq_menu, R.string.qna_menu, R.string.setting_menu, R.string.order_accept_details};
        for (int i = 0; i < entries.length; i++) {
            // Each round opens the drawer with its button, picks an entry, and checks that the
            // drawer closed and that only that entry is selected.
            main.findViewById(R.id.drawer_button).performClick();
            settle(main);
            assertTrue(drawerOpen(main));
            main.findViewById(entries[i]).performClick();
            settle(main);
            assertTrue(screens[i].isInstance(content(main)));
            assertEquals(main.getString(titles[i]), title(main));
            assertFalse(drawerOpen(main));
            for (int other : entries) {
                assertEquals(other == entries[i], main.findViewById(other).isSelected());
            }
        }
        // The photo helper entry starts an activity instead of replacing the content.
        main.findViewById(R.id.tv_take_picture_helper).performClick();
        assertEquals(PhotoHelperHomeActivity.class.getName(), started(main));

        for (boolean open : new boolean[]{true, false}) {
            // the MENU key as a device delivers it: through the window, down then up
            main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            settle(main);
            // The first press opens the drawer and the second closes it.
            assertEquals(open, drawerOpen(main));
        }
    }

    @Test
    public void reselectingOnlyClosesDrawerAndUnknownPositionKeepsContent() throws Exception {
        ActivityController<MainActivity> controller = openMain(server, TWO);
        MainActivity main = controller.get();
        // Kept to check by identity whether the order list is replaced later.
        Fragment orders = content(main);

        main.toggleDrawer();
        settle(main);
        assertTrue(drawerOpen(main));
        // Picking the entry already selected only closes the drawer: the same fragment stays and
        // the back stack still holds one entry.
        main.findViewById(R.id.ll_menu_order_receipt).performClick();
        settle(main);
        assertFalse(drawerOpen(main));
        assertSame(orders, content(main));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        main.toggleDrawer();
        settle(main);
        // Position 42 names no screen: the drawer still closes, while the content and the title
        // stay as they were.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("extra_select_menu_item", 42));
        settle(main);
        assertFalse(drawerOpen(main));
        assertSame(orders, content(main));
        assertEquals(main.getString(R.string.order_accept_details), title(main));
        // 42 is now the selection, so the order list is chosen again (made anew)
        main.findViewById(R.id.ll_menu_order_receipt).performClick();
        settle(main);
        // A new fragment instance shows that the order list was picked again rather than counted
        // as a reselection.
        assertTrue(content(main) instanceof OrderListMainFragment);
        assertFalse(orders == content(main));
    }

    @Test
    public void backClosesDrawerStepsBackInBillingExitsElsewhereAndTwiceOnOrderList() throws Exception {
        MainActivity main = openMain(server, TWO).get();
        main.toggleDrawer();
        settle(main);
        assertTrue(drawerOpen(main));
        // With the drawer open, back only closes it and the activity stays.
        main.onBackPressed();
        settle(main);
        assertFalse(drawerOpen(main));
        assertFalse(main.isFinishing());

        main.findViewById(R.id.ll_billing).performClick();
        settle(main);
        // ViewIds.webview finds the WebView inside the billing fragment.
        WebView web = content(main).getView().findViewById(ViewIds.webview);
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/owner/app/bill/detail/");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/owner/app/bill/detail/2/");
        // Two history entries let the WebView go back, so back steps back once in the page instead
        // of leaving.
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());

        // A MainActivity built with no intent, moved to the notice screen, finishes on back and
        // clears the application's reference to it.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        other.findViewById(R.id.ll_menu_notice).performClick();
        settle(other);
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertNull(DordetroOwnerApp.instance.getMainActivity());

        MainActivity orders = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the order list the first back only shows the confirm toast.
        orders.onBackPressed();
        assertFalse(orders.isFinishing());
        assertEquals(orders.getString(R.string.confirm_exit_app), ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the app reads the wall clock
        orders.onBackPressed();
        assertFalse("a press after 2 s is a first press again", orders.isFinishing());
        Thread.sleep(500);
        // A second press within 2 s of the last finishes and clears the application's
        // main-activity reference.
        orders.onBackPressed();
        assertTrue(orders.isFinishing());
        assertNull(DordetroOwnerApp.instance.getMainActivity());
    }

    @Test
    public void newFeatureGuideShowsOnceOnFirstStart() throws Exception {
        // For ONE the guide shows on first start, and its preference is already stored as false
        // while it shows.
        MainActivity main = openMain(server, ONE).get();
        Dialog guide = ShadowDialog.getShownDialogs().stream().filter(NewFeatureGuideDialog.class::isInstance).findFirst().get();
        assertTrue(guide.isShowing());
        assertFalse(PreferenceUtil.getBoolean(main, "pref_key_new_feature_guide_popup", true));
        guide.findViewById(R.id.btn_close_new_feature_guide).performClick();
        assertFalse(guide.isShowing());

        // A second MainActivity shows no new guide: one shown in all.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(NewFeatureGuideDialog.class::isInstance).count());
    }

    @Test
    public void deepLinksOpenTheScreenTheyName() throws Exception {
        // The device is registered first so intro logs in and carries the link on to MainActivity.
        TestServer.register(server, TWO);
        ActivityController<MainActivity> controller = login("ygyownerapp://notice");
        MainActivity main = controller.get();
        // MainActivity answers the link by starting itself with a menu position and the single-top
        // and clear-top flags, so newIntent below hands the selection to the running instance.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(7, opened.getIntExtra("extra_select_menu_item", -1));
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.getFlags());
        controller.newIntent(opened);
        settle(main);
        assertTrue(content(main) instanceof NoticeFragment);

        String[] links = {"ygyownerapp://oe_pause", "ygyownerapp://qna", "ygyownerapp://contact", "ygyownerapp://photo", "ygyownerapp://photo",
                "ygyownerapp://billing_history", "ygyownerapp://setting", "ygyownerapp://restaurant/review",
                "ygyownerapp://restaurant/introduction", "ygyownerapp://restaurant/origin", "ygyownerapp://elsewhere",
                "https://partner.example/owner/app?deeplink=notice",
                "https://partner.example/owner/app?deeplink=" + Uri.encode("ygyownerapp://qna")};
        // Parallel to links: an unknown app link gives 1, and the https form reads its deeplink
        // parameter, either a bare name or an encoded app link; the photo link is listed twice and
        // both rounds are expected to open it.
        int[] menus = {3, 8, 9, 10, 10, 2, 11, 5, 6, 4, 1, 7, 8};
        for (int i = 0; i < links.length; i++) {
            DeepLinkManager.INSTANCE.storeAppLink(links[i]);
            // Pause and resume make MainActivity pick up the stored link.
            controller.pause().resume();
            opened = shadowOf(main).getNextStartedActivity();
            assertEquals(links[i], MainActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(links[i], menus[i], opened.getIntExtra("extra_select_menu_item", -1));
            // Only the restaurant pages and photo are delivered through newIntent; for the rest
            // only the started intent is checked.
            if (menus[i] == 5 || menus[i] == 6 || menus[i] == 10) {
                controller.newIntent(opened);
                settle(main);
            }
            // Photo starts its own activity, while review and introduction first show the
            // restaurant chooser, since TWO owns two restaurants.
            if (menus[i] == 10) {
                assertEquals(PhotoHelperHomeActivity.class.getName(), started(main));
            } else if (menus[i] == 5 || menus[i] == 6) {
                assertTrue(content(main) instanceof SelectRestaurantFragment);
                assertEquals(main.getString(menus[i] == 5 ? R.string.review_management : R.string.owners_notice_management), title(main));
            }
        }
        // links that are not the app's are dropped; each link opens once
        for (String bad : new String[]{"https://other.example/owner/app?deeplink=notice", "https://partner.example/owner/app"}) {
            DeepLinkManager.INSTANCE.storeAppLink(bad);
            controller.pause().resume();
            // Nothing is started for these, not even the main screen.
            assertNull(bad, shadowOf(main).getNextStartedActivity());
        }
        // recreated (e.g. rotated), the fragment manager makes its fragments again, the restaurant lists among them
        MainActivity restored = controller.recreate().get();
        // The chooser left by the last restaurant link is found again under its tag after
        // recreate.
        assertTrue(restored.getSupportFragmentManager().findFragmentByTag("SelectRestaurantFragment") instanceof SelectRestaurantFragment);
    }

    @Test
    public void deepLinkWithOneRestaurantOpensItsPage() throws Exception {
        TestServer.register(server, ONE);
        // With one restaurant the review link skips the chooser and opens that restaurant's page:
        // type 1 with the restaurant's id and name and the management subtitle.
        ActivityController<MainActivity> controller = login("ygyownerapp://restaurant/review");
        MainActivity main = controller.get();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("TYPE", -1));
        assertEquals("1003", opened.getStringExtra("ID"));
        assertEquals("Noodle House", opened.getStringExtra("TITLE"));
        assertEquals(main.getString(R.string.management), opened.getStringExtra("SUBTITLE"));
        // a page the link table does not name opens the main screen as it is
        DeepLinkManager.INSTANCE.storeAppLink("ygyownerapp://restaurant/menu");
        controller.pause().resume();
        // The main screen is started without a menu selection, so the current content stays.
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertFalse(opened.hasExtra("extra_select_menu_item"));
    }
}
