/*
 * Shows a grid of image thumbnails taken from a process-wide static list, and opens a selected
 * image in ExpertFullScreenImageGalleryActivity. Callers fill the list through addImage and
 * clearImages before starting the activity. onCreate copies the list into the instance only when
 * the launching intent carries extras, then builds the grid. updateGridLayout derives the column
 * count from screen width and installs a fresh ExpertGalleryAdapter, and it runs again on every
 * configuration change. A non-exported ACTION_FINISH receiver, registered in onCreate and removed
 * in onDestroy, lets a broadcast close the screen.
 */
package com.dorvano.client.layout.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.adapters.ExpertGalleryAdapter;
import com.dorvano.client.layout.adapters.GalleryHost;
import com.dorvano.client.layout.adapters.GallerySelectionListener;
import com.dorvano.data.StringPair2;
import com.dorvano.roots.LayoutInflateItem;

import androidx.core.content.ContextCompat;
import content.ContentPage;

import java.util.ArrayList;
import java.util.List;

public class ExpertImageGalleryActivity extends BaseDrawerActivity implements GallerySelectionListener, GalleryHost
{
	/**
	 * These extra keys are also read by ExpertFullScreenImageGalleryActivity, so both screens
	 * share one naming.
	 */
	public static final String EXTRA_IMAGES = "KEY_IMAGES";
	public static final String EXTRA_POSITION = "KEY_POSITION";

	public static final String ACTION_FINISH = "finish_image_gallery_activity";

	/**
	 * The list is shared by all instances and keeps its contents until clearImages is called, even
	 * after the activity is destroyed.
	 */
	private static final List<StringPair2> imageList;

	static
	{
		imageList = new ArrayList<>();
	}

	private int gridColumns;
	private ArrayList<StringPair2> images;
	private RecyclerView recyclerView;

	private static GalleryHost galleryListener;

	public static void addImage(final StringPair2 image)
	{
		// Additions are appended in order and duplicates are kept. They reach only galleries
		// created after this call.
		ExpertImageGalleryActivity.imageList.add(image);
	}

	public static void clearImages()
	{
		ExpertImageGalleryActivity.imageList.clear();
	}

	// Close receiver
	private final BroadcastReceiver finishReceiver = new GalleryCloseReceiver(this);

	@Override
	public final int getDefaultOrientation2()
	{
		return 3;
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

		setBackTitle(getString(R.string.general_close));
		setNavigationEnabled(false);
		setNavigationIcon(LayoutResources.getInstance().getNavigationCloseIcon(this, true));
		setDrawerLocked(true);
	}

	@Override
	public final ContentPage getToolbarProvider()
	{
		return new LayoutInflateItem(R.layout.expert_image_gallery_activity);
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setDrawerLocked(true);
		hideNavigationBar(); // Full screen for gallery
		setStatusBarVisible(true);
		setKeepScreenOn(true);

		// Initialize broadcast receiver for ACTION_FINISH
		ContextCompat.registerReceiver(this, finishReceiver, new IntentFilter(ACTION_FINISH), ContextCompat.RECEIVER_NOT_EXPORTED);

		// Get images from intent
		final Intent intent = getIntent();
		if (intent != null)
		{
			// and put it into the images array
			if (intent.getExtras() != null)
				images = new ArrayList<>(imageList);
		}

		// Get the recycler view
		recyclerView = findViewById(R.id.recyclerViewImages);
		updateGridLayout();
	}

	public final void updateGridLayout()
	{
		// Calculate the number of columns based on screen width and a 100dp item width
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// 100dp is converted to pixels for the current density. For example, density 2.625 gives
		// 262.5 px.
		final float itemWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, displayMetrics);
		// For example, a 1080 px wide screen divided by 262.5 px gives 4.11, which floors to 4
		// columns.
		gridColumns = (int)Math.round(Math.floor(displayMetrics.widthPixels / itemWidth));

		// Set the grid layout manager and adapter
		recyclerView.setLayoutManager(new GridLayoutManager(this, gridColumns));
		// A new adapter is built each time, so it gets the current column count and display
		// metrics along with the layout manager.
		final ExpertGalleryAdapter adapter = new ExpertGalleryAdapter(this, images, gridColumns, displayMetrics);
		adapter.setListener(this);
		adapter.setHost(this);
		recyclerView.setAdapter(adapter);
	}

	public final void openFullScreen(final int position)
	{
		// The position must be a valid index into images, as reported by the adapter.
		final StringPair2 selectedImage = images.get(position);

		// Only the selected image is sent, so the full-screen pager shows one page at index 0 and
		// cannot swipe to its neighbours.
		final ArrayList<StringPair2> fullImageList = new ArrayList<StringPair2>();
		fullImageList.add(selectedImage);

		final Intent intent = new Intent(this, ExpertFullScreenImageGalleryActivity.class);
		intent.putParcelableArrayListExtra(EXTRA_IMAGES, fullImageList);
		intent.putExtra(EXTRA_POSITION, 0);
		startActivity(intent);
	}

	@Override
	public final void onDestroy()
	{
		// Reset recycler view adapter for memory reclaims by the GC.
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		recyclerView.setAdapter(new ExpertGalleryAdapter(this, new ArrayList<>(), 1, displayMetrics));

		// This pairs with the registration in onCreate.
		unregisterReceiver(finishReceiver);
		System.gc();
		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			simulateBackPress(false);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// A rotation or resize changes the screen width, so the column count and adapter are
		// rebuilt.
		updateGridLayout();
	}

	@Override
	public final String getLogName()
	{
		return "ExpertImageGalleryActivity";
	}
}
