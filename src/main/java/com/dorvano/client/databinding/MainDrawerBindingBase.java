/*
 * Base binding for the main drawer screen. It exposes the alert bar and its text, the
 * DrawerLayout, the menu RecyclerView, an overlay indicator, the content container and the
 * included top bar's binding as public final fields that the constructor sets once.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import bindings.TopBarBinding;

import com.dorvano.client.layout.ActivityIndicatorView;

public abstract class MainDrawerBindingBase extends ViewDataBinding {
    public final FrameLayout actionBarAlert;
    public final TextView actionBarAlertText;
    public final DrawerLayout drawerLayout;
    public final RecyclerView drawerMenu;
    public final ActivityIndicatorView overlayView;
    public final FrameLayout rootViewContainer;
    public final TopBarBinding topBar;

    /**
     * MainDrawerBinding passes these by position: alert frame, alert text, drawer layout, menu,
     * overlay, content frame, top bar. Two of them are FrameLayouts, so swapping actionBarAlert
     * and rootViewContainer would compile but mis-wire the views. topBar may be null.
     */
    public MainDrawerBindingBase(DataBindingComponent component, View root, android.widget.FrameLayout actionBarAlert, android.widget.TextView actionBarAlertText, androidx.drawerlayout.widget.DrawerLayout drawerLayout, androidx.recyclerview.widget.RecyclerView drawerMenu, com.dorvano.client.layout.ActivityIndicatorView overlayView, android.widget.FrameLayout rootViewContainer, TopBarBinding topBar) {
        super(component, root, 0);
        this.actionBarAlert = actionBarAlert;
        this.actionBarAlertText = actionBarAlertText;
        this.drawerLayout = drawerLayout;
        this.drawerMenu = drawerMenu;
        this.overlayView = overlayView;
        this.rootViewContainer = rootViewContainer;
        this.topBar = topBar;
    }
}
