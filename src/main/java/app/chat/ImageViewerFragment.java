/*
 * Shows one chat picture in a zoomable layout. onViewCreated and setPicture call loadPicture,
 * which calls g() on a private OperationQueue and then adds a chain of five operations. The first
 * and last operations change the indicator through LoadStepBlock, two ChainBlock operations load
 * the bitmap, and BitmapLoadBlock passes the result to setLoading and setBitmap. Those two methods
 * update the error label and rebuild the zoomed image view.
 */
package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;


import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.fragments.expert.ExpertClickListener;
import com.dorvano.client.layout.fragments.expert.ChainBlock;
import com.dorvano.client.layout.fragments.expert.ChatBlock;
import com.dorvano.data.ChatRoomMessage;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Hook;

import java.util.Arrays;
import java.util.Objects;

public class ImageViewerFragment extends NavIndicatorFragment
{

	/**
	 * Private queue named after this fragment; loadPicture calls g() on it before adding each new
	 * chain.
	 */
	private final OperationQueue operationQueue = OperationQueue.n(1, "ImageViewerFragment");

	private ZoomableLayout zoomableLayout;

	private TextView errorLabel;

	private ChatRoomMessage picture;

	/**
	 * Last bitmap given to setBitmap; null makes updateZoomedView show the placeholder logo.
	 */
	private Bitmap bitmap;

	/**
	 * Starts true so the not-found label stays hidden until a load has finished. BitmapLoadBlock
	 * sets it to whether a bitmap arrived, so false shows the label.
	 */
	private boolean loading = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_chat_picture, container, false);
	}

	@Override
	public String getLogTagPrefix()
	{
		return "ImageViewerFragment";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		this.setNavigationVisible(false);
		ActivityIndicatorView indicatorView = this.getIndicatorView();
		if (indicatorView != null) {
			indicatorView.setText(getString(R.string.general_loading));
		}
		TextView label = view.findViewById(R.id.error_label);
		if (label != null) {
			// View value 8 is GONE and 0 is VISIBLE, so the label shows only when not loading.
			label.setVisibility(this.loading ? 8 : 0);
			label.setText(R.string.chat_picture_not_found);
		}
		View closeButton = view.findViewById(R.id.close_button);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new ExpertClickListener(12, this));
		this.errorLabel = label;
		ZoomableLayout zoomableLayout = view.findViewById(R.id.zoomable_layout);
		if (zoomableLayout != null) {
			this.zoomableLayout = zoomableLayout;
		}
		// If setPicture has not run yet, loadPicture clears the bitmap and updateZoomedView draws
		// the placeholder.
		this.loadPicture();
		this.updateZoomedView();
	}

	@Override
	public void onIndicatorReady()
	{
		this.updateZoomedView();
	}

	public void setLoading(boolean loading)
	{
		if (this.loading != loading) {
			this.loading = loading;
			final View label = this.errorLabel;
			if (label != null) {
				label.setVisibility(
						(!loading) ? 0 : 8);
			}
		}
	}

	public void setPicture(ChatRoomMessage picture)
	{
		// The same message does not reload. A different one starts a load even before the view
		// exists, since loadPicture needs only the activity.
		if (Objects.equals(this.picture, picture)) {
			return;
		}
		this.picture = picture;
		this.loadPicture();
	}

	public void setBitmap(Bitmap bitmap)
	{
		if (this.bitmap != bitmap) {
			this.bitmap = bitmap;
			// Before the view exists only the field changes; onViewCreated draws it later.
			if (this.getView() != null) {
				this.updateZoomedView();
			}
		}
	}

	public void loadPicture()
	{
		FragmentActivity appContext = this.getActivity();
		ChatRoomMessage message = this.picture;
		OperationQueue operationQueue = this.operationQueue;

		// Without an activity or a message, nothing is queued and the bitmap shown is cleared.
		if (appContext == null || message == null) {
			setBitmap(null);
			return;
		}
		operationQueue.g();

		// One-element arrays let the blocks and lambdas share values that are set after they are
		// built. BitmapLoadBlock reads slot 0 of this holder.
		Bitmap[] bitmapHolder = { null };
		setLoading(true);

		Operation[] loadBitmapOperation = { null };
		Operation[] loadBitmapAsyncOperation = { null };

		Operation startOperation = new BlockOperation(new LoadStepBlock(this, 1));
		Operation reportOperation = new BlockOperation(new LoadStepBlock(this, 2));

		Operation afterLoadOperation = new BlockOperation(
				new BitmapLoadBlock(this, bitmapHolder, 1));

		loadBitmapOperation[0] = new BlockOperation(new ChainBlock(
				loadBitmapOperation,
				bitmapHolder,
				appContext,
				message,
				this.getLogTag(),
				loadBitmapAsyncOperation,
				8));

		// The block given to r sets this slot back to null.
		loadBitmapOperation[0].r(() -> loadBitmapOperation[0] = null);

		Hook hook = new Hook<>();
		final Bitmap[] finalBitmapHolder1 = bitmapHolder;
		Operation loadBitmapTask = new AsynchronousBlockOperation(
				new ChainBlock(hook,
						loadBitmapAsyncOperation,
						message,
						this.getLogTag(),
						finalBitmapHolder1,
						appContext));
		loadBitmapTask.r(new ChatBlock(loadBitmapAsyncOperation, 6, hook));

		loadBitmapAsyncOperation[0] = loadBitmapTask;
		// The hook gets the async operation only now, because the ChainBlock inside that operation
		// had to be given the hook first.
		hook.b(loadBitmapAsyncOperation[0]);

		// Chain: start -> load -> async load -> apply bitmap -> report.
		loadBitmapOperation[0].b(startOperation);
		loadBitmapAsyncOperation[0].b(loadBitmapOperation[0]);
		afterLoadOperation.b(loadBitmapAsyncOperation[0]);
		reportOperation.b(afterLoadOperation);

		// All five operations go on the queue together, and the b() links above set their order.
		operationQueue.f(Arrays.asList(startOperation,
				loadBitmapOperation[0],
				loadBitmapAsyncOperation[0],
				afterLoadOperation, reportOperation), false);
	}

	public void updateZoomedView()
	{
		Context appContext = this.getActivity();
		if (appContext == null) {
			return;
		}
		ZoomableLayout layout = this.zoomableLayout;
		if (layout == null) {
			return;
		}
		// A new ImageView is built on each call and replaces the previous zoomed view.
		ImageView imageView = new ImageView(this.getActivity());
		Bitmap loadedBitmap = this.bitmap;
		if (loadedBitmap == null) {
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageDrawable(LayoutResources.getInstance().getYellowBackgroundLogo(appContext));
		} else {
			// A bitmap larger than the layout in either dimension is scaled down with
			// CENTER_INSIDE. For example, 2000x1000 in a 1080x1920 layout is too wide, while
			// 800x600 is drawn unscaled with CENTER. Before layout the sizes are 0, so any
			// non-empty bitmap scales.
			boolean exceedsBounds = Float.compare(loadedBitmap.getWidth(),
					layout.getWidth()) > 0
					|| Float.compare(loadedBitmap.getHeight(), layout.getHeight()) > 0;
			ImageView.ScaleType scaleType = exceedsBounds
					? ImageView.ScaleType.CENTER_INSIDE
					: ImageView.ScaleType.CENTER;
			imageView.setScaleType(scaleType);
			imageView.setImageDrawable(new BitmapDrawable(appContext.getResources(), loadedBitmap));
		}
		layout.setZoomedView(imageView);
	}
}
