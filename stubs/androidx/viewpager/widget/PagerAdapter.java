// Stand-in for androidx.viewpager.widget.PagerAdapter: supplies the pages a ViewPager shows.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the real PagerAdapter, it has no destroyItem or notifyDataSetChanged.
 */
public abstract class PagerAdapter {
    public abstract int getCount();

    /** Creates the page for the position inside the container and returns its key object. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract boolean isViewFromObject(View view, Object object);
}
