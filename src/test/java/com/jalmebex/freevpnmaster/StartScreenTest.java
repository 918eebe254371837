/*
 * Builds the start screen directly. A tap on startapp opens the main screen and finishes the start
 * screen. The intent carries auto_connect=true only when "allow_auto_connect" is set in the MMKV
 * "vpn_settings" store, and a main screen built from that intent reaches CONNECTED with no user
 * step. Back shows an exit dialog that cannot be cancelled: No keeps the screen and Yes finishes
 * it.
 */
package com.jalmebex.freevpnmaster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.MainActivity;
import com.jalmebex.secure.start_screen;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;

import app.vpn.ConnectionState;
import app.vpn.ServerManager;

/**
 * Start opens the main screen (which connects by itself when auto-connect is on); Back
 * leaves only after Yes.
 */
public class StartScreenTest extends AppTest {

    @Test
    public void startWithAutoConnectOpensMainThatConnectsByItself() {
        MMKV.mmkvWithID("vpn_settings").encode("allow_auto_connect", true);
        start_screen start = Robolectric.buildActivity(start_screen.class).setup().get();
        start.findViewById(R.id.startapp).performClick();
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("auto_connect", false));
        assertTrue(start.isFinishing());

        // With a null prepare result, VpnService.prepare reports permission as already granted, so
        // no consent screen interrupts the automatic connect.
        ShadowVpnService.setPrepareResult(null);
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // The connection is made off the main thread against the backend, so the shared state is
        // polled.
        waitFor(() -> ServerManager.state == ConnectionState.CONNECTED);
    }

    @Test
    public void startWithoutAutoConnectOnlyOpensMain() {
        start_screen start = Robolectric.buildActivity(start_screen.class).setup().get();
        start.findViewById(R.id.startapp).performClick();
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Without the flag, the extra is left out altogether rather than set to false.
        assertFalse(main.hasExtra("auto_connect"));
    }

    @Test
    public void backLeavesOnlyAfterYes() {
        start_screen start = Robolectric.buildActivity(start_screen.class).setup().get();
        start.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(ask).getMessage().toString());
        // The dialog cannot be cancelled, so only its buttons can close it.
        assertFalse(shadowOf(ask).isCancelable());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal run before the dialog and the screen are checked.
        idle(100);
        assertFalse(ask.isShowing());
        assertFalse(start.isFinishing());

        start.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(start.isFinishing());
    }
}
