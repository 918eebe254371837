/*
 * Does the lookup on whatever thread calls run(), and only moves the callback to the main looper.
 * onResult is therefore called exactly once per run, with parsed data or an empty Local_data.
 */
package app.vpn.main.manager;

import android.os.Handler;
import android.os.Looper;

import com.jalmebex.freevpnmaster.dao.Local_data;
import com.jalmebex.secure.utils.net.HttpClients;

import app.dalrato.PrefsHelper;
import app.net.api.ApiClient;
import app.ui.callback.LoadResult;

import org.json.JSONObject;

/**
 * Looks up the device's public address (v2/ip/ on the API host) and hands the result to the
 * callback on the main looper. A failed lookup gives an empty Local_data, never null.
 */
public class LocalInfoTask implements Runnable {
    public LocalInfoLoader loader;
    public LoadResult result;

    public LocalInfoTask(LocalInfoLoader loader, LoadResult result) {
        this.loader = loader;
        this.result = result;
    }

    @Override
    public void run() {
        Local_data data;
        try {
            // The base URL is read from ApiClient at run time, so a server switch before the run
            // is honoured.
            String body = HttpClients.getInstance().get(ApiClient.currentServerUrl() + "v2/ip/",
                    PrefsHelper.getRequestHeaders(loader.context));
            data = new Local_data(new JSONObject(body));
        } catch (Exception e) {
            // Any exception from the request or the JSON parse ends here; it is printed and
            // replaced by an empty result.
            e.printStackTrace();
            data = new Local_data();
        }
        // Copied into a final local because the anonymous Runnable may only capture effectively
        // final variables.
        final Local_data resultData = data;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result.onResult(resultData);
            }
        });
    }
}
