/*
 * Shared stateless click listener: any click, from whatever view, calls local_langage.resetState
 * and ignores the view.
 */
package app.ui.listeners;

import android.view.View;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.local_langage;

public final class ClearClickListener implements View.OnClickListener {
    public static final ClearClickListener instance = new ClearClickListener();

    @Override
    public final void onClick(View view) {
        local_langage.resetState();
    }
}
