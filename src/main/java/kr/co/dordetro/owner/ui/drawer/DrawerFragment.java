/*
 * Runs the app's side navigation drawer. onCreateView binds the menu rows and badges, registers
 * itself as their click listener, restores the highlighted entry and starts the badge requests.
 * Most menu taps highlight their row and pass a numeric screen index to the hosting MainActivity.
 * The same numbers pair views with indexes in buildMenuList, so selectMenu and refreshMenu can
 * highlight by index. Badge state comes from stored preferences and from two background requests,
 * one for billing and one for the operating pause. Every subscription goes into one
 * CompositeDisposable, which is cleared when the view is destroyed. The fragment also opens the
 * mall link, the talk channel and a banner page, and runs account unregistration after the user
 * confirms it.
 */
package kr.co.dordetro.owner.ui.drawer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.DordetroOwnerApp;
import kr.co.dordetro.owner.data.AppMenuData;
import kr.co.dordetro.owner.data.GlobalData;
import kr.co.dordetro.owner.packet.BillingNewBadgeResult;
import kr.co.dordetro.owner.packet.CommonError;
import kr.co.dordetro.owner.packet.MallAccessLinkInfo;
import kr.co.dordetro.owner.packet.OePauseExistResult;
import kr.co.dordetro.owner.packet.UnregisterResult;
import kr.co.dordetro.owner.service.account.AccountRepository;
import kr.co.dordetro.owner.service.misc.MiscRepository;
import kr.co.dordetro.owner.network.api.ApiClient;
import kr.co.dordetro.owner.tracking.TrackingFacadeKt;
import kr.co.dordetro.owner.ui.MainActivity;
import kr.co.dordetro.owner.ui.common.CompanyLinkListFragment;
import kr.co.dordetro.owner.ui.common.ui.BaseFragment;
import kr.co.dordetro.owner.ui.photo.home.PhotoHelperHomeActivity;
import kr.co.dordetro.owner.util.AppExitHelper;
import kr.co.dordetro.owner.util.Logger;
import kr.co.dordetro.owner.util.PreferenceUtil;
import kr.co.dordetro.owner.util.network.NetworkUtil;
import kr.co.dordetro.owner.util.ui.DialogHelper;

import retrofit2.HttpException;
import retrofit2.Response;

public class DrawerFragment extends BaseFragment implements View.OnClickListener {
    private ViewGroup orderReceiptMenu;
    private ViewGroup noticeMenu;
    /**
     * Wall-clock milliseconds of the last accepted cancellation tap; it starts at 0, so the first
     * tap always passes the one-second check.
     */
    private long  lastCancelClickTime;
    private   SimpleDateFormat format                       = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private TextView restaurantsMenu;
    private ViewGroup billingMenu;
    private ViewGroup oePauseMenu;
    ImageView newOrderBadge;
    ImageView newContentBadge;
    private ImageView billingBadge;
    private ImageView oePauseBadge;
    private TextView  settingsMenu;
    private TextView  qnaMenu;
    private TextView  faqMenu;

    private TextView pictureHelperMenu;
    /**
     * The rows that highlightMenu toggles; the shopping row is included only when the mall is
     * shown.
     */
    private List<View> menuViews;
    private View portalBanner;
    /**
     * Stays false until selectMenu changes the index; after that, refreshMenu highlights
     * selectedMenuIndex instead of deciding from currentScreen.
     */
    public boolean needsMenuRefresh = false;
    /**
     * Uses the same numbering as buildMenuList and the selectMenuItem calls in onClick, for
     * example 1 for order receipt and 7 for notices.
     */
    public int selectedMenuIndex = 1;
    // screen name used to restore the menu selection
    public String  currentScreen = null;

    /**
     * Holds the mall, badge and unregister subscriptions; clearing it disposes them all, so no
     * callback touches views that are gone.
     */
    private io.reactivex.disposables.CompositeDisposable disposables         = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Not null while a billing badge request is running; fetchBadges starts a new request only
     * when this is null, and doFinally sets it back to null.
     */
    private Disposable billingBadgeRequest  = null;
    /**
     * Works like billingBadgeRequest, for the operating-pause badge.
     */
    private Disposable oePauseRequest       = null;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The clear already disposes both badge requests; the field resets below let the next
        // onCreateView call start fresh requests.
        disposables.clear();

