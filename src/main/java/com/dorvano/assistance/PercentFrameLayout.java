/*
 * Lays out its visible children inside a rectangle given as percentages of its own size, centering
 * each child in that rectangle. setPercentages stores left, top, width and height percentages, and
 * onMeasure limits each child to the percentage width and height. onLayout then centers every
 * child inside the percentage area and hands a LayoutFrame with the layout's own bounds to the
 * registered LayoutListener observers. Percentages default to the whole area.
 */
package com.dorvano.assistance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.syvonia.jfkit.utilities.Observers;

public class PercentFrameLayout extends ViewGroup {
    // ==============================================================================================
    // Constants
    // ==============================================================================================
    public static final int DEFAULT_STATE = 0;
    // ==============================================================================================
    // Members
    // ==============================================================================================
    private final Observers<LayoutListener> m_layoutObservers;
    /**
     * Default percentages 0, 0, 100 and 100 make the child area the full layout.
     */
    private int m_leftPercent;
    private int m_topPercent;
    private int m_widthPercent;
    private int m_heightPercent;
    // ==============================================================================================
    // Construction
    // ==============================================================================================
    public PercentFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        m_layoutObservers = new Observers<>();
        m_leftPercent = 0;
        m_topPercent = 0;
        m_widthPercent = 100;
        m_heightPercent = 100;
    }

    // ==============================================================================================
    // Public
    // ==============================================================================================
    public final void addLayoutListener(LayoutListener layoutListener) {
        m_layoutObservers.g(layoutListener);
    }

    /**
     * Only stores the values, unchecked, and requests no new layout; they take effect on the next
     * measure and layout pass.
     */
    public final void setPercentages(int leftPercent, int topPercent, int widthPercent, int heightPercent) {
        m_leftPercent = leftPercent;
        m_topPercent = topPercent;
        m_widthPercent = widthPercent;
        m_heightPercent = heightPercent;
    }
    // ==============================================================================================
    // ViewGroup
    // ==============================================================================================
    /// Get a child to be centered in this layout's percentage of size
    @Override public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Example: with bounds 0,0,1000,600 and percentages 25, 0, 50 and 100, the area is 500
        // wide and 600 high, starting at x 250. A 400 by 300 child is then placed from 300,150 to
        // 700,450. Integer division rounds each step down.
        final int parentWidth = right - left;
        final int parentHeight = bottom - top;
        final int actualWidth = (parentWidth * m_widthPercent) / 100;
        final int actualHeight = (parentHeight * m_heightPercent) / 100;
        final int offsetLeft = (parentWidth * m_leftPercent) / 100 + left;
        final int offsetTop = (parentHeight * m_topPercent) / 100 + top;
        for (int childIndex = 0; childIndex < this.getChildCount(); ++childIndex) {
            final View child = this.getChildAt(childIndex);
            // GONE children take no space and are skipped here as in onMeasure.
            if (child.getVisibility() == View.GONE) continue;
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            // A child larger than the area gives a negative half-difference, so it overhangs both
            // sides equally instead of being clipped.
            final int childLeft = offsetLeft + (actualWidth - childWidth) / 2;
            final int childTop = offsetTop + (actualHeight - childHeight) / 2;
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }

        // The frame carries this layout's own bounds and changed flag, not the children's
        // positions.
        final LayoutFrame frame = new LayoutFrame(this, changed, left, top, right, bottom);

        // Notify the observers
        m_layoutObservers.e(frame, false);
    }

    @Override public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Per the Android View rules, an UNSPECIFIED spec yields Integer.MAX_VALUE here, while
        // AT_MOST and EXACTLY yield the spec size.
        final int parentWidthMeasureSize = View.getDefaultSize(Integer.MAX_VALUE, widthMeasureSpec);
        final int parentHeightMeasureSize = View.getDefaultSize(Integer.MAX_VALUE, heightMeasureSpec);
        this.setMeasuredDimension(
                View.MeasureSpec.makeMeasureSpec(parentWidthMeasureSize, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(parentHeightMeasureSize, View.MeasureSpec.EXACTLY)
        );
        // Children get an AT_MOST limit of the percentage size: with a 1000 wide parent and 50
        // percent width, each child may measure up to 500.
        final int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec((parentWidthMeasureSize * m_widthPercent) / 100, View.MeasureSpec.AT_MOST);
        final int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec((parentHeightMeasureSize * m_heightPercent) / 100, View.MeasureSpec.AT_MOST);
        for (int childIndex = 0; childIndex < this.getChildCount(); ++childIndex) {
            final View child = this.getChildAt(childIndex);
            if (child.getVisibility() != View.GONE) {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    /**
     * Returning false shows a child's pressed state at once on touch, as is normal for a container
     * that does not scroll.
     */
    @Override public final boolean shouldDelayChildPressedState() {
        return false;
    }
}
