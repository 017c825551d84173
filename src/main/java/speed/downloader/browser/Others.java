/*
 * Static helpers that store and read ints and strings in the app-private SharedPreferences file
 * "VIDEO". A missing key reads as 0 for ints and "" for strings.
 */
package speed.downloader.browser;

import android.content.Context;
import android.content.SharedPreferences;

public class Others {

    public static void saveint(String key, int value, Context c){
        SharedPreferences sp = c.getSharedPreferences("VIDEO", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt(key,value);
        // apply writes to disk asynchronously and commit writes synchronously, so the value is on
        // disk by the time saveint returns.
        ed.apply();
        ed.commit();
    }

    public static int getint(String key, Context c){
        SharedPreferences sp = c.getSharedPreferences("VIDEO", Context.MODE_PRIVATE);
        return sp.getInt(key,0);
    }

    public static void savestr(String key, String value, Context c){
        SharedPreferences sp = c.getSharedPreferences("VIDEO", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(key,value);
        ed.apply();
        ed.commit();
    }

    public static String getstr(String key, Context c){
        SharedPreferences sp = c.getSharedPreferences("VIDEO", Context.MODE_PRIVATE);
        return sp.getString(key,"");
    }




}
