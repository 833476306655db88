/*
 * Base for the email-entry binding. It keeps final references to the form's views, each assigned
 * once in the constructor: the background logo, the title and text labels, the email label and
 * field, the spacer, the check button and the ConstraintLayout passed as rootLayout. Subclasses
 * must pass the views in this parameter order, which differs from the field order. Swapping
 * textLabel and titleLabel would still compile, because both are TextView.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class EmailFormBinding extends ViewDataBinding {

	public final ImageView mBackgroundLogo;
	public final Button mCheckButton;
	public final ConstraintLayout mRootLayout;
	public final EditText mEmailField;
	public final TextView mEmailLabel;
	public final LinearLayout mFieldsLayout;
	public final Space mSpacer;
	public final TextView mTitleLabel;
	public final TextView mTextLabel;

	public EmailFormBinding( View view,
			Button checkButton, EditText emailField,
			ImageView backgroundLogo,
			LinearLayout fieldsLayout,
			Space spacer,
			TextView emailLabel,
			TextView textLabel, TextView titleLabel,
			ConstraintLayout rootLayout, DataBindingComponent bindingComponent ) {
		// Zero observable fields are tracked by the base class.
		super(bindingComponent, view, 0);
		mBackgroundLogo = backgroundLogo;
		mCheckButton = checkButton;
		mRootLayout = rootLayout;
		mEmailField = emailField;
		mEmailLabel = emailLabel;
		mFieldsLayout = fieldsLayout;
		mSpacer = spacer;
		mTitleLabel = titleLabel;
		mTextLabel = textLabel;
	}
}
