/*
 * Reads the saved language index from MMKV's default store, returning 0 when none is saved; it
 * throws unless MMKV has been initialized first.
 */
package app.util;

import com.tencent.mmkv.MMKV;

import java.util.Locale;

public final class LanguagePreference {
    static {
        new Locale("en");
    }

    public static final int getLanguage() {
        if (MMKV.rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        long handle = MMKV.getDefaultMMKV(1, null);
        return new MMKV(handle).decodeInt("fast_vpn_language", 0);
    }
}
