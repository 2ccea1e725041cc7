/*
 * Holds one launcher entry, which is either an app started through a launcher intent or a folder
 * that owns a list of child entries. Identity comes from hashCode: an app's hash is its component
 * class name and a folder's hash is its creation time, and equals compares only these hashes. The
 * static helpers search, remove and renumber entries in a top-level list, looking one folder level
 * deep. After the list changes, resetAppList rewrites the ids and order values.
 */
package com.soltenex.galehome.basestruct;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.soltenex.galehome.mainactivity;
import com.soltenex.utils.GalApplication;
import com.soltenex.utils.GalDrawableUtil;
import com.soltenex.utils.LogUtil;
import com.soldevex.galehome.R;

import java.util.ArrayList;

public class AppInfo {
	public static final int THIRDPART_APP = 0;
	public static final int SYS_APP = 1;
	public static final int UNINSTALLED_APP = 2;
	
	public String name;
	public String className;
	public long installedTime;
	public long packageSize;
	public int order;
	public String pkgName;
	public String version;
	public String dlUrl;
	public String iconUrl;
	public int startCount;
	public int appstatus;
	public int isFolder;
	public int app_id;
	public int folder_id;
	public Intent intent;
	public Drawable icon;
	public ArrayList<AppInfo> appArray;

	/**
	 * Builds a plain app entry with the default icon and the current time. The caller still has to
	 * set the intent, because hashCode and equals read it.
	 */
	public static AppInfo obtainAppInfo() {
		AppInfo rs = new AppInfo();
		rs.name = "";
		rs.installedTime = System.currentTimeMillis();
		rs.packageSize = 1;
		rs.order = 0;
		rs.startCount = 0;
		rs.appstatus = AppInfo.THIRDPART_APP;
		rs.isFolder = 0;
		rs.app_id = 0;
		rs.folder_id = 0;
		rs.appArray = null;
		rs.icon = GalApplication.getInstance().getResources()
				.getDrawable(R.drawable.icon);
		return rs;
	}

	/**
	 * A folder starts with an empty child list and no icon. Its installedTime serves as its
	 * identity, so two folders created in the same millisecond hash alike and compare equal.
	 */
	public static AppInfo createFolderAppInfo(String folder_name) {
		AppInfo rs = new AppInfo();
		rs.installedTime = System.currentTimeMillis();
		rs.packageSize = 1;
		rs.order = 1;
		rs.startCount = 0;
		rs.appstatus = AppInfo.THIRDPART_APP;
		rs.isFolder = 1;
		rs.app_id = 0;
		rs.name = folder_name;
		rs.appArray = new ArrayList<AppInfo>();
		rs.icon = null;
		return rs;
	}

	/**
	 * This must run before the entry is hashed or compared, because non-folder hashCode calls
	 * intent.getComponent().
	 */
	public final void setAppIntent(ComponentName COMP, int FLAG) {
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(COMP);
		intent.setFlags(FLAG);
	}

	@Override
	public boolean equals(Object o) {
		if(this == o)
			return true;
		if (!(o instanceof AppInfo) ) {
			return false;
		} else {
			AppInfo t = (AppInfo) o;
			// Two entries are equal whenever their hashes match, so list lookups such as indexOf
			// and contains match by component class name, or by folder creation time.
			return hashCode() == t.hashCode();
		}
	}

	@SuppressWarnings("static-access")
	@Override
	public int hashCode() {
		if (isFolder == 1) {
			// The time is cut to its low 32 bits before the sign is dropped.
			return Math.abs((int) installedTime);
		} else {
			return intent.getComponent().getClassName().hashCode();
		}
	}
	
	public static int getIndexFromAppList(ArrayList<AppInfo> appsList,  AppInfo searchedItem ){
		if(searchedItem == null || appsList == null) return -1;
		// Returns -1 for a null list or item, and also when no equal entry is present.
		return appsList.indexOf(searchedItem);
	}
	
	public static AppInfo getFolderByChild(ArrayList<AppInfo> appsList,  AppInfo cd ){
		AppInfo rs = null;
		if(appsList == null || cd == null) return rs;
		// An item found at the top level has no parent folder, so null is returned. Otherwise the
		// result is the first folder whose direct children hold it.
		if(appsList.contains(cd)) return rs;
		int size = appsList.size();
		for(int i = 0; i < size; i++){
			AppInfo item = appsList.get(i);
			if(item.isFolder == 1 && item.appArray.contains(cd)){
				rs = item;
				break;
			}
		}
		return rs;
	}
	
	
	public static boolean isInAppList(ArrayList<AppInfo> appList, AppInfo app){
		boolean rs = false;
		if(appList == null || app == null) 
			return false;
		
		// A match counts at the top level or directly inside a folder. Deeper nesting is not
		// searched.
		if(appList.contains(app)){
			rs = true;
		}else{
			int size = appList.size();
			for(int i = 0; i < size; i++){
				AppInfo item = appList.get(i);
				if(item.isFolder == 1 && item.appArray.contains(app)){
					rs = true;
					break;
				}
			}
			
		}
		return rs;
	}
	
