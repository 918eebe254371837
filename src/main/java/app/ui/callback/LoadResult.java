package app.ui.callback;

import com.jalmebex.freevpnmaster.dao.Local_data;

/**
 * Receives the location lookup's result on the main thread.
 */
public interface LoadResult {
    void onResult(Local_data local_data);
}
