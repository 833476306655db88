package com.dorvano.client.layout.activities;

import pager.PagerChangeListener;

/**
 * Keeps the activity's pager on the selected page.
 */
public final class FullScreenPagerListener implements PagerChangeListener {
    final ExpertFullScreenImageGalleryActivity activity;

    public FullScreenPagerListener(ExpertFullScreenImageGalleryActivity expertFullScreenImageGalleryActivity) {
        this.activity = expertFullScreenImageGalleryActivity;
    }

    public final void onPageSelected(int i) {
        // The pager may still be null, in which case the selection is dropped.
        if (ExpertFullScreenImageGalleryActivity.getViewPager(this.activity) != null) {
            ExpertFullScreenImageGalleryActivity.getViewPager(this.activity)
                    .setCurrentItem(i);
        }
    }
}
