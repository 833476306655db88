/*
 * Concrete binding for a web view layout: a RelativeLayout root holding a WebView and an
 * ActivityIndicatorView. mapBindings fills three slots; slots 2 and 1 go to the ActivityWebBinding
 * constructor, and slot 0, the root, is kept in mboundView0. The dirty-flag methods only track
 * pending rebinds, since there are no variables or observed fields.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.ActivityIndicatorView;

public final class WebViewBinding extends ActivityWebBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * Maps the two ids to slots 1 and 2; slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * The root is held here because the superclass constructor takes only the indicator and the
     * WebView.
     */
    private final RelativeLayout mboundView0;

    private long mDirtyFlags;

    static {
        final ViewDataBinding.IncludedLayouts sIncludes_ = null;
        final SparseIntArray sViewsWithIds_ = new SparseIntArray();

        sViewsWithIds_.put(R.id.webView, 1);
        sViewsWithIds_.put(R.id.activity_indicator_view, 2);

        sViewsWithIds = sViewsWithIds_;
        sIncludes = sIncludes_;
    }

    public WebViewBinding(final View root_) {
        // A slot count of 3 is the root plus the two mapped ids.
        this(root_, ViewDataBinding.mapBindings(null, root_, 3, sIncludes, sViewsWithIds));
    }

    private WebViewBinding(final View root_, final Object[] bindings) {
        // The indicator from slot 2 is passed before the WebView from slot 1, matching the
        // superclass parameter order; a view of the wrong class at either slot throws
        // ClassCastException.
        super(null, root_, (ActivityIndicatorView) bindings[2], (WebView) bindings[1]);

        mDirtyFlags = -1L;

        mboundView0 = (RelativeLayout) bindings[0];
        // The root's plain tag is cleared after mapping, and setRootTag then attaches this binding
        // to the root.
        mboundView0.setTag(null);
        setRootTag(root_);

        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // The lock keeps this write ordered with executeBindings' reset and visible to
            // hasPendingBindings.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // There are no expressions, so execution only clears the pending flag.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable id is accepted.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
