// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): the real library gets its
// tokens from Google's token server, which can't be had here. Only the members the app calls:
// getInstance(), getToken(), deleteInstanceId(). The token is made on the device (a random
// instance id plus a random secret part, in the form "<id>:<secret>"), kept in the app's shared
// preferences, and returned until deleteInstanceId() forgets it; the next getToken() makes a new one.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid.standin";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final SecureRandom random = new SecureRandom();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The token of this app instance, made and stored on first use.
     */
    public synchronized String getToken() {
        SharedPreferences prefs = prefs();
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = randomPart(8) + ":" + randomPart(105);
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    /**
     * Forgets the token; a later getToken() makes a new one.
     */
    public synchronized void deleteInstanceId() {
        prefs().edit().remove(KEY_TOKEN).commit();
    }

    private String randomPart(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static SharedPreferences prefs() {
        return application().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The running app's Application (the real library takes it from FirebaseApp).
     */
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to keep the instance id in", e);
        }
    }
}
