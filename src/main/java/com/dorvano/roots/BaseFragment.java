/*
 * Provides a base fragment that logs each lifecycle callback under a per-instance tag built at
 * construction and then calls through to the framework. The callbacks marked final cannot be
 * replaced by subclasses, while onCreate, onCreateView, onDestroy, onResume, onStart, onStop and
 * onViewCreated can be overridden.
 */
package com.dorvano.roots;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.callbacks.LogTagged;

public abstract class BaseFragment extends androidx.fragment.app.Fragment implements LogTagged {
    private final LogTagSupplier logTag;

    /**
     * getTagName runs here, before subclass field initializers, so an override must not depend on
     * instance fields.
     */
    public BaseFragment()    {
        logTag = new LogTagSupplier(getTagName());
        AppLog.logDebugTagged(logTag, "Allocated.");
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)  {
        AppLog.logDebugTagged(this, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onAttach(@NonNull Context context)    {
        AppLog.logDebugTagged(this, "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)    {
        AppLog.logDebugTagged(this, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        AppLog.logDebugTagged(this, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        AppLog.logDebugTagged(this, "onDestroy");
        super.onDestroy();
    }

    @Override
    public final void onDestroyView()   {
        AppLog.logDebugTagged(this, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public final void onDetach()   {
        AppLog.logDebugTagged(this, "onDetach");
        super.onDetach();
    }

    @Override
    public final void finalize() throws Throwable {
        AppLog.logDebugTagged(this, "Finalized.");
        super.finalize();
    }

    /**
     * getClass() returns the runtime class, so each subclass is tagged with its own fully
     * qualified name.
     */
    public String getTagName()  { return getClass().getName(); }

    @Override
    public final LogTagSupplier getLogTag() { return logTag; }

    @Override
    public final void onPause()  {
        AppLog.logDebugTagged(this, "onPause");
        super.onPause();
    }

    @Override
    public void onResume()    {
        AppLog.logDebugTagged(this, "onResume");
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState)   {
        AppLog.logDebugTagged(this, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()    {
        AppLog.logDebugTagged(this, "onStart");
        super.onStart();
    }

    @Override
    public void onStop()   {
        AppLog.logDebugTagged(this, "onStop");
        super.onStop();
    }

    /**
     * Only logs; it does not call the superclass version.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)   {
        AppLog.logDebugTagged(this, "onViewCreated");
    }
}
