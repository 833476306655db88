/*
 * Sets the image viewer's indicator visibility. Kind 0 shows it and kinds above 2 hide it. Kinds 1
 * and 2 post kind 3 (hide) and kind 0 (show) to OperationQueue.j().
 */
package app.chat;

import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;

public final class LoadStepBlock implements Blocks.Block {
	public final int kind;
	public final ImageViewerFragment imageViewerFragment;

	public LoadStepBlock(ImageViewerFragment imageViewerFragment, int kind) {
		this.kind = kind;
		this.imageViewerFragment = imageViewerFragment;
	}

	@Override
	public final void b() {
		switch (this.kind) {
			case 0:
				this.imageViewerFragment.setIndicatorVisible(true);
				return;
			case 1:
				OperationQueue.j().e(new LoadStepBlock(this.imageViewerFragment, 3));
				return;
			case 2:
				OperationQueue.j().e(new LoadStepBlock(this.imageViewerFragment, 0));
				return;
			default:
				this.imageViewerFragment.setIndicatorVisible(false);
		}
	}
}
