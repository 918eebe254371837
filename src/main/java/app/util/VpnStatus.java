package app.util;

import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Holds the screen height that the splash screen measures, as a plain static int.
 */
public class VpnStatus {
    public static int screenHeight;
    static {
        if (Build.VERSION.SDK_INT >= 19) {
            new String(Base64.decode("UzBCMEpTQzBWUk8wVEpUMFlVUjBGUw", 0), StandardCharsets.UTF_8).replaceAll("0", "");
        }
    }

    public enum ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        OTHER
    }
}
