// Stand-in for androidx.fragment.app.FragmentActivity: hosts fragments through its FragmentManager and reports starts/stops to the process lifecycle.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.HashMap;
import java.util.Map;

public class FragmentActivity extends Activity {
    // Its onBackPressed() leaves through the framework's back handling, non-virtually: subclasses
    // override onBackPressed() and call the dispatcher from it.
    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(() -> super.onBackPressed());

    // Private, so no field name reaches the subclasses (they use c.* and d.* package names).
    private final FragmentManager fragmentManager = new FragmentManager(this);
    // Request code -> the fragment that asked, for routing onActivityResult.
    private final Map<Integer, Fragment> resultTargets = new HashMap<>();

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }

    /**
     * Fragments added through this manager are not saved or rebuilt when the activity is
     * recreated, unlike AndroidX.
     */
    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        // Keyed by the bare request code, so a second fragment asking with the same code takes
        // over the result; AndroidX keeps the two apart.
        resultTargets.put(requestCode, fragment);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs pending transactions first, so fragments have their views before onStart.
        fragmentManager.moveTo(FragmentManager.STARTED);
        ProcessLifecycleOwner.activityStarted();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Fragments resume after the activity's own onResume, as in AndroidX.
        fragmentManager.moveTo(FragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragmentManager.moveTo(FragmentManager.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        fragmentManager.moveTo(FragmentManager.CREATED);
        ProcessLifecycleOwner.activityStopped();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragmentManager.moveTo(FragmentManager.DESTROYED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = resultTargets.remove(requestCode);
        if (fragment != null && fragment.mHost == this) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
