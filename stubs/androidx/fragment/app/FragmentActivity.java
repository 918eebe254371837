// Stand-in for androidx.fragment.app.FragmentActivity: hosts fragments through its c.n.d.n manager and reports starts/stops to the process lifecycle.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.HashMap;
import java.util.Map;

import c.n.d.n;

public class FragmentActivity extends Activity {
    // Obfuscated OnBackPressedDispatcher: its a() leaves through the framework's back handling.
    public final BackDispatcher q = new BackDispatcher();

    // Private, so no field name reaches the subclasses (they use c.* and d.* package names).
    private final n fragmentManager = new n(this);
    // Request code -> the fragment that asked, for routing onActivityResult.
    private final Map<Integer, Fragment> resultTargets = new HashMap<>();

    public class BackDispatcher {
        public void a() {
            // Non-virtual: subclasses override onBackPressed() and call q.a() from it.
            FragmentActivity.super.onBackPressed();
        }
    }

    /** getSupportFragmentManager(). */
    public n m() {
        return fragmentManager;
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        resultTargets.put(requestCode, fragment);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs pending transactions first, so fragments have their views before onStart.
        fragmentManager.moveTo(n.STARTED);
        ProcessLifecycleOwner.activityStarted();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Fragments resume after the activity's own onResume, as in AndroidX.
        fragmentManager.moveTo(n.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragmentManager.moveTo(n.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        fragmentManager.moveTo(n.CREATED);
        ProcessLifecycleOwner.activityStopped();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragmentManager.moveTo(n.DESTROYED);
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
