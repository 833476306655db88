package com.dorvano.network.socket;

import java.util.ArrayList;
import java.util.List;

/**
 * Socket manager serving either customer or expert traffic, fixed at construction by kind.
 */
public final class CustomerExpertSocketReceiver
        extends SocketManager2
{
    /** A kind of 0 receives customer events, any other kind expert events. */
    public CustomerExpertSocketReceiver
            (
                    final AbstractSocketController socketController,
                    final int kind
            )
    {
        super(socketController);
        this.kind = kind;
    }

    // region SocketReceiver Members
    @Override
    public final SocketEventHandler createHandler
            (
                    final SocketEventType eventType
            )
    {
        // Kind 0 gets customer parsing. Every other value falls back to ResponseParser.
        switch (ownerKind())
        {
            case 0: return new CustomerMessageParser(this, eventType);
            default: return new ResponseParser(this, eventType);
        }
    }

    @Override
    public final String getLogTagPrefix()
    {
        switch (kind)
        {
            case 0: return "CustomerSocketReceiver";
            default: return "ExpertSocketReceiver";
        }
    }

    @Override
    public final SocketEventType[] getEventTypes()
    {
        // Keeps enum declaration order. A type flagged for both customer and expert is listed by
        // both kinds of receiver.
        final SocketEventType[] allEventTypes = SocketEventType.values();
        final List<SocketEventType> ourEventTypes = new ArrayList<>(allEventTypes.length);

        switch (ownerKind())
        {
            case 0:
                for (final SocketEventType eventType : allEventTypes)
                    if(eventType.isForCustomer()) ourEventTypes.add(eventType);
                break;

            default:
                for (final SocketEventType eventType : allEventTypes)
                    if(eventType.isForExpert()) ourEventTypes.add(eventType);
                break;
        }
        return ourEventTypes.toArray(new SocketEventType[0]);
    }
    // endregion SocketReceiver Members

    // region Membership
    public final int kind;

    /**
     * createHandler and getEventTypes run from SocketManager2's constructor, before kind is
     * assigned, so they take the kind from the owner: 1 for an expert socket, 0 for a customer one.
     */
    private int ownerKind()
    {
        return getOwner() instanceof ExpertSocketController ? 1 : 0;
    }
    // endregion Membership
}
