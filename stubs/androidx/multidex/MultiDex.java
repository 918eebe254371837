// Stand-in for androidx.multidex.MultiDex: nothing to install, the host loads every class from one class path.
package androidx.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
