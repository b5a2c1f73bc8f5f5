/*
 * Shows a live camera stream that is limited by a daily viewing allowance checked on the server.
 * Each resume posts a mode "1" request to Account/CameraAccessTime. A non-zero allowance is
 * written into the stream URL, and startStream then builds an RtspClient whose frame callback
 * paints bitmaps into ivPreview, while MyThread retries play every three seconds. The first frame
 * sends a mode "2" report, whose reply starts a countdown that stops the stream and closes the
 * screen. onPause stops the client and sends mode "0". A 401 from either request goes through
 * refreshTokenAndRetry, and the logout timer started in onStart can end the session.
 */
package com.fensatec.del_e.demo;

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

public class MainActivity extends AppCompatActivity {
    public static final String TAG = "MainActivity";
   
    /**
     * Replaced on every startStream call. onPause, the stop button, the countdown and a failed
     * play each stop whichever instance it holds at that moment.
     */
    private RtspClient rtClient;
    private EditText edtEndpoint;
    private ImageView ivPreview;
    private ImageView full_view;
    private ImageView back_arrow_play;
    private KProgressHUD hud;
    private View viewSnack;
    CircularProgressView progress_view;
    /**
     * Sent as the integer "mode" of every viewing-time request: "1" for the check on resume, "2"
     * once the first frame arrives and "0" on pause. It must stay a digit string, because both
     * request builders run Integer.parseInt on it.
     */
    public String mode;
    /**
     * Reset on each resume, so only the first frame painted after it sends the mode "2" report. It
     * is read and cleared on the UI thread inside the frame runnable.
     */
    public boolean isFirstTime;
    int timeToView;
    /**
     * Created by reportViewingTime for a mode "2" reply with time left, and cancelled from the
     * onPause worker thread.
     */
    CountDownTimer countDownTimer;
    /**
     * Set in onCreate, so it points at the most recently created instance until that is destroyed.
     */
    public static MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle saveInsatnce) {
        super.onCreate(saveInsatnce);
        Application.saveInsatnce = saveInsatnce;
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_main);
        // Set true only here and set false in onPause, so after one pause it stays false even when
        // the screen resumes.
        Application.isMainActivity = true;
        mainActivity = this;

        // Built once and reused. checkViewingTime and refreshTokenAndRetry show it, and their
        // replies dismiss it.
        hud = KProgressHUD.create(MainActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setWindowColor(this.getResources().getColor(R.color.colorPrimary))
                .setDimAmount(.5f)
                .setLabel("Please wait...")
                .setCornerRadius(15);


        viewSnack = findViewById(android.R.id.content);

        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_play);

        progress_view = findViewById(R.id.progress_view);
        ivPreview = findViewById(R.id.ivPreview);
        edtEndpoint = findViewById(R.id.edtEndpoint);
        // Kept hidden. The stream address comes from Application.PLAYURLNEW instead of this field.
        edtEndpoint.setVisibility(View.GONE);
        back_arrow_play = findViewById(R.id.back_arrow_play);
        full_view = findViewById(R.id.full_view);
        // INVISIBLE rather than GONE, so the button still takes its layout space.
        full_view.setVisibility(View.INVISIBLE);

        full_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeScreenOrientation();
            }
        });

        back_arrow_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onBackPressed is followed by an explicit finish, so the screen closes even if a
                // subclass or the system keeps it open on back.
                onBackPressed();
                finish();
            }
        });

    }
    /**
     * Requests the orientation opposite to the current one. In portrait it locks landscape, and in
     * landscape it locks portrait.
     */
    private void changeScreenOrientation() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // With auto-rotate enabled, hand orientation back to the sensor after a delay
        boolean autoRotateOn = (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
        // Without auto-rotate the forced orientation stays locked. With auto-rotate on, the sensor
        // takes over again 4000 ms later, so the phone can be turned back by hand.
        if (autoRotateOn) {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            };
            handler.postDelayed(runnable, 4000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the first frame after each resume reports mode "2" once.
        isFirstTime = true;

        // Landscape hides the action bar and goes full screen, while portrait shows the bar and
        // clears the full-screen flag that hideStatusBar may have set.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            hideStatusBar();
        } else {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }



        // Has to be set before checkViewingTime, which reads mode while building its request.
        mode = "1";
        checkViewingTime();

    }



    /**
     * Runs from the checkViewingTime reply, after PLAYURLNEW has been built. Each call makes a new
     * client and a new polling thread, and the client's frames drive the mode "2" report and the
     * painting of ivPreview.
     */
    public void startStream() {


        rtClient = new RtspClient(new NativeCallback() {
            @Override
            public void onFrame(final byte[] frame, int frameIndex, final int width, final int height) {
                try {
                    ivPreview.post(new Runnable() {
                        @Override
                        public void run() {
                            // Once the activity is finishing, frames are no longer drawn and the
                            // current client is stopped instead.
                            if (!isFinishing()) {

                                // Only the first painted frame after a resume sends the mode "2"
                                // report that starts the countdown.
                                if (isFirstTime) {
                                    mode = "2";
                                    reportViewingTime();
                                    isFirstTime = false;
                                }

                                // The worker thread posts straight back with runOnUiThread, so the
                                // pixel conversion and bitmap creation still run on the UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {


                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // Convert packed RGB bytes to ARGB pixels
                                                int pixels[] = new int[width * height];

                                                for (int i = 0; i < width * height; i++) {
                                                    int r = frame[i * 3];
                                                    int g = frame[i * 3 + 1];
                                                    int b = frame[i * 3 + 2];

                                                    if (r < 0) r += 256;
                                                    if (g < 0) g += 256;
                                                    if (b < 0) b += 256;

                                                    pixels[i] = Color.rgb(r, g, b);
                                                }
                                                // Hides the spinner on every painted frame, so it
                                                // disappears as soon as the first picture shows.
                                                progress_view.setVisibility(View.GONE);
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
                    // Only exceptions thrown while posting are caught here. Exceptions inside the
                    // posted runnable happen later on the UI thread and do not reach this block.
                    if (!isFinishing()) {
                        progress_view.setVisibility(View.GONE);
                    }
                    System.out.println("DATA " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        // Set before the thread starts, because onPause may have cleared the flag and the loop
        // would otherwise exit at once.
        isPlay = true;
        MyThread myThread = new MyThread();
        myThread.start();
    }

    @Override
    protected void onDestroy() {
        System.out.println("==============Called On Destry================");
        if (mainActivity == this) mainActivity = null;
        super.onDestroy();
    }

    /**
     * Ends MyThread's loop. It is cleared by onPause and by a failed play, and set by startStream.
     */
    boolean isPlay = true;


    /**
     * Polling loop that tries to start playback. It ends when play returns 0, when isPlay is
     * cleared, or after a failed play sets isPlay to false and the loop checks the flag again.
     */
    public class MyThread extends Thread {

        public void run() {
            while (isPlay) {
                try {
                    // Before checkViewingTime has built the URL there is nothing to play, so the
                    // loop just sleeps and checks again.
                    if (Application.PLAYURLNEW != null && !Application.PLAYURLNEW.isEmpty()) {
                        if(rtClient!=null) {
                            // A return of 0 ends the loop. Any other value, while not finishing,
                            // clears isPlay and queues the warning dialog. The loop then sleeps
                            // and exits on its next check. While finishing, a failure leaves
                            // isPlay set and play is tried again.
                            int ret = rtClient.play(Application.PLAYURLNEW);
                            if (ret == 0) {
                                break;
                            } else {
                                if (!isFinishing()) {
                                    isPlay=false;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            isPlay=false;
                                            progress_view.setVisibility(View.GONE);
                                            if (rtClient != null) {
                                                ivPreview.setImageResource(0);
                                                ivPreview.removeCallbacks(null);
                                                rtClient.stop();

                                            }
                                            new AlertDialog.Builder(MainActivity.this)
                                                    .setTitle("Warning")
                                                    .setMessage("Camera is not working please try after some time thanks!")
                                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            finish();
                                                        }
                                                    })
                                                    .setCancelable(false)
                                                    .show();
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Waits three seconds between checks. After a failure this sleep also comes before
                // the exit.
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("==============Called On Pause================");
        Application.isMainActivity = false;
        // startStream sets this back to true when the stream starts again on resume.
        isPlay = false;
        // Captured on the UI thread, so the worker stops the client that was active at pause time
        // even if a quick resume replaces rtClient.
        final RtspClient pausedClient = rtClient;

        // Stopping the client, cancelling the countdown and sending the mode "0" report all run on
        // a new worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (pausedClient != null) {
                    pausedClient.stop();
                }
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // mode is shared with the frame callback and reportViewingTime, so it has to be set
                // right before the call that reads it.
                mode = "0";
                reportViewingTime();
            }
        }).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("==============Called On Pause================");
    }

    /**
     * Has the public single-View signature that a layout's android:onClick attribute needs. It
     * stops the current client but leaves isPlay and MyThread unchanged.
     */
    public void onBtnStopClick(View view) {
        if (rtClient != null) {
            ivPreview.setImageResource(0);
            ivPreview.removeCallbacks(null);
            rtClient.stop();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The callback goes through the static mainActivity, so it reaches the most recently
        // created instance and not necessarily this one.
        LogOutTimerUtil.startLogoutTimer(new Runnable() {
            @Override
            public void run() {
                mainActivity.doLogoutAPP();
            }
        });
    }



    /**
     * Can be called from any thread. isLogout is set on the calling thread, and all saved-state
     * and dialog work is moved to the UI thread.
     */
    public void doLogoutAPP() {

        Application.isLogout = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the timer first, so it cannot run this logout a second time while the
                // dialog is open.
                LogOutTimerUtil.stopLogoutTimer();
                Calendar c = Calendar.getInstance();
                Application.saveString("id", null, MainActivity.this);
                Application.saveString("password", null, MainActivity.this);
                Application.saveBool("isLogin", false, MainActivity.this);
                // Clears the saved credentials and login flag, and stores the logout moment in
                // milliseconds under "time".
                Application.saveLong("time", c.getTimeInMillis(), MainActivity.this);
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Closing App")
                        .setMessage("Your session is expired")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                Intent i = new Intent(MainActivity.this, LoginActivity.class);
                                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from
                                // the login screen cannot return here.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                            }
                        }).show();
            }
        });
        // Logout
        Log.e("TAG", "Logout");

    }

    /**
     * Adds FLAG_FULLSCREEN to the window. onResume clears it again when the screen is in portrait.
     */
    void hideStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }



    /**
     * Builds the JSON request from Application's channel, device and saved user id plus the
     * current mode, then posts it with the HUD showing. PLAYChannel, PLAYDEVICEID, userid and mode
     * must parse as integers, and the JSONException catch does not catch a NumberFormatException.
     */
    public void checkViewingTime(){

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("channelnumber", Integer.parseInt(Application.PLAYChannel));
            jsonObject.put("deviceid", Integer.parseInt(Application.PLAYDEVICEID));
            jsonObject.put("mode", Integer.parseInt(mode));
            jsonObject.put("userid", Integer.parseInt(Application.getSaveString("userid", Application._appContext)));
            jsonObject.put("cameraviewtime", Application.getCurretTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        // Shows the HUD only while the activity is not finishing, posted to the UI thread.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    hud.show();

                }
            });
        }


        // The reply body is a JSON array whose first object carries status, cameraaccesstime and
        // message.
        ApiCalls.getPostDetails("Account/CameraAccessTime", body, new ResponceHandler() {
            @Override
            public void dataResponce(Response<String> result) {

                try {
                    if (result.body() != null) {
                        hud.dismiss();
                        JSONArray json = new JSONArray(result.body());
                        // optJSONObject(0) gives null for an empty array. String.valueOf turns
                        // that into "null", which the JSONObject constructor rejects with a
                        // JSONException, and the catch below then dismisses the HUD.
                        JSONObject reply = new JSONObject(String.valueOf(json.optJSONObject(0)));
                        Boolean status = reply.optBoolean("status");

                        if (status) {


                            // optInt returns 0 when the key is missing or not numeric, so such a
                            // reply is treated as no time left.
                            int secondsLeft = reply.optInt("cameraaccesstime");
                            if (secondsLeft == 0) {
                                // The dialog cannot be cancelled, and its Ok button closes the
                                // screen without streaming.
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle("Warning")
                                        .setMessage("Your Daily Time Limit for Live Stream is Exceeded!")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                            } else {


                                // Put the remaining view time into the stream URL
                                String strUrl = Application.PLAYURL;
                                System.out.println("URL: OLD" + strUrl);
                                // PLAYURL must have at least 8 "-"-separated parts, or urlParts[7]
                                // throws and the catch below swallows it. Only the 8th part is
                                // set. For example, "a-b-c-d-e-f-g-300-x" with secondsLeft 120
                                // becomes "a-b-c-d-e-f-g-120-x".
                                String[] urlParts = strUrl.split("-", -1);
                                urlParts[7] = "" + secondsLeft;
                                Application.PLAYURLNEW = TextUtils.join("-", urlParts);
                                System.out.println("URL: New" + Application.PLAYURLNEW);

                                // Runs only after PLAYURLNEW has been set, so MyThread finds a URL
                                // to play on its first pass.
                                startStream();
                            }
                        }else{
                            // A false status ends the session here: it shows the server's message
                            // or a default one, clears the saved id, password and login flag, and
                            // opens LoginActivity in a fresh task.
                            hud.dismiss();
                            if (reply.has("message")) {
                                Toast.makeText(MainActivity.this,reply.optString("message"),Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(MainActivity.this,"User deactivated please contact admin!",Toast.LENGTH_LONG).show();
                            }
                            Application.saveString("id", null, MainActivity.this);
                            Application.saveString("password", null, MainActivity.this);
                            Application.saveBool("isLogin", false, MainActivity.this);
                            Intent i = new Intent(MainActivity.this, LoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        }
                    }else{
                        // A 401 triggers a token refresh, whose success path runs checkViewingTime
                        // again. The HUD stays up until the refresh dismisses it.
                        if (result.code()==401) {
                            refreshTokenAndRetry(false);
                        }else{
                            hud.dismiss();
                            Toast toast = Toast.makeText(MainActivity.this, "Something went wrong please try again!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                } catch (Exception e) {
                    hud.dismiss();
                    e.printStackTrace();
                }


            }

            // The second callback passes a plain message string, which is shown as a centered
            // toast after the HUD is hidden.
            @Override
            public void dataResponce(String msg) {
                hud.dismiss();
                Toast toast = Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

    }

    /**
     * Same request as checkViewingTime but without the HUD. Only in mode 2 does a non-zero time
     * start the countdown that ends the stream. In mode 0 the reply only matters for errors.
     */
    public void reportViewingTime() {
        // The reply is judged by the mode sent, which a resume may change before it arrives.
        final String sentMode = mode;

        // Built from the same Application values as checkViewingTime, so the same integer-parsing
        // preconditions apply.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("channelnumber", Integer.parseInt(Application.PLAYChannel));
            jsonObject.put("deviceid", Integer.parseInt(Application.PLAYDEVICEID));
            jsonObject.put("mode", Integer.parseInt(sentMode));
            jsonObject.put("userid", Integer.parseInt(Application.getSaveString("userid", Application._appContext)));
            jsonObject.put("cameraviewtime", Application.getCurretTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                }
            });
        }


        // Posts to the same endpoint as checkViewingTime. The reply is read as an array whose
        // first object holds status, message and cameraaccesstime.
        ApiCalls.getPostDetails("Account/CameraAccessTime", body, new ResponceHandler() {
            @Override
            public void dataResponce(Response<String> result) {

                try {
                    if (result.body() != null) {
                        JSONArray json = new JSONArray(result.body());
                        JSONObject reply = new JSONObject(String.valueOf(json.optJSONObject(0)));
                        String message = reply.optString("message");
                        Boolean status = reply.optBoolean("status");

                        if (status) {


                            int secondsLeft = reply.optInt("cameraaccesstime");
                            if (secondsLeft != 0) {
                                // Only a report sent with mode 2 rewrites PLAYURLNEW and arms the
                                // countdown. For mode 0 or 1 with time left, nothing happens.
                                if (Integer.parseInt(sentMode) == 2) {
                                    String strUrl = Application.PLAYURL;
                                    System.out.println("URL: OLD" + strUrl);
                                    String[] urlParts = strUrl.split("-", -1);
                                    urlParts[7] = "" + secondsLeft;
                                    Application.PLAYURLNEW = TextUtils.join("-", urlParts);
                                    System.out.println("URL: New" + Application.PLAYURLNEW);
                                    // Stop the stream once the remaining view time runs out
                                    countDownTimer = new CountDownTimer(secondsLeft * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // Shows minutes within the hour and seconds within the
                                            // minute, and drops hours. For 125000 ms: 2 minutes
                                            // minus 0 hours, and 125 minus 120 seconds, gives
                                            // "02:05". For 3725000 ms: 62 minus 60 minutes, and 5
                                            // seconds, also gives "02:05".
                                            String mTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                                            System.out.println("Time Remaining" + timeToView + "  " + (timeToView * 1000) + "  " + mTime);
                                        }

                                        @Override
                                        public void onFinish() {
                                            // When the allowance runs out, the current client is
                                            // stopped before the dialog closes the screen.
                                            if (rtClient != null) {
                                                ivPreview.setImageResource(0);
                                                ivPreview.removeCallbacks(null);
                                                rtClient.stop();
                                            }
                                            new AlertDialog.Builder(MainActivity.this)
                                                    .setTitle("Warning")
                                                    .setMessage("Your Daily Time Limit for Live Stream is Exceeded!")
                                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            finish();
                                                        }
                                                    })
                                                    .setCancelable(false)
                                                    .show();
                                            countDownTimer.cancel();
                                        }
                                    };
                                    countDownTimer.start();
                                }
                            }
                        } else {
                            // Unlike checkViewingTime, a false status here only shows the message
                            // and keeps the session.
                            Toast toast = Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } else {
                        // A successful refresh runs this method again, with whatever mode is
                        // current at that moment.
                        if (result.code()==401){
                            refreshTokenAndRetry(true);
                        }else{
                            hud.dismiss();
                            Toast toast = Toast.makeText(MainActivity.this, "Something went wrong please try again!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void dataResponce(String msg) {
                Toast toast = Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

    }

    /**
     * Swaps the saved token pair for a new one. On status true it stores both values and repeats
     * reportViewingTime for a refused viewing report, else checkViewingTime. A false status or an
     * empty body only hides the HUD.
     */
    public void refreshTokenAndRetry(final boolean isReport) {
        // Shown on both retry paths, including the report path, which otherwise never shows the
        // HUD.
        hud.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Token", Application.getSaveString("token", Application._appContext));
            jsonObject.put("RefreshToken", Application.getSaveString("refreshToken", Application._appContext));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The request body is {"Token": ..., "RefreshToken": ...} from saved values. This reply is
        // a single JSON object, not an array like the viewing-time replies.
        ApiCalls.getRefreshToken("Token/refresh",RequestBody.create(MediaType.parse("application/json"), jsonObject.toString()), new ResponceHandler() {
            @Override
            public void dataResponce(Response<String> result) {

                try {
                    // Dismissed before the body is checked, so every parsed reply hides the HUD. A
                    // retried checkViewingTime shows it again.
                    hud.dismiss();
                    if (result.body() != null){

                        JSONObject jsonObject = new JSONObject(result.body());
                        Boolean status = jsonObject.optBoolean("status");
                        if (status) {

                            Application.saveString("token",jsonObject.optString("token"),MainActivity.this);
                            Application.saveString("refreshToken",jsonObject.optString("refreshToken"),MainActivity.this);
                            // If the retried request gets another 401, it calls this method again,
                            // so the exchange repeats for as long as the server keeps answering
                            // 401.
                            if (isReport) reportViewingTime(); else checkViewingTime();

                        }
                    }else{
                        result.code();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void dataResponce(String msg) {
                hud.dismiss();
                Toast toast = Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

}
