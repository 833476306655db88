/*
 * Extends the zxing scanner fragment so that each time it resumes it registers itself as the
 * host's current active fragment, but only when the host is a CustomerActivity.
 */
package com.dorvano.client.layout.fragments;

import androidx.fragment.app.FragmentActivity;

import com.dorvano.client.layout.activities.CustomerActivity;

public class BarCodeScannerFragment
        extends com.dorvano.client.dependencies.zxing.BarCodeScannerFragment{

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getLifecycleActivity();

        if(activity instanceof CustomerActivity)
            ((CustomerActivity)activity).setCurrentActiveFragment(this);
    }
}
