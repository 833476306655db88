/*
 * Lets an outgoing socket request write its own fields, along with its message id, into a JSON
 * object.
 */
package com.dorvano.network.socket;

import org.json.JSONException;
import org.json.JSONObject;

public interface SocketMessageWriter
{
	void writeFields(String msgId, JSONObject jsonObject) throws JSONException;
}
