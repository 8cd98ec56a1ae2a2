package utils.gamebox.req;

import android.app.Activity;

/**
 * Stand-in for an unknown SDK's request sender that overrideActivity calls on each start; it
 * sends nothing.
 */
public class ProtocolBase {
	public static void postRequest(Activity activity) {
	}
}
