// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdsLoader. requestAds reads the
// ad tag's VAST document off the main thread, through HostOverride (so the setting
// "partner.server" sends it to the stand-in server), following wrappers; the first media file and
// the tracking of every level make one ad. Its ads manager, or the error, reaches the listeners on
// the main thread.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.belroto.partnertaylankayaofficial.utils.network.HostOverride;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Unlike IMA, this loader reads only a plain VAST document per level, with no ad rules (VMAP), and
 * keeps only the first media file it finds.
 */
public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private static final int MAX_WRAPPERS = 5;

    static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HostOverride()).build();

    private final List<AdsLoadedListener> loadedListeners = new ArrayList<AdsLoadedListener>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();

    AdsLoader() {
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void requestAds(final AdsRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Handler main = new Handler(Looper.getMainLooper());
                try {
                    final AdsManager.Ad ad = read(request.getAdTagUrl());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(request.getAdDisplayContainer().getPlayer(), ad));
                            for (AdsLoadedListener listener : new ArrayList<AdsLoadedListener>(loadedListeners)) {
                                listener.onAdsManagerLoaded(event);
                            }
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // IMA's AdError also carries an error type and an error code; here the
                            // error is only a message built from the exception.
                            AdErrorEvent event = new AdErrorEvent(new AdError("ad tag not played: " + e.getMessage()));
                            for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(errorListeners)) {
                                listener.onAdError(event);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private static AdsManager.Ad read(String url) throws Exception {
        AdsManager.Ad ad = new AdsManager.Ad();
        for (int level = 0; level <= MAX_WRAPPERS && url != null; level++) {
            Element vast = document(url).getDocumentElement();
            // Only Impression and Tracking URLs are collected; VAST Error URLs are neither read
            // nor pinged, whereas IMA pings them when an ad fails.
            for (String impression : texts(vast, "Impression")) {
                ad.add("impression", impression);
            }
            NodeList trackings = vast.getElementsByTagName("Tracking");
            for (int i = 0; i < trackings.getLength(); i++) {
                Element tracking = (Element) trackings.item(i);
                ad.add(tracking.getAttribute("event"), tracking.getTextContent().trim());
            }
            List<String> media = texts(vast, "MediaFile");
            // The first non-empty MediaFile is taken whatever its type or size; IMA instead
            // chooses among them by the MIME types and bitrate the app allows.
            if (!media.isEmpty()) {
                ad.mediaUrl = media.get(0);
                return ad;
            }
            List<String> next = texts(vast, "VASTAdTagURI");
            url = next.isEmpty() ? null : next.get(0);
        }
        throw new IllegalStateException("no media file");
    }

    private static Document document(String url) throws Exception {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IllegalStateException("HTTP " + response.code());
            }
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            return builder.parse(new InputSource(new StringReader(response.body().string())));
        } finally {
            response.close();
        }
    }

    private static List<String> texts(Element root, String tag) {
        List<String> out = new ArrayList<String>();
        NodeList nodes = root.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            String text = nodes.item(i).getTextContent().trim();
            if (!text.isEmpty()) {
                out.add(text);
            }
        }
        return out;
    }
}
