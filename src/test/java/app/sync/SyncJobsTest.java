package app.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.MainActivity;
import com.jalmebex.freevpnmaster.AppTest;
import com.jalmebex.freevpnmaster.R;
import com.jalmebex.secure.receiver.SignalReceiver;
import com.jalmebex.secure.utils.net.HttpClients;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dalrato.PrefsHelper;
import app.dalrato.StatStore;
import app.helper.AppHelper;
import app.vpn.ServerManager;
import app.vpn.core.data.config.ServerConfig;
import app.vpn.core.server.model.ServerNode;
import app.vpn.util.VpnUtils;

/**
 * The background jobs of the main screen against the backend: the server sync, the
 * update check, the VIP status, the feedback and invite uploads.
 */
public class SyncJobsTest extends AppTest {

    @Test
    public void resumeRegistersFetchesCachesPingsAndBroadcasts() throws Exception {
        startMain();
        ServerManager manager = ServerManager.instance;

        List<String> devices = backend.received("v2/device/");
        assertEquals(1, devices.size());
        JSONObject device = new JSONObject(devices.get(0));
        assertEquals(PrefsHelper.getDeviceId(app), device.getString("dev_id"));
        assertEquals(app.getPackageName(), device.getString("app_package"));
        assertEquals(1, device.getInt("app_ver_code"));
        assertTrue(device.getString("dev_os").startsWith("Android "));
        assertEquals("acc-1001", PrefsHelper.getAccount(app));

        // the served list: cached encrypted, pinged, handed to ServerManager
        String raw = AppHelper.readFile(PrefsHelper.getFilePath(app, "cache_server_0"), "utf-8").toString();
        assertFalse(raw.contains("k-us-1"));
        String served = HttpClients.getInstance().get(backend.url() + "v2/server/", null);
        List<String> servedIds = ids(AppHelper.parseServerConfig(served));
        assertEquals(servedIds, ids(VpnUtils.loadServerConfig(app, "cache_server_0")));
        assertEquals(servedIds, ids(manager.config));
        for (ServerNode node : manager.config.server) {
            assertTrue(node.id + " pinged", node.pingDelay > 0);
        }
        assertTrue(operationSent(105));
    }

    @Test
    public void aLaterResumeTakesTheListFromTheCache() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ServerManager.instance.config != null && !ActivationThread.isRunning);
        int port = ServerManager.instance.config.settings.ports.get(0);
        VpnUtils.saveEncryptedValue(PrefsHelper.getFilePath(app, "cache_server_0"),
                "{\"settings\":{\"ports\":[" + port + "]},\"server\":[{\"id\":\"jp-1\",\"name\":\"JP 1\","
                        + "\"ip\":\"127.0.0.5\",\"key\":\"k-jp-1\",\"country\":\"JP\",\"city\":\"Tokyo\",\"load\":5}]}");

        main.pause().resume();
        waitFor(() -> ServerManager.instance.config.server.size() == 1 && !ActivationThread.isRunning);
        assertEquals("jp-1", ServerManager.instance.config.server.get(0).id);
        assertTrue(ServerManager.instance.config.server.get(0).pingDelay > 0);
        // the stored registration is reused
        assertEquals(1, backend.received("v2/device/").size());
    }

    @Test
    public void aNewerVersionOffersTheUpdate() {
        register();
        MainActivity main = startMain();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.update_title), shadowOf(dialog).getTitle().toString());
        assertEquals("A new version is available with faster servers and fixes.",
                shadowOf(dialog).getMessage().toString());
        assertEquals(AppHelper.getTodayDate(), VpnUtils.getPrefs(app, null).getInt("check_update_date", 0));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.jalmebex.freevpnmaster",
                store.getDataString());
    }

    @Test
    public void vipStatusIsAskedOnResumeAndSaved() {
        register();
        VpnUtils.getPrefs(app, null).edit().putBoolean("accept_gdpr", true).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> operationSent(103));
        assertTrue(VpnUtils.getLongPref(app, null, "vip_status_query_success_time", 0L) > 0);
        assertFalse(PrefsHelper.isVip(app));

        backend.setVip(PrefsHelper.getAccount(app), true);
        // asked again once the last answer is over three minutes old
        VpnUtils.putLong(app, null, "vip_status_query_success_time", System.currentTimeMillis() - 4 * 60000L);
        main.pause().resume();
        waitFor(() -> PrefsHelper.isVip(app));
        assertTrue(PrefsHelper.isPurchased(app));
    }

    @Test
    public void storedFeedbackIsPostedAndDeleted() throws Exception {
        String path = PrefsHelper.getFilePath(app, "thunder_fb");
        VpnUtils.saveEncryptedValue(path, "{\"content\":\"slow in Tokyo\"}");
        register();
        startMain();
        waitFor(() -> !new File(path).exists());
        assertEquals("slow in Tokyo", new JSONObject(backend.received("v2/feedback/").get(0)).getString("content"));
    }

    @Test
    public void feedbackIsKeptWhenTheUploadFails() throws Exception {
        String path = PrefsHelper.getFilePath(app, "thunder_fb");
        VpnUtils.saveEncryptedValue(path, "{\"content\":\"slow in Tokyo\"}");
        register();
        backend.stop();
        FeedbackThread upload = new FeedbackThread(app);
        upload.start();
        upload.join();
        assertTrue(new File(path).exists());
        assertFalse(FeedbackThread.isRunning);
    }

    @Test
    public void storedReferrerBecomesAnInvite() throws Exception {
        String path = PrefsHelper.getFilePath(app, "referrer");
        VpnUtils.saveEncryptedValue(path, "inviter=1001&action=install&utm_source=share");
        register();
        startMain();
        waitFor(() -> !new File(path).exists());
        JSONObject invite = new JSONObject(backend.received("v2/invite/").get(0));
        assertEquals(1001, invite.getLong("inviter"));
        assertEquals("install", invite.getString("action"));
        assertEquals("share", invite.getString("source"));
    }

    @Test
    public void aReferrerWithoutAnInviterIsDropped() throws Exception {
        String path = PrefsHelper.getFilePath(app, "referrer");
        VpnUtils.saveEncryptedValue(path, "inviter=abc&action=install&utm_source=share");
        SignalReceiver.handleReferrer(app, VpnUtils.readDecryptedFile(path));
        assertFalse(new File(path).exists());
        assertFalse(InviteThread.isRunning);
        assertTrue(backend.received("v2/invite/").isEmpty());
    }

    /**
     * The device registered by the app's own sync, before the main screen opens.
     */
    void register() {
        PrefsHelper.refreshStatus(app, false);
        waitFor(() -> StatStore.getRegisterInfo(app) != null && !ActivationThread.isRunning);
    }

    static List<String> ids(ServerConfig config) {
        List<String> ids = new ArrayList<>();
        for (ServerNode node : config.server) {
            ids.add(node.id);
        }
        return ids;
    }

    boolean operationSent(int operation) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getIntExtra("operation", -1) == operation) {
                return true;
            }
        }
        return false;
    }
}
