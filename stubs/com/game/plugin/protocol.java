package com.game.plugin;

import android.app.Activity;

/**
 * Stand-in for an unknown SDK's entry point that overrideActivity calls before the Unity player
 * is set up; it does nothing.
 */
public class protocol {
	public static void r(Activity activity) {
	}
}
