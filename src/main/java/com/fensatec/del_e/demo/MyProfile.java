/*
 * Shows the first user record from Application.data in read-only text fields, under a custom
 * action bar that holds a back arrow and a logout icon. With an empty list the fields keep their
 * layout text and the password button is hidden, so UpdatePassword can only be opened when a
 * record is loaded. The static logotDialog asks for confirmation, then on Ok clears the saved
 * credentials and opens LoginActivity in a fresh task, and the logout icon here uses it.
 */
package com.fensatec.del_e.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatec.del_e.R;

public class MyProfile extends AppCompatActivity {
    private ImageView back_arrow_play;
    private TextView user_phone,user_name,user_email, user_address;
    private Button update_pass_btn;
    private View viewSnack;
    private ImageView logout;

    @Override
    protected void onCreate(Bundle saveInsatnce) {
        super.onCreate(saveInsatnce);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.my_profile_activity);

        viewSnack = findViewById(android.R.id.content);

        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_camlist);

        logout = findViewById(R.id.logout);
        TextView textView=findViewById(R.id.tvTitle) ;
        // The custom action bar layout supplies tvTitle, back_arrow_play and logout, all looked up
        // from the activity's view tree.
        textView.setText("Profile");
        back_arrow_play = findViewById(R.id.back_arrow_play);
        back_arrow_play.setVisibility(View.VISIBLE);
        user_phone = findViewById(R.id.user_phone);
        user_name = findViewById(R.id.user_name);
        user_email = findViewById(R.id.user_email);
        user_address = findViewById(R.id.user_address);
        update_pass_btn = findViewById(R.id.update_pass_btn);
        // Only index 0 is read. Any further records in the list are ignored.
        if (Application.data.size()>0) {
            update_pass_btn.setVisibility(View.VISIBLE);
            user_phone.setText(Application.data.get(0).getUsermobile());
            user_email.setText(Application.data.get(0).getUseremail());
            user_address.setText(Application.data.get(0).getUseraddress());
            user_name.setText(Application.data.get(0).getUsername());
        }else{
            update_pass_btn.setVisibility(View.GONE);
        }

        back_arrow_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                // onBackPressed is followed by an explicit finish, so this screen always closes.
                finish();
            }
        });

         update_pass_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyProfile.this,UpdatePassword.class);
                startActivity(intent);
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logotDialog(MyProfile.this);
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
     * Logout confirmation built from R.layout.logout. It ignores Back and outside taps, so only
     * the two buttons close it. The camera lists show it too.
     */
    public static void logotDialog(final Activity activity) {
        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
        // Inflated without a parent, so the root's own layout params are dropped. The window size
        // is therefore set to WRAP_CONTENT below.
        LayoutInflater factory = activity.getLayoutInflater();
        final View view = factory.inflate(R.layout.logout, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);

        Window window = alertDialog.getWindow();
        // Transparent, so only the layout's own background is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        TextView headText=view.findViewById(R.id.headText);
        TextView server_input_text=view.findViewById(R.id.server_input_text);
        EditText forgot_email=view.findViewById(R.id.forgot_email);
        Button button_ok=view.findViewById(R.id.button_ok);
        Button button_cancel=view.findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        button_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissed before the activity finishes, so the dialog window is not left
                // attached to an activity that is going away.
                alertDialog.dismiss();
                // Clears the same id, password and isLogin keys as the session-expiry logout in
                // MainActivity. Unlike that logout, it stores no "time" value and does not set
                // Application.isLogout.
                Application.saveString("id", null, activity);
                Application.saveString("password", null, activity);
                Application.saveBool("isLogin", false, activity);
                Intent i = new Intent(activity, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes every screen below the login screen, so Back
                // cannot return to the calling activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(i);
                activity.finish();
            }
        });
       // Shown only after both button listeners are wired.
       alertDialog.show();
    }
}
