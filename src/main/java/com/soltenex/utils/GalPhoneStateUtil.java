package com.soltenex.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class GalPhoneStateUtil {
	
	TelephonyManager phoManager;
	
	public static String getIMEI(Context ct){
	
			// Both a null device id and any failure give fifteen zeros, which isEmulator treats as
			// an emulator.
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
		// A real device whose id read fails also counts as an emulator here.
		return getIMEI(ct).equalsIgnoreCase("000000000000000");
	}
}
