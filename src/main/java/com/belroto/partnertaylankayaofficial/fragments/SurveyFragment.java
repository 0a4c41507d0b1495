/*
 * Shows one channel poll: it fetches the poll through a RequestHelper, fills a shared row list
 * with poll options, a footer with the time and vote count, and ad banners, then binds that list
 * to a RecyclerView through SurveyAdapter. initialize takes the storage, HTTP client and utilities
 * from the application, and builds an AdManager from values held in local storage. onViewCreated
 * runs initialize before it binds views, then requests the poll. The poll callback rebuilds the
 * rows and calls loadData, which shows the question, the image, the success panel and either the
 * option list or a stored voted image. A vote updates counts and percentages on the device,
 * records the choice under the poll id, sends it to the server, and refetches the poll when the
 * helper reports the vote.
 */
package com.belroto.partnertaylankayaofficial.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belroto.core.adlib.AdManager;
import com.belroto.core.adlib.model.Banner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.GoogleBanner320x100;
import com.belroto.core.adlib.model.GoogleBanner320x50;
import com.belroto.core.adlib.model.Interstitial;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.adapters.SurveyAdapter;
import com.belroto.partnertaylankayaofficial.models.SurveyBottomItem;
import com.belroto.partnertaylankayaofficial.models.SurveyItem;
import com.belroto.partnertaylankayaofficial.utils.Theme;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.ads.AdGoogleInterstitialLoader;
import com.belroto.partnertaylankayaofficial.utils.ads.AdViewHelper;
import com.belroto.partnertaylankayaofficial.utils.fragment.FragmentLifeCycle;
import com.belroto.partnertaylankayaofficial.utils.image.GlideHelper;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelperListener;
import com.belroto.partnertaylankayaofficial.utils.recyclerview.VerticalSpaceItemDecoration;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import org.acra.ACRA;

/**
 * Implements FragmentLifeCycle so the host can report when this page is paused or resumed. This is
 * separate from the Android lifecycle callbacks, which only track the attached activity here.
 */
public class SurveyFragment extends Fragment implements FragmentLifeCycle {

    RecyclerView recyclerViewSurvey;
    RelativeLayout loadingLayout, layoutTopOne;
    RelativeLayout layoutSurvey;
    TextView txtViewQuestion;
    RequestHelperListener requestHelperListener;
    /**
     * Rows shared with SurveyAdapter, in this order: SurveyItem options, then a trailing
     * SurveyBottomItem, then any 300x250 banner appended by refreshSurvey. The scroll listener
     * treats the last index as the ad row. Changes here are followed by notifyDataSetChanged or
     * loadData so the list view catches up.
     */
    ArrayList<Object> surveyItems = new ArrayList<>();
    SurveyAdapter surveyAdapter;
    OkHttpClient client;
    RequestHelper requestHelper;
    /**
     * Set only by onFragmentPause and onFragmentResume. refreshSurvey reads it to decide whether a
     * Google 300x250 banner should refresh the adapter at once.
     */
    boolean visible;
    SwipeRefreshLayout swipeRefreshLayout;
    FrameLayout mainLayout;
    LinearLayoutManager linearLayoutManager;
    Utils utils;
    LocalStorage localStorage;
    ImageView surveyImageView;
    ImageView votedSurveyImage;
    /**
     * Adapter position of the last clicked option, kept for the analytics event names first_vote_N
     * and change_vote_N.
     */
    int position;
    /**
     * Held between onAttach and onDetach or onDestroy. Callbacks that need the activity check it
     * first, so network or ad replies that arrive after detach do nothing.
     */
    Activity myActivity;
    TextView txtSuccessMessage;
    AdManager adManager;

    public SurveyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onFragmentPause() {
        // Only clears the visibility flag. Ads already on screen are paused by the scroll
        // listener, not here.
        this.visible = false;
    }

