/*
 * Application object that sets up process-wide services at startup: MMKV, OneSignal, night mode,
 * purchase prefs, the ServerManager load, the image loader and a notification channel. It keeps
 * static references to itself and registers for activity lifecycle callbacks. On each activity
 * start it counts the activity and runs ad checks, gated on purchase state, GDPR consent and an
 * active ServerManager. A process-wide crash handler silently drops one Play services error and
 * forwards every other one to BaseApp's handler. A message with what 16, sent 1000 ms after
 * onCreate, hands priorityRunnable to TaskExecutor, which lowers that worker's thread priority.
 */
package com.jalmebex.freevpnmaster;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.bumptech.glide.request.target.ViewTarget;
import com.jalmebex.freevpnmaster.All_ui.All_activitys.MainActivity;
import com.jalmebex.secure.app.BaseApp;
import com.tencent.mmkv.MMKV;

import app.remote.config.store.ConfigManager;
import app.util.VpnStatus;
import app.connect.ServerListHolder;
import app.connect.task.PingTestThread;
import app.connect.task.ServerCheckThread;
import app.util.TaskExecutor;
import app.vpn.ServerManager;
import app.dalrato.ConnectionStats;
import app.dalrato.PrefsHelper;
import app.dalrato.StatStore;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.onesignal.OneSignal;

import java.util.Locale;

import org.json.JSONObject;

public class Main_application extends Application implements Application.ActivityLifecycleCallbacks {
    static {
        // Touches the connection state enum so it is initialised with the application class
        VpnStatus.ConnectionState initialState = VpnStatus.ConnectionState.DISCONNECTED;
    }

