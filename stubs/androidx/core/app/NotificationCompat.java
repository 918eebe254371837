// Stand-in for androidx.core.app.NotificationCompat: its Builder collects the fields the app sets and builds a framework Notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
    public static class Builder {
        /** Carries the small icon, the when time and the flags. */
        public Notification mNotification = new Notification();
        public int mColor = Notification.COLOR_DEFAULT;
        public boolean mShowWhen = true;
        public PendingIntent mContentIntent;
        public int mVisibility = Notification.VISIBILITY_PRIVATE;
        public String mCategory;

        private final Context context;
        private final String channelId;
        private CharSequence title, text;
        private Bitmap largeIcon;

        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
            mNotification.when = System.currentTimeMillis();
        }

        public Builder setFlag(int mask, boolean on) {
            if (on) mNotification.flags |= mask;
            else mNotification.flags &= ~mask;
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            // Kept whole here; AndroidX cuts titles and texts longer than 5120 characters.
            this.title = title;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            this.largeIcon = icon;
            return this;
        }

        public Notification build() {
            // Always uses the API 26 framework builder with the channel, whereas AndroidX picks
            // its path by SDK level.
            Notification built = new Notification.Builder(context, channelId)
                    .setSmallIcon(mNotification.icon)
                    .setWhen(mNotification.when)
                    .setShowWhen(mShowWhen)
                    .setColor(mColor)
                    .setContentIntent(mContentIntent)
                    .setVisibility(mVisibility)
                    .setCategory(mCategory)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setLargeIcon(largeIcon)
                    .setOngoing((mNotification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                    .setOnlyAlertOnce((mNotification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                    .build();
            built.flags |= mNotification.flags;
            return built;
        }
    }
}
