/*
 * Every bad input, whether an empty referrer, a bad escape or a missing or non-numeric inviter,
 * falls back to inviter 0 and so ends in the single deletion branch; only a positive inviter
 * reaches InviteThread.
 */
package com.jalmebex.secure.receiver;

import android.content.Context;
import android.text.TextUtils;

import app.dalrato.PrefsHelper;
import app.helper.AppHelper;
import app.sync.InviteThread;
import app.vpn.util.VpnUtils;

import java.net.URLDecoder;
import java.util.Map;

/**
 * Turns the stored install referrer into an invite upload.
 */
public class SignalReceiver {

    /**
     * Parses a referrer such as "inviter=1001&action=install&utm_source=share" (URL-encoded or
     * not) and starts InviteThread, which deletes the referrer file once the backend answered. A
     * referrer without a valid inviter is deleted at once, so it is not tried on every start.
     */
    public static void handleReferrer(Context context, String referrer) throws Exception {
        Map<String, String> params = null;
        if (!TextUtils.isEmpty(referrer)) {
            try {
                // Decoding before parsing gives the encoded and the plain form the same map; an
                // illegal % escape throws IllegalArgumentException and leaves params null.
                params = VpnUtils.parseQuery(URLDecoder.decode(referrer, "UTF-8"));
            } catch (IllegalArgumentException malformed) {
                params = null;
            }
        }
        long inviter = 0;
        String action = null;
        String source = null;
        if (params != null) {
            try {
                // A missing key gives parseLong(null), which throws NumberFormatException, so an
                // absent inviter and "abc" both end as 0.
                inviter = Long.parseLong(params.get("inviter"));
            } catch (NumberFormatException e) {
                inviter = 0;
            }
            action = params.get("action");
            // "source" wins over "utm_source" when both are present; the example referrer yields
            // "share".
            source = params.containsKey("source") ? params.get("source") : params.get("utm_source");
        }
        if (inviter <= 0) {
            AppHelper.deleteFile(PrefsHelper.getFilePath(context, "referrer"));
            return;
        }
        new InviteThread(context.getApplicationContext(), inviter, action, source).start();
    }
}
