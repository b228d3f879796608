/*
 * Checks when the rating request box appears, using Robolectric's shadow clock to move time
 * forward by whole days. asks returns to the main menu, advances the clock, opens category 1 and
 * reports whether a modal came up. reported reads the newest FirebaseAnalytics log line to see
 * which answer was sent. Answers are picked by index: 0 rates and starts a store view intent, 1
 * postpones and 2 declines.
 */
package com.dornevex.artem.masterpiece;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.dornevex.artem.masterpiece.screens.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    static boolean asks(Device d, int days) throws Exception {
        // From level select, BACK is pressed first so the main menu can be reached before a
        // category is opened again.
        if (d.top() instanceof LevelSelectScreen) d.key(KeyEvent.KEYCODE_BACK);
        d.until(MainScreen.class);
        ShadowSystemClock.advanceBy(Duration.ofDays(days));
        LocksTest.open(d, 1);
        return d.top() instanceof ModalScreen;
    }

    static String reported() {
        // Latest message logged under the FirebaseAnalytics tag; this throws if nothing has been
        // logged.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").get(ShadowLog.getLogsForTag("FirebaseAnalytics").size() - 1).msg;
    }

    // J12: a week after the first level-select visit the rating box asks; Later asks a week on, Rate and No never again.
    @Test
    public void ratingRequest() throws Exception {
        Device d = new Device();
        assertFalse(asks(d, 0));
        assertTrue(asks(d, 7));
        assertTrue(Device.field(d.top(), "buttons").toString().contains("NagLater"));
        assertEquals(Assets.strings.get("nagText"), LocksTest.answer(d, 1));
        assertTrue(reported().startsWith("screen_view") && reported().contains("value=Later"));
        assertFalse(asks(d, 0));
        assertTrue(asks(d, 7));
        LocksTest.answer(d, 0);
        assertTrue(reported().contains("value=Rated"));
        Intent store = shadowOf(d.launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dornevex.artem.masterpiece", store.getDataString());
        assertFalse(asks(d, 7));

        // Clearing and flushing the preferences resets the rating state, so the decline path
        // starts from scratch.
        Assets.prefs.clear();
        Assets.prefs.flush();
        assertFalse(asks(d, 0));
        assertTrue(asks(d, 7));
        LocksTest.answer(d, 2);
        assertTrue(reported().contains("value=Declined") && d.top() instanceof LevelSelectScreen);
        assertFalse(asks(d, 7));
    }

    // J12 rule: the timer starts on the first check, asks only after 7 days, Later restarts it, dismissing ends it.
    @Test
    public void nagRules() throws Exception {
        new Device();
        assertFalse(Assets.shouldShowNagScreen());
        ShadowSystemClock.advanceBy(Duration.ofDays(7));
        // Exactly seven days is not enough but one millisecond more is, so the wait must be
        // strictly longer than seven days.
        assertFalse(Assets.shouldShowNagScreen());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(Assets.shouldShowNagScreen());
        Assets.resetNagTime();
        assertFalse(Assets.shouldShowNagScreen());
        // resetNagTime restarts the wait from now, so eight days later the request is due again
        // until dismissNag ends it.
        ShadowSystemClock.advanceBy(Duration.ofDays(8));
        assertTrue(Assets.shouldShowNagScreen());
        Assets.dismissNag();
        assertFalse(Assets.shouldShowNagScreen());
    }
}
