/*
 * Shows a list of images full screen in a swipeable ViewPager, taking the list and start index
 * from intent extras whose keys come from ExpertImageGalleryActivity. onCreate registers a
 * non-exported receiver for ACTION_FINISH, so a broadcast can close the screen. It then builds a
 * FullScreenImagePagerAdapter over a copy of the images, and with no images it logs an error and
 * finishes. onDestroy removes the page listener and unregisters the receiver, undoing what
 * onCreate set up.
 */
package com.dorvano.client.layout.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.adapters.FullScreenImagePagerAdapter;
import com.dorvano.client.layout.adapters.ImageGalleryHost;
import com.dorvano.data.StringPair2;
import com.dorvano.roots.LayoutInflateItem;

import androidx.core.content.ContextCompat;
import app.callbacks.AppLog;
import content.ContentPage;

import java.util.ArrayList;

public class ExpertFullScreenImageGalleryActivity extends BaseDrawerActivity implements ImageGalleryHost
{
	/**
	 * This action differs from the thumbnail gallery's ACTION_FINISH, so each screen can be closed
	 * by broadcast on its own.
	 */
	public static final String ACTION_FINISH = "finish_image_full_gallery_activity";

	private Toolbar toolbar;
	private ViewPager viewPager;
	private ArrayList<StringPair2> images;
	private int startPosition;

	private static ImageGalleryHost galleryListener;

	// Close receiver
	private final BroadcastReceiver finishReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			finish(); // Close the activity
		}
	};

	// Page change listener
	private final ViewPager.OnPageChangeListener pageChangeListener = new FullScreenPagerListener(this);

	/**
	 * A static accessor gives helper classes such as the page listener access to the private
	 * pager.
	 */
	public static ViewPager getViewPager(final ExpertFullScreenImageGalleryActivity activity)
	{
		return activity.viewPager;
	}

	@Override
	public final int getDefaultOrientation2()
	{
		return 13;
	}

	@Override
	public final boolean isDarkTheme()
	{
		return true;
	}

	@Override
	public final void prepareLayout()
	{
		super.prepareLayout();

		setBackTitle(getString(R.string.general_back));
		setNavigationEnabled(false);
		setNavigationIcon(LayoutResources.getInstance().getNavigationBackIcon(this, true));
		setDrawerLocked(true);
	}

	@Override
	public final ContentPage getToolbarProvider()
	{
		return new LayoutInflateItem(R.layout.expert_full_screen_image_gallery_activity);
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setDrawerLocked(true);
		hideNavigationBar();
		setStatusBarVisible(true);
		setKeepScreenOn(true);


		// Set close broadcast receiver
		ContextCompat.registerReceiver(this, finishReceiver, new IntentFilter(ACTION_FINISH), ContextCompat.RECEIVER_NOT_EXPORTED);

		// Get the view pager
		viewPager = findViewById(R.id.vp);
		toolbar = findViewById(R.id.toolbar);

		// Get the images from the intent
		final Intent intent = getIntent();
		if (intent != null) {

			// Both extras are read only when an intent exists. The start position defaults to 0
			// when missing.
			images = intent.getParcelableArrayListExtra(ExpertImageGalleryActivity.EXTRA_IMAGES);
			startPosition = intent.getIntExtra(ExpertImageGalleryActivity.EXTRA_POSITION, 0);
		}

		// Check if we have images
		if (images != null && !images.isEmpty())
		{
			// Create the adapter
			final ArrayList<StringPair2> slides = new ArrayList<>(images);
			final FullScreenImagePagerAdapter adapter = new FullScreenImagePagerAdapter(slides);
			adapter.setHost(this);
			// The pager has no adapter until this point, so the start position is set only after
			// the adapter is attached.
			viewPager.setAdapter(adapter);
			viewPager.addOnPageChangeListener(pageChangeListener); // Set the listener
			viewPager.setCurrentItem(startPosition); // Set the start position
		}
		else
		{
			AppLog.errorTagged(this, "Failed to show full screen image gallery: no images to show.");
			finish(); // Finish if there are no images
		}
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();

		// Remove the listener and the receiver
		viewPager.removeOnPageChangeListener(pageChangeListener);
		unregisterReceiver(finishReceiver);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// The toolbar's home button behaves like a back press.
			simulateBackPress(false);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final String getLogName()
	{
		return "ExpertFullScreenImageGalleryActivity";
	}
}
