/*
 * Displays a leaderboard as one RecyclerView list that mixes a period header, banners and user
 * rows, all held as plain Objects in data. getItemViewType maps each element to a view type by its
 * class. onCreateViewHolder inflates the matching layout, and ItemViewHolder looks up only the
 * views that type needs and remembers the type, so onBindViewHolder can branch on it. Header tab
 * clicks, banner clicks and the binding of the final row are passed out through the Listener,
 * while avatar and name clicks open ProfileActivity directly. The theme color used for points and
 * tabs is read from LocalStorage into the static Theme.DARK_VIBRANT_BACKGROUND in the constructor.
 */
package com.belroto.partnertaylankayaofficial.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.core.adlib.model.LeaderboardBanner;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.ProfileActivity;
import com.belroto.partnertaylankayaofficial.models.LeaderboardHeader;
import com.belroto.partnertaylankayaofficial.models.LeaderboardUser;
import com.belroto.partnertaylankayaofficial.utils.Theme;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.image.GlideHelper;

import java.util.ArrayList;

import org.acra.ACRA;

public class LeaderboardUserTimelineAdapter extends RecyclerView.Adapter<LeaderboardUserTimelineAdapter.ItemViewHolder> {
    /**
     * Holds the caller's list itself, not a copy, so changes made through it by either side show
     * up here; its first element decides where ranking cups go in onBindViewHolder.
     */
    public ArrayList<Object> data = new ArrayList<Object>();
    /**
     * Layout for ordinary user rows (view type 1); the last user row always uses
     * layout_item_leaderboard_timeline_last instead.
     */
    int layoutResourceId;
    Activity activity;
    /**
     * Selected leaderboard period. onBindViewHolder switches on it, so it must not be null, and
     * only "week", "month" or "all" highlight a header tab.
     */
    String type;
    Utils utils;
    LocalStorage localStorage;
    Typeface tfMedium;
    Typeface tfRegular;
    LayoutInflater inflater;
    Listener listener;

    public LeaderboardUserTimelineAdapter(Activity activity, int layoutResourceId, ArrayList<Object> data, String type, Utils utils, LocalStorage localStorage) {
        this.layoutResourceId = layoutResourceId;
        this.activity = activity;
        this.data = data;
        this.type = type;
        this.utils = utils;
        this.localStorage = localStorage;

        try {
            // If loading throws a NullPointerException before tfMedium is assigned, tfMedium stays
            // null and user rows keep their layout's default typeface.
            tfMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
            tfRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");

        } catch (NullPointerException e) {
            // The exception is reported through ACRA only when the stored crash-reporting setting
            // is exactly "all"; an empty or any other value drops it silently.
            if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }
        }

