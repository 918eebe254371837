/*
 * Most values are read through VpnUtils preference accessors with a null second argument, and the
 * registration record comes from StatStore, so getRequestHeaders, getAccount and getUserId change
 * once registration is stored. The vip_status text written by saveVipStatus is what isVip later
 * parses, and isPurchased joins it with the purchase flag, so isAdAllowed is false when either
 * holds. refreshStatus makes sure ApiClient has hosts before an ActivationThread starts. Operation
 * broadcasts carry an int extra named operation under one fixed action.
 */
package app.dalrato;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalmebex.freevpnmaster.Main_application;

import app.helper.AppHelper;
import app.net.api.ApiClient;
import app.net.data.ActivationResult;
import app.sync.ActivationThread;
import app.vpn.util.VpnUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over the default prefs ("signallab"): device identity, registration, VIP state,
 * request headers and the operation broadcasts. Safe to call from worker threads.
 */
public class PrefsHelper {
    /**
     * The action the operation receivers must filter on; a receiver registered for another string
     * gets none of these broadcasts.
     */
    private static final String ACTION_OPERATION = "secure_handler_operation_on_mainactivity";
    // Bundled last-resort server config (server-config JSON), read when network and cache both fail.
    private static final String DEFAULT_SERVER_ASSET = "default_server.json";

