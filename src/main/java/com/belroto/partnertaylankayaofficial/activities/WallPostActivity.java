/*
 * Lets a signed-in user compose a wall post from text, a photo or a video, and optionally send it
 * on to Twitter and Facebook as well. onCreate reads the launching intent's extras, binds the
 * views and wires the click handlers. onActivityResult takes picked or captured media, shows it
 * and starts its upload through a RequestHelper. The share button's text colour is the enabled
 * flag: white means a post may be sent, light grey means it may not. Tapping share calls
 * saveWallItem. The listener built in initialize reacts to onWallItemAdded by reloading the wall,
 * posting to the chosen networks and finishing. State lives in the imgSet, videoSet, videoActive
 * and cameFromMain flags and in static fields of MainActivity.
 */
package com.belroto.partnertaylankayaofficial.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.comscore.analytics.comScore;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.photopickerlib.PickConfig;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.utils.Theme;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.login.FacebookLoginHelper;
import com.belroto.partnertaylankayaofficial.utils.login.LoginUserInterface;
import com.belroto.partnertaylankayaofficial.utils.login.TwitterLoginHelper;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelperListener;
import com.belroto.partnertaylankayaofficial.utils.network.upload.UploadPhotoToFacebookTask;
import com.belroto.partnertaylankayaofficial.utils.network.upload.UploadPhotoToTwitterTask;
import com.belroto.partnertaylankayaofficial.utils.wall.WallUserInterface;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.core.services.StatusesService;

import java.io.File;
import java.util.ArrayList;

import okhttp3.OkHttpClient;

/**
 * Owns one post draft at a time. Media can come from the intent (cameFromMain), from this screen's
 * own pickers, or from the camera, and which source was used decides which RequestHelper is asked
 * for the uploaded URL.
 */
public class WallPostActivity extends AppCompatActivity{

    //EditText
    EditText editTextWall;

    //TextView
    TextView txtSharePost;

    //ImageView
    ImageView imgPicture,imgDeletePhoto,imgChangePhoto,imgCheckboxTwitter,imgCheckboxFacebook,imgVideoVolume;

    //RelativeLayout
    RelativeLayout layoutPicture,layoutAddPhoto,layoutTwitter,layoutFacebook,layoutClose,topLayout,layoutAddVideo,layoutButtons,layoutLoading;

    //View
    View middleView;

    //InputMethodManager
    InputMethodManager inputMethodManager;

    //VideoView
    VideoView videoView;

    //Twitter
    StatusesService statusesService;
    /**
     * Passed to UploadPhotoToTwitterTask along with the API client and the statuses service.
     */
    MediaService mediaService;
    /**
     * Built from the active session in onWallItemAdded each time a post succeeds with Twitter
     * checked.
     */
    TwitterApiClient twitterApiClient;
    /**
     * Created in onResume, together with twitterAuthConfig, from the app's Twitter key and secret
     * resources.
     */
    TwitterCore twitterCore;
    TwitterSession twitterSession;
    TwitterAuthConfig twitterAuthConfig;
    /**
     * Static so the login helpers and popups can share the one client; onCreate replaces it, and
     * onActivityResult forwards Twitter login results to it.
     */
    public static TwitterAuthClient twitterAuthClient;

    //OkHttp
    OkHttpClient client;

    //MediaPlayer
    MediaPlayer mediaPlayer;

    //RequestHelper
    RequestHelperListener requestHelperListener;
    /**
     * Created once by initialize and owned by this screen; MainActivity.requestHelper is a
     * separate instance that holds uploads started from the main screen.
     */
    RequestHelper requestHelper;

    //Utils
    Utils utils;

    //LocalStorage
    LocalStorage localStorage;

    //ArrayList
    ArrayList<String> permissions = new ArrayList<>();

    //Bitmap
    Bitmap currentImage;

    //Boolean
    boolean cameFromMain = false;
    /**
     * True once a photo is shown; it keeps the share button enabled with empty text and selects
     * the photo branch when sharing.
     */
    boolean imgSet = false;
    /**
     * Set only by initializeVideoView; it selects the video branch when sharing and for the
     * Twitter text.
     */
    boolean videoSet = false;
    /**
     * Only isMuted has an initializer here, but all three start false as boolean fields; the two
     * network flags are set from stored settings in onCreate.
     */
    boolean twitterBool,facebookBool,isMuted = false;
    /**
     * Tracks whether the preview area holds a video; the change and delete handlers use it to
     * choose between video and photo handling.
     */
    boolean videoActive = false;

