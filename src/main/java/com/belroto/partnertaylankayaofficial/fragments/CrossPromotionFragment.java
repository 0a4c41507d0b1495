/*
 * Shows a pull-to-refresh list of promoted apps and opens or installs the one tapped. Once the
 * view exists, initView builds the list and adapter, takes the shared storage, HTTP client and
 * utils from the application, and asks a RequestHelper for promotions. The helper's listener
 * merges each result into the single list the adapter reads. Pull-to-refresh and reload clear that
 * list and fetch again, and the adapter's end-of-list callback asks for more. UI work is posted
 * through the attached Activity and skipped once myActivity is cleared in onDetach or onDestroy.
 */
package com.belroto.partnertaylankayaofficial.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.widget.PullRefreshLayout;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.adapters.CrossPromotionAdapter;
import com.belroto.partnertaylankayaofficial.models.CrossPromotion;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelperListener;
import com.belroto.partnertaylankayaofficial.utils.recyclerview.VerticalSpaceItemDecoration;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

public class CrossPromotionFragment extends Fragment implements CrossPromotionAdapter.Listener {

    /**
     * Set in onAttach only when the context is an Activity, and cleared on detach and destroy; the
     * methods that post work check it for null first.
     */
    Activity myActivity;

    PullRefreshLayout swipeRefreshLayout;

    RecyclerView recyclerView;
    CrossPromotionAdapter crossPromotionAdapter;
    /**
     * Backing list shared by reference with the adapter; it is filled and cleared in place, so the
     * adapter always reads the same instance.
     */
    ArrayList<Object> crossPromotionItems;

    /**
     * Incremented by each end-of-list callback while noMoreItems is false, and reset to 1 by
     * reload.
     */
    int page = 1;
    /**
     * Gate read by onAtTheEndOfView; while it is false, every end-of-list callback starts another
     * fetch.
     */
    boolean noMoreItems = false;

    RequestHelper requestHelper;
    RequestHelperListener requestHelperListener;

    Utils utils;
    LocalStorage localStorage;
    OkHttpClient client;

    public CrossPromotionFragment () {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_cross_promotion, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            myActivity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // clear reference to prevent memory leaks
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
    }

