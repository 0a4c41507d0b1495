/*
 * Makes an HttpCookie storable with Java serialization by writing its attributes by hand in a
 * fixed order. readObject rebuilds them into decodedCookie, and getCookie returns the decoded
 * cookie when present, otherwise the wrapped one.
 */
package com.gemius.sdk.adocean.internal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;
import java.util.Date;

public class SerializableCookie implements Serializable {

	private static final long serialVersionUID = 6374381828722046732L;

	protected final transient HttpCookie cookie;

	protected transient HttpCookie decodedCookie;

	public SerializableCookie(HttpCookie cookie) {
		this.cookie = cookie;
	}

	/**
	 * Must read in the same order writeObject writes. If reading the long max age fails, a Date is
	 * read instead and the seconds remaining until it become the max age. Failure to read the trailing comment
	 * URL, discard and port list leaves the values read before it in place.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		String name = (String) in.readObject();
		String value = (String) in.readObject();
		decodedCookie = new HttpCookie(name, value);
		decodedCookie.setComment((String) in.readObject());
		decodedCookie.setDomain((String) in.readObject());
		try {
			decodedCookie.setMaxAge(in.readLong());
		} catch (IOException e) {
			Date date = (Date) in.readObject();
			long date_l = Math.max(0L, (date.getTime() - System.currentTimeMillis()) / 1000L);
			decodedCookie.setMaxAge(date_l);
		}
		decodedCookie.setPath((String) in.readObject());
		decodedCookie.setVersion(in.readInt());
		decodedCookie.setSecure(in.readBoolean());
		try {
			decodedCookie.setCommentURL((String) in.readObject());
			decodedCookie.setDiscard(in.readBoolean());
			decodedCookie.setPortlist((String) in.readObject());
		} catch (IOException e) {
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(cookie.getName());
		out.writeObject(cookie.getValue());
		out.writeObject(cookie.getComment());
		out.writeObject(cookie.getDomain());
		out.writeLong(cookie.getMaxAge());
		out.writeObject(cookie.getPath());
		out.writeInt(cookie.getVersion());
		out.writeBoolean(cookie.getSecure());
		out.writeObject(cookie.getCommentURL());
		out.writeBoolean(cookie.getDiscard());
		out.writeObject(cookie.getPortlist());
	}

	/**
	 * A deserialized instance has a null cookie field, so the rebuilt decodedCookie is returned
	 * instead.
	 */
	public HttpCookie getCookie() {

		HttpCookie outCookie = cookie;
		
		if (decodedCookie != null) {
			outCookie = decodedCookie;
		}
		return outCookie;

	}
}
