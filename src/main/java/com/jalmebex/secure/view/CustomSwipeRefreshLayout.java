/*
 * Decides whether a pull may start by asking the view last registered with setScrollableChildView
 * instead of its own child; each registration replaces the previous one.
 */
package com.jalmebex.secure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Swipe refresh around a ViewPager: the direct child never scrolls, so the pull is checked
 * against the list on the visible page.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    public View scrollableChild;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollableChildView(View view) {
        scrollableChild = view;
    }

    @Override
    public boolean canChildScrollUp() {
        // Without a list yet (its page not built), the default check on the direct child applies.
        if (scrollableChild != null) {
            // Direction -1 asks about scrolling up: true while the list is not at its top, which
            // keeps the refresh gesture from starting.
            return scrollableChild.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
