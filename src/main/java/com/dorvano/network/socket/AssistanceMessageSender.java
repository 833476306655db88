/*
 * Sends an assistance chat message over the socket as a task run through an Executor. a_4 expects
 * a NetworkManager, gets a SocketEmitter from it and sends an ASSISTANCE_SEND_MESSAGE request that
 * carries a fresh sender for the same message data. writeFields then fills that request's JSON.
 */
package com.dorvano.network.socket;

import app.auth.NetworkManager;

import com.dorvano.data.AssistanceOutgoingMessage;
import com.syvonia.jfkit.utilities.Executor;

import org.json.JSONException;
import org.json.JSONObject;

final public class AssistanceMessageSender implements SocketMessageWriter, Executor.ExecutorBlock
{
	final public AssistanceOutgoingMessage messageData;
	
	public AssistanceMessageSender(AssistanceOutgoingMessage messageData)
	{
		this.messageData = messageData;
	}

	// Execute
	@Override
	public void a_4(Object input)
	{
		// The cast throws ClassCastException for any input that is not a NetworkManager.
		NetworkManager inputCasted = (NetworkManager) input;
		
		SocketEmitter socketEmitter = inputCasted.createSocketHandler();
		
		socketEmitter.sendRequestWithOptions(SocketCommand.ASSISTANCE_SEND_MESSAGE, new AssistanceMessageSender(messageData), SocketManager.class, null, null);
	}

	// Write fields
	@Override
	public void writeFields(String msgId, JSONObject msg) throws JSONException
	{
		msg.put("msgid", msgId);
		AssistanceOutgoingMessage messageData = this.messageData;
		// putOpt leaves a key out when its value is null, so receiver is dropped without a
		// requestId. Payload must not be null because toString is called on it.
		msg.putOpt("receiver", messageData.requestId);
		msg.putOpt("msg", messageData.payload.toString());
	}
}
