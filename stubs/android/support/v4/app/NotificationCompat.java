package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the support library's NotificationCompat (Maven Central serves support-v4 only as
 * r6/r7, which lack build()). Its Builder hands each call on to the framework's
 * Notification.Builder.
 */
public class NotificationCompat {
	public static class Builder {
		private Notification.Builder m_Builder;

		public Builder(Context context) {
			m_Builder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			m_Builder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			m_Builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			m_Builder.setContentText(text);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			m_Builder.setContentIntent(intent);
			return this;
		}

		public Builder setSound(Uri sound) {
			m_Builder.setSound(sound);
			return this;
		}

		public Builder setLights(int argb, int onMs, int offMs) {
			m_Builder.setLights(argb, onMs, offMs);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			m_Builder.setAutoCancel(autoCancel);
			return this;
		}

		public Notification build() {
			return m_Builder.build();
		}
	}
}
