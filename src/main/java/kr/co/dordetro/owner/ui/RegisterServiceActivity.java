/*
 * Runs phone-number registration with MobileAuthFragment as the root screen and a
 * VerificationFragment pushed onto the back stack by pushVerificationFragment. An SMS receiver
 * listens from onCreate to onDestroy. It stores each incoming code and forwards it while the
 * verification screen is shown. Back from verification pops to the root and, through onKeyDown,
 * clears the code; back from the root finishes with RESULT_CANCELED. On Android 6.0 and later, a
 * permission dialog is shown at creation while its preference flag is false.
 */
package kr.co.dordetro.owner.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.newrelic.agent.android.NewRelic;

import kotlin.Unit;

import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.receiver.SmsBroadcastReceiver;
import kr.co.dordetro.owner.tracking.TrackingFacadeKt;
import kr.co.dordetro.owner.ui.common.ui.BaseActivity;
import kr.co.dordetro.owner.ui.verification.MobileAuthFragment;
import kr.co.dordetro.owner.ui.verification.VerificationFragment;
import kr.co.dordetro.owner.ui.order.PermissionDialog;
import kr.co.dordetro.owner.ui.verification.contract.VerificationView;
import kr.co.dordetro.owner.util.PreferenceUtil;

public class RegisterServiceActivity extends BaseActivity implements View.OnClickListener, PermissionDialog.PermissionListener, VerificationView {

    /**
     * Null whenever no permission dialog is held. dismissPermissionDialog clears it.
     */
    @Nullable
    private PermissionDialog permissionDialog = null;

    @NonNull
    private SmsBroadcastReceiver smsReceiver = new SmsBroadcastReceiver();

    /**
     * Set from an incoming SMS and cleared when backing out of VerificationFragment by key or
     * button. Returned by getVerificationCode.
     */
    private String verificationCode = null;
    /**
     * Set by setMobileNumber. getMobileNumber returns null before that.
     */
    private String mobileNumber;

    private void dismissPermissionDialog() {
        // Skipped while the activity is finishing, in which case the reference is kept.
        // dismissAllowingStateLoss works even after state is saved.
        if (permissionDialog != null && !isFinishing()) {
            permissionDialog.dismissAllowingStateLoss();
            permissionDialog = null;
        }
    }

    public void setMobileNumber(String number) {
        mobileNumber = number;
    }

    @Override
    public void goBackInFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof MobileAuthFragment) {
            ((MobileAuthFragment) fragment).onPermissionAnswered();
        }
    }

    /**
     * Called at the end of onCreate. A code that arrives before VerificationFragment is shown is
     * stored but not forwarded.
     */
    @Override
    public void startSmsListening() {
        smsReceiver.startListening(this, certificationNumber -> {
            verificationCode = certificationNumber;
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment instanceof VerificationFragment) {
                ((VerificationFragment) fragment).setVerificationCode(certificationNumber);
            }

            return Unit.INSTANCE;
        });
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    @Override
    public void onBackPressed() {
        // Unlike the back-key branch of onKeyDown, this path leaves the progress step and the
        // stored code unchanged.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        if (fragment instanceof VerificationFragment) {
            getSupportFragmentManager().popBackStack();
        } else {
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // The button goes through onKeyDown with a null event; the back branch never reads the
        // event.
        if (R.id.back_button == view.getId()) {
            onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NewRelic.startInteraction("Display RegisterServiceActivity");

        setContentView(R.layout.activity_register_service_act);
        initLayout();

        setProgressStep(2);
        setToolbarTitle(getString(R.string.thisapp_register_service));

        // On API levels below 6.0 the dialog is never shown, and the flag is set to true directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PreferenceUtil.getBoolean(this, "pref_key_was_permission_dialog_shown", false)) {
            dismissPermissionDialog();
            permissionDialog = new PermissionDialog();
            permissionDialog.show(getSupportFragmentManager(), "request_permission_dialog");
        } else {
            PreferenceUtil.putBoolean(this, "pref_key_was_permission_dialog_shown", true);
        }

        // The root screen is not on the back stack, so back from it finishes the activity. A
        // recreated activity keeps the screens that the fragment manager restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new MobileAuthFragment()).commit();
        }
        startSmsListening();
    }

    @Override
    protected void onDestroy() {
        dismissPermissionDialog();
        // The SMS listener must be stopped before the activity is gone.
        stopSmsListening();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

            if (fragment instanceof VerificationFragment) {
                getSupportFragmentManager().popBackStack();

                // Step 2 matches the root screen set in onCreate; pushVerificationFragment
                // switches to step 1.
                setProgressStep(2);
                verificationCode = null;
            } else {
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sends the same screen name on every start, whichever fragment is showing.
        TrackingFacadeKt.sendScreen("O1/Register/MobileAuth");
    }

    /**
     * Ignored while a VerificationFragment is already on the back stack. Each accepted call adds one entry.
     */
    public void pushVerificationFragment(VerificationFragment fragment) {
        // The root is added without a back stack entry, so any entry here means a verification
        // screen is already pushed.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();

        setProgressStep(1);
    }

    @Override
    public void stopSmsListening() {
        smsReceiver.stopListening(this);
    }

    @Override
    public void finishRegistration(boolean needSearch) {

        // The extra is set by MainActivity.startRegisterService. That path opens
        // CheckRegisteredRestaurantsActivity and finishes, and super.finishRegistration still runs
        // afterwards.
        if (getIntent() != null && getIntent().hasExtra("IS_OPEN_FORCED")) {
            Intent intent = new Intent(this, CheckRegisteredRestaurantsActivity.class);
            intent.putExtra("IS_OPEN_FORCED", true);
            startActivity(intent);
            finish();
        }

        super.finishRegistration(needSearch);
    }

    @Override
    public String getVerificationCode() {
        return verificationCode;
    }

}
