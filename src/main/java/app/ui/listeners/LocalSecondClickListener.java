package app.ui.listeners;

import android.view.View;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.local_langage;

/**
 * Click listener that passes every click and its view to the activity's onBackClick.
 */
public class LocalSecondClickListener implements View.OnClickListener {
    public final local_langage activity;

    public LocalSecondClickListener(local_langage activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackClick(view);
    }
}
