/*
 * Answers whether a ListView or RecyclerView is scrolled to its top. It also estimates how far a
 * RecyclerView has scrolled from the first visible item's position, height and offset.
 */
package net.garletor.garletor.constant;

import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollUtils {

    /**
     * Counts as top when there is no adapter or it is empty. Also when item 0 is visible and its
     * view is missing or not pushed above the list's top edge.
     */
    public static boolean isListViewAtTop(ListView listView) {
        final Adapter adapter = listView.getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return true;
        }
        if (listView.getFirstVisiblePosition() == 0) {
            final View firstItemView = listView.getChildAt(0);
            return null == firstItemView || firstItemView.getTop() >= 0;
        }
        return false;
    }

    public static boolean isRecyclerViewAtTop(RecyclerView recyclerView) {
        // A negative direction asks whether the view can still scroll upward.
        return !recyclerView.canScrollVertically(-1);
    }

    /**
     * Assumes every item has the first visible item's height. For example, item 3 visible, height
     * 100 and top -40 gives 3*100+40 = 340 pixels.
     */
    public static int computeScrollOffset(RecyclerView rv) {
        LinearLayoutManager layout = (LinearLayoutManager)rv.getLayoutManager();
        int firstItem = layout.findFirstVisibleItemPosition();
        View firstVisibleChild = layout.findViewByPosition(firstItem);
        int itemHeight = firstVisibleChild.getHeight();
        return firstItem * itemHeight - firstVisibleChild.getTop();
    }

}