    /**
     * Builds the fetch listener and fills the shared objects. Each field is looked up only while
     * it is still null, and the RequestHelper is created once, so only the listener built on that
     * first call is attached to it. When detached, nothing is created and requestHelper stays
     * null.
     */
    public void initialize() {
        if (myActivity != null) {
            requestHelperListener = new RequestHelperListener() {
                @Override
                public void onCrossPromotionFetched(final ArrayList<CrossPromotion> items) {
                    super.onCrossPromotionFetched(items);

                    if (myActivity != null) {
                        myActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // check & set swipeRefreshLayout
                                if (swipeRefreshLayout != null) {
                                    // Ends the spinner on every response, including a null or
                                    // empty one, before any items are merged.
                                    swipeRefreshLayout.setRefreshing(false);
                                }

                                // Items already in the list are skipped, because contains compares
                                // with equals; a repeated fetch therefore adds no duplicate rows.
                                if (items != null && !items.isEmpty()) {
                                    for (int i = 0; i < items.size(); i++) {
                                        // don't add if already added
                                        if (!crossPromotionItems.contains(items.get(i))) {
                                            crossPromotionItems.add(items.get(i));
                                        }

                                        // notify adapter
                                        crossPromotionAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                }
            };

            // this is a universal instance for all over the application.
            // don't create rest of the object if the reference isn't valid after instancing.
            if (myActivity != null) {
                if (localStorage == null) {
                    // The cast requires the application class to be PartnerApplication, which
                    // holds the one storage, client and utils instance.
                    localStorage = ((PartnerApplication) myActivity.getApplicationContext()).getLocalStorage();
                }
                if (client == null) {
                    client = ((PartnerApplication) myActivity.getApplicationContext()).getClient();
                }
                if (utils == null) {
                    utils = ((PartnerApplication) myActivity.getApplicationContext()).getUtils();
                }

                if (requestHelper == null) {
                    // The helper gets the same storage and utils that the adapter receives later
                    // in initView.
                    requestHelper = new RequestHelper(myActivity, client, utils, localStorage);

                    // set listener
                    requestHelper.setListener(requestHelperListener);
                }
            }
        }
    }

    /**
     * Calls initialize first, because the fetch at the end needs the requestHelper it creates. The
     * list must exist before the adapter is built, since the adapter keeps that list.
     */
    private void initView(View view) {
        // initialize
        initialize();

        // swipeRefreshLayout
        swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // recyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // create & set list and adapter
        crossPromotionItems = new ArrayList<>();

        if (myActivity != null) {
            // The adapter is built only when attached; otherwise setAdapter receives null and no
            // rows are shown.
            crossPromotionAdapter = new CrossPromotionAdapter(myActivity, crossPromotionItems, localStorage, utils);

            // set listener
            crossPromotionAdapter.setListener(this);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(myActivity));
        // Passes 15 as the spacing for the project's vertical item decoration.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(15));
        recyclerView.setAdapter(crossPromotionAdapter);

        swipeRefreshLayout.setBackgroundColor(Color.TRANSPARENT);

        // A pull shows the spinner and calls reload; the fetch listener hides the spinner when the
        // response arrives.
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // set refreshing
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(true);
                            }

                            // reload
                            reload();
                        }
                    });
                }
            }
        });

        // fetch cross promotions from server
        requestHelper.fetchCrossPromotions();
    }

    /**
     * Posts the smooth scroll to the UI thread; recyclerView must already have been set by
     * initView.
     */
    public void scrollToTop() {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(0);
                }
            });
        }
    }

    // ----------------------
    // IMPLEMENTS LISTENERS
    // ----------------------

    @Override
    public void onAtTheEndOfView() {
        // The adapter calls this when the last row is reached; each call made while noMoreItems is
        // false bumps page and fetches again.
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!noMoreItems) {
                        page++;
                        requestHelper.fetchCrossPromotions();
                    }
                }
            });
        }
    }

    /**
     * Opens the promoted app if it is installed and otherwise its store page. It logs a
     * suggested_apps event whose label is the encoded title, the position and open or download;
     * for example, position 3 for an app that is not installed gives "<encoded title>/3/download".
     */
    @Override
    public void onStoreClick(final String title, final int position, final String pkgName) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PackageManager pm = myActivity.getPackageManager();

                    if (isPackageInstalled(pkgName, pm)) {
                        utils.getGoogleAnalytics().sendEventAnalytics("suggested_apps", utils.lowerCaseEncode(title) + "/" + position + "/open");

                        Intent appIntent = pm.getLaunchIntentForPackage(pkgName);
                        // An installed package may have no launcher activity; the launch intent is
                        // then null and nothing starts.
                        if (appIntent != null) {
                            startActivity(appIntent);
                        }
                    } else {
                        utils.getGoogleAnalytics().sendEventAnalytics("suggested_apps", utils.lowerCaseEncode(title) + "/" + position + "/download");

                        // Tries the store app's market scheme first and falls back to the web
                        // store page when no activity handles that scheme.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
                        }
                    }
                }
            });
        }
    }

    /**
     * Treats a package as installed unless the PackageManager lookup throws NameNotFoundException;
     * the returned info is discarded.
     */
    private boolean isPackageInstalled(String packagename, PackageManager pm) {
        boolean isPackageInstalled = true;

        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isPackageInstalled = false;
        }

        return isPackageInstalled;
    }

    /**
     * Clears the shared list in place and notifies the adapter so the old rows disappear at once.
     * It then resets page to 1 and fetches; the new items arrive through the fetch listener.
     */
    public void reload() {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (crossPromotionItems != null) {
                        crossPromotionItems.clear();
                        if (crossPromotionAdapter != null) {
                            crossPromotionAdapter.notifyDataSetChanged();
                        }
                    }

                    // set page to 1
                    page = 1;
                    // fetch cross promotions from server
                    requestHelper.fetchCrossPromotions();
                }
            });
        }
    }
}
