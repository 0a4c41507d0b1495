// Stand-in server (stands in for the ad server pixel.adserver.example and the ad network
// ng.adnetwork.example): page views answered with the zones of the data file, the VAST documents
// those zones name, tracking pixels, and the network's user ids. A page may have its own zones for
// one video ("video_izlenme/5031"); a zone with "zone" is served under that zone id.
package com.belroto.standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class AdServer {

    /** A transparent 1x1 GIF, the answer to every pixel. */
    static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0,
            (byte) 0xff, (byte) 0xff, (byte) 0xff, '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0,
            1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};

    private static final String[] EVENTS = {"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip"};

    private final Map<String, Object> zones;
    private final Map<String, Object> pages;
    private final Map<String, Object> creatives;
    private final List<String> networkIds = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public AdServer(Map<String, Object> ads) {
        zones = (Map<String, Object>) ads.get("zones");
        pages = (Map<String, Object>) ads.get("pages");
        creatives = (Map<String, Object>) ads.get("creatives");
    }

    public void handle(Exchange r) {
        String path = r.path;
        if (path.equals("/pageview")) {
            pageview(r);
        } else if (path.startsWith("/vast/")) {
            vast(r, path.substring("/vast/".length()));
        } else if (path.startsWith("/creative/")) {
            r.bytes("video/mp4", Media.mp4());
        } else if (path.equals("/app") || path.equals("/track") || path.equals("/view") || path.equals("/click")) {
            r.bytes("image/gif", GIF);
        } else {
            r.json(404, error("path"));
        }
    }

    /** The zones of the page named by r=belroto_pi_android:PAGE (or PAGE/v for one video), keyed by zone id. */
    private void pageview(Exchange r) {
        String referrer = r.param("r");
        String page = referrer.substring(referrer.indexOf(':') + 1);
        Map<String, Object> out = new LinkedHashMap<>();
        Object ids = pages.get(page + "/" + r.param("v"));
        if (ids == null) {
            ids = pages.get(page);
        }
        if (ids != null) {
            for (Object id : (List<Object>) ids) {
                Map<String, Object> zone = PortalApi.copy((Map<String, Object>) zones.get(id));
                zone.remove("kind");
                Object servedAs = zone.remove("zone");
                out.put(servedAs != null ? (String) servedAs : (String) id, zone);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("page", page);
        answer.put("zones", out);
        if (r.cookie == null || !r.cookie.contains("vid=")) {
            r.headers.put("Set-Cookie", "vid=" + newId() + "; Path=/; Max-Age=31536000");
        }
        r.json(200, answer);
    }

    private void vast(Exchange r, String rest) {
        int slash = rest.indexOf('/');
        String kind = slash < 0 ? "" : rest.substring(0, slash);
        String id = slash < 0 ? "" : rest.substring(slash + 1);
        Map<String, Object> c = (Map<String, Object>) creatives.get(id);
        if (c == null || !(kind.equals("wrapper") || kind.equals("inline") || kind.equals("ima"))) {
            r.text(404, "text/plain; charset=utf-8", "no ad");
            return;
        }
        String ad = "{base}/pixel.adserver.example";
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"2.0\"><Ad id=\"")
                .append(id).append("\">");
        if (kind.equals("inline")) {
            x.append("<InLine><AdSystem>stand-in</AdSystem><AdTitle>").append(esc(PortalApi.str(c, "title"))).append("</AdTitle>");
            x.append("<Impression>").append(cdata(track(ad, id, "impression", kind))).append("</Impression>");
            x.append("<Creatives><Creative><Linear><Duration>").append(PortalApi.str(c, "duration")).append("</Duration>");
            trackingEvents(x, ad, id, kind);
            x.append("<VideoClicks><ClickThrough>").append(cdata(PortalApi.str(c, "clickThrough"))).append("</ClickThrough>")
                    .append("<ClickTracking>").append(cdata(track(ad, id, "click", kind))).append("</ClickTracking></VideoClicks>");
            x.append("<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"").append(PortalApi.num(c, "width"))
                    .append("\" height=\"").append(PortalApi.num(c, "height")).append("\">")
                    .append(cdata(ad + "/creative/" + id + ".mp4")).append("</MediaFile></MediaFiles></Linear></Creative>");
            if (c.containsKey("companion")) {
                x.append("<Creative><CompanionAds><Companion width=\"300\" height=\"250\"><IFrameResource>")
                        .append(cdata(PortalApi.str(c, "companion"))).append("</IFrameResource></Companion></CompanionAds></Creative>");
            }
            x.append("</Creatives></InLine>");
        } else {
            // a wrapper, and the ima document, point at the inline ad and add their own tracking
            x.append("<Wrapper><AdSystem>stand-in").append(kind.equals("ima") ? " ima" : "").append("</AdSystem>");
            x.append("<VASTAdTagURI>").append(cdata(ad + "/vast/inline/" + id)).append("</VASTAdTagURI>");
            x.append("<Impression>").append(cdata(track(ad, id, "impression", kind))).append("</Impression>");
            x.append("<Creatives><Creative><Linear>");
            trackingEvents(x, ad, id, kind);
            if (kind.equals("wrapper")) {
                x.append("<VideoClicks><ClickTracking>").append(cdata(track(ad, id, "click", kind))).append("</ClickTracking></VideoClicks>");
            }
            x.append("</Linear></Creative></Creatives><Extensions><Extension>");
            if (kind.equals("ima")) {
                x.append("<blocking>").append(PortalApi.num(c, "blocking")).append("</blocking>");
            } else {
                if (c.containsKey("skipOffset")) {
                    x.append("<skipOffset>").append(esc(PortalApi.str(c, "skipOffset"))).append("</skipOffset>");
                }
                Map<String, Object> hashtag = (Map<String, Object>) c.get("hashtag");
                if (hashtag != null) {
                    x.append("<hashtag><title>").append(esc(PortalApi.str(hashtag, "title"))).append("</title><text>")
                            .append(esc(PortalApi.str(hashtag, "text"))).append("</text><click>")
                            .append(cdata(PortalApi.str(hashtag, "click"))).append("</click></hashtag>");
                }
            }
            x.append("</Extension></Extensions></Wrapper>");
        }
        x.append("</Ad></VAST>\n");
        r.text(200, "application/xml; charset=utf-8", x.toString());
    }

    private static void trackingEvents(StringBuilder x, String ad, String id, String kind) {
        x.append("<TrackingEvents>");
        for (String event : EVENTS) {
            x.append("<Tracking event=\"").append(event).append("\">").append(cdata(track(ad, id, event, kind))).append("</Tracking>");
        }
        x.append("</TrackingEvents>");
    }

    private static String track(String ad, String id, String event, String kind) {
        return ad + "/track?ad=" + id + "&e=" + event + "&l=" + kind;
    }

    private static String cdata(String s) {
        return "<![CDATA[" + s + "]]>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The ad network: nuser hands out a new user id, mobileApps confirms one (or hands out one). */
    public synchronized void network(Exchange r) {
        String known = r.param("id");
        if (known.isEmpty() && r.cookie != null) {
            for (String part : r.cookie.split(";")) {
                if (part.trim().startsWith("nid=")) {
                    known = part.trim().substring(4);
                }
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        if (r.path.equals("/nuser") || (r.path.equals("/mobileApps") && !networkIds.contains(known))) {
            String id = newId();
            networkIds.add(id);
            r.headers.put("Set-Cookie", "nid=" + id + "; Path=/; Max-Age=31536000");
            out.put("error", Boolean.FALSE);
            out.put("id", id);
            out.put("new", Boolean.TRUE);
        } else if (r.path.equals("/mobileApps")) {
            out.put("error", Boolean.FALSE);
            out.put("id", known);
            out.put("new", Boolean.FALSE);
        } else {
            r.json(404, error("path"));
            return;
        }
        out.put("app", r.param("app"));
        r.json(200, out);
    }

    private String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            id.append(String.format("%02x", random.nextInt(256)));
        }
        return id.toString();
    }

    private static Map<String, Object> error(String what) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("error", what);
        return out;
    }
}
