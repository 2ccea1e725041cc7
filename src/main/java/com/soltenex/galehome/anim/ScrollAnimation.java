/*
 * Scrolls a CellGallery horizontally from its current scroll position to the offset of a requested
 * screen, and moves mainactivity's wallpaper image in proportion. prepareAnimation records both
 * starting scroll positions and the target before the animation starts. applyTransformation then
 * interpolates both positions on each frame. The screen helpers map indices to offsets and wrap
 * around at both ends.
 */
package com.soltenex.galehome.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.soltenex.galehome.mainactivity;
import com.soltenex.galehome.view.CellGallery;
import com.soltenex.utils.LogUtil;

/**
 * 快速浏览动画效果
 * 
 */
public class ScrollAnimation extends Animation {
	private CellGallery mCellGallery;
    
    private int mInitOffset = 0;//起始位置
	private int mTargetOffset = 0;//目标位置
	private int mTargetDistance = 0;
	/**
	 * The wallpaper's scroll position, recorded at prepare time.
	 */
	private int mImageViewOffset = 0;
	private boolean mIsProgress = false;
	
	public ScrollAnimation(CellGallery cellGallery){
		mCellGallery = cellGallery;
	}
	public void prepareAnimation(int requestScreen){
		mInitOffset = mCellGallery.getScrollX();
		mImageViewOffset = mainactivity.imageView.getScrollX(); 
		// The target offset is the screen index times the gallery width; for example, screen 2 of
		// a 480-wide gallery gives 960.
		mTargetOffset = getScreenOffset(requestScreen);
		mTargetDistance = mTargetOffset - mInitOffset;

		LogUtil.i("mInitOffset:="+mInitOffset);
		LogUtil.i("mTargetOffset:="+mTargetOffset);
		LogUtil.i("mTargetDistance:="+mTargetDistance);
		setDuration(mainactivity.mAnimationDuration);
		setInterpolator(mainactivity.mScrollInterpolator);
		LogUtil.Cal("prepareAnimation");
	}
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		LogUtil.Cal("begin applyTransformation");
		int mTemp = mInitOffset + (int)(mTargetDistance * interpolatedTime);
		mCellGallery.scrollTo(mTemp, 0);

		// the wallpaper scrolls proportionally to the gallery
		int mTemp2 = mImageViewOffset + (int)(mTargetDistance * interpolatedTime*(mainactivity.wallwidth-mCellGallery.mCellGalleryW)/(mCellGallery.maxScreen*mCellGallery.mCellGalleryW));
		// Negative offsets are skipped, so the wallpaper never scrolls left of zero.
		if(mTemp2 >=0)
		{
			mainactivity.imageView.scrollTo(mTemp2, 0);
		}
		LogUtil.i("imageView:="+mTemp2);
	}

	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation) {
		return super.getTransformation(currentTime, outTransformation);
	}


	/**
	 * 获得当前屏的前面一屏
	 */
	public int getPrevScreen(int currentScreen){
		// Screen 0 wraps to the last screen, and a null gallery yields 0.
		return mCellGallery != null ? (currentScreen == 0 ? mCellGallery.getMaxScreen() - 1 : currentScreen - 1) : 0;
	}
	/**
	 * 获得当前屏的后面一屏
	 */
	public int getNextScreen(int currentScreen){
		// The last screen wraps to screen 0, and a null gallery yields 0.
		return mCellGallery != null ? (currentScreen == mCellGallery.getMaxScreen() - 1 ? 0 : currentScreen + 1) : 0;
	}
	/**
	 * 获得某一屏的偏移量
	 */
	public int getScreenOffset(int screen){
		return mCellGallery != null ? screen * mCellGallery.mCellGalleryW : 0;
	}
}
