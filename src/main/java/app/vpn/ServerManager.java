/*
 * Keeps the server list, the connect target and the connection state for the whole process, and
 * runs the connection on worker threads. startConnect checks its preconditions and starts a
 * vpn-connect thread running connectWorker. That thread tries nodes through SignalHelper, posts
 * CONNECTED to the main thread, then polls SignalService each second until the tunnel drops.
 * runTask tears the tunnel down on a vpn-stop thread. The volatile attempt counter is the shared
 * token: each thread keeps the id it started with and gives up once setState, runTask or the drop
 * handler has incremented attempt.
 */
package app.vpn;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.MainActivity;
import com.jalmebex.freevpnmaster.R;
import com.signallab.lib.SignalHelper;
import com.signallab.lib.SignalService;

import app.dalrato.StatStore;
import app.model.VpnConfig;
import app.net.data.ActivationResult;
import app.vpn.core.data.config.ServerConfig;
import app.vpn.core.server.model.ServerItem;
import app.vpn.core.server.model.ServerNode;
import app.vpn.listener.VpnEventListener;
import app.vpn.util.AsyncTask;
import app.vpn.util.VpnUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide owner of the server list, the chosen server and the VPN connection. Listeners
 * hear every change on the main thread.
 */
public class ServerManager {
    public static volatile ServerManager instance;
    // Only setState writes it.
    public static volatile ConnectionState state = ConnectionState.IDLE;
    public static final int defaultStatus = 0;

    public Context appContext;
    /**
     * Bound to the main looper, so anything posted to it, including callbacks from the worker
     * threads, runs on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Iteration walks a copy-on-write snapshot, so a listener that adds or removes listeners
     * inside a callback does not break the loop, and worker threads can iterate without a lock.
     */
    public List<VpnEventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Replaced whole by load or setServerConfig. Readers copy it into a local first, as hasServers
     * does, so the null check and the use see the same object.
     */
    public volatile ServerConfig config;
    // the server that is connected, or that the next connect goes to
    public volatile ServerItem currentServer;
    // a choice from the server list, applied by SelectTask
    public volatile ServerItem selectedServer;
    // 0: the best server is picked at connect time, 1: the user picked one
    public int mode;
    // ms the last connect attempt took, -1 while unknown
    public long connectTime = -1;
    public long connectedAt;
    // ms the current session has been up
    public long duration;
    // failed tries within the current attempt
    public int failNum;
    // failed attempts that started an automatic retry
    public int failCounter;
    /**
     * Set by FailRunnable on the first failure it handles; while it stays true, later failures
     * only raise failCounter.
     */
    public boolean retrying;
    public boolean skipConnecting;
    public boolean needsRefresh;
    public int refreshCount;
    // TrafficStats totals when the session came up, -1 without a session
    public long rxStart = -1;
    public long txStart = -1;
    // 0 without a tunnel session, 1 while one is set up or up
    public int statusCode;
    public UserInfo userInfo = new UserInfo();

    // bumped to abandon the attempt or session in flight
    public volatile int attempt;
    /**
     * True from the start of runTask until its main-thread post runs. While it is set,
     * startConnect returns early and isBusy reports true, so no attempt starts during a teardown.
     */
    public volatile boolean stopping;

