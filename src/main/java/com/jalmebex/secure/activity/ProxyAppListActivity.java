/*
 * Lets the user pick installed apps whose traffic bypasses the VPN. AppListLoader lists the
 * installed apps in the background and sorts them with AppNameComparator. The result fills
 * appList, which is the same list object that ServerListHolder caches. Excluded package names live
 * in disabledApps, which updateAdapter hands to the adapter as its selection, so list toggles and
 * the select-all row edit that set directly. savedDisabledApps keeps the stored copy from the last
 * preference read. On back, that copy is compared with disabledApps to decide whether a running
 * VPN should be offered a restart. Both sets are read from and written to the "disable_app_list"
 * string set in the "disable_app_list" preferences.
 */
package com.jalmebex.secure.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.y.AppUtils;
import com.jalmebex.freevpnmaster.R;
import com.jalmebex.secure.app.base.BaseActivity;
import com.jalmebex.secure.view.CustomToolbar;
import com.signallab.lib.SignalService;

import app.ui.list.ProxyAppAdapter;
import app.dalrato.StatStore;
import app.model.AppInfo;
import app.vpn.ServerManager;
import app.connect.ServerListHolder;
import app.ui.toolbar.ToolbarActivityHolder;
import app.vpn.util.AsyncTask;
import app.vpn.util.VpnUtils;
import app.dialog.message.MessageDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ProxyAppListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    public TextView headerTitle;
    public ImageView selectAllSwitch;
    public LinearLayout selectAllLayout;
    public ProxyAppAdapter appAdapter;
    public SwipeRefreshLayout refreshLayout;
    public ListView listView;
    public CustomToolbar toolbar;
    /**
     * Holds the most recent loader, so a new load is refused while it still reports running.
     */
    public AppListLoader loadTask;
    /**
     * refreshSelectionState sets this to true only when no app is excluded. The select-all click
     * flips it and applies the new state to every listed app.
     */
    public boolean allSelected = false;
    public List<AppInfo> appList;
    /**
     * The same Set instance is reused: it is cleared and refilled but never reassigned, so the
     * adapter's reference to it stays valid.
     */
    public Set<String> disabledApps;
    /**
     * Holds the excluded set as last read from preferences and serves as the baseline for change
     * detection on back.
     */
    public Set<String> savedDisabledApps;
    public Dialog applyDialog;

    @Override
    public boolean shouldReload() {
        return true;
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        toolbar.setOnTabClicklistener(new ToolbarActivityHolder(ProxyAppListActivity.this));
        toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.menu_vpn_setting));
        // Both sets start empty with capacity 0 and are filled in place by loadDisabledApps.
        disabledApps = new ArraySet<>(0);
        savedDisabledApps = new ArraySet<>(0);
        // This is the holder's list itself, not a copy, so the clear and addAll calls after a load
        // also change the shared cache.
        appList = ServerListHolder.getInstance().items;
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        listView = (ListView) findViewById(R.id.list);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.color_main_content_text);

        headerTitle = (TextView) findViewById(R.id.app_header_title);
        selectAllLayout = (LinearLayout) findViewById(R.id.select_all_layout);
        selectAllSwitch = (ImageView) findViewById(R.id.select_all_switch);

        appAdapter = new ProxyAppAdapter(activity);
        appAdapter.listener = new AppSwitchListener(this);
        listView.setAdapter(appAdapter);
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the flag off excludes every listed package, so no app uses the VPN;
                // turning it on clears the set, so every app does. For example, a 4-app list with
                // nothing excluded reads true; a tap sets false and adds all 4 packages, and the
                // header count drops to 0.
                allSelected = !allSelected;
                // The adapter's selection is the set of apps excluded from the VPN
                if (!allSelected) {
                    for (AppInfo app : appAdapter.apps) {
                        appAdapter.selectedPackages.add(app.packageName);
                    }
                } else {
                    Set<String> selected = appAdapter.selectedPackages;
                    if (selected != null) {
                        selected.clear();
                    }
                }
                // Redrawing the rows and the header keeps the switches and the count in line with
                // the edited set.
                appAdapter.notifyDataSetChanged();
                refreshSelectionState();
            }
        });


    }

    @Override
    public void onDestroy() {
        // Only a non-empty list is written back, so an empty load result never replaces the cached
        // entries.
        if (appList != null && appList.size() > 0) {
            ServerListHolder.getInstance().items = appList;
        }

        super.onDestroy();
        StatStore.dismissSafely(activity,applyDialog);
    }

    @Override
    public void onBackPressed() {
        try {
            int allowedApps = getEnabledAppCount();
            // Leaving is blocked when apps are listed but all are excluded. The OK-only message
            // appears and the return keeps the screen open. For example, 6 apps with 6 excluded
            // gives 0 and blocks; an empty list never blocks.
            if (allowedApps == 0 && appAdapter.apps.size() > 0) {
                MessageDialog messageDialog = new MessageDialog(activity);
                messageDialog.setMessage(R.string.tip_none_select);
                messageDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        R.string.label_ok, true, null);
                StatStore.showSafely(activity,messageDialog.build());
                return;
            }
            // Offer a restart only if the excluded apps changed while the VPN is active
            boolean configChanged = false;
            ServerManager manager = ServerManager.instance;
            if (manager != null && (SignalService.isConnected() || manager.isActive())) {
                int disabled = disabledApps.size();
                int saved = savedDisabledApps.size();
                // Sets of different sizes count as changed, and sets of equal size are checked
                // member by member. For example, saved {a, b} against current {a, c} has equal
                // sizes, but c is not in the saved set, so the dialog is shown. An empty current
                // set is a change only when something was saved.
                if (disabled > 0) {
                    if (disabled != saved) {
                        configChanged = true;
                    } else {
                        for (String packageName : disabledApps) {
                            if (!savedDisabledApps.contains(packageName)) {
                                configChanged = true;
                                break;
                            }
                        }
                    }
                } else if (saved > 0) {
                    configChanged = true;
                }
            }
            if (configChanged) {
                showApplyDialog();
            } else {
                // With no running VPN, or no change, the selection is saved and the default back
                // handling runs without asking.
                saveDisabledApps();
                getOnBackPressedDispatcher().onBackPressed();
            }
        } catch (Throwable e) {
            // Any error falls back to the default back handling, so the user can still leave; this
            // path skips the save.
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public void reload() {
        // A cached list is redisplayed at once with the stored exclusions; only an empty or
        // missing list starts a background load.
        if (appList != null && appList.size() > 0) {
            refreshLayout.setRefreshing(true);
            loadDisabledApps();
            updateAdapter();
            refreshLayout.setRefreshing(false);
        } else {
            loadAppList();
        }
    }

    @Override
    public void onRefresh() {
        loadAppList();
    }

    public final int getEnabledAppCount() {
        int total = appAdapter.getCount();
        // An empty adapter returns 0 early, before any counting.
        if (total <= 0) return 0;

        // Only excluded entries that are in the list count; a saved package of a removed app
        // does not. For example, 3 listed and 4 excluded, one of them removed, gives 0.
        int disabled = 0;
        for (AppInfo app : appAdapter.apps) {
            if (disabledApps.contains(app.packageName)) disabled++;
        }
        return total - disabled;
    }

    public void loadDisabledApps() {
        // With nothing stored, getStringSet returns null and both sets keep their current
        // contents.
        Set<String> set = VpnUtils.getPrefs(activity,"disable_app_list").
                getStringSet("disable_app_list",null);
        if(set != null) {
            // The contents are copied into the existing sets rather than keeping the returned set,
            // because a set returned by SharedPreferences must not be modified. It also keeps the
            // adapter's shared reference valid.
            disabledApps.clear();
            disabledApps.addAll(set);

            savedDisabledApps.clear();
            savedDisabledApps.addAll(set);
        }
    }

    public final void showApplyDialog() {
        // The dialog is built once and reused on later back presses.
        if (applyDialog == null) {
            MessageDialog messageDialog = new MessageDialog(activity);
            VpnUtils.showView(messageDialog.titleView);
            messageDialog.titleView.setText(R.string.tip_tips);
            messageDialog.setMessage(R.string.tip_apply);
            // Both buttons save the selection and finish. Restart also returns RESULT_OK so the
            // caller can act on it, while later finishes with the default result.
            messageDialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.op_restart, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDisabledApps();
                    setResult(RESULT_OK);
                    finish();
                }
            });
            messageDialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.op_later, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDisabledApps();
                    finish();
                }
            });
            applyDialog = messageDialog.build();
        }
        StatStore.showSafely(activity,applyDialog);
    }

    public void saveDisabledApps() {
        if(disabledApps != null) {
            Context applicationContext = getApplicationContext();
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            SharedPreferences.Editor editor = VpnUtils.getPrefs(applicationContext, "disable_app_list").edit();
            editor.putStringSet("disable_app_list", disabledApps);
            editor.apply();
        }
    }

    public final void loadAppList() {
        // While a load is running, further requests, such as repeated swipes, are ignored.
        if(loadTask == null || !loadTask.running) {
            loadTask = new AppListLoader();
            loadTask.callback = new AsyncTask.ResultCallback() {
                @Override
                public void onStart() {
                    refreshLayout.setRefreshing(true);
                }

                @Override
                public void onSuccess(Object result) {
                    refreshLayout.setRefreshing(false);
                    // Rereading prefs here, on the main thread that the list uses, means a refresh
                    // drops unsaved ticks whenever a stored set exists.
                    loadDisabledApps();
                    if(!destroyed) {
                        // The shared list is only replaced while the screen is not destroyed, but
                        // the adapter is still updated in either case.
                        appList.clear();
                        // The cast holds because doInBackground always returns a List of AppInfo,
                        // and that list is empty when an exception occurs.
                        appList.addAll((List<AppInfo>) result);
                    }
                    updateAdapter();
                }

                @Override
                public void onComplete() {
                    updateAdapter();
                }
            };
            loadTask.execute();
        }
    }

    public void refreshSelectionState() {
        // allSelected and the switch are on only for an empty set; a set larger than the list
        // (saved packages of removed apps) counts as every app excluded.
        if(disabledApps.size() <= 0) {
            allSelected = true;
            selectAllSwitch.setImageResource(R.drawable.img_notification_switch_on);
        } else if(disabledApps.size() == appAdapter.apps.size()) {
            allSelected = false;
            selectAllSwitch.setImageResource(R.drawable.img_notification_switch_off);
        } else if(disabledApps.size() < appAdapter.apps.size()) {
            allSelected = false;
            selectAllSwitch.setImageResource(R.drawable.img_notification_switch_off);
        } else if(disabledApps.size() > appAdapter.apps.size()) {
            allSelected = false;
            selectAllSwitch.setImageResource(R.drawable.img_notification_switch_off);
        } else {
            allSelected = false;
            selectAllSwitch.setImageResource(R.drawable.img_notification_switch_on);
        }
        // Locale.US keeps the count's digits ASCII whatever the device language.
        headerTitle.setText(String.format(Locale.US, getString(R.string.label_use_vpn_for),
                getEnabledAppCount()));
        VpnUtils.showView(findViewById(R.id.app_list_header));
    }

    public void updateAdapter() {
        refreshLayout.setRefreshing(false);
        ProxyAppAdapter adapter = appAdapter;
        List<AppInfo> list = appList;
        // The adapter gets the same set object, so every toggle in the list lands in disabledApps,
        // and that set is what saveDisabledApps stores.
        adapter.selectedPackages = disabledApps;
        if (list != null) {
            // The adapter's own list is refilled with a copy of the entries; a null appList leaves
            // its current rows in place.
            adapter.apps.clear();
            adapter.apps.addAll(list);
        }
        adapter.notifyDataSetChanged();
        refreshSelectionState();
    }




   

    /**
     * Lets the list's switches reach this screen.
     */
    public static final class AppSwitchListener implements ProxyAppAdapter.ListChangeListener {
        public final ProxyAppListActivity activity;

        public AppSwitchListener(ProxyAppListActivity activity) {
            this.activity = activity;
        }
    }

    public class AppListLoader extends AsyncTask {
        @Override
        public Object doInBackground() {
            try {
                // A null or failing result throws, is caught, and becomes an empty list, so the
                // success callback always receives a list.
                List<AppInfo> list = AppUtils.getInstalledApps(ProxyAppListActivity.this.activity);
                if(list.size() > 0) {
                    Collections.sort(list, new AppNameComparator());
                }
                return list;
            } catch (Exception e) {
                return new ArrayList<AppInfo>();
            }
        }
    }

    /**
     * Orders apps by name ignoring case, one character at a time, and shorter names win ties.
     * Differing characters are compared upper-cased first, then lower-cased. For example, "app"
     * against "Apple" matches a/A, p and p, then returns 3 - 5 = -2, so "app" sorts first. "Zoom"
     * against "apple" returns 'z' - 'a' = 25, so "apple" sorts first.
     */
    public class AppNameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            AppInfo sc0 = (AppInfo)o1;
            AppInfo sc1 = (AppInfo)o2;
            String str0 = sc0.appName;
            String str1 = sc1.appName;
            int len0 = str0.length();
            int len1 = str1.length();
            int len = Math.min(len0, len1);

            for(int i=0; i<len; i++) {
                char chr0 = str0.charAt(i);
                char chr1 = str1.charAt(i);

                if(chr0 != chr1) {
                    chr0 = Character.toUpperCase(chr0);
                    chr1 = Character.toUpperCase(chr1);
                    if(chr0 != chr1) {
                        chr0 = Character.toLowerCase(chr0);
                        chr1 = Character.toLowerCase(chr1);
                        if(chr0 != chr1) {
                            return chr0-chr1;
                        }
                    }
                }
            }

            // Equal prefixes fall back to length, so equal names of equal length return 0.
            return len0-len1;
        }
    }


}
