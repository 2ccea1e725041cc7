/*
 * Shows app views as a grid that pages sideways by screen, and turns touch into dragging, flinging
 * and snapping between screens. initCellGallery sets the cell geometry and getScreenSize sets
 * maxScreen. The add, insert, remove and swap methods place each child by its index and renumber
 * its id. dispatchTouchEvent feeds a GestureDetector, and scrollScreenanim runs a ScrollAnimation
 * that sets currentScreen when it ends. dispatchDraw draws each child with a transform taken from
 * the scroll offset; a tag of -1 also drives the parent's screen indicator, while a tag of 0 or
 * more selects an entry of mainactivity.mApplications.
 */
package com.soltenex.galehome.view;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.soltenex.galehome.anim.ScrollAnimation;
import com.soltenex.galehome.basestruct.AppInfo;
import com.soltenex.galehome.mainactivity;
import com.soltenex.utils.GalScreenUtil;
import com.soltenex.utils.LogUtil;

import java.util.ArrayList;

public class CellGallery extends RelativeLayout {
	/**
	 * Static, so it is shared by every gallery; drawCellApp switches on it, and 3 selects the
	 * CELLSCROLLANIM_HJ scaling case.
	 */
	public static int mCellScrollAnimType = 3; //缺省是缩放左右移动动画
	public final int CELLSCROLLANIM_NORMAL = 0; // 0 - 无动画,左右移动
	public final int CELLSCROLLANIM_SZX = 1; // 1 - 向屏幕中心平移
	public final int CELLSCROLLANIM_BYC = 2; // 2 - 沿y轴旋转
	public final int CELLSCROLLANIM_HJ= 3; // 3 - 缩放左右移动动画
	/**
	 * drawCellApp has no case for 4, so this value draws through the default branch with no
	 * transform.
	 */
	public final int CELLSCROLLANIM_GL = 4;
	private int scrollDistance = 0;
	private int shakeDistance = 0;
	private boolean isScrolling = false;
	/**
	 * -9999 is a marker meaning no earlier X has been recorded; it is reset on ACTION_UP or
	 * ACTION_OUTSIDE, and the first onScroll after that only records a position.
	 */
	private float lastOnScrollX = -9999;
	/**
	 * onFling sets this and every onScroll clears it; on finger up the half-screen snap runs only
	 * when it is false, so a fling's own screen change is not replaced by a snap.
	 */
	private boolean isFling = false;
	/**
	 * 模式切换拖动时屏幕滚动的计时器
	 */
	public long lastScrollScreenOnDrag = 0;

	/**
	 * Set by getFocusingIndex: 0 for the left part of the hit child, 1 for a 30 px band around its
	 * center, 2 for the right part.
	 */
	private int focusingPlace;

	/**
	 * Set by getScreenSize as the number of app slots rounded up to whole screens.
	 */
	public int maxScreen = 0;
	/**
	 * Changes when a scroll animation ends, in scrollToScreen and setCurrentScreen, and is clamped
	 * by getScreenSize; the transform helpers measure the drag offset from this screen.
	 */
	public int currentScreen = 0;
	public int mCellGalleryW = 0;
	public int mCellGalleryH = 0;
	/**
	 * 子视图的宽度
	 */
	public int mCellW = 0;
	/**
	 * 子视图的高度
	 */
	public int mCellH = 0;
	/**
	 * 带上padding的子视图的宽度
	 */
	public int mCellWwithPadding = 0;
	/**
	 * 带上padding的子视图的高度
	 */
	public int mCellHwithPadding = 0;

	private int mMaxRow = 4;
	private int mMaxCol = 4;
	/**
	 * Container's cells’ padding among width
	 */
	private int mPaddingW = 0;
	/**
	 * Container's cells’ padding among height
	 */
	private int mPaddingH = 0;
	/**
	 * this cellgallery 's children 's begin id
	 */
	private int mChildBeginId;
	/**
	 * Filled in by initCellGallery and read by getTranslateX; drawScreens declares a local
	 * variable with the same name.
	 */
	private int mMaxNumPerScreen;
	private ScrollAnimation scrollAnim;
	Camera mCamera;
	Matrix mMatrix;
	GestureDetector detector;
	View.OnTouchListener mListener;
	boolean isShakingAppviews;
	mainactivity mParent;

	/**
	 * The gesture detector is created before mParent is stored, and the clickable and focusable
	 * flags let the view receive touch input.
	 */
	public CellGallery(mainactivity context) {

		super(context);

		this.setClickable(true);
		this.setLongClickable(true);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		initGestureDetector();

		mParent = context;
		scrollAnim = new ScrollAnimation(this);
		// 动画支持
		mCamera = new Camera();
		mMatrix = new Matrix();

	}

