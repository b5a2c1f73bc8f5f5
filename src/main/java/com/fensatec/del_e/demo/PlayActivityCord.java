/*
 * Shows a live RTSP camera stream as a run of bitmaps and checks the user's daily viewing
 * allowance with a server. onResume builds a new RtspClient whose frame callback turns each packed
 * RGB frame into a bitmap on the UI thread. It then starts a MyThread that calls play on
 * Application.PLAYURL and tries again every three seconds while isPlay stays true; onPause clears
 * isPlay and stops that client on a background thread. checkViewingTime and reportViewingTime post
 * the same JSON body to the access-time endpoint, and a 401 reply goes through
 * refreshTokenAndRetry, which stores new tokens and repeats the call. onStart arms a logout timer
 * whose expiry clears the saved credentials and returns to login.
 */
package com.fensatec.del_e.demo;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fensatec.del_e.R;
import com.fensatec.del_e.server_api_manager.ApiCalls;
import com.fensatec.del_e.server_api_manager.ResponceHandler;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.potterhsu.rtsplibrary.NativeCallback;
import com.potterhsu.rtsplibrary.RtspClient;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Response;

public class PlayActivityCord extends AppCompatActivity {

    public static final String TAG ="PlayActivityCord" ;


    private Thread thread;

    /**
     * Loop flag for MyThread: startStream sets it, and onPause and the play-failure path clear it,
     * so the retry loop ends after its current three-second sleep.
     */
    boolean isPlay = true;

    /**
     * Replaced by a new client on every startStream; onPause stops whichever client is stored at
     * that moment.
     */
    private RtspClient rtClient;
    private EditText edtEndpoint;
    private ImageView ivPreview;
    /**
     * Holds the most recently created instance so that code outside this activity can reach it. It
     * is set in onCreate and cleared in onDestroy.
     */
    public static PlayActivityCord mainActivity;
    private ImageView back_arrow_play;
    private View viewSnack;
    private KProgressHUD hud;
    /**
     * Created only by reportViewingTime in mode 2; onDestroy cancels it so onFinish cannot raise
     * its dialog after the activity is gone.
     */
    CountDownTimer countDownTimer;
    private ImageView full_view;
    CircularProgressView progress_view;
    public boolean isFirstTime;
    int timeToView;

    /**
     * Both viewing-time requests parse this with Integer.parseInt, so it must hold a decimal
     * integer string before either is called.
     */
    public String mode;

    @Override
    protected void onCreate(Bundle saveInsatnce) {
        super.onCreate(saveInsatnce);
        // Stores the restore bundle in shared Application state; on a fresh start Android passes
        // null here.
        Application.saveInsatnce = saveInsatnce;
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_main);
        // onPause sets this back to false and onResume does not set it again, so it stays true
        // only from creation until the first pause.
        Application.isMainActivity = true;
        mainActivity = this;
        // Built once and reused: checkViewingTime and refreshTokenAndRetry only call show and
        // dismiss on this one HUD.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setWindowColor((getResources().getColor(R.color.colorPrimary)))
                .setDimAmount(0.5f)
                .setLabel("Please wait...")
                .setCornerRadius(15);

        viewSnack = findViewById(android.R.id.content);

        // Swaps the default action bar content for the custom layout; in landscape onResume hides
        // the whole bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_play);

        progress_view = findViewById(R.id.progress_view);


        ivPreview = findViewById(R.id.ivPreview);

        edtEndpoint = findViewById(R.id.edtEndpoint);
        // The entry field stays hidden; the stream address always comes from Application.PLAYURL
        // instead.
        edtEndpoint.setVisibility(View.GONE);


        back_arrow_play = findViewById(R.id.back_arrow_play);
        full_view = findViewById(R.id.full_view);
        full_view.setVisibility(View.INVISIBLE);

