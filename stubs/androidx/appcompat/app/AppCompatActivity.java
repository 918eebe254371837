// Stand-in for androidx.appcompat.app.AppCompatActivity: a FragmentActivity that takes a toolbar as its support action bar.
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    /** Nothing reads the action bar back; Activity.setActionBar would throw under a theme with a window action bar. */
    public void setSupportActionBar(Toolbar toolbar) {
    }
}