	public boolean equalPkgName(String pkgname){
		// Folders and entries with no intent never match. Apps compare by component package name,
		// ignoring case.
		return isFolder==1? false: intent==null?false:intent.getComponent().getPackageName().equalsIgnoreCase(pkgname);
	}
	
	/**
	 * Searches depth first: each item is checked before its children. Returns null for a null list
	 * or when no hash matches.
	 */
	public static AppInfo getAppByHashcode(ArrayList<AppInfo> applists, int hashcode){
		if(applists != null){
			AppInfo rs = null;
			int size = applists.size();
			for(int i = 0; i < size; i++){
				AppInfo item = applists.get(i);
				if(item.hashCode() == hashcode){
					rs = item;
					break;
				}
				if(item.isFolder ==1){
					rs = AppInfo.getAppByHashcode(item.appArray, hashcode);
					if(rs != null)
						break;
				}
			}

			return rs;
		}		
		return null;
	}
	
	public static ArrayList<AppInfo> removeAppsFromList(ArrayList<AppInfo> applist, String pkgname){
		// A null or empty list returns null rather than an empty result. Callers that recurse
		// check for both.
		if(applist == null || applist.size()==0)
			return null;
		int size = applist.size();
		ArrayList<AppInfo> removeApps = new ArrayList<AppInfo>();
		for(int i = 0; i < applist.size(); i++){
			AppInfo item = applist.get(i);
			if(item.equalPkgName(pkgname)){
				removeApps.add(item);
				// The list is edited in place. For [A(x), B(x), C], removing A makes i equal -1,
				// so the next pass checks B at index 0.
				applist.remove(i);
				// stay on the same index, the next item has moved into it
				i--;
				continue;
			}
			else if(item.isFolder == 1 ){
				ArrayList<AppInfo> temRemoveApps = AppInfo.removeAppsFromList(item.appArray, pkgname);
				if(temRemoveApps != null && temRemoveApps.size()>0){
					// The folder icon is redrawn from its remaining children only when something
					// was taken out of that folder.
					item.icon = GalDrawableUtil.createFolderDrawable(null, item.appArray, GalApplication.getInstance(), mainactivity.iconSize);
					int len = temRemoveApps.size();
					for(int j = 0; j < len; j++){
						removeApps.add(temRemoveApps.get(j));
					}
				}
			}
		}
		return removeApps;
	}

	//重置app顺序，每次改变后应该重置，以防出错
	public static void resetAppList(ArrayList<AppInfo> applist){
		// Top-level item i gets app_id i+1 and a zero-based order i. A folder at index 2 gets
		// folder_id 3, and its children carry folder_id 3 with one-based orders 1, 2 and so on.
		LogUtil.beginCal( "begin resetAppList");
		if(applist != null){
			int size = applist.size();
			for(int i = 0; i < size; i++){
				AppInfo item = applist.get(i);
				item.app_id = i+1;
				item.order = i; 
				if(item.isFolder ==1 ){
					item.folder_id = i+1;
					int flen = item.appArray.size();
					for(int j = 0; j < flen; j++){
						AppInfo folderItem = item.appArray.get(j);
						folderItem.folder_id = item.folder_id;
						folderItem.order = j+1;
					}
				}
			}
			LogUtil.Cal("stop resetAppList");
		}
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getInstalledTime() {
		return installedTime;
	}

	public void setInstalledTime(long installedTime) {
		this.installedTime = installedTime;
	}

	public long getPackageSize() {
		return packageSize;
	}

	public void setPackageSize(long packageSize) {
		this.packageSize = packageSize;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getStartCount() {
		return startCount;
	}

	public void setStartCount(int startCount) {
		this.startCount = startCount;
	}

	public int getAppstatus() {
		return appstatus;
	}

	public void setAppstatus(int appstatus) {
		this.appstatus = appstatus;
	}

	public int getIsFolder() {
		return isFolder;
	}

	public void setIsFolder(int isFolder) {
		this.isFolder = isFolder;
	}

	public int getApp_id() {
		return app_id;
	}

	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}

	public int getFolder_id() {
		return folder_id;
	}

	public void setFolder_id(int folder_id) {
		this.folder_id = folder_id;
	}

	public ArrayList<AppInfo> getAppArray() {
		return appArray;
	}

	public void setAppArray(ArrayList<AppInfo> appArray) {
		this.appArray = appArray;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String name) {
		this.className = name;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String name) {
		this.pkgName = name;
	}
	public String getVersion() {
		return version;
	}

	public void setVersion(String name) {
		this.version = name;
	}
	public String getDlUrl() {
		return dlUrl;
	}

	public void setDlUrl(String dlUrl) {
		this.dlUrl = dlUrl;
	}
	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