    //String
    String uploadedVideoID = "";
    /**
     * Filled from the "imgPath" extra; it may become null if the extra is absent, hence the null
     * check before use.
     */
    String imgPath = "";
    /**
     * Public URL of the uploaded image; null means the upload has not finished yet.
     */
    String currentUrl = "";
    /**
     * Appended after a space to every post and share text, and also used as the text field's hint.
     */
    String hashtag = "";
    /**
     * Wall identifier from the "id" extra, passed unchanged to saveWallItem.
     */
    String wallId = "";
    /**
     * Local file path of the chosen photo, used for the Twitter photo upload; it is replaced by
     * MainActivity.currentPath when the photo came from the main screen.
     */
    String currentPath = "";
    /**
     * Set from the intent extra or from the video capture result, and passed to the upload and to
     * the video preview.
     */
    String videoPath = "";

    //int
    public static final int REQUEST_TWITTER = 140;
    public static final int REQUEST_FACEBOOK = 5;
    /**
     * Sent to verifyStoragePermissions and matched in onRequestPermissionsResult to resume the
     * add-media flow.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 15;
    /**
     * Storage permission request made from the add-video button, so the video flow resumes.
     */
    public static final int REQUEST_EXTERNAL_STORAGE_VIDEO = 16;
    public static final int REQUEST_VIDEO_CAPTURE = 6969;
    public static final int REQUEST_IMAGE_CAPTURE = 20;

