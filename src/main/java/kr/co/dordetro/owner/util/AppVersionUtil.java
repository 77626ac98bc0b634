/*
 * Static device and app helpers: blank-string checks, a permission-gated phone number lookup,
 * screen state, the version name, two device identifiers and keyboard hiding. getVersionName
 * supplies the app version that AppExitHelper stores and sends with the push token.
 * setAdvertisingId fills the shared DordetroOwnerApp.advertisingId field that is used as the
 * device id when the token is saved. Several methods return an empty string when a lookup fails.
 */
package kr.co.dordetro.owner.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

import kr.co.dordetro.owner.DordetroOwnerApp;

public class AppVersionUtil {

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean isBlank(String str) {
        // Null, empty and whitespace-only strings all count as blank.
        return str == null || str.trim().length() == 0;
    }

    @SuppressLint("MissingPermission")
    public static String getPhoneNumber(Context context) {
        // From API 30 the READ_PHONE_NUMBERS permission is checked, and READ_PHONE_STATE before
        // that. Without the permission, "" is returned without touching TelephonyManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED :
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {


            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String phoneNumber = telephonyManager.getLine1Number();

            Logger.info("phoneNumber=" + phoneNumber);

            // Turns the "+82" country prefix into a leading 0, so "+821000000000" becomes
            // "01000000000". Other numbers, including null, are returned as read.
            if (phoneNumber != null && isNotBlank(phoneNumber) && phoneNumber.substring(0, 3).equals("+82")) {
                phoneNumber = "0" + phoneNumber.substring(3, phoneNumber.length());

                Logger.info("+82 check phoneNumber=" + phoneNumber);
            }

            return phoneNumber;
        }
        return "";
    }

    @SuppressLint("NewApi")
    @SuppressWarnings({"deprecation"})
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20 (KITKAT_WATCH). Older devices fall back to the
        // deprecated isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        } else {
            return powerManager.isScreenOn();
        }
    }

    public static String getVersionName(Context context) {
        String version = "";
        try {
            // Stays "" when this package's own info cannot be found.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getUniqueId(Context context) {

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // The "" + concatenation turns a null value into the text "null", so the hash inputs
            // are never null.
            String tmDevice = "" + tm.getDeviceId();
            String tmSerial = "" + tm.getSimSerialNumber();

            final String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The most significant 64 bits combine the ANDROID_ID hash (upper half) with the SIM
            // serial hash. The least significant 64 bits combine the device id hash (upper half)
            // with the same serial hash.
            UUID deviceUuid = new UUID(((long) androidId.hashCode() << 32) | tmSerial.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            String deviceId = deviceUuid.toString();
            Logger.info("uniqueID : device_id=" + deviceId);

            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Fetches only while advertisingId is null or empty. On any caught failure advertisingId keeps its old
     * value. getAdvertisingIdInfo blocks and throws if called on the main thread.
     */
    public static void setAdvertisingId() {
        if (DordetroOwnerApp.advertisingId == null || DordetroOwnerApp.advertisingId.isEmpty()) {
            try {
                DordetroOwnerApp.advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(DordetroOwnerApp.appContext).getId();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            Logger.debug("uniqueID : advertise_id=" + DordetroOwnerApp.advertisingId);
        }
    }

    /**
     * Whether a notification may carry a full-screen intent: from API 34 the user can deny it.
     */
    public static boolean canShowFullScreen(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return manager.canUseFullScreenIntent();
        }
        return true;
    }

    /**
     * 가상키패드 감추기
     */
    public static boolean hideKeyboard(View view) {
        // Returns false for a null view or one without a context. Otherwise it returns whether the
        // input method manager reported hiding the keyboard.
        if (view == null || view.getContext() == null)
            return false;

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

}