        inflater = activity.getLayoutInflater();
        // Writes a static field, so every later reader of Theme.DARK_VIBRANT_BACKGROUND sees the
        // stored color; when nothing is stored, the current value is kept as the default.
        Theme.DARK_VIBRANT_BACKGROUND = localStorage.getInt("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Styles a header tab as selected: white text on a fill and a 1 dp border, both in the theme
     * color. The view's background must be a GradientDrawable or the cast throws
     * ClassCastException, and that drawable is changed in place.
     */
    public void setBackgroundColor(TextView textView) {
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        GradientDrawable bgShape = (GradientDrawable) textView.getBackground();
        bgShape.setStroke((int) utils.pxFromDp(activity, 1), Theme.DARK_VIBRANT_BACKGROUND);
        bgShape.setColor(Theme.DARK_VIBRANT_BACKGROUND);
    }

    /**
     * Styles a header tab as unselected, the reverse of setBackgroundColor: theme-colored text and
     * border on a white fill, with the same GradientDrawable requirement.
     */
    public void setBackgroundColorEmpty(TextView textView) {
        textView.setTextColor(Theme.DARK_VIBRANT_BACKGROUND);
        GradientDrawable bgShape = (GradientDrawable) textView.getBackground();
        bgShape.setStroke((int) utils.pxFromDp(activity, 1), Theme.DARK_VIBRANT_BACKGROUND);
        bgShape.setColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType comes from getItemViewType, so only 0 to 3 occur; any other value would leave
        // viewHolder null.
        View view;
        ItemViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.layout_item_leaderboard_timeline_last, parent, false);
                viewHolder = new ItemViewHolder(view, 0);
                break;

            case 1:
                view = inflater.inflate(layoutResourceId, parent, false);
                viewHolder = new ItemViewHolder(view, 1);
                break;

            case 2:
                view = inflater.inflate(R.layout.layout_item_leaderboard_header, parent, false);
                viewHolder = new ItemViewHolder(view, 2);
                break;

            case 3:
                view = inflater.inflate(R.layout.layout_item_adbanner_sponsorship, parent, false);
                viewHolder = new ItemViewHolder(view, 3);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        // Branches on the type stored in the holder, which matches the element class at this
        // position because both come from getItemViewType: 2 is the header, 3 a banner, and 0 or 1
        // a user row.
        if (holder.type != 1 && holder.type != 0) {
            if (holder.type == 2) {
                // Exactly one tab is styled as selected for a known period; with any other value
                // the tabs keep the styles of the recycled view.
                switch (type) {
                    case "week":
                        setBackgroundColor(holder.txtThisWeek);
                        setBackgroundColorEmpty(holder.txtThisMonth);
                        setBackgroundColorEmpty(holder.txtAllTime);
                        break;

                    case "month":
                        setBackgroundColorEmpty(holder.txtThisWeek);
                        setBackgroundColor(holder.txtThisMonth);
                        setBackgroundColorEmpty(holder.txtAllTime);
                        break;

                    case "all":
                        setBackgroundColorEmpty(holder.txtThisWeek);
                        setBackgroundColorEmpty(holder.txtThisMonth);
                        setBackgroundColor(holder.txtAllTime);
                        break;
                }

                // Tab clicks only report the period through the listener and do nothing when no
                // listener is set; this class never changes type itself.
                holder.txtThisWeek.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onHeaderClick("week");
                        }
                    }
                });

                holder.txtThisMonth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onHeaderClick("month");
                        }
                    }
                });

                holder.txtAllTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onHeaderClick("all");
                        }
                    }
                });

            } else {
                // Any element that is neither a LeaderboardUser nor a LeaderboardHeader gets view
                // type 3 and is cast to LeaderboardBanner here, so an element of any other class
                // throws ClassCastException.
                final LeaderboardBanner leaderboardBanner = (LeaderboardBanner) data.get(position);

                // With an empty redirection any click listener from a recycled view is cleared.
                if (!leaderboardBanner.redirection.equals("")) {
                    holder.imgBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onBannerClick(leaderboardBanner.redirection, leaderboardBanner.click);
                            }
                        }
                    });
                } else {
                    holder.imgBanner.setOnClickListener(null);
                    holder.imgBanner.setClickable(false);
                }

                // The banner's view content goes to the web view through the ad loader, and its
                // banner image URL goes to imgBanner; both are loaded for every banner row.
                utils.getAdWebViewLoader().loadWebView(activity, holder.webViewBanner, leaderboardBanner.view, "#EEEEEE");
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgBanner, leaderboardBanner.banner);
            }

        } else {
            final LeaderboardUser leaderboardUser = (LeaderboardUser) data.get(position);

            // tfMedium is null when font loading failed in the constructor; the layout's typeface
            // then stays in place.
            if (tfMedium != null) {
                holder.txtUserItemName.setTypeface(tfMedium);
                holder.txtUserItemPoint.setTypeface(tfMedium);
            }

            holder.txtUserItemPoint.setTextColor(Theme.DARK_VIBRANT_BACKGROUND);

            // The avatar is compared to the literal text "null", not to a null reference. Rows
            // without an avatar have the image and listener of their recycled view cleared.
            if (!leaderboardUser.getAvatar().equals("null")) {
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgAvatar, leaderboardUser.getAvatar());

                holder.imgAvatar.setClickable(true);
                holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        Intent intent = new Intent(v.getContext(), ProfileActivity.class);
                        intent.putExtra("userId", leaderboardUser.getUserId());
                        v.getContext().startActivity(intent);
                    }
                });
            } else {
                holder.imgAvatar.setImageDrawable(null);
                holder.imgAvatar.setOnClickListener(null);
                holder.imgAvatar.setClickable(false);
            }

            // Any exception from the badge lookup or image load is printed and ignored so the rest
            // of the row still binds. A null badge hides the view with INVISIBLE, which keeps its
            // space in the layout.
            try {
                if (leaderboardUser.getBadge() != null) {
                    GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgBadge, leaderboardUser.getBadge().getImage());
                    holder.imgBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.imgBadge.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.txtUserItemPoint.setText(Utils.formatNumber(leaderboardUser.getPoint()));
            holder.txtUserItemName.setText(leaderboardUser.getName());
            holder.txtUserItemName.setClickable(true);
            // Name taps open the same profile screen as avatar taps, passing getUserId() as the
            // "userId" extra.
            holder.txtUserItemName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    Intent intent = new Intent(v.getContext(), ProfileActivity.class);
                    intent.putExtra("userId", leaderboardUser.getUserId());
                    v.getContext().startActivity(intent);
                }
            });

            // Cups are chosen by list index, not by getPosition(). With a header first, positions
            // 1, 2 and 3 get gold, silver and bronze; with a banner first, positions 2, 3 and 4
            // do. For example, [header, A, B, C, D] gives A gold, B silver and C bronze, while D
            // shows "#" plus its own getPosition(), such as "#4".
            if (data.get(0) instanceof LeaderboardHeader) {
                if (position == 1 || position == 2 || position == 3) {
                    holder.txtUserPosition.setVisibility(View.GONE);
                    holder.imgUserRanking.setVisibility(View.VISIBLE);

                    if (position == 1) {
                        holder.imgUserRanking.setImageResource(R.drawable.ic_goldencup);

                    } else if (position == 2) {
                        holder.imgUserRanking.setImageResource(R.drawable.ic_silvercup);

                    } else {
                        holder.imgUserRanking.setImageResource(R.drawable.ic_bronzecup);
                    }

                } else {
                    holder.imgUserRanking.setVisibility(View.GONE);
                    // The rank text comes from the user's own position value, unlike the cups,
                    // which follow the list index.
                    String userPosHash = "#" + leaderboardUser.getPosition();
                    holder.txtUserPosition.setText(userPosHash);

                    holder.txtUserPosition.setVisibility(View.VISIBLE);
                }

            } else if (data.get(0) instanceof LeaderboardBanner) {
                if (position == 2 || position == 3 || position == 4) {
                    holder.txtUserPosition.setVisibility(View.GONE);
                    holder.imgUserRanking.setVisibility(View.VISIBLE);

                    if (position == 2) {
                        holder.imgUserRanking.setImageResource(R.drawable.ic_goldencup);

                    } else if (position == 3) {
                        holder.imgUserRanking.setImageResource(R.drawable.ic_silvercup);

                    } else {
                        holder.imgUserRanking.setImageResource(R.drawable.ic_bronzecup);
                    }

                } else {
                    holder.imgUserRanking.setVisibility(View.GONE);
                    String userPosHash = "#" + leaderboardUser.getPosition();
                    holder.txtUserPosition.setText(userPosHash);

                    holder.txtUserPosition.setVisibility(View.VISIBLE);
                }
            }
        }

        // Binding the last index notifies the listener whatever the element type, and does so
        // again each time that row is rebound, for example after scrolling away and back.
        if (data != null) {
            if (position + 1 == data.size()) {
                if (listener != null) {
                    listener.onAtTheEndOfView();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // A LeaderboardUser at the last index is type 0 and other users are type 1; headers are
        // type 2 and every other class is type 3. Whether a user row is type 0 depends only on its
        // index, so its type changes when items are added after it.
        if (data.get(pos) instanceof LeaderboardUser) {
            if (data != null) {
                if (pos + 1 == data.size()) {
                    return 0;
                }
            }
            return 1;
        } else if (data.get(pos) instanceof LeaderboardHeader) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Keeps only the views its type uses, and fields for the other types stay null, so code must
     * check type before touching them. Types 0 and 1 look up the same ids in different layouts.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imgBadge, imgAvatar, imgBanner, imgUserRanking;
        TextView txtUserItemPoint, txtUserItemName, txtUserPosition, txtThisWeek, txtThisMonth, txtAllTime;
        WebView webViewBanner;
        int type = 0;

        public ItemViewHolder(View itemView, int type) {
            super(itemView);

            this.type = type;

            switch (type) {
                case 0:
                    imgBadge = (ImageView) itemView.findViewById(R.id.imgBadge);
                    imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
                    imgUserRanking = (ImageView) itemView.findViewById(R.id.imgUserRanking);
                    txtUserItemPoint = (TextView) itemView.findViewById(R.id.txtUserItemPoint);
                    txtUserItemName = (TextView) itemView.findViewById(R.id.txtUserItemName);
                    txtUserPosition = (TextView) itemView.findViewById(R.id.txtUserPosition);
                    break;

                case 1:
                    imgBadge = (ImageView) itemView.findViewById(R.id.imgBadge);
                    imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
                    imgUserRanking = (ImageView) itemView.findViewById(R.id.imgUserRanking);
                    txtUserItemPoint = (TextView) itemView.findViewById(R.id.txtUserItemPoint);
                    txtUserItemName = (TextView) itemView.findViewById(R.id.txtUserItemName);
                    txtUserPosition = (TextView) itemView.findViewById(R.id.txtUserPosition);
                    break;

                case 2:
                    txtThisWeek = (TextView) itemView.findViewById(R.id.txtThisWeek);
                    txtThisMonth = (TextView) itemView.findViewById(R.id.txtThisMonth);
                    txtAllTime = (TextView) itemView.findViewById(R.id.txtAllTime);
                    break;

                case 3:
                    webViewBanner = (WebView) itemView.findViewById(R.id.webViewBanner);
                    imgBanner = (ImageView) itemView.findViewById(R.id.imgBanner);
                    break;
            }
        }
    }

    /**
     * Callbacks to the hosting code. Each call site first checks that a listener is set, so with
     * none set, clicks and the end-of-list signal are ignored.
     */
    public interface Listener {
        void onHeaderClick(String period);

        /**
         * redirectUrl and clickUrl receive the banner's redirection and click fields, in that
         * order.
         */
        void onBannerClick(String redirectUrl, String clickUrl);

        void onAtTheEndOfView();
    }
}
