/*
 * Drives RegisterServiceActivity under Robolectric against a local server from TestServer.start(),
 * covering phone entry, SMS code retrieval, server error dialogs, forced re-registration and back
 * navigation. The static helpers open the activity, read the fragment in content_frame, type and
 * press the register button, wait for a screen, answer a dialog and broadcast a retrieved SMS.
 * Each test chains them in the order a user would act. Singletons such as GlobalData,
 * AccountRepository and the preferences hold state between steps, so a test sets what it relies
 * on, such as the permission-dialog-shown preference, before opening the activity.
 */
package kr.co.dordetro.owner.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import kr.co.dordetro.owner.DordetroOwnerApp;
import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.TestServer;
import kr.co.dordetro.owner.data.GlobalData;
import kr.co.dordetro.owner.service.account.AccountRepository;
import kr.co.dordetro.owner.stub.server.StandInServer;
import kr.co.dordetro.owner.ui.order.PermissionDialog;
import kr.co.dordetro.owner.ui.verification.MobileAuthFragment;
import kr.co.dordetro.owner.ui.verification.VerificationFragment;
import kr.co.dordetro.owner.util.PreferenceUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterServiceActivityTest {

    /**
     * setup() runs create, start and resume, so the fragments and views exist when the activity is
     * returned.
     */
    private static RegisterServiceActivity open(Intent intent) {
        return Robolectric.buildActivity(RegisterServiceActivity.class, intent).setup().get();
    }

    /**
     * The tests treat MobileAuthFragment here as the phone screen and VerificationFragment as the
     * code screen.
     */
    private static Fragment shown(RegisterServiceActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Types [text] into the field [field] and presses the screen's button. */
    private static void submit(RegisterServiceActivity a, int field, String text) {
        // A null text keeps what the field already holds, so a test can submit a value the
        // activity filled in itself from the device number or the retrieved SMS.
        if (text != null) ((EditText) a.findViewById(field)).setText(text);
        a.findViewById(R.id.registerServiceBtn).performClick();
    }

    private static void await(RegisterServiceActivity a, Class<? extends Fragment> screen) throws InterruptedException {
        // The screen switch happens only after the server replies, so this pumps until the
        // fragment type appears; on failure the assert names the expected screen's simple class
        // name.
        assertTrue(screen.getSimpleName(), TestServer.pumpUntil(() -> screen.isInstance(shown(a))));
    }

    /** Waits for a dialog showing [message] and presses [button] (0: none, it is dismissed). */
    private static void answer(String message, int button) throws InterruptedException {
        // Matching the exact message text and the showing state keeps an older dialog that is
        // still the latest from satisfying the wait.
        assertTrue(message, TestServer.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // DialogInterface button constants are negative (BUTTON_POSITIVE is -1), so 0 never names
        // a button and can stand for a plain dismiss.
        if (button == 0) dialog.dismiss(); else dialog.getButton(button).performClick();
        // Idling runs the click listener and anything it posts before the caller checks the
        // result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void sms(String message) {
        Bundle extras = new Bundle();
        // Status code 0 is CommonStatusCodes.SUCCESS, and these extras keys are the ones the
        // receiver reads the status and message text from.
        extras.putParcelable("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(0));
        extras.putString("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", message);
        // Play services sends it with the retriever's permission, which the receiver requires
        DordetroOwnerApp.appContext.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras), SmsRetriever.SEND_PERMISSION);
        // Idling delivers the broadcast, so the receiver has filled the code field when this
        // returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void freshInstallRegistersPhoneWithSmsCodeThenSecondStartLogsIn() throws Exception {
        StandInServer server = TestServer.start();
        // Clearing the app id and restaurant list removes any earlier login, so IntroActivity
        // starts RegisterServiceActivity, as nextStarted(intro) then shows.
        GlobalData.getInstance().setAppId(null);
        GlobalData.getInstance().setRestaurantList(new java.util.ArrayList<>());
        // After the permission is granted, the field shows this as "01012345678": the "+82" prefix
        // becomes a leading 0.
        shadowOf(DordetroOwnerApp.appContext.getSystemService(TelephonyManager.class)).setLine1Number("+821012345678");
        Intent launcher = DordetroOwnerApp.appContext.getPackageManager().getLaunchIntentForPackage(DordetroOwnerApp.appContext.getPackageName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
        RegisterServiceActivity reg = open(TestServer.nextStarted(intro));

        // first open: the permission dialog; once answered, the device's number fills the field
        PermissionDialog permission = (PermissionDialog) reg.getSupportFragmentManager().findFragmentByTag("request_permission_dialog");
        // Robolectric shows no system permission prompt, so the test grants the requested
        // permissions and calls onRequestPermissionsResult itself. The zero-filled result array
        // equals PERMISSION_GRANTED (0) for each permission.
        permission.getView().findViewById(R.id.tv_ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(reg).getLastRequestedPermission();
        shadowOf(reg.getApplication()).grantPermissions(request.requestedPermissions);
        reg.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // The pause gives the number lookup and the dialog's removal time to finish before the
        // asserts.
        TestServer.pump(100);
        assertFalse(permission.isAdded());
        assertEquals("01012345678", ((EditText) reg.findViewById(R.id.inputTelEdit)).getText().toString());
        // This drops the activity starts recorded so far, so the nextStarted call below sees only
        // the start that follows verification.
        shadowOf(reg).clearNextStartedActivities();

        submit(reg, R.id.inputTelEdit, null);
        await(reg, VerificationFragment.class);
        // The server keeps the last code it issued for each phone, so the SMS can carry the real
        // code.
        String code = server.lastVerificationCode("01012345678");
        sms("<#> Your code is [" + code + "] abc");
        // The receiver pulls the code out of the message text and puts it in the code field.
        assertEquals(code, ((EditText) reg.findViewById(R.id.inputCertificationEdit)).getText().toString());
        submit(reg, R.id.inputCertificationEdit, null);
        Intent next = TestServer.nextStarted(reg);
        assertEquals(CheckRegisteredRestaurantsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("IS_OPEN_FORCED"));
        // A successful registration stores the server's secret key and the phone in preferences
        // and the server's app id in GlobalData. It also loads this number's two restaurants into
        // GlobalData's list.
        assertEquals(server.getState().device("01012345678").getSecretKey(), PreferenceUtil.getString(reg, "pref_key_secretkey", ""));
        assertEquals(server.getState().device("01012345678").getAppId(), GlobalData.getInstance().getAppId());
        assertEquals("01012345678", PreferenceUtil.getString(reg, "pref_key_my_phone", ""));
        assertEquals(2, GlobalData.getInstance().getRestaurantList().size());

        // it sees its restaurants and goes on to the main screen
        CheckRegisteredRestaurantsActivity check = Robolectric.buildActivity(CheckRegisteredRestaurantsActivity.class, next).setup().get();
        assertEquals(2, ((android.widget.ListView) check.findViewById(R.id.listview)).getAdapter().getCount());
        check.findViewById(R.id.startBtn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());

        // the next start (a new process: the Application starts again) logs straight in; no permission dialog again
        DordetroOwnerApp.instance.onCreate();
        intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
        assertEquals(MainActivity.class.getName(), TestServer.nextStarted(intro).getComponent().getClassName());
        assertNull(open(new Intent()).getSupportFragmentManager().findFragmentByTag("request_permission_dialog"));
        server.stop();
    }

    @Test
    public void verificationErrorDialogsPerResult() throws Exception {
        StandInServer server = TestServer.start();
        // Marking the permission dialog as shown keeps it away, so the first screen is the phone
        // screen.
        PreferenceUtil.setBoolean(DordetroOwnerApp.appContext, "pref_key_was_permission_dialog_shown", true);
        RegisterServiceActivity reg = open(new Intent().putExtra("IS_OPEN_FORCED", true));
        assertTrue(shown(reg) instanceof MobileAuthFragment);

        submit(reg, R.id.inputTelEdit, "12345");
        answer(reg.getString(R.string.send_veri_error_fail_send_sms), 0);

        submit(reg, R.id.inputTelEdit, "01055550000");
        // The positive button on this dialog clears the phone field.
        answer(reg.getString(R.string.send_veri_error_unregister_at_cs), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", ((EditText) reg.findViewById(R.id.inputTelEdit)).getText().toString());

        submit(reg, R.id.inputTelEdit, "01077770000");
        answer(String.format(reg.getString(R.string.send_veri_error_fail_no_register), "0000-0000"), DialogInterface.BUTTON_NEGATIVE);
        // The negative button dials the number that was formatted into the message, as a "tel:"
        // intent.
        assertEquals("tel:0000-0000", shadowOf(reg).getNextStartedActivity().getDataString());

        // Three earlier requests make the UI's request the fourth for this number, which the
        // server answers with the over-three-times error; its positive button finishes the
        // activity.
        for (int i = 0; i < 3; i++) AccountRepository.INSTANCE.fetchVerification("01098765432").blockingFirst();
        submit(reg, R.id.inputTelEdit, "01098765432");
        answer(reg.getString(R.string.send_veri_error_over_3times), DialogInterface.BUTTON_POSITIVE);
        assertTrue(reg.isFinishing());
        server.stop();
    }

    @Test
    public void codeEntryBackWrongCodeAndForcedRegister() throws Exception {
        StandInServer server = TestServer.start();
        // the number is registered on another device
        AccountRepository.INSTANCE.fetchVerification("01098765432").blockingFirst();
        HashMap<String, String> other = new HashMap<>();
        other.put("phone_number", "01098765432");
        other.put("device_id", "other-device");
        other.put("veri_code", server.lastVerificationCode("01098765432"));
        DordetroOwnerApp.instance.apiClient.register(other).blockingFirst();

        PreferenceUtil.setBoolean(DordetroOwnerApp.appContext, "pref_key_was_permission_dialog_shown", true);
        RegisterServiceActivity reg = open(new Intent().putExtra("IS_OPEN_FORCED", true));
        submit(reg, R.id.inputTelEdit, "01098765432");
        await(reg, VerificationFragment.class);
        sms("code 123456");
        // From "code 123456" the activity keeps "1234" as its verification code.
        assertEquals("1234", reg.getVerificationCode());
        // Back on the code screen returns to the phone screen and clears the stored code, as the
        // asserts check.
        reg.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(reg) instanceof MobileAuthFragment);
        assertNull(reg.getVerificationCode());

        submit(reg, R.id.inputTelEdit, "01098765432");
        await(reg, VerificationFragment.class);
        submit(reg, R.id.inputCertificationEdit, "000000");
        // A wrong code shows only a toast and leaves the code screen up.
        assertTrue(TestServer.pumpUntil(() -> "The verification code is wrong".equals(ShadowToast.getTextOfLatestToast())));
        submit(reg, R.id.inputCertificationEdit, server.lastVerificationCode("01098765432"));
        // The correct code for a number held by another device brings a force-register prompt. Its
        // positive button moves the number to this device's uniqueID and opens the restaurant
        // check.
        answer(reg.getString(R.string.shell_verification_force_register), DialogInterface.BUTTON_POSITIVE);
        assertEquals(CheckRegisteredRestaurantsActivity.class.getName(), TestServer.nextStarted(reg).getComponent().getClassName());
        assertEquals(DordetroOwnerApp.uniqueID, server.getState().device("01098765432").getDeviceId());

        // back on the phone screen leaves with RESULT_CANCELED
        RegisterServiceActivity again = open(new Intent());
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());

        // recreated (e.g. rotated) on the code screen, it stays there, and back still returns to the phone screen
        ActivityController<RegisterServiceActivity> rotated = Robolectric.buildActivity(RegisterServiceActivity.class, new Intent()).setup();
        submit(rotated.get(), R.id.inputTelEdit, MainActivityTest.TWO);
        await(rotated.get(), VerificationFragment.class);
        // recreate() destroys the activity and rebuilds it from saved state, and the fragment
        // manager restores the code screen.
        RegisterServiceActivity restored = rotated.recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(restored) instanceof VerificationFragment);
        restored.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(restored) instanceof MobileAuthFragment);
        server.stop();
    }
}
