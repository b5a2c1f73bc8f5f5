/*
 * Looks up the saved userid through ApiCalls.getUserDetails and, when the reply's status is true,
 * stores the account in Application.data (and in Application.dataCord when isCoordinator) and
 * fills two parallel lists: cameras keeps each camera's JSON and adapter shows its name, in the
 * same order. A tap copies that camera's url, channel and device id into the Application statics
 * and opens the play screen. A 401 goes to refreshTokenAndRetry, which trades the saved token pair
 * for a new one and runs call_user_api again. A false status drops the saved login instead.
 */
package com.fensatec.del_e.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fensatec.del_e.R;
import com.fensatec.del_e.server_api_manager.ApiCalls;
import com.fensatec.del_e.server_api_manager.ResponceHandler;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import retrofit.Response;

/**
 * Loads the signed-in account from "Account/UserDetails" and lists its cameras; a tap plays one.
 * A user's cameras play in MainActivity, a coordinator's (CamListCordActivity) in PlayActivityCord.
 */
public class CamListActivity extends AppCompatActivity {
    /**
     * One JSON object per list row, kept in the adapter's order so a row's position indexes both
     * lists.
     */
    private final ArrayList<JSONObject> cameras = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Overridden by CamListCordActivity; it chooses the play screen a tap opens and whether
     * dataCord gets the loaded details.
     */
    protected boolean isCoordinator() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_cam_list);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_camlist);
        ((AppCompatTextView) findViewById(R.id.tvTitle)).setText("Cameras");

        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyProfile.logotDialog(CamListActivity.this);
            }
        });
        findViewById(R.id.my_profile_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CamListActivity.this, MyProfile.class));
            }
        });

        // Starts empty; rows come only from a successful call_user_api.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView camera_list = findViewById(R.id.camera_list);
        camera_list.setAdapter(adapter);
        camera_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because the cameras list and the adapter are filled in the same loop, one
                // entry each per camera.
                JSONObject camera = cameras.get(position);
                // optString gives "" for a missing key, so a camera without "url" sets PLAYURL to
                // "" rather than null.
                Application.PLAYURL = camera.optString("url");
                Application.PLAYChannel = camera.optString("channelnumber");
                Application.PLAYDEVICEID = camera.optString("deviceid");
                startActivity(new Intent(CamListActivity.this, isCoordinator() ? PlayActivityCord.class : MainActivity.class));
            }
        });
        // The list loads as soon as the screen is built; it reappears on every 401 retry.
        call_user_api();
    }

    public void call_user_api() {
        // Takes the userid that LoginActivity saved; with none saved, the concatenation sends the
        // text "userid=null".
        ApiCalls.getUserDetails("Account/UserDetails?userid=" + Application.getSaveString("userid", this), new ResponceHandler() {
            @Override
            public void dataResponce(Response<String> response) {
                try {
                    // Retrofit leaves the body null for a non-success code, so the status code is
                    // looked at only in that case.
                    if (response.body() != null) {
                        JSONObject responseObj = new JSONObject(response.body());
                        if (responseObj.optBoolean("status")) {
                            UserDetails details = new UserDetails(responseObj);
                            // Clearing first keeps exactly one entry in Application.data, the
                            // latest account.
                            Application.data.clear();
                            Application.data.add(details);
                            // A user sets dataCord to null, so a coordinator's details from an
                            // earlier load do not remain.
                            Application.dataCord = isCoordinator() ? details : null;
                            // Both lists are emptied before refilling, so a reload after a token
                            // refresh does not duplicate rows.
                            cameras.clear();
                            adapter.clear();
                            JSONArray list = responseObj.optJSONArray("cameras");
                            // A missing "cameras" array skips the loop and leaves the list empty.
                            for (int i = 0; list != null && i < list.length(); i++) {
                                cameras.add(list.getJSONObject(i));
                                adapter.add(list.getJSONObject(i).optString("name"));
                            }
                        } else {
                            // A false status clears the saved login and sends the user to LoginActivity.
                            LoginActivity.showToast(CamListActivity.this, responseObj.has("message") ? responseObj.optString("message") : "User deactivated please contact admin!");
                            Application.saveString("id", null, CamListActivity.this);
                            Application.saveString("password", null, CamListActivity.this);
                            Application.saveBool("isLogin", false, CamListActivity.this);
                            Intent i = new Intent(CamListActivity.this, LoginActivity.class);
                            // Clearing the task means Back from the login screen cannot return to
                            // this list.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        }
                    } else if (response.code() == 401) {
                        // For example a 401 with saved tokens t1/r1 posts them to Token/refresh,
                        // and the retried load then carries the new token.
                        refreshTokenAndRetry();
                    } else {
                        // Any other non-success code leaves the list unchanged and only shows a
                        // toast.
                        LoginActivity.showToast(CamListActivity.this, "Something went wrong please try again!");
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged; no message is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void dataResponce(String msg) {
                // Called with ApiCalls' own message when no response comes back.
                LoginActivity.showToast(CamListActivity.this, msg);
            }
        });
    }

    /** Swaps the saved token pair for a new one and loads the list again. */
    public void refreshTokenAndRetry() {
        // The body is {"Token": saved token, "RefreshToken": saved refresh token}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Token", Application.getSaveString("token", this));
            jsonObject.put("RefreshToken", Application.getSaveString("refreshToken", this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiCalls.getRefreshToken("Token/refresh", RequestBody.create(MediaType.parse("application/json"), jsonObject.toString()), new ResponceHandler() {
            @Override
            public void dataResponce(Response<String> response) {
                try {
                    if (response.body() != null) {
                        JSONObject responseObj = new JSONObject(response.body());
                        // Only a true status saves the new pair and retries; otherwise nothing
                        // further happens.
                        if (responseObj.optBoolean("status")) {
                            Application.saveString("token", responseObj.optString("token"), CamListActivity.this);
                            Application.saveString("refreshToken", responseObj.optString("refreshToken"), CamListActivity.this);
                            // The saves come first: apply updates the in-memory preferences at
                            // once, and the retried call is expected to send the new token.
                            call_user_api();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void dataResponce(String msg) {
                // A failed refresh only shows the message; the list stays as it was.
                LoginActivity.showToast(CamListActivity.this, msg);
            }
        });
    }
}
