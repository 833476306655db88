/*
 * Sorts a snapshot of companies and compares it with the list CustomerCompanySelectionAdapter
 * currently holds. The main-thread tasks collect that existing list, DiffUtil computes the changes
 * within p, and the sorted list and diff are then handed back to the main thread. collectItems and
 * applyResults are static helpers that take the operation explicitly and work on its controller's
 * company list.
 */
package com.dorvano.client.layout.adapters;

import androidx.recyclerview.widget.DiffUtil;

import com.dorvano.data.Company;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.utilities.Utilities;

import app.dispatch.DispatchTask2;
import app.device.MainThreadHandlers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SortAndDiffOperation extends Operation {

    private final CustomerCompanySelectionAdapter controller;
    private final List<Company> items;
    /**
     * SECONDARY strength lets accents count but not letter case, so "eve" and "Eve" compare as
     * equal.
     */
    private final Collator collator = Collator.getInstance();

    public SortAndDiffOperation(CustomerCompanySelectionAdapter companySelectionAdapter, List<Company> items) {
        controller = companySelectionAdapter;
        collator.setStrength(Collator.SECONDARY);
        // The items are copied here so that later changes to the caller's list cannot affect this
        // operation.
        this.items = items.isEmpty() ? Collections.emptyList() : new ArrayList<>(items);
    }

    @Override
    public final void p() {
        List<Company> sortedItems;
        if (items.isEmpty()) {
            sortedItems = Collections.emptyList();
        } else {
            // The sort runs on a copy, so the items field keeps its original order.
            ArrayList<Company> copy = new ArrayList<>(items);
            copy.sort(new SortComparator2(collator, 2));
            sortedItems = copy;
        }

        final ArrayList<Company> existingItems = new ArrayList<>();
        MainThreadHandlers.runOnMainThreadAndWait(new OperationTask(this, existingItems, 1), true);

        // ItemDiffCallback takes the new list first, so sortedItems is the new side and
        // existingItems the old side.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new ItemDiffCallback(sortedItems, existingItems));

        // Results are applied only when l() returns false.
        if (!l()) {
            MainThreadHandlers.runOnMainThreadAndWait(new DispatchTask2(13, this, sortedItems, diffResult), true);
        }
    }

    public static void collectItems(SortAndDiffOperation operation, ArrayList companies) {
        // The adapter's current companies are added to the given list.
        companies.addAll(CustomerCompanySelectionAdapter.getCompanies(operation.controller));
    }

    public static void applyResults(SortAndDiffOperation operation, List sortedItems, DiffUtil.DiffResult diffResult) {
        final CustomerCompanySelectionAdapter controller = operation.controller;
        Utilities.o(CustomerCompanySelectionAdapter.getCompanies(controller), sortedItems);
        // Dispatching comes last because the notifications it sends make RecyclerView read the
        // adapter's data at the changed positions.
        diffResult.dispatchUpdatesTo(controller);
    }
}
