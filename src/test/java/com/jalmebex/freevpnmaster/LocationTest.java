/*
 * Opens the location screen the way a user would, through the drawer row of a synced main screen,
 * and builds it from the intent started for a result. It waits for the IP field to show the
 * backend's answer, then checks each field, the flag image tag and the map URL built from the
 * coordinates. It blanks two fields and taps refresh to show that a new lookup fills them again,
 * then leaves with ll_back.
 */
package com.jalmebex.freevpnmaster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.MainActivity;
import com.jalmebex.freevpnmaster.All_ui.All_activitys.local_langage;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The location screen shows the backend's lookup of this address, looks up again on
 * refresh and leaves through ll_back.
 */
public class LocationTest extends AppTest {

    @Test
    public void showsTheLookupRefreshesAndLeaves() {
        MainActivity main = startMain();
        main.findViewById(R.id.menu_left).performClick();
        main.findViewById(R.id.rel__main_local).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        local_langage screen = Robolectric.buildActivity(local_langage.class, intent).setup().get();
        // The lookup completes asynchronously, so the field is polled instead of being asserted
        // straight after setup.
        waitFor(() -> text(screen, R.id.ip_address).equals("127.0.0.1"));
        assertEquals("Los Angeles", text(screen, R.id.city_txt));
        assertEquals("United States", text(screen, R.id.tv_country));
        assertEquals("California", text(screen, R.id.tv_region));
        assertEquals("34.0522", text(screen, R.id.tv_latitude));
        assertEquals("-118.2437", text(screen, R.id.tv_longitude));
        // the flag of assets/flags/us@3x.png
        assertEquals("us", screen.flagImage.getTag());
        assertNotNull(screen.flagImage.getDrawable());
        // The map center reuses the same latitude and longitude shown in the text fields, at a
        // fixed zoom of 12.
        assertEquals("https://www.google.com/maps/@?api=1&map_action=map&center=34.0522,-118.2437&zoom=12",
                shadowOf(screen.mapWebView).getLastLoadedUrl());

        // Blanking the fields first means any value seen after the refresh must come from the new
        // lookup, not from the first one.
        screen.ipText.setText("");
        screen.cityText.setText("");
        screen.findViewById(R.id.refresh_act).performClick();
        waitFor(() -> text(screen, R.id.ip_address).equals("127.0.0.1"));
        assertEquals("Los Angeles", text(screen, R.id.city_txt));

        screen.findViewById(R.id.ll_back).performClick();
        assertTrue(screen.isFinishing());
    }

    private static String text(local_langage screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
