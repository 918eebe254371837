/*
 * Common lifecycle for the app's screens. The stored language is applied when the context is
 * attached, and onCreate records the instance in activity. onPostCreate calls reload only when a
 * subclass overrides shouldReload to return true. onDestroy sets destroyed before the superclass
 * tears down.
 */
package com.jalmebex.secure.app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.util.LocaleHelper;

/**
 * Base of the app's own screens: applies the stored language, keeps the activity and its
 * destroyed flag for helpers, and lets a subclass load its data once its views are bound.
 */
public abstract class BaseActivity extends BaseViewActivity {
    public Activity activity;
    public boolean destroyed;

    @Override
    public void attachBaseContext(Context newBase) {
        // Every screen gets resources in the language index stored in preferences.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate has bound its views, once per creation, so a
        // resume does not throw away unsaved changes.
        if (shouldReload()) {
            reload();
        }
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy, so anything the teardown triggers already reads destroyed as
        // true.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onLayoutReady() {
    }

    /**
     * Defaults to false, so a screen gets no reload unless it overrides this.
     */
    public boolean shouldReload() {
        return false;
    }

    public void reload() {
    }
}