        full_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeScreenOrientation();
            }
        });

        back_arrow_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
    }


    /**
     * Forces the opposite of the current orientation, so portrait becomes landscape and anything
     * else becomes portrait. When system auto-rotate is on, the lock is lifted after four seconds
     * and the sensor takes over. For example, in portrait with auto-rotate on, the screen goes to
     * landscape now and returns to SENSOR after 4000 ms. With auto-rotate off, the forced
     * orientation stays.
     */
    private void changeScreenOrientation() {
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The system setting reads 1 when auto-rotate is enabled; 0 is the default if the setting
        // is missing.
        int value = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
        if (value == 1) {
            // Hand orientation back to the sensor once the forced rotation has settled
            Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 4000);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        isFirstTime = true;
        // Reads the configuration in effect on each resume: landscape hides the bar and goes
        // fullscreen, while portrait clears FLAG_FULLSCREEN so the status bar comes back after
        // rotating back.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            hideStatusBar();
        } else {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Every resume opens a new client and play loop, matching onPause, which stops them.
        startStream();
    }


    /**
     * The native frame callback posts to ivPreview. On the UI thread it checks whether the
     * activity is finishing: if so, it clears the image and stops the client rather than drawing.
     * Otherwise it starts a thread whose only job is runOnUiThread, so the pixel conversion and
     * bitmap update still run on the main thread. isPlay is set before MyThread starts so that its
     * loop condition holds on the first pass.
     */
    public void startStream() {
        rtClient = new RtspClient(new NativeCallback() {
            @Override
            public void onFrame(final byte[] data, final int length, final int width, final int height) {
                try {
                    ivPreview.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!PlayActivityCord.this.isFinishing()) {

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Reads 3 * width * height bytes from data: a
                                                // 640x480 frame gives 307200 pixels and needs 921600
                                                // bytes.
                                                final int numOfPixels = width * height;
                                                final int[] pixels = new int[numOfPixels];
                                                for (int i = 0; i < numOfPixels; ++i) {
                                                    // Frame is packed RGB; bytes are signed, so shift negatives into 0..255
                                                    int R = data[3 * i];
                                                    int G = data[3 * i + 1];
                                                    int B = data[3 * i + 2];
                                                    // Java bytes are signed, so -1 becomes 255 and -128
                                                    // becomes 128.
                                                    if (R < 0) {
                                                        R += 256;
                                                    }
                                                    if (G < 0) {
                                                        G += 256;
                                                    }
                                                    if (B < 0) {
                                                        B += 256;
                                                    }
                                                    pixels[i] = Color.rgb(R, G, B);
                                                }
                                                // Hides the loading spinner on the first frame
                                                // drawn; later frames hide it again with no effect.
                                                progress_view.setVisibility(View.GONE);
                                                // Color.rgb sets full alpha, so every pixel of the
                                                // ARGB_8888 bitmap is opaque.
                                                Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
                                                ivPreview.setImageBitmap(bitmap);
                                            }
                                        });
                                    }
                                }).start();
                            } else {
                                if (rtClient != null) {
                                    ivPreview.setImageResource(0);
                                    ivPreview.removeCallbacks(null);
                                    rtClient.stop();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Covers only failures while posting to the view; errors inside the posted
                    // runnables are not caught here.
                    if (!PlayActivityCord.this.isFinishing()) {
                        progress_view.setVisibility(View.GONE);
                    }
                    System.out.println("DATA " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        isPlay = true;
        new MyThread().start();
    }

    /**
     * Each pass calls play on Application.PLAYURL when that URL is non-empty and a client exists.
     * A return of 0 ends the thread at once. Any other return, while the activity is not
     * finishing, clears isPlay, stops the client on the UI thread and shows a dialog that cannot
     * be cancelled and closes the activity. Exceptions are swallowed and the loop keeps going.
     * With an empty or null URL, the loop just polls every three seconds until isPlay is cleared.
     */
    public class MyThread extends Thread {

        @Override
        public void run() {
            while (isPlay) {
                try {
                    if (Application.PLAYURL != null && !Application.PLAYURL.isEmpty()) {
                        if (rtClient != null) {
                            int ret = rtClient.play(Application.PLAYURL);
                            if (ret == 0) {
                                return;
                            }
                            if (!PlayActivityCord.this.isFinishing()) {
                                // Cleared here on the worker thread so this loop exits after its
                                // sleep, without waiting for the UI runnable.
                                isPlay = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isPlay = false;
                                        progress_view.setVisibility(View.GONE);
                                        if (rtClient != null) {
                                            ivPreview.setImageResource(0);
                                            ivPreview.removeCallbacks(null);
                                            rtClient.stop();
                                        }
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(PlayActivityCord.this);
                                        dialog.setTitle("Warning")
                                                .setMessage("Camera is not working please try after some time thanks!")
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        PlayActivityCord.this.finish();
                                                    }
                                                })
                                                .setCancelable(false).show();
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {

                }
                try {
                    // Three seconds between attempts; the same delay applies while waiting for
                    // PLAYURL to be set.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        System.out.println("==============Called On Destry================");
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Clears the static reference only if it still points here, so a newer instance created
        // before this onDestroy keeps its reference.
        if (mainActivity == this) mainActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("==============Called On Pause================");
        Application.isMainActivity = false;
        isPlay = false;
        // Captures the current client in a final local, so the background stop targets this client
        // even if a later onResume has already replaced rtClient.
        final RtspClient pausedClient = rtClient;
        // Stopping on a separate thread keeps the stop call off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (pausedClient != null) {
                    pausedClient.stop();
                }
            }
        }).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("==============Called On Pause================");

    }

    /**
     * The public signature with a View parameter matches what a layout android:onClick handler
     * needs. It clears the preview and stops the client but leaves isPlay as it is.
     */
    public void onBtnStopClick(View v) {
        if (rtClient != null) {
            ivPreview.setImageResource(0);
            ivPreview.removeCallbacks(null);
            rtClient.stop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the inactivity logout timer on every onStart. On expiry it reaches doLogoutAPP
        // through the static reference, which points to the latest live instance.
        LogOutTimerUtil.startLogoutTimer(new Runnable() {
            @Override
            public void run() {
                mainActivity.doLogoutAPP();
            }
        });
    }

    /**
     * The logout timer may call this off the UI thread. isLogout is set at once and all UI and
     * storage work is posted. The saved id and password are cleared, isLogin is set to false and
     * the logout moment is stored. Pressing OK in the dialog that cannot be cancelled opens
     * LoginActivity in a fresh task.
     */
    public void doLogoutAPP() {
        Application.isLogout = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                LogOutTimerUtil.stopLogoutTimer();
                Calendar cal = Calendar.getInstance();

                Application.saveString("id", null, PlayActivityCord.this);
                Application.saveString("password", null, PlayActivityCord.this);
                Application.saveBool("isLogin", false, PlayActivityCord.this);
                // Stores the logout moment in milliseconds since the epoch under "time".
                Application.saveLong("time", cal.getTimeInMillis(), PlayActivityCord.this);
                new AlertDialog.Builder(PlayActivityCord.this)
                        .setTitle("Closing App")
                        .setMessage("Your session is expired")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                Intent intent = new Intent(PlayActivityCord.this, LoginActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with
                                // FLAG_ACTIVITY_NEW_TASK; together they remove every activity in
                                // the task before login opens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                PlayActivityCord.this.startActivity(intent);
                                PlayActivityCord.this.finish();
                            }
                        })
                        .show();
            }
        });
        Log.e("TAG", "Logout");
    }

    /**
     * Sets FLAG_FULLSCREEN on every API level; onResume clears it again when the screen is in
     * portrait.
     */
    @SuppressLint("NewApi")
    void hideStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Sends channel, device, mode and user as integers plus the current time, with the HUD shown.
     * A body with status true and 0 seconds left shows a limit dialog that closes the activity. A
     * non-zero value rewrites PLAYURLNEW, while status false shows the server message. A null body
     * with 401 goes to refreshTokenAndRetry(false); any other code or a transport error shows a
     * toast.
     */
    public void checkViewingTime() {
        JSONObject jsonBody = new JSONObject();
        try {
            // A non-numeric ID throws NumberFormatException, which this JSONException catch does
            // not handle, so the method exits before any request is sent.
            jsonBody.put("channelnumber", Integer.parseInt(Application.PLAYChannel));
            jsonBody.put("deviceid", Integer.parseInt(Application.PLAYDEVICEID));
            jsonBody.put("mode", Integer.parseInt(mode));
            jsonBody.put("userid", Integer.parseInt(Application.getSaveString("userid", Application._appContext)));
            jsonBody.put("cameraviewtime", Application.getCurretTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonBody.toString());
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress HUD must be shown on the UI thread. Every response path below
                    // dismisses it, except the 401 path, which hands it on to refreshTokenAndRetry.
                    hud.show();
                }
            });
        }
        ApiCalls.getPostDetails("Account/CameraAccessTime", body, new ResponceHandler() {
            @Override
            public void dataResponce(Response<String> response) {
                try {
                    if (response.body() != null) {
                        hud.dismiss();
                        JSONArray json = new JSONArray(response.body());
                        // An empty array makes optJSONObject(0) null, and String.valueOf turns it
                        // into "null". new JSONObject("null") then throws JSONException, which the
                        // catch below handles by dismissing the HUD.
                        JSONObject jsonObject = new JSONObject(String.valueOf(json.optJSONObject(0)));
                        if (jsonObject.optBoolean("status")) {
                            // optInt returns 0 when the key is missing, so a reply without the
                            // field is treated the same as an exhausted limit.
                            int secondsLeft = jsonObject.optInt("cameraaccesstime");

                            if (secondsLeft == 0) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(PlayActivityCord.this);
                                dialog.setTitle("Warning")
                                        .setMessage("Your Daily Time Limit for Live Stream is Exceeded!")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .setCancelable(false).show();
                            }else{
                                System.out.println("URL: OLD" +Application.PLAYURL );
                                // The URL is split on '-' and the eighth piece is replaced with
                                // the seconds left. For "a-b-c-d-e-f-g-30" with 45 this gives
                                // "a-b-c-d-e-f-g-45". A URL with fewer than eight pieces throws,
                                // and the catch dismisses the HUD.
                                String [] urlParts = Application.PLAYURL .split("-", -1);
                                urlParts[7] = ""+secondsLeft;
                                // PLAYURL itself is left unchanged, and only PLAYURLNEW gets the
                                // result. Splitting with limit -1 keeps trailing empty pieces, so
                                // the join restores the same number of dashes.
                                Application.PLAYURLNEW =  TextUtils.join("-", urlParts);
                                System.out.println("URL: New" +Application.PLAYURLNEW );
                            }
                        } else {
                            hud.dismiss();
                            Toast toast = Toast.makeText(PlayActivityCord.this, jsonObject.optString("message"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }else {
                        // After a successful token refresh, refreshTokenAndRetry retries
                        // checkViewingTime.
                        if (response.code() == 401) {
                            // The HUD stays visible here; refreshTokenAndRetry shows it again and
                            // dismisses it when the refresh replies.
                            refreshTokenAndRetry(false);
                        }else {
                            hud.dismiss();
                            Toast toast = Toast.makeText(PlayActivityCord.this, "Something went wrong please try again!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                } catch (Exception e) {
                    hud.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void dataResponce(String error) {
                hud.dismiss();
                Toast toast = Toast.makeText(PlayActivityCord.this, error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Same request as checkViewingTime, but with no HUD while it runs. Only in mode 2, and only
     * with a non-zero remaining time, does it rewrite PLAYURLNEW and start a countdown that ends
     * the stream when time runs out.
     */
    public void reportViewingTime() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("channelnumber", Integer.parseInt(Application.PLAYChannel));
            jsonBody.put("deviceid", Integer.parseInt(Application.PLAYDEVICEID));
            jsonBody.put("mode", Integer.parseInt(mode));
            jsonBody.put("userid", Integer.parseInt(Application.getSaveString("userid", Application._appContext)));
            jsonBody.put("cameraviewtime", Application.getCurretTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonBody.toString());
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  }
            });
        }
        ApiCalls.getPostDetails("Account/CameraAccessTime", body, new ResponceHandler() {
            @Override
            public void dataResponce(Response<String> response) {
                try {
                    if (response.body() != null) {
                        JSONArray json = new JSONArray(response.body());
                        JSONObject jsonObject = new JSONObject(String.valueOf(json.optJSONObject(0)));
                        if (jsonObject.optBoolean("status")) {
                            int secondsLeft = jsonObject.optInt("cameraaccesstime");
                            // For example, 90 seconds left in mode 2 rewrites the URL and starts a
                            // 90000 ms countdown. Any other mode, or 0 seconds, leaves everything
                            // as it is.
                            if (secondsLeft != 0 && Integer.parseInt(mode) ==2) {
                                System.out.println("URL: OLD" +Application.PLAYURL );
                                String [] urlParts = Application.PLAYURL .split("-", -1);
                                urlParts[7] = ""+secondsLeft;
                                Application.PLAYURLNEW =  TextUtils.join("-", urlParts);
                                System.out.println("URL: New" +Application.PLAYURLNEW );
                                // The duration is computed in int arithmetic, which holds values
                                // up to 2147483 seconds; ticks arrive once per second.
                                countDownTimer = new CountDownTimer(secondsLeft * 1000, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        // Formats the remainder as mm:ss within the hour, so hours
                                        // are dropped. For 3725000 ms, 62 minutes minus 60 gives
                                        // 02, and 3725 seconds minus 3720 gives 05, so the text is
                                        // "02:05".
                                        String text = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                                        System.out.println("Time Remaining" + timeToView + "  " + timeToView * 1000 + "  " + text);
                                    }

                                    // When time runs out, the stream is stopped and a dialog that
                                    // cannot be cancelled closes the activity.
                                    public void onFinish() {
                                        if (rtClient != null) {
                                            ivPreview.setImageResource(0);
                                            ivPreview.removeCallbacks(null);
                                            rtClient.stop();
                                        }
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(PlayActivityCord.this);
                                        dialog.setTitle("Warning")
                                                .setMessage("Your Daily Time Limit for Live Stream is Exceeded!")
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                })
                                                .setCancelable(false).show();
                                        countDownTimer.cancel();
                                    }
                                }.start();
                            }
                        } else {
                            Toast toast = Toast.makeText(PlayActivityCord.this, jsonObject.optString("message"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } else {
                        if (response.code() == 401) {
                           // true routes the retry after a successful refresh back to
                           // reportViewingTime instead of checkViewingTime.
                           refreshTokenAndRetry(true);
                        } else {
                            hud.dismiss();
                            Toast toast = Toast.makeText(PlayActivityCord.this, "Something went wrong please try again!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void dataResponce(String error) {
                Toast toast = Toast.makeText(PlayActivityCord.this, error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Sends the saved token pair to be refreshed. On a true status, both tokens are replaced
     * together and the refused call, reportViewingTime for a viewing report or else
     * checkViewingTime, is retried. A false status or an empty body ends the flow with no message
     * to the user.
     */
    public void refreshTokenAndRetry(final boolean isReport) {
        // Shown for the refresh itself; the first step of both reply paths dismisses it.
        hud.show();
        JSONObject jsonObjectToken = new JSONObject();
        try {
            // The request carries both tokens as last saved.
            jsonObjectToken.put("Token", Application.getSaveString("token", Application._appContext));
            jsonObjectToken.put("RefreshToken", Application.getSaveString("refreshToken", Application._appContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final RequestBody body1 = RequestBody.create(MediaType.parse("application/json"), jsonObjectToken.toString());
        ApiCalls.getRefreshToken("Token/refresh", body1, new ResponceHandler() {
            @Override
            public void dataResponce(Response<String> responce) {
                JSONObject jsonObject;
                try {
                    hud.dismiss();
                    if (responce.body() != null) {
                        jsonObject = new JSONObject(responce.body());
                        if (jsonObject.optBoolean("status")) {
                            // Both new tokens are stored before the retry starts.
                            Application.saveString("token", jsonObject.optString("token"), PlayActivityCord.this);
                            Application.saveString("refreshToken", jsonObject.optString("refreshToken"), PlayActivityCord.this);
                            // If the retried call gets 401 again, the refresh runs again; the code
                            // sets no limit on how many times this repeats.
                            if (isReport) reportViewingTime(); else checkViewingTime();
                        }
                    } else {
                        if (responce.code() == 401) {
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void dataResponce(String error) {
                hud.dismiss();
                Toast toast = Toast.makeText(PlayActivityCord.this, error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

    }
}
