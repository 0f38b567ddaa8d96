/*
 * Reads and writes strings in one private preferences file named by NAME, which every key shares.
 * putString uses apply, so the write reaches disk in the background.
 */
package cn.misano.happyfarm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存登录信息等字符串
 */
public class SharedPreferencesUtils {

    private static final String NAME = "happyfarm";

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
