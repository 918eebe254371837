/*
 * Drives the VPN app's main screen. It shows the connect status view, the current server's flag
 * and name, and a side drawer with links to settings, language, rating, sharing and the privacy
 * page. The fragment reacts to connection events from the shared ServerManager through
 * vpnListener, which onCreateView registers at most once and onDestroy removes. It also handles
 * numbered operations broadcast to OperationReceiver, and it shows confirmation dialogs that feed
 * disconnectListener. A restart with new settings runs requestDisconnect, then the task callback,
 * then scheduleConnect, then startConnect. The static flags isConnected, pendingAction and
 * connectNotified carry connection state between these paths.
 */
package app.ads2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.jalmebex.freevpnmaster.R;
import com.jalmebex.freevpnmaster.All_ui.All_activitys.MainActivity;
import com.jalmebex.freevpnmaster.All_ui.All_activitys.local_langage;
import com.jalmebex.freevpnmaster.All_ui.view.RippleBackground;
import com.jalmebex.secure.activity.ConnectDetailActivity;
import com.jalmebex.secure.activity.DisconnectDetailActivity;
import com.jalmebex.secure.activity.ProxyAppListActivity;
import com.jalmebex.secure.activity.ServerActivity;
import com.jalmebex.secure.receiver.SignalReceiver;
import com.jalmebex.secure.service.AppService;
import com.jalmebex.secure.view.VpnStatusView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.signallab.lib.SignalHelper;
import com.signallab.lib.SignalService;

import app.dialog.confirm.ConfirmDialog;
import app.dialog.message.MessageDialog;
import app.error.ErrorReporter;
import app.helper.AppHelper;
import app.connect.ServerListHolder;
import app.model.RefreshResult;
import app.sync.FeedbackThread;
import app.sync.UpdateThread;
import app.sync.VipStatusThread;
import app.vpn.core.data.config.ServerConfig;
import app.vpn.core.data.config.ServerEntry;
import app.vpn.ConnectionState;
import app.vpn.ServerManager;
import app.vpn.VpnTask;
import app.vpn.listener.VpnEventListener;
import app.vpn.core.server.model.ServerItem;
import app.vpn.core.server.model.ServerNode;
import app.vpn.util.AsyncTask;
import app.vpn.util.VpnUtils;
import app.dalrato.ConnectionStats;
import app.dalrato.NotificationHelper;
import app.dalrato.PrefsHelper;
import app.dalrato.StatCallback;
import app.dalrato.StatStore;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the bottom server bar, the server image and the drawer menu
 * button. Every other clickable view gets its own anonymous listener in onCreateView.
 */
