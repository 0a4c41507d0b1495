/*
 * Shows one wall or social-feed post with its comments, and lets the user post, reply to, like,
 * hate and delete comments. onCreate reads the id, type and from extras and asks RequestHelper for
 * the post. The post callback calls refreshComments, which clears the list and requests the first
 * comment page. Each page callback then inserts rows into objects, the same list the
 * CommentAdapter renders. Older pages are loaded upward through onAtTheEndOfView, using latestTs
 * as the cursor, with noMoreItems and position as shared paging state. The from extra picks the
 * wall or feed endpoints and the analytics category throughout, and every listener callback does
 * its list and view work inside runOnUiThread.
 */
package com.belroto.partnertaylankayaofficial.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.adapters.CommentAdapter;
import com.belroto.partnertaylankayaofficial.models.Comment;
import com.belroto.partnertaylankayaofficial.models.SocialFeedItem;
import com.belroto.partnertaylankayaofficial.models.Wall;
import com.belroto.partnertaylankayaofficial.utils.Theme;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.login.FacebookLoginHelper;
import com.belroto.partnertaylankayaofficial.utils.login.LoginUserInterface;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelperListener;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

/**
 * Implements CommentAdapter.Listener so the adapter's row clicks and end-of-list event come back
 * here. The adapter is given the same objects list, so every change to objects is followed by
 * notifyDataSetChanged.
 */
public class CommentActivity extends Activity implements CommentAdapter.Listener {
    /**
     * Static, so LoginUserInterface.show and onActivityResult use the same client. onCreate
     * replaces it with a new instance each time the activity is created.
     */
    public static TwitterAuthClient twitterAuthClient;

    RelativeLayout layoutTopToolbar;
    LinearLayoutManager linearLayoutManager;
    ImageView imgBack;

    RecyclerView recyclerView;
    EditText editTextMessaging;
    TextView txtSendButton;
    OkHttpClient client;
    /**
     * Paging cursor returned with the last comment page. An empty string means the next request is
     * the first page, and the page callbacks test it before overwriting it to decide whether to
     * add the empty-list footer.
     */
    String latestTs = "";
    Utils utils;
    /**
     * Rows shown by the adapter, top to bottom: the post, a Comment.Header, the comments, and a
     * Comment.Footer when the post has no comments. Older comments are inserted at index 0.
     */
    ArrayList<Object> objects = new ArrayList<>();

    /**
     * The post shown above the comments; wallNormal is used when from is wall or profile,
     * socialFeedItem otherwise.
     */
    SocialFeedItem socialFeedItem;
    Wall.Normal wallNormal;
    RequestHelperListener requestHelperListener;
    LocalStorage localStorage;
    RequestHelper requestHelper;
    /**
     * Set once a page holds fewer than 14 comments, which is treated as the last page;
     * refreshComments clears it.
     */
    boolean noMoreItems = false;

    /**
     * Shown while a new comment is being saved; every comment page callback hides it.
     */
    RelativeLayout loadingOverlay;
    CommentAdapter commentAdapter;

    /**
     * Reply state. onReplyComment sets it, the text watcher clears it when the field empties or
     * the name is edited out, and the send button passes the id with the comment.
     */
    String mentionedUserId, mentionedUserName;
    String postId;
    String type;
    String from;
    Dialog dialog;

    /**
     * Row index chosen in onDeleteClick and removed from objects when the popup's delete is
     * pressed.
     */
    int deletePos = 0;
    /**
     * Scroll anchor while an older page loads; 0 means no paging is in progress, so the page
     * callbacks do not scroll.
     */
    int position = 0;

