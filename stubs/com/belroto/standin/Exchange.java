// Stand-in server (stands in for the outside hosts the app calls): one parsed HTTP request, with
// its query, form and multipart fields, and the answer the server builds for it.
package com.belroto.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Exchange {

    public String method;
    /** The outside host named in the first path segment ("" for the server's own paths). */
    public String host;
    /** The path after the host segment, starting with "/". */
    public String path;
    public String query;
    /** The URL this server is reached at, as the caller named it (scheme, host and port). */
    public String base;
    public String cookie;
    public String contentType;
    public byte[] body = new byte[0];
    /** Query fields first, then form fields; a later value of the same name wins. */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Uploaded multipart files by field name. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Map<String, String> fileNames = new LinkedHashMap<>();

    // the answer
    public int status = 200;
    public String type = "application/json; charset=utf-8";
    public byte[] answer = new byte[0];
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Exchange(String method, String rawPath, String query, String base) {
        this.method = method;
        this.query = query;
        this.base = base;
        String p = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
        int slash = p.indexOf('/');
        String first = slash < 0 ? p : p.substring(0, slash);
        if (first.contains(".")) {
            host = first;
            path = slash < 0 ? "/" : p.substring(slash);
        } else {
            host = "";
            path = "/" + p;
        }
        if (query != null) {
            parseFields(query, params, "UTF-8");
        }
    }

    /** Reads the body and adds its form or multipart fields to params and files. */
    public void readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        body = out.toByteArray();
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            parseFields(new String(body, StandardCharsets.UTF_8), params, "UTF-8");
        } else if (ct.startsWith("multipart/")) {
            int b = ct.indexOf("boundary=");
            if (b >= 0) {
                String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
                parseMultipart(boundary);
            }
        }
    }

    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A query field decoded with another charset (the search sends ISO-8859-1). */
    public String queryParam(String name, String charset) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (query != null) {
            parseFields(query, fields, charset);
        }
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    public void json(int status, Object value) {
        this.status = status;
        this.type = "application/json; charset=utf-8";
        this.answer = Json.write(value, base).getBytes(StandardCharsets.UTF_8);
    }

    public void text(int status, String type, String text) {
        this.status = status;
        this.type = type;
        this.answer = text.replace("{base}", base).getBytes(StandardCharsets.UTF_8);
    }

    public void bytes(String type, byte[] data) {
        this.status = 200;
        this.type = type;
        this.answer = data;
    }

    private static void parseFields(String text, Map<String, String> into, String charset) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key, charset), decode(value, charset));
        }
    }

    private static String decode(String s, String charset) {
        try {
            return URLDecoder.decode(s, charset);
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private void parseMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            // The +2 steps over a CRLF right after the delimiter. RFC 2046 also permits whitespace
            // padding before that CRLF, which this parser does not skip, so such padding would
            // shift where the part's headers are read from.
            int headerStart = start + delimiter.length + 2;
            int end = indexOf(body, delimiter, headerStart);
            if (end < 0 || headerStart >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0 || headerEnd > end) {
                break;
            }
            String headerText = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, end - 2);
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attribute(headerText, "name");
            String fileName = attribute(headerText, "filename");
            if (name != null) {
                if (fileName != null) {
                    files.put(name, data);
                    fileNames.put(name, fileName);
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            start = end;
        }
    }

    /**
     * Only quoted values are found, and only after a space or a semicolon. An unquoted value such
     * as name=photo, which the Content-Disposition grammar also allows, gives null, so
     * parseMultipart drops that part.
     */
    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            key = ";" + name + "=\"";
            i = headers.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length();
        int to = headers.indexOf('"', from);
        return to < 0 ? null : headers.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