    public ServerManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static synchronized ServerManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServerManager(context);
        }
        return instance;
    }

    /**
     * Restores the server list cached by the last sync.
     */
    public void load() {
        // Replaces config without notifying listeners and without touching currentServer.
        config = VpnUtils.loadServerConfig(appContext, "cache_server_0");
    }

    public boolean isActive() {
        // currentServer is read once into a local, so a concurrent connectTo cannot swap it
        // between the null check and the node check.
        ServerItem item = currentServer;
        return SignalService.isConnected() && item != null && item.node != null;
    }

    public boolean isBusy() {
        return state == ConnectionState.CONNECTING || stopping;
    }

    public boolean hasServers() {
        ServerConfig c = config;
        return c != null && c.server != null && !c.server.isEmpty();
    }

    public boolean isFastConnect() {
        return mode == 0;
    }

    public int indexOfListener(VpnEventListener listener) {
        return listeners.indexOf(listener);
    }

    /**
     * Writes the state first, then tells the listeners. Leaving CONNECTING for anything but
     * CONNECTED abandons the attempt in flight.
     */
    public void setState(final ConnectionState newState) {
        // Example: CONNECTING to FAIL bumps attempt from 5 to 6, so a connectWorker holding id 5
        // stops at its next check and disconnects any tunnel it just made. CONNECTING to CONNECTED
        // leaves 5, so the same worker goes on watching the session.
        if (state == ConnectionState.CONNECTING && newState != ConnectionState.CONNECTING
                && newState != ConnectionState.CONNECTED) {
            attempt++;
            statusCode = 0;
        }
        // state is written on the calling thread before listeners run, so code reading it right
        // after setState sees the new value even when the notification is only posted.
        state = newState;
        onMain(new Runnable() {
            @Override
            public void run() {
                for (VpnEventListener l : listeners) {
                    l.onStateChanged(newState);
                    if (newState == ConnectionState.IDLE) {
                        l.onIdle();
                    }
                }
            }
        });
    }

    /**
     * Called from the sync thread with a new server list; the current server stays as it is.
     */
    public void setServerConfig(ServerConfig serverConfig, boolean notify) {
        config = serverConfig;
        if (notify) {
            // Posted even when already on the main thread, unlike onMain, so onRefresh runs after
            // the caller has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (VpnEventListener l : listeners) {
                        l.onRefresh();
                    }
                }
            });
        }
    }

    /**
     * Makes item the connect target without connecting.
     */
    public void connectTo(final ServerItem item) {
        if (item == null) {
            return;
        }
        // Only the target changes; the state and any running tunnel are left alone.
        currentServer = item;
        onMain(new Runnable() {
            @Override
            public void run() {
                for (VpnEventListener l : listeners) {
                    l.onServerUpdated(item);
                }
            }
        });
    }

    /**
     * The one entry point of the connect button: asks to disconnect or to cancel, asks for the
     * VPN permission, or starts connecting to currentServer.
     */
    public void startConnect() {
        // The checks run in a fixed order. An active tunnel leads to the disconnect prompt and a
        // running attempt to the cancel prompt. A pending stop is ignored silently. Then the VPN
        // permission, the network and the target are checked. These listener calls run on the
        // calling thread.
        if (isActive()) {
            for (VpnEventListener l : listeners) {
                l.onShowDisconnectDialog();
            }
            return;
        }
        if (state == ConnectionState.CONNECTING) {
            for (VpnEventListener l : listeners) {
                l.onShowConnectDialog();
            }
            return;
        }
        if (stopping) {
            return;
        }
        // VpnService.prepare returns an Intent while the user has not yet granted VPN consent, and
        // null once it is granted.
        if (VpnService.prepare(appContext) != null) {
            for (VpnEventListener l : listeners) {
                l.onPrepareVpn();
            }
            return;
        }
        if (!VpnUtils.isNetworkAvailable(appContext)) {
            setState(ConnectionState.NET_ERROR);
            return;
        }
        // Read once, so a connectTo after this point does not change where this attempt goes.
        final ServerItem target = currentServer;
        if (config == null || target == null || target.node == null) {
            for (VpnEventListener l : listeners) {
                l.onServiceInvalid();
            }
            return;
        }
        // Pre-increment gives a fresh id: attempt 4 becomes 5 and the worker carries 5, so any
        // later increment makes the worker's id stale.
        final int id = ++attempt;
        final long start = System.currentTimeMillis();
        connectTime = -1;
        failNum = 0;
        statusCode = 1;
        // state cannot be CONNECTING here, since that case returned above, so this setState does
        // not bump attempt and the new id stays current.
        setState(ConnectionState.CONNECTING);
        for (VpnEventListener l : listeners) {
            l.onProgressMode(isFastConnect());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectWorker(id, target, start);
            }
        }, "vpn-connect").start();
    }

    /**
     * Tries the target and then the other servers of its country and city. Once up, watches the
     * tunnel until the session ends.
     */
    public void connectWorker(final int id, ServerItem target, final long start) {
        // The target's node comes first, then the similar servers in their given order. ServerNode
        // defines no equals, so contains drops only the very same node object.
        List<ServerNode> nodes = new ArrayList<>();
        nodes.add(target.node);
        // If findSimilarServers throws, the list keeps what was added so far and the loop still
        // runs.
        try {
            for (ServerNode node : VpnUtils.findSimilarServers(target.node, config)) {
                if (!nodes.contains(node)) {
                    nodes.add(node);
                }
            }
        } catch (Exception e) {
            // the target alone is tried
        }
        ServerNode connected = null;
        for (ServerNode node : nodes) {
            // Checked before every try, so a cancel stops the walk before the next node.
            if (id != attempt) {
                return;
            }
            try {
                SignalHelper.getInstance().connect(buildConfig(node));
                connected = node;
                break;
            } catch (Exception e) {
                // Example: with three nodes where the first two throw, failNum ends at 2 and the
                // third is used.
                failNum++;
            }
        }
        // A cancel that arrived while the last connect ran leaves an unwanted tunnel, so it is
        // closed here.
        if (id != attempt) {
            SignalHelper.getInstance().disconnect();
            return;
        }
        if (connected == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread because a cancel can land between the post
                    // and its run. setState(FAIL) leaves CONNECTING and so bumps attempt before
                    // FailRunnable counts the failure.
                    if (id == attempt) {
                        setState(ConnectionState.FAIL);
                        new FailRunnable().run();
                    }
                }
            });
            return;
        }
        final ServerItem item;
        // A fallback node is wrapped in a new ServerItem, so the item the user picked keeps its
        // own node.
        if (connected == target.node) {
            item = target;
        } else {
            item = new ServerItem();
            item.node = connected;
        }
        // Taken on the worker before posting, so connectTime excludes the wait in the main queue:
        // start 1000 and upAt 3500 give connectTime 2500.
        final long upAt = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (id != attempt) {
                    SignalHelper.getInstance().disconnect();
                    return;
                }
                connectTime = upAt - start;
                connectedAt = upAt;
                duration = 0;
                rxStart = TrafficStats.getTotalRxBytes();
                txStart = TrafficStats.getTotalTxBytes();
                currentServer = item;
                // the uptime display and the notification measure from this pref
                StatStore.saveConnectedTime(appContext, connectedAt);
                // Moving from CONNECTING to CONNECTED does not bump attempt, so the watch loop
                // below keeps its id.
                setState(ConnectionState.CONNECTED);
                for (VpnEventListener l : listeners) {
                    l.onConnected(item);
                }
            }
        });
        // Ends when another path bumps attempt or SignalService reports the tunnel down; duration
        // is refreshed about once a second.
        while (id == attempt && SignalService.isConnected()) {
            duration = System.currentTimeMillis() - upAt;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
        // the tunnel dropped without being asked to
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (id != attempt) {
                    return;
                }
                // The id is still current here, so nobody cancelled and the tunnel fell on its
                // own. The bump retires this session. Listeners get onDisconnecting then
                // onDisconnected. ERROR is then set from CONNECTED, which does not bump again.
                attempt++;
                statusCode = 0;
                for (VpnEventListener l : listeners) {
                    l.onDisconnecting();
                    l.onDisconnected();
                }
                rxStart = -1;
                txStart = -1;
                setState(ConnectionState.ERROR);
            }
        });
    }

    /**
     * Builds what SignalHelper.connect takes: host and key from the node, and one port list from
     * VpnUtils.getPorts for the node's vip flag, used for both UDP and TCP. It also adds the
     * excluded apps, the registered user id and token when present, and a PendingIntent that opens
     * MainActivity.
     */
    public VpnConfig buildConfig(ServerNode node) {
        VpnConfig vpnConfig = new VpnConfig();
        vpnConfig.host = node.ip;
        vpnConfig.key = node.key;
        // the list has one port list per group, used for both protocols
        vpnConfig.udpPorts = VpnUtils.getPorts(config, node.vip);
        vpnConfig.tcpPorts = vpnConfig.udpPorts;
        // The set is null when it was never saved, and then nothing is excluded.
        Set<String> excluded = VpnUtils.getPrefs(appContext, "disable_app_list").getStringSet("disable_app_list", null);
        if (excluded != null) {
            vpnConfig.blackList.addAll(excluded);
        }
        ActivationResult info = StatStore.getRegisterInfo(appContext);
        if (info != null) {
            vpnConfig.userId = info.userId;
            vpnConfig.userToken = info.userToken;
        }
        vpnConfig.sessionName = appContext.getString(R.string.app_name);
        vpnConfig.configIntent = PendingIntent.getActivity(appContext, 0,
                new Intent(appContext, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        return vpnConfig;
    }

    /**
     * Stops the tunnel, or abandons the attempt in flight, without changing the state; the
     * callback learns the outcome on the main thread.
     */
    public void runTask(final AsyncTask.ResultCallback callback) {
        // The bump makes a connecting worker give up at its next check and a watching worker skip
        // its drop handling, so a user stop is not reported as ERROR. The state is left for the
        // callback; VpnTask sets DISCONNECT on success.
        attempt++;
        stopping = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read before the disconnect, so onDisconnected is sent only when a tunnel was
                // actually up.
                final boolean wasUp = SignalService.isConnected();
                SignalHelper.getInstance().disconnect();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopping = false;
                        statusCode = 0;
                        if (wasUp) {
                            for (VpnEventListener l : listeners) {
                                l.onDisconnected();
                            }
                        }
                        rxStart = -1;
                        txStart = -1;
                        if (callback != null) {
                            // Success is judged by the tunnel after the disconnect: if it is still
                            // up, onFailure runs. onComplete follows either way.
                            if (SignalService.isConnected()) {
                                callback.onFailure();
                            } else {
                                callback.onSuccess(null);
                            }
                            callback.onComplete();
                        }
                    }
                });
            }
        }, "vpn-stop").start();
    }

    public ServerInfo getServerInfo() {
        return config == null ? null : new ServerInfo();
    }

    public void onMain(Runnable runnable) {
        // On the main thread the runnable runs at once, so listeners have heard the change before
        // the caller continues; elsewhere it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Tells the listeners that the current server changed.
     */
    public class ServerChangeRunnable implements Runnable {
        @Override
        public void run() {
            for (VpnEventListener l : listeners) {
                l.onServerUpdated(currentServer);
            }
        }
    }

    /**
     * Makes the server picked in the list current; an empty pick keeps the old one.
     */
    public class SelectTask implements Runnable {
        public SelectTask(Object unused) {
        }

        @Override
        public void run() {
            // selectedServer is read when the task runs; a pick without a node leaves
            // currentServer unchanged.
            ServerItem item = selectedServer;
            if (item == null || item.node == null) {
                return;
            }
            currentServer = item;
            for (VpnEventListener l : listeners) {
                l.onServerSelected(item);
                l.onServerUpdated(item);
            }
        }
    }

    /**
     * Counts a failed attempt and starts one automatic retry, not a chain of them.
     */
    public class FailRunnable implements Runnable {
        @Override
        public void run() {
            // Example: the first failure sets failCounter to 1, sets retrying and sends
            // onReconnect; a second failure only raises failCounter to 2.
            failCounter++;
            if (!retrying) {
                retrying = true;
                for (VpnEventListener l : listeners) {
                    l.onReconnect();
                }
            }
        }
    }

    public class ServerInfo {
        public PingHolder holder = new PingHolder();
    }

    public class PingHolder {
        /**
         * ms until the last successful ping round is 30 minutes old; negative once it is.
         */
        public long getRemaining() {
            // Example: a last success 10 minutes ago gives 1,200,000 ms. With no stored time the
            // default 0 gives a large negative value.
            return VpnUtils.getLongPref(appContext, null, "ping_succ_time", 0L) + 30 * 60 * 1000L - System.currentTimeMillis();
        }

        public List<ServerNode> getServers() {
            return config.server;
        }
    }

    public static class UserInfo {
        public Account account = new Account();
    }

    public static class Account {
        public boolean premium;
    }
}
