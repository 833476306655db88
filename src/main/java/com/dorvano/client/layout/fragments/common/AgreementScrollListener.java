package com.dorvano.client.layout.fragments.common;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

/**
 * Scroll listener that updates the button state based on whether the user has scrolled to the bottom
 **/
public final class AgreementScrollListener extends RecyclerView.OnScrollListener
{
	public AgreementScrollListener(AgreementFragment fragment, WeakReference<AgreementFragment> fragmentRef)
	{
		this.fragment = fragment;
		this.fragmentRef = fragmentRef;
	}
	
	/**
	 * Checks the bottom state on every scroll event; updateScrollState redraws only when that
	 * state flips.
	 */
	@Override
	public final void onScrolled(RecyclerView recyclerView, int dx, int dy)
	{
		// Does nothing once the fragment has been released.
		AgreementFragment fragment = (AgreementFragment)Utilities.p(fragmentRef);
		if(fragment != null)
		{
			AgreementFragment.updateScrollState(fragment);
		}
	}

	// Member Variables
	final WeakReference<AgreementFragment> fragmentRef;
	final AgreementFragment fragment;
}
