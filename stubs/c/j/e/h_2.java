// Stand-in for androidx.core.app.NotificationCompat.Builder (obfuscated): collects the fields the app sets and builds a framework Notification.
package c.j.e;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class h_2 {
    /** mNotification: carries the small icon, the when time and the flags. */
    public Notification x = new Notification();
    /** mColor. */
    public int q = Notification.COLOR_DEFAULT;
    /** mShowWhen. */
    public boolean j = true;
    /** mContentIntent. */
    public PendingIntent f;
    /** mVisibility. */
    public int r = Notification.VISIBILITY_PRIVATE;
    /** mCategory. */
    public String o;

    private final Context context;
    private final String channelId;
    private CharSequence title, text;
    private Bitmap largeIcon;

    public h_2(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        x.when = System.currentTimeMillis();
    }

    /** setFlag. */
    public h_2 f(int mask, boolean on) {
        if (on) x.flags |= mask;
        else x.flags &= ~mask;
        return this;
    }

    /** setContentTitle. */
    public h_2 d(CharSequence title) {
        this.title = title;
        return this;
    }

    /** setContentText. */
    public h_2 c(CharSequence text) {
        this.text = text;
        return this;
    }

    /** setLargeIcon. */
    public h_2 g(Bitmap icon) {
        this.largeIcon = icon;
        return this;
    }

    /** build. */
    public Notification a() {
        Notification built = new Notification.Builder(context, channelId)
                .setSmallIcon(x.icon)
                .setWhen(x.when)
                .setShowWhen(j)
                .setColor(q)
                .setContentIntent(f)
                .setVisibility(r)
                .setCategory(o)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(largeIcon)
                .setOngoing((x.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((x.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .build();
        built.flags |= x.flags;
        return built;
    }
}
