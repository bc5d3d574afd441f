package com.ellavio.nemt_driver_receipts.fcm;

import android.content.Context;

/** Reads what the login stored in the app's preferences. */
public class UserSessionManager {

    /** The value stored under key, "" when there is none. */
    public String getmsg(Context context, String key) {
        return context.getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).getString(key, "");
    }
}
