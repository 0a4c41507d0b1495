/*
 * Fetches a VAST wrapper document without blocking the caller and copies its first Ad into a
 * single Preroll owned by this parser. parse enqueues an OkHttp request, and the callback runs on
 * OkHttp's thread. That callback parses the body into a DOM, walks a fixed element path, sets
 * firstVastParsed only when every required element was read, and then calls parseComplete, which
 * hands over the Preroll. The listener must be set before the response arrives, because every
 * outcome is reported through it. The same Preroll is reused, so calling parse again on one
 * instance appends to its lists.
 */
package com.belroto.core.adlib.parser;

import android.app.Activity;

import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.dblib.LocalStorage;

import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.acra.ACRA;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Downloads one VAST document and fills a Preroll from its wrapper: the VASTAdTagURI, first
 * impression, linear tracking events and an optional blocking extension. The listener is told once
 * a document has been parsed, or of the error when the download or parse fails.
 */
public class ImaVastParser {

    public interface Listener {

    }

    /**
     * Results arrive on OkHttp's callback thread and not on the Activity's thread. onError may be
     * called for a network failure, a malformed document or a missing required element.
     */
    public interface ResponseListener {
        void onResponse(Preroll response);

        void onError(Exception e);
    }


    /**
     * Stays false until the whole wrapper has been read without an exception. It is never reset,
     * so after one success a later failed parse still reaches onResponse through parseComplete.
     */
    boolean firstVastParsed = false;
    OkHttpClient okHttpClient;
    Activity activity;
    LocalStorage localStorage;
    HashMap<String, HashMap<String, Cookie>> cookies;
    /**
     * Created once per parser from the constructor arguments; every parse writes into this same
     * object.
     */
    Preroll preroll;
    ResponseListener listener;

    /**
     * Wall-clock milliseconds at which the latest parse call began.
     */
    long start;

    public ImaVastParser(Activity activity, OkHttpClient okHttpClient, LocalStorage localStorage, HashMap<String, HashMap<String, Cookie>> cookies) {
        this.okHttpClient = okHttpClient;
        this.activity = activity;
        this.localStorage = localStorage;
        this.cookies = cookies;
        preroll = new Preroll(okHttpClient, localStorage, cookies);
    }

