/*
 * Checks for app updates with a GET to the Updates endpoint, passing the OS, language and country
 * as query parameters. On success it records today's date under check_update_date. It then
 * broadcasts 101 with the parsed result as a string, or an empty string when nothing came back or
 * parsing failed, and stores a success flag in the stat params. A static isRunning flag stops
 * overlapping checks across instances.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalmebex.secure.utils.net.HttpClients;

import app.dalrato.PrefsHelper;
import app.vpn.util.VpnUtils;
import app.net.api.ApiClient;
import app.net.data.ServerList;
import app.helper.AppHelper;

public class UpdateThread extends Thread {
    public Context context;
    public static volatile boolean isRunning = false;

    public UpdateThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ServerList updates = null;
        try {
            String url = ApiClient.buildUrl(ApiClient.ApiEndpoint.Updates);
            String requestUrl = url + "?os=" + "Android" + "&lang=" + AppHelper.getLanguage() + "&country=" + PrefsHelper.getCountry(context);
            String reply = HttpClients.getInstance().get(requestUrl, PrefsHelper.getRequestHeaders(context));
            if (!TextUtils.isEmpty(reply)) {
                updates = AppHelper.parseUpdates(reply);
            }
            // The date is saved whenever the request and parsing did not throw, even for an empty
            // reply. A thrown request or parse skips it, so the check date is not advanced.
            try {
                int currentDate = AppHelper.getTodayDate();
                Context context = this.context;
                SharedPreferences.Editor editor = VpnUtils.getPrefs(context, null).edit();
                editor.putInt("check_update_date", currentDate);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string, not null, marks a failed or empty check in the broadcast extra.
        String updateResult = "";
        if (updates != null) {
            updateResult = updates.toString();
            AppHelper.getStatParams(this.context).put("success", String.valueOf(true));
        } else {
            AppHelper.getStatParams(this.context).put("success", String.valueOf(false));
        }
        Intent responseIntent = PrefsHelper.createIntent(101);
        // Without a context no broadcast is sent, but the flag below is still cleared.
        if (this.context != null) {
            responseIntent.putExtra("updates", updateResult);
            this.context.sendBroadcast(responseIntent);
        }
        isRunning = false;
    }

    @Override
    public synchronized void start() {
        if (isRunning) return;
        isRunning = true;
        super.start();
    }
}
