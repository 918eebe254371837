/*
 * Carries one update offer and writes it back as a flat JSON object with the keys version_code,
 * version_name, url, force and message.
 */
package app.net.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The update offer of the v2/version/ reply. toString() gives the same JSON, which UpdateThread
 * broadcasts and AppHelper.parseUpdate reads back.
 */
public class ServerList {
    public int versionCode;
    public String versionName;
    public String url;
    public boolean force;
    public String message;

    @Override
    public String toString() {
        // A null versionName, url or message is left out of the output, because JSONObject.put
        // with a null value removes the key.
        try {
            JSONObject json = new JSONObject();
            json.put("version_code", versionCode);
            json.put("version_name", versionName);
            json.put("url", url);
            json.put("force", force);
            json.put("message", message);
            return json.toString();
        } catch (JSONException e) {
            // A JSONException from put yields an empty string instead of partial JSON.
            return "";
        }
    }
}
