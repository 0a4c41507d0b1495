/*
 * Renders a list of event items as a day-grouped timeline in an ArrayAdapter, each row showing the
 * event's logo, title, description, a start-to-finish hour range and a like toggle. getView fills
 * a row from the EventTimelineItem at that position and hides the date heading when the previous
 * item has the same start-day string. It also wires the like and add-to-calendar clicks. The liked
 * state lives in LocalStorage under the event id plus "_calendarEvent" and is re-read on every
 * bind, while like counts are changed on the item and on the label together. The Listener receives
 * like clicks, add-to-calendar requests and a signal when the last position is rendered.
 */
package com.belroto.partnertaylankayaofficial.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.models.EventTimelineItem;
import com.belroto.partnertaylankayaofficial.utils.Theme;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.image.GlideHelper;
import com.belroto.partnertaylankayaofficial.utils.login.LoginUserInterface;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.acra.ACRA;

public class EventTimelineAdapter extends ArrayAdapter<Object> {

    Utils utils;
    /**
     * The same list instance is passed to the superclass, so the positions getView receives index
     * exactly the items the adapter counts.
     */
    private ArrayList<Object> objects = new ArrayList<>();
    LayoutInflater inflater;
    LocalStorage localStorage;
    /**
     * An optional callback target: every call site checks it for null, so rows still work when no
     * listener is set.
     */
    com.belroto.partnertaylankayaofficial.adapters.EventTimelineAdapter.Listener listener;

    /**
     * Both stay null if loading the assets throws, and getView applies each one only when it is
     * non-null.
     */
    Typeface tfMedium;
    Typeface tfRegular;

    /**
     * A US-locale formatter whose grouping separator the constructor changes to '.', so 1234567
     * would print as 1.234.567.
     */
    DecimalFormat format;
    DecimalFormatSymbols symbols;
    private Activity activity;


    /**
     * Click handlers read the field when they fire, so a listener set later also serves rows that
     * are already on screen.
     */
    public void setListener(com.belroto.partnertaylankayaofficial.adapters.EventTimelineAdapter.Listener listener) {
        this.listener = listener;
    }

