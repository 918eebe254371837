/*
 * Robolectric tests that open DisconnectDetailActivity until its rate dialog shows, press one
 * button, and then check that the dialog closed and what followed. Each test first clears the
 * static SplashActivity.rateDialogOffered flag so that the dialog can be offered.
 */
package com.jalmebex.secure.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.SplashActivity;
import com.jalmebex.freevpnmaster.AppTest;
import com.jalmebex.freevpnmaster.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.rate.RateAppDialog;

/**
 * The disconnect screen's rate dialog: rating leads to the thank-you screen, and either answer
 * keeps it from being offered again.
 */
public class RateDialogTest extends AppTest {
    /**
     * Set by offered() to the screen whose dialog was found; later checks read the activities it
     * started.
     */
    Activity detail;

    @Before
    public void notAskedYet() {
        SplashActivity.rateDialogOffered = false;
    }

    @Test
    public void rateNowThanksAndClosesTheThankYouScreen() {
        RateAppDialog rate = offered();
        rate.findViewById(R.id.btn_rate_now).performClick();
        assertFalse(rate.isShowing());
        // Rate now must leave 1 under firsttime; 0 is only the default for a missing key.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("firsttime", 0));
        Intent thanks = shadowOf(detail).getNextStartedActivity();
        assertEquals(Thank_act.class.getName(), thanks.getComponent().getClassName());
        Activity thank = Robolectric.buildActivity(Thank_act.class, thanks).setup().get();
        // The two idles pin the thank-you screen's self-close between 2900 and 3100 of idle time.
        idle(2900);
        assertFalse(thank.isFinishing());
        idle(200);
        assertTrue(thank.isFinishing());
    }

    @Test
    public void laterIsNotAskedAgain() {
        RateAppDialog rate = offered();
        rate.findViewById(R.id.btn_rate_later).performClick();
        assertFalse(rate.isShowing());
        assertNull(shadowOf(detail).getNextStartedActivity());
        // Cleared again so that only the stored later answer can stop new offers; at even odds,
        // all 20 openings missing by chance is about 1 in a million.
        SplashActivity.rateDialogOffered = false;
        for (int i = 0; i < 20; i++) {
            Robolectric.buildActivity(DisconnectDetailActivity.class).setup();
        }
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RateAppDialog).count());
    }

    /**
     * The disconnect screen offers it on about half of its openings.
     */
    private RateAppDialog offered() {
        // At even odds, forty misses in a row is about 1 in 10^12.
        for (int i = 0; i < 40; i++) {
            detail = Robolectric.buildActivity(DisconnectDetailActivity.class).setup().get();
            Dialog latest = ShadowDialog.getLatestDialog();
            // isShowing skips a dialog left from an earlier opening that is no longer up.
            if (latest instanceof RateAppDialog && latest.isShowing()) {
                return (RateAppDialog) latest;
            }
        }
        throw new AssertionError("the rate dialog was never offered");
    }
}
