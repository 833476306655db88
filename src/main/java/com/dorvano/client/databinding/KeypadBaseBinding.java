/*
 * Base for a keypad binding that stores a host LayoutTag, which subclasses receive through
 * setHost.
 */
package com.dorvano.client.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.dorvano.client.layout.LayoutTag;

public abstract class KeypadBaseBinding extends ViewDataBinding {
    protected LayoutTag host;

    public KeypadBaseBinding(Object component, View view, int flag) {
        super(component, view, flag);
    }

    public abstract void setHost(LayoutTag host);
}
