/*
 * Checks the AnalyticsPlugin singleton end to end. Events logged before setContext and init are
 * not sent. After init, plain events and events whose context parses as JSON are sent, while
 * context that fails to parse is logged and dropped. Sent events are read back from the
 * DMOAnalytics log tag after a flush.
 */
package com.brasatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPluginTest {
	@Test
	public void forwardsEventsToTheSdkOnlyAfterInit() {
		// Clears the shared instance so an earlier test cannot leave it initialised.
		AnalyticsPlugin.instance = null;
		AnalyticsPlugin analytics = AnalyticsPlugin.instance();
		analytics.dmoAnalyticsLogEvent("before_init");
		// No context and no init yet, so network use is reported as unavailable.
		assertFalse(analytics.dmoAnalyticsGetCanUseNetwork());

		analytics.setContext(Robolectric.setupActivity(Activity.class));
		analytics.init("app", "key");
		analytics.dmoAnalyticsLogEvent("level_start");
		analytics.dmoAnalyticsLogEventWithContext("level_end", "{score:10}");
		// The truncated JSON yields only the parse log line and no sent event, which is why
		// exactly two "sent" entries are expected.
		analytics.dmoAnalyticsLogEventWithContext("broken", "{score:");
		analytics.dmoAnalyticsSetRestrictedTracking(true);
		assertTrue(analytics.dmoAnalyticsIsRestrictedTracking());
		assertTrue(analytics.dmoAnalyticsGetCanUseNetwork());
		analytics.dmoAnalyticsflushAnalyticsQueue();

		List<String> sent = ShadowLog.getLogsForTag("DMOAnalytics").stream().map(l -> l.msg)
				.filter(m -> m.startsWith("sent ")).collect(Collectors.toList());
		assertEquals(2, sent.size());
		assertTrue(sent.get(0).contains("\"name\":\"level_start\""));
		assertTrue(sent.get(1).contains("\"name\":\"level_end\",\"context\":{\"score\":10}"));
		assertTrue(ShadowLog.getLogsForTag("DMOAnalytics").stream().anyMatch(l -> l.msg.startsWith("dmoAnalyticsLogEventWithContext can't parse")));
	}
}
