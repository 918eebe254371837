/*
 * Holds connection success and failure counts for one connection date plus a status code, and
 * renders them as a JSON object string under conn_ keys.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionStat {

    public long connDate;
    public int successCount = 0;
    public int failCount = 0;
    public int status;

    @Override
    public String toString() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("conn_date", connDate);
            // The counters are written under conn_succ_time and conn_fail_time, so readers of this
            // JSON must use those keys rather than the field names.
            jsonObject.put("conn_succ_time", successCount);
            jsonObject.put("conn_fail_time", failCount);
            jsonObject.put("conn_status", status);
        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
        }
        // Yields an empty string instead of null when JSON building throws.
        return jsonObject == null ? "" : jsonObject.toString();
    }
}
