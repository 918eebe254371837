// Stand-in for androidx.appcompat.app.AppCompatDelegate (obfuscated): the default night mode call.
package c.b.k;

public class h_2 {
    /** setDefaultNightMode: the app's theme and resources have no night variant, so nothing switches. */
    public static void p(int mode) {
    }
}
