/*
 * Holds one string and an integer mode, and implements four callback interfaces whose methods each
 * switch on mode. Through matches, modes 0 to 4 pass the string to a PersistenceHelper setter and
 * any other mode sets the theme logo image. Through a_4, modes 6 to 15 cast the received object to
 * a network manager or WebRtcActivity and pass the string on, and any other mode treats the object
 * as a PushRegistration. construct always throws. Because every switch has a default, an instance
 * with a mode meant for a different interface still runs that default branch instead of failing.
 */
package com.dorvano.persistence;

import androidx.annotation.NonNull;

import app.auth.CustomerNetworkManager;
import app.auth.ExpertNetworkListener;
import app.auth.ExpertNetworkManager;
import app.auth.NetworkManager;
import app.callbacks.ModeAction;
import com.google.gson.internal.ObjectConstructor;
import app.push.PushRegistration;

import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.core.managers.ChatRoomBlock;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketManager;
import com.google.gson.JsonIOException;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

public final class StringBlock implements StorageCondition, Executor.ExecutorBlock, ObjectConstructor, Observers.NotificationBlock
{
	public final String value;
	public final int mode;

	public StringBlock(final String value, final int mode)
	{
		this.mode = mode;
		this.value = value;
	}

	//region - StorageCondition

	@Override
	public boolean matches(@NonNull final Storage storage)
	{
		// Mode 5, negative modes and modes above 5 all reach the default setter,
		// setAppSkinThemeLogoImage.
		switch (mode) {
			case 0:
				return PersistenceHelper.setAppSkinCompanyCode(this.value, storage);
			case 1:
				return PersistenceHelper.setAppSkinLastModifiedDate(this.value, storage);
			case 2:
				return PersistenceHelper.setServerHostExpirationDate(this.value, storage);
			case 3:
				return PersistenceHelper.setServerHost(this.value, storage);
			case 4:
				return PersistenceHelper.setAppSkinThemeBackgroundLogoImage(this.value, storage);
			default:
				return PersistenceHelper.setAppSkinThemeLogoImage(this.value, storage);
		}
	}
	//endregion

	// region - Blocks
	@Override
	public void a_4(@NonNull final Object object)
	{
		// The object's runtime type must match the cast chosen for the mode, or a
		// ClassCastException is thrown.
		switch (mode) {
			case 6:
				final ExpertNetworkListener customerListener = ((CustomerNetworkManager) object).getOwner();

				if (customerListener != null) {
					// Only this mode replaces a null value with an empty string before building
					// ChatRoomBlock mode 0 and passing it to the observers.
					Utilities.i(((CustomerCoreManager) customerListener).getObservers(), new ChatRoomBlock(this.value == null ? "" : this.value, 0), null);
				}
				break;
			// Modes 7, 8 and 9 differ only in the ChatRoomBlock mode they queue on the expert
			// executor: 2, 6 and 1. Each runs only when the manager has an owner.
			case 7:
				final ExpertNetworkListener expertCancel = ((ExpertNetworkManager) object).getOwner();

				if (expertCancel != null) {
					((ExpertCoreManager) expertCancel).getExecutor().a(new ChatRoomBlock(this.value, 2));
				}
				break;
			case 8:
				final ExpertNetworkListener expertCompleteResume = ((ExpertNetworkManager) object).getOwner();

				if (expertCompleteResume != null) {
					((ExpertCoreManager) expertCompleteResume).getExecutor().a(new ChatRoomBlock(this.value, 6));
				}
				break;
			case 9:
				final ExpertNetworkListener expertComplete = ((ExpertNetworkManager) object).getOwner();

				if (expertComplete != null) {
					((ExpertCoreManager) expertComplete).getExecutor().a(new ChatRoomBlock(this.value, 1));
				}
				break;
			// Modes 10, 13 and 14 all call submitString with the value, 10 on an
			// ExpertNetworkManager and 13 and 14 on any NetworkManager.
			case 10:
				((ExpertNetworkManager) object).submitString(this.value);
				break;
			// Sends an expert-assistance kick over a new socket handler, carrying the value in
			// ModeAction mode 17.
			case 11:
				((ExpertNetworkManager) object).createSocketHandler().sendRequestWithOptions(SocketCommand.EXPERT_ASSISTANCE_KICK, new ModeAction(this.value, 17),
						SocketManager.class, null, null);
				break;
			// Sends an ACK over a new socket handler, carrying the value in ModeAction mode 20.
			case 12:
				((NetworkManager) object).createSocketHandler().sendRequestWithOptions(SocketCommand.SEND_ACK, new ModeAction(this.value, 20),
						SocketManager.class, null, null);
				break;
			case 13:
				((NetworkManager) object).submitString(this.value);
				break;
			case 14:
				((NetworkManager) object).submitString(this.value);
				break;
			case 15:
				((WebRtcActivity) object).onNotification(null, this.value, null);
				break;
			// Every mode not listed above, including 0 to 5, lands here and needs a
			// PushRegistration.
			default:
				final PushRegistration registration = (PushRegistration) object;
				registration.sendMessage(this.value);
				break;
		}
	}
	//endregion

	// region - Cancelable
	@Override
	public Object construct()
	{
		// All three branches throw the same JsonIOException with the value as message, so mode
		// does not matter and construct never returns.
		switch (mode) {
			case 16:
				throw new JsonIOException(value);
			case 17:
				throw new JsonIOException(value);
			default:
				throw new JsonIOException(value);
		}
	}
	//endregion
}
