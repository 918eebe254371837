// Stand-in for androidx.swiperefreshlayout.widget.SwipeRefreshLayout: a pull-down on a child that can't scroll up calls onRefresh; a small spinner shows while refreshing.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private boolean refreshing;
    private OnRefreshListener listener;
    private final Spinner spinner;
    private final int touchSlop;
    // A pull of this many pixels (after the drag rate) starts a refresh.
    private final float triggerDistance;
    private float downY, dragStartY;
    private boolean dragging;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * density;

        spinner = new Spinner(context, density);
        // Elevation draws it above the content, which is added after it.
        spinner.setElevation(6 * density);
        spinner.setVisibility(GONE);
        int size = (int) (40 * density);
        LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = (int) (16 * density);
        addView(spinner, lp);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the spinner; never calls the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setTranslationY(0);
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setColorSchemeResources(int... colorResIds) {
        // Only the first colour is used; AndroidX's spinner cycles through all of them.
        if (colorResIds.length > 0) {
            spinner.arc.setColor(getContext().getColor(colorResIds[0]));
            spinner.invalidate();
        }
    }

    /** Whether the content can still scroll up; then a pull-down scrolls it instead of refreshing. */
    public boolean canChildScrollUp() {
        View target = target();
        return target != null && target.canScrollVertically(-1);
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != spinner) return getChildAt(i);
        }
        return null;
    }

    private boolean acceptsPull() {
        return isEnabled() && !refreshing && !canChildScrollUp();
    }

    /**
     * Pulls reach this layout only through touch interception; AndroidX also takes nested-scroll
     * overscroll from a scrolling child.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!acceptsPull()) {
            dragging = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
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
        if (!acceptsPull()) return false;
        // Only pointer 0 is followed; AndroidX tracks the active pointer across multi-touch.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                if (dragging) {
                    // The spinner follows the finger at half speed, as in AndroidX.
                    float pulled = (ev.getY() - dragStartY) * 0.5f;
                    spinner.setVisibility(pulled > 0 ? VISIBLE : GONE);
                    // Capped at the trigger distance; AndroidX lets the spinner move on past it
                    // with growing resistance.
                    spinner.setTranslationY(Math.min(pulled, triggerDistance));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if ((ev.getY() - dragStartY) * 0.5f > triggerDistance) {
                        setRefreshing(true);
                        if (listener != null) listener.onRefresh();
                    } else {
                        // Below the trigger the spinner vanishes at once; AndroidX animates it
                        // back.
                        setRefreshing(false);
                    }
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setRefreshing(false);
                }
                return false;
        }
        return true;
    }

    private void startDragIfPulled(float y) {
        if (!dragging && y - downY > touchSlop) {
            dragging = true;
            dragStartY = downY + touchSlop;
        }
    }

    /** A white disc with a three-quarter arc, drawn still (no endless animation to stall a paused looper). */
    private static final class Spinner extends View {
        final Paint disc = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
        final float inset;

        Spinner(Context context, float density) {
            super(context);
            disc.setColor(Color.WHITE);
            disc.setShadowLayer(2 * density, 0, density, 0x40000000);
            arc.setColor(0xFF2196F3);
            arc.setStyle(Paint.Style.STROKE);
            arc.setStrokeWidth(3 * density);
            arc.setStrokeCap(Paint.Cap.ROUND);
            inset = 11 * density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2 - 2, disc);
            canvas.drawArc(inset, inset, w - inset, h - inset, -90, 270, false, arc);
        }
    }
}
