package com.zalridex.videodownloaderinstagram.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the sign-in flag and its cookies in the app's SharedPreferences. Unset strings read as ""
 * (the values go into Jsoup cookies, which reject null) and unset booleans as false.
 */
public class SharePrefs {
    public static final String ISINSTALOGIN = "IS_INSTA_LOGIN";
    public static final String USERID = "USER_ID";
    public static final String SESSIONID = "SESSION_ID";
    public static final String USERNAME = "USER_NAME";

    private SharedPreferences sharedPreferences;

    private SharePrefs(Context context) {
        sharedPreferences = context.getSharedPreferences("SharePrefs", Context.MODE_PRIVATE);
    }

    public static SharePrefs getInstance(Context context) {
        return new SharePrefs(context.getApplicationContext());
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
