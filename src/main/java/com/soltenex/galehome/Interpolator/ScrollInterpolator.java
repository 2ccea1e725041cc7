/*
 * A deceleration curve with no overrides, so it keeps its parent's default behaviour.
 */
package com.soltenex.galehome.Interpolator;

import android.view.animation.DecelerateInterpolator;

public class ScrollInterpolator extends DecelerateInterpolator {

}
