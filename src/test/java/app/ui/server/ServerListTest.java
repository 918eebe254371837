package app.ui.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.MainActivity;
import com.jalmebex.freevpnmaster.AppTest;
import com.jalmebex.freevpnmaster.R;
import com.jalmebex.secure.activity.ServerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.List;

import app.ui.list.CountryAdapter;
import app.vpn.ConnectionState;
import app.vpn.ServerManager;
import app.vpn.core.server.model.ServerNode;
import app.vpn.util.VpnUtils;

/**
 * The server screen, opened from the main screen's server row.
 */
public class ServerListTest extends AppTest {
    public MainActivity main;
    public ServerActivity screen;

    public void openList() {
        main = startMain();
        main.findViewById(R.id.bottom_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(ServerActivity.class, intent).setup().get();
        idle(1000);
    }

    public static List<String> countries(CountryAdapter adapter) {
        List<String> countries = new ArrayList<>();
        for (ServerNode node : adapter.items) {
            countries.add(node.country);
        }
        return countries;
    }

    @Test
    public void pickingACountryMakesItCurrentAndReconnects() {
        openList();
        // two pages of countries; the list leaves out FR, DE and NL
        assertEquals(2, screen.viewPager.getChildCount());
        List<String> countries = countries(screen.freeServerList.adapter);
        assertTrue(countries.containsAll(List.of("US", "GB", "JP", "SG", "CA")));
        assertFalse(countries.contains("FR"));
        assertEquals(countries, countries(screen.premiumServerList.adapter));

        ShadowVpnService.setPrepareResult(null);
        ListView list = screen.freeServerList.serverList;
        int row = countries.indexOf("JP") + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        assertTrue(screen.isFinishing());

        waitFor(() -> ServerManager.state == ConnectionState.CONNECTED);
        idle(500);
        assertEquals("JP", ServerManager.instance.currentServer.node.country);
        assertEquals(1, ServerManager.instance.mode);
        assertEquals("Japan", ((TextView) main.findViewById(R.id.country_name)).getText().toString());
    }

    @Test
    public void theHeaderPicksTheBestServer() {
        openList();
        screen.freeServerList.headerLayout.performClick();
        idle(200);
        assertEquals(0, ServerManager.instance.mode);
        ServerNode best = VpnUtils.firstServerItem(ServerManager.instance.config, false).node;
        assertEquals(best, ServerManager.instance.currentServer.node);
    }

    @Test
    public void refreshSyncsAndRedrawsBothPages() {
        openList();
        screen.freeServerList.adapter.items.clear();
        screen.premiumServerList.adapter.items.clear();
        screen.findViewById(R.id.tb_right_icon).performClick();
        assertTrue(screen.refreshLayout.isRefreshing());
        waitFor(() -> !screen.refreshLayout.isRefreshing());
        assertEquals(6, screen.freeServerList.adapter.getCount());
        assertEquals(6, screen.premiumServerList.adapter.getCount());
    }

    @Test
    public void refreshWithoutNetworkSaysSo() {
        openList();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        screen.findViewById(R.id.tb_right_icon).performClick();
        assertEquals(app.getString(R.string.tip_no_network_desc), ShadowToast.getTextOfLatestToast());
        idle(200);
        assertFalse(screen.refreshLayout.isRefreshing());
    }
}
