/*
 * Scripts a UserDetails reply with two cameras, then loads a user's and a coordinator's list. It
 * checks the request, the rows, Application.data and dataCord, and which play screen and camera
 * fields a tap sets. A second test scripts a 401 first and checks the token refresh and retry.
 */
package com.fensatec.del_e.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.fensatec.del_e.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CamListActivityTest extends AppTest {
    /**
     * A true status with two cameras, so the rows are "Gate" then "Hall".
     */
    static final String DETAILS = "{\"status\":true,\"message\":\"ok\",\"userid\":\"7\",\"username\":\"Asha\","
            + "\"usermobile\":\"98\",\"useremail\":\"a@x\",\"useraddress\":\"Pune\",\"cameras\":["
            + "{\"name\":\"Gate\",\"deviceid\":\"1001\",\"channelnumber\":\"1\",\"url\":\"rtsp://c/l-7-1001-1-m-h-d-0000-s\"},"
            + "{\"name\":\"Hall\",\"deviceid\":\"1002\",\"channelnumber\":\"2\",\"url\":\"rtsp://c/l-7-1002-2-m-h-d-0000-s\"}]}";

    static ListView loaded(CamListActivity activity) {
        ListView list = activity.findViewById(R.id.camera_list);
        // The load is asynchronous, so the test waits for both rows before using the list.
        waitFor(() -> list.getAdapter().getCount() == 2);
        return list;
    }

    @Test
    public void eachListLoadsAndATapOpensItsPlayScreenWithThatCamera() {
        signIn("isuser");
        reply("Account/UserDetails", 200, DETAILS);
        CamListActivity users = Robolectric.setupActivity(CamListActivity.class);
        ListView list = loaded(users);
        assertEquals("Hall", list.getAdapter().getItem(1));
        // trim removes the trailing space that the empty GET body leaves.
        assertEquals("GET Account/UserDetails?userid=7 bearer t1", String.join(" ", requests.get(0)).trim());
        assertEquals("Asha", Application.data.get(0).getUsername());
        assertNull(Application.dataCord);
        // Position 1 is "Hall", so its url, channel 2 and device 1002 are expected.
        list.performItemClick(null, 1, 1);
        assertOpens(users, MainActivity.class);
        assertEquals("rtsp://c/l-7-1002-2-m-h-d-0000-s 2 1002",
                Application.PLAYURL + " " + Application.PLAYChannel + " " + Application.PLAYDEVICEID);

        // The single scripted reply is peeked, so it answers this second load too.
        CamListCordActivity coordinators = Robolectric.setupActivity(CamListCordActivity.class);
        loaded(coordinators).performItemClick(null, 0, 0);
        assertOpens(coordinators, PlayActivityCord.class);
        assertEquals("7", Application.dataCord.userid);
        assertEquals("rtsp://c/l-7-1001-1-m-h-d-0000-s 1", Application.PLAYURL + " " + Application.PLAYChannel);
    }

    @Test
    public void a401RefreshesTheTokenAndLoadsAgain() {
        signIn("isuser");
        // Scripted in order: the 401 answers the first load and the 200 answers the retry and any
        // load after it.
        reply("Account/UserDetails", 401, "");
        reply("Account/UserDetails", 200, DETAILS);
        reply("Token/refresh", 200, "{\"status\":true,\"token\":\"t2\",\"refreshToken\":\"r2\"}");
        loaded(Robolectric.setupActivity(CamListActivity.class));
        // Requests in order: 0 is the refused load, 1 the refresh, 2 the retried load.
        assertEquals("POST Token/refresh null {\"Token\":\"t1\",\"RefreshToken\":\"r1\"}", String.join(" ", requests.get(1)));
        assertEquals("bearer t2", requests.get(2)[2]);
        assertEquals("r2", Application.getSaveString("refreshToken", app));
    }
}
