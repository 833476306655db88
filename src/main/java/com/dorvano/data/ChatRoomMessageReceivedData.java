/*
 * Bundles a received message with its sender's id and a pending flag; all three fields are final
 * and set once by the constructor.
 */
package com.dorvano.data;

import androidx.annotation.NonNull;

import com.dorvano.roots.BaseLoggable;

public final class ChatRoomMessageReceivedData extends BaseLoggable {

	// Instance Data
	private final ChatRoomMessage message;
	private final String senderId;
	private final boolean pending;

	// Constructor
	public ChatRoomMessageReceivedData(@NonNull AgreementData paramMessage, @NonNull String paramSenderId, boolean paramPending) {
		// An AgreementData is stored in the ChatRoomMessage field, so getMessage hands it back
		// under the wider type.
		this.message = paramMessage;
		this.senderId = paramSenderId;
		this.pending = paramPending;
	}

	// Instance Methods
	@Override
	public String getLogTagPrefix() {
		return "ChatRoomMessageReceivedData";
	}
	public ChatRoomMessage getMessage() {
		return this.message;
	}
	public String getSenderId() {
		return this.senderId;
	}
	public boolean isPending() {
		return this.pending;
	}
}