	/**
	 * The cell padding is the leftover gallery space split evenly on both sides of each cell; the
	 * tag must be an integer, because the other methods parse it back with Integer.valueOf.
	 */
	public void initCellGallery(int galleryW, int galleryH, int cellW,
			int cellH, int maxRow, int maxCol, int childbeginID, int tag) {

		this.mCellGalleryW = galleryW;
		this.mCellGalleryH = galleryH;
		this.mCellW = cellW;
		this.mCellH = cellH;
		this.mMaxRow = maxRow;
		this.mMaxCol = maxCol;
		this.mChildBeginId = childbeginID;
		// 设置padding
		this.mPaddingW = (mCellGalleryW - mCellW * mMaxCol) / (mMaxCol * 2);
		this.mPaddingH = (mCellGalleryH - mCellH * mMaxRow) / (mMaxRow * 2);

		this.mCellWwithPadding = mCellW + (mPaddingW << 1);
		this.mCellHwithPadding = mCellH + (mPaddingH << 1);
		this.mMaxNumPerScreen = mMaxRow * mMaxCol;
		this.setTag(tag);

	}

	/**
	 * While mListener is non-null, the detector gets no events, so gesture paging stops.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.i("testfly", ev.toString());
		if (mListener != null)
			mListener.onTouch(this, ev);
		else if (detector != null)
			detector.onTouchEvent(ev);

		// Snap on release unless a fling or a chosen (drag) state is active. Example: width 480
		// and currentScreen 1 give a base of 480; scrollX 750 > 720 goes to the next screen, 200 <
		// 240 goes back a screen, and anything between returns to screen 1.
		if (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
			lastOnScrollX = -9999;
			if (!isFling) {

				if (!mainactivity.isChoosedState()) {
					LogUtil.i("no fling");// 长按选定状态也不做处理
					int curScreenOffset = currentScreen * mCellGalleryW;
					int offset = getScrollX();
					if (offset > curScreenOffset + (mCellGalleryW >> 1)) {
						scrollToNextScreen();
					} else if (offset < curScreenOffset - (mCellGalleryW >> 1)) {
						scrollToPreScreen();
					} else {
						scrollToCurScreen();
					}
				}
			}
		}
		// The event is still passed on to the children after the gesture handling above.
		return super.dispatchTouchEvent(ev);
	}

	// Gesture detection
	public void initGestureDetector() {
		detector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

			// Whatever the detector returns is ignored by dispatchTouchEvent.
			public boolean onDown(MotionEvent e) {
				return true;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {

				isFling = true;

				if (!mainactivity.isChoosedState()) {

					// Positive X velocity means the finger moved right, which shows the previous
					// screen. Speeds between -100 and 100 px/s only snap back to the current
					// screen.
					if ((int) velocityX > 100) {
						LogUtil.i("fling left");
						scrollToPreScreen();
					} else if ((int) velocityX < -100) {
						LogUtil.i("fling right");
						scrollToNextScreen();
					} else {
						scrollToCurScreen();
					}
				}
				return true;
			}

			public void onLongPress(MotionEvent e) {
				LogUtil.i("ScrollView onLongPress at " + e.getX() + "," + e.getY());
				// The child index must equal the index in the matching data list. A tag of 0 or
				// more reads that entry's appArray, and a negative tag indexes mApplications
				// directly.
				int focusedindex = getFocusingIndex(e, false);
				if (focusedindex >= 0) {
					Appview view = (Appview) getChildAt(focusedindex);
					int cellGalleryIndex = Integer.valueOf(String
							.valueOf(getTag()));

					AppInfo app;
					if(cellGalleryIndex >= 0)
					{
						app = mainactivity.mApplications.get(cellGalleryIndex).appArray
								.get(focusedindex);
					}
					else
					{
						app = mainactivity.mApplications.get(focusedindex);
					}
					view.DoLongClickEvent(app);
				}
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {

				// While an item is dragged, holding it within 25 px of either edge turns the page,
				// at most once per 1000 ms, and never past the first or last screen.
				if (mainactivity.isChoosedState()) {
					// 拖动到屏幕边缘时翻屏,两次翻屏至少间隔1秒
					long curtime = System.currentTimeMillis();
					if (curtime - lastScrollScreenOnDrag > 1000) {
						if (mainactivity.dragCurX > mCellGalleryW - 25
								&& currentScreen < maxScreen - 1) {
							scrollToNextScreen();
							lastScrollScreenOnDrag = curtime;
						} else if (mainactivity.dragCurX < 25
								&& currentScreen > 0) {
							lastScrollScreenOnDrag = curtime;
							scrollToPreScreen();
						}
					}
				} else if (e2 != null) {
					// Compares against the -9999 marker with a tolerance, because lastOnScrollX is
					// a float.
					if (Math.abs(lastOnScrollX + 9999) < 0.01f) {
						lastOnScrollX = e2.getX();
						return true;
					}
					// The offset is the previous X minus the current X. A value of zero or less
					// means the finger moved right, so scrollX decreases; past the first screen
					// the step is halved as resistance (for example -10 becomes -5).
					float offset = lastOnScrollX - e2.getX();
					if (offset <= 0) {
						// 向左滑动
						if (getScrollX() <= 0) {
							offset = ((int) offset) >> 1;
						}

						scrollTo(getScrollX() + Math.round(offset), 0);

						// Parallax: the wallpaper moves by offset × (wallwidth − W) / (maxScreen ×
						// W). For example, wallwidth 960, W 480 and maxScreen 4 give a factor of
						// 0.25, so an offset of -20 moves it by -5. Results of zero or less are
						// not applied.
						int mimageOffset = mainactivity.imageView.getScrollX()
								+ Math.round(offset
										* (mainactivity.wallwidth - mCellGalleryW)
										/ (maxScreen * mCellGalleryW));

						if (mimageOffset > 0) {
							mainactivity.imageView.scrollTo(mimageOffset, 0);
						}

					} else {
						// 向右滑动
						if (getScrollX() >= (maxScreen - 1) * mCellGalleryW) {
							offset = ((int) offset) >> 1;
						}
						scrollTo(getScrollX() - Math.round(-offset), 0);

						int mimageOffset = mainactivity.imageView.getScrollX()
								- Math.round(
										-offset
												* (mainactivity.wallwidth - mCellGalleryW)
												/ (maxScreen * mCellGalleryW));
						if (mimageOffset > 0) {
							mainactivity.imageView.scrollTo(mimageOffset, 0);
						}
					}
					lastOnScrollX = e2.getX();

				}
				// Runs for every scroll event, drag state included, so a later release without a
				// fling will snap.
				isFling = false;
				return true;
			}

			public void onShowPress(MotionEvent e) {
			}

			public boolean onSingleTapUp(MotionEvent e) {
				LogUtil.i("ScrollView onSingleTapUp at " + e.getX() + ","
						+ e.getY());

				// Returns false in chosen state, so a tap does not open anything while an item is
				// being dragged.
				if (mainactivity.isChoosedState())
					return false;

				try {
					int focusedindex = getFocusingIndex(e, false);
					if (focusedindex >= 0) {
						Appview view = (Appview) getChildAt(focusedindex);
						int cellGalleryIndex = Integer.valueOf(String
								.valueOf(getTag()));

						AppInfo app;
						if(cellGalleryIndex >= 0)
						{
							app = mainactivity.mApplications.get(cellGalleryIndex).appArray
									.get(focusedindex);
						}
						else
						{
							app = mainactivity.mApplications.get(focusedindex);
						}
						view.DoClickEvent(app);
					}
				} catch (Exception e1) {
					LogUtil.e(e1.toString());
				}

				return true;
			}

		});

		detector.setIsLongpressEnabled(true);
	}

	public int getCellGalleryOffsetX() {
		return getScrollX();
	}

	/**
	 * Only acts when the scroll has passed more than half a screen. Example: width 480,
	 * currentScreen 1 and scrollX 750 give screen 1 and remainder 270 > 240, so it moves to the
	 * next screen.
	 */
	public void adjustOffset() {

		int screen = getScrollX() / mCellGalleryW;

		int offset = getScrollX() % mCellGalleryW;

		if (offset > mCellGalleryW / 2) {
			if (screen == currentScreen) {
				scrollToNextScreen();
			}
			if (screen == currentScreen - 1) {
				scrollToPreScreen();
			}
		}
	}

