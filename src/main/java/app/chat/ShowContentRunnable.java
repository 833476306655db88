package app.chat;

/**
 * A runnable that marks the fragment's layout as pending and then lays it out.
 */
public final class ShowContentRunnable implements Runnable {

	public final int variant;
	public final IndicatorFragment fragment;

	/**
	 * Creates a runnable instance for the given fragment.
	 *
	 * @param fragment The fragment to lay out.
	 * @param variant Selects the branch to run.
	 */
	public ShowContentRunnable(IndicatorFragment fragment, int variant) {
		this.variant = variant;
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		// Both variants run the same steps. The pending flag is set before layoutIfReady so that
		// call already sees it.
		switch (this.variant) {
			case 0:
				IndicatorFragment c1 = this.fragment;
				boolean b1 = true;
				c1.setLayoutPending(b1);
				c1.layoutIfReady();
				return;
			default:
				IndicatorFragment c2 = this.fragment;
				boolean b2 = true;
				c2.setLayoutPending(b2);
				c2.layoutIfReady();
		}
	}
}
