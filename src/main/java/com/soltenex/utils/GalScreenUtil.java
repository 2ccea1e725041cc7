/*
 * Turns the default display and a view's ancestor chain into pixel sizes and offsets. The methods
 * work in three ways. Some ask the WindowManager for the display's width, height and density. Some
 * sum layout or scroll offsets up a view's parents, or subtract window offsets, so they only give
 * real values once layout has run. The rest are pure functions that map a screen width in pixels
 * to a size, using fixed values for some widths and integer scaling from a 320 or 480 pixel base
 * for the others. All methods are static and keep no state between calls.
 */
package com.soltenex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.soltenex.galehome.basestruct.Size;

public class GalScreenUtil {
	
	/**
	 * Only the constructor touches this field; every method takes its own Context or View, so an
	 * instance carries nothing the methods use.
	 */
	private Context activity;
	public GalScreenUtil(Context activity)
	{
		this.activity = activity;
	}
	
	
	/**
	 * Reads the default display's width in pixels through the deprecated Display.getWidth, so the
	 * value follows the current orientation.
	 */
	public static int getScreenWidth(Context activity){
		final WindowManager WM = (WindowManager) activity
                                        .getSystemService(Context.WINDOW_SERVICE);
		
		@SuppressWarnings("deprecation")
		int width = WM.getDefaultDisplay().getWidth();
		
		return width;
		
	}
	
	/**
	 * Takes the same route as getScreenWidth but for the height, so the two values swap when the
	 * device rotates.
	 */
	public static int getScreenHeight(Context activity){
		final WindowManager WM = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
		
		@SuppressWarnings("deprecation")
		int height = WM.getDefaultDisplay().getHeight();
		return height;
		
	}
	
	/**
	 * Returns the logical density scale from DisplayMetrics, which is 1.0 at 160 dpi; multiplying
	 * a dp value by it gives pixels.
	 */
	public static float getDensity(Context activity){
		final WindowManager WM = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
		
		DisplayMetrics dm = new DisplayMetrics(); //获取屏幕信息  
		WM.getDefaultDisplay().getMetrics(dm);     
		float density = dm.density;
		return density;
		
	}
	
	/**
	 * 根据屏幕宽度获取状态栏高度
	 * @return
	 */
	public static int getStatusBarHeight(int SCREENWIDTH){

        int statusBarHeight = 0; 
        // The two listed widths use fixed heights; 480 gets 38 rather than 37, which is what 25 *
        // 480 / 320 = 37.5 would truncate to.
        switch(SCREENWIDTH)
        {
            case 320:
                statusBarHeight = 25;
                break;
            case 480:
                statusBarHeight = 38;
                break;
            default:
                // Multiplying before dividing keeps integer precision: width 720 gives 25 * 720 =
                // 18000, and 18000 / 320 = 56 after truncation. Width 0 falls here and gives 0.
                statusBarHeight = 25 * SCREENWIDTH/320;
                break;
        }
        
        return statusBarHeight;
	} 
	
	/**
	 * 通过Activity获取标题栏高度
	 * @return
	 */
	public static int getTitleBarHeight(Activity activity){
		// The visible frame's top is where the status bar ends, and the content view's top is its
		// offset inside the decor. The difference is the height of whatever sits between them,
		// such as a title bar. Both values come from layout, so before the first layout pass they
		// can be 0.
		Rect rect = new Rect();  
		//此处获得的是Activity的Window  
		Window window = activity.getWindow();  
		//获得状态栏的高度  
		window.getDecorView().getWindowVisibleDisplayFrame(rect);  
		int statusBarHeight = rect.top;  
		int contentViewTop =   
	    activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();  
		//获得标题栏的高度  
		int titleBarHeight = contentViewTop - statusBarHeight;
		return titleBarHeight;
	}
	
