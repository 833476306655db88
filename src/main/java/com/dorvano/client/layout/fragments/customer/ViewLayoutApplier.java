/*
 * Applies theme colors and drawables to one of six binding types, chosen by kind: 0 for
 * SignInBaseBinding, 1 for AbstractSignUpBinding, 2 for AbstractAuthButtonsBinding, 3 for
 * EmailFormBinding, 4 for FormBinding, and any other value for ValidationDialogBinding. Every
 * branch paints the stored view's background color and sets a bubble background on the binding's
 * container and the dark-background logo on its icon. It then colors the labels and gives each
 * action button the button text color and a rounded background. The binding arrives as the
 * argument of a_4, so a kind that does not match its class throws ClassCastException.
 */
package com.dorvano.client.layout.fragments.customer;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dorvano.client.databinding.AbstractAuthButtonsBinding;
import com.dorvano.client.databinding.AbstractSignUpBinding;
import com.dorvano.client.databinding.EmailFormBinding;
import com.dorvano.client.databinding.FormBinding;
import com.dorvano.client.databinding.SignInBaseBinding;
import com.dorvano.client.databinding.ValidationDialogBinding;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.LayoutResources;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.ViewUtils;

public final class ViewLayoutApplier implements Utilities.IfLetBlock {

    // ---- Properties -----

    public final int kind;
    /**
     * The view that receives the background color; the fragments shown pass the view handed to
     * their updateLayout.
     */
    public final View view;

    // ---- Constructors -----

    public ViewLayoutApplier(View view, int kind) {
        super();

        this.kind = kind;
        this.view = view;
    }

    // ---- Overrides -----

