/*
 * Static helpers for a VPN client: they choose and sample servers from a ServerConfig, keep values
 * in SharedPreferences or in AES-encrypted files, inspect connectivity and the tun interface, and
 * follow transport redirects. Server choice flows from the config's plain or vip list through
 * groupServers (country, then city), limitServers and randomSample into flattenServers or
 * getBestServer. applyRecord copies measured ping delays onto nodes, and ServerComparator or
 * ServerItemComparator then orders them. encode and decode wrap aesEncrypt and aesDecrypt with
 * Base64 and one fixed passphrase; saveEncryptedValue, readDecryptedFile and loadServerConfig
 * build on that pair, so a file written by one is read back by the other. The class holds no
 * fields; all state lives in the arguments, preferences and files.
 */
package app.vpn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.google.android.datatransport.cct.CctTransportBackend;
import com.google.android.datatransport.runtime.retries.Function;
import com.google.android.datatransport.runtime.retries.RetryStrategy;
import com.jalmebex.freevpnmaster.Main_application;

import app.vpn.core.data.config.ServerConfig;
import app.vpn.core.server.sort.ServerComparator;
import app.vpn.core.server.sort.ServerItemComparator;
import app.vpn.core.server.model.ServerItem;
import app.vpn.core.server.model.ServerNode;
import app.model.PingResult;
import app.dalrato.PrefsHelper;
import app.helper.AppHelper;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class VpnUtils {

    /**
     * Copies the list element by element, unboxing each Integer, so a null element throws
     * NullPointerException. A null or empty list gives null rather than an empty array, and
     * getPorts passes that null on.
     */
    public static int[] toIntArray(List<Integer> integers) {
        if (integers == null || integers.size() <= 0){
            return null;
        }
        int[] arrays = new int[integers.size()];
        for (int i = 0; i < arrays.length; i++) {
            arrays[i] = integers.get(i);
        }
        return arrays;
    }

    /**
     * Interleaves the characters of a and b; a must be as long as b or one character longer.
     */
    public static String interleave(String a, String b) throws IllegalArgumentException {
        int aLen = a.length();
        int bLen = b.length();
        int diff = aLen - bLen;
        // Allowing only a difference of 0 or 1 means the loop below fills chars exactly; any other
        // length pair is rejected before anything is allocated, and a null argument throws
        // NullPointerException.
        if (diff < 0 || diff > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        char[] chars = new char[aLen + bLen];
        int charsIndex = 0;
        // Each character of a is followed by b's character at the same index while b still has
        // one. Example: a = "ace", b = "bd" gives "abcde", with a's extra last character closing
        // the result.
        for (int i = 0; i < a.length(); i++) {
            chars[charsIndex++] = a.charAt(i);
            if (b.length() > i)
                chars[charsIndex++] = b.charAt(i);
        }
        return new String(chars);
    }

    /**
     * Runs AES/CBC/PKCS5Padding over source. The 16-byte MD5 of key becomes the IV, matching the
     * AES block size. The 32-byte SHA-256 of iv becomes the key, so AES-256 is used. Both strings
     * are turned into bytes with getBytes() in the platform default charset. Checked exceptions
     * are printed and not rethrown.
     */
    public static byte[] aesEncrypt(String key, String iv, byte[] source){
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.update(key.getBytes());

        byte[] m_ivKey1=md.digest(); // md5


        MessageDigest mdd = null;
        try {
            mdd = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        mdd.update(iv.getBytes());
        byte[] m_ivKey2=mdd.digest(); // SHA256



        // The parameter roles are crossed: the digest of key serves as the IV and the digest of iv
        // as the cipher key. aesDecrypt derives them the same way, and output only round-trips
        // while both methods keep this identical derivation.
        IvParameterSpec ivSpec = new IvParameterSpec(m_ivKey1);
        SecretKeySpec newKey = new SecretKeySpec(m_ivKey2,"AES");
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        try {
            cipher.init(Cipher.ENCRYPT_MODE, newKey,ivSpec);
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        // on failure the MD5 digest is returned
        byte[] result = m_ivKey1;
        try {
            // PKCS5 padding always adds 1 to 16 bytes, so a 5-byte source gives 16 bytes of
            // ciphertext and a 16-byte source gives 32.
            result = cipher.doFinal(source);
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Mirror of aesEncrypt, with the same MD5/SHA-256 derivation but in DECRYPT_MODE. Passing the
     * same key and iv strings that encrypted the data reverses it.
     */
    public static byte[] aesDecrypt(String key, String iv, byte[] source){
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.update(key.getBytes());

        byte[] m_ivKey1=md.digest(); // md5


        MessageDigest mdd = null;
        try {
            mdd = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        mdd.update(iv.getBytes());
        byte[] m_ivKey2=mdd.digest(); // SHA256



        IvParameterSpec ivSpec = new IvParameterSpec(m_ivKey1);
        SecretKeySpec newKey = new SecretKeySpec(m_ivKey2,"AES");
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, newKey,ivSpec);
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        // on failure the MD5 digest is returned
        byte[] result = m_ivKey1;
        try {
            // The source must be whole 16-byte blocks with valid padding, as aesEncrypt produces;
            // doFinal strips that padding, so the result is the original plaintext length.
            result = cipher.doFinal(source);
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The UUID's least significant bits are written first and its most significant bits second,
     * into 16 big-endian bytes. BigInteger.longValue keeps only the low 64 bits, which are the
     * UUID's most significant half.
     */
    public static Long randomPositiveLong() {
        Long number = System.currentTimeMillis();
        do{
            try {
                UUID uuid= UUID.randomUUID();
                byte[] bytes=new byte[16];
                ByteBuffer bb = ByteBuffer.wrap(bytes);
                bb.putLong(uuid.getLeastSignificantBits());
                bb.putLong(uuid.getMostSignificantBits());
                BigInteger bi = new BigInteger(bytes);
                number = bi.longValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }while (number < 0);
        return number;
    }

    public static boolean objectsEqual(Object a, Object b) {
        // Null-safe equality: true for the same reference or two nulls. Otherwise a.equals(b)
        // decides, so when only b is null the result is false.
        return a == b || (a != null && a.equals(b));
    }

    public static String tagFor(String backendName) {
        // Example: "CctTransportBackend" becomes "TransportRuntime.CctTransportBackend".
        return "TransportRuntime." + backendName;
    }

    /** Ensures that an object reference is not null. */
    public static <T> T requireNotNull(T obj, String cause) {
        if (obj == null) {
            throw new NullPointerException(cause);
        }
        return obj;
    }

    /** Logs formatted debug messages for a backend. */
    public static void logDebug(String logTag, String message, Object argument) {
        String tag = tagFor(logTag);
        // The message uses String.format syntax with one argument, as in "Following redirect to:
        // %s"; a specifier that does not fit the argument throws from String.format.
        String formattedMessage = String.format(message, argument);
    }

    /**
     * Calls the function, following redirects of the transport backend for at most maxAttempts calls.
     */
    public static <TInput, TResult, TException extends Throwable> TResult retry(int maxAttempts, TInput input,
            Function<TInput, TResult, TException> function, RetryStrategy<TInput, TResult> retryStrategy)
            throws TException {
        // With maxAttempts below 1 the function runs exactly once and redirects are not followed.
        if (maxAttempts < 1) {
            return (TResult) function.apply(input);
        }
        Object result;
        do {
            result = function.apply(input);
            // Input and result are cast to CctTransportBackend's HttpRequest and HttpResponse, so
            // any other types fail with ClassCastException. A redirect builds a new request to the
            // redirect URL that reuses the body and API key; no redirect sets input to null, which
            // ends the loop.
            CctTransportBackend.HttpRequest request = (CctTransportBackend.HttpRequest) input;
            CctTransportBackend.HttpResponse response = (CctTransportBackend.HttpResponse) result;
            URL redirectUrl = response.redirectUrl;
            if (redirectUrl != null) {
                logDebug("CctTransportBackend", "Following redirect to: %s", redirectUrl);
                URL location = response.redirectUrl;
                input = (TInput) new CctTransportBackend.HttpRequest(location, request.requestBody, request.apiKey);
            } else {
                input = null;
            }
        } while (input != null && --maxAttempts >= 1);
        return (TResult) result;
    }

    /**
     * Sets a (long) shared preference in the default file
     * @param context context
     */
    public static void putLong(Context context, String name, String key, long value) {
        // getPrefs with a null name opens the default file; apply() updates the in-memory values
        // at once and writes to disk in the background.
        SharedPreferences.Editor spe = getPrefs(context, null).edit();
        spe.putLong(key, value);
        spe.apply();
    }

    /**
     * Sets a (string) shared preference in the default file
     * @param context context
     */
    public static void putString(Context context, String name, String key, String value) {
        SharedPreferences.Editor spe = getPrefs(context, null).edit();
        spe.putString(key, value);
        spe.apply();
    }

    /**
     * Gets a (string) shared preference
     * @param context context
     * @param name file name
     */
    public static String getString(Context context, String name, String key, String defaultValue) {
        // Passes name through to getPrefs, so a null or empty name reads the default file and any
        // other name reads that file.
        return getPrefs(context, name).getString(key, defaultValue);
    }

    /**
     * Encrypts the value and writes it to the given file
     * @param path file path
     */
    public static void saveEncryptedValue(String path, String value){
        try {
            // encode catches its own exceptions and returns "" on failure, so the file can end up
            // holding "". Errors from AppHelper.writeFile are printed here and not reported to the
            // caller.
            AppHelper.writeFile(path, encode(value), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the given file and decrypts its content
     * @param path file path
     * @return "" if the file could not be read, null on error
     */
    public static String readDecryptedFile(String path) {
        try {
            // The content is read as UTF-8 and must be encode output. decode also yields "" on its
            // own failure, so "" does not prove the file was missing.
            StringBuilder content = AppHelper.readFile(path, "utf-8");
            if (content == null) {
                return "";
            }
            return decode(content.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gets a (bool) shared preference from the default file
     * @param context context
     */
    public static boolean getBoolPref(Context context, String name, String key, boolean defaultValue) {
        return getPrefs(context, null).getBoolean(key, defaultValue);
    }

    /**
     * Gets a (long) shared preference from the default file
     * @param context context
     */
    public static Long getLongPref(Context context, String name, String key, long defaultValue) {
        // The primitive from getLong is autoboxed into the Long return value.
        return getPrefs(context, null).getLong(key, defaultValue);
    }

    /**
     * Gets the named Shared Preferences file, or the default one when no name is given.
     * @param context a valid context.
     * @throws NullPointerException if given context is null.
     */
    public static SharedPreferences getPrefs(Context context, String name) {
        if (context == null) {
            throw new NullPointerException("Context must be not null!");
        }

        // A null or empty name maps to the file "signallab"; every file is opened with
        // MODE_PRIVATE.
        String prefsName = TextUtils.isEmpty(name) ? "signallab" : name;
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * 获取当前网络状态
     */
    public static String getNetworkType(Context context){
        // Returns only "NoNet", "Mobile" or "Wifi". "Wifi" covers any available network that is
        // not TYPE_MOBILE, including when the active network info is null or cannot be read.
        String ret = "NoNet";
        if(isNetworkAvailable(context)){
            boolean is3G = false;
            ConnectivityManager connectivityManager = ((ConnectivityManager) (context == null ? null : context.getSystemService(Context.CONNECTIVITY_SERVICE)));

            NetworkInfo info = null;
            try {
                info = connectivityManager!=null?connectivityManager.getActiveNetworkInfo():null;
            }catch (Exception e) {
                e.printStackTrace();
            }
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE)//当前使用2G/3G/4G网络
                    is3G = true;
            }
            if(is3G){
                ret = "Mobile";
            }else{
                ret = "Wifi";
            }

        }
        return ret;
    }

    /**
     * @return Is Network Available
     */
    public static boolean isNetworkAvailable(Context context){
        // Starts as true, so an exception in checkNetworkConnected, such as one caused by a null
        // context, reports the network as available rather than down.
        boolean connected = true;
        try {
            connected = checkNetworkConnected(context);
        }catch (Exception e){

        }
        return connected;

    }

    public static boolean checkNetworkConnected(Context context){
        boolean connected = false;
        // From Lollipop on, every network is scanned and the loop stops at the first connected
        // one; older releases check only the Wi-Fi and mobile types. A null context throws
        // NullPointerException on either path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = manager.getAllNetworks();
            if(networks != null && networks.length > 0){
                for(Network network : networks){
                    NetworkInfo networkInfo = manager.getNetworkInfo(network);
                    if(networkInfo != null && networkInfo.isConnected()) {
                        connected = true;
                        break;
                    }
                }
            }
        }else{
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo netWorkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if((wifiInfo != null && wifiInfo.isConnected()) || (netWorkInfo != null && netWorkInfo.isConnected())){
                connected = true;
            }
        }
        return connected;
    }

    /**
     * @return Is Vpn Tunnel Up
     */
    public static boolean isVpnTunnelUp(){
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // This is a substring match on the interface name, so "tun0" and "tun01" count but
                // "tun1" does not. Any exception while listing interfaces is printed, and the
                // method reports false.
                if (intf.isUp() && intf.getName().contains("tun0"))
                    return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Splits a query string of the form k1=v1&k2=v2 into a map.
     * @return null if the query is empty
     */
    public static Map<String, String> parseQuery(final String url) {
        Map<String, String> parameters = null;
        if (!TextUtils.isEmpty(url)){
            // Only pieces with exactly one '=' are kept. "a=1&b&c=x=y" gives {a=1}, and "b=" is
            // dropped because split discards the trailing empty string, leaving one element. A
            // repeated key keeps its last value, and values are not URL-decoded. Non-empty input
            // with no valid pair yields an empty map, not null.
            String[] params = url.split("&");
            if (null != params && params.length > 0){
                parameters = new HashMap<>();
                for (String param : params) {
                    String[] pair = param.split("=");
                    if (null != pair && pair.length == 2){
                        parameters.put(pair[0], pair[1]);
                    }
                }
            }
        }
        return parameters;
    }

    public static ServerNode findBestMatch(ServerNode serverNodeSrc, ServerConfig serviceListResponse){
        List<ServerNode> allServers = null;
        if (null == serverNodeSrc || null == serviceListResponse) {
            return null;
        }
        // The source node's vip flag picks the candidate list, and the loop below also requires
        // each candidate's vip flag to equal the source's.
        if (serverNodeSrc.vip){
            if (null != serviceListResponse.vip && null != serviceListResponse.vip.servers) {
                allServers = serviceListResponse.vip.servers;
            }
        } else {
            if (null != serviceListResponse.server){
                allServers = serviceListResponse.server;
            }
        }

        if (null == allServers || allServers.size() <= 0){
            return null;
        }

        // A source with a city matches only nodes of the same country and city. A source without a
        // city matches only cityless nodes of its country. Example: {US, ""} matches {US, ""} but
        // not {US, "NYC"}.
        boolean cityByCity = !TextUtils.isEmpty(serverNodeSrc.city);
        List<ServerNode> servers = new ArrayList<>();
        for (ServerNode item : allServers){
            if (!cityByCity) {
                if (TextUtils.isEmpty(item.city) && TextUtils.equals(serverNodeSrc.country, item.country)
                        && serverNodeSrc.vip == item.vip) {
                    servers.add(item);
                }
            } else if (!TextUtils.isEmpty(item.city) && TextUtils.equals(serverNodeSrc.country, item.country)
                    && TextUtils.equals(serverNodeSrc.city, item.city) && serverNodeSrc.vip == item.vip) {
                servers.add(item);
            }
        }

        if (servers.size() <= 0){
            return null;
        }

        // The sort runs in place on the local copy, so the config's lists keep their order; the
        // node ServerComparator places first is returned.
        Collections.sort(servers, new ServerComparator());
        return servers.get(0);
    }

    public static String decode(String s) {
        try {
            // The same fixed string is both the passphrase and the IV source, matching encode, so
            // only text produced by encode decodes here. The input is Base64-decoded before AES
            // and the plaintext bytes are read as UTF-8.
            String iv = "735e3a311e43";
            // result starts as the passphrase, so an UnsupportedEncodingException returns that
            // string; other exceptions, such as a null s or input Base64 rejects, reach the outer
            // catch and return "".
            String result = iv;
            try {
                result = new String(aesDecrypt(iv, iv, Base64.decode(s.getBytes("UTF-8"), Base64.DEFAULT)), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reverse of decode: UTF-8 bytes, AES with the shared fixed string, then Base64.DEFAULT. That
     * encoding breaks the output into lines of 76 characters ending in '\n', and Base64.decode in
     * decode accepts those breaks.
     */
    public static String encode(String text) {
        try {
            String iv = "735e3a311e43";
            String result = iv;
            try {
                result = new String(Base64.encode(aesEncrypt(iv, iv, text.getBytes("UTF-8")),Base64.DEFAULT),"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @return seconds elapsed since the last successful VPN server refresh
     */
    public static long secondsSinceVpnRefresh(){
        // Without a live application instance the constant is returned as it is, not converted to
        // seconds. With one, the stored millisecond timestamp, or that same constant when none is
        // stored, is subtracted from now.
        Main_application app = Main_application.latestApp;
        if (app == null) {
            return 1512259200220L;
        }
        long vpnRefreshTime = VpnUtils.getLongPref(app, null, "vpn_refresh_succed_time", 1512259200220L);
        Calendar beginDay = Calendar.getInstance();
        beginDay.setTimeInMillis(vpnRefreshTime);

        Calendar endDay = Calendar.getInstance();
        endDay.setTimeInMillis(System.currentTimeMillis());
        // Integer division truncates: a refresh 90 500 ms ago gives 90. A stored time in the
        // future gives a negative result.
        long diffTime = endDay.getTimeInMillis() - beginDay.getTimeInMillis();
        return diffTime / 1000;
    }

    /**
     * Reads and decrypts the stored server list.
     * @return null if the context is null or nothing could be read
     */
    public static ServerConfig loadServerConfig(Context context, String name) {
        if (context == null) {
            return null;
        }
        // PrefsHelper supplies the path for this name. TextUtils.isEmpty covers both "" and null
        // from readDecryptedFile, so either ends in null before any parsing.
        String json = readDecryptedFile(PrefsHelper.getFilePath(context, name));
        if (!TextUtils.isEmpty(json)) {
            return AppHelper.parseServerConfig(json);
        }
        return null;
    }

    public static void hideView(View v) {
        if (v == null)
            return;
        // Visibility is compared first, so setVisibility runs only when it would change something;
        // a null view is ignored.
        if (View.GONE != v.getVisibility())
            v.setVisibility(View.GONE);
    }

    public static void showView(View v) {
        if (v == null) {
            return;
        }

        // Same pattern as hideView: a null view is ignored, and setVisibility runs only when the
        // view is not already VISIBLE.
        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales the score by the connect count (in percent) and the connect time (capped at 1800).
     */
    public static float computeScore(float score, int connectCount, long connectTime) {
        // connectCount is read as a percentage: 50 gives ratio 0.5. Counts above 100 make (1 -
        // ratio) negative, so longer connect times then lower the multiplier.
        float ratio = connectCount * 1.0f;
        ratio /= 100.0f;
        // After clamping to 0..1800 the base runs from 1 + ratio at time 0 to exactly 2 at the
        // cap, so the squared multiplier reaches 4 at 1800 whatever the count.
        connectTime = connectTime < 0 ? 0 : connectTime > 1800 ? 1800 : connectTime;
        float timesv = connectTime * 1.0f / 1800 * (1 - ratio) + ratio + 1.0f;
        timesv *= timesv;

        // Example: score 10, count 50, time 900 gives ratio 0.5 and timesv = 0.5 * 0.5 + 0.5 + 1 =
        // 1.75, squared 3.0625, result 30.625.
        return timesv * score;
    }

    public static String statusCodeName(int code){
        // Fixed code-to-name lookup. Any code not listed, including 1, 9, 11 and 12, yields
        // "unknown status code: " followed by the number.
        switch (code) {
            case 17:
                return "API_NOT_CONNECTED";
            case 16:
                return "CANCELED";
            case 10:
                return "DEVELOPER_ERROR";
            case 13:
                return "ERROR";
            case 8:
                return "INTERNAL_ERROR";
            case 14:
                return "INTERRUPTED";
            case 5:
                return "INVALID_ACCOUNT";
            case 7:
                return "NETWORK_ERROR";
            case 6:
                return "RESOLUTION_REQUIRED";
            case 3:
                return "SERVICE_DISABLED";
            case 4:
                return "SIGN_IN_REQUIRED";
            case -1:
                return "SUCCESS_CACHE";
            case 0:
                return "SUCCESS";
            case 15:
                return "TIMEOUT";
            case 18:
                return "DEAD_CLIENT";
            case 19:
                return "REMOTE_EXCEPTION";
            case 20:
                return "CONNECTION_SUSPENDED_DURING_CALL";
            case 21:
                return "RECONNECTION_TIMED_OUT_DURING_UPDATE";
            case 22:
                return "RECONNECTION_TIMED_OUT";
            case 2:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
        }

        return "unknown status code: " + code;
    }


    public static ServerItem firstServerItem(ServerConfig data, boolean vip){
        // getServerItems has already sorted with ServerItemComparator, so this is the first item
        // in that order. It is null when data, the vip block or the list is missing, or when no
        // node matches.
        List<ServerItem> serverItems = getServerItems(data, vip);
        if (null != serverItems && serverItems.size() > 0){
            return serverItems.get(0);
        }
        return null;
    }

    public static List<PingResult> buildServerRecords(ServerConfig serviceResponse, boolean vip){
        // Groups the chosen list by country and city, takes up to 5 nodes per city, and makes each
        // a PingResult with its ip and key. A null serviceResponse throws. A missing vip block or
        // a null list gives an empty result.
        List<ServerNode> first = new ArrayList<>();
        if (!vip){
            first.addAll(VpnUtils.flattenServers(VpnUtils.groupServers(serviceResponse.server), 5));
        } else {
            if (null != serviceResponse.vip){
                first.addAll(VpnUtils.flattenServers(VpnUtils.groupServers(serviceResponse.vip.servers), 5));
            }
        }
        List<PingResult> toping = new ArrayList<PingResult>();
        // Group order follows HashMap iteration and limitServers picks at random, so both the
        // order and the set of records can differ between calls.
        for (ServerNode entry : first){
            toping.add(new PingResult(entry.ip, entry.key));
        }
        return toping;
    }

    public static List<ServerItem> getServerItems(ServerConfig data, boolean vip){
        List<ServerItem> items = null;
        if (null != data) {
            List<ServerNode> fastServers = null;
            List<ServerNode> servers = null;
            // The flag picks data.vip.servers or data.server. wrapServers then filters again on
            // node.vip, so a node whose flag disagrees with its list is dropped. A missing list
            // gives null; a list with no match gives an empty list.
            if (vip){
                if (null != data.vip){
                    servers = data.vip.servers;
                }
            } else {
                servers = data.server;
            }
            if (null != servers){
                fastServers = servers;
            }

            if (null != fastServers){
                items = wrapServers(fastServers, vip);
            }
        }
        return items;
    }

    public static boolean hasLoad(List<PingResult> list){
        if (null != list && list.size() > 0){
            for (PingResult node : list) {
                // Only a positive delay counts; zero and negative delays do not, and a null or
                // empty list gives false.
                if (node.pingDelay > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean applyRecord(PingResult pingResult, ServerNode server) {
        // TextUtils.equals treats two null IPs as equal, so a result and a node that both lack an
        // ip still match.
        if (!TextUtils.equals(pingResult.ip, server.ip))
            return false;
        int pingDelay = pingResult.pingDelay;
        int randomDelay = pingDelay;
        // A non-negative delay gets a random jitter in [0, max(10, delay / 10)). Example: delay
        // 200 becomes 200 to 219 after the cast truncates, and delay 50 becomes 50 to 59. A
        // negative delay is copied unchanged into both fields.
        if (randomDelay >= 0)
            randomDelay = (int) ((double) pingDelay + Math.random() * (double) Math.max(10, pingResult.pingDelay / 10));
        server.pingDelay = pingResult.pingDelay;
        server.randomDelay = randomDelay;
        return true;
    }

    public static List<ServerNode> filterSameServers(ServerNode serverNode, List<ServerNode> list){
        List<ServerNode> servers = new ArrayList<>();
        // Unlike findBestMatch, a source without a city here matches every node of the same
        // country and vip flag, whatever their city. A null list throws.
        boolean cityByCity = !TextUtils.isEmpty(serverNode.city);
        for (ServerNode item : list){
            if (!cityByCity){
                if (TextUtils.equals(serverNode.country, item.country) && serverNode.vip == item.vip){
                    servers.add(item);
                }
            } else {
                if (TextUtils.equals(serverNode.country, item.country) && TextUtils.equals(serverNode.city, item.city)
                        && serverNode.vip == item.vip){
                    servers.add(item);
                }
            }
        }

        // Returned before limitServers, which would turn an empty list into null, so this method
        // always returns a list.
        if (servers.size() <= 0){
            return servers;
        }

        // More than 3 matches are cut to 3 by limitServers, favorites first; with at most 3, the
        // local list comes back unchanged.
        servers = limitServers(servers, 3);
        return servers;
    }

    public static List<ServerNode> findSimilarServers(ServerNode serverNode, ServerConfig data){
        // A vip source whose config has no vip servers falls through to the plain list, where
        // filterSameServers keeps only nodes whose vip flag equals the source's. A null data
        // throws.
        if (serverNode.vip){
            if (null != data.vip && null != data.vip.servers) {
                return filterSameServers(serverNode, data.vip.servers);
            }
        }
        if (null != data.server){
            return filterSameServers(serverNode, data.server);
        }
        return new ArrayList<>();
    }

    /**
     * Picks the best server of every country/city among the servers with the given vip flag.
     * Servers in FR, DE and NL are skipped.
     * @param allServers servers to choose from
     * @param seed seed for the comparator
     * @param vip vip flag the servers must have
     * @return the picked servers, sorted
     */
    public static List<ServerNode> getBestServer(List<ServerNode> allServers, long seed, boolean vip) {

        List<ServerNode> fastLocationServers =  new ArrayList<>();
        for (ServerNode server : allServers){
            if (server.vip == vip){
                fastLocationServers.add(server);
            }
        }

        Map<String, Map<String, List<ServerNode>>> groupedServers = new HashMap<String, Map<String, List<ServerNode>>>();
        for (ServerNode server : fastLocationServers) {
            String country = server.country;
            Map<String, List<ServerNode>> countryMap = groupedServers.get(country);
            if (countryMap == null)
                countryMap = new HashMap<String, List<ServerNode>>();

            // Cityless nodes are keyed under their country name, so a country's cityless nodes
            // compete as one group.
            String city = TextUtils.isEmpty(server.city) ? country : server.city;
            List<ServerNode> cityServers = countryMap.get(city);
            if (cityServers == null)
                cityServers = new ArrayList<ServerNode>();

            // The check uses contains, so any country string holding those letters is skipped. It
            // runs before anything is put, so excluded countries leave no empty groups. A null
            // country throws NullPointerException here.
            if(country.contains("FR") || country.contains("DE") || country.contains("NL"))
                continue;

            cityServers.add(server);
            countryMap.put(city, cityServers);
            groupedServers.put(country, countryMap);
        }
        // The filtered list is emptied and reused to collect one winner per group.
        fastLocationServers.clear();

        for (String country : groupedServers.keySet()) {
            Map<String, List<ServerNode>> countryMap = groupedServers.get(country);
            for (String city : countryMap.keySet()) {
                List<ServerNode> cityServers = countryMap.get(city);
                // Every stored group holds at least one node, so get(0) always finds the node the
                // seeded comparator ranks first.
                Collections.sort(cityServers, new ServerComparator(seed));
                ServerNode fastest = cityServers.get(0);
                fastLocationServers.add(fastest);
            }
        }

        // The winners are ordered with the same seed; Collections.sort is stable, so only ties
        // keep the HashMap iteration order.
        Collections.sort(fastLocationServers, new ServerComparator(seed));

        return fastLocationServers;
    }

    /**
     * Picks up to topCount servers: favorites first, the rest chosen at random.
     * @param servers servers to choose from
     * @return null if nothing could be picked
     */
    public static List<ServerNode> limitServers(List<ServerNode> servers, int topCount){
        if(servers == null || servers.size() == 0)
            return null;

        List<ServerNode> picked = new ArrayList<ServerNode>();
        // At or below topCount the caller's own list is returned, not a copy, so changes to the
        // result reach that list.
        if (servers.size() <= topCount) {
            picked = servers;
        } else if (servers.size() > topCount) {
            List<ServerNode> favorites = new ArrayList<ServerNode>();
            List<ServerNode> nonFavorites = new ArrayList<ServerNode>();

            for (ServerNode server : servers) {
                if (server.favorite) {
                    favorites.add(server);
                } else {
                    nonFavorites.add(server);
                }
            }

            // Example with topCount 3: five favorites give three random favorites. One favorite
            // among seven nodes gives that favorite plus two random non-favorites. No favorites
            // gives three random nodes.
            if(favorites.size() > 0) {
                if (favorites.size() >= topCount) {
                    ServerNode[] randomFavorites = randomSample(favorites, topCount);
                    if (randomFavorites != null)
                        picked = Arrays.asList(randomFavorites);
                    else
                        picked = null;
                } else {
                    int restCount = topCount - favorites.size();
                    ServerNode[] randomNonFavorites = randomSample(nonFavorites, restCount);
                    if (randomNonFavorites == null) {
                        picked = favorites;
                    } else {
                        picked = new ArrayList<ServerNode>();
                        picked.addAll(favorites);
                        for (ServerNode server : randomNonFavorites) {
                            picked.add(server);
                        }
                    }
                }
            }else{
                if (nonFavorites.size() == 0){
                    picked = null;
                }else if(nonFavorites.size() < topCount){
                    picked = nonFavorites;
                } else {
                    ServerNode[] randomNonFavorites = randomSample(nonFavorites, topCount);
                    if (randomNonFavorites != null)
                        picked = Arrays.asList(randomNonFavorites);
                    else
                        picked = null;
                }
            }
        }

        return picked;
    }

    public static List<ServerNode> getVipServers(ServerConfig data, long seed){
        // A null data throws; a missing vip block or list gives an empty list.
        if (null != data.vip && null != data.vip.servers) {
            return getBestServer(data.vip.servers, seed, true);
        }
        return new ArrayList<>();
    }

    /**
     * The flag picks data.vip.settings or data.settings. Every missing level yields null, as does
     * an empty or null ports list through toIntArray.
     */
    public static int[] getPorts(ServerConfig data, boolean vip) {
        if (null == data) {
            return null;
        }
        if (vip) {
            if (null == data.vip) {
                return null;
            } else if (null != data.vip.settings) {
                return toIntArray(data.vip.settings.ports);
            }
        } else {
            if (null != data.settings) {
                return toIntArray(data.settings.ports);
            }
        }
        return null;
    }

    /**
     * Picks count random elements from the list.
     * @return null if the list is empty
     */
    public static ServerNode[] randomSample(List<ServerNode> servers, int count) {

        // A null list throws. A count above the size is cut to the size, and when the count equals
        // the size all elements come back in their original order.
        if (servers.size() <= 0)
            return null;

        if (count > servers.size())
            count = servers.size();

        final int length = servers.size();
        if (count == length) {
            ServerNode[] array = new ServerNode[length];
            return servers.toArray(array);
        }

        final ServerNode[] originalArray = new ServerNode[length];
        for (int i = 0; i < servers.size(); i++)
            originalArray[i] = servers.get(i);

        // A count of 0 gives an empty array; a negative count throws NegativeArraySizeException
        // here.
        final ServerNode[] sampleArray = new ServerNode[count];

        final Random random = new Random();
        int maxIndex = originalArray.length;
        // Partial Fisher-Yates draw: each picked slot is overwritten with the last live element
        // and the live range shrinks, so no element is drawn twice. Example: [A,B,C,D] with count
        // 2 and first index 1 picks B and moves D into slot 1; the next index is drawn from 0..2.
        for (int i = 0; i < count; i++) {
            int lastIndex = maxIndex - 1;
            // The remainder's magnitude is below maxIndex, so Math.abs keeps the index within
            // 0..maxIndex-1.
            int index = Math.abs(random.nextInt() % maxIndex);

            ServerNode tempObj = originalArray[index];
            sampleArray[i] = tempObj;

            originalArray[index] = originalArray[lastIndex];
            maxIndex = lastIndex;
        }

        return sampleArray;
    }

    /**
     * Groups the servers by country, then by city (the country when the city is empty).
     */
    public static Map<String, Map<String, List<ServerNode>>> groupServers(List<ServerNode> servers){
        Map<String, Map<String, List<ServerNode>>> groupedServers = new HashMap<String, Map<String, List<ServerNode>>>();
        // A list the config leaves out, as getServerItems allows, groups into nothing.
        if (servers == null) return groupedServers;
        for (ServerNode server : servers) {
            String country = server.country;
            Map<String, List<ServerNode>> countryMap = groupedServers.get(country);
            if (countryMap == null)
                countryMap = new HashMap<String, List<ServerNode>>();

            // Example: {US, ""} and {US, "NYC"} give {US: {US: [first], NYC: [second]}}. The put
            // calls run for every node and store the same map and list objects again.
            String city = TextUtils.isEmpty(server.city) ? country : server.city;
            List<ServerNode> cityServers = countryMap.get(city);
            if (cityServers == null)
                cityServers = new ArrayList<ServerNode>();

            // Within each city list the nodes keep their input order.
            cityServers.add(server);
            countryMap.put(city, cityServers);
            groupedServers.put(country, countryMap);
        }
        return groupedServers;
    }

    /**
     * 从每个国家/城市中选择出列表
     * @param data servers grouped by country and city
     * @param perCity most servers taken from each city
     * @return
     */
    public static List<ServerNode> flattenServers(Map<String, Map<String, List<ServerNode>>> data, int perCity){
        // Appends up to perCity nodes from every country and city group through limitServers.
        // Group order follows HashMap iteration, which is unspecified, so the output order can
        // differ between runs.
        final List<ServerNode> out = new ArrayList<ServerNode>();

        for (String country : data.keySet()) {
            Map<String, List<ServerNode>> countryMap = data.get(country);
            for (String city : countryMap.keySet()) {
                List<ServerNode> servers = countryMap.get(city);
                List<ServerNode> picked = VpnUtils.limitServers(servers, perCity);
                if (picked != null && picked.size() > 0){
                    out.addAll(picked);
                }
            }
        }
        return out;
    }

    /**
     * Wraps the servers with the given vip flag into sorted items.
     */
    public static List<ServerItem> wrapServers(List<ServerNode> servers, boolean vip){
        // Items hold references to the same nodes, not copies, so later changes to a node, such as
        // applyRecord's delays, show through its item.
        List<ServerItem> items = new ArrayList<>();
        for (ServerNode node : servers){
            if (node.vip == vip) {
                ServerItem item = new ServerItem();
                item.node = node;
                items.add(item);
            }
        }
        // The sort runs after filtering, so only items whose node has the requested vip flag are
        // ordered by ServerItemComparator.
        Collections.sort(items, new ServerItemComparator());
        return items;
    }
}
