// Stand-in for androidx.core.content.ContextCompat (obfuscated, as NotificationHelper calls it).
package c.j.f;

import android.content.Context;

public class a {
    /** getColor. */
    public static int c(Context context, int id) {
        return context.getColor(id);
    }
}
