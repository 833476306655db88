/*
 * Copies a list handed to a_4 into a shared results list and then calls f() on the held
 * AsynchronousOperation, so several such blocks can add to one list that their owner reads later.
 */
package com.dorvano.persistence;

import androidx.annotation.NonNull;

import com.syvonia.jfkit.core.operations.AsynchronousOperation;
import com.syvonia.jfkit.data.Blocks;

import java.util.ArrayList;
import java.util.List;

public final class AddResultsBlock implements Blocks.BlockWithOptionalObject
{
	@NonNull
	public final ArrayList results;
	@NonNull
	public final AsynchronousOperation operation;
	public final int mode;

	// region Lifecycle
	public AddResultsBlock(@NonNull final ArrayList results, @NonNull final AsynchronousOperation operation, final int mode)
	{
		this.mode = mode;
		this.results = results;
		this.operation = operation;
	}
	// endregion

	//region Update
	@Override
	public void a_4(final Object list)
	{
		// Both branches run the same steps, so the value of mode makes no difference here.
		switch (this.mode) {
			case 0:
				final List chatRoom1 = (List) list;

				// A null list adds nothing, but f() is still called, so the operation hears back
				// for every delivery.
				if (chatRoom1 != null) {
					this.results.addAll(chatRoom1);
				}
				this.operation.f();
				break;
			default:
				final List chatRoom = (List) list;

				if (chatRoom != null) {
					this.results.addAll(chatRoom);
				}
				this.operation.f();
				break;
		}
	}
	//endregion
}
