/*
 * Shared touch listener that calls local_langage.isConnected on each touch event.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.local_langage;

public final class LocalTouchListener implements View.OnTouchListener {
    public static final LocalTouchListener instance = new LocalTouchListener();

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        local_langage.isConnected();
        // Returning true consumes every event, so the view's own touch and click handling does not
        // run.
        return true;
    }
}
