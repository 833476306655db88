/*
 * Draws the divider drawable under each visible RecyclerView child, across the list's width inside
 * its horizontal padding; one drawable, loaded once, is given new bounds and drawn per child.
 */
package com.dorvano.client.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.glasses.R;

public final class DividerItemDecoration
    extends RecyclerView.ItemDecoration {
  private final Drawable divider;

    public DividerItemDecoration(Context context) {
        divider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    @Override
  public void onDraw(Canvas c, RecyclerView parent) {
    final int left = parent.getPaddingLeft();
    final int right = parent.getWidth() - parent.getPaddingRight();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);

      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      // Starts below the child's bottom margin and is as tall as the drawable's intrinsic height:
      // child bottom 200, margin 8 and a 2 px drawable give 208 to 210.
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top + divider.getIntrinsicHeight();

      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }
}
