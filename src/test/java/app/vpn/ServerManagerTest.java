package app.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.MainActivity;
import com.jalmebex.freevpnmaster.AppTest;
import com.jalmebex.freevpnmaster.R;
import com.jalmebex.secure.view.VpnStatusView;
import com.signallab.lib.SignalHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.util.Set;

/**
 * How a connect request is dispatched when something is missing, and what the tunnel is given.
 */
public class ServerManagerTest extends AppTest {

    @Before
    public void vpnAllowed() {
        ShadowVpnService.setPrepareResult(null);
    }

    public static void tapConnect(MainActivity main) {
        ((VpnStatusView) main.findViewById(R.id.vpn_status_view)).connectButton.performClick();
        idle(300);
    }

    @Test
    public void withoutNetworkTheStateIsNetError() {
        MainActivity main = startMain();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        tapConnect(main);
        assertEquals(ConnectionState.NET_ERROR, ServerManager.state);
    }

    @Test
    public void withoutAServerListTheServiceIsInvalid() {
        backend.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        assertNull(ServerManager.instance.config);
        tapConnect(main);
        assertEquals(ConnectionState.IDLE, ServerManager.state);
        assertEquals(app.getString(R.string.label_services_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoConnectStartsOnceTheServerListIsLoaded() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("auto_connect", true);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor(() -> ServerManager.state == ConnectionState.CONNECTED);
        assertEquals(0, ServerManager.instance.mode);
    }

    @Test
    public void excludedAppsAreLeftOutOfTheTunnel() {
        app.getSharedPreferences("disable_app_list", 0).edit()
                .putStringSet("disable_app_list", Set.of("com.example.mail")).commit();
        MainActivity main = startMain();
        tapConnect(main);
        waitFor(() -> ServerManager.state == ConnectionState.CONNECTED);
        assertTrue(SignalHelper.getInstance().config.blackList.contains("com.example.mail"));
    }
}
