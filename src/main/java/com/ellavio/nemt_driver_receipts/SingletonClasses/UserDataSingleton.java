package com.ellavio.nemt_driver_receipts.SingletonClasses;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in driver, as the login screen stores it in the app's preferences: drv_code, and
 * domain, the dispatch server's host[:port] that every request is built on.
 */
public class UserDataSingleton {

    private static UserDataSingleton instance;
    public String drv_code;
    public String domain;

    public static synchronized UserDataSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new UserDataSingleton();
        }
        // Read on every call, so a new login is seen without restarting the app.
        SharedPreferences sp = context.getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
        instance.drv_code = sp.getString("drv_code", "");
        instance.domain = sp.getString("domain", "");
        return instance;
    }
}
