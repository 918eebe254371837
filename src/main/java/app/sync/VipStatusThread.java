/*
 * Queries the user's VIP status and caches it. The context is held weakly, so the query is skipped
 * when it is gone. The request adds the account header to the standard headers, and a reply code
 * of 0 saves the response while any other code clears the saved status. Afterwards it clears the
 * static isRunning flag and sends operation 103.
 */
package app.sync;

import android.content.Context;

import com.jalmebex.secure.utils.net.HttpClients;

import app.dalrato.PrefsHelper;
import app.vpn.util.VpnUtils;
import app.net.api.ApiClient;
import app.helper.AppHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class VipStatusThread extends Thread {
    public WeakReference<Context> contextRef;
    public static volatile boolean isRunning;

    public VipStatusThread(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void run() {
        // The early return clears the flag but sends no operation 103.
        if (contextRef == null || contextRef.get() == null) {
            isRunning = false;
            return;
        }

        Context context = contextRef.get();

        AppHelper.getStatParams(context);

        try {
            String url = ApiClient.buildUrl(ApiClient.ApiEndpoint.VipStatus);
            Map<String, String> headers = PrefsHelper.getRequestHeaders(context);
            headers.put("s-req-account", PrefsHelper.getAccount(context));

            String responseData = HttpClients.getInstance().get(url, headers);
            JSONObject response = new JSONObject(responseData);
            // getInt throws when code is missing, so such a reply takes the catch path and the
            // saved status stays.
            int code = response.getInt("code");
            if (code == 0) {
                PrefsHelper.saveVipStatus(context, response);
            } else {
                PrefsHelper.saveVipStatus(context, null);
            }

            AppHelper.getStatParams(context);

            // Stored for any parsed reply, including a non-zero code that cleared the status.
            VpnUtils.putLong(context, null, "vip_status_query_success_time",
                    System.currentTimeMillis());

        } catch (Exception e) {
            String errorMessage = e.getMessage();

            AppHelper.getStatParams(context);

            // Only a forbidden error clears the status. Other failures keep the previously saved
            // status.
            if (AppHelper.isForbiddenError(errorMessage)) {
                PrefsHelper.saveVipStatus(context, null);
            }
        }

        isRunning = false;

        PrefsHelper.sendOperation(context, 103);
    }

    @Override
    public synchronized void start() {
        if (isRunning) return;
        isRunning = true;
        super.start();
    }
}
