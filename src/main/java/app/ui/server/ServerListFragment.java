/*
 * Concrete server list that creates a ServerAdapter for the hosting activity, which onCreate has
 * already cached by the time the adapter is made.
 */
package app.ui.server;

import app.ui.list.CountryAdapter;
import app.ui.list.ServerAdapter;

/**
 * 服务器列表
 */
public class ServerListFragment extends BaseServerListFragment {

    @Override
    public CountryAdapter createAdapter() {
        return new ServerAdapter(this.serverActivity);
    }
}
