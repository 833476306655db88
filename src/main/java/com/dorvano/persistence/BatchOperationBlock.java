/*
 * Saves a collection of messages one at a time. Mode 0 sends them to ChatChannelsStore.saveMessage
 * as ChatMessage, and any other mode sends them to ChatRoomsStore.upsertMessage as
 * ChatRoomMessage. When a callback is given, each item gets its own AsynchronousOperation wrapped
 * in a CaseBlock. The list of those operations is then passed with the callback to
 * runOnNotificationQueue. Observers are told once, after the loop, and only if at least one save
 * returned true.
 */
package com.dorvano.persistence;

import com.dorvano.assistance.CaseBlock;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoomMessage;
import com.syvonia.jfkit.core.operations.AsynchronousOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;

import java.util.ArrayList;
import java.util.Collection;

public final class BatchOperationBlock implements Blocks.Block
{
	public final Collection items;
	public final Blocks.Block callback;
	public final int mode;

	// region Lifecycle
	public BatchOperationBlock(final CaseBlock callback, final Collection items, final int mode)
	{
		this.mode = mode;
		this.callback = callback;
		this.items = items;
	}
	// endregion

	//region Operation
	@Override
	public void b()
	{
		switch (mode) {
			case 0:
				// Per-item operations exist only when there is a callback, so without one the
				// store receives a null CaseBlock and runOnNotificationQueue gets a null list.
				final ArrayList<Operation> operations = (this.callback != null ? new ArrayList<>() : null);
				boolean modified = false;

				for (final Object obj : this.items) {
					final AsynchronousOperation operation = (operations == null ? null : new AsynchronousOperation());

					if (operations != null) {
						// t() is called on each operation before the operation is passed to the
						// store.
						operation.t();
						operations.add(operation);
					}

					final CaseBlock callback = (operation == null ? null : new CaseBlock(9, operation));
					// Every item must be a ChatMessage, or the cast throws ClassCastException
					// partway through the batch.
					final boolean created = ChatChannelsStore.saveMessage((ChatMessage) obj, false, callback);

					// The flag only ever goes from false to true, so one notification covers the
					// whole batch; an empty collection sends none.
					modified = modified || created;
				}

				ChatChannelsStore.runOnNotificationQueue(this.callback, operations);

				if (modified) {
					ChatChannelsStore.notifyObservers();
				}
				break;
			default:
				final ArrayList<Operation> operations1 = (this.callback != null ? new ArrayList<>() : null);
				boolean modified1 = false;

				for (final Object obj : this.items) {
					final AsynchronousOperation operation = (operations1 == null ? null : new AsynchronousOperation());

					if (operations1 != null) {
						operation.t();
						operations1.add(operation);
					}

					final CaseBlock callback = (operation == null ? null : new CaseBlock(9, operation));
					// In this branch every item must be a ChatRoomMessage.
					final boolean created = ChatRoomsStore.upsertMessage((ChatRoomMessage) obj, false, callback);

					modified1 = modified1 || created;
				}

				ChatRoomsStore.runOnNotificationQueue(this.callback, operations1);

				if (modified1) {
					ChatRoomsStore.notifyChatRoomsChanged(false);
				}
				break;
		}
	}
	//endregion
}
