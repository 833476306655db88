/*
 * Animation listener that acts only when the animation ends. It takes the label out of its
 * LinearLayout, passes the weakly held HUD fragment and a UiActionDispatcher of kind 19 to
 * Utilities.i, then runs the optional completion Runnable. Start and repeat events are ignored.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvano.client.application.UiActionDispatcher;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class RemoveViewAnimationListener
    implements Animation.AnimationListener
{
    // Members
    final AssistanceHudFragment owner;
    final LinearLayout container;
    final TextView label;
    final WeakReference<AssistanceHudFragment> fragmentRef;
    final Runnable onDone;
    // End members

    // Initialization
    public RemoveViewAnimationListener(AssistanceHudFragment owner,
                                LinearLayout container,
                                TextView label,
                                WeakReference<AssistanceHudFragment> fragmentRef,
                                Runnable onDone)
    {
        super();
        this.owner = owner;
        this.container = container;
        this.label = label;
        this.fragmentRef = fragmentRef;
        this.onDone = onDone;
    }
    // End initialization

    @Override
    public void onAnimationStart(Animation animation)
    {
        // Do nothing
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // The label is removed only after the animation finishes, so it stays in the layout while
        // animating.
        container.removeView(label);

        // The fragment is read from the weak reference and may be null at this point.
        final AssistanceHudFragment fragment = fragmentRef.get();
        final UiActionDispatcher task = new UiActionDispatcher(19);
        Utilities.i(fragment, task, null);

        // Runs last, after the view removal and the dispatch.
        if (onDone != null)
            onDone.run();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
        // Do nothing.
    }
}
