/*
 * Plain holder pairing an app's icon, display name and package name.
 */
package app.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public Drawable icon;
    public String appName;
    public String packageName;
}
