/*
 * Shows a paged, pull-to-refresh timeline of events in a ListView, with like toggling and adding
 * an event to the device calendar. initView finds the views, attaches the refresh handler and
 * requests the current page through a RequestHelper. The helper's listener, built in initialize,
 * either replaces the list with a new adapter when page is 1 or appends unseen items on later
 * pages. The adapter's end-of-list callback advances page until a short page sets noMoreItems, and
 * reload rewinds both. UI work is posted through the attached Activity and skipped once myActivity
 * is cleared on detach or destroy.
 */
package com.belroto.partnertaylankayaofficial.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baoyz.widget.PullRefreshLayout;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.adapters.EventTimelineAdapter;
import com.belroto.partnertaylankayaofficial.models.EventTimelineItem;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelperListener;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

public class EventTimelineFragment extends Fragment implements EventTimelineAdapter.Listener {

    /**
     * Set in onAttach only for an Activity context and cleared on detach and destroy; every
     * posting method checks it before scheduling UI work.
     */
    Activity myActivity;

    RelativeLayout mainLayout;
    RelativeLayout loadingLayout;
    PullRefreshLayout swipeRefreshLayout;

    ListView listViewEventTimeline;
    EventTimelineAdapter eventTimelineAdapter;
    /**
     * On page 1 this becomes the received list itself, so later pages append into the very list
     * the adapter was built with.
     */
    ArrayList<Object> eventTimelineItems;

    View eventLine;

    /**
     * Page number sent with each request, starting at 1; the listener compares it with 1 to decide
     * between replacing the list and appending to it.
     */
    int page = 1;
    /**
     * Set once a page arrives with fewer than 15 items; reload clears it so paging resumes.
     */
    boolean noMoreItems = false;

    RequestHelper requestHelper;
    RequestHelperListener requestHelperListener;

    Utils utils;
    LocalStorage localStorage;
    OkHttpClient client;

    public EventTimelineFragment() {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_event_timeline, container, false);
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
     * it is still null, and the RequestHelper is created once, so only the listener from that
     * first call is attached to it. When detached, requestHelper stays null.
     */
    public void initialize() {
        if (myActivity != null) {
            requestHelperListener = new RequestHelperListener() {
                @Override
                public void onCalendarEventsFetched(final ArrayList<Object> items) {
                    // Only a non-null result can change noMoreItems or the list contents.
                    if (items != null) {

                        // A page of 9 items stops further paging, while a page of 15 or more lets
                        // onAtTheEndOfView keep requesting.
                        if (items.size() < 15) {
                            noMoreItems = true;
                        }

                        if (myActivity != null) {
                            myActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                    loadingLayout.setVisibility(View.GONE);

                                    // Page 1, whether the first load or a reload, swaps in the
                                    // received list and a fresh adapter, dropping the previous
                                    // rows instead of merging them.
                                    if (page == 1) { // add new list items
                                        eventTimelineItems = items;

                                        // initialize the eventTimelineAdapter and set listener
                                        eventTimelineAdapter = new EventTimelineAdapter(myActivity, R.layout.layout_item_event_timeline, eventTimelineItems, localStorage, MainActivity.utils);
                                        // The outer fragment is the listener, so like, calendar
                                        // and end-of-list events from the rows reach it.
                                        eventTimelineAdapter.setListener(EventTimelineFragment.this);

                                        // set adapter to listView
                                        listViewEventTimeline.setAdapter(eventTimelineAdapter);
                                    } else {
                                        // A null result also hides the spinner and the loading
                                        // overlay.
                                        for (int i = 0; i < items.size(); i++) {
                                            // don't add if already added
                                            if (!eventTimelineItems.contains(items.get(i))) {
                                                // Appends only entries not already present, because
                                                // contains compares with equals, so an overlapping
                                                // page adds nothing twice.
                                                eventTimelineItems.add(items.get(i));
                                                eventTimelineAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    } else if (myActivity != null) {
                        myActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                loadingLayout.setVisibility(View.GONE);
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
                    // holds the one shared storage, client and utils.
                    localStorage = ((PartnerApplication) myActivity.getApplicationContext()).getLocalStorage();
                }
                if (client == null) {
                    client = ((PartnerApplication) myActivity.getApplicationContext()).getClient();
                }
                if (utils == null) {
                    utils = ((PartnerApplication) myActivity.getApplicationContext()).getUtils();
                }

                if (requestHelper == null) {
                    // Created once and bound to the listener built in this same call.
                    requestHelper = new RequestHelper(myActivity, client, utils, localStorage);

                    // set listener
                    requestHelper.setListener(requestHelperListener);
                }
            }
        }
    }

    /**
     * Calls initialize first, because the final fetch uses the requestHelper it creates. The views
     * are looked up before the refresh handler or the listener can touch them.
     */
    private void initView(View view) {
        // initialize
        initialize();

        mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);
        swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        listViewEventTimeline = (ListView) view.findViewById(R.id.listViewEventTimeline);
        eventLine = view.findViewById(R.id.eventLine);

        // set background color to transparent
        swipeRefreshLayout.setBackgroundColor(Color.TRANSPARENT);
        listViewEventTimeline.setBackgroundColor(Color.TRANSPARENT);

        // A pull shows the spinner and calls reload; the listener hides the spinner and the
        // loading overlay when the response arrives.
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

        // fetch event timeline items
        requestHelper.fetchEventTimelineItems(page);
    }

    /**
     * Posts the smooth scroll to the UI thread; listViewEventTimeline must already have been set
     * by initView.
     */
    public void scrollToTop() {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listViewEventTimeline.smoothScrollToPosition(0);
                }
            });
        }
    }

