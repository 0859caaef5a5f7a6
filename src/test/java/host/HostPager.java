package host;

import android.view.View;
import androidx.viewpager.widget.ViewPager;

/**
 * A finger swipe across a pager (the gallery, the route's stations): the pager's own drag handling
 * moves it one page to the left or right, as a user's fling does.
 */
public final class HostPager {
    private HostPager() {
    }

    /** Swipes the pager (id name) by one page: to the next page if next, else to the previous. */
    public static void swipe(AppHost host, String pager, boolean next) {
        View v = host.find(pager);
        if (!(v instanceof ViewPager)) {
            throw new IllegalArgumentException("no pager: " + pager);
        }
        ViewPager p = (ViewPager) v;
        float width = p.getWidth();
        p.beginFakeDrag();
        for (int i = 1; i <= 10; i++) {
            p.fakeDragBy((next ? -width : width) * 0.07f);
        }
        p.endFakeDrag();
        host.settle();
    }
}
