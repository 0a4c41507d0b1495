/*
 * Shows a contact form and a row of social-link icons for the channel. initView takes utils and
 * LocalStorage from the application, reads the channel name and social links from storage, and
 * wires the send button: it checks the space-stripped email and a message of at least 10
 * characters, then posts the channel id, email and message as a form to the message endpoint
 * through the application's shared OkHttp client. OkHttp answers on a worker thread, so the
 * callbacks post their toasts, analytics events and field resets to the UI thread through the
 * activity they capture. A text watcher keeps the send button's background in step with the same
 * 10-character rule, and each social icon is hidden unless its stored link has at least two
 * characters. After the view is created, an interstitial ad is shown unless it is the first launch
 * or a pending login flag, which is cleared, skips it.
 */
package com.belroto.partnertaylankayaofficial.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.ads.AdGoogleInterstitialLoader;
import com.belroto.partnertaylankayaofficial.utils.network.Endpoints;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.acra.ACRA;

public class ContactFragment extends Fragment{

    /**
     * Set in onAttach and nulled on detach and destroy; the listeners and callbacks that need it
     * check it for null first.
     */
    Activity myActivity;
    Utils utils;
    TextView txtSendMessage,txtSendHeader;
    EditText edtxtMessage,edtxtEmail;
    ScrollView scrollContact;
    ImageButton btnSend;
    String channelname;

    /**
     * Shared instance taken from the application in initView; the network failure callback also
     * reads the crash-reporting setting from it.
     */
    LocalStorage localStorage;
    LinearLayout contactActiv;
    /**
     * Defaults are empty and are overwritten from storage in initView; an empty or one-character
     * value makes prepareSocialView hide its icon.
     */
    String socialFacebook="",socialTwitter="",socialWebsite="",socialGoogle="",socialInstagram="", belrotoUrl="";

    ImageView imgBelroto,imgFacebook,imgTwitter,imgInstagram,imgGooglePlus,imgWeb;

