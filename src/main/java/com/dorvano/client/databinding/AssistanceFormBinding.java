/*
 * Binds the assistance form layout: a ScrollView root around a ConstraintLayout that holds a
 * title, two phone entry fields, three labeled Spinner rows split by two lines, and two buttons.
 * The public constructor has the data binding library walk the inflated tree once and fill an
 * 18-slot array, with the root at index 0 and every other index taken from the id table below. The
 * private constructor casts each slot to its widget type and hands the views to FormBindingBase.
 * No variables or observable fields are bound, so the dirty flag only records whether a rebind is
 * still pending.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.glasses.R;

public final class AssistanceFormBinding extends FormBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final ScrollView scrollRoot;
    /**
     * Starts with every bit set; the invalidateAll call in the constructor then replaces it with
     * the single bit 1.
     */
    private long mDirtyFlags = -1;

    static {
        sIncludes = null;
        // Maps each view id to its slot in the array from mapBindings. These slot numbers must
        // stay in step with the indexes read in the private constructor; for example,
        // R.id.expiration_field is stored at 15, and slot 15 is cast to Spinner.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content_view, 1);
        sViewsWithIds.put(R.id.title_label, 2);
        sViewsWithIds.put(R.id.phone_prefix_field, 3);
        sViewsWithIds.put(R.id.phone_number_field, 4);
        sViewsWithIds.put(R.id.top_line, 5);
        sViewsWithIds.put(R.id.platform_row, 6);
        sViewsWithIds.put(R.id.platform_label, 7);
        sViewsWithIds.put(R.id.platform_field, 8);
        sViewsWithIds.put(R.id.visibility_row, 9);
        sViewsWithIds.put(R.id.visibility_label, 10);
        sViewsWithIds.put(R.id.visibility_field, 11);
        sViewsWithIds.put(R.id.bottom_line, 12);
        sViewsWithIds.put(R.id.expiration_row, 13);
        sViewsWithIds.put(R.id.expiration_label, 14);
        sViewsWithIds.put(R.id.expiration_field, 15);
        sViewsWithIds.put(R.id.sms_button, 16);
        sViewsWithIds.put(R.id.link_button, 17);
    }

    public AssistanceFormBinding(View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 18, sIncludes, sViewsWithIds));
    }

    private AssistanceFormBinding(View root, Object[] bindings) {
        super(null, root, (View) bindings[12], (ConstraintLayout) bindings[1], (Spinner) bindings[15], (TextView) bindings[14], (LinearLayout) bindings[13], (Button) bindings[17], (EditText) bindings[4], (EditText) bindings[3], (Spinner) bindings[8], (TextView) bindings[7], (LinearLayout) bindings[6], (Button) bindings[16], (TextView) bindings[2], (View) bindings[5], (Spinner) bindings[11], (TextView) bindings[10], (LinearLayout) bindings[9]);
        scrollRoot = (ScrollView) bindings[0];
        // The root's tag is cleared before setRootTag below attaches this binding to the root
        // view.
        scrollRoot.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
