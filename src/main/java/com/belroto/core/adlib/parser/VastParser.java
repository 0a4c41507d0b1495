/*
 * Downloads a VAST document without blocking the caller and fills one Preroll from its first Ad.
 * When that Ad has a VASTAdTagURI, a child VastParser follows the URL, and its result is merged
 * into this Preroll. Otherwise the inline Linear data (duration, media file, click-through) is
 * read here. Two flags track completion: firstVastParsed for this document and secondVastParsed
 * for the chained one, or for having no chain. parseComplete delivers only when both are set. Both
 * callback threads update state while holding this parser's monitor, so whichever side finishes
 * last makes the single onResponse call.
 */
package com.belroto.core.adlib.parser;

import android.app.Activity;

import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.dblib.LocalStorage;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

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

public class VastParser {

    public interface Listener {

    }

    public interface ResponseListener {
        void onResponse(Preroll response);

        void onError(Exception e);
    }


    boolean firstVastParsed = false;
    /**
     * Set at once when the Ad has no VASTAdTagURI, or later when the child parser's result has
     * been merged.
     */
    boolean secondVastParsed = false;
    OkHttpClient okHttpClient;
    Activity activity;
    LocalStorage localStorage;
    HashMap<String, HashMap<String, Cookie>> cookies;
    /**
     * Shared accumulator: this document's impressions, trackers and extensions are added here, and
     * the child's lists are appended to the same lists.
     */
    Preroll preroll;
    ResponseListener listener;
    Listener vastListener;


    long start;

    /**
     * A chained child gets these same four arguments, so every level shares one HTTP client,
     * storage and cookie map.
     */
    public VastParser(Activity activity, OkHttpClient okHttpClient, LocalStorage localStorage, HashMap<String, HashMap<String, Cookie>> cookies) {
        this.okHttpClient = okHttpClient;
        this.activity = activity;
        this.localStorage = localStorage;
        this.cookies = cookies;
        preroll = new Preroll(okHttpClient, localStorage, cookies);
    }