    @Override
    public void onFragmentResume() {
        // Marks the page visible before the VAST check, so ad replies arriving after resume count
        // as visible.
        this.visible = true;

        //Check for new vast
        if (this.myActivity != null && this.adManager != null) {
            this.adManager.checkVast("", "poll", "poll", null, 1,
                    this.myActivity.getResources().getString(R.string.channel_id),
                    this.getResources().getString(R.string.ad_api_version)
            );
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A non-Activity context leaves myActivity null, which turns off every activity-guarded
        // path in this fragment.
        if (context instanceof Activity) {
            this.myActivity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here and again in onDestroy, so a pending runOnUiThread callback finds null and
        // returns early.
        this.myActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.myActivity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter belongs to the destroyed list view; loadData builds a new one for the next view.
        this.surveyAdapter = null;
    }

    /**
     * Posts to the UI thread and smooth-scrolls to the first row. It needs initView to have bound
     * recyclerViewSurvey first.
     */
    public void scrollToTop() {
        if (this.myActivity != null) {
            this.myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerViewSurvey.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Builds the RequestHelper listener, then creates the storage, client, utilities and request
     * helper once per fragment instance using null checks. The AdManager is rebuilt on each call.
     * Everything depends on an attached activity: without one, localStorage stays null, and
     * initView then skips the first poll fetch.
     */
    public void initialize() {
        this.requestHelperListener = new RequestHelperListener() {
            @Override
            public void onSurveyRefresh(final ArrayList<Object> surveyList) {
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Errors while clearing are reported through ACRA only when the crash
                            // reporting setting is exactly "all". Any other value, including
                            // empty, swallows them.
                            try {
                                surveyItems.clear();
                            } catch (Exception e) {
                                if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                                    ACRA.getErrorReporter().handleException(e);
                                }
                            }
                            surveyItems.addAll(surveyList);

                            // The footer text is the stored poll time, then " - ", then the stored
                            // total votes passed through Utils.formatNumber, then " Oy". A missing
                            // vote total falls back to "0".
                            final SurveyBottomItem surveyBottomItem = new SurveyBottomItem(localStorage.getString("settings.poll.time", "") + " - " + Utils.formatNumber(localStorage.getString("settings.poll.votes", "0")) + " Oy");
                            surveyItems.add(surveyBottomItem);
                            loadData();
                        }
                    });
                }
            }

            @Override
            public void onSurveyVoted() {
                requestHelper.fetchChannelPoll();
            }
        };

