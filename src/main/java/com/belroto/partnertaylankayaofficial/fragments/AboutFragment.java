/*
 * Fills the about screen: it inflates the layout, loads fonts and the stored channel name once per
 * fragment instance, colors both titles with the theme color and builds the two app messages from
 * localized string resources, coloring a span at fixed character offsets picked by the language
 * resource. The about-us text is read from local storage and rendered as HTML. Both app messages
 * log an analytics event and then open the same web page through the application's Utils. Once the
 * view exists, an interstitial ad is shown unless this is the first launch or a pending login
 * flag, which is then cleared, skips it.
 */
package com.belroto.partnertaylankayaofficial.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.utils.Theme;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.ads.AdGoogleInterstitialLoader;

import org.acra.ACRA;

public class AboutFragment extends Fragment{

    /**
     * Set in onAttach and nulled in onDetach and onDestroy, so the click listeners check it for
     * null before use.
     */
    Activity myActivity;
    TextView txtAboutAppMessage,txtAboutUsMessage,txtAboutAppMessage2,txtAboutAppTitle,txtAboutUsTitle;
    Typeface tfMedium,tfRegular;
    String channelname;
    /**
     * Taken from the application in the first initView only; while it is null, the one-time setup
     * has not run yet.
     */
    Utils utils;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_about,container,false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Activity)
        {
            myActivity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        myActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.myActivity = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // onViewCreated runs on the main thread, so Activity.runOnUiThread executes the task at
        // once rather than queueing it; myActivity was set earlier in onAttach.
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!MainActivity.isFirstLaunch) {
                    try {
                        // A set login flag cancels just this one ad and is cleared, so a later
                        // call shows it; any exception from showing the ad is printed and
                        // otherwise ignored.
                        if(MainActivity.isLogin)
                            MainActivity.isLogin = false;
                        else
                            AdGoogleInterstitialLoader.show(myActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initView(View view){

        // Runs once per fragment instance with an activity attached; when the view is recreated,
        // utils is already set, so the fonts and channel name from the first run are reused.
        if(utils==null && myActivity!=null)
        {

            LocalStorage localStorage= new LocalStorage(myActivity);
            channelname= localStorage.getString("channelname", "");
            utils= ((PartnerApplication) myActivity.getApplicationContext()).getUtils();
            try {
                // If loading throws NullPointerException, whichever typeface had not been assigned
                // stays null, and the null checks further down then keep the layout's default
                // font.
                tfMedium = Typeface.createFromAsset(myActivity.getAssets(), "fonts/Roboto-Medium.ttf");
                tfRegular = Typeface.createFromAsset(myActivity.getAssets(), "fonts/Roboto-Regular.ttf");
            } catch (NullPointerException ex) {
                // The exception goes to ACRA only when the stored crash-reporting setting is
                // exactly "all"; an empty or any other value drops it.
                if(!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                    if(localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(ex);
                    }
                }
            }
        }


        txtAboutAppTitle= (TextView) view.findViewById(R.id.txtAboutAppTitle);

        // For the French language resource only, the title becomes the header resource plus a
        // fixed suffix; other languages keep the title text from the layout.
        if(getResources().getString(R.string.language).equals("fr")){
            String temp = getResources().getString(R.string.about_app_header)+ "'application";
            txtAboutAppTitle.setText(temp);
        }

        txtAboutAppMessage=(TextView) view.findViewById(R.id.txtAboutAppMessage);
        txtAboutUsTitle= (TextView) view.findViewById(R.id.txtAboutUsTitle);
        txtAboutAppMessage2=(TextView) view.findViewById(R.id.txtAboutAppMessage2);
        txtAboutUsMessage=(TextView) view.findViewById(R.id.txtAboutUsMessage);


        txtAboutAppTitle.setTextColor(Theme.DARK_VIBRANT_BACKGROUND);
        txtAboutUsTitle.setTextColor(Theme.DARK_VIBRANT_BACKGROUND);

        if (tfMedium != null) {
            txtAboutAppTitle.setTypeface(tfMedium);
            txtAboutUsTitle.setTypeface(tfMedium);
        }
        if (tfRegular != null) {
            txtAboutAppMessage.setTypeface(tfRegular);
            txtAboutUsMessage.setTypeface(tfRegular);
        }

        // The spans below use fixed start and end offsets, so each localized string must be at
        // least as long as its end offset or setSpan throws IndexOutOfBoundsException; for
        // example, the English second message is colored from character 0 up to but not including
        // 10. A language other than tr, en or fr gets no spans.
        Spannable aboutAppMessage = new SpannableString(getResources().getString(R.string.about_app_msg));
        Spannable aboutAppMessage2 = new SpannableString(getResources().getString(R.string.about_app_msg2));

        // highlight the link part of each localized message
        if(getResources().getString(R.string.language).equals("tr")){
            aboutAppMessage.setSpan(new ForegroundColorSpan(Color.parseColor("#F85D12"))
                    , 12, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            aboutAppMessage2.setSpan(new ForegroundColorSpan(Color.BLUE)
                    , 50, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if(getResources().getString(R.string.language).equals("en")){
            aboutAppMessage.setSpan(new ForegroundColorSpan(Color.parseColor("#F85D12"))
                    , 29, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            aboutAppMessage2.setSpan(new ForegroundColorSpan(Color.BLUE)
                    , 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if(getResources().getString(R.string.language).equals("fr")){
            // The first French message is rebuilt with a fixed suffix appended and colored from
            // offset 41 to the end; with a 41-character base resource, that is exactly the suffix.
            String temp =   getResources().getString(R.string.about_app_msg)+"'belroto.com";
            aboutAppMessage = new SpannableString (temp);
            aboutAppMessage.setSpan(new ForegroundColorSpan(Color.parseColor("#F85D12"))
                    , 41, aboutAppMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            aboutAppMessage2.setSpan(new ForegroundColorSpan(Color.BLUE)
                    , 41, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        txtAboutAppMessage.setText(aboutAppMessage);
        txtAboutAppMessage2.setText(aboutAppMessage2);
        // The stored about text is HTML; a missing key yields an empty string and so an empty
        // view.
        LocalStorage localStorage= new LocalStorage(myActivity);
        String aboutus = localStorage.getString("about","");
        txtAboutUsMessage.setText(Html.fromHtml(aboutus));

        // The two listeners differ only in their analytics label; clicks that arrive while no
        // activity is attached are ignored.
        txtAboutAppMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myActivity!=null) {
                    MainActivity.utils.getGoogleAnalytics().sendEventAnalytics("about_us","click_belroto.com");
                    utils.openWebView("http://m.belroto.com/mobil-uygulama-olustur", myActivity);

                }
            }
        });
        txtAboutAppMessage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myActivity!=null) {
                    MainActivity.utils.getGoogleAnalytics().sendEventAnalytics("about_us","click_touchnow");
                    utils.openWebView("http://m.belroto.com/mobil-uygulama-olustur", myActivity);

                }
            }
        });


    }
}
