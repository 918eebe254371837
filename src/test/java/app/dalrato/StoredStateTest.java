/*
 * Each test writes state through PrefsHelper, StatStore or VpnUtils and reads it back through the
 * method that decides on it, covering both the stored format and the rule. Robolectric gives each
 * test a fresh application with empty preferences, which the interval test's first assertion
 * depends on.
 */
package app.dalrato;

import static org.junit.Assert.*;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.vpn.util.VpnUtils;

/**
 * The stored state the jobs decide on: VIP status, the refresh interval, net info and the
 * connection counters.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredStateTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void vipNeedsAFutureExpiry() throws Exception {
        long now = System.currentTimeMillis();
        // VIP needs vip true and an expire_time after now: one minute ahead counts, one ms behind
        // does not, and vip false or a null reply never counts.
        PrefsHelper.saveVipStatus(context, new JSONObject().put("code", 0).put("vip", true).put("expire_time", now + 60000));
        assertTrue(PrefsHelper.isVip(context));
        PrefsHelper.saveVipStatus(context, new JSONObject().put("code", 0).put("vip", true).put("expire_time", now - 1));
        assertFalse(PrefsHelper.isVip(context));
        PrefsHelper.saveVipStatus(context, new JSONObject().put("code", 0).put("vip", false).put("expire_time", now + 60000));
        assertFalse(PrefsHelper.isVip(context));
        PrefsHelper.saveVipStatus(context, null);
        assertFalse(PrefsHelper.isVip(context));
    }

    @Test
    public void theServerListIsDueAfterThirtyMinutes() {
        // With no stored refresh time the interval counts as elapsed; 29 minutes ago is still
        // inside 30, 31 minutes ago is past it.
        assertTrue(PrefsHelper.isIntervalElapsed(context, 30));
        VpnUtils.putLong(context, null, "vpn_refresh_succed_time", System.currentTimeMillis() - 29 * 60000L);
        assertFalse(PrefsHelper.isIntervalElapsed(context, 30));
        VpnUtils.putLong(context, null, "vpn_refresh_succed_time", System.currentTimeMillis() - 31 * 60000L);
        assertTrue(PrefsHelper.isIntervalElapsed(context, 30));
    }

    @Test
    public void netInfoKeepsThePreviousAndTheLatestEntry() throws Exception {
        StatStore.appendNetInfo(context, "US", "isp-a");
        StatStore.appendNetInfo(context, "GB", "isp-b");
        StatStore.appendNetInfo(context, "JP", "isp-c");
        JSONArray info = StatStore.getNetInfo(context);
        // Three appends leave two entries, the older one being isp-b, while the stored country
        // code follows the latest append.
        assertEquals(2, info.length());
        assertEquals("isp-b", info.getJSONObject(0).getString("isp"));
        assertEquals("JP", PrefsHelper.getCountryCode(context));

        // Trimming leaves one entry, and getNetworkInfo returns the latest, isp-c.
        StatStore.trimNetInfo(context);
        assertEquals(1, StatStore.getNetInfo(context).length());
        assertEquals("isp-c", PrefsHelper.getNetworkInfo(context).getString("isp"));
    }

    @Test
    public void connectionCountersCountSuccessesAndFailures() throws Exception {
        // Two successes and one failure give counters 2 and 1; conn_date ends as 3000, the time
        // passed to the last call, even though that call failed.
        StatStore.updateVpnConnInfo(context, 1000, true);
        StatStore.updateVpnConnInfo(context, 2000, true);
        StatStore.updateVpnConnInfo(context, 3000, false);
        JSONObject counts = new JSONObject(VpnUtils.getString(context, null, "vpn_conn_info", null));
        assertEquals(2, counts.getInt("conn_succ_time"));
        assertEquals(1, counts.getInt("conn_fail_time"));
        assertEquals(1, counts.getInt("conn_status"));
        assertEquals(3000, counts.getLong("conn_date"));
    }

    @Test
    public void aRegistrationNeedsAUserId() {
        // A reply without user_id, or text that is not JSON, parses to null; a stored
        // register_info yields the account and the s-req-user-id header.
        assertNull(PrefsHelper.parseActivationResult("{\"account\":\"acc-1\"}"));
        assertNull(PrefsHelper.parseActivationResult("<html>"));
        VpnUtils.putString(context, null, "register_info", "{\"user_id\":7,\"user_token\":9,\"account\":\"acc-7\"}");
        assertEquals("acc-7", PrefsHelper.getAccount(context));
        assertEquals("7", PrefsHelper.getRequestHeaders(context).get("s-req-user-id"));
    }
}
