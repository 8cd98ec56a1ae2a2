/*
 * Drives overrideActivity through a full lifecycle with Robolectric. It checks that each static
 * callback registered on it runs once for its event, in event order, and that the bundle filled by
 * the save callback reaches a later instance.
 */
package com.zenbevio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class overrideActivityTest {
	@Test
	public void lifecycleIsFannedOutToRegisteredListeners() {
		ActivityController<overrideActivity> controller = Robolectric.buildActivity(overrideActivity.class).setup();
		overrideActivity game = controller.get();
		assertSame(game, UnityPlayer.currentActivity);
		List<String> calls = new ArrayList<String>();
		// The callbacks are registered after setup, so the first resume is not recorded; only the
		// resume from the pause().resume() step appears.
		overrideActivity.registerOnActivityResultCBFunc((request, result, data) -> calls.add("result " + request));
		overrideActivity.registerOnKeyDownEventCBFunc((keyCode, event) -> calls.add("key " + keyCode));
		overrideActivity.registerOnSaveInstanceSataeCBFunc(out -> {
			out.putString("level", "3");
			return calls.add("save");
		});
		overrideActivity.registerOnResumeEvent(() -> calls.add("resume"));
		overrideActivity.registerOnDestroyEventCBFunc(() -> calls.add("destroy"));

		game.onActivityResult(7, Activity.RESULT_OK, null);
		// KEYCODE_A is 29, hence "key 29" in the expected list.
		game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		controller.pause().resume();
		Bundle saved = new Bundle();
		controller.pause().saveInstanceState(saved).stop().destroy();
		// A result delivered after destroy is absent from the expected list.
		game.onActivityResult(8, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("result 7", "key 29", "resume", "save", "destroy"), calls);
		assertNull(overrideActivity.getSavedInstanceState());

		// The bundle saved from the first instance, holding level 3 from the save callback, is
		// handed to a new instance's creation.
		Robolectric.buildActivity(overrideActivity.class).setup(saved);
		assertEquals("3", overrideActivity.getSavedInstanceState().getString("level"));
	}
}
