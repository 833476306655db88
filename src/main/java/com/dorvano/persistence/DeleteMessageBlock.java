/*
 * Deletes a chat message. With mode 0 it calls ChatChannelsStore.saveMessage with its flag set to
 * true and passes the callback on. With any other mode it deletes the chat_o2o_message rows whose
 * unique_id matches through the ContentResolver. In that case it also removes the stored image,
 * queues the callback and notifies observers when a row was removed.
 */
package com.dorvano.persistence;

import com.dorvano.data.ChatMessage;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.data.Blocks;

public final class DeleteMessageBlock implements Blocks.Block
{
	public final ChatMessage message;
	public final Blocks.Block callback;
	public final int mode;

	// region Lifecycle
	public DeleteMessageBlock(final ChatMessage message, final Blocks.Block callback, final int mode)
	{
		this.mode = mode;
		this.message = message;
		this.callback = callback;
	}
	// endregion

	@Override
	public void b()
	{
		switch (mode) {
			case 0:
				ChatChannelsStore.saveMessage(this.message, true, this.callback);
				break;
			default:
				final String id = this.message.getUniqueId();
				// The flag is true only when at least one row matched the unique id, and it
				// controls both the image removal and the observer notification.
				final boolean saved = (BaseApplication.getAppContext().getContentResolver().delete(
						Database.CHAT_O2O_MESSAGE_URI, ChatO2OMessageColumns.UNIQUE_ID + " = ?", new String[]{id}) > 0);

				if (saved) {
					// Passing a null bitmap makes saveImage delete the "chatO2O" image file named
					// after the unique id.
					ImageStore.saveImage(BaseApplication.getAppContext(), null, id, "chatO2O");
				}
				// The callback is queued even when nothing was deleted.
				ChatChannelsStore.runOnNotificationQueue(this.callback, null);

				if (saved) {
					ChatChannelsStore.notifyObservers();
				}
				break;
		}
	}
}
