/*
 * Reads the remote config JSON string from the "remote_config" default preference through VpnUtils
 * and parses it on every getConfig call. Nothing is cached, so a newly stored config is seen on
 * the next call. The singleton keeps the context taken from Main_application.latestApp at its
 * first getInstance call.
 */
package app.remote.config.store;

import android.content.Context;
import android.text.TextUtils;

import com.jalmebex.freevpnmaster.Main_application;

import app.vpn.util.VpnUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the remote config (e.g. full_ad.back_switch_time) as stored under "remote_config" in the
 * default prefs. Cheap to reach from the main thread.
 */
public class ConfigManager {
    private static volatile ConfigManager instance;
    private final Context context;

    private ConfigManager(Context context) {
        this.context = context;
    }

    public static ConfigManager getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // threads that skip the lock.
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    // The context is whatever latestApp holds at the first call; later calls reuse
                    // it.
                    instance = new ConfigManager(Main_application.latestApp);
                }
            }
        }
        return instance;
    }

    /**
     * The stored config, or null when none is stored or it does not parse.
     */
    public JSONObject getConfig() {
        String stored = VpnUtils.getString(context, null, "remote_config", null);
        // TextUtils.isEmpty treats both null and "" as nothing stored.
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        try {
            return new JSONObject(stored);
        } catch (JSONException e) {
            return null;
        }
    }
}
