/*
 * Static registry that keeps the last ad load state, placement and format and passes each change
 * to every subscribed LoadListener. All three methods hold the class lock, so they never
 * interleave.
 */
package app.vpn.state;

import app.ui.callback.LoadListener;
import app.ui.callback.LoadListener.LoadState;
import app.ads.AdController.AdFormat;
import app.ads.AdController.AdPlacement;

import java.util.Iterator;
import java.util.Vector;

public class StateRegistry {
    public static AdPlacement adPlacement = AdPlacement.SPLASHAD;
    public static Vector<LoadListener> subscribers = new Vector<>();
    public static LoadState loadState = LoadState.NONE;
    public static AdFormat adFormat = AdFormat.NATIVEAD;

    public static synchronized void addListener(LoadListener loadListener) {
        synchronized (StateRegistry.class) {
            if (!subscribers.contains(loadListener)) {
                subscribers.add(loadListener);
                // A new subscriber gets the current state at once; adding one already present does
                // nothing.
                loadListener.onLoadResult(loadState, adPlacement, adFormat);
            }
        }
    }

    public static synchronized void removeListener(LoadListener loadListener) {
        synchronized (StateRegistry.class) {
            // Removal first broadcasts NONE, SPLASHAD and INTERSTITIALAD to every subscriber,
            // including the one being removed.
            updateState(LoadState.NONE, AdPlacement.SPLASHAD, AdFormat.INTERSTITIALAD);
            subscribers.remove(loadListener);
        }
    }

    public static synchronized void updateState(LoadState newState, AdPlacement newPlacement, AdFormat newFormat) {
        synchronized (StateRegistry.class) {
            loadState = newState;
            adPlacement = newPlacement;
            adFormat = newFormat;
            Iterator<LoadListener> it = subscribers.iterator();
            while (it.hasNext()) {
                // A listener must not add or remove listeners in this callback, as the Vector's
                // iterator fails on a change made mid-loop.
                it.next().onLoadResult(newState, newPlacement, newFormat);
            }
        }
    }
}
