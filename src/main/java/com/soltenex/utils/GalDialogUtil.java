/*
 * Builds dialogs without showing them; callers configure them further and call show.
 */
package com.soltenex.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

public class GalDialogUtil {

	public static ProgressDialog createProgressDialog(Context context,String title, String msg,
			Drawable icon) { // 进度对话框

		final ProgressDialog progressDialog = new ProgressDialog(context);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 进度条样式
		progressDialog.setTitle(title);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(false);
		// Not cancelable, so the back key cannot close it; the caller must dismiss it when the
		// work ends.
		progressDialog.setCancelable(false);
		 
		return progressDialog;
	}

	public static AlertDialog.Builder createAskDialog(final Context context,String title, String msg,
			Drawable icon) { // 确认对话框

		// The builder has no buttons, so callers add them before calling create or show.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(msg);
		builder.setTitle(title);
		 
		return builder;
	}
}