public class MainFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so every instance shares it. onCreateView sets it, and the drawer item listeners and
     * onClick read it to open or close the start drawer.
     */
    public static DrawerLayout drawerLayout;
    public ImageView serverImage;
    public TextView countryName;
    public RelativeLayout bottomLayout;
    public ImageButton circleButton;
    public ImageView noAdsIcon;
    /**
     * mCountry, mIp, mTime and mFlagRes are filled by the delayed runnable in disconnectListener
     * just before it opens the disconnect details screen.
     */
    public String mCountry;
    public String mIp;
    public int mFlagRes;
    public String mTime;
    /**
     * Created in onCreateView with a transparent window background and setCancelable(false), so
     * the back key cannot close it.
     */
    public Dialog adsDialog;
    public ServerManager vpnManager;
    public VpnStatusView statusView;
    /**
     * Built on the first onShowConnectDialog call and reused after that. disconnectDialog, by
     * contrast, is dismissed and rebuilt every time it is shown.
     */
    public Dialog connectDialog;
    public Dialog disconnectDialog;
    /**
     * onDestroy sets this to true and onStart sets it back to false. The receiver, delayed
     * runnables and state callbacks check it so they stop touching views after destruction.
     */
    public boolean isDestroyed = false;
    /**
     * Holds MainActivity.instance, assigned in onCreateView. Most methods dereference it, so they
     * depend on onCreateView having run.
     */
    public Context context;
    /**
     * Set to true in onCreateView when ServerListHolder.launchFlag is raised. While it is true,
     * the deferred setup, onResume and onCreateView skip the status view refresh, the update check
     * and the account refresh.
     */
    public boolean isPremium = false;
    // start_screen asked to connect by itself; done once a server list is loaded
    public boolean autoConnect = false;
    /**
     * Set to true when onStateChanged sees CONNECTED and cleared in disconnect().
     * onShowDisconnectDialog shows its dialog only while this is true.
     */
    public static boolean isConnected = false;
    public OperationReceiver receiver;
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper.
     * onDisconnecting clears every pending callback on it, including checkRunnable and any queued
     * reconnect steps.
     */
    public Handler uiHandler = new Handler();

    /**
     * Raised in disconnectListener right before the net-speed notification is cancelled.
     */
    public static boolean stopRequested;
    /**
     * connect() acts only when this equals "connect", then resets it to an empty string, so one
     * request opens the connected details screen at most once.
     */
    public static String pendingAction = "";
    public static int pendingCount;
    public static long downloadedBytes = 0;
    public static long uploadedBytes = 0;
    public static boolean connectNotified = false;
    /**
     * Counts FAIL states that onStateChanged does not classify as acquired. onConnected resets it
     * to zero.
     */
    public int retryCount = 0;


    public MainFragment() {
        new Handler();
    }

    /**
     * One listener object per fragment. onCreateView adds it to vpnManager.listeners only when
     * indexOfListener returns -1, and onDestroy removes it by index.
     */
    public VpnEventListener vpnListener = new VpnEventListener() {
        @Override
        public void onIdle() {
            // Falls back to the choose-server placeholder in mode 0 unless the global state is
            // CONNECTED or CONNECTING.
            updateServerIcon();
        }

        @Override
        public void onServerSelected(ServerItem node) {

        }

        @Override
        public void onConnected(ServerItem server) {
            long connectTime = vpnManager.connectTime;
            int failNum = vpnManager.failNum;
            Context context = MainFragment.this.context;
            boolean connectMode = vpnManager.isFastConnect();
            Bundle mBundle;
            if (connectTime >= 0) {
                mBundle = new Bundle();
                String vpn_connect_status = "";
                Map<String, String> parameters = new HashMap<>();
                mBundle.putLong("connect_time", connectTime);
                parameters.put("connect_time", String.valueOf(connectTime));
                mBundle.putInt("FailNum", failNum);
                parameters.put("FailNum", String.valueOf(failNum));
                int time = (int) (connectTime / 1000);
                if (time <= 35) {
                    vpn_connect_status = "success";
                    if (time <= 5) {
                        mBundle.putString("less_five", "<5s");
                        parameters.put("less_five", "<5s");
                    } else if (time > 5 && time <= 10) {
                        mBundle.putString("five_ten", "5-10s");
                        parameters.put("five_ten", "5-10s");
                    } else {
                        mBundle.putString("greater_ten", ">10s");
                        parameters.put("greater_ten", ">10s");
                    }
                    String isNewUser = String.valueOf(StatStore.checkNewUser(context));
                    mBundle.putString("isNewUser", isNewUser);
                    parameters.put("isNewUser", isNewUser);

                    String country = PrefsHelper.getCountry(context);
                    mBundle.putString("country", country);
                    parameters.put("country", country);

                    String isVip = String.valueOf(PrefsHelper.isVip(context));
                    mBundle.putString("vip", isVip);
                    parameters.put("vip", isVip);

                    String net_type = (VpnUtils.getNetworkType(context));
                    mBundle.putString("net_type", net_type);
                    parameters.put("net_type", net_type);

                    mBundle.putString("fast_connect", String.valueOf(connectMode));
                    parameters.put("fast_connect", String.valueOf(connectMode));

                    Map<String, String> mParameters = new HashMap<>();
                    mParameters.put("conn", vpn_connect_status);
                }
            }
            // On a successful connection, failCount, retryCount and the manager's failCounter go
            // back to zero and retrying is cleared, so the next connection attempt counts its
            // failures from zero.
            if (failCount > 0) {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("FailNum", String.valueOf(failCount));
                failCount = 0;
            }
            if (vpnManager.failCounter > 0) {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("FailNum", String.valueOf(vpnManager.failCounter));
                vpnManager.retrying = false;
                vpnManager.failCounter = 0;
            }
            if (retryCount > 0) {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("FailNum", String.valueOf(retryCount));
                retryCount = 0;
            }
            // Any earlier checkRunnable is removed first, so repeated onConnected calls leave only
            // one pending check. That check fires once, 60 s later.
            uiHandler.removeCallbacks(checkRunnable);
            uiHandler.postDelayed(checkRunnable, 60 * 1000);

            // When the manager's connectTime is under 60000 ms and a server node is known, message
            // 3 is re-queued on the stats handler 10 s later with failNum in arg1. Any other case
            // discards the saved connections.
            ConnectionStats stat = ConnectionStats.getInstance();
            ServerManager manager = stat.manager;
            if (manager != null && manager.connectTime < 60000) {
                ServerItem connectedServer = manager.currentServer;
                if (connectedServer == null || connectedServer.node == null) {
                    stat.savedConnections.clear();
                } else {
                    stat.handler.removeMessages(3);
                    Message msg = stat.handler.obtainMessage(3);
                    msg.arg1 = stat.manager.failNum;
                    stat.handler.sendMessageDelayed(msg, 10000);
                }
            } else {
                stat.savedConnections.clear();
            }

        }

        @Override
        public void onDisconnecting() {
            Map<String, String> params = AppHelper.getStatParams(context);
            boolean fastConnect = vpnManager.isFastConnect();
            params.put("fast_connect", String.valueOf(fastConnect));
            // Clears every pending callback on uiHandler and on the stats handler, and drops the
            // saved connections. Nothing scheduled for the previous session can fire after this.
            uiHandler.removeCallbacksAndMessages(null);
            ConnectionStats stats = ConnectionStats.getInstance();
            stats.handler.removeCallbacksAndMessages(null);
            stats.savedConnections.clear();
        }

        @Override
        public void onDisconnected() {
            // Records the disconnect time with a false flag. When the session ended within 60 s of
            // manager.connectedAt and a server node is known, the saved connections are uploaded
            // and the method returns before clearing them. For example, a disconnect 30 s after
            // connecting uploads them, while one at 90 s only clears them.
            StatStore.updateVpnConnInfo(context, System.currentTimeMillis(), false);
            updateServerIcon();
            ConnectionStats stats = ConnectionStats.getInstance();
            stats.handler.removeCallbacksAndMessages(null);
            long now = System.currentTimeMillis();
            ServerManager manager = stats.manager;
            if (now - manager.connectedAt < 60000L) {
                ServerItem server = manager.currentServer;
                if (server != null && server.node != null) {
                    stats.uploadConnections();
                    return;
                }
            }
            stats.savedConnections.clear();
        }

        @Override
        public void onRefresh() {
            updateServerIcon();
        }

        @Override
        public void onProgressMode(boolean fastMode) {
            // Fast mode gives the status view a 1000 ms progress animation. Normal mode gives it
            // 30000 ms.
            int duration = fastMode ? 1 * 1000 : 30 * 1000;
            statusView.setProgressDuration(duration);
        }

        @Override
        public void onConnectEnabled(boolean enabled) {
            if (statusView.connectButton != null) {
                statusView.connectButton.setEnabled(enabled);
            }
        }

        @Override
        public void onShowTips() {
            // In mode 0 the server chip first falls back to the placeholder. Then a warning dialog
            // appears, and its positive button opens a reference web page in a browser. Any
            // exception from starting that activity is printed and ignored.
            if (vpnManager.mode == 0) {
                serverImage.setImageResource(R.drawable.ic_main_language);
                countryName.setText(getResources().getString(R.string.choose_server));
            }

            MessageDialog dialog = new MessageDialog(context);
            VpnUtils.showView(dialog.titleView);
            dialog.titleView.setText(R.string.tip_tips);
            dialog.setMessage(R.string.tip_p2p_waring);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.tip_about_dmca, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://en.wikipedia.org/wiki/Digital_Millennium_Copyright_Act")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.label_ok, false, null);
            StatStore.showSafely(context, dialog.build());
        }

        @Override
        public void onShowConnectDialog() {
            // The confirm action dismisses the dialog, resets the dash value, moves the manager to
            // IDLE and hides the connection info.
            if (connectDialog == null) {
                ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setOnBtnClickListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onCancel() {
                        StatStore.dismissSafely(context, connectDialog);
                    }

                    @Override
                    public void onConfirm() {
                        StatStore.dismissSafely(context, connectDialog);
                        statusView.resetDashValue();
                        vpnManager.setState(ConnectionState.IDLE);
                        statusView.hideConnectInfo();
                    }
                });
                connectDialog = createDialog(dialog, null);
            }
            StatStore.showSafely(context, connectDialog);
        }

        @Override
        public void onShowDisconnectDialog() {
            // Shown only while isConnected is true. Any previous dialog is dismissed and a fresh
            // one is bound to disconnectListener.
            if (isConnected) {
                StatStore.dismissSafely(context, disconnectDialog);
                disconnectDialog = null;
                ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setOnBtnClickListener(disconnectListener);
                disconnectDialog = createDialog(dialog, null);
                StatStore.showSafely(context, disconnectDialog);
            }
        }

        @Override
        public void onServerUpdated(ServerItem server) {
            updateCountryName();
        }

        @Override
        public void onMissingView() {
        }

        @Override
        public void onServiceInvalid() {
            Toast.makeText(context, R.string.label_services_invalid, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onReconnect() {
            // Switches to mode 0 and connects to the first non-VIP server. It then broadcasts
            // operation 107, which OperationReceiver turns into requestDisconnect, or a direct
            // startConnect when nothing is active.
            vpnManager.mode = 0;
            vpnManager.connectTo(VpnUtils.firstServerItem(vpnManager.config, false));
            PrefsHelper.sendOperation(context, 107);
        }

        @Override
        public void onPrepareVpn() {
            try {
                // The consent screen returns to onActivityResult with request code 19, where
                // RESULT_OK starts the connection. Any exception thrown while preparing or
                // launching puts the manager back to IDLE.
                Intent prepare = VpnService.prepare(MainFragment.this.vpnManager.appContext);
                startActivityForResult(prepare, 19);
            } catch (Exception e) {
                MainFragment.this.vpnManager.setState(ConnectionState.IDLE);
            }
        }

        @Override
        public void onStateChanged(ConnectionState state) {
            if (!isDestroyed) {
                // Kept so onResume can compare it with the global ServerManager.state and re-sync
                // the view when the two differ.
                currentState = state;
                // While the manager has skipConnecting set, a CONNECTING event leaves the status
                // view untouched. The server-image dimming and the FAIL counting below still run.
                if (!(vpnManager.skipConnecting && state == ConnectionState.CONNECTING)) {
                    VpnStatusView view = statusView;
                    // Removing every pending view message first cancels a connect timeout posted
                    // by an earlier CONNECTING state, so at most one timeout is ever pending.
                    view.handler.removeCallbacksAndMessages(null);
                    view.connectButton.setEnabled(true);
                    // Fetches the manager for the view lazily through the application context, but
                    // only when the view has a context.
                    if (view.vpnManager == null) {
                        Context viewContext = view.context;
                        if (viewContext != null) {
                            view.vpnManager = ServerManager.getInstance(viewContext.getApplicationContext());
                        }
                    }
                    ServerManager manager = view.vpnManager;
                    if (manager != null) {
                        // Branches on the global ServerManager.state rather than on the event's
                        // state argument. IDLE keeps the uptime timer running only while
                        // SignalService reports a connection; otherwise progress and the time text
                        // are reset. ERROR and FAIL run a null task on the manager.
                        ConnectionState current = ServerManager.state;
                        if (current == ConnectionState.IDLE) {
                            if (SignalService.isConnected()) {
                                view.startUptimeTimer();
                            } else {
                                view.updateProgress(-1);
                                view.connectTimeText.setText("00:00:00");
                                view.stopUptimeTimer();
                            }
                        } else if (current == ConnectionState.CONNECTING) {
                            // If a connect attempt is still running after 30000 ms,
                            // connectTimeoutRunnable fires.
                            view.handler.postDelayed(view.connectTimeoutRunnable, 30000L);
                        } else if (current == ConnectionState.CONNECTED) {
                            view.startUptimeTimer();
                            // On CONNECTED the uptime timer starts and the Firebase Analytics
                            // event vpn_connect_succs is logged with an empty bundle.
                            FirebaseAnalytics.getInstance(view.activity).logEvent("vpn_connect_succs", new Bundle());
                            NetworkInfo activeNetworkInfo = ((ConnectivityManager) view.activity
                                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                            if (activeNetworkInfo != null) {
                                activeNetworkInfo.isConnected();
                            }
                        } else if (current == ConnectionState.ERROR) {
                            manager.runTask(null);
                        } else if (current == ConnectionState.FAIL) {
                            manager.runTask(null);
                        } else if (current == ConnectionState.DISCONNECT) {
                            view.updateProgress(-1);
                            view.connectTimeText.setText("00:00:00");
                            view.stopUptimeTimer();
                        }
                        ((RippleBackground) view.findViewById(R.id.rb_ami)).startRipple();
                        // Button look, starting from the defaults op_connect, disconnect icon and
                        // ic_disconnect. Active shows connected text, the connect icon and
                        // rotation. CONNECTING shows connecting text with the ripple. DISCONNECT
                        // and NET_ERROR clear the rotation. IDLE, and CONNECTED without a
                        // SignalService connection, rotate the circle. ERROR, FAIL and any other
                        // state show retry text with the connect icon.
                        ConnectionState shownState = ServerManager.state;
                        boolean active = view.vpnManager.isActive();
                        int textRes = R.string.op_connect;
                        int iconRes = R.drawable.ic_main_disconnect;
                        int backgroundRes = R.drawable.ic_disconnect;
                        if (!active) {
                            if (shownState == ConnectionState.CONNECTING) {
                                ((RippleBackground) view.findViewById(R.id.rb_ami)).startRipple();
                                textRes = R.string.op_connecting;
                            } else if (shownState != ConnectionState.DISCONNECT && shownState != ConnectionState.NET_ERROR) {
                                if (shownState != ConnectionState.IDLE) {
                                    if (shownState == ConnectionState.CONNECTED && !SignalService.isConnected()) {
                                        ((RippleBackground) view.findViewById(R.id.rb_ami)).stopRipple();
                                        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.rotate);
                                        view.circleView.startAnimation(animation);
                                    } else {
                                        textRes = R.string.op_retry;
                                        iconRes = R.drawable.connect_icon;
                                        backgroundRes = R.drawable.ic_connect;
                                    }
                                } else {
                                    ((RippleBackground) view.findViewById(R.id.rb_ami)).stopRipple();
                                    Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.rotate);
                                    view.circleView.startAnimation(animation);
                                }
                            } else {
                                view.circleView.clearAnimation();
                                ((RippleBackground) view.findViewById(R.id.rb_ami)).stopRipple();
                            }
                        } else {
                            ((RippleBackground) view.findViewById(R.id.rb_ami)).stopRipple();
                            Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.rotate);
                            view.circleView.startAnimation(animation);
                            textRes = R.string.op_connected;
                            iconRes = R.drawable.connect_icon;
                            backgroundRes = R.drawable.ic_connect;
                        }
                        view.connectButton.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.con_disco_bg));
                        view.circleView.setBackgroundDrawable(view.getResources().getDrawable(backgroundRes));
                        view.connectMainButton.setImageResource(iconRes);
                        view.connectButton.setText(textRes);
                        view.updateConnectedState();
                    }
                    // Unless connectNotified is set, the flag drawable is looked up as flag_ plus
                    // the lowercase country code, so "US" becomes flag_us. getIdentifier returns 0
                    // when there is no such drawable, and that 0 is passed on to connect().
                    if (state == ConnectionState.CONNECTED) {
                        isConnected = true;

                        if (!connectNotified) {
                            ServerItem mSelectServer = vpnManager.currentServer;
                            int flagRes = context.getResources().getIdentifier("flag_" + mSelectServer.node.country.toLowerCase(Locale.US), "drawable", context.getPackageName());
                            ServerNode node = mSelectServer.node;
                            connect(node.country, node.ip, flagRes);
                        }
                    }
                }
                // While connecting, the server image is disabled and drawn at 50% alpha. Every
                // other state restores it.
                if (state == ConnectionState.CONNECTING) {
                    serverImage.setEnabled(false);
                    serverImage.setAlpha(0.5f);
                } else {
                    serverImage.setEnabled(true);
                    serverImage.setAlpha(1.0f);
                    if (state == ConnectionState.FAIL) {
                        // Reads the manual refresh record as JSON holding isSuccessed and
                        // refreshTime. The fail is counted as acquired when the pref is empty,
                        // when parsing fails, when isSuccessed is false, when refreshTime is 0, or
                        // when AppHelper.isExpired reports the refresh expired over a 5-minute
                        // span. Acquired fails raise failCount; all others raise retryCount.
                        String str = VpnUtils.getString(context, null, "vpn_service_manual_refresh_time", "");
                        boolean acquired;
                        if (TextUtils.isEmpty(str)) {
                            acquired = true;
                        } else {
                            RefreshResult refreshResult = null;
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                refreshResult = new RefreshResult();
                                refreshResult.isSuccessed = jsonObject.getBoolean("isSuccessed");
                                refreshResult.refreshTime = jsonObject.getLong("refreshTime");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                refreshResult = null;
                            }
                            acquired = refreshResult != null && refreshResult.isSuccessed ? refreshResult.refreshTime == 0 || AppHelper.isExpired(refreshResult.refreshTime, Calendar.MINUTE, 5) : true;
                        }
                        if (acquired) {
                            failCount++;
                            return;
                        }
                        retryCount++;
                    }
                }

            }
        }

    };

    /**
     * Handles the disconnect confirmation dialog. Cancel only dismisses it, while confirm tears
     * the connection down and updates the screen.
     */
    public ConfirmDialog.ConfirmDialogListener disconnectListener = new ConfirmDialog.ConfirmDialogListener() {
        @Override
        public void onCancel() {
            StatStore.dismissSafely(context, disconnectDialog);
        }

        @Override
        public void onConfirm() {
            ServerItem mSelectServer = vpnManager.currentServer;
            // The flag resource and server item are captured before the dialog closes, so the
            // delayed runnable below still sees this server after currentServer changes. The
            // lookup assumes currentServer and its node are non-null.
            int flagRes = context.getResources().getIdentifier("flag_" + mSelectServer.node.country.toLowerCase(Locale.US), "drawable", context.getPackageName());
            StatStore.dismissSafely(context, disconnectDialog);


            // Only for non-VIP users: after 60 ms, and only if the fragment is still alive, the
            // server details and elapsed time are stored and the disconnect details screen opens
            // through disconnect().
            if (!PrefsHelper.isVip(context)) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed) {
                            mCountry = mSelectServer.node.country;
                            mIp = mSelectServer.node.ip;
                            mTime = formatElapsed();
                            mFlagRes = flagRes;
                            disconnect(mCountry, mIp, formatElapsed(), mFlagRes);
                        }

                    }
                }, 60);

            }
            long[] netUsage = SignalHelper.getInstance().getStat();
            long connectedTime = StatStore.getConnectedTime(context);
            if (connectedTime > 0) {
                int conTimeRaw = (int) ((System.currentTimeMillis() - connectedTime) / 1000);
                if (conTimeRaw > 0) {
                    long netTraffic = netUsage != null && netUsage.length >= 2 ? netUsage[1] + netUsage[0] : 0;
                    Context context = MainFragment.this.context;
                    if (conTimeRaw >= 0 && conTimeRaw < 24 * 60 * 60) {
                        if (netTraffic <= 1024l * 1024l * 1024l * 1024l) {
                            Bundle mBundle = new Bundle();
                            Map<String, String> parameters = new HashMap<>();
                            mBundle.putInt("connect_time", conTimeRaw);
                            mBundle.putLong("connect_data", netTraffic);
                            String speedKm = AppHelper.calcSpeed(conTimeRaw, netTraffic);
                            parameters.put("speed", speedKm);
                        }
                    }
                    // traffic counted by TrafficStats since the connection started
                    long vpnTraffic = 0;
                    if (vpnManager.rxStart != -1 && vpnManager.txStart != -1) {
                        try {
                            long tx = TrafficStats.getTotalTxBytes() - vpnManager.txStart;
                            long rx = TrafficStats.getTotalRxBytes() - vpnManager.rxStart;
                            vpnTraffic = (tx + rx);
                        } catch (Exception e) {
                            /* do nothing*/
                        }
                    }
                    if (vpnTraffic > 0) {
                        if (conTimeRaw >= 0 && conTimeRaw < 24 * 60 * 60) {
                            if (vpnTraffic <= 1024l * 1024l * 1024l * 1024l) {
                                String speedKmVpnstats = AppHelper.calcSpeed(conTimeRaw, vpnTraffic);
                                Map<String, String> parameters = new HashMap<>();
                                parameters.put("speed", speedKmVpnstats);
                            }
                        }
                    }
                }
            }
            // The state moves to DISCONNECT first, and then a new VpnTask runs on the manager.
            vpnManager.setState(ConnectionState.DISCONNECT);
            vpnManager.runTask(new VpnTask(vpnManager));

            // In mode 0 the server chip returns to the choose-server placeholder right away.
            if (vpnManager.mode == 0) {
                serverImage.setImageResource(R.drawable.ic_main_language);
                countryName.setText(getResources().getString(R.string.choose_server));

            }
            // When the net-speed notification pref is on, stopRequested is raised and the
            // notification is cancelled through AppService.instance. Any Throwable from that step
            // is ignored.
            boolean flag = StatStore.isNetSpeedNotificationEnabled(context);
            if (flag) {
                try {
                    stopRequested = true;
                    NotificationHelper.getInstance().cancelNotification(AppService.instance);
                } catch (Throwable e) {
                    /* ignore */
                }
            }

            // Hidden last, after the state change and task start.
            statusView.hideConnectInfo();
        }
    };

    /**
     * Opens the connected details screen only when pendingAction is "connect". It clears
     * pendingAction first, shows a toast, and passes the country, IP and flag resource, which may
     * be 0, as extras.
     */
    void connect(final String mCountry, final String mIp, final int flagRes) {
        if (pendingAction.equals("connect")) {
            pendingAction = "";
            Toast.makeText(getContext(), "Vpn Connect successfully", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(MainActivity.instance, ConnectDetailActivity.class);
            i.putExtra("countryname", mCountry);
            i.putExtra("ipaddress", mIp);
            i.putExtra("drawable", flagRes);
            startActivity(i);
        }
    }

    /**
     * Clears isConnected and opens the disconnect details screen with the country, IP,
     * elapsed-time string and flag resource.
     */
    void disconnect(final String mCountry, final String mIp, String mTime, final int mflag) {
        isConnected = false;
        Intent i = new Intent(MainActivity.instance, DisconnectDetailActivity.class);
        i.putExtra("countryname", mCountry);
        i.putExtra("ipaddress", mIp);
        i.putExtra("con_time", mTime);
        i.putExtra("drawable", mflag);
        startActivity(i);

    }

    /**
     * Formats the time since the stored connect time as HH:MM:SS. A missing stored time (0 or
     * less) or one in the future is replaced with now and saved, which yields 00:00:00. Days are
     * folded into hours, so 90061 s becomes 1 day, 1 h, 1 min, 1 s, which prints as "25:01:01".
     * 3725 s prints as "01:02:05".
     */
    public String formatElapsed() {
        long startTime = StatStore.getConnectedTime(MainActivity.instance);
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
            StatStore.saveConnectedTime(MainActivity.instance, startTime);
        }
        long seconds = (System.currentTimeMillis() - startTime) / 1000;
        if (seconds < 0) {
            startTime = System.currentTimeMillis();
            StatStore.saveConnectedTime(MainActivity.instance, startTime);
            seconds = 0;
        }
        int days = 0;
        int hours = 0;
        int minutes = 0;
        int secs = 0;
        if (seconds >= 24 * 60 * 60) {
            days = (int) (seconds / (24 * 60 * 60));
            seconds -= (long) days * (24 * 60 * 60);
            hours = (int) (seconds / (60 * 60));
            seconds -= (long) hours * (60 * 60);
            minutes = (int) (seconds / 60);
            secs = (int) (seconds % 60);
        } else if (seconds < 24 * 60 * 60 && seconds >= 60 * 60) {
            hours = (int) (seconds / (60 * 60));
            seconds -= (long) hours * (60 * 60);
            minutes = (int) (seconds / 60);
            secs = (int) (seconds % 60);
        } else if (seconds < 60 * 60 && seconds >= 60) {
            minutes = (int) (seconds / 60);
            secs = (int) (seconds % 60);
        } else {
            secs = (int) (seconds);
        }

        // Days are added back as hours, so the hour field can grow past 23 and past two digits,
        // because %02d only pads.
        if (days > 0) {
            hours += days * 24;
        }
        return String.format(Locale.US, "%s:%s:%s", String.format(Locale.US, "%02d", hours),
                String.format(Locale.US, "%02d", minutes), String.format(Locale.US, "%02d", secs));
    }

    /**
     * Wraps the view in an AlertDialog with no title. The dialog cannot be closed by touching
     * outside, but the back key can still cancel it.
     */
    public AlertDialog createDialog(View view, DialogInterface.OnDismissListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Order matters here. The context and auto-connect flag are set first, deferred work is
     * posted, then the manager is fetched and the listener registered before the views are bound.
     * The receiver is registered only after updateCountryName has run with those views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.activity_main, container, false);
        Activity activity = MainActivity.instance;
        context = activity;
        // Taken from the activity's launch intent. requestAutoConnect consumes it once a server
        // list exists.
        autoConnect = activity.getIntent().getBooleanExtra("auto_connect", false);
        // Posting through the decor view and then through uiHandler runs this block after
        // onCreateView has returned. By then statusView, vpnManager and the views it touches are
        // already set.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.getStatParams(context);
                        // Covers the case where the server list is already loaded. Otherwise
                        // operation 105 calls requestAutoConnect later.
                        requestAutoConnect();
                        if (!isPremium) {
                            bindStatusView();
                            statusView.refreshVisibility(true);
                            if (!isPremium) {
                                // An update check runs only for non-premium, registered users with
                                // update_switch_show off, and only when the stored
                                // check_update_date differs from AppHelper.getTodayDate().
                                boolean switchEnabled = VpnUtils.getBoolPref(context, null, "update_switch_show", false);
                                if (StatStore.getRegisterInfo(context) != null && !switchEnabled) {
                                    SharedPreferences prefs = VpnUtils.getPrefs(context, null);
                                    boolean checkedToday = prefs.getInt("check_update_date", 20171103) == AppHelper.getTodayDate();
                                    if (!checkedToday) {
                                        new UpdateThread(context).start();
                                    }
                                }
                            }
                        }

                        // The referrer and feedback files are processed only after registration
                        // info exists.
                        if (StatStore.getRegisterInfo(context) != null) {
                            String referrerPath = PrefsHelper.getFilePath(context, "referrer");
                            // The referrer file is handled only when it exists. A decode or
                            // handling failure is logged and ignored.
                            if (new File(referrerPath).exists()) {
                                try {
                                    SignalReceiver.handleReferrer(context, VpnUtils.readDecryptedFile(referrerPath));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Context appContext = context.getApplicationContext();
                            // A thunder_fb file in the app files directory starts a FeedbackThread
                            // with the application context.
                            File encryptedFeedbackFile = new File(appContext.getFilesDir().getAbsolutePath() + File.separator + "thunder_fb");
                            if (encryptedFeedbackFile.exists()) {
                                new FeedbackThread(appContext).start();
                            }
                        }
                    }
                });
            }

        });
        // The raised launch flag marks this screen as premium. onStart clears the flag, but
        // isPremium stays set.
        if (ServerListHolder.launchFlag) {
            isPremium = true;
        }
        // Reuses the existing ServerManager singleton when present, and creates it from the
        // activity otherwise.
        vpnManager = ServerManager.instance;
        if (vpnManager == null) {
            vpnManager = ServerManager.getInstance(MainActivity.instance);
        }
        // register listener
        if (vpnManager.indexOfListener(vpnListener) == -1) {
            vpnManager.listeners.add(vpnListener);
        }

        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        statusView = rootView.findViewById(R.id.vpn_status_view);
        // The status view receives signalCallback, which holds a reference back to this fragment.
        statusView.setSignalImpl(signalCallback);

        serverImage = rootView.findViewById(R.id.img_server);
        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        circleButton = rootView.findViewById(R.id.bg_circle_layout);

        countryName = rootView.findViewById(R.id.country_name);
        RelativeLayout myLanguages_layout = rootView.findViewById(R.id.rel__main_local);

        RelativeLayout rate_layout = rootView.findViewById(R.id.rel__rate);
        RelativeLayout share_layout = rootView.findViewById(R.id.rel__share);
        RelativeLayout privacy_policy = rootView.findViewById(R.id.privacypolicy);
        // Opens the privacy policy page through a chooser so the user picks the browser.
        privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = null;
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy.html"));
                startActivity(Intent.createChooser(browserIntent, "Browse with"));
            }
        });
        rootView.findViewById(R.id.rel__vpn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(GravityCompat.START);//close drawer
                // RESULT_OK comes back when the VPN must restart with the new app choice.
                MainFragment.this.startActivityForResult(new Intent(MainActivity.instance, ProxyAppListActivity.class), 1001);
            }
        });
        myLanguages_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(GravityCompat.START);//close drawer
                Intent intent = new Intent(MainActivity.instance, local_langage.class);
                // Request code 275 has no branch in onActivityResult, so its result goes to the
                // superclass.
                MainFragment.this.startActivityForResult(intent, 275);
            }
        });


        rate_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(GravityCompat.START);//close drawer
                Context context = MainActivity.instance;

                // Tries the store app's details page first, then the web details page. When
                // neither intent resolves, nothing happens, and an ActivityNotFoundException is
                // swallowed.
                try {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                    storeIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                    storeIntent.setPackage("com.android.vending");
                    if (storeIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(storeIntent);
                    } else {
                        storeIntent = new Intent(Intent.ACTION_VIEW);
                        storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                        if (storeIntent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(storeIntent);
                        }
                    }

                } catch (ActivityNotFoundException notFound) {
                }
            }
        });

        share_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(GravityCompat.START);//close drawer
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");

                String shareBody = getString(R.string.string_main_share_text);
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                Intent chooser = Intent.createChooser(intent, getString(R.string.string_main_share_subject));
                // A null chooser raises an IllegalStateException whose stack trace is trimmed by
                // ErrorReporter before it is thrown.
                if (chooser == null) {
                    IllegalStateException ex = new IllegalStateException("Intent.createChooser(\n  \u2026ubject)\n                )" + " must not be null");
                    ErrorReporter.trimStackTrace(ex);
                    throw ex;
                } else {
                    MainFragment.this.startActivity(chooser);

                }


            }
        });

        // These three views share the fragment's onClick. It has branches only for the bottom
        // layout and the menu button.
        View[] clickViews = {bottomLayout, serverImage,
                rootView.findViewById(R.id.menu_left)};
        for (int i = 0; i < clickViews.length; i++) {
            clickViews[i].setOnClickListener(this);
        }


        noAdsIcon = rootView.findViewById(R.id.ic_drawer_noads_new);


        updateCountryName();
        // Registered on MainActivity.instance as not exported, so only this app can deliver the
        // operation action. onDestroy unregisters it.
        receiver = new OperationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("secure_handler_operation_on_mainactivity");
        ContextCompat.registerReceiver(MainActivity.instance, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        adsDialog = new Dialog(MainActivity.instance);
        adsDialog.setContentView(R.layout.ads_dialog_layout);
        adsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adsDialog.setCancelable(false);


        return rootView;


    }

    /**
     * Inner class, so it reads the fragment's fields directly. It acts only on the operation
     * action and only while the fragment is not destroyed.
     */
    public class OperationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Operations 100, 103 and 106 (106 only with a code) refresh the account, 101 may show
            // an update, 105 (a synced server list) may start a pending auto-connect, 107 reconnects,
            // and 108 auto-connects. All other codes do nothing.
            if (!isDestroyed && TextUtils.equals(intent.getAction(), "secure_handler_operation_on_mainactivity")) {
                int operation = intent.getIntExtra("operation", -1);
                switch (operation) {
                    case 100:
                        refreshAccount();
                        break;
                    case 101:
                        String updates = intent.getStringExtra("updates");
                        // The update dialog is shown only when the updates extra parses to a
                        // non-null result and update_switch_show is off.
                        if ((!TextUtils.isEmpty(updates) ? AppHelper.parseUpdate(updates) : null) != null) {
                            if (!isDestroyed) {
                                boolean show = VpnUtils.getBoolPref(MainFragment.this.context, null, "update_switch_show", false);
                                if (!show) {
                                    AppHelper.showUpdate(MainFragment.this.context);
                                }
                            }
                        }
                        break;
                    case 102:
                        break;
                    case 103:
                        refreshAccount();
                        break;
                    case 104:
                        break;
                    case 105:
                        requestAutoConnect();
                        break;
                    case 106:
                        int code = intent.getIntExtra("code", -1);
                        if (code != -1) {
                            refreshAccount();
                        }
                        break;
                    case 107:
                        // If a connection is active, requestDisconnect handles the restart.
                        // Otherwise startConnect runs 100 ms later.
                        if (!requestDisconnect()) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    vpnManager.startConnect();
                                }
                            }, 100);
                        }
                        break;
                    case 108:
                        // Auto-connect runs only when the manager is neither busy nor active. It
                        // picks the first server (from the VIP list for VIP users) in mode 0,
                        // posts a ServerChangeRunnable on the manager's handler, and then starts
                        // connecting.
                        if (vpnManager != null && !vpnManager.isBusy() && !vpnManager.isActive()) {
                            ServerItem item = VpnUtils.firstServerItem(vpnManager.config, PrefsHelper.isVip(MainFragment.this.context));
                            if (item != null && item.node != null) {
                                vpnManager.mode = 0;
                                vpnManager.currentServer = item;
                                vpnManager.handler.post(vpnManager.new ServerChangeRunnable());
                                vpnManager.startConnect();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Every lifecycle hook calls this so statusView is set before use. The fallback lookup goes
     * through getActivity(), so it needs an attached activity.
     */
    public final void bindStatusView() {
        if (statusView == null) {
            statusView = getActivity().findViewById(R.id.vpn_status_view);
            statusView.setSignalImpl(signalCallback);
        }
    }

    /**
     * Marks the fragment alive again, lowers the launch flag (isPremium keeps its value), restarts
     * the uptime timer and makes sure the app service is running.
     */
    @Override
    public void onStart() {
        super.onStart();
        isDestroyed = false;
        if (ServerListHolder.launchFlag) {
            ServerListHolder.launchFlag = false;
        }
        bindStatusView();
        // start uptime timer
        statusView.startUptimeTimer();
        // start the app service if it isn't running yet
        startService();
    }

    /**
     * Starts AppService only when no instance exists. Below Android O it always starts. From O on,
     * it starts only while the device is interactive, because background apps there may not start
     * services. Any Throwable is printed.
     */
    private void startService() {
        Context context = MainFragment.this.context;
        if (AppService.instance == null) {
            try {
                boolean compatible = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
                if (compatible) {
                    context.startService(new Intent(context, AppService.class));
                } else {
                    boolean ready = false;
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        ready = powerManager.isScreenOn();
                    } else {
                        ready = powerManager.isInteractive();
                    }
                    if (ready) {
                        context.startService(new Intent(context, AppService.class));
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the uptime timer while the screen is not visible. onStart restarts it.
     */
    @Override
    public void onStop() {
        super.onStop();
        bindStatusView();
        statusView.stopUptimeTimer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Returns true for every item, so no menu item reaches other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Marks the app as foreground and refreshes status for non-premium users. While reconnecting
     * is set, the status view is left alone so the reconnect sequence is not overwritten.
     */
    @Override
    public void onResume() {
        super.onResume();
        ServerListHolder.getInstance();
        ServerListHolder.inBackground = false;
        bindStatusView();
        if (!isPremium) {
            PrefsHelper.refreshStatus(context, false);
            if (!reconnecting) {
                statusView.refreshVisibility(false);
            }
        }
        // When the manager is active but the global state differs from the last state seen by the
        // listener, forcing CONNECTED replays the state change. Otherwise only the connected state
        // view is refreshed.
        if (vpnManager.isActive()) {
            if (ServerManager.state != currentState) {
                vpnManager.setState(ConnectionState.CONNECTED);
            } else {
                if (!reconnecting) {
                    statusView.updateConnectedState();

                }
            }
        }

        Activity activity = MainActivity.instance;
        // Account refresh and the VIP query run only after the accept_gdpr pref is set. A missing
        // activity counts as not accepted.
        boolean accept_gdpr = activity == null ? false : VpnUtils.getBoolPref(activity, null, "accept_gdpr", false);
        if (accept_gdpr) {
            if (!isPremium) {
                refreshAccount();
            }
            Context context = MainFragment.this.context;
            // Starts a VipStatusThread when none is running, the network is up, and the user is
            // registered with a user id. The query counts as overdue when it never succeeded or
            // when AppHelper.isExpired reports the last success expired over a 3-minute span.
            if (!VipStatusThread.isRunning && VpnUtils.isNetworkAvailable(context)) {
                boolean overdue = false;
                if (StatStore.getRegisterInfo(context) != null && !TextUtils.isEmpty(PrefsHelper.getUserId(context))) {
                    long lastVipQuery = VpnUtils.getLongPref(context, null, "vip_status_query_success_time", 0L);
                    if (lastVipQuery == 0L) {
                        overdue = true;
                    } else {
                        overdue = AppHelper.isExpired(lastVipQuery, Calendar.MINUTE, 3);
                    }
                }
                if (overdue) {
                    new VipStatusThread(context).start();
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        bindStatusView();
    }

    /**
     * Unregistering the receiver ignores every Throwable. The fragment is marked as in background
     * and its listener is removed from the manager before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        isDestroyed = true;
        if (receiver != null) {
            try {
                MainActivity.instance.unregisterReceiver(this.receiver);
            } catch (Throwable ex) {
            }
            this.receiver = null;
        }

        ServerListHolder.getInstance();
        ServerListHolder.inBackground = true;
        // unregister listener
        int index = vpnManager.indexOfListener(vpnListener);
        if (index >= 0) {
            vpnManager.listeners.remove(index);
        }
        super.onDestroy();
    }

    /**
     * Code 19 is the VPN consent result and starts the connection on RESULT_OK. Code 1001 is the
     * app list result and restarts an active connection. Any other code, or a non-OK result, goes
     * to the superclass.
     */
    @Override
    public void onActivityResult(int req, int res, Intent data) {
        if (req == 19 && res == Activity.RESULT_OK) {
            vpnManager.startConnect();
        } else if (req == 1001 && res == Activity.RESULT_OK) {
            requestDisconnect();
        } else {
            super.onActivityResult(req, res, data);
        }
    }

    /**
     * Ends the reconnect phase, then picks a server after 100 ms. In mode 0 with an idle manager,
     * a VIP user whose config has a VIP entry address gets the first server matching the current
     * server's vip flag, or a VIP server when none is selected; all others get a non-VIP server.
     * startConnect runs whatever the mode.
     */
    public synchronized void scheduleConnect() {
        reconnecting = false;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (vpnManager.mode == 0
                        && !vpnManager.isActive() && !vpnManager.isBusy()) {
                    ServerItem newServer;
                    if (PrefsHelper.isVip(context)) {
                        ServerConfig config = vpnManager.config;
                        ServerEntry entry = config.vip;
                        if (entry != null && entry.address != null) {
                            ServerItem current = vpnManager.currentServer;
                            if (current != null) {
                                newServer = VpnUtils.firstServerItem(config, current.node.vip);
                            } else {
                                newServer = VpnUtils.firstServerItem(config, true);
                            }
                        } else {
                            newServer = VpnUtils.firstServerItem(vpnManager.config, false);
                        }
                    } else {
                        newServer = VpnUtils.firstServerItem(vpnManager.config, false);
                    }
                    vpnManager.connectTo(newServer);
                }
                vpnManager.startConnect();
            }
        }, 100);
    }

    /**
     * Sends the auto-connect operation once, as soon as a server list is loaded.
     */
    public void requestAutoConnect() {
        // Needs both the flag and a loaded config. The flag is cleared before operation 108 is
        // sent, so a second call, such as one from operation 105, sends nothing.
        if (autoConnect && vpnManager.config != null) {
            autoConnect = false;
            PrefsHelper.sendOperation(context, 108);
        }
    }

    public void refreshAccount() {
        PrefsHelper.isVip(context);
        StatStore.getRegisterInfo(context);
    }

    public int failCount = 0;
    /**
     * Set to true by requestDisconnect and back to false by scheduleConnect. While it is true,
     * onResume does not refresh the status view.
     */
    public boolean reconnecting = false;

    public StatCallback signalCallback = new ConnectClickListener(this);

    /**
     * Lets the status view's connect controls reach this fragment.
     */
    public static final class ConnectClickListener implements StatCallback {
        public final MainFragment fragment;

        public ConnectClickListener(MainFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * The last state the listener received while the fragment was alive. It is null until the
     * first state event.
     */
    public ConnectionState currentState;

    /**
     * Runs once per scheduling, 60 s after onConnected, and refreshes status only while a
     * connection is active. Any exception is swallowed.
     */
    public Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!isDestroyed) {
                    if (vpnManager.isActive()) {
                        PrefsHelper.refreshStatus(context, false);
                    }
                }
            } catch (Exception e) {
            }
        }
    };


    @Override
    public void onClick(View v) {
        // While the manager is not busy, the bottom bar opens the server list. The first tap also
        // records the tap_server_icon pref. The menu button toggles the start drawer.
        if (v == bottomLayout) {

            if (!vpnManager.isBusy()) {
                Context context = MainFragment.this.context;
                boolean tapServerIcon = VpnUtils.getBoolPref(context, null, "tap_server_icon", false);
                if (!tapServerIcon) {
                    SharedPreferences prefs = VpnUtils.getPrefs(context, null);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("tap_server_icon", true);
                    editor.apply();
                }
                startActivity(new Intent(MainActivity.instance, ServerActivity.class));


            }
        } else if (v.getId() == R.id.menu_left) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);//close drawer
            } else {
                drawerLayout.openDrawer(GravityCompat.START);//open drawer
            }

        }
    }

    /**
     * Shows the country name for the current server, resolved through Locale from the country code
     * in the default locale, plus a flag drawable named flag_ and the lowercase code. A missing
     * flag (identifier 0) or a failure while setting the image switches the chip to the
     * choose-server placeholder.
     */
    public void updateCountryName() {
        ServerItem item = vpnManager.currentServer;
        if (item == null || item.node == null) {
            return;
        }
        countryName.setText(new Locale("", item.node.country).getDisplayCountry());
        int resourceId = context.getResources().getIdentifier("flag_" + item.node.country.toLowerCase(Locale.US), "drawable", context.getPackageName());
        if (resourceId == 0) {
            countryName.setText(getResources().getString(R.string.choose_server));
            resourceId = R.drawable.ic_main_language;
        }
        try {
            serverImage.setImageResource(resourceId);

        } catch (Exception e) {
            countryName.setText(getResources().getString(R.string.choose_server));
            serverImage.setImageResource(R.drawable.ic_main_language);
        }
    }

    /**
     * In mode 0 the placeholder replaces the server chip, except while the global state is
     * CONNECTED or CONNECTING.
     */
    public void updateServerIcon() {
        if (vpnManager.mode == 0) {
            if (ServerManager.state == ConnectionState.CONNECTED || ServerManager.state == ConnectionState.CONNECTING) {
                // do nothing
            } else {
                serverImage.setImageResource(R.drawable.ic_main_language);
                countryName.setText(getResources().getString(R.string.choose_server));
            }
        }
    }

    /**
     * Returns false without side effects when nothing is active, which lets callers start a
     * connection directly. Otherwise it sets reconnecting, hides the time and ping views 400 ms
     * later if the connection is still up, and runs a task on the manager.
     */
    public boolean requestDisconnect() {
        if (!vpnManager.isActive()) {
            return false;
        }
        reconnecting = true;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (vpnManager.isActive() && !isDestroyed) {
                    VpnStatusView statusView = MainFragment.this.statusView;
                    statusView.stopUptimeTimer();
                    ServerItem item = statusView.vpnManager.currentServer;
                    ServerNode node = item != null ? item.node : null;
                    VpnUtils.hideView(statusView.connectTimeText);
                    VpnUtils.hideView(statusView.pingDelayText);
                    VpnUtils.hideView(statusView.pingDelayUnitText);
                }
            }
        }, 400);

        vpnManager.runTask(new AsyncTask.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // On success the state goes to IDLE, and scheduleConnect runs 240 ms later. It
                // then waits another 100 ms, so the new connection starts about 340 ms after the
                // task succeeds.
                vpnManager.setState(ConnectionState.IDLE);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scheduleConnect();
                    }
                }, 240);
            }

            @Override
            public void onFailure() {
                /* ignore */
            }

            @Override
            public void onComplete() {
                /* ignore */
            }
        });
        return true;
    }
}
