/*
 * The button handler checks that both fields are non-empty after trimming and shows a snackbar
 * when one is empty. Otherwise call_login_api posts the trimmed LoginId and Password as JSON while
 * a progress HUD is shown. When the reply's status is true, it saves the token pair, userid,
 * subuserid, logintype, the typed id and password, and isLogin, because the camera lists and token
 * refresh read them from the preferences. It then opens the camera list that matches logintype and
 * finishes. showToast is also used by the camera lists to show server messages.
 */
package com.fensatec.del_e.demo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fensatec.del_e.R;
import com.fensatec.del_e.server_api_manager.ApiCalls;
import com.fensatec.del_e.server_api_manager.ResponceHandler;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Response;

/**
 * Signs in with "Account/Login", saves what the other screens read, and opens the camera list of
 * the login's type.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Built once in onCreate; shown before the request and dismissed in both callbacks.
     */
    private KProgressHUD hud;
    private View viewSnack;
    private EditText login_id, login_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_login);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setWindowColor(getResources().getColor(R.color.colorPrimary))
                .setDimAmount(0.5f)
                .setLabel("Please wait...")
                .setCornerRadius(15);
        // The root content view serves as the snackbar's anchor.
        viewSnack = findViewById(android.R.id.content);
        login_id = findViewById(R.id.login_id);
        login_password = findViewById(R.id.login_password);
        Button login_button = findViewById(R.id.login_button);

        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a field of spaces count as empty, so " " gets the login id prompt
                // and nothing is sent.
                if (login_id.getText().toString().trim().isEmpty()) {
                    // _appContext is set in Application.onCreate, which runs before any activity.
                    Application._appContext.showSnackBar("Please enter login id", viewSnack);
                } else if (login_password.getText().toString().trim().isEmpty()) {
                    Application._appContext.showSnackBar("Please enter password", viewSnack);
                } else {
                    call_login_api();
                }
            }
        });
    }

    public void call_login_api() {
        // The trimmed values are what is sent and, on success, saved as "id" and "password".
        final String loginId = login_id.getText().toString().trim();
        final String password = login_password.getText().toString().trim();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("LoginId", loginId);
            jsonObject.put("Password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hud.show();
        ApiCalls.getLoginDetails(RequestBody.create(MediaType.parse("application/json"), jsonObject.toString()), new ResponceHandler() {
            @Override
            public void dataResponce(Response<String> response) {
                // Dismissed first, so the spinner goes away whatever the reply holds, a reply that
                // is not JSON included.
                hud.dismiss();
                try {
                    if (response.body() != null) {
                        JSONObject responseObj = new JSONObject(response.body());
                        if (responseObj.optBoolean("status")) {
                            String logintype = responseObj.optString("logintype");
                            Application.saveString("token", responseObj.optString("token"), LoginActivity.this);
                            Application.saveString("refreshToken", responseObj.optString("refreshToken"), LoginActivity.this);
                            Application.saveString("userid", responseObj.optString("userid"), LoginActivity.this);
                            Application.saveString("subuserid", responseObj.optString("subuserid"), LoginActivity.this);
                            Application.saveString("logintype", logintype, LoginActivity.this);
                            Application.saveString("id", loginId, LoginActivity.this);
                            Application.saveString("password", password, LoginActivity.this);
                            Application.saveBool("isLogin", true, LoginActivity.this);
                            // The match ignores case, so "isCoordinator" opens
                            // CamListCordActivity; any other value, "" included, opens
                            // CamListActivity.
                            Intent intent = new Intent(LoginActivity.this, logintype.equalsIgnoreCase("iscoordinator")
                                    ? CamListCordActivity.class : CamListActivity.class);
                            startActivity(intent);
                            // Finishing keeps the login screen out of the back stack.
                            finish();
                        } else {
                            // A refused login saves nothing and stays here; a missing "message"
                            // shows an empty toast.
                            showToast(LoginActivity.this, responseObj.optString("message"));
                        }
                    } else {
                        // A null body, meaning a non-success code, gets the generic message.
                        showToast(LoginActivity.this, "Something went wrong please try again!");
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged; the HUD is already gone.
                    e.printStackTrace();
                }
            }

            @Override
            public void dataResponce(String msg) {
                // Called when no response arrives; the HUD must be dismissed here too.
                hud.dismiss();
                showToast(LoginActivity.this, msg);
            }
        });
    }

    /** A long toast in the middle of the screen, as the screens show the server's messages. */
    static void showToast(Context context, String message) {
        // Toast.makeText runs on the caller's thread, and showToast relies on being called from
        // the main looper.
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
