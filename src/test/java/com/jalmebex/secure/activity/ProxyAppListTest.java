/*
 * Tests the per-app list opened from the drawer. Before each test four packages are installed,
 * three of them requesting INTERNET; the list shows only those three, sorted by label, and the
 * header counts how many use the VPN. Switching an app off adds its package to the
 * "disable_app_list" string set. Back saves when not connected and warns when no app would be
 * left. While connected, Back asks first: the positive button returns RESULT_OK, after which the
 * main screen reconnects with that package in the tunnel's blackList; the negative button returns
 * RESULT_CANCELED and only saves. The holder is reset after each test.
 */
package com.jalmebex.secure.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.MainActivity;
import com.jalmebex.freevpnmaster.AppTest;
import com.jalmebex.freevpnmaster.R;
import com.jalmebex.secure.view.VpnStatusView;
import com.signallab.lib.SignalHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.connect.ServerListHolder;
import app.vpn.ConnectionState;
import app.vpn.ServerManager;

/**
 * The app list from the drawer, its switches and select-all, Back that saves, and the
 * apply dialog while connected (Restart reconnects with the app excluded, Later only saves).
 */
public class ProxyAppListTest extends AppTest {

    @Before
    public void installApps() {
        // Calculator is installed without INTERNET, so every list and count below involves only
        // the other three.
        install("com.example.zebra", "Zebra Chat", true);
        install("com.example.mail", "Mail", true);
        install("com.example.alpha", "alpha maps", true);
        install("com.example.calc", "Calculator", false);
    }

    @After
    public void dropCachedList() {
        // reset runs after every test, so what the holder gathered does not carry into the next
        // test.
        ServerListHolder.getInstance().reset();
    }

    @Test
    public void restartAfterAChangeReconnectsWithoutTheApp() {
        MainActivity main = connectedMain();
        SignalHelper tunnel = SignalHelper.getInstance();
        // The tunnel is connected with nothing excluded, so any blackList entry later can only
        // come from this list.
        assertTrue(tunnel.config.blackList.isEmpty());
        main.findViewById(R.id.menu_left).performClick();
        main.findViewById(R.id.rel__vpn_setting).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, open.requestCode);
        ProxyAppListActivity list = openList(open.intent);
        // Labels sort without regard to case: lowercase "alpha maps" comes before "Mail".
        // Calculator is absent.
        assertEquals(List.of("alpha maps", "Mail", "Zebra Chat"), names(list));
        assertEquals("3 apps use the VPN", list.headerTitle.getText().toString());

