/*
 * Base activity that sets activityContext and, when a subclass returns true from
 * shouldWaitForLayout, calls onLayoutReady once after the window's decor view has been laid out.
 * uiHandler is created with the activity, so it posts to the thread that constructed it.
 */
package com.jalmebex.secure.app.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

public abstract class BaseViewActivity extends FragmentActivity {
    public Context activityContext;
    public Handler uiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        if (shouldWaitForLayout()) {
            // Run onLayoutReady once the decor view has been laid out
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    // The second post puts onLayoutReady behind whatever is already queued on
                    // uiHandler, so it runs one message after the decor-view callback.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLayoutReady();
                        }
                    });
                }
            });
        }
    }

    public abstract void onLayoutReady();

    public boolean shouldWaitForLayout() {
        // With the default false, onLayoutReady is never called.
        return false;
    }
}
