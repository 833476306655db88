/*
 * Delivers two Lazy values to a ChatChannelsListener. Mode 0 calls onMessageChanged, and every
 * other mode calls onChannelUpdated.
 */
package com.dorvano.persistence;

import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.Observers;

public final class LazyNotificationBlock implements Observers.NotificationBlock
{
	public final Lazy first;
	public final Lazy second;
	public final int mode;

	// region Lifecycle
	public LazyNotificationBlock(final Lazy first, final Lazy second, final int mode)
	{
		this.mode = mode;
		this.first = first;
		this.second = second;
	}
	// endregion

	//region Notification
	@Override
	public void a_4(final Object notificand)
	{
		// The notificand must be a ChatChannelsListener, or the cast throws ClassCastException.
		switch (this.mode) {
			case 0:
				((ChatChannelsListener) notificand).onMessageChanged(this.first, this.second);
				break;
			default:
				((ChatChannelsListener) notificand).onChannelUpdated(this.first, this.second);
				break;
		}
	}
	//endregion
}
