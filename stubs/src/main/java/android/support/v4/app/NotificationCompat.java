/*
 * Stand-in for support-v4's NotificationCompat: r7 (the newest support-v4 that a registry serves) has no
 * Builder.build(). Written from MyService's calls only; each call hands on to the framework's Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Uses framework Notification.Builder; support-v4 also works on releases without it.
 */
public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder builder;

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		public Builder setContentInfo(CharSequence info) { builder.setContentInfo(info); return this; }
		public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
		public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
		public Builder setTicker(CharSequence ticker) { builder.setTicker(ticker); return this; }
		public Builder setWhen(long when) { builder.setWhen(when); return this; }
		public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }
		public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }
		public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
		public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }

		public Notification build() {
			return builder.build();
		}
	}
}
