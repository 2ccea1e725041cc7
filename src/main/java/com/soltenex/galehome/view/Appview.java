/*
 * A launcher cell for one app or folder, made of an icon view, a name label below it and a kill
 * button that starts hidden. initByCode or initByInflate builds the children and binds an AppInfo,
 * and both end by asking AsyncDrawableUtil to compose the icon with the kill badge into
 * iconWithKill. The shake animation switches between the plain icon and the badged icon, depending
 * on the app status and the parent's tag. Click and long-click handlers read and write static
 * state in mainactivity, such as the sorting state, the chosen index and area, and the drag view.
 * The badge drawables, camera and matrix are static and shared by every instance.
 */
package com.soltenex.galehome.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltenex.galehome.anim.MovingAnimation;
import com.soltenex.galehome.basestruct.AppInfo;
import com.soltenex.galehome.mainactivity;
import com.soltenex.galehome.util.AsyncDrawableUtil;
import com.soltenex.galehome.util.Global;
import com.soltenex.utils.GalAnimUtil;
import com.soltenex.utils.GalAppsutil;
import com.soltenex.utils.GalDialogUtil;
import com.soltenex.utils.GalDrawableUtil;
import com.soltenex.utils.GalScreenUtil;
import com.soltenex.utils.GalVibratorUtil;
import com.soltenex.utils.LogUtil;
import com.soldevex.galehome.R;

public class Appview extends RelativeLayout {
	static final int CELL_LAYOUT_ID = 0x00123456;
	static final int CELL_ICON_ID = 0x00123458;
	static final int CELL_NAME_ID = 0x00123457;
	static final int CELL_KILLBTN_ID = 0x00123459;
	private AppInfo mAppInfo;
	private Context mContext;
	/**
	 * Static counter that getDefaultNameView increments, so each name view it creates gets a
	 * distinct id.
	 */
	private static int CHILDVIEWID = 0x12345678;
	private TextView nameView;
	private View iconView, killBtn;
	RelativeLayout root;
	MovingAnimation movingAnimation;
	/**
	 * Loaded lazily by the AppInfo constructor, so the first such instance's resources supply them
	 * for all cells.
	 */
	public static Drawable killIcon;
	public static Drawable appIconBg;
	public static Drawable folderIconBg;
	public static Drawable stableIcon;
	/**
	 * Set by the async callback in onAppIconChanged; it is null until composition finishes and
	 * again after resetAppivew.
	 */
	private Drawable iconWithKill;
	/**
	 * For a folder, the icon applied on the first switch to focusing; resetAppivew clears it so
	 * the next focus applies it again.
	 */
	private Drawable focusingIcon;
	boolean mIsFocusing;
	/**
	 * Read by the composition callback, because the badged icon may arrive after startAnima has
	 * already chosen plain or badged.
	 */
	boolean mIsRunningAnima;
	private static Camera mCamera;
	private static Matrix mMatrix;

	/**
	 * The two framework constructors leave mContext, the static drawables and the children unset;
	 * initByCode and initByInflate bind the children and mAppInfo but never mContext.
	 */
	public Appview(Context context) {
		super(context);
	}

	public Appview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Appview(Context context, AppInfo appInfo) {
		super(context);
		mContext = context;
		if (killIcon == null) {
			killIcon = getResources().getDrawable(R.drawable.killapp);

		}
		if (stableIcon == null) {
			stableIcon = getResources().getDrawable(R.drawable.killapp);

		}
		if (appIconBg == null) {
			appIconBg = getResources().getDrawable(R.drawable.cell_cover);
		}
		if (folderIconBg == null) {
			folderIconBg = getResources().getDrawable(R.drawable.cell_folder_bg);
		}
		if (null == mCamera) {
            mCamera = new Camera();
        }
        if (null == mMatrix) {
            mMatrix = new Matrix();
        }
		// The statics are loaded first because initByCode ends in onAppIconChanged, which passes
		// killIcon on.
		initByCode(context, appInfo);

	}

