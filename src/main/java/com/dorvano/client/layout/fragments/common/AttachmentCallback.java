/*
 * Reports a chosen workflow attachment from a SettingsFragment, with its id, server environment
 * and three option flags.
 */
package com.dorvano.client.layout.fragments.common;

import com.dorvano.data.ServerEnvironment;

public interface AttachmentCallback
{
	void onAttachmentSelected(SettingsFragment fragment, String workflowId, ServerEnvironment workflowEnv, boolean companyUseSettings, boolean requireEmpty, boolean requireCreateAccount);
}
