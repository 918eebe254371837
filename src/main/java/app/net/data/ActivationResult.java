/*
 * Plain holder of the registration fields; toString turns it into JSON with user_id, user_token
 * and account, which parseActivationResult reads back into an object.
 */
package app.net.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device registration (v2/device/ reply), stored as register_info through toString().
 */
public class ActivationResult {
    public long userId;
    public long userToken;
    public String account;

    /**
     * JSON with the backend keys, so PrefsHelper.parseActivationResult reads it back.
     */
    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", userId);
            json.put("user_token", userToken);
            // A null account removes the key instead of storing null, so reading it back gives the
            // empty default.
            json.put("account", account);
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
