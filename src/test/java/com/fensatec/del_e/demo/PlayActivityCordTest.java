/*
 * Checks PlayActivityCord for a signed-in coordinator. Frames must arrive from the RtspClient stub
 * and restart after a pause and resume. The stop button must freeze them without closing the
 * screen, the full-view button must ask for landscape, and an idle session must expire into a
 * logout.
 */
package com.fensatec.del_e.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.fensatec.del_e.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class PlayActivityCordTest extends AppTest {
    @Test
    public void playsTheCameraStopsOnStopAndFlipsTheOrientation() throws Exception {
        signIn("iscoordinator");
        Application.PLAYURL = "rtsp://c/live-7-1001-1-main-h264-dgs-0000-stream";
        ActivityController<PlayActivityCord> controller = Robolectric.buildActivity(PlayActivityCord.class).setup();
        PlayActivityCord activity = controller.get();
        ImageView preview = activity.findViewById(R.id.ivPreview);
        waitFor(() -> preview.getDrawable() != null);
        // After the pause and resume, the sleep and idle let the restarted stream post a frame; a
        // later, different drawable shows that frames keep arriving.
        controller.pause().resume();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Drawable resumed = preview.getDrawable();
        waitFor(() -> preview.getDrawable() != resumed);

        activity.findViewById(R.id.btnStop).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Two snapshots taken 500 ms apart span more than two of the stub's 200 ms frame periods,
        // so equal drawables show that stop ended the frames.
        Drawable stopped = preview.getDrawable();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stopped, preview.getDrawable());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.full_view).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void anExpiredSessionLogsOut() {
        signIn("iscoordinator");
        Application.PLAYURL = "rtsp://c/live-7-1001-1-main-h264-dgs-0000-stream";
        PlayActivityCord activity = Robolectric.setupActivity(PlayActivityCord.class);
        // Idling exactly SESSION_MILLIS must be enough for the session timer to fire, and the
        // login must already be cleared when the expiry dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LogOutTimerUtil.SESSION_MILLIS));
        assertEquals("Your session is expired", dialogMessage());
        assertLoggedOut();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the dialog's positive button leads on to LoginActivity.
        assertOpens(activity, LoginActivity.class);
    }
}
