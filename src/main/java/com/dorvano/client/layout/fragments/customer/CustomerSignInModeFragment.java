/*
 * Inflates the sign-in mode selection screen, attaches click listeners to its two buttons, and
 * fits the root layout's margins to window insets. The binding exists only from onCreateView until
 * onDestroyView. Each inset handler checks the binding for null, so calls outside that span change
 * nothing. The select and swipe handlers apply the same margin consumer and both return true.
 */
package com.dorvano.client.layout.fragments.customer;

import androidx.core.graphics.Insets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import app.chat.IndicatorFragment;
import app.device.ViewUtils;

import com.dorvano.client.dependencies.webrtc.fragments.LayoutPaddingConsumer;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ClickListener;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class CustomerSignInModeFragment extends IndicatorFragment {

	private com.dorvano.client.databinding.AbstractAuthButtonsBinding binding;

	@Override
	public final boolean handleSelectAction(Insets insets){
		// Inset events that arrive before the view exists or after it is destroyed are skipped,
		// but the handler still returns true.
		if(binding != null){
			ConstraintLayout view = binding.rootLayout;
			ViewUtils.applyLayoutParams(view, ViewGroup.MarginLayoutParams.class, new LayoutPaddingConsumer(this, view, insets, 3));
		}
		return true;
	}

	@Override
	public final boolean handleSwipeAction(Insets insets){
		if(binding != null){
			ConstraintLayout view = binding.rootLayout;
			ViewUtils.applyLayoutParams(view, ViewGroup.MarginLayoutParams.class, new LayoutPaddingConsumer(this, view, insets, 3));
		}
		return true;
	}
	@Override
	public final String getLogTagPrefix(){
		return "CustomerSignInModeSelectionFragment";
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The root is not attached here because the fragment framework adds the returned view to
		// the container itself.
		this.binding = DataBindingUtil.inflate(inflater, com.dorvano.client.glasses.R.layout.customer_sign_in_mode_selection_fragment, container, false);
		return binding.getRoot();
	}

	@Override
	public final void onDestroyView(){
		// Clearing the binding before the super call releases the destroyed view tree, so later
		// inset calls take the null path.
		binding = null;
		super.onDestroyView();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);

		final com.dorvano.client.databinding.AbstractAuthButtonsBinding binding = this.binding;
		// This fails at once if onCreateView did not store a binding, instead of failing later on
		// a button.
		Objects.requireNonNull(binding);
		// The listeners get only a weak reference, so a view that outlives the fragment does not
		// keep the fragment alive.
		final WeakReference<? extends com.dorvano.client.layout.fragments.customer.CustomerSignInModeFragment> reference = new WeakReference<>(this);
		binding.googleButton.setOnClickListener(new ClickListener(reference, 16));
		binding.emailButton.setOnClickListener(new ClickListener(reference, 17));
	}

	@Override
	public final void updateLayout(View view){
		super.updateLayout(view);
		Utilities.i(binding, new ViewLayoutApplier(view, 2), null);
	}

	/**
	 * Puts all four margins back to the content padding. This is the inset reset of the other
	 * sign-in screens, not Fragment.onResume, which would fail without its super call.
	 */
	public final void resetInsets(){
		if(binding != null){
			ConstraintLayout view = binding.rootLayout;
			ViewUtils.applyLayoutParams(view, ViewGroup.MarginLayoutParams.class, params -> {
				// The padding is read from the view's current context each time, and the same
				// value is used for all four sides.
				final int margin = IndicatorFragment.getContentPadding(view.getContext());
				params.setMargins(margin, margin, margin, margin);
			});
		}
	}
}
