/*
 * Sends messages to android.util.Log under one fixed tag, times stretches of code, and appends
 * lines to a private app file. The timing methods share curTime: beginCal stamps it, and each Cal
 * logs the milliseconds since the last stamp, then moves the stamp on. writeIntoFile uses the
 * context stored by openLog, so openLog must run first.
 */
package com.soltenex.utils;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Time;

public class LogUtil {
    private final static String LOG_TAG = "applehome";
    private final static String LOG_FILE = "applehome_logfile.txt";
    private final static boolean Log_IN_FILE = false;
    private static Context mContext = null; //need set it on activity's create function LogUtil.openLog(this);
    private static long curTime;
    private final static boolean Log_WITH_TIME = false;

    public static void openLog(Context context) {
        mContext = context;
    }

    public static void beginCal(String title) {
        curTime = System.currentTimeMillis();

        final Time t = new Time(curTime);
        LogUtil.i(title + t.toLocaleString());
    }

    /**
     * Example: beginCal at 1000 ms, then Cal at 1250 logs "cost 250"; a further Cal at 1400 logs
     * 150, not 400.
     */
    public static void Cal(String log) {
        final long time = System.currentTimeMillis();

        LogUtil.i(log + " cost " + (time - curTime));

        curTime = time;
    }

   public static void i(String info) {
		Log.i(LOG_TAG, info);
	}

    public static void e(String info) {
        // A null message is replaced by a fixed text instead of being passed to Log.e.
        if (info == null) {
            Log.e(LOG_TAG, "info null");
        } else {
            Log.e(LOG_TAG, info);
        }
    }

    public static void w(String info) {
        Log.w(LOG_TAG, info);
    }

    public static void d(String info) {
        Log.d(LOG_TAG, info);
    }

    public static boolean writeIntoFile(String log) {
        String target = log + "\n";
        FileOutputStream fOut;
        boolean res = false;
        try {
            // MODE_APPEND keeps earlier lines. The result is true once the write succeeds, even if
            // close then fails; it is false if opening or writing fails.
            fOut = mContext.openFileOutput(LOG_FILE, Context.MODE_APPEND);

            try {
                fOut.write(target.getBytes()); // utf-8 default
                res = true;
            } catch (IOException io) {
                Log.e(LOG_TAG, io.toString());
            } finally {
                try {
                    fOut.close();
                } catch (IOException io) {
                    Log.e(LOG_TAG, io.toString());
                }
            }
        } catch (FileNotFoundException fe) {
            Log.e(LOG_TAG, fe.toString());
        }
        return res;
    }
}
