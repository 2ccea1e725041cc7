/*
 * Orders AppInfo entries by name, install time, package size, start count or stored order. The
 * sort key and direction come from static fields, so every instance and every sort sees the same
 * settings until they are changed. An instance built with sortdefault true ignores those settings
 * and sorts by name, case-insensitive, A to Z.
 */
package com.soltenex.galehome.basestruct;

import java.util.Comparator;

public class AppInfoComparetor implements Comparator<AppInfo>{
	public boolean sortdefault = false;
	
	/**
	 * When true, APK_NAME, APK_TIME, APK_SIZE and APK_STARTCOUNT compare object2 against object1,
	 * which reverses their natural order. APK_ORDER ignores this field.
	 */
	public static boolean isAscent = true;
	public static int compartion = 0 ;
	public static final int APK_NAME = 0 ; 
	public static final int APK_TIME = 1 ;
	public static final int APK_SIZE = 2 ;
	public static final int APK_STARTCOUNT = 3 ;
	public static final int APK_ORDER = 4 ;

	public  AppInfoComparetor() {
		sortdefault=false;
	}
	public  AppInfoComparetor(boolean isdefault) {
		sortdefault =  isdefault;
	}
	@Override
	public int compare(AppInfo object1, AppInfo object2)
	{  String data1,data2;
		long dataLong1, dataLong2;
		int res = 0;
		if(sortdefault){
			// Assumes neither name is null.
			return object1.name.toString().compareToIgnoreCase(object2.name.toString());
		}
		switch(compartion)
		{
			case APK_NAME:
				data1 = object1.name.toString();
				data2 = object2.name.toString();
				if(!isAscent)
					res = data1.compareToIgnoreCase(data2);
				else
					res = data2.compareToIgnoreCase(data1);
				break;
				
			case APK_TIME:
				dataLong1 = object1.installedTime;
				dataLong2 = object2.installedTime;	
				// Equal times fall back to name order, case-insensitive, whatever isAscent says.
				if(dataLong1==dataLong2)
				{
					data1 = object1.name.toString();
					data2 = object2.name.toString();
					res = data1.compareToIgnoreCase(data2);
				}
				else
				{
					if(!isAscent){
						if(dataLong1 > dataLong2)
							res = 1;
						else res = -1;
					} else
					{	
						// With isAscent set, times 100 and 200 give 1, so the entry installed at
						// 200 sorts first.
						if(dataLong2 > dataLong1)
							res = 1;
						else res = -1;
					}
				}
				break;
			case APK_SIZE:
				long dataint1 = object1.packageSize;
				long dataint2 = object2.packageSize;				
				if(!isAscent)
				{
					if(dataint1 > dataint2)
						res = 1;
					else if(dataint1 < dataint2) res = -1;
				} else
				{
					if(dataint2 > dataint1)
						res = 1;
					else if(dataint2 < dataint1) res = -1;
				}
				break;
			case APK_STARTCOUNT:
				int dataint3 = object1.startCount;
				int dataint4 = object2.startCount;				
				if(!isAscent)
				{
					if(dataint3 > dataint4)
						res = 1;
					else if(dataint3 < dataint4) res = -1;
				} else
				{
					if(dataint4 > dataint3)
						res = 1;
					else if(dataint4 < dataint3) res = -1;
				}
				break;
			case APK_ORDER:
				int dataint5 = object1.order;
				int dataint6 = object2.order;				
					// Sorts from lowest to highest stored order, with ties returning 0.
					if(dataint5 > dataint6)
						res = 1;
					else if(dataint5 < dataint6) res = -1;

				break;
			default:
				data1 = object1.name.toString();
				data2 = object2.name.toString();
				res = data1.compareToIgnoreCase(data2);
		}
		return res;
	}
	
}