	/**
	 * Sums getLeft of each ancestor, nearest first, up to and including the first FrameLayout. The
	 * result is where the view's parent starts in the coordinates of that FrameLayout's own
	 * parent; the view's own getLeft is not included.
	 */
	public static int getParentLeft(View view)
	{
		int left = 0;
		ViewParent parent  = view.getParent();
		while(parent!=null)
		{
			left+=((View)parent).getLeft();
			// The FrameLayout's offset is added before the loop stops, so it is the last ancestor
			// counted; with no FrameLayout the walk runs until getParent returns null.
			if(parent instanceof FrameLayout)
			{
				break;
			}
			parent = parent.getParent();
		}
		return left;
	}
	
	/**
	 * Walks the same ancestors as getParentLeft but adds their horizontal scroll, so the result
	 * can correct that sum for containers that have scrolled.
	 */
	public static int getParentScrollX(View view)
	{
		int left = 0;
		ViewParent parent  = view.getParent();
		while(parent!=null)
		{
			left+=((View)parent).getScrollX();
			if(parent instanceof FrameLayout)
			{
				break;
			}
			parent = parent.getParent();
		}
		return left;
	}
	
	/**
	 * Vertical counterpart of getParentScrollX, over the same ancestors and with the same
	 * FrameLayout stop.
	 */
	public static int getParentScrollY(View view)
	{
		int left = 0;
		ViewParent parent  = view.getParent();
		while(parent!=null)
		{
			left+=((View)parent).getScrollY();
			if(parent instanceof FrameLayout)
			{
				break;
			}
			parent = parent.getParent();
		}
		return left;
	}
	
	
	/**
	 * Vertical counterpart of getParentLeft: the sum of getTop from the parent up to and including
	 * the first FrameLayout ancestor.
	 */
	public static int getParentTop(View view)
	{
		int top = 0;
		ViewParent parent  = view.getParent();
		while(parent!=null)
		{
			top+=((View)parent).getTop();
			if(parent instanceof FrameLayout)
			{
				break;
			}
			parent = parent.getParent();
		}
		return top;
	}
	
	
	/**
	 * 获取Mask Icon Size
	 * @param SCREENWIDTH
	 * @return
	 */
	public static Size getMaskIconSize(int SCREENWIDTH){
		Size maskIconSize = new Size();
		// Width 0 means the screen could not be measured and gets 110 by 100, the sizes for a 480
		// pixel screen; any other width scales those values from the 480 base.
		switch(SCREENWIDTH)
        {
            case 0: //default, 测量不到屏幕时宽度为0
            	maskIconSize.width = 110;
            	maskIconSize.height = 100;
                break;
            default:
            	// Example: width 720 gives 110 * 720 / 480 = 165 by 100 * 720 / 480 = 150; width
            	// 320 gives 73 by 66 after truncation.
            	maskIconSize.width = 110 * SCREENWIDTH/480;
            	maskIconSize.height = 100 * SCREENWIDTH/480;
                break;
        }
		return maskIconSize;
	}
	
	
	/**
	 * 获取Kill Icon Size
	 * @param SCREENWIDTH
	 * @return
	 */
	public static Size getKillIconSize(int SCREENWIDTH){
		Size killIconSize = new Size();
		// Widths 0 and 320 both give 30, and 480 is fixed at 40 although scaling would give 45;
		// other widths scale 30 from a 320 base.
		switch(SCREENWIDTH)
        {
            case 0: //default, 测量不到屏幕时宽度为0
            	killIconSize.width = 30;
            	killIconSize.height = 30;
                break;
            case 320:
            	killIconSize.width = 30;
            	killIconSize.height = 30;
             	break;
            case 480:
                killIconSize.width = 40;
            	killIconSize.height = 40;
                break;
            default:
            	// Example: width 720 gives 30 * 720 = 21600, and 21600 / 320 = 67.5, truncated to
            	// 67 on each side.
            	killIconSize.width = 30 * SCREENWIDTH/320;
            	killIconSize.height = 30 * SCREENWIDTH/320;
                break;
        }
		return killIconSize;
	}
	
