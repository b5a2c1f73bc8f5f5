/*
 * Shows a full-screen splash, waits two seconds, then opens the login screen or one of two camera
 * lists, based on the saved login state and login type. startSplashTimer runs a splashThread that
 * sleeps and then posts to the UI thread. The isExit flag, set in onPause and onStop and cleared
 * in onResume, stops navigation when the screen was left during the wait.
 */
package com.fensatec.del_e.demo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fensatec.del_e.R;

import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {
    Snackbar snackbar;
    boolean isExit;
    private View v;
    FrameLayout splash_layout;
    private ArrayList<String> permissions = new ArrayList<>();
    boolean isshowPermissionToast = false;
    private String email;
    private String password;
    private String userid;
    private String cookie;
    private String cookieToken;
    private String VerificationToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideStatusBar();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();
        v = findViewById(android.R.id.content);
        splash_layout = findViewById(R.id.splash_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared only here; onStart starts the timer before this runs, and the two-second wait
        // leaves time for it to run first.
        isExit = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        permission_count = 0;
        // The timer starts on every onStart; a new timer replaces one that is still waiting.
        startSplashTimer();
    }

    /**
     * Static, so every instance of this activity shares the count that onStart resets.
     */
    static int permission_count;

    @Override
    protected void onPause() {
        super.onPause();
        if (snackbar != null)
            snackbar.dismiss();
        isExit = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isExit = true;
    }

    /**
     * A granted permission restarts the two-second wait; a refusal only logs and does not
     * navigate.
     */
    public void callBackPermission(boolean isGranded) {
        if (isGranded) {
            startSplashTimer();
        } else {
            System.out.println("grantedfalse");
        }
    }

    @SuppressLint("NewApi")
    void hideStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    splashThread splashTread;

    public void startSplashTimer() {
        // Interrupting the waiting thread makes its sleep throw, and the empty catch ends it
        // quietly, so only the newest thread goes on to navigate.
        if (splashTread != null) splashTread.interrupt();
        splashTread = new splashThread();
        splashTread.start();
    }

    class splashThread extends Thread {


        @Override
        public void run() {
            try {
                Thread.sleep(2000);

                runOnUiThread(new splashInnerThread());
            } catch (InterruptedException e) {
            }
        }

        class splashInnerThread implements Runnable {


            @Override
            public void run() {
                // A screen left during the wait opens nothing; onStart waits again on return.
                if (isExit) return;
                // The target screen is chosen and opened inside doInBackground, and finish then
                // takes the splash off the back stack so Back does not return to it.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {

                        // Users without a saved login go to the login screen.
                        if (Application.getSaveBool("isLogin", SplashActivity.this) != true) {

                            Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(i);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        } else {
                            // The saved login type is compared with "iscoordinator" ignoring case;
                            // a match opens CamListCordActivity and anything else opens
                            // CamListActivity.
                            if(Application.getSaveString("logintype", SplashActivity.this).equalsIgnoreCase("iscoordinator")){
                                Intent in = new Intent(SplashActivity.this, CamListCordActivity.class);
                                startActivity(in);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                finish();
                            }else{
                                Intent in = new Intent(SplashActivity.this, CamListActivity.class);
                                startActivity(in);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                finish();
                            }

                        }

                        return null;

                    }


                }.execute();

            }
        }
    }

}
