/*
 * Holds a fixed reference to a BaseActivity and acts as a CustomToolbar callback, declaring no
 * callback methods of its own.
 */
package app.ui.toolbar;

import com.jalmebex.secure.app.base.BaseActivity;
import com.jalmebex.secure.view.CustomToolbar;

public class ToolbarActivityHolder implements CustomToolbar.ToolbarCallback {
    public final BaseActivity activity;

    public ToolbarActivityHolder(BaseActivity activity) {
        this.activity = activity;
    }

}
