/*
 * Posts one stats batch to the Stat_Connection endpoint and keeps or drops the stored batch based
 * on the reply. While it runs, the static uploading flag makes ConnectionStats queue records in
 * newConnections and skip new uploads. A reply with status "ok" removes "connections" from
 * "stat.prefs". Any other status or exception writes the batch's connections back through
 * saveConnections. The context is held weakly.
 */
package app.dalrato;

import android.content.Context;
import android.content.SharedPreferences;

import app.net.api.ApiClient;

import com.jalmebex.secure.utils.net.HttpClients;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatUploader implements Runnable {

    public WeakReference<Context> contextRef;
    /**
     * volatile because ConnectionStats reads it from other threads.
     */
    public static volatile boolean uploading = false;
    public JSONObject statJson;

    public StatUploader(Context context, JSONObject statJson) {
        this.contextRef = new WeakReference<>(context);
        this.statJson = statJson;
    }

    @Override
    public void run() {
        try {
            uploading = true;
            String json = HttpClients.getInstance().post(ApiClient.buildUrl(ApiClient.ApiEndpoint.Stat_Connection), 
                    PrefsHelper.getRequestHeaders(contextRef.get()), statJson);
            JSONObject jsonObject = new JSONObject(json);
            // getString throws when "status" is missing, so such a reply takes the exception path
            // and the batch is saved.
            String status = jsonObject.getString("status");
            if (status.equals("ok")) {
                ConnectionStats.getInstance();
                Context context = contextRef.get();
                if (context != null) {
                    // Uploaded successfully, so the locally kept connections are no longer needed
                    SharedPreferences.Editor editor = context.getSharedPreferences("stat.prefs", Context.MODE_PRIVATE).edit();
                    editor.remove("connections");
                    editor.apply();
                }
            } else {
                JSONArray connArray = statJson.optJSONArray("connections");
                ConnectionStats.getInstance().saveConnections(contextRef.get(), connArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JSONArray connArray = statJson.optJSONArray("connections");
            ConnectionStats.getInstance().saveConnections(contextRef.get(), connArray);
        }
        // Reset after both the normal and the exception path, since every Exception is caught
        // above.
        uploading = false;
    }
}
