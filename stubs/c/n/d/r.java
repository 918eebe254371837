// Stand-in for androidx.fragment.app.FragmentPagerAdapter (obfuscated): adds the getItem fragments into the pager through the manager.
package c.n.d;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

public abstract class r extends PagerAdapter {
    private final n manager;

    public r(n manager) {
        this.manager = manager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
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
