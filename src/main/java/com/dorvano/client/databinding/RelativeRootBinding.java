/*
 * Base binding whose only view reference is a RelativeLayout root, assigned once in the
 * constructor; zero observable fields are passed to ViewDataBinding.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class RelativeRootBinding extends ViewDataBinding {

	public final RelativeLayout mRootLayout;

	public RelativeRootBinding( DataBindingComponent bindingComponent, View view, RelativeLayout rootLayout ) {
		super(bindingComponent, view, 0);
		mRootLayout = rootLayout;
	}
}
