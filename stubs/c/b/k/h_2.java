// Stand-in for androidx.appcompat.app.AppCompatDelegate (obfuscated): keeps the default night mode.
package c.b.k;

public class h_2 {
    private static int defaultNightMode = -1; // MODE_NIGHT_FOLLOW_SYSTEM until set

    /** setDefaultNightMode. */
    public static void p(int mode) {
        defaultNightMode = mode;
    }
}
