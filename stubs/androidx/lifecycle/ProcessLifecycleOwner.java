// Stand-in for androidx.lifecycle.ProcessLifecycleOwner (lifecycle-process): STARTED while any activity is started, fed by the FragmentActivity stand-in.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProcessLifecycleOwner implements LifecycleOwner {
    // As in AndroidX: a stop is only reported after this delay, so a switch between activities isn't a trip to the background.
    private static final long STOP_DELAY_MS = 700;
    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();

    private int startedCount;
    private boolean started;
    // Bumped on every start, so a stop check posted earlier sees it is stale.
    private int startGeneration;
    private final Map<LifecycleObserver, LifecycleEventObserver> observers = new LinkedHashMap<>();

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            if (observers.containsKey(observer)) return;
            // Finds <Observer>_LifecycleAdapter (or the observer itself) the way AndroidX does.
            LifecycleEventObserver wrapped = Lifecycling.lifecycleEventObserver(observer);
            observers.put(observer, wrapped);
            // Before any start, a new observer gets no ON_CREATE here; AndroidX's registry,
            // already CREATED, sends it.
            if (started) {
                // Catches up at once, as the real registry does.
                wrapped.onStateChanged(INSTANCE, Event.ON_CREATE);
                wrapped.onStateChanged(INSTANCE, Event.ON_START);
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return started ? State.STARTED : State.CREATED;
        }
    };

    public static ProcessLifecycleOwner get() {
        return INSTANCE;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /** Called by every activity after its onStart. */
    public static void activityStarted() {
        INSTANCE.startedCount++;
        INSTANCE.startGeneration++;
        if (!INSTANCE.started) {
            INSTANCE.started = true;
            INSTANCE.dispatch(Lifecycle.Event.ON_START);
        }
    }

    /** Called by every activity after its onStop. */
    public static void activityStopped() {
        INSTANCE.startedCount--;
        if (INSTANCE.startedCount == 0) {
            final int generation = INSTANCE.startGeneration;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (INSTANCE.startedCount == 0 && INSTANCE.startGeneration == generation && INSTANCE.started) {
                        INSTANCE.started = false;
                        INSTANCE.dispatch(Lifecycle.Event.ON_STOP);
                    }
                }
            }, STOP_DELAY_MS);
        }
    }

    /**
     * Only ON_CREATE, ON_START and ON_STOP ever reach observers here; AndroidX also sends
     * ON_RESUME and ON_PAUSE, and its state reaches RESUMED.
     */
    private void dispatch(Lifecycle.Event event) {
        for (LifecycleEventObserver o : new ArrayList<>(observers.values())) {
            o.onStateChanged(this, event);
        }
    }
}
