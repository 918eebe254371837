/*
 * Uploads a stored feedback payload. It reads and decrypts the thunder_fb file in the app's files
 * directory, posts it as JSON to the Feedback endpoint, and deletes the file only when the reply
 * has a feedback_id. Every failure is swallowed and leaves the file for a later attempt. A static
 * isRunning flag allows only one upload at a time across instances.
 */
package app.sync;

import android.content.Context;

import com.jalmebex.secure.utils.net.HttpClients;

import app.dalrato.PrefsHelper;
import app.vpn.util.VpnUtils;
import app.net.api.ApiClient;

import java.io.File;

import org.json.JSONObject;

public class FeedbackThread extends Thread {
    public Context context;
    public static volatile boolean isRunning = false;

    public FeedbackThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String path = context.getFilesDir().getAbsolutePath() + File.separator + "thunder_fb";
            JSONObject json = new JSONObject(VpnUtils.readDecryptedFile(path));
            String result = HttpClients.getInstance().post(ApiClient.buildUrl(ApiClient.ApiEndpoint.Feedback),
                                                  PrefsHelper.getRequestHeaders(this.context), json);
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("feedback_id")) {
                new File(path).delete();
            }
        } catch (Exception ignored) {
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
