/*
 * Keeps an in-memory map of HTTP cookies keyed by cookie name and persists it in the
 * "GemiusSharedPrefs" preferences file. The singleton loads saved cookies when it is created.
 * parse reads a response's Set-Cookie headers, merges them into the map, drops expired entries and
 * rewrites the whole store. Each entry is saved as a hex-encoded serialized SerializableCookie
 * under "cookie_" plus the name, and the name list is saved under "names".
 * addCookieHeader2URLConnection must run before the connection is made: it picks the unexpired
 * cookies whose domain and path match the URL and sets them as the Cookie request header.
 */
package com.gemius.sdk.adocean.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.gemius.sdk.internal.utils.SDKLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpCookie;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CookieHelper {

	private Context context;
	/**
	 * Keyed by cookie name alone, so a new cookie replaces any stored one with the same name,
	 * whatever its domain or path.
	 */
	private ConcurrentHashMap cookies = new ConcurrentHashMap();

	/**
	 * Null sorts first. For cookies of the same name, the one whose path starts with the other's
	 * path comes first, e.g. path "/a/b" before "/a". Different names, or unrelated paths, compare
	 * as 0.
	 */
	static final class CookieComparator implements Comparator {
		public final int compare(Object o1, Object o2) {
			HttpCookie c1 = (HttpCookie) o1;
			HttpCookie c2 = (HttpCookie) o2;
			int r = 0;
			if (c1 != c2) {
				if (c1 == null) {
					r = -1;
				} else if (c2 == null) {
					r = 1;
				} else if (c1.getName().equals(c2.getName())) {
					if (c1.getPath().startsWith(c2.getPath())) {
						r = -1;
					} else if (c2.getPath().startsWith(c1.getPath())) {
						r = 1;
					}
				}
			}
			return r;
		}
	}
	
	private static volatile CookieHelper instance;
	
	/**
	 * The Context from the first call is kept and used for all later preference access; contexts
	 * passed later are ignored.
	 */
	public static CookieHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (CookieHelper.class) {
				if (instance == null) {
					instance = new CookieHelper(context);
				}
			}
		}
		return instance;
	}

	private CookieHelper(Context context) {
		this.context = context;
		loadCookies(context, "GemiusSharedPrefs");
	}

	/**
	 * Returns "Set-Cookie:value" style strings so HttpCookie.parse can tell the header type from
	 * the prefix. A null key is skipped by the inner check, while values under an empty-string key
	 * are kept with a bare ":" prefix.
	 */
	public static List parseHeader(URLConnection connection) {
		List list = new ArrayList();
		Map<String, List<String>> headerFields = connection.getHeaderFields();
		for (String key : headerFields.keySet()) {
			if (TextUtils.isEmpty(key)) {
				if (key != null && key.equals("")) {
					for (String value : headerFields.get("")) {
						list.add(key + ":" + value);
					}
				}
			} else if (key.equalsIgnoreCase("Set-Cookie")
					|| key.equalsIgnoreCase("Set-Cookie2")) {
				for (String value : headerFields.get(key)) {
					list.add(key + ":" + value);
				}
			}
		}
		return list;
	}

	public void addCookieHeader2URLConnection(URLConnection connection) {
		
		SDKLog.d("addHeader2URLConnection(): ====================");
		
		List cookies2Send = new ArrayList();

		// Locks the map so expired cookies can be pruned through the iterator without interleaving
		// with parse.
		synchronized (cookies) {
			Set keySet = cookies.entrySet();
			for (Iterator it = keySet.iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				HttpCookie cookie = (HttpCookie) entry.getValue();
				if (cookie.hasExpired()) {
					it.remove();
					continue;
				}
				if (isDomainMatch(cookie, connection) && isPathMatch(cookie, connection)) {
					cookies2Send.add(cookie);
				}
			}
		}
		
		List cookieStrings = toCookieStrings(cookies2Send);
		StringBuilder sb = new StringBuilder();
		Iterator ic = cookieStrings.iterator();

		while (ic.hasNext()) {
			String c = (String) ic.next();
			sb.append(c).append("; ");
		}
		
		if (sb.length() > 0) {
			// Drops the trailing "; ", e.g. "a=1; b=2; " becomes "a=1; b=2".
			String cookieValue = sb.substring(0, sb.length() - 2);
			connection.setRequestProperty("Cookie", cookieValue);
			SDKLog.d("Cookie: " + cookies2Send.size() + " cookie(s) set");
		}
		
		SDKLog.d("============================================= end]");
	}

	private static boolean isDomainMatch(HttpCookie cookie,
			URLConnection connection) {
		
		boolean result = false;
		String cookiePath = cookie.getDomain();
		String urlHost = connection.getURL().getHost();
		if (cookiePath != null && urlHost != null) {
			cookiePath = cookiePath.toLowerCase();
			urlHost = urlHost.toLowerCase();
			if (cookiePath.startsWith("."))
				cookiePath = cookiePath.substring(1);
			if (urlHost.equals(cookiePath)) {
				result = true;
			} else if (urlHost.endsWith(cookiePath)) {
				if (urlHost.length() - cookiePath.length() <= 0)
					return result;
				if (urlHost.substring(0, urlHost.indexOf(cookiePath))
						.endsWith("."))
					return result = true;
			} 
		}
		return result;
	}

	/**
	 * Plain prefix test on the URL path; two null paths also match through the reference check.
	 */
	private static boolean isPathMatch(HttpCookie cookie,
			URLConnection connection) {
		
		boolean result = false;
		String urlPath = connection.getURL().getPath();
		String cookiePath = cookie.getPath();
		
		if (urlPath == cookiePath) {
			result = true;
		} else if (urlPath != null && cookiePath != null) {
			if (urlPath.startsWith(cookiePath)) {
				result = true;
			}
		}
		return result; 
	}

	private static String defaultPath(String path) {
		if (path == null) return "/";
		if (path.endsWith("/")) return path;
		int i = path.lastIndexOf('/');
		return i > 0 ? path.substring(0, i + 1) : "/";
	}

	/**
	 * Sorts by CookieComparator, then emits $Version="1" ahead of the first cookie when that
	 * cookie's version is above 0, followed by each cookie's toString form.
	 */
	private static List toCookieStrings(List cookies2Send) {
		
		Collections.sort(cookies2Send, new CookieComparator());
		List<String> cookie_strings = new ArrayList<String>();
		
		for (int i = 0, c = cookies2Send.size(); i < c; i++) {
			HttpCookie c1 = (HttpCookie) cookies2Send.get(i);
			if (cookies2Send.indexOf(c1) == 0 && c1.getVersion() > 0)
				cookie_strings.add("$Version=\"1\"");
			cookie_strings.add(c1.toString());
		}
		
		return cookie_strings;
	}

	/**
	 * Each header line may yield several cookies. After merging, expired cookies are removed from
	 * both the map and the preferences, and then the name list and every remaining cookie are
	 * written again.
	 */
	public void parse(URLConnection connection) {
		
		SDKLog.d("[parse(): ===============================");
		
		List list = parseHeader(connection);
		if (list != null && !list.isEmpty()) {
			synchronized (cookies) {
				for (Iterator i = list.iterator(); i.hasNext();) {
					String headerString = (String) i.next();
					List cookieList = null;
					cookieList = HttpCookie.parse(headerString);
					if (cookieList != null) {
						for (Object o : cookieList) {
							HttpCookie c = (HttpCookie) o;
							if (c.getDomain() == null)
								c.setDomain(connection.getURL().getHost());
							if (c.getPath() == null)
								c.setPath(defaultPath(connection.getURL().getPath()));
						}
						addCookies(cookieList);
					}
				}
				SharedPreferences sp = context.getSharedPreferences(
						"GemiusSharedPrefs", 0);
				SharedPreferences.Editor editor = sp.edit();
				synchronized (cookies) {
					Set keySet = cookies.keySet();
					for (Iterator ic = keySet.iterator(); ic.hasNext();) {
						String key = (String) ic.next();
						HttpCookie cookie = (HttpCookie) cookies.get(key);
						if (cookie.hasExpired()) {
							ic.remove();
							cookies.remove(key);
							editor.remove("cookie_" + cookie.getName());
						}
					}
					editor.putString("names",
							TextUtils.join(",", keySet));
					for (Iterator ic = keySet.iterator(); ic.hasNext();) {
						String key = (String) ic.next();
						HttpCookie cookie = (HttpCookie) cookies.get(key);
						editor.putString(
								"cookie_" + key,
								serializeCookie(new SerializableCookie(cookie)));
					}
					// apply writes asynchronously and exists from API 9; older devices fall back
					// to the blocking commit.
					if (Build.VERSION.SDK_INT >= 9) {
						editor.apply();
					} else {
						editor.commit();
					}
				}
			}
		}
		
		SDKLog.d("===================================== end]");
	}

	/**
	 * Skips names with no stored value, values that fail to deserialize (null) and cookies already
	 * expired.
	 */
	private void loadCookies(Context context, String prefsName) {
		
		SharedPreferences sp = context.getSharedPreferences(prefsName, 0);
		String names = sp.getString("names", null);
		
		if (names != null) {
			synchronized (cookies) {
				
				SDKLog.d("[loadPreCookieStore(): ===============================");
				
				String[] arrayOfString = TextUtils.split(names, ",");
				int j = arrayOfString.length;
				for (int i = 0; i < j; i++) {
					String name = arrayOfString[i];
					String serialized = sp.getString("cookie_" + name, null);
					if (serialized != null) {
						HttpCookie cookie = deserializeCookie(serialized);
						if ((cookie != null) && (!cookie.hasExpired())) {
							cookies.put(name, cookie);
						}
					}
				}
				SDKLog.d("===================================== end]");
			}
		}
	}
	
	/**
	 * An expired incoming cookie, such as one sent with Max-Age=0, deletes the stored cookie of
	 * the same name; any other cookie replaces it.
	 */
	private void addCookies(List cookieList) {
		if (cookieList == null) {
			return;
		}
		Iterator iterator = cookieList.iterator();
		while (iterator.hasNext()) {
			HttpCookie cookie = (HttpCookie) iterator.next();
			if (cookie.hasExpired()) {
				this.cookies.remove(cookie.getName());
			} else {
				this.cookies.remove(cookie.getName());
				this.cookies.put(cookie.getName(), cookie);
			}
		}
	}
	
	/**
	 * Clears every key in the preferences file, not only the cookie entries.
	 */
	public void clear()
	{
		synchronized (cookies)
		{
			cookies.clear();
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"GemiusSharedPrefs", 0).edit();
		editor.clear();
		if (Build.VERSION.SDK_INT >= 9) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	/**
	 * Returns null if serialization fails.
	 */
	private static String serializeCookie(SerializableCookie cookie) {
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		String result = null;
		
		try {
			oos = new ObjectOutputStream(bos);
			oos.writeObject(cookie);
			result = toHexString(bos.toByteArray());
			oos.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	@SuppressLint("DefaultLocale") 
	private static String toHexString(byte[] bytes) {
		StringBuffer hex = new StringBuffer(bytes.length << 1);
		int nibble = 0;
		for (int i = 0, l = bytes.length; i < l; i++) {
			nibble = bytes[i] & 0xFF;
			if (nibble < 16) {
				hex.append('0');
			}
			hex = hex.append(Integer.toHexString(nibble));
		}
		return hex.toString().toUpperCase();
	}
	
	/**
	 * Inverse of serializeCookie plus toHexString. Any failure, such as an odd-length string
	 * making charAt run past the end or a wrong stored class, yields null.
	 */
	private static HttpCookie deserializeCookie(String serialized) {
		
		ObjectInputStream ois = null;
		HttpCookie cookie = null;
		
		try {
			int len = serialized.length();
			byte[] bytes = new byte[len / 2];
			for (int i = 0; i < len; i += 2) {
				bytes[i / 2] = (byte) ((Character.digit(serialized.charAt(i),
						16) << 4) + Character
						.digit(serialized.charAt(i + 1), 16));
			}
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(bis);
			SerializableCookie sc = (SerializableCookie) ois.readObject();
			cookie = sc.getCookie();
			ois.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return cookie;
	}
}
