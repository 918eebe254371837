/*
 * Concrete CountryAdapter with no added behavior, so that the abstract adapter can be
 * instantiated.
 */
package app.ui.list;

import android.content.Context;

public class ServerAdapter extends CountryAdapter {
    public ServerAdapter(Context context) {
        super(context);
    }
}
