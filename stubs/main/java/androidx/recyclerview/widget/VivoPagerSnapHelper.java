/*
 * Stand-in for the vendor's androidx.recyclerview.widget.VivoPagerSnapHelper: a pager snap helper
 * that can be attached to a ViewPager2's own RecyclerView. That view already has the pager's fling
 * listener, so this one takes its place (PagerSnapHelper alone refuses a second listener).
 */
package androidx.recyclerview.widget;

public class VivoPagerSnapHelper extends PagerSnapHelper {
    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getOnFlingListener() != this) {
            recyclerView.setOnFlingListener(null);
        }
        super.attachToRecyclerView(recyclerView);
    }
}