	public void initByCode(Context context, AppInfo appInfo) {
		// Clearing first lets this run again on the same view without stacking duplicate children.
		removeAllViews();
		mAppInfo = appInfo;
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(mainactivity.cellSize.width, mainactivity.cellSize.height);
		setId(R.id.cell_layout);
		setClipChildren(true);
		setBackgroundDrawable(null);
		setClickable(true);
		setLayoutParams(rootParams);

		RelativeLayout.LayoutParams nameparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, mainactivity.fontSizeH);
		nameparams.setMargins(0, 0, 0, mainactivity.paddingH);
		nameparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nameView = new TextView(context);
		nameView.setId(R.id.cell_name);
		nameView.setTextSize(13);
		nameView.setMaxLines(2);
		nameView.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
		nameView.setGravity(Gravity.CENTER_HORIZONTAL);
		nameView.setTextColor(getResources().getColor(R.color.cell_name_color));
		nameView.setShadowLayer(2, 2, 2, getResources().getColor(R.color.cell_shadow_color));
		nameView.setText(mAppInfo.name);
	
		
		
		
		addView(nameView, nameparams);
		// The ABOVE rule refers to the name view's id, so nameView must be given that id before it
		// is laid out.
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(mainactivity.iconMaskSize.width,mainactivity.iconMaskSize.height);
		iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iconParams.addRule(RelativeLayout.ABOVE, R.id.cell_name);
		