	public void scrollToCurScreen() {
		scrollScreenanim(currentScreen);
	}

	/**
	 * Unlike next and previous, this sets currentScreen at once instead of waiting for the
	 * animation to end.
	 */
	public void scrollToScreen(int screenIndex) {
		currentScreen = screenIndex;
		scrollScreenanim(currentScreen);
		if (Integer.valueOf(String.valueOf(getTag())) == -1)
			mParent.setScreenFocusedFlag(currentScreen);
	}

	/**
	 * At the last screen it animates back to the current screen. For the tag -1 gallery, the
	 * parent's indicator changes before the animation starts.
	 */
	public void scrollToNextScreen() {
		LogUtil.Cal("before define");
		if (currentScreen < maxScreen - 1) {
			if (Integer.valueOf(String.valueOf(getTag())) == -1)
				mParent.changeScreenFlag(currentScreen, currentScreen + 1);
			LogUtil.i("当前是第" + currentScreen + "页");
			scrollScreenanim(currentScreen + 1);
		} else {
			scrollScreenanim(currentScreen);
		}
		LogUtil.Cal("define current screen");
	}

	public void scrollToPreScreen() {
		if (currentScreen > 0) {
			if (Integer.valueOf(String.valueOf(getTag())) == -1)
				mParent.changeScreenFlag(currentScreen, currentScreen - 1);
			LogUtil.i("当前是第" + currentScreen + "页");
			scrollScreenanim(currentScreen - 1);
		} else {
			scrollScreenanim(currentScreen);
		}
	}

