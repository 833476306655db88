package com.dorvano.client.layout.fragments.common;

/** Callback interface notified of the user's actions in AgreementFragment **/
public interface AgreementCallbacks
{
	void onDisagreeClicked(AgreementFragment fragment);

	void onAgreeClicked(AgreementFragment fragment);

	/**
	 * Receives text the user entered, as passed on by notifyTextEntered.
	 */
	void onTextEntered(AgreementFragment fragment, String text);
}
