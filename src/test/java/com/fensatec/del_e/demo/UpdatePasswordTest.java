/*
 * Checks UpdatePassword's form. Each empty or mismatched field gives its own snackbar and sends
 * nothing. A good change posts the old and new passwords with the user's id and logs out, a
 * refusal toasts and stays, and a 401 refreshes the token and resends the same body.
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

public class UpdatePasswordTest extends AppTest {
    /**
     * Opens a fresh UpdatePassword, fills the three fields and presses the reset button, returning
     * the activity so that callers can check where it went.
     */
    UpdatePassword change(String old, String changed, String confirm) {
        UpdatePassword activity = Robolectric.setupActivity(UpdatePassword.class);
        ((EditText) activity.findViewById(R.id.old_password)).setText(old);
        ((EditText) activity.findViewById(R.id.new_password)).setText(changed);
        ((EditText) activity.findViewById(R.id.confirm_pass)).setText(confirm);
        activity.findViewById(R.id.reset_pass_button).performClick();
        return activity;
    }

    @Test
    public void eachCheckShowsItsMessageAndSendsNothing() {
        assertEquals("Please enter old password", snackbar(change("", "n", "n")));
        // A new password of a single space must count as missing.
        assertEquals("Please enter new password", snackbar(change("o", " ", "n")));
        assertEquals("Please enter confirm password", snackbar(change("o", "n", "")));
        assertEquals("Confirm password does not match with new password", snackbar(change("o", "n", "m")));
        // None of the four failed checks may reach the server.
        assertTrue(requests.isEmpty());
    }

    @Test
    public void aGoodChangeSendsTheLoginsIdAndLogsOut() throws Exception {
        signIn("isuser");
        reply("Account/appchangepassword", 200, "{\"status\":true,\"errormessage\":\"Password changed\"}");
        assertOpens(change("old", "new", "new"), LoginActivity.class);
        assertEquals("Password changed", toast());
        assertLoggedOut();
        String[] request = requests.get(0);
        assertEquals("POST Account/appchangepassword bearer t1", request[0] + " " + request[1] + " " + request[2]);
        JSONObject body = new JSONObject(request[3]);
        // The body must carry the typed passwords and UserId 8, the id that goes with the isuser
        // sign-in.
        assertEquals("old new 8", body.get("OldPassword") + " " + body.get("NewPassword") + " " + body.get("UserId"));

        // Once Application.dataCord holds the shared details, the id sent becomes 7, taken from
        // those details; the first change made request 0, so this one is at index 1.
        Application.dataCord = new UserDetails(new JSONObject(CamListActivityTest.DETAILS));
        assertOpens(change("old", "new", "new"), LoginActivity.class);
        assertEquals("7", new JSONObject(requests.get(1)[3]).get("UserId"));
    }

    @Test
    public void aRefusedChangeShowsTheMessageAndStays() {
        signIn("isuser");
        reply("Account/appchangepassword", 200, "{\"status\":false,\"errormessage\":\"Old password is not correct\"}");
        UpdatePassword activity = change("bad", "new", "new");
        // The refusal's message arrives as a toast only after the reply, so the test polls for it.
        waitFor(() -> "Old password is not correct".equals(toast()));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void a401RefreshesTheTokenAndSendsTheChangeAgain() {
        signIn("isuser");
        reply("Account/appchangepassword", 401, "");
        reply("Account/appchangepassword", 200, "{\"status\":true,\"errormessage\":\"Password changed\"}");
        reply("Token/refresh", 200, "{\"status\":true,\"token\":\"t2\",\"refreshToken\":\"r2\"}");
        assertOpens(change("old", "new", "new"), LoginActivity.class);
        // The 401 must be followed by Token/refresh at index 1 and a resend at index 2 with token
        // t2 and a body identical to the first.
        assertEquals("Token/refresh", requests.get(1)[1]);
        assertEquals("bearer t2", requests.get(2)[2]);
        assertEquals(requests.get(0)[3], requests.get(2)[3]);
    }
}
