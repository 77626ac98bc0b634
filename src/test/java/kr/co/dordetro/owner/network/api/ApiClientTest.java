/*
 * Drives the app's repositories through ApiClient against a StandInServer started by TestServer,
 * and checks each answer against the server's own state. The register helper asks for a
 * verification code, reads back the code the server recorded and registers with it, so later calls
 * carry the session that registration set up. The first test walks account, misc, takeout and
 * order-list calls, then push tokens and unregistering. The second checks how HTTP errors and a
 * lost connection reach subscribers. The third rebuilds the client to check that the session
 * cookie is reloaded and that a deletion cookie from another host name is taken.
 */
package kr.co.dordetro.owner.network.api;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Flowable;
import kr.co.dordetro.owner.DordetroOwnerApp;
import kr.co.dordetro.owner.TestServer;
import kr.co.dordetro.owner.packet.CommonError;
import kr.co.dordetro.owner.packet.MallAccessLinkInfo;
import kr.co.dordetro.owner.packet.OrderListInfoByType;
import kr.co.dordetro.owner.packet.OrderListType;
import kr.co.dordetro.owner.packet.RegisterInfo;
import kr.co.dordetro.owner.packet.data.OrderListInfoData;
import kr.co.dordetro.owner.packet.data.TakeoutRestaurantCheck;
import kr.co.dordetro.owner.service.account.AccountRepository;
import kr.co.dordetro.owner.service.misc.MiscRepository;
import kr.co.dordetro.owner.service.takeout.TakeoutRepository;
import kr.co.dordetro.owner.stub.server.Device;
import kr.co.dordetro.owner.stub.server.StandInServer;
import kr.co.dordetro.owner.ui.order.mapping.ApiOrderListSource;
import kr.co.dordetro.owner.util.AppExitHelper;
import kr.co.dordetro.owner.util.PreferenceUtil;
import retrofit2.HttpException;

import static org.junit.Assert.*;

