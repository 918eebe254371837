/*
 * Shared stateless click listener: any click, from whatever view, calls local_langage.clearState,
 * so the one instance can serve every view.
 */
package app.ui.listeners;

import android.view.View;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.local_langage;

public final class LocalThirdClickListener implements View.OnClickListener {
    public static final LocalThirdClickListener instance = new LocalThirdClickListener();

    @Override
    public final void onClick(View view) {
        local_langage.clearState();
    }
}
