/*
 * Queries the package and activity managers for the home screen. loadApplications turns each
 * launchable activity into an AppInfo with label, icon, APK file data and a launch intent, and
 * loadRunningProcess lists the base packages of running tasks. closeRunningProcess restarts
 * background processes outside a filter list. Icons are resized through GalDrawableUtil using
 * mainactivity.iconSize and iconMaskSize, so those must be set before loading.
 */
package com.soltenex.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.soltenex.galehome.basestruct.AppInfo;
import com.soltenex.galehome.mainactivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalAppsutil {
    /**
     * 静态方法，加载所有可从启动器启动的应用信息
     * 
     * @param context
     * @return
     */
    public static ArrayList<AppInfo> loadApplications(Context context) {
        // Stays null if the query returns null; otherwise the result is a list, possibly empty.
        ArrayList<AppInfo> apps = null;

        final PackageManager manager = context.getPackageManager();

        // 获取两个参数，第一个指定intent匹配规则，第二个提取类别
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities a launcher lists, so a package
        // with two such activities yields two entries.
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        final List<ResolveInfo> resolveInfos = manager.queryIntentActivities(
                mainIntent, 0);    // 返回所有匹配此intent的activity的信息
        if (resolveInfos != null) {
            final int N = resolveInfos.size();
            // AppInfo的集合，里面元素是AppInfo的对象
            apps = new ArrayList<AppInfo>(N);

            for (int i = 0; i < N; i++) {
                AppInfo application = new AppInfo();
                ResolveInfo info = resolveInfos.get(i);    // 也表示activity
                // sourceDir is the APK path; its last-modified time and byte length fill
                // installedTime and packageSize.
                String pkgfilename = ((ResolveInfo) info).activityInfo.applicationInfo.sourceDir;
                File file = new File(pkgfilename);
                application.name = info.loadLabel(manager).toString();    // 加载活动的名字
                application.installedTime = file.lastModified();
                application.packageSize = file.length();
                // order and app_id are both the index in this query's result, so they are unique
                // only within one call.
                application.order = i;
                application.startCount = 0;
                application.isFolder = 0;
                application.folder_id = -1;
                application.app_id = i;
                // NEW_TASK starts the app in its own task, and RESET_TASK_IF_NEEDED lets an
                // existing task be reset when it is brought forward.
                application.setAppIntent(
                        new ComponentName(
                                info.activityInfo.applicationInfo.packageName,
                                info.activityInfo.name),
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                application.icon = info.activityInfo.loadIcon(manager);
                application.icon = GalDrawableUtil.createCellIcon(
                        application.icon, null, mainactivity.iconSize,
                        mainactivity.iconMaskSize);
                // The path is lowercased before the check, so /system/app in any case marks a
                // system app with appstatus 1. Its installedTime then becomes modified time plus
                // size: for a time T and a 4,000,000-byte APK, T + 4,000,000.
                if (info.activityInfo.applicationInfo.sourceDir.toLowerCase()
                        .contains("/system/app")) {
                    application.appstatus = 1;
                    application.installedTime = application.installedTime
                            + application.packageSize;
                } else {
                    application.appstatus = 0;
                }

                apps.add(application); // 添加到集合里
            }
        }

        return apps;
    }

    public static ArrayList<String> loadRunningProcess(Context context) {
        ArrayList<String> excepackages = new ArrayList<String>();

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to 1000 tasks; a package with several tasks is added once per task.
        List<ActivityManager.RunningTaskInfo> run = am.getRunningTasks(1000);

        for (ActivityManager.RunningTaskInfo ra : run) { // 获取正在运行任务的包名
            String pkgname = ra.baseActivity.getPackageName();
            excepackages.add(pkgname);// 把包名添加到链表容器中
            LogUtil.i("获得正在运行的包名 " + pkgname);
        }
        return excepackages;
    }

    public static void closeRunningProcess(boolean isIncludeSA, Context context,
            String excePkgname) {
        ArrayList<String> excepackages = new ArrayList<String>();

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The filters below compare full process names, while restartPackage receives only the
        // part before ':'.
        List<ActivityManager.RunningAppProcessInfo> run = am
                .getRunningAppProcesses();

        PackageManager pm = context.getPackageManager();

        for (ActivityManager.RunningAppProcessInfo ra : run) { // 获取后台进程的名字
            // Skips system, the phone process, listed home packages, any name containing
            // "launcher", and the caller's own package; every other process's package (its name
            // before any ":" sub-process suffix) is passed to restartPackage.
            if (ra.processName.equalsIgnoreCase("system")
                    || ra.processName.equalsIgnoreCase("com.android.phone")
                    || ra.processName.equalsIgnoreCase("applehome.qiuscut")
                    || ra.processName.contains("launcher")
                    || ra.processName.equalsIgnoreCase(excePkgname))
                LogUtil.i("过滤的应用名： " + ra.processName);
            else
                am.restartPackage(ra.processName.split(":")[0]);
        }
    }

}
