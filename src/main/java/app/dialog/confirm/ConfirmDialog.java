/*
 * onClick forwards straight to the listener, so setOnBtnClickListener has to be called before the
 * first click can arrive.
 */
package app.dialog.confirm;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalmebex.secure.view.CustomView.BaseView;

/**
 * Confirm panel (layout disconnect_dialog, inflated by BaseView) shown inside an AlertDialog;
 * OK and Cancel go to the listener.
 */
public class ConfirmDialog extends BaseView implements View.OnClickListener {
    // No initialisers: BaseView's constructor stores both buttons before these fields would be
    // initialised, and an initialiser would wipe them.
    public TextView cancelButton;
    public TextView okButton;
    public ConfirmDialogListener listener;

    public interface ConfirmDialogListener {
        void onCancel();

        void onConfirm();
    }

    public ConfirmDialog(Context context) {
        super(context, null);
    }

    public void setOnBtnClickListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Compared by identity, so any other view that shares this click listener is ignored.
        if (v == okButton) {
            listener.onConfirm();
        } else if (v == cancelButton) {
            listener.onCancel();
        }
    }
}