    public static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_contact,container,false);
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
        myActivity = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Runs immediately, since onViewCreated is on the main thread; outside the first launch, a
        // pending login flag is cleared instead of showing the interstitial, and any exception
        // from showing it is only printed.
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!MainActivity.isFirstLaunch) {
                    try {
                        if (MainActivity.isLogin)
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

        // utils and localStorage are fetched once per fragment instance; a recreated view reuses
        // them, and the reads from localStorage below rely on it having been set here.
        if(utils==null && myActivity!=null)
        {
            utils= ((PartnerApplication) myActivity.getApplicationContext()).getUtils();
        }
        if(localStorage==null && myActivity!=null){
            localStorage= ((PartnerApplication) myActivity.getApplicationContext()).getLocalStorage();
        }


        contactActiv=(LinearLayout) view.findViewById(R.id.contactActiv);
        imgBelroto=(ImageView) view.findViewById(R.id.imgBelroto);
        imgFacebook=(ImageView) view.findViewById(R.id.imgFacebook);
        imgTwitter=(ImageView) view.findViewById(R.id.imgTwitter);
        imgInstagram=(ImageView) view.findViewById(R.id.imgInstagram);
        imgGooglePlus=(ImageView) view.findViewById(R.id.imgGooglePlus);
        imgWeb=(ImageView) view.findViewById(R.id.imgWeb);

        txtSendHeader= (TextView) view.findViewById(R.id.txtSendHeader);
        txtSendMessage= (TextView) view.findViewById(R.id.txtSendMessage);
        edtxtMessage= (EditText) view.findViewById(R.id.messageEditText);
        edtxtEmail= (EditText) view.findViewById(R.id.messageEmailEditText);
        scrollContact= (ScrollView) view.findViewById(R.id.scrollContact);



        // A missing key yields an empty string, so an unset channel name produces an empty form id
        // and a bare base address for the channel link.
        channelname= localStorage.getString("channelname", "");
        socialFacebook= localStorage.getString("social_facebook","");
        socialGoogle= localStorage.getString("social_google","");
        socialWebsite= localStorage.getString("social_website","");
        socialInstagram= localStorage.getString("social_instagram","");
        socialTwitter= localStorage.getString("social_twitter","");
        // The channel link is a fixed base address plus the channel name; the base alone is longer
        // than two characters, so prepareSocialView never hides this icon, even when the channel
        // name is empty.
        belrotoUrl= "https://belroto.com/"+channelname;


        btnSend= (ImageButton) view.findViewById(R.id.imgbtnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application's shared client; the request is asynchronous, so callbacks
                // arrive off the UI thread.
                final OkHttpClient client = ((PartnerApplication) v.getContext().getApplicationContext()).getClient();
                String email_regex = edtxtEmail.getText().toString().replaceAll(" ","");

                // This analytics event is logged on every tap, before any validation.
                MainActivity.utils.getGoogleAnalytics().sendEventAnalytics("contact_us","send_form_click");

                // An invalid email is cleared, and the message is still checked below, so both
                // errors can show; the form is sent only with a valid email.
                if(!isValidEmail(email_regex)){
                    // The email field is cleared on every invalid entry, but the toast and its
                    // analytics event only appear while an activity is attached.
                    edtxtEmail.setText(null);
                    if (myActivity != null){
                        Toast.makeText(myActivity,getResources().getString(R.string.enter_valid_email),Toast.LENGTH_LONG).show();
                        utils.getGoogleAnalytics().sendEventAnalytics("contact_us","send_form_error_invalid_email");
                    }
                }
                // The message must be at least 10 characters, spaces included; "hello" (5) is
                // cleared with a toast and nothing is sent, while a 10-character message together
                // with a valid email reaches the request below.
                if(edtxtMessage.getText().toString().length() < 10){
                    edtxtMessage.setText(null);
                    if (myActivity != null){
                        Toast.makeText(myActivity,getResources().getString(R.string.enter_valid_message),Toast.LENGTH_LONG).show();
                        utils.getGoogleAnalytics().sendEventAnalytics("contact_us","send_form_error_invalid_message");
                    }
                }
                else if (isValidEmail(email_regex)) {
                    // The endpoint receives the fields id, email and message; id is the channel
                    // name read from storage in initView.
                    FormBody formBody = new FormBody.Builder()
                            .add("id", channelname)
                            .add("email", edtxtEmail.getText().toString())
                            .add("message", edtxtMessage.getText().toString())
                            .build();

                    Request request = new Request.Builder()
                            .url(Endpoints.saveChannelAppMessage())
                            .post(formBody)
                            .build();

                    // enqueue returns at once and runs the call on OkHttp's own threads; a
                    // transport error reaches onFailure, while any HTTP reply, error statuses
                    // included, reaches onResponse.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call,final IOException e) {
                            // The activity is kept here, as the fragment may be detached before
                            // the posted task runs.
                            final Activity activity = myActivity;
                            // With no activity attached, the failure is dropped without a toast,
                            // analytics event or crash report.
                            if (activity != null)
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                        utils.getGoogleAnalytics().sendEventAnalytics("contact_us","send_form_failed");
                                        // This code already runs on the UI thread, so the inner
                                        // runOnUiThread executes immediately; the exception goes
                                        // to ACRA only when the stored setting is exactly "all".
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!localStorage.getString("settings.crashReporting.url", "").equals("")){
                                                    if(localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                                                        ACRA.getErrorReporter().handleException(e);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Closing the body releases the connection; the status checked below
                            // can still be read from the response.
                            response.body().close();
                            // This reads the EditTexts from a worker thread; the user may have
                            // edited them since the form was sent.
                            String email_regex = edtxtEmail.getText().toString().replaceAll(" ","");
                            final Activity activity = myActivity;

                            // An unsuccessful response shows the failure toast; a successful one
                            // clears the form if the email is still valid.
                            if (!response.isSuccessful()){
                                // isSuccessful is false for any status outside 200 to 299; when no
                                // activity is attached, such a reply shows nothing.
                                if (activity != null)
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                            utils.getGoogleAnalytics().sendEventAnalytics("contact_us","send_form_failed");
                                        }
                                    });
                            }
                            else if (isValidEmail(email_regex) && activity != null)
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A successful reply shows no toast at all if the email
                                        // field no longer validates or no activity is attached;
                                        // otherwise both fields are emptied here.
                                        edtxtEmail.setText(null);
                                        edtxtMessage.setText(null);
                                        // The keyboard is hidden with the decor view's window
                                        // token, so it closes whichever field held focus.
                                        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                        Toast.makeText(activity,activity.getResources().getString(R.string.message_sent),Toast.LENGTH_LONG).show();
                                        utils.getGoogleAnalytics().sendEventAnalytics("contact_us","send_form_success");
                                    }
                                });
                        }
                    });
                }
            }
        });

        // All three callbacks apply the send check's 10-character rule; beforeTextChanged sees the
        // old text, so the later two set the state for the new text. Typing a tenth character
        // switches to the active background, and deleting back to nine reverts it.
        edtxtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(edtxtMessage.getText().length()<10){
                    btnSend.setBackgroundResource(R.drawable.bg_btn_send);
                }
                else{
                    btnSend.setBackgroundResource(R.drawable.bg_btn_send_active);
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(edtxtMessage.getText().length()<10){
                    btnSend.setBackgroundResource(R.drawable.bg_btn_send);
                }
                else{
                    btnSend.setBackgroundResource(R.drawable.bg_btn_send_active);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                if(edtxtMessage.getText().length()<10){
                    btnSend.setBackgroundResource(R.drawable.bg_btn_send);
                }
                else{
                    btnSend.setBackgroundResource(R.drawable.bg_btn_send_active);
                }
            }
        });

        // Tapping a field makes it focusable in touch mode, enabled and black-texted, whatever
        // state the layout gave it.
        edtxtEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtxtEmail.setFocusableInTouchMode(true);
                edtxtEmail.setEnabled(true);
                edtxtEmail.setTextColor(Color.parseColor("#000000"));
            }
        });

        edtxtMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtxtMessage.setFocusableInTouchMode(true);
                edtxtMessage.setEnabled(true);
                edtxtMessage.setTextColor(Color.parseColor("#000000"));
            }
        });

        // Fonts are loaded on every view creation and only while an activity is attached; the same
        // regular font covers both labels and both inputs.
        if(myActivity!=null){
            Typeface tfNormal = Typeface.createFromAsset(myActivity.getAssets(), "fonts/Roboto-Regular.ttf");
            txtSendMessage.setTypeface(tfNormal);
            txtSendHeader.setTypeface(tfNormal);
            edtxtMessage.setTypeface(tfNormal);
            edtxtEmail.setTypeface(tfNormal);
        }


        String appname = getResources().getString(R.string.app_name);
        String haciendoserch = "";

        // Word order depends on the language resource: with app name "X" and header "Y", tr gives
        // "X Y", while en and fr give "Y X"; any other language leaves the header empty.
        if(getResources().getString(R.string.language).equals("tr")) {
            haciendoserch= appname + " " +getResources().getString(R.string.contact_us_form_header);
        }
        else if(getResources().getString(R.string.language).equals("en")) {
            haciendoserch=getResources().getString(R.string.contact_us_form_header)+ " " + appname;
        }
        else if(getResources().getString(R.string.language).equals("fr")) {
            haciendoserch=getResources().getString(R.string.contact_us_form_header)+ " " + appname;
        }

        txtSendHeader.setText(haciendoserch);
        prepareSocialView(belrotoUrl,imgBelroto);
        prepareSocialView(socialFacebook,imgFacebook);
        prepareSocialView(socialTwitter,imgTwitter);
        prepareSocialView(socialInstagram,imgInstagram);
        prepareSocialView(socialGoogle,imgGooglePlus);
        prepareSocialView(socialWebsite,imgWeb);
    }

    /**
     * Hides the icon for a null link or one shorter than two characters, such as the empty default
     * from storage; otherwise a tap passes the link to utils.openWebView.
     */
    public void prepareSocialView(String socialtag,ImageView v){
        // socialtag is never reassigned, so the anonymous click listener can capture it as is.
        // hide the icon when no usable link is configured
        if(socialtag== null || socialtag.length() < 2)
            v.setVisibility(View.GONE);
        else{
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that arrive while no activity is attached are ignored.
                    if (myActivity != null) {
                        utils.openWebView(socialtag, myActivity);
                    }
                }
            });
        }
    }
}
