/*
 * Animates a view's left and top padding between its current padding and the on-screen position of
 * an Appview, over 250 ms with the shared scroll interpolator. prepareAnimation must run before
 * the animation starts, and it sets the direction. Show moves the padding from the target's screen
 * location to the view's current padding, and hide moves it the other way. When the run ends,
 * getTransformation snaps the padding to the target values and clears the in-progress flag.
 */
package com.soltenex.galehome.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.soltenex.galehome.mainactivity;
import com.soltenex.galehome.view.Appview;

public class DragedCellAnimation extends Animation {
	int mTargetLeft,mTargetTop;
	int mInitLeft,mInitTop;
	private int mTargetDistanceX;
	private int mTargetDistanceY;
	
	// view whose padding is animated
	View mInitView=null;	
	private boolean mIsProgress = false;
	public Appview mTargetView;
    public boolean mIsShow;
	
	public void prepareAnimation(View initView,Appview targetView,boolean IsShowAnimation){
		// If an earlier run is still in progress, its view first jumps to that run's final
		// padding, so a restart never leaves it partway.
		if(mIsProgress && mTargetView != null){
	    	mInitView.setPadding(mTargetLeft, mTargetTop, 0, 0);
		}			
		// With a null view, all earlier state is left as it was, including the previous targets.
		if(initView == null || targetView == null){
			return ;
		}
		int[] location = targetView.getLocationOnScreen();
		if(IsShowAnimation){//init from small to big
	    	     mTargetLeft = initView.getPaddingLeft();
		    	   mTargetTop = initView.getPaddingTop();
		    	mInitLeft = location[0];
			    	mInitTop = location[1];
		}
		
		else{//from big to small
			mInitLeft = initView.getPaddingLeft();
	    	mInitTop = initView.getPaddingTop();
	    mTargetLeft = location[0];
    	mTargetTop = location[1];
		}
		mInitView = initView;
		mTargetView = targetView;
		// For example, a start of 40 and a target of 100 give a distance of 60, so at an
		// interpolated time of 0.5 the padding is 70.
		mTargetDistanceX = mTargetLeft - mInitLeft;
		mTargetDistanceY = mTargetTop - mInitTop;
		mIsProgress = true;
		mIsShow = IsShowAnimation;
		setDuration(250);
		setInterpolator(mainactivity.mScrollInterpolator);
	}
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		if (interpolatedTime > 1.0f) {
			interpolatedTime = 1.0f;
		}
		int mTempLeft = mInitLeft + (int)(mTargetDistanceX * interpolatedTime);
		int mTempTop = mInitTop + (int)(mTargetDistanceY * interpolatedTime);
		mInitView.setPadding(mTempLeft,mTempTop ,0,0);
	}

	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation) {
		if (!super.getTransformation(currentTime, outTransformation)) {
			mInitView.setPadding(mTargetLeft, mTargetTop, 0, 0);
			mIsProgress = false;
			return false;
		}
		return true;
	}

	  public interface CellAnimationCallBack {
		    void onBegin(View v);
		    void onFinished(View v);
		}

}
