package com.soltenex.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class GalPhoneStateUtil {
	
	TelephonyManager phoManager;
	
	public static String getIMEI(Context ct){
	
			// Both a null device id and any failure give fifteen zeros.
			String rs = "";
			try{
				TelephonyManager phoManager = (TelephonyManager)ct.getSystemService(Context.TELEPHONY_SERVICE);					
				rs = phoManager.getDeviceId();
				if(rs == null)
					return "000000000000000";
			}
			catch(Exception ex){
				LogUtil.e(ex.getMessage());
				return "000000000000000";
			}
			return rs;
	}
	
	public static String getIMSI(Context ct){
		
		String rs = "";
		try{
			TelephonyManager phoManager = (TelephonyManager)ct.getSystemService(Context.TELEPHONY_SERVICE);					
			rs = phoManager.getSubscriberId();
			if(rs == null)
				return "000000000000000";
		}
		catch(Exception ex){
			LogUtil.e(ex.getMessage());
			return "000000000000000";
		}
		return rs;
}
	
	public static boolean isEmulator(Context ct){		
		// Only an id read as fifteen zeros counts; a real device whose id is null or can't be read
		// does not.
		try{
			return "000000000000000".equalsIgnoreCase(((TelephonyManager)ct.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		}
		catch(Exception ex){
			return false;
		}
	}
}
