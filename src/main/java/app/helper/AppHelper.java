/*
 * Static toolbox shared by the sync and UI code. fetchServerConfig fetches with PrefsHelper
 * headers, parses through parseServerConfig, caches the raw reply and stamps
 * vpn_refresh_succed_time; failures go to reportError, which logs an api_error event with the code
 * from getErrorCode. Update checks take two steps: parseUpdate keeps a newer version in
 * pendingUpdate, and showUpdate later offers it in a dialog. The remaining helpers stand alone:
 * dates, version code, speed text and blocking file reads and writes.
 */
package app.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalmebex.freevpnmaster.Main_application;
import com.jalmebex.freevpnmaster.R;
import com.jalmebex.secure.utils.net.HttpClients;

import app.dalrato.PrefsHelper;
import app.dalrato.StatStore;
import app.net.api.ApiClient;
import app.net.data.ServerList;
import app.net.error.ApiException;
import app.vpn.ServerManager;
import app.vpn.core.data.config.ServerConfig;
import app.vpn.core.data.config.ServerEntry;
import app.vpn.core.server.model.ServerNode;
import app.vpn.util.VpnUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide static helpers: server config and update replies, the IP lookup, error details, dates
 * and plain file access.
 */
public class AppHelper {
    // HttpClients puts the status first in its message, e.g. "HTTP 403 Forbidden".
    private static final Pattern HTTP_STATUS = Pattern.compile("HTTP (\\d{3})");

    // The update that parseUpdate last found newer than this app, shown by showUpdate.
    private static volatile ServerList pendingUpdate;

    /**
     * A fresh map for event parameters; callers add to it.
     */
    public static Map<String, String> getStatParams(Context context) {
        // Always a new empty HashMap; the context is not read.
        return new HashMap<>();
    }

    /**
     * Fetches the server list. On success caches the reply encrypted in cache_server_0 and stamps
     * the refresh time; on failure reports it and moves to the next API host.
     */
    public static ServerConfig fetchServerConfig(Context context, boolean refresh) {
        // Taken once before the request, so success and failure stamps both carry the start time,
        // not the end.
        long now = System.currentTimeMillis();
        try {
            // Blocks until the reply arrives or the request fails.
            String body = HttpClients.getInstance().get(ApiClient.buildUrl(ApiClient.ApiEndpoint.Servers),
                    PrefsHelper.getRequestHeaders(context));
            ServerConfig config = parseServerConfig(body);
            // A body that does not parse is turned into an exception so it takes the same failure
            // path: reported, host rotated, null returned.
            if (config == null) {
                throw new ApiException("return error data");
            }
            // The cache is written before the time stamp, so a stamped refresh always has its raw
            // reply already saved.
            VpnUtils.saveEncryptedValue(PrefsHelper.getFilePath(context, "cache_server_0"), body);
            VpnUtils.putLong(context, null, "vpn_refresh_succed_time", now);
            // refresh marks a user-requested refresh; only then is its outcome recorded, true here
            // and false in the catch.
            if (refresh) {
                StatStore.saveManualRefreshTime(context, true, now);
            }
            return config;
        } catch (Exception e) {
            reportError(context, getErrorCode(e), getErrorMessage(e));
            // Rotates on every failure, so the next attempt goes to another API host whatever went
            // wrong.
            ApiClient.rotateServer();
            if (refresh) {
                StatStore.saveManualRefreshTime(context, false, now);
            }
            return null;
        }
    }

    /**
     * Server-config JSON (keys are the field names) to a ServerConfig; null on any error.
     */
    public static ServerConfig parseServerConfig(String json) {
        try {
            // Missing settings, server or vip keys leave the matching fields null; only a body
            // that is not a JSON object, or a malformed port or node entry, makes the whole result
            // null.
            JSONObject object = new JSONObject(json);
            ServerConfig config = new ServerConfig();
            config.settings = parseSettings(object.optJSONObject("settings"));
            config.server = parseNodes(object.optJSONArray("server"));
            JSONObject vip = object.optJSONObject("vip");
            if (vip != null) {
                config.vip = new ServerEntry();
                // address stays null when the key is absent, because of the null fallback.
                config.vip.address = vip.optString("address", null);
                config.vip.settings = parseSettings(vip.optJSONObject("settings"));
                config.vip.servers = parseNodes(vip.optJSONArray("servers"));
            }
            return config;
        } catch (Exception e) {
            return null;
        }
    }

