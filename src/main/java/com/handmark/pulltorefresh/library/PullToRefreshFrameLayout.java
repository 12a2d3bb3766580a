/*
 * Adapts the pull-to-refresh base class to a FrameLayout that scrolls vertically.
 * createRefreshableView builds the inner FrameLayout, and when the check against ActivityBasea.H
 * passes it uses a subclass whose overScrollBy also reports each overscroll to OverscrollHelper.
 * The base class asks isReadyForPullStart and isReadyForPullEnd whether a pull may begin at either
 * edge. The start check walks the view's children and grandchildren and stops at the first one
 * that is not at its top.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

public class PullToRefreshFrameLayout extends PullToRefreshBase<FrameLayout> {
    static {
        // A static initializer runs once, when the class is first initialized and before any
        // constructor.
        ActivityBasea.a();
    }

    public PullToRefreshFrameLayout(Context context) {
        super(context);
    }

    public PullToRefreshFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshFrameLayout(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshFrameLayout(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        // Declared final, so subclasses cannot change the pull axis.
        return Orientation.VERTICAL;
    }

    @Override
    protected FrameLayout createRefreshableView(Context context, AttributeSet attrs) {
        FrameLayout scrollView;
        // Below this threshold a plain FrameLayout is used, so overscroll is never forwarded to
        // OverscrollHelper.
        if (Build.VERSION.SDK_INT >= ActivityBasea.H) {
            scrollView = new InternalFrameLayoutSDK9(context, attrs);
        } else {
            scrollView = new FrameLayout(context, attrs);
        }

        // Gives the inner view a fixed resource id whichever branch built it.
        scrollView.setId(R.id.scrollview);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
    	// We need to do a Hierachy traversal
        return isReadyForPullStartRecursive(mRefreshableView, 2);

    }
    
    /*
     * Checks if the view is scrolled to the top.
     *
     * @param view View to check
     * @param remaining number of levels still to descend
     * @return true if the view is scrolled to the top.
     */
    private boolean isReadyForPullStartRecursive(ViewGroup view, int remaining) {

    	// The base class calls this with 2, so children (remaining 2) and grandchildren (remaining
    	// 1) are checked; at remaining 0 the method returns true without looking further.
    	if(remaining > 0) {
    		for (int i = 0; i < view.getChildCount(); i++) {
                View child = view.getChildAt(i);
                if (child instanceof AdapterView<?>) {
                	AdapterView<?> av = (AdapterView<?>)child;
                    // An adapter view counts as not at the top when its first visible item is past
                    // index 0, or when its first child's top edge is below 0.
                    if (av.getFirstVisiblePosition() > 0
                            || (av.getChildCount() > 0 && av.getChildAt(0).getTop() > 0)) {
                        return false;
                    }
                } else if (child.getScrollY() > 0) {
                    // Child rowscroll is not at Top
                    return false;
                }
                
                // The recursion runs whether the child is an AdapterView or not. One false
                // anywhere ends the whole walk.
                if ((child instanceof ViewGroup)) {
                    if (!isReadyForPullStartRecursive((ViewGroup)child, remaining - 1)) {
                    	return false;
                    }
                }
            }	
    	}
        // Also reached for an empty group, so a view with no children is ready to pull.
        return true;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View scrollViewChild = mRefreshableView.getChildAt(0);
        if (null != scrollViewChild) {
            // getHeight() here is the outer pull-to-refresh layout's height. For example, a 1500
            // px child in a 1000 px layout must be scrolled to at least 500.
            return mRefreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
        }
        // With no child there is nothing to reach the end of, so a pull from the end never starts.
        return false;
    }

    @TargetApi(9)
    final class InternalFrameLayoutSDK9 extends FrameLayout {
        static {
            ActivityBasea.a();
        }

        public InternalFrameLayoutSDK9(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

            // The framework's result is kept and returned unchanged, so the helper only adds pull
            // handling on top of normal overscroll.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Does all of the hard work...
            OverscrollHelper.overScrollBy(PullToRefreshFrameLayout.this, deltaX, scrollX, deltaY, scrollY, getScrollRange(),
                    isTouchEvent);

            return returnValue;
        }

        /**
         * @return ScrollView Y scroll range
         */
        private int getScrollRange() {
            int scrollRange = 0;
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                // Child height minus the inner height without vertical padding, clamped at 0. For
                // example, a 1200 px child, 1000 px height and padding 20+30 give 1200-950 = 250.
                scrollRange = Math.max(0, child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
            }
            return scrollRange;
        }
    }
}
