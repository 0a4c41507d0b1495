package com.belroto.core.adlib.model;

/**
 * A full-screen Google interstitial: the ad unit code, the view and click URLs to request when it
 * is shown or clicked, and the adview URL, kept for whoever shows the ad to request.
 */
public class Interstitial {

    private String code;
    private String view;
    private String click;
    private String adview;

    public Interstitial(String code, String view, String click) {
        this.code = code;
        this.view = view;
        this.click = click;
    }

    public String getCode() {
        return code;
    }

    public String getView() {
        return view;
    }

    public String getClick() {
        return click;
    }

    public String getAdview() {
        return adview;
    }

    public void setAdview(String adview) {
        this.adview = adview;
    }
}
