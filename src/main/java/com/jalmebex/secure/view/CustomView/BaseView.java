/*
 * Base frame for dialog views whose constructor treats the instance as a ConfirmDialog, inflates
 * the disconnect layout into it, stores both buttons in the dialog's fields and makes the dialog
 * the click listener for each.
 */
package com.jalmebex.secure.view.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalmebex.freevpnmaster.R;

import app.dialog.confirm.ConfirmDialog;

public abstract class BaseView extends FrameLayout {
    public Context context;

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.getClass().getSimpleName();
        this.context = context;

        // Set up the confirm dialog's layout and buttons
        ConfirmDialog dialog = (ConfirmDialog) this;
        // Inflating with attachToRoot true adds the layout's children directly to this view, so
        // the findViewById calls below can find the two buttons.
        LayoutInflater.from(dialog.context).inflate(R.layout.disconnect_dialog, dialog, true);
        dialog.cancelButton = (TextView) dialog.findViewById(R.id.ad_cancel);
        TextView okButton = dialog.okButton = (TextView) dialog.findViewById(R.id.ad_ok);
        View[] buttons = new View[]{okButton, dialog.cancelButton};
        for (int i = 0; i < buttons.length; i++) {
            // Both buttons share the dialog as their listener, so a click on either reaches the
            // same onClick with the clicked view as its argument.
            buttons[i].setOnClickListener(dialog);
        }
    }
}
