package com.dorvano.core.voip;

import android.view.View;

import com.dorvano.core.managers.ActionBlock;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

/**
 * Click listener of the call screen buttons; 0 accepts, 1 rejects. The activity is held weakly.
 */
final public class CallButtonListener
implements View.OnClickListener
{
	private final WeakReference<VoIPCallActivity> activityRef;
	private final int button;
	
	public CallButtonListener(final WeakReference<VoIPCallActivity> activityRef, final int button)
	{
		this.activityRef = activityRef;
		this.button = button;
	}
	
	@Override
	public final void onClick(final View view)
	{
		// ActionBlock 16 asks for keyguard dismissal and then answers; 17 rejects.
		Utilities.ifNotNull(this.activityRef.get(), new ActionBlock((this.button == 0) ? 16 : 17), null);
	}
}
