// Stand-in for androidx.drawerlayout.widget.DrawerLayout: the child with a start/end layout_gravity is a drawer, hidden until opened, then shown over the content.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int absoluteHorizontalGravity(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawer(View child) {
        int g = absoluteHorizontalGravity(((LayoutParams) child.getLayoutParams()).gravity);
        return g == Gravity.LEFT || g == Gravity.RIGHT;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Drawers start closed.
        if (isDrawer(child)) child.setVisibility(GONE);
    }

    /** Package-private in AndroidX, where isDrawerOpen(int) wraps it; MainActivity calls it directly. */
    public View findDrawerWithGravity(int gravity) {
        int wanted = absoluteHorizontalGravity(gravity);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (absoluteHorizontalGravity(((LayoutParams) child.getLayoutParams()).gravity) == wanted) {
                return child;
            }
        }
        return null;
    }

    /**
     * Any view's visibility counts here; AndroidX throws IllegalArgumentException for a view that
     * isn't a drawer.
     */
    public boolean isDrawerOpen(View drawer) {
        return drawer.getVisibility() == VISIBLE;
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        return drawer != null && isDrawerOpen(drawer);
    }

    /**
     * Opens at once with no slide. With no drawer at that gravity, this and closeDrawer throw
     * NullPointerException, where AndroidX throws IllegalArgumentException.
     */
    public void openDrawer(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        drawer.setVisibility(VISIBLE);
        // Drawn above the content, and taps on it never fall through to the content below.
        drawer.bringToFront();
        drawer.setClickable(true);
    }

    public void closeDrawer(int gravity) {
        findDrawerWithGravity(gravity).setVisibility(GONE);
    }

    private View openDrawerView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && isDrawerOpen(child)) return child;
        }
        return null;
    }

    /** While a drawer is open, a tap beside it closes it instead of reaching the content. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View open = openDrawerView();
        if (open == null || ev.getActionMasked() != MotionEvent.ACTION_DOWN) return super.onInterceptTouchEvent(ev);
        Rect bounds = new Rect();
        open.getHitRect(bounds);
        return !bounds.contains((int) ev.getX(), (int) ev.getY());
    }

    /**
     * No edge swipe ever opens a drawer here, unlike AndroidX.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View open = openDrawerView();
        if (open == null) return super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) open.setVisibility(GONE);
        return true;
    }
}