    /**
     * Needs a non-null activity for the inflater and assets, and a non-null localStorage, which
     * the font failure path and every bind read.
     */
    public EventTimelineAdapter(Activity activity, int layoutResourceId, ArrayList<Object> objects, LocalStorage localStorage, Utils utils) {
        super(activity, layoutResourceId, objects);

        this.objects = objects;
        this.activity = activity;
        this.localStorage = localStorage;
        this.utils = utils;

        format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        // getDecimalFormatSymbols returns a copy, so the changed symbols must be written back with
        // setDecimalFormatSymbols before the '.' separator takes effect.
        symbols = format.getDecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        format.setDecimalFormatSymbols(symbols);

        inflater = activity.getLayoutInflater();

        // A NullPointerException here is swallowed. It goes to ACRA only when the stored
        // crash-reporting setting equals "all"; any other value leaves it unreported.
        try {
            tfMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
            tfRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (NullPointerException ex) {
            if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(ex);
                }
            }
        }

    }

    /**
     * Holds the views of one row. getView builds a fresh holder on each call and the click
     * listeners capture it, so a click updates the views of its own row.
     */
    static class ViewHolderEventTimeline {
        public RelativeLayout calendarLayout;
        TextView txtViewDateTitle;
        TextView txtViewEventHour;
        TextView txtViewEventDesc;
        TextView txtViewEventTitle;
        TextView txtViewAddToCalendar;
        public View dividerHorizontal;
        RelativeLayout eventTimelineItemLayout;
        RelativeLayout mainLayout;
        RelativeLayout topLayout;

        ImageView imgEventDot;
        ImageView imgEventLogo;
        ImageView imgEventHour;
        ImageView imgCalendar;
        ImageView imgLike;

        public RelativeLayout likeLayout;
        TextView txtViewLikeCount;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolderEventTimeline viewItemEventTimeline = new ViewHolderEventTimeline();
        // Rows are filled only for EventTimelineItem entries; for any other object the incoming
        // convertView is returned untouched.
        if (objects.get(position) instanceof EventTimelineItem) {
            final EventTimelineItem eventTimelineItem = (EventTimelineItem) objects.get(position);


            // A new view is inflated on every call, so the visibility and margin changes made
            // below start from the layout defaults and never carry over between rows.
            view = inflater.inflate(R.layout.layout_item_event_timeline, parent, false);


            viewItemEventTimeline.imgEventDot = (ImageView) view.findViewById(R.id.imgEventDot);
            viewItemEventTimeline.imgEventLogo = (ImageView) view.findViewById(R.id.imgEventLogo);
            viewItemEventTimeline.imgEventHour = (ImageView) view.findViewById(R.id.imgEventHour);
            viewItemEventTimeline.imgLike = (ImageView) view.findViewById(R.id.imgLike);
            viewItemEventTimeline.imgCalendar = (ImageView) view.findViewById(R.id.imgCalendar);

            viewItemEventTimeline.txtViewEventHour = (TextView) view.findViewById(R.id.txtViewEventHour);
            viewItemEventTimeline.txtViewEventDesc = (TextView) view.findViewById(R.id.txtViewEventDesc);
            viewItemEventTimeline.txtViewDateTitle = (TextView) view.findViewById(R.id.txtViewDateTitle);
            viewItemEventTimeline.txtViewEventTitle = (TextView) view.findViewById(R.id.txtViewEventTitle);
            viewItemEventTimeline.txtViewLikeCount = (TextView) view.findViewById(R.id.txtViewLikeCount);
            viewItemEventTimeline.txtViewAddToCalendar = (TextView) view.findViewById(R.id.txtViewAddToCalendar);
            viewItemEventTimeline.likeLayout = (RelativeLayout) view.findViewById(R.id.likeLayout);
            viewItemEventTimeline.calendarLayout = (RelativeLayout) view.findViewById(R.id.calendarLayout);
            viewItemEventTimeline.dividerHorizontal = view.findViewById(R.id.dividerHorizontal);
            viewItemEventTimeline.eventTimelineItemLayout = (RelativeLayout) view.findViewById(R.id.eventTimelineItemLayout);
            viewItemEventTimeline.mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            viewItemEventTimeline.topLayout = (RelativeLayout) view.findViewById(R.id.topLayout);

            // Sets the row container's background to fully transparent (alpha 0).
            viewItemEventTimeline.eventTimelineItemLayout.setBackgroundColor(0x00000000);

            // The dot's background must be a LayerDrawable whose layers 0 and 2 are
            // GradientDrawables, or these casts throw; both layers get the current theme color.
            LayerDrawable networkCircleShape = (LayerDrawable) viewItemEventTimeline.imgEventDot.getBackground();

            GradientDrawable backgoundCircle = (GradientDrawable) networkCircleShape.getDrawable(0);
            backgoundCircle.setColor(Theme.DARK_VIBRANT_BACKGROUND);

            GradientDrawable verticalBorderCircle = (GradientDrawable) networkCircleShape.getDrawable(2);
            verticalBorderCircle.setColor(Theme.DARK_VIBRANT_BACKGROUND);

            // Loads the event icon by its URL into the logo view with a circle transformation.
            GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, viewItemEventTimeline.imgEventLogo, eventTimelineItem.getIconURL(), 50);

            if (tfMedium != null) {
                viewItemEventTimeline.txtViewEventTitle.setTypeface(tfMedium);
            }
            if (tfRegular != null) {
                viewItemEventTimeline.txtViewEventHour.setTypeface(tfRegular);
                viewItemEventTimeline.txtViewEventDesc.setTypeface(tfRegular);
                viewItemEventTimeline.txtViewDateTitle.setTypeface(tfRegular);
                viewItemEventTimeline.txtViewAddToCalendar.setTypeface(tfRegular);
            }

            // Show the date title only on the first event of each day
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) viewItemEventTimeline.imgEventDot.getLayoutParams();
            if (objects.size() > 1) {
                if (position > 0) {
                    // The previous entry is cast to EventTimelineItem and compared by its
                    // start-day string. For example, two consecutive events whose start string is
                    // "Saturday" leave the heading on the first row only.
                    EventTimelineItem e = (EventTimelineItem) objects.get(position - 1);
                    if (e.getStartStr().equals(eventTimelineItem.getStartStr())) {
                        viewItemEventTimeline.txtViewDateTitle.setVisibility(View.GONE);
                        // setMargins takes pixels, so the dot moves to 14 px left and 75 px top in
                        // place of the hidden heading; this edits the dot's existing params in
                        // place.
                        p.setMargins(14, 75, 0, 0);
                    } else {
                        viewItemEventTimeline.txtViewDateTitle.setText(eventTimelineItem.getStartStr());
                    }
                } else {
                    viewItemEventTimeline.txtViewDateTitle.setText(eventTimelineItem.getStartStr());
                }

            } else {
                viewItemEventTimeline.txtViewDateTitle.setText(eventTimelineItem.getStartStr());
            }

            // getStart and getFinish hold epoch seconds as decimal strings, which are scaled here
            // to milliseconds; a non-numeric value makes parseLong throw. For example, start
            // "3600" gives 3600000 ms, which is 01:00 UTC.
            Long s = Long.parseLong(eventTimelineItem.getStart()) * 1000l;
            Date d = new Date(s);

            Long s2 = Long.parseLong(eventTimelineItem.getFinish()) * 1000l;
            Date d2 = new Date(s2);

            // Hours are printed at a fixed GMT+3 offset whatever the device time zone, so start
            // "3600" and finish "7200" show as "04:00 - 05:00".
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));

            String dateRange = sdf.format(d) + " - " + sdf.format(d2);

            viewItemEventTimeline.txtViewEventHour.setText(dateRange);

            // The liked state comes only from storage: any non-empty value under id +
            // "_calendarEvent" means liked, and it overwrites the item's own flag on every bind.
            // Grey #B8B8B8 marks an unliked count and red #DF342E a liked one.
            if (localStorage.getString(eventTimelineItem.getId() + "_calendarEvent", "").equals("")) {
                eventTimelineItem.setLiked(false);
                viewItemEventTimeline.txtViewLikeCount.setTextColor(Color.parseColor("#B8B8B8"));
                Glide.with(activity).load(R.drawable.ic_unlikefeed).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewItemEventTimeline.imgLike);
            } else {
                eventTimelineItem.setLiked(true);
                viewItemEventTimeline.txtViewLikeCount.setTextColor(Color.parseColor("#DF342E"));
                Glide.with(activity).load(R.drawable.ic_like).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewItemEventTimeline.imgLike);
            }

            // Pad the like count with trailing spaces to at least four characters
            if (Utils.formatNumber(eventTimelineItem.getLikes()).length() < 4) {
                // For example, a formatted count of "12" is two characters short, so two spaces
                // are appended to give "12  "; a count of four or more characters is shown
                // unchanged.
                int lengthCorrection = 4 - Utils.formatNumber(eventTimelineItem.getLikes()).length();
                String textValue = Utils.formatNumber(eventTimelineItem.getLikes());
                for (int i = 0; i < lengthCorrection; i++) {
                    textValue = textValue + " ";
                }
                viewItemEventTimeline.txtViewLikeCount.setText(textValue);
            } else {
                viewItemEventTimeline.txtViewLikeCount.setText(Utils.formatNumber(eventTimelineItem.getLikes()));
            }

            // Without a stored user id the tap opens the login UI instead of liking. Otherwise it
            // notifies the listener first and then flips the stored entry, the icon, the count and
            // the item's flag locally.
            viewItemEventTimeline.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (localStorage.getString("belroto_user_id", "").equals("")) {
                        // When already on the main thread, as click handlers are, runOnUiThread
                        // runs the login UI at once. It passes MainActivity's static request
                        // helper and Twitter client.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginUserInterface.show(activity, MainActivity.requestHelper, MainActivity.twitterAuthClient, "", "all", localStorage);
                            }
                        });
                    } else {

                        if (listener != null) {
                            listener.onLikeClick(eventTimelineItem.getId());
                        }

                        // The branch follows the item flag set at bind time and updated after each
                        // toggle, so repeated taps alternate between unlike and like.
                        if (eventTimelineItem.isLiked()) {
                            utils.getGoogleAnalytics().sendEventAnalytics("calendar", "calendar_unlike");

                            // Removing the key is what makes the next bind show this event as
                            // unliked.
                            localStorage.remove(eventTimelineItem.getId() + "_calendarEvent");
                            Glide.with(activity).load(R.drawable.ic_unlikefeed).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewItemEventTimeline.imgLike);

                            // The count is read back from the label after stripping spaces, dots
                            // and commas, so the label must hold only digits and those characters;
                            // for example, "1.234" parses to 1234 and is decremented to 1233.
                            int likeCount = Integer.parseInt(viewItemEventTimeline.txtViewLikeCount.getText().toString().replace(" ", "").replace(".", "").replace(",", ""));

                            // A zero count is not decremented; the label turns grey either way.
                            viewItemEventTimeline.txtViewLikeCount.setTextColor(Color.parseColor("#B8B8B8"));
                            if (likeCount != 0) {
                                likeCount = likeCount - 1;
                                eventTimelineItem.setLikes(String.valueOf(likeCount));

                                if (Utils.formatNumber(String.valueOf(likeCount)).length() < 4) {
                                    int lengthCorrection = 4 - Utils.formatNumber(String.valueOf(likeCount)).length();
                                    String textValue = Utils.formatNumber(String.valueOf(likeCount));
                                    for (int i = 0; i < lengthCorrection; i++) {
                                        textValue = textValue + " ";
                                    }
                                    viewItemEventTimeline.txtViewLikeCount.setText(textValue);
                                } else {
                                    viewItemEventTimeline.txtViewLikeCount.setText(Utils.formatNumber(String.valueOf(likeCount)));
                                }
                            }
                            eventTimelineItem.setLiked(false);

                        } else {
                            utils.getGoogleAnalytics().sendEventAnalytics("calendar", "calendar_like");

                            // Any non-empty value marks the event as liked for the next bind's
                            // storage check.
                            localStorage.save(eventTimelineItem.getId() + "_calendarEvent", "liked");
                            Glide.with(activity).load(R.drawable.ic_like).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewItemEventTimeline.imgLike);
                            // Always adds one to the count read from the label; for example, "7
                            // " becomes 8 and is padded again to "8   ".
                            int likeCount = Integer.parseInt(viewItemEventTimeline.txtViewLikeCount.getText().toString().replace(" ", "").replace(".", "").replace(",", ""));
                            likeCount = likeCount + 1;
                            // Storing the new count on the item keeps it when the row is rebuilt
                            // on a later getView.
                            eventTimelineItem.setLikes(String.valueOf(likeCount));

                            viewItemEventTimeline.txtViewLikeCount.setTextColor(Color.parseColor("#DF342E"));

                            if (Utils.formatNumber(String.valueOf(likeCount)).length() < 4) {
                                int lengthCorrection = 4 - Utils.formatNumber(String.valueOf(likeCount)).length();
                                String textValue = Utils.formatNumber(String.valueOf(likeCount));
                                for (int i = 0; i < lengthCorrection; i++) {
                                    textValue = textValue + " ";
                                }
                                viewItemEventTimeline.txtViewLikeCount.setText(textValue);
                            } else {
                                viewItemEventTimeline.txtViewLikeCount.setText(Utils.formatNumber(String.valueOf(likeCount)));
                            }

                            eventTimelineItem.setLiked(true);
                        }

                    }
                }
            });

            // Hands the whole item to the listener and then logs the analytics event; the event is
            // logged even when no listener is set.
            viewItemEventTimeline.calendarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddToCalendar(eventTimelineItem);
                    }
                    utils.getGoogleAnalytics().sendEventAnalytics("calendar", "add_calendar_click");
                }
            });

            viewItemEventTimeline.txtViewEventTitle.setText(eventTimelineItem.getName());
            viewItemEventTimeline.txtViewEventDesc.setText(eventTimelineItem.getDescription());

        }

        // Fires onAtTheEndOfView each time the last position is rendered, including re-renders
        // while scrolling, whatever type that entry is. For example, with 10 objects it fires for
        // position 9.
        if (objects != null) {
            if (position + 1 == objects.size()) {
                if (listener != null) {
                    listener.onAtTheEndOfView();
                }
            }
        }

        return view;
    }

    /**
     * onLikeClick carries the event id and is called only after the user-id check passes.
     * onAtTheEndOfView reports that the last row is being drawn, and onAddToCalendar hands over
     * the tapped item.
     */
    public interface Listener {
        void onLikeClick(String eventId);

        void onAtTheEndOfView();

        void onAddToCalendar(EventTimelineItem eventTimelineItem);
    }

}
