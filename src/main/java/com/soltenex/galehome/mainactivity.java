/*
 * Runs a home screen: installed apps sit on a paged grid with page dots, a dock of up to four
 * favourites and a folder panel, and the user can drag cells to reorder, merge, dock or undock
 * them. onCreate first sizes cells from the screen width, then builds the wallpaper, grids and
 * dots before loadApps fills the static mApplications and mFavorites lists. Drops and sort choices
 * end in MSG_APPS_CHANGED on mUiHandler, whose handler rebuilds the grid with refreshAppviews and
 * persists it with saveApps, and onPause saves again. Drag state lives in static fields that
 * dispatchTouchEvent updates on each event and that onDragOver and onDrop read.
 */
package com.soltenex.galehome;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltenex.galehome.Interpolator.ScrollInterpolator;
import com.soltenex.galehome.Receiver.AppIntentReceiverByCode;
import com.soltenex.galehome.anim.DragedCellAnimation;
import com.soltenex.galehome.basestruct.AppInfo;
import com.soltenex.galehome.basestruct.AppInfoComparetor;
import com.soltenex.galehome.basestruct.DbEngine;
import com.soltenex.galehome.basestruct.Size;
import com.soltenex.galehome.view.Appview;
import com.soltenex.galehome.view.CellGallery;
import com.soltenex.galehome.view.DragAppview;
import com.soltenex.galehome.view.ScreenFlagLayout;
import com.soltenex.utils.GalAnimUtil;
import com.soltenex.utils.GalAppsutil;
import com.soltenex.utils.GalDrawableUtil;
import com.soltenex.utils.GalPreferencesUtil;
import com.soltenex.utils.GalScreenUtil;
import com.soltenex.utils.GalToastUtil;
import com.soltenex.utils.LogUtil;
import com.soltenex.utils.SettingsUtil;
import com.soldevex.galehome.R;

import net.youmi.activate.Counter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 主界面：分屏的应用网格、页面指示点、常用栏、文件夹面板和拖动排序
 */
public class mainactivity extends Activity {
	/**
	 * The only what value mUiHandler acts on; any other message is ignored.
	 */
	public static final int MSG_APPS_CHANGED = 4135;
	/**
	 * Base view ids: each dock cell gets FAVORITE_BEGIN_ID plus its slot, while the grid and
	 * folder gallery are handed MAIN_BEGIN_ID and FOLDER_BEGIN_ID in initCellGallery.
	 */
	public static final int FAVORITE_BEGIN_ID = 0x49432506;
	static final int MAIN_BEGIN_ID = 0x10000;
	static final int FOLDER_BEGIN_ID = 0x20000;
	/**
	 * Dock capacity; loadApps seeds at most this many and onDrop refuses to dock beyond it.
	 */
	static final int MAX_FAVORITES = 4;
	/**
	 * Keys in the private galehome preferences: the serialized dock, the sort kind and its
	 * direction.
	 */
	static final String PREF_NAME = "galehome";
	static final String KEY_FAVORITES = "favorites";
	static final String KEY_COMPARTION = "compartion";
	static final String KEY_ISASCENT = "isAscent";

	/**
	 * The five sort ids are consecutive, so onOptionsItemSelected can subtract MENU_SORTBYNAME to
	 * get a sort kind.
	 */
	static final int MENU_SORT = 1, MENU_SORTBYNAME = 2, MENU_SORTBYTIME = 3, MENU_SORTBYSIZE = 4,
			MENU_SORTBYFREQ = 5, MENU_SORTBYCUSTDEF = 6, MENU_SETTINGS = 7, MENU_POWERSAVE = 8;

	/**
	 * Grid order as saved; entry i is cell i in mainCellGallery, and onDragOver moves list entries
	 * and cells together to keep that true.
	 */
	public static ArrayList<AppInfo> mApplications = new ArrayList<AppInfo>();
	/**
	 * Dock contents in slot order, persisted in preferences rather than in DbEngine.
	 */
	public static ArrayList<AppInfo> mFavorites = new ArrayList<AppInfo>();