    /**
     * Runs on every return to the foreground. initialize rebuilds the listener object, but it only
     * fills helpers that are still null.
     */
    @Override
    protected void onResume() {
        super.onResume();
        comScore.onEnterForeground();
        initialize();
        // Builds the Twitter config when no core exists yet, or when there is no config and no
        // stored token. Once a token is stored, an existing core is kept.
        if (twitterCore == null || (twitterAuthConfig == null && localStorage.getString("twitter_token", "").equals(""))) {
            twitterAuthConfig = new TwitterAuthConfig(getResources().getString(R.string.twitter_key), getResources().getString(R.string.twitter_secret));
            twitterCore = new TwitterCore(twitterAuthConfig);
        }
        // Restores the stored theme colour into the static Theme field, falling back to the value
        // it already holds.
        Theme.DARK_VIBRANT_BACKGROUND = localStorage.getInt("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);
        utils.colorComponentsNormal(this);
        utils.getGemius().sendGemiusSecondTrack();
    }

    /**
     * Balances the analytics foreground call made in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        comScore.onExitForeground();
    }

    /**
     * Resumes the add-media flow once the user answers the storage permission prompt; a denial
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            case REQUEST_EXTERNAL_STORAGE:
                // grantResults is empty when the prompt is dismissed without an answer, so the
                // length check comes before reading element 0.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // The ban, login and popup checks repeat those of the click handlers, because
                    // the permission answer arrives later, outside them.
                    if(localStorage.getString("belroto_wall_banned_status","").equals("true")){
                        WallUserInterface wallUserInterface = new WallUserInterface(WallPostActivity.twitterAuthClient);
                        wallUserInterface.showBannedPopup(this);

                    }else{
                        if(localStorage.getString("belroto_user_accessToken","").equals("")){
                            LoginUserInterface.show(this,this.requestHelper,WallPostActivity.twitterAuthClient,"","all",localStorage);
                        }else{
                            WallUserInterface wallUserInterface = new WallUserInterface(WallPostActivity.twitterAuthClient);
                            wallUserInterface.showCameraGalleryPopup(WallPostActivity.this);
                        }
                    }
                }
                break;
            case REQUEST_EXTERNAL_STORAGE_VIDEO:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if(localStorage.getString("belroto_wall_banned_status","").equals("true")){
                        new WallUserInterface(WallPostActivity.twitterAuthClient).showBannedPopup(this);
                    }else if(localStorage.getString("belroto_user_accessToken","").equals("")){
                        LoginUserInterface.show(this,this.requestHelper,WallPostActivity.twitterAuthClient,"","all",localStorage);
                    }else if(localStorage.getString("settings.wall.video.allowGalleryUpload","false").equals("false")){
                        new WallUserInterface(WallPostActivity.twitterAuthClient).showVideoActivity(WallPostActivity.this,localStorage.getString("color", ""));
                    }else{
                        new WallUserInterface(WallPostActivity.twitterAuthClient).showVideoGalleryPopup(WallPostActivity.this);
                    }
                }
                break;
        }
    }

    /**
     * Routes each returned request code to its handler. Several independent if blocks are used, so
     * a result is checked against every case.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Twitter login: a result other than OK is passed on as RESULT_CANCELED, so the auth
        // client always receives either OK or cancelled.
        if (requestCode == REQUEST_TWITTER) {
            if (resultCode == Activity.RESULT_OK) {
                twitterAuthClient.onActivityResult(requestCode, resultCode, data);
            } else {
                twitterAuthClient.onActivityResult(requestCode, Activity.RESULT_CANCELED, data);
            }
        }
        // Facebook login. The callback manager runs first so the token
        // can be stored before it is read and sent to the backend.
        if (requestCode == REQUEST_FACEBOOK && resultCode == Activity.RESULT_OK) {
            FacebookLoginHelper.callbackmanager.onActivityResult(requestCode, resultCode, data);
            if(!localStorage.getString("facebook_token","").equals("")){
                requestHelper.saveFacebookUserAuth(localStorage.getString("facebook_token", ""));
            }
        }
        // Needs a non-null intent, since the path list is read from its "extra_string_array_list"
        // extra.
        if (requestCode == PickConfig.PICK_REQUEST_CODE) { //Image picked from gallery
            if (resultCode == Activity.RESULT_OK && data != null) {
                txtSharePost.setTextColor(Color.parseColor("#FFFFFF"));
                cameFromMain = false;
                ArrayList<String> returnValue = data.getStringArrayListExtra("extra_string_array_list");
                // Only the first returned path is used, even if several were picked.
                currentPath = returnValue.get(0); //The returned value is a list of paths of the pictures
                // The upload starts before the preview is built. When share is tapped,
                // getUploadedImageUrl returns null until the upload finishes.
                requestHelper.upload("image", currentPath); //Send request to upload image
                layoutAddPhoto.setVisibility(View.GONE); //Make layoutAddPhoto invisible
                layoutAddVideo.setVisibility(View.GONE); //Make layoutAddVideo invisible
                layoutButtons.setVisibility(View.VISIBLE); //Make layoutButtons visible
                layoutPicture.setBackground(null); //Remove background
                imgChangePhoto.setImageResource(R.drawable.ic_changephoto); //Set image change to change photo
                imgSet = true; //Global variable for checking if the image has already been selected
                // Keeping the decoded bitmap in currentImage lets the Facebook share post the same
                // picture later.
                currentImage = BitmapFactory.decodeFile(currentPath); //Get image from path
                imgPicture.setImageBitmap(currentImage); //Set the image to imgPicture
                imgPicture.setVisibility(View.VISIBLE); //Make the imgPicture visible
                videoActive = false; //Set video active to false
            }
        }

        // Camera capture. The share button is enabled and imgSet set even when the URI or bitmap
        // is missing and only an error toast shows.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) { //If image has been captured
            txtSharePost.setTextColor(Color.parseColor("#FFFFFF")); //Set share button to active
            cameFromMain = false; //Reset cameFromMain
            imgSet = true; //Set imgSet
            // The path comes from Utils, where the camera intent stored it, with a "file:" scheme
            // prefix.
            utils.addToGallery(this, "file:" + utils.getCurrentImagePath()); //Add image to media gallery
            if(utils.getCurrentImageUri() != null) { //If Uri has been returned when taking the picture
                Uri uri = utils.getCurrentImageUri();
                getContentResolver().notifyChange(uri, null); //Notify change
                // The URI is read again from Utils for the bitmap and for the upload, rather than
                // reusing the local uri variable.
                Bitmap bm = utils.getBitmap(utils.getCurrentImageUri().getPath());
                requestHelper.upload("image",utils.getCurrentImageUri().getPath()); //Upload image
                if(bm != null){
                    imgPicture.setImageBitmap(bm); //If bitmap is not null set it to ImageView imgPicture
                } else{
                    Toast.makeText(this, "Error while capturing Image", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Error while capturing Image", Toast.LENGTH_LONG).show();
            }
            layoutAddPhoto.setVisibility(View.GONE); //Make layoutAddPhoto invisible
            layoutAddVideo.setVisibility(View.GONE); //Make layoutAddVideo invisible
            layoutButtons.setVisibility(View.VISIBLE); //Make layoutButtons visible
            layoutPicture.setBackground(null); //Remove background
            imgChangePhoto.setImageResource(R.drawable.ic_changephoto); //Set changePhoto image
            imgPicture.setVisibility(View.VISIBLE); //Make the imgPicture active
            videoActive = false; //Set videoActive to false
        }

        // Video capture, or a video picked from the gallery: the upload is started on
        // MainActivity's helper, and the preview setup marks videoSet and videoActive.
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) { //If video has been recorded and returned
            cameFromMain = false; //Reset main activity indicator
            if(data != null) { //If data is not null
                // With no returned intent, videoPath keeps its earlier value, for example the path
                // from the launching extras.
                videoPath = data.getDataString(); //Set videoPath to the data
            }
            MainActivity.requestHelper.upload("video",videoPath); //Upload video
            initializeVideoView(videoView,videoPath); //Initialize Video View
        }
    }
    /**
     * Order matters here: initialize supplies localStorage, utils and requestHelper, and every
     * block below reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_post);
        initialize();
        // A fresh client replaces the static one, so helpers given
        // WallPostActivity.twitterAuthClient afterwards use this instance.
        twitterAuthClient = new TwitterAuthClient();

        // Extras that are absent come back as null, so imgPath and videoPath are null-checked
        // before use further down.
        if(getIntent().getExtras() != null){ //If extras are not null
            imgPath = getIntent().getExtras().getString("imgPath"); //Get image path from bundle and set it to img path
            hashtag = getIntent().getExtras().getString("hashtag"); //Get hashtag from bundle and set it to hashtag
            wallId = getIntent().getExtras().getString("id"); //Get ID from bundle and set it to wallId
            videoPath = getIntent().getExtras().getString("videoPath"); //Video path from bundle
        }

        //Google Analytics
        utils.getGoogleAnalytics().sendScreenAnalyticsPage("wall/share");

        //Initialize UI
        layoutLoading = (RelativeLayout) findViewById(R.id.layoutLoading);
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        editTextWall = (EditText) findViewById(R.id.editTextWall);
        layoutPicture = (RelativeLayout) findViewById(R.id.layoutPicture);
        layoutAddPhoto = (RelativeLayout) findViewById(R.id.layoutAddPhoto);
        layoutAddVideo = (RelativeLayout) findViewById(R.id.layoutAddVideo);
        imgCheckboxTwitter = (ImageView) findViewById(R.id.imgCheckboxTwitter);
        imgPicture = (ImageView) findViewById(R.id.imgPicture);
        imgCheckboxFacebook = (ImageView) findViewById(R.id.imgCheckboxFacebook);
        imgDeletePhoto = (ImageView) findViewById(R.id.imgDeletePhoto);
        imgChangePhoto = (ImageView) findViewById(R.id.imgChangePhoto);
        txtSharePost = (TextView) findViewById(R.id.txtSharePost);
        layoutClose = (RelativeLayout) findViewById(R.id.layoutClose);
        layoutFacebook = (RelativeLayout) findViewById(R.id.layoutFacebook);
        layoutTwitter = (RelativeLayout) findViewById(R.id.layoutTwitter);
        layoutButtons = (RelativeLayout) findViewById(R.id.layoutButtons);
        middleView = findViewById(R.id.middleView);
        // The keyboard is hidden when the screen opens and again before every finish().
        inputMethodManager=(InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        //Video UI
        imgVideoVolume = (ImageView) findViewById(R.id.imgVideoVolume);
        videoView = (VideoView) findViewById(R.id.videoView);

        //When closing layout with button
        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.getGoogleAnalytics().sendEventAnalytics("wall", "close_by_button");
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
            }
        });
        // Copies the permissions granted to the current Facebook token, if there is one, into the
        // permissions list.
        if (AccessToken.getCurrentAccessToken() != null) {
            for (String permission : AccessToken.getCurrentAccessToken().getPermissions()) {
                permissions.add(permission);
            }
        }
        //Consume clicks while loading
        layoutLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //When post is clicked
        txtSharePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The colour comparison is the only enabled check, so every place that changes the
                // enabled state must set exactly these two colours.
                if (txtSharePost.getCurrentTextColor()== Color.parseColor("#FFFFFF")) {
                    if(localStorage.getString("belroto_wall_banned_status","").equals("true")){
                        WallUserInterface wallUserInterface = new WallUserInterface(WallPostActivity.twitterAuthClient);
                        wallUserInterface.showBannedPopup(WallPostActivity.this);

                    }else{
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "share_click");
                        if (localStorage.getString("belroto_user_accessToken", "").equals("")) {
                            LoginUserInterface.show(WallPostActivity.this, requestHelper, WallPostActivity.twitterAuthClient,"","all", localStorage);
                        } else {
                            if (videoSet) {
                                // A video from the main screen was uploaded by MainActivity's
                                // helper, so its URL is read there; otherwise it comes from this
                                // screen's helper.
                                if (cameFromMain) {
                                    uploadedVideoID = MainActivity.requestHelper.getUploadedVideoUrl();
                                } else {
                                    uploadedVideoID = requestHelper.getUploadedVideoUrl();
                                }
                                // While the upload is still running, the typed text and a
                                // background flag are handed to MainActivity's static fields and
                                // the screen closes without calling saveWallItem here.
                                if (uploadedVideoID == null) {
                                    //Video still uploading
                                    MainActivity.isVideoUploadingBackground = true;
                                    MainActivity.currentWallText = editTextWall.getEditableText().toString();
                                    layoutLoading.setVisibility(View.VISIBLE);
                                    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                    finish();
                                } else {
                                    //Video uploaded
                                    MainActivity.isVideoAdded = true;
                                    layoutLoading.setVisibility(View.VISIBLE);
                                    // The post text is the typed text, a space, then the hashtag.
                                    // For example "hello" with "#tag" becomes "hello #tag", and
                                    // empty text gives " #tag".
                                    requestHelper.saveWallItem(uploadedVideoID, null, editTextWall.getEditableText().toString() + " " + hashtag, localStorage.getString("belroto_user_accessToken", ""), localStorage.getString("belroto_user_id", ""), wallId);
                                    MainActivity.currentWallText = "";
                                }
                            } else {
                                if (imgSet) {
                                    // For a photo from the main screen, its path and bitmap are
                                    // copied from MainActivity, so the Twitter and Facebook shares
                                    // after success have them.
                                    if (cameFromMain) {
                                        currentUrl = MainActivity.requestHelper.getUploadedImageUrl();
                                        currentPath = MainActivity.currentPath;
                                        currentImage = BitmapFactory.decodeFile(MainActivity.currentPath);
                                    }
                                    else {
                                        currentUrl = requestHelper.getUploadedImageUrl();
                                    }
                                    // A null URL means the image is still uploading. A centred
                                    // toast is shown, nothing is sent, and the user can tap share
                                    // again later.
                                    if (currentUrl == null) {
                                        Toast toast = Toast.makeText(WallPostActivity.this, "Fotoğrafın yükleniyor.\nYüklendikten sonra paylaşım yapabilirsin!", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    } else {
                                        layoutLoading.setVisibility(View.VISIBLE);
                                        requestHelper.saveWallItem(null, currentUrl, editTextWall.getEditableText().toString() + " " + hashtag, localStorage.getString("belroto_user_accessToken", ""), localStorage.getString("belroto_user_id", ""), wallId);
                                        // Both helpers' URLs are cleared so a later post cannot
                                        // reuse this image.
                                        MainActivity.requestHelper.setUploadedImageUrl(null);
                                        requestHelper.setUploadedImageUrl(null);
                                    }
                                } else {
                                    // Text-only post: the flags are reset and the button greyed
                                    // before saving, so a repeated tap is ignored until the text
                                    // changes.
                                    layoutLoading.setVisibility(View.VISIBLE);
                                    imgSet = false;
                                    videoSet = false;
                                    txtSharePost.setTextColor(Color.parseColor("#D3D3D3"));
                                    requestHelper.saveWallItem(null, null, editTextWall.getEditableText().toString() + " " + hashtag, localStorage.getString("belroto_user_accessToken", ""), localStorage.getString("belroto_user_id", ""), wallId);
                                }
                            }
                        }
                    }
                }
            }
        });

        // The hashtag is shown as the hint, and it is added to the text when posting.
        editTextWall.setHint(hashtag);

        //When text is changed
        editTextWall.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().length()>0){
                    txtSharePost.setTextColor(Color.parseColor("#FFFFFF"));
                }else{
                    if(imgSet || videoSet) {
                        txtSharePost.setTextColor(Color.parseColor("#FFFFFF"));
                    } else{
                        txtSharePost.setTextColor(Color.parseColor("#D3D3D3"));
                    }
                }
            }
        });
        //If Twitter token is not empty
        if(!localStorage.getString("twitter_token","").equals("")){
            //If twitter sharing is allowed
            if(localStorage.getString("settings.wall.share.twitter","").equals("true")){
                //Set twitter option to true
                twitterBool = true;
                imgCheckboxTwitter.setImageResource(R.drawable.ic_box_checked);
            }else{
                twitterBool = false;
                middleView.setVisibility(View.GONE);
                layoutTwitter.setVisibility(View.GONE);
            }
        }else{
            //If server responded saying Twitter is allowed to share
            if(localStorage.getString("settings.wall.share.twitter","").equals("true")){
                //Set twitter option to false
                twitterBool = false;
                imgCheckboxTwitter.setImageResource(R.drawable.ic_box_unchecked);
            }else{
                twitterBool = false;
                layoutTwitter.setVisibility(View.GONE);
                middleView.setVisibility(View.GONE);
            }
        }
        //If Facebook token is not empty
        if(!localStorage.getString("facebook_token","").equals("")){
            //If facebook sharing is allowed
            if(localStorage.getString("settings.wall.share.facebook","").equals("true")){
                //Set facebook option to true
                facebookBool = true;
                imgCheckboxFacebook.setImageResource(R.drawable.ic_box_checked);
            }else{
                middleView.setVisibility(View.GONE);
                facebookBool = false;
                layoutFacebook.setVisibility(View.GONE);
            }
        }else{
            //If server responded saying Facebook is allowed to share
            if(localStorage.getString("settings.wall.share.facebook","").equals("true")){
                //Set facebook option to false
                facebookBool = false;
                imgCheckboxFacebook.setImageResource(R.drawable.ic_box_unchecked);
            }else{
                facebookBool = false;
                middleView.setVisibility(View.GONE);
                layoutFacebook.setVisibility(View.GONE);
            }
        }
        //When social network checkbox is clicked
        layoutFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(facebookBool){
                    facebookBool = false;
                    imgCheckboxFacebook.setImageResource(R.drawable.ic_box_unchecked);
                    utils.getGoogleAnalytics().sendEventAnalytics("wall", "facebook_share_off");

                }else{
                    //Get facebook token
                    if(!localStorage.getString("facebook_token","").equals("")){
                        facebookBool = true;
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "facebook_share_on");
                        imgCheckboxFacebook.setImageResource(R.drawable.ic_box_checked);
                    }else{
                        FacebookLoginHelper facebookLoginHelper = new FacebookLoginHelper(WallPostActivity.this,requestHelper);
                        facebookLoginHelper.execute();
                    }
                }
            }
        });
        // Same toggle rule as Facebook; the login helper is given the shared static auth client,
        // so onActivityResult can forward its result.
        layoutTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(twitterBool){
                    twitterBool = false;
                    utils.getGoogleAnalytics().sendEventAnalytics("wall", "twitter_share_off");
                    imgCheckboxTwitter.setImageResource(R.drawable.ic_box_unchecked);
                }else{
                    //Get twitter token
                    if(!localStorage.getString("twitter_token","").equals("")){
                        twitterBool = true;
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "twitter_share_on");
                        imgCheckboxTwitter.setImageResource(R.drawable.ic_box_checked);
                    }else{
                        TwitterLoginHelper twitterLoginHelper = new TwitterLoginHelper(WallPostActivity.this,requestHelper,twitterAuthClient);
                        twitterLoginHelper.execute();
                    }
                }
            }
        });

        //When add photo button is clicked
        layoutAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(layoutAddPhoto.getVisibility() == View.VISIBLE) {
                    //Verify that the storage permission is granted
                    WallUserInterface wallUserInterface = new WallUserInterface(WallPostActivity.twitterAuthClient);
                    if(wallUserInterface.verifyStoragePermissions(WallPostActivity.this, REQUEST_EXTERNAL_STORAGE)) {
                        if (localStorage.getString("belroto_user_accessToken", "").equals("")) {
                            LoginUserInterface.show(WallPostActivity.this, requestHelper, WallPostActivity.twitterAuthClient, "", "all", localStorage);
                        } else {
                            wallUserInterface.showCameraGalleryPopup(WallPostActivity.this);
                        }
                    }
                }

            }
        });

        //Set onClick for add Video
        layoutAddVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(layoutAddVideo.getVisibility() == View.VISIBLE) {
                    //Verify that the storage permission is granted
                    if(new WallUserInterface(WallPostActivity.twitterAuthClient).verifyStoragePermissions(WallPostActivity.this, REQUEST_EXTERNAL_STORAGE_VIDEO)) {
                        if (localStorage.getString("belroto_user_accessToken", "").equals("")) {
                            LoginUserInterface.show(WallPostActivity.this, requestHelper, WallPostActivity.twitterAuthClient, "", "all",localStorage);
                        } else {
                            //If video gallery uploading is not allowed
                            if(localStorage.getString("settings.wall.video.allowGalleryUpload","false").equals("false")){
                                //Show video activity (Video Recorder)
                                new WallUserInterface(WallPostActivity.twitterAuthClient).showVideoActivity(WallPostActivity.this,localStorage.getString("color", ""));
                            }else{
                                //Show video gallery popup
                                new WallUserInterface(WallPostActivity.twitterAuthClient).showVideoGalleryPopup(WallPostActivity.this);
                            }
                        }
                    }
                }
            }
        });

        //Change photo OnClick
        imgChangePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!videoActive) { //If video is not active
                    layoutButtons.setVisibility(View.VISIBLE); //Set LayoutButtons to visible
                    WallUserInterface wallUserInterface = new WallUserInterface(WallPostActivity.twitterAuthClient);
                    wallUserInterface.showCameraGalleryPopup(WallPostActivity.this); //Show camera gallery popup
                } else { //If video is active
                    //If gallery upload is not allowed
                    if (localStorage.getString("settings.wall.video.allowGalleryUpload", "false").equals("false")) {
                        //Open video capture activity
                        new WallUserInterface(WallPostActivity.twitterAuthClient).showVideoActivity(WallPostActivity.this, localStorage.getString("color", ""));
                    } else {
                        //Show video gallery popup
                        WallUserInterface wallUserInterface = new WallUserInterface(WallPostActivity.twitterAuthClient);
                        wallUserInterface.showVideoGalleryPopup(WallPostActivity.this);
                    }
                }
            }
        });

        //imgDeletePhoto OnClick
        imgDeletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameFromMain = false; //Reset main activity indicator
                if (videoActive) { //If video is active
                    videoView.stopPlayback(); //Stop playing video
                    videoView.setVisibility(View.GONE); //Make Video View invisible
                    imgVideoVolume.setVisibility(View.GONE); //Make imgVideoVolume invisible
                    layoutPicture.setBackgroundResource(R.drawable.bg_dashed); //Make background dashed
                    layoutAddPhoto.setVisibility(View.VISIBLE); //Make add photo visible
                    layoutAddVideo.setVisibility(View.VISIBLE); //Make add video visible
                    layoutButtons.setVisibility(View.GONE); //Make buttons invisible
                    videoActive = false; //Set video active to false
                    videoSet = false; //Set video set to false
                    txtSharePost.setTextColor(Color.parseColor("#D3D3D3")); //Set share button to inactive
                }
                if(imgSet){ //If image is set
                    // The uploaded URL is cleared on both helpers, because the photo may have been
                    // uploaded by either one.
                    MainActivity.requestHelper.setUploadedImageUrl(null); //Set uploaded image URL to null
                    requestHelper.setUploadedImageUrl(null); //Set uploaded image URL to null
                    imgPicture.setImageBitmap(null); //Set image to null
                    imgPicture.setVisibility(View.GONE); //Make imgPicture invisible
                    layoutPicture.setBackgroundResource(R.drawable.bg_dashed); //Make background dashed
                    layoutAddPhoto.setVisibility(View.VISIBLE); //Make add photo button visible
                    layoutAddVideo.setVisibility(View.VISIBLE); //Make add video button visible
                    layoutButtons.setVisibility(View.GONE); //Make layoutButtons invisible
                    imgSet = false; //Set image to false
                    txtSharePost.setTextColor(Color.parseColor("#D3D3D3")); //Make share button in active state
                }
            }
        });

        //If background color is set then set it to TopLayout
        if (Theme.DARK_VIBRANT_BACKGROUND != 0) {
            topLayout.setBackgroundColor(Theme.DARK_VIBRANT_BACKGROUND);
        }

        //Initialize Image
        if(imgPath != null && !imgPath.equals("")){
            txtSharePost.setTextColor(Color.parseColor("#FFFFFF"));
            layoutAddPhoto.setVisibility(View.GONE);
            layoutAddVideo.setVisibility(View.GONE);
            layoutPicture.setBackground(null);
            imgPicture.setImageBitmap(BitmapFactory.decodeFile(imgPath));
            imgPicture.setVisibility(View.VISIBLE);
            cameFromMain = true;
            imgSet = true;
            layoutButtons.setVisibility(View.VISIBLE);
        }else if(videoPath != null && !videoPath.equals("")){
            cameFromMain = true;
            initializeVideoView(videoView,videoPath);
        }
    }

    /**
     * Returns true for every item; only the home button has an action, which hides the keyboard
     * and closes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;
        }
        return true;
    }

    //Initialize VideoView
    public void initializeVideoView(final VideoView videoView,final String path){

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    videoView.setMediaController(null);
                    //Get Uri from path
                    File f = new File(path);
                    //If it is not null
                    if(Uri.fromFile(f) != null) {
                        //show volume icon
                        imgVideoVolume.setVisibility(View.VISIBLE);
                        //Show Video View and set path
                        videoView.setVisibility(View.VISIBLE);
                        // The File and Uri are built only for the check above; the view is given
                        // the raw path string.
                        videoView.setVideoPath(path);
                    }
                    // The layout switches from the add buttons to the preview and shows the
                    // video-buffer icon on the change button.
                    videoView.setVisibility(View.VISIBLE);
                    layoutAddPhoto.setVisibility(View.GONE);
                    layoutAddVideo.setVisibility(View.GONE);
                    layoutButtons.setVisibility(View.VISIBLE);
                    layoutPicture.setBackground(null);
                    imgChangePhoto.setImageResource(R.drawable.ic_video_buffer);
                    txtSharePost.setTextColor(Color.parseColor("#FFFFFF"));
                    videoSet = true;
                    videoActive = true;

                    // Once prepared, the video loops and starts muted. The MediaPlayer is kept in
                    // mediaPlayer so the touch handler can change its volume.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(final MediaPlayer mp) {
                            mediaPlayer = mp;
                            mp.setLooping(true);
                            mp.setVolume(0, 0);
                            isMuted = true;
                            videoView.start();
                            //Toggle sound on touch
                            videoView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if(mediaPlayer != null){
                                        if (isMuted) {
                                            imgVideoVolume.setImageResource(R.drawable.ic_video_volume_on);
                                            mediaPlayer.setVolume(1, 1);
                                            isMuted = false;
                                        } else {
                                            imgVideoVolume.setImageResource(R.drawable.ic_video_volume_off);
                                            mediaPlayer.setVolume(0, 0);
                                            isMuted = true;
                                        }
                                    }
                                    return false;
                                }
                            });
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    //Initialize RequestHelper listener and utils
    public void initialize(){
        //RequestHelper Listener
        requestHelperListener = new RequestHelperListener() {
            @Override
            public void onWallItemAdded(final String postId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The new post id goes into MainActivity's static field before the wall
                        // fragment reloads, if that fragment exists.
                        MainActivity.currentAddedPostId = postId; //Set the current added post id (postID)

                        if(MainActivity.wallFragment != null) {
                            MainActivity.wallFragment.reload(true);
                        }
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "post_successful");
                        layoutLoading.setVisibility(View.GONE);

                        // Twitter share: a photo is posted through UploadPhotoToTwitterTask using
                        // currentPath. A video is tweeted as the text plus a link built from
                        // uploadedVideoID. Otherwise a text status is sent. Success and failure
                        // are only logged.
                        if (twitterBool) {
                            twitterSession = Twitter.getSessionManager().getActiveSession();
                            twitterApiClient = TwitterCore.getInstance().getApiClient(twitterSession);
                            statusesService = twitterApiClient.getStatusesService();
                            if (imgSet) {
                                new UploadPhotoToTwitterTask(editTextWall.getText() + " " + hashtag + " " + localStorage.getString("app_share_twitter", ""), currentPath, mediaService, twitterApiClient, statusesService,getApplicationContext(),utils).execute();
                            } else if(videoSet){
                                statusesService.update(editTextWall.getText() + " https://izl.sn/" + uploadedVideoID, null, null, null, null, null, null, null, null).enqueue(new Callback<Tweet>() {
                                    @Override
                                    public void success(Result<Tweet> result) {
                                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "twitter_share_successful");
                                    }

                                    @Override
                                    public void failure(TwitterException exception) {
                                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "twitter_share_fail");
                                    }
                                });
                            } else {
                                statusesService.update(editTextWall.getText() + " " + hashtag + " " + localStorage.getString("app_share_twitter", ""), null, null, null, null, null, null, null, null).enqueue(new Callback<Tweet>() {
                                    @Override
                                    public void success(Result<Tweet> result) {
                                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "twitter_share_successful");
                                    }

                                    @Override
                                    public void failure(TwitterException exception) {
                                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "twitter_share_fail");
                                    }
                                });
                            }
                            // When Facebook is also chosen, closing is left to the Facebook branch
                            // below.
                            if(!facebookBool) {
                                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                finish();
                            }
                        }

                        // Facebook share: a photo is posted from the currentImage bitmap with a
                        // caption; otherwise a message is posted to the user's feed through the
                        // Graph API.
                        if (facebookBool) {
                            if (imgSet) {
                                SharePhoto photo = new SharePhoto.Builder()
                                        .setBitmap(currentImage)
                                        .setCaption(editTextWall.getText() + " " + hashtag + " " + localStorage.getString("app_share_facebook", ""))
                                        .build();
                                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                                new UploadPhotoToFacebookTask(content,getApplicationContext(),utils).execute();
                            } else {
                                Bundle params = new Bundle();
                                params.putString("message", editTextWall.getText() + " " + hashtag + " " + localStorage.getString("app_share_facebook", ""));
                                new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/feed", params, HttpMethod.POST, new GraphRequest.Callback() {
                                    @Override
                                    public void onCompleted(GraphResponse response) {
                                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "facebook_share_successful");
                                    }
                                }).executeAsync();
                            }
                            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            finish();
                        }

                        // No network chosen: the screen closes right after the wall post.
                        if (!facebookBool && !twitterBool) {
                            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            finish();
                        }

                        // Also closes when both networks are switched off by the stored settings.
                        if (localStorage.getString("settings.wall.share.twitter", "").equals("false") && localStorage.getString("settings.wall.share.facebook", "").equals("false")) {
                            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onVideoUploaded(String videoUrl) {
                uploadedVideoID = videoUrl;
            }

            @Override
            public void onItemAddFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layoutLoading.setVisibility(View.GONE);

                        WallUserInterface wallUserInterface = new WallUserInterface(WallPostActivity.twitterAuthClient);
                        wallUserInterface.showBannedPopup(WallPostActivity.this);
                    }
                });

            }
        };
        // The storage, client and utils come from the application object, so this screen uses the
        // same instances as the rest of the app.
        if (localStorage == null) {
            localStorage = ((PartnerApplication) getApplicationContext()).getLocalStorage();
        }
        if (client == null) {
            client =  ((PartnerApplication) getApplicationContext()).getClient();
        }
        if (utils == null) {
            utils =  ((PartnerApplication) getApplicationContext()).getUtils();
        }
        // The helper needs the three shared objects above, so it is created only after they are
        // fetched.
        if (requestHelper == null) {
            requestHelper = new RequestHelper(this, client, utils, localStorage);
            requestHelper.setListener(requestHelperListener);
        }
    }
}
