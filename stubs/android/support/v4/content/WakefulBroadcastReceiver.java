package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the support library's WakefulBroadcastReceiver (Maven Central serves support-v4
 * only as r6/r7, which lack it). A partial wake lock is held from the start of the service until
 * the service hands the intent back through completeWakefulIntent.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
	/**
	 * The support library names this extra differently, so only this class's completeWakefulIntent
	 * releases the lock.
	 */
	private static final String EXTRA_WAKE_LOCK_ID = "wakeful_receiver_lock_id";
	private static final long WAKE_LOCK_TIMEOUT_MS = 60 * 1000;
	private static final Map<Integer, PowerManager.WakeLock> s_WakeLocks = new HashMap<Integer, PowerManager.WakeLock>();
	private static int s_LastId = 0;

	public static ComponentName startWakefulService(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakefulBroadcastReceiver");
		lock.setReferenceCounted(false);
		lock.acquire(WAKE_LOCK_TIMEOUT_MS);
		synchronized (s_WakeLocks) {
			s_LastId++;
			intent.putExtra(EXTRA_WAKE_LOCK_ID, s_LastId);
			s_WakeLocks.put(s_LastId, lock);
		}
		return context.startService(intent);
	}

	/**
	 * Releases the wake lock taken for this intent, if it holds one.
	 */
	public static void completeWakefulIntent(Intent intent) {
		PowerManager.WakeLock lock;
		synchronized (s_WakeLocks) {
			lock = s_WakeLocks.remove(intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0));
		}
		if (lock != null) {
			lock.release();
		}
	}
}
