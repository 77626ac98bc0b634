/*
 * Keeps HTTP cookies in memory, grouped by request host and keyed by cookie name plus domain, and
 * mirrors them into a private SharedPreferences file so they survive restarts. Each host has a
 * preference holding a comma-joined list of its cookie keys, and each cookie has a prefixed
 * preference holding its serialized form as a hex string, built through SerializableHttpCookie.
 * The constructor rebuilds the map from those preferences, or, when the settings still hold a
 * single cookie in an older format, adds that cookie for the API base URL and then clears the old
 * setting. Each of add, remove and removeAll updates the map first and then writes to preferences
 * with apply.
 */
package kr.co.dordetro.owner.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.dordetro.owner.network.api.ApiClient;
import kr.co.dordetro.owner.setting.OwnerSettings;
import kr.co.dordetro.owner.util.Logger;

/**
 * A persistent {@link CookieStore}. Cookies are serialized and stored in SharedPreferences,
 * so they persist on the user's device between application sessions.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREF_OKHTTP_FILE = "CookiePrefsFileOkHttp";
    private static final String COOKIE_OKHTTP_PREFIX = "cookie_okhttp_";
    /**
     * Outer key is the host from the request URI, inner key is getCookieKey of the cookie.
     */
    private final HashMap<String, ConcurrentHashMap<String, HttpCookie>> cookieMap;
    private final SharedPreferences prefs;

    /**
     * Construct a persistent cookie store.
     *
     * @param context Context to attach cookie store to
     */
    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREF_OKHTTP_FILE, Context.MODE_PRIVATE);
        cookieMap = new HashMap<>();

        String oldCookie = OwnerSettings.getCookie(context);
        if (oldCookie.isEmpty()) {
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                // Each preference whose value does not start with the cookie prefix is read as a
                // host entry, with its key as the host and its value as that host's comma-joined
                // cookie keys.
                if (entry.getValue() != null && !((String) entry.getValue()).startsWith(COOKIE_OKHTTP_PREFIX)) {
                    String[] cookieNames = TextUtils.split((String) entry.getValue(), ",");
                    for (String name : cookieNames) {
                        // A listed key with no stored cookie, or one that fails to decode, is
                        // dropped without creating a map entry for it.
                        String encodedCookie = prefs.getString(COOKIE_OKHTTP_PREFIX + name, null);
                        if (encodedCookie != null) {
                            HttpCookie decodedCookie = decodeCookie(encodedCookie);
                            if (decodedCookie != null) {
                                if (!cookieMap.containsKey(entry.getKey())) {
                                    cookieMap.put(entry.getKey(), new ConcurrentHashMap<>());
                                }
                                cookieMap.get(entry.getKey()).put(name, decodedCookie);
                            }
                        }
                    }
                }
            }
        } else {
            // Migrate the cookie kept in the old settings format ("name value domain path")
            try {
                // For example "SID abc .host /" gives name SID, value abc, domain .host and path
                // /; fewer than four parts throws, the catch below logs it, and the old setting is
                // cleared either way.
                String[] cookieParts = oldCookie.split(" ");
                String name = cookieParts[0];
                String value = cookieParts[1];
                String domain = cookieParts[2];
                String path = cookieParts[3];

                HttpCookie decodedCookie = new HttpCookie(name, value);
                decodedCookie.setDomain(domain);
                decodedCookie.setPath(path);
                // Going through add stores the migrated cookie in the map and writes it to
                // preferences as well.
                add(URI.create(ApiClient.BASE_URL), decodedCookie);
                Logger.debug("old cookie updated >>> " + cookieMap.toString());
            } catch (Exception e) {
                Logger.error(e.toString());
            }
            OwnerSettings.setCookie(context, "");
        }
    }

    protected String getCookieKey(HttpCookie cookie) {
        // Name and domain are joined with no separator, so "SID" with ".host" gives "SID.host";
        // the same name on two domains yields two entries, and the preference key for the cookie
        // is shared across hosts.
        return cookie.getName() + cookie.getDomain();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        String name = getCookieKey(cookie);

        // An expired cookie is not kept; it removes any stored cookie with the same key for this
        // host.
        if (!cookie.hasExpired()) {
            if (!cookieMap.containsKey(uri.getHost())) {
                cookieMap.put(uri.getHost(), new ConcurrentHashMap<String, HttpCookie>());
            }
            cookieMap.get(uri.getHost()).put(name, cookie);
        } else {
            if (cookieMap.containsKey(uri.getHost())) {
                cookieMap.get(uri.getHost()).remove(name);
            }
        }

        SharedPreferences.Editor editor = prefs.edit();
        // The host's key list is rewritten on every add for a host that has an entry, so prefs
        // mirror the in-memory keys for that host.
        if (cookieMap.containsKey(uri.getHost())) {
            editor.putString(uri.getHost(), TextUtils.join(",", cookieMap.get(uri.getHost()).keySet()));
        }
        // Written even for an expired cookie, but that key is no longer in the host's list, so the
        // constructor does not load it back.
        editor.putString(COOKIE_OKHTTP_PREFIX + name, encodeCookie(new SerializableHttpCookie(cookie)));
        editor.apply();
    }

    protected byte[] hexToBytes(String hex) {
        int len = hex.length();
        // Two hex digits make one byte, so "0AFF" becomes {0x0A, 0xFF}; an odd-length string
        // throws when reading the missing second digit.
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return bytes;
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        ArrayList<HttpCookie> ret = new ArrayList<>();
        // Matches only the exact host of the URI, with no domain, path or expiry check; an unknown
        // host gives an empty list.
        if (cookieMap.containsKey(uri.getHost())) {
            ret.addAll(cookieMap.get(uri.getHost()).values());
        }
        return ret;
    }

    @Override
    public List<HttpCookie> getCookies() {
        List<HttpCookie> ret = new ArrayList<>();
        for (String hostName : cookieMap.keySet()) {
            ret.addAll(cookieMap.get(hostName).values());
        }
        return ret;
    }

    @Override
    public List<URI> getURIs() {
        List<URI> ret = new ArrayList<>();
        for (String key : cookieMap.keySet()) {
            try {
                // Keys are bare host names, so each URI has no scheme; a key that cannot be parsed
                // is logged and skipped.
                ret.add(new URI(key));
            } catch (URISyntaxException e) {
                Logger.debug(e.getMessage());
            }
        }
        return ret;
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        String name = getCookieKey(cookie);

        // Returns false without touching preferences when this host holds no cookie with that key.
        if (cookieMap.containsKey(uri.getHost()) && cookieMap.get(uri.getHost()).containsKey(name)) {
            cookieMap.get(uri.getHost()).remove(name);

            SharedPreferences.Editor editor = prefs.edit();
            if (prefs.contains(COOKIE_OKHTTP_PREFIX + name)) {
                editor.remove(COOKIE_OKHTTP_PREFIX + name);
            }
            editor.putString(uri.getHost(),
                    TextUtils.join(",", cookieMap.get(uri.getHost()).keySet()));
            editor.apply();

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean removeAll() {
        SharedPreferences.Editor editor = prefs.edit();
        // Clears the whole preference file, host lists and cookies alike, then the map; the result
        // is always true.
        editor.clear();
        editor.apply();
        cookieMap.clear();
        return true;
    }

    protected String encodeCookie(SerializableHttpCookie cookie) {
        if (cookie == null)
            return null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
        } catch (IOException e) {
            Log.d("PersistentCookieStore", "IOException in encodeCookie", e);
            // A null result here, or for a null cookie, is what gets stored in the cookie's
            // preference.
            return null;
        }

        return bytesToHex(os.toByteArray());
    }

    protected HttpCookie decodeCookie(String cookieString) {
        byte[] bytes = hexToBytes(cookieString);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        HttpCookie cookie = null;
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            // Returns null when the stream cannot be read or the class is not found, and the
            // constructor then skips that cookie.
            cookie = ((SerializableHttpCookie) objectInputStream.readObject()).getCookie();
        } catch (IOException e) {
            Log.d("PersistentCookieStore", "IOException in decodeCookie", e);
        } catch (ClassNotFoundException e) {
            Log.d("PersistentCookieStore", "ClassNotFoundException in decodeCookie", e);
        }

        return cookie;
    }

    // Encodes a byte array as an upper-case hex string
    protected String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte element : bytes) {
            // Masking turns a negative byte into 0-255, for example -1 into 255, giving "ff";
            // values below 16 get a leading zero, so 10 gives "0a".
            int v = element & 0xff;
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString().toUpperCase(Locale.US);
    }
}
