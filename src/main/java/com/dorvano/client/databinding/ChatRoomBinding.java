/*
 * Fills ChatComposerBinding from the chat room layout. mapBindings fills sixteen slots from the
 * root, the views with ids and one included quote layout, and the constructor passes them to the
 * superclass. The quote binding is registered as a child, and each of executeBindings,
 * hasPendingBindings and invalidateAll handles this binding's dirty flag before passing the call
 * to the quote. There are no variables, so setVariable and onFieldChange report nothing handled.
 */
package com.dorvano.client.databinding;

import android.view.View;

public final class ChatRoomBinding extends ChatComposerBinding {

    @androidx.annotation.Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(16);
        // The include sits under slot 1, the content layout, not under the root, and its binding
        // lands in slot 2.
        sIncludes.setIncludes(1
            , new String[] {"row_chat_room_message_content_quote"}
            , new int[] {2}
            , new int[] {com.dorvano.client.glasses.R.layout.row_chat_room_message_content_quote});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.recycler_view, 3);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.customer_status_container, 4);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.customer_status_icon, 5);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.customer_status_label, 6);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.writing_label, 7);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.composer_view, 8);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.cancel_quote_button, 9);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.text_field, 10);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.send_file_button, 11);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.send_image_button, 12);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.send_text_button, 13);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.start_assistance_button, 14);
        sViewsWithIds.put(com.dorvano.client.glasses.R.id.translation_settings_button, 15);
    }
    @androidx.annotation.NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mRootLayout;
    // dirty flags of pending bindings
    private long mDirtyFlags;

    public ChatRoomBinding(@androidx.annotation.NonNull View root) {
        // Mapping runs once per construction, and the private constructor copies the views out of
        // the array without keeping it.
        this(root, androidx.databinding.ViewDataBinding.mapBindings(null, root, 16, sIncludes, sViewsWithIds));
    }

    // bindings holds the layout's views by index
    private ChatRoomBinding(View root, Object[] bindings) {
        super(null, root
            , (android.widget.ImageButton) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (com.dorvano.client.databinding.ImageAuthorBaseBinding) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.ImageButton) bindings[11]
            , (android.widget.ImageButton) bindings[12]
            , (android.widget.ImageButton) bindings[13]
            , (android.widget.ImageButton) bindings[14]
            , (android.widget.EditText) bindings[10]
            , (android.widget.ImageButton) bindings[15]
            , (android.widget.TextView) bindings[7]
            );
        // -1 sets every bit until invalidateAll replaces it with 0x2 at the end of the
        // constructor.
        mDirtyFlags = -1;
        this.mRootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        // Makes this binding the quote's parent, so rebind requests from the quote are passed up
        // here.
        setContainedBinding(quoteBinding);
        // Clears the lookup tag on the content layout as well as on the root.
        this.contentLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }


    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // The quote is driven from here after this binding's own flags have been cleared.
        executeBindingsOn(quoteBinding);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
                if (mDirtyFlags != 0) {
                    return true;
                }
        }
        // A pending quote alone is enough to report work, even when this binding is clean.
        if (quoteBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        // Invalidating the quote before the request below means a single rebind request refreshes
        // both layouts.
        quoteBinding.invalidateAll();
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
