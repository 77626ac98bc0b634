/*
 * Static helpers for the owner app, most of which work through the shared DordetroOwnerApp
 * instance and the "DORDETRO_OWNER_SETTING" preferences. Version strings are compared by padding
 * each dot-separated segment to a fixed width and comparing the padded text, and isUpdateAvailable
 * and isKillVersion both rest on that comparison. Push registration asks FcmRegistrar for a token,
 * sends it to the server with a blocking call and then stores the token, app version and device id
 * under preference keys that hasSavedGcmRegId and unregisterPushToken read back. Event "new" flags
 * are set from today's date and a local read store before countNewEvents counts them.
 */
package kr.co.dordetro.owner.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.app.NotificationManager;
import android.os.Build;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import com.google.android.gms.common.GoogleApiAvailability;

import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.DordetroOwnerApp;
import kr.co.dordetro.owner.fcm.FcmRegistrar;
import kr.co.dordetro.owner.packet.data.EventInfo;
import kr.co.dordetro.owner.ui.MainActivity;
import kr.co.dordetro.owner.util.db.EventReadStore;
import kr.co.dordetro.owner.util.ui.DialogHelper;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AppExitHelper {

	/**
	 * Groups thousands with commas, so 1234567 formats as "1,234,567".
	 */
	public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat(
			"###,###,###,###");

	/**
	 * The sign is inverted from compareTo: it returns 1 when version1 sorts before version2, -1
	 * when after and 0 when equal. For example, "1.2.9" and "1.2.10" pad to "   1   2   9" and "
	 * 1   2  10", and at the last segment a space sorts before '1', so the result is 1.
	 */
	private static int compareVersions(String version1, String version2) {
		String v1 = normalizeVersion(version1);
		String v2 = normalizeVersion(version2);
		// Padding makes this text comparison behave numerically per segment only while no segment
		// is longer than 4 characters. When one version has fewer segments and the rest matches,
		// the shorter string sorts first, so "1.2" is older than "1.2.0".
		int compareResult = v1.compareTo(v2);
		int result = 0;
		if (compareResult < 0) {
			result = 1;
		} else if (compareResult > 0) {
			result = -1;
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * The market: URI targets this package's store page. NO_HISTORY keeps that screen out of the
	 * back stack once the user leaves it. If no app handles the URI, the exception message is
	 * shown as a toast.
	 */
	public static void openMarket(Context c) {
		Uri uri = Uri.parse("market://details?id=" + c.getPackageName());
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		try {
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			c.startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(c, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Right-aligns each dot segment in 4 characters, so "1.3.2" becomes "   1   3   2".
	 */
	public static String normalizeVersion(String version) {
		return padSegments(version, ".", 4);
	}

	public static boolean isExcludedModel() {
		return (android.os.Build.MODEL.equals("SHV-E160S")
				|| android.os.Build.MODEL.equals("SHV-E160K")
				|| android.os.Build.MODEL.equals("SHV-E160L"));
	}

    /**
     * LG Android 6.0 체크
     */
    public static boolean isLgAndroid6() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        int apiLevel = android.os.Build.VERSION.SDK_INT;
        // True only on API level 23, because M is 23 and N is 24, and only when the manufacturer
        // is exactly "LGE" and the model contains "LG-".
        if (manufacturer.equals("LGE") && model.contains("LG-") && (apiLevel >= Build.VERSION_CODES.M) && (apiLevel < Build.VERSION_CODES.N)) {
            return true;
        } else {
            return false;
        }
    }

	public static boolean hasSavedGcmRegId() {
		String savedRegId = PreferenceUtil.getString(
				DordetroOwnerApp.instance, "pref_key_saved_gcm_reg_id", "");
		// The key defaults to "", so a token that was never stored and a cleared one both count as
		// absent.
		return savedRegId.length() > 0;
	}

	public static void clearSavedGcmRegId() {
		PreferenceUtil.setString(DordetroOwnerApp.instance,
				"pref_key_saved_gcm_reg_id", "");
	}

	public static void registerFcmToken(Context c) {
		Logger.debug("FCM", "registerFcmToken");

		GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
		int status = gApi.isGooglePlayServicesAvailable(c);
		// A Play services problem is only logged and surfaced as a system notification. The token
		// request below is still attempted.
		if (status != com.google.android.gms.common.ConnectionResult.SUCCESS) {
			Logger.error("@FCM checkGoogleService fail ("+status+")");
			gApi.showErrorNotification(c, status);
		}

		// Each step has its own catch, so a failed receiver check does not prevent the token
		// request.
		try {
			FcmRegistrar.checkReceivers(c);
		} catch (Exception e) {
			Logger.error("@FCM checkManifest e=" + e.toString());
		}

		try {

			FcmRegistrar.requestToken(c);
			Logger.debug("FCM","FCMRegistrar.register(c, SENDER_ID);");

		} catch (Exception e) {
			Logger.error("@FCM " + e.toString());
		}

	}

	public static void unregisterFcmToken(Context c) {
		Logger.debug("FCM", "unregisterFcmToken");

		// An unregistration is requested only while a token is stored. The stored value is not
		// cleared here.
		if (hasSavedGcmRegId()) {
			FcmRegistrar.requestUnregistration(c);
			Logger.debug("FCM","FCMRegistrar.unregister(c);");
		}
	}

	public static String padSegments(String version, String delimiter, int width) {
		// 1.3.2 => "%4s%4s%4s"
		final Pattern PATTERN = Pattern.compile(delimiter, Pattern.LITERAL);
		// Pattern.LITERAL makes "." split literally rather than match any character. Segments
		// longer than width are not truncated.
		String ver[] = PATTERN.split(version);
		StringBuilder sb = new StringBuilder();
		for (String s : ver) {
			// A "%<width>s" format right-aligns with leading spaces, so with width 4 the segment
			// "10" becomes "  10". An empty version splits into one empty segment and yields width
			// spaces.
			sb.append(String.format("%" + width + "s", s));
		}
		return sb.toString();
	}

	public static boolean isUpdateAvailable(String recentVersion) {
		boolean bUpdate = false;

		// The result is true only when the current version is strictly older. With current "1.2.9"
		// and recent "1.2.10", compareVersions returns 1, so an update is reported.
		if (compareVersions(DordetroOwnerApp.version, recentVersion) > 0) {
			bUpdate = true;
		}

		Logger.info("recent = " + recentVersion + ", cur = " + DordetroOwnerApp.version
				+ ", bUpdate=" + bUpdate);
		return bUpdate;
	}

	/**
	 * Produces "Android/<model>/<release>/dordetro-owner-android-<version>/".
	 */
	public static String getUserAgent() {
		String userAgent = "Android/" + android.os.Build.MODEL + "/"
				+ android.os.Build.VERSION.RELEASE + "/dordetro-owner-android-" + DordetroOwnerApp.version
				+ "/";
		return userAgent;
	}

	public static boolean isKillVersion(String killVersion) {

		boolean bKill = false;

		// Because the test is >= 0, a current version equal to killVersion is also killed. With
		// current "2.0.0", kill "2.0.0" gives 0 (kill), while current "2.0.1" gives -1 (no kill).
		if (compareVersions(DordetroOwnerApp.version, killVersion) >= 0) {
			bKill = true;
		}

		Logger.info("kill = " + killVersion + ", cur = " + DordetroOwnerApp.version
				+ ", bKill=" + bKill);
		return bKill;
	}

	public static int countNewEvents(Activity context) {
		int cnt = 0;

		// Returns 0 when there is no service info or no event list, before any flags are touched.
		if (DordetroOwnerApp.instance.getServiceInfo() == null
				|| DordetroOwnerApp.instance.getServiceInfo().getEventList() == null) {
			return 0;
		}

		// Flags are recomputed before counting. If updateNewItems returns early because the
		// activity is finishing, the flags from the previous run are counted instead.
		updateNewItems(context);

		for (EventInfo info : DordetroOwnerApp.instance.getServiceInfo()
				.getEventList()) {
			if (info.isNewItem()) {
				cnt++;
			}
		}
		return cnt;
	}

	/**
	 * dp를 pixel 값으로 변환
	 */
	public static float dipToPx(Context context, float dp) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
		// The *10/10 cancels out. Adding 0.5 and casting to int rounds a non-negative px half up,
		// so 2.6 becomes 3 and 2.4 becomes 2, and the result is returned as a whole-number float.
		int rounded = (int) ((px + 0.5F) * 10.0F / 10.0F); // Round to nearest whole int
		return rounded;
	}

	public static void showAnimation() {
		// The main activity must be set, because getMainActivity() is dereferenced without a null
		// check, and after exitApp it returns null.
		PreferenceUtil.setBoolean(DordetroOwnerApp.instance,
				"pref_key_show_animation", true);
		DordetroOwnerApp.instance.getMainActivity().showAnimation(1);
	}

	public static void callPhone(Context c, String phone) {
		// A null or empty number falls back to a fixed placeholder. ACTION_DIAL only opens the
		// dialer pre-filled, it does not place the call.
		if (TextUtils.isEmpty(phone))
			phone = "0000-0000";

		try {
			Uri phoneUri = Uri.parse("tel:" + phone);
			Intent it = new Intent(Intent.ACTION_DIAL, phoneUri);
			c.startActivity(it);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			String msg = c.getString(R.string.msg_enable_call_for_tel);
			DialogHelper.showDialog(c, c.getString(R.string.app_name), msg, null,
					false, null);
		}
	}

	public static void callPhone(Context c) {
		// Passing null routes this call to the placeholder number in the two-argument overload.
		// callCallCenter below dials the same number.
		callPhone(c, null);
	}

	public static void callCallCenter(Context c) { callPhone(c); }

	/**
	 * The header back arrow of the drawer screens: back to the order list with the back animation.
	 */
	public static void goBack() {
		showAnimation();
	}

	/**
	 * This goes through goBack to showAnimation, so it writes the animation flag and needs the
	 * main activity to be set.
	 */
	public static void onBackPressed() { goBack(); }

	/**
	 * Leaves the app: the main activity is released and finished.
	 */
	public static void exitApp() {
		MainActivity mainActivity = DordetroOwnerApp.instance.getMainActivity();
		// The reference is cleared before finish, so later getMainActivity() calls see null. The
		// null check lets repeated calls do nothing.
		DordetroOwnerApp.instance.setMainActivity(null);
		if (mainActivity != null) {
			mainActivity.finish();
		}
	}

	public static void exit() { exitApp(); }

	/**
	 * Registers the push token with the server, then keeps it (setPushToken). Synchronous: it runs
	 * on the FCM background thread; a failed call throws and nothing is kept.
	 */
	public static void registerPushToken(Context c, String regId) {
		// The server receives uniqueID here, while setPushToken stores advertisingId as the device
		// id, so the two ids can differ.
		String deviceId = DordetroOwnerApp.uniqueID == null ? "" : DordetroOwnerApp.uniqueID;
		DordetroOwnerApp.instance.apiClient.registerPushToken(regId, deviceId, AppVersionUtil.getVersionName(c)).blockingFirst();
		setPushToken(c, regId);
	}

	/**
	 * Removes the saved push token from the server, then forgets it. Synchronous, like
	 * registerPushToken.
	 */
	public static void unregisterPushToken() {
		// This reads the same key as hasSavedGcmRegId. If the blocking server call throws,
		// clearSavedGcmRegId is skipped and the token stays stored.
		String savedRegId = PreferenceUtil.getString(DordetroOwnerApp.instance, "pref_key_saved_gcm_reg_id", "");
		if (savedRegId.length() > 0) {
			DordetroOwnerApp.instance.apiClient.unregisterPushToken(savedRegId).blockingFirst();
		}
		clearSavedGcmRegId();
	}

	/**
	 * True when the app's notification channels exist (always below O), unless a token refresh
	 * asked for them to be made again (resetChannelCreated).
	 */
	public static boolean isChannelCreated() {
		// The reset flag is one-shot: it is cleared as it is read, so only the first call after
		// resetChannelCreated returns false.
		if (PreferenceUtil.getBoolean(DordetroOwnerApp.instance, "pref_key_channel_reset", false)) {
			PreferenceUtil.setBoolean(DordetroOwnerApp.instance, "pref_key_channel_reset", false);
			return false;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return true;
		}
		NotificationManager manager = (NotificationManager) DordetroOwnerApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 26, any existing channel counts, not a particular one.
		return !manager.getNotificationChannels().isEmpty();
	}

	/**
	 * Makes the next isChannelCreated() call return false once.
	 */
	public static void resetChannelCreated() {
		PreferenceUtil.setBoolean(DordetroOwnerApp.instance, "pref_key_channel_reset", true);
	}

	public static void setPushToken(Context c, String regId) {
		Logger.info("FCM","setPushToken()");
		String appVersion = AppVersionUtil.getVersionName(c);

		// Falls back to an empty device id while setAdvertisingId has not filled the field.
		String deviceId = DordetroOwnerApp.advertisingId;
		if (deviceId == null)
			deviceId = "";

		Logger.info("FCM","setPushToken():reg_id=" + regId + ", "
		+ "app_version" + appVersion + ","
		+ " device_id = " + deviceId);

		Logger.info("FCM","setPushToken():" + "app_version=" + appVersion);

		// Each setString commits on its own, so the three keys are written as three separate disk
		// writes, not atomically.
		PreferenceUtil.setString(DordetroOwnerApp.instance,
				"pref_key_saved_gcm_reg_id", regId);
		PreferenceUtil.setString(DordetroOwnerApp.instance,
				"pref_key_saved_app_version", appVersion);
		PreferenceUtil.setString(DordetroOwnerApp.instance,
				"pref_key_saved_device_id", deviceId);
	}

	public static String getToday() {
		Calendar cal = Calendar.getInstance();
		// Builds an eight-digit yyyyMMdd string. Calendar months start at 0, hence the +1.
		// Zero-padding keeps string order equal to date order.
		String today = String.format("%d%02d%02d", cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		return today;
	}

	public static void updateNewItems(Activity context) {
		// Leaves every flag unchanged when there is no service info or the activity is gone or
		// finishing. The event list itself is not null-checked here.
		if (DordetroOwnerApp.instance.getServiceInfo() == null || context == null
				|| context.isFinishing()) {
			return;
		}

		ArrayList<EventInfo> listEvent = DordetroOwnerApp.instance.getServiceInfo()
				.getEventList();
		String today = getToday();

		EventReadStore eventReadStore = new EventReadStore(context);
		// The store is opened once for the whole loop and closed after it.
		eventReadStore.open();
		for (EventInfo info : listEvent) {
			String eventId = info.getId();
			String endDate = info.getEnd();

			// An event is new when today is on or before its end date and its id is not in the
			// read store. The string comparison orders dates correctly only when getEnd uses the
			// same eight-digit form.
			if (today.compareTo(endDate) <= 0
					&& !eventReadStore.hasEvent(eventId)) {
				info.setNewItem(true);
			} else {
				info.setNewItem(false);
			}
		}
		eventReadStore.close();
	}
}
