/*
 * Keeps an ordered stack of Fragments and mirrors its top into the fragment_container through
 * FragmentManager transactions. push, popUntil, setStack and reattachTop change the list first and
 * then commit with commitAllowingStateLoss. popFragments and popTop both work through popUntil. A
 * push of a Fragment already present, or a pop to one that is absent, is logged with AppLog.fail
 * and changes nothing.
 */
package com.dorvano.client.layout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callbacks.AppLog;
import com.dorvano.client.glasses.R;
import com.dorvano.roots.BaseLoggable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class FragmentStackController extends BaseLoggable {

    /**
     * Index 0 is the bottom and the last index is the top.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final FragmentManager fragmentManager;

    public FragmentStackController(final FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Pops the given number of Fragments off the top of the stack.
     *
     * @param depth The number of Fragments to pop; 0 pops nothing.
     */
    public final void popFragments(final int depth) {
        if (depth == 0) {
            return;
        }
        // With 4 fragments and depth 2, index is 2, and popUntil removes the fragments at indices
        // 3 and 2. depth must be between 1 and size, or get throws IndexOutOfBoundsException.
        int index = this.fragments.size() - depth;
        Fragment fragment = this.fragments.get(index);
        this.popUntil(fragment, true);
    }

    /**
     * Pops off all Fragments until a specified Fragment becomes the top of the stack.
     *
     * @param fragment The Fragment that will be present after popping.
     * @param include  Whether or not to pop off the given Fragment param.
     * @return The Fragments that were popped.
     */
    public final Fragment[] popUntil(final Fragment fragment, final boolean include) {
        // Ensures the fragment is in the stack before continuing.
        if (!this.fragments.contains(fragment)) {
            AppLog.fail(this, String.format(Locale.US, "Fragment not in stack. [fragment = '%s']", AppLog.tagOf(fragment)));
            return new Fragment[] {};
        }

        Fragment oldTop = this.getTop();
        // Asking to stop at the current top without including it pops nothing and commits no
        // transaction.
        if (oldTop == fragment && !include) {
            return new Fragment[] {};
        }

        final int INITIAL_SIZE = this.fragments.size();
        final ArrayList<Fragment> POPPED = new ArrayList<>(INITIAL_SIZE);

        // The loop walks from the top down, so each remove(i) leaves the lower indices still to be
        // visited unchanged.
        for (int i = INITIAL_SIZE - 1; i >= 0; i--) {
            Fragment top = this.fragments.get(i);
            if (top != fragment) {
                POPPED.add(this.fragments.remove(i));
            } else {
                if (include) {
                    POPPED.add(this.fragments.remove(i));
                }
                break;
            }
        }
        final Fragment NEW_TOP = this.getTop();

        FragmentManager fragmentManager = this.fragmentManager;
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The container shows the new top, and when the stack is emptied the old top is simply
        // removed.
        if (NEW_TOP != null) {
            transaction.replace(R.id.fragment_container, NEW_TOP);
        } else if (oldTop != null) {
            transaction.remove(oldTop);
        }

        transaction.commitAllowingStateLoss();

        // The array lists fragments in the order they were popped, with the old top first.
        Fragment[] popped = POPPED.toArray(new Fragment[] {});
        return popped;
    }

    /**
     * Appends the fragment as the new top and replaces the container's content with it.
     */
    public final void push(final Fragment fragment) {
        // Ensures the fragment isn't in the stack already.
        if (this.fragments.contains(fragment)) {
            AppLog.fail(this, String.format(Locale.US, "Fragment already added to the stack. [fragment = '%s']", AppLog.tagOf(fragment)));
            return;
        }
        this.fragments.add(fragment);

        FragmentManager fragmentManager = this.fragmentManager;
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.fragment_container, fragment);

        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes the Fragment at the top of the stack and adds it back.
     */
    public final void reattachTop() {
        Fragment top = this.getTop();
        if (top == null) {
            return;
        }

        FragmentManager fragmentManager = this.fragmentManager;
        // Flushing before each commit applies earlier transactions and then the removal on its
        // own, so the fragment is taken out completely before it is added back.
        fragmentManager.executePendingTransactions();
        FragmentTransaction removeTransaction = fragmentManager.beginTransaction();
        removeTransaction.remove(top);
        removeTransaction.commitAllowingStateLoss();

        fragmentManager.executePendingTransactions();
        FragmentTransaction addTransaction = fragmentManager.beginTransaction();
        addTransaction.add(R.id.fragment_container, top);
        addTransaction.commitAllowingStateLoss();
    }

    public final void setStack(Fragment[] stack) {
        // An empty array pops down through the bottom fragment, which empties the stack and
        // removes the old top from the container.
        if (stack.length == 0) {
            Fragment oldBottom = this.getBottom();
            if (oldBottom == null) {
                return;
            }
            this.popUntil(oldBottom, true);
            return;
        }

        Fragment oldTop = this.getTop();

        final ArrayList<Fragment> POPPED = new ArrayList<>(this.fragments);

        for (Fragment pushed : stack) {
            POPPED.remove(pushed);
        }

        this.fragments.clear();
        // The stack takes the given order without the duplicate check that push performs.
        this.fragments.addAll(Arrays.asList(stack));

        Fragment newTop = this.getTop();
        // A transaction runs only when the top changes by identity, so reordering the lower
        // entries under the same top leaves the container alone.
        if (newTop != oldTop) {
            FragmentManager fragmentManager = this.fragmentManager;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, newTop);
            transaction.commitAllowingStateLoss();
        }

        Fragment[] popped = POPPED.toArray(new Fragment[0]);
    }

    @Override
    public final String getLogTagPrefix() {
        return "FragmentStackController";
    }

    public final Fragment[] getFragmentArray() {
        return this.fragments.toArray(new Fragment[0]);
    }

    /**
     * Returns the live list, so changes a caller makes alter the stack without any transaction
     * being committed.
     */
    public final ArrayList getFragmentList() {
        return this.fragments;
    }

    public final Fragment getBottom() {
        if (this.fragments.isEmpty()) {
            return null;
        }

        return this.fragments.get(0);
    }

    public final Fragment getTop() {
        int size = this.fragments.size();
        if (size == 0) {
            return null;
        }

        Fragment top = this.fragments.get(size - 1);
        return top;
    }

    public final boolean containsFragment(final Fragment fragment) {
        return this.fragments.contains(fragment);
    }

    /**
     * Pops only the current top, and the container then shows the fragment beneath it, or becomes
     * empty.
     */
    public final void popTop() {
        Fragment top = this.getTop();
        if (top == null) {
            return;
        }

        Fragment[] popped = this.popUntil(top, true);
        if (popped.length == 0) {
            return;
        }

        Fragment popped0 = popped[0];

        return;
    }
}
