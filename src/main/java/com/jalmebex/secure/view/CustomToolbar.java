/*
 * Inflates a left icon and a title into itself and sends taps on the icon to the owning activity's
 * back handling. The owner sets the title and icon and must pass its callback to
 * setOnTabClicklistener before the first tap, because onClick reads the activity from it.
 */
package com.jalmebex.secure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmebex.freevpnmaster.R;

import app.ui.toolbar.ToolbarActivityHolder;

/**
 * Title bar of the app's own screens: a left icon that acts as back and a title.
 */
public class CustomToolbar extends RelativeLayout implements View.OnClickListener {
    public ImageView leftIcon;
    public TextView titleView;
    public ToolbarCallback callback;

    /**
     * Marker for the owner of the toolbar; the toolbar casts it to ToolbarActivityHolder.
     */
    public interface ToolbarCallback {
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true places the layout's views inside this RelativeLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_custom_toolbar, this, true);
        leftIcon = (ImageView) findViewById(R.id.tb_left_icon);
        titleView = (TextView) findViewById(R.id.tb_title);
        leftIcon.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Takes a drawable resource id and replaces the icon the layout set.
     */
    public void setIconLeft(int drawableRes) {
        leftIcon.setImageResource(drawableRes);
    }

    public void setOnTabClicklistener(ToolbarCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Only the left icon listens: it goes through the activity's own back handling (apply
        // dialog, interstitial).
        ((ToolbarActivityHolder) callback).activity.onBackPressed();
    }
}
