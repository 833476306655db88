/*
 * A page-change listener for the full-screen gallery that passes each selected page index back to
 * the gallery activity's view pager.
 */
package com.dorvano.client.layout.activities;

import androidx.viewpager.widget.ViewPager;

public final class FullScreenPagerListener extends ViewPager.SimpleOnPageChangeListener {
    final ExpertFullScreenImageGalleryActivity activity;

    public FullScreenPagerListener(ExpertFullScreenImageGalleryActivity expertFullScreenImageGalleryActivity) {
        this.activity = expertFullScreenImageGalleryActivity;
    }

    public final void onPageSelected(int i) {
        // The pager is looked up again on every call and may be null, in which case the selection
        // is ignored.
        if (ExpertFullScreenImageGalleryActivity.getViewPager(this.activity) != null) {
            ExpertFullScreenImageGalleryActivity.getViewPager(this.activity)
                    .setCurrentItem(i);
        }
    }
}
