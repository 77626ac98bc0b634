/*
 * Saves and reads the host, a cookie and a push flag in one private SharedPreferences file,
 * opening the file again on each call. The cookie uses one of two keys, picked from
 * ApiClient.baseUrl. A cookie saved under one base URL is not seen under another base URL that
 * picks the other key.
 */
package kr.co.dordetro.owner.setting;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.dordetro.owner.network.api.ApiClient;

/**
 * All values live in the private "DORDETRO_OWNER_SETTING" preferences file. commit writes
 * synchronously on the calling thread.
 */
public class OwnerSettings {

    public static void setHost(Context context,String host) {
        SharedPreferences preferences = context.getSharedPreferences("DORDETRO_OWNER_SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("HOST", host);
        editor.commit();
    }

    /**
     * The host saved by setHost, or "" when none is.
     */
    public static String getHost(Context context) {
        return context.getSharedPreferences("DORDETRO_OWNER_SETTING", Context.MODE_PRIVATE).getString("HOST", "");
    }

    public static void setCookie(Context context,String cookie) {
        SharedPreferences preferences = context.getSharedPreferences("DORDETRO_OWNER_SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // The key is HTTPCLIENT_COOKIE when baseUrl contains the fixed host string and
        // HTTPCLIENT_COOKIE_DEBUG otherwise. getCookie makes the same test, so the two methods use
        // the same key only while baseUrl is unchanged.
        editor.putString(ApiClient.baseUrl.contains("partner.foodorder.example")?"HTTPCLIENT_COOKIE":"HTTPCLIENT_COOKIE_DEBUG", cookie);
        editor.commit();
    }

    public static void setPushChecked(Context context,boolean isPushChecked){
        SharedPreferences preferences = context.getSharedPreferences("DORDETRO_OWNER_SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("CHECK_PUSH",isPushChecked);
        editor.commit();
    }


    public static String getCookie(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("DORDETRO_OWNER_SETTING", Context.MODE_PRIVATE);
        return preferences.getString(ApiClient.baseUrl.contains("partner.foodorder.example")?"HTTPCLIENT_COOKIE":"HTTPCLIENT_COOKIE_DEBUG", "");
    }

    public static boolean isPushChecked(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("DORDETRO_OWNER_SETTING", Context.MODE_PRIVATE);
        // A flag that was never saved reads as false.
        return preferences.getBoolean("CHECK_PUSH", false );
    }

}
