package com.fensatec.del_e.demo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTest {
    @Test
    public void routesToLoginOrTheCameraListOfTheLoginType() {
        assertOpens(Robolectric.setupActivity(SplashActivity.class), LoginActivity.class);
        signIn("isCoordinator");
        assertOpens(Robolectric.setupActivity(SplashActivity.class), CamListCordActivity.class);
        signIn("isuser");
        assertOpens(Robolectric.setupActivity(SplashActivity.class), CamListActivity.class);
    }
}
