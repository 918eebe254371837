/*
 * Shared touch listener that calls local_langage.isEnabled on each touch event.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.local_langage;

public final class LocalSecondTouchListener implements View.OnTouchListener {
    public static final LocalSecondTouchListener instance = new LocalSecondTouchListener();

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        local_langage.isEnabled();
        // Returning true consumes every event, so the view's own touch and click handling does not
        // run.
        return true;
    }
}
