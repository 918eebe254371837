package app.ui.callback;

import app.ads.AdController;

public interface LoadListener {

    public enum LoadState {
        CLOSE, // ad closed
        FAILED, // ad failed
        LOADED, // ad got loaded
        SHOWED, // ad showed
        NONE;
    }

    /**
     * Reports one ad state change for the given placement and format.
     */
    void onLoadResult(LoadState state, AdController.AdPlacement placement, AdController.AdFormat format);
}
