/*
 * Plain holder with a public static slot and a separate lock object.
 */
package app.vpn.main.manager;

import android.content.Context;

/**
 * The one loader the location screens share: holds the application context that LocalInfoTask
 * looks up with.
 */
public class LocalInfoLoader {
    // Guards the creation of instance.
    public static final InstanceLock instanceLock = new InstanceLock();
    public static volatile LocalInfoLoader instance;
    public Context context;

    /**
     * The second argument is unused (local_langage passes null).
     */
    public LocalInfoLoader(Context context, Object unused) {
        // Only the application context is kept, so a loader held in the static instance keeps no
        // activity alive.
        this.context = context.getApplicationContext();
    }

    public static final class InstanceLock {
    }
}
