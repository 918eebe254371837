/*
 * Records whether a refresh succeeded and when, and renders both as a JSON object string, or as an
 * empty string if building the JSON throws.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshResult {

    public boolean isSuccessed;
    public long refreshTime;

    @Override
    public String toString() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSuccessed", isSuccessed);
            jsonObject.put("refreshTime", refreshTime);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