	/**
	 * Measurements set once in initSizes from the screen width and shared statically with the
	 * views.
	 */
	public static Size cellSize, iconSize, iconMaskSize, killIconSize;
	public static int paddingW, paddingH, fontSizeH, SCREEN_WIDTH, wallwidth;
	/**
	 * Grid rows per page; initSizes replaces this default with the number of rows that fit.
	 */
	public static int ScreenAppsMaxRow = 4;
	public static int mAnimationDuration = 300;
	public static ImageView imageView;
	public static ArrayList<Animation> animArray = new ArrayList<Animation>();
	public static Interpolator mScrollInterpolator = new ScrollInterpolator();
	public static Interpolator mMovingInterpolator = new DecelerateInterpolator();
	/**
	 * Created in onCreate on the main thread, so its messages are handled there.
	 */
	public static Handler mUiHandler;
	public static View folder_layout;
	public static RelativeLayout favoriteReLayout;
	public static boolean isSingleProcess = false;

	// 拖动状态
	public static int dragCurX, dragCurY, lastDragCurX, lastDragCurY;
	/**
	 * Wall-clock time before which onDragOver will not swap cells again.
	 */
	public static long lastDragingTime;
	public static Appview choosedAppView;
	/**
	 * Position of the dragged item in its area's list: mApplications, the open folder's appArray
	 * or mFavorites.
	 */
	public static int choosedIndex;
	/** 0 网格, 1 文件夹, 2 常用栏 */
	public static int choosedArea;
	/**
	 * Sorting mode, in which cells shake; a tap on empty grid space or Back ends it.
	 */
	private static boolean mSortingState = false;
	/**
	 * True while a cell is dragged; only then does dispatchTouchEvent route moves and the release
	 * to the drag code.
	 */
	private static boolean mChoosedState = false;
	/**
	 * Floating copy of the dragged cell, positioned through its padding.
	 */
	static DragAppview dragAppview;
	static DragedCellAnimation dragAnimation = new DragedCellAnimation();

	public CellGallery mainCellGallery;
	public CellGallery folderCellGallery;
	ScreenFlagLayout screenFlagLayout;
	RelativeLayout rootLayout;
	RelativeLayout folderContainer;
	TextView folderTitle;
	EditText folderInput;
	/**
	 * Folder shown in the panel, or null while it is closed; renameFolder writes to it.
	 */
	AppInfo openedFolder;
	/**
	 * Cell highlighted as a merge target, cleared when the finger leaves its centre or on drop.
	 */
	Appview focusingView;
	AppIntentReceiverByCode appReceiver;
	/**
	 * Position of the last ACTION_DOWN, used to tell a tap from a drag.
	 */
	int downX, downY;

	public static boolean isSortingState() {
		return mSortingState;
	}

	public static void setSortingState(boolean state) {
		mSortingState = state;
	}

	public static boolean isChoosedState() {
		return mChoosedState;
	}

