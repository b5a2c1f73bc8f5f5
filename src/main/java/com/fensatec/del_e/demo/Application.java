package com.fensatec.del_e.demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the state the screens share: the camera being played, the signed-in account's details,
 * and the saved login in the app's SharedPreferences.
 */
public class Application extends android.app.Application {
    public static final String PREFS = "del_e";

    /** The running instance, set in onCreate. */
    public static Application _appContext;
    public static Bundle saveInsatnce;
    public static boolean isMainActivity;
    public static boolean isLogout;
    public static String PLAYURL;
    public static String PLAYURLNEW;
    public static String PLAYChannel;
    public static String PLAYDEVICEID;
    /** The signed-in account's details, filled by the camera list. */
    public static ArrayList<UserDetails> data = new ArrayList<>();
    /** The same details for a coordinator; null for a user. */
    public static UserDetails dataCord;

    @Override
    public void onCreate() {
        super.onCreate();
        _appContext = this;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getSaveString(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static void saveString(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getSaveBool(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }

    public static void saveBool(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveLong(String key, long value, Context context) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** The current date and time, as the server takes it for "cameraviewtime". */
    public static String getCurretTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public void showSnackBar(String message, View view) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }
}
