package app.vpn.state;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdController.AdFormat;
import app.ads.AdController.AdPlacement;
import app.ui.callback.LoadListener;
import app.ui.callback.LoadListener.LoadState;

/**
 * The ad state registry tells each listener the current state once and every change,
 * and resets the state when a listener leaves.
 */
public class StateRegistryTest {
    List<String> heardA = new ArrayList<>();
    List<String> heardB = new ArrayList<>();
    LoadListener a = (state, placement, format) -> heardA.add(state + " " + placement + " " + format);
    LoadListener b = (state, placement, format) -> heardB.add(state + " " + placement + " " + format);

    @Before
    public void empty() {
        StateRegistry.subscribers.clear();
        StateRegistry.updateState(LoadState.LOADED, AdPlacement.LOCALAD, AdFormat.NATIVEAD);
    }

    @Test
    public void listenersHearTheCurrentStateOnceThenEveryChange() {
        StateRegistry.addListener(a);
        StateRegistry.addListener(a);
        StateRegistry.addListener(b);
        StateRegistry.updateState(LoadState.SHOWED, AdPlacement.SPLASHAD, AdFormat.INTERSTITIALAD);
        assertEquals(List.of("LOADED LOCALAD NATIVEAD", "SHOWED SPLASHAD INTERSTITIALAD"), heardA);
        assertEquals(heardA, heardB);
    }

    @Test
    public void leavingResetsTheStateAndEndsTheNews() {
        StateRegistry.addListener(a);
        StateRegistry.addListener(b);
        StateRegistry.removeListener(a);
        assertEquals("NONE SPLASHAD INTERSTITIALAD", heardA.get(1));
        assertEquals("NONE SPLASHAD INTERSTITIALAD", heardB.get(1));
        StateRegistry.updateState(LoadState.FAILED, AdPlacement.LOCALAD, AdFormat.NATIVEAD);
        assertEquals(2, heardA.size());
        assertEquals("FAILED LOCALAD NATIVEAD", heardB.get(2));
    }
}
