/*
 * Applies the result of an image load to an ImageViewerFragment. Kind 0 pushes the shared one-slot
 * bitmap holder into the fragment. Any other kind hands a kind-0 copy to OperationQueue.j(), which
 * then does the update.
 */
package app.chat;

import android.graphics.Bitmap;

import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;

public final class BitmapLoadBlock implements Blocks.Block {
	public final int kind;
	public final ImageViewerFragment imageViewerFragment;
	public final Bitmap[] bitmap;

	public BitmapLoadBlock(ImageViewerFragment imageViewerFragment, Bitmap[] bitmap, int kind) {
		this.kind = kind;
		this.imageViewerFragment = imageViewerFragment;
		this.bitmap = bitmap;
	}

	@Override
	public final void b() {
		switch (this.kind) {
			case 0:
				ImageViewerFragment imageViewerFragment = this.imageViewerFragment;
				Bitmap[] bitmapHolder = this.bitmap;
                // A non-null bitmap passes true, which hides the fragment's error label; null
                // passes false and shows it.
                boolean loading = bitmapHolder[0] != null;

				imageViewerFragment.setLoading(loading);
				imageViewerFragment.setBitmap(bitmapHolder[0]);
				return;
			default:
                OperationQueue.j().e(new BitmapLoadBlock(this.imageViewerFragment, this.bitmap, 0));
				return;
		}
	}
}
