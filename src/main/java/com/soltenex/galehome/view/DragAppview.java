/*
 * A TextView that can be placed by hand: layoutDragView records the bounds it was given and lays
 * the view out there, and setFrame then refuses frames at the origin once a nonzero left and top
 * have been recorded.
 */
package com.soltenex.galehome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DragAppview extends TextView {

    public DragAppview(Context context) {
        super(context);
    }

    public DragAppview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragAppview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    int layoutCount = 0;
    int[] lastLayout = { 0, 0, 0, 0 };

    public void layoutDragView(int l, int t, int r, int b) {
        layoutCount = 0;
        lastLayout[0] = l;
        lastLayout[1] = t;
        lastLayout[2] = r;
        lastLayout[3] = b;

        super.layout(l, t, r, b);
    }
    // 已手动布局到非零位置时，忽略回到原点的布局
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // For example, after layoutDragView(40, 80, 120, 160), a layout pass to (0, 0, …) returns
        // false and leaves the view at 40,80. If either recorded left or top is zero, every frame
        // is accepted.
        if (l==0&&t==0&&lastLayout[0]!=0&&lastLayout[1]!=0)
            return false;
        return super.setFrame(l, t, r, b);
    }
}
