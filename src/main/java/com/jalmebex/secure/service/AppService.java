/*
 * Runs a self-rescheduling ticker on the main looper for as long as the service lives. Each tick
 * reads ServerManager's state and compares it with the previous tick's, kept in tunnelUp. On a
 * fresh connect it resets baselines and totals, then takes the speed text and, if the setting
 * allows and userDeleted is false, posts the notification. A drop dismisses it, and onDestroy
 * stops the ticker.
 */
package com.jalmebex.secure.service;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.ads2.MainFragment;
import app.dalrato.NotificationHelper;
import app.dalrato.StatStore;
import app.vpn.ServerManager;

import java.util.Locale;

/**
 * Keeps the status notification: a 1 s main-looper ticker that, while the tunnel is up, shows the
 * country, flag and speed through NotificationHelper, which also adds each second's traffic to
 * the MainFragment totals.
 */
public class AppService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no service instance is
     * alive.
     */
    public static AppService instance;
    public Handler handler;
    // The tunnel state seen by the previous tick, to notice connects and disconnects.
    public boolean tunnelUp = false;

    // Exactly 1 s, because getSpeedText reports the bytes since its previous call.
    public Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps a repeated start command from adding a second ticker, which would
        // tick twice a second and skew the per-second speed.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
        return START_STICKY;
    }

    public void tick() {
        ServerManager manager = ServerManager.instance;
        boolean active = manager != null && manager.isActive();
        NotificationHelper helper = NotificationHelper.getInstance();
        if (active) {
            if (!tunnelUp) {
                // A new connection: count from now, not from boot, and start the totals at 0.
                helper.lastRxBytes = TrafficStats.getTotalRxBytes();
                helper.lastTxBytes = TrafficStats.getTotalTxBytes();
                MainFragment.downloadedBytes = 0;
                MainFragment.uploadedBytes = 0;
                // Cleared on each new connection, so the suppression that userDeleted causes lasts
                // for one session only.
                helper.userDeleted = false;
            }
            // Runs on every tick, shown or not, so the totals stay complete.
            String speed = helper.getSpeedText();
            if (StatStore.isNetSpeedNotificationEnabled(this) && !helper.userDeleted) {
                // A Locale with an empty language and the node's country code yields the country's
                // display name, e.g. "US" as United States in an English locale.
                String country = manager.currentServer.node.country;
                helper.showNotification(this, true, new Locale("", country).getDisplayCountry(), speed,
                        helper.getFlagBitmap(country));
                helper.connectedNotified = true;
            }
        } else if (tunnelUp) {
            // Runs only on the tick where the state goes from up to down; later down ticks do
            // nothing.
            helper.dismissIfShowing();
        }
        tunnelUp = active;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(ticker);
        NotificationHelper.getInstance().cancelNotification(this);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
