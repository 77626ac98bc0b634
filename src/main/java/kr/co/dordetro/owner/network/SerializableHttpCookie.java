package kr.co.dordetro.owner.network;

import java.io.Serializable;
import java.net.HttpCookie;

/**
 * A serializable wrapper around {@link java.net.HttpCookie}, used by {@link PersistentCookieStore}.
 */
public class SerializableHttpCookie implements Serializable {

    private transient final HttpCookie cookie;
    private transient HttpCookie decodedCookie;

    public SerializableHttpCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    /**
     * Returns decodedCookie when it is set, otherwise the cookie passed to the constructor.
     */
    public HttpCookie getCookie() {
        HttpCookie bestCookie = cookie;
        if (decodedCookie != null) {
            bestCookie = decodedCookie;
        }
        return bestCookie;
    }
}
