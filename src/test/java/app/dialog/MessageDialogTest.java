/*
 * Builds a MessageDialog on a plain Robolectric activity and checks which parts show and when a
 * button click dismisses it. Buttons are set again after build on the same dialog, so the test
 * also shows setButton taking effect on an already built dialog.
 */
package app.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.jalmebex.freevpnmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dialog.message.MessageDialog;

/**
 * A message dialog's button closes it when asked to or when it has nothing else to do.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    @Test
    public void buttonClosesTheDialogWhenToldToOrWithoutListener() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDialog message = new MessageDialog(screen);
        message.setMessage(R.string.tip_p2p_waring);
        int[] clicks = {0};
        message.setButton(DialogInterface.BUTTON_POSITIVE, R.string.tip_about_dmca, false, v -> clicks[0]++);
        Dialog dialog = message.build();
        // With no title or negative button set, build hides both views.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_dialog_title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_negative).getVisibility());
        dialog.show();
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals(1, clicks[0]);
        assertTrue(dialog.isShowing());

        // A null listener with close false still dismisses the dialog, since the click has nothing
        // else to do.
        message.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.label_ok, false, null);
        dialog.findViewById(R.id.btn_dialog_negative).performClick();
        assertFalse(dialog.isShowing());

        dialog.show();
        // With close true the listener still runs, taking the count to 2, and the dialog is
        // dismissed.
        message.setButton(DialogInterface.BUTTON_POSITIVE, R.string.op_restart, true, v -> clicks[0]++);
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals(2, clicks[0]);
        assertFalse(dialog.isShowing());
    }
}
