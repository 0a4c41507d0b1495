// Stands in for github.chenupt.dragtoplayout.AttachUtil (the DragTopLayout library, not served by
// any registry): the one check the app calls.
package github.chenupt.dragtoplayout;

import android.view.View;
import android.widget.AbsListView;

/**
 * Tells whether a list is at its top, where a DragTopLayout above it may take the drag.
 */
public class AttachUtil {

    /**
     * True when the list is empty or shows its first item with that item's top edge fully in view.
     */
    public static boolean isAdapterViewAttach(AbsListView listView) {
        if (listView.getChildCount() == 0) {
            return true;
        }
        View first = listView.getChildAt(0);
        return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
    }
}
