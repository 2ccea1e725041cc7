/*
 * Slides an Appview to the grid cell for a given index by animating the left and top margins of
 * its RelativeLayout parameters over 250 ms. prepareAnimmation turns the index into a screen,
 * column and row, records the start and target margins, and marks both the instance and a static
 * flag as running. Each frame writes the interpolated margins back to the view. On finish it
 * applies the target margins, calls startAnima(null) on the view and records a static stop time.
 * The static flag and stop time are shared by all instances, so they track whichever move most
 * recently started or finished.
 */
package com.soltenex.galehome.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.soltenex.galehome.mainactivity;
import com.soltenex.galehome.view.Appview;
import com.soltenex.utils.LogUtil;

/**
 * 
 * 移动图标外边距的动画效果
 * 
 */
public class MovingAnimation extends Animation {

	private int mInitMarginX = 0; 
	private int mInitMarginY = 0; 
	private int mTargetMarginX = 0;
	private int mTargetMarginY = 0;
	private int mTargetDistanceX = 0;
	private int mTargetDistanceY = 0;
	private boolean mIsProgress = false;

	private View mTargetView = null;
	private RelativeLayout.LayoutParams mLP = null;

	public Appview mAppView;
	
	static boolean mIsRunning = false;
	
	static long mLastStopTime = 0; 
	
	public static boolean isInMovingAnimaiton(){
		LogUtil.i("runing movingAnim count ="+mIsRunning);
		return mIsRunning;
	}
	
	/**
	 * Returns the milliseconds since the last finished move; until a move finishes, mLastStopTime
	 * is 0, so this returns the current epoch time.
	 */
	public static long getStopTimeToNow(){
		return System.currentTimeMillis()-mLastStopTime;
	}
	
	public void prepareAnimmation(int requestIndex, Appview targetView) {
		try{
		if (mIsProgress && mAppView != null) {
			// Finishes an interrupted move at its target margins.
			mLP.setMargins(mTargetMarginX, mTargetMarginY, 0, 0);
		}

		// The view's own LayoutParams instance is kept here, then changed and reapplied on each
		// frame.
		mLP = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
		mInitMarginX = mLP.leftMargin;
		mInitMarginY = mLP.topMargin;

		
		// Each screen is four columns wide and ScreenAppsMaxRow rows tall; with 4 rows, index 21
		// gives screen 1, column 1 and row 1.
		int curScreen = requestIndex/(mainactivity.ScreenAppsMaxRow*4);
		int curCol = requestIndex%4;
		int curRow = (requestIndex/4)%mainactivity.ScreenAppsMaxRow;
		// Screens sit side by side, so the x target adds one SCREEN_WIDTH per screen before the
		// column offset.
		mTargetMarginX = mainactivity.SCREEN_WIDTH*curScreen + mainactivity.cellSize.width * curCol ;
		mTargetMarginY = mainactivity.cellSize.height * curRow ;
		// The first column of screen 1 gets one extra pixel of left margin.
		if(curScreen == 1 && curCol == 0 ){
			mTargetMarginX++;
		}
		mTargetDistanceX = 0;
		mTargetDistanceY = 0;
		mTargetDistanceX = mTargetMarginX - mInitMarginX;
		mTargetDistanceY = mTargetMarginY - mInitMarginY;

		setDuration(250);
		setInterpolator(mainactivity.mMovingInterpolator);
		mIsProgress = true;
		mAppView = targetView;
		mIsRunning = true;
		}catch(Exception e){
			LogUtil.e("Moving prepareAnimmation"+e.toString());
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		if (interpolatedTime > 1.0f) {
			interpolatedTime = 1.0f;
		}
		
		try{
			int mTempX = mInitMarginX + (int)(mTargetDistanceX * interpolatedTime);
			int mTempY =  mInitMarginY + (int)(mTargetDistanceY * interpolatedTime);
			mLP.leftMargin = mTempX;
			mLP.topMargin = mTempY;
			mAppView.setLayoutParams(mLP);
		}catch(Exception e){
			LogUtil.e("Moving applyTransformation"+e.toString());
		}
		
	}

	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation) {
		try{
		// Once the base class reports the end, the final margins are written exactly, so no
		// rounding from the last frame remains.
		if (!super.getTransformation(currentTime, outTransformation)) {
			mLP.leftMargin = mTargetMarginX;
			mLP.topMargin = mTargetMarginY;
			if(mAppView!=null){
				mAppView.setLayoutParams(mLP);
				mAppView.startAnima(null);
			}

			mIsProgress = false;
			mLastStopTime = System.currentTimeMillis();
			mIsRunning = false;
			return false;
		}
		}catch(Exception e){
			LogUtil.e("Moving getTransformation"+e.toString());
		}
		return true;
	}

	@Override
	public Animation clone() throws CloneNotSupportedException {
		// These fields are reset on this object before super.clone copies it, so both the original
		// and the copy start with zero margins and null layout parameters.
		mInitMarginX = 0; 
		mInitMarginY = 0; 
		mTargetMarginX = 0;
		mTargetMarginY = 0;
		mTargetDistanceX = 0;
		mTargetDistanceY = 0;
		mIsProgress = false;
		
		mTargetView = null;
		mLP = null;
		return super.clone();
	}
}
