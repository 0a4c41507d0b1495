// Stands in for com.baoyz.widget.PullRefreshLayout (the PullRefreshLayout library, not served by any
// registry). Built on the support library's SwipeRefreshLayout, which does the pull-to-refresh work.
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around one scrolling child. setRefreshing, setBackgroundColor and
 * setOnRefreshListener come from SwipeRefreshLayout; a PullRefreshLayout.OnRefreshListener is one of
 * its listeners, so onRefresh is called when the user pulls the list down.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }
}
