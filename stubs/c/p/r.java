// Stand-in for androidx.lifecycle.ProcessLifecycleOwner (obfuscated): passes the process's ON_START to each observer's generated <Observer>_LifecycleAdapter.
package c.p;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public class r implements j_2 {
    /** sInstance. */
    public static final r u = new r();

    /** mRegistry. */
    public final f_2 r = new Registry();

    private r() {
        // One process tracker: this follows ProcessLifecycleOwner, which the activities feed.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_START) ((Registry) r).start();
            }
        });
    }

    private final class Registry extends f_2 {
        private final List<e_2> adapters = new ArrayList<>();

        @Override
        public void a(i_2 observer) {
            Class<?> type = observer.getClass();
            e_2 adapter;
            try {
                adapter = (e_2) Class.forName(type.getName() + "_LifecycleAdapter", true, type.getClassLoader())
                        .getConstructor(type).newInstance(observer);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No generated adapter for " + type.getName(), e);
            }
            adapters.add(adapter);
            // An observer joining while the process is started gets ON_START at once.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                send(adapter);
            }
        }

        void start() {
            for (e_2 adapter : new ArrayList<>(adapters)) send(adapter);
        }

        private void send(e_2 adapter) {
            adapter.a(r.this, f_2.a.ON_START, false, null);
            adapter.a(r.this, f_2.a.ON_START, true, null);
        }
    }
}
