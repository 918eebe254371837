/*
 * Shows the server list inside the hosting ServerActivity, with a header row, an empty-state
 * layout with a refresh button, and a native ad loaded into a frame. Subclasses supply the
 * adapter, which must be a ServerAdapter because it is cast to one. onCreate caches the activity
 * and the ServerManager singleton; onViewCreated builds the list, fills it from the manager's
 * config and starts the ad load; showServers and updateEmptyView switch between the list and the
 * empty state. Clicks set manager.mode, 0 for the header and 1 for a list row, before handing a
 * server to the activity.
 */
package app.ui.server;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalmebex.freevpnmaster.R;
import com.jalmebex.secure.activity.ServerActivity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import app.ads2.MainFragment;
import app.helper.AppHelper;
import app.vpn.core.data.config.ServerConfig;
import app.vpn.ServerManager;
import app.vpn.core.server.model.ServerItem;
import app.vpn.core.server.model.ServerNode;
import app.ui.list.CountryAdapter;
import app.ui.list.ServerAdapter;
import app.vpn.util.VpnUtils;

/**
 * 服务器列表
 */
public abstract class BaseServerListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Read by NativeAdListener when an ad fails to load.
     */
    public static String adTag = "native_banner" + "---";
    public ListView serverList;
    public ServerActivity serverActivity;
    public RelativeLayout headerLayout;
    public RelativeLayout addLayout;
    public FrameLayout illegalUserLayout;
    public FrameLayout nativeAdFrame;
    public CountryAdapter adapter;
    public ServerManager manager;
    public View headerView;


    /**
     * Must return a ServerAdapter; onViewCreated and showServers cast the result and would throw
     * ClassCastException otherwise.
     */
    public abstract CountryAdapter createAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // ServerActivity.
        serverActivity = (ServerActivity) this.getActivity();
        manager = ServerManager.instance;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // Without an activity no layout is inflated and the base Fragment's view is returned
        // instead.
        if (getActivity() == null)
            return super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

        return layoutInflater.inflate(R.layout.fragment_server_list, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);


        // The header is inflated with no parent, so it gets its layout params from the ListView
        // when it is added below.
        headerView = View.inflate(serverActivity, R.layout.view_services_list_header, null);
        serverList = view.findViewById(R.id.server_list);
        illegalUserLayout = view.findViewById(R.id.illegal_user_layout);
        adapter = createAdapter();
        // Called before setAdapter: it fills and notifies the adapter, and the list shows that
        // data once the adapter is attached.
        showServers(manager.config);

        // Added as non-selectable, so taps on it never reach onItemClick and are handled through
        // the click listener instead; it also shifts every row position by one.
        serverList.addHeaderView(headerView, null, false);
        serverList.setAdapter(adapter);
        serverList.setOnItemClickListener(this);


        headerLayout = headerView.findViewById(R.id.header_layout);

        if (manager.hasServers()) {
            int modeVal = manager.mode;
            // 1: connect mode
            if (modeVal == 1) {
                if (!manager.userInfo.account.premium) {
                    ServerConfig serverConfig = manager.config;
                }
            }
        }
        headerLayout.setOnClickListener(this);

        CountryAdapter.SelectionCallback cb = new CountryAdapter.SelectionCallback() {
        };
        ((ServerAdapter) adapter).selectionListener = cb;


        // Chooses between the list and the empty state right after the first fill.
        updateEmptyView();


        illegalUserLayout.findViewById(R.id.btn_refresh).setOnClickListener(this);



        addLayout = view.findViewById(R.id.add_lay);
        nativeAdFrame = view.findViewById(R.id.frame);
        // A new ad request is made on every view creation; NativeAdLoadedListener receives the
        // loaded ad together with the frame to show it in.
        AdLoader adLoader = new AdLoader.Builder(serverActivity, "/22451999930/com.jalmebex.freevpnmaster_fastvpn_native")
                .forNativeAd(new NativeAdLoadedListener(this, nativeAdFrame))
                .withAdListener(new NativeAdListener(this))
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onClick(View v) {
        // Does nothing while the list is empty; otherwise switches to select mode and hands the
        // activity the first server item VpnUtils finds in the current config.
        if (v == headerLayout) {
            if (adapter != null && adapter.getCount() > 0) {
                // 0: select mode
                manager.mode = 0;
                serverActivity.selectServer(VpnUtils.firstServerItem(manager.config, false));
            }
        } else if (v == illegalUserLayout.findViewById(R.id.btn_refresh)) {
            SwipeRefreshLayout refreshLayout = serverActivity.refreshLayout;
            // The spinner is only switched on if it is not already showing, but onRefresh is
            // called on every tap, so tapping during a refresh starts another.
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            }
            serverActivity.onRefresh();
        }

    }

    /**
     * Does nothing once the fragment is detached. Shows the empty-state layout when the adapter
     * has no rows or ServerManager is busy, and the list otherwise; e.g. five servers while the
     * manager is busy still show the empty state.
     */
    public final void updateEmptyView() {
        if (!isAdded()) {
            return;
        }

        if (adapter == null) {
            adapter = createAdapter();
        }


        if ((adapter != null && adapter.getCount() <= 0) || ServerManager.instance.isBusy()) {

            VpnUtils.showView(illegalUserLayout);

            VpnUtils.hideView(serverList);
        } else {

            VpnUtils.hideView(illegalUserLayout);

            VpnUtils.showView(serverList);
        }


    }

    /**
     * Replaces the adapter's items with what VpnUtils.getBestServer returns for config.server; a
     * null config or server list keeps the old items, but the adapter is still notified and the
     * empty state is rechecked.
     */
    public void showServers(ServerConfig config) {
        if (!isAdded()) {
            return;
        }

        if (adapter == null) {
            adapter = createAdapter();
        }

        if (adapter != null) {
            ServerAdapter serverAdapter = (ServerAdapter) adapter;
            if (config != null && config.server != null) {
                serverAdapter.items.clear();
                // The same timestamp is stored on the adapter and passed to getBestServer.
                long timestamp = serverAdapter.timestamp = VpnUtils.secondsSinceVpnRefresh();
                serverAdapter.items.addAll(VpnUtils.getBestServer(config.server, timestamp, false));
                serverAdapter.items.size();
            }
            serverAdapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    /**
     * The pending action and connect mode are set before the server is selected, so both are in
     * place when the activity acts on it. Any exception, including a failed cast of the row item,
     * is swallowed, leaving mode at 1 and pendingAction at connect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        MainFragment.pendingAction = "connect";
        try {
            // 1: connect mode
            manager.mode = 1;
            // parent.getAdapter() is the header-wrapping adapter, so a position that counts the
            // header row still maps to the right node.
            ServerNode node = (ServerNode) parent.getAdapter().getItem(position);
            ServerItem serverItem = new ServerItem();
            // The tapped node is matched against the current config and wrapped in a fresh
            // ServerItem.
            serverItem.node = VpnUtils.findBestMatch(node, ServerManager.instance.config);
            serverActivity.selectServer(serverItem);
            AppHelper.notifyServerChanged(serverActivity);
        } catch (Throwable th) {
        }


    }
}
