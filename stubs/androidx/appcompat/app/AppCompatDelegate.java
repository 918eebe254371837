// Stand-in for androidx.appcompat.app.AppCompatDelegate: the default night mode call.
package androidx.appcompat.app;

public class AppCompatDelegate {
    /** The app's theme and resources have no night variant, so nothing switches. */
    public static void setDefaultNightMode(int mode) {
    }
}