	public static void setChoosedState(boolean state) {
		mChoosedState = state;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.openLog(this);
		// 激活统计
		Counter.asyncActivate(this);
		setContentView(R.layout.main);
		// Static state outlives the activity, so a recreated activity starts outside sorting and
		// drag mode.
		mSortingState = false;
		mChoosedState = false;
		choosedAppView = null;

		// Must run before any view is built, because cellSize, SCREEN_WIDTH and ScreenAppsMaxRow
		// feed every layout below.
		initSizes();
		animArray.clear();
		int[] shakes = { R.anim.appview_shake1, R.anim.appview_shake2, R.anim.appview_shake3,
				R.anim.appview_shake4, R.anim.appview_shake5 };
		for (int id : shakes)
			animArray.add(AnimationUtils.loadAnimation(this, id));

		rootLayout = (RelativeLayout) findViewById(R.id.root_ly);
		favoriteReLayout = (RelativeLayout) findViewById(R.id.favorite_rl);
		favoriteReLayout.setTag(-2);
		// The dock is exactly one cell high.
		favoriteReLayout.getLayoutParams().height = cellSize.height;
		folder_layout = findViewById(R.id.folder_layout);
		folderContainer = (RelativeLayout) findViewById(R.id.folder_container);
		folderTitle = (TextView) findViewById(R.id.folder_title);
		folderInput = (EditText) findViewById(R.id.folder_input_edittext);
		dragAppview = (DragAppview) findViewById(R.id.dragappview);
		initFolderEditor();

		// 壁纸：比屏幕宽，随网格按比例滚动
		imageView = new ImageView(this);
		Drawable wall = getResources().getDrawable(R.drawable.bg);
		imageView.setImageDrawable(wall);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		int screenH = GalScreenUtil.getScreenHeight(this);
		Matrix m = new Matrix();
		// Scales the picture to twice the screen width and the full height, leaving a screen's
		// width of room for the wallpaper to pan as pages scroll.
		m.setScale(wallwidth * 1f / wall.getIntrinsicWidth(), screenH * 1f / wall.getIntrinsicHeight());
		imageView.setImageMatrix(m);
		// Index 0 keeps the wallpaper behind everything; the grid goes at index 1 above it.
		rootLayout.addView(imageView, 0, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		mainCellGallery = new CellGallery(this);
		// Main grid: each page is ScreenAppsMaxRow rows of four columns.
		mainCellGallery.initCellGallery(SCREEN_WIDTH, ScreenAppsMaxRow * cellSize.height, cellSize.width,
				cellSize.height, ScreenAppsMaxRow, 4, MAIN_BEGIN_ID, -1);
		rootLayout.addView(mainCellGallery, 1, new RelativeLayout.LayoutParams(SCREEN_WIDTH, 0));

		folderCellGallery = new CellGallery(this);
		// A one-row start; initFolderCellGallery reinitialises it for each folder's size.
		folderCellGallery.initCellGallery(SCREEN_WIDTH, cellSize.height, cellSize.width, cellSize.height,
				1, 4, FOLDER_BEGIN_ID, 0);
		folderContainer.addView(folderCellGallery, new RelativeLayout.LayoutParams(SCREEN_WIDTH, 0));

		screenFlagLayout = new ScreenFlagLayout(this);
		RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		flp.addRule(RelativeLayout.CENTER_IN_PARENT);
		((RelativeLayout) findViewById(R.id.screen_flag_ly)).addView(screenFlagLayout, flp);

		mUiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Refreshes the grid and persists it; the dock is rebuilt separately by
				// refreshFavorites.
				if (msg.what == MSG_APPS_CHANGED) {
					refreshAppviews();
					saveApps();
				}
			}
		};

		// Loads the lists, builds grid and dock, then saves, so a first run writes the seeded
		// lists at once.
		loadApps();
		refreshAppviews();
		refreshFavorites();
		saveApps();

		// Watches package installs and removals; the filter needs the package data scheme for
		// these broadcasts to match.
		appReceiver = new AppIntentReceiverByCode(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(appReceiver, filter);
	}

	/**
	 * 按屏幕宽度计算各单元尺寸，行数取网格可用高度能放下的整行数
	 */
	void initSizes() {
		SCREEN_WIDTH = GalScreenUtil.getScreenWidth(this);
		// The wallpaper is two screens wide.
		wallwidth = SCREEN_WIDTH * 2;
		iconSize = GalScreenUtil.getCellIconSize(SCREEN_WIDTH);
		iconMaskSize = GalScreenUtil.getMaskIconSize(SCREEN_WIDTH);
		killIconSize = GalScreenUtil.getKillIconSize(SCREEN_WIDTH);
		// Horizontal padding centres the mask icon in a quarter of the width.
		paddingW = (SCREEN_WIDTH / 4 - iconMaskSize.width) / 2;
		paddingH = 4 * SCREEN_WIDTH / 320;
		fontSizeH = 24 * SCREEN_WIDTH / 320;
		// A 480 px wide screen gives 120 px cells, paddingH 6 and fontSizeH 36; with a 60 px mask
		// icon the cell is 60+36+12 = 108 px tall.
		cellSize = new Size(SCREEN_WIDTH / 4, iconMaskSize.height + fontSizeH + paddingH * 2);
		int flagH = (int) (20 * GalScreenUtil.getDensity(this));
		// Whole rows left after the dock row and the 20 dp dot strip: 800 px tall at density 1.5
		// leaves (800-108-30)/108 = 6 rows.
		int rows = (GalScreenUtil.getScreenHeight(this) - cellSize.height - flagH) / cellSize.height;
		// At least one row, even on a very short screen.
		ScreenAppsMaxRow = rows > 0 ? rows : 1;
	}

