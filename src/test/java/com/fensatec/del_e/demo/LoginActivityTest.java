/*
 * Drives LoginActivity through its fields and button against scripted Account/Login replies. One
 * test checks the request, the saved preferences and which camera list each login type opens.
 * Another checks that an empty or blank field shows a snackbar and sends nothing. The last checks
 * that a refused login stays on the screen with the server's message.
 */
package com.fensatec.del_e.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.fensatec.del_e.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTest {
    /**
     * Starts a fresh activity, fills both fields, clicks the button and returns the activity for
     * the assertions.
     */
    LoginActivity login(String id, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.login_id)).setText(id);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    static String loginReply(String logintype) {
        return "{\"status\":true,\"message\":\"ok\",\"token\":\"tk\",\"refreshToken\":\"rt\",\"userid\":\"7\","
                + "\"subuserid\":\"12\",\"logintype\":\"" + logintype + "\"}";
    }

    @Test
    public void eachLoginTypeOpensItsCameraListWithTheLoginSaved() throws Exception {
        // The first login polls the coordinator reply; the user reply stays and answers later
        // logins.
        reply("Account/Login", 200, loginReply("isCoordinator"));
        reply("Account/Login", 200, loginReply("isuser"));
        // "isCoordinator" matches "iscoordinator" when case is ignored, so the coordinator list
        // opens.
        assertOpens(login("asha", "pw1"), CamListCordActivity.class);
        String[] request = requests.get(0);
        // The login carries no Authorization header.
        assertEquals("POST Account/Login null", request[0] + " " + request[1] + " " + request[2]);
        JSONObject body = new JSONObject(request[3]);
        assertEquals("asha pw1", body.getString("LoginId") + " " + body.getString("Password"));
        String saved = "";
        for (String key : new String[]{"token", "refreshToken", "userid", "subuserid", "logintype", "id", "password"}) {
            saved += Application.getSaveString(key, app) + " ";
        }
        // The saved values in key order; the loop leaves a trailing space.
        assertEquals("tk rt 7 12 isCoordinator asha pw1 ", saved);
        assertTrue(Application.getSaveBool("isLogin", app));

        assertOpens(login("ravi", "pw2"), CamListActivity.class);
        assertEquals("isuser", Application.getSaveString("logintype", app));
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        // A single space trims to empty, so the login id prompt appears.
        assertEquals("Please enter login id", snackbar(login(" ", "pw")));
        assertEquals("Please enter password", snackbar(login("asha", "")));
        // Neither empty case reaches the server.
        assertTrue(requests.isEmpty());
    }

    @Test
    public void aRefusedLoginStaysOnTheScreenWithTheServersMessage() {
        reply("Account/Login", 200, "{\"status\":false,\"message\":\"Invalid login id or password\"}");
        LoginActivity activity = login("asha", "bad");
        // The toast appears only after the reply arrives, so the test waits for it.
        waitFor(() -> "Invalid login id or password".equals(toast()));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Nothing was saved, so isLogin keeps its default of false.
        assertFalse(Application.getSaveBool("isLogin", app));
    }
}
