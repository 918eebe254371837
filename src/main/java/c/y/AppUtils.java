/*
 * Gives the app's screens two helpers: a byte count turned into the platform's localized size
 * text, and the other installed apps that request network access. getInstalledApps asks the
 * package manager once for every package with its requested permissions. It drops this app and
 * every package that requestsInternet rejects, and builds an AppInfo with label and icon for each
 * one left.
 */
package c.y;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.Formatter;

import app.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own utilities: byte counts as text and the installed
 * apps that the per-app VPN list offers.
 */
public class AppUtils {

    /**
     * Bytes as a size text, e.g. 1536 gives "1.5 kB"; negatives count as 0.
     */
    public static String formatSize(Context context, long bytes, boolean shortForm) {
        // Clamping first means a negative value, e.g. -200, is shown as zero bytes instead of
        // being passed on to the formatter.
        long size = Math.max(0L, bytes);
        return shortForm ? Formatter.formatShortFileSize(context, size) : Formatter.formatFileSize(context, size);
    }

    /**
     * The other installed apps that use the network (request INTERNET). A new mutable list; the
     * caller sorts it.
     */
    public static List<AppInfo> getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        // GET_PERMISSIONS is what fills requestedPermissions; without it requestsInternet would
        // see null for every package and keep none.
        for (PackageInfo pkg : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if (pkg.packageName.equals(context.getPackageName()) || !requestsInternet(pkg)) {
                continue;
            }
            AppInfo info = new AppInfo();
            info.packageName = pkg.packageName;
            info.appName = String.valueOf(pkg.applicationInfo.loadLabel(pm));
            info.icon = pkg.applicationInfo.loadIcon(pm);
            apps.add(info);
        }
        return apps;
    }

    private static boolean requestsInternet(PackageInfo pkg) {
        if (pkg.requestedPermissions != null) {
            for (String permission : pkg.requestedPermissions) {
                if (android.Manifest.permission.INTERNET.equals(permission)) {
                    return true;
                }
            }
        }
        return false;
    }
}