        if (myActivity != null) {
            if (localStorage == null) {
                localStorage = ((PartnerApplication) myActivity.getApplicationContext()).getLocalStorage();
            }

            if (client == null) {
                client = ((PartnerApplication) myActivity.getApplicationContext()).getClient();
            }
            if (utils == null) {
                utils = ((PartnerApplication) myActivity.getApplicationContext()).getUtils();
            }

            if (requestHelper == null) {
                requestHelper = new RequestHelper(myActivity, client, utils, localStorage);
                // Only the first listener ever gets registered, because later initialize calls
                // find the helper already built. The listener reads fragment fields, not captured
                // locals, so it still sees the current views and list.
                requestHelper.setListener(requestHelperListener);
            }

            // Picks the AdManager host and ad arguments. With no stored VNET_AD, both are empty.
            // With VNET_HOST "home", it passes "home". Otherwise it passes the stored host. The
            // last two branches both pass the stored VNET_AD value.
            if (localStorage.getString("VNET_AD", "").equals("")) {
                adManager = new AdManager("", "", myActivity, client, myActivity, localStorage,
                        ((PartnerApplication) myActivity.getApplicationContext()).getCookies(),
                        ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds()
                );
            } else {
                if (localStorage.getString("VNET_HOST", "").equals("home")) {
                    adManager = new AdManager("home", localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage,
                            ((PartnerApplication) myActivity.getApplicationContext()).getCookies(),
                            ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds()
                    );
                } else {
                    adManager = new AdManager(localStorage.getString("VNET_HOST", ""), localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage,
                            ((PartnerApplication) myActivity.getApplicationContext()).getCookies(),
                            ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds()
                    );
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Only inflates the layout. Finding views, adding listeners and the first fetch happen in
        // onViewCreated through initView.
        View view = inflater.inflate(R.layout.layout_fragment_survey, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView calls initialize before anything else, so the helpers exist when the listeners
        // and the first fetch below need them.
        initView(view);
    }

    private void initView(View view) {
        initialize();
        layoutSurvey = (RelativeLayout) view.findViewById(R.id.layoutSurvey);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mainLayout = (FrameLayout) view.findViewById(R.id.mainLayout);
        txtViewQuestion = (TextView) view.findViewById(R.id.txtViewQuestion);
        layoutTopOne = (RelativeLayout) view.findViewById(R.id.layoutTopOne);
        recyclerViewSurvey = (RecyclerView) view.findViewById(R.id.recyclerViewSurvey);
        // Kept in a field because the scroll listener and onAdLoaded read its first and last
        // visible positions to decide whether the ad row is on screen.
        linearLayoutManager = new LinearLayoutManager(getContext());
        // Adds a VerticalSpaceItemDecoration with the value 15 between rows. This runs once per
        // created view.
        recyclerViewSurvey.addItemDecoration(new VerticalSpaceItemDecoration(15));
        recyclerViewSurvey.setLayoutManager(linearLayoutManager);
        txtSuccessMessage = view.findViewById(R.id.txtSurveySuccessMessage);
        surveyImageView = view.findViewById(R.id.ivSurveyImage);
        votedSurveyImage = view.findViewById(R.id.votedSurveyImage);

        if (myActivity != null) {
            // The font is loaded from the assets on each view creation, and only when attached.
            // Without an activity the question keeps the layout's default typeface.
            Typeface typeface = Typeface.createFromAsset(myActivity.getAssets(), "fonts/Roboto-Regular.ttf");
            txtViewQuestion.setTypeface(typeface);
        }

        swipeRefreshLayout.setColorSchemeColors(Theme.DARK_VIBRANT_BACKGROUND);
        // A pull shows the spinner, sends a Gemius track and an analytics event, refetches the
        // poll, and checks for a leaderboard VAST ad. The spinner is turned off in refreshSurvey.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(true);
                            }
                            utils.getGemius().sendGemiusSecondTrack();
                            utils.getGoogleAnalytics().sendEventAnalytics(
                                    "swipe_refresh",
                                    "poll"
                            );
                            // The reply arrives through onSurveyRefresh, which replaces the rows
                            // and calls loadData.
                            requestHelper.fetchChannelPoll();

                            //Check for new vast
                            if (myActivity != null && adManager != null) {
                                adManager.checkVast("", "leaderboard", "leaderboard", null, 1,
                                        myActivity.getResources().getString(R.string.channel_id),
                                        getResources().getString(R.string.ad_api_version)
                                );
                            }
                        }
                    });
                }
            }
        });

        recyclerViewSurvey.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last row counts as visible when it lies between the first and last visible
                // positions. For example, with 5 rows and positions 2 through 4 on screen, index 4
                // is inside, so the ad resumes or reloads. With positions 0 through 3, it is
                // paused.
                int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();

                if (firstVisiblePosition <= surveyItems.size() - 1 && lastVisiblePosition >= surveyItems.size() - 1) {
                    // An expired ad is reloaded instead of resumed, so scrolling back to it shows
                    // fresh content.
                    AdViewHelper adViewHelper = surveyAdapter.getAdViewHelper();
                    if (adViewHelper != null) {
                        if (adViewHelper.isExpired()) {
                            adViewHelper.reloadExpiredAd();
                        } else {
                            adViewHelper.resumeAd();
                        }
                    }
                } else {
                    AdViewHelper adViewHelper = surveyAdapter.getAdViewHelper();
                    if (adViewHelper != null) {
                        adViewHelper.pauseAd();
                    }
                }
            }
        });

        // localStorage is non-null only if initialize had an activity. Otherwise no poll is
        // requested and the list stays empty.
        if (localStorage != null) {
            requestHelper.fetchChannelPoll();
        }
    }

    /**
     * Registers the AdManager reply listener, sends the show_results event when vote results are
     * enabled, shows the success panel after a delay if the user has voted, and stops the refresh
     * spinner. Whatever the ad reply is, success, empty, failure or error, it ends in loadData on
     * the UI thread.
     */
    public void refreshSurvey() {
        adManager.setRequestListener(new AdManager.Listener() {
            @Override
            public void onResponse(final ArrayList<Object> objects) {
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each reply object is handled by type. A 300x250 banner first removes
                            // any current 300x250 and is then appended after the footer, so at
                            // most one such banner is added per object. Its own banner refreshes
                            // the adapter whenever the adapter exists. A Google banner refreshes
                            // it only while the page is visible. Either way, loadData afterwards
                            // notifies the adapter.
                            if (objects.size() > 0) {
                                for (int i = 0; i < objects.size(); i++) {
                                    if (objects.get(i) instanceof Banner300x250) {
                                        Banner300x250 banner300x250 = (Banner300x250) objects.get(i);
                                        removeCurrentBanner();
                                        surveyItems.add(banner300x250);
                                        if (surveyAdapter != null)
                                            surveyAdapter.notifyDataSetChanged();
                                    }

                                    if (objects.get(i) instanceof GoogleBanner300x250) {
                                        GoogleBanner300x250 googleBanner300x250 = (GoogleBanner300x250) objects.get(i);
                                        removeCurrentBanner();
                                        surveyItems.add(googleBanner300x250);
                                        if (surveyAdapter != null && visible)
                                            surveyAdapter.notifyDataSetChanged();
                                    }

                                    // An interstitial is requested only when
                                    // AdGoogleInterstitialLoader holds none, so repeated replies
                                    // do not load a second one.
                                    if (objects.get(i) instanceof Interstitial && AdGoogleInterstitialLoader.getmInterstitialAd() == null) {
                                        final Interstitial interstitialAd = (Interstitial) objects.get(i);
                                        // This code is already inside a UI-thread runnable, so
                                        // runOnUiThread runs this load immediately instead of
                                        // queuing it.
                                        myActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AdGoogleInterstitialLoader.requestAndLoad(
                                                        myActivity,
                                                        interstitialAd
                                                );
                                            }
                                        });
                                    }
                                }

                                loadData();
                            } else {
                                loadData();
                            }
                        }
                    });
                }
            }

            @Override
            public void adDataLoad(long loadTimeMillis) {

            }

            @Override
            public void onFailure() {
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    });
                }
            }

            @Override
            public void onError() {
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    });
                }
            }
        });
        if (localStorage.getString("settings.poll.showVotes", "false").equals("true")) {
            utils.getGoogleAnalytics().sendEventAnalytics("poll", "show_results");
        }
        // A non-empty value under survey_voted_ plus the current poll id means this device has
        // voted on the current poll. That value is the chosen option id.
        if (!localStorage.getString("survey_voted_" + localStorage.getString("settings.poll.id", ""), "").equals("")) {
            if (layoutTopOne.getVisibility() != View.VISIBLE) {
                // Waits 500 ms before showing the success panel with the shared fade-in animation.
                // The visibility check skips this when the panel is already showing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layoutTopOne.setVisibility(View.VISIBLE);
                        layoutTopOne.startAnimation(MainActivity.in);
                    }
                }, 500);
            }
        }
        // The spinner stops as soon as the listener is registered, without waiting for an ad
        // reply.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Renders the poll from local storage and surveyItems. It shows the question or the success
     * panel, loads the poll image, and either builds the adapter with its vote handling or
     * refreshes the existing one. It runs on the UI thread from the poll and ad callbacks, and it
     * expects initView to have bound every view it uses.
     */
    public void loadData() {

        //Sorular hakkında fragmentta gözükmesi istenen soruyu gösterir.
        txtViewQuestion.setText(localStorage.getString("settings.poll.question", ""));

        // For a user who has voted, the question is hidden. The success panel is shown only when a
        // success message is set; otherwise the panel is hidden entirely.
        if (!localStorage.getString("survey_voted_" + localStorage.getString("settings.poll.id", ""), "").equals("")) {
            if (!localStorage.getString("settings.poll.successMessage", "").equals("")) {
                txtSuccessMessage.setText(localStorage.getString("settings.poll.successMessage", ""));
                if (layoutTopOne.getVisibility() != View.VISIBLE) {
                    layoutTopOne.setVisibility(View.VISIBLE);
                    layoutTopOne.startAnimation(MainActivity.in);
                }
            } else {
                layoutTopOne.setVisibility(View.GONE);
            }
            txtViewQuestion.setVisibility(View.GONE);
        }

        // A poll image is loaded only with a stored image URL and an attached activity. The last
        // argument is 2 times the screen density, so a density of 3.0 gives 6. It is passed
        // together with the ROUNDED transformation.
        if (!localStorage.getString("settings.poll.image", "").equals("") && myActivity != null) {
            int dpi = (int) (2.0F * getResources().getDisplayMetrics().density);
            GlideHelper.loadImage(
                    myActivity,
                    GlideHelper.SourceType.URL,
                    GlideHelper.Transformation.ROUNDED,
                    surveyImageView,
                    new RequestListener() {
                        @Override
                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                            // A failed load hides the image view. Returning false leaves Glide's
                            // own handling in place.
                            surveyImageView.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Once the image is ready, the view's height switches to wrap content,
                            // so it takes the image's height instead of the layout's initial
                            // height.
                            surveyImageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            surveyImageView.requestLayout();
                            return false;
                        }
                    },
                    localStorage.getString("settings.poll.image", ""), dpi
            );
        } else {
            surveyImageView.setVisibility(View.GONE);
        }

        // The adapter is built once per view, because onDestroyView nulls it. Later calls only
        // resize the list container and notify the adapter.
        if (surveyAdapter == null) {
            surveyAdapter = new SurveyAdapter(myActivity, R.layout.layout_item_survey_list, surveyItems, utils, localStorage);
            // With no stored voted image for this poll, the clickable option list is shown.
            // Otherwise the list is hidden and only the stored image is displayed, so no vote
            // handler is attached.
            if (localStorage.getString("survey_voted_image_" + localStorage.getString("settings.poll.id", ""), "").equals("")) {
                surveyAdapter.setListener(new SurveyAdapter.Listener() {
                    @Override
                    public void onClickedSurvey(final String id, final int p) {
                        position = p;
                        if (myActivity != null) {
                            myActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Oylama işlemi tamamladı ve başarı mesajı gösterilir.
                                    txtViewQuestion.setVisibility(View.GONE);

                                    if (!localStorage.getString("settings.poll.successMessage", "").equals("")) {

                                        txtSuccessMessage.setText(localStorage.getString("settings.poll.successMessage", ""));
                                        if (layoutTopOne.getVisibility() != View.VISIBLE) {
                                            layoutTopOne.setVisibility(View.VISIBLE);
                                            layoutTopOne.startAnimation(MainActivity.in);
                                        }

                                    } else {
                                        layoutTopOne.setVisibility(View.GONE);
                                    }

                                    SurveyItem surveyItem = surveyAdapter.getItemById(id);

                                    if (surveyItem != null) {
                                        // An option with its own image replaces the list with that
                                        // image. If the image fails to load, the list comes back.
                                        if (!surveyItem.getImage().equals("")) {
                                            swipeRefreshLayout.setVisibility(View.GONE);
                                            votedSurveyImage.setVisibility(View.VISIBLE);
                                            GlideHelper.loadImage(
                                                    getContext(),
                                                    GlideHelper.SourceType.URL,
                                                    GlideHelper.Transformation.NONE,
                                                    votedSurveyImage,
                                                    new RequestListener() {
                                                        @Override
                                                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                                            votedSurveyImage.setVisibility(View.GONE);
                                                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                                                            return false;
                                                        }

                                                        @Override
                                                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                            votedSurveyImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                            votedSurveyImage.requestLayout();
                                                            return false;
                                                        }
                                                    },
                                                    surveyItem.getImage()
                                            );
                                        } else {
                                            // Clears the selection on every other option. An
                                            // option that was previously selected loses one vote,
                                            // but only if this device had already voted. Its
                                            // percentage is then recomputed from the stored poll
                                            // total. Example: a total of "200" gives 2.0 per
                                            // percent, so 51 votes reduced to 50 gives 25 percent.
                                            for (int i = 0; i < surveyItems.size(); i++) {
                                                if (surveyItems.get(i) instanceof SurveyItem) {
                                                    if (((SurveyItem) surveyItems.get(i)).getId().equals(id)) {
                                                        //Do nothing
                                                    } else {
                                                        if (((SurveyItem) surveyItems.get(i)).isStatus()) {
                                                            if (!localStorage.getString("survey_voted_first_" + localStorage.getString("settings.poll.id", ""), "").equals("")) {
                                                                // setVotes stores String.valueOf(double), for
                                                                // example "50.0". That is why counts are read back
                                                                // with parseDouble rather than parseInt.
                                                                double vote = Double.parseDouble(((SurveyItem) surveyItems.get(i)).getVotes());
                                                                vote--;
                                                                ((SurveyItem) surveyItems.get(i)).setVotes(String.valueOf(vote));
                                                            }

                                                            //Toplam oy miktarını büyüklüğünden ondalık sayı belirliyoruz
                                                            double votesPerPercent = Double.parseDouble(localStorage.getString("settings.poll.votes", "0")) / 100;
                                                            //Yüzde hesaplıyoruz
                                                            int votePercentage = (int) (Double.parseDouble(((SurveyItem) surveyItems.get(i)).getVotes()) / votesPerPercent);
                                                            ((SurveyItem) surveyItems.get(i)).setPercentage(votePercentage);
                                                        }

                                                        ((SurveyItem) surveyItems.get(i)).setStatus(false);
                                                        surveyAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }

                                            // p must index a SurveyItem row with this id. On the
                                            // first vote the stored poll total goes up by one. The
                                            // chosen option gains a vote only if it differs from
                                            // the stored choice. The default "-" makes a first
                                            // vote always count, unless the id is itself "-".
                                            // Example: total 99 becomes 100, giving 1.0 per
                                            // percent, and option votes 19 become 20.0, giving 20
                                            // percent.
                                            if (((SurveyItem) surveyItems.get(p)).getId().equals(id)) {
                                                if (localStorage.getString("survey_voted_first_" + localStorage.getString("settings.poll.id", ""), "").equals("")) { //Eğer kullanıcı ankete daha önce oy kullanmamışsa
                                                    //Burada anketin toplam oy değerini arttırıyoruz.
                                                    Integer votes = Integer.parseInt(localStorage.getString("settings.poll.votes", "0")) + 1;
                                                    //Anketin yeni oy değerini kaydediyoruz
                                                    localStorage.save("settings.poll.votes", String.valueOf(votes));
                                                }

                                          if (!id.equals(localStorage.getString("survey_voted_" + localStorage.getString("settings.poll.id", ""), "-"))) {
                                              double vote = Double.parseDouble(((SurveyItem) surveyItems.get(p)).getVotes());
                                              vote++;
                                              ((SurveyItem) surveyItems.get(p)).setVotes(String.valueOf(vote));

                                              //Toplam oy miktarını büyüklüğünden ondalık sayı belirliyoruz
                                              double votesPerPercent = Double.parseDouble(localStorage.getString("settings.poll.votes", "0")) / 100;
                                              //Yüzde hesaplıyoruz
                                              int votePercentage = (int) (Double.parseDouble(((SurveyItem) surveyItems.get(p)).getVotes()) / votesPerPercent);
                                              ((SurveyItem) surveyItems.get(p)).setPercentage(votePercentage);
                                          }

                                                ((SurveyItem) surveyItems.get(p)).setStatus(true);
                                                surveyAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        //Ankete basıldığını temsil eden değer oluşturuluyor.
                                        localStorage.save("survey_voted_" + localStorage.getString("settings.poll.id", ""), id);

                                        // The survey_voted_first_ flag tells a first vote from a
                                        // changed one. It controls the total increment and the
                                        // decrement above, as well as which analytics event is
                                        // sent.
                                        if (localStorage.getString("survey_voted_first_" + localStorage.getString("settings.poll.id", ""), "").equals("")) {
                                            localStorage.save("survey_voted_first_" + localStorage.getString("settings.poll.id", ""), "1");
                                            utils.getGoogleAnalytics().sendEventAnalytics("poll", "first_vote_" + position);
                                        } else {
                                            utils.getGoogleAnalytics().sendEventAnalytics("poll", "change_vote_" + position);
                                        }

                                        // When the server accepts the vote, onSurveyVoted fires
                                        // and refetches the poll. The server counts then replace
                                        // the estimates made here.
                                        requestHelper.saveSurveyVote(localStorage.getString("settings.poll.id", ""), id);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdFailed(final int position) {
                        if (myActivity != null) {
                            myActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (surveyItems.get(position) instanceof GoogleBanner300x250 || surveyItems.get(position) instanceof GoogleBanner320x50 || surveyItems.get(position) instanceof GoogleBanner320x100) {
                                            surveyItems.remove(position);
                                            surveyAdapter.notifyDataSetChanged();
                                        } else if (surveyItems.get(position) instanceof Item.AdBanner && ((Item.AdBanner) surveyItems.get(position)).isGoogleAd) {
                                            surveyItems.remove(position);
                                            surveyAdapter.notifyDataSetChanged();
                                        }

                                    } catch (Exception e) {
                                        if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                                            ACRA.getErrorReporter().handleException(e);
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdLoaded(int position) {
                        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                        int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                        AdViewHelper adViewHelper = surveyAdapter.getAdViewHelper();

                        boolean adVisible = (firstVisiblePosition <= position && lastVisiblePosition >= position);

                        if (adViewHelper != null) {
                            adViewHelper.startAd();
                            if (!adVisible) {
                                adViewHelper.pauseAd();
                            }
                        }
                    }
                });

                if (surveyItems != null) {
                    recyclerViewSurvey.setAdapter(surveyAdapter);

                    float density = getResources().getDisplayMetrics().density;
                    // The list container is sized to the rows: 50 dp per row plus 10 px per gap.
                    // Example: 5 rows at density 2.0 gives 5 * 50 * 2 = 500, plus 4 * 10 = 40, for
                    // 540 px.
                    swipeRefreshLayout.getLayoutParams().height = (int) (surveyItems.size() * 50 * density) + ((surveyItems.size() - 1) * 10);
                    swipeRefreshLayout.requestLayout();

                    // The survey layout becomes visible only here, once the adapter has been set.
                    layoutSurvey.setVisibility(View.VISIBLE);
                }
            } else {
                // Shows the voted image stored for this poll instead of the list. If it fails to
                // load, the list container becomes visible again.
                swipeRefreshLayout.setVisibility(View.GONE);
                votedSurveyImage.setVisibility(View.VISIBLE);
                GlideHelper.loadImage(
                        getContext(),
                        GlideHelper.SourceType.URL,
                        GlideHelper.Transformation.NONE,
                        votedSurveyImage,
                        new RequestListener() {
                            @Override
                            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                votedSurveyImage.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                votedSurveyImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                votedSurveyImage.requestLayout();
                                return false;
                            }
                        },
                        localStorage.getString("survey_voted_image_" + localStorage.getString("settings.poll.id", ""), "")
                );

            }
        } else {
            // Same size formula as above, recomputed because the row count may have changed with a
            // new poll or an added or removed banner.
            swipeRefreshLayout.getLayoutParams().height = (int) (surveyItems.size() * 50 * getResources().getDisplayMetrics().density) + ((surveyItems.size() - 1) * 10);
            swipeRefreshLayout.requestLayout();
            surveyAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Removes 300x250 banners, both the app's own and Google's, so a newly arrived one replaces
     * the current one instead of stacking after it. It does not notify the adapter; callers do
     * that afterwards.
     */
    public void removeCurrentBanner() {
        if (surveyItems != null) {
            for (int i = 0; i < surveyItems.size(); i++) {
                if (surveyItems.get(i) instanceof Banner300x250 || surveyItems.get(i) instanceof GoogleBanner300x250) {
                    surveyItems.remove(i);
                }
            }
        }
    }
}
