/*
 * Builds a settings screen from a preference XML and wires each entry to a system change or an
 * outside screen. onCreate runs the init methods in a fixed order, each looking up its preference
 * by key and attaching a click or change listener. One group of listeners writes system settings
 * directly: brightness, Wi-Fi, Bluetooth, mobile data and a one-key power-saving bundle. The other
 * group launches other activities: wallpaper, display and wireless settings, a market search and a
 * feedback screen. Brightness changes are written on a worker thread, which then hands the new
 * level to a main-thread Handler so the window can be dimmed in place.
 */
package com.soltenex.galehome;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.soltenex.galehome.view.DialogSeekBarPreference;
import com.soltenex.utils.APNutil;
import com.soltenex.utils.GalToastUtil;
import com.soltenex.utils.LogUtil;
import com.soldevex.galehome.R;
import com.mobclick.android.MobclickAgent;

public class SettingsActivity extends PreferenceActivity 
{
	/**
	 * Holds the wallpaper entry found under key "set_systembg"; the other Preference fields below
	 * are likewise filled in by the init methods during onCreate.
	 */
	Preference settingpf;
	Preference updateBtn;//更新系统控件
	Preference feedbackBtn;//反馈控件
	Preference displaySettingsBtn;//显示设置
	Preference wirelessSettingsBtn;//无线设置
	CheckBoxPreference gprsBtn;//网络开关控件
	CheckBoxPreference wifiBtn;//wifi开关
	CheckBoxPreference btBtn;//蓝牙开关控件
	DialogSeekBarPreference brightnessPreference;//屏幕亮度
	
	Preference oneKeySettingPreference;//一键配置
	
	ConnectivityManager gprsManager;//网络管理器
	WifiManager wifiManager;//Wifi管理器
	BluetoothAdapter btManager;//蓝牙管理器
	
	Handler mUiHandler;//Ui线程handler
	/**
	 * Static so the worker thread started in the brightness listener reads the latest level; it
	 * holds 0 to 100 for manual brightness or a negative value for automatic.
	 */
	static int screen_brightness;
	/**
	 * Paired with onPause so the analytics agent can time each visit to this screen.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        //出错时只记录日志，不闪退
       try
        {
        	 addPreferencesFromResource(R.xml.settings);
        	 
        	 // Created in onCreate, so it is bound to the main looper; window attributes may only
        	 // be changed there, which is why the brightness thread posts to it.
        	 mUiHandler =new Handler()
        	 {
        		 @Override
        		 public void handleMessage(Message msg) {
        			super.handleMessage(msg);
        			WindowManager.LayoutParams lp = getWindow().getAttributes();
        			// Turns a 0 to 100 level into the window's 0 to 1 scale, so 30 gives 0.3; a
        			// negative level such as -1 gives -0.01, and any value below zero makes the
        			// window follow the system brightness.
        			lp.screenBrightness = msg.what / 100.0F;
        			getWindow().setAttributes(lp);
        			getWindow().makeActive(); 
        		 }
        	 };
        	 
        	 //壁纸设置
        	 initBizhi();
        	 
        	 //关于本程序模块
        	 initAbout();
        	 /**一键配置模块*/
        	 initOneKeySettingPreference();
        	 
        	 //显示设置
        	 initDisplaySettings();
        	 
        	//无线设置
        	 initWirelessSettings();

