/*
 * Base for a row holding an image, a label, an image button and a separator view, each kept as a
 * final public reference set once by the subclass constructor; zero observable fields are passed
 * to the base binding.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ImageButtonRowBinding extends ViewDataBinding {

	public final ImageButton mButton;
	public final ImageView mImage;
	public final View mSeparator;
	public final TextView mLabel;

	public ImageButtonRowBinding( DataBindingComponent bindingComponent, View view, ImageButton button, ImageView image, View separator, TextView label ) {
		super(bindingComponent, view, 0);
		mButton = button;
		mImage = image;
		mSeparator = separator;
		mLabel = label;
	}
}
