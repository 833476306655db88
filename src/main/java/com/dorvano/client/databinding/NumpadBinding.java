/*
 * Binds a numeric keypad of ten digit buttons and a delete key inside a grid, tags each key and
 * sends every click to the host's onKeypadClicked. The host arrives through setHost, for example
 * from ExpertNumpadBinding. A full rebind, queued by the constructor, attaches twelve listeners
 * whose ids 1 to 12 route back into onViewClicked. A click before a host is set does nothing.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.gridlayout.widget.GridLayout;

import com.dorvano.client.generated.callback.ViewClickCallback;
import com.dorvano.client.generated.callback.ViewClickListener;
import com.dorvano.client.layout.LayoutTag;
import com.dorvano.client.layout.fragments.expert.ExpertHomeKeyboardFragment;

public final class NumpadBinding extends KeypadBaseBinding implements ViewClickCallback {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Neither table is used: with no ids and no includes, mapBindings finds the thirteen views by
     * their binding tags alone.
     */
    private static final SparseIntArray viewsWithIds = null;
    private final android.view.View.OnClickListener actionButton1;
    private final android.view.View.OnClickListener actionButton2;
    private final android.view.View.OnClickListener actionButton3;
    private final android.view.View.OnClickListener actionButton4;
    private final android.view.View.OnClickListener actionButton5;
    private final android.view.View.OnClickListener actionButton6;
    private final android.view.View.OnClickListener actionButton7;
    private final android.view.View.OnClickListener actionButton8;
    private final android.view.View.OnClickListener actionButton9;
    private final android.view.View.OnClickListener actionButton10;
    private final android.view.View.OnClickListener actionButton11;
    private final android.view.View.OnClickListener actionButton12;
    /**
     * Starting at -1 sets every bit; invalidateAll in the constructor then narrows it to the
     * full-rebind bit 2.
     */
    private long mDirtyFlags = -1L;
    private final GridLayout gridLayout;
    private final Button digitKey1;
    private final Button digitKey0;
    private final RelativeLayout deleteLayout;
    private final ImageView deleteKey;
    private final Button digitKey2;
    private final Button digitKey3;
    private final Button digitKey4;
    private final Button digitKey5;
    private final Button digitKey6;
    private final Button digitKey7;
    private final Button digitKey8;
    private final Button digitKey9;

    public NumpadBinding(View view) {
        // The array has thirteen slots: the grid root at 0, digits 1 to 9 at slots 1 to 9, digit 0
        // at 10, the delete layout at 11 and the delete icon at 12.
        this(view, ViewDataBinding.mapBindings(null, view, 13, includes, viewsWithIds));
    }

    private NumpadBinding(View view, Object[] holderLayouts) {
        super(null, view, 0);
        gridLayout = (GridLayout) holderLayouts[0];
        // The grid and the delete layout lose their binding tags. The keys below instead get a
        // "numericKey" or "deleteKey" tag, which travels with the clicked view into
        // onKeypadClicked.
        gridLayout.setTag(null);
        
        digitKey1 = (Button) holderLayouts[1];
        digitKey1.setTag("numericKey");
        digitKey0 = (Button) holderLayouts[10];
        digitKey0.setTag("numericKey");
        deleteLayout = (RelativeLayout) holderLayouts[11];
        deleteLayout.setTag(null);
        deleteKey = (ImageView) holderLayouts[12];
        deleteKey.setTag("deleteKey");
        digitKey2 = (Button) holderLayouts[2];
        digitKey2.setTag("numericKey");
        digitKey3 = (Button) holderLayouts[3];
        digitKey3.setTag("numericKey");
        digitKey4 = (Button) holderLayouts[4];
        digitKey4.setTag("numericKey");
        digitKey5 = (Button) holderLayouts[5];
        digitKey5.setTag("numericKey");
        digitKey6 = (Button) holderLayouts[6];
        digitKey6.setTag("numericKey");
        digitKey7 = (Button) holderLayouts[7];
        digitKey7.setTag("numericKey");
        digitKey8 = (Button) holderLayouts[8];
        digitKey8.setTag("numericKey");
        digitKey9 = (Button) holderLayouts[9];
        digitKey9.setTag("numericKey");
        setRootTag(view);
        
        // Listener ids match slot numbers, and listener n goes on the view in slot n: id 10 is
        // digit 0, 11 the delete layout and 12 the delete icon.
        actionButton12 = new ViewClickListener(this, 12);
        actionButton10 = new ViewClickListener(this, 10);
        actionButton11 = new ViewClickListener(this, 11);
        actionButton9 = new ViewClickListener(this, 9);
        actionButton7 = new ViewClickListener(this, 7);
        actionButton8 = new ViewClickListener(this, 8);
        actionButton5 = new ViewClickListener(this, 5);
        actionButton6 = new ViewClickListener(this, 6);
        actionButton3 = new ViewClickListener(this, 3);
        actionButton4 = new ViewClickListener(this, 4);
        actionButton1 = new ViewClickListener(this, 1);
        actionButton2 = new ViewClickListener(this, 2);
        
        invalidateAll();
    }

    @Override
    public final void setHost(LayoutTag host) {
        // The host is read at click time, so a new host applies at once. Bit 1 only marks the
        // binding dirty, and executeBindings binds nothing for it.
        this.host = host;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyChange();
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Reading and clearing under the lock keeps any bit set during binding for the next
            // pass.
            mDirtyFlags = 0L;
        }

        // Bit 2 marks a full rebind, bit 1 a changed host.
        if ((dirtyFlags & 2) != 0) {
            // Listeners are attached only on a full rebind; a host change alone, with flags of 1,
            // skips this block.
            digitKey1.setOnClickListener(actionButton1);
            digitKey0.setOnClickListener(actionButton10);
            // Both the delete layout and its icon get a listener, ids 11 and 12, so a tap on
            // either reaches the host.
            deleteLayout.setOnClickListener(actionButton11);
            deleteKey.setOnClickListener(actionButton12);
            digitKey2.setOnClickListener(actionButton2);
            digitKey3.setOnClickListener(actionButton3);
            digitKey4.setOnClickListener(actionButton4);
            digitKey5.setOnClickListener(actionButton5);
            digitKey6.setOnClickListener(actionButton6);
            digitKey7.setOnClickListener(actionButton7);
            digitKey8.setOnClickListener(actionButton8);
            digitKey9.setOnClickListener(actionButton9);
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 2 alone triggers the listener block in executeBindings.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Work is pending from construction until the first executeBindings, and again after
            // each setHost or invalidateAll.
            if (mDirtyFlags != 0) return true;
        }
        return false;
    }

    @Override
    public final void onViewClicked(View v, int id) {
        // Every case does the same thing: the id only tells which listener fired, and the host
        // receives the clicked view v.
        switch (id) {
            case 1: {
                // Reading the field once keeps the null check and the call on the same host.
                LayoutTag host = this.host;
                // With no host the click is dropped; a non-null host must be an
                // ExpertHomeKeyboardFragment or the cast fails.
                if (host != null) {
                    ((ExpertHomeKeyboardFragment) host).onKeypadClicked(v);
                }
                return;
            }
            case 10: {
                LayoutTag host = this.host;
                if (host != null) {
                    ((ExpertHomeKeyboardFragment) host).onKeypadClicked(v);
                }
                return;
            }
            case 11: {
                LayoutTag host = this.host;
                if (host != null) {
                    ((ExpertHomeKeyboardFragment) host).onKeypadClicked(v);
                }
                return;
            }
            case 12: {
                LayoutTag host = this.host;
                if (host != null) {
                    ((ExpertHomeKeyboardFragment) host).onKeypadClicked(v);
                }
                return;
            }
            case 2: {
                LayoutTag host = this.host;
                if (host != null) {
                    ((ExpertHomeKeyboardFragment) host).onKeypadClicked(v);
                }
                return;
            }
            case 3: {
                LayoutTag host = this.host;
                if (host != null) {
                    ((ExpertHomeKeyboardFragment) host).onKeypadClicked(v);
                }
                return;
            }
            case 4: {
                LayoutTag host = this.host;
                if (host != null) {
                    ((ExpertHomeKeyboardFragment) host).onKeypadClicked(v);
                }
                return;
            }
            case 5: {
                LayoutTag host = this.host;
                if (host != null) {
                    ((ExpertHomeKeyboardFragment) host).onKeypadClicked(v);
                }
                return;
            }
            case 6: {
                LayoutTag host = this.host;
                if (host != null) {
                    ((ExpertHomeKeyboardFragment) host).onKeypadClicked(v);
                }
                return;
            }
            case 7: {
                LayoutTag host = this.host;
                if (host != null) {
                    ((ExpertHomeKeyboardFragment) host).onKeypadClicked(v);
                }
                return;
            }
            case 8: {
                LayoutTag host = this.host;
                if (host != null) {
                    ((ExpertHomeKeyboardFragment) host).onKeypadClicked(v);
                }
                return;
            }
            case 9: {
                // Case 9 comes last, so it ends without a return.
                LayoutTag host = this.host;
                if (host != null) {
                    ((ExpertHomeKeyboardFragment) host).onKeypadClicked(v);
                }
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false means no layout variable is accepted by id; the host is set only through
        // setHost.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