        	 //亮度和网络开关
        	 initBrightness();
        	 initNetworkSettings();

        }catch(Exception e)
        {
        	// Only the message is logged, and an exception in any init step skips every step after
        	// it, so later preferences may have no listener.
        	LogUtil.e(e.getMessage());
        }
    }
	
    /**
     * 初始化程序的无线设置
     */
    private void initWirelessSettings(){
    	// Looks up the key exactly as it is spelled in the XML; a mismatch makes findPreference
    	// return null, and the next line then throws into onCreate's catch.
    	wirelessSettingsBtn = findPreference("wireless_settins"); 
		wirelessSettingsBtn.setOnPreferenceClickListener(new OnPreferenceClickListener(){
    		public boolean onPreferenceClick(Preference preference) {
    			try{
    				//直接跳转界面
    	            Intent it =new Intent(Settings.ACTION_WIRELESS_SETTINGS);
    	            startActivity(it);
    			}catch(Exception e)
    			{
    				LogUtil.e(e.getMessage());
    			}
                // Returning false leaves the click unhandled, so the preference's own default
                // click behaviour still runs after the system screen is started.
                return false;
    		}
    	});
    }
    
    /**
     * 初始化程序的一键配置部分
     */
    private void initOneKeySettingPreference() {
		oneKeySettingPreference = findPreference("onekeysave_energy"); 
		oneKeySettingPreference.setOnPreferenceClickListener(new OnPreferenceClickListener(){
    		public boolean onPreferenceClick(Preference preference) {
    			try{
    				// The click has already toggled the box; unchecking it saves nothing.
    				if (((CheckBoxPreference) preference).isChecked())
    					OneKeySaveEnergy();
    			}catch(Exception e)
    			{
    				LogUtil.e(e.getMessage());
    			}
                // Returning true marks the click as handled. The change listener below also calls
                // OneKeySaveEnergy, so one toggle to true runs it twice; the steps only write
                // settings, so the second run changes nothing.
                return true;
    		}
    	});
		// Returning true lets the new checked state persist; the saving steps run only when the
		// box becomes checked.
		oneKeySettingPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Goes through String.valueOf so that any value whose text is not "true" reads as
				// false.
				boolean isEnable = Boolean.valueOf(String.valueOf(newValue));//是否选中也
				if(isEnable){//如果选中
					try {
						OneKeySaveEnergy();
					} catch (Exception e) {
						LogUtil.e(e.getMessage());
					}
				}
				return true;
			}
		});
	}


	//执行一键省电操作
	private void  OneKeySaveEnergy(){
		/**单进程模式*/
		setSingleProcess();//启用单进程模式
		//网络开关
		setNetWork();
		//屏幕亮度
		setBrightness();
		//蓝牙
		setBlueTooth();
		//GPS 
		setGPS();
		//USB充电
		setUSBConnect();
		//动画
		setAnimation();
		//震动
		setVibrate();
		//锁屏时间
		setScreenTimeout();
		//音量
		setVolume();
	}
	/**动画*/
	private void setAnimation(){
	}
	
	/**开启进程模式*/
	private void setSingleProcess(){
		// setChecked persists the new state but does not call that box's own change listener.
		CheckBoxPreference singleProcessPreference = (CheckBoxPreference)findPreference("single_process");
		singleProcessPreference.setChecked(true);
	}

	//设置音量为0
	private void setVolume(){
		AudioManager am = (AudioManager)getSystemService(Service.AUDIO_SERVICE);
		// A flags value of 0 changes the music and ring volumes without showing the volume panel.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		am.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
	}
	
	//设置屏幕锁屏激活时长 改为1分钟
	private void  setScreenTimeout(){
		//获得当前
		final ContentResolver resolver = getContentResolver();
		// The timeout is in milliseconds, so 60000 turns the screen off after one minute idle.
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT,60000);
	}
	
	//关闭震动
	private void  setVibrate(){
		final ContentResolver resolver = getContentResolver();
		Settings.System.putInt(resolver,Settings.System.VIBRATE_ON, 0);
	}
	
	//充电时不保持屏幕常亮
	private void setUSBConnect(){
		final ContentResolver resolver = getContentResolver();
		Settings.System.putInt(resolver,Settings.System.STAY_ON_WHILE_PLUGGED_IN,0);
	}
	
	
	//关闭GPS 使用网络定位
	private void setGPS(){
		ContentResolver resolver = getContentResolver();
		//关闭GPS
		Settings.Secure.putString(resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network");
	}
	
	//关闭蓝牙
	private void setBlueTooth(){
		BluetoothAdapter blueToothAdapter =  BluetoothAdapter.getDefaultAdapter();//蓝牙管理器
		
		if(blueToothAdapter != null){
			// disable() only starts the shutdown and returns before the radio is off.
			blueToothAdapter.disable();
		}
		
	}
	//设置屏幕亮度
	private void  setBrightness() {
		final ContentResolver resolver = getContentResolver();
		// Manual mode is set first so that the fixed value written next is actually used rather
		// than overridden by automatic control.
		Settings.System.putInt(
				resolver,
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		//设置亮度
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 76);
		// 76 out of 255 is roughly 0.3, so the window override below dims this screen right away
		// to match the new system value.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = 0.3f;
		getWindow().setAttributes(lp);
		getWindow().makeActive();
	}
	
	//关闭WiFi
	private void  setNetWork(){
		WifiManager wiFiManger = (WifiManager)getSystemService(Service.WIFI_SERVICE);//WiFi管理器
		if(wiFiManger != null){
			wiFiManger.setWifiEnabled(false);
		}
	}
	
    /**
     * 初始化亮度条
     */
    private void initBrightness() {
    	brightnessPreference = (DialogSeekBarPreference) findPreference("screen_brightness");
    	int brightness_mode = Settings.System.getInt(getContentResolver(), 
    	        Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);  
    	int brightness = Settings.System.getInt(getContentResolver(), 
    			Settings.System.SCREEN_BRIGHTNESS, 255);  
    	// A mode of 1 is automatic, which is also the default when the setting is missing; the
    	// seek bar stores -1 for it.
    	if(brightness_mode==1)
    		brightnessPreference.persistInt(-1);//自动调节
    	else
    		brightnessPreference.persistInt(brightness * 100 / 250);
    	brightnessPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

    		public boolean onPreferenceChange(Preference preference, Object newValue) 
    		{
    			LogUtil.i("当前亮度:"+brightnessPreference.getValue());
    			// The dialog's new value arrives as an Object, so it is parsed back from its text.
    			int newbrightness = Integer.valueOf(String.valueOf(newValue));
    			screen_brightness = newbrightness;
    			new Thread( new Runnable(){
    				public void run() {
    					//非负值为手动亮度，负值为自动调节
    					if(screen_brightness>=0)
    					{
    						Settings.System.putInt(getContentResolver(), 
    	    						Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    						// Scales 0 to 100 back to 0 to 255 with integer division: 30 gives
    						// 7650 / 100 = 76.
    						Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, screen_brightness * 255 / 100);  
    					}else
    					{
    						Settings.System.putInt(getContentResolver(), 
    	    						Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    					}
    					//更新亮度
    					Message msg = new Message();
    					msg.what = screen_brightness;
    					// The UI handler then applies the same level to this window, because the
    					// system setting alone may not brighten the open screen.
    					mUiHandler.sendMessage(msg);

    				}
    			}).start();

    			// Returning true lets the seek bar persist the chosen value.
    			return true;
    		}
    	});
    }
	/**
	 * 初始化网络设置模块
	 */
	private void initNetworkSettings()
	{
		gprsBtn = (CheckBoxPreference) findPreference("closeGPRS");
		wifiBtn = (CheckBoxPreference) findPreference("closeWIFI");
		btBtn = (CheckBoxPreference) findPreference("closeBT");
	
		// Any of these three managers may be null, and each later use checks for that.
		gprsManager =(ConnectivityManager) getSystemService(Service.CONNECTIVITY_SERVICE);//网络管理器
		wifiManager =(WifiManager)getSystemService(Service.WIFI_SERVICE);//WiFi管理器
		btManager =BluetoothAdapter.getDefaultAdapter();//蓝牙管理器
		
		//初始化开关，注意状态相反
		if(gprsManager != null)
		{
			// A checked box means the radio is off, so the states are set inverted; when mobile
			// data is not available the box keeps its persisted state.
			NetworkInfo ni = gprsManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(ni.isAvailable())
				gprsBtn.setChecked(false);
		}else
			gprsBtn.setChecked(true);
		
		if(wifiManager !=null){
			try
			{
			if(wifiManager.isWifiEnabled())
				wifiBtn.setChecked(false);
			else
				wifiBtn.setChecked(true);
			}catch(Exception e)
			{
				LogUtil.e(e.getMessage());
			}
		}else
			wifiBtn.setChecked(true);
		
		if(btManager!=null)
		{
			try
			{
				if(btManager.isEnabled())
					btBtn.setChecked(false);
				else
					btBtn.setChecked(true);
			}catch(Exception e)
			{
				LogUtil.e(e.getMessage());
			}
		}else
			btBtn.setChecked(true);//没有蓝牙设备
		
		// Checking the box closes the APN and unchecking reopens it, matching the inverted meaning
		// used above.
		gprsBtn.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				boolean isOn =Boolean.valueOf(String.valueOf(newValue));//是否选中也
				if(isOn){
					APNutil.closeAPN(SettingsActivity.this);
				}
				else
				{
						APNutil.openAPN(SettingsActivity.this);
				}
				return true;
			}
		});
		
		wifiBtn.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {

			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				boolean isOn =Boolean.valueOf(String.valueOf(newValue));//是否选中也
				if(isOn){
					// Checked means Wi-Fi off, so true disables it and false enables it.
					if(wifiManager != null)
						wifiManager.setWifiEnabled(false);
				}
				else
				{
					if(wifiManager != null)
						wifiManager.setWifiEnabled(true);
				}
				return true;
			}
		});

		
		btBtn.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {

			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				try{
					boolean isOn =Boolean.valueOf(String.valueOf(newValue));
					if(isOn){
						// Both enable() and disable() only start the change, and any exception
						// they throw is logged and the new box state is still kept.
						if(btManager != null)
							btManager.disable();
					}
					else
					{
						if(btManager != null)
							btManager.enable();
					}
				}catch(Exception e){
					LogUtil.e(e.getMessage());
				}
				return true;
			}
		});
	}
	
	private void initDisplaySettings()
	{
		displaySettingsBtn = findPreference("display_settings"); 
		displaySettingsBtn.setOnPreferenceClickListener(new OnPreferenceClickListener(){
    		public boolean onPreferenceClick(Preference preference) {
    			try{
    				//直接跳转界面
    	            Intent it =new Intent(Settings.ACTION_DISPLAY_SETTINGS);
    	            startActivity(it);
    			}catch(Exception e)
    			{
    				LogUtil.e(e.getMessage());
    			}
                // As with the wireless entry, returning false leaves default click handling in
                // place.
                return false;
    		}
    	});
		
	}
	
	/**
	 * 初始化关于模块
	 */
	private void initAbout()
	{
		//更新系统
		updateBtn = findPreference("update");
		updateBtn.setOnPreferenceClickListener(new OnPreferenceClickListener(){
    		public boolean onPreferenceClick(Preference preference) {
                boolean bResult = false;
                // The key check passes for this preference, since it was found by the same key.
                if (preference.getKey().equalsIgnoreCase("update")) {
                	 try{
                         Intent installIntent = new Intent(Intent.ACTION_VIEW);
                         installIntent.setData(Uri.parse("market://search?q=pname:applehome.qiuscut"));
                         startActivity(installIntent);
                     }catch(Exception e){
                    	 // Reached when no installed app handles the market link, in which case a
                    	 // centred toast is shown instead.
                    	 GalToastUtil.center(getResources().getString(R.string.findnomarket), SettingsActivity.this);
                      }
                     
                    bResult = true;
                }
                
                return bResult;
    		}
    	});
		
		//意见反馈
		feedbackBtn = findPreference("feedback");
		feedbackBtn.setOnPreferenceClickListener(new OnPreferenceClickListener(){
    		public boolean onPreferenceClick(Preference preference) {
                boolean bResult = false;
                if (preference.getKey().equalsIgnoreCase("feedback")) {
                    // Opens the analytics agent's built-in feedback screen.
                    MobclickAgent.openFeedbackActivity(SettingsActivity.this);
                    
                    bResult = true;
                }
                
                return bResult;
    		}
    	});
	}
    
	private void initBizhi()
	{
		settingpf = findPreference("set_systembg");  
        settingpf.setOnPreferenceClickListener(new OnPreferenceClickListener(){  
            public boolean onPreferenceClick(Preference preference) {  
                boolean bResult = false;  
                if (preference.getKey().equalsIgnoreCase("set_systembg")) {  
                        Intent intent = new Intent();  
                            // Lets the user pick any app that handles the system wallpaper action.
                            intent.setAction(Intent.ACTION_SET_WALLPAPER);  
                            SettingsActivity.this.startActivity(intent); 
                    bResult = true;  
                }  
                  
                return bResult;  
            }  
        });  
	}
	
	

	

	
	/**
	 * Returns true for every key, so no key reaches default handling; Back starts the main
	 * activity and finishes this one so it is not left on the back stack.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {   
		// 按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK )  
            {   
        		
        	     Intent intentBACK = new Intent(SettingsActivity.this,mainactivity.class);
        	     startActivity(intentBACK);
        	     finish();
            }
        return true; 
	}
}
