/*
 * Wraps a plain Dialog around an inflated view: the constructor finds the title, message and
 * button views and hides all but the message, the setters fill them in, and build attaches the
 * view and returns the dialog for the caller to show. No content is attached until build, so build
 * must come before show.
 */
package app.dialog.message;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalmebex.freevpnmaster.R;

/**
 * Message dialog with an optional title and up to two buttons (layout dialog_message).
 */
public class MessageDialog {
    public TextView titleView;
    private final Dialog dialog;
    private final View contentView;
    private final TextView messageView;
    private final TextView negativeButton;
    private final TextView positiveButton;

    public MessageDialog(Context context) {
        // The dialog gets its content only in build, so the no-title feature below is requested
        // before any content is set, as a Dialog requires.
        dialog = new Dialog(context);
        // The layout carries its own title view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent; the dialog becomes its container when build sets it as
        // content.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        titleView = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        messageView = (TextView) contentView.findViewById(R.id.tv_dialog_message);
        negativeButton = (TextView) contentView.findViewById(R.id.btn_dialog_negative);
        positiveButton = (TextView) contentView.findViewById(R.id.btn_dialog_positive);
        // Callers show the title themselves; a button appears only once it is set.
        titleView.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    /**
     * which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. The dialog closes after the
     * listener when dismiss is set or there is no listener.
     */
    public void setButton(int which, int textRes, final boolean dismiss, final View.OnClickListener listener) {
        // Any value other than BUTTON_POSITIVE selects the negative button, e.g. BUTTON_NEUTRAL
        // ends up there.
        TextView button = which == DialogInterface.BUTTON_POSITIVE ? positiveButton : negativeButton;
        button.setText(textRes);
        button.setVisibility(View.VISIBLE);
        // Calling again for the same button replaces its text and click handler.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // With a listener and dismiss false the dialog stays open and the listener
                // decides; setButton(BUTTON_NEGATIVE, res, false, null) still closes on tap
                // because there is no listener.
                if (dismiss || listener == null) {
                    dialog.dismiss();
                }
            }
        });
    }

    public Dialog build() {
        // Every call returns the same Dialog instance, with the same view set again.
        dialog.setContentView(contentView);
        return dialog;
    }
}
