package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionStat {

    public long connDate;
    public int connSuccTime = 0;
    public int connFailTime = 0;
    public int connStatus;

    /**
     * Serialises to JSON with snake_case keys. Returns an empty string, never null, if building
     * the object fails.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("conn_date", connDate);
            jsonObject.put("conn_succ_time", connSuccTime);
            jsonObject.put("conn_fail_time", connFailTime);
            jsonObject.put("conn_status", connStatus);
        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
        }
        return jsonObject == null ? "" : jsonObject.toString();
    }
}
