/*
 * Draws a row of page-indicator dots, one child View per screen, each given the id SCREENFLAGBEGIN
 * plus its index and placed to the right of the previous one. init builds the row from two
 * equal-sized drawable lists holding the unfocused and focused image for each screen, capped at
 * maxScreen. scroll2Screen and setScreenFocusedFlag then swap backgrounds by finding children
 * through those ids, so init must run first.
 */
package com.soltenex.galehome.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.soltenex.utils.LogUtil;

import java.util.ArrayList;

public class ScreenFlagLayout extends RelativeLayout {
    private int mScreenNum;
    private int mCurrentScreen;
    private ArrayList<Drawable> mFocusingflags;
    private ArrayList<Drawable> mNoFocusedflags;
    private int mPadding=2;
    private int mMaxScreenNum;
    

    public ScreenFlagLayout(Context context) {
        super(context);
        // 水平居中的布局参数
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Base for the dots' view ids: dot i gets this plus i, and the RIGHT_OF rules in init refer to
     * the same ids.
     */
    static final int SCREENFLAGBEGIN  = 1178805510;
    
    public void init(ArrayList<Drawable> nofocusedflags,ArrayList<Drawable> focusingflags,int maxScreen)throws Exception {
        if (nofocusedflags==null||focusingflags==null ||
                nofocusedflags.size()!=focusingflags.size())
            throw new Exception("flagsImgs err!");
        // Clearing old dots first keeps repeated init calls from leaving duplicate ids.
        this.removeAllViews();

        mNoFocusedflags=nofocusedflags;
        mFocusingflags = focusingflags;
        mMaxScreenNum  =maxScreen;    // 最多存放的屏幕数量
        mScreenNum=mFocusingflags.size();
        // For example, seven drawable pairs with maxScreen 5 give five dots, while both lists keep
        // all seven entries.
        mScreenNum=mScreenNum>maxScreen?maxScreen:mScreenNum;
        for (int i = 0; i < mScreenNum; i++) {
            RelativeLayout.LayoutParams lp;
            lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            if (i>0)    // 垂直居中，除第一个外每个小圆点放在上一个添加的小圆点右边
                lp.addRule(RelativeLayout.RIGHT_OF, SCREENFLAGBEGIN + i-1);
            View item = new View(getContext());
            item.setId(SCREENFLAGBEGIN + i);
            // Dots start with no background and stay blank until one of the focus methods sets
            // one.
            item.setPadding(mPadding, mPadding, mPadding, mPadding);
            this.addView(item, lp);
        }
    }

    public void scroll2Screen(int curScreen, int nextScreen) {
        // Only the target is clamped, so with 5 dots a nextScreen of 8 becomes 4. curScreen is
        // used as given; if it has no dot or drawable, the exception is caught and logged and the
        // next dot is not highlighted.
        if (nextScreen >= mScreenNum)
            nextScreen = mScreenNum - 1;
        if (nextScreen < 0)
            nextScreen = 0;
        
        final int currentID = SCREENFLAGBEGIN + curScreen;
        try {
            View curView = findViewById(currentID);
            // Only these two dots change; all others keep their current backgrounds.
            curView.setBackgroundDrawable(mNoFocusedflags.get(curScreen));
            View nextView = findViewById(SCREENFLAGBEGIN + nextScreen);
            nextView.setBackgroundDrawable(mFocusingflags.get(nextScreen));
        } catch (Exception e) {
            LogUtil.e("换页出错");
        }
    }
    
    public void setScreenFocusedFlag(int screen) {
        if (screen >= mScreenNum)
            screen = mScreenNum - 1;
        if (screen < 0)
            screen = 0;

        try {
            // The loop counts children rather than mScreenNum; after init they are equal, because
            // init adds exactly mScreenNum views.
            final int screenNum = this.getChildCount();
            for (int i = 0; i < screenNum; i++) {
                View cur = findViewById(SCREENFLAGBEGIN + i);
                if (i != screen)
                    cur.setBackgroundDrawable(mNoFocusedflags.get(i));
                else
                    cur.setBackgroundDrawable(mFocusingflags.get(i));
            }
        } catch (Exception e) {
            LogUtil.e("换页出错");
        }
    }
}
