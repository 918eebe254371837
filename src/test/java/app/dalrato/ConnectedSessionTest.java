/*
 * End-to-end checks of a connected session against the test backend. They cover the connect from
 * the main screen, the service's notification and traffic totals, the detail screen's figures and
 * the delayed upload of connection records, including a failed first send. Traffic is simulated by
 * setting the shadow counters and moving the main looper clock, which AppService's ticker runs on.
 */
package app.dalrato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.MainActivity;
import com.jalmebex.freevpnmaster.AppTest;
import com.jalmebex.freevpnmaster.R;
import com.jalmebex.secure.activity.ConnectDetailActivity;
import com.jalmebex.secure.service.AppService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

import app.ads2.MainFragment;
import app.vpn.ConnectionState;
import app.vpn.ServerManager;
import app.vpn.util.VpnUtils;

/**
 * What runs while a tunnel is up: the status notification with the traffic totals and
 * the connection stats upload.
 */
public class ConnectedSessionTest extends AppTest {

    @Test
    public void theNotificationShowsCountryFlagAndSpeedAndTheTotalsGrow() {
        MainActivity main = startMain();
        // MainActivity starts AppService itself; the test builds the service from that very intent
        // and runs onStartCommand to start the ticker.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(AppService.class, start).create().startCommand(0, 1);
        // the device's traffic counters, as the host keeps them
        ShadowTrafficStats.setTotalRxBytes(1000000);
        ShadowTrafficStats.setTotalTxBytes(300000);
        // The counters are set before the connect, so the first tick after it takes 1000000 and
        // 300000 as its baselines.
        connect(main);
        Intent detail = shadowOf(main).getNextStartedActivity();

        ShadowTrafficStats.setTotalRxBytes(1000000 + 40960);
        ShadowTrafficStats.setTotalTxBytes(300000 + 10240);
        // One tick: 1040960 - 1000000 = 40960 received and 310240 - 300000 = 10240 sent, which the
        // short formatter shows as 41 kB and 10 kB.
        idle(1000);
        assertEquals(40960, MainFragment.downloadedBytes);
        assertEquals(10240, MainFragment.uploadedBytes);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(-1);
        String country = ((TextView) main.findViewById(R.id.country_name)).getText().toString();
        assertEquals(country, shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String speed = shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(speed, speed.contains("41 kB") && speed.contains("10 kB"));
        assertNotNull("flag", shown.getLargeIcon());

        Activity screen = Robolectric.buildActivity(ConnectDetailActivity.class, detail).setup().get();
        assertEquals(main.getString(R.string.label_down) + "41 kB",
                ((TextView) screen.findViewById(R.id.dataDL)).getText().toString());
        assertEquals(main.getString(R.string.label_up) + "10 kB",
                ((TextView) screen.findViewById(R.id.dataUL)).getText().toString());

        // a second that moves more bytes than an int holds (the shadow's counter is an int)
        NotificationHelper.getInstance().lastRxBytes -= 3L << 30;
        // Pulling the baseline back by 3 << 30 = 3221225472 makes this tick's difference exceed
        // Integer.MAX_VALUE, so the total matches only if the arithmetic stays in long.
        idle(1000);
        assertEquals(40960 + (3L << 30), MainFragment.downloadedBytes);

        // the tunnel drops: the notification goes
        backend.closeServer(ServerManager.instance.currentServer.node.ip);
        // Closing the server ends the tunnel; the next tick that sees it down dismisses the
        // notification.
        waitFor(() -> shadowOf(manager).getNotification(-1) == null);
    }

    @Test
    public void aConnectIsReportedTenSecondsLater() throws Exception {
        connect(startMain());
        // At 9 s nothing has been sent; one more second reaches the 10 s mark and the upload
        // follows asynchronously, hence waitFor.
        idle(9000);
        assertTrue(backend.received("v2/connection/").isEmpty());
        idle(1000);
        waitFor(() -> backend.received("v2/connection/").size() == 1);
        JSONObject batch = new JSONObject(backend.received("v2/connection/").get(0));
        JSONObject record = batch.getJSONArray("connections").getJSONObject(0);
        assertEquals(ServerManager.instance.currentServer.node.ip, record.getString("server_ip"));
        assertEquals("fast", record.getString("status"));
        assertTrue(record.getString("id").startsWith(PrefsHelper.getDeviceId(app) + "_"));
        // the country and ISP that the sync's address lookup found
        assertEquals("US", batch.getJSONObject("network").getString("countryCode"));
        assertEquals("Loopback Networks", batch.getJSONObject("network").getString("isp"));
    }

    @Test
    public void aFailedBatchIsKeptAndSentAgainWithTheNext() throws Exception {
        // With uploads failing, the first batch reaches the backend but is rejected, and the
        // records stay stored in stat.prefs.
        backend.setUploadsFail(true);
        connect(startMain());
        idle(10000);
        waitFor(() -> keptConnections() != null);
        String id = new JSONObject(backend.received("v2/connection/").get(0))
                .getJSONArray("connections").getJSONObject(0).getString("id");

        backend.setUploadsFail(false);
        // a drop within the first minute sends the next batch
        backend.closeServer(ServerManager.instance.currentServer.node.ip);
        // The retry carries the kept record, matched by the id of the failed batch, and the
        // successful send clears the stored copy.
        waitFor(() -> backend.received("v2/connection/").size() == 2);
        JSONArray again = new JSONObject(backend.received("v2/connection/").get(1)).getJSONArray("connections");
        assertEquals(id, again.getJSONObject(0).getString("id"));
        waitFor(() -> keptConnections() == null);
    }

    String keptConnections() {
        return VpnUtils.getString(app, "stat.prefs", "connections", null);
    }

    /**
     * Taps connect and allows the VPN on the system's permission screen.
     */
    static void connect(MainActivity main) {
        main.findViewById(R.id.vpn_connect).performClick();
        idle(200);
        Intent permission = shadowOf(main).getNextStartedActivity();
        // A null prepare result makes the VPN shadow report permission as granted, so the
        // RESULT_OK reply lets the connect continue.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(permission, Activity.RESULT_OK, null);
        waitFor(() -> ServerManager.state == ConnectionState.CONNECTED);
    }
}
