/*
 * Reports an invite to the server by posting the inviter id, action and source to the Invite
 * endpoint. After a usable reply it deletes the stored referrer file, so the same referral is not
 * sent again. A static isRunning flag shared by all instances stops a second request while one is
 * running. Errors are only logged, and the flag is still cleared.
 */
package app.sync;

import android.content.Context;
import android.text.TextUtils;

import com.jalmebex.secure.utils.net.HttpClients;

import app.dalrato.PrefsHelper;
import app.net.api.ApiClient;
import app.net.data.InviteResult;
import app.helper.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteThread extends Thread {
    public Context context;
    public long inviterId;
    public String action;
    public String source;
    public static volatile boolean isRunning = false;

    public InviteThread(Context context, long inviter, String action, String source) {
        this.context = context;
        this.inviterId = inviter;
        this.action = action;
        this.source = source;
    }

    @Override
    public void run() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("inviter", inviterId);
            jsonObject.put("action", action);
            jsonObject.put("source", source);
            String url = ApiClient.buildUrl(ApiClient.ApiEndpoint.Invite);
            String reply = HttpClients.getInstance().post(url, PrefsHelper.getRequestHeaders(context), jsonObject);
            InviteResult inviteResult = null;
            // inviteResult is set only when the reply is non-empty and parses as a JSON object.
            // optInt gives 0 when invite_id is missing, so any JSON object reply deletes the
            // referrer file.
            if (!TextUtils.isEmpty(reply)) {
                try {
                    JSONObject dataObject = new JSONObject(reply);
                    inviteResult = new InviteResult();
                    inviteResult.inviteId = dataObject.optInt("invite_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (inviteResult != null) {
                String referrer = PrefsHelper.getFilePath(this.context, "referrer");
                AppHelper.deleteFile(referrer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any exception too, since the outer catch only logs.
        isRunning = false;
    }

    @Override
    public synchronized void start() {
        if (isRunning) return;
        isRunning = true;
        super.start();
    }
}
