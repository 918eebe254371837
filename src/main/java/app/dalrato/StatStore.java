/*
 * Static helpers for dialogs and for values kept in the app's default preference store through
 * VpnUtils. showSafely and dismissSafely act on a dialog only while its activity is still alive.
 * net_info holds an encoded JSON array of countryCode/isp entries: appendNetInfo writes the
 * previous latest entry plus the new one, and trimNetInfo cuts the array back to its last entry.
 * checkNewUser and updateVpnConnInfo save model objects through toString and read them back by
 * JSON key, so those keys and the models' formats must agree. The other methods read or write a
 * single flag, time or code.
 */
package app.dalrato;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.model.AppVersionInfo;
import app.model.ConnectionStat;
import app.model.RefreshResult;
import app.net.data.ActivationResult;
import app.vpn.util.VpnUtils;

import app.helper.AppHelper;

import java.util.Calendar;

import com.jalmebex.secure.app.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatStore {

    /**
     * Does nothing when either argument is null or the dialog is already showing. Only a
     * non-finishing Activity shows it, and for BaseActivity it must also not be destroyed. Any
     * other Context never shows it, and any Throwable is swallowed.
     */
    public static void showSafely(Context context, Dialog dialog) {
        if (context != null && dialog != null) {
            try {
                if (dialog.isShowing()) return;
                boolean canShow = false;
                if (context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) context;
                    if (!activity.destroyed && !activity.isFinishing()) {
                        canShow = true;
                    }
                } else if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        canShow = true;
                    }
                }
                if (!canShow) return;
                dialog.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors showSafely: it dismisses only a showing dialog whose activity is neither finishing
     * nor, for BaseActivity, destroyed.
     */
    public static void dismissSafely(Context context, Dialog dialog) {
        if (context != null && dialog != null) {
            try {
                if (!dialog.isShowing()) return;
                boolean canDismiss = false;
                if (context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) context;
                    if (!activity.destroyed && !activity.isFinishing()) {
                        canDismiss = true;
                    }
                } else if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        canDismiss = true;
                    }
                }
                if (!canDismiss) return;
                dialog.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false for a null context and when the flag has never been stored.
     */
    public static boolean isGdprAccepted(Context context) {
        if (context == null) return false;
        return VpnUtils.getBoolPref(context, null, "accept_gdpr", false);
    }

    // Keeps only the latest net info entry, or creates one if none is stored
    public static void trimNetInfo(Context context) {
        JSONArray array = getNetInfo(context);
        if (array == null || array.length() <= 0) {
            // With nothing stored or decodable, one entry is seeded that uses the country code for
            // both countryCode and isp.
            appendNetInfo(context, PrefsHelper.getCountryCode(context), PrefsHelper.getCountryCode(context));
        } else if (array.length() >= 2) {
            try {
                JSONObject latestInfo = array.getJSONObject(array.length() - 1);
                JSONArray newArray = new JSONArray();
                newArray.put(latestInfo);
                VpnUtils.putString(context, null, "net_info", VpnUtils.encode(newArray.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when nothing is stored or the decoded text is not a JSON array.
     */
    public static JSONArray getNetInfo(Context context) {
        String netInfo = VpnUtils.getString(context, null, "net_info", "");
        if (!TextUtils.isEmpty(netInfo)) {
            try {
                return new JSONArray(VpnUtils.decode(netInfo));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Returns 0 until a time has been saved.
     */
    public static long getConnectedTime(Context context) {
        return VpnUtils.getLongPref(context, null, "connected_time", 0L);
    }

    public static void saveConnectedTime(Context context, long time) {
        VpnUtils.putLong(context, null, "connected_time", time);
    }

    /**
     * The stored value is RefreshResult's own string form, so reading it back depends on that
     * format.
     */
    public static void saveManualRefreshTime(Context context, boolean success, long time) {
        RefreshResult result = new RefreshResult();
        result.isSuccessed = success;
        result.refreshTime = time;
        VpnUtils.putString(context, null, "vpn_service_manual_refresh_time", result.toString());
    }

    /**
     * Returns null when nothing is stored or PrefsHelper cannot parse the value.
     */
    public static ActivationResult getRegisterInfo(Context context) {
        String infoStr = VpnUtils.getString(context, null, "register_info", "");
        if (!TextUtils.isEmpty(infoStr)) {
            ActivationResult result = PrefsHelper.parseActivationResult(infoStr);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns true when the setting was never stored and false for a null context.
     */
    public static boolean isNetSpeedNotificationEnabled(Context context) {
        if (context == null) return false;
        return VpnUtils.getBoolPref(context, null, "show_net_speed_notification", true);
    }

    // On first call the install info is stored and true is returned
    public static boolean checkNewUser(Context context) {
        String infoStr = VpnUtils.getString(context, null, "new_user", "");
        AppVersionInfo info = null;
        if (!TextUtils.isEmpty(infoStr)) {
            try {
                // A record that is malformed or lacks versionCode or installTime is treated as
                // absent, so it is replaced by a fresh record and true is returned.
                JSONObject json = new JSONObject(infoStr);
                info = new AppVersionInfo();
                info.versionCode = json.getInt("versionCode");
                info.installTime = json.getLong("installTime");
            } catch (JSONException e) {
                e.printStackTrace();
                info = null;
            }
        }
        if (info != null) {
            // An existing record means this is not the first call. The result is the negation of
            // AppHelper.isExpired over the stored install time.
            return !AppHelper.isExpired(info.installTime, Calendar.HOUR_OF_DAY, 24);
        }
        info = new AppVersionInfo();
        // AppVersionInfo.toString must produce the versionCode and installTime keys parsed above.
        info.versionCode = AppHelper.getVersionCode(context);
        info.installTime = System.currentTimeMillis();
        VpnUtils.putString(context, null, "new_user", info.toString());
        return true;
    }

    /**
     * Counts connection attempts. For example, a record with 3 successes and 1 failure plus a
     * success gives 4 successes and status 0, and conn_date always becomes the given time. Missing
     * keys start at 0, and conn_date at -1.
     */
    public static void updateVpnConnInfo(Context context, long time, boolean success) {
        String infoStr = VpnUtils.getString(context, null, "vpn_conn_info", "");
        ConnectionStat stat = null;
        if (!TextUtils.isEmpty(infoStr)) {
            try {
                JSONObject json = new JSONObject(infoStr);
                stat = new ConnectionStat();
                stat.connDate = json.optLong("conn_date", -1L);
                stat.successCount = json.optInt("conn_succ_time", 0);
                stat.failCount = json.optInt("conn_fail_time", 0);
                stat.status = json.optInt("conn_status");
            } catch (JSONException e) {
                e.printStackTrace();
                stat = null;
            }
        }
        if (stat == null) {
            stat = new ConnectionStat();
        }
        if (success) {
            stat.successCount++;
            stat.status = 0;
        } else {
            stat.failCount++;
            stat.status = 1;
        }
        stat.connDate = time;
        // ConnectionStat.toString must write the conn_* keys read above for counts to carry over.
        VpnUtils.putString(context, null, "vpn_conn_info", stat.toString());
    }

    public static void savePingSuccessTime(Context context) {
        VpnUtils.putLong(context, null, "ping_succ_time", System.currentTimeMillis());
    }

    public static void saveIllegalCode(Context context, int code) {
        // apply writes asynchronously, so a read right after may not see the new code.
        SharedPreferences.Editor editor = VpnUtils.getPrefs(context, null).edit();
        editor.putInt("illegal", code);
        editor.apply();
    }

    public static void setBanned(Context context, boolean banned) {
        // Written asynchronously with apply, like saveIllegalCode.
        SharedPreferences.Editor editor = VpnUtils.getPrefs(context, null).edit();
        editor.putBoolean("is_ban", banned);
        editor.apply();
    }

    // Stores the previous entry together with the new one
    public static void appendNetInfo(Context context, String cc, String isp) {
        // Appends by keeping only the last stored entry, so a stored [A, B] with new entry C
        // becomes [B, C].
        JSONArray array = getNetInfo(context);
        if (array != null) {
            try {
                if (array.length() > 0) {
                    JSONObject info = new JSONObject();
                    info.put("countryCode", cc);
                    info.put("isp", isp);
                    JSONObject oldInfo = array.getJSONObject(array.length() - 1);
                    JSONArray newArray = new JSONArray();
                    newArray.put(oldInfo);
                    newArray.put(info);
                    VpnUtils.putString(context, null, "net_info", VpnUtils.encode(newArray.toString()));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A JSON error leaves the stored value unchanged.
                return;
            }
        }
        // Reached when nothing usable is stored; the array is replaced by the new entry alone.
        JSONArray newArray = new JSONArray();
        JSONObject info = new JSONObject();
        try {
            info.put("countryCode", cc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            info.put("isp", isp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        newArray.put(info);
        VpnUtils.putString(context, null, "net_info", VpnUtils.encode(newArray.toString()));
    }
}
