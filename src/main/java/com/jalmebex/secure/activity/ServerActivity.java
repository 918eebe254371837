/*
 * Shows the server list as two swipeable pages, free and premium, ordered by the VIP state read in
 * onCreate. Pull-to-refresh and the toolbar refresh icon share one refresh path. onRefresh either
 * starts an ActivationThread or sets ActivationThread.needUpdateUi. UiUpdateReceiver, registered
 * in onCreate and removed in onDestroy, reloads both lists from serverManager.config when opcode
 * 105 arrives. The page listener, the pager adapter and onLayoutReady keep currentServerList and
 * refreshLayout's scrollable child in step, and picking a server stores it on
 * ServerManager.instance, queues a select task and closes the activity.
 */
package com.jalmebex.secure.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalmebex.freevpnmaster.R;
import com.jalmebex.secure.app.base.BaseActivity;
import com.jalmebex.secure.view.CustomSwipeRefreshLayout;
import com.jalmebex.secure.view.CustomToolbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.ads.InterstitialManager;
import app.ui.server.BaseServerListFragment;
import app.ui.server.ServerListFragment;
import app.dalrato.PrefsHelper;
import app.ads2.ServerRefreshRunnable;
import app.vpn.ServerManager;
import app.vpn.core.server.model.ServerItem;
import app.vpn.core.data.config.ServerConfig;
import app.sync.ActivationThread;
import app.ui.toolbar.ToolbarActivityHolder;
import app.vpn.util.VpnUtils;