	/**
	 * 首次启动读取已安装应用，前四个进常用栏；之后从数据库按保存的顺序读取
	 */
	void loadApps() {
		// The comparator's static sort settings are restored before any sort below uses them.
		AppInfoComparetor.compartion = GalPreferencesUtil.getPreferencesInt(this, PREF_NAME, MODE_PRIVATE,
				KEY_COMPARTION, AppInfoComparetor.APK_NAME);
		AppInfoComparetor.isAscent = GalPreferencesUtil.getPreferencesBoolean(this, PREF_NAME, MODE_PRIVATE,
				KEY_ISASCENT, true);
		DbEngine db = new DbEngine(this);
		db.open();
		ArrayList<AppInfo> saved = db.getAllAppInfos();
		db.close();
		// Installed apps supply the icons and names for dock entries; a null result becomes an
		// empty list.
		ArrayList<AppInfo> installed = GalAppsutil.loadApplications(this);
		if (installed == null)
			installed = new ArrayList<AppInfo>();
		mFavorites = new ArrayList<AppInfo>();
		String favs = GalPreferencesUtil.getPreferencesString(this, PREF_NAME, MODE_PRIVATE, KEY_FAVORITES, null);
		// Saved order is used only when the database has rows and a dock string exists; otherwise
		// the lists are seeded fresh from installed apps.
		if (saved != null && saved.size() > 0 && favs != null) {
			mApplications = saved;
			// 常用栏存为 "组件名|启动次数" 列表，图标和名称从已安装应用中取
			for (String item : favs.split(";")) {
				String[] parts = item.split("\\|");
				ComponentName cn = ComponentName.unflattenFromString(parts[0]);
				for (AppInfo app : installed) {
					// Dock entries whose component is no longer installed are skipped; a match
					// takes the saved launch count.
					if (cn != null && app.intent.getComponent().equals(cn)) {
						app.startCount = Integer.parseInt(parts[1]);
						mFavorites.add(app);
						break;
					}
				}
			}
		} else {
			Collections.sort(installed, new AppInfoComparetor());
			// Moves the first apps in sort order to the dock but stops while one app remains: with
			// three installed apps, two go to the dock and one stays in the grid.
			for (int i = 0; i < MAX_FAVORITES && installed.size() > 1; i++)
				mFavorites.add(installed.remove(0));
			mApplications = installed;
		}
	}

	/**
	 * 保存应用列表（DbEngine）和常用栏（首选项）
	 */
	void saveApps() {
		// Top-level plain apps are marked as belonging to no folder before writing.
		for (AppInfo app : mApplications) {
			if (app.isFolder == 0)
				app.folder_id = -1;
		}
		AppInfo.resetAppList(mApplications);
		DbEngine db = new DbEngine(this);
		db.open();
		// Rewrites the whole table in one transaction: all rows are deleted, then each item is
		// added back in list order.
		db.beginTran();
		db.removeAllAppInfos();
		for (AppInfo app : mApplications)
			db.addAppItem(app, true, true);
		db.endTran();
		db.close();
		// Dock format is component|startCount entries joined by ';', such as
		// pkg/.Main|3;pkg2/.Cls|0, which loadApps splits the same way.
		StringBuilder sb = new StringBuilder();
		for (AppInfo app : mFavorites) {
			if (sb.length() > 0)
				sb.append(';');
			sb.append(app.intent.getComponent().flattenToString()).append('|').append(app.startCount);
		}
		GalPreferencesUtil.writePreferenceString(this, PREF_NAME, MODE_PRIVATE, KEY_FAVORITES, sb.toString());
	}

