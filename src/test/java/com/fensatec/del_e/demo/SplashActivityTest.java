/*
 * Checks where SplashActivity sends the user according to the saved login type, and that its
 * delayed start opens at most one screen.
 */
package com.fensatec.del_e.demo;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends AppTest {
    @Test
    public void routesToLoginOrTheCameraListOfTheLoginType() {
        // With no sign-in the splash opens login; after signIn("isCoordinator") it opens the
        // coordinator list, and after signIn("isuser") the plain list.
        assertOpens(Robolectric.setupActivity(SplashActivity.class), LoginActivity.class);
        signIn("isCoordinator");
        assertOpens(Robolectric.setupActivity(SplashActivity.class), CamListCordActivity.class);
        signIn("isuser");
        assertOpens(Robolectric.setupActivity(SplashActivity.class), CamListActivity.class);
    }

    @Test
    public void leavingDuringTheWaitOpensNothingAndComingBackOpensOneScreen() {
        // The first splash is left before its wait ends and must never start anything; the second
        // is left and brought back and must open login once.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.pause().stop();
        ActivityController<SplashActivity> back = Robolectric.buildActivity(SplashActivity.class).setup();
        back.pause().stop().restart().resume();
        assertOpens(back.get(), LoginActivity.class);
        // Three seconds of wall-clock waiting gives any late delayed start time to show up as a
        // further started activity.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        assertNull(shadowOf(back.get()).getNextStartedActivity());
    }
}
