/*
 * Connect screen panel that inflates its own layout, sends taps on the connect text and the circle
 * to the fragment's scheduled connect, and shows uptime and ping delay from the shared
 * ServerManager state. Uptime comes from a java.util.Timer that startUptimeTimer schedules once
 * per second; each UptimeTask tick posts uptimeRunnable to uptimeHandler, which reads the stored
 * start time and writes hh:mm:ss into connectTimeText. stopUptimeTimer cancels it, and the
 * timerRunning flag keeps a second start from stacking timers. initViews also requests a native ad
 * and prepares a non-cancelable dialog.
 */
package com.jalmebex.secure.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import app.helper.AppHelper;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.SplashActivity;
import com.jalmebex.freevpnmaster.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.signallab.lib.SignalService;

import app.vpn.core.ads.AdListener2;
import app.vpn.core.ads.NativeAdListener;
import app.ads2.MainFragment;
import app.vpn.ConnectionState;
import app.vpn.ServerManager;
import app.vpn.core.server.model.ServerItem;
import app.vpn.core.server.model.ServerNode;
import app.dalrato.StatCallback;
import app.dalrato.StatStore;
import app.vpn.util.VpnUtils;

import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VpnStatusView extends FrameLayout implements View.OnClickListener {
    public static String nativeLogTag = "native----";
    private void setDashValue(int i) {
    }
    /**
     * The stored listener is cast to MainFragment.ConnectClickListener in onClick, so it is
     * expected to be of that type.
     */
    public void setSignalImpl(StatCallback statCallback) {
        this.signalListener = statCallback;
    }
    public Activity activity;
    /**
     * Set on attach and cleared on detach; isAttachedToWindow returns it instead of the
     * framework's own state.
     */
    public boolean attached;
    public TextView connectButton;
    public TextView connectTimeText;
    public Space spacer;
    public Context context;
    public ImageButton circleView;
    public StatCallback signalListener;
    public ImageView connectMainButton;
    public ServerManager vpnManager;
    public FrameLayout adPlaceholder;
    public RelativeLayout adLayout;
    public LinearLayout pingDelayLayout;
    public TextView pingDelayText;
    public TextView pingDelayUnitText;
    public Timer uptimeTimer;
    /**
     * True while a Timer started by startUptimeTimer is live; it lets startUptimeTimer skip a
     * restart.
     */
    public boolean timerRunning;
    public Dialog adDialog;
    public Runnable connectTimeoutRunnable;
    public Runnable uptimeRunnable;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the view; handleMessage only defers to super, so it serves for posting only.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler;
    @SuppressLint("HandlerLeak")
    public Handler uptimeHandler;

    public VpnStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Handler();
        activity = (Activity) context;
        timerRunning = false;

        // Timeout runnable for VPN connection attempt
        connectTimeoutRunnable = new Runnable() {
            // Once the attempt times out, it records the timeout and marks the connection as
            // failed.
            @Override
            public void run() {
                // Record the timeout in the stat parameters
                Map<String, String> params = AppHelper.getStatParams(VpnStatusView.this.context);
                params.put("connect_time_out", String.valueOf(true));

                // Mark the connection as failed
                vpnManager.setState(ConnectionState.FAIL);
                // The state is set to FAIL before FailRunnable is posted, so the runnable, which
                // runs later on the manager's handler, already sees FAIL.
                vpnManager.handler.post(vpnManager.new FailRunnable());
            }
        };

        // Runnable for updating connection uptime display
        uptimeRunnable = new Runnable() {
            @Override
            public void run() {
                // The start time is read from StatStore on every tick, so the count survives the
                // view being rebuilt; a value of 0 or less means none was saved, so now becomes
                // the start and the first tick shows 00:00:00.
                long startTime = StatStore.getConnectedTime(VpnStatusView.this.context);
                if (startTime <= 0) {
                    startTime = System.currentTimeMillis();
                    StatStore.saveConnectedTime(VpnStatusView.this.context, startTime);
                }

                // Calculate elapsed seconds
                long elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000;
                // A start time in the future, as after the clock is set back, makes the count
                // restart from now instead of showing a negative time.
                if (elapsedSeconds < 0) {
                    // Clock change detected, save current time
                    StatStore.saveConnectedTime(VpnStatusView.this.context, System.currentTimeMillis());
                    elapsedSeconds = 0;
                }

                int hours = 0;
                int minutes = 0;
                int seconds = 0;
                int days = 0;

                // Format time display based on duration
                if (elapsedSeconds >= 3600 * 24) {
                    // Handle days
                    days = (int) (elapsedSeconds / (3600 * 24));
                    // Example for 90061 s: days 1, remaining 3661, hours 1, remaining 61, seconds
                    // 1, minutes 1. Since days is an int, this product is int arithmetic.
                    long remaining = elapsedSeconds - (days * 3600 * 24);
                    hours = (int) (remaining / 3600);
                    remaining -= hours * 3600;
                    seconds = (int) (remaining % 60);
                    // Hours were already removed, so remaining is below 3600 and minutes stays
                    // below 60.
                    minutes = (int) (remaining / 60);
                } else if (elapsedSeconds < 3600 * 24 && elapsedSeconds >= 3600) {
                    // Handle hours
                    hours = (int) (elapsedSeconds / 3600);
                    // Example for 3725 s: hours 1, remaining 125, seconds 5, minutes 2, shown as
                    // 01:02:05.
                    long remaining = elapsedSeconds - hours * 3600;
                    seconds = (int) (remaining % 60);
                    minutes = (int) (remaining / 60);
                } else if (elapsedSeconds < 3600 && elapsedSeconds >= 60) {
                    // Handle minutes
                    minutes = (int) (elapsedSeconds / 60);
                    seconds = (int) (elapsedSeconds % 60);
                } else {
                    // Handle seconds
                    seconds = (int) elapsedSeconds;
                }

                // Add days to hours if applicable
                if (days > 0) {
                    // Days are folded into hours, so 90061 s shows as 25:01:01; %02d only sets a
                    // minimum width, so 100 hours shows as 100.
                    hours += days * 24;
                }

                // Format and display the time string
                String timeDisplay = String.format(Locale.US, "%s:%s:%s",
                        String.format(Locale.US, "%02d", hours),
                        String.format(Locale.US, "%02d", minutes),
                        String.format(Locale.US, "%02d", seconds));
                // This runs through uptimeHandler, on the thread that built the view, so the
                // TextView is not touched from the Timer's thread.
                connectTimeText.setText(timeDisplay);
            }
        };

        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        this.uptimeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        // initViews runs last; the runnables read the context field only when they run, by which
        // time initViews has set it.
        this.initViews(context);
    }

    public final void initViews(Context context) {
        // With a null context nothing is set up, and every view field stays null, while the other
        // methods use these fields without a null check.
        if (context != null) {
            this.vpnManager = ServerManager.instance;
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.vpn_connect_layout, this);

            // Initialize UI components
            this.connectTimeText = (TextView) this.findViewById(R.id.vpn_connect_time);
            this.pingDelayLayout = (LinearLayout) this.findViewById(R.id.vpn_pingdelay_layout);
            this.pingDelayText = (TextView) this.findViewById(R.id.vpn_pingdelay);
            this.pingDelayUnitText = (TextView) this.findViewById(R.id.vpn_pingdelay_unit);
            this.connectButton = (TextView) this.findViewById(R.id.vpn_connect);
            this.circleView = (ImageButton) this.findViewById(R.id.bg_circle_layout);
            this.connectMainButton = (ImageView) this.findViewById(R.id.connect_main_btn);

            this.connectButton.setOnClickListener(this);
            this.circleView.setOnClickListener(this);
            DisplayMetrics metrics = new DisplayMetrics();
            // The height is measured through the Activity cast in the constructor and kept in a
            // static field on SplashActivity, where other code can read it.
            this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            SplashActivity.screenHeight = screenHeight;
            this.spacer = (Space) this.findViewById(R.id.space);
            this.adLayout = (RelativeLayout) this.findViewById(R.id.ad_lay);
            ViewGroup.LayoutParams layoutParams = this.spacer.getLayoutParams();
            // The spacer takes a fixed share of the screen, e.g. 2200 px / 5.5 = 400 px tall, at
            // full width.
            layoutParams.height = (int) ((float) SplashActivity.screenHeight / 5.5F);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.spacer.setLayoutParams(layoutParams);

            // Initialize ad placeholder and load ads
            this.adPlaceholder = (FrameLayout) this.findViewById(R.id.fl_adplaceholder);
            // The listeners get this view, so the result of the ad request is delivered to them
            // with this view available; loadAd only starts the request.
            AdLoader adLoader = new AdLoader.Builder(activity,
                    "YOUR_AD_MANAGER_NATIVE_AD_UNIT_ID").forNativeAd(new NativeAdListener(this))
                    .withAdListener(new AdListener2(this)).withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());

            // Initialize ad dialog
            this.adDialog = new Dialog(this.context);
            this.adDialog.setContentView(R.layout.ads_dialog_layout);
            // A transparent window background leaves only the layout's own drawing visible around
            // its content.
            this.adDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.adDialog.setCancelable(false);
        }
    }


    public final void updatePingDelay(int pingDelay) {
        // A negative delay means unknown and hides both the number and its unit; 0 is still shown,
        // and updateConnectedState passes -1 when no delay was found.
        if (pingDelay >= 0) {
            VpnUtils.showView(this.pingDelayText);
            VpnUtils.showView(this.pingDelayUnitText);
            this.pingDelayText.setText(String.valueOf(pingDelay));
        } else {
            VpnUtils.hideView(this.pingDelayText);
            VpnUtils.hideView(this.pingDelayUnitText);
        }
    }

    public void setProgressDuration(int duration) {
    }

    public void updateProgress(int progress) {
        // setDashValue has an empty body, so this method and resetDashValue change nothing on
        // screen.
        setDashValue(progress);
    }

    public final void startUptimeTimer() {
        // The timer starts only for an active connection, and only when no timer exists or the
        // existing one was marked stopped.
        if (this.vpnManager != null && this.vpnManager.isActive() &&
                (this.uptimeTimer == null || !timerRunning)) {
            // A leftover Timer with timerRunning false is cancelled first, so two Timers never
            // post ticks at once.
            if (this.uptimeTimer != null) {
                this.uptimeTimer.cancel();
                this.uptimeTimer = null;
            }

            timerRunning = true;
            this.uptimeTimer = new Timer();
            // The first tick comes one second after start, then every second on the Timer's own
            // background thread.
            this.uptimeTimer.schedule(new VpnStatusView.UptimeTask(), 1000L, 1000L);
        }

    }

    public final void stopUptimeTimer() {
        // The Timer is dropped after cancel because a cancelled java.util.Timer cannot accept new
        // tasks; the next start makes a fresh one.
        timerRunning = false;
        if (uptimeTimer != null) {
            uptimeTimer.cancel();
            uptimeTimer = null;
        }
    }


    public void hideConnectInfo() {
        if (this.vpnManager != null) {
            int statusCode = this.vpnManager.statusCode;
            // At the default status the method returns early; both paths hide the same three
            // views.
            if (statusCode == ServerManager.defaultStatus) {
                VpnUtils.hideView(this.connectTimeText);
                VpnUtils.hideView(this.pingDelayText);
                VpnUtils.hideView(this.pingDelayUnitText);
                return;
            }
        }

        if (this.vpnManager != null && this.vpnManager.currentServer != null) {
            ServerNode node = this.vpnManager.currentServer.node;
            if (node != null) {
                TextUtils.isEmpty(node.name);
            }
        }

        VpnUtils.hideView(this.connectTimeText);
        VpnUtils.hideView(this.pingDelayText);
        VpnUtils.hideView(this.pingDelayUnitText);
    }

    public void refreshVisibility(boolean visible) {
        // && binds tighter than ||, so a null manager alone hides the info; otherwise all five
        // checks must report idle, and the manager's methods are only called when it is non-null.
        boolean shouldHide = this.vpnManager == null ||
                ServerManager.state != ConnectionState.CONNECTING &&
                        ServerManager.state != ConnectionState.CONNECTED &&
                        !this.vpnManager.isActive() && !this.vpnManager.isBusy() &&
                        !SignalService.isConnected();
        if (shouldHide) {
            this.hideConnectInfo();
        }
    }

    public void resetDashValue() {
        setDashValue(0);
    }

    public void updateConnectedState() {
        // This method uses vpnManager without a null check, so it needs initViews to have found a
        // manager.
        if (this.vpnManager.isActive()) {
            VpnUtils.showView(this.connectTimeText);
            VpnUtils.showView(this.pingDelayLayout);
            VpnUtils.showView(this.pingDelayText);
            VpnUtils.showView(this.pingDelayUnitText);
            this.connectButton.setText(R.string.op_connected);
            ServerItem item;
            if ((item = this.vpnManager.currentServer) != null) {
                int pingDelay = -1;

                try {
                    boolean found = false;
                    // The delay is looked up by node id in the manager's config list;
                    // TextUtils.equals treats two null ids as equal.
                    if (vpnManager.config != null && vpnManager.config.server != null) {
                        for (ServerNode node : vpnManager.config.server) {
                            if (TextUtils.equals(item.node.id, node.id)) {
                                pingDelay = node.pingDelay;
                                found = true;
                                break;
                            }
                        }
                    }
                    // Fall back to the current item's own delay if no match is listed
                    if (!found) {
                        pingDelay = item.node.pingDelay;
                    }
                } catch (NullPointerException e) {
                    // Incomplete server data leaves the delay unknown
                }
                this.updatePingDelay(pingDelay);
            }
        } else {
            // While connecting, the delay row stays visible but empty, so its space is kept; other
            // states hide the time and the delay text.
            if (ServerManager.state == ConnectionState.CONNECTING) {
                VpnUtils.hideView(this.connectTimeText);
                VpnUtils.showView(this.pingDelayLayout);
                VpnUtils.hideView(this.pingDelayText);
                VpnUtils.hideView(this.pingDelayUnitText);
            } else {
                VpnUtils.hideView(this.connectTimeText);
                VpnUtils.hideView(this.pingDelayText);
                VpnUtils.hideView(this.pingDelayUnitText);
            }
        }
    }

    /**
     * Reports this view's own flag, which is set on attach and cleared on detach.
     */
    @Override
    public boolean isAttachedToWindow() {
        return this.attached;
    }

    @Override
    public void onAttachedToWindow() {
        // super is called first so the framework finishes attaching before the flag changes.
        super.onAttachedToWindow();
        this.attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
    }

    @Override
    public void onClick(View v) {
        // Both taps do the same thing, and only when a listener is set: they set the static
        // pendingAction to connect and then call scheduleConnect, so the fragment sees the action
        // when it runs.
        if (v == connectButton) {
            if (signalListener != null) {
                MainFragment.ConnectClickListener connectClickListener = (MainFragment.ConnectClickListener) signalListener;
                MainFragment.pendingAction = "connect";
                connectClickListener.fragment.scheduleConnect();
            }
        } else if (v == circleView && signalListener != null) {
            MainFragment.ConnectClickListener connectClickListener = (MainFragment.ConnectClickListener) signalListener;
            MainFragment.pendingAction = "connect";
            connectClickListener.fragment.scheduleConnect();
        }
    }

    /**
     * TimerTask run on the Timer's thread; it only posts uptimeRunnable to uptimeHandler, because
     * Android views may be changed only from the UI thread.
     */
    public class UptimeTask extends TimerTask {
        public UptimeTask() {
        }

        @Override
        public void run() {
            VpnStatusView.this.uptimeHandler.post(uptimeRunnable);
        }
    }





}
