// Stand-in for androidx.fragment.app.FragmentManager: puts fragments into their containers and moves them with the host's state.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentManager {
    public static final int DESTROYED = 0, CREATED = 1, STARTED = 2, RESUMED = 3;

    private final FragmentActivity host;
    // Every added fragment shares the manager's state; new ones are brought up to it.
    private int state = CREATED;
    private final Map<Fragment, View> views = new LinkedHashMap<>();
    private final Map<Fragment, ViewGroup> containers = new LinkedHashMap<>();
    private final List<FragmentTransaction> pending = new ArrayList<>();

    public FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new BackStackRecord(this);
    }

    /** Moves every fragment to the host's new state; pending transactions run first. */
    public void moveTo(int target) {
        if (target > DESTROYED) {
            execPendingActions();
        }
        while (state < target) {
            state++;
            for (Fragment f : new ArrayList<>(views.keySet())) {
                if (state == STARTED) f.onStart();
                else if (state == RESUMED) f.onResume();
            }
        }
        while (state > target) {
            for (Fragment f : new ArrayList<>(views.keySet())) {
                if (state == RESUMED) f.onPause();
                else if (state == STARTED) f.onStop();
                else if (state == CREATED) remove(f, true);
            }
            state--;
        }
    }

    /**
     * There is no destroyed or state-saved check: AndroidX throws IllegalStateException for such a
     * commit, while here the transaction just stays pending.
     */
    void enqueue(FragmentTransaction transaction) {
        pending.add(transaction);
        if (pending.size() == 1) {
            // Commits run asynchronously, as in AndroidX, and at the latest in the host's onStart.
            new Handler(Looper.getMainLooper()).post(this::execPendingActions);
        }
    }

    private void execPendingActions() {
        while (!pending.isEmpty() && state > DESTROYED) {
            FragmentTransaction t = pending.remove(0);
            for (FragmentTransaction.Op op : t.ops) {
                // A missing container id gives null here and a NullPointerException when the view
                // is added; AndroidX throws IllegalArgumentException naming the id.
                ViewGroup container = host.findViewById(op.containerId);
                if (op.cmd == FragmentTransaction.OP_REPLACE) {
                    for (Fragment old : new ArrayList<>(views.keySet())) {
                        if (containers.get(old) == container) remove(old, false);
                    }
                }
                add(op.fragment, container);
            }
        }
    }

    /** Attaches the fragment, builds its view into the container and brings it up to this state. */
    void add(Fragment f, ViewGroup container) {
        f.mHost = host;
        f.onCreate(null);
        View view = f.onCreateView(host.getLayoutInflater(), container, null);
        views.put(f, view);
        containers.put(f, container);
        if (view != null) {
            container.addView(view);
            f.onViewCreated(view, null);
        }
        if (state >= STARTED) f.onStart();
        if (state >= RESUMED) f.onResume();
    }

    View viewOf(Fragment f) {
        return views.get(f);
    }

    /** Takes the fragment down from this state (or only destroys it when the host already stopped) and detaches it. */
    private void remove(Fragment f, boolean destroyOnly) {
        if (!destroyOnly) {
            if (state >= RESUMED) f.onPause();
            if (state >= STARTED) f.onStop();
        }
        f.onDestroy();
        View view = views.remove(f);
        ViewGroup container = containers.remove(f);
        if (view != null) container.removeView(view);
        f.mHost = null;
    }
}
