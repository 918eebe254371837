/*
 * Exercises the main screen's drawer and its Back handling, reading each started intent from the
 * activity's shadow. Location and the app list start for a result. Rate opens a store link or the
 * web page, depending on which installed app handles the scheme. Share and the privacy policy go
 * through a chooser. Back closes an open drawer first, otherwise it shows an exit dialog whose No
 * keeps the screen and whose Yes finishes it. A last test checks that the wait dialog shown at
 * creation is dismissed when the screen is destroyed early.
 */
package com.jalmebex.freevpnmaster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.MainActivity;
import com.jalmebex.freevpnmaster.All_ui.All_activitys.local_langage;
import com.jalmebex.secure.activity.ProxyAppListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ads2.MainFragment;

/**
 * The drawer's rows open their screens; Back closes an open drawer, else asks before
 * leaving.
 */
public class MainScreenTest extends AppTest {

    @Test
    public void drawerRowsOpenTheirScreens() {
        MainActivity main = startMain();
        ShadowActivity shadow = shadowOf(main);
        // startMain can leave startup intents queued; clearing them means each getNext call below
        // returns the intent of the row just clicked.
        shadow.clearNextStartedActivities();

        openDrawer(main);
        main.findViewById(R.id.rel__main_local).performClick();
        // The row closes the drawer as well as starting its screen.
        assertFalse(MainFragment.drawerLayout.isDrawerOpen(Gravity.START));
        ShadowActivity.IntentForResult location = shadow.getNextStartedActivityForResult();
        assertEquals(local_langage.class.getName(), location.intent.getComponent().getClassName());

        openDrawer(main);
        main.findViewById(R.id.rel__vpn_setting).performClick();
        ShadowActivity.IntentForResult apps = shadow.getNextStartedActivityForResult();
        assertEquals(ProxyAppListActivity.class.getName(), apps.intent.getComponent().getClassName());
        // ProxyAppListTest expects the same request code, 1001, for the list opened from this row.
        assertEquals(1001, apps.requestCode);

        // no store app: the web page, in a browser
        handles("com.example.browser", "https");
        openDrawer(main);
        main.findViewById(R.id.rel__rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.jalmebex.freevpnmaster",
                shadow.getNextStartedActivity().getDataString());
        // Once an installed app handles market: links, the rate row switches to the store link and
        // aims the intent at that package.
        handles("com.android.vending", "market");
        openDrawer(main);
        main.findViewById(R.id.rel__rate).performClick();
        Intent store = shadow.getNextStartedActivity();
        assertEquals("market://details?id=com.jalmebex.freevpnmaster", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        openDrawer(main);
        main.findViewById(R.id.rel__share).performClick();
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real intent under EXTRA_INTENT, so the shared text is read from
        // the inner one.
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.string_main_share_text), shared.getStringExtra(Intent.EXTRA_TEXT));

        openDrawer(main);
        main.findViewById(R.id.privacypolicy).performClick();
        Intent policy = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, policy.getAction());
        assertEquals(Intent.ACTION_VIEW, ((Intent) policy.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void backClosesTheDrawerElseAsksBeforeLeaving() {
        // the app's own switch keeps the update dialog out of the way
        app.getSharedPreferences("signallab", 0).edit().putBoolean("update_switch_show", true).commit();
        MainActivity main = startMain();
        openDrawer(main);
        main.onBackPressed();
        // Idling after each Back lets the drawer's closing and any delayed dialog run before the
        // assertions.
        idle(1500);
        assertFalse(MainFragment.drawerLayout.isDrawerOpen(Gravity.START));
        // With the drawer open, Back only closes the drawer: no exit dialog is shown and the
        // screen keeps running.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        idle(1000);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(ask).getMessage().toString());
        // The negative button dismisses the dialog and leaves the screen open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        idle(1000);
        // A third Back brings the dialog up again, and its positive button finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingWithinTwoSecondsTakesTheWaitDialogAlong() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The wait dialog is read straight after setup, with no idle, while it is still showing.
        Dialog wait = controller.get().adsDialog;
        assertTrue(wait.isShowing());
        controller.pause().stop().destroy();
        assertFalse(wait.isShowing());
        // Two seconds of looper time after destroy run any delayed work left for the dialog, so an
        // exception from that work fails this test.
        idle(2000);
    }

    private static void openDrawer(MainActivity main) {
        main.findViewById(R.id.menu_left).performClick();
        // Asserting here reports a drawer that failed to open at the menu click, not at the row
        // click that follows.
        assertTrue(MainFragment.drawerLayout.isDrawerOpen(Gravity.START));
    }

    /**
     * Installs an app whose activity views links of the scheme.
     */
    private void handles(String pkg, String scheme) {
        // Robolectric's package manager knows only the apps a test adds. The component and its
        // VIEW filter make intents with this scheme resolve to it.
        ComponentName viewer = new ComponentName(pkg, pkg + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }
}