	/**
	 * 按 mApplications 重建网格和页面指示点
	 */
	void refreshAppviews() {
		mainCellGallery.clearAnimation();
		// Every cell is rebuilt from mApplications, so no view keeps a stale position.
		mainCellGallery.removeAllViews();
		for (int i = 0; i < mApplications.size(); i++) {
			mainCellGallery.addAppview(i, new Appview(this, mApplications.get(i)));
		}
		mainCellGallery.getScreenSize(mApplications.size());
		int screen = mainCellGallery.getCurrentScreen();
		// If removals shrank the page count, the current page is clamped: on page index 2 with two
		// pages left it moves to 1, and with no pages to 0.
		if (screen > mainCellGallery.getMaxScreen() - 1)
			screen = Math.max(0, mainCellGallery.getMaxScreen() - 1);
		mainCellGallery.setCurrentScreen(screen);
		// Jumps to the page's offset without animation.
		mainCellGallery.scrollTo(screen * SCREEN_WIDTH, 0);
		initScreenFlagLayout();
		setScreenFocusedFlag(screen);
		// New cells start still, so the shake is restarted in sorting mode.
		if (mSortingState)
			GalAnimUtil.playAppViewAnim(null, this);
	}

	void refreshFavorites() {
		favoriteReLayout.removeAllViews();
		for (int i = 0; i < mFavorites.size(); i++) {
			Appview av = new Appview(this, mFavorites.get(i));
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) av.getLayoutParams();
			// Slot i sits i cell widths from the left, putting the dock cells side by side.
			lp.leftMargin = i * cellSize.width;
			av.setId(FAVORITE_BEGIN_ID + i);
			av.setAppViewListener(true);
			favoriteReLayout.addView(av, lp);
		}
		if (mSortingState)
			GalAnimUtil.playAppViewAnim(null, this);
	}

	public void initScreenFlagLayout() {
		int max = mainCellGallery.getMaxScreen();
		ArrayList<Drawable> normal = new ArrayList<Drawable>();
		ArrayList<Drawable> current = new ArrayList<Drawable>();
		for (int i = 0; i < max; i++) {
			// Each dot gets its own drawables, one normal and one current per page.
			normal.add(getResources().getDrawable(R.drawable.normalscreen));
			current.add(getResources().getDrawable(R.drawable.currentscreen));
		}
		try {
			screenFlagLayout.init(normal, current, max);
			// 小圆点按图片大小显示，之间留出间隔
			for (int i = 0; i < screenFlagLayout.getChildCount(); i++) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) screenFlagLayout.getChildAt(i).getLayoutParams();
				// Dots are square at the image's width, with a half-width gap before each dot but
				// the first.
				lp.width = lp.height = normal.get(i).getIntrinsicWidth();
				lp.leftMargin = i > 0 ? lp.width / 2 : 0;
			}
		} catch (Exception e) {
			// A failure only logs and leaves the dots as they were.
			LogUtil.e(e.toString());
		}
	}

	public void setScreenFocusedFlag(int i) {
		screenFlagLayout.setScreenFocusedFlag(i);
	}

	public void changeScreenFlag(int from, int to) {
		screenFlagLayout.scroll2Screen(from, to);
	}

	/**
	 * 打开文件夹面板，显示其中的应用
	 */
	public void initFolderCellGallery(AppInfo folder, boolean withAnim) {
		openedFolder = folder;
		int index = AppInfo.getIndexFromAppList(mApplications, folder);
		int size = folder.appArray.size();
		// Rows round up to whole rows of four: five apps need two rows, and an empty folder still
		// gets one.
		int rows = size == 0 ? 1 : (size + 3) / 4;
		folderCellGallery.removeAllViews();
		folderCellGallery.initCellGallery(SCREEN_WIDTH, rows * cellSize.height, cellSize.width, cellSize.height,
				rows, 4, FOLDER_BEGIN_ID, index);
		for (int i = 0; i < size; i++)
			folderCellGallery.addAppview(i, new Appview(this, folder.appArray.get(i)));
		folderCellGallery.getScreenSize(size);
		folderTitle.setText(folder.name);
		folderTitle.setVisibility(View.VISIBLE);
		// The panel opens showing the title, not the editor.
		folderInput.setVisibility(View.GONE);
		folder_layout.setVisibility(View.VISIBLE);
		if (withAnim)
			folder_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.folder_show));
	}

	void closeFolder() {
		if (folder_layout.getVisibility() != View.VISIBLE)
			return;
		// Commits a pending rename before hiding, so closing by tap or Back keeps an edited name.
		renameFolder();
		folder_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.folder_hide));
		folder_layout.setVisibility(View.GONE);
		// From here renameFolder does nothing until another folder opens.
		openedFolder = null;
	}

	void initFolderEditor() {
		folderTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				folderInput.setText(folderTitle.getText());
				folderTitle.setVisibility(View.GONE);
				folderInput.setVisibility(View.VISIBLE);
				folderInput.requestFocus();
			}
		});
		folderInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done, or Enter from a hardware keyboard (IME_NULL), finishes the edit.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
					renameFolder();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 输入框打开时，把新名字写入文件夹并保存
	 */
	void renameFolder() {
		// Acts only while the editor is shown for an open folder, so closeFolder can call it every
		// time.
		if (folderInput.getVisibility() != View.VISIBLE || openedFolder == null)
			return;
		String name = folderInput.getText().toString().trim();
		folderInput.setVisibility(View.GONE);
		folderTitle.setVisibility(View.VISIBLE);
		// A blank name just closes the editor and keeps the old title.
		if (name.length() == 0)
			return;
		folderTitle.setText(name);
		int index = AppInfo.getIndexFromAppList(mApplications, openedFolder);
		// A folder in the grid is renamed through its cell, otherwise on the AppInfo directly;
		// saveApps then writes it either way.
		if (index >= 0)
			mainCellGallery.getAppview(index).setAppviewName(name);
		else
			openedFolder.name = name;
		saveApps();
	}

	public static void initDragAppview(String name, Drawable icon) {
		dragAppview.setText(name);
		// Bounds make the icon draw at the mask size; a null icon leaves text only.
		if (icon != null)
			icon.setBounds(0, 0, iconMaskSize.width, iconMaskSize.height);
		dragAppview.setCompoundDrawables(null, icon, null, null);
	}

	/**
	 * 浮动副本从被按下的单元格移到手指处
	 */
	public static void showDragAppView(Appview view) {
		// 结束网格手势的长按状态，之后的移动交给网格自己的翻屏检查
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, dragCurX, dragCurY, 0);
		((View) view.getParent()).dispatchTouchEvent(cancel);
		cancel.recycle();
		// Uses dragCurX and dragCurY, so an event must already have passed through
		// dispatchTouchEvent.
		moveDragAppview();
		dragAppview.setVisibility(View.VISIBLE);
		dragAnimation.setAnimationListener(null);
		// Animates the copy out from the pressed cell; the listener is cleared first so an earlier
		// hide-on-end cannot fire.
		dragAnimation.prepareAnimation(dragAppview, view, true);
		dragAppview.startAnimation(dragAnimation);
	}

	static void moveDragAppview() {
		// Top-left padding centres a cell-sized copy on the finger: at (200, 300) with 120x108
		// cells the padding is (140, 246).
		dragAppview.setPadding(dragCurX - cellSize.width / 2, dragCurY - cellSize.height / 2, 0, 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each event updates the shared finger position that the drag code reads.
		dragCurX = (int) ev.getX();
		dragCurY = (int) ev.getY();
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = dragCurX;
			downY = dragCurY;
		}
		// While dragging, moves are handled here and then still reach the views below, but a
		// release goes to the views first, then ends the drag and is consumed.
		if (mChoosedState) {
			if (action == MotionEvent.ACTION_MOVE) {
				moveDragAppview();
				onDragOver(ev);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				super.dispatchTouchEvent(ev);
				onDrop();
				return true;
			}
		} else if (action == MotionEvent.ACTION_UP && Math.abs(dragCurX - downX) < 10
				&& Math.abs(dragCurY - downY) < 10) {
			if (folder_layout.getVisibility() == View.VISIBLE) {
				// A tap outside the open folder panel closes it and is swallowed.
				if (!isInside(folder_layout, ev.getX(), ev.getY())) {
					closeFolder();
					return true;
				}
			} else if (mSortingState && !isInside(favoriteReLayout, ev.getX(), ev.getY())
					&& mainCellGallery.getFocusingIndex(ev, true) < 0) {
				stopSorting();
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	static boolean isInside(View v, float x, float y) {
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		// Compares in window coordinates; the range is half-open, so a point on the right or
		// bottom edge is outside.
		return x >= loc[0] && x < loc[0] + v.getWidth() && y >= loc[1] && y < loc[1] + v.getHeight();
	}

	/**
	 * 拖到另一单元格左右两侧时让位，拖到中间时显示合并为文件夹的状态
	 */
	void onDragOver(MotionEvent ev) {
		int index = -1;
		// Only drags from the grid look for a target, and not while the finger is over the dock or
		// folder panel.
		if (choosedArea == 0 && !isInside(favoriteReLayout, ev.getX(), ev.getY()) && !isInside(folder_layout, ev.getX(), ev.getY()))
			index = mainCellGallery.getFocusingIndex(ev, true);
		Appview target = index >= 0 && index != choosedIndex ? mainCellGallery.getAppview(index) : null;
		// A hit on a cell's middle (focusing place 1) means merge, but a dragged folder is never
		// merged.
		boolean center = target != null && mainCellGallery.getFocusingPlace() == 1
				&& mApplications.get(choosedIndex).isFolder == 0;
		// The old highlight is cleared when the finger moves to another cell or off its centre.
		if (focusingView != null && (focusingView != target || !center)) {
			focusingView.change2NormalStatus();
			focusingView = null;
		}
		if (target == null)
			return;
		if (center) {
			target.change2FocusingStatus();
			focusingView = target;
		} else if (System.currentTimeMillis() > lastDragingTime) {
			mainCellGallery.swapAppviewLayout(choosedIndex, index);
			mApplications.add(index, mApplications.remove(choosedIndex));
			choosedIndex = index;
			lastDragingTime = System.currentTimeMillis() + 300;
		}
	}

	/**
	 * 松手：放进常用栏、合并为文件夹、移出文件夹或常用栏，或保存新的顺序
	 */
	void onDrop() {
		// Decided from the last finger position recorded by dispatchTouchEvent.
		boolean overDock = isInside(favoriteReLayout, dragCurX, dragCurY);
		boolean overFolder = folder_layout.getVisibility() == View.VISIBLE && isInside(folder_layout, dragCurX, dragCurY);
		boolean changed = true;
		// 排序或放回原处时浮动副本飞回单元格，其余情况直接隐藏
		boolean backToCell = false;
		if (choosedArea == 0) {
			AppInfo app = mApplications.get(choosedIndex);
			// Docking needs a plain app and a free slot; otherwise a highlighted target means
			// merge.
			if (overDock && app.isFolder == 0 && mFavorites.size() < MAX_FAVORITES) {
				mApplications.remove(choosedIndex);
				mFavorites.add(app);
				refreshFavorites();
			} else if (focusingView != null) {
				mergeIntoFolder(app, focusingView.getBindAppInfo());
			} else if (!overDock) {
				// A plain reorder sets and saves sort kind APK_ORDER, so the stored setting
				// reflects the hand-made order.
				AppInfoComparetor.compartion = AppInfoComparetor.APK_ORDER;
				saveSortPreference();
				backToCell = true;
			} else {
				// Over the dock but unable to dock: nothing changes and the copy flies back.
				changed = false;
			}
		} else if (choosedArea == 1 && openedFolder != null && !overFolder) {
			// Dragged out of the panel: the app leaves the folder, the folder icon is redrawn from
			// the apps left, and the app joins the end of the grid.
			AppInfo app = openedFolder.appArray.remove(choosedIndex);
			openedFolder.icon = GalDrawableUtil.createFolderDrawable(null, openedFolder.appArray, this, iconMaskSize);
			app.folder_id = -1;
			mApplications.add(app);
			closeFolder();
		} else if (choosedArea == 2 && !overDock) {
			// The dock cannot be emptied; removing its last app only shows a toast.
			if (mFavorites.size() <= 1) {
				GalToastUtil.center(getString(R.string.cantremovelastfav), this);
				changed = false;
			} else {
				// The undocked app joins the end of the grid.
				mApplications.add(mFavorites.remove(choosedIndex));
				refreshFavorites();
			}
		} else {
			changed = false;
		}
		if (focusingView != null) {
			focusingView.change2NormalStatus();
			focusingView = null;
		}
		mChoosedState = false;
		// The copy flies back only if its source cell is still attached; otherwise it hides at
		// once.
		if ((backToCell || !changed) && choosedAppView != null && choosedAppView.getParent() != null) {
			dragAnimation.prepareAnimation(dragAppview, choosedAppView, false);
			dragAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation a) {
				}

				public void onAnimationRepeat(Animation a) {
				}

				public void onAnimationEnd(Animation a) {
					dragAppview.setVisibility(View.GONE);
				}
			});
			dragAppview.startAnimation(dragAnimation);
		} else {
			dragAppview.setVisibility(View.GONE);
		}
		choosedAppView = null;
		mainCellGallery.invalidate();
		// The handler rebuilds the grid and saves on a later turn of the main loop, after this
		// method returns.
		if (changed)
			mUiHandler.sendEmptyMessage(MSG_APPS_CHANGED);
	}

	/**
	 * 拖到应用中间松手：两个应用合成文件夹，或把应用加入已有文件夹
	 */
	void mergeIntoFolder(AppInfo app, AppInfo target) {
		// The app is removed first, so indexOf below finds the target's position after the shift.
		mApplications.remove(app);
		AppInfo folder = target;
		// A plain target is replaced in place by a new folder holding the target first and then
		// the dragged app; an existing folder just has the app appended.
		if (target.isFolder == 0) {
			folder = AppInfo.createFolderAppInfo("Folder");
			mApplications.set(mApplications.indexOf(target), folder);
			folder.appArray.add(target);
		}
		folder.appArray.add(app);
		folder.icon = GalDrawableUtil.createFolderDrawable(null, folder.appArray, this, iconMaskSize);
	}

	void stopSorting() {
		mSortingState = false;
		GalAnimUtil.stopAppViewAnim(this);
	}

	void saveSortPreference() {
		// Persists the comparator's static settings for loadApps to restore.
		GalPreferencesUtil.writePreferenceInt(this, PREF_NAME, MODE_PRIVATE, KEY_COMPARTION,
				AppInfoComparetor.compartion);
		GalPreferencesUtil.writePreferenceBoolean(this, PREF_NAME, MODE_PRIVATE, KEY_ISASCENT,
				AppInfoComparetor.isAscent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the folder or ends sorting and is always consumed, so Back never leaves this
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (folder_layout.getVisibility() == View.VISIBLE)
				closeFolder();
			else if (mSortingState)
				stopSorting();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu sort = menu.addSubMenu(0, MENU_SORT, 0, R.string.menu_sort);
		sort.add(0, MENU_SORTBYNAME, 0, R.string.menu_sortbyname);
		sort.add(0, MENU_SORTBYTIME, 1, R.string.menu_sortbytime);
		sort.add(0, MENU_SORTBYSIZE, 2, R.string.menu_sortbysize);
		sort.add(0, MENU_SORTBYFREQ, 3, R.string.menu_sortbyfreq);
		sort.add(0, MENU_SORTBYCUSTDEF, 4, R.string.menu_sortbycustdef);
		menu.add(0, MENU_SETTINGS, 1, R.string.menu_app_settings);
		menu.add(0, MENU_POWERSAVE, 2, R.string.menu_onekey_powersave);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id >= MENU_SORTBYNAME && id <= MENU_SORTBYCUSTDEF) {
			// 与 AppInfoComparetor 的 APK_NAME..APK_ORDER 一一对应；再选同一种则反向
			int comp = id - MENU_SORTBYNAME;
			if (AppInfoComparetor.compartion == comp)
				AppInfoComparetor.isAscent = !AppInfoComparetor.isAscent;
			else
				AppInfoComparetor.compartion = comp;
			saveSortPreference();
			Collections.sort(mApplications, new AppInfoComparetor());
			mUiHandler.sendEmptyMessage(MSG_APPS_CHANGED);
			return true;
		} else if (id == MENU_SETTINGS) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		} else if (id == MENU_POWERSAVE) {
			SettingsUtil.OneKeySaveEnergy(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume so changes made in SettingsActivity apply on return.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		isSingleProcess = sp.getBoolean("single_process", false);
		// Scroll animation type 3 when the setting is absent.
		CellGallery.mCellScrollAnimType = Integer.parseInt(sp.getString("swicthanimtype",
				"3"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving here keeps the database current if the process is later killed in the background.
		saveApps();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(appReceiver);
		super.onDestroy();
	}
}