	/**
	 * currentScreen is updated only in onAnimationEnd, so during the animation the transform
	 * helpers still measure offsets from the old screen.
	 */
	public void scrollScreenanim(final int screen) {
		scrollAnim.prepareAnimation(screen);
		startAnimation(scrollAnim);
		scrollAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				currentScreen = screen;
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {

			}
		});
	}

	/**
	 * Sets the width to the gallery width and the height to the rows needed, capped at mMaxRow.
	 * Example: 4×4 grid and 6 apps give 1 full row plus a remainder, so 2 rows and 1 screen; 18
	 * apps give 4 rows and 2 screens. With appsize 0 the height becomes 0 and maxScreen keeps its
	 * old value.
	 */
	public int getScreenSize(int appsize) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		lp.width = mCellGalleryW;
		int row = appsize / mMaxCol;// 可完整排满的行数
		if (appsize % mMaxCol == 0)
			lp.height = (row < mMaxRow ? row : mMaxRow) * mCellHwithPadding;
		else
			lp.height = (row < mMaxRow ? row + 1 : mMaxRow)
					* mCellHwithPadding;

		setLayoutParams(lp);

		if (appsize > 0 && mMaxRow > 0 && mMaxCol > 0) {

			if (appsize % (mMaxRow * mMaxCol) == 0) {
				maxScreen = appsize / (mMaxRow * mMaxCol);

			} else {
				maxScreen = appsize / (mMaxRow * mMaxCol) + 1;
			}
			// currentScreen is clamped down to the last screen, maxScreen - 1.
			if (currentScreen > maxScreen - 1) {
				currentScreen = maxScreen - 1;
			}
			return maxScreen;

		} else {
			LogUtil.e("appsize:" + appsize + " ,\nmaxAppsCol:" + mMaxRow
					+ " ,\nmaxAppsRow:" + mMaxCol);
			return 0;
		}
	}

	public int getMaxScreen()
	{
		// Never reports a negative count.
		return (maxScreen < 0) ? 0 : maxScreen;
	}
	
	public void setCurrentScreen(int newscreen) {
		// Values outside 0..maxScreen-1 are ignored.
		if (newscreen > -1 && newscreen < maxScreen)
			currentScreen = newscreen;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * @param e
	 * @param isCustomEvent：为true代表发生了新的融合事件
	 * @return：返回选中的View index，没有则返回-1
	 */
	public int getFocusingIndex(MotionEvent e, boolean isCustomEvent) {
		focusingPlace = 0;
		int size = getChildCount();
		// Adds the scroll offset to turn view-relative touch coordinates into the layout
		// coordinates of the children. A custom event is further shifted by the parent offsets
		// from GalScreenUtil.
		int pointX = (int) (e.getX() + getScrollX());
		int pointY = (int) (e.getY() + getScrollY());
		Rect centerRect;
		if (isCustomEvent) {
			pointX -= GalScreenUtil.getParentLeft(this);
			pointY -= GalScreenUtil.getParentTop(this);
		}
		int rs = -1;
		// Linear search that returns the first child containing the point; if none matches, the
		// result is -1 and focusingPlace stays 0.
		for (int i = 0; i < size; i++) {
			Appview view = (Appview) getChildAt(i);
			Rect outRect = new Rect(view.getLeft(), view.getTop(), view
					.getRight(), view.getBottom());
			if (outRect.contains(pointX, pointY)) {
				// The center band is 15 px on each side of the child's midline. For a child with
				// left 0 and width 100, the band is 35..65, so x 20 gives place 0, x 50 gives 1
				// and x 80 gives 2.
				centerRect = new Rect(
						outRect.left + outRect.width() / 2 - 15, outRect.top,
						outRect.right - outRect.width() / 2 + 15,
						outRect.bottom);
				if (pointX < centerRect.left) {
					focusingPlace = 0;
				} else if (pointX >= centerRect.left
						&& pointX <= centerRect.right) {
					focusingPlace = 1;
				} else {
					focusingPlace = 2;
				}
				rs = i;

				if (rs == 0) {
					LogUtil.i("(x ,y) = " + pointX + "," + pointY);
					LogUtil.w("第" + i + "个Appview" + view.getAppviewName()
							+ "的位置是:"
							+ outRect.toShortString().replace("-", ","));
				}
				break;
			}
		}
		return rs;
	}

	public int getFocusingPlace() {
		return focusingPlace;
	}

	/**
	 * Moves the child at index choosed to index focused and renumbers the shifted range. Example:
	 * choosed 2 and focused 5 move that view to 5, shift 3..5 down to 2..4, and the loops cover
	 * 2..5.
	 */
	public void swapAppviewLayout(int choosed, int focused) {
		LogUtil.Cal("begin swapAppviewLayout");
		View choosedView = getChildAt(choosed);
		removeViewAt(choosed);
		addView(choosedView, focused);
		int mBegin, mEnd;
		if (choosed < focused) {
			mBegin = choosed;
			mEnd = focused;
		} else {
			mBegin = focused;
			mEnd = choosed;
		}
		// Sets every target first, then animates in a second pass.
		for (int i = mBegin; i <= mEnd; i++) {
			Appview view = (Appview) getChildAt(i);
			view.setId(mChildBeginId + i);
			view.prepareAnimation(i);
		}
		for (int i = mBegin; i <= mEnd; i++) {
			Appview view = (Appview) getChildAt(i);
			if (view == mainactivity.choosedAppView) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
						.getLayoutParams();

				// Grid slot from index, with a 4×4 grid and i = 21: screen 1, column 1, row 5 % 4
				// = 1. The left margin is one gallery width plus one mainactivity.cellSize width.
				int indexScreen = i / (mMaxCol * mMaxRow);
				int indexCol = i % mMaxCol;
				int indexRow = (i / mMaxCol) % mMaxRow;
				int leftMargin = mCellGalleryW * indexScreen
						+ mainactivity.cellSize.width * indexCol;
				int topMargin = indexRow * mainactivity.cellSize.height;
				// Only screen 1's first column gets the 1 px shift.
				if (indexScreen == 1 && indexCol == 0)//边缘压线
					leftMargin += 1;
				lp.setMargins(leftMargin, topMargin, 0, 0);
				view.setLayoutParams(lp);
				// The dragged view is placed straight at its slot and hidden; the other views
				// animate to their slots.
				view.setVisibility(View.GONE);
			} else {
				view.startAnimation();
			}
		}
		LogUtil.Cal("finish swapAppviewLayout");
	}

	/**
	 * The index sets both the grid slot, using this gallery's padded cell size, and the id
	 * mChildBeginId + index.
	 */
	public void addAppview(int index, Appview av) {
		int indexScreen = index / (mMaxCol * mMaxRow);
		int indexCol = index % mMaxCol;
		int indexRow = (index / mMaxCol) % mMaxRow;
		int leftMargin = mCellGalleryW * indexScreen + mCellWwithPadding
				* indexCol;
		int topMargin = indexRow * mCellHwithPadding;
		if (indexScreen == 1 && indexCol == 0)//边缘压线
			leftMargin += 1;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) av
				.getLayoutParams();
		lp.setMargins(leftMargin, topMargin, 0, 0);
		av.setLayoutParams(lp);
		av.setId(mChildBeginId + index);
		av.setAppViewListener(false);
		addView(av, lp);
	}

	/**
	 * 插入一个新的Appview
	 * 
	 * @param position
	 *            ：要插入Appview的位置
	 * @param av
	 *            ：要插入的Appview
	 * @param isWithAnim
	 *            ：是否显示动画
	 */
	public void insertAppview(int position, Appview av, boolean isWithAnim) {

		// Positions past the end become an append. size is read before addView, so the loops to
		// size cover the new child and every child after it.
		int size = getChildCount();
		int leftMargin, topMargin;
		if (position > size - 1)
			position = size;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) av
				.getLayoutParams();
		int indexScreen = position / (mMaxCol * mMaxRow);
		int indexCol = position % mMaxCol;
		int indexRow = (position / mMaxCol) % mMaxRow;
		leftMargin = mCellGalleryW * indexScreen + mainactivity.cellSize.width
				* indexCol;
		topMargin = indexRow * mainactivity.cellSize.height;
		if (indexScreen == 1 && indexCol == 0)//边缘压线
			leftMargin += 1;
		lp.setMargins(leftMargin, topMargin, 0, 0);
		av.setLayoutParams(lp);
		addView(av, position);
		// With animation, ids and targets are all set before any child starts moving; without it,
		// margins are set directly.
		if (isWithAnim) {
			for (int i = position; i <= size; i++) {
				Appview view = (Appview) getChildAt(i);
				view.setId(mChildBeginId + i);
				view.prepareAnimation(i);
			}
			for (int i = position; i <= size; i++) {
				Appview view = (Appview) getChildAt(i);
				view.startAnimation();
			}
		} else {
			for (int i = position; i <= size; i++) {
				Appview view = (Appview) getChildAt(i);
				view.setId(mChildBeginId + i);
				indexScreen = i / (mMaxCol * mMaxRow);
				indexCol = i % mMaxCol;
				indexRow = (i / mMaxCol) % mMaxRow;
				leftMargin = mCellGalleryW * indexScreen
						+ mainactivity.cellSize.width * indexCol;
				topMargin = indexRow * mainactivity.cellSize.height;
				if (indexScreen == 1 && indexCol == 0)//边缘压线
					leftMargin += 1;
				lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
				lp.setMargins(leftMargin, topMargin, 0, 0);
				view.setLayoutParams(lp);
			}
		}
	}

	/**
	 * 删除一个Appview
	 * 
	 * @param position
	 *            ：要删除Appview的位置
	 */
	public void removeAppview(int position) {

		// Out-of-range positions are ignored. After removal the loops end at the new last index
		// (size - 2), and getScreenSize then recalculates maxScreen and clamps currentScreen.
		int size = getChildCount();
		if (position < 0 || position >= size)
			return;
		removeViewAt(position);
		for (int i = position; i < size - 1; i++) {
			Appview view = (Appview) getChildAt(i);
			view.setId(mChildBeginId + i);
			view.prepareAnimation(i);
		}
		for (int i = position; i < size - 1; i++) {
			Appview view = (Appview) getChildAt(i);
			view.startAnimation();
		}
		getScreenSize(getChildCount());

		// The tag -1 gallery rebuilds the parent's screen indicator to match the new screen count.
		if (Integer.valueOf(String.valueOf(getTag())) == -1) {
			mainactivity ct = (mainactivity) getContext();
			ct.initScreenFlagLayout();
			ct.setScreenFocusedFlag(currentScreen);
		}

	}

	/**
	 * Restores the id scheme mChildBeginId + index that the layout methods rely on.
	 */
	public void initChildId() {
		int size = getChildCount();
		for (int i = 0; i < size; i++) {
			Appview view = (Appview) getChildAt(i);
			view.setId(mChildBeginId + i);
		}
	}

	/**
	 * Starts the given animation on each Appview child and records that shaking is active. The tag
	 * is parsed only when children exist.
	 */
	public void startShakeAppviews(Animation anim) {
		isShakingAppviews = true;
		int size = getChildCount();
		int mTag;
		ArrayList<AppInfo> mAppinfoArray;
		if (size > 0) {
			mTag = Integer.valueOf(String.valueOf(getTag()));
			if (mTag < 0)
				mAppinfoArray = mainactivity.mApplications;
			else
				mAppinfoArray = mainactivity.mApplications.get(mTag).appArray;
			Appview appView;
			for (int i = 0; i < size; i++) {
				View view = getChildAt(i);
				if (view instanceof Appview) {
					appView = (Appview) view;
					appView.startAnima(anim);
				}
			}
		}
	}

	public void stopShakeAppviews() {
		// Does nothing unless startShakeAppviews ran first.
		if (isShakingAppviews) {
			int size = getChildCount();
			if (size > 0) {
				Appview appView;
				for (int i = 0; i < size; i++) {
					View view = getChildAt(i);
					if (view instanceof Appview) {
						appView = (Appview) view;
						appView.stopAnima();
					}
				}
			}
		}
	}

	public Appview getAppview(int index) {
		return (Appview) getChildAt(index);
	}

	/**
	 * A missing or non-integer tag makes parsing throw, and the method then returns -1.
	 */
	public int getGalleryTag() {
		int mCellGalleryIndex;
		try {
			mCellGalleryIndex = Integer
					.valueOf(String.valueOf(getTag()));
		} catch (Exception e) {
			mCellGalleryIndex = -1;
			LogUtil.e("find no  gallery tag");
		}
		return mCellGalleryIndex;
	}

	/*
	 * scroll and notify all listeners scrollTo
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		notifyScrollTo(x, y);
	}

	/**
	 * Does not call super, so children are drawn only through drawScreens.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// 在这里实现动画
		drawScreens(canvas);
	}

	protected void drawScreens(final Canvas canvas) {

		final long drawingTime = getDrawingTime();
		final int count = getChildCount();
		final int mMaxNumPerScreen = mMaxCol * mMaxRow;

		for (int i = 0; i < count; i++) {

			View v = getChildAt(i);
			// The view currently being dragged is skipped, so it does not appear in the grid.
			if(v.equals(mainactivity.choosedAppView))
			{
				continue;
			}
			drawCellApp(canvas, i, drawingTime);
		}

	}

	/**
	 * 绘制一个 CellApp. 这里实现动画.
	 * 
	 * @param canvas
	 * @param i
	 * @param drawingTime
	 */
	protected void drawCellApp(Canvas canvas, int i, long drawingTime) {
		final View child = getChildAt(i);
		final Camera camera = mCamera;
		final Matrix matrix = mMatrix;
		final int mCellScrollAnimType = this.mCellScrollAnimType;

		canvas.save();
		camera.save();
		switch (mCellScrollAnimType) {
		case CELLSCROLLANIM_SZX:
			final float translateX = getTranslateX(i);
			final float translateY = getTranslateY(i);
			// The camera holds no transform here, so the matrix is a pure translation.
			camera.getMatrix(matrix);
			camera.restore();
			matrix.postTranslate(translateX, translateY);
			canvas.concat(matrix);
			break;

		case CELLSCROLLANIM_BYC:
			final float ry = getRotateDeg(i);
			final float px = child.getLeft() + (child.getWidth() / 2);
			final float py = child.getTop() + (child.getHeight() / 2);
			final float tx = getTranslateX(i);
			final float ty = getTranslateY(i);

			// The matrix turns into T(px,py)·T(tx,ty)·R·T(-px,-py), so the rotation pivots on the
			// child's center before the shift.
			camera.rotateY(ry);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.postTranslate(tx, ty);
			matrix.preTranslate(-px, -py);
			matrix.postTranslate(px, py);

			canvas.concat(matrix);
			break;

		// setScale replaces the whole matrix. The pivot is the visible horizontal center and the
		// child's vertical center.
		case CELLSCROLLANIM_HJ:
			final float scale = getScale(i);
			final float pxt = getScrollX() + (getWidth() / 2);
			final float pyt = child.getTop() + (child.getHeight() / 2);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.setScale(scale, scale, pxt, pyt);
			canvas.concat(matrix);
			break;

		case CELLSCROLLANIM_NORMAL: // no animation
		default:
			camera.restore();
			break;
		}
		drawChild(canvas, child, drawingTime);
		canvas.restore();

	}

	/**
	 * to get translateY
	 * 
	 * @param i
	 *            childrent index
	 */
	private float getTranslateY(int i) {

		float ty = 0;
		View v = getChildAt(i);

		int cecterY;
		int cellGalleryWidth = getWidth();
		int cellGalleryHeight = getHeight();
		switch (mCellScrollAnimType) {
		case CELLSCROLLANIM_SZX:

			int childCenterY = getChildAt(i).getTop() + (v.getHeight() / 2);
			int offset = getScrollX() - currentScreen * cellGalleryWidth;

			float bilv = 0.0f;
			cecterY = cellGalleryHeight / 2;
			if (offset < -cellGalleryWidth / 2) {
				bilv = 2.0f - Math.abs(2.0f * offset / cellGalleryWidth);
			} else if (offset < 0) {
				bilv = -2.0f * offset / cellGalleryWidth;
			} else if (offset <= cellGalleryWidth / 2) {
				bilv = 2.0f * offset / cellGalleryWidth;
			} else {
				bilv = 2.0f - Math.abs(2.0f * offset / cellGalleryWidth);
			}
			ty = bilv * (cecterY - childCenterY);
			LogUtil.i("offset = " + offset + ",bilv = " + bilv);
			break;
		default:
			break;
		}
		return ty;
	}

	/**
	 * The CELLSCROLLANIM_SZX case pulls each child toward the horizontal center of its own screen,
	 * found from index / mMaxNumPerScreen, with the same bilv curve. The other cases wrap the
	 * offset into about ±W/2; for example, 300 with width 480 becomes -180.
	 */
	private float getTranslateX(int i) {

		float tx = 0;
		int cellGalleryWidth = getWidth();
		View v = getChildAt(i);
		int offset = getScrollX();
		switch (mCellScrollAnimType) {
		case CELLSCROLLANIM_SZX:
			int childCenterX = v.getLeft() + (v.getWidth() / 2);
			offset = offset - currentScreen * cellGalleryWidth;
			int indexScreen = i / (mMaxNumPerScreen);
			int cellHalfWidth = (indexScreen * cellGalleryWidth)
					+ (cellGalleryWidth / 2);

			float bilv = 0.0f;

			if (offset < -cellGalleryWidth / 2) {
				bilv = 2.0f - Math.abs(2.0f * offset / cellGalleryWidth);

			} else if (offset < 0) {
				bilv = -2.0f * offset / cellGalleryWidth;

			} else if (offset <= cellGalleryWidth / 2) {
				bilv = 2.0f * offset / cellGalleryWidth;
			} else {
				bilv = 2.0f - Math.abs(2.0f * offset / cellGalleryWidth);
			}

			LogUtil.i("offset = " + offset + ",bilv = " + bilv);

			tx = bilv * (cellHalfWidth - childCenterX);
			break;

		case CELLSCROLLANIM_BYC:

			offset = getScrollX() - currentScreen * cellGalleryWidth;
			if (offset > -cellGalleryWidth / 2 && offset < cellGalleryWidth / 2) {
				tx = offset;
			} else if (offset <= -cellGalleryWidth / 2) {
				tx = offset + cellGalleryWidth;
			} else {
				tx = offset - cellGalleryWidth;
			}
			break;

		case CELLSCROLLANIM_HJ:

			offset = getScrollX() - currentScreen * cellGalleryWidth;
			if (offset > -cellGalleryWidth / 2 && offset < cellGalleryWidth / 2) {
				tx = offset;
			} else if (offset <= -cellGalleryWidth / 2) {
				tx = offset + cellGalleryWidth;
			} else {
				tx = offset - cellGalleryWidth;
			}
			break;

		default:
			break;
		}

		return tx;
	}

	/**
	 * The return value stays between 0.75 and 1. Width 480 gives offset 0 → 1, 120 → 0.875 and
	 * ±240 → 0.75, then back toward 1 at ±480.
	 */
	private float getScale(int i) {

		float scale = 1.0f;

		int offset;
		int cellGalleryWidth = getWidth();
		offset = getScrollX() - currentScreen * cellGalleryWidth;

		float bilv = offset * 1.0f / cellGalleryWidth;
		switch (mCellScrollAnimType) {
		case CELLSCROLLANIM_HJ:

			if (offset > -cellGalleryWidth / 2 && offset < cellGalleryWidth / 2) {

				scale *= (1 - Math.abs(bilv));
			} else if (offset <= -cellGalleryWidth / 2) {
				scale = 1 - (1 + bilv) * scale;
			} else {

				scale = 1 - (1 - bilv) * scale;
			}
			break;

		default:
			break;
		}

		LogUtil.i("scale = " + scale);
		return (1 + scale) / 2;
	}

	/**
	 * Degrees grow with the drag and peak at 90 at half a screen. Width 480 gives offset 120 → 45,
	 * -120 → -45 and 300 → 67.5.
	 */
	private float getRotateDeg(int i) {
		float ry = 0;
		int cellGalleryWidth = getWidth();
		int offset = getScrollX() - currentScreen * cellGalleryWidth;

		LogUtil.i("offset = " + offset);

		float bilv = offset * 1.0f / cellGalleryWidth;
		switch (mCellScrollAnimType) {
		case CELLSCROLLANIM_BYC:
			if (offset > -cellGalleryWidth / 2 && offset < cellGalleryWidth / 2) {
				ry = bilv * 180;

			} else if (offset <= -cellGalleryWidth / 2) {
				ry = (1 + bilv) * 180;
			} else {
				ry = (1 - bilv) * 180;
			}
			break;
		default:
			break;
		}
		return ry;
	}

	/**
	 * The local currentScreen is the screen that holds scrollX. For example, scrollX 700 with
	 * width 480 gives screen 1 and a result of 720.
	 */
	private float getRotateCenterX(int i) {
		int cellGalleryWidth = getWidth();
		int currentScreen = getScrollX() / cellGalleryWidth;
		return currentScreen * cellGalleryWidth + (cellGalleryWidth / 2);
	}

	/**
	 * Created on first addScrollListener; null means no listeners are registered.
	 */
	ArrayList<CellGalleryScrollListener> listeners;

	/**
	 * Callback set for anything following this gallery's scrolling; the scrollTo override calls
	 * scrollTo on each listener.
	 */
	public interface CellGalleryScrollListener {

		/**
		 * to scroll to target screen.
		 * 
		 * @param screenIndex
		 * @param timeInMills
		 */
		public void scrollToScreen(int screenIndex, int timeInMills);

		/**
		 * to scroll to next screen
		 * 
		 * @param timeInMills
		 */
		public void scrollToNext(int timeInMills);

		/**
		 * to scroll to pre screen
		 * 
		 * @param timeInMills
		 */
		public void scrollToPre(int timeInMills);

		/**
		 * to scroll to specify point.
		 * 
		 * @param x
		 * @param y
		 */
		public void scrollTo(int x, int y);

	}

	/**
	 * No duplicate check, so a listener added twice is called twice.
	 */
	public void addScrollListener(CellGalleryScrollListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<CellGallery.CellGalleryScrollListener>();
		}
		listeners.add(listener);
	}

	/**
	 * Each notifier reads the list size once at the start and calls the listeners in the order
	 * they were added.
	 */
	private void notifyScrollToScreen(final int screenIndex,
			final int timeInMills) {
		if (listeners != null) {
			final int size = listeners.size();
			for (int i = 0; i < size; i++) {
				listeners.get(i).scrollToScreen(screenIndex, timeInMills);
			}
		}
	}

	private void notifyScroll2Next(final int timeInMills) {
		if (listeners != null) {
			final int size = listeners.size();
			for (int i = 0; i < size; i++) {
				listeners.get(i).scrollToNext(timeInMills);
			}
		}
	}

	private void notifyScroll2Pre(final int timeInMills) {
		if (listeners != null) {
			final int size = listeners.size();
			for (int i = 0; i < size; i++) {
				listeners.get(i).scrollToPre(timeInMills);
			}
		}
	}

	private void notifyScrollTo(int x, int y) {
		if (listeners != null) {
			final int size = listeners.size();
			for (int i = 0; i < size; i++) {
				listeners.get(i).scrollTo(x, y);
			}
		}
	}
}