    /**
     * Always returns null right away; the filled Preroll reaches callers only through
     * ResponseListener. Exceptions thrown while the request is built, such as an invalid URL, are
     * caught below and sent to onError.
     */
    public Preroll parse(String url) {
        try {
            start = Calendar.getInstance().getTimeInMillis();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // A network failure reaches onFailure, which passes the error to the listener.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (listener != null)
                        listener.onError(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body into memory, and closing it afterwards
                    // releases the connection before the slower XML work.
                    final String res = response.body().string();
                    response.body().close();
                    Document doc = null;
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        // never load external entities referenced by the downloaded document
                        dBuilder.setEntityResolver(new EntityResolver() {
                            @Override
                            public InputSource resolveEntity(String publicId, String systemId) {
                                return new InputSource(new StringReader(""));
                            }
                        });
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(res));
                        doc = dBuilder.parse(is);
                        // normalize merges adjacent text nodes, so each later getTextContent call
                        // returns one contiguous value.
                        doc.getDocumentElement().normalize();
                    } catch (Exception e) {
                        // Parse errors are sent to ACRA only when this setting is exactly "all";
                        // in every case doc stays null and the listener is told of the error.
                        if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all"))
                            ACRA.getErrorReporter().handleException(e);
                        if (listener != null)
                            listener.onError(e);
                    }
                    // The fixed path below has no null checks until the extension block. A missing
                    // VASTAdTagURI, Impression, Creatives, Creative, Linear or TrackingEvents
                    // makes a call on null throw into the catch at its end. Any fields already set
                    // stay on the Preroll.
                    if (doc != null) {
                        try {

                        NodeList adsList = doc.getChildNodes();
                        // The first child of the document is taken as the root element; if a
                        // comment or processing instruction comes first, the cast throws and the
                        // catch below reports it.
                        Element vastElement = (Element) adsList.item(0);
                        NodeList adList = vastElement.getElementsByTagName("Ad");
                        // Only the first Ad is read. getElementsByTagName matches descendants at
                        // any depth and not just direct children.
                        Element e = (Element) adList.item(0);
                        NodeList vastAdTagUri = e.getElementsByTagName("VASTAdTagURI");
                        Element vastAdTagUriElement = (Element) vastAdTagUri.item(0);
                        preroll.imaString = vastAdTagUriElement.getTextContent().trim();

                        NodeList impressionList = e.getElementsByTagName("Impression");
                        Element impressionElement = (Element) impressionList.item(0);
                        // Only the first Impression is kept, even when the Ad has several.
                        preroll.impressions.add(impressionElement.getTextContent().trim());

                        NodeList creatives = e.getElementsByTagName("Creatives");
                        Element creative = (Element) creatives.item(0);
                        NodeList creativeList = creative.getElementsByTagName("Creative");
                        Element creativeElement = (Element) creativeList.item(0);
                        NodeList linearList = creativeElement.getElementsByTagName("Linear");
                        Element linearElement = (Element) linearList.item(0);
                        NodeList trackingEventsList = linearElement.getElementsByTagName("TrackingEvents");
                        Element trackingEventsElement = (Element) trackingEventsList.item(0);
                        NodeList trackingList = trackingEventsElement.getElementsByTagName("Tracking");
                        // Each Tracking inside the first TrackingEvents is sorted by its event
                        // attribute. Unknown events are ignored, and repeated events are all kept
                        // in document order.
                        for (int trackingIndex = 0; trackingIndex < trackingList.getLength(); trackingIndex++) {
                            Element trackingElement = (Element) trackingList.item(trackingIndex);
                            switch (trackingElement.getAttribute("event")) {
                                case "start":
                                    preroll.starts.add(trackingElement.getTextContent().trim());
                                    break;
                                case "firstQuartile":
                                    preroll.firstQuartiles.add(trackingElement.getTextContent().trim());
                                    break;
                                case "midpoint":
                                    preroll.midpoints.add(trackingElement.getTextContent().trim());
                                    break;
                                case "thirdQuartile":
                                    preroll.thirdQuartiles.add(trackingElement.getTextContent().trim());
                                    break;
                                case "complete":
                                    preroll.completes.add(trackingElement.getTextContent().trim());
                                    break;
                                case "skip":
                                    preroll.skips.add(trackingElement.getTextContent().trim());
                                    break;
                            }
                        }

                        // A missing element gives an empty list whose item(0) is null, so the
                        // element null checks are what make the whole extension optional.
                        NodeList extensions = e.getElementsByTagName("Extensions");
                        if (extensions != null) {
                            Element extension = (Element) extensions.item(0);
                            if (extension != null) {
                                NodeList blockingList = extension.getElementsByTagName("blocking");
                                if (blockingList != null) {
                                    Element blockingElement = (Element) blockingList.item(0);
                                    if (blockingElement != null)
                                        preroll.blocking = Long.parseLong(blockingElement.getTextContent().trim()) * 1000;
                                }
                            }
                        }

                        // Set only after every earlier step succeeded, so a partly read wrapper is
                        // never reported as parsed.
                        firstVastParsed = true;
                        } catch (Exception ex) {
                            if (listener != null)
                                listener.onError(ex);
                        }
                    }

                    // Runs after a success, a parse error and an extraction error alike; only the
                    // firstVastParsed flag decides whether anything is delivered.
                    parseComplete();

                }
            });
        } catch (Exception e) {
            if (listener != null)
                listener.onError(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Marks the Preroll as an IMA ad before handing it over. Nothing happens when no listener is
     * set or no document has been parsed yet.
     */
    public void parseComplete() {
        if (firstVastParsed) {
            if (listener != null) {
                preroll.isImaAd = true;
                listener.onResponse(preroll);
            }
        }
    }

    /**
     * Must be called before parse's response arrives, otherwise both results and errors are
     * dropped.
     */
    public void setResponseListener(ResponseListener listener) {
        this.listener = listener;
    }
}