    /**
     * For example, a throwable whose top frame contains com.google.android.gms and whose message
     * contains "Results have already been set" is dropped. Anything else goes to
     * BaseApp.defaultExceptionHandler when that handler is set, and otherwise nothing more
     * happens.
     */
    public static Thread.UncaughtExceptionHandler defaultCrashHandler = new Thread.UncaughtExceptionHandler() {
        public void uncaughtException(Thread thread, Throwable th) {
            // Null when the throwable or its stack trace is missing or empty; TextUtils.isEmpty
            // then treats it as no match.
            String topFrame = (th == null || th.getStackTrace() == null || th.getStackTrace().length <= 0) ? null : th.getStackTrace()[0].toString();
            if (!TextUtils.isEmpty(topFrame) && topFrame.contains("com.google.android.gms") && th.getMessage() != null && th.getMessage().contains("Results have already been set")) {
                return;
            }
            if (BaseApp.defaultExceptionHandler != null) {
                BaseApp.defaultExceptionHandler.uncaughtException(thread, th);
            }
        }
    };
    public static Main_application latestApp = null;
    public static Main_application instance = null;
    public static boolean splashActive;
    public static SharedPreferences purchasePrefs;
    /**
     * Captured once at class initialisation, so a later locale change is not reflected.
     */
    public static String countryCode = Locale.getDefault().getCountry();
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped, so it holds the
     * number of currently started activities.
     */
    public int startedActivityCount;
    /**
     * Zero means unset; showAdIfNeeded records the first start time only for non-purchasers.
     */
    public long firstStartTimeMillis;
    public Runnable priorityRunnable;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * application object.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 16) {
                // Drops all other pending messages and callbacks; 16 is the only what value this
                // handler acts on.
                messageHandler.removeCallbacksAndMessages(null);
                // priorityRunnable is assigned at the end of onCreate, before this message's 1000
                // ms delay runs out.
                TaskExecutor.getInstance(Main_application.this).execute(priorityRunnable);
            }
        }
    };

    public Main_application() {
        // This handler is created in the constructor and not stored. It acts only on messages
        // whose obj is an Activity that is not finishing: what 0 runs the ping check, 1 the server
        // check, and 2 initialises ConfigManager. Any throwable is printed and
        // ignored.
        new Handler() {
            public void handleMessage(Message msg) {
                Object obj = msg.obj;
                if (obj != null && obj instanceof Activity) {
                    Activity foregroundActivity = (Activity) obj;
                    if (!foregroundActivity.isFinishing()) {
                        try {
                            switch (msg.what) {
                                case 0: {
                                    pingServersIfDue();
                                    break;
                                }
                                case 1: {
                                    startServerCheckIfEligible(foregroundActivity.getApplicationContext());
                                    break;
                                }
                                case 2: {
                                    ConfigManager.getInstance();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Starts a ServerCheckThread only when ServerManager exists, is active, and PrefsHelper allows
     * ads for this context.
     */
    public void startServerCheckIfEligible(Context context) {
        boolean shouldCheck = true;
        ServerManager rManager = ServerManager.instance;
        if (rManager != null && rManager.isActive()) {
            shouldCheck = true;
        } else {
            shouldCheck = false;
        }

        if (shouldCheck) {
            // PrefsHelper is consulted only once the manager is known to be active.
            shouldCheck = PrefsHelper.isAdAllowed(context);
        }
        if (shouldCheck) {
            TaskExecutor.getInstance(context).execute(new ServerCheckThread(context));
        }
    }


    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        try {
            // Installing in attachBaseContext makes secondary dex classes loadable before onCreate
            // runs; a failure is ignored.
            MultiDex.install(this);
        } catch (Exception e) {
        }
    }

    /**
     * Runs a PingTestThread over the holder's servers only when the manager is active, its status
     * is 0, and the holder reports a negative remaining count. If any piece is missing, the call
     * ends silently.
     */
    public void pingServersIfDue() {
        ServerManager rManager = ServerManager.instance;
        if (rManager == null || !rManager.isActive()) {
            return;
        }
        int status = rManager.statusCode;
        if (status == 0 && rManager.getServerInfo() != null
                && rManager.getServerInfo().holder != null && rManager.getServerInfo().holder.getRemaining() < 0) {
            TaskExecutor.getInstance(this).execute(new PingTestThread(rManager.getServerInfo().holder.getServers()));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The ad checks run before the started count is incremented.
        showAdIfNeeded(activity);
        startedActivityCount = startedActivityCount + 1;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    public final void showAdIfNeeded(Activity activity) {
        // Purchasers skip everything, including the first-start timestamp.
        if (!PrefsHelper.isPurchased(activity)) {
            if (this.firstStartTimeMillis <= 0) {
                this.firstStartTimeMillis = System.currentTimeMillis();
            }
            try {
                // Any exception is swallowed so the consent check below still runs.
                StatStore.dismissSafely(activity, null);
            } catch (Exception e) {
            }
            // Without GDPR acceptance, ConfigManager and the ad config are not touched here.
            if (!StatStore.isGdprAccepted(activity)) {
                return;
            }
            // Called to make sure the ConfigManager singleton exists.
            ConfigManager.getInstance();
            if (ServerManager.instance != null && ServerManager.instance.isActive()) {
                fetchFullAdConfig();

            }
        }
    }

    public final void fetchFullAdConfig() {
        JSONObject config = ConfigManager.getInstance().getConfig();
        if (config != null) {
            // optJSONObject gives null when "full_ad" is missing or not an object; optInt falls
            // back to 60.
            JSONObject fullAd = config.optJSONObject("full_ad");
            if (fullAd != null) {
                fullAd.optInt("back_switch_time", 60);
            }
        }
    }

    public final void initImageLoader() {
        // Options cache in memory and on disk; if building them throws, a memory-only set is used
        // instead.
        DisplayImageOptions defaultDisplayImageOptions;
        try {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);

            defaultDisplayImageOptions = builder.build();
        } catch (Exception e) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            defaultDisplayImageOptions = builder.build();
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
        // 10485760 bytes, which is 10 MiB of memory cache.
        builder.memoryCacheSize(10485760);
        builder.defaultDisplayImageOptions(defaultDisplayImageOptions);
        imageLoader.init(builder.build());
    }

    public final void applyDarkMode() {
        // A stored 2 maps to MODE_NIGHT_YES (2); any other value, including the default 1, maps to
        // MODE_NIGHT_NO (1).
        int mode = MMKV.mmkvWithID("vpn_settings").decodeInt("dark_mode", 1) == 2 ? 2 : 1;
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.startedActivityCount = startedActivityCount - 1;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public void onCreate() {
        super.onCreate();
        // MMKV must be initialised before applyDarkMode and any other MMKV read.
        MMKV.initialize(this);
        // Set before ServerManager loads, so code reached from there can see the application.
        instance = this;
        // Verbose output goes to logcat; no in-app visual alerts.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(Main_application.this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");

        applyDarkMode();
        purchasePrefs = getSharedPreferences("PURCHASE", Context.MODE_PRIVATE);

        latestApp = this;
        firstStartTimeMillis = 0;
        ServerManager.getInstance(this).load();
        boolean mainShown = MainActivity.mainShown;
        SharedPreferences.Editor edit = purchasePrefs.edit();
        getApplicationContext();
        // commit writes synchronously, so every process start begins with ispurchase false.
        edit.putBoolean("ispurchase", false);
        edit.commit();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is read but not chained; forwarding goes through
        // BaseApp.defaultExceptionHandler instead.
        Thread.setDefaultUncaughtExceptionHandler(defaultCrashHandler);
        startedActivityCount = 0;
        initImageLoader();
        // Registered after the setup above, so onActivityStarted sees initialised state.
        registerActivityLifecycleCallbacks(this);
        // Glide stores its request under this tag id, keeping it apart from plain setTag(Object)
        // values.
        ViewTarget.setTagId(R.drawable.ic_main_user_unselected);
        this.messageHandler.sendEmptyMessageDelayed(16, 1000);

        try {
            // Notification channels exist only from API 26; the try block keeps a failure here
            // from stopping startup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Minimum importance, with no lights, badge or sound, and hidden on the lock
                // screen.
                NotificationChannel channel = new NotificationChannel("COM.FASTVPN.TOOLS.HHTEC", "Fast VPN", NotificationManager.IMPORTANCE_MIN);
                channel.enableLights(false);
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                channel.setSound(null, null);
                getSystemService(NotificationManager.class).createNotificationChannel(channel);
            }
        } catch (Exception e) {
        }

        this.priorityRunnable = new Runnable() {
            public void run() {
                // It applies to whichever executor thread runs this runnable.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            }
        };

    }

    /**
     * Android calls onTerminate only in emulated processes, so this cleanup cannot be relied on
     * for real devices.
     */
    public void onTerminate() {
        unregisterActivityLifecycleCallbacks(this);
        ServerListHolder.getInstance().reset();
        ConnectionStats.getInstance().clearConnections();
        TaskExecutor.getInstance(this).executor.shutdown();
        super.onTerminate();
    }
}
