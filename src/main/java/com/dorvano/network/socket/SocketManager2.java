package com.dorvano.network.socket;

import androidx.annotation.NonNull;

import app.auth.NetworkManager;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * SocketManager2 registers one event handler per event type on an {@link AbstractSocketController} and keeps a list
 * of observers.
 */
public abstract class SocketManager2 extends BaseLoggable
{
	// ==================================================================================================================
	// MARK: Private Properties

	private final Map<SocketEventType, Blocks.BlockWithOptionalArray<Object>> handlers = (new HashMap<>());
	private final Observers<SocketMessageListener> observers= (new Observers<>());
	/**
	 * Held weakly so this manager does not keep its owner reachable.
	 */
	private WeakReference<SocketCallback> owner;

	// ==================================================================================================================
	// MARK: Public Properties

	public final AbstractSocketController client;

	// ==================================================================================================================
	// MARK: Getters

	public static Observers<SocketMessageListener> getObservers(SocketManager2 manager)
	{
		return manager.observers;
	}

	public final SocketCallback getOwner()
	{
		return (SocketCallback)Utilities.p(this.owner);
	}

	// ==================================================================================================================
	// MARK: Setters

	public final void setSocket(AbstractSocketController socket)
	{
		this.owner = Utilities.r(socket);
	}

	// ==================================================================================================================
	// MARK: Constructor

	public SocketManager2(@NonNull AbstractSocketController socketController)
	{
		super();

		// Initialize this instance.
		this.client = socketController;
		this.owner = Utilities.r(socketController);

		// Handlers are built and registered under the map's lock so unregisterHandlers cannot run
		// against a half-filled map.
		synchronized (this.handlers)
		{
			// Set up the listeners.
			this.unregisterHandlers();

			// getEventTypes and createHandler run from this constructor, before subclass fields
			// are initialized, so overrides must not rely on those fields.
			for (SocketEventType eventType : this.getEventTypes())
			{
				// Generate the handler for this event type.
				SocketEventHandler handler = this.createHandler(eventType);

				// Register the event.
				this.handlers.put(eventType, handler);
				// The handler is stored in the map first so the same instance can later be passed
				// to removeListener.
				this.client.addListener(eventType.getEventName(), handler);
			}
		}
	}

	// ==================================================================================================================
	// MARK: Hierarchy Methods

	@Override
	public final void finalize() throws Throwable
	{
		this.unregisterHandlers();

		super.finalize();
	}

	/**
	 * Called during construction; each returned type gets a handler registered under its event
	 * name.
	 */
	@NonNull public abstract SocketEventType[] getEventTypes();
	@NonNull public abstract SocketEventHandler createHandler(@NonNull SocketEventType eventType);

	// ==================================================================================================================
	// MARK: Public Methods

	public final void addObserver(SocketMessageListener observer)
	{
		this.observers.g(observer);
	}

	public final void removeObserver(SocketMessageListener observer)
	{
		this.observers.h(observer);
	}

	public final void unregisterHandlers()
	{
		synchronized (this.handlers)
		{
			// Removes each listener using the exact handler instance that was added, then empties
			// the map. Calling it again with an empty map does nothing.
			this.handlers.forEach(
				(eventType, callback) ->
				{
					// Remove the listener for this handler.
					this.client.removeListener(eventType.getEventName(), callback);
				});

			// Unregister all the handlers.
			this.handlers.clear();
		}
	}
}
