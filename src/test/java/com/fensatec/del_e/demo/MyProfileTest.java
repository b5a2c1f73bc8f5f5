/*
 * Checks MyProfile in three cases: that it fills its fields from the UserDetails added to
 * Application.data and opens UpdatePassword, that it hides the password button when no details
 * exist, and that it confirms before logging out.
 */
package com.fensatec.del_e.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fensatec.del_e.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MyProfileTest extends AppTest {
    /**
     * Reads a TextView's text as a String, so that several fields can be joined and compared in
     * one assertion.
     */
    static String text(MyProfile activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountAndOpensThePasswordChange() throws Exception {
        // The details JSON comes from CamListActivityTest, so any change there changes the
        // expected name, phone, email and address here.
        Application.data.add(new UserDetails(new JSONObject(CamListActivityTest.DETAILS)));
        MyProfile activity = Robolectric.setupActivity(MyProfile.class);
        assertEquals("Asha 98 a@x Pune", text(activity, R.id.user_name) + " " + text(activity, R.id.user_phone)
                + " " + text(activity, R.id.user_email) + " " + text(activity, R.id.user_address));
        activity.findViewById(R.id.update_pass_btn).performClick();
        assertOpens(activity, UpdatePassword.class);
    }

    @Test
    public void withoutDataThePasswordChangeIsHidden() {
        MyProfile activity = Robolectric.setupActivity(MyProfile.class);
        assertEquals(View.GONE, activity.findViewById(R.id.update_pass_btn).getVisibility());
    }

    @Test
    public void theLogoutConfirmationLogsOutOnOkAndStaysOnCancel() {
        signIn("isuser");
        MyProfile activity = Robolectric.setupActivity(MyProfile.class);
        activity.findViewById(R.id.logout).performClick();
        // Cancel must close the dialog and leave the activity running and the isLogin flag set.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(Application.getSaveBool("isLogin", app));

        activity.findViewById(R.id.logout).performClick();
        // OK must clear the login, open LoginActivity and finish the profile screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertLoggedOut();
        assertOpens(activity, LoginActivity.class);
        assertTrue(activity.isFinishing());
    }
}
