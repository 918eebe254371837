/*
 * Lazily creates one shared holder whose items list caches the installed apps, while the flags are
 * static fields that callers read and write directly without going through the instance.
 */
package app.connect;

import app.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide UI state: the launch and background flags, the stats suspension, and the installed
 * app list cached between visits of the app list screen.
 */
public class ServerListHolder {
    private static ServerListHolder instance;
    // True puts a new main screen into premium mode; cleared by MainFragment.onStart.
    public static boolean launchFlag = false;
    // True while the main screen is destroyed.
    public static boolean inBackground = false;
    // While true, ConnectionStats records and uploads nothing.
    public static boolean suspended = false;
    public List<AppInfo> items = new ArrayList<>();

    /**
     * Synchronized so two threads racing on the first call cannot each create a holder and lose
     * one's items.
     */
    public static synchronized ServerListHolder getInstance() {
        if (instance == null) {
            instance = new ServerListHolder();
        }
        return instance;
    }

    /**
     * Clears the cached list and, because the flags are static, resets them for the whole process,
     * not only for this instance.
     */
    public void reset() {
        items.clear();
        launchFlag = false;
        inBackground = false;
        suspended = false;
    }
}
