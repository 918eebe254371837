/*
 * Collects one stats record per finished VPN connection and hands batches of them to StatUploader.
 * A handler bound to the looper of the thread that first calls getInstance reacts to message 3 by
 * reading the active server, connect time, duration and SignalHelper byte counters, adding a
 * record and starting an upload. Records go to savedConnections while no upload runs and to
 * newConnections while StatUploader.uploading is set. uploadConnections merges both lists with the
 * encoded array kept under "connections" in "stat.prefs" and submits the batch with network info.
 * A failed upload writes the batch back through saveConnections.
 */
package app.dalrato;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalmebex.freevpnmaster.Main_application;
import com.signallab.lib.SignalHelper;

import app.connect.ServerListHolder;
import app.util.TaskExecutor;
import app.vpn.ServerManager;
import app.vpn.util.VpnUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionStats {
    /**
     * Created lazily by getInstance; StatUploader also reaches this class through it.
     */
    public static ConnectionStats instance;
    public Context appContext;
    public ServerManager manager;
    @SuppressLint({"HandlerLeak"})
    public Handler handler;
    /**
     * Holds records added while an upload is running; uploadConnections copies them into the
     * outgoing batch and then clears this list.
     */
    public volatile List<JSONObject> newConnections;
    /**
     * Holds records added while no upload runs; uploadConnections copies it without emptying it,
     * and only clearConnections clears it.
     */
    public volatile List<JSONObject> savedConnections;

    public ConnectionStats() {
        this.appContext = Main_application.latestApp;
        this.manager = ServerManager.instance;
        this.newConnections = new ArrayList();
        this.savedConnections = new ArrayList();
        // A Handler built without an explicit Looper uses the constructing thread's looper, so
        // getInstance must first run on a thread that has one.
        this.handler = new Handler() { 
            @Override
            public void handleMessage(Message msg) {
                // Records the current connection and uploads the collected stats
                if (msg.what == 3) {
                    try {
                        ServerListHolder.getInstance();
                        // A record needs node.ip, so nothing is recorded without an active
                        // manager, a current server with a node, and an unsuspended server list.
                        if (!ServerListHolder.suspended && manager.isActive() && manager.currentServer != null && manager.currentServer.node != null) {
                            long startTime = manager.connectTime;
                            // The end time is connect time plus duration, both in milliseconds;
                            // addConnection divides by 1000, so a connect time of 5000 and a
                            // duration of 12000 give start 5 and end 17.
                            long endTime = manager.connectTime + manager.duration;
                            long rx = 0;
                            long tx = 0;
                            long[] stat = SignalHelper.getInstance().getStat();
                            // Only rx and tx are read; a shorter array sends zeros.
                            if (stat.length >= 2) {
                                rx = stat[0];
                                tx = stat[1];
                            }
                            // The status depends only on isFastConnect, and msg.arg1 becomes the
                            // record's "times" field.
                            String status = manager.isFastConnect() ? "fast" : "success";
                            ConnectionStats.this.addConnection(manager.currentServer.node.ip, startTime, endTime, rx, tx, status, msg.arg1);
                            ConnectionStats.this.uploadConnections();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    public static ConnectionStats getInstance() {
        if (instance == null) {
            instance = new ConnectionStats();
        }
        return instance;
    }

    /**
     * Builds one batch in a fixed order: savedConnections, then newConnections, then entries
     * decoded from preferences. Nothing happens while StatUploader.uploading is true.
     */
    public void uploadConnections() {
        JSONArray savedArray;
        try {
            d.h.a.a.a.a();
        } catch (Exception ignored) {
        }
        if (!StatUploader.uploading) {
            JSONArray connArray = new JSONArray();
            for (JSONObject conn : this.savedConnections) {
                connArray.put(conn);
            }
            for (JSONObject conn : this.newConnections) {
                connArray.put(conn);
            }
            // Cleared right after copying, so records added during an upload are sent once in the
            // next batch.
            this.newConnections.clear();
            savedArray = null;
            try {
                // The stored value is VpnUtils-encoded JSON; when it is missing or not valid JSON,
                // savedArray stays null and the batch goes on without it.
                String connStr = VpnUtils.getString(this.appContext, "stat.prefs", "connections", null);
                if (!TextUtils.isEmpty(connStr)) {
                    try {
                        savedArray = new JSONArray(VpnUtils.decode(connStr));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (savedArray != null) {
                for (int i = 0; i < savedArray.length(); i++) {
                    try {
                        connArray.put(savedArray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // An empty batch submits no uploader.
            if (connArray.length() > 0) {
                try {
                    JSONObject statJson = new JSONObject();
                    JSONObject networkJson = PrefsHelper.getNetworkInfo(this.appContext);
                    // When PrefsHelper has no network info, a fallback object holding only the
                    // country code is sent.
                    if (networkJson == null || networkJson.length() <= 0) {
                        networkJson = new JSONObject();
                        networkJson.put("countryCode", PrefsHelper.getCountryCode(this.appContext));
                    }
                    statJson.put("network", networkJson);
                    statJson.put("connections", connArray);
                    // The upload runs on the TaskExecutor's executor, so this method returns
                    // before the request finishes.
                    TaskExecutor.getInstance(this.appContext).executor.submit(new StatUploader(this.appContext, statJson));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the stored "connections" value with the encoded array; a null or empty array leaves
     * the previous value untouched. apply writes asynchronously.
     */
    public void saveConnections(Context context, JSONArray connArray) {
        if (connArray != null && connArray.length() > 0) {
            SharedPreferences.Editor editor = context.getSharedPreferences("stat.prefs", Context.MODE_PRIVATE).edit();
            editor.putString("connections", VpnUtils.encode(connArray.toString()));
            editor.apply();
        }
    }

    /**
     * The id is the device id, "_" and the current millisecond time. Upload takes tx and download
     * takes rx. If a put fails, a partly filled object is returned.
     */
    public final JSONObject buildConnectionJson(String ip, long startTime, long endTime, long rx, long tx, String status, int failNum) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", PrefsHelper.getDeviceId(this.appContext) + "_" + System.currentTimeMillis());
            json.put("server_ip", ip);
            json.put("start", startTime);
            json.put("end", endTime);
            json.put("upload", tx);
            json.put("download", rx);
            json.put("status", status);
            json.put("times", failNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Milliseconds become whole seconds by integer division, so 1999 ms is stored as 1. The method
     * is synchronized, so concurrent adds are serialized.
     */
    public synchronized void addConnection(String ip, long startTime, long endTime, long rx, long tx, String status, int failNum) {
        JSONObject conn = buildConnectionJson(ip, startTime / 1000, endTime / 1000, rx, tx, status, failNum);
        // The list is chosen by the uploader's flag, so a record added mid-upload waits in
        // newConnections for the next batch.
        if (StatUploader.uploading) {
            this.newConnections.add(conn);
        } else {
            this.savedConnections.add(conn);
        }
    }

    public void clearConnections() {
        if (this.newConnections != null) {
            this.newConnections.clear();
        }
        if (this.savedConnections != null) {
            this.savedConnections.clear();
        }
    }
}
