package com.dorvano.client.layout.fragments.customer;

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

	/**
	 * Reports the insets as handled even when no view exists and nothing is applied.
	 */
	@Override
	public final boolean onApplyInsets(f2.b insets){
		if(binding != null){
			ConstraintLayout view = binding.rootLayout;
			ViewUtils.applyLayoutParams(view, ViewGroup.MarginLayoutParams.class, new LayoutPaddingConsumer(this, view, insets, 3));
		}
		return true;
	}

	@Override
	public final boolean onApplySystemInsets(f2.b insets){
		if(binding != null){
			ConstraintLayout view = binding.rootLayout;
			ViewUtils.applyLayoutParams(view, ViewGroup.MarginLayoutParams.class, new LayoutPaddingConsumer(this, view, insets, 3));
		}
		return true;
	}
	@Override
	public final String getLogTag(){
		return "CustomerSignInModeSelectionFragment";
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Not attached here; the fragment manager adds the returned root to the container.
		this.binding = DataBindingUtil.inflate(inflater, com.dorvano.client.glasses.R.layout.customer_sign_in_mode_selection_fragment, container, false);
		return binding.getRoot();
	}

	@Override
	public final void onDestroyView(){
		// Cleared so later inset or resume callbacks find null and skip touching a view that no
		// longer exists.
		binding = null;
		super.onDestroyView();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);

		final com.dorvano.client.databinding.AbstractAuthButtonsBinding binding = this.binding;
		// The binding is set in onCreateView, which runs first; fail fast if it is absent.
		Objects.requireNonNull(binding);
		// Listeners hold the fragment only weakly, so the buttons do not keep it alive after it is
		// destroyed.
		final WeakReference<? extends com.dorvano.client.layout.fragments.customer.CustomerSignInModeFragment> reference = new WeakReference<>(this);
		binding.googleButton.setOnClickListener(new ClickListener(reference, 16));
		binding.emailButton.setOnClickListener(new ClickListener(reference, 17));
	}

	@Override
	public final void onViewReady(View view){
		super.onViewReady(view);
		Utilities.i(binding, new MutableChatRoomMessage(view, 2), null);
	}

	@Override
	public final void onResume(){
		if(binding != null){
			ConstraintLayout view = binding.rootLayout;
			ViewUtils.applyLayoutParams(view, ViewGroup.MarginLayoutParams.class, new LayoutInsetsRunnable(this, view, 2));
		}
	}
}
