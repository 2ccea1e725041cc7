package com.soltenex.utils;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;

public class GalVibratorUtil {
	
	/**
	 * 
	 * @param context
	 * @param milliseconds long the number of	milliseconds to vibrate the phone
	 */
	public static void DoVibrating(Context context,long milliseconds) 
	{
	   // Requires the VIBRATE permission; a device without a vibrator simply does nothing.
	   Vibrator myVibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
	   myVibrator.vibrate(milliseconds);  
	}
	
	/**
	 * Note: must call cancel() to stop this
	 * @param context
	 * @param pattern long[] an array of longs of times for which to turn the vibrator on or off.    
				pattern[0] Wait duration(ms)
				pattern[1] Vibrate duration(ms)
				pattern[2] Cool down duration(ms)
				pattern[3] Vibrate duration(ms)
				pattern[4] Cool down duration(ms)
				...
	 * @param repeat the index into pattern at which to repeat, or -1 if you don't want to repeat.
	 */
	
	public static void DoLongVibrating(Context context,long[] pattern,int repeat) 
	{
	   // With repeat >= 0 the pattern loops from that index until the vibrator is cancelled;
	   // repeat must be -1 or a valid index into pattern.
	   Vibrator myVibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
	   myVibrator.vibrate(pattern, repeat);
	}
}