    // ----------------------
    // IMPLEMENTS LISTENERS
    // ----------------------

    @Override
    public void onAtTheEndOfView() {
        // Reached from the adapter at the end of the list. While noMoreItems is false, it advances
        // page, for example from 2 to 3, and requests that page, whose items are then appended.
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!noMoreItems) {
                        page++;
                        requestHelper.fetchEventTimelineItems(page);
                    }
                }
            });
        }
    }

    /**
     * Sends a like or an unlike for the calendar item with this id. The check reads the static
     * MainActivity.localStorage, not this fragment's localStorage field, and the stored mark
     * itself is not changed here.
     */
    @Override
    public void onLikeClick(final String id) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (id != null) {
                        // No "<id>_calendarEvent" mark (the adapter's) means not yet liked, so a
                        // like is sent; a mark sends an unlike.
                        if (MainActivity.localStorage.getString(id + "_calendarEvent", "").equals("")) {
                            requestHelper.like("calendar", "like", id, null);
                        } else {
                            requestHelper.like("calendar", "unlike", id, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the calendar insert screen prefilled with the event. Start and finish must be decimal
     * strings of seconds; they are multiplied by 1000 because the calendar extras take
     * milliseconds, so "1700000000" becomes 1700000000000.
     */
    @Override
    public void onAddToCalendar(final EventTimelineItem eventTimelineItem) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_INSERT)
                            .setData(CalendarContract.Events.CONTENT_URI)
                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Long.parseLong(eventTimelineItem.getStart()) * 1000)
                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Long.parseLong(eventTimelineItem.getFinish()) * 1000)
                            .putExtra(CalendarContract.Events.TITLE, eventTimelineItem.getName())
                            .putExtra(CalendarContract.Events.DESCRIPTION, eventTimelineItem.getDescription())
                            .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Resets the page and the paging flag; the existing list is replaced when page 1 arrives.
     */
    public void reload() {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // set page to 1
                    page = 1;
                    // Clearing the flag lets end-of-list callbacks page again after a refresh,
                    // even if the last page received was short.
                    noMoreItems = false;
                    // fetch event timeline items
                    requestHelper.fetchEventTimelineItems(page);
                }
            });
        }
    }
}