	/**
	 * 获取Kill Icon Width
	 * @param SCREENWIDTH
	 * @return
	 */
	@Deprecated
	public static int getKillIconW(int SCREENWIDTH){
		int killIconW = 0;
		switch(SCREENWIDTH)
        {
            case 0: //default, 测量不到屏幕时宽度为0
            	killIconW = 30;
                break;
            case 320:
            	killIconW = 30;
             	break;
            case 480:
                killIconW = 40;
                break;
            default:
                killIconW = 30 * SCREENWIDTH/320;
                break;
        }
		return killIconW;
	}
	
	/**
	 * 获取拖拽实体单元尺寸
	 * @param SCREENWIDTH
	 * @return
	 */
	public static Size getDragCellSize(int SCREENWIDTH){
		Size dragCellSize = new Size();
		// Unlike the icon sizes there is no case for 0, so an unmeasured width yields a 0 by 0
		// cell. The fixed 480 values match what scaling would give.
		switch(SCREENWIDTH)
        {
            case 320:
            	dragCellSize.width = 80;
            	dragCellSize.height = 110;
             	break;
            case 480:
            	dragCellSize.width = 120;
            	dragCellSize.height = 165;
                break;
            default:
            	// Example: width 720 gives 80 * 720 / 320 = 180 wide and 110 * 720 / 320 = 247
            	// tall after truncation.
            	dragCellSize.width = 80 * SCREENWIDTH/320;
            	dragCellSize.height = 110 * SCREENWIDTH/320;
                break;
        }
		return dragCellSize;
	}
	
	
	/**
	 * 获取icon item 的尺寸 size
	 * @param SCREENWIDTH
	 * @return
	 */
	public static Size getCellIconSize(int SCREENWIDTH){
		Size cellIconSize = new Size();
		// The fixed values do not follow the scaling rule: 320 gives 56 and 480 gives 84, while
		// other widths scale from 48, so 321 gives 48 and 720 gives 108.
		switch(SCREENWIDTH)
        {
            case 0: //default, 测量不到屏幕时宽度为0
            	cellIconSize.width = 42;
            	cellIconSize.height = 42;
                break;
            case 320:
            	cellIconSize.width = 56;
            	cellIconSize.height = 56;
             	break;
            case 480:
            	cellIconSize.width = 84;
            	cellIconSize.height = 84;
                break;
            default:
            	cellIconSize.width = 48 * SCREENWIDTH/320;
            	cellIconSize.height = 48 * SCREENWIDTH/320;
                break;
        }
		return cellIconSize;
	}
	
	/**
	 * 获取icon item 的尺寸 width
	 * @param SCREENWIDTH
	 * @return
	 */
	@Deprecated
	public static int getCellIconW(int SCREENWIDTH){
		// Gives the same result as getCellIconH for every width. Here 320 and 480 agree with the
		// 48 * width / 320 rule, and a width of 0 gets 36.
		int cellIconW = 0;
		switch(SCREENWIDTH)
        {
            case 0: //default, 测量不到屏幕时宽度为0
                cellIconW = 36;
            	break;
            case 320:
            	cellIconW = 48;
             	break;
            case 480:
                cellIconW = 72;
                break;
            default:
                cellIconW = 48 * SCREENWIDTH/320;
                break;
        }
		return cellIconW;
	}
	
	/**
	 * 获取icon item 的尺寸 height
	 * @param SCREENWIDTH
	 * @return
	 */
	@Deprecated
	public static int getCellIconH(int SCREENWIDTH)
	{
		// Mirrors getCellIconW, so the icon's sides match. It differs from getCellIconSize, which
		// uses 42, 56 and 84 for the fixed widths.
		int cellIconH = 0;
		switch(SCREENWIDTH)
        {
            case 0: //default, 测量不到屏幕时宽度为0
                cellIconH = 36;
            	break;
            case 320:
            	cellIconH = 48;
             	break;
            case 480:
                cellIconH = 72;
                break;
            default:
                cellIconH = 48 * SCREENWIDTH/320;
                break;
        }
		return cellIconH;
	}
}
