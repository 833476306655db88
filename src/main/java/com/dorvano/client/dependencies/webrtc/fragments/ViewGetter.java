/*
 * Getter that builds one of three HUD button views on request, passing the stored fragment and
 * context to a static factory on AssistanceHudFragment. Kind 0 gives the G view, 1 the K view, and
 * any other kind the M view.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.Context;

import com.syvonia.jfkit.utilities.Utilities;

public final class ViewGetter
    implements Utilities.Getter
{

    public final int kind;
    public final AssistanceHudFragment fragment;
    public final Context context;

    public ViewGetter(AssistanceHudFragment fragment, Context context, int kind) {
        super();
        this.kind = kind;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public Object get() {
        switch(kind) {
            case 0:
                return AssistanceHudFragment.createHudButtonGView(fragment, context);
            case 1:
                return AssistanceHudFragment.createHudButtonKView(fragment, context);
            default:
                return AssistanceHudFragment.createHudButtonMView(fragment, context);
        }

    }
}