        cancelBillingBadgeRequest();
        oePauseRequest = null;
    }

    /**
     * Disposes any running billing badge request and nulls the field, so a late result cannot show
     * the badge again and fetchBadges can start a new request.
     */
    private void cancelBillingBadgeRequest() {
        if (billingBadgeRequest != null) {
            billingBadgeRequest.dispose();
        }

        billingBadgeRequest = null;
    }

    /**
     * Sets the badges from local state only: the order badge shows when the stored waiting count
     * is above 0 (3 shows it, 0 hides it), and the content badge hides when there is no activity
     * or no new events.
     */
    private void updateBadges() {
        newOrderBadge.setVisibility(PreferenceUtil.getInt(DordetroOwnerApp.appContext, "pref_key_waiting_order_count", 0) > 0 ? View.VISIBLE : View.GONE);

        // 소식
        newContentBadge.setVisibility(((getActivity() == null) || (AppExitHelper.countNewEvents(getActivity()) <= 0)) ? View.GONE : View.VISIBLE);

        updateBillingBadge();
    }

    @Override
    public void onClick(View view) {
        // Drops taps once the fragment is detached, finishing or not resumed, so getActivity casts
        // below never run without a live host.
        if (isDetachedOrFinishing() || !isResumed()) {
            return;
        }

        switch (view.getId()) {
            case R.id.ll_menu_order_receipt:
                highlightMenu(orderReceiptMenu);
                ((MainActivity) getActivity()).selectMenuItem(1);
                break;

            case R.id.ll_menu_notice:
                highlightMenu(noticeMenu);
                ((MainActivity) getActivity()).selectMenuItem(7);
                break;

            case R.id.ll_billing:
                TrackingFacadeKt.sendEvent("Billing", "Load", "", 0L);
                highlightMenu(billingMenu);
                ((MainActivity) getActivity()).selectMenuItem(2);
                // Cancels any running badge request before clearing the flag, because a late true
                // result would call setBillingBadgeVisible(true) again.
                cancelBillingBadgeRequest();
                setBillingBadgeVisible(false);
                break;

            case R.id.ll_oe_pause:
                TrackingFacadeKt.sendEvent("OperatingPause", "Load", "", 0L);
                highlightMenu(oePauseMenu);
                ((MainActivity) getActivity()).selectMenuItem(3);
                break;

            case R.id.tv_menu_restaurants_management:
                highlightMenu(restaurantsMenu);
                ((MainActivity) getActivity()).selectMenuItem(4);
                break;

            case R.id.tv_menu_faq:
                highlightMenu(faqMenu);
                ((MainActivity) getActivity()).selectMenuItem(8);
                break;

            case R.id.tv_menu_qna:
                highlightMenu(qnaMenu);
                ((MainActivity) getActivity()).selectMenuItem(9);
                break;

            case R.id.tv_menu_settings:
                highlightMenu(settingsMenu);
                ((MainActivity) getActivity()).selectMenuItem(11);
                break;

            case R.id.tv_menu_talk:
                // Closes the drawer only when the host is MainActivity; the talk channel opens
                // either way.
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).toggleDrawer();
                }
                openTalkChannel();
                break;

            case R.id.tv_menu_service_cancellation:
                // Taps within 1000 ms of the last accepted one are ignored; after an accepted tap
                // at t=5000, a tap at 5800 is dropped and one at 6100 goes through.
                if ((System.currentTimeMillis() - lastCancelClickTime) < 1000) {
                    return;
                }

                lastCancelClickTime = System.currentTimeMillis();

                TrackingFacadeKt.sendScreen("O1/Setting/Deregistration");

                // Only the OK action calls unregisterAccount; cancel does nothing and the dialog
                // can be cancelled.
                DialogHelper.showConfirmDialog(
                        getActivity(),
                        getString(R.string.unregister_title),
                        getString(R.string.msg_question_unregister),
                        getString(R.string.ok),
                        () -> unregisterAccount(),
                        getString(R.string.cancel),
                        () -> { },
                        true
                );

                break;

            case R.id.tv_menu_shopping:
                // Both the mall request and the drawer toggle depend on a MainActivity host;
                // without one the tap does nothing.
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    openMall();

                    ((MainActivity) getActivity()).toggleDrawer();
                    TrackingFacadeKt.sendScreen("O1/Management/RM");
                }
                break;

            case R.id.tv_take_picture_helper: // 사진 촬영 도우미
                // Highlights its row but opens a separate activity instead of calling
                // selectMenuItem.
                highlightMenu(pictureHelperMenu);
                startActivity(new Intent(getActivity(), PhotoHelperHomeActivity.class));
                break;

            case R.id.cl_portal_banner:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://bit.ly/32zj9ji"));
                getActivity().startActivity(intent);
                break;
        }
    }

    /**
     * Stores the visibility in preferences as well as applying it, so updateBillingBadge shows the
     * same state after the view is recreated.
     */
    private void setBillingBadgeVisible(boolean display) {
        PreferenceUtil.putBoolean(DordetroOwnerApp.appContext, "pref_key_clear_billing_badge", display);
        billingBadge.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawer_main, container, false);

        orderReceiptMenu = view.findViewById(R.id.ll_menu_order_receipt);
        billingMenu = view.findViewById(R.id.ll_billing);
        oePauseMenu = view.findViewById(R.id.ll_oe_pause);
        restaurantsMenu = view.findViewById(R.id.tv_menu_restaurants_management);
        noticeMenu = view.findViewById(R.id.ll_menu_notice);
        faqMenu = view.findViewById(R.id.tv_menu_faq);
        TextView talkMenu = view.findViewById(R.id.tv_menu_talk);
        qnaMenu = view.findViewById(R.id.tv_menu_qna);
        settingsMenu = view.findViewById(R.id.tv_menu_settings);
        TextView cancellationMenu = view.findViewById(R.id.tv_menu_service_cancellation);

        newOrderBadge = view.findViewById(R.id.iv_new_order);
        newContentBadge = view.findViewById(R.id.iv_new_content);
        billingBadge = view.findViewById(R.id.iv_billingBadge);
        oePauseBadge = view.findViewById(R.id.iv_oe_pause);

        portalBanner = view.findViewById(R.id.cl_portal_banner);

        portalBanner.setOnClickListener(this);
        orderReceiptMenu.setOnClickListener(this);
        billingMenu.setOnClickListener(this);
        oePauseMenu.setOnClickListener(this);
        restaurantsMenu.setOnClickListener(this);
        noticeMenu.setOnClickListener(this);
        faqMenu.setOnClickListener(this);
        talkMenu.setOnClickListener(this);
        qnaMenu.setOnClickListener(this);
        settingsMenu.setOnClickListener(this);
        cancellationMenu.setOnClickListener(this);

        TextView shoppingMenu = view.findViewById(R.id.tv_menu_shopping);
        shoppingMenu.setOnClickListener(this);

        pictureHelperMenu = view.findViewById(R.id.tv_take_picture_helper);
        pictureHelperMenu.setOnClickListener(this);

        // The mall row is listed and shown only when GlobalData exists and reports the mall as
        // shown; otherwise it is hidden and left out of menuViews.
        if ((GlobalData.getInstance() != null) && (GlobalData.getInstance().getShowMall())) {
            menuViews = Arrays.asList(orderReceiptMenu, billingMenu, oePauseMenu, restaurantsMenu, noticeMenu, faqMenu, qnaMenu, settingsMenu, shoppingMenu, talkMenu, pictureHelperMenu);
        } else {
            shoppingMenu.setVisibility(View.GONE);
            menuViews = Arrays.asList(orderReceiptMenu, billingMenu, oePauseMenu, restaurantsMenu, noticeMenu, faqMenu, qnaMenu, settingsMenu, talkMenu, pictureHelperMenu);
        }

        // Passing needsMenuRefresh lets a recreated view restore an index set earlier through
        // selectMenu.
        refreshMenu(needsMenuRefresh);
        // Local badge state is shown first, and fetchBadges then updates the billing and pause
        // badges when the server replies.
        updateBadges();
        fetchBadges();

        return view;
    }

    /**
     * With needRefresh false, a null or "OrderListMainFragment" currentScreen highlights index 1,
     * "NoticeFragment" highlights 7, and any other screen leaves the highlight as it is; with
     * true, selectedMenuIndex is highlighted.
     */
    public void refreshMenu(boolean needRefresh) {
        if (!needRefresh) {
            if ((currentScreen == null) || "OrderListMainFragment".equals(currentScreen)) {
                highlightMenuIndex(1, buildMenuList());
            } else if ("NoticeFragment".equals(currentScreen)) {
                highlightMenuIndex(7, buildMenuList());
            }
        } else {
            highlightMenuIndex(selectedMenuIndex, buildMenuList());
        }
    }

    /**
     * Builds a new list of view and index pairs on each call. Indexes 5 and 6 have no entry, and
     * the talk and shopping rows are not listed, so they are never highlighted by index.
     */
    public List<AppMenuData> buildMenuList() {
        List<AppMenuData> menuList = new ArrayList<>();

        menuList.add(new AppMenuData(orderReceiptMenu, 1));
        menuList.add(new AppMenuData(billingMenu, 2));
        menuList.add(new AppMenuData(oePauseMenu, 3));

        menuList.add(new AppMenuData(restaurantsMenu, 4));
        menuList.add(new AppMenuData(noticeMenu, 7));
        menuList.add(new AppMenuData(faqMenu, 8));
        menuList.add(new AppMenuData(qnaMenu, 9));
        menuList.add(new AppMenuData(pictureHelperMenu, 10));
        menuList.add(new AppMenuData(settingsMenu, 11));
        return menuList;
    }

    public void selectMenu(int idx) {
        // Accepts only a changed index in 0..11. From 1, selectMenu(4) stores 4, sets the refresh
        // flag and highlights the restaurants row; calling selectMenu(4) again does nothing, and
        // 12 is ignored. 0, 5 and 6 are accepted but match no entry, so every listed row is
        // deselected.
        if ((selectedMenuIndex != idx) && (idx >= 0) && (idx <= 11)) {
            selectedMenuIndex = idx;
            needsMenuRefresh = true;

            highlightMenuIndex(selectedMenuIndex, buildMenuList());
        }
    }

    /**
     * Compares by identity; a view that is not in menuViews deselects every row in the list.
     */
    private void highlightMenu(View newlySelectedView) {
        for (View viewToCheck : menuViews) {
            if (newlySelectedView == viewToCheck) {
                viewToCheck.setSelected(true);
            } else {
                viewToCheck.setSelected(false);
            }
        }
    }

    private void highlightMenuIndex(int idx, List<AppMenuData> menuList) {
        for (AppMenuData data : menuList) {
            // Stops at the first unbound view and leaves later entries unchanged; before
            // onCreateView all views are null, so nothing changes.
            if (data.getView() == null) {
                return;
            }

            if (idx == data.getMenuIdx()) {
                data.getView().setSelected(true);
            } else {
                data.getView().setSelected(false);
            }
        }
    }

    private void openMall() {
        // An empty stored secret key means no request is made and the tap only closes the drawer.
        String secretKey = PreferenceUtil.getString(getActivity(), "pref_key_secretkey", "");
        if (!TextUtils.isEmpty(secretKey)) {
            // The request runs on the IO scheduler and delivers on the main thread; the consumer
            // below is handed to ApiClient.handleErrors for the error path.
            Flowable<MallAccessLinkInfo> request = MiscRepository.INSTANCE.fetchMallAccessLink(secretKey)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .doOnError(ApiClient.Companion.handleErrors(new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            dismissProgress();
                            String errorMessage = getString(R.string.msg_failed_to_receive_from_server);

                            if (e instanceof HttpException) {
                                HttpException httpException = (HttpException) e;
                                Response response = httpException.response();

                                // For an HTTP error, a toast is shown only when the response is
                                // unsuccessful; the server's error message replaces the default
                                // when the body parses into a CommonError with a non-empty
                                // message.
                                if (!response.isSuccessful()) {
                                    try {
                                        final String body = response.errorBody() != null ? response.errorBody().string() : null;
                                        if (body != null) {
                                            Gson gson = new Gson();
                                            CommonError error = gson.fromJson(body, CommonError.class);
                                            if ((error != null) && (error.getErrorMessage() != null) && !error.getErrorMessage().isEmpty()) {
                                                errorMessage = error.getErrorMessage();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        Logger.log(ex.getMessage());
                                    }

                                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // For non-HTTP errors, the message depends on whether NetworkUtil
                                // reports a connection, and the application instance is used as
                                // the toast context.
                                Toast.makeText(DordetroOwnerApp.instance,
                                        NetworkUtil.isConnected(DordetroOwnerApp.appContext) ? getString(R.string.msg_failed_to_receive_from_server) : getString(R.string.msg_cannot_connect_server_check_netstate), Toast.LENGTH_LONG).show();
                            }
                        }
                    }));

            io.reactivex.subscribers.DisposableSubscriber<MallAccessLinkInfo> observer = new io.reactivex.subscribers.DisposableSubscriber<MallAccessLinkInfo>() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(MallAccessLinkInfo result) {
                    if (result != null) {
                        // The link options are stored only when the list is non-empty, so a reply
                        // without options keeps the previous list in GlobalData.
                        if ((result.getOptions() != null) && !result.getOptions().isEmpty()) {
                            GlobalData.getInstance().setRestaurantLinkList(result.getOptions());
                        }

                        // "ok" opens the returned URL in a viewer if the fragment is still added,
                        // "several_options" shows the link list dialog, and any other result is
                        // ignored.
                        if ("ok".equalsIgnoreCase(result.getResult())) {
                            if (isAdded()) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getUrl()));
                                startActivity(intent);
                            }
                        } else if ("several_options".equalsIgnoreCase(result.getResult())) { //Several options
                            DialogFragment dialog = CompanyLinkListFragment.newInstance();
                            try {
                                // The dialog is shown only while the activity is not finishing,
                                // and any exception from showing it is printed and swallowed.
                                if (!getActivity().isFinishing()) {
                                    dialog.show(getActivity().getSupportFragmentManager(), "linklist_dialog");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            request.subscribeWith(observer);
            // Adding the subscriber to disposables lets onDestroyView cancel a reply that has not
            // arrived yet.
            disposables.add(observer);
        }
    }

    private void openTalkChannel() {
        String url;
        try {
            // The channel id is URL-encoded, so "@owner_channel" becomes "%40owner_channel" in the
            // query.
            url = "https://talk.owner-app.example/front/v1/jsp/thirdparty/forwardKakao.jsp?plusId=" + URLEncoder.encode("@owner_channel", "utf-8");
        } catch (UnsupportedEncodingException e) {
            url = "https://talk.owner-app.example/front/v1/jsp/thirdparty/forwardKakao.jsp?plusId=" + "@owner_channel";
            Logger.log(e.getMessage());
        }

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void updateBillingBadge() {
        // Defaults to false, so the badge stays hidden until a server reply has set the stored
        // flag to true.
        boolean display = PreferenceUtil.getBoolean(DordetroOwnerApp.appContext, "pref_key_clear_billing_badge", false);
        billingBadge.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public void fetchBadges() {
        // Each badge request starts only when none of its kind is running, so repeated calls do
        // not stack requests.
        if (billingBadgeRequest == null) {
            billingBadgeRequest = MiscRepository.INSTANCE.fetchBillingNewBadge()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .doFinally(new io.reactivex.functions.Action() {
                        @Override
                        public void run() {
                            billingBadgeRequest = null;
                        }
                    })
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<BillingNewBadgeResult>() {
                            @Override
                            public void accept(BillingNewBadgeResult billingNewBadgeResult) {
                                // A true result shows the badge and stores the flag; a false
                                // result leaves both as they are, so only the billing menu tap
                                // clears it.
                                if (billingNewBadgeResult.getResult()) {
                                    setBillingBadgeVisible(true);
                                }
                            }
                        },
                        new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {

                            }
                        });
            disposables.add(billingBadgeRequest);
        }

        if (oePauseRequest == null) {
            oePauseRequest = MiscRepository.INSTANCE.fetchPauseExist()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .doFinally(new io.reactivex.functions.Action() {
                        @Override
                        public void run() {
                            oePauseRequest = null;
                        }
                    })
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<OePauseExistResult>() {
                            @Override
                            public void accept(OePauseExistResult oePauseExistResult) {
                                // The pause badge follows each reply directly and is not stored,
                                // so it shows nothing until the first reply arrives.
                                oePauseBadge.setVisibility(oePauseExistResult.getPaused() ? View.VISIBLE : View.GONE);
                            }
                        },
                        new io.reactivex.functions.Consumer<Throwable>() {
                            // Errors are ignored and leave the badge unchanged; doFinally still
                            // resets the field, so a later fetchBadges call can try again.
                            @Override
                            public void accept(Throwable throwable) {

                            }
                        });
            disposables.add(oePauseRequest);
        }
    }

    private void unregisterAccount() {
        // Returns early because the dialog callback can run after the fragment has lost its host.
        if (isDetachedOrFinishing() || (getContext() == null)) {
            return;
        }

        String secretKey = PreferenceUtil.getString(getContext(), "pref_key_secretkey", "");
        // With no stored secret key, nothing is sent and no progress is shown.
        if (!secretKey.isEmpty()) {
            showDefaultProgress();
            disposables.add(AccountRepository.INSTANCE.unregisterDevice(secretKey)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .doOnError(ApiClient.Companion.handleErrors(new io.reactivex.functions.Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable e) {
                                    dismissProgress();
                                    String errorMessage = getString(R.string.unregister_fail);

                                    // The message falls back to the unregister_fail text unless an
                                    // unsuccessful HTTP response carries a non-empty CommonError
                                    // message.
                                    if (e instanceof HttpException) {
                                        HttpException httpException = (HttpException) e;
                                        Response response = httpException.response();
                                        if (!response.isSuccessful()) {
                                            try {
                                                final String body = response.errorBody() != null ? response.errorBody().string() : null;
                                                if (body != null) {
                                                    Gson gson = new Gson();
                                                    CommonError error = gson.fromJson(body, CommonError.class);
                                                    if ((error != null) && (error.getErrorMessage() != null) && !error.getErrorMessage().isEmpty()) {
                                                        errorMessage = error.getErrorMessage();
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                Logger.log(ex.getMessage());
                                            }
                                        }
                                    }

                                    DialogHelper.showDialog(
                                            getActivity(),
                                            getString(R.string.unregister_title),
                                            errorMessage,
                                            () -> {
                                            },
                                            false,
                                            null
                                    );
                                }
                            }))
                            .subscribe(new io.reactivex.functions.Consumer<UnregisterResult>() {
                                    @Override
                                    public void accept(UnregisterResult result) throws Exception {
                                        dismissProgress();
                                        // Progress is dismissed for any result, but only "ok"
                                        // clears the stored account and shows the success dialog.
                                        if ("ok".equalsIgnoreCase(result.getResult())) {
                                            // Clearing the stored secret key makes later openMall
                                            // and unregisterAccount calls do nothing until a new
                                            // key is saved.
                                            PreferenceUtil.putString(getActivity(), "pref_key_app_id", "");
                                            PreferenceUtil.putString(getActivity(), "pref_key_secretkey", "");
                                            PreferenceUtil.putString(getActivity(), "pref_key_my_phone", "");

                                            DialogHelper.showDialog(
                                                    getActivity(),
                                                    getString(R.string.unregister_title),
                                                    getString(R.string.unregister_success),
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Activity activity = getActivity();
                                                            // Checked again because the dialog action runs
                                                            // later, when the activity may already be finishing;
                                                            // the register service is started only for a
                                                            // MainActivity host.
                                                            if ((activity != null) && !activity.isFinishing()) {
                                                                if (activity instanceof MainActivity) {
                                                                    ((MainActivity) activity).startRegisterService();
                                                                }

                                                                activity.finish();
                                                            }
                                                        }
                                                    },
                                                    false,
                                                    null
                                            );
                                        }
                                    }
                                },
                                new io.reactivex.functions.Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // Only dismisses progress; the error dialog has already
                                        // been shown by the doOnError consumer.
                                        dismissProgress();
                                    }
                                }));
        }
    }
}
