/*
 * Starts or stops the shake animation on the home screen's app icons: the main cell gallery, the
 * folder gallery and the Appview children of the favourites bar. It reaches them through
 * mainactivity fields, so those must exist before either call.
 */
package com.soltenex.utils;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.soltenex.galehome.mainactivity;
import com.soltenex.galehome.view.Appview;

public class GalAnimUtil {

	public static void playAppViewAnim(Animation anim, mainactivity mt) {
		try {
			mt.mainCellGallery.startShakeAppviews(anim);

			// The folder gallery shakes only while the folder layout is visible, but
			// stopAppViewAnim stops it regardless.
			if (mainactivity.folder_layout.getVisibility() == View.VISIBLE)
				mt.folderCellGallery.startShakeAppviews(anim);

			RelativeLayout parentLayout = mainactivity.favoriteReLayout;
			final int count = parentLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				View child =parentLayout.getChildAt(i);
				// Other children of the favourites bar are skipped.
				if ((child instanceof Appview)) {
					Appview av = (Appview) child;
					av.startAnima(anim);
				}
			}
		} catch (Exception e) {
			// Any exception ends the pass, so views after the failing one keep their earlier
			// animation state.
			LogUtil.e("playAppViewAnim err :" + e.getMessage());
		}
	}

	public static void stopAppViewAnim( mainactivity mt) {
		try {
			mt.mainCellGallery.stopShakeAppviews();
			mt.folderCellGallery.stopShakeAppviews();

			RelativeLayout parentLayout = mainactivity.favoriteReLayout;
			final int count = parentLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				View child =parentLayout.getChildAt(i);
				if ((child instanceof Appview)) {
					Appview av = (Appview) child;
					av.stopAnima();
				}
			}
			
		} catch (Exception e) {
			LogUtil.e("stopAppViewAnim err :" + e.getMessage());
		}
	}
}
