// Stand-in for androidx.fragment.app.FragmentPagerAdapter: adds the getItem fragments into the pager through the manager.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getItem runs on every call; AndroidX reuses a fragment it already added for the
        // position.
        Fragment fragment = getItem(position);
        // Added at once, so every page has its view as soon as the adapter is set.
        manager.add(fragment, container);
        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return manager.viewOf((Fragment) object) == view;
    }
}
