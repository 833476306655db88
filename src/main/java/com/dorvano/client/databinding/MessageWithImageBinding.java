/*
 * Fills MessageContentBinding from a message layout that holds an image, one included quote layout
 * and two included metadata layouts. mapBindings builds the three child bindings into slots 2 to 4
 * and finds the image in slot 5; the constructor passes them on and registers each child.
 * executeBindings, hasPendingBindings and invalidateAll each work on this binding's flag first,
 * then on the quote, the second metadata binding and the first, in that order.
 */
package com.dorvano.client.databinding;

import android.view.View;

public final class MessageWithImageBinding extends MessageContentBinding {

    @androidx.annotation.Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        // The quote is included under the root at slot 0 and lands in slot 2.
        sIncludes.setIncludes(0
            , new String[] {"row_chat_room_message_content_quote"}
            , new int[] {2}
            , new int[] {com.dorvano.client.glasses.R.layout.row_chat_room_message_content_quote});
        // Both metadata layouts are included under slot 1, the inner constraint layout, and land
        // in slots 3 and 4.
        sIncludes.setIncludes(1
            , new String[] {"row_chat_room_message_content_metadata", "row_chat_room_message_content_metadata"}
            , new int[] {3, 4}
            , new int[] {com.dorvano.client.glasses.R.layout.row_chat_room_message_content_metadata, com.dorvano.client.glasses.R.layout.row_chat_room_message_content_metadata});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.swmansion.worklets.R.id.image, 5);
    }
    @androidx.annotation.NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mRootLayout;
    // dirty flags of pending bindings
    private long mDirtyFlags;

    public MessageWithImageBinding(@androidx.annotation.NonNull View root) {
        this(root, androidx.databinding.ViewDataBinding.mapBindings(null, root, 6, sIncludes, sViewsWithIds));
    }

    // bindings holds the layout's views by index
    private MessageWithImageBinding(View root, Object[] bindings) {
        // Slot 4 becomes metadataBinding and slot 3 becomes metadataBinding2, so the field
        // numbering runs opposite to the slots.
        super(null, root
            , (android.widget.ImageView) bindings[5]
            , (com.dorvano.client.databinding.TitledImageBinding) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (com.dorvano.client.databinding.TitledImageBinding) bindings[3]
            , (com.dorvano.client.databinding.ImageAuthorBaseBinding) bindings[2]
            );
        mDirtyFlags = -1;
        this.mRootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        // Each child is registered, so a rebind it requests is passed up to this binding.
        setContainedBinding(metadataBinding);
        this.rootLayout.setTag(null);
        setContainedBinding(metadataBinding2);
        setContainedBinding(quoteBinding);

        setRootTag(root);
        invalidateAll();
    }


    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(quoteBinding);
        executeBindingsOn(metadataBinding2);
        executeBindingsOn(metadataBinding);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
                if (mDirtyFlags != 0) {
                    return true;
                }
        }
        // Returns at the first child that has work, so later children are not asked once an
        // earlier one answers true.
        if (quoteBinding.hasPendingBindings()) {
            return true;
        }
        if (metadataBinding2.hasPendingBindings()) {
            return true;
        }
        if (metadataBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // 0x8 is the only bit set here, and nothing reads it beyond the nonzero check.
            mDirtyFlags = 0x8L;
        }
        quoteBinding.invalidateAll();
        metadataBinding2.invalidateAll();
        metadataBinding.invalidateAll();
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
