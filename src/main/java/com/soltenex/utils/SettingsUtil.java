/*
 * Runs a one-key power-saving routine that changes system, window and preference settings and then
 * shows a progress dialog. Every setting is applied at once on the calling thread before the
 * dialog appears. The ten numbered messages that follow only report those changes afterwards, in
 * the same order as the calls. A worker thread sleeps between steps and sends each message to a
 * Handler, which updates the shared dialog on the calling thread; the worker dismisses the dialog
 * after 10 seconds in all.
 */
package com.soltenex.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.WindowManager;

public class SettingsUtil 
{
	/**
	 * Shared by the Handler and the worker thread; each call replaces it with a new dialog.
	 */
	static ProgressDialog notifyPd = null; 
	
	//=============Setting Main Entrance=================
	@SuppressWarnings("deprecation")
	public static void OneKeySaveEnergy(final Activity ct)
	{
		 setSingleProcess(ct);
		 setNetWork(ct);
		 setBrightness(ct);
		 setScreenTimeout(ct);
		 setAnimation(ct);
		 setVolume(ct);
		 setVibrate(ct);
		 setUSBConnect(ct);
		 setBlueTooth(ct);
		 setGPS(ct);
		 
		 // new Handler() binds to the calling thread's looper, so this method must run on a thread
		 // with a looper, normally the UI thread, which is where handleMessage updates the dialog.
		 final Handler handler = new Handler(){
	            	@Override  
			        public void handleMessage(Message msg) {  
			            if(notifyPd != null)  
			            	notifyPd.setMessage(String.valueOf(msg.obj));  
			        };  
	        };
	        		 
		 notifyPd = GalDialogUtil.createProgressDialog(ct, null, "开始一键省电...", null);
		 notifyPd.show();
		 new Thread(){
			 public void run() {
				 try
				 {
					 	// Timing: 500 ms before the first message, 800 ms between each of the
					 	// eleven messages, and 1500 ms after the last, 10000 ms in total.
					 	sleep(500);
					 	Message msg = handler.obtainMessage();
					 	msg.obj = "(1/10)优化系统任务模式";
				        handler.sendMessage(msg);
				        
				        sleep(800);
				        msg = handler.obtainMessage();
					    msg.obj = "(2/10)正在优化网络设置";
					    handler.sendMessage(msg);
					    
					    sleep(800);
				        msg = handler.obtainMessage();
					    msg.obj = "(3/10)正在优化屏幕亮度";
					    handler.sendMessage(msg);
					    
					    sleep(800);
				        msg = handler.obtainMessage();
					    msg.obj = "(4/10)正在优化待机时间";
					    handler.sendMessage(msg);
					    
					    sleep(800);
				        msg = handler.obtainMessage();
					    msg.obj = "(5/10)正在优化动画效果";
					    handler.sendMessage(msg);
					    
					    sleep(800);
				        msg = handler.obtainMessage();
					    msg.obj = "(6/10)正在优化按键音量";
					    handler.sendMessage(msg);
					    
					    sleep(800);
				        msg = handler.obtainMessage();
					    msg.obj = "(7/10)正在优化按键震动";
					    handler.sendMessage(msg);
					    
					    sleep(800);
				        msg = handler.obtainMessage();
					    msg.obj = "(8/10)正在关闭调试";
					    handler.sendMessage(msg);
					    
					    sleep(800);
				        msg = handler.obtainMessage();
					    msg.obj = "(9/10)正在关闭蓝牙";
					    handler.sendMessage(msg);
					    
					    sleep(800);
				        msg = handler.obtainMessage();
					    msg.obj = "(10/10)正在关闭GPS";
					    handler.sendMessage(msg);
					    
					    sleep(800);
				        msg = handler.obtainMessage();
					    msg.obj = "恭喜你,省电优化完毕，您的手机现在拥有更长的待机时间";
					    handler.sendMessage(msg);
					    
					    sleep(1500);
					    
					    notifyPd.dismiss();
					    
				}catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			 }
		 }.start();
	}
	//===============================================================
	 
	
	/**
	 * one key save energy====setAnimation 
	 * @param ct
	 */
	private static void setAnimation(Activity ct) {
	}

	/**
	 * one key save energy====setSingleProcess 
	 * use process single is better
	 * @param ct
	 */
	private static void setSingleProcess(Activity ct) {
		// Writes three flags to the default preferences and commits synchronously, so they are
		// stored before the method returns.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		sp.edit().putBoolean("single_process", true)
				 .putBoolean("double_launcher", false) //关闭双排快捷键设置
				 .putBoolean("use_systembg", false)
				 .commit();
	}

	/**
	 * set Volume to 0
	 * @param ct
	 */
	private static void setVolume(Activity ct) {
		AudioManager am =(AudioManager)ct.getSystemService(Context.AUDIO_SERVICE);   
		// The last argument 0 passes no flags, so the volume changes without showing the system
		// volume UI.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 0,0);
		am.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
	}

	/**
	 * set screen auto off timeout 1 min
	 * @param ct
	 */
	private static void setScreenTimeout(Activity ct) {
		// The value is in milliseconds, so 60000 is one minute.
		Settings.System.putInt(ct.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
	}

	/**
	 * disable the vibrate feature
	 * @param ct
	 */
	private static void setVibrate(Activity ct) {
		Settings.System.putInt(ct.getContentResolver(), Settings.System.VIBRATE_ON, 0);
	}

	/**
	 * don't stay on while usb plugged
	 * @param ct
	 */
	private static void setUSBConnect(Activity ct) {
		Settings.System.putInt(ct.getContentResolver(), Settings.System.STAY_ON_WHILE_PLUGGED_IN, 0);
	}
	
	/**
	 * set gps disable
	 * @param ct
	 */
	private static void setGPS(Activity ct){
		// Replaces the allowed-providers list with the network provider alone, which drops GPS
		// from the list.
		Settings.Secure.putString(ct.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * set bluetooth disable
	 * @param ct
	 */
	private static void setBlueTooth(Activity ct) {
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null on devices without Bluetooth, so those devices are
		// skipped.
		if (bt != null) {
				bt.disable();
		}
	}

	/**
	 * set brightness to 30%.  value from 0 to 255
	 * @param ct
	 */
	private static void setBrightness(Activity ct) {
		//全局生效，需要系统权限
		Settings.System.putInt(ct.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// 76 of the 0 to 255 range is about 30% (76 / 255 = 0.298); manual mode is set first so
		// that automatic brightness does not override it.
		Settings.System.putInt(ct.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 76);
		WindowManager.LayoutParams lp = ct.getWindow().getAttributes(); 
		// The window brightness of 0.3 takes effect on this activity at once, independent of the
		// system setting written above.
		lp.screenBrightness = 0.3F; 
		ct.getWindow().setAttributes(lp);    
		ct.getWindow().makeActive(); 
	}
	
	/**
	 * set network false
	 * @param ct
	 */
	private static void setNetWork(Activity ct) {
		WifiManager wm = (WifiManager) ct.getSystemService(Context.WIFI_SERVICE);
		if(wm != null){
			wm.setWifiEnabled(false);
		}
	}  
	
}
