/*
 * Keeps the in-memory app list held by mainactivity in step with package installs and removals,
 * using the Context given at construction. On an added package it scans the launcher activities,
 * builds an AppInfo for the first one whose package matches, and appends it to the list. On a
 * removed package it drops that package's entries and then applies resetAppList to the list. After
 * either branch, and for any other action too, it posts MSG_APPS_CHANGED to mainactivity's UI
 * handler.
 */
package com.soltenex.galehome.Receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.soltenex.galehome.basestruct.AppInfo;
import com.soltenex.galehome.mainactivity;
import com.soltenex.utils.GalDrawableUtil;
import com.soltenex.utils.LogUtil;

import java.io.File;
import java.util.List;

public class AppIntentReceiverByCode extends BroadcastReceiver {

    Context context;

	public AppIntentReceiverByCode(Context context) {
		this.context = context;
	}
    
	@Override
	public void onReceive(Context context, Intent mIntent) {
		LogUtil.i("ReceiverByCode 接收到应用程序改变");
	    /* 安装应用程序 */
		if(mIntent.getAction().contains(Intent.ACTION_PACKAGE_ADDED)){
			// The intent data is a package URI, and its scheme-specific part is the bare package
			// name.
			String packageName = mIntent.getData().getSchemeSpecificPart();
			LogUtil.i("RecieverByXml 接收到新增应用:"+packageName);
            PackageManager mPackageManager = this.context.getPackageManager();
			
			// fetch all launcher activities
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> apps = mPackageManager.queryIntentActivities(mainIntent, 0);
			if (apps != null) {
				final int count = apps.size();
				for (int i = 0; i < count; i++) {
					ResolveInfo info = apps.get(i);
					// Package names are compared ignoring case, and the loop breaks after the
					// first match, so only one launcher activity per package is added.
					if(info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(packageName)){
						
						AppInfo app = new AppInfo();
						String pkgfilename = info.activityInfo.applicationInfo.sourceDir;
						File file = new File(pkgfilename);
					    app.name = info.loadLabel(mPackageManager).toString();
					    // The install time and size come from the APK file's modification time and
					    // length in bytes.
					    app.installedTime = file.lastModified();
					    app.packageSize = file.length();
					    // order is the current list size, which places the entry at the end, and
					    // app_id is one more than that; a list of 12 gives order 12 and app_id 13.
					    app.order = mainactivity.mApplications.size();
					    app.startCount = 0;
					    app.isFolder = 0;
					    app.folder_id = -1;
					    app.app_id = mainactivity.mApplications.size()+1;
					    app.setAppIntent(new ComponentName(info.activityInfo.applicationInfo.packageName,
								info.activityInfo.name), Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						app.icon =GalDrawableUtil.createCellIcon(info.activityInfo.loadIcon(mPackageManager),null,mainactivity.iconSize,mainactivity.iconMaskSize );
						// When the source path contains /system/app, appstatus becomes 1 and
						// packageSize is added to installedTime; every other path gets appstatus
						// 0.
						if(info.activityInfo.applicationInfo.sourceDir.toLowerCase().contains("/system/app")){
							app.appstatus = 1;;
							app.installedTime = app.installedTime + app.packageSize;
						}
						else{
					        app.appstatus = 0;
						}
						mainactivity.mApplications.add(app);
					    break;
					}
				}
			}
      /* 卸载应用程序 */
		}
		else if(mIntent.getAction().contains(Intent.ACTION_PACKAGE_REMOVED)){
			String packageName = mIntent.getData().getSchemeSpecificPart();
			LogUtil.i("RecieverByCode 接收到删除应用信息:"+packageName);
		    AppInfo.removeAppsFromList(mainactivity.mApplications,packageName);
		    AppInfo.resetAppList(mainactivity.mApplications);
		}
		
		mainactivity.mUiHandler.sendEmptyMessage(mainactivity.MSG_APPS_CHANGED);
	}

}
