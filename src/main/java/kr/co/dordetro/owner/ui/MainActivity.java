/*
 * Hosts the main screen: a drawer holding a DrawerFragment and a content area whose fragment is
 * chosen by an integer position through selectMenuItem. onCreate takes the first position from the
 * "extra_select_menu_item" intent extra, defaulting to 1 (the order list), and onNewIntent can
 * switch it again or reload the order list. selectedMenuItem holds the current position, which
 * selectMenuItem both checks and hands to the drawer for highlighting. After setup and after each
 * new intent, a pending order link kept in GlobalData opens a web screen, and onResume launches
 * any intent that DeepLinkManager supplies. Back presses behave differently depending on which
 * fragment sits in content_frame.
 */
package kr.co.dordetro.owner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.newrelic.agent.android.NewRelic;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.DordetroOwnerApp;
import kr.co.dordetro.owner.data.GlobalData;
import kr.co.dordetro.owner.tracking.TrackingFacadeKt;
import kr.co.dordetro.owner.util.AppExitHelper;
import kr.co.dordetro.owner.util.AppVersionUtil;
import kr.co.dordetro.owner.util.DeepLinkManager;
import kr.co.dordetro.owner.util.PreferenceUtil;
import kr.co.dordetro.owner.ui.common.ui.BaseActivity;
import kr.co.dordetro.owner.ui.drawer.DrawerFragment;
import kr.co.dordetro.owner.ui.inquiry.FaqFragment;
import kr.co.dordetro.owner.ui.inquiry.InquiryFormFragment;
import kr.co.dordetro.owner.ui.inquiry.NoticeFragment;
import kr.co.dordetro.owner.ui.inquiry.SelectRestaurantFragment;
import kr.co.dordetro.owner.ui.registeredrestaurants.RegisteredRestaurantsFragment;
import kr.co.dordetro.owner.ui.settings.SettingFragment;
import kr.co.dordetro.owner.ui.order.dialog.NewFeatureGuideDialog;
import kr.co.dordetro.owner.ui.order2.OrderListMainFragment;
import kr.co.dordetro.owner.ui.photo.home.PhotoHelperHomeActivity;
import kr.co.dordetro.owner.ui.web.BillingWebFragment;
import kr.co.dordetro.owner.ui.web.PauseWebFragment;
import kr.co.dordetro.owner.ui.web.WebViewActivity;

public class MainActivity extends BaseActivity {

    /**
     * Time in milliseconds of the last back press on the order list. It starts at 0, so the first
     * press can never count as the second of a pair.
     */
    private long lastBackPressTime;

    /**
     * Position last shown in content_frame. It starts at 0, which no case handles, so a first call
     * with any other position always goes through.
     */
    private int selectedMenuItem;
    /**
     * Sent to new fragments under "key_code". onCreate replaces this literal from GlobalData
     * before the first selectMenuItem call.
     */
    private String appId = "AA0001";
    private DrawerLayout drawerLayout;
    /**
     * Created with the activity and placed into menu_content_frame in onCreate. selectMenuItem
     * calls selectMenu on it to move the drawer highlight.
     */
    private DrawerFragment menuFragment = new DrawerFragment();
    private NewFeatureGuideDialog guideDialog = null;

    /**
     * Shown only while the preference is unset or true. It writes false right after showing, so
     * later launches skip the dialog.
     */
    private void showFeatureGuidePopup() {
        if (PreferenceUtil.getBoolean(DordetroOwnerApp.appContext, "pref_key_new_feature_guide_popup", true)) {
            guideDialog = new NewFeatureGuideDialog(this);
            guideDialog.show();
            PreferenceUtil.putBoolean(DordetroOwnerApp.appContext, "pref_key_new_feature_guide_popup", false);
        }
    }

    /**
     * Each case sets a tag, reuses a fragment already registered under that tag or builds a new
     * one, and sets the toolbar title and progress step. The chosen fragment then replaces
     * content_frame and is added to the back stack.
     */
    public void selectMenuItem(int position) {

        Fragment fragment = null;
        String tag = "SelectRestaurantFragment";
        // Only newly created fragments in cases 4, 7, 8, 9 and 11 get this bundle. A reused
        // fragment keeps the arguments it was given when it was first created.
        Bundle bundle = new Bundle();
        bundle.putString("key_code", appId);

        // Example: calling selectMenuItem(1) twice makes the second call see selectedMenuItem ==
        // 1, so it only closes the drawer and returns without rebuilding anything.
        if (selectedMenuItem == position) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }

        // Position 10 opens an activity and leaves the shown content as it is, so it does not
        // become the selection and can be opened again.
        if (position != 10) {
            selectedMenuItem = position;
        }

