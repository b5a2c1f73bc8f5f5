/*
 * Drives MainActivity through Robolectric against queued server replies to check the live view of
 * one camera. It covers asking the server how many seconds are left, playing the stream, sending
 * the viewing reports whose mode field sent counts, and handling a refusal, a 401, zero time and
 * an address that cannot be opened. Each test queues replies with reply before the activity
 * starts. It then polls with waitFor for work done off the main thread and reads the recorded
 * requests, whose entries the assertions treat as method, path, authorization and body in that
 * order.
 */
package com.fensatec.del_e.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Looper;
import android.widget.ImageView;

import com.fensatec.del_e.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class MainActivityTest extends AppTest {
    /**
     * Compared with equals both after the countdown runs out and when no time is left, so it must
     * match the dialog text exactly.
     */
    static final String LIMIT = "Your Daily Time Limit for Live Stream is Exceeded!";

    @Before
    public void camera() {
        signIn("isuser");
        Application.PLAYURL = "rtsp://c/live-7-1001-1-main-h264-dgs-0000-stream";
        Application.PLAYChannel = "1";
        Application.PLAYDEVICEID = "1001";
    }

    /**
     * Builds the one-element JSON array that the access-time endpoint answers with; for example,
     * timeLeft(5) gives cameraaccesstime 5 with status true.
     */
    static String timeLeft(int seconds) {
        return "[{\"status\":true,\"cameraaccesstime\":" + seconds + ",\"message\":\"ok\"}]";
    }

    /**
     * Counts the recorded requests whose body, element 3, contains the text "mode": followed by
     * the given value.
     */
    static long sent(String mode) {
        return requests.stream().filter(r -> r[3].contains("\"mode\":" + mode)).count();
    }

    @Test
    public void playsForTheTimeLeftAndReportsTheViewing() {
        reply("Account/CameraAccessTime", 200, timeLeft(5));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ImageView preview = activity.findViewById(R.id.ivPreview);
        waitFor(() -> preview.getDrawable() != null);
        // The 5 seconds from timeLeft(5) replace the 0000 segment of PLAYURL, so
        // ...-dgs-0000-stream becomes ...-dgs-5-stream.
        assertEquals("rtsp://c/live-7-1001-1-main-h264-dgs-5-stream", Application.PLAYURLNEW);
        String[] first = requests.get(0);
        // The first request must be the access-time query, sent as a POST with the bearer token
        // t1.
        assertEquals("POST Account/CameraAccessTime bearer t1", first[0] + " " + first[1] + " " + first[2]);
        assertEquals(1, sent("1"));
        waitFor(() -> activity.countDownTimer != null);
        // By the time the countdown timer exists, exactly one mode 2 report is expected.
        assertEquals(1, sent("2"));

        controller.pause();
        // Pausing must send exactly one mode 0 report.
        waitFor(() -> sent("0") == 1);
        // The current frame and timer are kept so that the resume can be shown by a new picture
        // and a new timer, not the old ones.
        Drawable before = preview.getDrawable();
        CountDownTimer cancelled = activity.countDownTimer;
        controller.resume();
        waitFor(() -> preview.getDrawable() != before);
        waitFor(() -> activity.countDownTimer != cancelled);
        // Resuming repeats the mode 2 report, which makes two in all.
        assertEquals(2, sent("2"));

        // Idling 6 seconds runs out the 5-second countdown, and that must raise the limit dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(LIMIT, dialogMessage());
        Drawable last = preview.getDrawable();
        // 600 ms covers three of the stub's 200 ms frame periods, so an unchanged drawable shows
        // that the stream stopped at the limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(last, preview.getDrawable());
    }

    /**
     * With 0 seconds left the limit shows at once; the 500 ms sleep and idle give any stream
     * thread time to post a frame, and none may appear, with PLAYURLNEW still null.
     */
    @Test
    public void noTimeLeftShowsTheLimitAndStartsNoStream() throws Exception {
        reply("Account/CameraAccessTime", 200, timeLeft(0));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> LIMIT.equals(dialogMessage()));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ImageView) activity.findViewById(R.id.ivPreview)).getDrawable());
        assertNull(Application.PLAYURLNEW);
    }

    /**
     * A status of false must log the user out, open LoginActivity and toast the server's message.
     */
    @Test
    public void aRefusedUserIsLoggedOut() {
        reply("Account/CameraAccessTime", 200, "[{\"status\":false,\"message\":\"User deactivated\"}]");
        assertOpens(Robolectric.setupActivity(MainActivity.class), LoginActivity.class);
        assertEquals("User deactivated", toast());
        assertLoggedOut();
    }

    /**
     * Replies for one path are served in the order queued: the first access-time query gets the
     * 401, request 1 must be Token/refresh, and the retry at index 2 must carry t2.
     */
    @Test
    public void a401RefreshesTheTokenAndAsksAgain() {
        reply("Account/CameraAccessTime", 401, "");
        reply("Account/CameraAccessTime", 200, timeLeft(60));
        reply("Token/refresh", 200, "{\"status\":true,\"token\":\"t2\",\"refreshToken\":\"r2\"}");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> Application.PLAYURLNEW != null);
        assertEquals("Token/refresh", requests.get(1)[1]);
        assertEquals("bearer t2", requests.get(2)[2]);
        // The stream's own report is answered here, not in the next test.
        waitFor(() -> activity.countDownTimer != null);
    }

    /**
     * The second access-time reply, the 401, falls on the viewing report; after the refresh, the
     * report resent at index 3 carries t2, so mode 2 is counted twice and mode 1 once.
     */
    @Test
    public void a401OnTheViewingReportRefreshesTheTokenAndReportsAgain() {
        reply("Account/CameraAccessTime", 200, timeLeft(60));
        reply("Account/CameraAccessTime", 401, "");
        reply("Account/CameraAccessTime", 200, timeLeft(60));
        reply("Token/refresh", 200, "{\"status\":true,\"token\":\"t2\",\"refreshToken\":\"r2\"}");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> activity.countDownTimer != null);
        assertEquals("bearer t2", requests.get(3)[2]);
        assertEquals(1, sent("1"));
        assertEquals(2, sent("2"));
    }

    @Test
    public void aCameraThatCannotBeOpenedIsReported() {
        Application.PLAYURL = "http://c/live-7-1003-3-main-h264-dgs-0000-stream";
        reply("Account/CameraAccessTime", 200, timeLeft(60));
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> "Camera is not working please try after some time thanks!".equals(dialogMessage()));
    }
}
