/*
 * Fills in the incoming-call screen from its view binding and passes the keyguard outcome back to
 * the activity. VoIPCallActivity.prepareLayout passes its binding and this binder to Utilities.i.
 * a_4 casts the object it receives back to VoipCallBinding. It then colors the background, labels
 * the buttons, attaches the accept and reject listeners, styles the caller panel and reduces the
 * top bar to its logo. The method e receives whether the keyguard was dismissed, either from
 * requestKeyguardDismissal or through KeyguardDismissCallback, and forwards it to
 * handleAcceptAfterKeyguard.
 */
package com.dorvano.core.voip;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.LayoutResources;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import databinding.VoipCallBinding;
import app.device.ViewUtils;
import bindings.TopBarBinding;

import java.lang.ref.WeakReference;

public final class CallViewBinder
implements Blocks.BlockWithBoolean, Utilities.IfLetBlock
{
	public final VoIPCallActivity activity;
	
	@Override
	public void a_4(Object viewBindingObject)
	{
		final VoipCallBinding viewBinding = (VoipCallBinding)viewBindingObject;
		
		Integer color;
		
		// Layout
		
		ViewUtils.setBackgroundColor(viewBinding.getRoot(), LayoutColorResolver.getBackgroundColor(this.activity));
		ViewUtils.setImageDrawable(viewBinding.logo, LayoutResources.getInstance().getYellowBackgroundLogo(this.activity));
		
		// Buttons
		
		color = LayoutColorResolver.getTextColor(this.activity);
		
		TextView label = viewBinding.labelAccept;
		label.setText(activity.getString(R.string.voip_button_accept));
		ViewUtils.setTextColor(label, color);
		
		label = viewBinding.labelReject;
		label.setText(activity.getString(R.string.voip_button_reject));
		ViewUtils.setTextColor(label, color);
		
		// Event handling
		
		final WeakReference<VoIPCallActivity> activityRef = new WeakReference<>(this.activity);
		
		viewBinding.buttonAccept.setOnClickListener(
			new CallButtonListener(activityRef, 0) // 0: Accept
		);
		
		viewBinding.buttonReject.setOnClickListener(
			new CallButtonListener(activityRef, 1) // 1: Reject
		);
		
		// Caller data
		
		RelativeLayout callerRect = viewBinding.callerRect;
		ViewUtils.setBackgroundKeepPadding(callerRect, LayoutResources.getInstance().getBubbleBackground(this.activity));
		
		color = LayoutColorResolver.getTextColor(this.activity);
		label = viewBinding.callerDataHeader;
		label.setText(this.activity.getString(R.string.voip_caller_data_header).toUpperCase());
		ViewUtils.setTextColor(label, color);
		
		ViewUtils.setTextColor(viewBinding.companyName, color);
		ViewUtils.setTextColor(viewBinding.expertName, color);
		
		// When the activity has no call yet, this returns without setting names. onCreate calls
		// bindCallerData again once the call is attached, so the names appear whichever of the two
		// runs first.
		this.activity.bindCallerData(viewBinding);
		
		// Top bar
		
		final TopBarBinding topBarBinding = viewBinding.topBar;
		
		topBarBinding.leftView.setVisibility(View.GONE);
		topBarBinding.titleView.setVisibility(View.GONE);
		topBarBinding.rightView.setVisibility(View.GONE);
		topBarBinding.logo.setVisibility(View.VISIBLE);
		
		ViewUtils.setBackgroundColor(topBarBinding.logo, LayoutResources.getInstance().getTopBarColor(this.activity, false));
		ViewUtils.setImageDrawable(topBarBinding.logo, LayoutResources.getInstance().getActyLogo(this.activity, false));
	}
	
	@Override
	public void e(boolean bool)
	{
		// true answers the call and finishes the activity; false only logs a warning.
		VoIPCallActivity.handleAcceptAfterKeyguard(this.activity, bool);
	}
	
	// Constructors
	
	public CallViewBinder(final VoIPCallActivity activity)
	{
		this.activity = activity;
	}
}
