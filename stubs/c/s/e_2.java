// Stand-in for androidx.multidex.MultiDex (obfuscated): nothing to install, the host loads every class from one class path.
package c.s;

import android.content.Context;

public class e_2 {
    /** install. */
    public static void f(Context context) {
    }
}
