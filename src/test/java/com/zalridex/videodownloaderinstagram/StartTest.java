/*
 * Checks that a launch through the launcher intent ends on the unlicensed screen and that both of
 * its buttons work: the store button opens the app's store page, built from the application id,
 * and finishes the screen; the recheck link starts SecondActivity and finishes.
 */
package com.zalridex.videodownloaderinstagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherEndsOnTheUnlicensedScreenWhoseButtonsWork() throws Exception {
        Activity unlicensed = AppStart.launch(AppStart.launcherIntent());
        assertEquals(UnlicensedActivity.class, unlicensed.getClass());

        unlicensed.findViewById(R.id.btn_activity_unlicensed_go_to_play_store).performClick();
        Intent store = shadowOf(unlicensed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://market.android.com/details?id=" + BuildConfig.APPLICATION_ID, store.getDataString());
        assertTrue(unlicensed.isFinishing());

        // The first screen is finishing, so the recheck is tried on a fresh launch.
        Activity again = AppStart.launch(AppStart.launcherIntent());
        again.findViewById(R.id.tv_activity_unlicensed_recheck).performClick();
        assertEquals(SecondActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