/**
 * Runs under Robolectric so the application object, its preferences and the main looper exist
 * without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * The account key for verification, registration and the server's device lookup in every test
     * here.
     */
    private static final String PHONE = "01012345678";

    /**
     * The verification request comes first, and the code handed to registerDevice is read from the
     * server's record rather than typed in; blockingFirst makes each step finish before the next
     * starts.
     */
    private static RegisterInfo register(StandInServer server) {
        AccountRepository.INSTANCE.fetchVerification(PHONE).blockingFirst();
        return AccountRepository.INSTANCE.registerDevice(PHONE, server.lastVerificationCode(PHONE), "", false).blockingFirst();
    }

    /**
     * A null cursor asks for the first page and an order number asks for the page after that
     * order; only the third element of the result, the OrderListInfoByType, is kept.
     */
    private static OrderListInfoByType orders(OrderListType type, String cursor) {
        return ApiOrderListSource.INSTANCE.fetchOrderList(type, cursor).blockingFirst().getThird();
    }

    @Test
    public void everyRepositoryCallAnswersFromServerState() {
        StandInServer server = TestServer.start();
        // fetchServiceInfo is called before any registration and still answers, so it works
        // without a session; the seed holds two events.
        assertEquals(2, AccountRepository.INSTANCE.fetchServiceInfo().blockingFirst().getEventList().size());

        RegisterInfo reg = register(server);
        // The server's own record of the device, which the client's answers are compared with.
        Device device = server.getState().device(PHONE);
        assertEquals(device.getSecretKey(), reg.getSecretKey());
        assertEquals(device.getAppId(), reg.getAppId());
        // The device id the client sent during registration is the app-wide uniqueID.
        assertEquals(DordetroOwnerApp.uniqueID, device.getDeviceId());
        assertEquals(2, reg.getRestaurants().size());
        assertTrue(reg.getShowMall());
        // Logging in with the secret key from registration returns the same app id.
        assertEquals(reg.getAppId(), AccountRepository.INSTANCE.loginDevice(PHONE, "", reg.getSecretKey()).blockingFirst().getAppId());

        MallAccessLinkInfo mall = MiscRepository.INSTANCE.fetchMallAccessLink(reg.getSecretKey()).blockingFirst();
        // An owner with two malls gets several_options with one option per mall.
        assertEquals("several_options", mall.getResult());
        assertEquals(2, mall.getOptions().size());
        // Restaurant 1002 starts paused in the server state, so the first answer is true; clearing
        // the flag flips the next answer, which shows each call reads the state afresh.
        assertTrue(MiscRepository.INSTANCE.fetchPauseExist().blockingFirst().getPaused());
        server.getState().setRestaurantFlag("1002", "paused", false);
        assertFalse(MiscRepository.INSTANCE.fetchPauseExist().blockingFirst().getPaused());
        assertEquals(2, MiscRepository.INSTANCE.fetchRestaurantList().blockingFirst().getRestaurants().size());
        assertTrue(MiscRepository.INSTANCE.fetchBillingNewBadge().blockingFirst().getResult());
        assertEquals("ok", MiscRepository.INSTANCE.sendContact("Dordetro Pizza", PHONE, "hello").blockingFirst().getResult());
        // The contact content is stored on the server and read back from its first contact.
        assertEquals("hello", server.getState().contacts().get(0).getContent());
        // This repository call is read with blockingGet rather than blockingFirst.
        TakeoutRestaurantCheck takeout = TakeoutRepository.INSTANCE.checkTakeoutRestaurant("1001").blockingGet();
        assertEquals(1001, takeout.getRestaurantId());
        assertEquals(Boolean.TRUE, takeout.isTakeoutRestaurant());

        // The waiting list holds three orders and also reports eight processing orders in all.
        OrderListInfoByType waiting = orders(OrderListType.WAITING, null);
        assertEquals(3, waiting.getOrderListData().size());
        assertEquals(8, waiting.getProcessingTotalCount());
        OrderListInfoByType page1 = orders(OrderListType.PROCESSING, null);
        assertTrue(page1.getHasNext());
        List<OrderListInfoData> first = page1.getOrderListData();
        // The second page starts after the seventh row of the first; of eight processing orders
        // one is left, and that page reports no next page.
        OrderListInfoByType page2 = orders(OrderListType.PROCESSING, first.get(6).getOrderNumber());
        assertEquals(1, page2.getOrderListData().size());
        assertFalse(page2.getHasNext());

        // Registering the token adds it to this device's record on the server.
        AppExitHelper.registerPushToken(DordetroOwnerApp.instance, "push-1");
        assertTrue(device.getPushTokens().contains("push-1"));
        // Unregistering removes it from the server and leaves the saved token preference stored as
        // an empty string; the "?" default would show only if the key were gone.
        AppExitHelper.unregisterPushToken();
        assertTrue(device.getPushTokens().isEmpty());
        assertEquals("", PreferenceUtil.getString(DordetroOwnerApp.instance, "pref_key_saved_gcm_reg_id", "?"));

        // Unregistering with the secret key removes the only device from the server state.
        assertEquals("ok", AccountRepository.INSTANCE.unregisterDevice(reg.getSecretKey()).blockingFirst().getResult());
        assertTrue(server.getState().devices().isEmpty());
        server.stop();
    }

    @Test
    public void errorsReachCallersAsTheCodeExpects() {
        StandInServer server = TestServer.start();
        // a non-2xx reply carries a CommonError body
        HttpException wrongCode = (HttpException) error(AccountRepository.INSTANCE.registerDevice(PHONE, "000000", "", false));
        // The error body is read from the HttpException's retained response and parsed with Gson
        // into CommonError; registering with a code the server never issued gives 400 with result
        // invalid_code.
        CommonError body = new Gson().fromJson(errorBody(wrongCode), CommonError.class);
        assertEquals(400, wrongCode.code());
        assertEquals("invalid_code", body.getResult());
        // the order list without a session is a 403
        Throwable noSession = error(ApiOrderListSource.INSTANCE.fetchOrderList(OrderListType.WAITING, null).toFlowable(io.reactivex.BackpressureStrategy.BUFFER));
        // Nothing was registered in this test, so the request carries no session and the server
        // answers 403; the cast fails the test if the error is of another kind.
        assertEquals(403, ((HttpException) noSession).code());
        // the one error helper calls back and still lets the error reach the subscriber
        AtomicReference<Throwable> seen = new AtomicReference<>();
        // The secret key nobody is unknown to the server, so it answers 404.
        Throwable reached = error(AccountRepository.INSTANCE.unregisterDevice("nobody").doOnError(ApiClient.Companion.handleErrors(seen::set)));
        // assertSame shows the callback and the subscriber get one and the same Throwable object.
        assertSame(reached, seen.get());
        assertEquals(404, ((HttpException) reached).code());
        // no connection
        server.stop();
        // With the server stopped there is no HTTP response at all, so the error is an IOException
        // rather than an HttpException.
        assertTrue(error(AccountRepository.INSTANCE.fetchServiceInfo()) instanceof IOException);
    }

    @Test
    public void sessionCookieSurvivesRestartAndDeletionOnNewHost() {
        StandInServer server = TestServer.start();
        // Registration leaves a session cookie in the client's cookie store.
        RegisterInfo reg = register(server);
        // a new process: a new client whose cookie store is read back from the preferences
        DordetroOwnerApp.instance.apiClient = ApiClient.Companion.create();
        // Getting the registered owner's two restaurants from the rebuilt client shows the session
        // came back with it.
        assertEquals(2, MiscRepository.INSTANCE.fetchRestaurantList().blockingFirst().getRestaurants().size());
        // the same server under a host name that has no cookies: its session deletion (Max-Age=0) is taken
        ApiClient.baseUrl = server.getBaseUrl().replace("127.0.0.1", "localhost");
        DordetroOwnerApp.instance.apiClient = ApiClient.Companion.create();
        // Unregistering still succeeds through the client built for the new host name.
        assertEquals("ok", AccountRepository.INSTANCE.unregisterDevice(reg.getSecretKey()).blockingFirst().getResult());
        server.stop();
    }

    /**
     * Drops every item and blocks until the call ends; ignoreElements().blockingGet() returns the
     * error, or null when the call completes, so an unexpected success makes the caller's cast or
     * instanceof check fail.
     */
    private static Throwable error(Flowable<?> call) {
        return call.ignoreElements().blockingGet();
    }

    /**
     * An OkHttp body can be read only once; an IOException while reading is turned into an
     * AssertionError so the helper throws no checked exception.
     */
    private static String errorBody(HttpException e) {
        try {
            return e.response().errorBody().string();
        } catch (IOException ex) {
            throw new AssertionError(ex);
        }
    }
}
