/*
 * Records package installs and removals in the app database through DbEngine. It opens the
 * database and returns at once if no app rows are stored yet, so no change is recorded before an
 * initial list exists. Icon sizes are computed from the screen width rather than read from
 * mainactivity. For an added package, its first matching launcher activity becomes one AppInfo
 * row. For a removed package, its rows are deleted by package name.
 */
package com.soltenex.galehome.Receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.soltenex.galehome.basestruct.AppInfo;
import com.soltenex.galehome.basestruct.DbEngine;
import com.soltenex.galehome.basestruct.Size;
import com.soltenex.utils.GalDrawableUtil;
import com.soltenex.utils.GalScreenUtil;
import com.soltenex.utils.LogUtil;

import java.io.File;
import java.util.List;

public class AppIntentRecieverByXml extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent mIntent) {
		LogUtil.i("RecieverByXml 接收到应用程序改变");
	    /* 安装应用程序 */
		DbEngine dbEngine = new DbEngine(context);
		dbEngine.open();
		// The database is closed before this early return, as it is on the other exits.
		if(dbEngine.getAllAppInfos().size()<=0){
        	// no apps stored yet
			dbEngine.close();
        	return;
        }
		int wallwidth = GalScreenUtil.getScreenWidth(context);
	    // The cell size and the mask size passed to createCellIcon both depend only on the current
	    // screen width.
	    Size cellSize = GalScreenUtil.getCellIconSize(wallwidth);
	    Size cellMaskSize = GalScreenUtil.getMaskIconSize(wallwidth);
		if(mIntent.getAction().contains(Intent.ACTION_PACKAGE_ADDED)){
			String packageName = mIntent.getData().getSchemeSpecificPart();
			LogUtil.i("RecieverByXml 接收到新增应用:"+packageName);
            PackageManager mPackageManager = context.getPackageManager();
			
			// fetch all launcher activities
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> apps = mPackageManager.queryIntentActivities(mainIntent, 0);
			if (apps != null) {
				final int count = apps.size();
			
			for (int i = 0; i < count; i++) {
				ResolveInfo info = apps.get(i);
				// Unlike the in-memory receiver, this one assigns no order or app_id before
				// storing the entry.
				if(info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(packageName)){
					
					AppInfo app = new AppInfo();
					String pkgfilename = info.activityInfo.applicationInfo.sourceDir;
					File file = new File(pkgfilename);
				    app.name = info.loadLabel(mPackageManager).toString();
				    app.installedTime = file.lastModified();
				    app.packageSize = file.length();
				    app.startCount = 0;
				    app.isFolder = 0;
				    app.folder_id = -1;
				    app.setAppIntent(new ComponentName(info.activityInfo.applicationInfo.packageName,
							info.activityInfo.name), Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					app.icon =GalDrawableUtil.createCellIcon(info.activityInfo.loadIcon(mPackageManager),null,cellSize,cellMaskSize );
					if(info.activityInfo.applicationInfo.sourceDir.toLowerCase().contains("/system/app")){
						app.appstatus = 1;;
						app.installedTime = app.installedTime + app.packageSize;
					}
					else{
				        app.appstatus = 0;
					}
					// The two true flags are passed to addAppItem as they are. The database is
					// then closed and the method returns after the first matching activity, so
					// this path skips the shared close at the end.
					dbEngine.addAppItem(app,true,true);
					dbEngine.close();
					return;
				}
			}
			} 
		}
      /* 卸载应用程序 */
		else if(mIntent.getAction().contains(Intent.ACTION_PACKAGE_REMOVED)){
			String packageName = mIntent.getData().getSchemeSpecificPart();
			LogUtil.i("RecieverByXml 接收到删除应用信息:"+packageName);
			dbEngine.removeAppInfo(packageName);
		}
		// This close is reached after removals, after additions with no matching activity, and for
		// any other action.
		dbEngine.close();
	}

}
