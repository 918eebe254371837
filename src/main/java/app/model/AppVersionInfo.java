/*
 * Records a version code and the time it was installed, and renders both as a JSON object string.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionInfo {
    public int versionCode = 0;
    public long installTime = 0;//安装该版本的时间

    @Override
    public String toString() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("installTime", installTime);
        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
        }
        // If building the JSON throws, the object is reset to null and an empty string is
        // returned, so callers never receive null.
        return jsonObject == null ? "" : jsonObject.toString();
    }
}