        // Turning Mail off drops the count from 3 to 2.
        row(list, "Mail").findViewById(R.id.app_switch).performClick();
        assertEquals("2 apps use the VPN", list.headerTitle.getText().toString());
        list.onBackPressed();
        // Because the tunnel is connected, Back opens the apply dialog instead of leaving.
        Dialog apply = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.tip_apply), text(apply, R.id.tv_dialog_message));
        apply.findViewById(R.id.btn_dialog_positive).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The stored set holds the excluded packages, not the ones that use the VPN.
        assertEquals(Set.of("com.example.mail"), saved());

        // Feeding the list's RESULT_OK back to the main screen starts the reconnect. The wait ends
        // only once the state is CONNECTED and Mail is in blackList.
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, null);
        waitFor(() -> ServerManager.state == ConnectionState.CONNECTED && tunnel.config.blackList.contains("com.example.mail"));
    }

    @Test
    public void laterSavesAChangeWithoutReconnecting() {
        connectedMain();
        SignalHelper tunnel = SignalHelper.getInstance();
        // off and on again is no change: Back leaves without asking
        ProxyAppListActivity unchanged = openList(new Intent(app, ProxyAppListActivity.class));
        row(unchanged, "Zebra Chat").findViewById(R.id.app_switch).performClick();
        // The idle between the two clicks lets anything posted by the first click run before the
        // second.
        idle(100);
        row(unchanged, "Zebra Chat").findViewById(R.id.app_switch).performClick();
        // Back to 3 and equal to the loaded selection, so Back finishes without opening the
        // dialog.
        assertEquals("3 apps use the VPN", unchanged.headerTitle.getText().toString());
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());

        ProxyAppListActivity list = openList(new Intent(app, ProxyAppListActivity.class));
        row(list, "Zebra Chat").findViewById(R.id.app_switch).performClick();
        list.onBackPressed();
        Dialog apply = ShadowDialog.getLatestDialog();
        // The negative button is Later: the screen finishes with RESULT_CANCELED and the change is
        // saved.
        apply.findViewById(R.id.btn_dialog_negative).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        assertEquals(Set.of("com.example.zebra"), saved());
        // A second of looper time gives any reconnect a chance to start. The state staying
        // CONNECTED with an empty blackList shows that none did.
        idle(1000);
        assertEquals(ConnectionState.CONNECTED, ServerManager.state);
        assertTrue(tunnel.config.blackList.isEmpty());
    }

    @Test
    public void noAppUsingTheVpnIsRefusedAndBackSavesTheChoice() {
        ProxyAppListActivity list = openList(new Intent(app, ProxyAppListActivity.class));
        // Select-all toggles; starting from all on, one click switches every app off.
        list.findViewById(R.id.select_all_layout).performClick();
        assertEquals("0 apps use the VPN", list.headerTitle.getText().toString());
        list.onBackPressed();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.tip_none_select), text(warning, R.id.tv_dialog_message));
        // The warning's negative button closes it and keeps the list open, so the choice can be
        // corrected.
        warning.findViewById(R.id.btn_dialog_negative).performClick();
        assertFalse(warning.isShowing());
        assertFalse(list.isFinishing());

        // A second click switches every app back on.
        list.findViewById(R.id.select_all_layout).performClick();
        assertEquals("3 apps use the VPN", list.headerTitle.getText().toString());
        row(list, "alpha maps").findViewById(R.id.app_switch).performClick();
        list.onBackPressed();
        // not connected: saved without asking
        assertTrue(list.isFinishing());
        // The tunnel is not connected, so the single exclusion is written straight away.
        assertEquals(Set.of("com.example.alpha"), saved());
    }

    @Test
    public void savedPackagesOfRemovedAppsDoNotCount() {
        // Every installed INTERNET app is saved as excluded, along with one package that is not
        // installed. The header still reads 0 and Back still warns, so the stray entry counts as
        // no app.
        app.getSharedPreferences("disable_app_list", 0).edit().putStringSet("disable_app_list",
                Set.of("com.example.removed", "com.example.zebra", "com.example.mail", "com.example.alpha")).commit();
        ProxyAppListActivity list = openList(new Intent(app, ProxyAppListActivity.class));
        assertEquals("0 apps use the VPN", list.headerTitle.getText().toString());
        list.onBackPressed();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.tip_none_select), text(warning, R.id.tv_dialog_message));
        assertFalse(list.isFinishing());

        warning.findViewById(R.id.btn_dialog_negative).performClick();
        // Select-all turns on only the three installed apps, giving a count of 3.
        list.findViewById(R.id.select_all_layout).performClick();
        assertEquals("3 apps use the VPN", list.headerTitle.getText().toString());
    }

    private void install(String pkg, String label, boolean internet) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // When nonLocalizedLabel is set, loadLabel returns it, so this becomes the name shown in
        // the row.
        info.applicationInfo.nonLocalizedLabel = label;
        if (internet) {
            info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private MainActivity connectedMain() {
        MainActivity main = startMain();
        VpnStatusView status = main.findViewById(R.id.vpn_status_view);
        // The click starts the VPN consent intent. The test clears the prepare result and answers
        // that intent with RESULT_OK, so the connection proceeds.
        status.connectButton.performClick();
        idle(200);
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitFor(() -> ServerManager.state == ConnectionState.CONNECTED);
        // An extra 1.5 s lets post-connect UI work run; the queue is then cleared so that later
        // lookups see only the intents started by the drawer.
        idle(1500);
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static ProxyAppListActivity openList(Intent intent) {
        ProxyAppListActivity list = Robolectric.buildActivity(ProxyAppListActivity.class, intent).setup().get();
        // Rows appear asynchronously. Waiting for exactly three child views also makes sure row()
        // can later find every app.
        waitFor(() -> list.listView.getChildCount() == 3);
        return list;
    }

    private static List<String> names(ProxyAppListActivity list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.listView.getChildCount(); i++) {
            names.add(text(list.listView.getChildAt(i), R.id.app_name));
        }
        return names;
    }

    /**
     * Searches the row views by name and throws AssertionError when no row matches, so a missing
     * app fails at the lookup.
     */
    private static View row(ProxyAppListActivity list, String name) {
        ListView rows = list.listView;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.app_name).equals(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private Set<String> saved() {
        // Returns an empty set when nothing has been saved, so comparisons never meet null.
        return app.getSharedPreferences("disable_app_list", 0).getStringSet("disable_app_list", Collections.emptySet());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
