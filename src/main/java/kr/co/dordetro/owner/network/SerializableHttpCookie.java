/*
 * Wraps an HttpCookie so it can pass through Java object serialization. Both fields are transient,
 * so default serialization writes none of them, and the custom writeObject and readObject carry
 * the cookie's attributes in a fixed order. After deserialization the final wrapped field is null,
 * and readObject builds a separate decodedCookie that getCookie returns in its place.
 */
package kr.co.dordetro.owner.network;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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
     * Returns the wrapped cookie for an instance built with the constructor, and the rebuilt one
     * for an instance read back from a stream.
     */
    public HttpCookie getCookie() {
        HttpCookie bestCookie = cookie;
        if (decodedCookie != null) {
            bestCookie = decodedCookie;
        }
        return bestCookie;
    }

    // HttpCookie is not Serializable, so its fields are written one by one.
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeObject(cookie.getDomain());
        out.writeLong(cookie.getMaxAge());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.getDiscard());
        out.writeBoolean(cookie.isHttpOnly());
    }

    /**
     * Fields must be read in exactly the order and types writeObject uses; changing either side
     * alone breaks every cookie already stored.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        decodedCookie = new HttpCookie(name, value);
        decodedCookie.setComment((String) in.readObject());
        decodedCookie.setCommentURL((String) in.readObject());
        decodedCookie.setDomain((String) in.readObject());
        decodedCookie.setMaxAge(in.readLong());
        decodedCookie.setPath((String) in.readObject());
        decodedCookie.setPortlist((String) in.readObject());
        decodedCookie.setVersion(in.readInt());
        decodedCookie.setSecure(in.readBoolean());
        decodedCookie.setDiscard(in.readBoolean());
        decodedCookie.setHttpOnly(in.readBoolean());
    }
}
