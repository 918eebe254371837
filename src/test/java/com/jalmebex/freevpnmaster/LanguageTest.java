/*
 * Checks that the language index stored in MMKV's default store sets the locale of newly created
 * screens. With nothing stored, the splash is English. After index 4 is written, a new splash
 * comes up in Spanish, and the JVM default locale used for country names has switched as well.
 */
package com.jalmebex.freevpnmaster;

import static org.junit.Assert.*;

import android.app.Activity;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

/**
 * The language index stored in MMKV's default store picks the locale of the screens.
 */
public class LanguageTest extends AppTest {

    @Test
    public void storedLanguageIndexPicksTheScreensLocale() {
        Activity english = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("en", english.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // MMKV's default store (the stand-in keeps it in SharedPreferences "mmkv_mmkv.default"); 4 is Spanish
        app.getSharedPreferences("mmkv_mmkv.default", 0).edit().putInt("fast_vpn_language", 4).commit();
        // A second splash is built so that the stored index is read when a screen is created; the
        // first screen is not checked again.
        Activity spanish = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("es", spanish.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // country names on the screens follow it
        assertEquals("Estados Unidos", new Locale("", "US").getDisplayCountry());
    }
}