		iconView = new View(context);
		iconView.setId(R.id.cell_icon);
		iconView.setBackgroundDrawable(mAppInfo.icon);
		addView(iconView, iconParams);

		
		RelativeLayout.LayoutParams killBtnParams = new RelativeLayout.LayoutParams(mainactivity.killIconSize.width, mainactivity.killIconSize.height);
		killBtnParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.cell_icon);
		killBtnParams.addRule(RelativeLayout.ALIGN_TOP, R.id.cell_icon);
		// Negative margins push the button out past the icon's top-left corner by a third of the
		// padding, e.g. paddingW 30 gives 10 px to the left.
		killBtnParams.setMargins(-mainactivity.paddingW / 3, -mainactivity.paddingH / 3, 0, 0);
		killBtn = new View(context);
		killBtn.setBackgroundColor(Color.TRANSPARENT);
		// The button stays transparent; the badge the user sees is drawn inside iconWithKill, and
		// this view only catches the tap.
		killBtn.setVisibility(View.GONE);
		addView(killBtn, killBtnParams);
		
		setKillIconListener();
		movingAnimation = new MovingAnimation();
		setAnimationCacheEnabled(false);
		setDrawingCacheEnabled(false);

		// Starts the badge composition; its callback then picks the plain or badged icon.
		onAppIconChanged();
	}

	/**
	 * This inflates the layout again whenever the views removed above are gone (inflate returns
	 * this view as root), and then applies the same sizes and bindings as initByCode.
	 */
	public void initByInflate(Context context, AppInfo appInfo) {
		removeAllViews();
		mAppInfo = appInfo;
		if (root == null || root.getChildCount() == 0) {
			root = (RelativeLayout) inflate(context, R.layout.cell_layout, this);
		}
		killBtn = root.findViewById(R.id.cell_killBtn);
		iconView = root.findViewById(R.id.cell_icon);
		nameView = (TextView) root.findViewById(R.id.cell_name);

		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(mainactivity.cellSize.width, mainactivity.cellSize.height);
		setClickable(true);
		setLayoutParams(rootParams);

		// The layout params come from the XML layout, so its rules stay and only height and
		// margins are overridden.
		RelativeLayout.LayoutParams nameparams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
		nameparams.height = mainactivity.fontSizeH;
		nameparams.setMargins(0, 0, 0, mainactivity.paddingH);
		nameView.setTextSize(13);
		nameView.setText(mAppInfo.name);
		nameView.setLayoutParams(nameparams);

		iconView.setBackgroundDrawable(mAppInfo.icon);

		RelativeLayout.LayoutParams killBtnParams = (RelativeLayout.LayoutParams) killBtn.getLayoutParams();
		killBtnParams.width = mainactivity.killIconSize.width;
		killBtnParams.height = mainactivity.killIconSize.height;
		killBtnParams.setMargins(-mainactivity.paddingW / 3, -mainactivity.paddingH / 3, 0, 0);
		killBtn.setLayoutParams(killBtnParams);
		setKillIconListener();
		movingAnimation = new MovingAnimation();
		setAnimationCacheEnabled(false);
		setDrawingCacheEnabled(false);

		onAppIconChanged();
	}

	public void startAnima(Animation anim) {
		mIsRunningAnima = true;
		if (null == anim) {
			// A null animation picks a random entry from animArray: with size 4 and a random 0.8,
			// the index is (int)3.2 = 3. An empty list makes get throw.
			int i = (int) (Math.random() * mainactivity.animArray.size());
			anim = mainactivity.animArray.get(i);
		}
		if(isShouldShowRemoveIcon()){
			showRemoveIcon();
		}else{
			hideRemoveIcon();
		}
		
		iconView.startAnimation(anim);
	}

	/**
	 * Always restores the plain icon and hides the button, whatever startAnima showed.
	 */
	public void stopAnima() {
		iconView.clearAnimation();
		hideRemoveIcon();
		mIsRunningAnima = false;
	}

	public void change2FocusingStatus() {
		if (!mIsFocusing) {
			mIsFocusing = true;

			// stopAnima runs first so the plain icon it sets is then replaced by the focusing
			// image.
			stopAnima();
			// A folder (isFolder 1) gets its own icon only the first time; any other cell shows
			// folderIconBg, marking it as a drop target.
			if(mAppInfo.isFolder == 1){
				if(null == focusingIcon){
					focusingIcon = mAppInfo.icon;
					iconView.setBackgroundDrawable(focusingIcon);
				}
			}else{
				iconView.setBackgroundDrawable(folderIconBg);
			}
			nameView.setVisibility(View.INVISIBLE);

		}
	}

	public void change2NormalStatus() {
		if (mIsFocusing) {
			LogUtil.i("change2NormalStatus");
			nameView.setVisibility(View.VISIBLE);
			mIsFocusing = false;
			// A null argument makes startAnima pick a random animation again.
			startAnima(null);
		}
	}

	public boolean isFocusing() {
		return mIsFocusing;
	}

	/**
	 * Drops both cached icons so the new binding gets a fresh badge composition.
	 */
	public void resetAppivew() {
		iconView.setBackgroundDrawable(mAppInfo.icon);
		nameView.setText(mAppInfo.name);
		iconWithKill = null;
		focusingIcon = null;
		onAppIconChanged();
	}

	public void onAppIconChanged() {
		// If mAppInfo.icon is null, the callback never fires and iconWithKill stays as it was.
		AsyncDrawableUtil.createCellIconWithKill(mAppInfo.icon, killIcon, new AsyncDrawableUtil.DrawabelCallBack() {
			@Override
			public void onFinishDrawable(Drawable desDrawable) {
				iconWithKill = desDrawable;
				if (mIsRunningAnima && isShouldShowRemoveIcon()) {
					showRemoveIcon();
				}else{
					hideRemoveIcon();
				}

			}
		});

	}

	/**
	 * If composition has not finished, iconWithKill is null and the icon background is cleared
	 * until the callback arrives.
	 */
	private void showRemoveIcon() {
		
		iconView.setBackgroundDrawable(iconWithKill);
		killBtn.setVisibility(View.VISIBLE);
	}

	private boolean isShouldShowRemoveIcon() {
		// The parent's tag is parsed as an integer; no parent, a null tag (the text "null") or
		// non-numeric text leaves tag at 0.
		int tag = 0;
		try {
			View parentView = (View) getParent();
			String tagText = String.valueOf(parentView.getTag());
			tag = Integer.valueOf(tagText);
		} catch (Exception ignored) {
		}
		// The badge shows unless the app status is 1 or the parent tag is -2; e.g. tag "-2" gives
		// false whatever the status.
		return (mAppInfo.getAppstatus() != 1) && (tag != -2);
	}

	private void hideRemoveIcon() {
		iconView.setBackgroundDrawable(mAppInfo.icon);
		killBtn.setVisibility(View.GONE);
	}

	/**
	 * A null app is ignored. In normal mode a folder opens its gallery and an app is launched; in
	 * sorting mode only folders open.
	 */
	public void DoClickEvent(AppInfo curApp) {
		if (curApp != null) {
			if (!mainactivity.isSortingState()) {
				if (curApp.isFolder == 1) {
					mainactivity mt = (mainactivity) mContext;
					mt.initFolderCellGallery(curApp, true);
				} else {
					// Counts the launch before starting the activity; with isSingleProcess, the
					// package's running process is closed first.
					curApp.startCount++;
					if(mainactivity.isSingleProcess){
						GalAppsutil.closeRunningProcess(false,mContext, curApp.intent.getComponent().getPackageName());
					}
					mContext.startActivity(curApp.intent);

					// 点击打开应用程序时震动！
					GalVibratorUtil.DoVibrating(mContext, 30);
				}
			} else {
				if (curApp.isFolder == 1) {
					mainactivity mt = (mainactivity) mContext;
					mt.initFolderCellGallery(curApp, true);

					// Stops the main cells' animation, then shakes the folder's cells, so only the
					// open folder stays in sorting motion.
					GalAnimUtil.stopAppViewAnim(mt);
					mt.folderCellGallery.startShakeAppviews(null);
				}
			}
		}
	}

	/**
	 * The first long press switches to sorting mode; each long press records the chosen cell, its
	 * index and area (1 for a child of a folder, 0 for the main list), then shows the drag view.
	 */
	public boolean DoLongClickEvent(AppInfo appInfo) {
		if (appInfo != null) {
			if (!mainactivity.isSortingState()) {
				mainactivity.setSortingState(true);
				LogUtil.i("切换到卸载排序模式");
				mainactivity ma = (mainactivity) mContext;
				GalAnimUtil.playAppViewAnim(null, ma);
				// folder内部不启动快速排列动画
				if (appInfo.folder_id < 0) {
					ma.folderCellGallery.stopShakeAppviews();
				}
			}
			// The drag view gets a copy of the icon, so changes to the drag image leave the cell's
			// drawable alone.
			mainactivity.initDragAppview(appInfo.name, GalDrawableUtil.copyDrawable(appInfo.icon));
			mainactivity.choosedAppView = this;
			// A child app is one with isFolder 0 and a folder_id of 0 or more; its index is looked
			// up in the parent folder's appArray.
			if (appInfo.isFolder == 0 && appInfo.folder_id >= 0) {
				AppInfo folder = AppInfo.getFolderByChild(mainactivity.mApplications, appInfo);
				int index = AppInfo.getIndexFromAppList(folder.appArray, appInfo);
				mainactivity.choosedIndex = index;
				mainactivity.choosedArea = 1;
				mainactivity.setChoosedState(true);
				LogUtil.i("长按folderGallery的第" + index + "项:" + getAppviewName());
			} else {
				int index = AppInfo.getIndexFromAppList(mainactivity.mApplications, appInfo);
				mainactivity.choosedIndex = index;
				mainactivity.choosedArea = 0;
				mainactivity.setChoosedState(true);
				LogUtil.i("长按mainGallery的第 " + index + "项:" + getAppviewName());
			}

			// The drag time is set 500 ms ahead of now.
			mainactivity.lastDragingTime = System.currentTimeMillis() + 500;
			mainactivity.lastDragCurX = mainactivity.dragCurX;
			mainactivity.lastDragCurY = mainactivity.dragCurY;
			mainactivity.showDragAppView(this);
			GalVibratorUtil.DoVibrating(mContext, 60);
		}
		// Returning false leaves the long press unconsumed, so the framework may still treat
		// lifting the finger as a click.
		return false;
	}

	/**
	 * Only a true argument changes anything: the view becomes long-clickable and gets the favorite
	 * handlers below, which find their AppInfo from the view id.
	 */
	public void setAppViewListener(boolean isFavoriteItem) {
		if (isFavoriteItem) {

			this.setLongClickable(true);
		if (!isFavoriteItem) {
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DoClickEvent(null);
				}
			});

			this.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return DoLongClickEvent(null);
				}
			});

		} else {
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A favorite's view id is its index in mFavorites plus FAVORITE_BEGIN_ID; a
					// smaller id gives a negative index and the click is ignored.
					int index = getId() - mainactivity.FAVORITE_BEGIN_ID;
					if (index >= 0) {
						AppInfo appInfo = mainactivity.mFavorites.get(index);
						DoClickEvent(appInfo);
					}
				}
			});

			this.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int index = getId() - mainactivity.FAVORITE_BEGIN_ID;
					if (index >= 0) {
						AppInfo appInfo = mainactivity.mFavorites.get(index);
						GalVibratorUtil.DoVibrating(mContext, 60);
						if (!mainactivity.isSortingState()) {
							mainactivity.setSortingState(true);
							GalAnimUtil.playAppViewAnim(null, (mainactivity) mContext);
						}
						mainactivity.initDragAppview(appInfo.name, GalDrawableUtil.copyDrawable(appInfo.icon));
						mainactivity.choosedAppView = (Appview) v;
						mainactivity.choosedIndex = index;
						// Area 2 marks the favorites bar, next to 0 for the main list and 1 for
						// folders.
						mainactivity.choosedArea = 2;
						mainactivity.setChoosedState(true);
						LogUtil.i("长按常用栏的：  " + appInfo.name);

						mainactivity.lastDragingTime = System.currentTimeMillis() + 500;
						mainactivity.lastDragCurX = mainactivity.dragCurX;
						mainactivity.lastDragCurY = mainactivity.dragCurY;
						 GalVibratorUtil.DoVibrating(mContext, 60);
					}
					return false;
				}
			});

		}
		}

	}

	/**
	 * The button acts only in sorting mode: an app gets the system uninstall screen, and a folder
	 * asks for confirmation first.
	 */
	private void setKillIconListener() {
		killBtn.setOnClickListener(new View.OnClickListener() {
			// 当点击取消图标时，则是要卸载该应用
			@Override
			public void onClick(View v) {
				if (mainactivity.isSortingState()) {
					AppInfo curApp = getBindAppInfo();
					if (curApp != null) {
						if (curApp.isFolder == 0) {
							LogUtil.i("卸载应用 " + curApp.name);
							// 单个应用卸载
							Uri uninstallUri = Uri.fromParts("package", curApp.intent.getComponent().getPackageName(), null);
							Intent intent = new Intent(Intent.ACTION_DELETE, uninstallUri);
							mContext.startActivity(intent);
						} else {
							deleteFolder();
						}
					}
				}
			}
		});
	}

	private void deleteFolder() {

		// The bound AppInfo is read again when the user confirms, since switchAppView may rebind
		// this cell while the dialog is open.
		AlertDialog.Builder buidler = GalDialogUtil.createAskDialog(mContext, "删除提示", "确定要删除文件夹？", null);
		buidler.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AppInfo appInfo = getBindAppInfo();
				dialog.dismiss();
				if (appInfo == null || appInfo.isFolder != 1) {
					return;
				}

				mainactivity mainactivity = (mainactivity) mContext;
				mainactivity.mApplications.remove(appInfo);

				// Each child is appended with order set to the list size at that moment, so orders
				// continue on: with 10 entries left, three children get 10, 11 and 12.
				int size = appInfo.appArray.size();
				for (int i = 0; i < size; i++) {
					AppInfo apt = appInfo.appArray.get(i);
					apt.order = mainactivity.mApplications.size();
					mainactivity.mApplications.add(apt);
				}
				mainactivity.folder_layout.setVisibility(View.GONE);
				// The activity's UI handler is told that the list changed.
				mainactivity.mUiHandler.sendEmptyMessage(mainactivity.MSG_APPS_CHANGED);
			}
		});
		buidler.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		buidler.create().show();
	}

	/**
	 * Swaps the bound apps and the kill button visibility; each setBindAppInfo resets its view and
	 * starts a new badge composition, whose callback sets the button visibility again.
	 */
	public static void switchAppView(Appview firstView, Appview secondView) {
		if (firstView == null || secondView == null) {
			return;
		}
		AppInfo temInfo = firstView.getBindAppInfo();
		firstView.setBindAppInfo(secondView.getBindAppInfo());
		secondView.setBindAppInfo(temInfo);

		int tVisibility = firstView.killBtn.getVisibility();
		firstView.killBtn.setVisibility(secondView.killBtn.getVisibility());
		secondView.killBtn.setVisibility(tVisibility);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

	}

	/**
	 * Draws the name, then the icon, then the kill button, so the button ends up on top.
	 */
	private void drawChildren(Canvas canvas) {
		long drawingTime = getDrawingTime();
		drawChild(canvas, nameView, drawingTime);
		
		drawIconView(canvas,drawingTime);
		drawChild(canvas, killBtn, drawingTime);
	}

	/**
	 * The camera's current transform is copied into the shared matrix and skewed before the icon
	 * child is drawn.
	 */
	private void drawIconView(Canvas canvas, long drawingTime) {

		Camera camera = mCamera;
		Matrix matrix = mMatrix;

		canvas.save();

		camera.save();
		camera.getMatrix(matrix);
		camera.restore();
		matrix.postSkew(drawingTime, drawingTime, drawingTime, drawingTime);
		drawChild(canvas, iconView, drawingTime);

	}

	/**
	 * The icon's own animation is cleared first so it does not run alongside the MovingAnimation
	 * prepared for this index.
	 */
	public void prepareAnimation(int index) {
		iconView.clearAnimation();
		movingAnimation.prepareAnimmation(index, this);
	}

	/**
	 * Runs movingAnimation on the whole cell, not just the icon; the null check covers cells built
	 * by a framework constructor.
	 */
	public void startAnimation() {
		if (movingAnimation != null) {
			startAnimation(movingAnimation);
		}
	}

	/**
	 * The label text is returned, not mAppInfo.name, though setAppviewName keeps the two the same.
	 */
	public String getAppviewName() {
		return nameView.getText().toString();
	}

	public void setAppviewName(String name) {
		// Writes through to the bound AppInfo, so every holder of that object sees the new name.
		mAppInfo.name = name;
		nameView.setText(name);
	}
	public void setNameViewVisibility(int visibility){
		if(nameView != null){
			nameView.setVisibility(visibility);
		}
	}

	/**
	 * The icon is stored on the AppInfo, then resetAppivew redraws it and composes a new badge.
	 */
	public void setAppviewIcon(Drawable icon) {
		mAppInfo.icon = icon;
		resetAppivew();
	}

	public AppInfo getBindAppInfo() {
		return mAppInfo;
	}

	public void setBindAppInfo(AppInfo mAppInfo) {
		this.mAppInfo = mAppInfo;
		resetAppivew();
	}

	public boolean contains(int x, int y) {
		// Converts the point into the parent's coordinates, the frame of getLeft/getTop: with the
		// parent at left 100, x 150 becomes 50, which lies inside a cell spanning 40 to 120.
		int temX = x - GalScreenUtil.getParentLeft(this);
		int temY = y -GalScreenUtil.getParentTop(this);
		LogUtil.i("hover point is " + x + "," + y);
		LogUtil.i("hover point is " + temX + "," + temY);
		Rect rect = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
		LogUtil.i("hover appview is " + rect.toShortString());
		return  rect.contains(temX, temY);
	}

	/**
	 * getLocationInWindow writes into the same array last, so the window coordinates are what is
	 * returned.
	 */
	public int[] getLocationOnScreen() {
		int offset[] = new int[2];
		this.getLocationOnScreen(offset);
		this.getLocationInWindow(offset);
		return offset;
	}

	@SuppressWarnings("unused")
	private TextView getDefaultIconView() {
		TextView iconView = new TextView(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mainactivity.iconSize.width, mainactivity.iconSize.height);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		return iconView;
	}

	private TextView getDefaultKillBtn() {
		TextView killBtn = new TextView(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mainactivity.killIconSize.width, mainactivity.killIconSize.height);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.setMargins(0, 0, -mainactivity.paddingW / 2, --mainactivity.paddingH / 2);
		showRemoveIcon();
		killBtn.setLayoutParams(lp);
		return killBtn;
	}

	private RelativeLayout getDefaultImgLayout() {
		RelativeLayout imgLayout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(98, 88);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.addRule(RelativeLayout.ABOVE, nameView.getId());
		imgLayout.setBackgroundResource(R.drawable.cell_cover);
		imgLayout.setLayoutParams(lp);
		return imgLayout;
	}

	private TextView getDefaultNameView() {
		TextView nameView = new TextView(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, mainactivity.fontSizeH);
		// Shifting right by one halves the padding, e.g. 20 gives a bottom margin of 10.
		lp.setMargins(0, 0, 0, (mainactivity.paddingH >> 1));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nameView.setTextSize(12);
		nameView.setGravity(Gravity.CENTER_HORIZONTAL);
		nameView.setTextColor(Global.getCellTextColor());
		nameView.setShadowLayer(2, 2, 2, Global.getCellShadowColor());
		nameView.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
		nameView.setMaxLines(2);
		nameView.setLayoutParams(lp);
		// The post-increment gives each new label the next id from the shared counter.
		nameView.setId(CHILDVIEWID++);
		return nameView;
	}
}