    /**
     * Builds the RequestHelper listener and takes the shared LocalStorage, OkHttpClient and Utils
     * from PartnerApplication. It runs from onCreate and again from onResume. The null checks keep
     * existing instances, so only the first call, which creates requestHelper, passes the listener
     * built in that call to setListener.
     */
    public void initialize() {


        this.requestHelperListener = new RequestHelperListener() {
            @Override
            public void onSingleFeedFetched(SocialFeedItem item, boolean hasAd) {
                super.onSingleFeedFetched(socialFeedItem, hasAd);
                // Stored before refreshComments runs, so the last page callback can put this item
                // at the top of the list.
                socialFeedItem = item;

                CommentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshComments();
                    }
                });

            }

            @Override
            public void onCommentItemAdded() {
                CommentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Reloads every comment from the first page so the new comment appears,
                        // then hides the keyboard.
                        refreshComments();

                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

                        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


                    }
                });

            }

            @Override
            public void onDeleteFinished() {
                CommentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // Only sends an analytics event; the row was already removed from objects
                        // before the delete request. Both spellings of the social feed value map
                        // to the same category. A from of profile matches no case, so no event is
                        // sent for it.
                        switch (from) {
                            case "wall":
                                utils.getGoogleAnalytics().sendEventAnalytics("wall", "comment_deleted");
                                break;
                            case "socialfeed":
                                utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "comment_deleted");
                                break;
                            case "socialFeed":
                                utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "comment_deleted");
                                break;
                            case "blog":
                                utils.getGoogleAnalytics().sendEventAnalytics("blog", "comment_deleted");
                                break;
                        }
                    }
                });

            }

            @Override
            public void onFeedPostCommentsFetched(final ArrayList<Object> commentItems, String latestTs) {
                super.onFeedPostCommentsFetched(commentItems, latestTs);


                CommentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // Hides the overlay shown by the send button, whatever the page holds.
                        loadingOverlay.setVisibility(View.GONE);

                        // A page shorter than 14 is treated as the last one. With 14 or more,
                        // onAtTheEndOfView may ask for the next page.
                        if (commentItems.size() < 14) {
                            noMoreItems = true;
                        }

                        // Each new comment goes to index 0, so a page [c1, c2, c3] becomes c3, c2,
                        // c1 above the rows already shown. Rows already in objects, compared with
                        // equals, are skipped.
                        if (!commentItems.isEmpty()) {
                            if (commentItems.size() != 0) {
                                for (int i = 0; i < commentItems.size(); i++) {
                                    if (!objects.contains(commentItems.get(i))) {
                                        objects.add(0, commentItems.get(i));
                                    }

                                    // While paging, position grows by one for each item of the
                                    // page, even for a skipped duplicate, so scrollToPosition
                                    // follows the row that was visible before the insert. With
                                    // position 2 and 14 items it ends at 16.
                                    if (position != 0) {
                                        position++;
                                        linearLayoutManager.scrollToPosition(position);
                                    }
                                    commentAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        // On the last page the post and a header are put above the oldest comment.
                        // Example: [c3, c2, c1] has no header at index 1, so it becomes [H, c3,
                        // c2, c1]; index 0 is then not a post, giving [P, H, c3, c2, c1]. The two
                        // checks stop a second header or post being added when those rows are
                        // already there.
                        if (commentItems.size() < 14) {
                            if (objects.size() >= 2) {

                                if (!(objects.get(1) instanceof Comment.Header)) {
                                    objects.add(0, new Comment.Header());
                                }
                                commentAdapter.notifyDataSetChanged();


                                if (!(objects.get(0) instanceof SocialFeedItem)) {
                                    objects.add(0, socialFeedItem);
                                }

                                commentAdapter.notifyDataSetChanged();

                            } else {
                                // With zero or one row the index checks cannot be used, so the
                                // header and post are added unconditionally, giving [P, H] or [P,
                                // H, c1].
                                objects.add(0, new Comment.Header());
                                commentAdapter.notifyDataSetChanged();
                                objects.add(0, socialFeedItem);
                                commentAdapter.notifyDataSetChanged();
                            }
                        }

                        // Reads the cursor from before this page, so the footer is added only when
                        // the first page of this load is empty, giving [P, H, Footer].
                        if (CommentActivity.this.latestTs.equals("")) {
                            if (commentItems.isEmpty()) {
                                objects.add(new Comment.Footer());
                            }
                        }

                        // Reattaches this activity as the adapter listener, which refreshComments
                        // and onAtTheEndOfView clear before a request.
                        if (!objects.isEmpty()) {
                            commentAdapter.setListener(CommentActivity.this);
                        }

                        // Saved last, after the footer check above has read the old value.
                        CommentActivity.this.latestTs = latestTs;
                    }
                });

            }

            // Same steps as onFeedPostCommentsFetched, but with wallNormal as the top row; the
            // ordering examples there apply here too.
            @Override
            public void onWallPostCommentsFetched(final ArrayList<Object> commentItems, final String latestTs) {

                CommentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loadingOverlay.setVisibility(View.GONE);

                        if (commentItems.size() < 14) {
                            noMoreItems = true;
                        }

                        if (!commentItems.isEmpty()) {
                            if (commentItems.size() != 0) {
                                for (int i = 0; i < commentItems.size(); i++) {
                                    if (!objects.contains(commentItems.get(i))) {
                                        objects.add(0, commentItems.get(i));
                                    }

                                    if (position != 0) {
                                        position++;
                                        linearLayoutManager.scrollToPosition(position);
                                    }
                                    commentAdapter.notifyDataSetChanged();
                                }
                            }
                        }



                        if (commentItems.size() < 14) {

                            if (objects.size() >= 2) {


                                if (!(objects.get(1) instanceof Comment.Header)) {
                                    objects.add(0, new Comment.Header());
                                }
                                commentAdapter.notifyDataSetChanged();

                                // Checks for a Wall.Normal at index 0 so a repeat call does not
                                // add the post twice.
                                if (!(objects.get(0) instanceof Wall.Normal)) {
                                    objects.add(0, wallNormal);
                                }


                                commentAdapter.notifyDataSetChanged();


                            } else {
                                objects.add(0, new Comment.Header());
                                commentAdapter.notifyDataSetChanged();
                                // In this branch, for zero or one row, the post's user id is set
                                // to "1" before it is inserted; the other branch leaves it
                                // unchanged.
                                wallNormal.setUserid("1");
                                objects.add(0, wallNormal);
                                commentAdapter.notifyDataSetChanged();
                            }
                        }

                        if (CommentActivity.this.latestTs.equals("")) {
                            if (commentItems.isEmpty()) {
                                objects.add(new Comment.Footer());
                            }
                        }

                        if (!objects.isEmpty()) {
                            commentAdapter.setListener(CommentActivity.this);
                        }





                        CommentActivity.this.latestTs = latestTs;
                    }
                });

            }

            @Override
            public void onSingleWallPostFetched(Wall.Normal wallNormal) {
                super.onSingleWallPostFetched(CommentActivity.this.wallNormal);
                // Stored before refreshComments, so the final comment page can insert it as the
                // top row.
                CommentActivity.this.wallNormal = wallNormal;

                CommentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshComments();
                    }
                });

            }


        };


        if (this.localStorage == null) {
            this.localStorage = ((PartnerApplication) getApplicationContext()).getLocalStorage();
        }

        if (this.client == null) {
            this.client = ((PartnerApplication) getApplicationContext()).getClient();
        }

        if (this.utils == null) {
            this.utils = ((PartnerApplication) getApplicationContext()).getUtils();
        }

        if (this.requestHelper == null) {
            // RequestHelper is built once with the shared client, utils and storage. Its results
            // reach this activity only through the listener set here.
            this.requestHelper = new RequestHelper(this, this.client, this.utils, this.localStorage);
            this.requestHelper.setListener(this.requestHelperListener);
        }


    }

    /**
     * Request codes compared in onActivityResult to route a sign-in result to the Twitter or
     * Facebook handler.
     */
    public static final int REQUEST_TWITTER = 140;
    public static final int REQUEST_FACEBOOK = 5;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Twitter results are forwarded whatever their outcome. Anything other than RESULT_OK is
        // passed on as 0, the value of RESULT_CANCELED.
        if (requestCode == REQUEST_TWITTER) {
            if (resultCode == RESULT_OK) {
                twitterAuthClient.onActivityResult(requestCode, resultCode, data);
            } else {
                twitterAuthClient.onActivityResult(requestCode, 0, data);
            }
        }


        // Facebook results are handled only on RESULT_OK. After the callback manager runs, a
        // non-empty facebook_token in LocalStorage is passed to saveFacebookUserAuth.
        if (requestCode == REQUEST_FACEBOOK && resultCode == RESULT_OK) {
            FacebookLoginHelper.callbackmanager.onActivityResult(requestCode, resultCode,
                    data);

            if (!this.localStorage.getString("facebook_token", "").equals("")) {
                this.requestHelper.saveFacebookUserAuth(this.localStorage.getString("facebook_token", ""));
            }
        }

        // Google sign-in uses LiveActivity's request code. On success the account's ID token is
        // passed to saveGoogleUserAuth; a failed result does nothing.
        if (requestCode == LiveActivity.REQUEST_GOOGLE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                assert acct != null;
                this.requestHelper.saveGoogleUserAuth(acct.getIdToken());
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        initialize();
        comScore.onEnterForeground();

        this.utils.colorComponentsNormal(CommentActivity.this);
        this.utils.getGemius().sendGemiusSecondTrack();

        // Reloads the stored theme colour, falling back to the current static value, and applies
        // it to the toolbar on every resume.
        Theme.DARK_VIBRANT_BACKGROUND = this.localStorage.getInt("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);

        layoutTopToolbar.setBackgroundColor(Theme.DARK_VIBRANT_BACKGROUND);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onEnterForeground in onResume for comScore tracking.
        comScore.onExitForeground();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // ADJUST_PAN pans the window so the focused input stays visible above the keyboard,
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Must run before the extras are read, because the fetch below uses requestHelper and
        // localStorage.
        initialize();

        twitterAuthClient = new TwitterAuthClient();


        // Get Bundle
        if (getIntent().getExtras() != null) {
            postId = getIntent().getStringExtra("id");
            type = getIntent().getStringExtra("type");
            from = getIntent().getStringExtra("from");

            // Wall and profile posts load through the wall endpoint; every other from value uses
            // the social feed one. Boolean.parseBoolean gives true only for the text true,
            // ignoring case, so a missing setting gives false.
            if (from.equals("wall") || from.equals("profile")) {
                this.requestHelper.fetchChannelSingleWallPost(postId, Boolean.parseBoolean(this.localStorage.getString("settings.wall.comment", "false")));
            } else {
                this.requestHelper.fetchChannelSocialFeedSingle(postId, Boolean.parseBoolean(this.localStorage.getString("settings.socialFeed.comment", "false")), false);
            }
        }

        MainActivity.onBackFromInternal = true;

        // Initialize components
        imgBack = (ImageView) findViewById(R.id.imgBack);

        layoutTopToolbar = (RelativeLayout) findViewById(R.id.layoutTopToolbar);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        editTextMessaging = (EditText) findViewById(R.id.editTextMessaging);
        txtSendButton = (TextView) findViewById(R.id.txtSendButton);


        loadingOverlay = (RelativeLayout) findViewById(R.id.loadingOverlay);

        // Prepare adapter
        commentAdapter = new CommentAdapter(this, this.objects, this.localStorage, this.utils);

        // The adapter holds the same objects list, so the callbacks only mutate objects and call
        // notifyDataSetChanged. stackFromEnd anchors the list at its bottom, and older pages
        // inserted at index 0 grow it upward.
        if (objects != null) {
            linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setStackFromEnd(true);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(commentAdapter);
        }

        if (type != null) {
            // Opened to write a comment: focus the field and ask for the keyboard. Any other
            // non-null type only logs a show_comments event, and a null type logs nothing.
            if (type.equals("writeComment")) {
                editTextMessaging.setFocusableInTouchMode(true);
                editTextMessaging.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextMessaging, InputMethodManager.SHOW_IMPLICIT);

                switch (from) {
                    case "wall":
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "comment_button_click");
                        break;
                    case "profile":
                        utils.getGoogleAnalytics().sendEventAnalytics("profile", "comment_button_click");
                        break;
                    case "blog":
                        utils.getGoogleAnalytics().sendEventAnalytics("blog", "comment_button_click");
                        break;
                    default:
                        utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "comment_button_click");
                        break;
                }

            } else {

                switch (from) {
                    case "wall":
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "show_comments");
                        break;
                    case "profile":
                        utils.getGoogleAnalytics().sendEventAnalytics("profile", "show_comments");
                        break;
                    case "blog":
                        utils.getGoogleAnalytics().sendEventAnalytics("blog", "show_comments");
                        break;
                    default:
                        utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "show_comments");
                        break;
                }


            }
        }


        this.utils.getGoogleAnalytics().sendScreenAnalyticsPage("wall/comments");

        Theme.DARK_VIBRANT_BACKGROUND = this.localStorage.getInt("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);

        // Rounded send button filled with the theme colour; the corner radius is in pixels.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(10);
        shape.setColor(Theme.DARK_VIBRANT_BACKGROUND);
        txtSendButton.setBackground(shape);

        // Logs an event by from, hides the keyboard, then finishes after 300 ms, the same as
        // onBackPressed.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                switch (from) {
                    case "wall":
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "comments_back");
                        break;
                    case "profile":
                        utils.getGoogleAnalytics().sendEventAnalytics("profile", "comments_back");
                        break;
                    case "blog":
                        utils.getGoogleAnalytics().sendEventAnalytics("blog", "comments_back");
                        break;
                    default:
                        utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "comments_back");
                        break;
                }

                InputMethodManager inputMethodManager =
                        (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);

            }
        });

        // Posts the typed comment, or asks the user to log in first when no belroto_user_id is
        // stored.
        txtSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (from) {
                    case "wall":
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "comment/send");
                        break;
                    case "profile":
                        utils.getGoogleAnalytics().sendEventAnalytics("profile", "comment/send");
                        break;
                    case "blog":
                        utils.getGoogleAnalytics().sendEventAnalytics("blog", "comment/send");
                        break;
                    default:
                        utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "comment/send");
                        break;
                }

                String message = editTextMessaging.getText().toString();

                // When replying, the mention is removed before the length check. Example: with
                // mentionedUserName "Ali", "Ali hello" becomes "hello" (5 characters), while "Ali
                // " becomes empty and is rejected.
                if (mentionedUserId != null) {
                    message = message.replace(mentionedUserName, "").trim();
                }

                // Fewer than 2 characters are rejected with a toast, and nothing is sent.
                if (message.length() < 2) {
                    Toast.makeText(CommentActivity.this, CommentActivity.this.getResources().getString(R.string.enter_valid_message), Toast.LENGTH_LONG).show();
                } else {
                    // No stored user id means no login yet, so the login dialog is shown and the
                    // message stays in the field.
                    if (CommentActivity.this.localStorage.getString("belroto_user_id", "").equals("")) {
                        LoginUserInterface.show(CommentActivity.this, CommentActivity.this.requestHelper, twitterAuthClient, "Yorum yapmak için\nsosyal medya hesaplarınızı kullanabilirsiniz!", "all", localStorage);
                    } else {
                        // The overlay stays until onCommentItemAdded triggers refreshComments and
                        // the resulting page callback hides it.
                        loadingOverlay.setVisibility(View.VISIBLE);
                        CommentActivity.this.requestHelper.savePostComment(postId, message, from, mentionedUserId);
                        // Clearing the field fires the text watcher with empty text, which also
                        // drops the reply state.
                        editTextMessaging.setText(null);
                    }

                }
            }
        });


        editTextMessaging.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // An empty field ends any reply.
                if (charSequence.length() == 0) {
                    mentionedUserId = null;
                    mentionedUserName = null;
                } else if (mentionedUserId != null && mentionedUserName != null) {
                    if (!charSequence.toString().contains(mentionedUserName)) {
                        editTextMessaging.setText("");
                        mentionedUserId = null;
                        mentionedUserName = null;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only replaces the stored intent. The extras are read in onCreate, so a new intent does
        // not load a different post.
        super.onNewIntent(intent);
        setIntent(intent);
    }


    /**
     * Replaces the default back handling: hides the keyboard and finishes after a 300 ms delay
     * rather than at once.
     */
    @Override
    public void onBackPressed() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);

    }


    /**
     * Restarts the comment list from the first page. The post and header rows are removed too and
     * come back with the last page. The adapter listener stays cleared until a page callback sets
     * it again. latestTs is reset before the request, because both the request and the footer
     * check rely on it.
     */
    public void refreshComments() {

        objects.clear();
        noMoreItems = false;
        position = 0;
        if (this.commentAdapter != null) {
            this.commentAdapter.notifyDataSetChanged();
            this.commentAdapter.setListener(null);
        }


        latestTs = "";
        // Wall and profile use the wall comment endpoint; everything else uses the feed one.
        if (from.equals("wall") || from.equals("profile")) {
            this.requestHelper.fetchChannelWallComments(postId, latestTs);
        } else {
            this.requestHelper.fetchChannelFeedComments(postId, latestTs);
        }

    }


    @Override
    public void onAdFailed(int error) {

    }

    /**
     * Requests the next older page with the stored latestTs cursor, unless a last page has already
     * been seen.
     */
    @Override
    public void onAtTheEndOfView() {
        CommentActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!noMoreItems) {
                    // Older pages are requested only after at least 14 rows are loaded, which
                    // means at least one full page is there. Short first loads never page.
                    if (objects.size() >= 14) {

                        // The anchor is the first visible row plus 2, and the page callback adds
                        // one per fetched item. With row 0 visible and 14 new comments, the list
                        // scrolls to 16. The listener is cleared until the page callback restores
                        // it.
                        position = linearLayoutManager.findFirstVisibleItemPosition() + 2;
                        commentAdapter.setListener(null);

                        switch (from) {
                            case "wall":
                                utils.getGoogleAnalytics().sendEventAnalytics("wall", "wall_comments_up");
                                break;
                            case "profile":
                                utils.getGoogleAnalytics().sendEventAnalytics("profile", "profile_comments_up");
                                break;
                            case "blog":
                                utils.getGoogleAnalytics().sendEventAnalytics("blog", "blog_comments_up");
                                break;
                            default:
                                utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "social_feed_comments_up");
                                break;
                        }


                        if (from.equals("wall") || from.equals("profile")) {
                            CommentActivity.this.requestHelper.fetchChannelWallComments(postId, latestTs);
                        } else {
                            CommentActivity.this.requestHelper.fetchChannelFeedComments(postId, latestTs);
                        }

                    }
                }
            }
        });

    }

    @Override
    public void onItemClicked(String contentId, int position) {

    }

    /**
     * A non-empty id resets MainActivity's static video state, asks MainActivity's RequestHelper
     * for the video details and closes this screen. An empty id opens url in a web view, even when
     * url is empty.
     */
    @Override
    public void onInstagramClick(final String url, final String id) {
        CommentActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!id.equals("")) {
                    Item.Video item = new Item.Video();
                    item.videoObjectsString.put("id", id);
                    MainActivity.isVideoSimilarNeeded = true;
                    MainActivity.currentIndex = 0;
                    MainActivity.requestHelper.fetchVideoDetails(item);
                    finish();
                } else {

                    utils.openWebView(url, CommentActivity.this);
                }
            }
        });

    }

    /**
     * Same as onInstagramClick, except the web view opens only when url is also non-empty;
     * otherwise the click does nothing.
     */
    @Override
    public void onFacebookClick(final String url, final String id) {
        CommentActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!id.equals("")) {
                    Item.Video item = new Item.Video();
                    item.videoObjectsString.put("id", id);
                    MainActivity.isVideoSimilarNeeded = true;
                    MainActivity.currentIndex = 0;
                    MainActivity.requestHelper.fetchVideoDetails(item);
                    finish();
                } else if (id.equals("") & !url.equals("")) {

                    utils.openWebView(url, CommentActivity.this);
                }
            }
        });
    }

    /**
     * Same as onInstagramClick: a video id opens the video, otherwise url goes to the web view.
     */
    @Override
    public void onTwitterClick(final String url, final String id) {
        CommentActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!id.equals("")) {
                    Item.Video item = new Item.Video();
                    item.videoObjectsString.put("id", id);
                    MainActivity.isVideoSimilarNeeded = true;
                    MainActivity.currentIndex = 0;
                    MainActivity.requestHelper.fetchVideoDetails(item);
                    finish();
                } else {

                    utils.openWebView(url, CommentActivity.this);
                }
            }
        });
    }

    /**
     * Same rules as onFacebookClick: nothing happens when both id and url are empty.
     */
    @Override
    public void onVideoClick(final String url, final String id) {

        CommentActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!id.equals("")) {
                    Item.Video item = new Item.Video();
                    item.videoObjectsString.put("id", id);
                    MainActivity.isVideoSimilarNeeded = true;
                    MainActivity.currentIndex = 0;
                    MainActivity.requestHelper.fetchVideoDetails(item);
                    finish();
                } else if (id.equals("") & !url.equals("")) {

                    utils.openWebView(url, CommentActivity.this);
                }
            }
        });
    }

    @Override
    public void onPinnedItemFound(Wall.Normal item) {

    }

    /**
     * Toggles a like on the post or on a comment. An empty "<id>_like" entry in LocalStorage means
     * not liked, so like is sent; otherwise unlike is sent. A type of wall targets the post
     * itself, keyed by postId, and any other type targets the comment id. from picks the wall or
     * feed endpoint.
     */
    @Override
    public void onLikeClick(final String id, final String type) {

        CommentActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id != null) {
                    if (from.equals("wall") || from.equals("profile")) {

                        if (type.equals("wall")) {
                            if (CommentActivity.this.localStorage.getString(postId + "_like", "").equals("")) {
                                requestHelper.like("wall", "like", postId, null);
                            } else {
                                requestHelper.like("wall", "unlike", postId, null);
                            }
                        } else {
                            if (CommentActivity.this.localStorage.getString(id + "_like", "").equals("")) {
                                requestHelper.like("comment-wall", "like", id, null);
                            } else {
                                requestHelper.like("comment-wall", "unlike", id, null);
                            }
                        }
                    } else {
                        if (type.equals("wall") || from.equals("profile")) {
                            if (CommentActivity.this.localStorage.getString(postId + "_like", "").equals("")) {
                                requestHelper.like("feed", "like", postId, null);
                            } else {
                                requestHelper.like("feed", "unlike", postId, null);
                            }
                        } else {
                            if (CommentActivity.this.localStorage.getString(id + "_like", "").equals("")) {
                                requestHelper.like("comment-feed", "like", id, null);
                            } else {
                                requestHelper.like("comment-feed", "unlike", id, null);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Only comments can be hated. The same LocalStorage check, on "<id>_hate", picks hate or
     * unhate, and from picks the wall or feed endpoint.
     */
    @Override
    public void onHateClick(final String id, final String type) {

        CommentActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id != null) {
                    if (from.equals("wall") || from.equals("profile")) {
                        if (CommentActivity.this.localStorage.getString(id + "_hate", "").equals("")) {
                            requestHelper.hate("comment-wall", "hate", id);
                        } else {
                            requestHelper.hate("comment-wall", "unhate", id);
                        }

                    } else {
                        if (CommentActivity.this.localStorage.getString(id + "_hate", "").equals("")) {
                            requestHelper.hate("comment-feed", "hate", id);
                        } else {
                            requestHelper.hate("comment-feed", "unhate", id);
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onCommentClick(Wall.Normal item, String from) {

    }

    /**
     * Remembers the row index for the popup, logs the click by from, then shows the confirmation
     * dialog.
     */
    @Override
    public void onDeleteClick(final String contentId, final String userId, final int position) {

        CommentActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deletePos = position;

                switch (CommentActivity.this.from) {
                    case "wall":
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "delete_comment_click");
                        break;
                    case "profile":
                        utils.getGoogleAnalytics().sendEventAnalytics("profile", "delete_comment_click");
                        break;
                    case "blog":
                        utils.getGoogleAnalytics().sendEventAnalytics("blog", "delete_comment_click");
                        break;
                    default:
                        utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "delete_comment_click");
                        break;
                }


                showWallCommentDeletePopup(contentId);
            }
        });

    }

    /**
     * Prefills the field with the mentioned name plus a space, coloured across both with the theme
     * colour, puts the cursor after them and opens the keyboard. Example: for "Ali" the text is
     * "Ali ", and the span and cursor end at 4. Any earlier reply is cleared first, because its
     * name might not be in the new text.
     */
    @Override
    public void onReplyComment(String mentionedUserName, String mentionedUserId) {

        SpannableString str1 = new SpannableString(mentionedUserName + " ");
        str1.setSpan(new ForegroundColorSpan(Theme.DARK_VIBRANT_BACKGROUND), 0, mentionedUserName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.mentionedUserId = null;
        this.mentionedUserName = null;
        editTextMessaging.setText(str1);
        editTextMessaging.requestFocus();
        editTextMessaging.setSelection(mentionedUserName.length() + 1);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editTextMessaging, InputMethodManager.SHOW_IMPLICIT);

        // These are stored after setText, so the text watcher that runs during setText sees no
        // reply state.
        this.mentionedUserId = mentionedUserId;
        this.mentionedUserName = mentionedUserName;

    }

    /**
     * Builds a titleless dialog with a transparent background. The delete label takes the colour
     * string stored under color.
     */
    public void showWallCommentDeletePopup(final String contentId) {

        this.utils.getGoogleAnalytics().sendEventAnalytics("comment", "delete_post_clicked");

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_comment_delete);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtBack = (TextView) dialog.findViewById(R.id.txtBack);
        TextView txtDelete = (TextView) dialog.findViewById(R.id.txtDelete);

        txtDelete.setTextColor(Color.parseColor(this.localStorage.getString("color", "")));

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // The row at deletePos is removed before the delete request is sent, so the list
                // updates without waiting for a reply; onDeleteFinished only logs.
                objects.remove(deletePos);
                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }

                if (from.equals("wall") || from.equals("profile")) {
                    CommentActivity.this.requestHelper.delete("comment-wall", contentId);
                } else {
                    CommentActivity.this.requestHelper.delete("comment-feed", contentId);
                }

                utils.getGoogleAnalytics().sendEventAnalytics("comment", "post_deleted");

                dialog.dismiss();
            }
        });


        dialog.show();
    }
}
