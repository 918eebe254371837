// Stand-in for androidx.viewpager.widget.ViewPager: shows one page of its adapter at a time; setCurrentItem or a horizontal swipe switches pages.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    private static final int SCROLL_STATE_IDLE = 0, SCROLL_STATE_DRAGGING = 1, SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        // Not called: the app's only listener leaves it empty.
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);

        void onPageSelected(int position);
    }

    private List<OnPageChangeListener> mOnPageChangeListeners;

    private PagerAdapter adapter;
    private final List<Object> items = new ArrayList<>();
    private int current;
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (mOnPageChangeListeners == null) {
            mOnPageChangeListeners = new ArrayList<>();
        }
        mOnPageChangeListeners.add(listener);
    }

    /** Creates every page at once and shows the first. */
    public void setAdapter(PagerAdapter adapter) {
        removeAllViews();
        items.clear();
        this.adapter = adapter;
        current = 0;
        if (adapter != null) {
            // Every page is created up front and none is ever destroyed, whereas the real
            // ViewPager creates only the pages within its offscreen limit and destroys the rest
            // through destroyItem.
            for (int i = 0; i < adapter.getCount(); i++) {
                items.add(adapter.instantiateItem(this, i));
            }
        }
        showCurrent();
    }

    public void setCurrentItem(int item) {
        if (items.isEmpty()) return;
        item = Math.max(0, Math.min(item, items.size() - 1));
        if (item == current) return;
        current = item;
        showCurrent();
        if (mOnPageChangeListeners != null) {
            for (OnPageChangeListener l : new ArrayList<>(mOnPageChangeListeners)) l.onPageSelected(item);
        }
    }

    private void showCurrent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean shown = current < items.size() && adapter.isViewFromObject(child, items.get(current));
            // Pages switch by visibility with no scroll animation, whereas the real ViewPager lays
            // its pages side by side and scrolls between them.
            child.setVisibility(shown ? VISIBLE : GONE);
        }
    }

    private void dispatchState(int state) {
        if (mOnPageChangeListeners != null) {
            for (OnPageChangeListener l : new ArrayList<>(mOnPageChangeListeners)) l.onPageScrollStateChanged(state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) startDragIfHorizontal(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (items.size() < 2) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) startDragIfHorizontal(ev);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) endDrag(ev.getX() - downX);
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) endDrag(0);
                return true;
        }
        return true;
    }

    private void startDragIfHorizontal(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (dx > touchSlop && dx > Math.abs(ev.getY() - downY) && items.size() > 1) {
            dragging = true;
            // Keeps parents (the swipe-refresh layout) from taking over the horizontal drag.
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            dispatchState(SCROLL_STATE_DRAGGING);
        }
    }

    /** A swipe over a third of the width goes to the neighbouring page. */
    private void endDrag(float dx) {
        dragging = false;
        int target = current;
        // Only the drag distance decides the page here; the real ViewPager also weighs the fling
        // velocity.
        if (Math.abs(dx) > getWidth() / 3f) target = dx < 0 ? current + 1 : current - 1;
        dispatchState(SCROLL_STATE_SETTLING);
        setCurrentItem(target);
        // IDLE follows at once because nothing animates; the real ViewPager reports it when the
        // settle scroll ends.
        dispatchState(SCROLL_STATE_IDLE);
    }
}