    private static ServerConfig.Settings parseSettings(JSONObject object) throws JSONException {
        if (object == null) {
            return null;
        }
        ServerConfig.Settings settings = new ServerConfig.Settings();
        // Without the key ports stays null, while an empty array gives an empty list.
        JSONArray ports = object.optJSONArray("ports");
        if (ports != null) {
            settings.ports = new ArrayList<>();
            for (int i = 0; i < ports.length(); i++) {
                settings.ports.add(ports.getInt(i));
            }
        }
        return settings;
    }

    private static List<ServerNode> parseNodes(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<ServerNode> nodes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Every entry must be an object; a number or string here throws and voids the whole
            // config.
            JSONObject item = array.getJSONObject(i);
            ServerNode node = new ServerNode();
            // Missing text fields stay null, the flags false and load 0.
            node.id = item.optString("id", null);
            node.name = item.optString("name", null);
            node.ip = item.optString("ip", null);
            node.key = item.optString("key", null);
            node.country = item.optString("country", null);
            node.city = item.optString("city", null);
            node.vip = item.optBoolean("vip", false);
            node.favorite = item.optBoolean("favorite", false);
            node.load = item.optInt("load", 0);
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * Reads a v2/version/ reply; null when it is not JSON or has no version_code.
     */
    public static ServerList parseUpdates(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // version_code marks a valid reply; the other fields fall back to empty text or false.
            if (!json.has("version_code")) {
                return null;
            }
            ServerList updates = new ServerList();
            updates.versionCode = json.getInt("version_code");
            updates.versionName = json.optString("version_name", "");
            updates.url = json.optString("url", "");
            updates.force = json.optBoolean("force", false);
            updates.message = json.optString("message", "");
            return updates;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Non-null only when the broadcast update is newer than this app; it is then kept for
     * showUpdate.
     */
    public static ServerList parseUpdate(String updates) {
        ServerList update = parseUpdates(updates);
        // An equal version counts as not newer, e.g. remote 42 against installed 42 gives null,
        // and pendingUpdate keeps whatever it held before.
        if (update == null || update.versionCode <= getVersionCode(Main_application.latestApp)) {
            return null;
        }
        pendingUpdate = update;
        return update;
    }

    /**
     * Offers the update found by parseUpdate; "update" opens its store page.
     */
    public static void showUpdate(final Context context) {
        // Read once into a local so a concurrent parseUpdate cannot swap the update between the
        // null check and the dialog.
        final ServerList update = pendingUpdate;
        if (update == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.update_title)
                .setMessage(update.message)
                .setPositiveButton(R.string.op_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a url, the market: scheme opens the store page of this package.
                        String url = TextUtils.isEmpty(update.url)
                                ? "market://details?id=" + context.getPackageName() : update.url;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Starting an activity from a context that is not an activity needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // With no app to handle the link, the tap does nothing.
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                })
                .setNegativeButton(R.string.op_later, null)
                .create();
        StatStore.showSafely(context, dialog);
    }

    /**
     * Looks up the current address (v2/ip/), keeps the reply in isp_info and records its country
     * and ISP as net info. Blocking; errors are swallowed.
     */
    public static void updateIspInfo(Context context) {
        try {
            // Goes to the current API host directly rather than through buildUrl, and a failure
            // here rotates no host.
            String body = HttpClients.getInstance().get(ApiClient.currentServerUrl() + "v2/ip/",
                    PrefsHelper.getRequestHeaders(context));
            JSONObject json = new JSONObject(body);
            // The reply is saved only after it parses as JSON, so this call never writes a
            // non-JSON body to isp_info.
            VpnUtils.saveEncryptedValue(PrefsHelper.getFilePath(context, "isp_info"), body);
            // country_code and isp fall back to empty text when missing.
            StatStore.appendNetInfo(context, json.optString("country_code"), json.optString("isp"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportError(Context context, int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("message", message);
        FirebaseAnalytics.getInstance(context).logEvent("api_error", bundle);
    }

    /**
     * The HTTP status of a non-2xx reply, else -1.
     */
    public static int getErrorCode(Throwable e) {
        // Takes the first "HTTP" followed by three digits anywhere in the message, e.g. "HTTP 403
        // Forbidden" gives 403; a null message or one without that pattern gives -1.
        String message = e.getMessage();
        if (message != null) {
            Matcher matcher = HTTP_STATUS.matcher(message);
            if (matcher.find()) {
                return Integer.parseInt(matcher.group(1));
            }
        }
        return -1;
    }

    public static String getErrorMessage(Throwable e) {
        // Falls back to the class name, so the reported message is never null.
        return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
    }

    public static boolean isForbiddenError(String message) {
        // A plain substring test, so "HTTP 403" anywhere in the message counts.
        return message != null && message.contains("HTTP 403");
    }

    /**
     * True once amount units of the Calendar field have passed since timeMs.
     */
    public static boolean isExpired(long timeMs, int calendarField, int amount) {
        // Calendar.add keeps calendar rules, e.g. one MONTH after the 31st of January lands on the
        // last day of February rather than a fixed number of days later.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        calendar.add(calendarField, amount);
        return System.currentTimeMillis() >= calendar.getTimeInMillis();
    }

    /**
     * Average speed over the session, e.g. 2048 bytes in 2 s gives "1.00KB/s".
     */
    public static String calcSpeed(int seconds, long bytes) {
        // KB means 1024 bytes here; Locale.US makes the decimal separator a dot on every device.
        return String.format(Locale.US, "%.2fKB/s", bytes / 1024.0 / seconds);
    }

    public static String getLanguage() {
        // Only the language part of the default locale, e.g. "en" for English (US).
        return Locale.getDefault().getLanguage();
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        // Any lookup failure gives 0, which makes parseUpdate treat every positive remote version
        // as newer.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Today as yyyyMMdd, e.g. 20240131.
     */
    public static int getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        // MONTH counts from zero, hence the +1; year, month and day take separate decimal places,
        // so the ints sort in date order.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Logs the server the user picked (ServerActivity.selectServer sets it first).
     */
    public static void notifyServerChanged(Context context) {
        // Only the country and city of the selected node are logged.
        ServerNode node = ServerManager.instance.selectedServer.node;
        Bundle bundle = new Bundle();
        bundle.putString("country", node.country);
        bundle.putString("city", node.city);
        FirebaseAnalytics.getInstance(context).logEvent("server_changed", bundle);
    }

    /**
     * The whole file, or null when it is missing or unreadable.
     */
    public static StringBuilder readFile(String path, String charset) {
        File file = new File(path);
        // Directories and missing paths both return null without opening anything.
        if (!file.isFile()) {
            return null;
        }
        try {
            // An unknown charset name is an IOException too, so it also yields null.
            return new StringBuilder(readStream(new FileInputStream(file), charset));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end as text and closes it.
     */
    public static String readStream(InputStream stream, String charset) throws IOException {
        // try-with-resources closes the reader, and with it the stream, even when reading throws.
        try (Reader reader = new InputStreamReader(stream, charset)) {
            StringBuilder content = new StringBuilder();
            char[] buffer = new char[4096];
            int n;
            // read returns -1 at the end and, with a 4096-char buffer, never 0, so the loop ends
            // only at the end of the stream.
            while ((n = reader.read(buffer)) > 0) {
                content.append(buffer, 0, n);
            }
            return content.toString();
        }
    }

    public static void writeFile(String path, String content, boolean append) throws IOException {
        // append false truncates the file first; the text is always written as UTF-8.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path, append), "utf-8")) {
            writer.write(content);
        }
    }

    public static void deleteFile(String path) {
        if (path != null) {
            // The result of delete is ignored, so a missing file or a failed delete passes
            // silently.
            new File(path).delete();
        }
    }
}