    @Override
    public void a_4(Object value) {
        // Each branch looks up its colors and resources again from the view's context on every
        // call, so nothing is cached between calls.
        switch (kind) {
            case 0: {
                final View view = this.view;
                final Context context = view.getContext();
                final LayoutResources resources = LayoutResources.getInstance();
                final Integer backgroundColor = LayoutColorResolver.getBackgroundColor(context);
                final Integer textColor = LayoutColorResolver.getTextColor(context);
                final Integer titleTextColor = LayoutColorResolver.getTitleTextColor(context);

                ViewUtils.setBackgroundColor(view, backgroundColor);

                ViewUtils.setBackgroundKeepPadding(((SignInBaseBinding) value).containerLayout, resources.getBubbleBackground(context));
                ViewUtils.setImageDrawable(((SignInBaseBinding) value).iconView, resources.getDarkBackgroundLogo(context));
                ViewUtils.setTextColor(((SignInBaseBinding) value).emailLabel, textColor);
                ViewUtils.setTextColor(((SignInBaseBinding) value).passwordLabel, textColor);
                // The retrieve-password button is styled like a label with the plain text color,
                // while only the sign-in button gets the button text color and rounded background.
                ViewUtils.setTextColor(((SignInBaseBinding) value).retrievePasswordButton, textColor);
                ViewUtils.setTextColor(((SignInBaseBinding) value).titleView, titleTextColor);
                ViewUtils.setTextColor(((SignInBaseBinding) value).signInButton, LayoutColorResolver.getButtonTextColor(context));
                ViewUtils.setBackgroundKeepPadding(((SignInBaseBinding) value).signInButton, resources.getRoundedButtonBackground(context));
                break;
            }
            case 4: {
                final View view = this.view;
                final Context context = view.getContext();
                final LayoutResources resources = LayoutResources.getInstance();
                final Integer backgroundColor = LayoutColorResolver.getBackgroundColor(context);
                final Integer textColor = LayoutColorResolver.getTextColor(context);
                final Integer titleTextColor = LayoutColorResolver.getTitleTextColor(context);

                ViewUtils.setBackgroundColor(view, backgroundColor);

                ViewUtils.setBackgroundKeepPadding(((FormBinding) value).formLayout, resources.getBubbleBackground(context));
                ViewUtils.setImageDrawable(((FormBinding) value).icon, resources.getDarkBackgroundLogo(context));
                ViewUtils.setTextColor(((FormBinding) value).firstLabel, textColor);
                ViewUtils.setTextColor(((FormBinding) value).secondLabel, textColor);
                // formFooter takes the title text color, unlike the two field labels.
                ViewUtils.setTextColor(((FormBinding) value).formFooter, titleTextColor);
                ViewUtils.setTextColor(((FormBinding) value).submitButton, LayoutColorResolver.getButtonTextColor(context));
                ViewUtils.setBackgroundKeepPadding(((FormBinding) value).submitButton, resources.getRoundedButtonBackground(context));
                break;
            }
            case 1: {
                final View view = this.view;
                final Context context = view.getContext();
                final LayoutResources resources = LayoutResources.getInstance();
                final Integer backgroundColor = LayoutColorResolver.getBackgroundColor(context);
                final Integer textColor = LayoutColorResolver.getTextColor(context);
                final Integer titleTextColor = LayoutColorResolver.getTitleTextColor(context);

                ViewUtils.setBackgroundColor(view, backgroundColor);

                ViewUtils.setBackgroundKeepPadding(((AbstractSignUpBinding) value).rootLayout, resources.getBubbleBackground(context));
                ViewUtils.setImageDrawable(((AbstractSignUpBinding) value).backgroundLogo, resources.getDarkBackgroundLogo(context));
                ViewUtils.setTextColor(((AbstractSignUpBinding) value).titleLabel, textColor);
                ViewUtils.setTextColor(((AbstractSignUpBinding) value).emailLabel, textColor);
                // textLabel takes the title text color, while titleLabel takes the plain text
                // color.
                ViewUtils.setTextColor(((AbstractSignUpBinding) value).textLabel, titleTextColor);
                ViewUtils.setTextColor(((AbstractSignUpBinding) value).sendButton, LayoutColorResolver.getButtonTextColor(context));
                ViewUtils.setBackgroundKeepPadding(((AbstractSignUpBinding) value).sendButton, resources.getRoundedButtonBackground(context));
                break;
            }
            case 3: {
                final View view = this.view;
                final Context context = view.getContext();
                final LayoutResources resources = LayoutResources.getInstance();
                final Integer backgroundColor = LayoutColorResolver.getBackgroundColor(context);
                final Integer textColor = LayoutColorResolver.getTextColor(context);
                final Integer titleTextColor = LayoutColorResolver.getTitleTextColor(context);

                ViewUtils.setBackgroundColor(view, backgroundColor);

                ViewUtils.setBackgroundKeepPadding(((EmailFormBinding) value).mRootLayout, resources.getBubbleBackground(context));
                ViewUtils.setImageDrawable(((EmailFormBinding) value).mBackgroundLogo, resources.getDarkBackgroundLogo(context));
                ViewUtils.setTextColor(((EmailFormBinding) value).mTitleLabel, textColor);
                ViewUtils.setTextColor(((EmailFormBinding) value).mEmailLabel, textColor);
                // Same pattern as kind 1: mTextLabel gets the title color and mCheckButton is the
                // styled button.
                ViewUtils.setTextColor(((EmailFormBinding) value).mTextLabel, titleTextColor);
                ViewUtils.setTextColor(((EmailFormBinding) value).mCheckButton, LayoutColorResolver.getButtonTextColor(context));
                ViewUtils.setBackgroundKeepPadding(((EmailFormBinding) value).mCheckButton, resources.getRoundedButtonBackground(context));
                break;
            }
            case 2: {
                final View view = this.view;
                final Context context = view.getContext();
                final LayoutResources resources = LayoutResources.getInstance();
                final Integer backgroundColor = LayoutColorResolver.getBackgroundColor(context);
                // This branch looks up the button text color once because two buttons use it; the
                // plain text color is looked up inline for the title label.
                final Integer buttonTextColor = LayoutColorResolver.getButtonTextColor(context);
                final Integer titleTextColor = LayoutColorResolver.getTitleTextColor(context);

                ViewUtils.setBackgroundColor(view, backgroundColor);

                ViewUtils.setBackgroundKeepPadding(((AbstractAuthButtonsBinding) value).rootLayout, resources.getBubbleBackground(context));
                ViewUtils.setImageDrawable(((AbstractAuthButtonsBinding) value).backgroundLogo, resources.getDarkBackgroundLogo(context));
                ViewUtils.setTextColor(((AbstractAuthButtonsBinding) value).titleLabel, LayoutColorResolver.getTextColor(context));
                ViewUtils.setTextColor(((AbstractAuthButtonsBinding) value).textLabel, titleTextColor);
                ViewUtils.setTextColor(((AbstractAuthButtonsBinding) value).emailButton, buttonTextColor);
                ViewUtils.setBackgroundKeepPadding(((AbstractAuthButtonsBinding) value).emailButton, resources.getRoundedButtonBackground(context));
                // The Google button is styled the same way as the email button.
                ViewUtils.setTextColor(((AbstractAuthButtonsBinding) value).googleButton, buttonTextColor);
                ViewUtils.setBackgroundKeepPadding(((AbstractAuthButtonsBinding) value).googleButton, resources.getRoundedButtonBackground(context));
                break;
            }
            // Any kind other than 0 to 4 lands here, so the argument must then be a
            // ValidationDialogBinding.
            default: {
                final View view = this.view;
                final Context context = view.getContext();
                final LayoutResources resources = LayoutResources.getInstance();
                final Integer backgroundColor = LayoutColorResolver.getBackgroundColor(context);
                final Integer textColor = LayoutColorResolver.getTextColor(context);
                final Integer titleTextColor = LayoutColorResolver.getTitleTextColor(context);

                ViewUtils.setBackgroundColor(view, backgroundColor);

                ViewUtils.setBackgroundKeepPadding(((ValidationDialogBinding) value).container, resources.getBubbleBackground(context));
                ViewUtils.setImageDrawable(((ValidationDialogBinding) value).contentImage, resources.getDarkBackgroundLogo(context));
                // textLabel gets the title text color, while titleLabel and titleText get the
                // plain text color.
                ViewUtils.setTextColor(((ValidationDialogBinding) value).textLabel, titleTextColor);
                ViewUtils.setTextColor(((ValidationDialogBinding) value).titleLabel, textColor);
                ViewUtils.setTextColor(((ValidationDialogBinding) value).titleText, textColor);
                ViewUtils.setTextColor(((ValidationDialogBinding) value).validateButton, LayoutColorResolver.getButtonTextColor(context));
                ViewUtils.setBackgroundKeepPadding(((ValidationDialogBinding) value).validateButton, resources.getRoundedButtonBackground(context));
                break;
            }
        }
    }
}
