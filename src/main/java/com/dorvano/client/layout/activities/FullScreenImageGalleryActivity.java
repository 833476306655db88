/*
 * Shows a swipeable, full-screen ViewPager of pictures passed in through the launching Intent,
 * opening at a given index. onCreate reads the list and the starting position, builds the adapter
 * from a copy of the list and registers this activity as the adapter's image loader. The adapter
 * then calls loadFullScreenImage, which downloads each picture with the signed-in operator's
 * credentials and puts the bitmap into the given ImageView on the UI thread. A receiver registered
 * for the "finish_image_full_gallery_activity" action stays registered until onDestroy, which also
 * removes the page listener.
 */
package com.dorvano.client.layout.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.dorvano.client.R;
import com.dorvano.client.layout.adapters.FullScreenImageGalleryAdapter;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.Expert;
import com.dorvano.data.RemoteCommandPicture;
import com.dorvano.logs.Logger;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Image;
import com.syvonia.jfkit.data.Strings;

import java.util.ArrayList;

// Displays a full screen gallery of images, allowing the User to swipe through each.
public class FullScreenImageGalleryActivity extends BaseActivity
        implements FullScreenImageGalleryAdapter.FullScreenImageLoader {

    // Private class properties.
    //----------------------------------------------------------------------------------------------

    private static FullScreenImageGalleryAdapter.FullScreenImageLoader fullScreenImageLoader;

    // Private instance properties.
    //----------------------------------------------------------------------------------------------

    private ArrayList<RemoteCommandPicture> images;
    private int position;
    private Toolbar toolbar;
    private ViewPager viewPager;

    // Activity lifecycle methods.
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns the screen on when the activity is shown and keeps it on while the gallery is
        // visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Paired with unregisterReceiver in onDestroy; the platform throws when unregistering a
        // receiver that is not registered, so the two calls must stay together.
        registerReceiver(broadcastReceiverImageActivity,
                new IntentFilter("finish_image_full_gallery_activity"));
        setContentView(R.layout.activity_full_screen_image_gallery);
        // Views must be bound before setUpViewPager, which uses viewPager.
        bindViews();

        Intent intent = getIntent();
        if (intent != null) {
            images = intent.getParcelableArrayListExtra("KEY_IMAGES");
            // Position defaults to 0 when the extra is absent, so the gallery then opens at the
            // first picture.
            position = intent.getIntExtra("KEY_POSITION", 0);
        }

        setUpViewPager();
        updateStatusBar();

        setActionBarGallery(true);
        // Keeps the navigation drawer closed, so it cannot be swiped open while the gallery is
        // shown.
        getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    protected int getSupportedInterfaceOrientations() {
        return 13;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Hide the black screen placeholder view.
        View blackScreen = findViewById(R.id.black_screen);
        // The layout may not contain the placeholder, hence the null check before hiding it.
        if (blackScreen != null) {
            blackScreen.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page listener and the receiver are released only after super.onDestroy has run.
        removeListeners();
        unregisterReceiver(broadcastReceiverImageActivity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home/up button behaves like Back and consumes the event.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Protocol methods.
    //-------------------------------------------------------------------------------------------------

    @Override
    public void loadFullScreenImage(final ImageView fullScreenImageView, RemoteCommandPicture picture) {
        ExpertCoreManager manager = ExpertCoreManager.getSharedInstance();
        Expert operator = manager.getOperator();

        // Without a signed-in operator nothing is loaded, and the ImageView keeps its current
        // content.
        if (operator == null) {
            return;
        }

        String email = operator.userName;
        String token = operator.webToken;
        String assistanceId = picture.getAssistanceId();
        String pictureId = picture.getAttachmentId();

        // Any empty credential or identifier skips the download without showing the user an error.
        if (Strings.isEmptyString(email)
                || Strings.isNullOrEmptyString(token)
                || Strings.isNullOrEmptyString(assistanceId)
                || Strings.isNullOrEmptyString(pictureId)) {
            return;
        }

        // Views must be changed on the UI thread, so the bitmap is set through runOnUiThread
        // whatever thread the completion runs on.
        Blocks.SuccessBlock<Image> successBlock = networkImage -> runOnUiThread(() -> fullScreenImageView.setImageBitmap(networkImage.getImage()));

        // A failure is logged and shown as a long toast, also posted to the UI thread.
        Blocks.FailureBlock failureBlock = error -> {
            Logger.logError(getLogTag(), "Failed to download image.", error);
            runOnUiThread(() -> Toast.makeText(this, R.string.assistance_image_download_failed,
                    Toast.LENGTH_LONG).show());
        };

        Blocks.Completion<Image> completion = new Blocks.Completion<>(successBlock, failureBlock);
        // The download is asynchronous, and a new completion is made for each call, so each page's
        // ImageView receives only its own picture.
        manager.getNetworkInterface().downloadAssistanceImage(email, token, assistanceId, pictureId, false,
                completion);
    }

    // Private instance methods.
    //----------------------------------------------------------------------------------------------

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.vp);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    private void setUpViewPager() {
        // The adapter gets its own list, so later changes to the images field do not change which
        // pages are shown.
        ArrayList<RemoteCommandPicture> copyOfImages = new ArrayList<>();
        copyOfImages.addAll(images);

        FullScreenImageGalleryAdapter adapter = new FullScreenImageGalleryAdapter(copyOfImages);
        adapter.setFullScreenImageLoader(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(viewPagerOnPageChangeListener);
        // Called after the adapter is set, so the starting index from the Intent points into pages
        // that already exist.
        viewPager.setCurrentItem(position);
    }

    private void removeListeners() {
        viewPager.removeOnPageChangeListener(viewPagerOnPageChangeListener);
    }

    // Event handling methods.
    //----------------------------------------------------------------------------------------------

    private final ViewPager.OnPageChangeListener viewPagerOnPageChangeListener
            = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (viewPager != null) {
                viewPager.setCurrentItem(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    // Public class methods.
    //----------------------------------------------------------------------------------------------

    public static void setFullScreenImageLoader(FullScreenImageGalleryAdapter.FullScreenImageLoader fullScreenImageLoader) {
        // The loader is kept in a static field, shared by every instance of this activity.
        FullScreenImageGalleryActivity.fullScreenImageLoader = fullScreenImageLoader;
    }
}
