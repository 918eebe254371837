/*
 * Runs when the server list's native ad arrives. It only reveals the ad frame and the fragment's
 * addLayout.
 */
package app.ui.server;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Receives the server list's native ad and shows its frame; the ad is dropped when the fragment
 * has already left its activity.
 */
public class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {
    public final BaseServerListFragment fragment;
    public final FrameLayout adFrame;

    public NativeAdLoadedListener(BaseServerListFragment fragment, FrameLayout adFrame) {
        this.fragment = fragment;
        this.adFrame = adFrame;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        // isAdded is false once the fragment has left its activity, so the ad is destroyed at once
        // rather than kept by a view that is gone.
        if (!fragment.isAdded()) {
            nativeAd.destroy();
            return;
        }
        adFrame.setVisibility(View.VISIBLE);
        fragment.addLayout.setVisibility(View.VISIBLE);
    }
}
