/*
 * Lets a signed-in user change their password. onCreate sets up a custom action bar and a submit
 * button whose handler checks the three fields in order, and only then calls changePassword.
 * changePassword posts the old and new password plus a user id as JSON, showing the shared hud
 * until a callback arrives. A success reply clears the stored login and restarts at LoginActivity.
 * An empty-bodied 401 runs refreshTokenAndRetry, which stores the new token pair and calls
 * changePassword again. logotDialog offers the same stored-login reset behind a confirm dialog.
 */
package com.fensatec.del_e.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

public class UpdatePassword extends AppCompatActivity {
    /**
     * Spinner built once in onCreate. changePassword shows it and both callbacks of that request
     * dismiss it, so it must exist before the submit button can fire.
     */
    private KProgressHUD hud;
    private Button reset_pass_button;
    private View viewSnack;
    private ImageView logout, back_arrow_play;
    private AppCompatTextView tvTitle;
/**
 * These fields are read again, trimmed, each time changePassword runs, so a resend after a token
 * refresh sends whatever they hold at that moment.
 */
private EditText old_password,new_password,confirm_pass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fades this screen in and the previous one out instead of using the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.reser_password);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setWindowColor(getResources().getColor(R.color.colorPrimary))
                .setDimAmount(0.5f)
                .setLabel("Please wait...")
                .setCornerRadius(15);
        // The root content view, used as the anchor for every snackbar this screen shows.
        viewSnack = findViewById(android.R.id.content);
        // The custom layout must be set first, because the logout, title and back views looked up
        // below belong to it.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_camlist);
        logout = findViewById(R.id.logout);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Update Password");
        // The shared action-bar layout carries a logout icon; this screen hides it and shows the
        // back arrow instead.
        logout.setVisibility(View.INVISIBLE);
        back_arrow_play = findViewById(R.id.back_arrow_play);
        back_arrow_play.setVisibility(View.VISIBLE);
        old_password=findViewById(R.id.old_password);
        new_password=findViewById(R.id.new_password);
        confirm_pass=findViewById(R.id.confirm_pass);
        reset_pass_button = findViewById(R.id.reset_pass_button);

        back_arrow_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs normal back handling, then finish makes sure this activity closes.
                onBackPressed();
                finish();
            }
        });

        reset_pass_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks stop at the first failure, and each failure shows one snackbar. Fields
                // are trimmed, so a field of only spaces counts as empty. Example: new " abc" and
                // confirm "abc " both trim to "abc" and pass the match check.
                if(old_password.getText().toString().trim().isEmpty()){
                    Application._appContext.showSnackBar("Please enter old password",viewSnack);

                }else if(new_password.getText().toString().trim().isEmpty()){
                    Application._appContext.showSnackBar("Please enter new password",viewSnack);

                }else if(confirm_pass.getText().toString().trim().isEmpty()){
                    Application._appContext.showSnackBar("Please enter confirm password",viewSnack);

                }else if(!confirm_pass.getText().toString().trim().equals(new_password.getText().toString().trim())){
                    Application._appContext.showSnackBar("Confirm password does not match with new password",viewSnack);

                }else {
                    // Reached only when all four checks pass.
                    changePassword("r");
                }
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                logotDialog(UpdatePassword.this);

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Builds a custom confirm dialog from R.layout.logout that only its two buttons can close. Yes
     * clears the stored id, password and isLogin flag, then opens LoginActivity as a fresh task,
     * so the back stack holds no screen from this session.
     */
    public void logotDialog(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.logout, null);

        builder.setView(dialogLayout);

        final AlertDialog alertDialog = builder.create();
        // Back press and outside touches cannot close the dialog.
        alertDialog.setCancelable(false);

        final Window window = alertDialog.getWindow();
        // Transparent window background so the inflated layout's own shape shows through.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Default dimensions for logout dialog
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        int gravity = Gravity.CENTER;

        // Apply attributes to window
        window.setLayout(width, height);
        window.setGravity(gravity);

        TextView headText = dialogLayout.findViewById(R.id.headText);
        TextView serverInputText = dialogLayout.findViewById(R.id.server_input_text);
        final EditText forgotEmail = dialogLayout.findViewById(R.id.forgot_email);
        Button btnYes = dialogLayout.findViewById(R.id.button_ok);
        Button btnNo = dialogLayout.findViewById(R.id.button_cancel);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Application.saveString("id",null,UpdatePassword.this);
                Application.saveString("password",null,UpdatePassword.this);
                Application.saveBool("isLogin",false,UpdatePassword.this);
                Intent intent = new Intent(UpdatePassword.this, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK drops every activity in the task before
                // LoginActivity starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                UpdatePassword.this.startActivity(intent);
                UpdatePassword.this.finish();
            }
        });

        alertDialog.show();
    }

    /**
     * Builds the JSON body, posts it to Account/appchangepassword and handles the reply. It is
     * called from the submit button and again by refreshTokenAndRetry after a new token is saved.
     */
    public void changePassword(final String mode) {


        JSONObject sendAuthobject = new JSONObject();
        // The user id comes from Application.dataCord when that is set, otherwise from the saved
        // "subuserid" string. The password entries are the same in both branches.
        if (Application.dataCord!=null) {
            try {
                sendAuthobject.put("OldPassword", old_password.getText().toString().trim());
                // The confirm field is sent as the new password; validation has already made it
                // equal to the trimmed new-password field.
                sendAuthobject.put("NewPassword",confirm_pass.getText().toString().trim());
                sendAuthobject.put("UserId", Application.dataCord.userid);
            } catch (JSONException e) {
                // A put failure is only logged, and the request still goes out with whatever keys
                // were added before it.
                e.printStackTrace();
            }
        }
        else {
            try {
                sendAuthobject.put("OldPassword", old_password.getText().toString().trim());
                sendAuthobject.put("NewPassword",confirm_pass.getText().toString().trim());
                sendAuthobject.put("UserId", Application.getSaveString("subuserid", Application._appContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        RequestBody postData = RequestBody.create(MediaType.parse("application/json"),
                sendAuthobject.toString());
        // Shown before the call; every branch of both callbacks starts by dismissing it.
        hud.show();
        ApiCalls.getPostDetails("Account/appchangepassword", postData , new ResponceHandler() {
            @Override
            public void dataResponce(Response<String> response) {
                hud.dismiss();
                try {
                    if (response.body()!=null) {
                        JSONObject responseObj = new JSONObject(response.body());
                        // optBoolean reads a missing status key as false, so such a reply takes
                        // the failure branch and shows its errormessage, which is empty if absent.
                        if (responseObj.optBoolean("status")) {
                            // The toast text comes from errormessage even on success.
                            Toast toast = Toast.makeText(UpdatePassword.this, responseObj.optString("errormessage"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // Clearing the stored login forces a fresh sign-in with the new
                            // password.
                            Application.saveString("id",null,UpdatePassword.this);
                            Application.saveString("password",null,UpdatePassword.this);
                            Application.saveBool("isLogin",false,UpdatePassword.this);
                            Intent intent = new Intent(UpdatePassword.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            UpdatePassword.this.startActivity(intent);
                            UpdatePassword.this.finish();
                        } else {
                            Toast toast = Toast.makeText(UpdatePassword.this, responseObj.optString("errormessage"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                    else {
                        // An empty body with code 401 is taken as an expired token, so the token
                        // is refreshed and the request resent. Any other empty-bodied reply only
                        // shows a generic toast.
                        if (response.code()==401){
                            refreshTokenAndRetry();
                        }else {
                            Toast toast = Toast.makeText(UpdatePassword.this, "Something went wrong please try again!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(UpdatePassword.this, "Something went wrong please try again!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void dataResponce(String msg) {
                hud.dismiss();
                Toast toast = Toast.makeText(UpdatePassword.this, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
    /**
     * Posts the saved token and refresh token to Token/refresh. On status true it saves the
     * returned pair and calls changePassword again, which rereads the fields and shows the hud
     * anew. On status false it shows the server's message as a snackbar.
     */
    public void refreshTokenAndRetry(){
        JSONObject sendAuthobject = new JSONObject();
        try {
            sendAuthobject.put("Token", Application.getSaveString("token",Application._appContext));
            sendAuthobject.put("RefreshToken", Application.getSaveString("refreshToken",Application._appContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody postData = RequestBody.create(MediaType.parse("application/json"),
                sendAuthobject.toString());

        ApiCalls.getRefreshToken("Token/refresh", postData, new ResponceHandler() {
            @Override
            public void dataResponce(Response<String> response) {
                try {
                    if (response.body()!=null) {
                        JSONObject responseObj = new JSONObject(response.body());
                        if (responseObj.optBoolean("status")) {
                            Application.saveString("token",responseObj.optString("token"),UpdatePassword.this);
                            Application.saveString("refreshToken",responseObj.optString("refreshToken"),UpdatePassword.this);
                            changePassword("");
                        } else {
                            Application._appContext.showSnackBar(responseObj.optString("message"),viewSnack);
                        }
                    }
                    else {
                        // An empty-bodied 401 here shows nothing at all; any other code gets a
                        // generic snackbar.
                        if (response.code()!=401){
                            Application._appContext.showSnackBar("Something went wrong please try again!",viewSnack);

                        }
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void dataResponce(String msg) {
                hud.dismiss();
                Toast toast = Toast.makeText(UpdatePassword.this, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