        switch (position) {
            case 1:
                tag = "OrderListMainFragment";
                fragment = getSupportFragmentManager().findFragmentByTag("OrderListMainFragment");
                if (fragment == null) {
                    fragment = OrderListMainFragment.newInstance();
                } else {
                    // Unlike the other cases, an existing order list is never reused. It is
                    // removed and a new instance is built, so position 1 always shows a fresh
                    // list.
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    fragment = OrderListMainFragment.newInstance();
                }
                setToolbarTitle(getString(R.string.order_accept_details));
                setProgressStep(3);
                break;
            case 2:
                tag = "BillingFragment";
                fragment = getSupportFragmentManager().findFragmentByTag("BillingFragment");
                if (fragment == null) {
                    fragment = BillingWebFragment.Companion.newInstance();
                }
                setToolbarTitle(getString(R.string.drawer_settlement));
                setProgressStep(0);
                break;
            case 3:
                tag = "OePauseFragment";
                fragment = getSupportFragmentManager().findFragmentByTag("OePauseFragment");
                if (fragment == null) {
                    fragment = PauseWebFragment.Companion.newInstance();
                }
                setToolbarTitle(getString(R.string.drawer_pause_business));
                setProgressStep(0);
                break;
            case 4:
                tag = "RestaurantManagementFragment";
                fragment = getSupportFragmentManager().findFragmentByTag("RestaurantManagementFragment");
                if (fragment == null) {
                    fragment = new RegisteredRestaurantsFragment();
                    fragment.setArguments(bundle);
                }
                setToolbarTitle(getString(R.string.registered_restaurants));
                setProgressStep(0);
                break;
            // Cases 5 and 6 always create a new fragment, with only its type as arguments, and share
            // the default "SelectRestaurantFragment" tag.
            case 5:
                fragment = new SelectRestaurantFragment(1);
                setToolbarTitle(getString(R.string.review_management));
                setProgressStep(0);
                break;
            case 6:
                fragment = new SelectRestaurantFragment(0);
                setToolbarTitle(getString(R.string.owners_notice_management));
                setProgressStep(0);
                break;
            case 7:
                tag = "NoticeFragment";
                fragment = getSupportFragmentManager().findFragmentByTag("NoticeFragment");
                if (fragment == null) {
                    fragment = new NoticeFragment();
                    fragment.setArguments(bundle);
                }
                setToolbarTitle(getString(R.string.notice_menu));
                setProgressStep(0);
                break;
            case 8:
                tag = FaqFragment.TAG;
                fragment = getSupportFragmentManager().findFragmentByTag(FaqFragment.TAG);
                if (fragment == null) {
                    fragment = new FaqFragment();
                    fragment.setArguments(bundle);
                }
                setToolbarTitle(getString(R.string.faq_menu));
                setProgressStep(0);
                break;
            case 9:
                tag = InquiryFormFragment.TAG;
                fragment = getSupportFragmentManager().findFragmentByTag(InquiryFormFragment.TAG);
                if (fragment == null) {
                    fragment = new InquiryFormFragment();
                    fragment.setArguments(bundle);
                }
                setToolbarTitle(getString(R.string.qna_menu));
                setProgressStep(0);
                break;
            case 10:
                // Opens a separate screen; no fragment is shown
                startActivity(new Intent(this, PhotoHelperHomeActivity.class));
                break;
            case 11:
                tag = SettingFragment.TAG;
                fragment = getSupportFragmentManager().findFragmentByTag(SettingFragment.TAG);
                if (fragment == null) {
                    fragment = new SettingFragment();
                    fragment.setArguments(bundle);
                }
                setToolbarTitle(getString(R.string.setting_menu));
                setProgressStep(0);
                break;
            // An unknown position leaves fragment null, so nothing is replaced. selectedMenuItem
            // has already been set to that position, though, and the drawer highlight follows it.
            default:
                break;
        }