public class ServerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    public CustomToolbar toolbar = null;
    public ImageView rightIcon;

    public Dialog adsDialog;

    public ServerManager serverManager;

    public UiUpdateReceiver uiReceiver;
    /**
     * Both lists are kept as fields, so the adapter hands out these same instances and the
     * receiver and onResume refresh the fragments actually on screen; currentServerList is only
     * ever set to one of the other two.
     */
    public BaseServerListFragment premiumServerList, freeServerList, currentServerList;
    public CustomSwipeRefreshLayout refreshLayout;
    /**
     * Snapshot of PrefsHelper.isVip taken in onCreate; it decides which list is page 0 and is
     * compared with the live value in onResume.
     */
    public boolean isPremium = false;
    public ViewPager viewPager;

    /**
     * The selection is written to the shared ServerManager before SelectTask is posted, so the
     * task sees it when it later runs on serverManager.handler; the activity finishes without
     * waiting for that task.
     */
    public void selectServer(ServerItem server) {
        serverManager.selectedServer = server;
        serverManager.handler.post(serverManager.new SelectTask(null));
        finish();

        // finish() only schedules the close, so activityContext is still usable for reporting
        // operation 107 here.
        PrefsHelper.sendOperation(activityContext, 107);
    }

    @Override
    public void onRefresh() {
        if (!VpnUtils.isNetworkAvailable(activityContext)) {
            Toast.makeText(activityContext, R.string.tip_no_network_desc, Toast.LENGTH_SHORT).show();

            // While refreshLayout is refreshing, a ServerRefreshRunnable is posted 100 ms later, as in
            // the receiver after a list update.
            if (refreshLayout.isRefreshing()) {
                uiHandler.postDelayed(new ServerRefreshRunnable(this), 100);
            }
        } else if (!ActivationThread.isRunning) {
            if (serverManager.needsRefresh) {
                serverManager.refreshCount++;
            }
            // Started only when ActivationThread.isRunning is false, so this method does not start
            // a second thread while one is active.
            ActivationThread thread = new ActivationThread(activityContext, true);
            thread.start();

        } else {
            // With a thread already running, only the flag is set and no new thread is created.
            ActivationThread.needUpdateUi = true;
        }
    }

    @Override
    public boolean shouldWaitForLayout() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The dispatcher handles the back step first; the interstitial call follows it.
        getOnBackPressedDispatcher().onBackPressed();
        InterstitialManager.showAd(this);
    }

    @Override
    public void onClick(View v) {
        // rightIcon is the only view given this listener in onCreate, so this is the only branch.
        if (v == rightIcon) {
            // The spinner is turned on before onRefresh, so the icon behaves like a pull; in the
            // no-network case onRefresh then sees isRefreshing true and posts
            // ServerRefreshRunnable.
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            }
            onRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();

        // Logs this event with an empty bundle on every creation of the activity.
        mFirebaseAnalytics.logEvent("vpn_allcoutryact", bundle);

        // On API 23 and up the light-status-bar flag gives dark status icons, which stay visible
        // on the white bar set next.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.menu_main_services));
        toolbar.setIconLeft(R.drawable.ic_back);
        toolbar.setOnTabClicklistener(new ToolbarActivityHolder(ServerActivity.this));

        serverManager = ServerManager.instance;
        // Read once here; the page order below and in ServerPagerAdapter depends on it.
        isPremium = PrefsHelper.isVip(activityContext);

        Intent intent = getIntent();
        if (null != intent) {
            intent.getBooleanExtra("purchase", false);
        }

        rightIcon = (ImageView) findViewById(R.id.tb_right_icon);

        refreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.service_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        // Both pages use the same fragment class; which one counts as premium comes only from the
        // field it is stored in.
        freeServerList = new ServerListFragment();
        premiumServerList = new ServerListFragment();

        viewPager = (ViewPager) findViewById(R.id.service_viewpager);
        viewPager.setAdapter(new ServerPagerAdapter(getSupportFragmentManager()));
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // While refreshLayout is refreshing, the enabled state is left as it is.
                if (refreshLayout.isRefreshing()) return;

                // Swipe-to-refresh is disabled while the pager is being dragged
                if (state != 1) {
                    if (!refreshLayout.isEnabled()) {
                        refreshLayout.setEnabled(true);
                    }
                } else {
                    if (refreshLayout.isEnabled()) {
                        refreshLayout.setEnabled(false);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (isPremium) {
                    // For example, with isPremium false, selecting position 1 makes
                    // premiumServerList current, matching getItem(1).
                    currentServerList = position == 0 ? premiumServerList : freeServerList;
                } else {
                    currentServerList = position == 0 ? freeServerList : premiumServerList;
                }
                // refreshLayout is pointed at the visible page's list whenever the page changes.
                refreshLayout.setScrollableChildView(currentServerList.serverList);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
        // Setting the page-0 list directly means currentServerList is set whether or not the
        // listener fires for the initial item.
        currentServerList = isPremium ? premiumServerList : freeServerList;

        View[] views = new View[]{rightIcon};
        for (View view : views) {
            view.setOnClickListener(this);
        }

        // Same action string that onReceive checks again before reading the opcode.
        IntentFilter intentFilter = new IntentFilter("secure_handler_operation_on_mainactivity");
        uiReceiver = new UiUpdateReceiver();
        // Broadcasts with this action from inside the app reach the receiver until onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, uiReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Non-cancelable, with a transparent window background, so only the layout's own content
        // is drawn.
        adsDialog = new Dialog(this);
        adsDialog.setContentView(R.layout.ads_dialog_layout);
        adsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adsDialog.setCancelable(false);

        // An interstitial is requested on opening as well as in onBackPressed.
        InterstitialManager.showAd(this);

    }

    @Override
    public void onDestroy() {
        // uiReceiver is unregistered before super.onDestroy; the null check covers the case where
        // onCreate did not reach the registration.
        if (uiReceiver != null) {
            unregisterReceiver(uiReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPremium != PrefsHelper.isVip(activityContext)) {//Subscription state changed, so refresh the list UI
            // If the first showServers throws, the second list is skipped; the exception is
            // printed and resume continues.
            try {
                ServerConfig config = serverManager.config;
                premiumServerList.showServers(config);
                freeServerList.showServers(config);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLayoutReady() {
        // Runs after layout, when currentServerList's serverList view exists, so refreshLayout
        // gets a real view rather than one from before layout.
        refreshLayout.setScrollableChildView(currentServerList.serverList);
    }

    /**
     * Returns the activity's existing fragment fields instead of creating new ones, so refreshes
     * reach the fragments shown.
     */
    public class ServerPagerAdapter extends FragmentPagerAdapter {
        public ServerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Always two pages: one free list and one premium list.
            return 2;
        }

        // Same page order as the page listener in onCreate.
        @Override
        public Fragment getItem(int position) {
            if (isPremium) {
                return position == 0 ? premiumServerList : freeServerList;
            }
            return position == 0 ? freeServerList : premiumServerList;
        }

    }


    public class UiUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // destroyed is checked here and again in the delayed task, since the activity can be
            // destroyed during the 500 ms wait.
            if (destroyed) return;
            if (TextUtils.equals(intent.getAction(), "secure_handler_operation_on_mainactivity")) {
                // A missing "operation" extra yields -1, which matches no opcode and is ignored.
                int opcode = intent.getIntExtra("operation", -1);

                // Only opcode 105 with need_to_update_ui true triggers a reload; any other opcode
                // or a false or missing flag does nothing.
                if (opcode == 105 && intent.getBooleanExtra("need_to_update_ui", false)) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!destroyed) {
                                try {
                                    // Both lists read the same ServerManager config at the moment
                                    // the delayed task runs, not when the broadcast arrived.
                                    ServerConfig config = serverManager.config;
                                    premiumServerList.showServers(config);
                                    freeServerList.showServers(config);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }

                                // As in onRefresh, a running spinner is handed to
                                // ServerRefreshRunnable 100 ms after the lists are reloaded.
                                if (refreshLayout.isRefreshing()) {
                                    uiHandler.postDelayed(new ServerRefreshRunnable(ServerActivity.this), 100);
                                }
                            }
                        }
                    }, 500);
                }
            }
        }
    }


}
