// Stand-in for com.tencent.mmkv.MMKV: a persistent key-value store per id, kept in SharedPreferences "mmkv_" + id.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class MMKV {
    /** Null until initialize(Context) has run. */
    public static String rootDir;

    private static Context appContext;
    /** A handle is the index of its store id in this list, so one id always gets one handle. */
    private static final List<String> ids = new ArrayList<>();

    private final SharedPreferences prefs;

    public MMKV(long handle) {
        String id;
        synchronized (ids) {
            id = ids.get((int) handle);
        }
        this.prefs = appContext.getSharedPreferences("mmkv_" + id, Context.MODE_PRIVATE);
    }

    /** Returns the root directory. */
    public static String initialize(Context context) {
        appContext = context.getApplicationContext();
        // Nothing is written under this directory; MMKV keeps its files here, while these stores
        // live in SharedPreferences.
        rootDir = appContext.getFilesDir() + "/mmkv";
        return rootDir;
    }

    private static long handleOf(String id) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        synchronized (ids) {
            int index = ids.indexOf(id);
            if (index < 0) {
                ids.add(id);
                index = ids.size() - 1;
            }
            return index;
        }
    }

    /** The handle of the default store; the mode and crypt key make no difference here. */
    public static long getDefaultMMKV(int mode, String cryptKey) {
        return handleOf("mmkv.default");
    }

    public static MMKV mmkvWithID(String id) {
        return new MMKV(handleOf(id));
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds another type; MMKV stores no
     * types and decodes the bytes.
     */
    public int decodeInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public String decodeString(String key) {
        return prefs.getString(key, null);
    }

    /** Written at once (commit), as MMKV writes through its mapped file. */
    public boolean encode(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }
}