    /**
     * The identification headers of every API call. A new mutable map each time; a null context
     * gives only the headers that need none.
     */
    public static Map<String, String> getRequestHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("s-req-lang", AppHelper.getLanguage());
        headers.put("s-req-os", "Android " + Build.VERSION.RELEASE);
        if (context != null) {
            headers.put("s-req-dev-id", getDeviceId(context));
            headers.put("s-req-pkg", context.getPackageName());
            headers.put("s-req-ver", String.valueOf(AppHelper.getVersionCode(context)));
            headers.put("s-req-country", getCountry(context));
            // User id, token and account are sent only after registration; before it there is no
            // register info and these three headers are absent.
            ActivationResult info = StatStore.getRegisterInfo(context);
            if (info != null) {
                headers.put("s-req-user-id", String.valueOf(info.userId));
                // The token goes out as decimal text, e.g. "0" when the stored record had no
                // user_token.
                headers.put("s-req-token", String.valueOf(info.userToken));
                headers.put("s-req-account", getAccount(context));
            }
        }
        return headers;
    }

    /**
     * A random id made on first use and kept in prefs, so it is stable for the install.
     */
    public static synchronized String getDeviceId(Context context) {
        String id = VpnUtils.getString(context, null, "device_id", null);
        // An empty stored id counts as missing, so it is replaced too.
        if (TextUtils.isEmpty(id)) {
            id = String.valueOf(VpnUtils.randomPositiveLong());
            VpnUtils.putString(context, null, "device_id", id);
        }
        return id;
    }

    /**
     * The device country, upper case: SIM, then network, then the locale country at start.
     */
    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Main_application.countryCode;
        }
        // Locale.US keeps the upper-casing independent of the device locale, e.g. "us" becomes
        // "US".
        return country.toUpperCase(Locale.US);
    }

    /**
     * The country of the address the backend saw last (net info from the IP lookup), else the
     * device country.
     */
    public static String getCountryCode(Context context) {
        JSONObject info = getNetworkInfo(context);
        // The null fallback gives null when the key is missing; the empty test then also catches a
        // stored empty code, and both fall back to the device country.
        String cc = info == null ? null : info.optString("countryCode", null);
        return TextUtils.isEmpty(cc) ? getCountry(context) : cc;
    }

    public static String getFilePath(Context context, String name) {
        // Absolute path under the app's private files directory, e.g. name cache_server_0 gives
        // <filesDir>/cache_server_0.
        return context.getFilesDir().getAbsolutePath() + File.separator + name;
    }

    public static String getString(Context context, String key, String defaultValue) {
        return VpnUtils.getString(context, null, key, defaultValue);
    }

    /**
     * True while the stored VIP status says vip and its expire_time (ms) lies ahead.
     */
    public static boolean isVip(Context context) {
        String status = VpnUtils.getString(context, null, "vip_status", null);
        if (TextUtils.isEmpty(status)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(status);
            // Both must hold; a missing expire_time reads as 0 and so counts as expired. Example:
            // vip true with expire_time one second ahead gives true, one second past gives false.
            return json.optBoolean("vip", false) && json.optLong("expire_time", 0L) > System.currentTimeMillis();
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean isPurchased(Context context) {
        // Short-circuits: isVip is parsed only when the purchase flag is false.
        return Main_application.purchasePrefs.getBoolean("ispurchase", false) || isVip(context);
    }

    public static boolean isAdAllowed(Context context) {
        return !isPurchased(context);
    }

    /**
     * True when the last successful server refresh is at least the given minutes old, or there
     * has been none.
     */
    public static boolean isIntervalElapsed(Context context, int minutes) {
        // minutes is widened to long before multiplying, e.g. 30 gives 1800 seconds to compare
        // against.
        return VpnUtils.secondsSinceVpnRefresh() >= minutes * 60L;
    }

    /**
     * Starts the server sync (registration, server list, pings) unless one is running; the API
     * host list is loaded first when it is still empty. Does not block.
     */
    public static void refreshStatus(Context context, boolean refresh) {
        // Only the application context reaches the worker thread, so the sync does not hold on to
        // an activity.
        Context appContext = context.getApplicationContext();
        // The lock makes the empty check and initServers one step, so two callers here cannot both
        // initialise the host list.
        synchronized (ApiClient.class) {
            if (ApiClient.servers.isEmpty()) {
                ApiClient.initServers(appContext);
            }
        }
        // When a sync is already running this call starts nothing, and its refresh value is
        // dropped.
        if (!ActivationThread.isRunning) {
            new ActivationThread(appContext, refresh).start();
        }
    }

    public static void sendOperation(Context context, int operation) {
        context.sendBroadcast(createIntent(operation));
    }

    /**
     * Kept inside the app: the receivers are registered not exported.
     */
    public static Intent createIntent(int operation) {
        // Main_application.latestApp must be set by the time this runs, as its package name is
        // read on every call.
        return new Intent(ACTION_OPERATION).putExtra("operation", operation)
                .setPackage(Main_application.latestApp.getPackageName());
    }

    /**
     * Reads a v2/device/ reply, or the stored register_info (ActivationResult.toString()).
     * Null when the data is empty, not JSON or has no user_id.
     */
    public static ActivationResult parseActivationResult(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            // user_id is the only required key; token then defaults to 0 and account to an empty
            // string.
            if (!json.has("user_id")) {
                return null;
            }
            ActivationResult result = new ActivationResult();
            // A user_id that is present but not a number throws here and ends in the catch, giving
            // null.
            result.userId = json.getLong("user_id");
            result.userToken = json.optLong("user_token", 0L);
            result.account = json.optString("account", "");
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Stores the vip/v2/status/ reply; null clears it.
     */
    public static void saveVipStatus(Context context, JSONObject status) {
        if (status == null) {
            // Removing the key instead of storing empty text makes isVip return false at its first
            // check.
            VpnUtils.getPrefs(context, null).edit().remove("vip_status").apply();
        } else {
            VpnUtils.putString(context, null, "vip_status", status.toString());
        }
    }

    /**
     * The registered account, else the user id.
     */
    public static String getAccount(Context context) {
        ActivationResult info = StatStore.getRegisterInfo(context);
        // An empty account falls back to the user id too, not only a missing registration.
        if (info != null && !TextUtils.isEmpty(info.account)) {
            return info.account;
        }
        return getUserId(context);
    }

    /**
     * The registered user id, "" before registration.
     */
    public static String getUserId(Context context) {
        ActivationResult info = StatStore.getRegisterInfo(context);
        return info == null ? "" : String.valueOf(info.userId);
    }

    /**
     * The latest stored net info entry ({"countryCode","isp"}), or null.
     */
    public static JSONObject getNetworkInfo(Context context) {
        JSONArray array = StatStore.getNetInfo(context);
        // The last element is taken as the latest entry; an empty array is treated like a missing
        // one.
        if (array == null || array.length() <= 0) {
            return null;
        }
        return array.optJSONObject(array.length() - 1);
    }

    /**
     * The bundled server config from assets, or null when the app carries none.
     */
    public static String getDefaultServerData(Context context) {
        try {
            // Any failure, including a missing asset, gives null; readStream closes the stream
            // itself.
            return AppHelper.readStream(context.getAssets().open(DEFAULT_SERVER_ASSET), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Saves the default data as the server snapshot, so the next run finds it in the cache.
     */
    public static void saveDefaultServerData(Context context, String json) {
        // Uses the same cache_server_0 file that fetchServerConfig writes, replacing any cached
        // reply.
        VpnUtils.saveEncryptedValue(getFilePath(context, "cache_server_0"), json);
    }
}