    /**
     * Always returns null; the Preroll arrives through ResponseListener on OkHttp's thread. No try
     * surrounds the request builder here, so an invalid URL throws to the caller instead of
     * reaching onError.
     */
    public Preroll parse(String url) {
        start = Calendar.getInstance().getTimeInMillis();
        Request request = new Request.Builder()
                .url(url)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null)
                    listener.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully into a string and closed before parsing, which frees the
                // connection early.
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
                    // Normalizing merges adjacent text nodes, so getTextContent below yields
                    // single trimmed-ready values.
                    doc.getDocumentElement().normalize();
                } catch (Exception e) {
                    // Parse errors are sent to crash reporting only when the setting equals "all";
                    // the listener always receives them through onError.
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all"))
                        ACRA.getErrorReporter().handleException(e);
                    if (listener != null)
                        listener.onError(e);
                }
                // Holding the monitor here means the child's onResponse, which runs on another
                // OkHttp thread, cannot merge into the Preroll or test the flags until this block
                // has finished.
                if (doc != null) synchronized (VastParser.this) {

                    // The root is taken with getDocumentElement, so comments or processing
                    // instructions before it do not matter.
                    Element vastElement = doc.getDocumentElement();
                    NodeList adList = vastElement.getElementsByTagName("Ad");
                    Element e = (Element) adList.item(0);
                    // With no Ad both flags stay false, so this parser never calls onResponse.
                    if (e == null) {
                        if (listener != null)
                            listener.onError(new Exception("No Ad in VAST response"));
                        return;
                    }
                    NodeList vastAdTagUri = e.getElementsByTagName("VASTAdTagURI");
                    boolean chainningEnabled = false;
                    // A VASTAdTagURI marks this Ad as a wrapper. Each wrapper level starts another
                    // parser, so the chain is followed until an Ad without one is reached.
                    if (vastAdTagUri.getLength() > 0) {
                        Element vastAdTagUriElement = (Element) vastAdTagUri.item(0);
                        VastParser vastParser = new VastParser(activity, okHttpClient, localStorage, cookies);
                        vastParser.setResponseListener(new ResponseListener() {
                            @Override
                            public void onResponse(Preroll response) {
                                synchronized (VastParser.this) {
                                // Scalar fields from the inner response replace this parser's
                                // values. The tracking lists are appended, so the wrapper's own
                                // trackers and impressions are kept alongside the inner ones.
                                preroll.clickThrough = response.clickThrough;
                                preroll.mediaFile = response.mediaFile;
                                preroll.isExtended = response.isExtended;
                                preroll.duration = response.duration;
                                preroll.miliDuration = response.miliDuration;
                                preroll.firstQuartiles.addAll(response.firstQuartiles);
                                preroll.midpoints.addAll(response.midpoints);
                                preroll.thirdQuartiles.addAll(response.thirdQuartiles);
                                preroll.completes.addAll(response.completes);
                                preroll.skips.addAll(response.skips);
                                preroll.impressions.addAll(response.impressions);
                                preroll.creativeView.addAll(response.creativeView);
                                preroll.starts.addAll(response.starts);
                                preroll.clickTrackings.addAll(response.clickTrackings);
                                secondVastParsed = true;
                                // Delivers only if the outer callback has already set
                                // firstVastParsed; otherwise the outer block's own parseComplete
                                // call delivers later.
                                parseComplete();
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                // Child errors are forwarded unchanged. secondVastParsed then
                                // stays false, so this parser never calls onResponse.
                                if (listener != null)
                                    listener.onError(e);
                            }
                        });
                        // The child request is enqueued while the lock is still held, so its merge
                        // waits until this document has been fully read.
                        vastParser.parse(vastAdTagUriElement.getTextContent().trim());
                        // Marks the wrapper case, in which the Linear section below is skipped and
                        // tracking is searched under the whole Creatives element.
                        chainningEnabled = true;
                    } else {
                        secondVastParsed = true;
                    }

                    NodeList impressionList = e.getElementsByTagName("Impression");
                    // Only the first Impression of this document is added.
                    Element impressionElement = (Element) impressionList.item(0);
                    // An Ad without an Impression adds no impression URL.
                    if (impressionElement != null)
                        preroll.impressions.add(impressionElement.getTextContent().trim());

                    //hashtag
                    NodeList extensions = e.getElementsByTagName("Extensions");
                    // getElementsByTagName returns an empty list rather than null when nothing
                    // matches, so the item(0) null checks are what make each part optional. The
                    // skipOffset, sponsorship and IFrameResource reads are nested here, so they
                    // run only when an Extensions element exists.
                    if (extensions != null) {
                        Element extension = (Element) extensions.item(0);
                        if (extension != null) {
                            NodeList hashtagList = extension.getElementsByTagName("hashtag");
                            if (hashtagList != null) {
                                Element hashtag = (Element) hashtagList.item(0);
                                if (hashtag != null) {
                                    // Inside the first hashtag element, text goes to hashtag,
                                    // title goes to hashtag_text and click goes to hashtag_click;
                                    // each one is optional.
                                    NodeList titleList = hashtag.getElementsByTagName("title");
                                    Element titleElement = (Element) titleList.item(0);
                                    NodeList clickList = hashtag.getElementsByTagName("click");
                                    Element clickElement = (Element) clickList.item(0);
                                    NodeList textList = hashtag.getElementsByTagName("text");
                                    Element hashtagNode = (Element) textList.item(0);
                                    if (hashtagNode != null)
                                        preroll.hashtag = hashtagNode.getTextContent().trim();
                                    if (titleElement != null)
                                        preroll.hashtag_text = titleElement.getTextContent().trim();
                                    if (clickElement != null)
                                        preroll.hashtag_click = clickElement.getTextContent().trim();

                                }
                            }
                            // Looks up the first Extensions again and takes the first skipOffset
                            // found at any depth inside it, keeping the trimmed text.
                            NodeList extensionSkipOffset = e.getElementsByTagName("Extensions");
                            if (extensionSkipOffset != null) {
                                Element extensionSkipOffsetElement = (Element) extensionSkipOffset.item(0);
                                if (extensionSkipOffsetElement != null) {
                                    NodeList skipOffsetNodes = extensionSkipOffsetElement.getElementsByTagName("skipOffset");
                                    if(skipOffsetNodes != null){
                                        Element skipOffsetElement = (Element) skipOffsetNodes.item(0);
                                        if(skipOffsetElement != null){
                                            preroll.skipOffset = skipOffsetElement.getTextContent().trim();
                                        }
                                    }
                                }
                            }
                            NodeList sponsorshipExtension = e.getElementsByTagName("Extensions");
                            if (sponsorshipExtension != null) {
                                Element sponsorshipExtensionElement = (Element) sponsorshipExtension.item(0);
                                if (sponsorshipExtensionElement != null) {
                                    // The first sponsorship anywhere inside the first Extensions
                                    // is kept as trimmed text.
                                    NodeList sponsorshipNodes = sponsorshipExtensionElement.getElementsByTagName("sponsorship");
                                    if(sponsorshipNodes != null){
                                        Element sponsorshipElement = (Element) sponsorshipNodes.item(0);
                                        if(sponsorshipElement != null){
                                            preroll.sponsorship = sponsorshipElement.getTextContent().trim();
                                        }
                                    }
                                }
                            }
                            NodeList iFrameResourceExtension = e.getElementsByTagName("Extensions");
                            if (iFrameResourceExtension != null) {
                                Element iFrameResourceExtensionElement = (Element) iFrameResourceExtension.item(0);
                                if (iFrameResourceExtensionElement != null) {
                                    // Stored in iFrameResourceExtensions, which is separate from
                                    // the companion iFrameResource read further down.
                                    NodeList iFrameNodes = iFrameResourceExtensionElement.getElementsByTagName("IFrameResource");
                                    if(iFrameNodes != null){
                                        Element iFrameResourceElement = (Element) iFrameNodes.item(0);
                                        if(iFrameResourceElement != null){
                                            preroll.iFrameResourceExtensions = iFrameResourceElement.getTextContent().trim();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // "creative" ends up pointing at the last element visited below; the click
                    // tracking and tracking events are read from it afterwards
                    NodeList creatives = e.getElementsByTagName("Creatives");
                    // Creatives is required: if it is absent, creative is null and the next call
                    // throws outside any catch, so neither listener method is called.
                    Element creative = (Element) creatives.item(0);
                    NodeList creativeList = creative.getElementsByTagName("Creative");
                    Element creativeElement = (Element) creativeList.item(0);
                    //companion for iFrame
                    try {
                        NodeList companionCreativeList = creative.getElementsByTagName("Creative");
                        // Index 1 is the second Creative, which is treated as the companion. Any
                        // missing link in CompanionAds, Companion or IFrameResource throws into
                        // the catch below, and the Ad is still parsed without a companion.
                        Element companionCreativeElement = (Element) companionCreativeList.item(1);
                        if (companionCreativeElement != null) {
                            NodeList compAdList = companionCreativeElement.getElementsByTagName("CompanionAds");
                            Element compAd = (Element) compAdList.item(0);
                            creative = compAd;
                            NodeList compList = compAd.getElementsByTagName("Companion");
                            Element compElement = (Element) compList.item(0);
                            creative = compElement;
                            NodeList iFrameResourceList = compElement.getElementsByTagName("IFrameResource");
                            Element iFrameResourceElement = (Element) iFrameResourceList.item(0);
                            creative = iFrameResourceElement;
                            preroll.iFrameResource = iFrameResourceElement.getTextContent().trim();
                        }
                    } catch (Exception e2) {
                        if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all"))
                            ACRA.getErrorReporter().handleException(e2);
                    }
                    if (!chainningEnabled) {
                        // Inline path: the first Creative must hold a Linear with a Duration and a
                        // MediaFiles/MediaFile pair, otherwise the exception leaves this callback
                        // without notifying the listener.
                        NodeList linearList = creativeElement.getElementsByTagName("Linear");
                        Element linearElement = (Element) linearList.item(0);
                        creative = linearElement;

                        NodeList durationList = linearElement.getElementsByTagName("Duration");
                        Element durationElement = (Element) durationList.item(0);
                        preroll.duration = durationElement.getTextContent().trim();
                        // Duration is prefixed with the epoch date and parsed as UTC, so the
                        // resulting time is the length itself: "00:00:30" becomes "1970-01-01
                        // 00:00:30", which is 30000 ms. parse(String) may stop before the end, so
                        // a fraction such as ".500" is not counted.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date = null;
                        try {
                            date = sdf.parse("1970-01-01 " + preroll.duration);
                        } catch (ParseException e1) {
                            if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all"))
                                ACRA.getErrorReporter().handleException(e1);
                        }
                        // An unparseable duration leaves miliDuration as it was and only the text
                        // form is stored.
                        if (date != null)
                            preroll.miliDuration = date.getTime();


                        NodeList mediaFilesElementList = linearElement.getElementsByTagName("MediaFiles");
                        Element mediaFilesElement = (Element) mediaFilesElementList.item(0);
                        NodeList mediaFileList = mediaFilesElement.getElementsByTagName("MediaFile");
                        // Only the first MediaFile is used, and its text is the media URL.
                        Element mediaFileElement = (Element) mediaFileList.item(0);
                        preroll.mediaFile = mediaFileElement.getTextContent().trim();
                        String w = mediaFileElement.getAttribute("width");
                        String h = mediaFileElement.getAttribute("height");
                        // Non-numeric or missing width or height attributes leave the media file
                        // not flagged as extended.
                        int height = 0;
                        int width = 0;
                        try {
                            height = Integer.parseInt(h);
                            width = Integer.parseInt(w);
                        } catch (NumberFormatException nfe) {
                            if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all"))
                                ACRA.getErrorReporter().handleException(nfe);
                        }

                        // Example: width "320" with height "480" sets the flag, while "1920" by
                        // "1080" does not. Because the height is parsed first, a valid height with
                        // an unparseable width leaves the width at 0 and also sets the flag.
                        if (height > width)
                            preroll.isExtended = true;


                        try {
                            // ClickThrough is optional; if it is missing, the exception is only
                            // reported when crash reporting is set to "all".
                            NodeList videoClicksList = linearElement.getElementsByTagName("VideoClicks");
                            Element videoClicksElement = (Element) videoClicksList.item(0);
                            NodeList clickThroughList = videoClicksElement.getElementsByTagName("ClickThrough");
                            Element clickThroughElement = (Element) clickThroughList.item(0);
                            preroll.clickThrough = clickThroughElement.getTextContent().trim();
                        } catch (Exception e2) {
                            if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all"))
                                ACRA.getErrorReporter().handleException(e2);
                        }

                    } else {
                        // This replaces whatever the companion block left in creative.
                        creative = (Element) creatives.item(0);
                    }
                    try {
                        // In the wrapper case "creative" is the Creatives element, so click
                        // tracking and tracking events are searched there instead of under
                        // Linear. Failures are only printed.
                        NodeList videoClicksList2 = creative.getElementsByTagName("VideoClicks");
                        Element videoClicksElement2 = (Element) videoClicksList2.item(0);
                        NodeList clickTrackingList = videoClicksElement2.getElementsByTagName("ClickTracking");
                        Element clickTrackingElement = (Element) clickTrackingList.item(0);
                        // Only the first ClickTracking is kept. In the inline case creative is the
                        // Linear element, so it is searched there.
                        preroll.clickTrackings.add(clickTrackingElement.getTextContent().trim());
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                    try {
                        NodeList trackingEventsList = creative.getElementsByTagName("TrackingEvents");
                        Element trackingEventsElement = (Element) trackingEventsList.item(0);
                        NodeList trackingList = trackingEventsElement.getElementsByTagName("Tracking");
                        // Only the first TrackingEvents is read. Unlike the IMA parser,
                        // creativeView events are also collected; other event names are ignored.
                        for (int trackingIndex = 0; trackingIndex < trackingList.getLength(); trackingIndex++) {
                            Element trackingElement = (Element) trackingList.item(trackingIndex);
                            switch (trackingElement.getAttribute("event")) {
                                case "creativeView":
                                    preroll.creativeView.add(trackingElement.getTextContent().trim());
                                    break;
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
                    } catch (Exception error) {
                        error.printStackTrace();
                    }


                    // This line is reached only if no uncaught exception occurred above, so a
                    // failed inline read never marks this document as parsed.
                    firstVastParsed = true;

                    // In the wrapper case this delivers only if the child has already merged;
                    // otherwise the child's callback delivers.
                    parseComplete();

                }


            }
        });

        return null;
    }

    /**
     * Can be called from both the outer and the inner callback thread, always while holding this
     * parser's lock.
     */
    public void parseComplete() {
        // Since both flag writes and checks happen under the same lock, a successful parse on a
        // fresh parser produces exactly one onResponse call, from whichever side set its flag
        // last.
        if (firstVastParsed && secondVastParsed) {
            if (listener != null)
                listener.onResponse(preroll);
        }
    }

    /**
     * Stores the listener in vastListener, which is separate from the ResponseListener used for
     * results.
     */
    public void setListener(Listener listener) {
        this.vastListener = listener;
    }

    /**
     * Must be set before the response arrives; with none set, results and errors are dropped.
     */
    public void setResponseListener(ResponseListener listener) {
        this.listener = listener;
    }

}
