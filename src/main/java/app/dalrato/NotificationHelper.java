/*
 * Manages one status notification with id -1 on the "Secure.VPN.Notification" channel, along with
 * a receiver for its actions. The constructor takes the application context, prepares a single
 * shared builder through initBuilder and registers ActionReceiver for "NotificationUtil"
 * broadcasts. showNotification fills that builder, posts it and, from Android O, moves an
 * AppService into or out of the foreground depending on showSpeed. getSpeedText turns TrafficStats
 * deltas since its previous call into a down/up label and adds them to MainFragment's totals.
 * dismissIfShowing and the receiver both remove the notification through cancelNotification.
 */
package app.dalrato;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.TrafficStats;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import c.y.AppUtils;

import app.ads2.MainFragment;

import com.jalmebex.freevpnmaster.Main_application;
import com.jalmebex.freevpnmaster.All_ui.All_activitys.MainActivity;
import com.jalmebex.freevpnmaster.R;
import com.jalmebex.secure.service.AppService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NotificationHelper {
    public static NotificationHelper instance;
    /**
     * Static and set by the constructor; buildSpeedText, getFlagBitmap and ActionReceiver all read
     * it.
     */
    public static Context appContext;
    public NotificationCompat.Builder builder;
    /**
     * Caches decoded flag bitmaps by the icon string exactly as passed to getFlagBitmap.
     */
    public Map<String, Bitmap> flagBitmaps;
    public NotificationManager notificationManager;
    public Bitmap iconBitmap;
    public ActionReceiver receiver;
    
    public boolean disconnectNotified = false;
    public boolean connectedNotified = false;
    /**
     * True when no startForeground call is outstanding, so showNotification calls stopForeground
     * only once after each start.
     */
    public boolean foregroundStopped = true;

    /**
     * These hold TrafficStats totals from the previous getSpeedText call. Starting at 0, the first
     * call reports all bytes counted since boot.
     */
    public long lastRxBytes = 0;
    public long lastTxBytes = 0;
    /**
     * Set when the user removes the notification through the "secure_delete" action.
     */
    public boolean userDeleted = false;

    public NotificationHelper() {
        this.flagBitmaps = new HashMap();
        appContext = Main_application.latestApp;
        this.notificationManager = (NotificationManager) appContext.getSystemService("notification");
        // Any failure while preparing the builder is swallowed and leaves builder unset.
        try {
            initBuilder(appContext, R.drawable.ic_logo_app);
        } catch (Exception ignored) {
        }
        if (this.receiver == null) {
            this.receiver = new ActionReceiver();
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        appContext.registerReceiver(this.receiver, new IntentFilter("NotificationUtil"), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Double-checked locking creates a single instance even when several threads call this at
     * once.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false and does nothing if neither flag is set. Otherwise it clears both flags,
     * removes the notification and returns true.
     */
    public boolean dismissIfShowing() {
        if (!this.connectedNotified && !this.disconnectNotified) {
            return false;
        }
        this.connectedNotified = false;
        this.disconnectNotified = false;
        cancelNotification(AppService.instance);
        return true;
    }

    public final void initBuilder(Context context, int iconRes) {
        if (this.notificationManager != null) {
            // Notification channels exist from Android O. IMPORTANCE_LOW posts without sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                    "Secure.VPN.Notification", 
                    context.getString(R.string.app_name), 
                    NotificationManager.IMPORTANCE_LOW);
                this.notificationManager.createNotificationChannel(channel);
            }
            this.builder = new NotificationCompat.Builder(context, "Secure.VPN.Notification");
            this.builder.mNotification.icon = iconRes;
            // ONLY_ALERT_ONCE keeps repeated updates under id -1 from alerting again.
            this.builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
            this.builder.mColor = ContextCompat.getColor(appContext, R.color.color_deep_blue);
            this.builder.mShowWhen = false;
            
            // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
            // one. The pending intent is created immutable.
            Intent intent = new Intent(context, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.builder.mContentIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // VISIBILITY_SECRET hides the notification on a secure lock screen.
                this.builder.mVisibility = Notification.VISIBILITY_SECRET;
            }
        }
    }

    /**
     * Reports the bytes since the previous call. For example, a stored rx of 1000 and a current
     * total of 5000 give 4000, which is added to MainFragment.downloadedBytes and formatted.
     * Negative deltas are shown as 0.
     */
    public final String getSpeedText() {
        String result;
        try {
            long rx = TrafficStats.getTotalRxBytes() - this.lastRxBytes;
            long tx = TrafficStats.getTotalTxBytes() - this.lastTxBytes;
            MainFragment.downloadedBytes += rx;
            MainFragment.uploadedBytes += tx;
            if (rx < 0) rx = 0;
            if (tx < 0) tx = 0;
            result = buildSpeedText(rx, tx);
        } catch (Exception e) {
            // On failure the label shows zero for both directions, and the baseline is kept, so
            // the next call measures from the older totals.
            return buildSpeedText(0, 0);
        }
        try {
            // The baseline is stored after the label is computed, so the next call measures only
            // traffic after this one.
            this.lastRxBytes = TrafficStats.getTotalRxBytes();
            this.lastTxBytes = TrafficStats.getTotalTxBytes();
            if (this.lastRxBytes != -1) {
                long tx = this.lastTxBytes;
                if (tx >= -1) {
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Returns an empty string without a context. Otherwise it joins label_down, the formatted rx,
     * two spaces, label_up and the formatted tx.
     */
    public final String buildSpeedText(long rx, long tx) {
        if (appContext == null) {
            return "";
        }
        return appContext.getString(R.string.label_down) + AppUtils.formatSize(appContext, rx, true) + "  " + appContext.getString(R.string.label_up) + AppUtils.formatSize(appContext, tx, true);
    }

    /**
     * stopForeground(true) drops the foreground state and its notification. cancel(-1) then
     * removes a notification posted without foreground. A null service skips the first step.
     */
    public void cancelNotification(Service service) {
        try {
            if (service != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                service.stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.notificationManager != null) {
            this.notificationManager.cancel(-1);
        }
    }

    /**
     * Every call changes the same shared builder, so any field not set here keeps its value from
     * earlier calls. showSpeed decides whether the notification is marked ongoing.
     */
    public final void showNotification(Context context, boolean showSpeed, String title, String text, Bitmap iconBitmap) {
        this.builder.setFlag(Notification.FLAG_ONGOING_EVENT, showSpeed);
        this.builder.setContentTitle(title);
        this.builder.setContentText(text);
        this.builder.setLargeIcon(iconBitmap);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Category "service" marks the notification as belonging to a running background
            // service.
            this.builder.mCategory = "service";
        }
        
        Notification notification = this.builder.build();
        StatStore.isNetSpeedNotificationEnabled(appContext);
        // startForeground below uses the same id -1, so the foreground notification and the posted
        // one are a single notification.
        this.notificationManager.notify(-1, notification);
        
        // From Android O the service is kept in the foreground while the notification is ongoing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (context instanceof AppService)) {
            AppService appService = (AppService) context;
            if (showSpeed) {
                this.foregroundStopped = false;
                appService.startForeground(-1, notification);
            } else if (!this.foregroundStopped) {
                appService.stopForeground(true);
                this.foregroundStopped = true;
            }
        }
    }

    /**
     * The drawable name is "flag_" plus the lowercased icon, so "US" resolves flag_us. Because the
     * cache key is the original string, "US" and "us" are decoded and stored separately.
     */
    public final Bitmap getFlagBitmap(String icon) {
        if (!this.flagBitmaps.containsKey(icon)) {
            String resName = "flag_" + icon.toLowerCase(Locale.US);
            int resId = appContext.getResources().getIdentifier(resName, "drawable", appContext.getPackageName());
            this.flagBitmaps.put(icon, BitmapFactory.decodeResource(appContext.getResources(), resId));
        }
        return this.flagBitmaps.get(icon);
    }

    /**
     * "secure_content" opens MainActivity. "secure_delete" marks the notification as removed by
     * the user and cancels it. Every action then closes system dialogs.
     */
    public class ActionReceiver extends BroadcastReceiver {
        public ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action comes from the "secure_key_action" extra. Any other value only triggers
            // the final broadcast.
            String action = intent.getStringExtra("secure_key_action");
            if (TextUtils.equals(action, "secure_content")) {
                Intent mainIntent = new Intent(NotificationHelper.appContext, MainActivity.class);
                // NEW_TASK is needed to start an activity from the application context outside an
                // activity.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                NotificationHelper.appContext.startActivity(mainIntent);
            } else if (TextUtils.equals(action, "secure_delete")) {
                NotificationHelper.this.userDeleted = true;
                NotificationHelper.this.cancelNotification(AppService.instance);
            }
            NotificationHelper.appContext.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        }
    }
}
