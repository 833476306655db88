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

/**
 * Logs each lifecycle step under this fragment's tag. The final overrides cannot be replaced by
 * subclasses; the others can.
 */
public abstract class BaseFragment extends androidx.fragment.app.q_2 implements LogTagged {
    private final LogTagSupplier logTag;

    /**
     * getTagName runs before subclass fields are initialized, so overrides must not read instance
     * fields.
     */
    public BaseFragment()    {
        logTag = new LogTagSupplier(getTagName());
        AppLog.logDebugTagged(logTag, "Allocated.");
    }

    @Override
    public final void O(Bundle savedInstanceState)  {
        AppLog.logDebugTagged(this, "onActivityCreated");
        super.O(savedInstanceState);
    }

    @Override
    public final void Q(Context context)    {
        AppLog.logDebugTagged(this, "onAttach");
        super.Q(context);
    }

    @Override
    public void R(Bundle savedInstanceState)    {
        AppLog.logDebugTagged(this, "onCreate");
        super.R(savedInstanceState);
    }

    @Override
    public View T(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        AppLog.logDebugTagged(this, "onCreateView");
        return super.T(inflater, container, savedInstanceState);
    }

    @Override
    public void V() {
        AppLog.logDebugTagged(this, "onDestroy");
        super.V();
    }

    @Override
    public final void W()   {
        AppLog.logDebugTagged(this, "onDestroyView");
        super.W();
    }

    @Override
    public final void X()   {
        AppLog.logDebugTagged(this, "onDetach");
        super.X();
    }

    @Override
    public final void finalize() throws Throwable {
        AppLog.logDebugTagged(this, "Finalized.");
        super.finalize();
    }

    /**
     * The default tag is the full runtime class name, so each subclass logs under its own name.
     */
    public String getTagName()  { return getClass().getName(); }

    @Override
    public final LogTagSupplier getLogTag() { return logTag; }

    @Override
    public final void b0()  {
        AppLog.logDebugTagged(this, "onPause");
        super.b0();
    }

    @Override
    public void e0()    {
        AppLog.logDebugTagged(this, "onResume");
        super.e0();
    }

    @Override
    public final void g0(Bundle outState)   {
        AppLog.logDebugTagged(this, "onSaveInstanceState");
        super.g0(outState);
    }

    @Override
    public void h0()    {
        AppLog.logDebugTagged(this, "onStart");
        super.h0();
    }

    @Override
    public void j0()   {
        AppLog.logDebugTagged(this, "onStop");
        super.j0();
    }

    @Override
    public void k0(@NonNull View view, Bundle savedInstanceState)   {
        AppLog.logDebugTagged(this, "onViewCreated");
    }
}
