/*
 * Receives chat content events: a message updated or removed, a bitmap loaded, a workflow
 * attachment added, and a workflow execution chosen.
 */
package com.dorvano.client.layout.fragments.common;

import android.graphics.Bitmap;

import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;

/**
 * Listener that receives chat content events
 **/
public interface ContentListener
{
	void onRecordUpdated(ChatRoomMessage record);
	void onRecordRemoved(ChatRoomMessage record);

	void onBitmapLoaded(Bitmap bitmap);

	void onAttachmentAdded(Workflow workflow);

	void onContentSelected(WorkflowExecution workflowExec);
}