        // fragment is null only for position 10 and for unknown positions.
        if (fragment != null) {
            // "pref_key_show_animation" is a one-shot flag. When it is true, this switch slides in
            // and the flag is cleared, so only the next switch is animated.
            if(PreferenceUtil.getBoolean(getBaseContext(), "pref_key_show_animation", false)){
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.pull_in_left, R.anim.push_out_right)
                        .replace(R.id.content_frame, fragment, tag).addToBackStack(null).commitAllowingStateLoss();
                PreferenceUtil.putBoolean(getBaseContext(), "pref_key_show_animation", false);
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment, tag).addToBackStack(null).commitAllowingStateLoss();
            }
        }

        // Rebuilds the toolbar menu for the new screen. The highlight uses selectedMenuItem, so
        // after position 10 it stays on the previous screen.
        supportInvalidateOptionsMenu();
        drawerLayout.closeDrawer(Gravity.START);
        menuFragment.selectMenu(selectedMenuItem);
    }

    /**
     * Called by AppExitHelper.showAnimation after it sets the animation flag, which selectMenuItem uses up.
     */
    public void showAnimation(int position) {
        selectMenuItem(position);
    }

    /**
     * Called by the hardware menu key and by the toolbar home button.
     */
    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * The "IS_OPEN_FORCED" extra makes RegisterServiceActivity.finishRegistration continue to
     * CheckRegisteredRestaurantsActivity.
     */
    public void startRegisterService() {
        Intent intent = new Intent(this, RegisterServiceActivity.class);
        intent.putExtra("IS_OPEN_FORCED", true);
        startActivity(intent);
    }

    /**
     * Acts only while the order list is attached. It reloads that fragment's list from the first
     * tab (on the main thread) and sends a debug event.
     */
    public void refreshOrderList() {
        // Looks the fragment up by the same tag that case 1 of selectMenuItem uses.
        OrderListMainFragment fragment = (OrderListMainFragment) getSupportFragmentManager().findFragmentByTag("OrderListMainFragment");
        if (fragment != null && fragment.isAdded()) {
            fragment.resetToFirstTab();
            TrackingFacadeKt.sendDebugPush("order_updated", "refreshWaitingList", "");
        }
    }

    /**
     * An open drawer is closed first. Without a drawer, the order list needs a double press to
     * exit, the billing web page navigates back inside itself, and any other fragment calls
     * AppExitHelper.exitApp. super is never called, so the fragment back stack is not popped here.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

            if (OrderListMainFragment.class.isInstance(fragment)) {
                // A second back press within two seconds exits the app
                if (lastBackPressTime + 2000L > System.currentTimeMillis()) {
                    // Clears the app's reference to this activity, which onCreate set, before
                    // finishing.
                    DordetroOwnerApp.instance.setMainActivity(null);
                    finish();
                } else {
                    lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(getBaseContext(), getString(R.string.confirm_exit_app), Toast.LENGTH_SHORT).show();
                }
            } else if (BillingWebFragment.class.isInstance(fragment)) {
                ((BillingWebFragment) fragment).navigateBack();
            }  else {
                AppExitHelper.exitApp();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.startInteraction("Display MainActivity");
        setContentView(R.layout.activity_main);

        initLayout();

        // drawerLayout and appId must be set before selectMenuItem below, because that call closes
        // the drawer and puts appId into the fragment arguments.
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.START);
        appId = GlobalData.getInstance().getAppId();

        Intent intent = getIntent();
        int menuItem = intent.getIntExtra("extra_select_menu_item", 1);
        selectMenuItem(menuItem);

        // Only onDrawerOpened adds behaviour; the other overrides keep the default behaviour or do
        // nothing.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Hides the soft keyboard of whichever view has focus when the drawer opens.
                View view = getCurrentFocus();
                if (view != null) {
                    AppVersionUtil.hideKeyboard(view);
                }

                if (isFinishing()) {
                    return;
                }
                // Any IllegalStateException from dismissProgress is printed and ignored, so
                // opening the drawer does not crash.
                try {
                    menuFragment.dismissProgress();
                } catch (IllegalStateException exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                return super.onOptionsItemSelected(item);
            }
        };

        // The drawer fragment is attached after the first content selection has been made.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_content_frame, menuFragment).commitAllowingStateLoss();
        drawerLayout.addDrawerListener(drawerToggle);

        // With the indicator off, the home button reaches onOptionsItemSelected and toggleDrawer
        // instead of the toggle.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.syncState();
        DordetroOwnerApp.instance.setMainActivity(this);
        appId = GlobalData.getInstance().getAppId();
        showFeatureGuidePopup();
        openOrderLink();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the guide dialog if it is still showing, since its window belongs to this
        // activity.
        if(guideDialog != null && guideDialog.isShowing()){
            guideDialog.dismiss();
        }
        guideDialog = null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleDrawer();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Both extras may arrive together. The refresh runs first with position 1, then the requested
     * position applies.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra("extra_refresh_activity")) {
            if (!isFinishing()) {
                // If the order list is already selected, selectMenuItem(1) only closes the drawer,
                // and refreshOrderList reloads the list in place.
                selectMenuItem(1);
                refreshOrderList();
            }
        }

        if (intent.hasExtra("extra_select_menu_item")) {
            int menuItem = intent.getIntExtra("extra_select_menu_item", 1);
            selectMenuItem(menuItem);
        }

        openOrderLink();
    }

    /**
     * Opens the order page of a tapped notification, kept by IntroActivity, over this screen: on a
     * cold start from onCreate, else from onNewIntent.
     */
    private void openOrderLink() {
        String orderLink = GlobalData.getInstance().orderLink;

        // orderLink must not be null; an empty string means nothing is pending.
        if (!orderLink.isEmpty()) {
            Intent webIntent = new Intent(this, WebViewActivity.class);
            webIntent.putExtra("TITLE", getString(R.string.takeoutorder_accept_details));
            webIntent.putExtra("URL", orderLink);
            webIntent.putExtra("TYPE", 6);
            webIntent.putExtra("openNavigateThisPage", true);
            startActivity(webIntent);
            // Cleared after launching so that the later calls from onCreate or onNewIntent do not
            // open the same page again.
            GlobalData.getInstance().orderLink = "";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                toggleDrawer();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the drawer so it is shut when the screen comes back.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Launches the intent DeepLinkManager passes in, if it passes one. SINGLE_TOP with
        // CLEAR_TOP reuses an existing target activity and removes the activities above it.
        DeepLinkManager.INSTANCE.openAppLink(new Function1<Intent, Unit>() {
            @Override
            public Unit invoke(Intent intent) {
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return Unit.INSTANCE;
            }
        });
    }

}
