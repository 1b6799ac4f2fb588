/*
 * Application class that installs MultiDex as its base context attaches, so code in secondary dex
 * files can load, and offers a static reader for the shared myprefadmob preferences.
 */
package com.app.create.stickers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication {
    /**
     * Returns an empty string when the key is missing.
     */
    public static String getPrefString(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("myprefadmob", Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


}
